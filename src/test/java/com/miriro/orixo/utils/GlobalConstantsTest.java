/*
 * setConfig merges a JSON override into the shared GlobalConstants singleton. The test checks that
 * only the keys given change, that empty or broken input leaves earlier values in place, and it
 * resets the singleton at the end.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.utils.SerializationException;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GlobalConstantsTest {

    @Test
    void setConfigOverridesOnlyTheGivenKeysAndRejectsBadJson() {
        GlobalConstants constants = GlobalConstants.getInstance();
        int hintReward = constants.rewardedAdConfig.getHintReward();

        constants.setConfig("{\"playerConfig\":{\"defaultHintCount\":3},\"rateMeWindowConfig\":{\"levelThresholds\":[5,7]},"
                + "\"settingsConfig\":{\"subscribeButtonReward\":1}}", true);
        assertEquals(3, constants.playerConfig.getNumberOfHintsDefault());
        assertArrayEquals(new int[]{5, 7}, constants.rateMeWindowConfig.getLevelThresholds());
        // The rewarded-ad section was not in the JSON, so its value must be unchanged.
        assertEquals(hintReward, constants.rewardedAdConfig.getHintReward());
        // Only the plural key is read.
        assertEquals(800, constants.settingsConfig.getSubscribeButtonReward());

        // An empty config changes nothing, and malformed JSON throws SerializationException while
        // the earlier override of 3 hints stays in place.
        constants.setConfig("", true);
        assertEquals(3, constants.playerConfig.getNumberOfHintsDefault());
        assertThrows(SerializationException.class, () -> constants.setConfig("{playerConfig:", true));
        assertEquals(3, constants.playerConfig.getNumberOfHintsDefault());

        // Resets the shared singleton so these overrides do not carry into other tests that read
        // it.
        com.miriro.orixo.GameRun.resetGlobalConstants();
    }
}
