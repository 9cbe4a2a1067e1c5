/*
 * Shows a localized hint label and a looping hand animation for a handful of specific levels.
 * setLevel chooses the message from the level string and sizes the label against the parent group,
 * so this group must already have a parent when it is called. Any other level fades the tutorial
 * out. The chosen bundle key is kept so that a language change can reload both the font and the
 * text. Touch is disabled so the overlay never takes input meant for the grid.
 */
package com.miriro.orixo.models;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static com.miriro.orixo.enums.MyBundle.*;

/**
 * Displays tutorial information to the player.
 */
public class Tutorial extends Group {
    private Orixo myGame;

    private Label label;
    private Image hand;
    private MyBundle currentTutorialBundle;

    public Tutorial(Orixo myGame) {
        this.myGame = myGame;

        setTouchable(Touchable.disabled);

        label = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        label.setWrap(true);
        label.setAlignment(Align.center);
        hand = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.TUTORIAL_HAND)), Scaling.fit);

        addActor(label);
        addActor(hand);
        // The hand starts fully transparent, so it only appears through the fadeIn step of its
        // movement loop.
        hand.setColor(hand.getColor().r, hand.getColor().g, hand.getColor().b, 0);

        registerLocalizationListener();
        refreshLocalization();
    }

    private void registerLocalizationListener() {
        // Re-applies the font and text whenever the localization manager reports a change.
        myGame.localizationManager.addListener(() -> refreshLocalization());
    }

    private void refreshLocalization() {
        label.getStyle().font = myGame.localizationManager.getSmallFont();
        // Passing the style back in makes the label pick up the new font.
        label.setStyle(label.getStyle()); // update Scene2D UI internal font cache.
        // The key stays null until setLevel picks a tutorial, so there is no text to translate
        // before then.
        if (currentTutorialBundle != null) {
            label.setText(myGame.localizationManager.getBundle().get(currentTutorialBundle.value));
        }
    }

    public void setHandMovementAction(float startX, float startY, float destinationX, float destinationY) {
        // Clearing first stops an earlier loop from running alongside the new one.
        hand.clearActions();
        // Centers the hand horizontally on each point and lowers it by its full height, putting
        // its top edge on the point. Each cycle jumps to the start, waits, fades in, glides for
        // 0.5s, waits, then fades out.
        hand.addAction(repeat(RepeatAction.FOREVER, sequence(
            moveTo(startX - hand.getWidth() / 2, startY - hand.getHeight()),
            delay(0.5f),
            fadeIn(0.2f),
            moveTo(destinationX - hand.getWidth() / 2, destinationY - hand.getHeight(), 0.5f, Interpolation.pow3Out),
            delay(0.5f),
            fadeOut(0.2f)
        )));
    }

    /**
     * Makes the tutorial invisible.
     */
    public void hide() {
        label.addAction(fadeOut(0.7f));

        // Removes the endless movement loop so its fadeIn cannot undo this fade-out.
        hand.clearActions();
        hand.addAction(fadeOut(0.7f));
    }

    private void showLabel() {
        label.addAction(fadeIn(0.7f));
    }

    public void setLevel(String levelNumber) {
        // The label takes 80% of the parent width and is centered, so a parent 1000 wide gives a
        // label 800 wide at x = 100, placed at 90% of the parent height.
        label.setWidth(getParent().getWidth() * 0.8f);
        label.setPosition((getParent().getWidth() - label.getWidth()) / 2, getParent().getHeight() * 0.9f);
        switch (levelNumber) {
            case "1-1":
                label.setText(myGame.localizationManager.getBundle().get(TUTORIAL_1.value));
                currentTutorialBundle = TUTORIAL_1;
                showLabel();
                break;
            case "1-3":
                label.setText(myGame.localizationManager.getBundle().get(TUTORIAL_3.value));
                currentTutorialBundle = TUTORIAL_3;
                showLabel();
                break;
            case "1-5":
                label.setText(myGame.localizationManager.getBundle().get(TUTORIAL_5.value));
                currentTutorialBundle = TUTORIAL_5;
                showLabel();
                break;
            case "6-1":
                label.setText(myGame.localizationManager.getBundle().get(TUTORIAL_1_WORMHOLE.value));
                currentTutorialBundle = TUTORIAL_1_WORMHOLE;
                showLabel();
                break;
            case "6-3":
                label.setText(myGame.localizationManager.getBundle().get(TUTORIAL_3_WORMHOLE.value));
                currentTutorialBundle = TUTORIAL_3_WORMHOLE;
                showLabel();
                break;
            case "6-5":
                label.setText(myGame.localizationManager.getBundle().get(TUTORIAL_5_WORMHOLE.value));
                currentTutorialBundle = TUTORIAL_5_WORMHOLE;
                showLabel();
                break;
            // Levels without a tutorial fade out any hint still showing from an earlier level.
            default:
                hide();
                break;
        }
    }
}
