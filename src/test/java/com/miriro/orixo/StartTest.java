/*
 * Checks start-up. A plain run lands on the main menu with no open window, and with the system
 * property orixo.portalRedirect set the splash leads to the game screen at level 6-1.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.Actor;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {

    @Test
    void theGameStartsIntoTheMainMenu() {
        GameRun run = new GameRun().atMainMenu().run().check();
        assertSame(run.game.mainMenuScreen, run.game.getScreen());
        assertEquals(0, run.game.windowsManager.getOpenWindows().size);
        // The classic quick-play button sits above the wormhole one, 30 units apart.
        Actor classic = GameRun.field(run.game.mainMenuScreen, "quickPlayButtonClassic");
        Actor wormhole = GameRun.field(run.game.mainMenuScreen, "quickPlayButtonWormhole");
        // This is the gap between the bottom of the classic button and the top of the wormhole
        // button.
        assertEquals(30f, classic.getY() - wormhole.getTop(), 0.01f);
    }

    @Test
    void withThePortalRedirectPropertyTheSplashGoesStraightIntoLevel6_1() {
        List<Object> seen = new ArrayList<>();
        // DesktopApplicationServices reads this property; the finally block clears it so that
        // later tests in the same JVM start normally.
        System.setProperty("orixo.portalRedirect", "true");
        try {
            // Waits for whichever screen comes first after the splash; true means the game screen
            // was reached without the menu.
            new GameRun().when(r -> r.game.getScreen() == r.game.mainMenuScreen || r.game.getScreen() == r.game.gameScreen,
                            r -> seen.add(r.game.getScreen() == r.game.gameScreen))
                    .after(1.5f, r -> seen.add(PlayTest.grid(r).getLevelId()))
                    .run().check();
        } finally {
            System.clearProperty("orixo.portalRedirect");
        }
        assertEquals(List.of(true, "6-1"), seen);
    }
}
