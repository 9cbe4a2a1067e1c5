/*
 * Holds a top and a bottom colour; the constructor keeps the given Color objects themselves, so
 * later changes to them show through the getters.
 */
package com.miriro.orixo.components;

import com.badlogic.gdx.graphics.Color;

public class ColorScheme {

    private Color top;
    private Color bottom;

    public ColorScheme(Color top, Color bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public Color getTopColor() {
        return top;
    }

    public Color getBottomColor() {
        return bottom;
    }

}
