/*
 * Keeps the first screen up while cloud-saved preferences and in-app purchases get ready, checking
 * every frame after adding the frame time to a timer. The screen leaves once both are ready or
 * once more than 4.5 seconds have passed: it restores purchases on Android, starts music chosen
 * from the last played level, moves on to the main menu or a fixed game level, and disposes
 * itself. A flag set after that disposal makes later dispose calls do nothing.
 */
package com.miriro.orixo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.MusicSoundManager;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

/**
 * First screen, shown while cloud saving and in-app purchases get ready.
 */

public class SplashScreen extends BaseScreen {

    // Variables

    // Final

    final String TAG = getClass().getSimpleName();

    // Others

    private boolean cloudSavingReady = false;
    private boolean iapReady = false;
    private float elapsedTime = 0f;
    private boolean disposed;

    // Methods

    public SplashScreen(Orixo myGame) {
        super(myGame);

        // Inputs are disabled for the whole time the splash is shown.
        disableInputs();
    }

    // ---------- START OF PRIVATE METHODS SECTION ----------

    private void tryToSwitchToMainMenuScreen() {
        // Waiting for the cloud applies only when cloud saving is on and the user has not signed
        // out explicitly; otherwise it counts as ready at once.
        if (Orixo.isCloudSavingEnabled() && !myGame.preferences.isUserSignedOutExplicitly()) {
            Gdx.app.log(TAG, 
                "Waiting for cloud to finish loading or for silent login to fail. " +
                    "Elapsed time : " + elapsedTime);
            // Preferences are loaded from the platform data whether the first load finished or
            // failed.
            if (myGame.platformServices.finishedFirstLoad() || myGame.platformServices.failedFirstLoad()) {
                cloudSavingReady = true;
                myGame.preferences.loadPreferencesFromBytes(myGame.platformServices.getLoadedData());
            }
        } else {
            cloudSavingReady = true;
        }
        if (myGame.iapManager.didTryToInstall()) iapReady = true;
        else Gdx.app.log(TAG, "Waiting for IAPManager to install. Elapsed time : " + elapsedTime);

        // The 4.5 second limit lets the screen leave even if either service is still not ready.
        if ((cloudSavingReady && iapReady) || elapsedTime > 4.5f) {
            if (elapsedTime > 4.5f) Gdx.app.log(TAG, 
                "Elapsed time longer then max allowed load time: " + 
                    elapsedTime + " > " + 4.5f);

            if (Gdx.app.getType().equals(Application.ApplicationType.Android)) myGame.iapManager.purchaseRestore();
            // With no last played level the classic track plays; otherwise the music of that
            // level's pack.
            if (myGame.preferences.getLastPlayedLevel().isEmpty()) myGame.musicSoundManager.
                playMusic(MusicSoundManager.MusicTitle.MUSIC_CLASSIC);
            else myGame.musicSoundManager.playMusic(AppSpecificUtils.getPackFromLevelFileName(
                myGame.preferences.getLastPlayedLevel()).getMusicTitle());

            Gdx.app.log(TAG, "Switching to main menu screen.");
            if (myGame.applicationServices.isRedirectToPortalEvent()) {
                // A redirect event skips the menu and opens level 6-1 directly.
                myGame.transitionToGameScreen("6-1");
            } else {
                myGame.transitionToMainMenuScreen(false);
            }
            // dispose runs while disposed is still false, so the base disposal happens here once
            // and is skipped on any later call.
            dispose();
            disposed = true;
        }
    }

    // ---------- START OF OVERIDDEN METHODS SECTION ----------

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void resize(int width, int height) {}

    @Override
    public void render(float deltaT) {
        super.render(deltaT);
        elapsedTime += deltaT;
        
        tryToSwitchToMainMenuScreen();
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
    public void backAction() {
        // On Android the back button quits the app; on other platforms it does nothing.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) Gdx.app.exit();
    }

    @Override
    public void dispose() {
        if (!disposed) super.dispose();
    }
}
