/*
 * Defines a set of palettes, each a bundle of mutable libGDX Color fields, built once as static
 * singletons. Each palette subclass sets only the two background gradient colors and the particle
 * color, then calls setCommonLogicColors to derive the square, toast, call-to-action and UI colors
 * from those backgrounds, so the gradient must be set first. The index lookups pick a palette by
 * number, and setColorTheme copies one palette's channels into another instance through
 * THEME_COLORS_ARRAY, whose fixed order pairs the same field across all instances.
 */
package com.miriro.orixo.Theme;

import com.badlogic.gdx.graphics.Color;
import com.miriro.orixo.utils.utils.ColorUtils;

public class ColorTheme {

    /**
     * Each singleton is built during class initialization, and its inherited field initializers
     * run before the subclass constructor body, so every Color and the array already exist when
     * the body assigns them.
     */
    public static final ColorTheme RED_ORANGE_COLOR_THEME = new RedOrangeColorTheme();
    public static final ColorTheme RED_BLUE_COLOR_THEME = new RedBlueColorTheme();
    public static final ColorTheme TEAL_YELLOW_COLOR_THEME = new TealYellowColorTheme();
    public static final ColorTheme BLUE_PURPLE_COLOR_THEME = new BluePurpleColorTheme();
    public static final ColorTheme BLUE_TEAL_COLOR_THEME = new BlueTealTheme();
    public static final ColorTheme RED_TEAL_COLOR_THEME = new RedTealTheme();
    public static final ColorTheme PURPLE_TEAL_COLOR_THEME = new PurpleTealColorTheme();
    public static final ColorTheme ORANGE_PURPLE_COLOR_THEME = new OrangePurpleColorTheme();

    public static final ColorTheme WORMHOLE_LIGHT_PURPLE_DARK_BLUE_COLOR_THEME = new WormholeLightPurpleDarkBlueColorTheme();
    public static final ColorTheme WORMHOLE_BLUE_COLOR_THEME = new WormholeBlueColorTheme();
    public static final ColorTheme WORMHOLE_ORANGE_COLOR_THEME = new WormholeOrangeColorTheme();
    public static final ColorTheme WORMHOLE_TEAL_PINK_COLOR_THEME = new WormholeTealPinkColorTheme();
    public static final ColorTheme WORMHOLE_DARK_PURPLE_LIGHT_PURPLE_COLOR_THEME = new WormholeDarkPurpleLightPurpleColorTheme();
    public static final ColorTheme WORMHOLE_GREEN_COLOR_THEME = new WormholeGreenColorTheme();
    public static final ColorTheme WORMHOLE_DARK_LIGHT_BLUE_COLOR_THEME = new WormholeDarkLightBlueColorTheme();
    public static final ColorTheme WORMHOLE_TEAL_COLOR_THEME = new WormholeTealColorTheme();

    /**
     * The references are final but their channels are rewritten in place by subclass constructors
     * and setColorTheme, so any code holding one of these Color objects sees each change.
     */
    public final Color BACKGROUND_TOP = new Color();
    public final Color BACKGROUND_BOTTOM = new Color();
    public final Color BACKGROUND_PARTICLE = new Color();

    public final Color SQUARE_EMPTY = new Color();
    public final Color SQUARE_FILLED = new Color();
    public final Color SQUARE_INTERIOR = new Color();
    public final Color SQUARE_GLOW = new Color();
    public final Color SQUARE_HIGHLIGHT_VALID = new Color();
    public final Color SQUARE_HIGHLIGHT_INVALID = new Color();
    public final Color SQUARE_LABEL = new Color();

    public final Color CLASSIC_MAIN_UI_COLOR = new Color();
    public final Color WORMHOLE_MAIN_UI_COLOR = new Color();

    public final Color CALL_TO_ACTION = new Color();
    public final Color HYPER_LINK = new Color();

    public final Color TOAST_BG = new Color();
    public final Color TOAST_FG = new Color();
    public final Color TOAST_BG_TRANSPARENT = new Color();
    public final Color TOAST_FG_TRANSPARENT = new Color();

    /**
     * Every palette here leaves this true, and StaticColorTheme copies it straight from its target
     * instead of blending it.
     */
    public boolean FOG_ENABLED = true;

    /**
     * Index order is the contract, because setColorTheme and StaticColorTheme.update match entries
     * by position. That works because every instance builds this array from the same initializer,
     * and a Color field left out of it is never copied or blended.
     */
    public final Color[] THEME_COLORS_ARRAY = {BACKGROUND_TOP, BACKGROUND_BOTTOM, BACKGROUND_PARTICLE, SQUARE_EMPTY, SQUARE_FILLED, SQUARE_INTERIOR, SQUARE_GLOW, SQUARE_HIGHLIGHT_VALID, SQUARE_HIGHLIGHT_INVALID, SQUARE_LABEL, CLASSIC_MAIN_UI_COLOR, WORMHOLE_MAIN_UI_COLOR, CALL_TO_ACTION, HYPER_LINK, TOAST_BG, TOAST_FG, TOAST_BG_TRANSPARENT, TOAST_FG_TRANSPARENT};

    /**
     * This copies channel values, not references, so later edits to this instance do not reach the
     * argument. The shared static palettes stay as built when used as the argument.
     */
    public void setColorTheme(ColorTheme colorTheme) {
        for (int i = 0; i < THEME_COLORS_ARRAY.length; i++) {
            THEME_COLORS_ARRAY[i].set(colorTheme.THEME_COLORS_ARRAY[i]);
        }
    }

    /**
     * Values outside 1 to 7, including 0 and negatives, fall through to PURPLE_TEAL. For example,
     * 4 returns RED_ORANGE and 8 returns PURPLE_TEAL.
     */
    public static ColorTheme getClassicColorThemeFromIndex(int index) {
        if (index == 2) {
            return ColorTheme.RED_BLUE_COLOR_THEME;
        } else if (index == 1) {
            return ColorTheme.TEAL_YELLOW_COLOR_THEME;
        } else if (index == 6) {
            return ColorTheme.BLUE_PURPLE_COLOR_THEME;
        } else if (index == 3) {
            return ColorTheme.BLUE_TEAL_COLOR_THEME;
        } else if (index == 5) {
            return ColorTheme.RED_TEAL_COLOR_THEME;
        } else if (index == 4) {
            return ColorTheme.RED_ORANGE_COLOR_THEME;
        } else if (index == 7) {
            return ColorTheme.ORANGE_PURPLE_COLOR_THEME;
        } else {
            return ColorTheme.PURPLE_TEAL_COLOR_THEME;
        }
    }

    /**
     * Like the classic lookup, 1 to 7 each map to one branch, and anything else, such as 0 or 8,
     * yields the light purple and dark blue palette.
     */
    public static ColorTheme getWormholeColorThemeFromIndex(int index) {
        if (index == 1) {
            return ColorTheme.WORMHOLE_BLUE_COLOR_THEME;
        } else if (index == 2) {
            return ColorTheme.WORMHOLE_ORANGE_COLOR_THEME;
        } else if (index == 3) {
            return ColorTheme.WORMHOLE_TEAL_PINK_COLOR_THEME;
        } else if (index == 4) {
            return ColorTheme.WORMHOLE_DARK_PURPLE_LIGHT_PURPLE_COLOR_THEME;
        } else if (index == 5) {
            return ColorTheme.WORMHOLE_GREEN_COLOR_THEME;
        } else if (index == 6) {
            return ColorTheme.WORMHOLE_DARK_LIGHT_BLUE_COLOR_THEME;
        } else if (index == 7) {
            return ColorTheme.WORMHOLE_TEAL_COLOR_THEME;
        } else {
            return ColorTheme.WORMHOLE_LIGHT_PURPLE_DARK_BLUE_COLOR_THEME;
        }
    }

    private static class RedOrangeColorTheme extends ColorTheme {
        public RedOrangeColorTheme() {
            // Color.set(int) reads the value as RRGGBBAA, so the trailing FF makes the color fully
            // opaque. Both backgrounds must be assigned before setCommonLogicColors, which reads
            // them.
            BACKGROUND_TOP.set(0x730D3CFF);
            BACKGROUND_BOTTOM.set(0xFFAE83FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class RedBlueColorTheme extends ColorTheme {
        public RedBlueColorTheme() {
            BACKGROUND_TOP.set(0xA10B66FF);
            BACKGROUND_BOTTOM.set(0x029DE0FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class TealYellowColorTheme extends ColorTheme {
        public TealYellowColorTheme() {
            BACKGROUND_TOP.set(0x00252DFF);
            BACKGROUND_BOTTOM.set(0xBDA740FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class BluePurpleColorTheme extends ColorTheme {
        public BluePurpleColorTheme() {
            BACKGROUND_TOP.set(0x0D146CFF);
            BACKGROUND_BOTTOM.set(0x91268EFF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class BlueTealTheme extends ColorTheme {
        public BlueTealTheme() {
            BACKGROUND_TOP.set(0x001A2CFF);
            BACKGROUND_BOTTOM.set(0x007466FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class RedTealTheme extends ColorTheme {
        public RedTealTheme() {
            BACKGROUND_TOP.set(0x7C434AFF);
            BACKGROUND_BOTTOM.set(0x00A393FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class PurpleTealColorTheme extends ColorTheme {
        public PurpleTealColorTheme() {
            BACKGROUND_TOP.set(0x5B1265FF);
            BACKGROUND_BOTTOM.set(0x30C8B0FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class OrangePurpleColorTheme extends ColorTheme {
        public OrangePurpleColorTheme() {
            BACKGROUND_TOP.set(0x000F41FF);
            BACKGROUND_BOTTOM.set(0xC74755FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }


    private static class WormholeLightPurpleDarkBlueColorTheme extends ColorTheme {
        public WormholeLightPurpleDarkBlueColorTheme() {
            BACKGROUND_TOP.set(0x08102BFF);
            BACKGROUND_BOTTOM.set(0x763A94FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class WormholeBlueColorTheme extends ColorTheme {
        public WormholeBlueColorTheme() {
            BACKGROUND_TOP.set(0x19538DFF);
            BACKGROUND_BOTTOM.set(0x1E0526FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class WormholeOrangeColorTheme extends ColorTheme {
        public WormholeOrangeColorTheme() {
            BACKGROUND_TOP.set(0x010836FF);
            BACKGROUND_BOTTOM.set(0xB06C4CFF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class WormholeTealPinkColorTheme extends ColorTheme {
        public WormholeTealPinkColorTheme() {
            BACKGROUND_TOP.set(0x1DA38FFF);
            BACKGROUND_BOTTOM.set(0x9E267CFF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class WormholeDarkPurpleLightPurpleColorTheme extends ColorTheme {
        public WormholeDarkPurpleLightPurpleColorTheme() {
            BACKGROUND_TOP.set(0x844A94FF);
            BACKGROUND_BOTTOM.set(0x140033FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class WormholeGreenColorTheme extends ColorTheme {
        public WormholeGreenColorTheme() {
            // Bottom is assigned before top here, which makes no difference, since both are set
            // before setCommonLogicColors reads them.
            BACKGROUND_BOTTOM.set(0x7C9954FF);
            BACKGROUND_TOP.set(0x1C3025FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class WormholeDarkLightBlueColorTheme extends ColorTheme {
        public WormholeDarkLightBlueColorTheme() {
            BACKGROUND_TOP.set(0x535F82FF);
            BACKGROUND_BOTTOM.set(0x000000FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    private static class WormholeTealColorTheme extends ColorTheme {
        public WormholeTealColorTheme() {
            BACKGROUND_TOP.set(0x00102CFF);
            BACKGROUND_BOTTOM.set(0x258567FF);
            BACKGROUND_PARTICLE.set(Color.WHITE);

            setCommonLogicColors();
        }
    }

    /**
     * Every palette constructor calls this, and later steps read colors set earlier in the method.
     * SQUARE_FILLED must therefore stay ahead of the interior, glow, valid highlight and label
     * steps, and CALL_TO_ACTION ahead of the main UI step.
     */
    protected void setCommonLogicColors() {
        // Calls to action
        CALL_TO_ACTION.set(BACKGROUND_TOP);
        // A lerp with 0.5 averages each channel of the two background colors, giving the
        // gradient's midpoint. Both backgrounds have alpha 1, so the midpoint does too.
        CALL_TO_ACTION.lerp(BACKGROUND_BOTTOM, 0.5f);
        ColorUtils.setLightness(CALL_TO_ACTION, 0.7f);
        ColorUtils.setSaturation(CALL_TO_ACTION, 0.5f);
        CALL_TO_ACTION.set(0xC24646FF);

        // Toast
        TOAST_BG.set(BACKGROUND_TOP);
        // This starts from the same gradient midpoint as the call to action, then hands ColorUtils
        // a lightness of 0.8 and a saturation of 0.1.
        TOAST_BG.lerp(BACKGROUND_BOTTOM, 0.5f);
        ColorUtils.setLightness(TOAST_BG, 0.8f);
        ColorUtils.setSaturation(TOAST_BG, 0.1f);
        // The foreground is a fixed near-black with full alpha, the same for every palette.
        TOAST_FG.set(0.05f, 0.05f, 0.05f, 1.0f);

        // Hyper link
        HYPER_LINK.set(0x3F87FFFF);

        // Square Empty
        SQUARE_EMPTY.set(128);

        // Square Filled
        SQUARE_FILLED.set(BACKGROUND_TOP);
        // The gradient midpoint is passed to ColorUtils with lightness 1.0 and saturation 0.1, and
        // the result seeds the interior, glow, valid highlight and label colors below.
        SQUARE_FILLED.lerp(BACKGROUND_BOTTOM, 0.5f);
        ColorUtils.setLightness(SQUARE_FILLED, 1.0f);
        ColorUtils.setSaturation(SQUARE_FILLED, 0.1f);

        // Square Filled Interior
        SQUARE_INTERIOR.set(SQUARE_FILLED);
        // The copy of SQUARE_FILLED is the starting point here, and ColorUtils then gets lightness
        // 0.27 and saturation 0.45.
        ColorUtils.setLightness(SQUARE_INTERIOR, 0.27f);
        ColorUtils.setSaturation(SQUARE_INTERIOR, 0.45f);

        // Square Glow
        SQUARE_GLOW.set(SQUARE_FILLED);
        ColorUtils.setLightness(SQUARE_GLOW, 1.0f);
        ColorUtils.setSaturation(SQUARE_GLOW, 0.15f);

        // Square Highlight
        SQUARE_HIGHLIGHT_VALID.set(0x7FFF00AA);
        SQUARE_HIGHLIGHT_VALID.set(SQUARE_FILLED);
        // The copy from SQUARE_FILLED brings alpha 1, so alpha is lowered to 0.7 after the copy,
        // not before.
        SQUARE_HIGHLIGHT_VALID.a = 0.7f;
        ColorUtils.setLightness(SQUARE_HIGHLIGHT_VALID, 0.80f);
        ColorUtils.setSaturation(SQUARE_HIGHLIGHT_VALID, 0.3f);
        // This is a fixed constant whose alpha byte B3 is 179/255, about 0.70, close to the valid
        // highlight's 0.7.
        SQUARE_HIGHLIGHT_INVALID.set(0xC63240B3);

        // Square Label
        SQUARE_LABEL.set(SQUARE_FILLED);

        // Main ui
        CLASSIC_MAIN_UI_COLOR.set(CALL_TO_ACTION);
        // The classic UI color follows the call to action, while the wormhole UI color is a single
        // constant shared by every palette.
        WORMHOLE_MAIN_UI_COLOR.set(0x4688C2FF);
    }
}
