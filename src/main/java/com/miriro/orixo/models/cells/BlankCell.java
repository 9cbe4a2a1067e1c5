/*
 * Models an empty board square that can be filled and emptied with animations. fill marks the cell
 * logically filled at once, then, after a delay, plays a pitched sound and grows the filled image
 * and glow from nothing. empty shrinks them back and hides them. isDoneAnimating lets callers wait
 * until the filled image has stopped animating.
 */
package com.miriro.orixo.models.cells;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.Assets;

public class BlankCell extends AbstractCell {
    /**
     * Duration in seconds of both the grow in fill and the shrink in empty.
     */
    public static float FILLING_FADE_TIME = 0.3f;

    public BlankCell(Orixo gameInstance) {
        super(gameInstance);
        // reset shows only the empty and shadow images, so a new blank cell starts out empty.
        this.reset();
    }

    /**
     * Scale is set to 0 before the images are made visible, so nothing flashes at full size while
     * the delay runs.
     */
    public void fill(float delay, float pitchIterator) {
        this.setMathematicallyFilled(true);

        this.filledImage.clearActions();
        this.filledImage.setScale(0f);
        this.filledImage.setVisible(true);
        this.filledImage.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.run(() -> {
                    // The sound plays when the delay ends, at pitch 1 + pitchIterator / 20; an
                    // iterator of 4 gives 1.2 and an iterator of 0 gives normal pitch.
                    this.myGame.assets.playSound(Assets.soundBlankCellFill, 1f + (pitchIterator / 20f));
                }),
                Actions.scaleTo(1f, 1f, BlankCell.FILLING_FADE_TIME, Interpolation.pow3Out)
            )
        );

        this.glowImage.clearActions();
        this.glowImage.setScale(0f);
        this.glowImage.setVisible(true);
        this.glowImage.addAction(
            Actions.sequence(
                    Actions.delay(delay),
                    Actions.scaleTo(1f, 1f, BlankCell.FILLING_FADE_TIME, Interpolation.pow3Out)
            )
        );
    }

    /**
     * Shrinks from whatever scale the images have now, so calling this mid-fill cancels the fill
     * and shrinks from the partial size before hiding.
     */
    public void empty(float delay) {
        this.setMathematicallyFilled(false);

        this.filledImage.clearActions();
        this.filledImage.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.scaleTo(0f, 0f, BlankCell.FILLING_FADE_TIME, Interpolation.pow3In),
                Actions.visible(false)
            )
        );

        this.glowImage.clearActions();
        this.glowImage.addAction(
            Actions.sequence(
                Actions.delay(delay),
                Actions.scaleTo(0f, 0f, BlankCell.FILLING_FADE_TIME, Interpolation.pow3In),
                Actions.visible(false)
            )
        );
    }

    /**
     * Only the filled image is checked; the glow uses the same delay and duration, so both finish
     * together. Any pending action on that image counts, including one from popIn or popOut.
     */
    public boolean isDoneAnimating() {
        return !this.filledImage.hasActions();
    }

    @Override
    public void refreshColor() {
        super.refreshColor();
    }

    @Override
    public void reset() {
        super.reset();

        this.glowImage.setVisible(false);
        this.filledImage.setVisible(false);
        this.emptyImage.setVisible(true);
        this.shadowImage.setVisible(true);

        // Scale goes back to 1 on every image because fill, empty and popOut can leave images at
        // scale 0.
        this.filledImage.setScale(1f);
        this.glowImage.setScale(1f);
        this.emptyImage.setScale(1f);
        this.shadowImage.setScale(1f);
    }
}
