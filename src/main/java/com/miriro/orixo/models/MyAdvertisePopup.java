/*
 * Builds a modal, full-stage pop-up that promotes an app, driven by a JSON string read from remote
 * config. tryToFetch parses that string and either loads cached icon and feature images from local
 * storage or downloads them over HTTP. Each image that decodes into a texture decrements a shared
 * counter; when the counter reaches zero, the labels and table are built, the pop-up is marked
 * initialized and any pending callback runs. tryToDisplay then shows it at most once per session.
 * hide, or a failed download, calls dispose, which frees the textures and resets the counter and
 * flags so fetching can run again.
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.screens.BaseScreen;
import com.miriro.orixo.utils.Utils;
import com.miriro.orixo.utils.services.FirebaseServices;

public class MyAdvertisePopup extends Window
{
    private final String TAG = MyAdvertisePopup.class.getSimpleName();

    /**
     * Number of completed levels, as counted by Utils.getTotalLevelCompleteCount, needed before
     * the pop-up may appear without force.
     */
    private final int REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY = 10;

    /**
     * Paths in local storage; the version file holds the versionNumber of the graphics that were
     * last saved.
     */
    private final String LOCAL_ICON_PATH = "my_advertise_popup/icon.png";
    private final String LOCAL_FEATURE_PATH = "my_advertise_popup/feature.png";
    private final String LOCAL_VERSION_PATH = "my_advertise_popup/version.txt";
    /**
     * Counts the images still to be turned into textures, one for the icon and one for the
     * feature; initialization completes when it reaches zero, and dispose sets it back to two.
     */
    private int numberOfRequestsLeft = 2;

    /**
     * When set, it bypasses the enabled flag and the already-shown version check in tryToFetch,
     * and the no-ads and level-count checks in tryToDisplay; initialization and the
     * once-per-session rule still apply.
     */
    private boolean force;

    private Label title;
    private Label message;

    private Image appFeaturedGraphics;
    private Image appIcon;
    private Texture appIconTexture;
    private Texture appFeaturedGraphicsTexture;

    private Table table;

    private TextButton tryNow;
    private TextButton maybeLater;

    private Orixo game;

    /**
     * The "parameters" and "version" objects of the remote JSON; both stay null until tryToFetch
     * finds a non-empty string.
     */
    private JsonValue parameters;
    private JsonValue version;

    /**
     * Nothing in this class resets it, so a second display by the same object is refused even
     * after a new fetch.
     */
    private boolean shownOnceAlreadyDuringSession;
    private boolean isShown;
    private boolean isInitialized;

    /**
     * Runs once, either immediately when initialization is already done or at the end of
     * initialization, and is then cleared.
     */
    private Runnable finishedInitializationCallback;

    public MyAdvertisePopup(final Orixo game)
    {
        // The window background is a white unit pixel tinted to half-transparent black, dimming
        // whatever lies behind the pop-up.
        super("", new Window.WindowStyle(game.mediumFont, Utils.WHITE, new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(new Color(0, 0, 0, 0.5f))));

        this.game = game;

        setModal(true);
        setMovable(false);
        setResizable(false);
        // Starts transparent, hidden and untouchable, so it neither draws nor takes input until
        // tryToDisplay.
        addAction(Actions.alpha(0));
        setTouchable(Touchable.disabled);
        setVisible(false);
    }

    public void setForce(boolean force)
    {
        Gdx.app.log(TAG, "Setting force to true.");

        this.force = force;
    }

    public void setOnInitializeCallback(Runnable callback)
    {
        Gdx.app.log(TAG, "Setting callback.");

        this.finishedInitializationCallback = callback;

        // The callback fires here only if initialization has already finished; otherwise it is
        // kept for initializeIcon or initializeFeature to run.
        if (isInitialized())
        {
            if (finishedInitializationCallback != null)
            {
                finishedInitializationCallback.run();
                finishedInitializationCallback = null;
            }
        }
        else
        {
            this.finishedInitializationCallback = callback;
        }
    }

    public void tryToFetch()
    {
        // if the pop-up config has not been fetched yet, abort creation

        final String parameters = game.firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.MY_ADVERTISE_POPUP.value);
        if (!parameters.isEmpty())
        {
            Gdx.app.log(TAG, "Remote config parameters found.");

            // parse the parameters with a json reader
            JsonReader jsonReader = new JsonReader();

            JsonValue parametersJson = jsonReader.parse(parameters);
            this.parameters = parametersJson.get("parameters");
            this.version = parametersJson.get("version");

            // Proceeds when forced, or when the pop-up is enabled and its versionNumber differs
            // from the last one shown; for example, a stored "3" against a remote "4" proceeds,
            // while "4" against "4" stops.
            if (force || (this.parameters.getBoolean("isEnabled") && !game.preferences.getAdvertisePopupLastShownVersion().equals(this.version.getString("versionNumber"))))
            {
                // download the images from the links put in the parameters

                // local versions of the graphics
                final FileHandle localIcon = Gdx.files.local(LOCAL_ICON_PATH);
                final FileHandle localFeature = Gdx.files.local(LOCAL_FEATURE_PATH);
                final FileHandle localVersion = Gdx.files.local(LOCAL_VERSION_PATH);

                // The cache is used only when all three files exist; if any one is missing, both
                // images are downloaded again.
                if (!localIcon.exists() || !localFeature.exists() || !localVersion.exists()) // if the local copy of the pop-up graphics doesn't exist
                {
                    Gdx.app.log(TAG, "Graphic files or version file doesn't exist locally, fetching from firebase hosting using remote config parameters.");

                    sendIconRequest();
                    sendFeatureRequest();
                }
                else // the local copy of the graphics exist
                {
                    // if remote version and local version are different,
                    // refetch the remote version of the graphics and update local version
                    if (!localVersion.readString().equals(this.version.getString("versionNumber")))
                    {
                        Gdx.app.log(TAG, String.format("Remote config parameters version [%s] is different than local version [%s]." +
                                " Fetching new graphics from firebase hosting.", this.version.getString("versionNumber"), localVersion.readString()));

                        sendIconRequest();
                        sendFeatureRequest();
                    }
                    else // local copy is up to date, finish initialization
                    {
                        Gdx.app.log(TAG, "Local copy is up to date, finish initialization.");

                        // Decoding both cached images takes the counter from two to zero within
                        // this call, so initialization finishes synchronously when both decode.
                        initialize(localIcon.readBytes(), localFeature.readBytes());
                    }
                }
            }
            else
            {
                if (!this.parameters.getBoolean("isEnabled"))
                {
                    Gdx.app.log(TAG, "Advertise Popup is not enabled. Abort initialization.");
                }
                else if (game.preferences.getAdvertisePopupLastShownVersion().equals(this.version.getString("versionNumber")))
                {
                    Gdx.app.log(TAG, String.format("Advertise Popup with version [%s] has already been shown. Abort initialization.", this.version.getString("versionNumber")));
                }
                else
                {
                    Gdx.app.log(TAG, "Advertise Popup could not be initialized for unknown reason. Abort initialization.");
                }
            }
        }
        else
        {
            Gdx.app.log(TAG, "Remote config parameters are empty. Abort initialization.");
        }
    }

    private void initialize(byte[] iconBytes, byte[] featureBytes)
    {
        initializeIcon(iconBytes);
        initializeFeature(featureBytes);
    }

    /**
     * Decodes the icon; on success it wraps the texture in an Image and counts down, and whichever
     * of the two image steps runs second builds the labels and table. A decode failure leaves the
     * counter unchanged, so initialization does not complete for that fetch.
     */
    private void initializeIcon(byte[] iconBytes)
    {
        Gdx.app.log(TAG, "Initializing icon.");

        appIconTexture = getTexture(iconBytes);

        if (appIconTexture != null)
        {
            TextureRegionDrawable icon = new TextureRegionDrawable(new TextureRegion(appIconTexture));
            appIcon = new Image(icon, Scaling.none);

            numberOfRequestsLeft--;
            if (numberOfRequestsLeft == 0)
            {
                initializeLabels();
                createTable();

                if (finishedInitializationCallback != null)
                {
                    Gdx.app.log(TAG, "Running callback.");

                    finishedInitializationCallback.run();
                    finishedInitializationCallback = null;
                }
            }
        }
    }

    /**
     * Mirrors initializeIcon for the feature graphic, sharing the same countdown, so the order in
     * which the two images arrive does not matter.
     */
    private void initializeFeature(byte[] featureBytes)
    {
        Gdx.app.log(TAG, "Initializing feature graphics.");

        appFeaturedGraphicsTexture = getTexture(featureBytes);

        if (appFeaturedGraphicsTexture != null)
        {
            TextureRegionDrawable featureDrawable = new TextureRegionDrawable(new TextureRegion(appFeaturedGraphicsTexture));
            appFeaturedGraphics = new Image(featureDrawable, Scaling.none);

            numberOfRequestsLeft--;
            if (numberOfRequestsLeft == 0)
            {
                initializeLabels();
                createTable();

                if (finishedInitializationCallback != null)
                {
                    Gdx.app.log(TAG, "Running callback.");

                    finishedInitializationCallback.run();
                    finishedInitializationCallback = null;
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when the bytes do not decode to an image; the pixmap is
     * released once its pixels have been uploaded into the texture.
     */
    private Texture getTexture(byte[] bytes)
    {
        Texture texture;
        try
        {
            Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);
            texture = new Texture(pixmap);
            pixmap.dispose();
        }
        catch (GdxRuntimeException e)
        {
            Gdx.app.error(TAG, "Couldn't generate texture from bytes.", e);
            return null;
        }

        return texture;
    }

    /**
     * Downloads the image at iconLink; the response arrives off the render thread, so texture
     * creation is posted back to it with postRunnable, where GL calls are allowed.
     */
    private void sendIconRequest()
    {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(parameters.getString("iconLink"));
        httpRequest.setContent(null);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse)
            {
                final byte[] bytes = httpResponse.getResult();

                Gdx.app.postRunnable(() ->
                {
                    initializeIcon(bytes);

                    // Only an answer that decoded to an image is cached.
                    if (appIconTexture != null)
                    {
                        Gdx.files.local(LOCAL_ICON_PATH).writeBytes(bytes, false);
                        // The version file is written only together with the icon; the feature
                        // request saves its own image but writes no version.
                        Gdx.files.local(LOCAL_VERSION_PATH).writeString(version.getString("versionNumber"), false);
                    }
                });
            }

            @Override
            public void failed(Throwable throwable)
            {
                Gdx.app.log(TAG, "Fetching icon request failed.");

                throwable.printStackTrace();
                // Frees any texture loaded so far and resets the counter and flags, on the render
                // thread.
                Gdx.app.postRunnable(() -> dispose());
            }
        });
    }

    private void sendFeatureRequest()
    {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        // Same flow as sendIconRequest, using featureLink.
        httpRequest.setUrl(parameters.getString("featureLink"));
        httpRequest.setContent(null);
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener()
        {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse)
            {
                final byte[] bytes = httpResponse.getResult();

                Gdx.app.postRunnable(() ->
                {
                    initializeFeature(bytes);

                    if (appFeaturedGraphicsTexture != null)
                    {
                        Gdx.files.local(LOCAL_FEATURE_PATH).writeBytes(bytes, false);
                    }
                });
            }

            @Override
            public void failed(Throwable throwable)
            {
                Gdx.app.log(TAG, "Fetching feature request failed.");

                throwable.printStackTrace();
                // A failed feature download resets the pop-up in the same way, which also releases
                // an icon texture already decoded by the other request.
                Gdx.app.postRunnable(() -> dispose());
            }
        });
    }

    /**
     * Without force, a player with no-ads off and at least 10 completed levels qualifies: 9 is not
     * enough, and no-ads on blocks the pop-up at any count.
     */
    public void tryToDisplay()
    {
        // only allow the display of the pop up if the pop up has been initialized and only once during a session
        if (isInitialized() && !shownOnceAlreadyDuringSession
                && (force || (!game.preferences.isNoAdsActivated() && Utils.getTotalLevelCompleteCount(game.preferences.getLevelStates()) >= REQUIRED_LEVEL_COMPLETE_COUNT_TO_DISPLAY)))
        {
            Gdx.app.log(TAG, "Showing advertising pop up.");

            // Storing the current versionNumber as last shown makes later fetches of the same
            // version stop, unless forced.
            game.preferences.setAdvertisePopupLastShownVersion(version.getString("versionNumber"));
            // The active screen is cast to BaseScreen to read its stage size, so the window covers
            // the whole stage and, being modal, blocks input everywhere.
            setWidth(((BaseScreen) game.getScreen()).stage.getWidth());
            setHeight(((BaseScreen) game.getScreen()).stage.getHeight());
            setTouchable(Touchable.enabled);
            setVisible(true);
            addAction(Actions.fadeIn(0.2f));

            isShown = true;
            shownOnceAlreadyDuringSession = true;
        }
        else
        {
            Gdx.app.log(TAG, "Could not show pop up.");
        }
    }

    /**
     * Hiding also disposes the textures and clears isInitialized, so another display would need a
     * fresh tryToFetch, and shownOnceAlreadyDuringSession still refuses it.
     */
    public void hide()
    {
        setTouchable(Touchable.disabled);
        setVisible(false);
        addAction(Actions.fadeOut(0.2f));

        isShown = false;

        dispose();
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    private void initializeLabels()
    {
        Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
        titleLabelStyle.font = game.mediumFont;
        titleLabelStyle.fontColor = Utils.WHITE;

        Label.LabelStyle smallLabelStyle = new Label.LabelStyle();
        smallLabelStyle.font = game.smallFont;
        smallLabelStyle.fontColor = Utils.WHITE;

        // The title and message text come straight from the remote parameters; the message wraps
        // and is centred within the width the table gives it.
        title = new Label(parameters.getString("title"), titleLabelStyle);
        title.setTouchable(Touchable.disabled);
        title.setFontScale(0.85f);

        message = new Label(parameters.getString("message"), smallLabelStyle);
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.center);

        TextureRegionDrawable drawableButton = new TextureRegionDrawable(new TextureRegion(game.assets.levelPackButtonTexture));
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        // Both button states share one texture, tinted white when up and white at 60 percent
        // opacity when pressed; the label colour follows the same pair.
        textButtonStyle.up = drawableButton.tint(Utils.WHITE);
        textButtonStyle.down = drawableButton.tint(Utils.WHITE_OPACITY_60);
        textButtonStyle.font = game.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;

        tryNow = new TextButton(Orixo.myBundle.get(Orixo.MyBundle.TRY_NOW.value), textButtonStyle);

        maybeLater = new TextButton(Orixo.myBundle.get(Orixo.MyBundle.CLOSE.value), textButtonStyle);

        tryNow.addListener(new ClickListener() {
            // On platforms other than Android and iOS no link opens, but the event is still logged
            // and the pop-up still closes.
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // redirect to store app page
                if (Gdx.app.getType().equals(Application.ApplicationType.Android))
                {
                    Gdx.net.openURI(parameters.getString("androidLink"));
                }
                else if (Gdx.app.getType().equals(Application.ApplicationType.iOS))
                {
                    Gdx.net.openURI(parameters.getString("iosLink"));
                }

                // log analytic event
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADVERTISE_POPUP_EVENT.value, "tryNow");

                ((BaseScreen) game.getScreen()).playSoundClick();

                hide();
            }
        });

        maybeLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // log analytic event
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.ADVERTISE_POPUP_EVENT.value, "maybeLater");

                ((BaseScreen) game.getScreen()).playSoundClick();

                hide();
            }
        });

    }

    private void createTable()
    {
        // Earlier content is removed first, so a table rebuilt after a new fetch replaces the old
        // one instead of stacking under it.
        clearChildren();

        // createTable is the only place that sets isInitialized to true, and it does so before the
        // table is filled.
        isInitialized = true;

        table = new Table();
        // A fixed size in stage units; the message cell later takes its preferred width from this
        // width.
        table.setWidth(918);
        table.setHeight(243.00002f);
        table.setOrigin(Align.center);
        table.align(Align.center);

        table.setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));

        tryNow.getLabelCell().pad(0, 50, 0, 50);
        maybeLater.getLabelCell().pad(0, 50, 0, 50);

        Cell<Image> iconCell = table.add(appIcon);
        iconCell.padBottom(50);
        // A negative top pad of half the icon's height raises the icon above the table's top edge;
        // a 200-pixel icon is raised by 100.
        iconCell.padTop(-1 * appIcon.getHeight() / 2f);
        table.row();

        Cell<Label> labelTitleCell = table.add(title);
        labelTitleCell.padBottom(50);
        labelTitleCell.padTop(0);
        table.row();

        Cell<Label> labelMessageCell = table.add(message);
        labelMessageCell.expandX();
        labelMessageCell.prefWidth(table.getWidth());
        labelMessageCell.pad(0, 50, 50, 50);
        table.row();

        table.add(appFeaturedGraphics).padBottom(50);
        table.row();

        table.add(tryNow).padBottom(25);
        table.row();

        table.add(maybeLater).padBottom(100);

        // The table is the window's only child, and the window fills the stage once shown.
        add(table);

    }

    /**
     * The null checks cover a download that fails before any texture exists. Resetting the counter
     * to two lets a later fetch count both images again, and clearing force means each forced
     * showing needs setForce again.
     */
    private void dispose()
    {
        Gdx.app.log(TAG, "Disposing.");

        // a texture may not exist yet if a request failed before it was loaded
        if (appIconTexture != null)
        {
            appIconTexture.dispose();
        }
        if (appFeaturedGraphicsTexture != null)
        {
            appFeaturedGraphicsTexture.dispose();
        }

        force = false;
        isInitialized = false;
        numberOfRequestsLeft = 2;
    }
}
