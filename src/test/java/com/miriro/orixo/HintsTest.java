/*
 * Drives a classic game that starts with zero hints and checks what the hint button does then.
 * Each timed step appends what it observes to one list, which a single assertion compares at the
 * end. The first step expects the add-hints window in front and no move placed. The second expects
 * the rewarded ad to leave the count at 8 in both preferences and label, with its toast.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miriro.orixo.library.AddMoreHintsWindow;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static com.miriro.orixo.PlayTest.grid;
import static org.junit.jupiter.api.Assertions.*;

class HintsTest {

    @Test
    void withNoHintsTheHintButtonOpensTheAddHintsWindowWhoseRewardedAdAddsHints() {
        List<Object> seen = new ArrayList<>();
        // A defaultHintCount of 0 in the remote config is what makes the hint button open the
        // add-hints window instead of placing a move.
        GameRun run = new GameRun().remoteConfig("{\"general_settings\": {\"playerConfig\": {\"defaultHintCount\": 0}}}");
        PlayTest.toGame(run, "quickPlayButtonClassic")
                .then(r -> tap(field(r.game.gameScreen, "hintButton")))
                .after(0.5f, r -> {
                    seen.add(r.game.windowsManager.getWindowFront() instanceof AddMoreHintsWindow);
                    // Zero moves here shows that the tap with no hints left placed nothing on the
                    // board.
                    seen.add(grid(r).getMovesHistory().size);
                    tap(field(r.game.windowsManager.getAddMoreHintsWindow(), "watchAd"));
                })
                .after(0.5f, r -> {
                    seen.add(r.game.preferences.getNumberOfHints());
                    seen.add(((Label) field(r.game.gameScreen, "hintLabel")).getText().toString());
                    seen.add(StoreTest.toast(r.game.windowsManager.getAddMoreHintsWindow()));
                })
                .run().check();
        // The 8 hints must agree across saved preferences, the "(8)" label and the toast text.
        assertEquals(List.of(true, 0, 8, "(8)", "You got 8 hints!"), seen);
    }
}
