/*
 * Builds a pop-up asking the player to rate the game, with a title, a wrapped message and three
 * buttons, each in its own row. Each button plays the current screen's click sound, stores a
 * rate-me status in the game preferences and calls hide; only the rate button also opens a store
 * page. After packing, the constructor calls hide, and display later shows the window and marks it
 * as shown for the session. hasExceededPopUpCount compares a stored level-count threshold against
 * a fixed limit.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.screens.BaseScreen;
import com.miriro.orixo.utils.Utils;

public class RateMeWindow extends AbstractWindow {

    private Label title;
    private Label message;
    private TextButton rateMe;
    private TextButton maybeLater;
    private TextButton never;

    TextureRegionDrawable unitPixel;

    public RateMeWindow(final Orixo myGame, Stage stage) {
        super(myGame, stage, false);

        // Label stuff
        Label.LabelStyle titleStyle = new Label.LabelStyle();
        titleStyle.font = myGame.mediumFont;
        titleStyle.fontColor = Utils.WHITE;

        Label.LabelStyle messageStyle = new Label.LabelStyle();
        messageStyle.font = myGame.smallFont;
        messageStyle.fontColor = Utils.WHITE;

        title = new Label(Orixo.myBundle.get(Orixo.MyBundle.RATE_ME_TITLE.value), titleStyle);
        // Both labels ignore touch, so clicks on them go to the window behind.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setFontScale(0.7f);

        message = new Label(Orixo.myBundle.get(Orixo.MyBundle.RATE_ME_MESSAGE.value), messageStyle);
        message.setTouchable(Touchable.disabled);
        // Wrapping relies on the fixed prefWidth given in the layout below, because a wrapped
        // label reports no preferred width of its own.
        message.setWrap(true);
        message.setAlignment(Align.center);


        // Button Stuff

        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.levelPackButtonTexture));
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        // All three buttons share this style: the same texture tinted white when up and with the
        // lower-opacity tint while pressed, matching the font colours.
        textButtonStyle.up = textureRegionDrawable.tint(Utils.WHITE);
        textButtonStyle.down = textureRegionDrawable.tint(Utils.WHITE_OPACITY_60);
        textButtonStyle.font = myGame.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite));

        rateMe = new AbstractPopUpButton(Orixo.myBundle.get(Orixo.MyBundle.RATE_NOW_OPTION.value), textButtonStyle);
        maybeLater = new AbstractPopUpButton(Orixo.myBundle.get(Orixo.MyBundle.RATE_LATER_OPTION.value), textButtonStyle);
        never = new AbstractPopUpButton(Orixo.myBundle.get(Orixo.MyBundle.RATE_NEVER_OPTION.value), textButtonStyle);

        rateMe.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens a store page only on Android or iOS; on any other platform no page opens,
                // yet the status is still saved as RATED and the window is hidden.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)){
                    Gdx.net.openURI("http://play.google.com/store/apps/details?id=com.miriro.orixo");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)){
                    Gdx.net.openURI("https://itunes.apple.com/app/id1449230416");
                }

                ((BaseScreen)myGame.getScreen()).playSoundClick();
                myGame.preferences.setRateMeStatus(Utils.RateMeStatus.RATED.value);
                hide(false);
            }
        });

        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reuses maybeLaterAction for the sound and the LATER status, then hides, since
                // that method does not hide the window.
                maybeLaterAction();
                hide(false);
            }
        });

        never.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen)myGame.getScreen()).playSoundClick();
                myGame.preferences.setRateMeStatus(Utils.RateMeStatus.NEVER.value);
                hide(false);
            }
        });


        // Layout stuff
        // Padding order is top, left, bottom, right. prefWidth reads the window width at this
        // point, before pack().
        add(title).expandX().prefWidth(getWidth()).pad(80, 50, 0, 50);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(60, 50, 50, 50);
        row();
        add(rateMe).padBottom(25);
        row();
        add(maybeLater).padBottom(25);
        row();
        add(never).padBottom(80);

        // pack sizes the window to the preferred size of its rows before it is hidden.
        pack();
        hide(true);
    }

    /**
     * True only when the stored count is above 60: 61 gives true, 60 gives false.
     */
    public boolean hasExceededPopUpCount() {
        return myGame.preferences.getRateMeRequiredLevelCompleteCountToDisplay() > 60;
    }

    /**
     * Plays the click and stores LATER without hiding, so callers must hide the window themselves;
     * like each listener here it casts the current screen to BaseScreen, which throws
     * ClassCastException for any other screen type.
     */
    public void maybeLaterAction() {
        ((BaseScreen)myGame.getScreen()).playSoundClick();
        myGame.preferences.setRateMeStatus(Utils.RateMeStatus.LATER.value);
    }

    @Override
    public void display(boolean isGridClearAction) {
        super.display(isGridClearAction);
        // The flag is only ever set to true here, so once the window has been displayed it stays
        // true for the life of the game object.
        myGame.rateMeShownOnceDuringSession = true;
    }
}
