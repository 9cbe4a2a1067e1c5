/*
 * Computes the neighbouring grid cell one step in a given direction. It writes the result into a
 * point the caller supplies, so nothing is allocated.
 */
package com.miriro.orixo.utils.utils;

import com.badlogic.gdx.math.GridPoint2;

public class SquareUtils {

    /**
     * Grid y grows upward, so UP is y + 1. The caller checks the bounds.
     */
    public static void getNextCellCoordinate(AppSpecificUtils.Direction direction, int x, int y, GridPoint2 out) {
        switch (direction) {
            case UP:
                out.set(x, y + 1);
                break;
            case DOWN:
                out.set(x, y - 1);
                break;
            case LEFT:
                out.set(x - 1, y);
                break;
            case RIGHT:
                out.set(x + 1, y);
                break;
            // Any other direction value leaves the cell where it is.
            default:
                out.set(x, y);
                break;
        }
    }
}
