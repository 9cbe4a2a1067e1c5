/*
 * Shows a two-step ad consent dialog built on AbstractWindow. Step 1 shows intro messages, a
 * privacy policy link and three choices. Picking targeted or non-targeted ads stores the choice in
 * preferences, tells the ads service, logs an analytics event and switches to step 2. The pay
 * option leaves the stored choice as it is and opens the store window instead. Step 2 shows a
 * decision message and a close button, and starts loading ads. currentStep lets reconstruct
 * rebuild the same layout, and display always restarts at step 1.
 */
package com.miriro.orixo.library;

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
import com.miriro.orixo.customButtons.MyTextButton;
import com.miriro.orixo.enums.GDPRStatus;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

/* GDPR CONSENT WINDOW */
public class GDPRConsentWindow extends AbstractWindow {

    /**
     * Labels start with empty text; refreshLocalization sets their fonts and text, and goToStep1
     * or goToStep2 places them in the table.
     */
    private Label title, messageA, messageB, messageC, messageStep2;
    private MyTextButton learnMoreLink;
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton targeted, untargeted, payAdFree, close;
    /**
     * Records which layout is built: 1 is the choice screen, and reconstruct treats any other
     * value as the decision screen.
     */
    private int currentStep;
    /**
     * Scales for the message labels are applied only in the constructor; refreshLocalization swaps
     * fonts without touching them, so they carry over across language changes.
     */
    private float fontScaleDefault = .9f, fontScaleBigger = 1.01f;

    public GDPRConsentWindow(final Orixo myGame) {
        super(myGame);
        // Closing on an outside touch is turned off, so a tap beside the dialog does not dismiss
        // it before a choice.
        setCloseOnOutsideTouch(false);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        // A disabled touchable lets taps pass through the label instead of being caught by it.
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        messageA = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        messageA.setTouchable(Touchable.disabled);
        messageA.setWrap(true);
        messageA.setAlignment(Align.center);
        messageA.setFontScale(fontScaleDefault);

        messageB = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFontBoldGdpr()).build());
        messageB.setTouchable(Touchable.disabled);
        messageB.setWrap(true);
        messageB.setAlignment(Align.center);
        // messageB alone gets the bigger scale on top of its bold font, so it stands out from
        // messages A and C.
        messageB.setFontScale(fontScaleBigger);

        messageC = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        messageC.setTouchable(Touchable.disabled);
        messageC.setWrap(true);
        messageC.setAlignment(Align.center);
        messageC.setFontScale(fontScaleDefault);

        messageStep2 = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        messageStep2.setTouchable(Touchable.disabled);
        messageStep2.setWrap(true);
        messageStep2.setAlignment(Align.center);
        messageStep2.setFontScale(fontScaleDefault);

        learnMoreLink = new MyTextButton("", myGame.localizationManager.getSmallFont());
        learnMoreLink.getLabel().setWrap(true);
        learnMoreLink.getLabel().setFontScale(fontScaleDefault);

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        // One nine-patch drawable is the background of all four buttons, so a change to it affects
        // every one of them.
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));
        targeted = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        untargeted = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        payAdFree = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        targeted.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // The status is stored before goToStep2 runs, because refreshLocalization reads it
                // back to choose the step 2 text.
                myGame.preferences.setGdprConsentStatus(GDPRStatus.PERSONALIZED.value);
                myGame.googleAdsServices.setPersonalizedStatus(true);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "targetedAds");

                goToStep2(myGame.localizationManager.getBundle().get(MyBundle.GDPR_DECISION_MESSAGE_TARGETED.value));
            }
        });

        untargeted.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // refreshLocalization maps any stored value other than PERSONALIZED, including
                // NON_PERSONALIZED, to the non-targeted message.
                myGame.preferences.setGdprConsentStatus(GDPRStatus.NON_PERSONALIZED.value);
                myGame.googleAdsServices.setPersonalizedStatus(false);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "nonTargetedAds");

                goToStep2(myGame.localizationManager.getBundle().get(MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value));
            }
        });

        payAdFree.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // No consent status is stored or sent to the ads service here, so any earlier
                // choice, or the lack of one, remains.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "payForAccess");

                // Close current window and open the store window
                myGame.windowsManager.closeWindow(GDPRConsentWindow.this);
                // The window closes before the store window is displayed, so step 2 and its ad
                // loading are skipped on this path.
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }
        });

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This button is placed only in step 2, so it is reached after a consent choice
                // has been stored.
                myGame.assets.playSound(Assets.soundClick);

                // Close current window
                myGame.windowsManager.closeWindow(GDPRConsentWindow.this);
            }
        });

        learnMoreLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the privacy policy page through the platform's URI handler; unlike the
                // choice buttons, it plays no sound and logs no event.
                Gdx.net.openURI("https://www.studio.example/privacy-policy");
            }
        });

        // Step 1 is built once and the window is hidden at once, so it stays invisible until
        // display is called.
        goToStep1();
        hide(true);
    }

    protected void refreshConfig() {
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        // Passing the same style object back to setStyle makes the label rebuild its font cache
        // from the new font; only changing the field would leave the old font drawn.
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_TITLE.value));

        messageA.getStyle().font = myGame.localizationManager.getSmallFont();
        messageA.setStyle(messageA.getStyle());
        messageA.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_A.value));

        messageB.getStyle().font = myGame.localizationManager.getSmallFontBoldGdpr();
        messageB.setStyle(messageB.getStyle());
        messageB.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_B.value));

        messageC.getStyle().font = myGame.localizationManager.getSmallFont();
        messageC.setStyle(messageC.getStyle());
        messageC.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_INTRO_MESSAGE_C.value));

        messageStep2.getStyle().font = myGame.localizationManager.getSmallFont();
        messageStep2.setStyle(messageStep2.getStyle());
        // The step 2 message follows the choice stored, as reconstruct reads it back.
        messageStep2.setText(myGame.localizationManager.getBundle().get(GDPRStatus.PERSONALIZED.value.equals(myGame.preferences.getGdprConsentStatus()) ? MyBundle.GDPR_DECISION_MESSAGE_TARGETED.value : MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value));

        learnMoreLink.getStyle().font = myGame.localizationManager.getSmallFont();
        learnMoreLink.setStyle(learnMoreLink.getStyle());
        // The bundle text is a format pattern that receives the game title as its only argument; a
        // pattern with more specifiers than that would make String.format throw.
        learnMoreLink.setText(
            String.format(
                myGame.localizationManager.getBundle().get(MyBundle.GDPR_PRIVACY_POLICY_LINK.value),
                myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value)
            )
        );

        targeted.getStyle().font = myGame.localizationManager.getSmallFont();
        targeted.setStyle(targeted.getStyle());
        targeted.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_CONSENT_TARGETED_ADS.value));

        untargeted.getStyle().font = myGame.localizationManager.getSmallFont();
        untargeted.setStyle(untargeted.getStyle());
        untargeted.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS.value));

        payAdFree.getStyle().font = myGame.localizationManager.getSmallFont();
        payAdFree.setStyle(payAdFree.getStyle());
        payAdFree.setText(myGame.localizationManager.getBundle().get(MyBundle.GDPR_PAY_FOR_APP.value));

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void refreshColors() {
        // The link is the only actor here that takes a color from the theme.
        learnMoreLink.setForegroundColor(myGame.colorTheme.HYPER_LINK);
    }

    @Override
    protected void reconstruct() {
        // Step 1 rebuilds the choices; otherwise step 2 is rebuilt with the text messageStep2
        // already holds, which also reruns the ad load calls in goToStep2.
        if (currentStep == 1) {
            goToStep1();
        } else {
            goToStep2(messageStep2.getText().toString());
        }
    }

    @Override
    void display() {
        // Showing the window again always offers the choices, even after one was made earlier.
        goToStep1();
        super.display();
    }

    private void goToStep1() {
        // The width is reset first because every prefWidth below is taken from getWidth.
        resetWindowWidth();
        clearChildren();
        currentStep = 1;

        // The title is held to 80% of the window width; for a width of 1000 that is 800, while the
        // messages get the full 1000.
        add(title).expandX().prefWidth(getWidth() * .8f).pad(0,0,55,0);
        row();

        add(messageA).expandX().prefWidth(getWidth()).pad(0,0,27,0);
        row();

        add(messageB).expandX().prefWidth(getWidth()).pad(0,0,27,0);
        row();

        add(messageC).expandX().prefWidth(getWidth()).pad(0,0,27,0);
        row();

        add(learnMoreLink).expandX().prefWidth(getWidth()).pad(0,0,38,0);
        row();

        // The three choice buttons go into one vertical table, top to bottom in the order
        // targeted, non-targeted, pay.
        add(getButtonsTableVertical(757f, 130f, 21.6f, targeted, untargeted, payAdFree));
        // pack sizes the window to the new rows before refreshPosition places it, so the position
        // uses the final size.
        pack();
        refreshPosition();
    }

    private void goToStep2(String message) {
        resetWindowWidth();
        clearChildren();
        currentStep = 2;
        // The message is kept on the label, which is what reconstruct passes back when it rebuilds
        // this step.
        messageStep2.setText(message);

        // Unlike step 1, the title here takes the full window width.
        add(title).expandX().prefWidth(getWidth()).pad(0,0,55,0);
        row();

        add(messageStep2).expandX().prefWidth(getWidth()).pad(0,0,38,0);
        row();

        add(getButtonsTableVertical(close));
        pack();
        refreshPosition();

        /* Once we have set the user's personalized preferences,
           we should preload ads */
        myGame.tryToLoadInterstitialAds();
        // Banner ads are also asked to show, while interstitial and rewarded ads are only asked to
        // load.
        myGame.tryToLoadBannerAds();
        myGame.tryToShowBannerAds(true);
        myGame.tryToLoadRewardedAds();
    }
}
