/*
 * Reads a promotion from remote config into one JsonValue and provides a folder image button and a
 * pop-up window that show it. readConfig fills parameters, and isSetup gates everything on the
 * isEnabled flag inside it. The inner window is non-static, so it reads the same parameters when
 * it loads its texts and when Try now picks a store link. Its refreshConfig rereads the config and
 * notifies the registered listeners only when the set-up state flips. This class owns the folder
 * texture and frees it in dispose.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

/**
 * Promotes the studio's other games. The promotion comes from the remote config key
 * my_advertise_popup_config, a JSON "parameters" object with isEnabled, title, message,
 * androidLink and iosLink. Without an enabled promotion it is not set up, and the main menu leaves
 * its folder button out.
 */
public class MoreGames {

    private final Orixo myGame;

    private final Texture folderTexture;
    private final ImageButton folderButton;
    private final MoreGamesWindow window;
    private final Array<MoreGamesListener> listeners = new Array<>();

    /**
     * Null when the config string is null or empty, or when the parsed JSON has no parameters
     * child. Every read below goes through this field.
     */
    private JsonValue parameters;

    public MoreGames(Orixo myGame) {
        this.myGame = myGame;

        // Blank placeholder art for the folder icon.
        Pixmap pixmap = new Pixmap(96, 96, Pixmap.Format.RGBA8888);
        pixmap.setColor(1f, 1f, 1f, 1f);
        pixmap.fill();
        folderTexture = new Texture(pixmap);
        // The pixmap can be freed once the texture has been built from it. The texture itself
        // lives until dispose.
        pixmap.dispose();
        folderButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(new TextureRegion(folderTexture)), null).build());
        folderButton.setSize(96, 96);

        readConfig();
        window = new MoreGamesWindow(myGame);
    }

    /**
     * The installer source is only known on the platforms; the desktop build has none.
     */
    public static boolean isAppThirdPartyInstalled() {
        return false;
    }

    private void readConfig() {
        String config = myGame.firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.MY_ADVERTISE_POPUP.value);
        // JsonValue.get returns null for a missing key, so a config without parameters is treated
        // like an empty one. A string that is not valid JSON makes the parse throw.
        parameters = config == null || config.isEmpty() ? null : new JsonReader().parse(config).get("parameters");
    }

    public boolean isSetup() {
        // Example: {"parameters":{"isEnabled":true}} counts as set up. A parameters object that
        // lacks isEnabled, or has it set to false, does not.
        return parameters != null && parameters.getBoolean("isEnabled", false);
    }

    public ImageButton getFolderButton() {
        return folderButton;
    }

    public MoreGamesWindow getWindow() {
        return window;
    }

    public void addListener(MoreGamesListener listener) {
        // Listeners are called only from the window's refreshConfig, and nothing ever removes
        // them.
        listeners.add(listener);
    }

    public void dispose() {
        folderTexture.dispose();
    }

    public interface MoreGamesListener {
        void onSetupChange();
    }

    /**
     * An inner class, so it uses the enclosing instance's parameters, listeners and readConfig.
     */
    public class MoreGamesWindow extends AbstractWindow {

        private final Label title;
        private final Label message;

        private final AbstractPopUpButton tryNow;
        private final AbstractPopUpButton close;

        public MoreGamesWindow(Orixo myGame) {
            super(myGame);

            title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
            // The labels ignore touches, so they never take a tap meant for the window.
            title.setTouchable(Touchable.disabled);
            title.setAlignment(Align.center);

            message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
            message.setTouchable(Touchable.disabled);
            // Wrapping needs a set width, which reconstruct supplies through prefWidth.
            message.setWrap(true);
            message.setAlignment(Align.center);

            // Both buttons share this one drawable and its nine-patch.
            NinePatchDrawable buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));
            // The button texts stay empty until refreshLocalization fills them.
            tryNow = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
            close = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

            tryNow.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.soundClick);
                    // The store pages exist on Android and iOS only.
                    if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                        Gdx.net.openURI(parameters.getString("androidLink"));
                    } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                        Gdx.net.openURI(parameters.getString("iosLink"));
                    }
                    // On any other platform no page opens, but the event is still logged and the
                    // window is still closed.
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADVERTISE_POPUP_EVENT.value, "tryNow");
                    myGame.windowsManager.closeWindow(MoreGamesWindow.this);
                }
            });

            close.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.soundClick);
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADVERTISE_POPUP_EVENT.value, "maybeLater");
                    myGame.windowsManager.closeWindow(MoreGamesWindow.this);
                }
            });

            // The window starts hidden until WindowsManager displays it.
            hide(true);
        }

        /**
         * Loads the promoted game into the window. Returns false when there is none.
         */
        public boolean next() {
            // When no promotion is enabled, the labels keep their previous texts.
            if (!isSetup()) {
                return false;
            }
            title.setText(parameters.getString("title"));
            message.setText(parameters.getString("message"));
            // Rebuilds the layout so the table resizes to fit the new texts.
            parentReconstruct();
            return true;
        }

        @Override
        protected void onShow() {
            // Each showing reloads the texts from the current parameters. The boolean result is
            // dropped here.
            next();
        }

        /**
         * Reads the promotion again from the remote config and tells the listeners if that changes
         * whether it is set up.
         */
        protected void refreshConfig() {
            boolean wasSetup = isSetup();
            readConfig();
            // Example: enabled before and missing after gives true != false, so each listener runs
            // once. A changed title with an unchanged enabled flag notifies no one.
            if (wasSetup != isSetup()) {
                for (MoreGamesListener listener : listeners) {
                    listener.onSetupChange();
                }
            }
        }

        @Override
        protected void refreshLocalization() {
            title.getStyle().font = myGame.localizationManager.getMediumFont();
            // Label.setStyle rebuilds the label's font cache from style.font, so the font
            // reassignment takes effect only through this call.
            title.setStyle(title.getStyle());

            message.getStyle().font = myGame.localizationManager.getSmallFont();
            message.setStyle(message.getStyle());

            tryNow.getStyle().font = myGame.localizationManager.getSmallFont();
            tryNow.setStyle(tryNow.getStyle());
            tryNow.setText(myGame.localizationManager.getBundle().get(MyBundle.TRY_NOW.value));

            close.getStyle().font = myGame.localizationManager.getSmallFont();
            close.setStyle(close.getStyle());
            close.setText(myGame.localizationManager.getBundle().get(MyBundle.CLOSE.value));
        }

        @Override
        protected void refreshColors() {
            // not implemented
        }

        @Override
        protected void reconstruct() {
            clearChildren();
            // prefWidth reads the window's current width before pack runs. A 500-wide window gives
            // the title 400 and the message 500, each with 55 of padding below.
            add(title).expandX().prefWidth(getWidth() * 0.8f).pad(0, 0, 55f, 0);
            row();
            add(message).expandX().prefWidth(getWidth()).pad(0, 0, 55f, 0);
            row();

            add(getButtonsTableVertical(tryNow, close));

            // Packing before refreshPosition lets the position be computed from the new size.
            pack();

            refreshPosition();
            // The close button is added after the rows have been rebuilt.
            addCloseButton();
        }
    }
}
