/*
 * A numbered node on a Grid, drawn as a background image, a swappable foreground image and a label
 * showing its count. Touches on it are reported to the Grid: touchDown starts a gesture, each drag
 * works out a direction from the drag's offset to the cell centre and asks the Grid to update
 * highlights, and touchUp passes the final direction. The Grid answers through highLight and
 * clearHighlight, which swap the foreground drawable, and setDone fades the count out and stops
 * input once the node is finished.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.utils.Utils;

public class NodeCell extends AbstractCell {
    private final Grid GRID;
    private final int COUNT;
    private final Drawable DRAWABLE;
    /**
     * Foreground images used while the Grid shows a drag from this node as valid or invalid;
     * DRAWABLE is restored by clearHighlight.
     */
    private final Drawable DRAWABLE_WITH_HIGHLIGHT_VALID;
    private final Drawable DRAWABLE_WITH_HIGHLIGHT_INVALID;
    private Image cellBackgroundImage;
    private Image cellForegroundImage;
    private Label label;

    private boolean isDone;

    public NodeCell(Grid grid, int id, int count, int x, int y, TextureRegionDrawable backgroundDrawable, TextureRegionDrawable foregroundDrawable,
                    Drawable drawableWithHighlightValid, Drawable drawableWithHighlightInvalid, BitmapFont font) {
        super(id, x, y);

        GRID = grid;
        COUNT = count;
        DRAWABLE = foregroundDrawable;
        DRAWABLE_WITH_HIGHLIGHT_VALID = drawableWithHighlightValid;
        DRAWABLE_WITH_HIGHLIGHT_INVALID = drawableWithHighlightInvalid;

        cellBackgroundImage = new Image(backgroundDrawable, Scaling.fill);
        // Images are CELL_SIZE plus the stroke size and centred on the cell, so the offset (cell
        // size minus image size) / 2 turns negative when they are bigger than the cell.
        cellBackgroundImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        cellBackgroundImage.setPosition((getWidth() - cellBackgroundImage.getWidth()) / 2f, (getHeight() - cellBackgroundImage.getHeight()) / 2f);
        // Only the background ignores touches.
        cellBackgroundImage.setTouchable(Touchable.disabled);
        cellBackgroundImage.setOrigin(Align.center);
        addActor(cellBackgroundImage);

        cellForegroundImage = new Image(DRAWABLE, Scaling.fill);
        cellForegroundImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        cellForegroundImage.setPosition((getWidth() - cellForegroundImage.getWidth()) / 2f, (getHeight() - cellForegroundImage.getHeight()) / 2f);
        cellForegroundImage.setOrigin(Align.center);
        addActor(cellForegroundImage);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Utils.WHITE;

        // The number shown is the count passed in, centred using the label's preferred size.
        label = new Label(count + "", labelStyle);
        label.setAlignment(Align.center);
        label.setPosition((getWidth() - label.getPrefWidth()) / 2f, (getHeight() - label.getPrefHeight()) / 2f);
        label.setOrigin(Align.center);
        addActor(label);

        addListener(new InputListener() {
            // Drag state lives in the listener, so each cell tracks its own gesture; the vector is
            // reused to avoid allocating on every drag event.
            Vector2 dragVector = new Vector2();
            Utils.Direction currentDirection = Utils.Direction.NONE;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch, which is needed for this listener to receive
                // touchDragged and touchUp for the gesture.
                GRID.notifyTouchDown(NodeCell.this);

                currentDirection = Utils.Direction.NONE;

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                GRID.notifyTouchUp(NodeCell.this, currentDirection);

                currentDirection = Utils.Direction.NONE;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                // Offset of the pointer from the cell centre in the cell's own coordinates.
                dragVector.set(x - getWidth() / 2, y - getHeight() / 2);

                // A direction is picked only once the pointer is at least half a cell width from
                // the centre; with width 100, (110, 60) gives offset (60, 10), length about 61 and
                // angle about 9.5 degrees, so RIGHT.
                if (Utils.abs(dragVector.len()) >= getWidth() / 2) {
                    // Four 90-degree sectors counter-clockwise from the positive x-axis; the
                    // inequality checks only skip reassigning a direction that is already current,
                    // so it stays unchanged.
                    if (currentDirection != Utils.Direction.UP && dragVector.angle() >= 45 && dragVector.angle() < 135) {
                        System.out.println("up");

                        currentDirection = Utils.Direction.UP;
                    } else if (currentDirection != Utils.Direction.LEFT && dragVector.angle() >= 135 && dragVector.angle() < 225) {
                        System.out.println("left");

                        currentDirection = Utils.Direction.LEFT;
                    } else if (currentDirection != Utils.Direction.DOWN && dragVector.angle() >= 225 && dragVector.angle() < 315) {
                        System.out.println("down");

                        currentDirection = Utils.Direction.DOWN;
                    } else if (currentDirection != Utils.Direction.RIGHT && (dragVector.angle() >= 315 || dragVector.angle() < 45)) {
                        System.out.println("right");

                        currentDirection = Utils.Direction.RIGHT;
                    }
                } else {
                    // Moving back within the radius cancels the chosen direction.
                    currentDirection = Utils.Direction.NONE;
                }

                // Called on every drag event, including with NONE, so the Grid can clear or redraw
                // highlights as the pointer moves.
                GRID.updateHighlight(NodeCell.this, currentDirection);
            }
        });
    }

    public void highLight(boolean isValid) {
        if (isValid) {
            cellForegroundImage.setDrawable(DRAWABLE_WITH_HIGHLIGHT_VALID);
        } else {
            cellForegroundImage.setDrawable(DRAWABLE_WITH_HIGHLIGHT_INVALID);
        }

        // Brings the cell to the top of its siblings' draw order so the highlight is not covered
        // by neighbouring cells.
        toFront();
    }

    public void clearHighlight() {
        cellForegroundImage.setDrawable(DRAWABLE);
    }

    public void setDone(boolean isDone) {
        setDone(isDone, 0f);
    }

    /**
     * Clearing label actions first stops a pending fade from an earlier call from finishing after
     * this one; the delay lets callers stagger several cells.
     */
    public void setDone(boolean isDone, float delay) {
        this.isDone = isDone;

        if (this.isDone) {
            setTouchable(Touchable.disabled);
            label.clearActions();
            label.addAction(Actions.delay(delay, Actions.fadeOut(0.08f)));
        } else {
            setTouchable(Touchable.enabled);
            label.clearActions();
            label.addAction(Actions.delay(delay, Actions.fadeIn(0.08f)));
        }
    }

    public boolean isDone() {
        return isDone;
    }

    public int getCount() {
        return COUNT;
    }

    /**
     * A node cell always reports itself filled.
     */
    @Override
    public boolean isFilled() {
        return true;
    }
}
