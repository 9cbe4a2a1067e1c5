package com.miriro.orixo.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.models.cells.AbstractCell;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.ColorUtils;

import java.util.Iterator;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

/**
 * Renders the level complete light using cell glows, and halo glow under the
 * blank cell.
 * <p>
 * This is an actor, so that its children can be laid out correctly, and it
 * makes it easier to set the scale of all cells.
 */
public class LevelCompleteLightController extends Group {
    /**
     * Duration of the halo glow animation.
     */
    public static float HALO_GLOW_DURATION = 5f;
    /**
     * Halo radius as a fraction of the halo image's unscaled width. Both the final halo scale and
     * the per-frame collision radius use it, so the visible ring and the hit test stay in step.
     */
    private float haloGlowRadiusToImageWidth = 0.3f;
    private Vector2 temp = new Vector2();
    Vector2 debug = new Vector2();
    private Orixo myGame;
    private Grid grid;
    /**
     * Contains all glow images that still must be illuminated by the halo
     */
    private Array<CellGlow> cellGlowImageArrayToProcess;
    /**
     * Contains all glow images that are in use. They are freed when the next level complete
     * animation starts.
     */
    private Array<CellGlow> cellGlowImageArrayToFree;
    private Pool<CellGlow> cellGlowImagePool;
    private Image finalBlankCellHaloGlow;
    private Circle haloCollisionChecker;

    public LevelCompleteLightController(Orixo myGame, Grid grid) {
        this.myGame = myGame;
        this.grid = grid;
        setTouchable(Touchable.disabled);

        cellGlowImageArrayToProcess = new Array<>();
        cellGlowImageArrayToFree = new Array<>();
        // Holds one glow per grid cell, so its size matches the node and blank cell pools
        // together.
        cellGlowImagePool = new Pool<CellGlow>(Grid.NODE_CELL_POOL_SIZE + Grid.BLANK_CELL_POOL_SIZE) {
            @Override
            protected CellGlow newObject() {
                return new CellGlow(
                    new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SQUARE_LEVEL_COMPLETE_GLOW)),
                    Scaling.fit
                );
            }
        };

        finalBlankCellHaloGlow = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LEVEL_COMPLETE_HALO_GLOW)), Scaling.fit);
        finalBlankCellHaloGlow.setOrigin(Align.center);
        finalBlankCellHaloGlow.setTouchable(Touchable.disabled);
        haloCollisionChecker = new Circle();
        addActor(finalBlankCellHaloGlow);
    }

    /**
     * Initializes glow images and animates them.
     */
    public void executeLevelCompleteAnimation() {
        // Adding it again moves this group to the end of the parent's children, so it draws above
        // the grid.
        grid.getParent().addActor(this);

        // Copying the grid's size, position, origin and scale lets the cells' grid-local centres
        // be used as child positions here without conversion.
        setSize(grid.getWidth(), grid.getHeight());
        setPosition(grid.getX(Align.center), grid.getY(Align.center), Align.center);
        setOrigin(Align.center);
        setScale(grid.getScaleX());

        //Find the distance from the blank cell, to its furthest cell, so that we know the scale for the final blank cell hallo glow
        AbstractCell blankCell = grid.getMovesHistory().peek().getBlankCells().peek();

        //Biggest distance from the blank cell, times 1.5, relative to the halo radius in the glow image.
        float maxDistance = 0;
        for (AbstractCell cell : grid.getCells()) {
            maxDistance = Math.max(maxDistance, temp.set(blankCell.getX(Align.center) - cell.getX(Align.center), blankCell.getY(Align.center) - cell.getY(Align.center)).len());
        }
        // The halo ends at 1.5 times the farthest cell distance, so the last cell is crossed
        // before the animation settles. For example, with a distance of 400, an image width of 512
        // and a ratio of 0.3, the scale is 600 / 153.6, about 3.9. If the blank cell is the only
        // cell, the distance and the scale stay 0.
        float blankCellGlowScale = maxDistance * 1.5f / (finalBlankCellHaloGlow.getWidth() * haloGlowRadiusToImageWidth);

        // The same halo image is reused on every level, so the previous run's actions, colour,
        // scale and visibility must be reset first.
        finalBlankCellHaloGlow.clearActions();
        finalBlankCellHaloGlow.setColor(Color.WHITE);
        finalBlankCellHaloGlow.setScale(0);
        finalBlankCellHaloGlow.setVisible(true);
        finalBlankCellHaloGlow.setOrigin(Align.center);
        finalBlankCellHaloGlow.setPosition(blankCell.getX(Align.center), blankCell.getY(Align.center), Align.center);
        // Fading to black rather than to zero alpha works because, under this group's blend, black
        // adds nothing.
        finalBlankCellHaloGlow.addAction(
            parallel(
                sequence(
                    color(Color.BLACK, HALO_GLOW_DURATION, Interpolation.exp10Out),
                    visible(false)
                ),
                scaleTo(blankCellGlowScale, blankCellGlowScale, HALO_GLOW_DURATION, Interpolation.exp10Out)
            )
        );

        // Glows are reclaimed only when the next run starts, so the previous fades can finish.
        // Their reset() detaches them from this group.
        cellGlowImagePool.freeAll(cellGlowImageArrayToFree);
        cellGlowImageArrayToFree.clear();
        // Glows the halo never reached last time are dropped here.
        cellGlowImageArrayToProcess.clear();

        //Prepare cell glows, they are shown once the halo reaches them
        for (AbstractCell cell : grid.getCells()) {
            CellGlow cellGlow = cellGlowImagePool.obtain();
            cellGlow.clearActions();
            cellGlow.setSize(cell.getWidth() * 3, cell.getHeight() * 3);
            cellGlow.setOrigin(Align.center);
            cellGlow.setPosition(cell.getX(Align.center), cell.getY(Align.center), Align.center);
            // They start black so they add no light until the halo reaches them.
            cellGlow.setColor(Color.BLACK);
            cellGlow.setVisible(false);
            cellGlowImageArrayToFree.add(cellGlow);
            cellGlowImageArrayToProcess.add(cellGlow);
        }
        finalBlankCellHaloGlow.toFront();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        //Halo position and radius follow the halo glow image, whose scale is animated
        haloCollisionChecker.set(
            finalBlankCellHaloGlow.getX(Align.center), finalBlankCellHaloGlow.getY(Align.center),
            finalBlankCellHaloGlow.getWidth() * haloGlowRadiusToImageWidth * finalBlankCellHaloGlow.getScaleX()
        );

        // A glow lights up once the halo's current radius covers its centre. It is then removed
        // from the list, so it fires only once per run.
        for (Iterator<CellGlow> iterator = cellGlowImageArrayToProcess.iterator(); iterator.hasNext(); ) {
            CellGlow glow = iterator.next();
            if (haloCollisionChecker.contains(glow.getX(Align.center), glow.getY(Align.center))) {
                // Glows become children only when reached, so unreached ones are never drawn.
                addActor(glow);
                glow.setVisible(true);
                glow.addAction(sequence(
                    color(ColorUtils.DARKEN_90, 1.5f, Interpolation.exp10Out),
                    color(Color.BLACK, 2f, Interpolation.fade),
                    visible(false)
                ));
                iterator.remove();
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        //Glow blend
        batch.setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ONE);
        // With DST_COLOR and ONE, each pixel becomes dst * src + dst. A glow brightens what lies
        // under it in proportion to its colour, and black leaves it unchanged.
        super.draw(batch, parentAlpha);
        // Restores the standard alpha blend for whatever the batch draws next.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    static class CellGlow extends Image implements Pool.Poolable {
        public CellGlow(Drawable drawable, Scaling scaling) {
            super(drawable, scaling);
            setTouchable(Touchable.disabled);
        }

        @Override
        public void reset() {
            // Detaches from its parent and drops leftover actions and listeners before reuse.
            remove();
            clear();
        }
    }
}
