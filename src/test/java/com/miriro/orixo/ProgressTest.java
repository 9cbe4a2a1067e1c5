/*
 * Checks progress that lasts beyond a single level. One test marks every level but 1-1 as solved
 * and saves the map. Solving 1-1 by touch must then return to the main menu with the game-complete
 * window, and set the flag that it was shown. The other test reads play time while play goes on.
 * It expects play time to be saved in whole minutes and achievement steps to be logged.
 */
package com.miriro.orixo;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixo.library.GameCompleteWindow;
import com.miriro.orixo.utils.utils.AppSpecificUtils.LevelState;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.PlayTest.grid;
import static org.junit.jupiter.api.Assertions.*;

class ProgressTest {

    @Test
    void solvingTheLastUnsolvedLevelShowsTheGameCompleteWindowOnTheMainMenu() {
        List<Object> seen = new ArrayList<>();
        GameRun run = new GameRun().atMainMenu().then(r -> {
            ArrayMap<String, LevelState> states = r.game.preferences.getLevelStatesMap();
            // The map is edited in place by index, so no new entries are added, and 1-1 remains
            // the only unsolved level.
            for (int i = 0; i < states.size; i++) {
                if (!states.getKeyAt(i).equals("1-1")) {
                    states.setValue(i, LevelState.COMPLETELY_SOLVED);
                }
            }
            // Saving before entering the game makes the final solve the last unsolved level, as
            // the game's preferences see it.
            r.game.preferences.savePlayerLevelStateMap(true);
        });
        // Solving 1-1 here must return to the main menu, which the next condition waits for.
        PlayTest.toGame(run, "quickPlayButtonClassic")
                .then(PlayTest::solveByTouch)
                .when(r -> r.game.getScreen() == r.game.mainMenuScreen, r -> { })
                .after(0.5f, r -> {
                    seen.add(r.game.windowsManager.getWindowFront() instanceof GameCompleteWindow);
                    seen.add(r.game.preferences.isGameCompleteMessageShown());
                })
                .run().check();
        assertEquals(List.of(true, true), seen);
    }

    @Test
    void playTimeIsSavedEachMinuteAndTheAchievementStepsReachThePlatform() {
        List<Object> seen = new ArrayList<>();
        GameRun run = PlayTest.toGame(new GameRun(), "quickPlayButtonClassic")
                .then(PlayTest::solveByTouch)
                .when(r -> grid(r).getLevelId().equals("1-2"), r -> seen.add(r.game.preferences.getPlayTime()))
                .when(r -> r.game.preferences.getPlayTime() > 0, r -> seen.add(r.game.preferences.getPlayTime()))
                .run().check();
        assertEquals(List.of(0f, 60f), seen);
        assertTrue(run.logged("Achievement steps: {INTRODUCTION=0,"));
        // The second log shows the step counts after the solve: INTRODUCTION and the other listed
        // achievements each at 1.
        assertTrue(run.logged("Achievement steps: {INTRODUCTION=1, NOVICE=1, INTERMEDIATE=1, ADVANCED=1, EXPERT=1, MASTER=1,"));
    }
}
