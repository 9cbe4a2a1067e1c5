/*
 * Builds and animates the main menu: a row of five title letter images in the top group, two
 * quick-play buttons (classic and wormhole) in the center group, a row of levels, store and
 * settings buttons under them, and a more-games folder button in the bottom group. The constructor
 * lays everything out once and records each button's resting Y, so startEntranceSequence can drop
 * every button half its height lower and slide it back up with staggered fades. A quick-play click
 * calls exitSequence, which disables input, fades everything out and schedules a flag on a hidden
 * actor. render advances that actor, and tryToSwitchToGameScreen reads the flag and moves to the
 * game screen with the stored level. Listeners for localization, store and more-games changes
 * re-run the matching refresh methods.
 */
package com.miriro.orixo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.customButtons.MyImageTextButton;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.library.MoreGames;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.IAPManager;
import com.miriro.orixo.utils.listeners.StoreListener;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

/**
 * BaseScreen supplies myGame and the topUiGroup, centerUiGroup and bottomUiGroup containers that
 * the three initializers fill.
 */
public class MainMenuScreen extends BaseScreen {
    /**
     * Used as the tag for every Gdx.app.log call in this screen.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Makes exitSequence run only once, so repeated taps during the fade-out cannot restart it;
     * only resetToDefault clears it.
     */
    private boolean exitSequenceStarted;
    /**
     * Level file name picked by the last quick-play click; if still null when the switch happens,
     * tryToSwitchToGameScreen falls back to the first level.
     */
    private String levelToLoad;
    //set at the end of the exit sequence, switches to the game screen
    private boolean readyToSwitchScreen;
    /**
     * A bare Actor that is never added to a stage and is used only to run timed actions; render
     * calls its act itself so its delayed action can set readyToSwitchScreen.
     */
    private Actor taskSchedulerUi;
    private ImageButton levelsButton;
    /**
     * Each "FinalY" field holds a button's resting Y, read right after positioning; the entrance
     * animation always moves the button back to this value.
     */
    private float levelsButtonFinalY;
    private ImageButton storeButton;
    private float storeButtonFinalY;
    private ImageButton settingsButton;
    private float settingsButtonFinalY;
    private Image O1;
    private Image R;
    private Image I;
    private Image X;
    private Image O2;
    /**
     * The five title images in left-to-right order; the entrance and exit loops use this order to
     * stagger fade durations.
     */
    private Array<Image> titleLetters;
    /**
     * Table that lays the title letters out in one row; it ignores touch so it never blocks input.
     */
    private Table orixoGroup;
    private MyImageTextButton quickPlayButtonClassic;
    private Label quickPlayButtonClassicLevelLabel;
    private float quickPlayClassicButtonFinalY;
    /**
     * Added to the wormhole button only when the remote flag is on and no wormhole level has been
     * completed yet.
     */
    private Label newLabel;
    private MyImageTextButton quickPlayButtonWormhole;
    private Label quickPlayButtonWormholeLevelLabel;
    private float quickPlayWormholeButtonFinalY;
    private float moreGamesFinalY;

    /**
     * The center and bottom groups must be built after the middle group, because the bottom button
     * row is placed relative to quickPlayButtonWormhole's Y. refreshLocalization must run after
     * all the labels it styles exist.
     */
    public MainMenuScreen(Orixo orixo, boolean boostPerformance) {
        super(orixo,
                new ScreenProperties.Builder()
                        .setBottomGroupRatio(0.25F)
                        .setCenterGroupRatio(0.5F)
                        .setTopGroupRatio(0.25F)
                        .setBottomGroupExtraHeightRatio(0.3F)
                        .setCenterGroupExtraHeightRatio(0.40F)
                        .setTopGroupExtraHeightRatio(0.3F)
                        .build()
        );

        // Created before any initializer, since resetToDefault and exitSequence use it.
        taskSchedulerUi = new Actor();

        // Achievements are refreshed here only when the game reports no check this session; this
        // constructor does not set that flag.
        if (!myGame.didCheckAchievementDuringSession) {
            myGame.updateAllAchievements();
        }

        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        unlockLevelPacksIfUserPlayedLevelInThem();

        // The listener is registered first, then refreshLocalization runs once directly to apply
        // the current language before any change event arrives.
        registerLocalizationListener();
        refreshLocalization();
        tryToShowMyAdvertisePopup();
    }

    /**
     * Convenience overload that passes false for boostPerformance.
     */
    public MainMenuScreen(Orixo orixo) {
        this(orixo, false);
    }

    /**
     * Cancels pending actions, including a scheduled screen switch on taskSchedulerUi, and sets
     * every animated actor's alpha to 0. Actions.fadeIn only animates from the current alpha to 1,
     * so without this a later startEntranceSequence would show no fade. Touchability and Y are
     * left as they are; startEntranceSequence sets both again. Clearing both flags lets a new exit
     * sequence start.
     */
    public void resetToDefault() {
        taskSchedulerUi.clearActions();
        quickPlayButtonClassic.clearActions();
        quickPlayButtonWormhole.clearActions();
        levelsButton.clearActions();
        storeButton.clearActions();
        settingsButton.clearActions();
        myGame.moreGames.getFolderButton().clearActions();
        quickPlayButtonClassic.getColor().a = 0.0F;
        quickPlayButtonWormhole.getColor().a = 0.0F;
        levelsButton.getColor().a = 0.0F;
        settingsButton.getColor().a = 0.0F;
        storeButton.getColor().a = 0.0F;
        myGame.moreGames.getFolderButton().getColor().a = 0.0F;
        for (Image letter : titleLetters) {
            letter.getColor().a = 0.0F;
        }
        exitSequenceStarted = false;
        readyToSwitchScreen = false;
    }

    private void registerLocalizationListener() {
        // The method reference makes every language change re-run refreshLocalization on this
        // screen.
        myGame.localizationManager.addListener(this::refreshLocalization);
    }

    /**
     * Swaps fonts on the styles that are shared in place, then calls setStyle with the same object
     * so each widget re-reads the new font. Text comes from the current bundle. The two level
     * labels take only a font here; their text is built in refreshLevelLabels.
     */
    private void refreshLocalization() {
        quickPlayButtonClassic.getStyle().font = myGame.localizationManager.getLargeFont();
        quickPlayButtonClassic.setStyle(quickPlayButtonClassic.getStyle());
        quickPlayButtonClassic.setText(myGame.localizationManager.getBundle().get(MyBundle.CLASSIC_LABEL.value));

        quickPlayButtonWormhole.getStyle().font = myGame.localizationManager.getLargeFont();
        quickPlayButtonWormhole.setStyle(quickPlayButtonWormhole.getStyle());
        quickPlayButtonWormhole.setText(myGame.localizationManager.getBundle().get(MyBundle.WORMHOLE_LABEL.value));

        newLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        newLabel.setStyle(newLabel.getStyle());
        newLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.NEW.value));

        quickPlayButtonClassicLevelLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        quickPlayButtonClassicLevelLabel.setStyle(quickPlayButtonClassicLevelLabel.getStyle());

        quickPlayButtonWormholeLevelLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        quickPlayButtonWormholeLevelLabel.setStyle(quickPlayButtonWormholeLevelLabel.getStyle());

        refreshLevelLabels();
    }

    /**
     * Parses the stored paid-pack string into a map and marks a paid pack as owned if any of its
     * levels is partially or completely solved. Example: a pack-4 level with PARTIALLY_SOLVED sets
     * CLASSIC_PAID_PACK_2 to true. Entries are only ever set to true, never false, and levels in
     * packs other than 3, 4 and 5 change nothing. The map is written back on every call, even when
     * nothing changed.
     */
    private void unlockLevelPacksIfUserPlayedLevelInThem() {
        ArrayMap<String, Boolean> paidPacksStates = AppSpecificUtils.paidPacksStatesFromString(myGame.preferences.getPaidPacksStates());
        for (ObjectMap.Entry<String, AppSpecificUtils.LevelState> entry : myGame.preferences.getLevelStatesMap().entries()) {
            AppSpecificUtils.LevelState levelState = entry.value;
            // Any other level state skips the entry, so unsolved levels unlock nothing.
            if (levelState == AppSpecificUtils.LevelState.COMPLETELY_SOLVED || levelState == AppSpecificUtils.LevelState.PARTIALLY_SOLVED) {
                if (AppSpecificUtils.getPackFromLevelFileName(entry.key).getIdAsInt() == 3) {
                    //the third pack is the first paid pack
                    paidPacksStates.put(IAPManager.IAP.CLASSIC_PAID_PACK_1.getIdentifier(), true);
                } else if (AppSpecificUtils.getPackFromLevelFileName(entry.key).getIdAsInt() == 4) {
                    //the fourth pack is the second paid pack
                    paidPacksStates.put(IAPManager.IAP.CLASSIC_PAID_PACK_2.getIdentifier(), true);
                } else if (AppSpecificUtils.getPackFromLevelFileName(entry.key).getIdAsInt() == 5) {
                    //the fifth pack is the third paid pack
                    paidPacksStates.put(IAPManager.IAP.CLASSIC_PAID_PACK_3.getIdentifier(), true);
                }
            }
        }
        myGame.preferences.setPaidPacksState(AppSpecificUtils.paidPackStatesToString(paidPacksStates));
    }

    //TOP
    public void initializeTopGroup() {
        O1 = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.O)), Scaling.fit);
        R = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.R)), Scaling.fit);
        I = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.I)), Scaling.fit);
        X = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.X)), Scaling.fit);
        O2 = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.O)), Scaling.fit);

        orixoGroup = new Table();
        orixoGroup.setTouchable(Touchable.disabled);
        orixoGroup.add(O1).padRight(-80.0F);
        orixoGroup.add(R);
        orixoGroup.add(I).padRight(-60.0F).padLeft(-60.0F);
        orixoGroup.add(X).padRight(-100.0F);
        orixoGroup.add(O2);
        orixoGroup.pack();
        orixoGroup.setPosition(topUiGroup.getWidth() / 2.0F, 0, Align.bottom);
        topUiGroup.addActor(orixoGroup);

        titleLetters = new Array<>();
        titleLetters.addAll(O1, R, I, X, O2);
        // Scale is applied when drawing, not in Table layout, so each letter shrinks to 0.7 around
        // its own center and keeps its slot in the row.
        for (Image letter : titleLetters) {
            letter.setOrigin(Align.center);
            letter.setScale(0.7F);
        }
    }

    //MIDDLE
    private void initializeMiddleGroup() {
        TextureRegionDrawable playImage = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.PLAY_IMAGE));
        TextureRegionDrawable buttonBackground = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_QUICK_PLAY_BACKGROUND));
        quickPlayButtonClassicLevelLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        quickPlayButtonClassicLevelLabel.setTouchable(Touchable.disabled);
        // After drawing, copies the button's current font color into the level label's style, so
        // the small level text follows the button's text color each frame.
        quickPlayButtonClassic = new MyImageTextButton("", myGame.localizationManager.getLargeFont(), playImage, buttonBackground) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                quickPlayButtonClassicLevelLabel.getStyle().fontColor = getFontColor();
            }
        };
        quickPlayButtonClassic.setBackgroundColor(myGame.colorTheme.CLASSIC_MAIN_UI_COLOR);
        // Tints the button's own actor color to full lightness and halves its saturation, separate
        // from the background color set just above.
        ColorUtils.setLightness(quickPlayButtonClassic.getColor(), 1.0F);
        ColorUtils.scaleSaturation(quickPlayButtonClassic.getColor(), 0.5F);
        quickPlayButtonClassic.getLabel().setFontScale(0.7F);
        // The 130 right padding and the 100-wide icon with 70 left padding leave the expanded
        // label cell centered in the space right of the icon.
        quickPlayButtonClassic.getLabelCell().padRight(130.0F).expandX().align(Align.center);
        quickPlayButtonClassic.getImageCell().size(100.0F);
        quickPlayButtonClassic.getImageCell().padLeft(70.0F);
        quickPlayButtonClassic.align(Align.left);
        // The label cell's actor is replaced by a vertical group holding the mode name above the
        // level label, so both lines sit in the button's label slot.
        VerticalGroup classicLabels = new VerticalGroup();
        Cell classicLabelCell = quickPlayButtonClassic.getLabelCell();
        classicLabels.align(Align.center);
        classicLabels.addActor(quickPlayButtonClassic.getLabel());
        classicLabels.addActor(quickPlayButtonClassicLevelLabel);
        classicLabelCell.setActor(classicLabels);
        // pack resizes the button to the new two-line content before it is positioned, so the
        // positions below use its final size.
        quickPlayButtonClassic.pack();
        quickPlayButtonClassic.invalidate();
        // Bottom-aligned 15 units above the group's center, while the wormhole button is
        // top-aligned 15 units below it, which leaves a 30-unit gap between the two.
        quickPlayButtonClassic.setPosition(centerUiGroup.getWidth() / 2.0F, centerUiGroup.getHeight() / 2.0F + 15, Align.bottom);
        quickPlayClassicButtonFinalY = quickPlayButtonClassic.getY();
        centerUiGroup.addActor(quickPlayButtonClassic);
        quickPlayButtonClassic.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // An empty last-played value means classic has never been played, so the first
                // classic level is loaded.
                exitSequence(myGame.preferences.getLastPlayedClassicLevel().isEmpty() ? AppSpecificUtils.getFirstClassicLevel() : myGame.preferences.getLastPlayedClassicLevel());
            }
        });

        //new label on the wormhole button
        newLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        // Coordinates are in the button's local space: the badge's top-right corner sits 62 units
        // from the button's right edge and 53 from its top.
        newLabel.setAlignment(Align.topRight);
        newLabel.setTouchable(Touchable.disabled);
        newLabel.setFontScale(0.9F);
        quickPlayButtonWormholeLevelLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        quickPlayButtonWormholeLevelLabel.setTouchable(Touchable.disabled);
        quickPlayButtonWormhole = new MyImageTextButton("", myGame.localizationManager.getLargeFont(), playImage, buttonBackground) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                newLabel.getStyle().fontColor = getFontColor();
                quickPlayButtonWormholeLevelLabel.getStyle().fontColor = getFontColor();
            }
        }
                ;
        quickPlayButtonWormhole.setBackgroundColor(myGame.colorTheme.WORMHOLE_MAIN_UI_COLOR);
        ColorUtils.setLightness(quickPlayButtonWormhole.getColor(), 1.0F);
        ColorUtils.scaleSaturation(quickPlayButtonWormhole.getColor(), 0.5F);
        quickPlayButtonWormhole.getLabel().setFontScale(0.7F);
        quickPlayButtonWormhole.getLabelCell().padRight(130.0F).expandX().align(Align.center);
        quickPlayButtonWormhole.getImageCell().size(100.0F);
        quickPlayButtonWormhole.getImageCell().padLeft(70.0F);
        quickPlayButtonWormhole.align(Align.left);
        VerticalGroup wormholeLabels = new VerticalGroup();
        Cell wormholeLabelCell = quickPlayButtonWormhole.getLabelCell();
        wormholeLabels.align(Align.center);
        wormholeLabels.addActor(quickPlayButtonWormhole.getLabel());
        wormholeLabels.addActor(quickPlayButtonWormholeLevelLabel);
        wormholeLabelCell.setActor(wormholeLabels);
        quickPlayButtonWormhole.pack();
        quickPlayButtonWormhole.invalidate();
        // The badge is only shown while zero wormhole levels are complete. Because this check runs
        // only at construction, the badge stays until the screen is rebuilt.
        if (GlobalConstants.getInstance().wormholeConfig.isShowNewLabelQuickPlayButton() && AppSpecificUtils.getWormholeLevelCompleteCount(myGame.preferences.getLevelStatesMap()) == 0) {
            quickPlayButtonWormhole.addActor(newLabel);
            newLabel.setPosition(quickPlayButtonWormhole.getWidth() - 62, quickPlayButtonWormhole.getHeight() - 53, Align.topRight);
        }
        quickPlayButtonWormhole.setPosition(centerUiGroup.getWidth() / 2.0F, centerUiGroup.getHeight() / 2.0F - 15, Align.top);
        quickPlayWormholeButtonFinalY = quickPlayButtonWormhole.getY();
        centerUiGroup.addActor(quickPlayButtonWormhole);
        quickPlayButtonWormhole.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // Same fallback as the classic button: an empty last-played wormhole level loads
                // the first wormhole level.
                exitSequence(myGame.preferences.getLastPlayedWormholeLevel().isEmpty() ? AppSpecificUtils.getFirstWormholeLevel() : myGame.preferences.getLastPlayedWormholeLevel());
            }
        });
    }


    //BOTTOM
    //Levels, Store, Settings
    public void initializeBottomGroup() {
        TextureRegionDrawable levelsImage = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_LEVELS));
        TextureRegionDrawable storeImage = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_STORE));
        TextureRegionDrawable settingsImage = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_SETTINGS));

        levelsButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(levelsImage, null).build());
        storeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(storeImage, null).build());
        settingsButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder().setImage(settingsImage, null).build());
        levelsButton.setPosition(bottomUiGroup.getWidth() / 2.0F - levelsButton.getWidth() - 35.0F, quickPlayButtonWormhole.getY() - 40.0F, Align.top);
        storeButton.setPosition(bottomUiGroup.getWidth() / 2.0F, quickPlayButtonWormhole.getY() - 40.0F, Align.top);
        settingsButton.setPosition(bottomUiGroup.getWidth() / 2.0F + settingsButton.getWidth() + 35.0F, quickPlayButtonWormhole.getY() - 40.0F, Align.top);
        levelsButtonFinalY = levelsButton.getY();
        storeButtonFinalY = storeButton.getY();
        settingsButtonFinalY = settingsButton.getY();
        // Bottom-right corner of bottomUiGroup, inset 40 units plus the device safe insets, so
        // notches and rounded corners do not cover it.
        myGame.moreGames.getFolderButton().setPosition(bottomUiGroup.getWidth() - 40.0F - myGame.applicationServices.getSafeInsetRight(), myGame.applicationServices.getSafeInsetBottom() + 40, Align.bottomRight);
        moreGamesFinalY = myGame.moreGames.getFolderButton().getY();

        levelsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getLevelsWindow());
                // The levels window is shown first and then told to switch to its packs view.
                myGame.windowsManager.getLevelsWindow().transitionToPacksView(true);
            }
        });
        storeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }
        });
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.displayWindow(myGame.windowsManager.getSettingsWindow());
            }
        });


        //more games area
        updateMoreGamesButton();
        myGame.moreGames.getFolderButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The visibility rule is checked again at click time, so a tap that arrives before
                // the button is removed still does nothing when the rule fails.
                boolean noAdsOnAndroid = myGame.preferences.isNoAdsActivated() && Gdx.app.getType().equals(Application.ApplicationType.Android);
                if (myGame.moreGames.isSetup() && !noAdsOnAndroid) {
                    myGame.assets.playSound(Assets.soundClick);
                    myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGamesFolder");
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getMoreGamesWindow());
                }
            }
        });
        // Keeps the button's presence in step when the more-games data finishes setting up or
        // changes.
        myGame.moreGames.addListener(new MoreGames.MoreGamesListener() {
            @Override
            public void onSetupChange() {
                updateMoreGamesButton();
            }
        });

        // A purchase or restore can turn on no-ads, which on Android must hide the folder button.
        // The super calls keep the base StoreListener behaviour.
        myGame.iapManager.addListener(new StoreListener() {
            @Override
            public void handleRestore(Transaction[] transactions) {
                super.handleRestore(transactions);
                updateMoreGamesButton();
            }

            @Override
            public void handlePurchase(Transaction transaction) {
                super.handlePurchase(transaction);
                updateMoreGamesButton();
            }
        });

        centerUiGroup.addActor(levelsButton);
        centerUiGroup.addActor(storeButton);
        centerUiGroup.addActor(settingsButton);
    }

    /**
     * The button is shown only when more-games is set up and the app is not an Android build with
     * no-ads active. For example, no-ads on desktop still shows it. addActor reparents the button,
     * so calling this repeatedly does not duplicate it.
     */
    private void updateMoreGamesButton() {
        boolean noAdsOnAndroid = myGame.preferences.isNoAdsActivated() && Gdx.app.getType().equals(Application.ApplicationType.Android);
        if (myGame.moreGames.isSetup() && !noAdsOnAndroid) {
            bottomUiGroup.addActor(myGame.moreGames.getFolderButton());
        } else {
            bottomUiGroup.removeActor(myGame.moreGames.getFolderButton());
        }
    }

    //ENTRANCE SEQUENCE
    public void startEntranceSequence() {
        Gdx.app.log(TAG, "Splash screen entrance sequence initiated.");
        float time = 0.0F;
        for (Image letter : titleLetters) {
            letter.clearActions();
            letter.addAction(Actions.fadeIn(0.7F + time * 0.5F, Interpolation.fade));
            time++;
        }
        quickPlayButtonClassic.clearActions();
        quickPlayButtonWormhole.clearActions();
        levelsButton.clearActions();
        storeButton.clearActions();
        settingsButton.clearActions();
        myGame.moreGames.getFolderButton().clearActions();
        quickPlayButtonClassic.setTouchable(Touchable.enabled);
        quickPlayButtonWormhole.setTouchable(Touchable.enabled);
        levelsButton.setTouchable(Touchable.enabled);
        storeButton.setTouchable(Touchable.enabled);
        settingsButton.setTouchable(Touchable.enabled);
        myGame.moreGames.getFolderButton().setTouchable(Touchable.enabled);
        myGame.disableRemoteConfigRefresh();
        // The button is lowered before its action is built, and moveTo reads getX now; only Y is
        // animated.
        quickPlayButtonClassic.setY(quickPlayClassicButtonFinalY - quickPlayButtonClassic.getHeight() / 2.0F);
        quickPlayButtonClassic.addAction(Actions.sequence(
                Actions.delay(0.0F),
                Actions.parallel(
                        Actions.fadeIn(0.7F, Interpolation.fade),
                        Actions.moveTo(quickPlayButtonClassic.getX(), quickPlayClassicButtonFinalY, 0.7F, Interpolation.pow3Out))
        ));
        quickPlayButtonWormhole.setY(quickPlayWormholeButtonFinalY - quickPlayButtonWormhole.getHeight() / 2.0F);
        quickPlayButtonWormhole.addAction(Actions.sequence(
                Actions.delay(0.2F),
                Actions.parallel(
                        Actions.fadeIn(0.7F, Interpolation.fade),
                        Actions.moveTo(quickPlayButtonWormhole.getX(), quickPlayWormholeButtonFinalY, 0.7F, Interpolation.pow3Out))
        ));
        levelsButton.setY(levelsButtonFinalY - levelsButton.getHeight() / 2.0F);
        levelsButton.addAction(Actions.sequence(
                Actions.delay(0.4F),
                Actions.parallel(
                        Actions.fadeIn(0.7F, Interpolation.fade),
                        Actions.moveTo(levelsButton.getX(), levelsButtonFinalY, 0.7F, Interpolation.pow3Out))
        ));
        storeButton.setY(storeButtonFinalY - storeButton.getHeight() / 2.0F);
        storeButton.addAction(Actions.sequence(
                Actions.delay(0.6F),
                Actions.parallel(
                        Actions.fadeIn(0.7F, Interpolation.fade),
                        Actions.moveTo(storeButton.getX(), storeButtonFinalY, 0.7F, Interpolation.pow3Out))
        ));
        settingsButton.setY(settingsButtonFinalY - settingsButton.getHeight() / 2.0F);
        settingsButton.addAction(Actions.sequence(
                Actions.delay(0.8F),
                Actions.parallel(
                        Actions.fadeIn(0.7F, Interpolation.fade),
                        Actions.moveTo(settingsButton.getX(), settingsButtonFinalY, 0.7F, Interpolation.pow3Out))
        ));
        myGame.moreGames.getFolderButton().setY(moreGamesFinalY - myGame.moreGames.getFolderButton().getHeight() / 2.0F);
        myGame.moreGames.getFolderButton().addAction(Actions.sequence(
                Actions.delay(1.0F),
                Actions.parallel(
                        Actions.fadeIn(0.7F, Interpolation.fade),
                        Actions.moveTo(myGame.moreGames.getFolderButton().getX(), moreGamesFinalY, 0.7F, Interpolation.pow3Out))
        ));
    }

    /**
     * Runs once until resetToDefault. Letters fade out in reverse stagger: the first letter takes
     * 4 × 0.1 + 0.7 = 1.1 seconds and the last takes 0.7. Buttons fade in the opposite order from
     * the entrance, with settings and the folder first and classic last, ending at 0.4 + 0.3 = 0.7
     * seconds. Input is disabled first so no second click or window opens during the fade.
     */
    public void exitSequence(String levelToLoad) {
        if (!exitSequenceStarted) {
            this.levelToLoad = levelToLoad;
            exitSequenceStarted = true;
            Gdx.app.log(TAG, "Exit sequence initiated, trying to switch to mainMenuScreen.");

            int time = titleLetters.size - 1;
            for (Image letter : titleLetters) {
                letter.clearActions();
                letter.addAction(Actions.fadeOut(time * 0.1F + 0.7F, Interpolation.fade));
                time--;
            }

            quickPlayButtonClassic.clearActions();
            quickPlayButtonWormhole.clearActions();
            levelsButton.clearActions();
            storeButton.clearActions();
            settingsButton.clearActions();
            myGame.moreGames.getFolderButton().clearActions();
            quickPlayButtonClassic.setTouchable(Touchable.disabled);
            quickPlayButtonWormhole.setTouchable(Touchable.disabled);
            levelsButton.setTouchable(Touchable.disabled);
            storeButton.setTouchable(Touchable.disabled);
            settingsButton.setTouchable(Touchable.disabled);
            myGame.moreGames.getFolderButton().setTouchable(Touchable.disabled);

            quickPlayButtonClassic.addAction(Actions.sequence(Actions.delay(0.4F), Actions.fadeOut(0.3F, Interpolation.fade)));
            quickPlayButtonWormhole.addAction(Actions.sequence(Actions.delay(0.3F), Actions.fadeOut(0.3F, Interpolation.fade)));
            levelsButton.addAction(Actions.sequence(Actions.delay(0.2F), Actions.fadeOut(0.3F, Interpolation.fade)));
            storeButton.addAction(Actions.sequence(Actions.delay(0.1F), Actions.fadeOut(0.3F, Interpolation.fade)));
            settingsButton.addAction(Actions.sequence(Actions.delay(0.0F), Actions.fadeOut(0.3F, Interpolation.fade)));
            myGame.moreGames.getFolderButton().addAction(Actions.sequence(Actions.delay(0.0F), Actions.fadeOut(0.3F, Interpolation.fade)));
            // With five letters, delay = max(0.1 × 4 + 0.7, 0.6) = 1.1 seconds, which matches the
            // longest letter fade, so the switch waits until every fade has finished.
            float delay = Math.max(0.1F * (titleLetters.size - 1) + 0.7F, 0.6F);
            taskSchedulerUi.addAction(
                    Actions.delay(delay,
                            Actions.run(() ->
                                    readyToSwitchScreen = true)
                    )
            );
        }
    }


    @Override
    public void backAction() {
        // Back closes the front window if any is open. Otherwise desktop asks through the exit
        // window and Android quits right away; other platforms do nothing.
        if (myGame.windowsManager.getOpenWindows().size > 0) {
            myGame.windowsManager.closeWindowFront();
        } else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
            myGame.windowsManager.displayWindow(myGame.windowsManager.getExitWindow());
        } else if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            Gdx.app.exit();
        }
    }

    /**
     * Moves the shared color theme to the main-menu theme each time the screen is shown; the false
     * argument is passed through to transitionThemeTo.
     */
    private void refreshBackground() {
        //update orixo theme
        myGame.colorTheme.transitionThemeTo(GlobalConstants.MAIN_MENU_THEME, false);
    }

    /**
     * Uses the same empty-string fallbacks as the click handlers, so each label names the level
     * its button will load: the pack's Roman numeral, a dash, then the level part of the file
     * name.
     */
    private void refreshLevelLabels() {
        String classicLevel = myGame.preferences.getLastPlayedClassicLevel().isEmpty() ? AppSpecificUtils.getFirstClassicLevel() : myGame.preferences.getLastPlayedClassicLevel();
        String wormholeLevel = myGame.preferences.getLastPlayedWormholeLevel().isEmpty() ? AppSpecificUtils.getFirstWormholeLevel() : myGame.preferences.getLastPlayedWormholeLevel();
        quickPlayButtonClassicLevelLabel.setText(AppSpecificUtils.getPackFromLevelFileName(classicLevel).getDisplayedNumberRoman() + " - " + AppSpecificUtils.getLevelFromLevelFileName(classicLevel));
        quickPlayButtonWormholeLevelLabel.setText(AppSpecificUtils.getPackFromLevelFileName(wormholeLevel).getDisplayedNumberRoman() + " - " + AppSpecificUtils.getLevelFromLevelFileName(wormholeLevel));
    }

    /**
     * taskSchedulerUi belongs to no stage, so it must be advanced here; the switch check follows
     * in the same frame its delayed action completes.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        taskSchedulerUi.act(delta);
        tryToSwitchToGameScreen();
    }

    public void showGameCompleteWindow() {
        myGame.windowsManager.displayWindow(myGame.windowsManager.getGameCompleteWindow());
        myGame.preferences.setIsGameCompleteMessageShown(true);
    }

    /**
     * The flag and pending actions are cleared before the transition so it starts only once.
     * Leaving the menu for a level also marks the app as opened before.
     */
    private void tryToSwitchToGameScreen() {
        if (readyToSwitchScreen) {
            taskSchedulerUi.clearActions();
            readyToSwitchScreen = false;
            myGame.preferences.setIsFirstTimeOpenApp(false);
            myGame.transitionToGameScreen(levelToLoad == null ? AppSpecificUtils.getFirstLevel() : levelToLoad);
        }
    }

    /**
     * The theme and level labels are refreshed on every show, because the last-played levels can
     * change while the game screen is active.
     */
    @Override
    public void show() {
        super.show();
        refreshBackground();
        refreshLevelLabels();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
        super.dispose();
    }

}
