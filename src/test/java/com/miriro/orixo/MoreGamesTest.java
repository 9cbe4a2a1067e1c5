/*
 * Checks the more-games folder button against the promotion entry in the remote config. With an
 * enabled entry, the button is attached, opens a window titled from the config and closes again.
 * An analytics event is also logged. A second run without that entry expects the button never to
 * be attached.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miriro.orixo.library.MoreGames;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static org.junit.jupiter.api.Assertions.*;

class MoreGamesTest {

    @Test
    void aPromotionConfigShowsTheFolderButtonWhichOpensItsWindowAndWithoutOneItStaysHidden() {
        List<Object> seen = new ArrayList<>();
        // Empty store links are enough here, because the test only opens and closes the window.
        GameRun run = new GameRun().remoteConfig("{\"my_advertise_popup_config\": {\"parameters\": {\"isEnabled\": true,"
                + " \"title\": \"Another puzzle\", \"message\": \"Try it\", \"androidLink\": \"\", \"iosLink\": \"\"}}}");
        run.atMainMenu()
                .then(r -> {
                    // A non-null parent means the folder button was added to the main menu.
                    seen.add(r.game.moreGames.getFolderButton().getParent() != null);
                    tap(r.game.moreGames.getFolderButton());
                })
                .after(0.5f, r -> {
                    seen.add(r.game.windowsManager.getWindowFront() instanceof MoreGames.MoreGamesWindow);
                    seen.add(((Label) field(r.game.moreGames.getWindow(), "title")).getText().toString());
                    tap(field(r.game.moreGames.getWindow(), "close"));
                })
                .after(0.5f, r -> seen.add(r.game.windowsManager.getOpenWindows().size))
                .run().check();
        assertEquals(List.of(true, true, "Another puzzle", 0), seen);
        // The logged event shows that tapping the folder button is reported.
        assertTrue(run.logged("Event more_games: moreGamesFolder"));

        GameRun none = new GameRun().atMainMenu().run().check();
        // Without the promotion config, the button exists but has no parent, so it is never placed
        // on the menu.
        assertNull(none.game.moreGames.getFolderButton().getParent());
    }
}
