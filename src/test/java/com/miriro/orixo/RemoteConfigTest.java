/*
 * Feeds a general_settings remote config into a fresh game and checks three values the game reads
 * from it. These are the hint label, the "new" label on the main menu, and the rate-me level
 * thresholds. A log line confirms the config was fetched and activated.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miriro.orixo.utils.GlobalConstants;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static org.junit.jupiter.api.Assertions.*;

class RemoteConfigTest {

    @Test
    void aGeneralSettingsConfigChangesTheValuesTheGameReads() {
        List<Object> seen = new ArrayList<>();
        // The config sets defaultHintCount to 5, gives two rate-me thresholds, and turns off the
        // wormhole button's "new" label.
        GameRun run = new GameRun().remoteConfig("{\"general_settings\": {\"playerConfig\": {\"defaultHintCount\": 5},"
                + " \"rateMeWindowConfig\": {\"levelThresholds\": [3, 6]}, \"wormholeConfig\": {\"showNewLabelQuickPlayButton\": false}}}");
        PlayTest.toGame(run, "quickPlayButtonClassic")
                .then(r -> {
                    seen.add(((Label) field(r.game.gameScreen, "hintLabel")).getText().toString());
                    // A null parent shows that showNewLabelQuickPlayButton false kept the label
                    // off the main menu.
                    seen.add(((Label) field(r.game.mainMenuScreen, "newLabel")).getParent() != null);
                    // The length is read from the global constants singleton, so the array [3, 6]
                    // gives 2.
                    seen.add(GlobalConstants.getInstance().rateMeWindowConfig.getLevelThresholds().length);
                })
                .run().check();
        assertEquals(List.of("(5)", false, 2), seen);
        assertTrue(run.logged("Remote config fetched and activated."));
    }
}
