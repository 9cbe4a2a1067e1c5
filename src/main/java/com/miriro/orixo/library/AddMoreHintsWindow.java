/*
 * A popup that offers more hints. Its watch-ad button asks the ad service for a rewarded video.
 * When the reward is earned, it adds the configured hint count to the saved preferences, refreshes
 * the game screen's top bar and shows a toast. The constructor builds the widgets and the ad
 * listener once and leaves the window hidden. refreshLocalization fills in fonts and texts,
 * refreshConfig inserts the current hint reward into the message and the watch-ad label, and
 * reconstruct lays the title, message and buttons into the table.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.listeners.RewardedAdEventListener;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.services.GoogleAdsServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class AddMoreHintsWindow extends AbstractWindow {

    private Label title;
    private Label message;

    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;

    private TextureRegionDrawable hintDrawable;
    private TextureRegionDrawable watchAdDrawable;
    private TextureRegionDrawable storeDrawable;

    private AbstractPopUpButton watchAd;
    private AbstractPopUpButton store;
    private AbstractPopUpButton close;

    private RewardedAdEventListener rewardedAdEventListener;

    public AddMoreHintsWindow(Orixo myGame) {
        super(myGame);

        // The title text is set here and again in refreshLocalization. The message and button
        // texts stay empty until refreshLocalization and refreshConfig run.
        title = new Label(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value), new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        //unit pixel and button background
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));

        //hint drawable
        hintDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.HINT_IMAGE)));

        watchAdDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.WATCH_AD_IMAGE)));

        storeDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.STORE_IMAGE)));

        // All three buttons share one nine-patch background object, and close is given no icon.
        watchAd = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), watchAdDrawable, buttonBackgroundPatch);
        store = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), storeDrawable, buttonBackgroundPatch);
        close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        // One listener instance is reused for every rewarded-ad request this window makes.
        rewardedAdEventListener = new RewardedAdEventListener() {
            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType type) {
                super.onUserDidEarnReward(type);
                // Adds the configured reward to the stored count: a reward of 3 with 5 saved hints
                // stores 8. The top bar is refreshed right after, so it shows the new total.
                myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() + GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
                myGame.gameScreen.refreshTopUi();
                // The bundle string is a format template that receives the same reward amount as
                // its argument.
                toast(String.format(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value), GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
                myGame.applicationServices.logFacebookEventAdImpression();
            }

            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                super.onTriedToShowAdButVideoIsLoading();
                toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
            }
        };

        watchAd.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // The analytics event below is logged on every click, whether or not the video is
                // ready. A video that is still loading is reported back through
                // onTriedToShowAdButVideoIsLoading.
                myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.HINT, rewardedAdEventListener);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "watchAd");
            }
        });


        store.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // This click only plays the sound and shows a toast with the bundle's
                // REWARD_AD_FAILED_TO_LOAD text.
                toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_FAILED_TO_LOAD.value));
            }
        });

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // The window is closed before the "close" analytics event is sent.
                myGame.windowsManager.closeWindow(AddMoreHintsWindow.this);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADD_MORE_HINTS_POPUP_EVENT.value, "close");


            }
        });

        //init invisible and ready to slide in
        hide(true);

    }

    @Override
    protected void refreshLocalization() {
        // Assigning the font on the existing style and passing that style back through setStyle
        // makes the label re-measure its text with the new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());

        watchAd.getStyle().font = myGame.localizationManager.getSmallFont();
        watchAd.setStyle(watchAd.getStyle());

        // Runs after the watch-ad font swap, so the formatted text is measured with the new font.
        // It also runs before the store and close texts are set.
        refreshConfig();

        store.getStyle().font = myGame.localizationManager.getSmallFont();
        store.setStyle(store.getStyle());
        store.setText(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_UNLIMITED_HINTS.value));

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    protected void refreshConfig() {
        // Reads the hint reward from GlobalConstants on each call, so calling this again after the
        // config changes updates both texts.
        message.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_MESSAGE.value), GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
        watchAd.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.HINT_WINDOW_WATCH_AD.value), GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));

    }

    @Override
    protected void refreshColors() {

    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The title's preferred width is 80% of the window's current width, read before pack
        // resizes it. Each text row has 55 units of bottom padding.
        add(title).expandX().prefWidth(getWidth() * 0.8f).pad(0, 0, 55f, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 55f, 0);
        row();

        // Only the watch-ad and store buttons go into this stacked button table.
        add(getButtonsTableVertical(watchAd, store));

        // pack sizes the window to the rebuilt content, so refreshPosition runs afterwards with
        // the new size.
        pack();

        refreshPosition();
        addCloseButton();
    }

}
