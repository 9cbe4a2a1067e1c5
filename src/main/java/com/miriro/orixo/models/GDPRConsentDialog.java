/*
 * Shows a full-stage modal consent dialog with two panels: the first asks whether ads may be
 * personalized and offers a paid ad-free route, and the second confirms the choice with a message
 * and a close button. Both panels are built once in the constructor. goToStep1 and goToStep2 each
 * swap one panel in as the window's only content. display always starts from the first panel and
 * fades the window in, while hide cuts input at once and fades the window out before making it
 * invisible. A yes or no click stores the consent status, sets the ad service's personalization
 * flag, logs an analytics event and moves to the second panel, which then asks the game to load
 * and show ads.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.screens.BaseScreen;
import com.miriro.orixo.screens.GameScreen;
import com.miriro.orixo.screens.MainMenuScreen;
import com.miriro.orixo.screens.StoreScreen;
import com.miriro.orixo.utils.Utils;
import com.miriro.orixo.utils.services.FirebaseServices;

public class GDPRConsentDialog extends Window {

    private float fontScale;
    /**
     * Flipped at once by display and hide rather than when the fade ends, so it reports the
     * requested state even while a fade is still running.
     */
    private boolean isShown;
    TextButton close;
    Label titleStep2;
    Label messageStep2;
    Table tableStep1;
    Table tableStep2;
    TextButton.TextButtonStyle textButtonStyle;
    Label.LabelStyle labelStyleMedium;
    Label.LabelStyle labelStyleSmall;
    Label.LabelStyle labelStyleSmallLink;
    Orixo game;

    public GDPRConsentDialog(Orixo game, Stage stage) {
        // The window background is a white pixel tinted to half-opacity black, so it dims the
        // whole stage behind the panel.
        super("", new WindowStyle(game.mediumFont, Utils.WHITE, new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(new Color(0f, 0f, 0f, 0.5f))));
        // Must be set before the content initializers below, which read it for the body labels and
        // most button labels.
        fontScale = 0.8f;
        this.isShown = false;
        this.game = game;

        setModal(true);
        setMovable(false);
        setResizable(false);

        // The size is taken from the stage once, at construction; nothing in this class updates it
        // afterwards.
        setWidth(stage.getWidth());
        setHeight(stage.getHeight());

        // Order matters: the tables and styles must exist before the content methods use them, and
        // the table widths depend on the window size set just above.
        initializeTablesAndStyles();
        initializeTable1Content();
        initializeTable2Content();

        // Starting at alpha 0 lets the first fadeIn animate from transparent; disabled and
        // invisible, the hidden window neither draws nor takes touches.
        addAction(Actions.alpha(0f));
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    private void initializeTablesAndStyles() {
        this.tableStep1 = new Table();
        // Each panel takes 85% of the window width, e.g. a 1080-wide stage gives 918; labels later
        // use this as their preferred width so wrapping has a bound.
        this.tableStep1.setWidth(getWidth() * 0.85f);
        this.tableStep1.setOrigin(Align.center);
        this.tableStep1.align(Align.center);

        this.tableStep2 = new Table();
        this.tableStep2.setWidth(getWidth() * 0.85f);
        this.tableStep2.setOrigin(Align.center);
        this.tableStep2.align(Align.center);

        this.tableStep1.setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));
        this.tableStep2.setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));

        this.labelStyleMedium = new Label.LabelStyle();
        this.labelStyleMedium.font = game.mediumFont;
        this.labelStyleMedium.fontColor = Utils.WHITE;

        this.labelStyleSmall = new Label.LabelStyle();
        this.labelStyleSmall.font = game.smallFont;
        this.labelStyleSmall.fontColor = Utils.WHITE;

        this.labelStyleSmallLink = new Label.LabelStyle();
        this.labelStyleSmallLink.font = game.smallFont;
        this.labelStyleSmallLink.fontColor = Utils.HYPERLINK_COLOR;

        TextureRegionDrawable button = new TextureRegionDrawable(new TextureRegion(game.assets.storeButtonTexture));
        this.textButtonStyle = new TextButton.TextButtonStyle();
        // tint returns a new drawable, so up and down are separate tinted copies of one texture,
        // and the pressed state draws at 60% white.
        this.textButtonStyle.up = button.tint(Utils.WHITE);
        this.textButtonStyle.down = button.tint(Utils.WHITE_OPACITY_60);
        this.textButtonStyle.font = game.smallFont;
        this.textButtonStyle.fontColor = Utils.WHITE;
        this.textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;
    }

    private void initializeTable1Content() {
        System.out.println("CURRENT CONSENT: " + game.preferences.getGdprConsentStatus());
        Label title = new Label(Orixo.myBundle.get(Orixo.MyBundle.GAME_TITLE.value), labelStyleMedium);
        title.setTouchable(Touchable.disabled);

        Array<Label> message = new Array<>();
        message.add(new Label("WE CARE ABOUT YOUR PRIVACY AND DATA SECURITY, WE KEEP THIS APP FREE BY SHOWING ADS.", labelStyleSmall));
        message.add(new Label("CAN WE CONTINUE TO USE YOUR DATA TO TAILOR ADS FOR YOU?", labelStyleSmall));
        message.add(new Label("YOU CAN CHANGE YOUR CHOICE ANYTIME IN THE APP SETTINGS. DEPENDING ON YOUR PRIVACY SETTINGS, OUR PARTNERS MAY COLLECT AND PROCESS PERSONAL DATA AND USE A UNIQUE IDENTIFIER ON YOUR DEVICE TO PROVIDE A PERSONALIZED ADVERTISING EXPERIENCE.", labelStyleSmall));

        // Wrapping only breaks lines once the label has a width, which the prefWidth in the layout
        // loop below supplies.
        for (Label label : message) {
            label.setFontScale(fontScale);
            label.setTouchable(Touchable.disabled);
            label.setWrap(true);
        }

        // Unlike the message labels, this one stays touchable so its click listener can fire.
        Label googleAdmobLink = new Label("LEARN HOW ORIXO AND OUR PARTNERS COLLECT AND USE DATA.", labelStyleSmallLink);
        googleAdmobLink.setWrap(true);
        googleAdmobLink.setFontScale(fontScale);

        TextButton yesButton = new TextButton("YES, SHOW ME RELEVANT ADS", textButtonStyle);
        TextButton noButton = new TextButton("NO, SHOW ME LESS RELEVANT ADS", textButtonStyle);
        TextButton payToRemoveAdsButton = new TextButton("PAY FOR THE AD-FREE VERSION", textButtonStyle);

        yesButton.getLabel().setFontScale(fontScale);
        noButton.getLabel().setFontScale(fontScale);
        payToRemoveAdsButton.getLabel().setFontScale(fontScale);

        // The 50-unit side padding inside each button widens it beyond its text.
        yesButton.getLabelCell().pad(0, 50, 0, 50);
        noButton.getLabelCell().pad(0, 50, 0, 50);
        payToRemoveAdsButton.getLabelCell().pad(0, 50, 0, 50);

        tableStep1.add(title).padBottom(50.0f).padTop(100.0f);
        tableStep1.row();
        for(Label label : message) {
            // Each message takes a full-width row with 50 units on each side and 50 below,
            // stacking the paragraphs under the title.
            tableStep1.add(label).expandX().prefWidth(tableStep1.getWidth()).pad(0, 50, 50, 50);
            tableStep1.row();
        }
        tableStep1.add(googleAdmobLink).expandX().prefWidth(tableStep1.getWidth()).pad(0, 50, 100, 50);
        tableStep1.row();
        tableStep1.add(yesButton).padBottom(25.0f);
        tableStep1.row();
        tableStep1.add(noButton).padBottom(25.0f);
        tableStep1.row();
        tableStep1.add(payToRemoveAdsButton).padBottom(100.0f);

        yesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen) game.getScreen()).playSoundClick();
                // The preference and the ad flag are set before goToStep2, because that call
                // starts the ad loads.
                game.preferences.setGdprConsentStatus(Utils.GDPRStatus.CONSENT_TARGETED.value);
                game.googleAdsServices.setPersonalizedStatus(true);
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "targetedAds");
                goToStep2("GREAT! WE HOPE YOU ENJOY YOUR PERSONALIZED AD EXPERIENCE, BUT IF YOU EVER CHANGE YOUR MIND, YOU CAN ALWAYS WITHDRAW YOUR CONSENT FROM THE APP SETTINGS.");
            }
        });

        noButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen) game.getScreen()).playSoundClick();
                game.preferences.setGdprConsentStatus(Utils.GDPRStatus.CONSENT_UNTARGETED.value);
                game.googleAdsServices.setPersonalizedStatus(false);
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "nonTargetedAds");
                goToStep2("NO PROBLEM, WE UNDERSTAND YOUR CONCERNS, WE HOPE YOU ENJOY YOUR EXPERIENCE.");
            }
        });

        // No sound plays and no consent is stored here. GameScreen and MainMenuScreen hand off to
        // their store transition without hiding the dialog, StoreScreen only hides it, and on any
        // other screen the click does nothing.
        payToRemoveAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "payForAccess");

                if (game.getScreen() instanceof GameScreen) ((GameScreen) game.getScreen()).transitionToStore();
                else if (game.getScreen() instanceof StoreScreen) hide();
                else if (game.getScreen() instanceof MainMenuScreen) ((MainMenuScreen) game.getScreen()).transitionToStore();
            }
        });

        googleAdmobLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                final String url = "https://www.developer.example/privacy-policy";
                // Opens the policy page outside the app through the platform's URI handler; the
                // dialog stays open.
                Gdx.net.openURI(url);
            }
        });
    }

    private void initializeTable2Content() {
        titleStep2 = new Label(Orixo.myBundle.get(Orixo.MyBundle.GAME_TITLE.value), labelStyleMedium);
        titleStep2.setTouchable(Touchable.disabled);


        // Starts empty; goToStep2 fills in the text for the choice that was made.
        messageStep2 = new Label("", labelStyleSmall);
        messageStep2.setTouchable(Touchable.disabled);
        messageStep2.setWrap(true);
        messageStep2.setFontScale(fontScale);

        // No font scale is set on this label, so it draws at the style's full size, unlike the
        // step-one buttons.
        close = new TextButton("CLOSE", textButtonStyle);
        close.getLabelCell().pad(0, 50, 0, 50);

        tableStep2.add(titleStep2).padBottom(50.0f).padTop(100.0f);
        tableStep2.row();
        tableStep2.add(messageStep2).expandX().prefWidth(tableStep2.getWidth()).pad(0, 50, 100, 50);
        tableStep2.row();
        tableStep2.add(close).padBottom(100.0f);

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen) game.getScreen()).playSoundClick();
                // Only hides the window; the consent stored by the step-one choice is kept.
                hide();
            }
        });
    }

    private void goToStep1() {
        // Removes whichever panel was showing, so tableStep1 becomes the window's single cell.
        clearChildren();
        add(tableStep1);
    }

    public void goToStep2(String message) {
        // The text is set before the panel is added, so the first frame already shows the new
        // message.
        messageStep2.setText(message);
        clearChildren();
        add(tableStep2);
        // These ad requests run after the panel swap and after the clicked listener has stored the
        // consent status.
        game.tryToLoadInterstitialAds();
        game.tryToLoadBannerAds();
        game.tryToShowBannerAds();
        game.tryToLoadRewardedAds();
    }

    public void display() {
        // Every display resets to the first panel, so reopening after a finished choice asks
        // again.
        goToStep1();
        setTouchable(Touchable.enabled);
        // A hide still fading would otherwise make the window invisible at its end.
        clearActions();
        setVisible(true);
        addAction(Actions.fadeIn(0.2f));

        isShown = true;
    }

    public void hide() {
        setTouchable(Touchable.disabled);
        // Visibility turns off only after the fade completes; display's clearActions cancels this
        // sequence if the window is reopened mid-fade.
        addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));

        isShown = false;
    }

    public boolean isShown() {
        return isShown;
    }
}
