/*
 * Animated palette that blends its own colors from a source snapshot to a target palette over 1.5
 * seconds, advanced by update with frame time. The constructor's instant transition assigns
 * target, so the non-instant path always has one to compare.
 */
package com.miriro.orixo.Theme;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

public class StaticColorTheme extends ColorTheme {

    private ColorTheme source;
    private ColorTheme target;
    private float progress;
    private final float TRANSITION_DURATION = 1.5f;

    public StaticColorTheme(ColorTheme initialColorTheme) {
        source = new ColorTheme();
        transitionThemeTo(initialColorTheme, true);
    }

    public void transitionThemeTo(ColorTheme colorTheme, boolean instant) {
        if (instant) {
            progress = 1f;
            source.setColorTheme(this);
            target = colorTheme;
            this.setColorTheme(target);
            FOG_ENABLED = target.FOG_ENABLED;
        } else if (!target.equals(colorTheme)){
            progress = 0f;
            source.setColorTheme(this);
            target = colorTheme;
            FOG_ENABLED = target.FOG_ENABLED;
        }
    }

    public void update(float delta) {
        if (progress < 1) {
            // Progress grows linearly: a 0.5 s delta adds 0.5/1.5 ≈ 0.333, so three such frames
            // finish, and clamping stops it at 1.
            progress = MathUtils.clamp(progress + delta / TRANSITION_DURATION, 0, 1);

            for (int i = 0; i < THEME_COLORS_ARRAY.length; i++) {
                Color sourceColor = source.THEME_COLORS_ARRAY[i];
                Color targetColor = target.THEME_COLORS_ARRAY[i];
                THEME_COLORS_ARRAY[i].set(sourceColor.r + (targetColor.r - sourceColor.r) * progress, sourceColor.g + (targetColor.g - sourceColor.g) * progress, sourceColor.b + (targetColor.b - sourceColor.b) * progress, sourceColor.a + (targetColor.a - sourceColor.a) * progress);
            }
        }
    }
}
