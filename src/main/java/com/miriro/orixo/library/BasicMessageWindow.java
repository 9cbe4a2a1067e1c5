/*
 * A generic popup that shows a title and message supplied by the caller above a single close
 * button. Callers set the texts with setTitleAndMessage and then have the window shown. The
 * constructor builds the widgets and leaves the window hidden. reconstruct rebuilds the table in
 * title, message, button order, and clicking close plays the click sound and asks the window
 * manager to close this window.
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
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class BasicMessageWindow extends AbstractWindow {

    private Label title;
    private Label message;

    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;

    private AbstractPopUpButton close;

    public BasicMessageWindow(Orixo myGame) {
        super(myGame);

        // Title and message start empty until setTitleAndMessage. refreshLocalization here only
        // swaps fonts and never sets their text.
        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        // Wrapping lets long messages break across lines within the width set in reconstruct.
        message.setWrap(true);
        message.setAlignment(Align.center);

        //unit pixel and button background
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));

        close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(BasicMessageWindow.this);
            }
        });

        //init invisible and ready to slide in
        hide(true);

    }

    @Override
    protected void refreshLocalization() {
        // Reassigning the same style object through setStyle makes each label re-measure with the
        // new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    /**
     * Sets the texts to show; the caller then displays the window.
     */
    public void setTitleAndMessage(String titleText, String messageText) {
        // Only the label texts change here. The window is resized only when reconstruct packs it
        // again.
        title.setText(titleText);
        message.setText(messageText);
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
        // The title gets 80% of the window's width and the message the full width, both read
        // before pack. 55 units of bottom padding separate the rows.
        add(title).expandX().prefWidth(getWidth() * 0.8f).pad(0, 0, 55f, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 55f, 0);
        row();

        // The close button is the only entry in this button table.
        add(getButtonsTableVertical(close));

        pack();

        // Positioning runs after pack, so it uses the packed size.
        refreshPosition();
        addCloseButton();
    }
}
