/*
 * Covers navigation by keys and buttons. On the main menu, escape toggles the exit window. In a
 * classic level, the test walks the arrows, the P key, the bottom menu lock, the settings window
 * and home, appending each result to a list. The expected list is read in order, one entry per
 * recorded observation. Waits of 0.5 to 1.5 seconds let animations and level loads finish before
 * the next input.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.miriro.orixo.library.ExitWindow;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static com.miriro.orixo.PlayTest.grid;
import static org.junit.jupiter.api.Assertions.*;

class NavigationTest {

    @Test
    void escapeOnTheMainMenuOpensTheExitWindowAndEscapeAgainClosesIt() {
        List<Object> seen = new ArrayList<>();
        new GameRun().atMainMenu()
                .then(r -> pressKey(GLFW.GLFW_KEY_ESCAPE))
                .after(0.5f, r -> {
                    // The first escape must put the exit window in front. The second must leave no
                    // window open.
                    seen.add(r.game.windowsManager.getWindowFront() instanceof ExitWindow);
                    pressKey(GLFW.GLFW_KEY_ESCAPE);
                })
                .after(0.5f, r -> seen.add(r.game.windowsManager.getOpenWindows().size))
                .run().check();
        assertEquals(List.of(true, 0), seen);
    }

    @Test
    void inALevelTheArrowsTheBottomMenuEscapeAndHomeNavigate() {
        List<Object> seen = new ArrayList<>();
        PlayTest.toGame(new GameRun(), "quickPlayButtonClassic")
                .then(r -> {
                    // The bottom menu starts closed, so its table is expected to take no touches.
                    seen.add(((Table) field(r.game.gameScreen, "bottomMenuTable")).getTouchable());
                    tap(field(r.game.gameScreen, "rightArrow"));
                })
                .after(1.5f, r -> {
                    seen.add(grid(r).getLevelId());
                    tap(field(r.game.gameScreen, "leftArrow"));
                })
                .after(1.5f, r -> {
                    seen.add(grid(r).getLevelId());
                    // On level 1-1 the left arrow takes no touches. The P key is then pressed and
                    // must also leave the level at "1-1".
                    seen.add(((com.badlogic.gdx.scenes.scene2d.Actor) field(r.game.gameScreen, "leftArrow")).getTouchable());
                    // The P key mirrors the hidden left arrow on the first level.
                    pressKey(GLFW.GLFW_KEY_P);
                })
                .after(0.5f, r -> {
                    seen.add(grid(r).getLevelId());
                    tap(field(r.game.gameScreen, "bottomMenuArrowUp"));
                })
                .after(0.6f, r -> {
                    // The up arrow sets the bottom-menu lock flag in preferences to true, and the
                    // down arrow clears it.
                    seen.add(r.game.preferences.isGameScreenBottomMenuLocked());
                    tap(field(r.game.gameScreen, "bottomMenuArrowDown"));
                })
                .after(0.6f, r -> {
                    seen.add(r.game.preferences.isGameScreenBottomMenuLocked());
                    tap(field(r.game.gameScreen, "bottomMenuArrowUp"));
                })
                .after(0.6f, r -> tap(field(r.game.gameScreen, "settingsButton")))
                .after(0.5f, r -> pressKey(GLFW.GLFW_KEY_ESCAPE))
                .after(1.5f, r -> {
                    // Escape closes the window and stays in the level.
                    seen.add(r.game.windowsManager.getOpenWindows().size);
                    seen.add(r.game.getScreen() == r.game.gameScreen);
                    tap(field(r.game.gameScreen, "homeButton"));
                })
                .when(r -> r.game.getScreen() == r.game.mainMenuScreen, r -> { })
                .run().check();
        // In order: closed menu, right arrow, left arrow, dead left arrow, P key, locked,
        // unlocked, escape closed settings, still in game.
        assertEquals(List.of(Touchable.disabled, "1-2", "1-1", Touchable.disabled, "1-1", true, false, 0, true), seen);
    }
}
