/*
 * Acts as the libGDX Game entry point that ties the platform services to the game's screens,
 * assets and ads. The constructor stores the services, registers itself as their event listener
 * and copies world size, volumes, locale and purchase manager from GameSettings into static and
 * instance fields. create() derives the world scale, loads the loading-screen assets
 * synchronously, shows LoadingScreen and queues the main assets. render() then polls the asset
 * manager each frame and, once loading completes, builds the managers, the consent and ad flow and
 * the screens in a fixed order before telling the loading screen the game is ready. The remaining
 * methods switch screens, gate ad loading and display on purchases, consent and platform, schedule
 * notifications and react to remote config and login callbacks.
 */
package com.miriro.orixo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.miriro.orixo.Theme.StaticColorTheme;
import com.miriro.orixo.enums.GDPRStatus;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.library.MoreGames;
import com.miriro.orixo.library.WindowsManager;
import com.miriro.orixo.models.background.Background;
import com.miriro.orixo.screens.BaseScreen;
import com.miriro.orixo.screens.GameScreen;
import com.miriro.orixo.screens.LoadingScreen;
import com.miriro.orixo.screens.MainMenuScreen;
import com.miriro.orixo.screens.ScreenRenderer;
import com.miriro.orixo.screens.SplashScreen;
import com.miriro.orixo.utils.AdTimer;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GamePreferences;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.IAPManager;
import com.miriro.orixo.utils.LocalizationManager;
import com.miriro.orixo.utils.MusicSoundManager;
import com.miriro.orixo.utils.Shaker;
import com.miriro.orixo.utils.listeners.ConsentEventListener;
import com.miriro.orixo.utils.listeners.FirebaseEventsListener;
import com.miriro.orixo.utils.listeners.PlatformEventsListener;
import com.miriro.orixo.utils.services.ApplicationServices;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.services.GoogleAdsServices;
import com.miriro.orixo.utils.services.NotificationServices;
import com.miriro.orixo.utils.services.PlatformServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

import java.util.Locale;

public class Orixo extends Game implements PlatformEventsListener, FirebaseEventsListener {

    /**
     * Log tag taken from the runtime class name and used by every Gdx.app.log call in this class.
     */
    private final String TAG = getClass().getSimpleName();

    ///***** INSTANCE VARIABLES *****///

    public Shaker shaker;

    ///***** GLOBAL VARIABLES *****///

    public Assets assets;

    /**
     * Built only after the main assets finish loading in render() and null before that, so code
     * that reaches fonts or the text bundle, such as notification scheduling, must run later.
     */
    public LocalizationManager localizationManager;

    /**
     * Also created after the main assets load; the login callbacks, resize() and the remote-config
     * handler check it for null because they can fire earlier.
     */
    public WindowsManager windowsManager;

    /**
     * Created after the main assets load; render() updates it only once it is non-null.
     */
    public MusicSoundManager musicSoundManager;

    public GamePreferences preferences;

    /**
     * Created after the main assets load; from then on render() advances it each frame with the
     * frame delta.
     */
    public StaticColorTheme colorTheme;

    /**
     * Created in the constructor only when settings are given, wrapping the settings' purchase
     * manager; initIAPStore later asks it to install that manager.
     */
    public IAPManager iapManager;

    /**
     * Built after the main assets load, just before the windows manager.
     */
    public MoreGames moreGames;

    public Background background;

    public ScreenRenderer screenRenderer;

    ///***** ENTITIES *****///

    public SplashScreen splashScreen;
    public MainMenuScreen mainMenuScreen;
    public GameScreen gameScreen;
    /**
     * Created in displayLoadingScreen during create(); render() calls setGameReady(true) on it
     * when the main assets finish.
     */
    public LoadingScreen loadingScreen;

    ///***** FLAGS *****///


    public boolean atLeastOneLevelCompletedDuringSession = false;
    public boolean rateMeShownOnceDuringSession = false;
    public boolean didCheckAchievementDuringSession = false;
    /**
     * Set and cleared only on iOS by pauseGame and resumeGame; while it is true, render() returns
     * at once, which also halts asset polling, timers and play-time counting.
     */
    private boolean paused = false;

    ///***** GRAPHICS *****///

    public ShaderProgram ditherShader;

    /**
     * create() sets this to false through disableDithering, and nothing in this class sets it to
     * true.
     */
    public boolean ditheringEnabled;
    public OrthographicCamera camera;
    /**
     * ExtendViewport over the world size keeps the world at WORLD_WIDTH by WORLD_HEIGHT and
     * extends it along one axis to fill other screen shapes instead of letterboxing.
     */
    public Viewport viewport;



    ///***** SERVICES *****///

    public FirebaseServices firebaseServices;
    public GoogleAdsServices googleAdsServices;
    public PlatformServices platformServices;

    ///***** HELPERS *****///

    private final float PLAY_TIME_RESET = 60;
    /**
     * Seconds left until the next 60-second play-time credit; render() counts it down with the
     * frame delta.
     */
    private float playTimeCounter = PLAY_TIME_RESET;
    /**
     * Created lazily by getAdTimer(); render() only advances it after that first call, and the
     * remote-config handler refreshes it only if it exists.
     */
    private AdTimer adTimer;
    public FPSLogger fpsLogger;
    /**
     * Locale tag copied from GameSettings; it is the second choice for the text bundle, after a
     * saved language preference.
     */
    private String platformLocale;

    ///***** SPRITE BATCHES *****///

    public SpriteBatch spriteBatchMainStage, spriteBatchPauseStage;

    ///***** ASSET LOAD FLAGS *****///

    boolean renderingOnGoing;
    /**
     * Set once the asset manager reports the main assets done; together with
     * startedLoadingMainAssets it makes the post-load setup in render() run exactly once.
     */
    boolean finishedLoadingMainAssets;
    boolean startedLoadingMainAssets;
    public NotificationServices notificationServices;
    public ApplicationServices applicationServices;

    ///***** WORLD COORDINATES AND SCALE *****///

    public static float SCALE;
    /**
     * Screen height over width in pixels, set in create(); compared with the world's height over
     * width to pick which axis sets SCALE.
     */
    public static float TARGET_RATIO;
    public static float WORLD_WIDTH;
    public static float WORLD_HEIGHT;
    /**
     * Horizontal margin, in world units, left on each side when the screen is relatively wider
     * than the world; it is zero on relatively taller screens.
     */
    public static float X_OFFSET;

    /**
     * Settings handed to the constructor; only the purchase manager has a setter, so the other
     * fields keep the defaults shown here.
     */
    public static class GameSettings {

        /**
         * Default world of 1080 by 1620 units, a height-to-width ratio of 1.5, copied into
         * WORLD_WIDTH and WORLD_HEIGHT by the constructor.
         */
        private float worldWidth = 1080;
        private float worldHeight = 1620;

        /**
         * Volume defaults passed on as MusicSoundManager's platform scale factors.
         */
        private float musicVolume = 0.7f;
        private float soundVolume = 0.7f;

        private String platformLocale = null;

        private boolean isTrial = false;

        private PurchaseManager purchaseManager = null;

        public PurchaseManager getPurchaseManager() {
            return purchaseManager;
        }

        /**
         * Returns this so the call can be chained onto new GameSettings().
         */
        public GameSettings setPurchaseManager(PurchaseManager purchaseManager) {
            this.purchaseManager = purchaseManager;
            return this;
        }

        public float getWorldWidth() {
            return worldWidth;
        }

        public float getWorldHeight() {
            return worldHeight;
        }

        public float getMusicVolume() {
            return musicVolume;
        }

        public float getSoundVolume() {
            return soundVolume;
        }
    }

    /**
     * Registers this game as the listener for login and remote-config events before create() runs,
     * so those callbacks may arrive while managers are still null. World size, volumes, locale and
     * the IAP manager come from settings only when settings is non-null; otherwise the static
     * world size keeps whatever value it already had.
     */
    public Orixo(GoogleAdsServices googleAdsServices, PlatformServices platformServices, FirebaseServices firebaseServices, NotificationServices notificationServices, ApplicationServices applicationServices, GameSettings settings) {
        this.firebaseServices = firebaseServices;
        this.googleAdsServices = googleAdsServices;
        this.platformServices = platformServices;
        this.notificationServices = notificationServices;
        this.applicationServices = applicationServices;
        firebaseServices.setFirebaseEventsListener(this);
        platformServices.setPlatformEventsListener(this);
        if (settings != null) {
            WORLD_WIDTH = settings.getWorldWidth();
            WORLD_HEIGHT = settings.getWorldHeight();
            MusicSoundManager.musicVolumePlatformScale = settings.getMusicVolume();
            MusicSoundManager.soundVolumePlatformScale = settings.getSoundVolume();
            platformLocale = settings.platformLocale;
            iapManager = new IAPManager(this, settings.getPurchaseManager());
        }
    }

    /**
     * preferences are created first because loginUserSilently reads them, and the loading assets
     * are fully loaded before LoadingScreen is constructed.
     */
    public void create() {

        ///***** INITIALIZE PREFERENCES *****///

        preferences = new GamePreferences(platformServices);

        ///***** SPRITE BATCH *****///

        spriteBatchMainStage = new SpriteBatch();
        spriteBatchPauseStage = new SpriteBatch();

        ///***** DEBUG MATERIAL *****///

        fpsLogger = new FPSLogger();

        ///***** CAMERA AND VIEWPORT *****///

        TARGET_RATIO = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth();
        float CONTENT_RATIO = WORLD_HEIGHT / WORLD_WIDTH;

        // With the default 1080x1620 world (ratio 1.5), a 1080x2340 screen has a ratio of about
        // 2.17, so width limits and SCALE is 1080/1080 = 1 with no offset. A 2048x1536 screen has
        // a ratio of 0.75, so height limits, SCALE is 1536/1620 ≈ 0.948 and X_OFFSET is (2048 −
        // 1024) / (2 × 0.948) ≈ 540 world units.
        if (TARGET_RATIO > CONTENT_RATIO) {
            SCALE = Gdx.graphics.getWidth() / WORLD_WIDTH;
        } else {

            SCALE = Gdx.graphics.getHeight() / WORLD_HEIGHT;
        }

        if (TARGET_RATIO > CONTENT_RATIO) {
            X_OFFSET = 0;
        } else {
            // The leftover width is measured in pixels, then divided by SCALE to turn it back into
            // world units, and halved so it splits evenly between left and right.
            X_OFFSET = (Gdx.graphics.getWidth() - WORLD_WIDTH * SCALE) / (2 * SCALE);
        }

        // The camera and viewport are created here, before any screen is built; the banner layout
        // is refreshed here and again on each resize.
        initializeViewport();

        loginUserSilently();

        ///* Loads the loading assets synchronously *//

        loadLoadingAssetsSync();

        ///* Displays the loading screen *///

        displayLoadingScreen();

        ///* Disables dithering *///

        disableDithering();

        ///* Loads the remainder of assets asynchronously *///

        loadMainAssetsAsync();
    }

    private void initializeViewport() {

        camera = new OrthographicCamera();
        viewport = new ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT, camera);

        googleAdsServices.refreshBannerAdsLayout();
    }

    /**
     * Makes a silent sign-in attempt on start; the outcome arrives later through the login
     * callbacks below.
     */
    private void loginUserSilently() {

        // onFailedToLogIn sets this flag for status 12501 on Android and onSucceededToLogIn clears
        // it, so after that failure later launches skip the silent attempt until a login succeeds.
        if (preferences.isUserSignedOutExplicitly()) {
            return;
        }

        platformServices.loginSilently();
    }

    private void displayLoadingScreen() {
        // Kept in loadingScreen so that render() can flag it ready and dispose() can release it.
        setScreen(loadingScreen = new LoadingScreen(this));
    }

    long loadingAssetsLoadStart;

    /**
     * Queues the loading-screen assets and blocks on finishLoading() so they are all available
     * before the first frame, then logs the elapsed milliseconds.
     */
    private void loadLoadingAssetsSync() {

        loadingAssetsLoadStart = System.currentTimeMillis();

        assets = new Assets(this);

        assets.loadLoading();

        assets.manager.finishLoading();

        Gdx.app.log(TAG, "LOADING ASSETS LOAD TIME: " + (System.currentTimeMillis() - loadingAssetsLoadStart));
    }

    private void disableDithering() {

        ditheringEnabled = false;
    }

    /**
     * Only queues the main assets and the text bundle; the asset manager does the loading bit by
     * bit through the update() calls in render().
     */
    private void loadMainAssetsAsync() {

        assets.loadMain();

        // Language is chosen in this order: a non-empty saved preference, then the platform locale
        // from settings, then the JVM default locale. For example, an empty saved language with
        // platformLocale "de" loads the bundle for Locale("de").
        if (preferences.getLanguage() != null && !preferences.getLanguage().isEmpty()) {
            assets.loadI18NBundle(new Locale(preferences.getLanguage()));
        } else if (platformLocale != null) {
            assets.loadI18NBundle(new Locale(platformLocale));
        } else {
            assets.loadI18NBundle(Locale.getDefault());
        }

        // From here on render() polls the manager, and the start time is recorded for the
        // load-time log.
        startedLoadingMainAssets = true;

        assetLoadStart = System.currentTimeMillis();
    }

    long assetLoadStart;

    private void setupFontManager() {
        localizationManager = new LocalizationManager(this);
        localizationManager.loadFonts();
    }

    private void setupWindowManager() {
        windowsManager = new WindowsManager(this);
    }

    private void setupMusicAndSoundsManager() {

        musicSoundManager = new MusicSoundManager(this);
    }

    /**
     * Registers the highlight colour under a name so that markup-enabled text can refer to it as
     * [TEXT_HIGHLIGHT].
     */
    private void setupColors() {

        colorTheme = new StaticColorTheme(GlobalConstants.MAIN_MENU_THEME);

        Colors.put("TEXT_HIGHLIGHT", ColorUtils.HIGHLIGHT_COLOR);
    }

    /**
     * Precondition: iapManager exists only if the constructor received settings.
     */
    private void initIAPStore() {

        iapManager.tryToInstallPurchaseManager();
    }

    /**
     * The shaker is bound to the same camera that the viewport uses; the screens are built last in
     * the post-load setup, after windows, sounds and colours.
     */
    private void initGameEntities() {

        shaker = new Shaker(camera);

        background = new Background(this);

        screenRenderer = new ScreenRenderer(this);

        splashScreen = new SplashScreen(this);
        mainMenuScreen = new MainMenuScreen(this);
        gameScreen = new GameScreen(this);
    }

    /**
     * Runs during post-load setup after the windows manager exists, because the consent flow may
     * display its GDPR window. isGDPRDialogEnabled() returns false, so ads are always marked
     * personalized here. Each load attempt returns early while any consent answer is still
     * outstanding, and the consent listeners repeat the loads once an answer arrives.
     */
    private void gdprRelated() {

        tryToShowConsentPopUps();
        googleAdsServices.setPersonalizedStatus(!isGDPRDialogEnabled() || preferences.getGdprConsentStatus().equals(GDPRStatus.PERSONALIZED.value));
        tryToLoadInterstitialAds();
        tryToLoadBannerAds();
        tryToLoadRewardedAds();
    }

    /**
     * Platform consent is asked first, and its listener chains into the UMP dialog when that is
     * still required; if no platform consent is needed, the UMP dialog is shown directly. The
     * custom GDPR window is checked independently of the other two.
     */
    public void tryToShowConsentPopUps() {

        if (preferences.isNoAdsActivated() && preferences.isUnlimitedHintsActivated()) {

        }

        if (!isConsentAnswerRequired()) {
            return;
        }

        // After consent the ads are loaded again and the banner is shown with animation; the load
        // methods re-check consent themselves.
        ConsentEventListener umpConsentListener = new ConsentEventListener() {
            @Override
            public void onConsentAnswerObtained() {
                tryToLoadInterstitialAds();
                tryToLoadBannerAds();
                tryToShowBannerAds(true);
                tryToLoadRewardedAds();
            }
        };

        ConsentEventListener platformConsentListener = new ConsentEventListener() {
            @Override
            public void onConsentAnswerObtained() {

                // The UMP answer may still be required after the platform dialog, so it is checked
                // again here before the ads load.
                if (isGoogleUmpConsentRequired()) {

                    googleAdsServices.showGoogleUMPConsentDialog(umpConsentListener);

                }

                tryToLoadInterstitialAds();
                tryToLoadBannerAds();
                tryToShowBannerAds(true);
                tryToLoadRewardedAds();
            }
        };

        if (isMyGdprConsentRequired()) {

            windowsManager.displayWindow(windowsManager.getGdprConsentWindow());
        }

        if (isPlatformConsentRequired()) {

            googleAdsServices.showPlatformConsentDialog(platformConsentListener);

        } else if (isGoogleUmpConsentRequired()) {

            googleAdsServices.showGoogleUMPConsentDialog(umpConsentListener);
        }

    }

    //*****SCREEN**********//

    public void transitionFromLoadingScreenToSplashScreen() {

        Gdx.app.log(TAG, "Transition from loading screen to game.");

        // Guarded so that only a call made while the loading screen is current unloads its assets
        // and switches; later calls only log.
        if (getScreen() instanceof LoadingScreen) {
            assets.unloadLoading();
            setScreen(splashScreen);
            windowsManager.onScreenSwitch();
        }
    }

    public void transitionToGameScreen(String levelName) {

        // The game screen is made current before it is reset and given the level; achievements are
        // pushed only on the first level entry of a session.
        setScreen(gameScreen);
        gameScreen.resetToDefault();
        gameScreen.loadLevel(levelName);

        if (!didCheckAchievementDuringSession) {

            updateAllAchievements();
        }

        windowsManager.onScreenSwitch();
    }

    /**
     * True when either purchase is active, not only when both are; every ad load and the banner
     * show check it.
     */
    public boolean hasUserUnlockedEverythingThroughPurchase() {
        return preferences.isUnlimitedHintsActivated() || preferences.isNoAdsActivated();
    }

    /**
     * showGameComplete opens the completion window after the entrance sequence has started.
     */
    public void transitionToMainMenuScreen(boolean showGameComplete) {

        Gdx.app.log(TAG, "Transition to main menu screen");
        setScreen(mainMenuScreen);
        mainMenuScreen.resetToDefault();
        mainMenuScreen.startEntranceSequence();
        if (showGameComplete) {
            mainMenuScreen.showGameCompleteWindow();
        }
        windowsManager.onScreenSwitch();
    }

    /**
     * Sends the same completed-level count as the step value for each of the ten step
     * achievements; the session flag then stops transitionToGameScreen from repeating this.
     */
    public void updateAllAchievements() {

        int completedLevels = AppSpecificUtils.getTotalLevelCompleteCount(preferences.getLevelStatesMap());

        ArrayMap<PlatformServices.AchievementName, Integer> map = new ArrayMap<>();

        map.put(PlatformServices.AchievementName.INTRODUCTION, completedLevels);
        map.put(PlatformServices.AchievementName.NOVICE, completedLevels);
        map.put(PlatformServices.AchievementName.INTERMEDIATE, completedLevels);
        map.put(PlatformServices.AchievementName.ADVANCED, completedLevels);
        map.put(PlatformServices.AchievementName.EXPERT, completedLevels);
        map.put(PlatformServices.AchievementName.MASTER, completedLevels);
        map.put(PlatformServices.AchievementName.GRANDMASTER, completedLevels);
        map.put(PlatformServices.AchievementName.SUPREME, completedLevels);
        map.put(PlatformServices.AchievementName.LEGENDARY, completedLevels);
        map.put(PlatformServices.AchievementName.MYTHICAL, completedLevels);

        platformServices.setStepsAchievements(map);

        didCheckAchievementDuringSession = true;
    }

    ///*****ADS**********//

    public void updateUserProperties() {

        // Boolean preferences are sent as the strings "true" or "false", and the language is sent
        // as stored, which loadMainAssetsAsync treats as possibly null or empty.
        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.NOTIFICATION_SETTING_PREFERENCE.value, String.valueOf(preferences.isUserSettingNotificationEnabled()));

        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.EXPLICIT_SIGN_OUT_PREFERENCE.value, String.valueOf(preferences.isUserSignedOutExplicitly()));

        firebaseServices.setProperty(FirebaseServices.AnalyticsProperties.LANGUAGE_SETTING_PREFERENCE.value, preferences.getLanguage());
    }

    /**
     * Purchase revocation is reported as supported on Android only.
     */
    public boolean isIAPRevokeEnabled() {
        switch (Gdx.app.getType()) {
            case Android:
                return true;
            default:
                return false;
        }
    }

    /**
     * Always returns false, so isMyGdprConsentRequired is false and this class never shows the
     * custom GDPR window.
     */
    public boolean isGDPRDialogEnabled() {

        return false;
    }

    /**
     * All three conditions must hold: the dialog is enabled, the stored status is still UNKNOWN,
     * and no-ads has not been bought.
     */
    public boolean isMyGdprConsentRequired() {

        return isGDPRDialogEnabled() && preferences.getGdprConsentStatus().equals(GDPRStatus.UNKNOWN.value) && !preferences.isNoAdsActivated();
    }

    public boolean isPlatformConsentRequired() {

        if (googleAdsServices.isConsentAnswerRequiredOnPlatformLevel()) {

            return true;
        }

        return false;
    }

    public boolean isGoogleUmpConsentRequired() {

        if (googleAdsServices.isConsentAnswerRequiredOnGoogleUMPLevel()) {

            return true;
        }

        return false;
    }

    /**
     * True while any of the three consent layers still needs an answer; ad loading stops until all
     * of them are answered.
     */
    public boolean isConsentAnswerRequired() {

        return isGoogleUmpConsentRequired() || isMyGdprConsentRequired() || isPlatformConsentRequired();
    }

    /**
     * Static so it can be queried without a game instance; it is true on iOS and Android only.
     */
    public static boolean isCloudSavingEnabled() {

        switch (Gdx.app.getType()) {
            case iOS:
            case Android:
                return true;
            default:
                return false;
        }
    }

    /**
     * On Android instant apps the remote config decides; installed Android builds and iOS always
     * allow interstitials, and other backends never do.
     */
    public boolean isInterstitialEnabled() {

        switch (Gdx.app.getType()) {
            case Android:
                if (platformServices.isInstant()) {
                    return GlobalConstants.getInstance().interstitialAdConfig.isInstantAppEnabled();
                } else {
                    return true;
                }
            case iOS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Banners are possible only on Android, with separate remote-config switches for instant and
     * installed builds; iOS and other backends return false.
     */
    public boolean isBannerAdsEnabled() {

        switch (Gdx.app.getType()) {
            case Android:
                if (platformServices.isInstant()) {
                    return GlobalConstants.getInstance().bannerAdConfig.isEnabledAndroidInstant();
                } else {
                    return GlobalConstants.getInstance().bannerAdConfig.isEnabledAndroidInstalled();
                }


            case iOS:
                return false;
            default:
                return false;
        }
    }

    /**
     * Rewarded ads load for hints, and unlike the other two loaders there is no platform switch.
     */
    public void tryToLoadRewardedAds() {

        if (hasUserUnlockedEverythingThroughPurchase() || isConsentAnswerRequired()) {

            return;
        }

        googleAdsServices.loadRewardedVideoAd(GoogleAdsServices.RewardType.HINT);
    }

    public void tryToLoadInterstitialAds() {

        if (!isInterstitialEnabled() || hasUserUnlockedEverythingThroughPurchase() || isConsentAnswerRequired()) {

            return;
        }

        // The remote-config flag is passed on to tell the ad service whether two interstitials
        // should come in a row.
        googleAdsServices.loadInterstitialAd(GlobalConstants.getInstance().interstitialAdConfig.isTwoInterstitialInARow());
    }

    public void tryToLoadBannerAds() {

        if (!isBannerAdsEnabled() || hasUserUnlockedEverythingThroughPurchase() || isConsentAnswerRequired()) {

            return;
        }

        googleAdsServices.loadBannerAds();
    }

    /**
     * The checks run in order: banners enabled on this platform, a current screen that exists and
     * allows banners, no purchase unlock, and an ad timer that permits display. Unlike loading,
     * showing does not re-check consent. The current screen is cast to BaseScreen.
     */
    public void tryToShowBannerAds(boolean animate) {

        if (!isBannerAdsEnabled()) {

            return;
        }

        if (getScreen() == null) {

            return;
        }

        if (!((BaseScreen) getScreen()).isScreenAllowsBannerAds()) {

            return;
        }

        if (hasUserUnlockedEverythingThroughPurchase()) {

            return;
        }

        if (getAdTimer().canShowBannerAds()) {

            googleAdsServices.showBannerAds(animate);
        }
    }

    public void tryToHideBannerAds(boolean animate) {

        if (!isBannerAdsEnabled()) {

            return;
        }

        googleAdsServices.hideBannerAds(animate);
    }

    public void tryToRemoveBannerAds() {

        if (!isBannerAdsEnabled()) {

            return;
        }

        googleAdsServices.removeBannerAds();
    }

    /**
     * Because creation is lazy, the timer does not exist, and render() does not update it, until
     * something first asks for it.
     */
    public AdTimer getAdTimer() {

        if (adTimer == null) {
            adTimer = new AdTimer(this);
        }

        return adTimer;
    }

    //**********NOTIFICATIONS**********//

    public void tryToScheduleDailyRewardNotification() {

        // Notification id 1000 is used for clearing, scheduling and cancelling, so each call acts
        // on the same daily reminder.
        notificationServices.clearNotification(1000);

        System.out.println("TATATATA  " + localizationManager.getBundle().get(MyBundle.NOTIFICATION_MESSAGE.value));

        // Scheduling needs the user setting turned on, a non-instant build and remote-config
        // permission. The time of day comes from remote config and the text from the loaded
        // bundle, so this must run after the main assets load.
        if (preferences.isUserSettingNotificationEnabled() && !platformServices.isInstant() && GlobalConstants.getInstance().notificationConfig.isNotificationEnabled()) {

            notificationServices.scheduleNotification(1000, localizationManager.getBundle().get(MyBundle.NOTIFICATION_TITLE.value), localizationManager.getBundle().get(MyBundle.NOTIFICATION_MESSAGE.value), true, GlobalConstants.getInstance().notificationConfig.getNotificationTimeHour(), GlobalConstants.getInstance().notificationConfig.getNotificationTimeMinute());

        } else {

            notificationServices.cancelScheduledNotification(1000);
        }
    }

    /**
     * Once this is set, fetched remote config is still applied but with false as setConfig's
     * second argument, and the ad timer, windows and game screen are not refreshed.
     */
    private boolean disableRemoteConfigRefresh;

    public void disableRemoteConfigRefresh() {

        disableRemoteConfigRefresh = true;
    }

    /**
     * Applies the cached remote-config value during post-load setup, before windows and ads are
     * created, so that the ad checks in gdprRelated read it.
     */
    private void setupGlobalConstantsWithCachedRemoteConfig() {

        GlobalConstants.getInstance().setConfig(firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value), true);
    }

    /**
     * This may arrive before or after the post-load setup, so each dependent is refreshed only if
     * it already exists.
     */
    @Override
    public void onRemoteConfigFetchedAndActivated() {

        Gdx.app.log(TAG, "Remote config fetched and activated.");

        GlobalConstants.getInstance().setConfig(firebaseServices.remoteConfigGetString(FirebaseServices.RemoteConfigKeys.GENERAL_SETTINGS.value), !disableRemoteConfigRefresh);

        if (!disableRemoteConfigRefresh) {

            //Now update all entities;
            if (adTimer != null)
                adTimer.refreshConfig();

            if (windowsManager != null)
                windowsManager.refreshConfig();

            if (gameScreen != null)
                gameScreen.refreshConfig();
        }
    }

    @Override
    public void onMyAdvertisePopupForceShow() {

        // Posted with postRunnable so the window work runs on the render thread.
        Gdx.app.postRunnable(() -> {

            if (preferences.isNoAdsActivated()) {
                return;
            }

            // The window manager and more games are built once the main assets have loaded.
            if (MoreGames.isAppThirdPartyInstalled() && windowsManager != null) {

                // next() decides whether there is a window to show, and only then is it displayed.
                if (moreGames.getWindow().next()) {

                    windowsManager.displayWindow(moreGames.getWindow());
                }

            }
        });
    }

    //**********PAUSE AND RESUME **********//

    public void pauseGame() {

        // Only iOS is handled; on other backends this does nothing and rendering continues.
        switch (Gdx.app.getType()) {
            case iOS: {

                System.out.println("Game paused.");

                paused = true;

                musicSoundManager.onGamePause();

                break;
            }
            default:
                break;
        }
    }

    public void resumeGame() {

        switch (Gdx.app.getType()) {
            case iOS: {

                System.out.println("Game resumed.");

                paused = false;

                musicSoundManager.onGameResume();

                break;
            }
            default:
                break;
        }
    }


    @Override
    public void render() {

        // While paused on iOS nothing below runs, including asset polling, timers and play-time
        // counting.
        if (paused) {

            return;
        }

        // Marks the span of the screen's render so that resize() can log when it is called during
        // one.
        renderingOnGoing = true;

        super.render();

        renderingOnGoing = false;

        //**************ASSET LOADING**************//

        if (startedLoadingMainAssets && !finishedLoadingMainAssets && assets.manager.update()) {

            // update() is called only while loading has started and is unfinished, and its first
            // true result runs the setup below once. The order is cached config, fonts, colours,
            // more games, windows, store, sound, then consent and ads (which need the windows
            // manager), then screens, and only then is the loading screen told the game is ready.
            finishedLoadingMainAssets = true;

            Gdx.app.log(TAG, "MAIN ASSETS LOAD TIME: " + (System.currentTimeMillis() - assetLoadStart));

            Gdx.app.log(TAG, "FINISHED LOADING MAIN ASSETS.");

            setupGlobalConstantsWithCachedRemoteConfig();

            setupFontManager();

            setupColors();

            // Created before the windows manager, so the popup handler's null check on
            // windowsManager also means moreGames exists.
            moreGames = new MoreGames(this);

            setupWindowManager();

            initIAPStore();

            setupMusicAndSoundsManager();

            // Must follow setupWindowManager, since consent may display a window.
            gdprRelated();

            initGameEntities();

            loadingScreen.setGameReady(true);
        }

        if (colorTheme != null) {
            colorTheme.update(Gdx.graphics.getDeltaTime());
        }

        if (musicSoundManager != null) {
            musicSoundManager.update(Gdx.graphics.getDeltaTime());
        }

        if (adTimer != null) {
            adTimer.updateTimer(Gdx.graphics.getDeltaTime());
        }

        // At 60 fps each frame subtracts about 0.0167. After 60 seconds the counter reaches zero
        // or below, 60 is added to the stored play time, and the counter restarts at 60, dropping
        // any overshoot below zero.
        playTimeCounter -= Gdx.graphics.getDeltaTime();

        if (playTimeCounter <= 0) {

            preferences.setPlayTime(preferences.getPlayTime() + PLAY_TIME_RESET);
            playTimeCounter = PLAY_TIME_RESET;

            Gdx.app.log(TAG, "Current playtime is: " + preferences.getPlayTime());
        }

        // The cloud-save timer advances on every unpaused frame, even before the main assets load.
        preferences.updateCloudSaveTimer(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resize(final int width, final int height) {

        // This only logs, and the resize still goes ahead.
        if (renderingOnGoing) {
            Gdx.app.log(TAG, "RESIZE OCCURRED DURING RENDER, THIS IS DANGEROUS SINCE IT CAN CAUSE CONCURRENCY ISSUES.");
        }

        Gdx.app.log(TAG, "RESIZE " + width + ", " + height + " Density: " + Gdx.graphics.getDensity());
        Gdx.app.log(TAG, "SAFE AREA: " + applicationServices.getSafeInsetLeft() + ", " + applicationServices.getSafeInsetRight() + ", " + applicationServices.getSafeInsetTop() + ", " + applicationServices.getSafeInsetBottom());

        // Passing true centres the camera on the world so content stays aligned after the size
        // change.
        viewport.update(width, height, true);
        viewport.apply(true);

        // The active screen is resized after the viewport; then the windows relayout and the
        // banner layout is refreshed.
        super.resize(width, height);

        if (windowsManager != null) {
            windowsManager.refreshLayout();
        }

        googleAdsServices.refreshBannerAdsLayout();
    }

    @Override
    public void dispose() {

        // super.dispose() hides the current screen first. Each resource is null-checked because
        // the game can be closed before the main assets finish and the screens are built.
        super.dispose();
        if (iapManager != null)
            iapManager.dispose();
        if (spriteBatchMainStage != null)
            spriteBatchMainStage.dispose();
        if (spriteBatchPauseStage != null)
            spriteBatchPauseStage.dispose();
        if (localizationManager != null)
            localizationManager.disposeAllFonts();
        if (assets != null)
            assets.dispose();
        if (platformServices != null)
            platformServices.dispose();
        if (background != null)
            background.dispose();
        if (ditherShader != null)
            ditherShader.dispose();
        if (screenRenderer != null)
            screenRenderer.dispose();
        if (loadingScreen != null)
            loadingScreen.dispose();
        if (mainMenuScreen != null)
            mainMenuScreen.dispose();
        if (gameScreen != null)
            gameScreen.dispose();
        if (splashScreen != null)
            splashScreen.dispose();
        if (moreGames != null)
            moreGames.dispose();
    }

    @Override
    public void onFailedToLogIn(int statusCode, String reason) {

        // This status on Android is stored as an explicit sign-out, so loginUserSilently skips the
        // silent attempt on later launches until a login succeeds.
        if (statusCode == 12501 && Gdx.app.getType().equals(Application.ApplicationType.Android)) {

            if (preferences != null) {
                preferences.setIsUserSignedOutExplicitly(true);
            }
        }

        // Every login callback refreshes the settings window's button so it matches the latest
        // outcome.
        if (windowsManager != null) {
            windowsManager.getSettingsWindow().refreshGooglePlayButton();
        }
    }

    @Override
    public void onSucceededToLogIn() {

        if (preferences != null) {
            preferences.setIsUserSignedOutExplicitly(false);
        }

        if (windowsManager != null) {
            windowsManager.getSettingsWindow().refreshGooglePlayButton();
        }
    }

    @Override
    public void onLoggedOut() {

        if (windowsManager != null) {
            windowsManager.getSettingsWindow().refreshGooglePlayButton();
        }
    }

    @Override
    public void onDataLoaded(byte[] data) {

    }
}
