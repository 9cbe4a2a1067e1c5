/*
 * A level-select button that switches between two prebuilt text-button styles, one solved and one
 * unsolved, and tints its background by selection. setSelected only records the flag and
 * refreshColor applies it, so callers must call refreshColor after changing the selection.
 * refreshLocalization pushes the current small font into both styles, so whichever style is chosen
 * later also shows the new font.
 */
package com.miriro.orixo.customButtons;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

/**
 * A level of the levels window. Its text stays the plain level number, and its size comes from
 * the solved and unsolved drawables.
 */
public class LevelButton extends MyTextButton {

    private final Orixo myGame;
    private final TextButtonStyle solvedStyle, unsolvedStyle;
    private boolean isSelected;

    public LevelButton(Orixo myGame, String levelNumber, BitmapFont font, TextureRegionDrawable solved, TextureRegionDrawable unsolved) {
        super(levelNumber, font);
        this.myGame = myGame;
        solvedStyle = new AppSpecificUtils.TextButtonStyleBuilder(font).setBackground(solved, null).build();
        unsolvedStyle = new AppSpecificUtils.TextButtonStyleBuilder(font).setBackground(unsolved, null).build();
        // Every button starts unsolved until setSolved is called.
        setStyle(unsolvedStyle);
    }

    public String getLevelNumberString() {
        return getText().toString();
    }

    public void setSolved(boolean solved) {
        setStyle(solved ? solvedStyle : unsolvedStyle);
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void refreshLocalization() {
        solvedStyle.font = myGame.localizationManager.getSmallFont();
        unsolvedStyle.font = myGame.localizationManager.getSmallFont();
        // Reapplying the current style makes the label read the new font. Both styles were
        // updated, so a later setSolved keeps the new font too.
        setStyle(getStyle());
    }

    /**
     * The level in play takes the call-to-action color.
     */
    public void refreshColor() {
        setBackgroundColor(isSelected ? myGame.colorTheme.CALL_TO_ACTION : ColorUtils.DEFAULT_BACKGROUND_COLOR);
    }
}
