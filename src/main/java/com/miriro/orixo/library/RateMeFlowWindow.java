/*
 * Runs a three-step prompt that asks whether the player enjoys the game, then asks for either a
 * store rating or feedback. It reuses one title, one message label and a yes and a no button for
 * every step. Each step is a UiFlowState: setFlowState swaps which click listeners sit on the two
 * buttons, and refreshFlowStateMessageAndButtons rewrites the texts for the current step. Every
 * attached answer logs an analytics event and stores a RateMeFlowStatus in preferences. display
 * restarts the flow at ENJOYING, and reconstruct lays out the title, the message and a vertical
 * table of the two buttons.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class RateMeFlowWindow extends AbstractWindow {
    /**
     * Step whose texts and listeners are shown; refreshFlowStateMessageAndButtons reads it, and
     * only the constructor and setFlowState assign it.
     */
    private UiFlowState currentUiFlowState;
    private Label title;
    private Label message;
    /**
     * Height of three lines of the small font. reconstruct uses it as the message cell's minimum,
     * so the window keeps its size when a step has a shorter message.
     */
    private float messageMinHeight;
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton noButton;
    private AbstractPopUpButton yesButton;
    private AbstractPopUpButton maybeButton;
    /**
     * One listener per answer; setFlowState attaches just the pair for the current step, so a
     * click only runs the handler of the step on screen.
     */
    private ClickListener notReallyEnjoying;
    private ClickListener yesEnjoying;
    private ClickListener noRating;
    private ClickListener maybeRating;
    private ClickListener yesRating;
    private ClickListener noFeedback;
    private ClickListener yesFeedback;
    /**
     * Set on each display and never reset here, so callers can tell whether the prompt already
     * appeared while the game has been running.
     */
    private boolean wasShownDuringSession;

    public RateMeFlowWindow(final Orixo myGame) {
        super(myGame);
        // Touching outside does not close this window, so the player leaves the flow through an
        // answer button.
        setCloseOnOutsideTouch(false);
        currentUiFlowState = UiFlowState.ENJOYING;

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        message = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        message.setTouchable(Touchable.disabled);
        message.setWrap(true);
        message.setAlignment(Align.top);
        // Measure three lines of text so the message area keeps a stable minimum height
        message.setText("a\na\na");
        messageMinHeight = message.getPrefHeight();

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));

        noButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        yesButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);
        maybeButton = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        // A no here leads to the FEEDBACK step with a fade instead of closing. It is the only
        // answer that raises the stored display count, by reading it from preferences and writing
        // it back plus one.
        notReallyEnjoying = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                setFlowState(UiFlowState.FEEDBACK, false);

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "notEnjoying");
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.NO_ENJOYING);
                myGame.preferences.setRateMeWindowDisplayedCount(myGame.preferences.getRateMeWindowDisplayedCount() + 1);
            }
        };

        // A yes here fades into the RATING step and leaves the window open.
        yesEnjoying = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                setFlowState(UiFlowState.RATING, false);

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "yesEnjoying");
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.YES_ENJOYING);
            }
        };

        noRating = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getRateMeFlowWindow());

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "noRating");
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.NO_RATING);
            }
        };

        // In RATING this sits on the no button, so that button closes the window and records
        // MAYBE_RATING.
        maybeRating = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getRateMeFlowWindow());

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "maybeRating");
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.MAYBE_RATING);
            }
        };

        yesRating = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getRateMeFlowWindow());

                // If the platform reports that the in-app review request failed, the older rating
                // window is shown instead, so the player still gets a way to rate.
                if (!myGame.platformServices.tryToRequestReview()) {
                    myGame.windowsManager.displayWindow(myGame.windowsManager.getLegacyRateMeWindow());
                }

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "yesRating");
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.YES_RATING);
            }
        };

        noFeedback = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getRateMeFlowWindow());

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "noFeedback");
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.NO_FEEDBACK);
            }
        };

        yesFeedback = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(myGame.windowsManager.getRateMeFlowWindow());

                // A feedback form is opened only on Android and iOS, with the platform name passed
                // as a prefilled form field. On any other application type nothing opens, but the
                // event and the status are still recorded.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://docs.google.com/forms/d/e/FEEDBACK_FORM_ID/viewform?usp=pp_url&entry.1591633300=Android&entry.1054368699=Orixo+Feedback");
                }
                else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://docs.google.com/forms/d/e/FEEDBACK_FORM_ID/viewform?usp=pp_url&entry.1591633300=iOS&entry.1054368699=Orixo+Feedback");
                }

                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.RATE_ME_FLOW_WINDOW_EVENT.value, "yesFeedback");
                myGame.preferences.setRateMeFlowStatus(RateMeFlowStatus.YES_FEEDBACK);
            }
        };

        // The window starts hidden; the windows manager shows it later through display.
        hide(true);
    }

    public boolean wasShownDuringSession() {
        return wasShownDuringSession;
    }

    @Override
    void display() {
        // The base display runs first. The flow then restarts at ENJOYING with an immediate
        // switch, so an earlier step or a fade that was cut off does not carry over.
        super.display();

        wasShownDuringSession = true;
        setFlowState(UiFlowState.ENJOYING, true);
    }

    /**
     * With immediateChange, the texts and layout update at once and both buttons become touchable.
     * Otherwise the message and buttons fade out over 0.2 s, the texts and layout change while
     * they are invisible, and they fade back in over 0.2 s, 0.4 s in all. The listeners are
     * swapped at once in both cases.
     */
    public void setFlowState(UiFlowState flowState, boolean immediateChange) {
        // Pending fades from an earlier switch are dropped first, so a quick second switch cannot
        // run a stale refresh or leave a widget half faded.
        message.clearActions();
        yesButton.clearActions();
        noButton.clearActions();
        maybeButton.clearActions();

        currentUiFlowState = flowState;
        if (immediateChange) {
            maybeButton.setTouchable(Touchable.enabled);
            yesButton.setTouchable(Touchable.enabled);
            noButton.setTouchable(Touchable.enabled);

            refreshFlowStateMessageAndButtons();
            parentReconstruct();
        }
        else {
            // The new step's listeners are attached before the fade ends, so touch stays off until
            // each fade-out completes; this stops a second tap from answering a step the player
            // has not seen yet.
            noButton.setTouchable(Touchable.disabled);
            yesButton.setTouchable(Touchable.disabled);

            message.addAction(Actions.sequence(Actions.fadeOut(0.2F, Interpolation.fade),
                    Actions.run(() -> {
                        refreshFlowStateMessageAndButtons();
                        parentReconstruct();
                    }),
                    Actions.fadeIn(0.2F, Interpolation.fade)));
            yesButton.addAction(Actions.sequence(Actions.fadeOut(0.2F, Interpolation.fade),
                    Actions.touchable(Touchable.enabled), Actions.fadeIn(0.2F, Interpolation.fade)));
            noButton.addAction(Actions.sequence(Actions.fadeOut(0.2F, Interpolation.fade),
                    Actions.touchable(Touchable.enabled), Actions.fadeIn(0.2F, Interpolation.fade)));
        }

        // Every flow listener is removed from both buttons before the new pair is added; removing
        // one that is not attached has no effect in scene2d, so each button ends with only the
        // current step's listener.
        yesButton.removeListener(yesEnjoying);
        yesButton.removeListener(yesRating);
        yesButton.removeListener(yesFeedback);
        noButton.removeListener(notReallyEnjoying);
        noButton.removeListener(noRating);
        noButton.removeListener(noFeedback);
        noButton.removeListener(maybeRating);
        if (currentUiFlowState == UiFlowState.ENJOYING) {
            yesButton.addListener(yesEnjoying);
            noButton.addListener(notReallyEnjoying);
        }
        else if (currentUiFlowState == UiFlowState.RATING) {
            yesButton.addListener(yesRating);
            noButton.addListener(maybeRating);
        }
        else {
            yesButton.addListener(yesFeedback);
            noButton.addListener(noFeedback);
        }
    }

    @Override
    protected void refreshColors() {

    }

    protected void refreshConfig() {

    }

    @Override
    protected void refreshLocalization() {
        // The new font is written into the label's existing style, and the style is set again so
        // the label picks up the font and recomputes its size.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        // The localized title is used as a format string, with the localized game title passed as
        // its argument.
        title.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_TITLE.value),
                myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value)));

        message.getStyle().font = myGame.localizationManager.getSmallFont();
        message.setStyle(message.getStyle());

        noButton.getStyle().font = myGame.localizationManager.getSmallFont();
        noButton.setStyle(noButton.getStyle());

        maybeButton.getStyle().font =  myGame.localizationManager.getSmallFont();
        maybeButton.setStyle(maybeButton.getStyle());

        yesButton.getStyle().font = myGame.localizationManager.getSmallFont();
        yesButton.setStyle(yesButton.getStyle());

        // The message and button texts depend on the current step, so they are rebuilt here after
        // the fonts change.
        refreshFlowStateMessageAndButtons();
    }

    /**
     * Only the ENJOYING message is formatted with the game title. RATING and FEEDBACK both label
     * the yes button with the same bundle key and differ in the message and the no button.
     */
    private void refreshFlowStateMessageAndButtons() {
        if (currentUiFlowState == UiFlowState.ENJOYING) {
            message.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_MESSAGE_ENJOYING.value),
                    myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value)));

            noButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_NOT_REALLY.value));
            yesButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_YES.value));
        }
        else if (currentUiFlowState == UiFlowState.RATING) {
            message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_MESSAGE_RATING.value));

            noButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_MAYBE_LATER.value));
            yesButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_SURE.value));
        }
        else {
            message.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_MESSAGE_FEEDBACK.value));

            noButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_NO_THANKS.value));
            yesButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RATE_ME_FLOW_BUTTON_SURE.value));
        }
    }

    @Override
    protected void reconstruct() {
        // The layout is rebuilt from scratch each time. For a window 600 wide, the title's
        // preferred width is 480 and the message's is 600, with 55 units under each.
        clearChildren();

        add(title).expandX().prefWidth(getWidth() * 0.80F).padBottom(55);
        row();
        // Even when the message is a single line, its cell stays at least three small-font lines
        // tall.
        add(message).expandX().prefWidth(getWidth()).padBottom(55).minHeight(messageMinHeight);
        row();
        add(getButtonsTableVertical(yesButton, noButton));

        // pack sizes the window to its content before refreshPosition places it, so the position
        // uses the new size.
        pack();
        refreshPosition();
    }

    public enum RateMeFlowStatus { NONE, NO_ENJOYING, YES_ENJOYING, NO_FEEDBACK, YES_FEEDBACK, NO_RATING, MAYBE_RATING, YES_RATING }
    public enum UiFlowState { ENJOYING, RATING, FEEDBACK }
}
