/*
 * Picks a language in the settings and checks it takes effect, persists and comes back on the next
 * start. A first run opens settings, switches to the language tab and taps the button with that
 * language's name. It then reads the settings title and the saved language code. A second run
 * reuses the first run's preferences directory, so it can only see the language through what was
 * saved.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.miriro.orixo.customButtons.LanguageButton;
import com.miriro.orixo.library.SettingsWindow;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static org.junit.jupiter.api.Assertions.*;

class LanguageTest {

    @Test
    void aLanguageChosenInTheSettingsIsShownSavedAndLoadedOnTheNextStart() {
        List<String> seen = new ArrayList<>();
        GameRun first = new GameRun().atMainMenu()
                .then(r -> tap(field(r.game.mainMenuScreen, "settingsButton")))
                .after(0.5f, r -> tap(field(r.game.windowsManager.getSettingsWindow(), "languageTab")))
                .after(1f, r -> {
                    Array<LanguageButton> buttons = field(r.game.windowsManager.getSettingsWindow(), "languageButtons");
                    // The button is found by its visible text, and iterator().next() fails the
                    // step if no button carries that text.
                    tap(buttons.select(b -> b.getText().toString().equals("简体中文")).iterator().next());
                })
                .after(0.5f, r -> {
                    SettingsWindow settings = r.game.windowsManager.getSettingsWindow();
                    seen.add(((Label) field(settings, "title")).getText().toString());
                    seen.add(r.game.preferences.getLanguage());
                })
                .run().check();
        assertEquals(List.of("设置", "zh"), seen);

        // Passing first.prefsDir makes this start read the preferences file the first run wrote.
        GameRun second = new GameRun(new com.miriro.orixo.desktop.DesktopPurchaseManager(), first.prefsDir).atMainMenu().run().check();
        // The bundle's "settings" entry must equal the title the first run saw, so the language
        // came from saved preferences.
        assertEquals("设置", second.game.localizationManager.getBundle().get("settings"));
    }
}
