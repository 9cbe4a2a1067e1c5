package com.miriro.orixo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class StartTest {

    @Test
    void theGameStartsIntoTheMainMenu() {
        GameRun run = new GameRun().atMainMenu().run().check();
        assertSame(run.game.mainMenuScreen, run.game.getScreen());
        assertEquals(0, run.game.windowsManager.getOpenWindows().size);
    }
}
