/*
 * Runs the in-game screen. The level grid sits in the center group, a top bar shows the level
 * name, pack type, previous/next arrows and a hint counter, and a bottom menu slides up and down.
 * The constructor registers a listener on the grid, builds both bars, and ties language changes
 * and banner-ad changes to relayout. When the grid reports a level, the screen refreshes labels,
 * theme and music, locks levels in unpaid packs, and may show an interstitial or a rating prompt.
 * On completion it saves progress and queues the next load on a private timing actor; going home
 * fades the bars and lets render switch screens once they are hidden and no window is open.
 */
package com.miriro.orixo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.Theme.ColorTheme;
import com.miriro.orixo.components.PackInfo;
import com.miriro.orixo.components.Stopwatch;
import com.miriro.orixo.enums.GDPRStatus;
import com.miriro.orixo.enums.LegacyRateMeStatus;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.enums.PackType;
import com.miriro.orixo.library.GDPRConsentWindow;
import com.miriro.orixo.library.LevelPackLockedWindow;
import com.miriro.orixo.library.RateMeFlowWindow;
import com.miriro.orixo.library.WindowsManager;
import com.miriro.orixo.models.Grid;
import com.miriro.orixo.models.LevelCompleteLightController;
import com.miriro.orixo.models.LevelControllerEventListener;
import com.miriro.orixo.models.Tutorial;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GamePreferences;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.listeners.BannerAdEventListener;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

/**
 * Extends BaseScreen, which supplies the myGame reference and the uiGroup, topUiGroup,
 * centerUiGroup and bottomUiGroup containers used throughout.
 */
public class GameScreen extends BaseScreen {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set at the end of initializeUI; refreshTopUi checks it before writing the level-dependent
     * label texts.
     */
    private boolean uiInitialized;
    /**
     * Created once and reused. Its y is 0 when the menu is shown and minus its preferred height
     * when tucked below the bottom group; the chosen state is persisted through the
     * bottom-menu-locked preference.
     */
    private final Table bottomMenuTable = new Table();
    /**
     * The up arrow is visible and touchable only while the menu is tucked away; the down arrow
     * lives inside the menu and tucks it away.
     */
    private ImageButton bottomMenuArrowUp;
    private ImageButton bottomMenuArrowDown;
    private ImageButton homeButton;
    private ImageButton settingsButton;
    private ImageButton storeButton;
    private ImageButton levelsButton;
    private ImageButton undoButton;
    private ImageButton restartButton;

    /**
     * Both interpolations are used only by the entry animation in render.
     */
    private final Interpolation MOVE_INTERPOLATION = Interpolation.exp5Out;
    private final Interpolation FADE_INTERPOLATION = Interpolation.fade;

    /**
     * Length of the entry animation in seconds; currentTransitionTime is reset to 0 by
     * resetToDefault and grows by delta each frame until it reaches this value.
     */
    private final float TRANSITION_TIME = 0.5f;
    private float currentTransitionTime;

    private Label levelLabel, packTypeLabel;
    private VerticalGroup labelsGroup;
    private ImageButton leftArrow, rightArrow;
    private ImageButton hintButton;
    /**
     * Shared by hintButton and hintLabel so a tap on either spends a hint. It is kept as a field
     * so the level-complete sequence can cancel a press that is in progress.
     */
    private ClickListener hintClickListener;
    private Label hintLabel;

    /**
     * These two actors are never added to a stage; render calls act on them every frame, which is
     * what makes their delayed actions run. taskLevelComplete holds the post-completion timeline,
     * and taskSchedulerUi holds short UI delays that resetToDefault and transitionToHome clear.
     */
    private Actor taskLevelComplete = new Actor();
    private Actor taskSchedulerUi = new Actor();

    private Tutorial tutorial;

    // game components
    private final Grid levelController;
    private LevelCompleteLightController levelCompleteLightController;
    /**
     * Started when a level finishes loading, paused on completion, and advanced in render only
     * while the screen is unblurred.
     */
    private Stopwatch stopwatch;

    /**
     * Set by transitionToHome and cleared by render when the switch to the main menu happens.
     */
    private boolean transitionToHomeInitiated;
    /**
     * Raised after the fast pop-out delay; render needs this flag, no open windows, and both bars
     * invisible before it leaves the screen.
     */
    private boolean readyToSwitchToAnimatedSplashScreen;

    /**
     * Armed by resetToDefault and cleared by render once the bars have finished sliding and fading
     * in.
     */
    private boolean animateOnShow;

    private BannerAdEventListener bannerAdEventListener;

    public GameScreen(Orixo orixo) {
        // The top, center and bottom ratios sum to 1.0 (0.15 + 0.72 + 0.13), as do the
        // extra-height ratios and the banner-offset ratios (0.1 + 0.6 + 0.3).
        super(orixo,
                new ScreenProperties.Builder()
                        .setTopGroupRatio(0.15f)
                        .setCenterGroupRatio(0.72f)
                        .setBottomGroupRatio(0.13f)
                        .setTopGroupExtraHeightRatio(0.15f)
                        .setCenterGroupExtraHeightRatio(0.72f)
                        .setBottomGroupExtraHeightRatio(0.13f)
                        .setBottomGroupBannerAdOffsetRatio(0.30f)
                        .setCenterGroupBannerAdOffsetRatio(0.6f)
                        .setTopGroupBannerAdOffsetRatio(0.1f)
                        .setScreenAllowsBannerAds(true)
                        .build()
        );

        // The grid must exist before createLevelControllerListener registers on it. initializeUI
        // must run before refreshLocalization, because refreshLocalization dereferences the labels
        // that initializeUI creates.
        tutorial = new Tutorial(orixo);
        levelController = new Grid(orixo);
        levelCompleteLightController = new LevelCompleteLightController(orixo, levelController);
        stopwatch = new Stopwatch();

        createLevelControllerListener();
        initializeUI();
        registerLocalizationListener();
        refreshLocalization();

        bannerAdEventListener = new BannerAdEventListener() {
            @Override
            public void onChange() {
                // Relayout happens only when the banner offset differs from the one last applied,
                // so banner events that do not change its size cost nothing.
                if (isScreenAllowsBannerAds()) {
                    if (getBannerAdOffset() != currentAppliedBannerAdOffset) {
                        Gdx.app.log(TAG, "On banner ad change, refreshing layout.");
                        refreshGroupsLayout();
                    }
                }
            }
        };

        // Registered on the app-wide ads service so banner changes reach this screen's layout.
        orixo.googleAdsServices.setBannerAdEventListener(bannerAdEventListener);
    }

    private void createLevelControllerListener() {
        LevelControllerEventListener levelControllerEventListener = new LevelControllerEventListener() {
            @Override
            public void onLevelInfoSet(String levelName, boolean restarted) {

                Gdx.app.log(TAG, "On level info set. Is restarted: " + restarted);

                myGame.tryToLoadBannerAds();
                myGame.tryToShowBannerAds(true);

                refreshTopUi();
                refreshBackground();
                refreshMusic();

                // Records the level being played. On completion, updateLastPlayedLevel advances
                // this to the next level before the next load writes it again.
                myGame.preferences.setLastPlayedLevel(levelController.getLevelId());

                myGame.windowsManager.getLevelsWindow().setSelectedLevel(levelName);

                // A level is locked when its pack has an in-app purchase, that purchase's
                // identifier is not true in the stored paid-pack states (a missing entry reads as
                // false), and no unlock-everything purchase exists. A locked level gets an
                // untouchable grid and the locked-pack window.
                PackInfo packInfo = AppSpecificUtils.getPackFromLevelFileName(levelController.getLevelId());
                if (packInfo.getIap() != null &&
                        !AppSpecificUtils.paidPacksStatesFromString(myGame.preferences.getPaidPacksStates()).get(packInfo.getIap().getIdentifier(), false) &&
                        !myGame.hasUserUnlockedEverythingThroughPurchase()) {

                    levelController.setTouchable(Touchable.disabled);
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelPackLockedWindow());
                } else {
                    // Re-enabling touch and closing the locked window matters when moving from a
                    // locked level to a free one.
                    levelController.setTouchable(Touchable.enabled);
                    myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());

                    // Restarts never trigger ads or prompts. On a fresh load the rating flow runs
                    // only if no interstitial was shown, so at most one of the two appears per
                    // load.
                    if (!restarted) {
                        if (!tryToShowAds()) {
                            tryToShowRateMeFlow();
                        }
                    }
                }
            }

            @Override
            public void onLevelLoaded() {
                Gdx.app.log(TAG, "On level loaded.");
                stopwatch.start();
            }

            @Override
            public void onLevelComplete() {
                executeLevelCompleteSequence();
            }
        };

        levelController.addLevelControllerEventsListener(levelControllerEventListener);
    }

    /**
     * Restores the screen for a fresh entry. It clears pending UI tasks, places the bottom menu
     * per the saved preference without animating, and makes both bars transparent and untouchable.
     * render then slides and fades the bars in and re-enables touch when done. It relies on
     * initBottomUi having created the arrow buttons.
     */
    public void resetToDefault() {

        taskSchedulerUi.clearActions();
        uiGroup.setTouchable(Touchable.enabled);

        bottomMenuTable.clearActions();
        bottomMenuArrowUp.clearActions();

        if (myGame.preferences.isGameScreenBottomMenuLocked()) {
            bottomMenuTable.setPosition(0, 0);
            bottomMenuTable.setTouchable(Touchable.enabled);
            bottomMenuArrowUp.getColor().a = 0;
            bottomMenuArrowUp.setTouchable(Touchable.disabled);
        } else {
            // Moving the table down by its preferred height puts its top edge at y 0, so the whole
            // menu sits below the bottom group.
            bottomMenuTable.setPosition(0, -bottomMenuTable.getPrefHeight());
            bottomMenuTable.setTouchable(Touchable.disabled);
            bottomMenuArrowUp.getColor().a = 1;
            bottomMenuArrowUp.setTouchable(Touchable.enabled);
        }
        animateOnShow = true;
        currentTransitionTime = 0;

        // Visibility is forced back on because transitionToHome ends its fade-out by hiding these
        // groups.
        Actor[] uiGroups = {topUiGroup, bottomUiGroup};
        for (Actor a: uiGroups) {
            a.setTouchable(Touchable.disabled);
            a.getColor().a = 0f;
            a.setVisible(true);
        }

        tutorial.hide();
    }

    private void registerLocalizationListener() {
        // On every language change the label fonts are swapped and the top bar text is rebuilt.
        myGame.localizationManager.addListener(this::refreshLocalization);
    }

    private void refreshLocalization() {
        levelLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        // Changing the font field of the style does not make the Label re-measure; passing the
        // style back through setStyle applies it and invalidates the label's layout.
        levelLabel.setStyle(levelLabel.getStyle());

        packTypeLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        packTypeLabel.setStyle(packTypeLabel.getStyle());

        hintLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        hintLabel.setStyle(hintLabel.getStyle());

        refreshTopUi();
    }

    public void loadLevel(String levelFileName) {
        enableInputs();
        // Group.addActor moves an actor that is already a child to the end of the child list.
        // Adding the tutorial and then the grid leaves the grid drawn above the tutorial, whatever
        // the order was before.
        centerUiGroup.addActor(tutorial);
        centerUiGroup.addActor(levelController);
        levelController.loadLevel(levelFileName);
    }

    private void initializeUI() {
        initTopUi();
        initBottomUi();
        uiInitialized = true;
    }

    private void initTopUi() {

        // Clearing first keeps repeated calls from stacking duplicate actors. Only sizes are set
        // here; positions are computed in refreshTopUi.
        topUiGroup.clearActions();
        topUiGroup.clearChildren();

        // === LABELS ===
        levelLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        levelLabel.setFontScale(1f);
        levelLabel.setAlignment(Align.center);

        packTypeLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        packTypeLabel.setFontScale(0.9f);
        packTypeLabel.setAlignment(Align.center);

        labelsGroup = new VerticalGroup();
        labelsGroup.addActor(levelLabel);
        labelsGroup.addActor(packTypeLabel);
        // Sizes the vertical group to its two labels so refreshTopUi can center it.
        labelsGroup.pack();

        // === ARROWS ===
        leftArrow = new ImageButton(
                new AppSpecificUtils.ImageButtonStyleBuilder()
                        .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_LEFT_ARROW)), null)
                        .build()
        );

        // A 110 by 110 button with 25 of padding on every side leaves 60 by 60 for the arrow
        // image.
        leftArrow.setSize(110, 110);
        leftArrow.getImageCell().pad(25, 25, 25, 25);
        leftArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                previousLevelAction();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) { }
            }
        });

        rightArrow = new ImageButton(
                new AppSpecificUtils.ImageButtonStyleBuilder()
                        .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_RIGHT_ARROW)), null)
                        .build()
        );
        rightArrow.setSize(110, 110);
        rightArrow.getImageCell().pad(25, 25, 25, 25);
        rightArrow.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                nextLevelAction();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Android) { }
            }
        });

        // === HINT BUTTON ===
        hintButton = new ImageButton(
                new AppSpecificUtils.ImageButtonStyleBuilder()
                        .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_HINT_WITH_CIRCLE)), null)
                        .build()
        );

        hintLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        hintLabel.setAlignment(Align.center);

        // Unlike the arrows, the hint listener plays no click sound itself.
        hintClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                hintAction();
            }
        };

        hintButton.addListener(hintClickListener);
        hintLabel.addListener(hintClickListener);

        // === ADD TO TOP UI ===
        topUiGroup.addActor(hintButton);
        topUiGroup.addActor(hintLabel);
        topUiGroup.addActor(leftArrow);
        topUiGroup.addActor(rightArrow);
        topUiGroup.addActor(labelsGroup);
    }

    /**
     * Writes the level texts only when a level is known, but always recomputes positions from the
     * top group's size and the safe insets, so it also serves as the relayout hook. The level text
     * is the pack's displayed number, a dash, and the level number; for example, a pack displayed
     * as III and level 7 give "III - 7".
     */
    public void refreshTopUi() {

        if (uiInitialized && levelController != null && levelController.getLevelId() != null) {
            levelLabel.setText(
                    AppSpecificUtils.getPackFromLevelFileName(levelController.getLevelId()).getDisplayedNumberRoman()
                            + " - "
                            + AppSpecificUtils.getLevelFromLevelFileName(levelController.getLevelId())
            );
            levelLabel.pack();

            packTypeLabel.setText(
                    AppSpecificUtils.getPackFromLevelFileName(levelController.getLevelId()).getPackType() == PackType.CLASSIC
                            ? myGame.localizationManager.getBundle().get(MyBundle.CLASSIC_LABEL.value)
                            : myGame.localizationManager.getBundle().get(MyBundle.WORMHOLE_LABEL.value)
            );
            packTypeLabel.pack();

            // At the first level the left arrow is made fully transparent and untouchable rather
            // than removed, so the layout does not shift. checkInputs reads the same touchability
            // to gate the P key.
            if (AppSpecificUtils.isFirstLevel(levelController.getLevelId())) {
                leftArrow.setColor(ColorUtils.OPACITY_0);
                leftArrow.setTouchable(Touchable.disabled);
            } else {
                leftArrow.setColor(ColorUtils.CLEAR_EFFECT);
                leftArrow.setTouchable(Touchable.enabled);
            }

            // The last level treats the right arrow the same way, which also gates the N key.
            if (AppSpecificUtils.isLastLevel(levelController.getLevelId())) {
                rightArrow.setColor(ColorUtils.OPACITY_0);
                rightArrow.setTouchable(Touchable.disabled);
            } else {
                rightArrow.setColor(ColorUtils.CLEAR_EFFECT);
                rightArrow.setTouchable(Touchable.enabled);
            }
        }

        // An unlock-everything purchase shows an infinity sign; otherwise the remaining count is
        // shown in parentheses, for example "(3)".
        hintLabel.setText(myGame.hasUserUnlockedEverythingThroughPurchase()
                ? "∞"
                : "(" + myGame.preferences.getNumberOfHints() + ")");
        hintLabel.pack();

        // Align.right on its own makes the given point the button's right-middle. With a group
        // width of 1080 and a right inset of 0, the button's right edge lands at 980, at 60% of
        // the group height minus the top inset.
        hintButton.setPosition(
                topUiGroup.getWidth() - 100 - myGame.applicationServices.getSafeInsetRight(),
                topUiGroup.getHeight() * 0.6f - myGame.applicationServices.getSafeInsetTop(),
                Align.right
        );
        // The label's top-center hangs 25 units below the button's bottom edge, centered under it.
        hintLabel.setPosition(hintButton.getX(Align.center), hintButton.getY() - 25, Align.top);

        // The labels are centered horizontally, at the same height fraction as the hint button.
        labelsGroup.setPosition(
                topUiGroup.getWidth() / 2,
                topUiGroup.getHeight() * 0.6f - myGame.applicationServices.getSafeInsetTop(),
                Align.center
        );

        // The arrows sit 120 units outside the label group's left and right edges and are
        // vertically centered on it. Because the label width follows the text, the arrows move
        // with each level name.
        leftArrow.setPosition(labelsGroup.getX() - 120, labelsGroup.getY(Align.center), Align.right);
        rightArrow.setPosition(labelsGroup.getX(Align.right) + 120, labelsGroup.getY(Align.center), Align.left);
    }

    @Override
    public void onRefreshLayout() {
        // Layout refreshes can arrive while another screen is showing; the top bar is only
        // repositioned while this screen is current.
        if (myGame.getScreen() == this) {
            refreshTopUi();
        }
    }

    private void refreshBackground() {

        // Integer division groups levels in tens: levels 1 to 10 give index 0, 11 to 20 give 1,
        // and level 23 gives 2. The same index selects a theme from the classic or the wormhole
        // family, depending on the pack type.
        int classicColorIndex = ((AppSpecificUtils.getLevelFromLevelFileName(levelController.getLevelId()) - 1) / 10);
        if (AppSpecificUtils.getPackFromLevelFileName(levelController.getLevelId()).getPackType() == PackType.CLASSIC) {
            myGame.colorTheme.transitionThemeTo(ColorTheme.getClassicColorThemeFromIndex(classicColorIndex), false);
        } else {
            myGame.colorTheme.transitionThemeTo(ColorTheme.getWormholeColorThemeFromIndex(classicColorIndex), false);
        }
    }

    private void refreshMusic() {
        myGame.musicSoundManager.transitionToMusic(AppSpecificUtils.getPackFromLevelFileName(levelController.getLevelId()).getMusicTitle());
    }

    private void initBottomUi() {

        // Cleared first so rebuilding does not duplicate children. bottomMenuTable itself is a
        // final field and keeps any cells it already has.
        bottomUiGroup.clearActions();
        bottomUiGroup.clearChildren();

        bottomMenuArrowUp = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_UP_ARROW)), null).build());
        homeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_HOME)), null).build());
        settingsButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_SETTINGS_BOTTOM_MENU)), null).build());
        storeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_STORE_BOTTOM_MENU)), null).build());
        levelsButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_LEVELS_BOTTOM_MENU)), null).build());
        undoButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_UNDO)), null).build());
        restartButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_RESTART)), null).build());
        bottomMenuArrowDown = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_DOWN_ARROW)), null).build());

        // main arrow button
        Image arrowBackground = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)), Scaling.stretch);
        arrowBackground.setColor(Color.BLACK);
        arrowBackground.getColor().a = 0.2f;
        Group bottomMenuGroup = new Group();
        bottomMenuGroup.addActor(arrowBackground);
        bottomMenuGroup.addActor(bottomMenuArrowDown);

        // build bottom menu table
        float buttonWidth = restartButton.getWidth() + 30f;
        float buttonHeight = restartButton.getHeight() + 10f;
        int padBottom = 30 + myGame.applicationServices.getSafeInsetBottom();
        bottomMenuTable.background(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)).tint(ColorUtils.OPACITY_10));
        bottomMenuTable.pad(0, 25, 0, 25);
        bottomMenuTable.add(homeButton).size(buttonWidth, buttonHeight).pad(30, 24, padBottom, 24).fill();
        bottomMenuTable.add(settingsButton).size(buttonWidth, buttonHeight).pad(30, 24, padBottom, 24).fill();
        bottomMenuTable.add(storeButton).size(buttonWidth, buttonHeight).pad(30, 24, padBottom, 24).fill();
        // The arrow group's cell is 1.7 button widths wide, with no vertical padding, and it
        // fills, so the darker backdrop spans the full menu height.
        bottomMenuTable.add(bottomMenuGroup).width(buttonWidth * 1.7f).pad(0, 12, 0, 12).fill();
        bottomMenuTable.add(levelsButton).size(buttonWidth, buttonHeight).pad(30, 24, padBottom, 24).fill();
        bottomMenuTable.add(undoButton).size(buttonWidth, buttonHeight).pad(30, 24, padBottom, 24).fill();
        bottomMenuTable.add(restartButton).size(buttonWidth, buttonHeight).pad(30, 24, padBottom, 24).fill();
        // After packing, the table takes its preferred height and the full width of the bottom
        // group, and it starts in the shown position at y 0.
        bottomMenuTable.pack();
        bottomMenuTable.setHeight(bottomMenuTable.getPrefHeight());
        bottomMenuTable.setWidth(bottomUiGroup.getWidth());
        bottomMenuTable.setPosition(0, 0);

        bottomMenuGroup.setHeight(bottomMenuTable.getHeight());
        arrowBackground.setFillParent(true);
        bottomMenuArrowDown.setSize(buttonWidth, buttonHeight);
        // Centering the down arrow at padBottom plus half a button height puts it at the same
        // vertical center as the other buttons, whose cells end padBottom above the table's
        // bottom.
        bottomMenuArrowDown.setPosition(bottomMenuGroup.getWidth()/2, padBottom + (buttonHeight/2), Align.center);

        // build bottom menu arrow
        bottomMenuArrowUp.setSize(buttonWidth, buttonHeight);
        // The up arrow is centered horizontally in the bottom group, at the down arrow's height
        // while the table rests at y 0, so the two arrows swap in the same spot.
        bottomMenuArrowUp.setPosition(bottomUiGroup.getWidth()/2, bottomMenuTable.getY() + bottomMenuArrowDown.getY(Align.center), Align.center);

        // The up arrow is added first, so the table draws over it when both overlap.
        bottomUiGroup.addActor(bottomMenuArrowUp);
        bottomUiGroup.addActor(bottomMenuTable);

        homeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                transitionToHome();
            }
        });

        settingsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getSettingsWindow());
            }
        });

        storeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }
        });

        levelsButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
                // Besides opening the levels window, this jumps straight to the current pack's
                // level list, looked up by pack id in the global pack table.
                myGame.windowsManager.getLevelsWindow().transitionToLevelsView(GlobalConstants.getInstance().packsInfo.get(AppSpecificUtils.getPackFromLevelFileName(levelController.getLevelId()).getId()), true);
            }
        });

        undoButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                undoAction();
            }
        });

        restartButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                restartAction();
            }
        });

        bottomMenuArrowDown.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // The menu stays tucked away on later visits. Clearing actions first stops a
                // half-finished opposite slide from fighting the new one.
                myGame.preferences.setGameScreenBottomMenuLocked(false);
                bottomMenuTable.clearActions();
                bottomMenuTable.addAction(Actions.moveTo(0, -bottomMenuTable.getPrefHeight(), 0.4f, Interpolation.pow3In));
                // The table stops taking touches at once, while it is still sliding out over 0.4
                // s. The up arrow becomes touchable after 0.3 s and then fades in.
                bottomMenuTable.setTouchable(Touchable.disabled);
                bottomMenuArrowUp.clearActions();
                bottomMenuArrowUp.addAction(Actions.sequence(Actions.delay(0.3f), Actions.touchable(Touchable.enabled), Actions.fadeIn(0.4f, Interpolation.exp5Out)));
            }
        });

        bottomMenuArrowUp.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // This reverses the tuck: the table slides back to y 0 and takes touches at once,
                // and the up arrow fades out and stops taking touches immediately.
                myGame.preferences.setGameScreenBottomMenuLocked(true);
                bottomMenuTable.clearActions();
                bottomMenuTable.addAction(Actions.moveTo(0, 0, 0.4f, Interpolation.exp5Out));
                bottomMenuTable.setTouchable(Touchable.enabled);
                bottomMenuArrowUp.clearActions();
                bottomMenuArrowUp.addAction(Actions.fadeOut(0.3f, Interpolation.exp5Out));
                bottomMenuArrowUp.setTouchable(Touchable.disabled);
            }
        });
    }

    private void nextLevelAction() {
        // Next and previous go through loadLevel, which re-enables inputs and reorders the center
        // group before loading.
        loadLevel(AppSpecificUtils.getNextLevel(levelController.getLevelId()));
    }

    private void previousLevelAction() {
        loadLevel(AppSpecificUtils.getPreviousLevel(levelController.getLevelId()));
    }

    private void restartAction() {
        // Restart reloads the same level id directly on the grid, without loadLevel's input
        // enabling and actor reordering.
        levelController.loadLevel(levelController.getLevelId());
    }

    private void undoAction() {
        levelController.undoMove();
    }

    /**
     * With unlimited hints the hint is shown and no count changes. Otherwise a hint is spent only
     * when displayHint reports success. When that spends the last one, the add-more window opens
     * after 0.5 s through taskSchedulerUi; for example, 1 hint, a successful hint, 0 left, then
     * the window 0.5 s later. With none left, the window opens at once.
     */
    private void hintAction() {
        if (myGame.hasUserUnlockedEverythingThroughPurchase()) {
            levelController.displayHint();
            return;
        }

        if (myGame.preferences.getNumberOfHints() > 0) {
            if (levelController.displayHint()) {
                myGame.preferences.setNumberOfHints(myGame.preferences.getNumberOfHints() - 1);
                refreshTopUi();
                if (myGame.preferences.getNumberOfHints() == 0) {
                    taskSchedulerUi.addAction(Actions.delay(0.5f, Actions.run(() -> {
                        myGame.windowsManager.displayWindow(myGame.windowsManager.getAddMoreHintsWindow());
                    })));
                }
            }
        } else {
            myGame.windowsManager.displayWindow(myGame.windowsManager.getAddMoreHintsWindow());
        }
    }

    private void testAction() { }

    /**
     * Never shows anything on desktop. An interstitial needs no unlock purchase, interstitials
     * enabled, a total completion count strictly above the configured minimum, and the ad timer
     * agreeing; the ads service must then report a shown ad. With a minimum of 5, five completions
     * are not enough and six are. Because of short-circuiting, the show request is made only after
     * every earlier check passes.
     */
    private boolean tryToShowAds() {
        boolean adShown = false;

        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (!myGame.hasUserUnlockedEverythingThroughPurchase() &&
                    myGame.isInterstitialEnabled()) {
                if (GlobalConstants.getInstance().interstitialAdConfig.getMinLevelCompleteCountBeforeShowingAds() < AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getLevelStatesMap()) &&
                        myGame.getAdTimer().isTimeToShowInterstitialAd() &&
                        myGame.googleAdsServices.tryToShowInterstitialAd(
                                GlobalConstants.getInstance().interstitialAdConfig.isTwoInterstitialInARow() &&
                                myGame.atLeastOneLevelCompletedDuringSession
                        )
                ) {
                    // After a shown ad, an impression event is logged and the ad timer restarts.
                    // Once the completion threshold is reached, the remove-ads window appears the
                    // first time only, guarded by its shown-once preference.
                    myGame.applicationServices.logFacebookEventAdImpression();
                    myGame.getAdTimer().reset();
                    adShown = true;

                    if (!myGame.preferences.isRemoveAdsPopUpShownOnce() &&
                            AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getLevelStatesMap()) >= GlobalConstants.getInstance().removeAdsWindowConfig.getLevelCompleteThreshold()) {
                        myGame.windowsManager.displayWindow(myGame.windowsManager.getRemoveAdsWindow());
                        myGame.preferences.setRemoveAdsPopUpShownOnce(true);
                    }
                }
            }

            // When only banners are enabled, the same one-time remove-ads window can appear
            // without any interstitial. adShown stays false, so the rating flow may still run on
            // this load.
            if (Gdx.app.getType() != Application.ApplicationType.Desktop &&
                    !myGame.isInterstitialEnabled() &&
                    myGame.isBannerAdsEnabled() &&
                    !myGame.hasUserUnlockedEverythingThroughPurchase() &&
                    !myGame.preferences.isRemoveAdsPopUpShownOnce() &&
                    AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getLevelStatesMap()) >= GlobalConstants.getInstance().removeAdsWindowConfig.getLevelCompleteThreshold()) {

                myGame.windowsManager.displayWindow(myGame.windowsManager.getRemoveAdsWindow());
                myGame.preferences.setRemoveAdsPopUpShownOnce(true);
            }
        }

        return adShown;
    }

    /**
     * Uses one of two branches. The newer flow runs while it is enabled and has never been
     * displayed; it needs a completion this session, status NONE, no display this session, and
     * either the first completion threshold or the play-time threshold met. Raising the displayed
     * count then moves later calls to the legacy branch.
     */
    private void tryToShowRateMeFlow() {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (GlobalConstants.getInstance().rateMeWindowConfig.isRateMeFlowEnabled() &&
                    myGame.preferences.getRateMeWindowDisplayedCount() == 0) {
                if (myGame.atLeastOneLevelCompletedDuringSession &&
                        myGame.preferences.getRateMeFlowStatus() == RateMeFlowWindow.RateMeFlowStatus.NONE &&
                        !myGame.windowsManager.getRateMeFlowWindow().wasShownDuringSession() &&
                        (AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getLevelStatesMap()) >= GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds()[myGame.preferences.getRateMeWindowDisplayedCount()] ||
                                myGame.preferences.getPlayTime() >= GlobalConstants.getInstance().rateMeWindowConfig.getPlayTimeThreshold())
                ) {
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getRateMeFlowWindow());
                    myGame.preferences.setRateMeWindowDisplayedCount(myGame.preferences.getRateMeWindowDisplayedCount() + 1);
                }
            } else {
                if ((myGame.preferences.getLegacyRateMeStatus() == LegacyRateMeStatus.NONE ||
                        myGame.preferences.getLegacyRateMeStatus() == LegacyRateMeStatus.LATER) &&
                        !myGame.windowsManager.getLegacyRateMeWindow().wasShownDuringSession() &&
                        !myGame.windowsManager.getRateMeFlowWindow().wasShownDuringSession()) {
                    // The length check comes before the array index, so it also stops prompts once
                    // every threshold is used. With thresholds of 10, 30 and 60, a displayed count
                    // of 1 needs 30 completions, and after three displays this branch stops.
                    if (myGame.atLeastOneLevelCompletedDuringSession &&
                            myGame.preferences.getRateMeWindowDisplayedCount() < GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds().length &&
                            AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getLevelStatesMap()) >= GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds()[myGame.preferences.getRateMeWindowDisplayedCount()]
                    ) {
                        // Try native rating first
                        if (!myGame.platformServices.tryToRequestReview()) {
                            myGame.windowsManager.displayWindow(myGame.windowsManager.getLegacyRateMeWindow());
                        }

                        myGame.preferences.setRateMeWindowDisplayedCount(myGame.preferences.getRateMeWindowDisplayedCount() + 1);
                    }
                }
            }
        }
    }

    /**
     * Runs once per solved level. It updates the ad and session state, freezes input and timing,
     * saves progress, plays the effects, and queues the next step on taskLevelComplete. The
     * session flag set here feeds the ad and rating checks on the next load.
     */
    public void executeLevelCompleteSequence() {

        System.out.println("LEVEL COMPLETE SEQUENCE");

        myGame.getAdTimer().decrementLevelCounter();
        myGame.atLeastOneLevelCompletedDuringSession = true;

        myGame.gameScreen.disableInputs();
        // Cancelling the press stops a hint tap already in progress from firing after the level is
        // solved. The hint listener is cancelled too, as it is the one that spends the hint.
        hintButton.getClickListener().cancel();
        hintClickListener.cancel();
        stopwatch.pause();

        updateLastPlayedLevel();

        // A level already marked completely solved is never downgraded. Otherwise the state is
        // rewritten: partial if any removal occurred in the move history, complete if not. A later
        // clean solve therefore upgrades a partial level.
        if (myGame.preferences.getLevelStatesMap().get(levelController.getLevelId()) != AppSpecificUtils.LevelState.COMPLETELY_SOLVED) {
            myGame.preferences.getLevelStatesMap().put(levelController.getLevelId(), levelController.getMovesHistory().didARemovalOccur() ? AppSpecificUtils.LevelState.PARTIALLY_SOLVED : AppSpecificUtils.LevelState.COMPLETELY_SOLVED);
            myGame.preferences.savePlayerLevelStateMap(true);
        }

        levelCompleteLightController.executeLevelCompleteAnimation();

        myGame.updateAllAchievements();
        myGame.firebaseServices.logLevelComplete(levelController.getLevelId());

        tutorial.hide();

        myGame.assets.playSound(Assets.soundLevelComplete);

        taskLevelComplete.clearActions();
        // Timeline: the grid pops out 1.8 s after completion, and the next step runs after a
        // further pop-in/out time plus 0.3 s. Clearing first drops any earlier timeline that has
        // not finished.
        taskLevelComplete.addAction(Actions.sequence(Actions.delay(1.8f), Actions.run(levelController::popOutLevel), Actions.delay(Grid.LEVEL_POP_IN_OUT_TIME + 0.3f),
                Actions.run(()->{
                    boolean hasUserSeenGameCompleteMessage = myGame.preferences.isGameCompleteMessageShown();
                    // render repeats this total-completion test when it leaves for the main menu
                    // and passes the result on as its flag.
                    boolean hasUserCompletedGame = AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getLevelStatesMap()) == 12 * 60;

                    // The first time the whole game is complete and its message has not been seen,
                    // the screen goes home instead of loading another level.
                    if (!hasUserSeenGameCompleteMessage && hasUserCompletedGame) {
                        transitionToHome();
                    } else {
                        if (!AppSpecificUtils.isLastLevel(levelController.getLevelId())) {
                            loadLevel(AppSpecificUtils.getNextLevel(levelController.getLevelId()));
                        } else {
                            // After the last level, the same level is reloaded behind the levels
                            // window, which opens on its pack overview.
                            loadLevel(levelController.getLevelId());
                            myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
                            myGame.windowsManager.getLevelsWindow().transitionToPacksView(true);
                        }
                    }
                })
        ));
    }

    /**
     * Saves the next level as last played, so a later resume starts after the one just solved; the
     * last level saves itself.
     */
    private void updateLastPlayedLevel() {
        if(!AppSpecificUtils.isLastLevel(levelController.getLevelId())) {
            myGame.preferences.setLastPlayedLevel(AppSpecificUtils.getNextLevel(levelController.getLevelId()));
        } else {
            myGame.preferences.setLastPlayedLevel(levelController.getLevelId());
        }
    }

    /**
     * Starts leaving the screen. It drops pending UI tasks such as a delayed add-more-hints
     * window, blocks input, closes every window, fades both bars over 0.5 s and then hides them,
     * and pops the grid out quickly. The switch itself happens in render.
     */
    public void transitionToHome() {

        Gdx.app.log(TAG, "TRANSITION TO HOME.");

        uiGroup.setTouchable(Touchable.enabled);
        taskSchedulerUi.clearActions();
        disableInputs();
        myGame.windowsManager.closeAllWindows();

        Actor[] actors = { topUiGroup, bottomUiGroup };
        for (Actor  a: actors) {
            a.addAction(Actions.sequence(Actions.fadeOut(0.5f, Interpolation.fade), Actions.visible(false)));
        }

        tutorial.hide();
        levelController.popOutLevelFast();

        transitionToHomeInitiated = true;
        // The delay is 1.1 times the fast pop-out time plus 0.3 s, which gives the grid's pop-out
        // time to finish before render may switch screens.
        taskSchedulerUi.addAction(Actions.delay(Grid.LEVEL_POP_IN_OUT_FAST_TIME * 1.1f + 0.3f, Actions.run(() -> {
            readyToSwitchToAnimatedSplashScreen = true;
        })));
    }

    public Grid getLevelController() {
        return levelController;
    }

    public Tutorial getTutorial() { return tutorial; }

    @Override
    public void backAction() {
        // With windows open, back closes the front window except in two cases. The locked-pack
        // window sends the player home instead, and so does a consent window once a consent status
        // other than UNKNOWN is stored. With no windows open, back goes home.
        if (myGame.windowsManager.getOpenWindows().size > 0) {
            if (!(myGame.windowsManager.getWindowFront() instanceof LevelPackLockedWindow) &&
                    (!(myGame.windowsManager.getWindowFront() instanceof GDPRConsentWindow) ||
                    myGame.preferences.getGdprConsentStatus().equals(GDPRStatus.UNKNOWN.value))) {
                myGame.windowsManager.closeWindowFront();
            } else {
                transitionToHome();
            }
        } else {
            transitionToHome();
        }
    }

    @Override
    public void render(float delta) {
        // logische game updates
        taskLevelComplete.act(delta);
        taskSchedulerUi.act(delta);

        // Time spent while the screen is blurred behind an overlay does not count on the
        // stopwatch.
        if (myGame.screenRenderer.isUnblurred()) {
            stopwatch.update(delta);
        }

        super.render(delta);

        if (animateOnShow) {

            currentTransitionTime += delta;
            // Progress is elapsed time over 0.5 s. The final frame can overshoot past 1, and
            // clamping holds the bars at rest. At 0.25 s the progress is 0.5: fade gives 0.5 and
            // exp5Out gives about 0.85, so the bars move faster than they fade in.
            float moveInterp = MathUtils.clamp(MOVE_INTERPOLATION.apply(currentTransitionTime / TRANSITION_TIME), 0f, 1f);
            float fadeInterp = MathUtils.clamp(FADE_INTERPOLATION.apply(currentTransitionTime / TRANSITION_TIME), 0f, 1f);

            // The top group starts one height above the center group's top edge and settles with
            // its bottom on that edge. The bottom group rises from minus its height to 0.
            topUiGroup.setPosition(topUiGroup.getX(), centerUiGroup.getY(Align.top) + topUiGroup.getHeight() - topUiGroup.getHeight() * moveInterp);
            bottomUiGroup.setPosition(bottomUiGroup.getX(),  -bottomUiGroup.getHeight() + moveInterp * (bottomUiGroup.getHeight()));

            topUiGroup.getColor().a = fadeInterp;
            bottomUiGroup.getColor().a = fadeInterp;

            // Touch is re-enabled only when the animation ends, so taps during the slide do not
            // reach the bars.
            if (currentTransitionTime >= TRANSITION_TIME) {
                animateOnShow = false;
                topUiGroup.setTouchable(Touchable.enabled);
                bottomUiGroup.setTouchable(Touchable.enabled);
            }
        }

        // Both bars must have finished their fade-out and become invisible, and every window must
        // be closed, before the screen is left.
        if (readyToSwitchToAnimatedSplashScreen
                && myGame.windowsManager.getOpenWindows().size == 0
                && !topUiGroup.isVisible()
                && !bottomUiGroup.isVisible()) {

            // Both flags are cleared before switching so the switch fires only once. The main menu
            // gets true only on the first full completion whose message has not yet been seen.
            transitionToHomeInitiated = false;
            readyToSwitchToAnimatedSplashScreen = false;

            boolean hasUserSeenGameCompleteMessage = myGame.preferences.isGameCompleteMessageShown();
            boolean hasUserCompletedGame = AppSpecificUtils.getTotalLevelCompleteCount(myGame.preferences.getLevelStatesMap()) == 12 * 60;

            myGame.transitionToMainMenuScreen(!hasUserSeenGameCompleteMessage && hasUserCompletedGame);
        }
    }

    @Override
    public void checkInputs() {
        super.checkInputs();

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Desktop keys mirror the on-screen actions. All except Escape, which super handles,
            // work only while the screen is unblurred.
            if (myGame.screenRenderer.isUnblurred()) {
                if (Gdx.input.isKeyJustPressed(Input.Keys.R)) restartAction();
                if (Gdx.input.isKeyJustPressed(Input.Keys.U)) undoAction();
                if (Gdx.input.isKeyJustPressed(Input.Keys.T)) testAction();

                if (Gdx.input.isKeyJustPressed(Input.Keys.H)) hintAction();
                // The N and P keys respect the same first- and last-level limits as the on-screen
                // arrows by checking their touchability.
                if (Gdx.input.isKeyJustPressed(Input.Keys.N) && rightArrow.isTouchable()) nextLevelAction();
                if (Gdx.input.isKeyJustPressed(Input.Keys.P) && leftArrow.isTouchable()) previousLevelAction();
            }
        }
    }

    /**
     * Re-reads the hint count and purchase state into the top bar and repositions it.
     */
    public void refreshConfig() {
        refreshTopUi();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void show() {
        super.show();
        myGame.tryToShowConsentPopUps();
        // Re-adding the grid moves it to the end of the center group's children, so it draws above
        // anything added there since.
        centerUiGroup.addActor(levelController);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
