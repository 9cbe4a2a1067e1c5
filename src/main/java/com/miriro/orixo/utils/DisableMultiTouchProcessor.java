package com.miriro.orixo.utils;

import com.badlogic.gdx.InputAdapter;

/**
 * Consumes every touch of a pointer other than 0, so only the first finger reaches the stages.
 */
public class DisableMultiTouchProcessor extends InputAdapter {

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return pointer != 0;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return pointer != 0;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return pointer != 0;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return pointer != 0;
    }
}
