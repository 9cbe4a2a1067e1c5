/*
 * Loading screen with a title image fading in at the center band and a spinning image in the
 * bottom band. render() clears to a background color, draws the main stage and accumulates elapsed
 * time. Once at least MINIMUM_DISPLAY_TIME has passed and setGameReady(true) has been called, it
 * starts a single fade-out of both images while the clear color darkens to black. When the fade
 * and a short delay finish, it disposes itself and asks the game to move to the splash screen.
 * show, pause and resume override the base class, so this screen does not attach the shared
 * background, change banner ads or forward pause/resume to the game.
 */
package com.miriro.orixo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.ColorUtils;

public class LoadingScreen extends BaseScreen {
    final String TAG = getClass().getSimpleName();

    private Image gameTitle;
    private Image loadingImage;

    /**
     * Never attached to an actor; render acts on it by hand only during the transition, and its
     * color is used as the clear color.
     */
    private ColorAction bgColorAction;

    private final float MINIMUM_DISPLAY_TIME = 1.5f;  // Minimum display time in seconds
    private final float FADE_OUT_DURATION = 2f;
    private float currentElapsedTime = 0f;
    private boolean isGameReady = false;
    private boolean transitionOnGoing = false;
    /**
     * Set once the self-dispose has run, so any later dispose() call skips releasing the stages a
     * second time.
     */
    private boolean disposed;

    public LoadingScreen(Orixo myGame) {
        // Bands of 0.2/0.6/0.2 for both the usable and the extra height; banner shares and the
        // no-fade setting keep the builder defaults.
        super(myGame, new ScreenProperties.Builder()
                .setBottomGroupRatio(0.2f)
                .setCenterGroupRatio(0.6f)
                .setTopGroupRatio(0.2f)
                .setBottomGroupExtraHeightRatio(0.2f)
                .setCenterGroupExtraHeightRatio(0.6f)
                .setTopGroupExtraHeightRatio(0.2f)
                .build());

        this.bgColorAction = new ColorAction(); // Changes bg color from near black to black
        this.bgColorAction.setColor(new Color(.05f, .05f, .05f, 1f));
        this.bgColorAction.setEndColor(Color.BLACK);
        this.bgColorAction.setDuration(FADE_OUT_DURATION); // in second
        this.bgColorAction.setInterpolation(Interpolation.pow3In);

        gameTitle = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.LoadingRegionName.HEADPHONES)));
        // setColor copies the tint into the actor's own color, so zeroing alpha afterwards leaves
        // the shared constant untouched; the title then fades to full alpha over 1 s.
        gameTitle.setColor(ColorUtils.DARKEN_30);
        gameTitle.getColor().a = 0f;
        gameTitle.addAction(Actions.alpha(1f, 1f, Interpolation.fade));
        // A centered origin makes the spinner rotate in place.
        gameTitle.setAlign(Align.center);
        gameTitle.setOrigin(Align.center);

        loadingImage = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.LoadingRegionName.LOADING_ANIMATION)));
        loadingImage.setSize(100f, 100f);
        loadingImage.getColor().a = 0f;
        loadingImage.setAlign(Align.center);
        loadingImage.setOrigin(Align.center);

        // Fades to 0.7 alpha over 0.3 s while rotating a full turn clockwise every 2 s,
        // indefinitely.
        loadingImage.addAction(Actions.alpha(0.7f, 0.3f, Interpolation.fade));
        loadingImage.addAction(Actions.forever(Actions.rotateBy(-360f, 2)));

        centerUiGroup.addActor(gameTitle);
        bottomUiGroup.addActor(loadingImage);

        gameTitle.setPosition(centerUiGroup.getWidth() / 2f, centerUiGroup.getHeight()*.60f, Align.center);
        // Anchored by its top edge to the top of the bottom band, centered horizontally.
        loadingImage.setPosition(centerUiGroup.getWidth() / 2f, bottomUiGroup.getHeight(), Align.top);
    }

    public void setGameReady(boolean isGameReady){
        this.isGameReady = isGameReady;
    }

    @Override
    public void backAction() {
            // On other platforms back does nothing.
            if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                Gdx.app.exit();
            }
    }

    @Override
    public void render(float delta) {
        ScreenUtils.clear(bgColorAction.getColor());

        // Update the stage
        mainStage.act(delta);
        mainStage.draw();

        currentElapsedTime += delta;  // Accumulate the elapsed time

        // transitionOnGoing makes this block run only once, even though both conditions stay true
        // on later frames.
        if (currentElapsedTime >= MINIMUM_DISPLAY_TIME && isGameReady && !transitionOnGoing) {  // Check if both conditions are met
            transitionOnGoing = true;
            // Dropping any unfinished fade-in keeps it from fighting the fade-out, which starts
            // from the current alpha.
            gameTitle.clearActions();
            gameTitle.addAction(Actions.sequence(
                    Actions.fadeOut(FADE_OUT_DURATION, Interpolation.fade),
                    Actions.delay(0.2f),
                    Actions.run(() -> {
                        // Runs inside the stage's act. The stages are released before the flag is
                        // set, so this call still reaches super.dispose exactly once.
                        this.dispose();
                        this.disposed = true;
                        myGame.transitionFromLoadingScreenToSplashScreen();
                        myGame.tryToScheduleDailyRewardNotification();
                    })
            ));
            loadingImage.addAction(Actions.fadeOut(FADE_OUT_DURATION, Interpolation.fade));
        }

        if(transitionOnGoing) {
            // The background starts darkening only with the transition, reaching black over the
            // same 2 s as the image fade-outs.
            this.bgColorAction.act(delta);
        }
    }

    @Override
    public void show() {
        Gdx.app.log(TAG, "Show");
        enableInputs();
    }

    @Override
    public void hide() {
        Gdx.app.log(TAG, "Hide");
    }

    @Override
    public void pause() {
        Gdx.app.log(TAG, "Pause");
    }

    @Override
    public void resume() {
        Gdx.app.log(TAG, "Resume");
    }

    @Override
    public void dispose() {
        // Guards against releasing the stages twice after the self-dispose in the transition
        // callback.
        if(!disposed){
            super.dispose();
        }
    }
}
