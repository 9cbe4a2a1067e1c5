/*
 * A label used as a toast. On show it fades in while sliding up 100 units to a stored end
 * position, stays for a time that grows with text length, then fades out and hides itself. A tap
 * fades it out early. setEndPos must be called before show, because show places the label relative
 * to endX and endY. The toast is built invisible with zero alpha, re-applies the theme colors
 * after every draw, and keeps its height matched to its wrapped text.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class BasicMessageToast extends Label {

    private Orixo myGame;
    private boolean opaque;

    private float endX, endY;
    private int endPosAlignment;

    // transition
    private final float MIN_DURATION = 3;
    private final float DURATION_PER_CHAR = 0.07f;
    private final float DISTANCE_TRANSITION_DEFAULT = 100;
    private final float TRANSITION_TIME = 0.4f;

    public BasicMessageToast(Orixo myGame) {
        super("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .setBackground(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)), null).build());

        this.myGame = myGame;

        setFontScale(1);
        setWrap(true);
        setAlignment(Align.center);
        setVisible(false);
        getColor().a = 0;

        // The wrapping width is fixed at 75% of the world width, so only the height varies with
        // the text.
        setWidth(Orixo.WORLD_WIDTH * 0.75f);

        // Adds 75 units of padding on each side of the rounded background. The height is taken
        // from getPrefHeight only after this, so it includes the padding.
        getStyle().background.setLeftWidth(75);
        getStyle().background.setRightWidth(75);
        getStyle().background.setTopHeight(75);
        getStyle().background.setBottomHeight(75);

        setHeight(getPrefHeight());

        //tap to dismiss
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide(false);
            }
        });
    }


    public void setEndPos(float endX, float endY, int endPosAlignment) {
        this.endX = endX;
        this.endY = endY;
        this.endPosAlignment = endPosAlignment;
    }

    /**
     * Does nothing until the toast has a parent. Only the first MoveToAction is removed, which
     * stops the slide-up while the fade sequence keeps running. Horizontally the toast is centered
     * on the parent rather than placed at endX.
     */
    public void refreshPosition() {
        if (getParent() == null) {
            return;
        }
        for (Action action : this.getActions()) {
            if (action instanceof MoveToAction) {
                removeAction(action);
                break;
            }
        }
        setPosition(getParent().getWidth() / 2, endY, endPosAlignment);
    }

    protected void refreshColors() {
        // Called from draw every frame, so a theme change appears on the next frame without any
        // other call.
        getStyle().fontColor = myGame.colorTheme.TOAST_FG;
        ((NinePatchDrawable) getStyle().background).getPatch().setColor(myGame.colorTheme.TOAST_BG);
    }

    protected void refreshLocalization() {
        getStyle().font = myGame.localizationManager.getSmallFont();
        setStyle(getStyle());
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }


    @Override
    public void setText(CharSequence text) {
        super.setText(text);
        // The height follows the new wrapped text so the background fits it.
        setHeight(getPrefHeight());
    }

    /**
     * shows the toast for a duration that grows with the text length
     */
    public void show() {
        // For example, 20 characters give 1.4 s, so the 3 s minimum applies, while 100 characters
        // give 7 s.
        show(Math.max(MIN_DURATION, getText().length * DURATION_PER_CHAR));
    }

    public void show(float duration) {
        // Clearing actions first lets a new show cut off a running show or hide.
        clearActions();
        toFront();
        setVisible(true);
        getColor().a = 0;
        // Starts 100 units below the target so the move action below slides it up into place.
        setPosition(endX, endY - DISTANCE_TRANSITION_DEFAULT, endPosAlignment);

        // The total visible time is the 0.4 s fade-in, plus the duration, plus the 0.8 s fade-out.
        addAction(Actions.sequence(
                Actions.fadeIn(TRANSITION_TIME, Interpolation.fade),
                Actions.delay(duration),
                Actions.fadeOut(TRANSITION_TIME * 2, Interpolation.fade),
                Actions.visible(false)
        ));

        // Runs in parallel with the fade sequence. The x position stays at the current center, and
        // only y moves to endY over 0.4 s.
        addAction(
                Actions.moveToAligned(getX(Align.center), endY, endPosAlignment, TRANSITION_TIME, Interpolation.pow4Out)
        );
    }

    public void hide(boolean instant) {
        clearActions();
        if (instant) {
            getColor().a = 0;
            setVisible(false);
        } else {
            // Fades out from the current alpha over 0.8 s with no movement, then hides the toast.
            addAction(Actions.sequence(
                    Actions.fadeOut(TRANSITION_TIME * 2, Interpolation.fade),
                    Actions.visible(false)
            ));
        }
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        actTransition(delta);

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        refreshColors();
    }

    private void actTransition(float delta) {
    }

}
