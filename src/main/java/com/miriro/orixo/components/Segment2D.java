/*
 * A line segment whose end points are copied into its own vectors, so later changes to the
 * arguments leave it unchanged.
 */
package com.miriro.orixo.components;

import com.badlogic.gdx.math.Vector2;

public class Segment2D {
    public final Vector2 startPoint = new Vector2();
    public final Vector2 endPoint = new Vector2();

    public Segment2D(Vector2 startPoint, Vector2 endPoint) {
        this.startPoint.set(startPoint);
        this.endPoint.set(endPoint);
    }
}
