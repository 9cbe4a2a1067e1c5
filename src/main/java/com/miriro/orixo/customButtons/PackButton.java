/*
 * A scene2d button row, sized 778 by 130, that shows one level pack. It holds a label for the pack
 * number and a count of completed levels out of 80. A lock and an unlock button appear when the
 * pack must be bought, a pulsing highlight marks the selected row, and a one-shot glow plays when
 * the pack is unlocked. The constructor builds and places every child once, then refreshState
 * reads the stored purchase states to choose between the clickable layout and the purchase layout.
 * setUnlockButtonText, enablePurchase and disablePurchase only store values, which take effect on
 * the next refreshState.
 */
package com.miriro.orixo.customButtons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.components.PackInfo;
import com.miriro.orixo.components.PackState;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.enums.PackType;
import com.miriro.orixo.library.AbstractWindow;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

@SuppressWarnings("FieldCanBeLocal")
public class PackButton extends Button {
    private Orixo myGame;

    private Label packLabel;
    private Label levelCompleteRatio;

    private PackInfo packInfo;
    private boolean isSelected;
    private Image selectedHighlight;
    private PackButtonStyle packButtonStyle;
    private MyTextButton unlockButton;

    private boolean isUnlocked;
    private Image lock;

    /**
     * Stays empty on screen until setUnlockButtonText is followed by refreshState or
     * refreshLocalization.
     */
    private String unlockButtonString = "";
    private boolean isPurchaseDisabled = false;
    private MyImageTextButton watchAdsButton;
    private Image animationImageGlow;
    private PackState packState;
    /**
     * Only its up drawable is set, so a locked row shows no pressed or hover background.
     */
    private ButtonStyle unclickableStyle;

    public PackButton(Orixo myGame, PackInfo packInfo, PackButtonStyle packButtonStyle) {
        super(packButtonStyle.backgroundStyleDeselected);
        unclickableStyle = new ButtonStyle();
        unclickableStyle.up = packButtonStyle.backgroundStyleDeselected.up;

        this.myGame = myGame;
        this.packInfo = packInfo;
        this.packButtonStyle = packButtonStyle;

        pad(0f);

        // Children are added with addActor rather than as table cells, so every position below is
        // computed by hand from this fixed size.
        setSize(778f, 130f);

        selectedHighlight = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)), Scaling.stretch) {
            Color temp = new Color();

            // Under the blend set here, the output is the destination times one plus the source
            // color, so black leaves the row unchanged and a lighter color brightens it.
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Enable Destination Color Blending
                batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);

                // Set color
                temp.set(getColor());
                // The color is faded by parentAlpha only for this draw and restored after it, so
                // the color action keeps animating from the actor's own color rather than a faded
                // one.
                getColor().mul(parentAlpha);
                super.draw(batch, parentAlpha);
                setColor(temp);

                // Restore Blending
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        };
        selectedHighlight.setAlign(Align.center);
        selectedHighlight.setOrigin(Align.center);
        selectedHighlight.setSize(getWidth(), getHeight());
        selectedHighlight.setTouchable(Touchable.disabled);
        selectedHighlight.setPosition(0f, 0f);
        selectedHighlight.setVisible(false);
        selectedHighlight.setColor(Color.BLACK);
        // Pulses forever, one second toward the darken color and one second back, which makes a
        // two-second cycle.
        selectedHighlight.addAction(Actions.forever(Actions.sequence(Actions.color(ColorUtils.DARKEN_10, 1f, Interpolation.smooth),
                                                                     Actions.color(Color.BLACK, 1f, Interpolation.smooth))));


        packLabel = new Label("", packButtonStyle.labelStyle);
        packLabel.setTouchable(Touchable.disabled);
        packLabel.setAlignment(Align.left);
        // The left edge sits at x 75, vertically centred at y 65.
        packLabel.setPosition(75f, getHeight() / 2, Align.left);

        levelCompleteRatio = new Label("", packButtonStyle.labelStyle);
        levelCompleteRatio.setTouchable(Touchable.disabled);
        levelCompleteRatio.setAlignment(Align.right);
        // Mirrors the pack label's inset, so the right edge sits at 778 - 75 = 703.
        levelCompleteRatio.setPosition(getWidth() - packLabel.getX(), getHeight() / 2, Align.right);

        lock = new Image(packButtonStyle.lock, Scaling.fit);
        lock.setAlign(Align.center);
        lock.setOrigin(Align.center);
        lock.setSize(54f, 54f);
        lock.setTouchable(Touchable.disabled);
        lock.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        watchAdsButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(), (TextureRegionDrawable) packButtonStyle.watchAds, (NinePatchDrawable) packButtonStyle.patch);
        watchAdsButton.getImageCell().size(AbstractWindow.AbstractPopUpButton.IMAGE_SIZE);
        watchAdsButton.align(Align.left);
        watchAdsButton.getImageCell().padLeft(27f);
        watchAdsButton.getImage().setTouchable(Touchable.disabled);
        watchAdsButton.getLabel().setTouchable(Touchable.disabled);
        // Comes to about 249 by 78.
        watchAdsButton.setSize(getWidth() * 0.32f, getHeight() * 0.6f);
        // Right edge at 778 - (130 - 78) * 0.5 = 752, so the gap on the right matches the 26-unit
        // gaps above and below.
        watchAdsButton.setPosition(getWidth() - (getHeight() - watchAdsButton.getHeight()) * 0.5f, getHeight() / 2, Align.right);

        unlockButton = new MyTextButton("", myGame.localizationManager.getSmallFont(), (NinePatchDrawable) packButtonStyle.patch);
        unlockButton.align(Align.left);
        unlockButton.getLabel().setTouchable(Touchable.disabled);
        unlockButton.setSize(getWidth() * 0.32f, getHeight() * 0.6f);
        // Same spot as the ads button; refreshState hides the ads button in both of its branches.
        unlockButton.setPosition(getWidth() - (getHeight() - unlockButton.getHeight()) * 0.5f, getHeight() / 2, Align.right);
        unlockButton.getLabel().setFontScale(0.85f);

        addActor(packLabel);
        addActor(lock);
        addActor(levelCompleteRatio);
        addActor(watchAdsButton);
        addActor(unlockButton);
        // Added last so it draws over the other children; the glow from unlockAnimation is added
        // later still and draws over it.
        addActor(selectedHighlight);

        refreshState();
    }

    /**
     * The glow is created once and reused. Each call resets it to a fully opaque cover over the
     * row, fades it over one second, then hides it. clearActions stops an earlier fade, so
     * repeated calls restart cleanly.
     */
    public void unlockAnimation() {
        if (animationImageGlow == null) {
            animationImageGlow = new Image(packButtonStyle.unitPixel);
            addActor(animationImageGlow);
        }
        animationImageGlow.setVisible(true);
        animationImageGlow.setSize(getWidth(), getHeight());
        animationImageGlow.setOrigin(Align.center);
        animationImageGlow.getColor().a = 1f;
        animationImageGlow.setPosition(0, 0);
        animationImageGlow.clearActions();
        animationImageGlow.addAction(Actions.sequence(
                Actions.fadeOut(1f, Interpolation.fade),
                Actions.visible(false)
        ));
    }

    /**
     * Updates the texts first, then decodes the stored paid-pack string into a map keyed by IAP
     * identifier. A pack with no IAP is always unlocked. A pack whose identifier is missing from
     * the map defaults to false and needs a purchase.
     */
    public void refreshState() {
        refreshTextsAndPositions();
        ArrayMap<String, Boolean> paidPacksState = AppSpecificUtils.paidPacksStatesFromString(myGame.preferences.getPaidPacksStates());
        if (packInfo.getIap() != null) {
            packState = new PackState(packInfo.getId(), paidPacksState.get(packInfo.getIap().getIdentifier(), false) ? PackState.State.UNLOCKED : PackState.State.NEED_TO_PURCHASE);
        } else {
            packState = new PackState(packInfo.getId(), PackState.State.UNLOCKED);
        }
        // A full unlock through purchase makes the row behave as unlocked, but packState still
        // records NEED_TO_PURCHASE, so draw skips its opacity tinting for that row.
        if (packState.getState() == PackState.State.NEED_TO_PURCHASE && !myGame.hasUserUnlockedEverythingThroughPurchase()) {
            isUnlocked = false;

            setStyle(unclickableStyle);
            // childrenOnly lets the unlock button receive taps while the row itself ignores them.
            setTouchable(Touchable.childrenOnly);

            watchAdsButton.setTouchable(Touchable.disabled);
            watchAdsButton.setVisible(false);

            unlockButton.setTouchable(Touchable.enabled);
            unlockButton.setVisible(true);
            // The purchase flag is read only here, so enablePurchase and disablePurchase need a
            // following refreshState to show.
            unlockButton.setDisabled(isPurchaseDisabled);

            levelCompleteRatio.setVisible(false);

            lock.setVisible(true);
        } else {
            isUnlocked = true;

            setStyle(packButtonStyle.backgroundStyleDeselected);
            setTouchable(Touchable.enabled);

            watchAdsButton.setTouchable(Touchable.disabled);
            watchAdsButton.setVisible(false);

            unlockButton.setTouchable(Touchable.disabled);
            unlockButton.setVisible(false);

            levelCompleteRatio.setVisible(true);

            lock.setVisible(false);
        }
    }

    public void enablePurchase() {
        isPurchaseDisabled = false;
    }

    public void disablePurchase() {
        isPurchaseDisabled = true;
    }

    public void setUnlockButtonText(String unlockButtonString) {
        this.unlockButtonString = unlockButtonString;
    }

    public void refreshConfig() {
        refreshState();
    }

    public void refreshLocalization() {
        // The font is swapped on the existing style, and setStyle is then called again so the
        // label picks up the new font.
        packLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        packLabel.setStyle(packLabel.getStyle());
        // The pack label's text is set only here, so the label stays empty until
        // refreshLocalization runs.
        packLabel.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LABEL.value), packInfo.getDisplayedNumberRoman()));

        levelCompleteRatio.getStyle().font = myGame.localizationManager.getSmallFont();
        levelCompleteRatio.setStyle(levelCompleteRatio.getStyle());

        watchAdsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        watchAdsButton.setStyle(watchAdsButton.getStyle());

        unlockButton.getStyle().font = myGame.localizationManager.getSmallFont();
        unlockButton.setStyle(unlockButton.getStyle());

        refreshTextsAndPositions();
    }

    private void refreshTextsAndPositions() {
        unlockButton.setText(unlockButtonString);
        // For example, 12 completed levels give "12 / 80"; the total is fixed at 80 whatever the
        // pack.
        levelCompleteRatio.setText(AppSpecificUtils.getPackLevelCompleteCount(packInfo, myGame.preferences.getLevelStatesMap()) + " / 80");
    }

    public void refreshColor() {
        // CLASSIC packs use the call-to-action color, and every other pack type uses the wormhole
        // color.
        if (packInfo.getPackType() == PackType.CLASSIC) {
            watchAdsButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
            unlockButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
        } else {
            watchAdsButton.setBackgroundColor(myGame.colorTheme.WORMHOLE_MAIN_UI_COLOR);
            unlockButton.setBackgroundColor(myGame.colorTheme.WORMHOLE_MAIN_UI_COLOR);
        }
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        // Only the highlight's visibility reflects selection; the stored flag is not read
        // elsewhere in this class.
        selectedHighlight.setVisible(isSelected);
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public PackInfo getPackInfo() {
        return packInfo;
    }

    /**
     * Children are tinted after super.draw, so a new tint shows from the next frame. Tinting
     * applies only when the stored state is UNLOCKED, and pressed takes precedence over hover.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (packState.getState() != PackState.State.UNLOCKED) return;
        if (isPressed()) {
            packLabel.setColor(ColorUtils.OPACITY_DOWN);
            levelCompleteRatio.setColor(ColorUtils.OPACITY_DOWN);
            lock.setColor(ColorUtils.OPACITY_DOWN);
            watchAdsButton.setColor(ColorUtils.OPACITY_DOWN);
        } else if (isOver()) {
            packLabel.setColor(ColorUtils.OPACITY_HOVER);
            levelCompleteRatio.setColor(ColorUtils.OPACITY_HOVER);
            lock.setColor(ColorUtils.OPACITY_HOVER);
            watchAdsButton.setColor(ColorUtils.OPACITY_HOVER);
        } else {
            packLabel.setColor(ColorUtils.OPACITY_UP);
            levelCompleteRatio.setColor(ColorUtils.OPACITY_UP);
            lock.setColor(ColorUtils.OPACITY_UP);
            watchAdsButton.setColor(ColorUtils.OPACITY_UP);
        }
    }

    /**
     * The constructor casts patch to NinePatchDrawable and watchAds to TextureRegionDrawable, so
     * they must be of those types.
     */
    public static class PackButtonStyle {
        public ButtonStyle backgroundStyleDeselected, backgroundStyleSelected;
        public Label.LabelStyle labelStyle;
        public Drawable lock, unlock;
        public Drawable patch;
        public Drawable unitPixel, watchAds;
    }
}
