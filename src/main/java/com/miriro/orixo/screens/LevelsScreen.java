package com.miriro.orixo.screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.Utils;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class LevelsScreen extends BaseScreen {

    /**
     * The title of the screen at the top and center of the level screen
     */
    private Label title;

    /**
     * The label for the level pack
     */
    private Label levelPackLabel;

    /**
     * The label for the number of levels solved in a pack
     */
    private Label levelPackSolvedCountLabel;

    /**
     * The TextButton used to display coming soon in place of a level pack
     */
    private TextButton comingSoonPack;

    /**
     * Level pack buttons for each level pack
     */
    private TextButton[] levelPackButtons;

    /**
     * Level buttons for each level
     */
    private TextButton[][] levelButtons;

    /**
     * Page indicators
     */
    private ImageButton[] pageIndicators;

    /**
     * The back button for navigation back to the main menu
     */
    private ImageButton backButton;

    /**
     * The bundle is read when the screen is constructed, so the title follows the locale active at
     * that time.
     */
    private final String TITLE = myGame.localizationManager.getBundle().get(MyBundle.LEVELS.value);

    /**
     * Left offset for button
     */
    private final float BUTTON_LEFT_OFFSET = 72f;

    /**
     * The size of the back button
     */
    private final float BACK_BUTTON_SIZE = 100f;

    /**
     * The number of rows of level buttons on a page
     */
    private final int NUM_ROWS = 4;

    /**
     * The number of columns of level buttons on a page
     */
    private final int NUM_COLUMNS = 4;

    /**
     * The number of pages to navigate to
     */
    private final int NUM_PAGES = 5;

    /**
     * The padding between levels vertically, top and bottom
     */
    private final float LEVELS_PADDING_TOP_BOTTOM = 20f;

    /**
     * The padding horizontally between levels, left and right
     */
    private final float LEVELS_PADDING_LEFT_RIGHT = 20f;

    /**
     * The padding between a page button and another
     */
    private final float PAGE_INDICATORS_PADDING = 16f;

    /**
     * A reference to a Table for packs
     */
    private Table packsTable;

    /**
     * A reference to a Table for levels
     */
    private Table levelsTable;

    /**
     * The text button style for levels partially solved
     */
    private TextButton.TextButtonStyle textButtonStylePartiallySolved;

    /**
     * The text button style for unsolved levels
     */
    private TextButton.TextButtonStyle textButtonStyleUnsolved;

    /**
     * The currently displayed state
     */
    private DisplayState currentState;

    /**
     * The currently displayed page
     */
    private int currentPage;

    /**
     * The currently displayed level pack
     */
    private int currentPack;

    /**
     * An array map of level states for solved puzzles
     */
    private ArrayMap<String, Utils.LevelState> levelStates;

    /**
     * Constructor to initialize the levels screen
     * @param game A reference back to the Orixo Game
     */
    public LevelsScreen(final Orixo game){
        // These start at -1, meaning no page or pack is chosen. goToPage relies on the -1 page to
        // force a button refresh the first time a pack is opened.
        super(game);

        currentState = DisplayState.PACK;
        currentPage = -1;
        currentPack = -1;

        packsTable = new Table();
        levelsTable = new Table();

        // The button grid holds a single page of 4x4 buttons. Paging rewrites their text and style
        // in place instead of building new buttons.
        levelButtons = new TextButton[NUM_ROWS][NUM_COLUMNS];
        // The pack button count is tied to NUM_PAGES, so there are 5 pack buttons.
        levelPackButtons = new TextButton[NUM_PAGES];
        pageIndicators = new ImageButton[NUM_PAGES];

        // These saved level states are loaded once per screen. Button styles and the solved counts
        // are computed from this snapshot.
        levelStates = Utils.levelStatesFromString(AppSpecificUtils.levelStatesToString(myGame.preferences.getLevelStatesMap()));

        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();
        initializeGestureListener();
    }

    /**
     * Initializes the labels, buttons, image buttons and actors for the top group
     */
    public void initializeTopGroup() {

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = myGame.localizationManager.getMediumFont();
        labelStyle.fontColor = Utils.WHITE;

        title = new Label(TITLE, labelStyle);
        title.setPosition((topUiGroup.getWidth() - title.getWidth()) / 2, (topUiGroup.getHeight() - title.getHeight()) / 2);
        TextureRegionDrawable drawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_LEFT_ARROW));

        backButton = new ImageButton(drawable, drawable.tint(Utils.OPACITY_60));
        backButton.setSize(BACK_BUTTON_SIZE, BACK_BUTTON_SIZE);
        // Vertically centres the back button on the title. For example, a 60-high title puts the
        // 100-high button 20 below the title's y.
        backButton.setPosition(BUTTON_LEFT_OFFSET, title.getY() + (title.getHeight() - backButton.getHeight()) / 2);
        ClickListener backListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                backAction();
            }
        };
        backButton.addListener(backListener);

        topUiGroup.addActor(title);
        topUiGroup.addActor(backButton);
    }

    /**
     * Initializes the labels, buttons, image buttons and actors for the center group
     */
    private void initializeMiddleGroup() {
        initPacksTable();
        initLevelsTable();

        centerUiGroup.addActor(packsTable);
        centerUiGroup.addActor(levelsTable);
        levelsTable.setVisible(false);
    }

    /**
     * Initializes the labels, buttons, image buttons and actors for the bottom group
     */
    public void initializeBottomGroup() {

        TextureRegion pageIndicatorTexture = myGame.assets.getRegion(Assets.RegionName.PAGE_DOT);
        TextureRegionDrawable pageIndicatorCheckedDrawable = new TextureRegionDrawable(pageIndicatorTexture);

        Drawable pageIndicatorUncheckedDrawable = pageIndicatorCheckedDrawable.tint(Utils.OPACITY_50);

        Table pageIndicatorsTable = new Table();
        pageIndicatorsTable.setPosition(bottomUiGroup.getWidth() / 2, bottomUiGroup.getHeight() / 2);

        // Generate the page indicator buttons based on the number of pages
        for (int i = 0; i < NUM_PAGES; i++) {
            // Unchecked indicators show the dot at 50% opacity; the checked indicator shows the
            // plain dot. Only page 0 starts checked.
            pageIndicators[i] = new ImageButton(pageIndicatorUncheckedDrawable, null, pageIndicatorCheckedDrawable);
            // Set the initial checked button to 0 indicating the first page
            if (i == 0) {
                pageIndicators[i].setChecked(true);
            }
            Cell pageIndicatorCell = pageIndicatorsTable.add(pageIndicators[i]);
            pageIndicatorCell.pad(PAGE_INDICATORS_PADDING);
            pageIndicatorCell.width(100f);
            pageIndicatorCell.height(100f);
            // Disabled so the button does not manage its own checked state; goToPage and the
            // swipes set it instead.
            pageIndicators[i].setDisabled(true);

            // The index is copied to a final local so each listener keeps its own page number.
            final int pageIndex = i;
            ClickListener pageIndicatorListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    goToPage(pageIndex);
                }
            };
            pageIndicators[i].addListener(pageIndicatorListener);
        }
        bottomUiGroup.addActor(pageIndicatorsTable);
        bottomUiGroup.setVisible(false);
    }

    /**
     * Initializes the level packs table with the necessary buttons and states
     */
    private void initPacksTable() {
        TextureRegionDrawable levelDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH)));
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.font = myGame.localizationManager.getSmallFont();
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.up = levelDrawable;
        textButtonStyle.down = levelDrawable.tint(Utils.OPACITY_60);
        textButtonStyle.downFontColor = Utils.OPACITY_60;

        // 80 is the number of levels per pack: 5 pages × 4 rows × 4 columns. It must change if any
        // of these constants change.
        String levelsCompleteFormat = "80";
        for (int i = 0; i < levelPackButtons.length; i++) {
            String levelPackLabel = myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LABEL.value);
            String title = String.format(levelPackLabel, i + 1);
            String levelsCompleteText = Utils.getPackLevelCompleteCount(levelStates, i + 1) + "/" + levelsCompleteFormat;
            levelPackButtons[i] = new TextButton(Utils.generateTextWithSpacing(title, levelsCompleteText, 800f, myGame.localizationManager.getSmallFont()), textButtonStyle);
            Cell<TextButton> packButtonCell = packsTable.add(levelPackButtons[i]);
            packButtonCell.padBottom(LEVELS_PADDING_TOP_BOTTOM);
            packButtonCell.padTop(LEVELS_PADDING_TOP_BOTTOM);
            packsTable.row();
        }

        // Coming soon button for future level packs
        comingSoonPack = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.COMING_SOON.value), textButtonStyle);
        comingSoonPack.setTouchable(Touchable.disabled);

        packsTable.setPosition(centerUiGroup.getWidth() / 2, centerUiGroup.getHeight() / 2);

        // Add click listeners for transitioning between the level packs and individual levels
        for (int i = 0; i < levelPackButtons.length; i++) {
            // Pack numbers are 1-based. The same number goes into the solved count and into the
            // level keys, such as "2-21".
            final int packNumber = i + 1;
            ClickListener levelPackListener = new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.soundClick);
                    transitionFromPackToLevels(packNumber);
                }
            };
            levelPackButtons[i].addListener(levelPackListener);
        }
    }

    /**
     * Initializes the levels table with the necessary buttons and states
     */
    private void initLevelsTable() {
        // Level buttons
        TextureRegionDrawable levelDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.LEVEL_BUTTON_SOLVED)));

        textButtonStylePartiallySolved = new TextButton.TextButtonStyle();
        textButtonStylePartiallySolved.font = myGame.localizationManager.getSmallFont();
        textButtonStylePartiallySolved.fontColor = Utils.WHITE;
        textButtonStylePartiallySolved.up = levelDrawable;
        textButtonStylePartiallySolved.down = levelDrawable.tint(Utils.OPACITY_60);
        textButtonStylePartiallySolved.downFontColor = Utils.OPACITY_60;

        textButtonStyleUnsolved = new TextButton.TextButtonStyle();
        textButtonStyleUnsolved.font = myGame.localizationManager.getSmallFont();
        textButtonStyleUnsolved.fontColor = Utils.OPACITY_60;
        textButtonStyleUnsolved.up = levelDrawable.tint(Utils.OPACITY_60);
        textButtonStyleUnsolved.down = levelDrawable.tint(Utils.OPACITY_30);
        textButtonStyleUnsolved.downFontColor = Utils.OPACITY_30;

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = myGame.localizationManager.getSmallFont();
        labelStyle.fontColor = Utils.WHITE;
        // currentPack is still -1 at this point. transitionFromPackToLevels rewrites this label
        // and the count label before the table is shown.
        levelPackLabel = new Label(String.format(myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LABEL.value), currentPack), labelStyle);
        Cell<Label> mainLabelCell = levelsTable.add(levelPackLabel);
        mainLabelCell.colspan(NUM_COLUMNS);
        mainLabelCell.pad(LEVELS_PADDING_TOP_BOTTOM, LEVELS_PADDING_LEFT_RIGHT, LEVELS_PADDING_TOP_BOTTOM, LEVELS_PADDING_LEFT_RIGHT);

        levelsTable.row();
        for (int i = 0; i < NUM_ROWS; i++) {
            for (int j = 0; j < NUM_COLUMNS; j++) {
                // This sets the placeholder numbers 1 to 16. updateLevelButtons replaces them with
                // page-offset numbers.
                int levelIndex = (i * NUM_ROWS) + j + 1;
                String buttonText = String.valueOf(levelIndex);
                levelButtons[i][j] = new TextButton(buttonText, textButtonStyleUnsolved);
                levelsTable.add(levelButtons[i][j]).pad(LEVELS_PADDING_TOP_BOTTOM, LEVELS_PADDING_LEFT_RIGHT, LEVELS_PADDING_TOP_BOTTOM, LEVELS_PADDING_LEFT_RIGHT);
            }
            levelsTable.row();
        }

        String levelsCompleteFormat = "80";
        String levelsCompleteText = Utils.getPackLevelCompleteCount(levelStates, currentPack) + "/" + levelsCompleteFormat;
        levelPackSolvedCountLabel = new Label(levelsCompleteText, labelStyle);
        Cell<Label> countLabelCell = levelsTable.add(levelPackSolvedCountLabel);
        countLabelCell.colspan(NUM_COLUMNS);
        countLabelCell.pad(LEVELS_PADDING_TOP_BOTTOM, LEVELS_PADDING_LEFT_RIGHT, LEVELS_PADDING_TOP_BOTTOM, LEVELS_PADDING_LEFT_RIGHT);

        levelsTable.setPosition(centerUiGroup.getWidth() / 2, centerUiGroup.getHeight() / 2);

        // Add listeners for redirection to the normal game
        for (int i = 0; i < NUM_ROWS; i++) {
            for (int j = 0; j < NUM_COLUMNS; j++) {
                ClickListener levelListener = new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        myGame.assets.playSound(Assets.soundClick);
                        // The level id is read from the button's current text rather than from a
                        // captured index, because paging changes that text. For example, pack 2
                        // and text "21" open "2-21".
                        myGame.transitionToGameScreen(String.valueOf(currentPack) + "-" + ((TextButton)event.getListenerActor()).getText().toString());
                        dispose();
                    }
                };
                levelButtons[i][j].addListener(levelListener);
            }
        }
    }

    /**
     * Transitions from the level packs screen to the level screen
     * @param packNumber The selected level pack level
     */
    private void transitionFromPackToLevels(final int packNumber) {
        currentState = DisplayState.LEVELS;
        currentPack = packNumber;

        bottomUiGroup.setVisible(true);

        levelPackLabel.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.LEVEL_PACK_LABEL.value), currentPack));

        String levelsCompleteFormat = "80";
        levelPackSolvedCountLabel.setText(Utils.getPackLevelCompleteCount(levelStates, currentPack) + "/" + levelsCompleteFormat);

        levelsTable.setVisible(true);
        packsTable.setVisible(false);

        // Transition to the first page automatically and upload the appropriate texts for the buttons
        goToPage(0);
    }

    /**
     * Transitions from the levels screen to the level packs screen
     */
    private void transitionFromLevelsToPacks() {
        // currentPage is reset to -1 so that the next goToPage(0) always refreshes the buttons.
        // Without the reset, opening a different pack on page 0 would keep the previous pack's
        // styles.
        currentState = DisplayState.PACK;
        currentPack = -1;
        currentPage = -1;

        bottomUiGroup.setVisible(false);

        levelsTable.setVisible(false);
        packsTable.setVisible(true);
    }

    /**
     * Initialize listener for detecting mobile gestures
     */
    private void initializeGestureListener() {
        // This listener is added to the stage, so a fling anywhere on screen counts. It only turns
        // pages while levels are shown.
        ActorGestureListener actorGestureListener = new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                System.out.println("VELOCITY: " + velocityX);
                // Checks if the current display state is within levels, then proceeds with page redirection
                // to the left or right
                if (currentState.equals(DisplayState.LEVELS)) {
                    // If dragging to the right
                    if (velocityX > 700f) {
                        swipeRight();
                        // If dragging to the left
                    } else if (velocityX < -700f) {
                        swipeLeft();
                    }
                }
            }
        };
        mainStage.addListener(actorGestureListener);
    }

    /**
     * Moves to the previous page and updates the buttons for that page
     * if applicable
     */
    private void swipeRight() {
        // This relies on exactly the current page's indicator being checked. Toggling that one and
        // its neighbour moves the check by one place.
        if (currentPage > 0) {
            pageIndicators[currentPage].toggle();
            pageIndicators[currentPage - 1].toggle();
            currentPage--;
            updateLevelButtons();
        }
    }

    /**
     * Moves to the next page and updates the buttons for that page
     * if applicable
     */
    private void swipeLeft() {
        // The last valid page index is NUM_PAGES - 1, which is 4.
        if (currentPage < NUM_PAGES - 1) {
            pageIndicators[currentPage].toggle();
            pageIndicators[currentPage + 1].toggle();
            currentPage++;
            updateLevelButtons();
        }
    }

    /**
     * Sets the page based on its index
     * @param pageIndex The page index
     */
    private void goToPage(int pageIndex) {

        // Every indicator is set explicitly, so exactly one ends up checked whatever state they
        // were in.
        for (int i = 0; i < pageIndicators.length; i++) {
            if (i == pageIndex)
                pageIndicators[i].setChecked(true);
            else
                pageIndicators[i].setChecked(false);
        }

        // The buttons are rebuilt only when the page actually changes.
        if (currentPage != pageIndex) {
            currentPage = pageIndex;
            updateLevelButtons();
        }
    }

    /**
     * Updates the current level buttons based on the currently selected page
     */
    private void updateLevelButtons() {
        for (int i = 0; i < NUM_ROWS; i++) {
            for (int j = 0; j < NUM_COLUMNS; j++) {
                // Page offset is currentPage × 16. For example, row 1, column 2 on page 2 gives
                // 1×4 + 2 + 1 + 32 = 39.
                int levelIndex = (i * NUM_ROWS) + j + 1 + currentPage * (NUM_ROWS * NUM_COLUMNS);
                String buttonText = String.valueOf(levelIndex);
                levelButtons[i][j].setText(buttonText);

                // Any entry for the "pack-level" key gives the solved style. A missing key gives
                // the unsolved style.
                levelButtons[i][j].setStyle(
                        levelStates.get(
                                (currentPack + "-" + buttonText)) == null
                                ? textButtonStyleUnsolved
                                : textButtonStylePartiallySolved
                );
            }
        }
    }

    /**
     * Handles the back action: returns to the level packs, or to the main menu from the packs
     */
    @Override
    public void backAction() {
        // In the levels view, back returns to the pack list and stays on this screen. From the
        // pack list it goes to the main menu.
        if (currentState.equals(DisplayState.LEVELS)) {
            transitionFromLevelsToPacks();
        } else {
            disableInputs();
            myGame.transitionToMainMenuScreen(false);
            dispose();
        }
    }

    /**
     * Override method to resize the screen
     *
     * @param width  - the width of the screen
     * @param height - the height of the screen
     */
    @Override
    public void resize(int width, int height) {

    }

    /**
     * Override method to render and draw components
     *
     * @param delta - the time since the last frame
     */
    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    public void show() {
        super.show();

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

    /**
     * Override method to handle disposing of assets
     */
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * The two states that can be displayed on the level screen
     */
    private enum DisplayState {

        /**
         * The level pack display
         */
        PACK,

        /**
         * Levels display
         */
        LEVELS;
    }
}
