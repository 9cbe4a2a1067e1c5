/*
 * Shared static helpers: colour constants for the UI, bookkeeping for level progress, and small
 * string and maths helpers. Level progress is kept as the text that ArrayMap.toString produces,
 * such as {1-1=COMPLETELY_SOLVED, 1-2=PARTIALLY_SOLVED}. levelStatesFromString parses that text
 * back into a map, and several helpers reparse it on every call. Level names are "pack-level"
 * strings, which the name helpers split at the first dash to step through packs of 80 levels.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;

public class Utils {

    /**
     * Shares the Color.WHITE instance itself, so changing its fields also changes that library
     * constant.
     */
    public static final Color WHITE = Color.WHITE;
    public static final Color WHITE_OPACITY_80 = new Color(1f, 1f, 1f, 0.8f);
    public static final Color WHITE_OPACITY_70 = new Color(1f, 1f, 1f, 0.7f);
    public static final Color WHITE_OPACITY_60 = new Color(1f, 1f, 1f, 0.6f);

    public static final Color POP_UP_DIALOG_BACKGROUND = new Color(0x181818ff);

    public static final Color GOLD = new Color(0xefc31aff);
    public static final Color GOLD_DARKENED_30 = new Color(0.6560784f, 0.5352941f, 0.071372546f, 1f);

    /**
     * Full white RGB with reduced alpha, so used as a multiplying tint these only change
     * transparency.
     */
    public static final Color OPACITY_80 = new Color(1f, 1f, 1f, 0.8f);
    public static final Color OPACITY_70 = new Color(1f, 1f, 1f, 0.7f);
    public static final Color OPACITY_60 = new Color(1f, 1f, 1f, 0.6f);
    public static final Color OPACITY_50 = new Color(1f, 1f, 1f, 0.5f);
    public static final Color OPACITY_40 = new Color(1f, 1f, 1f, 0.4f);
    public static final Color OPACITY_30 = new Color(1f, 1f, 1f, 0.3f);
    public static final Color OPACITY_0 = new Color(1f, 1f, 1f, 0f);

    /**
     * Each RGB channel is scaled by one minus the suffix percentage, for example 0.7 for 30
     * percent darker, with alpha left opaque.
     */
    public static final Color DARKEN_30 = new Color(0.7f, 0.7f, 0.7f, 1f);
    public static final Color DARKEN_40 = new Color(0.6f, 0.6f, 0.6f, 1f);
    public static final Color DARKEN_50 = new Color(0.5f, 0.5f, 0.5f, 1f);
    public static final Color DARKEN_70 = new Color(0.3f, 0.3f, 0.3f, 1f);

    /**
     * Opaque white leaves a multiplying tint unchanged.
     */
    public static final Color CLEAR_EFFECT = new Color(1f, 1f, 1f, 1f);

    public static final Color VALID_HIGHLIGHT = Color.CHARTREUSE;
    public static final Color INVALID_HIGHLIGHT = Color.SCARLET;

    public static final Color HYPERLINK_COLOR = new Color(0x1a73e8ff);

    public static ArrayMap<String, LevelState> levelStatesFromString(String levelStates) {
        // Room for 400 entries, the count of five packs of 80 levels.
        ArrayMap<String, LevelState> toRet = new ArrayMap<String, LevelState>(false, 400);
        // Null, empty and "{}" all mean no progress and give an empty map.
        if (levelStates == null || levelStates.isEmpty() || levelStates.equals("{}")) {
            return toRet;
        }
        levelStates = levelStates.replace("{", "");
        levelStates = levelStates.replace("}", "");
        // Removing spaces undoes the ", " separator that ArrayMap.toString writes between entries.
        levelStates = levelStates.replace(" ", "");
        String[] splitLevelStates = levelStates.split(",");
        for (String curEntry : splitLevelStates) {
            String[] splitEntry = curEntry.split("=");
            // An entry without "=" throws ArrayIndexOutOfBoundsException, and a name that is not a
            // LevelState constant throws IllegalArgumentException.
            toRet.put(splitEntry[0], LevelState.valueOf(splitEntry[1]));
        }
        return toRet;
    }

    public static String mergeLevelStates(String curLevelStates, String otherLevelStates) {
        ArrayMap<String, LevelState> curMap = Utils.levelStatesFromString(curLevelStates);
        ArrayMap<String, LevelState> otherMap = Utils.levelStatesFromString(otherLevelStates);
        ArrayMap<String, LevelState> newMap = new ArrayMap<>(false, 400);
        newMap.putAll(curMap);
        // Keeps the higher LevelState by ordinal for each level. If cur has 1-1=COMPLETELY_SOLVED
        // and other has 1-1=PARTIALLY_SOLVED, the result keeps COMPLETELY_SOLVED. A level that
        // only other has is compared against UNSOLVED, so it is always added.
        for (ObjectMap.Entry<String, LevelState> curEntry : otherMap.entries()) {
            LevelState curEntryState = newMap.get(curEntry.key, LevelState.UNSOLVED);
            if (curEntryState.ordinal() <= curEntry.value.ordinal()) {
                newMap.put(curEntry.key, curEntry.value);
            }
        }
        return Utils.levelStatesToString(newMap);
    }

    public static String levelStatesToString(ArrayMap<String, LevelState> map) {
        return map.toString();
    }
    
    public static int getPackLevelCompleteCount(ArrayMap<String, LevelState> levelStates, int pack) {
        int count = 0;
        // Counts every stored entry for the pack whatever its state, so an entry stored as
        // UNSOLVED is counted too.
        for (ObjectMap.Entry<String, LevelState> curLevelState : levelStates) {
            if (getPackFromLevelFileName(curLevelState.key) == pack) {
                count++;
            }
        }
        return count;
    }

    public static int getTotalLevelCompleteCount(String levelStates) {
        // This is the number of stored entries, in any state.
        return Utils.levelStatesFromString(levelStates).size;
    }

    public static int getPackFromLevelFileName(String levelFileName) {
        // "3-17" gives 3. A name without a dash makes indexOf return -1, and substring then
        // throws.
        return Integer.parseInt(levelFileName.substring(0, levelFileName.indexOf('-')));
    }

    public static int getLevelFromLevelFileName(String levelFileName) {
        // "3-17" gives 17. Without a dash, indexOf returns -1 and the whole name is parsed.
        return Integer.parseInt(levelFileName.substring(levelFileName.indexOf('-') + 1, levelFileName.length()));
    }
    
    public static boolean isLastLevel(String levelFileName) {
        return (getLevelFromLevelFileName(levelFileName) == 80 && getPackFromLevelFileName(levelFileName) == 5);
    }
    
    public static boolean isFirstLevel(String levelFileName) {
        return (levelFileName.equals("1-1"));
    }

    public static LevelState getLevelState(String levelFileName, String levelStates) {
        ArrayMap<String, LevelState> statesMap = Utils.levelStatesFromString(levelStates);
        return (statesMap.get(levelFileName) == null ? LevelState.UNSOLVED : statesMap.get(levelFileName));
    }
    
    public static String getNextLevel(String curLevelName) {
        // Level 80 rolls over to the next pack: "2-80" gives "3-1" and "5-80" gives "6-1".
        // Otherwise "2-5" gives "2-6".
        if (Utils.getLevelFromLevelFileName(curLevelName) == 80) {
            return (Utils.getPackFromLevelFileName(curLevelName) + 1) + "-1";
        } else {
            return Utils.getPackFromLevelFileName(curLevelName) + "-" + (Utils.getLevelFromLevelFileName(curLevelName) + 1);
        }
    }

    public static String getPreviousLevel(String curLevelName) {
        // Level 1 rolls back to level 80 of the previous pack: "3-1" gives "2-80" and "1-1" gives
        // "0-80".
        if (Utils.getLevelFromLevelFileName(curLevelName) == 1) {
            return (Utils.getPackFromLevelFileName(curLevelName) - 1) + "-80";
        } else {
            return Utils.getPackFromLevelFileName(curLevelName) + "-" + (Utils.getLevelFromLevelFileName(curLevelName) - 1);
        }
    }

    public static String removeDuplicatesFromString(String letters) {
        // ObjectSet is a hashed set, so the result follows the set's iteration order, not the
        // input order.
        ObjectSet<Character> noDuplicates = new ObjectSet<>();
        for (int i = 0; i < letters.length(); i++) {
            noDuplicates.add(letters.charAt(i));
        }
        return noDuplicates.toString("");
    }

    /**
     * Joins the two texts with as many spaces as fit between them in the given width, at least
     * one, so the left text starts and the right text ends at the edges of a button that wide.
     */
    public static String generateTextWithSpacing(String leftText, String rightText, float width, BitmapFont font) {
        // Measures both texts together, so the free width is what is left for the spaces.
        GlyphLayout layout = new GlyphLayout(font, leftText + rightText);
        float freeWidth = width - layout.width;
        // Reuses the same layout to measure a single space.
        layout.setText(font, " ");
        // The count is truncated and clamped to at least one. With a width of 200, text 150 wide
        // and a 10-wide space, 5 spaces are added. A negative free width still gives 1.
        int spaceCount = Math.max(1, (int) (freeWidth / layout.width));
        StringBuilder text = new StringBuilder(leftText);
        for (int i = 0; i < spaceCount; i++) {
            text.append(' ');
        }
        return text.append(rightText).toString();
    }

    public enum GDPRStatus {
        CONSENT_TARGETED("consentTargeted"),
        CONSENT_UNTARGETED("consentUntargeted"),
        NO_ADS_PURCHASED("noAdsPurchased");

        /**
         * Holds the string form kept for each constant, separate from the enum name.
         */
        public String value;

        GDPRStatus(String value) {
            this.value = value;
        }

    }
    
    public enum RateMeStatus {
        NEVER("never"),
        LATER("later"),
        RATED("rated"),
        NONE("none");

        public String value;

        RateMeStatus(String value) {
            this.value = value;
        }
    }
    
    public static float abs(float n) {
        // Returns 0 - n for every n up to zero, so -0f gives positive 0f.
        return n <= 0 ? 0 - n : n;
    }

    public static float min(float a, float b) {
        // When the values are equal, b is returned.
        if (a < b) {
            return a;
        } else {
            return b;
        }
    }

    /**
     * Declaration order matters: mergeLevelStates compares ordinals, so a later constant counts as
     * more progress.
     */
    public enum LevelState {
        UNSOLVED,
        PARTIALLY_SOLVED,
        COMPLETELY_SOLVED
    }

    public enum Direction {
        UP,
        LEFT,
        DOWN,
        RIGHT,
        NONE
    }
    
}
