package com.miriro.orixo.customButtons;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import java.util.Locale;

/**
 * A language of the settings window. A null locale stands for the system default.
 */
public class LanguageButton extends MyTextButton {

    private final Locale locale;

    public LanguageButton(Locale locale, String text, BitmapFont font, NinePatchDrawable background) {
        super(text, font, background);
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isSystemDefault() {
        return locale == null;
    }
}
