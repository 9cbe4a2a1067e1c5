/*
 * login and logout call the listener given to setPlatformEventsListener, so that must be set
 * first; loginSilently acts like login, and no cloud data is ever loaded.
 */
package com.miriro.orixo.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixo.utils.listeners.PlatformEventsListener;
import com.miriro.orixo.utils.services.PlatformServices;

/**
 * Stand-in for the platform's games service on desktop (sign-in, achievements, cloud save).
 * Signing in and out only changes its own state and tells the listener; achievements and saves
 * are logged.
 */
public class DesktopPlatformServices implements PlatformServices {

    private final String TAG = getClass().getSimpleName();

    private PlatformEventsListener listener;
    private boolean loggedIn;

    @Override
    public boolean isInstant() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public void showAchievementsView() {
        Gdx.app.log(TAG, "Achievements view requested.");
    }

    @Override
    public boolean finishedFirstLoad() {
        return false;
    }

    @Override
    public boolean failedFirstLoad() {
        return false;
    }

    @Override
    public byte[] getLoadedData() {
        return null;
    }

    @Override
    public boolean tryToRequestReview() {
        return false;
    }

    @Override
    public void save(byte[] data) {
        Gdx.app.log(TAG, "Save of " + data.length + " bytes.");
    }

    @Override
    public void login() {
        loggedIn = true;
        listener.onSucceededToLogIn();
    }

    @Override
    public void loginSilently() {
        login();
    }

    @Override
    public void logout() {
        loggedIn = false;
        listener.onLoggedOut();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void setStepsAchievements(ArrayMap<AchievementName, Integer> achievementSteps) {
        Gdx.app.log(TAG, "Achievement steps: " + achievementSteps);
    }

    @Override
    public void setPlatformEventsListener(PlatformEventsListener listener) {
        this.listener = listener;
    }
}
