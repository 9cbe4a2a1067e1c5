/*
 * Base actor for a square grid cell that places itself from integer grid coordinates and animates
 * its children in and out. Bounds and centre are fixed at construction; popIn and popOut give
 * image children scale animations and label children fade animations, each starting after a
 * caller-given delay. Subclasses decide whether the cell counts as filled and can read the stroke
 * width.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public abstract class AbstractCell extends Group {

    /**
     * Stroke width for subclasses to draw with; nothing here changes it.
     */
    private float strokeSize = 3f;

    private final int id;
    private final Vector2 gridPos;
    private final Vector2 worldPos;
    private final Vector2 centerWorldPos;

    public AbstractCell(int id, int gridX, int gridY) {
        this.id = id;
        this.gridPos = new Vector2(gridX, gridY);
        // Cell (2, 3) sits at (2 × CELL_SIZE, 3 × CELL_SIZE), and its centre adds half a cell on
        // each axis.
        this.worldPos = new Vector2(gridX * Grid.CELL_SIZE, gridY * Grid.CELL_SIZE);
        this.centerWorldPos = new Vector2(gridX * Grid.CELL_SIZE + Grid.CELL_SIZE / 2f, gridY * Grid.CELL_SIZE + Grid.CELL_SIZE / 2f);

        // With transform off, the group does not apply its own scale or rotation to its children,
        // which is why the pop animations scale each child rather than the cell.
        setTransform(false);
        setBounds(gridX * Grid.CELL_SIZE, gridY * Grid.CELL_SIZE, Grid.CELL_SIZE, Grid.CELL_SIZE);
        setOrigin(Align.center);
    }

    public abstract boolean isFilled();

    public void popIn(float delay) {
        for (Actor actor : getChildren()) {
            if (actor instanceof Label) {
                actor.addAction(getPopInActionLabel(delay));
            } else {
                actor.addAction(getPopInActionImage(delay));
            }
        }
    }

    public void popOut(float delay) {
        for (Actor actor : getChildren()) {
            if (actor instanceof Label) {
                actor.addAction(getPopOutActionLabel(delay));
            } else {
                actor.addAction(getPopOutActionImage(delay));
            }
        }
    }

    protected SequenceAction getPopInActionImage(float delay) {
        SequenceAction action = new SequenceAction();
        // Scale snaps to zero before the delay so the child stays invisible while waiting; the
        // pop-out actions have no such reset and animate from whatever state the child is in.
        action.addAction(Actions.scaleTo(0, 0));
        action.addAction(Actions.delay(delay));
        action.addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
        return action;
    }

    protected SequenceAction getPopOutActionImage(float delay) {
        SequenceAction action = new SequenceAction();
        action.addAction(Actions.delay(delay));
        action.addAction(Actions.scaleTo(0, 0, 0.3f, Interpolation.swingIn));
        return action;
    }

    protected SequenceAction getPopInActionLabel(float delay) {
        SequenceAction action = new SequenceAction();
        // Labels fade instead of scaling, starting from full transparency for the same reason.
        action.addAction(Actions.alpha(0));
        action.addAction(Actions.delay(delay));
        action.addAction(Actions.fadeIn(0.3f, Interpolation.pow3Out));
        return action;
    }

    protected SequenceAction getPopOutActionLabel(float delay) {
        SequenceAction action = new SequenceAction();
        action.addAction(Actions.delay(delay));
        action.addAction(Actions.fadeOut(0.3f, Interpolation.pow3Out));
        return action;
    }

    public Vector2 getCenterWorldPos() {
        return centerWorldPos;
    }

    public Vector2 getGridPos() {
        return gridPos;
    }

    protected float getStrokeSize() {
        return strokeSize;
    }

    public int getId() {
        return id;
    }
}
