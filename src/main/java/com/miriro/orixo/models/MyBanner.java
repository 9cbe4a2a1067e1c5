/*
 * Shows an in-house promotional banner whose text, links and icon come from a JSON string read
 * through the Firebase remote-config service under the MY_BANNER key. The constructor parses
 * whatever that key already holds into the "parameters" and "version" objects. fetchRemoteConfig
 * re-reads it and, when the locally cached icon or its version file is missing or stale, downloads
 * the icon from "iconLink" and writes both files on the render thread. initialize builds the
 * button, ad label and icon texture from that cached icon and lays them out once; tryToDisplay and
 * hide then toggle visibility, and a click logs an analytics event and opens the platform's store
 * link.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Utils;
import com.miriro.orixo.utils.services.FirebaseServices;

public class MyBanner extends Table {
    private final String TAG = MyBanner.class.getSimpleName();

    /**
     * Both paths are in local storage; the version file records the versionNumber whose icon is
     * cached, and fetchRemoteConfig compares it with the config to decide whether to download
     * again.
     */
    private final String LOCAL_ICON_PATH = "my_banner/icon.png";
    private final String LOCAL_VERSION_PATH = "my_banner/version.txt";

    private Orixo game;

    /**
     * Raw JSON text of the config; initialize treats an empty string as having no banner to build.
     */
    private String bannerConfig;
    private JsonValue parameters;
    private JsonValue version;
    private Image icon;
    private TextButton textButton;
    private Label adText;
    private Texture appIconTexture;
    private boolean isInitialized;
    private boolean isShown;

    public MyBanner(Orixo game) {
        this.game = game;

        // The banner starts fully transparent, untouchable and invisible, so nothing can be seen
        // or clicked until tryToDisplay runs after a successful initialize.
        setOrigin(Align.center);
        align(Align.center);
        addAction(Actions.alpha(0f));
        setTouchable(Touchable.disabled);
        setVisible(false);

        // Parsing here lets initialize work from the cached config and icon before any network
        // fetch completes.
        fetchLocalConfig();
    }

    private void fetchLocalConfig() {
        Gdx.app.log(TAG, "Fetching local config.");

        bannerConfig = game.firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.MY_BANNER.value);

        if (!bannerConfig.isEmpty()) {
            Gdx.app.log(TAG, "Local config parameters found.");

            // The parsed text is expected to hold a "parameters" object (isEnabled, label,
            // iconLink, androidLink, iosLink) and a "version" object with "versionNumber".
            JsonValue json = new JsonReader().parse(bannerConfig);

            parameters = json.get("parameters");
            version = json.get("version");
        } else {
            Gdx.app.log(TAG, "Local config parameters are empty. Cannot fetch.");
        }
    }

    public void fetchRemoteConfig() {
        Gdx.app.log(TAG, "Fetching remote config.");

        bannerConfig = game.firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.MY_BANNER.value);

        if (!bannerConfig.isEmpty()) {
            Gdx.app.log(TAG, "Remote config parameters found.");

            JsonValue json = new JsonReader().parse(bannerConfig);

            parameters = json.get("parameters");
            version = json.get("version");

            FileHandle iconHandle = Gdx.files.local(LOCAL_ICON_PATH);
            FileHandle versionHandle = Gdx.files.local(LOCAL_VERSION_PATH);

            // If either cached file is absent the pair cannot be trusted, so the icon is
            // downloaded, which also rewrites the version file.
            if (!iconHandle.exists() || !versionHandle.exists()) {
                Gdx.app.log(TAG, "Icon or version file doesn't exist locally, fetching from firebase hosting using remote config parameters.");

                sendIconRequest();
            } else {
                String currentLocalVersion = versionHandle.readString();

                // Plain string comparison: a local "3" against a remote "4" triggers a download,
                // while "4" against "4" keeps the cached icon.
                if (!currentLocalVersion.equals(version.getString("versionNumber"))) {
                    Gdx.app.log(TAG, String.format("Remote config parameters version [%s] is different than local version [%s]. Fetching new icon from firebase hosting."
                            , version.getString("versionNumber"), currentLocalVersion));

                    sendIconRequest();
                } else {
                    Gdx.app.log(TAG, "Local banner copy is up to date, nothing to fetch.");
                }
            }
        } else {
            Gdx.app.log(TAG, "Remote config parameters are empty. Cannot fetch.");
        }
    }

    public void initialize() {
        // parameters and version stay null when the config string was empty at construction and no
        // later fetch filled them.
        if (bannerConfig.isEmpty() || parameters == null || version == null) {
            Gdx.app.log(TAG, "Config parameters are empty. Cannot initialize.");
            return;
        }

        if (!parameters.getBoolean("isEnabled")) {
            Gdx.app.log(TAG, "Local banner is not enabled. Abort initialization.");
            return;
        }

        // Guards against building a second texture and adding the cells to the table a second
        // time.
        if (isInitialized()) {
            Gdx.app.log(TAG, "Local banner is already initialized, ignore initialization request.");
            return;
        }

        FileHandle handle = Gdx.files.local(LOCAL_ICON_PATH);

        // The icon only exists locally after a download from sendIconRequest has been written, so
        // a first run with no cache stops here.
        if (!handle.exists()) {
            Gdx.app.log(TAG, "Could not find local icon file, abort initialization.");
            return;
        }

        // Both steps run before the check, and the banner is only built and marked initialized
        // when both report success.
        boolean hasLabelsBeenInitialized = initializeLabels();
        boolean hasIconBeenInitialized = initializeIcon(handle.readBytes());

        if (hasLabelsBeenInitialized && hasIconBeenInitialized) {
            isInitialized = true;

            createBanner();
        }
    }

    private boolean initializeLabels() {
        // Up and down states share one texture; the down state is a tinted copy, with the font
        // colour matched to it.
        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(game.assets.bannerButton));

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = game.localizationManager.getMediumFont();
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.up = textureRegionDrawable;
        textButtonStyle.down = textureRegionDrawable.tint(Utils.OPACITY_60);
        textButtonStyle.downFontColor = Utils.OPACITY_60;

        textButton = new TextButton(parameters.getString("label"), textButtonStyle);
        textButton.getLabel().setFontScale(0.5f);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = game.localizationManager.getSmallFont();
        labelStyle.fontColor = Utils.WHITE;

        adText = new Label(game.localizationManager.getBundle().get(MyBundle.AD.value), labelStyle);

        return true;
    }

    private boolean initializeIcon(byte[] readBytes) {
        Gdx.app.log(TAG, "Initializing icon.");

        try {
            // Decoding happens here; bytes that are not a readable image throw
            // GdxRuntimeException, which makes the method return false and leaves initialize
            // unfinished.
            Pixmap pixmap = new Pixmap(readBytes, 0, readBytes.length);

            // Any earlier texture is released before its reference is overwritten, so GPU memory
            // is not held twice.
            if (appIconTexture != null) {
                appIconTexture.dispose();
            }

            appIconTexture = new Texture(pixmap);

            // The texture keeps its own copy of the pixels after upload, so the pixmap can be
            // freed at once.
            pixmap.dispose();

            TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(appIconTexture));
            icon = new Image(textureRegionDrawable, Scaling.fit);

            return true;
        } catch (GdxRuntimeException e) {
            Gdx.app.error(TAG, "Icon initialization failed. Abort.", e);

            return false;
        }
    }

    private void sendIconRequest() {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(parameters.getString("iconLink"));
        httpRequest.setContent(null);

        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // An error answer is not an icon: nothing is cached, so the next fetch retries.
                if (httpResponse.getStatus().getStatusCode() != HttpStatus.SC_OK) {
                    Gdx.app.log(TAG, "Fetching icon request failed.");
                    return;
                }
                final byte[] result = httpResponse.getResult();

                // The response arrives off the render thread, so file writes are posted back to
                // it; the icon is written before the version, so the version file only names an
                // icon that has already been saved.
                Gdx.app.postRunnable(() -> {
                    Gdx.files.local(LOCAL_ICON_PATH).writeBytes(result, false);
                    Gdx.files.local(LOCAL_VERSION_PATH).writeString(version.getString("versionNumber"), false);
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log(TAG, "Fetching icon request failed.");

                t.printStackTrace();
            }

            @Override
            public void cancelled() {
                Gdx.app.log(TAG, "Fetching icon request cancelled.");
            }
        });
    }

    private void createBanner() {
        // Background is a one-pixel texture stretched and tinted black at 70% opacity.
        setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixel)).tint(new Color(0f, 0f, 0f, 0.7f)));

        VerticalGroup group = new VerticalGroup();
        group.addActor(textButton);
        group.addActor(adText);
        group.columnAlign(Align.right);
        group.space(4f);

        // Height is 10% above the text column's preferred height; e.g. a group of 100 gives a
        // table of 110 and an icon cell of 99 by 99.
        setHeight(group.getPrefHeight() * 1.1f);

        Cell<?> iconCell = add(icon);
        iconCell.width(getHeight() * 0.9f);
        iconCell.height(getHeight() * 0.9f);
        iconCell.padRight(50f);

        // The top pad of 10% of the group height pushes the text column down inside the taller
        // table.
        add(group).padTop(group.getPrefHeight() * 0.1f);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MY_BANNER_EVENT.value, "click");

                // On any other platform type the click is only logged and no link is opened.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI(parameters.getString("androidLink"));
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI(parameters.getString("iosLink"));
                }
            }
        });
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void tryToDisplay() {
        // Does nothing until initialize has completed, so callers may call it every time without
        // checking.
        if (!isInitialized()) {
            return;
        }

        setTouchable(Touchable.enabled);
        setVisible(true);
        // Fades alpha up from the zero set in the constructor.
        addAction(Actions.fadeIn(0.1f));

        isShown = true;
    }

    public void hide() {
        setTouchable(Touchable.disabled);
        setVisible(false);
        addAction(Actions.fadeOut(0.1f));

        isShown = false;
    }
}
