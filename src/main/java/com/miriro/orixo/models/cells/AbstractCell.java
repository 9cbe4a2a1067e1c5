/*
 * Builds the scene2d actor for one board cell. It is a group of four stacked images (shadow, glow,
 * empty and filled), sized to Grid.CELL_SIZE and centred on one another, that ignores touch.
 * Subclasses choose which images show and can add their own. This base class switches the empty
 * image between highlight looks, runs pop-in and pop-out animations on every child, and stores
 * neighbour links per direction and a logical filled flag. Colors are taken again from the theme
 * after every draw. reset() clears highlight, neighbours and flags so a pooled instance can be
 * reused.
 */
package com.miriro.orixo.models.cells;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.models.Grid;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public abstract class AbstractCell extends Group implements Pool.Poolable {
    /**
     * Neighbour links keyed by direction; put replaces an existing entry, so there is at most one
     * neighbour per direction.
     */
    protected ArrayMap<AppSpecificUtils.Direction, AbstractCell> neighboursMap;
    protected Orixo myGame;
    protected Drawable filledDrawable;
    protected Drawable emptyDrawable;
    /**
     * Each highlight state has its own drawable object, even though all four wrap the same region,
     * so refreshColor can tell the current state from the empty image's drawable by identity.
     */
    protected Drawable emptyDrawableWithHighlightValid;
    protected Drawable emptyDrawableWithHighlightInvalid;
    protected Image shadowImage;
    protected Image glowImage;
    protected Image emptyImage;
    protected Image filledImage;
    /**
     * One mutable instance, overwritten in place by setSquareCoords.
     */
    protected GridPoint2 squareCoords;
    protected int id;
    /**
     * Logical filled state, which callers set at once while the images may still be animating
     * toward it.
     */
    protected boolean isMathematicallyFilled;
    protected boolean isDoneAnimatingFilling;

    public AbstractCell(Orixo gameInstance) {
        this.squareCoords = new GridPoint2();
        this.neighboursMap = new ArrayMap<AppSpecificUtils.Direction, AbstractCell>();
        this.myGame = gameInstance;

        // With transform off the group draws children without pushing a transform matrix, and the
        // group's own scale and rotation are not applied to them, so the animations scale each
        // child individually.
        this.setTransform(false);

        // Touchable.disabled makes hit testing skip the cell and all of its children.
        this.setTouchable(Touchable.disabled);

        this.setOrigin(Align.center);

        this.filledDrawable = new TextureRegionDrawable(this.myGame.assets.getRegion(Assets.RegionName.SQUARE));
        this.emptyDrawable = new TextureRegionDrawable(this.myGame.assets.getRegion(Assets.RegionName.SQUARE));
        this.emptyDrawableWithHighlightValid = new TextureRegionDrawable(this.myGame.assets.getRegion(Assets.RegionName.SQUARE));
        this.emptyDrawableWithHighlightInvalid = new TextureRegionDrawable(this.myGame.assets.getRegion(Assets.RegionName.SQUARE));
        this.setSize(Grid.CELL_SIZE, Grid.CELL_SIZE);

        this.shadowImage = new Image(new TextureRegionDrawable(this.myGame.assets.getRegion(Assets.RegionName.SQUARE_SHADOW)), Scaling.fit);
        this.shadowImage.setColor(this.myGame.colorTheme.SQUARE_GLOW);
        this.shadowImage.setSize(this.getWidth(), this.getHeight());
        this.shadowImage.setOrigin(Align.center);
        this.addActor(this.shadowImage);

        this.glowImage = new Image(new TextureRegionDrawable(this.myGame.assets.getRegion(Assets.RegionName.SQUARE_GLOW)), Scaling.fit);
        this.glowImage.setColor(this.myGame.colorTheme.SQUARE_GLOW);
        // The glow is 1.5 times the cell size so it reaches past the edges, and the centring below
        // gives it a negative offset.
        this.glowImage.setSize(this.getWidth() * 1.5f, this.getHeight() * 1.5f);
        this.glowImage.setOrigin(Align.center);
        this.glowImage.setVisible(false);
        this.addActor(this.glowImage);

        this.emptyImage = new Image(this.emptyDrawable, Scaling.fill);
        this.emptyImage.setColor(this.myGame.colorTheme.SQUARE_EMPTY);
        this.emptyImage.setSize(this.getWidth(), this.getHeight());
        this.emptyImage.setOrigin(Align.center);
        this.addActor(this.emptyImage);

        this.filledImage = new Image(this.filledDrawable, Scaling.fill);
        this.filledImage.setColor(this.myGame.colorTheme.SQUARE_FILLED);
        this.filledImage.setSize(this.getWidth(), this.getHeight());
        this.filledImage.setVisible(false);
        this.filledImage.setOrigin(Align.center);
        this.addActor(this.filledImage);

        this.setSize(Grid.CELL_SIZE, Grid.CELL_SIZE);
        // Each child is centred with offset = (cell size - child size) / 2; with a cell size of
        // 100 the shadow, empty and filled images sit at 0 and the 150-wide glow sits at -25.
        this.shadowImage.setPosition((this.getWidth() - this.shadowImage.getWidth()) / 2, (this.getHeight() - this.shadowImage.getHeight()) / 2);
        this.glowImage.setPosition((this.getWidth() - this.glowImage.getWidth()) / 2, (this.getHeight() - this.glowImage.getHeight()) / 2);
        this.emptyImage.setPosition((this.getWidth() - this.emptyImage.getWidth()) / 2, (this.getHeight() - this.emptyImage.getHeight()) / 2);
        this.filledImage.setPosition((this.getWidth() - this.filledImage.getWidth()) / 2, (this.getHeight() - this.filledImage.getHeight()) / 2);
    }

    /**
     * toFront moves the whole cell to the end of its parent's children, so it draws above its
     * sibling cells.
     */
    public void highLight(boolean isHighLightValid) {
        if (isHighLightValid) {
            this.emptyImage.setDrawable(this.emptyDrawableWithHighlightValid);
            this.emptyImage.setColor(this.myGame.colorTheme.SQUARE_HIGHLIGHT_VALID);
        }
        else {
            this.emptyImage.setDrawable(this.emptyDrawableWithHighlightInvalid);
            this.emptyImage.setColor(this.myGame.colorTheme.SQUARE_HIGHLIGHT_INVALID);
        }
        this.toFront();
    }

    /**
     * Restores the normal empty look; the draw order changed by highLight's toFront is left as it
     * is.
     */
    public void clearHighlight() {
        this.emptyImage.setDrawable(this.emptyDrawable);
        this.emptyImage.setColor(this.myGame.colorTheme.SQUARE_EMPTY);
    }

    /**
     * Restarts a pop-in on every child, including children that subclasses added. clearActions
     * first drops any running fill, pop or fade so the new sequence starts from a known state. The
     * delay is in seconds.
     */
    public void popIn(float delay) {
        SequenceAction action;
        for (Actor actor : this.getChildren()) {
            actor.clearActions();

            if (actor instanceof Label) {
                action = this.getPopInActionLabel(delay);
            }
            else {
                action = this.getPopInActionImage(delay);
            }
            actor.addAction(action);
        }
    }

    /**
     * Afterwards images are left at scale 0 and alpha 0 and labels at alpha 0. popIn starts from
     * those same values, so it brings them back.
     */
    public void popOut(float delay) {
        SequenceAction action;
        for (Actor actor : this.getChildren()) {
            actor.clearActions();

            if (actor instanceof Label) {
                action = this.getPopOutActionLabel(delay);
            }
            else {
                action = this.getPopOutActionImage(delay);
            }
            actor.addAction(action);
        }
    }

    protected SequenceAction getPopInActionImage(float delay) {
        SequenceAction action = new SequenceAction();
        // Scale and alpha drop to zero before the delay so the image stays hidden while waiting.
        action.addAction(Actions.scaleTo(0f, 0f));
        action.addAction(Actions.fadeOut(0f));
        action.addAction(Actions.delay(delay));
        // Scale and fade run together for 0.3 s, and swingOut overshoots past full size before
        // settling at 1.
        action.addAction(
            Actions.parallel(
                Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut),
                Actions.fadeIn(0.3f, Interpolation.fade)
            )
        );
        return action;
    }

    protected SequenceAction getPopOutActionImage(float delay) {
        SequenceAction action = new SequenceAction();
        action.addAction(Actions.delay(delay));
        // The fade takes 0.36 s and the shrink 0.3 s, so the image is fully shrunk just before it
        // is fully faded; swingIn first grows slightly before shrinking.
        action.addAction(
            Actions.parallel(
                Actions.fadeOut(0.36f, Interpolation.fade),
                Actions.scaleTo(0f, 0f, 0.3f, Interpolation.swingIn)
            )
        );
        return action;
    }

    /**
     * Labels only fade and keep their scale; alpha(0) hides the label at once, before the delay.
     */
    protected SequenceAction getPopInActionLabel(float delay) {
        SequenceAction action = new SequenceAction();
        action.addAction(Actions.alpha(0f));
        action.addAction(Actions.delay(delay));
        action.addAction(Actions.fadeIn(0.3f, Interpolation.pow3Out));
        return action;
    }

    /**
     * The label fades over 0.3 s once the delay has passed.
     */
    protected SequenceAction getPopOutActionLabel(float delay) {
        SequenceAction action = new SequenceAction();
        action.addAction(Actions.delay(delay));
        action.addAction(Actions.fadeOut(0.3f, Interpolation.pow3Out));
        return action;
    }

    public void setMathematicallyFilled(boolean mathematicallyFilled) {
    	this.isMathematicallyFilled = mathematicallyFilled;
    }

    public boolean isMathematicallyFilled() {
        return this.isMathematicallyFilled;
    }


    public void setNeighbour(AbstractCell neighbour, AppSpecificUtils.Direction direction) {
        this.neighboursMap.put(direction, neighbour);
    }

    /**
     * Returns null when no neighbour was set for that direction, which includes every direction
     * after reset.
     */
    public AbstractCell getNeighbour(AppSpecificUtils.Direction direction) {
        return this.neighboursMap.get(direction, null);
    }

    /**
     * The empty image's color follows whichever drawable is installed, so the highlight state
     * survives a theme change.
     */
    public void refreshColor() {
        this.glowImage.setColor(this.myGame.colorTheme.SQUARE_GLOW);
        this.filledImage.setColor(this.myGame.colorTheme.SQUARE_FILLED);

        if (this.emptyImage.getDrawable() == this.emptyDrawableWithHighlightValid) {
            this.emptyImage.setColor(this.myGame.colorTheme.SQUARE_HIGHLIGHT_VALID);
        }
        else if (this.emptyImage.getDrawable() == this.emptyDrawableWithHighlightInvalid) {
            this.emptyImage.setColor(this.myGame.colorTheme.SQUARE_HIGHLIGHT_INVALID);
        }
        else {
            this.emptyImage.setColor(this.myGame.colorTheme.SQUARE_EMPTY);
        }
    }

    /**
     * Called when the cell goes back to a pool. Visibility and scale of the images are left to
     * subclass overrides, and id and square coordinates are not cleared.
     */
    @Override
    public void reset() {
    	this.clearHighlight();
        this.neighboursMap.clear();
        this.isMathematicallyFilled = false;
        this.isDoneAnimatingFilling = false;
    }

    /**
     * Colors are refreshed after drawing, so a theme change shows on the following frame;
     * subclasses also re-tint through this per-frame call.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        this.refreshColor();
    }

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Returns the cell's own GridPoint2, not a copy, so changing it changes the cell's recorded
	 * coordinates.
	 */
	public GridPoint2 getSquareCoords() {
		return this.squareCoords;
	}

	public void setSquareCoords(int x, int y) {
		this.squareCoords.set(x, y);
	}
}
