/*
 * An ImageTextButton built from one font, an optional image and either a nine-patch or a
 * texture-region background. Its state backgrounds are recolored by the same per-state tinting
 * that MyTextButton uses.
 */
package com.miriro.orixo.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

/**
 * An image and text button whose state backgrounds are tinted from one color. The image may be
 * null.
 */
public class MyImageTextButton extends ImageTextButton {

    /**
     * Scratch color reused by every setBackgroundColor call, so tinting allocates nothing.
     */
    private final Color stateColor = new Color();

    public MyImageTextButton(String text, BitmapFont font, TextureRegionDrawable image, NinePatchDrawable background) {
        super(text, new AppSpecificUtils.ImageTextButtonStyleBuilder(font).setImage(image, null).setBackground(background, null).build());
    }

    public MyImageTextButton(String text, BitmapFont font, TextureRegionDrawable image, TextureRegionDrawable background) {
        super(text, new AppSpecificUtils.ImageTextButtonStyleBuilder(font).setImage(image, null).setBackground(background, null).build());
    }

    public void setBackgroundColor(Color color) {
        // Only nine-patch and sprite backgrounds take the tint; tintStates skips every other
        // drawable type.
        MyTextButton.tintStates(getStyle(), color, stateColor);
    }
}
