/*
 * Models one grid cell that can be filled: the empty image is always shown, and the filled image
 * on top of it is scaled in or out. fill and empty set the filled flag at once and then queue
 * scale actions on the filled image, so isFilled gives the new state before the animation plays.
 * isDoneAnimating reports when that animation has finished. highLight swaps the empty image's
 * drawable and raises the cell in draw order, and clearHighlight restores both.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.screens.GameScreen;
import com.miriro.orixo.utils.Assets;

public class BlankCell extends AbstractCell
{
    /**
     * Shared by every cell as the duration, in seconds, of both the grow and the shrink animation.
     */
    public static float FILLING_FADE_TIME = 0.3f;

    private Image emptyImage;
    private Image filledImage;
    private GameScreen gameScreen;

    private boolean filled;

    private Drawable emptyDrawable;
    private Drawable emptyDrawableWithHighlightValid;
    private Drawable emptyDrawableWithHighlightInvalid;

    public BlankCell(GameScreen gameScreen, int id, int x, int y, TextureRegionDrawable mEmptyDrawable, Drawable emptyDrawableWithHighlightValid
            , Drawable emptyDrawableWithHighlightInvalid, TextureRegionDrawable filledDrawable)
    {
        super(id, x, y);

        this.gameScreen = gameScreen;
        emptyDrawable = mEmptyDrawable;
        this.emptyDrawableWithHighlightValid = emptyDrawableWithHighlightValid;
        this.emptyDrawableWithHighlightInvalid = emptyDrawableWithHighlightInvalid;

        // Init cell properties
        setTouchable(Touchable.disabled);
        // Grid coordinates become pixels by multiplying by CELL_SIZE; with a cell size of 100,
        // cell (2, 3) starts at (200, 300).
        setBounds(x * Grid.CELL_SIZE, y * Grid.CELL_SIZE, Grid.CELL_SIZE, Grid.CELL_SIZE);

        /* Initialize the Images */

        // empty image
        emptyImage = new Image(emptyDrawable, Scaling.fill);
        // Each image is larger than the cell by the stroke size and centred, so it overhangs the
        // bounds by half a stroke on every side; with a stroke of 4 the offset is (CELL_SIZE -
        // (CELL_SIZE + 4)) / 2 = -2.
        emptyImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        emptyImage.setPosition((getWidth() - emptyImage.getWidth()) / 2f, (getHeight() - emptyImage.getHeight()) / 2f);
        emptyImage.setOrigin(Align.center);
        addActor(emptyImage);

        // filled image
        filledImage = new Image(filledDrawable, Scaling.fill);
        filledImage.setSize(Grid.CELL_SIZE + getStrokeSize(), Grid.CELL_SIZE + getStrokeSize());
        // Uses the empty image's size, which equals the filled image's size, so both layers line
        // up exactly.
        filledImage.setPosition((getWidth() - emptyImage.getWidth()) / 2f, (getHeight() - emptyImage.getHeight()) / 2f);
        filledImage.setVisible(false);
        filledImage.setOrigin(Align.center);
        addActor(filledImage);
    }

    @Override
    public boolean isFilled() { return filled; }

    /**
     * The filled flag changes at once, while the image only pops in after the delay. Each rank
     * step raises the fill sound's pitch by 1/20.
     */
    public void fill(float delay, final float rank)
    {
        filled = true;

        // Clearing first drops any pending empty sequence, so a fill soon after an empty cannot
        // end with the image hidden.
        filledImage.clearActions();
        filledImage.addAction(Actions.sequence(
                Actions.scaleTo(0, 0),
                Actions.visible(true),
                Actions.delay(delay),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The sound plays after the delay, just as the growth begins; a rank of 4
                        // gives a pitch of 1.2.
                        gameScreen.myGame.assets.playSound(Assets.soundBlankCellFill, 1f + (rank / 20f));
                    }
                }),
                Actions.scaleTo(1, 1, FILLING_FADE_TIME, Interpolation.pow3Out)
        ));
    }

    public void empty(float delay)
    {
        filled = false;

        filledImage.clearActions();
        // The image stays visible through the delay and the shrink, and is hidden only once it
        // reaches scale zero.
        filledImage.addAction(Actions.sequence(
                Actions.delay(delay),
                Actions.scaleTo(0, 0, FILLING_FADE_TIME, Interpolation.pow3In),
                Actions.visible(false)
        ));
    }

    public void highLight(boolean valid)
    {
        if (valid)
        {
            emptyImage.setDrawable(emptyDrawableWithHighlightValid);
        }
        else
        {
            emptyImage.setDrawable(emptyDrawableWithHighlightInvalid);
        }

        // Moving to the front lets this cell's overhanging highlight draw over its neighbours;
        // clearHighlight sends it back again.
        toFront();
    }

    public void clearHighlight()
    {
        emptyImage.setDrawable(emptyDrawable);
        toBack();
    }

    public boolean isDoneAnimating()
    {
        // True once the fill or empty sequence has run out; only the filled image's actions are
        // checked.
        return !filledImage.hasActions();
    }
}
