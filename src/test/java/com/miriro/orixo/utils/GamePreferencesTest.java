/*
 * Saves the preferences to JSON bytes through toMap, wipes the "Orixo" preferences store, and
 * loads the bytes back, checking that both rate-me statuses survive the restore.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.miriro.orixo.GameRun;
import com.miriro.orixo.enums.LegacyRateMeStatus;
import com.miriro.orixo.library.RateMeFlowWindow.RateMeFlowStatus;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class GamePreferencesTest {

    @Test
    void aCloudSaveRestoredOnAFreshPreferencesFileKeepsTheRateMeStatuses() {
        List<Object> seen = new ArrayList<>();
        new GameRun().then(r -> {
            GamePreferences preferences = r.game.preferences;
            preferences.setLegacyRateMeStatus(LegacyRateMeStatus.LATER);
            preferences.setRateMeFlowStatus(RateMeFlowStatus.NO_RATING);
            byte[] save = new Json().toJson(preferences.toMap()).getBytes();
            // Clearing the store first means the statuses read afterwards can only come from the
            // saved bytes.
            Gdx.app.getPreferences("Orixo").clear();
            preferences.loadPreferencesFromBytes(save);
            seen.add(preferences.getLegacyRateMeStatus());
            seen.add(preferences.getRateMeFlowStatus());
        }).run().check();
        assertEquals(List.of(LegacyRateMeStatus.LATER, RateMeFlowStatus.NO_RATING), seen);
    }
}
