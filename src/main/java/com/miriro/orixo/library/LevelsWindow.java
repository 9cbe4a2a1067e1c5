/*
 * Builds a two-page level picker: one page lists the pack buttons under a classic and a wormhole
 * heading, and the other shows 80 numbered level buttons for the chosen pack. Both pages sit side
 * by side in a clipped group and slide horizontally when the view changes. The constructor creates
 * every actor once and attaches click listeners from a shared map; reconstruct re-lays out both
 * pages. Clicking a pack either opens its levels or starts a store purchase. A store listener
 * refreshes pack states and animates the unlocked pack. Selection highlighting depends on
 * setSelectedLevel having recorded the level in play.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.components.PackInfo;
import com.miriro.orixo.customButtons.LevelButton;
import com.miriro.orixo.customButtons.MyTextButton;
import com.miriro.orixo.customButtons.PackButton;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.enums.PackType;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.IAPManager;
import com.miriro.orixo.utils.listeners.StoreListener;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

public class LevelsWindow extends AbstractWindow {

    // LAYOUT COMPONENTS
    private Label title;

    private ImageButton backButton;

    /**
     * Duration in seconds of the horizontal slide between the two pages, passed to moveToAligned.
     */
    private final float TRANSITION_SPEED = 0.5f;
    /**
     * Page tables in slide order: index 0 is the packs page and index 1 is the levels page. Each
     * page is offset by its index times the group width.
     */
    private Array<Table> tables = new Array<>();
    private final int PACK_VIEW = 1;
    private final int LEVELS_VIEW = 2;
    /**
     * Starts at 0, which matches neither view id, so the first transition call of either kind
     * always runs its body.
     */
    private int currentView;

    private Label classicLabel;
    private Label wormholeLabel;
    private AbstractPopUpButton unlockAllPacksButton;
    private ScrollPane packsScrollPane;
    /**
     * Pack buttons in the iteration order of the packs info map. The first one also supplies the
     * size used for every pack cell and heading.
     */
    private Array<PackButton> packButtons;
    /**
     * Pack button for the pack of the level in play, or null when none matches. It is used to
     * scroll the packs page back to that pack.
     */
    private PackButton selectedPackButton;
    /**
     * Becomes true only once all five store prices have been read. After that, refreshPackStates
     * stops querying prices and keeps the texts already set.
     */
    private boolean storeItemInformationLoaded;
    private Image separator;

    private Label packLabel;
    private ScrollPane levelsScrollPane;
    private Array<LevelButton> levelButtons;
    /**
     * Level button matching the level in play within the shown pack, or null. The levels page
     * scrolls to it on entry.
     */
    private LevelButton selectedButton;
    private Label solvedRatioLabel;

    /**
     * A table row break follows every level whose number is divisible by this value, so the 80
     * levels form 20 rows of 4.
     */
    private final int numberOfLevelsPerRow = 4;

    /**
     * Listeners are collected here while the actors are built and attached together in
     * addClickListeners. The listener-building code therefore does not register anything on the
     * actors itself.
     */
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap = new ArrayMap<>();

    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private NinePatchDrawable packCategoryLabelPatch;

    private Table levelsLayout;
    private Table packsTable;
    private Table levelsTable;
    private Table packsLayout;
    private Group tablesGroup;
    /**
     * Clipping container holding tablesGroup. It is what reconstruct places in this window's
     * table.
     */
    private Container tablesGroupContainer;

    // MEMORY ENTITIES
    private PackInfo selectedPackInfo;

    public LevelsWindow(Orixo myGame) {
        super(myGame);

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));

        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(
                Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));
        packCategoryLabelPatch = new NinePatchDrawable(
                myGame.assets.getNinePatch(Assets.RegionName.EMPTY_BUTTON_PATCH));

        // The order matters here. The title and both page layouts must exist before tables is
        // filled, and the store listener and click listeners are hooked up only after every button
        // has been created.
        initTitle();

        tablesGroup = new Group();
        tablesGroup.clear();
        // Transform is off, so the group draws its children without its own matrix; the pages are
        // moved by their positions alone.
        tablesGroup.setTransform(false);
        tablesGroupContainer = new Container<>(tablesGroup);
        // Clipping hides the page that sits one full width to the left or right, so only the
        // current page is drawn.
        tablesGroupContainer.setClip(true);

        initPacks();
        initLevels();

        // packsLayout is added first so it gets index 0 and levelsLayout index 1. The position
        // formulas in both transition methods depend on this order.
        tables.add(packsLayout);
        tables.add(levelsLayout);

        // Falls back to the first level when no level was played before. This way the in-play pack
        // id and level number are set from the start.
        setSelectedLevel(
                myGame.preferences.getLastPlayedLevel().isEmpty() ? AppSpecificUtils.getFirstLevel() :
                        myGame.preferences.getLastPlayedLevel()
        );

        registerStoreListener();
        addClickListeners();

        hide(true);
    }

    private void initTitle() {
        title = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
    }

    private void initPacks() {
        packButtons = new Array<>();

        packsTable = new Table();

        separator = new Image(unitPixel, Scaling.stretch);
        // The unit pixel is stretched to any size and tinted with a 30 percent opacity color.
        separator.setColor(ColorUtils.OPACITY_30);

        classicLabel = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).setBackground(
                        packCategoryLabelPatch, myGame.colorTheme.CLASSIC_MAIN_UI_COLOR).build());
        classicLabel.setFontScale(0.9f);
        classicLabel.setTouchable(Touchable.disabled);
        classicLabel.setAlignment(Align.center);

        wormholeLabel = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).setBackground(
                        packCategoryLabelPatch, myGame.colorTheme.WORMHOLE_MAIN_UI_COLOR).build());
        wormholeLabel.setFontScale(0.9f);
        wormholeLabel.setTouchable(Touchable.disabled);
        wormholeLabel.setAlignment(Align.center);

        PackButton.PackButtonStyle style = new PackButton.PackButtonStyle();
        style.backgroundStyleDeselected = new AppSpecificUtils.ButtonStyleBuilder().setBackground(buttonBackgroundPatch,
                null).build();
        // The selected background lightens the default background color by 0.15 on every channel,
        // alpha included.
        style.backgroundStyleSelected = new AppSpecificUtils.ButtonStyleBuilder().setBackground(buttonBackgroundPatch,
                new Color(ColorUtils.DEFAULT_BACKGROUND_COLOR).add(0.15f, 0.15f, 0.15f, 0.15f)).build();
        style.labelStyle = new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build();
        style.lock = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LOCKED_IMAGE));
        style.unitPixel = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL));
        style.watchAds = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.WATCH_AD_IMAGE));
        style.unlock = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNLOCKED_IMAGE));
        style.patch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.EMPTY_BUTTON_PATCH));

        // One PackButton is created per entry of the packs info map, all sharing one style. Each
        // gets its own listener capturing that button.
        for (PackInfo levelsPackInfo : GlobalConstants.getInstance().packsInfo.values()) {
            final PackButton packButton = new PackButton(myGame, levelsPackInfo, style);
            packButtons.add(packButton);
            clickListenerArrayMap.put(packButton, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.soundClick);
                    // Unlocked packs open their levels page with an animated slide. Locked packs
                    // show a processing toast and start the purchase mapped from the pack id: 3, 4
                    // and 5 map to the classic paid packs 1 to 3, and 8 and 9 to the wormhole paid
                    // packs 1 and 2. A locked pack with any other id only shows the toast.
                    if (packButton.isUnlocked()) {
                        transitionToLevelsView(packButton.getPackInfo(), false);
                    } else {
                        toast(myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value));
                        if(packButton.getPackInfo().getIdAsInt() == 3) {
                            myGame.iapManager.purchase(IAPManager.IAP.CLASSIC_PAID_PACK_1.getIdentifier());
                        } else if(packButton.getPackInfo().getIdAsInt() == 4) {
                            myGame.iapManager.purchase(IAPManager.IAP.CLASSIC_PAID_PACK_2.getIdentifier());
                        } else if(packButton.getPackInfo().getIdAsInt() == 5) {
                            myGame.iapManager.purchase(IAPManager.IAP.CLASSIC_PAID_PACK_3.getIdentifier());
                        } else if (packButton.getPackInfo().getIdAsInt() == 8) {
                            myGame.iapManager.purchase(IAPManager.IAP.WORMHOLE_PAID_PACK_1.getIdentifier());
                        } else if (packButton.getPackInfo().getIdAsInt() == 9) {
                            myGame.iapManager.purchase(IAPManager.IAP.WORMHOLE_PAID_PACK_2.getIdentifier());
                        }
                    }
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    switch (Gdx.app.getType()) {
                        case Android, iOS -> {
                        }
                        default -> {
                        }
                    }
                }
            });
        }
        // The first pack is the default until a pack is clicked. This needs the packs info map to
        // be non-empty, since Array.first throws on an empty array.
        selectedPackInfo = packButtons.first().getPackInfo();

        packsScrollPane = new ScrollPane(packsTable,
                AppSpecificUtils.getDefaultScrollPaneStyle(
                        new TextureRegionDrawable(new TextureRegion(myGame.assets.scrollBarKnob))));
        // Overscroll of 28 units, with spring-back speed between 27 and 108. Both scroll panes use
        // the same feel.
        packsScrollPane.setupOverscroll(28f, 27f, 108f);
        packsScrollPane.setFlingTime(0.7f);
        packsScrollPane.setFadeScrollBars(true);
        packsScrollPane.setSmoothScrolling(true);
        // Horizontal scrolling is disabled and vertical scrolling is forced. The list can
        // therefore be dragged and overscrolled vertically even when the packs fit.
        packsScrollPane.setScrollingDisabled(true, false);
        packsScrollPane.setForceScroll(false, true);

        TextureRegionDrawable regionDrawable =
                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.UNLOCKED_IMAGE));
        // Button offering every paid pack at once. layoutPacksContent adds it only while some paid
        // pack is still locked.
        unlockAllPacksButton = new AbstractPopUpButton(
                "",
                myGame.localizationManager.getSmallFont(),
                regionDrawable,
                new NinePatchDrawable(
                        myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH)
                ));

        clickListenerArrayMap.put(unlockAllPacksButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // Unlock-all does not buy directly; it opens the store window.
                myGame.windowsManager.displayWindow(myGame.windowsManager.getStoreWindow());
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                switch (Gdx.app.getType()) {
                    case Android, iOS -> {
                    }
                    default -> {
                    }
                }
            }
        });

        packsLayout = new Table();
        packsLayout.setTransform(false);
        packsLayout.setOrigin(Align.center);
        packsLayout.align(Align.center);
    }

    private void initLevels() {
        backButton = new ImageButton(
                new AppSpecificUtils.ImageButtonStyleBuilder().setImage(
                        new TextureRegionDrawable(
                                myGame.assets.getRegion(Assets.RegionName.BUTTON_LEFT_ARROW)
                        ),
                        ColorUtils.OPACITY_50
                ).build()
        );
        backButton.setSize(108f, 108f);
        backButton.align(Align.center);
        // Unlike the other buttons, the back button gets its listener directly instead of through
        // the listener map.
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // Back returns to the packs page with the animated slide.
                transitionToPacksView(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                switch (Gdx.app.getType()) {
                    case iOS, Android -> {
                    }
                    default -> {
                    }
                }
            }
        });

        levelButtons = new Array<>();

        levelsTable = new Table();

        // The 80 level buttons are labelled "1" to "80" and are shared by every pack.
        // refreshLevelButtonsStates re-marks their solved and selected states whenever a pack is
        // opened.
        for (int i = 1; i <= 80; i++) {
            final LevelButton button = new LevelButton(
                    myGame,
                    String.valueOf(i),
                    myGame.localizationManager.getSmallFont(),
                    new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LEVEL_BUTTON_SOLVED)),
                    new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LEVEL_BUTTON_UNSOLVED))
            );
            levelButtons.add(button);
            clickListenerArrayMap.put(button, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.soundClick);
                    // The window starts closing at once, and the level is loaded after a delay of
                    // about 0.12 seconds. The delayed action runs on the button, so it still ticks
                    // while the closing window is on stage.
                    myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelsWindow());
                    button.addAction(
                            Actions.delay(0.120000005f,
                                    Actions.run(
                                            () -> {
                                                String levelFilename = AppSpecificUtils.getLevelFilename(
                                                        selectedPackInfo.getId(), button.getLevelNumberString());
                                                // Away from the game screen, the main menu runs its
                                                // exit sequence with the level file. On the game
                                                // screen, the level is loaded only if it differs
                                                // from the current one; clicking the level already
                                                // in play just closes the window.
                                                if (!myGame.getScreen().equals(myGame.gameScreen)) {
                                                    myGame.mainMenuScreen.exitSequence(levelFilename);
                                                } else if (!myGame.gameScreen.getLevelController().getLevelId()
                                                        .equals(levelFilename)) {
                                                    myGame.gameScreen.loadLevel(levelFilename);
                                                }
                                            }
                                    ))
                    );
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    switch (Gdx.app.getType()) {
                        case Android, iOS -> {
                        }
                        default -> {
                        }
                    }
                }
            });

        }

        packLabel = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        packLabel.setTouchable(Touchable.disabled);
        packLabel.setAlignment(Align.center);

        solvedRatioLabel = new Label("",
                new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        solvedRatioLabel.setTouchable(Touchable.disabled);
        solvedRatioLabel.setAlignment(Align.center);

        levelsScrollPane = new ScrollPane(levelsTable,
                AppSpecificUtils.getDefaultScrollPaneStyle(
                        new TextureRegionDrawable(new TextureRegion(myGame.assets.scrollBarKnob))));
        levelsScrollPane.setupOverscroll(28f, 27f, 108f);
        levelsScrollPane.setFlingTime(0.7f);
        levelsScrollPane.setFadeScrollBars(true);
        levelsScrollPane.setSmoothScrolling(true);
        levelsScrollPane.setScrollingDisabled(true, false);
        levelsScrollPane.setForceScroll(false, true);

        levelsLayout = new Table();
        levelsLayout.setTransform(false);
        levelsLayout.setOrigin(Align.center);
        levelsLayout.align(Align.center);

    }

    private void addClickListeners() {
        // Attaches each collected listener to its actor. The map holds one listener per actor key,
        // so each actor gets exactly one from here.
        for (ObjectMap.Entry<Actor, ClickListener> arrayMapEntry : clickListenerArrayMap.entries()) {
            arrayMapEntry.key.addListener(arrayMapEntry.value);
        }
    }

    private void registerStoreListener() {
        // Every handler first calls the base StoreListener and then reacts only while this window
        // is shown. Purchases completing while it is hidden are handled only by the base class
        // here.
        myGame.iapManager.addListener(new StoreListener() {
            @Override
            public void handleRestore(Transaction[] transactions) {
                super.handleRestore(transactions);
                // A restore with no transactions changes nothing, so the refresh is skipped.
                if (isShown && transactions.length != 0) {
                    refreshPackStates();
                }
            }

            @Override
            public void handleRestoreError(Throwable e) {
                super.handleRestoreError(e);
                if (isShown) {
                    toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
                }
            }

            @Override
            public void handlePurchase(Transaction transaction) {
                super.handlePurchase(transaction);
                if (isShown) {
                    // The unlock toast appears only for the five single-pack products. The sound
                    // and refresh below run for any purchase that completes while shown.
                    if (transaction.getIdentifier().equals(IAPManager.IAP.CLASSIC_PAID_PACK_1.getIdentifier()) ||
                            transaction.getIdentifier().equals(IAPManager.IAP.CLASSIC_PAID_PACK_2.getIdentifier()) ||
                            transaction.getIdentifier().equals(IAPManager.IAP.CLASSIC_PAID_PACK_3.getIdentifier()) ||
                            transaction.getIdentifier().equals(IAPManager.IAP.WORMHOLE_PAID_PACK_1.getIdentifier()) ||
                            transaction.getIdentifier().equals(IAPManager.IAP.WORMHOLE_PAID_PACK_2.getIdentifier())
                    ) {
                        toast(myGame.localizationManager.getBundle()
                                .get(MyBundle.SINGLE_LEVEL_PACK_UNLOCKED_MESSAGE.value)
                        );
                    }
                    myGame.assets.playSound(Assets.soundPackUnlock);
                    refreshPackStates();
                    // Finds the pack whose IAP identifier matches the transaction. Packs without
                    // an IAP are skipped, and the first match stops the search.
                    PackButton packButtonToAnimate = null;
                    for (PackButton packButton: packButtons) {
                        if (packButton.getPackInfo().getIap() != null &&
                                transaction.getIdentifier().equals(packButton.getPackInfo().getIap().getIdentifier())) {
                            packButtonToAnimate = packButton;
                            break;
                        }
                    }
                    if (packButtonToAnimate != null) {
                        packButtonToAnimate.unlockAnimation();
                        // If the game screen is playing a level from the pack just bought, the
                        // locked-pack window is closed and the level controller accepts touch
                        // again.
                        if (myGame.getScreen().equals(myGame.gameScreen) && packButtonToAnimate.getPackInfo().equals(
                                AppSpecificUtils.getPackFromLevelFileName(myGame.gameScreen.getLevelController().getLevelId())
                        )) {
                            myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());
                            myGame.gameScreen.getLevelController().setTouchable(Touchable.enabled);
                        }
                    }
                }
            }

            @Override
            public void handlePurchaseError(Throwable e) {
                super.handlePurchaseError(e);
                // On Android, an ItemAlreadyOwnedException produces no failure toast; every other
                // error while shown does.
                if (isShown && !(Gdx.app.getType() == Application.ApplicationType.Android
                        && e instanceof ItemAlreadyOwnedException)) {
                    toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value));
                }
            }

            @Override
            public void handlePurchaseCanceled() {
                super.handlePurchaseCanceled();
                if (isShown) {
                    toast(myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_CANCELED.value));
                }
            }
        });
    }

    /**
     * Runs when forced or when not already on the packs page. Repeated calls while on it do
     * nothing. Pending actions on the pages, back button and title are cleared first, so an
     * interrupted slide or fade does not keep running against the new one.
     */
    public void transitionToPacksView(boolean immediately) {
        if (immediately || currentView != PACK_VIEW) {
            currentView = PACK_VIEW;

            for (Table table : tables) {
                table.clearActions();
            }
            backButton.clearActions();
            title.clearActions();

            refreshPackButtonsSelection();

            if (immediately) {
                for (int i = 0; i < tables.size; i++) {
                    // The centre x of page i is width/2 + i*width. With a width of 1000, the packs
                    // page is centred at 500 and the levels page at 1500, fully off to the right.
                    tables.get(i).setPosition(tablesGroup.getWidth() / 2f + i * tablesGroup.getWidth(),
                            tablesGroup.getHeight() * 0.5f, Align.center
                    );
                }
                backButton.setVisible(false);
                backButton.getColor().a = 0f;

                title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_PACK_TITLE.value));
            } else {
                for (int i = 0; i < tables.size; i++) {
                    // Each page ignores touch while sliding and accepts it again only when its
                    // move ends.
                    tables.get(i).addAction(
                            Actions.sequence(
                                    Actions.touchable(Touchable.disabled),
                                    Actions.moveToAligned(tablesGroup.getWidth() / 2f + i * tablesGroup.getWidth(),
                                            tablesGroup.getHeight() * 0.5f, Align.center, TRANSITION_SPEED,
                                            Interpolation.pow3Out),
                                    Actions.touchable(Touchable.enabled)
                            )
                    );
                }
                // The back button fades out over 0.3 seconds and only then becomes invisible, so
                // it stops receiving clicks after the fade.
                backButton.addAction(Actions.sequence(
                        Actions.fadeOut(0.3f, Interpolation.fade),
                        Actions.visible(false)
                ));

                // The title fades out, swaps its text while invisible, and fades back in, taking
                // 0.6 seconds in total.
                title.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.3f, Interpolation.fade),
                                Actions.run(
                                        () -> title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_PACK_TITLE.value))
                                ),
                                Actions.fadeIn(0.3f, Interpolation.fade)
                        )
                );
            }

            // Scrolls so the pack in play is in view, or to the top when there is none.
            // updateVisualScroll applies the position at once instead of easing toward it.
            if (selectedPackButton != null) {
                packsScrollPane.scrollTo(selectedPackButton.getX(),
                        selectedPackButton.getY(),
                        selectedPackButton.getWidth(),
                        selectedPackButton.getHeight(),
                        false,
                        true
                );
                packsScrollPane.updateVisualScroll();
            } else {
                packsScrollPane.setScrollY(0);
                packsScrollPane.updateVisualScroll();
            }
        }
    }

    public void transitionToLevelsView(PackInfo packInfo, boolean immediately) {
        // Also runs when already on the levels page but a different pack is requested; this
        // compares the PackInfo objects by identity. Labels and level buttons are refreshed before
        // the slide starts, so the page arrives already showing the new pack.
        if (immediately || currentView != LEVELS_VIEW || selectedPackInfo != packInfo) {
            selectedPackInfo = packInfo;

            currentView = LEVELS_VIEW;

            for (Table table : tables) {
                table.clearActions();
            }
            backButton.clearActions();
            title.clearActions();

            refreshPackLabelAndLevelCompleteRatioText();
            refreshLevelButtonsStates();

            if (immediately) {
                for (int i = 0; i < tables.size; i++) {
                    // The centre x of page i is width/2 + (i-1)*width. With a width of 1000, the
                    // packs page moves to -500 and the levels page to 500.
                    tables.get(i).setPosition(
                            tablesGroup.getWidth() / 2f + (i - 1) * tablesGroup.getWidth(),
                            tablesGroup.getHeight() * 0.5f, Align.center);
                }
                backButton.setVisible(true);
                backButton.getColor().a = 1f;

                title.getColor().a = 1f;
                title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_LEVEL_TITLE.value));
            } else {
                for (int i = 0; i < tables.size; i++) {
                    tables.get(i).addAction(
                            Actions.sequence(
                                    Actions.touchable(Touchable.disabled),
                                    Actions.moveToAligned(
                                            tablesGroup.getWidth() / 2f + (i - 1) * tablesGroup.getWidth(),
                                            tablesGroup.getHeight() * 0.5f, Align.center, TRANSITION_SPEED,
                                            Interpolation.pow3Out),
                                    Actions.touchable(Touchable.enabled)
                            )
                    );
                }
                // fadeOut(0) sets alpha to 0 at once, so the button becomes visible fully
                // transparent before fading in over 0.3 seconds.
                backButton.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.f),
                                Actions.visible(true),
                                Actions.fadeIn(0.3f, Interpolation.fade)
                        )
                );

                title.addAction(
                        Actions.sequence(
                                Actions.fadeOut(0.3f, Interpolation.fade),
                                Actions.run(
                                        () -> title.setText(myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_LEVEL_TITLE.value))
                                ),
                                Actions.fadeIn(0.3f, Interpolation.fade)
                        )
                );
            }

            // selectedButton was just recomputed by refreshLevelButtonsStates. It is null unless
            // the shown pack holds the level in play, in which case the scroll goes to the top.
            if (selectedButton != null) {
                levelsScrollPane.scrollTo(selectedButton.getX(),
                        selectedButton.getY(),
                        selectedButton.getWidth(),
                        selectedButton.getHeight(),
                        false,
                        true
                );
                levelsScrollPane.updateVisualScroll();
            } else {
                levelsScrollPane.setScrollY(0);
                levelsScrollPane.updateVisualScroll();
            }
        }
    }

    /**
     * Pack id and level number string of the level in play, taken from its filename. They drive
     * the highlighting on both pages.
     */
    private String currentLevelInPlayPackId;
    private String currentLevelInPlayLevelNumber;

    /**
     * Used to specify which levelButton to highlight to indicate it is the one in play
     *
     * @param levelFilename String
     */
    public void setSelectedLevel(String levelFilename) {
        currentLevelInPlayPackId = AppSpecificUtils.getPackFromLevelFileName(levelFilename).getId();
        // The level number is stored as a string so it compares directly with the level buttons'
        // number strings.
        currentLevelInPlayLevelNumber = String.valueOf(AppSpecificUtils.getLevelFromLevelFileName(levelFilename));
    }

    @Override
    protected void onShow() {
        // Pack states and prices are refreshed on every show, since purchases or restores may have
        // happened while the window was hidden.
        refreshPackStates();

        packsScrollPane.setScrollbarsVisible(true);
        levelsScrollPane.setScrollbarsVisible(true);
    }

    private void refreshPackStates() {
        // Prices are queried only until they have all been loaded once.
        if (!storeItemInformationLoaded) {
            String classicPack1Information = "N/A";
            String classicPack2Information = "N/A";
            String classicPack3Information = "N/A";
            String wormholePack1Information = "N/A";
            String wormholePack2Information = "N/A";

            Information iapClassicPack1 =
                    myGame.iapManager.getInformation(IAPManager.IAP.CLASSIC_PAID_PACK_1.getIdentifier());
            Information iapClassicPack2 =
                    myGame.iapManager.getInformation(IAPManager.IAP.CLASSIC_PAID_PACK_2.getIdentifier());
            Information iapClassicPack3 =
                    myGame.iapManager.getInformation(IAPManager.IAP.CLASSIC_PAID_PACK_3.getIdentifier());
            Information iapWormholePack1 =
                    myGame.iapManager.getInformation(IAPManager.IAP.WORMHOLE_PAID_PACK_1.getIdentifier());
            Information iapWormholePack2 =
                    myGame.iapManager.getInformation(IAPManager.IAP.WORMHOLE_PAID_PACK_2.getIdentifier());

            // A price is accepted only if the information exists, is not the UNAVAILABLE marker,
            // and its local pricing is not the text "null". It is shown as the price followed by
            // the currency code.
            if (iapClassicPack1 != null && !iapClassicPack1.equals(Information.UNAVAILABLE) &&
                    !iapClassicPack1.getLocalPricing().equals("null")) {
                classicPack1Information =
                        iapClassicPack1.getLocalPricing() + " " + iapClassicPack1.getPriceCurrencyCode();
            }

            if (iapClassicPack2 != null && !iapClassicPack2.equals(Information.UNAVAILABLE) &&
                    !iapClassicPack2.getLocalPricing().equals("null")) {
                classicPack2Information =
                        iapClassicPack2.getLocalPricing() + " " + iapClassicPack2.getPriceCurrencyCode();
            }

            if (iapClassicPack3 != null && !iapClassicPack3.equals(Information.UNAVAILABLE) &&
                    !iapClassicPack3.getLocalPricing().equals("null")) {
                classicPack3Information =
                        iapClassicPack3.getLocalPricing() + " " + iapClassicPack3.getPriceCurrencyCode();
            }

            if (iapWormholePack1 != null && !iapWormholePack1.equals(Information.UNAVAILABLE) &&
                    !iapWormholePack1.getLocalPricing().equals("null")) {
                wormholePack1Information =
                        iapWormholePack1.getLocalPricing() + " " + iapWormholePack1.getPriceCurrencyCode();
            }

            if (iapWormholePack2 != null && !iapWormholePack2.equals(Information.UNAVAILABLE) &&
                    !iapWormholePack2.getLocalPricing().equals("null")) {
                wormholePack2Information =
                        iapWormholePack2.getLocalPricing() + " " + iapWormholePack2.getPriceCurrencyCode();
            }

            // Either all five prices are kept and the flag is set, or all five revert to "N/A" and
            // are queried again on the next refresh.
            if (!classicPack1Information.equals("N/A") && !classicPack2Information.equals("N/A") &&
                    !classicPack3Information.equals("N/A") &&
                    !wormholePack1Information.equals("N/A") && !wormholePack2Information.equals("N/A")) {
                storeItemInformationLoaded = true;
            }else {
                // All 5 items are needed to enable purchases. If any one is missing, all IAPs stay disabled.
                classicPack1Information = "N/A";
                classicPack2Information = "N/A";
                classicPack3Information = "N/A";
                wormholePack1Information = "N/A";
                wormholePack2Information = "N/A";
            }

            // Pack ids map to products exactly as in the pack click listener: 3, 4 and 5 are
            // classic packs 1 to 3, and 8 and 9 are wormhole packs 1 and 2.
            for (PackButton packButton: packButtons) {
                if (packButton.getPackInfo().getIdAsInt()==3) {
                    packButton.setUnlockButtonText(classicPack1Information);
                }else if (packButton.getPackInfo().getIdAsInt()==4) {
                    packButton.setUnlockButtonText(classicPack2Information);
                } else if (packButton.getPackInfo().getIdAsInt()==5) {
                    packButton.setUnlockButtonText(classicPack3Information);
                } else if (packButton.getPackInfo().getIdAsInt()==8) {
                    packButton.setUnlockButtonText(wormholePack1Information);
                } else if (packButton.getPackInfo().getIdAsInt()==9) {
                    packButton.setUnlockButtonText(wormholePack2Information);
                }
            }
        }

        // Every pack with an IAP is enabled and then disabled again when prices are missing. The
        // net effect is that purchases are enabled only once all five prices are loaded.
        for (PackButton packButton: packButtons) {
            if (packButton.getPackInfo().getIap()!=null) {
                packButton.enablePurchase();
            }
        }

        if (!storeItemInformationLoaded) {
            for (PackButton packButton: packButtons) {
                if (packButton.getPackInfo().getIap()!=null) {
                    packButton.disablePurchase();
                }
            }
        }

        // Each pack button re-reads its own locked state. parentReconstruct then lays everything
        // out again, which also decides whether the unlock-all button still shows.
        for (PackButton packButton: packButtons) {
            packButton.refreshState();
        }

        parentReconstruct();
    }

    /**
     * Forwards a configuration refresh to every pack button; the level buttons are not included.
     */
    protected void refreshConfig() {
        for (PackButton packButton: packButtons) {
            packButton.refreshConfig();
        }
    }

    @Override
    protected void refreshLocalization() {
        // The font is changed on the label's existing style, and setStyle is called again so the
        // label re-measures its text with the new font.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        // The title text follows currentView: PACK_VIEW gets the pack title and any other value
        // gets the level title.
        title.setText(currentView == PACK_VIEW ?
                myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_PACK_TITLE.value) :
                myGame.localizationManager.getBundle().get(MyBundle.LEVELS_WINDOW_LEVEL_TITLE.value));

        classicLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        classicLabel.setStyle(classicLabel.getStyle());
        classicLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.CLASSIC_LABEL.value));

        wormholeLabel.getStyle().font = myGame.localizationManager.getMediumFont();
        wormholeLabel.setStyle(wormholeLabel.getStyle());
        wormholeLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.WORMHOLE_LABEL.value));

        unlockAllPacksButton.getStyle().font = myGame.localizationManager.getSmallFont();
        unlockAllPacksButton.setStyle(unlockAllPacksButton.getStyle());
        unlockAllPacksButton.setText(myGame.localizationManager.getBundle().get(MyBundle.UNLOCK_ALL_BUTTON.value));

        for (PackButton packButton : packButtons) {
            packButton.refreshLocalization();
        }

        for (LevelButton levelButton : levelButtons) {
            levelButton.refreshLocalization();
        }

        packLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        packLabel.setStyle(packLabel.getStyle());
        solvedRatioLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        solvedRatioLabel.setStyle(solvedRatioLabel.getStyle());
        // The pack label and solved count are rebuilt because both come from the localized bundle.
        refreshPackLabelAndLevelCompleteRatioText();
    }

    private void refreshPackLabelAndLevelCompleteRatioText() {
        // The bundle's format string for the pack's type receives the pack's Roman numeral.
        if(selectedPackInfo.getPackType()== PackType.CLASSIC) {
            packLabel.setText(
                    String.format(
                            myGame.localizationManager.getBundle().get(MyBundle.CLASSIC_LEVEL_PACK_LABEL.value),
                            selectedPackInfo.getDisplayedNumberRoman()
                    )
            );
        }else {
            packLabel.setText(
                    String.format(
                            myGame.localizationManager.getBundle().get(MyBundle.WORMHOLE_LEVEL_PACK_LABEL.value),
                            selectedPackInfo.getDisplayedNumberRoman()
                    )
            );
        }

        // Shows the solved count of the selected pack against a fixed total of 80, for example "12
        // / 80".
        solvedRatioLabel.setText(AppSpecificUtils.getPackLevelCompleteCount(selectedPackInfo,
                        myGame.preferences.getLevelStatesMap()) + " / 80");
    }

    /**
     * selectedButton is reset first, so it stays null unless a button in the shown pack matches
     * the level in play.
     */
    private void refreshLevelButtonsStates() {
        selectedButton = null;
        for (LevelButton levelButton : levelButtons) {
            String levelFilename = AppSpecificUtils.getLevelFilename(selectedPackInfo.getId(),
                    levelButton.getLevelNumberString());
            // A level counts as solved when its state is either completely or partially solved.
            // The level states map is expected to hold an entry for every filename of the pack,
            // since the lookup result is compared without a null check.
            levelButton.setSolved(myGame.preferences.getLevelStatesMap()
                    .get(levelFilename)
                    .equals(AppSpecificUtils.LevelState.COMPLETELY_SOLVED)
                    || myGame.preferences.getLevelStatesMap()
                    .get(levelFilename)
                    .equals(AppSpecificUtils.LevelState.PARTIALLY_SOLVED)
            );

            if (currentLevelInPlayLevelNumber != null) {
                // A button is selected only when the shown pack is the pack in play and its number
                // matches the level in play. In every other pack, all 80 buttons are deselected.
                boolean selected = selectedPackInfo.getId().equals(currentLevelInPlayPackId) &&
                        levelButton.getLevelNumberString().equals(currentLevelInPlayLevelNumber);
                levelButton.setSelected(selected);
                if (selected) {
                    selectedButton = levelButton;
                }
            } else {
                levelButton.setSelected(false);
            }
        }
    }

    private void refreshPackButtonsSelection() {
        // Works like refreshLevelButtonsStates but at pack level: only the pack whose id equals
        // the in-play pack id is selected.
        selectedPackButton = null;
        for (PackButton packButton : packButtons) {
            if (currentLevelInPlayPackId != null) {
                boolean selected = packButton.getPackInfo().getId().equals(currentLevelInPlayPackId);
                packButton.setSelected(selected);
                if (selected) {
                    selectedPackButton = packButton;
                }
            } else {
                packButton.setSelected(false);
            }
        }
    }

    @Override
    protected void refreshColors() {
        // The unlock-all button uses the theme's call-to-action color. Pack and level buttons
        // recolor themselves.
        unlockAllPacksButton.setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);

        for (PackButton packButton : packButtons) {
            packButton.refreshColor();
        }

        for (LevelButton levelButton: levelButtons) {
            levelButton.refreshColor();
        }
    }

    @Override
    protected void reconstruct() {
        // The window table is rebuilt from scratch. Content is laid out first so the group's size
        // is known before the title and the container are added.
        clearChildren();

        layoutContent();

        add(title).expandX().prefWidth(getWidth() * 0.8f).pad(0f, 0f, 81f, 0f);
        row();

        add(tablesGroupContainer).pad(0f, 0f, 27f, 0f);
        row();

        // pack sizes the window to its rows before refreshPosition places it.
        pack();

        refreshPosition();

        // The close and back buttons are added after pack as free actors, outside the table rows.
        // The back button's y therefore depends on the container position computed by that pack.
        addCloseButton();
        addBackButton();
    }

    private void addBackButton() {
        // Places the back button 19 units from the left edge, vertically centred on the page
        // group, using its left-centre point as anchor.
        backButton.setPosition(19f, tablesGroupContainer.getY() + tablesGroup.getY(Align.center),
                Align.left);
        addActor(backButton);
    }

    private void layoutContent() {
        // The levels page is laid out first because the group height below takes levelsLayout's
        // preferred height as a minimum.
        layoutLevelsContent();
        // The height is the larger of the levels page's preferred height and the smaller of 80
        // percent of WORLD_HEIGHT and 70 percent of the viewport height. For example, with those
        // at 1600 and 1400, it is max(pref, 1400).
        tablesGroup.setSize(getWidth(),
                Math.max(levelsLayout.getPrefHeight(),
                        Math.min(Orixo.WORLD_HEIGHT * 0.8f, myGame.viewport.getWorldHeight() * 0.7f)));
        tablesGroupContainer.setSize(tablesGroup.getWidth(), tablesGroup.getHeight());
        tablesGroupContainer.setVisible(true);

        layoutPacksContent();
    }

    private void layoutPacksContent() {
        packsTable.clearChildren();

        // The classic heading comes first, then every classic pack. Each pack cell gets the first
        // button's size and 21.6 units of padding above and below, and the heading is as wide as a
        // pack button.
        packsTable.add(classicLabel).padBottom(20f).width(packButtons.first().getWidth());
        packsTable.row();
        for (PackButton packButton : packButtons) {
            if(packButton.getPackInfo().getPackType()==PackType.CLASSIC) {
                packsTable.add(packButton)
                        .size(packButtons.first().getWidth(), packButtons.first().getHeight())
                        .padBottom(21.6f)
                        .padTop(21.6f);
                packsTable.row();
            }
        }

        // The wormhole heading is padded 75 units above to separate the two groups, and the
        // wormhole packs follow in map order.
        packsTable.add(wormholeLabel).padTop(75f).padBottom(20f).width(packButtons.first().getWidth());
        packsTable.row();
        for (PackButton packButton : packButtons) {
            if(packButton.getPackInfo().getPackType()==PackType.WORMHOLE) {
                packsTable.add(packButton)
                        .size(packButtons.first().getWidth(), packButtons.first().getHeight())
                        .padBottom(21.6f)
                        .padTop(21.6f);
                packsTable.row();
            }
        }

        // The scroll position is saved before packing the table and restored at the end, so
        // re-layout does not jump the list back to the top.
        float packsTableScrollPosition = packsScrollPane.getScrollY();
        packsTable.pack();
        packsScrollPane.pack();
        packsScrollPane.layout();
        // Pads the left side by half the width difference, so the narrower table sits centred
        // within the scroll pane.
        packsTable.padLeft((packsScrollPane.getPrefWidth() - packsTable.getPrefWidth()) / 2f);

        // areAllUnlocked ends false as soon as any pack with an IAP is missing or marked false in
        // the stored paid-pack states. It is set true again if the user unlocked everything
        // through purchase.
        ArrayMap<String, Boolean> paidPacksStatesArrayMap = AppSpecificUtils.paidPacksStatesFromString(myGame.preferences.getPaidPacksStates());

        boolean areAllUnlocked = true;
        for (PackInfo packInfo: GlobalConstants.getInstance().packsInfo.values()) {
            if (packInfo.getIap()!=null) {
                if (areAllUnlocked && !paidPacksStatesArrayMap.get(packInfo.getIap().getIdentifier(), false)) {
                    areAllUnlocked = false;
                    break;
                }
            }
        }

        if (!areAllUnlocked && myGame.hasUserUnlockedEverythingThroughPurchase()) {
            areAllUnlocked = true;
        }

        // Room for the "unlock all" button while some paid pack is still locked
        float spaceReserved = areAllUnlocked ? 0f : 200f;

        packsLayout.clearChildren();
        // With a group height of 1400 and a locked pack, the pack list gets 1200 units; once
        // everything is unlocked it gets the full 1400.
        packsLayout.add(packsScrollPane).height(tablesGroup.getHeight() - spaceReserved);
        packsLayout.row();
        if (!areAllUnlocked) {
            packsLayout.add(unlockAllPacksButton).padTop(70f).size(650f, 130f);
        }
        packsLayout.pack();
        // Group.addActor first removes the actor from its current parent, so reconstructing again
        // does not add the page twice.
        tablesGroup.addActor(packsLayout);
        packsScrollPane.setScrollY(packsTableScrollPosition);
    }

    private void layoutLevelsContent() {
        levelsTable.clearChildren();

        for (MyTextButton levelButton : levelButtons) {
            // Each level button gets 18 units of padding on every side.
            levelsTable.add(levelButton).pad(18f);

            // Rows are broken by parsing the button's label as an integer. Levels 4, 8, ... up to
            // 80 each end a row.
            if (Integer.parseInt(levelButton.getText().toString()) % numberOfLevelsPerRow == 0) {
                levelsTable.row();
            }
        }

        float levelsTableScrollPosition = levelsScrollPane.getScrollY();
        levelsTable.pack();
        levelsScrollPane.pack();
        levelsScrollPane.layout();
        // Centres the level grid horizontally the same way as the packs table.
        levelsTable.padLeft((levelsScrollPane.getPrefWidth() - levelsTable.getPrefWidth()) / 2f);

        // Leaves room for the two labels plus their 21-unit paddings (42 in total). For example,
        // with a group height of 1400 and labels 60 units tall, the scroll pane gets 1400 - 120 -
        // 42 = 1238.
        float levelsTableReserved = tablesGroup.getHeight() - packLabel.getHeight() - solvedRatioLabel.getHeight()
                - 42f;

        levelsLayout.clearChildren();
        levelsLayout.add(packLabel).padBottom(21f);
        levelsLayout.row();
        levelsLayout.add(levelsScrollPane).height(levelsTableReserved);
        levelsLayout.row();
        levelsLayout.add(solvedRatioLabel).padTop(21f);
        levelsLayout.pack();
        levelsLayout.pack();
        tablesGroup.addActor(levelsLayout);
        // Restores the saved scroll offset after the grid is re-packed.
        levelsScrollPane.setScrollY(levelsTableScrollPosition);
    }

}
