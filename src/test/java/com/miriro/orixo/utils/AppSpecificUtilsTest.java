/*
 * Exercises the level helpers: conversion of level-state and paid-pack maps to and from strings,
 * merging two saved copies, stepping between levels across pack boundaries, and counting completed
 * levels overall, in wormhole packs and per pack.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.utils.ArrayMap;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.AppSpecificUtils.LevelState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class AppSpecificUtilsTest {

    @Test
    void levelStatesRoundTripAndMergeKeepsTheHigherState() {
        ArrayMap<String, LevelState> states = AppSpecificUtils.levelStatesFromString("{1-1=COMPLETELY_SOLVED, 1-2=UNSOLVED}");
        assertEquals(LevelState.COMPLETELY_SOLVED, states.get("1-1"));
        assertEquals(states, AppSpecificUtils.levelStatesFromString(AppSpecificUtils.levelStatesToString(states)));
        assertEquals(0, AppSpecificUtils.levelStatesFromString("{}").size);
        // A state name that is not a LevelState constant makes parsing throw rather than being
        // skipped.
        assertThrows(IllegalArgumentException.class, () -> AppSpecificUtils.levelStatesFromString("{1-1=SOLVED}"));

        // The merge keeps the higher state per key: 1-1 stays COMPLETELY_SOLVED over
        // PARTIALLY_SOLVED, 1-2 rises from UNSOLVED to PARTIALLY_SOLVED, and 6-1, present only in
        // the second string, is kept.
        ArrayMap<String, LevelState> merged = AppSpecificUtils.levelStatesFromString(AppSpecificUtils.mergeLevelStates(
                "{1-1=COMPLETELY_SOLVED, 1-2=UNSOLVED}", "{1-1=PARTIALLY_SOLVED, 1-2=PARTIALLY_SOLVED, 6-1=UNSOLVED}"));
        assertEquals(LevelState.COMPLETELY_SOLVED, merged.get("1-1"));
        assertEquals(LevelState.PARTIALLY_SOLVED, merged.get("1-2"));
        assertEquals(LevelState.UNSOLVED, merged.get("6-1"));
        // Both solved states count, so COMPLETELY_SOLVED plus PARTIALLY_SOLVED gives 2 while the
        // UNSOLVED 6-1 adds nothing.
        assertEquals(2, AppSpecificUtils.getTotalLevelCompleteCount(merged));
    }

    @Test
    void paidPackMergeIsAnOr() {
        // Per key: a is true or false, giving true; b is false or true, giving true; c appears
        // only in the second string and stays false.
        ArrayMap<String, Boolean> merged = AppSpecificUtils.paidPacksStatesFromString(
                AppSpecificUtils.mergePaidPackStates("{a=true, b=false}", "{a=false, b=true, c=false}"));
        assertTrue(merged.get("a"));
        assertTrue(merged.get("b"));
        assertFalse(merged.get("c"));
    }

    @Test
    void nextAndPreviousLevelsCrossPacks() {
        assertEquals("1-2", AppSpecificUtils.getNextLevel("1-1"));
        // Packs end at level 80 here, so 5-80 leads to 6-1 and back again, and 9-80 is the last
        // level while 8-80 is not.
        assertEquals("6-1", AppSpecificUtils.getNextLevel("5-80"));
        assertEquals("5-80", AppSpecificUtils.getPreviousLevel("6-1"));
        assertEquals("3-79", AppSpecificUtils.getPreviousLevel("3-80"));
        assertTrue(AppSpecificUtils.isLastLevel("9-80"));
        assertFalse(AppSpecificUtils.isLastLevel("8-80"));
    }

    @Test
    void packCountsUseTheRomanNumberedPacks() {
        ArrayMap<String, LevelState> states = AppSpecificUtils.levelStatesFromString("{6-1=PARTIALLY_SOLVED, 6-2=UNSOLVED, 1-1=COMPLETELY_SOLVED}");
        // Only the partially solved 6-1 counts toward wormhole completion, and only 1-1 counts for
        // pack 1.
        assertEquals(1, AppSpecificUtils.getWormholeLevelCompleteCount(states));
        assertEquals(1, AppSpecificUtils.getPackLevelCompleteCount(GlobalConstants.getInstance().packsInfo.get("1"), states));
        assertEquals("IV", GlobalConstants.getInstance().packsInfo.get("9").getDisplayedNumberRoman());
    }
}
