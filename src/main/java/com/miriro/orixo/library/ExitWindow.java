/*
 * A confirmation popup for leaving the app: quit closes the window and then ends the application,
 * while cancel only closes the window. The constructor creates the labels and the two buttons with
 * empty text and leaves the window hidden. refreshLocalization supplies the fonts and all four
 * texts from the localization bundle, so it must run before the window shows any readable content.
 * reconstruct stacks the title, message and both buttons, then packs and positions the window.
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
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class ExitWindow extends AbstractWindow {

    private Label title;
    private Label message;

    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;

    private AbstractPopUpButton quit;
    private AbstractPopUpButton cancel;

    public ExitWindow(Orixo myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        //unit pixel and button background
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));

        // Both buttons share one nine-patch background and have no icon.
        quit = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        cancel = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        quit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // The window is closed before Gdx.app.exit, which asks the application to shut
                // down at the end of the current frame rather than stopping it at once.
                myGame.windowsManager.closeWindow(ExitWindow.this);
                Gdx.app.exit();
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // Cancel only closes the window and changes no other state.
                myGame.windowsManager.closeWindow(ExitWindow.this);
            }
        });

        //init invisible and ready to slide in
        hide(true);
    }

    @Override
    protected void refreshLocalization() {
        // The order is font, then style, then text: setStyle re-measures with the new font before
        // the localized text is set.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        // The message text wraps within the width given to it in reconstruct.
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT_WINDOW_MESSAGE.value));

        quit.getStyle().font =myGame.localizationManager.getSmallFont();
        quit.setStyle(quit.getStyle());
        quit.setText(myGame.localizationManager.getBundle().get(MyBundle.EXIT.value));

        cancel.getStyle().font =myGame.localizationManager.getSmallFont();
        cancel.setStyle(cancel.getStyle());
        cancel.setText(myGame.localizationManager.getBundle().get(MyBundle.CANCEL.value));
    }

    protected void refreshConfig() {
        // not implemented
    }

    @Override
    protected void refreshColors() {
        // not implemented
    }

    @Override
    protected void reconstruct() {
        clearChildren();
        // Widths come from the window's width before pack: 80% for the title and the full width
        // for the message, with 55 units of padding under each.
        add(title).expandX().prefWidth(getWidth() * 0.8f).pad(0, 0, 55f, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 55f, 0);
        row();

        // Quit is placed above cancel in the vertical button table.
        add(getButtonsTableVertical(quit, cancel));

        pack();

        // refreshPosition runs after pack so it sees the final size, and addCloseButton is called
        // last, after layout.
        refreshPosition();
        addCloseButton();
    }
}
