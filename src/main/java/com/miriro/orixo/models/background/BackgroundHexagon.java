/*
 * A 150-unit rounded tile that keeps shifting among four dark grey levels; Background places it
 * from its grid offset and draws it with a brightening blend, so its grey sets how much it
 * lightens the gradient beneath it.
 */
package com.miriro.orixo.models.background;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;

class BackgroundHexagon extends Image {
    private Orixo myGame;
    private GridPoint2 gridPos;
    private Vector2 worldPos;

    public BackgroundHexagon(Orixo myGame, int gridX, int gridY, NinePatchDrawable hexagonDrawable) {
        super(hexagonDrawable);
        this.myGame = myGame;

        setSize(150, 150);
        setAlign(Align.center);
        setOrigin(Align.center);

        gridPos = new GridPoint2(gridX, gridY);
        // Grid offset times tile size, e.g. (2, -1) gives (300, -150); Background adds the group's
        // edges to this.
        worldPos = new Vector2(gridX * getWidth(), gridY * getHeight());

        // Scaled around its centre, the tile draws 135 units wide on a 150-unit pitch, leaving 15
        // units between neighbours.
        setScale(0.9f);

        Color targetColor = Color.BLACK;
        setColor(targetColor);

        DelayAction delayAction = Actions.delay(0.5f);
        AlphaAction alphaAction = Actions.alpha(0.5f, 5);
        ColorAction colorAction = Actions.color(targetColor);

        // Each cycle the run step sets a new grey before colorAction starts, so the reused colour
        // action tweens over 3 s from the current grey to the new one.
        addAction(Actions.forever(Actions.sequence(
                Actions.run(() -> {
                    delayAction.setDuration(MathUtils.random(0f));

                    float grey = getRandomOpacity();
                    colorAction.getEndColor().r = grey;
                    colorAction.getEndColor().g = grey;
                    colorAction.getEndColor().b = grey;
                    colorAction.setDuration(3);
                }),
                delayAction,
                colorAction
        )));
    }

    /**
     * Returns a grey level used as RGB: 0.0375 times 0 to 3, so one of 0, 0.0375, 0.075 or 0.1125.
     */
    public float getRandomOpacity() {
        int randomOpacityIndex = MathUtils.random(0, 3);
        float opacityStep = 0.15f / 4;
        return (opacityStep * randomOpacityIndex);
    }

    public Vector2 getWorldPos() {
        return worldPos;
    }
}
