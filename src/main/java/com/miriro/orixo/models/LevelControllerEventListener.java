/*
 * Supplies no-op handlers for level completion, loading and level-info events.
 */
package com.miriro.orixo.models;

public class LevelControllerEventListener {
    public void onLevelComplete() {}

    public void onLevelLoaded() {

    }

    public void onLevelInfoSet(String level, boolean restarted){}

}
