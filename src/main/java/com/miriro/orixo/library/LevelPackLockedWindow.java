/*
 * Shows a modal notice that the current level's pack is locked, with an unlock button and a home
 * button. Unlock plays the click sound, displays the levels window and switches it to its packs
 * view, while home asks the game screen to transition to the home screen. refreshLocalization sets
 * fonts, the title and the button texts, but the message text is built in onShow each time the
 * window appears, because it names the pack that contains the level currently loaded in the game
 * screen. reconstruct stacks the title, message and button column and resizes the window to fit
 * them.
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
import com.miriro.orixo.components.PackInfo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.enums.PackType;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class LevelPackLockedWindow extends AbstractWindow {
    private Label title;
    private Label message;

    private TextureRegionDrawable unlockDrawable;
    private TextureRegionDrawable homeDrawable;
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton unlock;
    private AbstractPopUpButton home;

    public LevelPackLockedWindow(final Orixo myGame) {
        super(myGame);

        // Outside touches cannot close this notice, so it is left through one of the two buttons.
        setCloseOnOutsideTouch(false);

        title = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        // Unlike the message, the title also wraps, so a long translated title breaks onto several
        // lines instead of widening the window.
        title.setWrap(true);

        message = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        // Both buttons carry an icon drawable next to their text, and both share one nine-patch
        // background.
        unlockDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNLOCKED_IMAGE)));
        homeDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.BUTTON_HOME)));
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(
                Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));

        unlock = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), unlockDrawable,
                buttonBackgroundPatch);
        home = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), homeDrawable,
                buttonBackgroundPatch);

        unlock.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);

                // The levels window is displayed first and only then told to switch to the packs
                // view, so the switch applies to the window that is now shown; this listener does
                // not close the locked notice itself.
                myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
                myGame.windowsManager.getLevelsWindow().transitionToPacksView(true);
            }
        });

        home.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // No click sound is played here, unlike the unlock button.
                myGame.gameScreen.transitionToHome();
            }
        });

        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LOCKED_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        // Only the font is refreshed for the message; its text depends on the current level and is
        // set in onShow.
        message.setStyle(message.getStyle());

        unlock.getStyle().font = myGame.localizationManager.getSmallFont();
        unlock.setStyle(unlock.getStyle());
        unlock.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK.value));
        home.getStyle().font = myGame.localizationManager.getSmallFont();
        home.setStyle(home.getStyle());
        home.setText(myGame.localizationManager.getBundle().get(MyBundle.HOME.value));
    }

    @Override
    protected void refreshColors() {

    }

    protected void refreshConfig() {

    }

    @Override
    protected void onShow() {
        // The pack is looked up from the level id of the game screen's level controller, so the
        // game screen must have a level loaded before this window is shown.
        PackInfo pack = AppSpecificUtils.getPackFromLevelFileName(myGame.gameScreen.getLevelController().getLevelId());
        // Any pack type other than CLASSIC gets the wormhole label.
        String packType = pack.getPackType() == PackType.CLASSIC ? myGame.localizationManager.getBundle().get(MyBundle.CLASSIC_LABEL.value)
                : myGame.localizationManager.getBundle().get(MyBundle.WORMHOLE_LABEL.value);
        // Joins the type label and the pack's roman numeral with a space; for example, the classic
        // label with numeral II gives "<classic label> II".
        String packTypeDisplayName = packType + " " + pack.getDisplayedNumberRoman();
        // The localized message is a format pattern that receives the pack display name followed
        // by the integer 80.
        message.setText(String.format(
                myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LOCKED_WINDOW_MESSAGE.value),
                packTypeDisplayName,
                80));
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // The four pad values are top, left, bottom and right, so only a 55-unit gap below the
        // title is added.
        add(title).expandX().prefWidth(getWidth() * 0.8f).pad(0f, 0f, 55f, 0f);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0f, 0f, 55f, 0f);
        row();
        add(getButtonsTableVertical(unlock, home));
        // pack fits the window to its rows before refreshPosition re-centres it using the new
        // size.
        pack();
        refreshPosition();
    }
}
