/*
 * Drives the settings window through scripted GameRun steps. Each test opens settings from the
 * main menu with inSettings, then taps or drags widgets found by name inside then/after steps. It
 * pushes what it sees into a list and compares that list once the run ends, along with the run's
 * log lines and opened URIs. The toast reader used here comes from StoreTest.
 */
package com.miriro.orixo;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.miriro.orixo.library.SettingsWindow;
import com.miriro.orixo.utils.utils.ColorUtils;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static org.junit.jupiter.api.Assertions.*;

class SettingsTest {

    /**
     * Every helper below reaches the settings window through the windows manager, so a test always
     * acts on the same window the game shows.
     */
    static SettingsWindow settings(GameRun run) {
        return run.game.windowsManager.getSettingsWindow();
    }

    static void tapIn(GameRun run, String name) {
        tap(field(settings(run), name));
    }

    /**
     * Reads the volume of the live Music object rather than the stored preference, so the
     * assertions cover what is actually heard.
     */
    static float musicVolume(GameRun run) {
        return ((Music) field(run.game.musicSoundManager, "music")).getVolume();
    }

    static GameRun inSettings() {
        // The empty half-second step gives the window time to open before the test's first own
        // step taps anything in it.
        return new GameRun().atMainMenu().then(r -> tap(field(r.game.mainMenuScreen, "settingsButton"))).after(0.5f, r -> { });
    }

    @Test
    void theMusicAndSoundTogglesAndSlidersAreSavedAndHeard() {
        List<Object> seen = new ArrayList<>();
        inSettings()
                .then(r -> {
                    seen.add(musicVolume(r) > 0);
                    // Turning both off must clear both preferences (the expected false) and bring
                    // the live music volume to 0f.
                    tapIn(r, "musicButton");
                    tapIn(r, "soundButton");
                    seen.add(r.game.preferences.isMusicEnabled() || r.game.preferences.isSoundEnabled());
                    seen.add(musicVolume(r));
                    tapIn(r, "musicButton");
                    Actor slider = field(settings(r), "musicSlider");
                    // A touch a quarter of the way along the music slider must leave the stored
                    // volume under 0.35 and the heard volume above zero; the bound is loose rather
                    // than exactly 0.25.
                    touch(screenPoint(slider, slider.getWidth() / 4, slider.getHeight() / 2));
                    Actor soundSlider = field(settings(r), "soundSlider");
                    // The touch lands eight units in from the left edge of the sound slider, and
                    // the expected list demands a sound volume of exactly 0f from it.
                    touch(screenPoint(soundSlider, 8, soundSlider.getHeight() / 2));
                    seen.add(r.game.preferences.isMusicEnabled());
                    // The stored preference and the live Music object must agree that the music is
                    // quiet but still on.
                    seen.add(r.game.preferences.getMusicVolume() < 0.35f && musicVolume(r) > 0);
                    seen.add(r.game.preferences.getSoundVolume());
                    // At volume 0 the sound button shows off and the slider is dimmed.
                    seen.add(((Button) field(settings(r), "soundButton")).isChecked());
                    seen.add(soundSlider.getColor().equals(ColorUtils.DARKEN_50));
                })
                .run().check();
        assertEquals(List.of(true, false, 0f, true, true, 0f, false, true), seen);
    }

    @Test
    void theNotificationToggleCancelsAndSchedulesTheDailyNotification() {
        List<Object> seen = new ArrayList<>();
        GameRun run = inSettings()
                .then(r -> {
                    // The first tap switches notifications off, so the preference reads false and
                    // the last log line is the cancel of notification 1000; the second tap
                    // schedules it again.
                    tapIn(r, "notificationToggle");
                    seen.add(r.game.preferences.isUserSettingNotificationEnabled());
                    seen.add(r.logs.get(r.logs.size() - 1));
                    tapIn(r, "notificationToggle");
                    // Only the start is matched, because DesktopNotificationServices appends the
                    // title and body after the time.
                    seen.add(r.logs.get(r.logs.size() - 1).startsWith("DesktopNotificationServices: Scheduled 1000 at 09:00 daily"));
                })
                .run().check();
        assertEquals(List.of(false, "DesktopNotificationServices: Cancelled 1000", true), seen);
        // This line comes from the remote-config stub's setProperty, which logs "Property name =
        // value".
        assertTrue(run.logged("Property notifications_active = false"));
    }

    @Test
    void theButtonsAndTabsReachTheirServicesAndTheSignInStateIsShown() {
        List<Object> seen = new ArrayList<>();
        GameRun run = inSettings()
                .then(r -> {
                    tapIn(r, "achievementsButton");
                    tapIn(r, "privacyButton");
                    // The run starts signed in, so the button offers "Sign out"; logout on the
                    // platform stub tells its listener, and the label must read "Sign in" at once.
                    seen.add(((ImageTextButton) field(settings(r), "googlePlayButton")).getText().toString());
                    r.game.platformServices.logout();
                    seen.add(((ImageTextButton) field(settings(r), "googlePlayButton")).getText().toString());
                    // Each tab switch is followed by a one-second wait before any widget on the
                    // new tab is tapped.
                    tapIn(r, "socialTab");
                })
                .after(1f, r -> {
                    tapIn(r, "youtubeButton");
                    tapIn(r, "contactUs");
                    tapIn(r, "creditsTab");
                })
                .after(1f, r -> {
                    tapIn(r, "website");
                    tapIn(r, "settingsTab");
                })
                .after(1f, r -> {
                    // More games opens no link: it logs its event and shows the toast that
                    // StoreTest.toast reads.
                    tapIn(r, "moreGames");
                    seen.add(StoreTest.toast(settings(r)));
                })
                .run().check();
        assertEquals(List.of("Sign out", "Sign in", "Not available right now. Please try again later."), seen);
        for (String line : new String[]{"Achievements view requested.", "Privacy options form requested.", "Event more_games: moreGames",
                "Event community_button: youtube", "Event more_games: contactUs", "Event more_games: website"}) {
            assertTrue(run.logged(line), line);
        }
        // The three URIs appear in tap order (youtube, contact, website); the more-games taps add
        // none.
        assertEquals(List.of("https://www.youtube.com/channel/UC_EXAMPLE_CHANNEL_ID", "https://www.studio.example/contact-us",
                "https://www.studio.example/"), run.openedURIs);
    }

    @Test
    void aFlingPastTheFirstTabAfterAPartialDragSlidesThePagesBack() {
        List<Object> seen = new ArrayList<>();
        inSettings()
                .then(r -> {
                    Group content = field(settings(r), "contentGroup");
                    Vector2 start = screenPoint(content, content.getWidth() / 2, content.getHeight() * 0.95f);
                    // Left by 300, then back right in quick steps: the pages rest 150 to the left
                    // and the release is a fling to the right, towards the edge.
                    List<Vector2> points = new ArrayList<>();
                    // For i = 1 to 3 the points go -100, -200, -300; for i = 4 to 13 they go -285,
                    // -270 and so on up to -150, so the last moves run right in steps of 15.
                    for (int i = 1; i <= 13; i++) {
                        points.add(start.cpy().add(i <= 3 ? -100 * i : -300 + 15 * (i - 3), 0));
                    }
                    quickTouch(start, points.toArray(new Vector2[0]));
                })
                .after(0.2f, r -> seen.add(offset(r) < 0))
                .after(1f, r -> {
                    // After 0.2 seconds the first page is still left of centre; one second later
                    // it has settled at offset 0 with the settings tab still checked.
                    seen.add(offset(r));
                    seen.add(((Button) field(settings(r), "settingsTab")).isChecked());
                })
                .run().check();
        assertEquals(List.of(true, 0, true), seen);
    }

    /**
     * Gives the horizontal distance, rounded to whole units, from the centre of the first page to
     * the centre of the content group: 0 when that page is centred, negative while the pages sit
     * to the left.
     */
    static int offset(GameRun run) {
        Group content = field(settings(run), "contentGroup");
        Array<Table> pages = field(settings(run), "tabContentTables");
        return Math.round(pages.first().getX(Align.center) - content.getWidth() / 2);
    }
}
