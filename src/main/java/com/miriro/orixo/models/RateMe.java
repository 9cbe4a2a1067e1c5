/*
 * Shows a full-stage modal prompt asking the player to rate the game, with rate now, later and
 * never buttons. Each button plays a click sound, stores the matching rate-me status in the game's
 * preferences and hides the window. Rate now also opens the store page first on Android or iOS.
 * display marks the prompt as shown for the session and fades it in. hide cuts input and fades it
 * out, and hasExceededPopUpCount compares a stored level count against a fixed limit.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.screens.BaseScreen;
import com.miriro.orixo.utils.Utils;

public class RateMe extends Window {

    private boolean isShown;
    private Table table;
    private Label title;
    private Label message;
    private TextButton rateMe;
    private TextButton maybeLater;
    private TextButton never;
    private Orixo game;

    public RateMe(final Orixo game) {
        super("", new WindowStyle(game.mediumFont, Utils.WHITE, new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(new Color(0f, 0f, 0f, 0.5f))));

        this.isShown = false;
        this.game = game;

        setModal(true);
        setMovable(false);
        setResizable(false);

        // The current screen must be a BaseScreen when this is constructed; otherwise the cast
        // throws. Its stage gives the window size.
        setWidth(((BaseScreen) game.getScreen()).stage.getWidth());
        setHeight(((BaseScreen) game.getScreen()).stage.getHeight());

        table = new Table();
        // Unlike the consent dialog, the panel size is fixed rather than derived from the stage.
        table.setWidth(918.0f);
        table.setHeight(243.00002f);
        table.setOrigin(Align.center);
        table.align(Align.center);

        table.setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));

        Label.LabelStyle labelStyleMedium = new Label.LabelStyle();
        labelStyleMedium.font = game.mediumFont;
        labelStyleMedium.fontColor = Utils.WHITE;

        Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = game.smallFont;
        labelStyleSmall.fontColor = Utils.WHITE;

        title = new Label(Orixo.myBundle.get(Orixo.MyBundle.RATE_ME_TITLE.value), labelStyleMedium);
        title.setTouchable(Touchable.disabled);
        title.setFontScale(0.85f);

        message = new Label(Orixo.myBundle.get(Orixo.MyBundle.RATE_ME_MESSAGE.value), labelStyleSmall);
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        // Centered wrapped text; its wrap width comes from the prefWidth given in the layout
        // below.
        message.setAlignment(Align.center);

        TextureRegionDrawable button = new TextureRegionDrawable(new TextureRegion(game.assets.levelPackButtonTexture));
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = button.tint(Utils.WHITE);
        textButtonStyle.down = button.tint(Utils.WHITE_OPACITY_60);
        textButtonStyle.font = game.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;

        rateMe = new TextButton(Orixo.myBundle.get(Orixo.MyBundle.RATE_NOW_OPTION.value), textButtonStyle);
        maybeLater = new TextButton(Orixo.myBundle.get(Orixo.MyBundle.RATE_LATER_OPTION.value), textButtonStyle);
        never = new TextButton(Orixo.myBundle.get(Orixo.MyBundle.RATE_NEVER_OPTION.value), textButtonStyle);

        rateMe.getLabelCell().pad(0, 50, 0, 50);
        maybeLater.getLabelCell().pad(0, 50, 0, 50);
        never.getLabelCell().pad(0, 50, 0, 50);

        rateMe.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // On any other application type no page opens, but the rated status is still
                // stored below.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    final String url = "http://play.google.com/store/apps/details?id=APP_PACKAGE_ID";
                    Gdx.net.openURI(url);
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    final String url = "https://itunes.apple.com/app/idAPP_STORE_ID";
                    Gdx.net.openURI(url);
                }

                ((BaseScreen) game.getScreen()).playSoundClick();
                // The status is saved on every platform, whether or not a page opened.
                game.preferences.setRateMeStatus(Utils.RateMeStatus.RATED.value);
                hide();
            }
        });

        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen) game.getScreen()).playSoundClick();
                // Stores LATER, which differs from NEVER.
                game.preferences.setRateMeStatus(Utils.RateMeStatus.LATER.value);
                hide();
            }
        });

        never.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen) game.getScreen()).playSoundClick();
                game.preferences.setRateMeStatus(Utils.RateMeStatus.NEVER.value);
                hide();
            }
        });

        table.add(title).padBottom(50.0f).padTop(100.0f);
        table.row();
        // The message spans the panel's fixed width minus 50 units on each side.
        table.add(message).expandX().prefWidth(table.getWidth()).pad(0, 50, 50, 50);
        table.row();
        table.add(rateMe).padBottom(25.0f);
        table.row();
        table.add(maybeLater).padBottom(25.0f);
        table.row();
        table.add(never).padBottom(100.0f);
        // The table is added once as the window's only content; nothing here swaps it out.
        add(table);

        // Starts transparent, untouchable and invisible so the first display fades in from
        // nothing.
        addAction(Actions.alpha(0f));
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    public void display() {
        // Set before the window appears, so the game records the prompt as used this session even
        // if no button is pressed.
        game.rateMeShownOnceDuringSession = true;
        setTouchable(Touchable.enabled);
        // A hide still fading would otherwise make the window invisible at its end.
        clearActions();
        setVisible(true);
        addAction(Actions.fadeIn(0.2f));

        isShown = true;
    }

    public void hide() {
        setTouchable(Touchable.disabled);
        // The window turns invisible only after the fade; display clears this action if it runs
        // mid-fade.
        addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));

        isShown = false;
    }

    public boolean isShown() {
        return isShown;
    }

    public boolean hasExceededPopUpCount() {
        // The comparison is strict: a stored count of 60 gives false and 61 gives true.
        return this.game.preferences.getRateMeRequiredLevelCompleteCountToDisplay() > 60;
    }
}
