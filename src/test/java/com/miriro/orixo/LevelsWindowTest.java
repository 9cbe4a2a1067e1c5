/*
 * Exercises the levels window: picking a pack and a level, the paid pack's unlock button, moving
 * past the last level of a pack into a locked one, and a pack unlocked by saved progress. Three
 * static helpers reach the window and its pack and level button arrays. Tests chain timed steps,
 * record observations into a list, and compare that list once at the end.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.miriro.orixo.customButtons.LevelButton;
import com.miriro.orixo.customButtons.PackButton;
import com.miriro.orixo.library.LevelPackLockedWindow;
import com.miriro.orixo.library.LevelsWindow;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static com.miriro.orixo.PlayTest.grid;
import static org.junit.jupiter.api.Assertions.*;

class LevelsWindowTest {

    static LevelsWindow levels(GameRun run) {
        return run.game.windowsManager.getLevelsWindow();
    }

    /**
     * The index is zero-based, so pack(run, 1) is the second pack.
     */
    static PackButton pack(GameRun run, int index) {
        Array<PackButton> packs = field(levels(run), "packButtons");
        return packs.get(index);
    }

    static LevelButton level(GameRun run, int index) {
        Array<LevelButton> buttons = field(levels(run), "levelButtons");
        return buttons.get(index);
    }

    @Test
    void aPackAndALevelArePickedFromTheLevelsWindow() {
        List<Object> seen = new ArrayList<>();
        // Pack index 1 and level index 4 pick level "2-5", which the following condition waits
        // for.
        GameRun run = new GameRun().atMainMenu()
                .then(r -> tap(field(r.game.mainMenuScreen, "levelsButton")))
                .after(0.5f, r -> tap(pack(r, 1)))
                .after(1f, r -> tap(level(r, 4)))
                .when(r -> r.game.getScreen() == r.game.gameScreen && grid(r).getLevelId().equals("2-5"), r -> { })
                .after(1.5f, r -> {
                    // Zero open windows confirms that choosing a level closed the levels window.
                    seen.add(r.game.windowsManager.getOpenWindows().size);
                    // The level in play is picked again: the window only closes.
                    PlayTest.solveByTouch(r);
                })
                .when(r -> grid(r).getLevelId().equals("2-6"), r -> tap(field(r.game.gameScreen, "bottomMenuArrowUp")))
                .after(0.6f, r -> tap(field(r.game.gameScreen, "levelsButton")))
                .after(1f, r -> tap(level(r, 5)))
                .after(1f, r -> {
                    // Level index 5 is "2-6", the level already in play, so the window count
                    // returns to 0 and the level id stays the same.
                    seen.add(r.game.windowsManager.getOpenWindows().size);
                    seen.add(grid(r).getLevelId());
                })
                .run().check();
        assertEquals(List.of(0, 0, "2-6"), seen);
    }

    @Test
    void aLockedPaidPackShowsItsPricedUnlockButton() {
        List<Object> seen = new ArrayList<>();
        new GameRun().atMainMenu()
                .then(r -> tap(field(r.game.mainMenuScreen, "levelsButton")))
                .after(0.5f, r -> {
                    // Pack 1 is expected unlocked with an inactive, empty unlock button. Pack 2 is
                    // expected locked with an active button showing its price.
                    for (int index : new int[]{1, 2}) {
                        TextButton unlock = field(pack(r, index), "unlockButton");
                        seen.add(pack(r, index).isUnlocked());
                        // The button counts as usable only if it is visible, touchable and not
                        // disabled, all at once.
                        seen.add(unlock.isVisible() && unlock.getTouchable() == Touchable.enabled && !unlock.isDisabled());
                        seen.add(unlock.getText().toString());
                    }
                })
                .run().check();
        assertEquals(List.of(true, false, "", false, true, "0.99 USD"), seen);
    }

    @Test
    void theNextLevelArrowIntoALockedPackShowsThePackLockedWindow() {
        List<Object> seen = new ArrayList<>();
        // From "2-80" the right arrow goes to "3-1", which is in a locked pack. The locked-pack
        // window must then cover a grid that no longer takes touches.
        PlayTest.toGame(new GameRun(), "quickPlayButtonClassic")
                .then(r -> r.game.gameScreen.loadLevel("2-80"))
                .after(1.5f, r -> tap(field(r.game.gameScreen, "rightArrow")))
                .after(1.5f, r -> {
                    seen.add(grid(r).getLevelId());
                    seen.add(r.game.windowsManager.getWindowFront() instanceof LevelPackLockedWindow);
                    seen.add(grid(r).getTouchable());
                })
                .run().check();
        assertEquals(List.of("3-1", true, Touchable.disabled), seen);
    }

    @Test
    void aSolvedLevelOfPack3InThePreferencesUnlocksTheFirstPaidPackAtStart() throws java.io.IOException {
        // The preferences file as the lwjgl3 backend writes it.
        String prefsDir = newPrefsDir();
        // In the seeded state, level 3-5 is completely solved. At start, this must unlock the
        // first paid pack without any purchase.
        java.util.Properties preferences = new java.util.Properties();
        preferences.setProperty("levelsUnlocked", "{3-5=COMPLETELY_SOLVED}");
        // The file name is appended straight to the directory string, so that string has to end
        // with its own separator.
        try (java.io.OutputStream out = new java.io.FileOutputStream(prefsDir + "Orixo")) {
            preferences.storeToXML(out, null);
        }
        List<Object> seen = new ArrayList<>();
        new GameRun(new com.miriro.orixo.desktop.DesktopPurchaseManager(), prefsDir).atMainMenu()
                .then(r -> {
                    // The paid pack state is read before any tap, so the unlock happened during
                    // startup.
                    seen.add(r.game.preferences.getPaidPacksStates());
                    tap(field(r.game.mainMenuScreen, "levelsButton"));
                })
                .after(0.5f, r -> tap(pack(r, 2)))
                .after(1f, r -> tap(level(r, 0)))
                .when(r -> r.game.getScreen() == r.game.gameScreen, r -> { })
                .after(1.5f, r -> {
                    seen.add(grid(r).getLevelId());
                    seen.add(r.game.windowsManager.getOpenWindows().size);
                    seen.add(grid(r).getTouchable());
                })
                .run().check();
        // Level index 0 of pack index 2 opens "3-1" with no window left open and the grid
        // touchable.
        assertEquals(List.of("{classic_paid_pack_1=true}", "3-1", 0, Touchable.enabled), seen);
    }
}
