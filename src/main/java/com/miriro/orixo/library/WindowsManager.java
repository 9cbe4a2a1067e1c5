/*
 * Holds one instance of each pop-up window, built once, and an ordered list of the open ones with
 * the front-most at index 0. displayWindow and closeWindow keep that list in step with the current
 * screen's pause stage, and onScreenSwitch moves the open windows to a new screen. Language,
 * config and layout refreshes are passed on to the windows. The current screen must be a
 * BaseScreen whenever a window is displayed or moved.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.utils.Array;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.screens.BaseScreen;

/**
 * Builds every pop-up window and keeps the open ones, front-most first, on the current screen's
 * pause stage.
 */
public class WindowsManager {

    private final Orixo myGame;

    private final GDPRConsentWindow gdprConsentWindow;
    private final SettingsWindow settingsWindow;
    private final StoreWindow storeWindow;
    private final LevelsWindow levelsWindow;
    private final LevelPackLockedWindow levelPackLockedWindow;
    private final AddMoreHintsWindow addMoreHintsWindow;
    private final RemoveAdsWindow removeAdsWindow;
    private final RateMeFlowWindow rateMeFlowWindow;
    private final LegacyRateMeWindow legacyRateMeWindow;
    private final ExitWindow exitWindow;
    private final GameCompleteWindow gameCompleteWindow;

    /**
     * Every window in construction order. The localization and layout refreshes walk this list.
     */
    private final Array<AbstractWindow> allWindows = new Array<>();
    /**
     * Index 0 is the front window. A window appears at most once, because displayWindow removes it
     * before inserting it again.
     */
    private final Array<AbstractWindow> openWindows = new Array<>();

    public WindowsManager(Orixo myGame) {
        this.myGame = myGame;

        // myGame.moreGames must already exist at this point, because its window is taken from it.
        allWindows.addAll(
                gdprConsentWindow = new GDPRConsentWindow(myGame),
                settingsWindow = new SettingsWindow(myGame),
                storeWindow = new StoreWindow(myGame),
                levelsWindow = new LevelsWindow(myGame),
                levelPackLockedWindow = new LevelPackLockedWindow(myGame),
                addMoreHintsWindow = new AddMoreHintsWindow(myGame),
                removeAdsWindow = new RemoveAdsWindow(myGame),
                rateMeFlowWindow = new RateMeFlowWindow(myGame),
                legacyRateMeWindow = new LegacyRateMeWindow(myGame),
                exitWindow = new ExitWindow(myGame),
                gameCompleteWindow = new GameCompleteWindow(myGame),
                myGame.moreGames.getWindow());

        // Windows set their texts only here, so they are localized once now and again on every
        // language change, even while hidden.
        refreshLocalization();
        myGame.localizationManager.addListener(this::refreshLocalization);
    }

    private void refreshLocalization() {
        for (AbstractWindow window : allWindows) {
            window.parentRefreshLocalization();
        }
    }

    /**
     * Shows the window on top of any open one. Showing an open window only brings it to the front.
     */
    public void displayWindow(AbstractWindow window) {
        ((BaseScreen) myGame.getScreen()).pauseStage.addActor(window);
        window.display();
        // Identity removal followed by insertion at 0 moves a reopened window to the front: with
        // [A, B] open, displaying B gives [B, A]. Adding the actor again also puts it on top of
        // the stage, since addActor first detaches it from its old parent.
        openWindows.removeValue(window, true);
        openWindows.insert(0, window);
    }

    /**
     * Does nothing for a window that is not open.
     */
    public void closeWindow(AbstractWindow window) {
        // removeValue compares by identity and returns false for a window that is not in the list,
        // so hide runs only once per open window.
        if (openWindows.removeValue(window, true)) {
            window.hide(false);
        }
    }

    public void closeWindowFront() {
        if (openWindows.size > 0) {
            closeWindow(openWindows.first());
        }
    }

    public void closeAllWindows() {
        // The loop ends because each pass removes the front window.
        while (openWindows.size > 0) {
            closeWindowFront();
        }
    }

    public AbstractWindow getWindowFront() {
        return openWindows.size > 0 ? openWindows.first() : null;
    }

    public Array<AbstractWindow> getOpenWindows() {
        // Returns the live list, not a copy, so changing it bypasses displayWindow and
        // closeWindow.
        return openWindows;
    }

    /**
     * Moves the open windows onto the new screen's pause stage, keeping their order.
     */
    public void onScreenSwitch() {
        // Walking from the back adds the front window last, so it ends up on top. With [A, B]
        // open, B is added first, then A.
        for (int i = openWindows.size - 1; i >= 0; i--) {
            ((BaseScreen) myGame.getScreen()).pauseStage.addActor(openWindows.get(i));
        }
    }

    public void refreshConfig() {
        // The config refresh names each window instead of walking allWindows. The more-games
        // window's refresh may notify the MoreGames listeners.
        gdprConsentWindow.refreshConfig();
        settingsWindow.refreshConfig();
        storeWindow.refreshConfig();
        levelsWindow.refreshConfig();
        levelPackLockedWindow.refreshConfig();
        addMoreHintsWindow.refreshConfig();
        removeAdsWindow.refreshConfig();
        rateMeFlowWindow.refreshConfig();
        legacyRateMeWindow.refreshConfig();
        exitWindow.refreshConfig();
        gameCompleteWindow.refreshConfig();
        myGame.moreGames.getWindow().refreshConfig();
    }

    public void refreshLayout() {
        for (AbstractWindow window : allWindows) {
            window.refreshLayout();
        }
    }

    public GDPRConsentWindow getGdprConsentWindow() {
        return gdprConsentWindow;
    }

    public SettingsWindow getSettingsWindow() {
        return settingsWindow;
    }

    public StoreWindow getStoreWindow() {
        return storeWindow;
    }

    public LevelsWindow getLevelsWindow() {
        return levelsWindow;
    }

    public LevelPackLockedWindow getLevelPackLockedWindow() {
        return levelPackLockedWindow;
    }

    public AddMoreHintsWindow getAddMoreHintsWindow() {
        return addMoreHintsWindow;
    }

    public RemoveAdsWindow getRemoveAdsWindow() {
        return removeAdsWindow;
    }

    public RateMeFlowWindow getRateMeFlowWindow() {
        return rateMeFlowWindow;
    }

    public LegacyRateMeWindow getLegacyRateMeWindow() {
        return legacyRateMeWindow;
    }

    public ExitWindow getExitWindow() {
        return exitWindow;
    }

    public GameCompleteWindow getGameCompleteWindow() {
        return gameCompleteWindow;
    }

    public MoreGames.MoreGamesWindow getMoreGamesWindow() {
        return myGame.moreGames.getWindow();
    }
}
