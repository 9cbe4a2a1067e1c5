/*
 * Game-platform session and cloud save access: login, silent login, logout, saving and loading
 * byte arrays, achievement progress and review requests. Callers can poll load state through
 * finishedFirstLoad, failedFirstLoad and getLoadedData. The registered listener reports login
 * results, logout and loaded data. Callers should call dispose when they are done with the
 * service.
 */
package com.miriro.orixo.utils.services;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixo.utils.listeners.PlatformEventsListener;

public interface PlatformServices {

    boolean isInstant();

    boolean isLoggedIn();

    void showAchievementsView();

    boolean finishedFirstLoad();

    boolean failedFirstLoad();

    byte[] getLoadedData();

    boolean tryToRequestReview();

    void save(byte[] data);

    void login();

    void loginSilently();

    void logout();

    void dispose();

    // sets the achievements steps
    void setStepsAchievements(ArrayMap<AchievementName, Integer> achievementSteps);

    void setPlatformEventsListener(PlatformEventsListener listener);
    /**
     * Each constant carries its platform achievement identifier string in ID. The map passed to
     * setStepsAchievements is keyed by these constants.
     */
    enum AchievementName {
        INTRODUCTION("CgkImbPmkYAdEAIQAQ"),
        NOVICE("CgkImbPmkYAdEAIQAg"),
        INTERMEDIATE("CgkImbPmkYAdEAIQAw"),
        ADVANCED("CgkImbPmkYAdEAIQBA"),
        EXPERT("CgkImbPmkYAdEAIQBQ"),
        MASTER("CgkImbPmkYAdEAIQDQ"),
        GRANDMASTER("CgkImbPmkYAdEAIQDg"),
        SUPREME("CgkImbPmkYAdEAIQDw"),
        LEGENDARY("CgkImbPmkYAdEAIQEA"),
        MYTHICAL("CgkImbPmkYAdEAIQEQ");

        public final String ID;

        AchievementName(String id) {
            ID = id;
        }
    }
}
