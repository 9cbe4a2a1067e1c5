/*
 * Base class for scene2d screens. It builds two stages that share the game's viewport but use
 * separate sprite batches, and a main-stage layer tree of background, foreground and UI groups.
 * The UI is split into bottom, center and top bands stacked upward from y=0. The band heights come
 * from ScreenProperties ratios, from any extra height of a proportionally longer screen, and from
 * the banner ad offset. They are recomputed in the constructor and on every resize. Input flows
 * through a multiplexer that show() installs and disableInputs() removes, and rendering is handed
 * to the game's screenRenderer.
 */
package com.miriro.orixo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.DisableMultiTouchProcessor;

public abstract class BaseScreen extends ScreenAdapter {
    /**
     * Uses the runtime class, so log lines from a subclass carry the subclass's name.
     */
    private final String TAG = getClass().getSimpleName();

    // The game this screen belongs to
    public final Orixo myGame;

    // Properties
    private boolean inputEnablePermitted = true;
    /**
     * Read on every layout pass for the band ratios, and once in the constructor for the fade-in
     * time.
     */
    public ScreenProperties sp;

    // Stages - Used in multiplexer for input processing
    public Stage mainStage;
    public Stage pauseStage;

    // Input multiplexer handling all calls to inputs
    public InputMultiplexer multiplexer;

    // The major groups of the UI
    public Group backgroundGroup = new Group();
    public Group foregroundGroup = new Group();
    public Group uiGroup = new Group();
    public Group bottomUiGroup = new Group();
    public Group topUiGroup = new Group();
    public Group centerUiGroup = new Group();

    /**
     * Banner height in world units last subtracted from the bands, or 0 when this screen does not
     * allow banner ads; protected so subclasses can lay out around it.
     */
    protected float currentAppliedBannerAdOffset = 0f;

    /**
     * The default builder gives bands of 0.15/0.7/0.15, banner shares of 0.2/0.6/0.2, no banner
     * ads and no fade-in.
     */
    public BaseScreen(Orixo myGame) {
        this(myGame, new ScreenProperties.Builder().build());
    }

    public BaseScreen(Orixo myGame, ScreenProperties sp) {
        this.myGame = myGame;
        this.sp = sp;

        // Runs before any subclass constructor body, so bands already have their bounds when
        // subclasses position actors against them.
        initGroups();

        // Only the three UI bands start transparent and fade in, and since a group's alpha scales
        // its children's drawing, their contents fade with them while the background stays fully
        // visible.
        if (sp.FADE_IN_TIME > 0) {
            topUiGroup.setColor(1, 1, 1, 0);
            centerUiGroup.setColor(1, 1, 1, 0);
            bottomUiGroup.setColor(1, 1, 1, 0);

            topUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
            centerUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
            bottomUiGroup.addAction(Actions.fadeIn(sp.FADE_IN_TIME, Interpolation.fade));
        }
    }

    // INITIALIZATION

    private void initGroups() {
        // Sizing each stage's root to the stage keeps child coordinates in world units of the
        // shared viewport.
        mainStage = new Stage(myGame.viewport, myGame.spriteBatchMainStage);
        mainStage.getRoot().setSize(mainStage.getWidth(), mainStage.getHeight());
        pauseStage = new Stage(myGame.viewport, myGame.spriteBatchPauseStage);
        pauseStage.getRoot().setSize(pauseStage.getWidth(), pauseStage.getHeight());

        // Non-transform groups draw without flushing the batch to push a matrix, but scaling or
        // rotating these groups then does not affect their children.
        backgroundGroup.setTransform(false);
        foregroundGroup.setTransform(false);
        uiGroup.setTransform(false);
        bottomUiGroup.setTransform(false);
        topUiGroup.setTransform(false);
        centerUiGroup.setTransform(false);

        // Touches pass through background and foreground to the UI.
        backgroundGroup.setTouchable(Touchable.disabled);
        foregroundGroup.setTouchable(Touchable.disabled);

        // Children draw in insertion order, so the top band draws last where bands overlap.
        uiGroup.addActor(bottomUiGroup);
        uiGroup.addActor(centerUiGroup);
        uiGroup.addActor(topUiGroup);

        multiplexer = new InputMultiplexer();
        // InputMultiplexer stops at the first processor that handles an event, so the multi-touch
        // processor sees every event first and the pause stage gets touches before the main stage.
        multiplexer.addProcessor(new DisableMultiTouchProcessor());
        multiplexer.addProcessor(pauseStage);
        multiplexer.addProcessor(mainStage);

        // Catching these keys keeps the system from handling them; checkInputs routes BACK to
        // backAction.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setCatchKey(Input.Keys.MENU, true);

        mainStage.addActor(backgroundGroup);
        mainStage.addActor(foregroundGroup);
        mainStage.addActor(uiGroup);

        refreshGroupsLayout();
    }

    public void disableInputs(){
        System.out.println(getClass().getSimpleName() + " Disabling input.");
        // With no processor, event callbacks stop, but polling such as isKeyJustPressed in
        // checkInputs still works.
        Gdx.input.setInputProcessor(null);
    }

    public void enableInputs(){
        if(inputEnablePermitted){
            System.out.println(getClass().getSimpleName() + " Enabling inputs.");
            Gdx.input.setInputProcessor(multiplexer);
        } else{
            System.out.println(getClass().getSimpleName() + " Cannot enable inputs, no permission.");
        }
    }

    /**
     * The sum of the three band heights is usableHeight + extraHeight − applied offset, which
     * equals stageHeight − applied offset when each group of three ratios sums to 1, as the
     * defaults do.
     */
    public void refreshGroupsLayout(){
        mainStage.getRoot().setSize(mainStage.getWidth(), mainStage.getHeight());
        pauseStage.getRoot().setSize(pauseStage.getWidth(), pauseStage.getHeight());
        backgroundGroup.setSize(mainStage.getWidth(), mainStage.getHeight());
        foregroundGroup.setSize(mainStage.getWidth(), mainStage.getHeight());
        uiGroup.setSize(mainStage.getWidth(), mainStage.getHeight());

        // Check whether we need to adjust our layout vertically to accommodate for extra screen height or with BANNER AD
        // SCALE growing in height
        float screenRatio = Math.max((float) Gdx.graphics.getBackBufferHeight(), (float) Gdx.graphics.getBackBufferWidth()) / Math.min((float) Gdx.graphics.getBackBufferHeight(), (float) Gdx.graphics.getBackBufferWidth());
        float worldRatio = Orixo.WORLD_HEIGHT / Orixo.WORLD_WIDTH;
        // screenRatio is long side over short side, so it ignores orientation. For example, with a
        // 1080x2400 buffer the ratio is 2.222, and with worldRatio 2.0 and stage width 1000 this
        // gives 222 units plus the banner offset.
        float extraHeight = Math.max(0, (screenRatio - worldRatio) * mainStage.getWidth()) + getBannerAdOffset();
        float usableHeight = mainStage.getHeight() - extraHeight;


        // BANNER AD UI ADJUSTEMENT


        currentAppliedBannerAdOffset = isScreenAllowsBannerAds() ? getBannerAdOffset() : 0f;


        // SETTING GROUP BOUNDS


        float bottomY = 0f;
        float bottomHeight = sp.BOTTOM_GROUP_RATIO * usableHeight
                + sp.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO * extraHeight
                - currentAppliedBannerAdOffset * sp.BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO;
        bottomUiGroup.setBounds(0f, bottomY, mainStage.getWidth(), bottomHeight);

        // Each band starts where the one below ends, read back from the groups just set.
        float centerY = bottomUiGroup.getHeight();
        float centerHeight = sp.CENTER_GROUP_RATIO * usableHeight
                + sp.CENTER_GROUP_EXTRA_HEIGHT_RATIO * extraHeight
                - currentAppliedBannerAdOffset * sp.CENTER_GROUP_BANNER_AD_OFFSET_RATIO;
        centerUiGroup.setBounds(0f, centerY, mainStage.getWidth(), centerHeight);

        float topY = bottomUiGroup.getHeight() + centerUiGroup.getHeight();
        float topHeight = sp.TOP_GROUP_RATIO * usableHeight
                + sp.TOP_GROUP_EXTRA_HEIGHT_RATIO * extraHeight
                - currentAppliedBannerAdOffset * sp.TOP_GROUP_BANNER_AD_OFFSET_RATIO;
        topUiGroup.setBounds(0f, topY, mainStage.getWidth(), topHeight);

        // Called after all bounds are final so subclasses can reposition children against the new
        // bands.
        onRefreshLayout();
    }

    public void onRefreshLayout() {}

    /**
     * Nonzero only when all six conditions hold. The banner's pixel height is scaled by world
     * height over back-buffer height, so a 150 px banner with world height 1600 on a 2400 px
     * buffer gives 100 units.
     */
    public float getBannerAdOffset() {
        // If user is donor or if we do not allow ads, or if ad timer says we can't show them, don't show ads
        if (!myGame.hasUserUnlockedEverythingThroughPurchase()
                && isScreenAllowsBannerAds()
                && myGame.getAdTimer().canShowBannerAds()
                && myGame.isBannerAdsEnabled()
                && myGame.googleAdsServices.isBannerAdVisible()
                && myGame.googleAdsServices.isBannerAdLoaded()) {
            return (myGame.googleAdsServices.getBannerAdsHeightInPixels()
                    * myGame.viewport.getWorldHeight() / Gdx.app.getGraphics().getBackBufferHeight());
        } else {
            return 0f;
        }
    }

    /**
     * @return If this screen wants to accept banner add, and avoid banner overlap
     */
    public boolean isScreenAllowsBannerAds() {
        return sp.SCREEN_ALLOWS_BANNER_ADS;
    }

    public void checkInputs() {
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            backAction();
        }
        // BACK triggers on any platform, while ESCAPE only triggers it on desktop.
        if ((Gdx.app.getType() == Application.ApplicationType.Desktop)
                && Gdx.input.isKeyJustPressed(Input.Keys.ESCAPE)) {
            backAction();
        }
    }

    public abstract void backAction();

    public void tryToShowMyAdvertisePopup(){}

    public ShaderProgram getDefaultShader() {
        return myGame.ditheringEnabled ? myGame.ditherShader : null;
    }

    // SCREEN INHERITED METHODS
    @Override
    public void render(float deltaTime) {
        // The screen passes itself so the shared renderer can reach its stages and groups.
        myGame.screenRenderer.render(this, deltaTime);
    }

    @Override
    public void resize(int width, int height) {
        // The width and height arguments are unused; the layout reads the stage and back-buffer
        // sizes instead.
        refreshGroupsLayout();
    }

    @Override
    public void show() {
        Gdx.app.log(TAG, "Show");
        enableInputs();
        // Background
        backgroundGroup.addActor(myGame.background);
        myGame.background.setSize(backgroundGroup.getWidth(), backgroundGroup.getHeight());
        myGame.background.setPosition(0,0);
        myGame.background.toBack();
        
        // Loads and shows banner ads, or hides them, according to this screen's flag.
        if (isScreenAllowsBannerAds()) {
            myGame.tryToLoadBannerAds();
            myGame.tryToShowBannerAds(true);
        } else {
            myGame.tryToHideBannerAds(true);
        }
    }

    @Override
    public void hide() {
        Gdx.app.log(TAG, "Hide");
    }

    @Override
    public void pause() {
        Gdx.app.log(TAG, "Pause");
        // Forwards lifecycle events to the game's own pause and resume handling.
        myGame.pauseGame();
    }

    @Override
    public void resume() {
        Gdx.app.log(TAG, "Resume");
        myGame.resumeGame();
    }

    @Override
    public void dispose() {
        Gdx.app.log(TAG, "Dispose");

        // Stages built with a supplied batch do not own it, so disposing them leaves the game's
        // two sprite batches usable.
        mainStage.dispose();
        pauseStage.dispose();
    }
}
