/*
 * Converts saved progress strings (paid-pack flags and level states) to maps and back, merges two
 * such strings, counts solved levels and steps through level names of the form "pack-level". It
 * also builds scene2d styles whose state drawables and font colors are all derived from one base
 * color. The parsers read the text that ArrayMap.toString writes, so each merge goes string to
 * map, combines the maps, then goes back to a string. Level-name helpers look up the pack through
 * GlobalConstants' packsInfo, so every pack prefix used in a name must resolve there. Each style
 * builder wraps one style object: setters change it in place and return the builder for chaining,
 * and build hands back that same object.
 */
package com.miriro.orixo.utils.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.orixo.components.PackInfo;
import com.miriro.orixo.enums.PackType;
import com.miriro.orixo.library.slider.Slider;
import com.miriro.orixo.utils.GlobalConstants;

public class AppSpecificUtils {

    /* ---------- COLLECTION RELATED ---------- */
    public static ArrayMap<String, Boolean> paidPacksStatesFromString(String s) {
        // Parses the "{key=value, ...}" text that paidPackStatesToString writes; null, empty or
        // "{}" gives an empty map.
        ArrayMap<String, Boolean> paidPacksMap = new ArrayMap<>();
        if (s != null && !s.isEmpty() && !s.equals("{}")) {
            // Braces and all spaces are stripped, so "{a=true, b=false}" becomes "a=true,b=false"
            // and splits into two pairs; a key containing a space would lose it.
            String input = s.replace("{", "").replace("}", "").replace(" ", "");
            String[] keyValuePairs = input.split(",");
            for (String keyValuePair : keyValuePairs) {
                String[] entry = keyValuePair.split("=");
                // A pair without '=' throws ArrayIndexOutOfBoundsException at entry[1].
                // Boolean.valueOf yields true only for "true" in any letter case, so any other
                // value reads as false.
                paidPacksMap.put(entry[0], Boolean.valueOf(entry[1]));
            }
        }
        return paidPacksMap;
    }

    /**
     * ArrayMap.toString writes "{k1=v1, k2=v2}", and "{}" when empty, which is the format the
     * parser reverses.
     */
    public static String paidPackStatesToString(ArrayMap<String, Boolean> map) {
        return map.toString();
    }

    /**
     * Merges per key with a logical OR, so a pack paid in either string stays paid.
     */
    public static String mergePaidPackStates(String paidPackStatesAsString1, String paidPackStatesAsString2) {
        ArrayMap<String, Boolean> paidPackStatesMap1 = paidPacksStatesFromString(paidPackStatesAsString1);
        ArrayMap<String, Boolean> paidPackStatesMap2 = paidPacksStatesFromString(paidPackStatesAsString2);

        ArrayMap<String, Boolean> mergedPackStatesMap = new ArrayMap<>();
        // Keys found only in the first string are kept as they are.
        mergedPackStatesMap.putAll(paidPackStatesMap1);

        for (ObjectMap.Entry<String, Boolean> paidPackState : paidPackStatesMap2.entries()) {
            // A missing key counts as false, so the value from the second string wins. Example:
            // "{p1=false, p2=true}" merged with "{p1=true, p3=false}" gives p1=true, p2=true,
            // p3=false.
            mergedPackStatesMap.put(paidPackState.key, mergedPackStatesMap.get(paidPackState.key, false) || paidPackState.value);
        }

        return paidPackStatesToString(mergedPackStatesMap);
    }

    public static ArrayMap<String, LevelState> levelStatesFromString(String s) {
        // Unordered map with an initial capacity of 720. Parsing follows the same rules as
        // paidPacksStatesFromString.
        ArrayMap<String, LevelState> unlockedLevelsMap = new ArrayMap<>(false, 720);
        if (s != null && !s.isEmpty() && !s.equals("{}")) {
            String input = s.replace("{", "").replace("}", "").replace(" ", "");
            String[] keyValuePairs = input.split(",");
            for (String keyValuePair : keyValuePairs) {
                String[] entry = keyValuePair.split("=");
                // LevelState.valueOf throws IllegalArgumentException for any name that is not an
                // exact constant name.
                unlockedLevelsMap.put(entry[0], LevelState.valueOf(entry[1]));
            }
        }
        return unlockedLevelsMap;
    }

    /**
     * Keeps, for each level, the furthest state found in either string, ranked by enum order
     * UNSOLVED < PARTIALLY_SOLVED < COMPLETELY_SOLVED.
     */
    public static String mergeLevelStates(String levelStatesAsString1, String levelStatesAsString2) {
        ArrayMap<String, LevelState> levelStatesMap1 = levelStatesFromString(levelStatesAsString1);
        ArrayMap<String, LevelState> levelStatesMap2 = levelStatesFromString(levelStatesAsString2);

        ArrayMap<String, LevelState> mergedLevelStatesMap = new ArrayMap<>(false, 720);
        mergedLevelStatesMap.putAll(levelStatesMap1);

        for (ObjectMap.Entry<String, LevelState> levelState : levelStatesMap2.entries()) {
            // A key missing from the first map counts as UNSOLVED, so every state from the second
            // map is at least equal and gets stored. Example: COMPLETELY_SOLVED in the first and
            // PARTIALLY_SOLVED in the second keeps COMPLETELY_SOLVED. Reordering the enum
            // constants would change this result.
            if (mergedLevelStatesMap.get(levelState.key, LevelState.UNSOLVED).ordinal() <= levelState.value.ordinal())
                mergedLevelStatesMap.put(levelState.key, levelState.value);
        }

        return levelStatesToString(mergedLevelStatesMap);
    }

    public static String levelStatesToString(ArrayMap<String, LevelState> levelStatesMap) {
        return levelStatesMap.toString();
    }

    /**
     * Counts the levels of pack pi that are partially or completely solved; unsolved entries and
     * entries of other packs are skipped.
     */
    public static int getPackLevelCompleteCount(PackInfo pi, ArrayMap<String, LevelState> levelsStateMap) {
        int count = 0;
        for (ObjectMap.Entry<String, LevelState> levelState : levelsStateMap.entries()) {
            // The pack id is recovered by looking up the key's prefix and comparing getId() as
            // text. The state test runs first, so only solved keys are looked up.
            if ((levelState.value.equals(LevelState.COMPLETELY_SOLVED) || levelState.value.equals(LevelState.PARTIALLY_SOLVED))
                    && pi.getId().equals(String.valueOf(getPackFromLevelFileName(levelState.key).getId())))
                count++;
        }
        return count;
    }

    /**
     * Counts solved levels across all packs, treating partial and complete solutions alike, and
     * needs no pack lookup.
     */
    public static int getTotalLevelCompleteCount(ArrayMap<String, LevelState> levelsStateMap) {
        int count = 0;
        for (LevelState levelState : levelsStateMap.values()) {
            if (levelState == LevelState.COMPLETELY_SOLVED || levelState == LevelState.PARTIALLY_SOLVED)
                count++;
        }
        return count;
    }

    public static int getWormholeLevelCompleteCount(ArrayMap<String, LevelState> levelsStateMap) {
        int count = 0;
        for (ObjectMap.Entry<String, LevelState> levelState : levelsStateMap.entries()) {
            // The pack lookup runs before the state test, so every key is resolved, including
            // unsolved ones.
            if (getPackFromLevelFileName(levelState.key).getPackType() == PackType.WORMHOLE && (levelState.value == LevelState.COMPLETELY_SOLVED || levelState.value == LevelState.PARTIALLY_SOLVED))
                count++;
        }
        return count;
    }

    public static PackInfo getPackFromLevelFileName(String levelFilename) {
        // "12-5" gives prefix "12". A name without '-' makes indexOf return -1, and substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        String packId = levelFilename.substring(0, levelFilename.indexOf('-'));
        return GlobalConstants.getInstance().packsInfo.get(packId);
    }

    public static int getLevelFromLevelFileName(String levelFilename) {
        // "12-5" gives 5. Without '-', indexOf + 1 is 0 and the whole string is parsed, so "7"
        // gives 7 and "abc" throws NumberFormatException.
        return Integer.parseInt(levelFilename.substring(levelFilename.indexOf('-') + 1, levelFilename.length()));
    }

    /**
     * Inverse of the two parsers above: ("3", "14") gives "3-14".
     */
    public static String getLevelFilename(String packIndex, String levelIndex) {
        return packIndex + "-" + levelIndex;
    }

    public static boolean isLastLevel(String levelFileName) {
        // True only for level 80 of the pack whose integer id is 9.
        return getLevelFromLevelFileName(levelFileName) == 80 && (getPackFromLevelFileName(levelFileName).getIdAsInt() == 9);
    }

    public static String getFirstLevel() {
        // Currently the same value as getFirstClassicLevel.
        return getFirstClassicLevel();
    }

    public static String getFirstWormholeLevel() {
        // Evaluates to "6-1".
        return String.valueOf(7 - 1) + "-1";
    }

    public static boolean isFirstLevel(String levelFileName) {
        // Exact text match, so an equivalent name such as "01-1" is not recognised.
        return levelFileName.equals("1-1");
    }

    public static String getNextLevel(String levelFileName) {
        // Level 80 rolls over to level 1 of the next pack. The expression is evaluated left to
        // right, so getIdAsInt() + 1 is added as a number before "-1" is appended: "3-80" gives
        // "4-1".
        if (getLevelFromLevelFileName(levelFileName) == 80)
            return getPackFromLevelFileName(levelFileName).getIdAsInt() + 1 + "-1";

        // Otherwise the level number goes up by one: "3-14" gives "3-15", with the prefix taken
        // from the resolved pack's getId().
        return getPackFromLevelFileName(levelFileName).getId() + "-" + (getLevelFromLevelFileName(levelFileName) + 1);
    }

    public static String getPreviousLevel(String levelFileName) {
        // Level 1 steps back to level 80 of the previous pack. The subtraction happens before
        // concatenation: "4-1" gives "3-80".
        if (getLevelFromLevelFileName(levelFileName) == 1)
            return getPackFromLevelFileName(levelFileName).getIdAsInt() - 1 + "-80";

        return getPackFromLevelFileName(levelFileName).getId() + "-" + (getLevelFromLevelFileName(levelFileName) - 1);
    }

    public static String getFirstClassicLevel() {
        return "1-1";
    }

    /* ---------- STYLE BUILDERS ---------- */
    public static class WindowStyleBuilder {
        /**
         * Built once in the constructor and returned by build; setters change this same instance.
         */
        private Window.WindowStyle windowStyle;

        public WindowStyleBuilder(BitmapFont menuFont) {
            // Starts with the given font, the default dialog text color and no background.
            windowStyle = new Window.WindowStyle(menuFont, ColorUtils.DEFAULT_POP_UP_DIALOG_TEXT, null);
        }

        public WindowStyleBuilder setBackground(NinePatchDrawable npd, Color color) {
            // A null drawable leaves the background unchanged, and a null color falls back to the
            // default dialog background. tint returns a new tinted drawable, so npd itself is
            // reused as it is.
            if (npd != null)
                this.windowStyle.background = npd.tint(color != null ? color : ColorUtils.DEFAULT_POP_UP_DIALOG_BACKGROUND);
            return this;
        }

        public WindowStyleBuilder setStageBackground(TextureRegionDrawable trd, Color color) {
            // A null color gives black at 30% alpha as the dimming layer behind the window.
            if (trd != null)
                this.windowStyle.stageBackground = trd.tint(color != null ? color : new Color(0, 0, 0, 0.3f));
            return this;
        }

        public Window.WindowStyle build() {
            return windowStyle;
        }
    }

    public static class LabelStyleBuilder {
        private Label.LabelStyle labelStyle;

        public LabelStyleBuilder(BitmapFont menuFont) {
            // Starts with the default foreground color and no background.
            labelStyle = new Label.LabelStyle(menuFont, ColorUtils.DEFAULT_FOREGROUND_COLOR);
        }

        public LabelStyleBuilder setBackground(NinePatchDrawable npd, Color color) {
            if (npd != null)
                this.labelStyle.background = npd.tint(color != null ? color : ColorUtils.DEFAULT_BACKGROUND_COLOR);
            return this;
        }

        public Label.LabelStyle build() {
            return labelStyle;
        }
    }

    public static class ButtonStyleBuilder {
        private Button.ButtonStyle style;

        public ButtonStyleBuilder() {
            style = new Button.ButtonStyle();
        }

        public Button.ButtonStyle build() {
            return style;
        }

        public ButtonStyleBuilder setBackground(NinePatchDrawable npd, Color color) {
            // All four state drawables come from one base color; down, hover and disabled are that
            // color combined with the matching opacity effect.
            if (npd != null) {
                color = color != null ? color : ColorUtils.DEFAULT_BACKGROUND_COLOR;
                this.style.up = npd.tint(color);
                this.style.down = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.over = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.disabled = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }
    }

    public static class TextButtonStyleBuilder {
        private TextButton.TextButtonStyle style;

        public TextButtonStyleBuilder(BitmapFont menuFont) {
            this.style = new TextButton.TextButtonStyle();
            this.style.font = menuFont;
            // Passes a copy of the default color, so fontColor gets its own Color rather than the
            // shared constant. Down, hover and disabled font colors are derived from it at once.
            setFontColor(new Color(ColorUtils.DEFAULT_FOREGROUND_COLOR));
        }

        public TextButton.TextButtonStyle build() {
            return style;
        }

        public TextButtonStyleBuilder setFontColor(Color color) {
            // A null color assigns the shared default constant itself, not a copy.
            color = color != null ? color : ColorUtils.DEFAULT_FOREGROUND_COLOR;
            this.style.fontColor = color;
            this.style.downFontColor = ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN);
            this.style.overFontColor = ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER);
            this.style.disabledFontColor = ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE);
            return this;
        }

        /**
         * Tints {@code trd} automatically for all button states
         *
         * @param color Up state color
         */
        public TextButtonStyleBuilder setBackground(TextureRegionDrawable trd, Color color) {
            // This overload and the NinePatchDrawable one write the same up, down, over and
            // disabled fields, so whichever is called last wins.
            if (trd != null) {
                color = color != null ? color : ColorUtils.DEFAULT_BACKGROUND_COLOR;
                this.style.up = trd.tint(color);
                this.style.down = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.over = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.disabled = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public TextButtonStyleBuilder setBackground(NinePatchDrawable npd, Color color) {
            // Same derivation as the TextureRegionDrawable overload, using nine-patch stretching.
            if (npd != null) {
                color = color != null ? color : ColorUtils.DEFAULT_BACKGROUND_COLOR;
                this.style.up = npd.tint(color);
                this.style.down = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.over = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.disabled = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }
    }

    public static class ImageTextButtonStyleBuilder {
        private ImageTextButton.ImageTextButtonStyle style;

        public ImageTextButtonStyleBuilder(BitmapFont menuFont) {
            this.style = new ImageTextButton.ImageTextButtonStyle();
            this.style.font = menuFont;
            // Same font-color setup as TextButtonStyleBuilder, so all four font colors are set
            // before any setter runs.
            setFontColor(new Color(ColorUtils.DEFAULT_FOREGROUND_COLOR));
        }

        public ImageTextButton.ImageTextButtonStyle build() {
            return style;
        }

        public ImageTextButtonStyleBuilder setFontColor(Color color) {
            color = color != null ? color : ColorUtils.DEFAULT_FOREGROUND_COLOR;
            this.style.fontColor = color;
            this.style.downFontColor = ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN);
            this.style.overFontColor = ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER);
            this.style.disabledFontColor = ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE);
            return this;
        }

        /**
         * Images default to the foreground color, while backgrounds default to the background
         * color; each image state uses the base color plus its opacity effect.
         */
        public ImageTextButtonStyleBuilder setImage(TextureRegionDrawable trd, Color color) {
            if (trd != null) {
                color = color != null ? color : ColorUtils.DEFAULT_FOREGROUND_COLOR;
                this.style.imageUp = trd.tint(color);
                this.style.imageDown = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.imageOver = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.imageDisabled = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        /**
         * Tints {@code trd} automatically for all button states
         *
         * @param color Up state color
         */
        public ImageTextButtonStyleBuilder setBackground(TextureRegionDrawable trd, Color color) {
            // Writes the same state fields as the NinePatchDrawable overload; the later call
            // replaces the earlier one.
            if (trd != null) {
                color = color != null ? color : ColorUtils.DEFAULT_BACKGROUND_COLOR;
                this.style.up = trd.tint(color);
                this.style.down = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.over = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.disabled = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public ImageTextButtonStyleBuilder setBackground(NinePatchDrawable npd, Color color) {
            if (npd != null) {
                color = color != null ? color : ColorUtils.DEFAULT_BACKGROUND_COLOR;
                this.style.up = npd.tint(color);
                this.style.down = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.over = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.disabled = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }
    }

    public static class ImageButtonStyleBuilder {
        private ImageButton.ImageButtonStyle style;

        /**
         * Starts empty: no image or background is set until a setter is called.
         */
        public ImageButtonStyleBuilder() {
            style = new ImageButton.ImageButtonStyle();
        }

        public ImageButton.ImageButtonStyle build() {
            return style;
        }

        public ImageButtonStyleBuilder setImage(TextureRegionDrawable trd, Color color) {
            if (trd != null) {
                // A null color makes the image default to the foreground color.
                color = color != null ? color : ColorUtils.DEFAULT_FOREGROUND_COLOR;
                this.style.imageUp = trd.tint(color);
                this.style.imageDown = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.imageOver = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.imageDisabled = trd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }

        public ImageButtonStyleBuilder setBackground(NinePatchDrawable npd, Color color) {
            if (npd != null) {
                // The background states are independent of the image states set by setImage.
                color = color != null ? color : ColorUtils.DEFAULT_BACKGROUND_COLOR;
                this.style.up = npd.tint(color);
                this.style.down = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DOWN));
                this.style.over = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_HOVER));
                this.style.disabled = npd.tint(ColorUtils.combineEffects(new Color(), color, ColorUtils.OPACITY_DISABLE));
            }
            return this;
        }
    }

    public enum Direction {UP, LEFT, DOWN, RIGHT, NONE}

    /**
     * Constant order is the ranking used by mergeLevelStates, and the first constant is the
     * default for missing levels.
     */
    public enum LevelState {UNSOLVED, PARTIALLY_SOLVED, COMPLETELY_SOLVED}

    /* ---------- STYLE RELATED ---------- */
    public static ImageButton.ImageButtonStyle getDefaultToggleImageButtonStyle(TextureRegionDrawable trdNormal, TextureRegionDrawable trdToggled) {
        // Uses the default colors: toggled at full foreground color, normal at 40% opacity.
        return getDefaultToggleImageButtonStyle(trdNormal, null, trdToggled, null);
    }

    /**
     * trdNormal must not be null because it is tinted without a check. Only up, checked, over and
     * checked-over images are set; no down or disabled image is set.
     */
    public static ImageButton.ImageButtonStyle getDefaultToggleImageButtonStyle(TextureRegionDrawable trdNormal, Color colorNormal, TextureRegionDrawable trdToggled, Color colorToggled) {
        colorToggled = colorToggled != null ? colorToggled : ColorUtils.DEFAULT_FOREGROUND_COLOR;
        colorNormal = colorNormal != null ? colorNormal : ColorUtils.combineEffects(new Color(), ColorUtils.DEFAULT_FOREGROUND_COLOR, ColorUtils.OPACITY_40);

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();

        style.imageUp = trdNormal.tint(colorNormal);
        // With no toggled drawable, the normal one is reused, so only the tint separates checked
        // from unchecked.
        style.imageChecked = (trdToggled == null ? trdNormal : trdToggled).tint(colorToggled);
        style.imageOver = trdNormal.tint(ColorUtils.combineEffects(new Color(), colorNormal, ColorUtils.OPACITY_HOVER));
        // Hovering over a checked button uses the toggled color with the hover opacity, not the
        // normal hover tint.
        style.imageCheckedOver = (trdToggled == null ? trdNormal : trdToggled).tint(ColorUtils.combineEffects(new Color(), colorToggled, ColorUtils.OPACITY_HOVER));

        return style;
    }

    /**
     * Only the vertical knob and track are set: the knob uses the full foreground color and the
     * track the foreground darkened by 70%.
     */
    public static ScrollPane.ScrollPaneStyle getDefaultScrollPaneStyle(TextureRegionDrawable trdNormal) {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();

        style.vScrollKnob = trdNormal.tint(ColorUtils.DEFAULT_FOREGROUND_COLOR);
        style.vScroll = trdNormal.tint(ColorUtils.combineEffects(new Color(), ColorUtils.DEFAULT_FOREGROUND_COLOR, ColorUtils.DARKEN_70));
        return style;
    }

    public static Slider.SliderStyle getDefaultSliderStyle(TextureRegionDrawable trdBackground, TextureRegionDrawable trdSlider) {
        Slider.SliderStyle style = new Slider.SliderStyle();

        // Background and knob are used untinted.
        style.background = trdBackground;
        style.knob = trdSlider;
        // knobAfter, the part past the knob, is the background tinted directly with DARKEN_70
        // rather than with a color derived from the foreground.
        style.knobAfter = trdBackground.tint(ColorUtils.DARKEN_70);
        return style;
    }

    /* ---------- MATH UTILS ---------- */
    public static float min(float a, float b) {
        // With NaN the comparison is false and b is returned: min(NaN, 1) gives 1, while min(1,
        // NaN) gives NaN, unlike Math.min, which returns NaN in both cases.
        return a < b ? a : b;
    }
}
