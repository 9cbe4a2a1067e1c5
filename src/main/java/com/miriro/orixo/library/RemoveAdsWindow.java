/*
 * Shows a pop-up that offers ad removal: a centered title, a wrapped message, and a store button
 * with an image that opens the store window. Each way out, the store button, the close listener
 * and a touch outside, logs its own value under the same analytics event. refreshLocalization sets
 * the fonts and texts from the bundle. reconstruct lays out the content, then adds the close
 * button last.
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
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class RemoveAdsWindow extends AbstractWindow {
    private Label title;
    private Label message;
    private TextureRegionDrawable storeDrawable;
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton store;
    private AbstractPopUpButton close;

    public RemoveAdsWindow(final Orixo myGame) {
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        storeDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.STORE_IMAGE)));

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));
        store = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), storeDrawable, buttonBackgroundPatch);
        close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        // The store listener opens the store window through the manager but does not close this
        // pop-up itself.
        store.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "store");
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }
        });

        // This closes the pop-up through the manager, passing the window itself rather than going
        // through a manager getter.
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "close");
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(RemoveAdsWindow.this);
            }
        });

        // The window starts hidden until the windows manager displays it.
        hide(true);
    }

    @Override
    protected void onCloseOutsideTouch() {
        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "closeOutsideTouch");
    }

    @Override
    protected void refreshColors() {

    }

    protected void refreshConfig() {

    }

    @Override
    protected void refreshLocalization() {
        // Each font is written into the widget's existing style, which is then set again so the
        // widget takes the new font before its text changes.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_TITLE.value));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());
        message.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_WINDOW_MESSAGE.value));

        store.getStyle().font = myGame.localizationManager.getSmallFont();
        store.setStyle(store.getStyle());
        store.setText(myGame.localizationManager.getBundle().get(MyBundle.REMOVE_ADS_BUTTON.value));

        close.getStyle().font = myGame.localizationManager.getSmallFont();
        close.setStyle(close.getStyle());
        close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
    }

    @Override
    protected void reconstruct() {
        clearChildren();

        // The title's preferred width is 80 % of the window width, and pad(top, left, bottom,
        // right) leaves 55 units below both the title and the message.
        add(title).expandX().prefWidth(getWidth() * 0.80F).pad(0, 0, 55, 0);
        row();
        add(message).expandX().prefWidth(getWidth()).pad(0, 0, 55, 0);
        row();
        // Only the store button goes into the vertical button table.
        add(getButtonsTableVertical(store));

        pack();
        refreshPosition();

        // The close button is added after pack and refreshPosition, so it is placed once the
        // window has its final size and position.
        addCloseButton();
    }
}
