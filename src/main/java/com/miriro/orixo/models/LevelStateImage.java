/*
 * Shows a level's solve state as an icon: a checkmark for a partial solution and a star for a
 * complete one, with a fade-out when the level is unsolved. It starts fully transparent, so the
 * first solved state fades it in.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.utils.Utils;

public class LevelStateImage extends Image
{
    TextureRegionDrawable checkmark;
    TextureRegionDrawable star;

    Utils.LevelState currentState;

    public LevelStateImage(TextureRegionDrawable checkmark, TextureRegionDrawable star)
    {
        super(checkmark, Scaling.none);

        this.checkmark = checkmark;
        this.star = star;

        currentState = Utils.LevelState.UNSOLVED;

        // Begins with zero opacity; afterwards the alpha changes only through the fades in
        // updateState.
        setColor(Utils.OPACITY_0);
        setTouchable(Touchable.disabled);
    }

    public void updateState(Utils.LevelState state)
    {
        if (state == Utils.LevelState.UNSOLVED)
        {
            // Fading out keeps the current drawable, so the old icon stays visible through the 0.1
            // second fade.
            addAction(Actions.fadeOut(0.1f));
        }
        else if (state == Utils.LevelState.PARTIALLY_SOLVED)
        {
            setDrawable(checkmark);
            addAction(Actions.fadeIn(0.1f));
        }
        else if (state == Utils.LevelState.COMPLETELY_SOLVED)
        {
            setDrawable(star);
            addAction(Actions.fadeIn(0.1f));
        }

        currentState = state;
    }

    public void hide()
    {
        setVisible(false);
    }
}
