/*
 * Shows a modal prompt asking the player to rate the game, offering three text buttons: rate now,
 * later, or never. Each button logs an analytics event tagged with its own label, plays the click
 * sound, stores the matching LegacyRateMeStatus in preferences and closes the window through the
 * windows manager. The labels and buttons start with empty text; refreshLocalization fills in
 * fonts and strings, and reconstruct lays them out as title, message and a vertical button column.
 * Calling display marks the prompt as shown for the lifetime of this window object, which callers
 * can query.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.LegacyRateMeStatus;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class LegacyRateMeWindow extends AbstractWindow {
    /**
     * Set to true in display and never reset in this class, so once the prompt has appeared the
     * flag stays true for as long as this window instance lives.
     */
    private boolean wasShownDuringSession;

    private Label title;
    private Label message;

    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton rateMe;
    private AbstractPopUpButton maybeLater;
    private AbstractPopUpButton never;

    public LegacyRateMeWindow(final Orixo myGame) {
        super(myGame);

        // Outside touches do not close the prompt, so closing from within this class goes through
        // a button listener that also records a status.
        setCloseOnOutsideTouch(false);

        // Created with empty text; refreshLocalization supplies the formatted title and swaps in
        // the current medium font.
        title = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(
                Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));

        // A null icon makes these text-only buttons; all three share one nine-patch background
        // drawable.
        rateMe = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null,
                buttonBackgroundPatch);
        maybeLater = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null,
                buttonBackgroundPatch);
        never = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null,
                buttonBackgroundPatch);

        rateMe.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.LEGACY_RATE_ME_WINDOW_EVENT.value,
                        "rate me");
                // Only Android and iOS open a store page; on any other application type nothing
                // opens, yet the status below is still set to RATED and the window still closes.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.miriro.orixo");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://apps.apple.com/app/idYOUR_APP_STORE_ID");
                }
                myGame.assets.playSound(Assets.soundClick);
                // The status is written before closing, so it is stored even if closing triggers
                // further window changes.
                myGame.preferences.setLegacyRateMeStatus(LegacyRateMeStatus.RATED);
                myGame.windowsManager.closeWindow(LegacyRateMeWindow.this);
            }
        });

        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.LEGACY_RATE_ME_WINDOW_EVENT.value,
                        "maybe later");
                myGame.assets.playSound(Assets.soundClick);
                myGame.preferences.setLegacyRateMeStatus(LegacyRateMeStatus.LATER);
                myGame.windowsManager.closeWindow(LegacyRateMeWindow.this);
            }
        });

        never.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.LEGACY_RATE_ME_WINDOW_EVENT.value,
                        "never");
                myGame.assets.playSound(Assets.soundClick);
                myGame.preferences.setLegacyRateMeStatus(LegacyRateMeStatus.NEVER);
                myGame.windowsManager.closeWindow(LegacyRateMeWindow.this);
            }
        });

        // The window starts hidden and stays so until display is called.
        hide(true);
    }

    public boolean wasShownDuringSession() {
        return wasShownDuringSession;
    }

    @Override
    void display() {
        // The base display runs first, and the session flag is set only after it returns.
        super.display();
        wasShownDuringSession = true;
    }

    @Override
    protected void refreshLocalization() {
        // The font is changed on the label's existing style and then passed back through setStyle
        // so the label rebuilds its text layout with the new font; changing the field alone would
        // leave the old layout.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        // The bundle's title string is a format pattern whose single argument is the localized
        // game title.
        title.setText(String.format(
                myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_TITLE.value),
                myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value)));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_MESSAGE.value));

        // Each button gets the same font-then-setStyle-then-text sequence as the labels.
        rateMe.getStyle().font = myGame.localizationManager.getSmallFont();
        rateMe.setStyle(rateMe.getStyle());
        rateMe.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_NOW_OPTION.value));
        maybeLater.getStyle().font = myGame.localizationManager.getSmallFont();
        maybeLater.setStyle(maybeLater.getStyle());
        maybeLater.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_LATER_OPTION.value));
        never.getStyle().font = myGame.localizationManager.getSmallFont();
        never.setStyle(never.getStyle());
        never.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_NEVER_OPTION.value));
    }

    @Override
    protected void refreshColors() {

    }

    protected void refreshConfig() {

    }

    @Override
    protected void reconstruct() {
        // Existing cells are removed first so that repeated reconstruct calls do not stack
        // duplicate rows.
        clearChildren();
        // Widths come from the window's size at the moment reconstruct runs, before pack resizes
        // it; for example, a width of 1000 gives the title a preferred width of 800 and the
        // message 1000.
        add(title).expandX().prefWidth(getWidth() * 0.8f).padBottom(55f);
        row();
        add(message).expandX().prefWidth(getWidth()).padBottom(55f);
        row();
        add(getButtonsTableVertical(rateMe, maybeLater, never));
        // pack shrinks or grows the window to fit its content, and refreshPosition then re-places
        // it using that new size.
        pack();
        refreshPosition();
    }
}
