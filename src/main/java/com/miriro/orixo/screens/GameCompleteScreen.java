package com.miriro.orixo.screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.Utils;

public class GameCompleteScreen extends BaseScreen {

    /**
     * Menu button for accessing the main menu
     */
    ImageButton menuButton;

    /**
     * Congratulations label
     */
    Label congratulationsLabel;

    /**
     * You have label
     */
    Label youHaveLabel;

    /**
     * Completed label
     */
    Label completedLabel;

    /**
     * The game's title
     */
    Label gameTitleLabel;

    /**
     * Stay tuned label
     */
    Label stayTunedLabel;

    /**
     * For more to come label
     */
    Label forMoreToComeLabel;

    /**
     * Constructor to initialize the game complete screen
     * @param game A reference back to the Orixo Game
     */
    public GameCompleteScreen(Orixo game){
        // Inputs are turned off while the screen is built and stay off until code outside this
        // class turns them back on.
        super(game, new ScreenProperties.Builder().setScreenAllowsBannerAds(false).build());
        disableInputs();
        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        // Each group is set to fully transparent at once, then fades in over 2 seconds with a
        // pow3Out ease. The three groups use the same timing, so they appear together.
        centerUiGroup.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(2f, Interpolation.pow3Out)));
        topUiGroup.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(2f, Interpolation.pow3Out)));
        bottomUiGroup.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(2f, Interpolation.pow3Out)));
    }

    /**
     * Initializes the labels, buttons, image buttons and actors for the top group
     */
    public void initializeTopGroup() {

    }

    /**
     * Initializes the labels, buttons, image buttons and actors for the bottom group
     */
    public void initializeBottomGroup() {
        Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = myGame.localizationManager.getSmallFont();
        labelStyleSmall.fontColor = Utils.WHITE;

        TextureRegion menuButtonTexture = myGame.assets.getRegion(Assets.RegionName.BUTTON_HOME);

        // Menu button
        TextureRegionDrawable menuButtonTextureDrawable = new TextureRegionDrawable(menuButtonTexture);
        // The pressed state reuses the same region tinted with OPACITY_60, so one atlas image
        // covers both states.
        menuButton = new ImageButton(menuButtonTextureDrawable, menuButtonTextureDrawable.tint(Utils.OPACITY_60));
        ClickListener menuButtonListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                // Clicking plays the sound first and then leaves through backAction, the same path
                // as the system back action.
                backAction();
            }
        };
        menuButton.addListener(menuButtonListener);

        Table menuTable = new Table();
        // The cell is bigger than the button's natural size: 75 wider and 15 taller, for example
        // 100x100 becomes 175x115, plus 60 padding on the left and right.
        float menuButtonWidth = menuButton.getWidth() + 75;
        float menuButtonHeight = menuButton.getHeight() + 15;

        Cell menuButtonCell = menuTable.add(menuButton);
        menuButtonCell.pad(0, 60, 0, 60);
        menuButtonCell.size(menuButtonWidth, menuButtonHeight);

        // The table is placed at the midpoint of the bottom group.
        menuTable.setPosition(bottomUiGroup.getWidth() / 2, bottomUiGroup.getHeight() / 2);

        bottomUiGroup.addActor(menuTable);
    }

    /**
     * Initializes the labels, buttons, image buttons and actors for the center group
     */
    private void initializeMiddleGroup() {

        Label.LabelStyle labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = myGame.localizationManager.getMediumFont();
        labelStyleSmall.fontColor = Utils.WHITE;

        Label.LabelStyle labelStyleLarge = new Label.LabelStyle();
        labelStyleLarge.font = myGame.localizationManager.getLargeFont();
        labelStyleLarge.fontColor = Utils.WHITE;

        congratulationsLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.CONGRATULATIONS.value), labelStyleSmall);
        youHaveLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.YOU_HAVE.value), labelStyleSmall);
        completedLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.COMPLETED.value), labelStyleSmall);

        gameTitleLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value), labelStyleLarge);

        stayTunedLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.STAY_TUNED.value), labelStyleSmall);
        forMoreToComeLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.FOR_MORE_TO_COME.value), labelStyleSmall);

        Table endGameText = new Table();

        endGameText.add(congratulationsLabel).pad(50, 0, 50, 0);
        endGameText.row();
        endGameText.add(youHaveLabel).pad(50, 0, 5, 0);
        endGameText.row();
        endGameText.add(completedLabel).pad(5,0,50,0);
        endGameText.row();
        // The game title gets the largest padding, 75 above and below, so it stands apart from the
        // smaller lines around it.
        endGameText.add(gameTitleLabel).pad(75,0,75,0);
        endGameText.row();
        endGameText.add(stayTunedLabel).pad(50,0,5,0);
        endGameText.row();
        endGameText.add(forMoreToComeLabel).pad(5,0 ,50,0);

        // Center label
        endGameText.setPosition((centerUiGroup.getWidth() - endGameText.getWidth()) / 2, (centerUiGroup.getHeight() - endGameText.getHeight()) / 2);
        // Transform must be on for setScale to affect how the table and its labels are drawn.
        // Without it the 0.7 scale is ignored.
        endGameText.setTransform(true);
        endGameText.setScale(0.7f);

        centerUiGroup.addActor(endGameText);
    }

    /**
     * Handles the back action associated with the screen
     */
    @Override
    public void backAction() {
        // The new screen is set before this one is disposed, so nothing on this screen may be used
        // after dispose.
        disableInputs();
        myGame.transitionToMainMenuScreen(false);
        dispose();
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
}
