/*
 * Models a numbered node square that always counts as filled. It shows the filled base, the glow,
 * an interior image and a centred label with its count. setDone animates between an active look
 * and a done look by fading the label and scaling the interior, and the order of the two steps
 * differs in each direction. The label's font follows the localization manager through a
 * registered listener. The cell keeps a Rectangle in parent coordinates in step with its position
 * and size. reset returns it to the active look for pool reuse.
 */
package com.miriro.orixo.models.cells;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.Assets;

public class NodeCell extends AbstractCell {
    private Label label;
    private Image hexagonInterior;
    private int count;
    private boolean isDone;
    /**
     * Bounds in parent coordinates, kept current by positionChanged and sizeChanged.
     */
    private Rectangle rectangle;

    public NodeCell(Orixo gameInstance) {
        super(gameInstance);

        this.hexagonInterior = new Image(new TextureRegionDrawable(this.myGame.assets.getRegion(Assets.RegionName.SQUARE_INTERIOR)), Scaling.fill);
        this.hexagonInterior.setColor(gameInstance.colorTheme.SQUARE_INTERIOR);
        this.hexagonInterior.setSize(this.getWidth(), this.getHeight());
        this.hexagonInterior.setVisible(true);
        this.hexagonInterior.setOrigin(Align.center);
        this.hexagonInterior.setTouchable(Touchable.disabled);
        this.addActor(this.hexagonInterior);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = this.myGame.localizationManager.getSmallFont();

        // count is still 0 here, so the label reads 0 until setCount is called.
        this.label = new Label(String.valueOf(this.count), labelStyle);
        this.label.setColor(this.myGame.colorTheme.SQUARE_FILLED);
        this.label.setAlignment(Align.center);
        this.label.setOrigin(Align.center);
        this.addActor(this.label);

        // With Align.center the given point becomes the actor's centre, so both sit in the middle
        // of the cell.
        this.hexagonInterior.setPosition(this.getWidth() / 2, this.getHeight() / 2, Align.center);
        this.label.setPosition(this.getWidth() / 2, this.getHeight() / 2, Align.center);

        this.reset();
        this.registerLocalizationListener();
        this.refreshLocalization();
    }

    private void registerLocalizationListener() {
        // Every font change reported by the localization manager reaches this node's
        // refreshLocalization.
        this.myGame.localizationManager.addListener(this::refreshLocalization);
    }

    /**
     * The new font goes into the existing style, and the style is passed back through setStyle so
     * the label rebuilds its text layout with that font.
     */
    private void refreshLocalization() {
        this.label.getStyle().font = this.myGame.localizationManager.getSmallFont();
        this.label.setStyle(this.label.getStyle());
    }

    public void setDone(boolean done) {
        this.setDone(done, 0f);
    }

    /**
     * Becoming done fades the label first and starts shrinking the interior 0.12 s later; undoing
     * grows the interior first and fades the label in once that 0.5 s growth ends. With delay 0.1,
     * done runs the label from 0.1 to 0.3 s and the interior from 0.22 to 0.72 s, and undone runs
     * the interior from 0.1 to 0.6 s and the label from 0.6 to 0.8 s. Clearing actions first makes
     * a reversal start from the current alpha and scale.
     */
    public void setDone(boolean done, float delay) {
        this.isDone = done;

        if (done) {
            this.label.clearActions();
            this.label.addAction(
                    Actions.delay(delay,
                    Actions.fadeOut(0.2f)
                )
            );

            this.hexagonInterior.clearActions();
            this.hexagonInterior.addAction(
                    Actions.delay(delay + 0.12f,
                    Actions.scaleTo(0f, 0f, 0.5f, Interpolation.swingIn)
                )
            );
        }
        else {
            this.hexagonInterior.clearActions();
            this.hexagonInterior.addAction(
                    Actions.delay(delay,
                    Actions.scaleTo(1f, 1f, 0.5f, Interpolation.smooth2)
                )
            );
            
            this.label.clearActions();
            this.label.addAction(
                    Actions.delay(
                            delay + 0.5f,
                            Actions.fadeIn(0.2f)
                    )
            );
        }
    }

    public boolean isDone() {
        return this.isDone;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Updates both the stored number and the visible text.
     */
    public void setCount(int count) {
        this.count = count;
        this.label.setText(count);
    }

    /**
     * scene2d calls this when the position changes, as it calls sizeChanged for size changes.
     */
    @Override
    protected void positionChanged() {
        this.refreshRectangle();
    }

    @Override
    protected void sizeChanged() {
        this.refreshRectangle();
    }

    /**
     * The first call can come from the superclass constructor's setSize, before this class's
     * constructor body runs, so the rectangle is created here on demand.
     */
    private void refreshRectangle() {
        if (this.rectangle == null) {
            this.rectangle = new Rectangle();
        }

        this.rectangle.set(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    public Rectangle getRectangle() {
        return this.rectangle;
    }

    @Override
    public void refreshColor() {
        super.refreshColor();
        this.hexagonInterior.setColor(this.myGame.colorTheme.SQUARE_INTERIOR);
        // Only RGB follows the theme and the label keeps its current alpha, so setDone's fades are
        // not overwritten by the refresh on each draw.
        this.label.setColor(this.myGame.colorTheme.SQUARE_LABEL.r, this.myGame.colorTheme.SQUARE_LABEL.g, this.myGame.colorTheme.SQUARE_LABEL.b, this.label.getColor().a);
    }

    @Override
    public void reset() {
        super.reset();
        this.isDone = false;
        // Replaces the base reset's false, because nodes always count as filled.
        this.isMathematicallyFilled = true;

        this.filledImage.setVisible(true);
        this.glowImage.setVisible(true);
        this.emptyImage.setVisible(false);
        this.hexagonInterior.setVisible(true);
        this.shadowImage.setVisible(true);

        this.filledImage.setScale(1f);
        this.glowImage.setScale(1f);
        this.emptyImage.setScale(1f);
        this.hexagonInterior.setScale(1f);
        this.shadowImage.setScale(1f);

        // A done node had its label faded out and its interior shrunk; those actions may still run.
        this.label.clearActions();
        this.label.getColor().a = 1f;
        this.hexagonInterior.clearActions();
    }
}
