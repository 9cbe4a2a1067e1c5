/*
 * Builds and drives the store window: a hint balance, a rewarded-ad button that grants hints, five
 * purchasable tier buttons and a restore-purchase button. The constructor creates the widgets and
 * styles, hides the window and wires two kinds of callbacks. Button clicks start an ad or a
 * purchase through the game's ads service and IAP manager, and a store listener receives the
 * purchase and restore results later. Those results, and onShow, run refreshStoreState and
 * refreshBalances, which update prices, owned and enabled states and the hint count. reconstruct
 * lays the widgets out from the current window width, while refreshLocalization and refreshColors
 * reapply fonts, texts and theme colors.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.customButtons.MyTextButton;
import com.miriro.orixo.customButtons.StoreButton;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GamePreferences;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.IAPManager;
import com.miriro.orixo.utils.listeners.RewardedAdEventListener;
import com.miriro.orixo.utils.listeners.StoreListener;
import com.miriro.orixo.utils.services.GoogleAdsServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

/**
 * Uses myGame, isShown, toast, hide, clearChildren and parentReconstruct from its base, and fills
 * in the base's localization, color, show and reconstruct hooks.
 */
public class StoreWindow extends AbstractWindow {

    private Label title;
    private Label description;
    private Label hintCount;
    private MyTextButton restorePurchaseButton;
    private StoreButton watchAdsButton;
    private StoreButton tier1Button;
    private StoreButton tier2Button;
    private StoreButton tier3Button;
    private StoreButton tier4Button;
    private StoreButton tier5Button;

    private Image hintImage;
    private Table hintInfoTable;

    /**
     * Latches to true once all seven store prices have resolved; nothing here resets it, so after
     * that the price labels are never fetched again.
     */
    private boolean storeItemInformationLoaded;

    private TextureRegionDrawable unitPixel;
    /**
     * Shared by the watch-ad and tier button backgrounds and by the restore button.
     */
    private NinePatchDrawable buttonBackgroundPatch;
    /**
     * Used darkened as the inner button of both the watch-ad image button and the tier text
     * buttons.
     */
    private NinePatchDrawable buttonInsideButtonPatch;

    public StoreWindow(Orixo orixo) {
        super(orixo);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(orixo.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        // The initial text is overwritten by refreshBalances whenever the window is shown or a
        // balance changes.
        hintCount = new Label("25", new AppSpecificUtils.LabelStyleBuilder(orixo.localizationManager.getSmallFont()).build());
        hintCount.setTouchable(Touchable.disabled);
        hintCount.setAlignment(Align.center);
        hintImage = new Image(new TextureRegionDrawable(new TextureRegion(orixo.assets.getRegion(Assets.RegionName.HINT_IMAGE))), Scaling.fit);
        hintInfoTable = new Table();
        // Hint icon and count sit side by side, 16 units apart, and share one table cell in
        // reconstruct.
        hintInfoTable.add(hintImage).padRight(16f);
        hintInfoTable.add(hintCount);

        unitPixel = new TextureRegionDrawable(new TextureRegion(orixo.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(orixo.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));
        buttonInsideButtonPatch =  new NinePatchDrawable(orixo.assets.getNinePatch(Assets.RegionName.EMPTY_BUTTON_PATCH));

        // Wraps and centers so the donation message can span the full button width set in
        // reconstruct.
        description = new Label("", new AppSpecificUtils.LabelStyleBuilder(orixo.localizationManager.getSmallFont()).build());
        description.setWrap(true);
        description.setAlignment(Align.center);
        description.setFontScale(0.94f);

        // The watch-ad button shows the ad icon on a darkened inner patch, framed by the stroked
        // background patch.
        StoreButton.StoreButtonStyle watchAdsButtonStyle = new StoreButton.StoreButtonStyle();
        watchAdsButtonStyle.imageButtonStyle = new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(orixo.assets.getRegion(Assets.RegionName.WATCH_AD_IMAGE)), null).
                setBackground(buttonInsideButtonPatch, ColorUtils.DARKEN_40).build();
        watchAdsButtonStyle.backgroundStyle = new AppSpecificUtils.ButtonStyleBuilder().setBackground(buttonBackgroundPatch, null).build();
        watchAdsButtonStyle.labelStyle = new AppSpecificUtils.LabelStyleBuilder(orixo.localizationManager.getSmallFont()).build();
        watchAdsButtonStyle.textButtonStyle = new AppSpecificUtils.TextButtonStyleBuilder(orixo.localizationManager.getSmallFont()).setBackground(buttonBackgroundPatch, null).build();

        // Built once and passed to all five tier buttons; its image is the checkmark shown when a
        // tier is owned.
        StoreButton.StoreButtonStyle tierButtonStyle = new StoreButton.StoreButtonStyle();
        tierButtonStyle.imageButtonStyle = new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(orixo.assets.getRegion(Assets.RegionName.STORE_CHECKMARK)), null).build();
        tierButtonStyle.backgroundStyle = new AppSpecificUtils.ButtonStyleBuilder().setBackground(buttonBackgroundPatch, null).build();
        tierButtonStyle.labelStyle = new AppSpecificUtils.LabelStyleBuilder(orixo.localizationManager.getSmallFont()).build();
        tierButtonStyle.textButtonStyle = new AppSpecificUtils.TextButtonStyleBuilder(orixo.localizationManager.getSmallFont()).setBackground(buttonInsideButtonPatch, ColorUtils.DARKEN_40).build();

        watchAdsButton = new StoreButton("", "", watchAdsButtonStyle);
        // Label-plus-image mode from the start; the tier buttons are switched between modes later
        // by refreshStoreState.
        watchAdsButton.setModeLabelImage();

        // Texts start empty: refreshLocalization supplies the left labels and refreshStoreState
        // the prices on the right.
        tier1Button = new StoreButton("", "", tierButtonStyle);
        tier2Button = new StoreButton("", "", tierButtonStyle);
        tier3Button = new StoreButton("", "", tierButtonStyle);
        tier4Button = new StoreButton("", "", tierButtonStyle);
        tier5Button = new StoreButton("", "", tierButtonStyle);

        restorePurchaseButton = new MyTextButton("", orixo.localizationManager.getSmallFont(), buttonBackgroundPatch);
        restorePurchaseButton.pad(16f, 22f, 16f, 22f);

        // Every store button uses the same 0.85 text scale so the rows match.
        watchAdsButton.setFontScale(0.85f);
        tier1Button.setFontScale(0.85f);
        tier2Button.setFontScale(0.85f);
        tier3Button.setFontScale(0.85f);
        tier4Button.setFontScale(0.85f);
        tier5Button.setFontScale(0.85f);
        restorePurchaseButton.getLabel().setFontScale(0.85f);

        // Starts hidden; the store callbacks check isShown, so results that arrive while hidden
        // change nothing here.
        hide(true);

        // Runs once per constructed window, so each new StoreWindow adds one more listener to the
        // IAP manager.
        registerStoreListener();
        addButtonsListeners();
    }

    /**
     * Every handler calls its super first, then acts only while the window is shown, replying with
     * a localized toast and, on success, refreshing prices, ownership, hint count and the game's
     * top bar.
     */
    private void registerStoreListener() {
        myGame.iapManager.addListener(new StoreListener() {
            @Override
            public void handleRestore(Transaction[] transactions) {
                super.handleRestore(transactions);

                if (isShown) {
                    // A restore that finds no transactions only informs the user; nothing needs
                    // refreshing.
                    if (transactions.length == 0) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.NOTHING_TO_RESTORE.value));
                    } else {
                        // State first, then balances, so ownership decided in refreshStoreState is
                        // what refreshBalances reads.
                        refreshStoreState();
                        refreshBalances();
                        myGame.gameScreen.refreshTopUi();
                        toast(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_SUCCESSFUL.value));
                    }
                }
            }

            @Override
            public void handleRestoreError(Throwable e) {
                super.handleRestoreError(e);

                if (isShown) {
                    toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
                }
            }

            @Override
            public void handlePurchase(Transaction transaction) {
                super.handlePurchase(transaction);

                if (isShown) {
                    // Picks the toast by product id; all five tiers share one message, and an
                    // unmatched id gets no toast but still refreshes below.
                    if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.NO_ADS_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.UNLIMITED_HINTS_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.TIER_1_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.DONATION_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.TIER_2_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.DONATION_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.TIER_3_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.DONATION_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.TIER_4_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.DONATION_UNLOCKED_MESSAGE.value));
                    } else if (transaction.getIdentifier().equals(IAPManager.IAP.TIER_5_UNLOCK_ALL.getIdentifier())) {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.DONATION_UNLOCKED_MESSAGE.value));
                    }

                    // Clears any press the tier buttons' own click listeners are still tracking,
                    // so a touch begun before the purchase flow does not leave them pressed.
                    tier1Button.getClickListener().cancel();
                    tier2Button.getClickListener().cancel();
                    tier3Button.getClickListener().cancel();
                    tier4Button.getClickListener().cancel();
                    tier5Button.getClickListener().cancel();

                    // Ownership may now differ, so buttons, prices and hint display are
                    // recomputed.
                    refreshStoreState();
                    refreshBalances();
                    myGame.gameScreen.refreshTopUi();

                }
            }

            @Override
            public void handlePurchaseError(Throwable e) {
                super.handlePurchaseError(e);

                if (isShown) {
                    // On Android an already-owned item is not reported as a failure; any other
                    // error, or any platform, shows the failed toast.
                    if (Gdx.app.getType() == Application.ApplicationType.Android && e instanceof ItemAlreadyOwnedException) {
                        // Already owned on Android: no toast
                    } else {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
                    }
                }
            }

            @Override
            public void handlePurchaseCanceled() {
                super.handlePurchaseCanceled();

                if (isShown) {
                    toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_CANCELED.value));
                }
            }
        });
    }

    /**
     * Each button only starts an action here; purchase and restore outcomes come back through the
     * store listener registered above.
     */
    private void addButtonsListeners() {
        // One listener object, final so the anonymous click listener can capture it, is reused for
        // every watch-ad click.
        final RewardedAdEventListener rewardedAdEventListener = new RewardedAdEventListener() {

            @Override
            public void onUserDidEarnReward(GoogleAdsServices.RewardType rewardType) {
                super.onUserDidEarnReward(rewardType);

                GamePreferences preferences = myGame.preferences;
                // Adds the configured reward to the saved count: with 5 hints and a reward of 3
                // the new balance is 8.
                preferences.setNumberOfHints(preferences.getNumberOfHints() + GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
                refreshBalances();
                myGame.gameScreen.refreshTopUi();
                // The localized message is a format pattern that receives the same reward amount
                // just added.
                toast(String.format(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_HINT_MESSAGE.value), GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
            }

            @Override
            public void onTriedToShowAdButVideoIsLoading() {
                super.onTriedToShowAdButVideoIsLoading();

                // Triggered when an ad is requested before the video has finished loading.
                toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value));
            }
        };

        watchAdsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // Click sound first, then the ad request tagged as a hint reward; the grant
                // happens only in onUserDidEarnReward.
                myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.HINT, rewardedAdEventListener);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {

                } else {

                }
            }
        });

        tier1Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Shows a processing toast at once, because the purchase result arrives later
                // through handlePurchase or its error and cancel handlers.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_1_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {

                } else {

                }
            }
        });

        tier2Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same flow as tier 1, for the tier 2 product.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_2_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {

                } else {

                }
            }
        });

        tier3Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same flow as tier 1, for the tier 3 product.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_3_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {

                } else {

                }
            }
        });

        tier4Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same flow as tier 1, for the tier 4 product.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_4_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {

                } else {

                }
            }
        });

        tier5Button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Same flow as tier 1, for the tier 5 product.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchase(IAPManager.IAP.TIER_5_UNLOCK_ALL.getIdentifier());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {

                } else {

                }
            }
        });

        restorePurchaseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The restore result arrives in handleRestore or handleRestoreError.
                toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                myGame.iapManager.purchaseRestore();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) {

                } else {

                }
            }
        });


    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        // Setting the changed style again is what makes the label take the new font; changing the
        // font field alone does not.
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.STORE.value));

        description.getStyle().font = myGame.localizationManager.getSmallFont();
        description.setStyle(description.getStyle());
        description.setText(myGame.localizationManager.getBundle().get(MyBundle.DONATION_MESSAGE.value));

        hintCount.getStyle().font = myGame.localizationManager.getSmallFont();
        hintCount.setStyle(hintCount.getStyle());

        // Both the label style and the text-button style of the store button carry a font, so both
        // are updated before the style is reapplied.
        watchAdsButton.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        watchAdsButton.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        watchAdsButton.setStyle(watchAdsButton.getStoreButtonStyle());


        tier1Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier1Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier1Button.setStyle(tier1Button.getStoreButtonStyle());
        // Only the left label is localized here; the right label holds the store price.
        tier1Button.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.TIER_1_LABEL.value));

        tier2Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier2Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier2Button.setStyle(tier2Button.getStoreButtonStyle());
        tier2Button.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.TIER_2_LABEL.value));

        tier3Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier3Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier3Button.setStyle(tier3Button.getStoreButtonStyle());
        tier3Button.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.TIER_3_LABEL.value));

        tier4Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier4Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier4Button.setStyle(tier4Button.getStoreButtonStyle());
        tier4Button.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.TIER_4_LABEL.value));

        tier5Button.getStoreButtonStyle().labelStyle.font = myGame.localizationManager.getSmallFont();
        tier5Button.getStoreButtonStyle().textButtonStyle.font = myGame.localizationManager.getSmallFont();
        tier5Button.setStyle(tier5Button.getStoreButtonStyle());
        tier5Button.setLeftLabelStrings(myGame.localizationManager.getBundle().get(MyBundle.TIER_5_LABEL.value));

        // The restore button's own style is updated the same way as the labels above.
        restorePurchaseButton.getStyle().font = myGame.localizationManager.getSmallFont();
        restorePurchaseButton.setStyle(restorePurchaseButton.getStyle());
        restorePurchaseButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value));

        // Last, so the watch-ad text is formatted with the newly loaded bundle.
        refreshConfig();
    }

    @Override
    protected void onShow() {
        refreshStoreState();
        refreshBalances();
    }

    /**
     * Rebuilds the watch-ad text from the current reward amount, for example a reward of 3
     * formatted into the localized pattern.
     */
    protected void refreshConfig() {
        watchAdsButton.setLeftLabelStrings(String.format(myGame.localizationManager.getBundle().get(MyBundle.STORE_WATCH_AD.value), GlobalConstants.getInstance().rewardedAdConfig.getHintReward()));
        refreshBalances();
    }

    @Override
    protected void refreshColors() {
        watchAdsButton.setButtonColorTheme(myGame.colorTheme.CALL_TO_ACTION);
        tier1Button.setButtonColorTheme(myGame.colorTheme.CALL_TO_ACTION);
        restorePurchaseButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    @Override
    protected void reconstruct() {

        // All widths derive from the window's current width, so reconstruct must run after that
        // width is set.
        float buttonWidth = this.getWidth();

        // The watch-ad button takes the row left after the hint table and a 200-unit margin: a 900
        // width and a 150 hint table give 550.
        watchAdsButton.setWidth(buttonWidth-hintInfoTable.getPrefWidth() - 200f);
        tier1Button.setWidth(buttonWidth);
        tier2Button.setWidth(buttonWidth);
        tier3Button.setWidth(buttonWidth);
        tier4Button.setWidth(buttonWidth);
        tier5Button.setWidth(buttonWidth);
        restorePurchaseButton.setWidth(buttonWidth * 0.8f);

        // Removes the old cells first so repeated calls rebuild the table instead of adding rows
        // again.
        clearChildren();

        // Two columns: the title, description, tiers and restore rows span both, and only the hint
        // and watch-ad row uses them separately.
        add(title).expandX().prefWidth(this.getWidth()*0.8f).pad(0f, 0f, 55f, 0f).colspan(2);
        row();
        // The hint balance and the watch-ad button share the one two-column row.
        add(hintInfoTable).pad(0f, 0f, 21f, 0f);
        add(watchAdsButton).pad(0f, 0f, 21f, 0f).minHeight(104f).width(watchAdsButton.getWidth());
        row();
        add(description).pad(0f, 0f, 21f, 0f).width(buttonWidth).colspan(2).align(Align.center);
        row();
        // Each tier row has 20 units above (16 × 1.25) and 14 below (16 × 0.875) and is at least
        // 104 tall.
        add(tier1Button).pad(16f*1.25f, 0f, 16f*0.875f, 0f).minHeight(104f).width(buttonWidth).colspan(2);
        row();
        add(tier2Button).pad(16f*1.25f, 0f, 16f*0.875f, 0f).minHeight(104f).width(buttonWidth).colspan(2);
        row();
        add(tier3Button).pad(16f*1.25f, 0f, 16f*0.875f, 0f).minHeight(104f).width(buttonWidth).colspan(2);
        row();
        add(tier4Button).pad(16f*1.25f, 0f, 16f*0.875f, 0f).minHeight(104f).width(buttonWidth).colspan(2);
        row();
        add(tier5Button).pad(16f*1.25f, 0f, 16f*0.875f, 0f).minHeight(104f).width(buttonWidth).colspan(2);
        row();
        // size fixes the height at 104; the width call that follows overrides the 650 width,
        // giving 0.8 of the window width, e.g. 720 for 900.
        add(restorePurchaseButton).pad(16f*1.25f, 0f, 16f*0.875f, 0f).size(650f, 104f).width(buttonWidth*0.8f).colspan(2);
        row();

        // Sizes the window to its new content before it is positioned and the close button is
        // added.
        pack();
        refreshPosition();
        // Comes after clearChildren so what it adds is not removed by it.
        addCloseButton();
    }

    /**
     * Fills prices until all are known, then sets each button's mode and enabled state from
     * ownership and price availability, and asks the parent to reconstruct.
     */
    private void refreshStoreState() {
        // Once the flag is set this block is skipped and the price labels keep their last text.
        if (!storeItemInformationLoaded) {
            Information unlockNoAdsInfo = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
            Information unlockUnlimitedHintsInfo = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier());


            Information tier1Info = myGame.iapManager.getInformation(IAPManager.IAP.TIER_1_UNLOCK_ALL.getIdentifier());
            Information tier2Info = myGame.iapManager.getInformation(IAPManager.IAP.TIER_2_UNLOCK_ALL.getIdentifier());
            Information tier3Info = myGame.iapManager.getInformation(IAPManager.IAP.TIER_3_UNLOCK_ALL.getIdentifier());
            Information tier4Info = myGame.iapManager.getInformation(IAPManager.IAP.TIER_4_UNLOCK_ALL.getIdentifier());
            Information tier5Info = myGame.iapManager.getInformation(IAPManager.IAP.TIER_5_UNLOCK_ALL.getIdentifier());

            // Each price stays "N/A" unless its store information passes all three checks below.
            String unlockNoAdsPrice = "N/A";
            String unlockUnlimitedHintsPrice = "N/A";
            String tier1Price = "N/A";
            String tier2Price = "N/A";
            String tier3Price = "N/A";
            String tier4Price = "N/A";
            String tier5Price = "N/A";

            // A price counts only if the information exists, is not the library's UNAVAILABLE
            // value and its local pricing is not the text "null"; it is then shown as pricing, a
            // space and the currency code.
            if (unlockNoAdsInfo != null && !unlockNoAdsInfo.equals(Information.UNAVAILABLE) && !unlockNoAdsInfo.getLocalPricing().equals("null")) {
                unlockNoAdsPrice = unlockNoAdsInfo.getLocalPricing() + " " + unlockNoAdsInfo.getPriceCurrencyCode();
            }

            if (unlockUnlimitedHintsInfo != null && !unlockUnlimitedHintsInfo.equals(Information.UNAVAILABLE) && !unlockUnlimitedHintsInfo.getLocalPricing().equals("null")) {
                unlockUnlimitedHintsPrice = unlockUnlimitedHintsInfo.getLocalPricing() + " " + unlockUnlimitedHintsInfo.getPriceCurrencyCode();
            }

            if (tier1Info != null && !tier1Info.equals(Information.UNAVAILABLE) && !tier1Info.getLocalPricing().equals("null")) {
                tier1Price = tier1Info.getLocalPricing() + " " + tier1Info.getPriceCurrencyCode();
            }

            if (tier2Info != null && !tier2Info.equals(Information.UNAVAILABLE) && !tier2Info.getLocalPricing().equals("null")) {
                tier2Price = tier2Info.getLocalPricing() + " " + tier2Info.getPriceCurrencyCode();
            }

            if (tier3Info != null && !tier3Info.equals(Information.UNAVAILABLE) && !tier3Info.getLocalPricing().equals("null")) {
                tier3Price = tier3Info.getLocalPricing() + " " + tier3Info.getPriceCurrencyCode();
            }

            if (tier4Info != null && !tier4Info.equals(Information.UNAVAILABLE) && !tier4Info.getLocalPricing().equals("null")) {
                tier4Price = tier4Info.getLocalPricing() + " " + tier4Info.getPriceCurrencyCode();
            }

            if (tier5Info != null && !tier5Info.equals(Information.UNAVAILABLE) && !tier5Info.getLocalPricing().equals("null")) {
                tier5Price = tier5Info.getLocalPricing() + " " + tier5Info.getPriceCurrencyCode();
            }

            // The no-ads and unlimited-hints prices serve only this check; all seven must resolve
            // before the flag is set.
            if (!unlockNoAdsPrice.equals("N/A") && !unlockUnlimitedHintsPrice.equals("N/A")
                    && !tier1Price.equals("N/A") && !tier2Price.equals("N/A")
                    && !tier3Price.equals("N/A") && !tier4Price.equals("N/A")
                    && !tier5Price.equals("N/A")) {
                storeItemInformationLoaded = true;
            } else {
                // If any price is missing, every tier shows "N/A": with only tier 3 unavailable,
                // all five labels read "N/A", the flag stays false and the next call tries again.
                tier1Price = "N/A";
                tier2Price = "N/A";
                tier3Price = "N/A";
                tier4Price = "N/A";
                tier5Price = "N/A";
            }
            tier1Button.getRightLabel().setText(tier1Price);
            tier2Button.getRightLabel().setText(tier2Price);
            tier3Button.getRightLabel().setText(tier3Price);
            tier4Button.getRightLabel().setText(tier4Price);
            tier5Button.getRightLabel().setText(tier5Price);
        }

        // Resets every tier to the price-showing mode and enables it, so each call starts from the
        // same state before the cases below.
        setStoreButtonToNotOwned(tier1Button);
        setStoreButtonToNotOwned(tier2Button);
        setStoreButtonToNotOwned(tier3Button);
        setStoreButtonToNotOwned(tier4Button);
        setStoreButtonToNotOwned(tier5Button);
        enableStoreButton(tier1Button);
        enableStoreButton(tier2Button);
        enableStoreButton(tier3Button);
        enableStoreButton(tier4Button);
        enableStoreButton(tier5Button);

        // When everything is owned, every button including watch-ad and restore is disabled and
        // the tiers show the owned checkmark.
        if (myGame.hasUserUnlockedEverythingThroughPurchase()) {
            disableStoreButton(watchAdsButton);
            disableStoreButton(tier1Button);
            disableStoreButton(tier2Button);
            disableStoreButton(tier3Button);
            disableStoreButton(tier4Button);
            disableStoreButton(tier5Button);
            disableStoreButton(restorePurchaseButton);
            setStoreButtonToOwned(tier1Button);
            setStoreButtonToOwned(tier2Button);
            setStoreButtonToOwned(tier3Button);
            setStoreButtonToOwned(tier4Button);
            setStoreButtonToOwned(tier5Button);
        } else if (!storeItemInformationLoaded) {
            disableStoreButton(tier1Button);
            disableStoreButton(tier2Button);
            disableStoreButton(tier3Button);
            disableStoreButton(tier4Button);
            disableStoreButton(tier5Button);
        }

        parentReconstruct();
    }

    /**
     * setDisabled alone keeps input flowing to the button; Touchable.disabled also stops it and
     * its children from receiving touches.
     */
    private void disableStoreButton(Button button) {
        button.setDisabled(true);
        button.setTouchable(Touchable.disabled);
    }

    /**
     * Reverses disableStoreButton; both flags must be cleared for the button to respond again.
     */
    private void enableStoreButton(Button button) {
        button.setDisabled(false);
        button.setTouchable(Touchable.enabled);
    }

    private void setStoreButtonToNotOwned(StoreButton storeButton) {
        storeButton.setModeDoubleLabel();
    }

    private void setStoreButtonToOwned(StoreButton storeButton) {
        storeButton.setModeLabelImage();
    }

    /**
     * Shows the infinity sign when everything is unlocked through a purchase, otherwise the saved
     * hint count.
     */
    private void refreshBalances() {
        if (myGame.hasUserUnlockedEverythingThroughPurchase()) {
            hintCount.setText("\u221E");
        } else {
            hintCount.setText(String.valueOf(myGame.preferences.getNumberOfHints()));
            // Resizes the label to the new digits, e.g. when the count grows from 9 to 10.
            hintCount.pack();
        }
    }
}
