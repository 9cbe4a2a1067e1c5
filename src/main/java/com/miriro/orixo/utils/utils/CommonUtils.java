/*
 * Small math helpers: converting an int to a Roman numeral, and finding the angle of a point
 * around an origin.
 */
package com.miriro.orixo.utils.utils;

import com.badlogic.gdx.math.MathUtils;

public class CommonUtils {

    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    public static String toRoman(int number) {
        StringBuilder roman = new StringBuilder();
        for (int i = 0; i < ROMAN_VALUES.length; i++) {
            // A greedy pass over the descending table, which includes the subtractive pairs. 1994
            // gives M, CM, XC, IV, that is MCMXCIV. Zero or a negative number gives an empty
            // string.
            while (number >= ROMAN_VALUES[i]) {
                roman.append(ROMAN_SYMBOLS[i]);
                number -= ROMAN_VALUES[i];
            }
        }
        return roman.toString();
    }

    /**
     * Angle of origin→point in degrees, counter-clockwise from +x with y up, in [0, 360).
     */
    public static float computeAngleDeg(float originX, float originY, float pointX, float pointY) {
        float angle = MathUtils.atan2(pointY - originY, pointX - originX) * MathUtils.radiansToDegrees;
        // atan2 returns a value in (-180, 180]. A point straight below the origin gives -90, which
        // becomes 270.
        return angle < 0 ? angle + 360 : angle;
    }
}
