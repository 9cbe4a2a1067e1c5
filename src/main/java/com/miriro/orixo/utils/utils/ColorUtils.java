/*
 * Shared palette colors, button-state opacity effects and darkening multipliers. It also has
 * helpers that combine effects by multiplication and adjust a color's HSV value or saturation in
 * place. The constants are mutable Color objects shared by every caller, so callers must only read
 * them.
 */
package com.miriro.orixo.utils.utils;

import com.badlogic.gdx.graphics.Color;

public class ColorUtils {

    public static final Color DEFAULT_FOREGROUND_COLOR = new Color(1f, 1f, 1f, 1f);
    public static final Color DEFAULT_BACKGROUND_COLOR = new Color(1f, 1f, 1f, 0.15f);
    /**
     * The int constructor reads its value as RGBA8888.
     */
    public static final Color DEFAULT_POP_UP_DIALOG_BACKGROUND = new Color(0x181818ff);
    public static final Color DEFAULT_POP_UP_DIALOG_TEXT = new Color(1f, 1f, 1f, 1f);
    public static final Color HIGHLIGHT_COLOR = new Color(0xefc31aff);

    /**
     * Alpha-only effects: multiplied into a color, they scale its alpha and leave RGB as it is.
     */
    public static final Color OPACITY_0 = new Color(1f, 1f, 1f, 0f);
    public static final Color OPACITY_10 = new Color(1f, 1f, 1f, 0.1f);
    public static final Color OPACITY_20 = new Color(1f, 1f, 1f, 0.2f);
    public static final Color OPACITY_30 = new Color(1f, 1f, 1f, 0.3f);
    public static final Color OPACITY_40 = new Color(1f, 1f, 1f, 0.4f);
    public static final Color OPACITY_50 = new Color(1f, 1f, 1f, 0.5f);
    public static final Color OPACITY_100 = new Color(1f, 1f, 1f, 1f);

    /**
     * Button state effects: up, over, pressed and disabled.
     */
    public static final Color OPACITY_UP = new Color(1f, 1f, 1f, 1f);
    /**
     * MyTextButton uses these for each button state, for both backgrounds and font colors.
     */
    public static final Color OPACITY_HOVER = new Color(1f, 1f, 1f, 0.8f);
    public static final Color OPACITY_DOWN = new Color(1f, 1f, 1f, 0.6f);
    public static final Color OPACITY_DISABLE = new Color(1f, 1f, 1f, 0.3f);

    /**
     * Multiplying tints; DARKEN_30 keeps 70% of each channel.
     */
    public static final Color DARKEN_10 = new Color(0.9f, 0.9f, 0.9f, 1f);
    public static final Color DARKEN_30 = new Color(0.7f, 0.7f, 0.7f, 1f);
    public static final Color DARKEN_40 = new Color(0.6f, 0.6f, 0.6f, 1f);
    public static final Color DARKEN_50 = new Color(0.5f, 0.5f, 0.5f, 1f);
    /**
     * DARKEN_70 keeps 30%: multiplied into (1, 0.5, 0.2) it gives (0.3, 0.15, 0.06).
     */
    public static final Color DARKEN_70 = new Color(0.3f, 0.3f, 0.3f, 1f);
    public static final Color DARKEN_90 = new Color(0.1f, 0.1f, 0.1f, 1f);

    /**
     * Opaque white, the identity for combineEffects.
     */
    public static final Color CLEAR_EFFECT = new Color(1f, 1f, 1f, 1f);

    /**
     * Scratch buffer shared by the four HSV helpers, so they must all run on one thread.
     */
    private static final float[] hsv = new float[3];

    /**
     * Writes the component-wise product of the effects into out and returns it. The old value of
     * out is not used.
     */
    public static Color combineEffects(Color out, Color... effects) {
        // Starting from white means passing no effects yields opaque white. out should not also be
        // one of the effects, because this reset would be read in its place.
        out.set(1f, 1f, 1f, 1f);
        for (Color effect : effects) {
            out.mul(effect);
        }
        return out;
    }

    /**
     * Lightness is the HSV value. These four work in place and keep alpha.
     */
    public static void setLightness(Color color, float lightness) {
        color.toHsv(hsv);
        color.fromHsv(hsv[0], hsv[1], lightness);
    }

    public static void setSaturation(Color color, float saturation) {
        color.toHsv(hsv);
        color.fromHsv(hsv[0], saturation, hsv[2]);
    }

    public static void scaleLightness(Color color, float factor) {
        color.toHsv(hsv);
        // The value is clamped at 1 only: 0.6 times 2 gives 1, and 0.6 times 0.5 gives 0.3.
        color.fromHsv(hsv[0], hsv[1], Math.min(1f, hsv[2] * factor));
    }

    public static void scaleSaturation(Color color, float factor) {
        color.toHsv(hsv);
        color.fromHsv(hsv[0], Math.min(1f, hsv[1] * factor), hsv[2]);
    }
}
