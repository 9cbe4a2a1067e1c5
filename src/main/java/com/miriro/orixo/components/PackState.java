/*
 * Pairs a pack id with its purchase and unlock state; only the state can be read back.
 */
package com.miriro.orixo.components;

public class PackState {
    public static enum State {
        NEED_TO_PURCHASE, READY_TO_UNLOCK, UNLOCKED
    }

    private String packId;
    private State state;

    public PackState(String packId, State state) {
        this.packId = packId;
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
