/*
 * A TextButton whose up, down, over and disabled backgrounds and font colors all come from one
 * base color, each state multiplied by its opacity effect from ColorUtils. tintStates is
 * package-visible so MyImageTextButton can reuse the same mapping. Each call rebuilds every
 * derived color from white, so it replaces the previous tint.
 */
package com.miriro.orixo.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

/**
 * A text button whose state drawables and font colors are tinted from one color.
 */
public class MyTextButton extends TextButton {

    /**
     * Per-button scratch passed to tintStates, refilled before each state is tinted.
     */
    private final Color stateColor = new Color();

    /**
     * A link-style button with no background.
     */
    public MyTextButton(String text, BitmapFont font) {
        super(text, new AppSpecificUtils.TextButtonStyleBuilder(font).build());
    }

    public MyTextButton(String text, BitmapFont font, NinePatchDrawable background) {
        super(text, new AppSpecificUtils.TextButtonStyleBuilder(font).setBackground(background, null).build());
    }

    /**
     * Re-tints the existing state backgrounds in place, so it can run every frame.
     */
    public void setBackgroundColor(Color color) {
        tintStates(getStyle(), color, stateColor);
    }

    public void setForegroundColor(Color color) {
        TextButtonStyle style = getStyle();
        style.fontColor.set(color);
        // These three font colors are written in place, so the style must already hold non-null
        // Color objects for them. With white as the color, pressed text gets alpha 0.6, hover 0.8
        // and disabled 0.3.
        ColorUtils.combineEffects(style.downFontColor, color, ColorUtils.OPACITY_DOWN);
        ColorUtils.combineEffects(style.overFontColor, color, ColorUtils.OPACITY_HOVER);
        ColorUtils.combineEffects(style.disabledFontColor, color, ColorUtils.OPACITY_DISABLE);
    }

    /**
     * Each state gets the color times its effect, written into stateColor and then handed on. One
     * scratch color serves all four states because NinePatch and Sprite setColor copy the value.
     * Example: a color with alpha 0.15 gives up 0.15, over 0.12, down 0.09 and disabled 0.045.
     */
    static void tintStates(Button.ButtonStyle style, Color color, Color stateColor) {
        tint(style.up, ColorUtils.combineEffects(stateColor, color));
        tint(style.down, ColorUtils.combineEffects(stateColor, color, ColorUtils.OPACITY_DOWN));
        tint(style.over, ColorUtils.combineEffects(stateColor, color, ColorUtils.OPACITY_HOVER));
        tint(style.disabled, ColorUtils.combineEffects(stateColor, color, ColorUtils.OPACITY_DISABLE));
    }

    private static void tint(Drawable drawable, Color color) {
        // A drawable of any other type, or a null state, is left untouched.
        if (drawable instanceof NinePatchDrawable) {
            ((NinePatchDrawable) drawable).getPatch().setColor(color);
        } else if (drawable instanceof SpriteDrawable) {
            ((SpriteDrawable) drawable).getSprite().setColor(color);
        }
    }
}
