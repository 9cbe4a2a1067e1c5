/*
 * Provides a base for modal, fixed-size libGDX scene2d windows that center on the game camera. On
 * display they fade in while sliding down 27 units, and on hide they fade out while sliding up.
 * Subclasses build their content in reconstruct. parentReconstruct wraps that call: it resets the
 * width first and then re-adds the shared message toast so it sits above the new content. When a
 * rebuild is asked for while hidden, refreshLayout only sets requiresReconstruction, and the next
 * display does the rebuild. A touch that both starts and ends outside the window closes it through
 * the game's windowsManager. draw re-runs the color refresh after every frame.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.customButtons.MyImageTextButton;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

public abstract class AbstractWindow extends Window {

    /**
     * Set by display and cleared by hide. While it is true, extra display calls only bring the
     * window to the front.
     */
    protected boolean isShown = false;
    /**
     * Reused scratch vector for coordinate conversion in toast, so showing a toast allocates
     * nothing.
     */
    private Vector2 stageToLocalVector = new Vector2();
    /**
     * Starts as true so the first display builds the content.
     */
    protected boolean requiresReconstruction = true;

    protected ImageButton closeButton;
    private BasicMessageToast basicMessageToast;

    public AbstractWindow(Orixo orixoGame) {
        // Passes an empty title. The style uses the medium font, a rounded nine-patch background,
        // and a unit-pixel stage background that the modal window draws behind itself.
        super("",
                new AppSpecificUtils.WindowStyleBuilder(orixoGame.localizationManager.getMediumFont())
                        .setBackground(new NinePatchDrawable(orixoGame.assets.getNinePatch(Assets.RegionName.ROUND_CORNER_20_PATCH)), null)
                        .setStageBackground(new TextureRegionDrawable(orixoGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)), null)
                        .build());

        setTransform(false);
        this.myGame = orixoGame;
        setModal(true);
        setMovable(false);
        setResizable(false);
        setOrigin(Align.center);
        align(Align.center);
        // Pads all four sides by 55, so getPadX() is 110. resetWindowWidth subtracts this value.
        pad(55);

        // Because the window is modal, touches outside it still reach this listener, with local
        // coordinates outside 0..width and 0..height.
        outsideTouchListener = new ClickListener() {
            boolean touchDownActivated;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Records a press that began outside. The method always returns true so that
                // touchUp is delivered for every press.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                    touchDownActivated = true;
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Closes only when both press and release are outside. A drag that starts inside
                // and ends outside leaves the window open. The flag is reset after every release.
                if (touchDownActivated) {
                    if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
                        orixoGame.windowsManager.closeWindow(AbstractWindow.this);
                        AbstractWindow.this.onCloseOutsideTouch();
                    }
                }
                touchDownActivated = false;
            }
        };
        // Outside-touch closing is on by default. Subclasses can call
        // setCloseOnOutsideTouch(false) to opt out.
        setCloseOnOutsideTouch(true);

        // The close button is built at 50% opacity and 82 by 82 units, but it is not added here.
        // addCloseButton places it once the window's size is known.
        closeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(orixoGame.assets.getRegion(Assets.RegionName.BUTTON_CLOSE)), ColorUtils.OPACITY_50)
                .build());
        closeButton.setSize(82, 82);
        closeButton.align(Align.center);
        closeButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.windowsManager.closeWindow(AbstractWindow.this);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if( Gdx.app.getType() != Application.ApplicationType.Android){

                }
            }
        });

        // One toast per window, reused for every message. It is added again later so it stays
        // drawn above content added since.
        basicMessageToast = new BasicMessageToast(orixoGame);
        addActor(basicMessageToast);
    }

    /**
     * Does nothing when the window is not on a stage, because stage size is needed for placement.
     * If the window's bottom is above 1.2 times the toast height plus 43, the toast hangs with its
     * top 43 units below the window, with a see-through background. For example, a 100-high toast
     * needs y > 163. Otherwise the toast is made opaque and centered at 40% of the stage height,
     * converted to window-local coordinates.
     */
    protected void toast(String message){
        if(getStage() == null){
            return;
        }
        // Re-adding moves the toast to the last child, so it draws over everything else.
        addActor(basicMessageToast);
        basicMessageToast.setText(message);

        if (getY() > basicMessageToast.getPrefHeight() * 1.2f + 43) {
            basicMessageToast.setOpaque(false);
            basicMessageToast.setEndPos(getWidth() / 2, -43, Align.top);
        } else {
            stageToLocalVector.set(getStage().getWidth() / 2, getStage().getHeight() * 0.4f);
            stageToLocalCoordinates(stageToLocalVector);
            basicMessageToast.setOpaque(true);
            basicMessageToast.setEndPos(stageToLocalVector.x, stageToLocalVector.y, Align.center);
        }

        basicMessageToast.show();
    }

    protected abstract void refreshLocalization();

    protected abstract void refreshColors();

    protected abstract void reconstruct();

    /**
     * Defaults: buttons 650 wide, at least 130 high, with 13.5 above and below each, which gives a
     * 27-unit gap between neighbors.
     */
    protected Table getButtonsTableVertical(AbstractPopUpButton... buttons){
        return getButtonsTableVertical(650f, 130, 27, buttons);
    }

    /**
     * Builds a single column with one button per row. pack sizes the table to its preferred size
     * so callers can position it right away.
     */
    protected Table getButtonsTableVertical(float width, float minHeight, float padY, AbstractPopUpButton... buttons){
        Table table = new Table();
        table.setTransform(false);
        table.setWidth(getWidth());

        table.defaults().width(width);
        table.defaults().minHeight(minHeight);

        for(AbstractPopUpButton button: buttons){
            table.add(button).padTop(padY / 2).padBottom(padY / 2);
            table.row();
        }

        table.pack();
        return table;
    }

    /**
     * A pop-up button with a wrapped, centered label. With an image, the image cell is 78 square
     * with 27 on each side. The label's right padding becomes 27 × 2 + 78 × 0.7 = 108.6, which
     * balances the image on the other side. Without an image, the children are cleared and only
     * the label is re-added, and the label gets a symmetric 27 on each side when there is no image
     * cell.
     */
    public static class AbstractPopUpButton extends MyImageTextButton{

        /**
         * Read only at construction, so changing it affects only buttons created afterward.
         */
        public static float IMAGE_SIZE = 78;

        public AbstractPopUpButton(String text, BitmapFont font, TextureRegionDrawable imageDrawable, NinePatchDrawable background) {
            super(text, font, imageDrawable, background);
            float imageSize = IMAGE_SIZE;
            if(imageDrawable == null){
                clearChildren();
                add(getLabel());
            }

            getLabel().setWrap(true);
            getLabel().setFontScale(1f);
            getLabel().setAlignment(Align.center);
            getImage().setAlign(Align.center);

            getLabelCell().padTop(11).padBottom(11);
            getLabelCell().growX();
            if(getImageCell() != null){
                getImageCell().size(imageSize, imageSize);

                getImageCell().padLeft(27).padRight(27);
                getLabelCell().padLeft(27);
                getLabelCell().padRight(27 * 2 + imageSize * 0.7f);
            }
            else{
                getLabelCell().padLeft(27);
                getLabelCell().padRight(27);
            }
            // The image and label ignore touches, so clicks land on the button itself.
            getImage().setTouchable(Touchable.disabled);
            getLabel().setTouchable(Touchable.disabled);

            align(Align.left);
        }
    }

    /**
     * Created in the constructor before setCloseOnOutsideTouch first uses it.
     */
    private final ClickListener outsideTouchListener;

    public void setCloseOnOutsideTouch(boolean closeOnTouch) {
        // Removing first keeps repeated enable calls from attaching the listener twice.
        removeListener(outsideTouchListener);
        if (closeOnTouch) {
            addListener(outsideTouchListener);
        }
    }

    /**
     * Package-private. Every call brings the window to the front, but the show sequence runs only
     * when the window is not already shown. That sequence centers the window, calls onShow,
     * rebuilds if a rebuild is pending, and then starts the animation from alpha 0.
     */
    void display() {
        toFront();
        if (!isShown) {
            refreshPosition();
            isShown = true;
            onShow();

            if(requiresReconstruction){
                parentReconstruct();
            }

            clearActions();
            setVisible(true);
            getColor().a = 0f;
            setTouchable(Touchable.enabled);

            final float moveDistance = 27;
            final float animDuration = 0.2f;
            // Starts the window 27 above its resting place and slides it back down over 0.2 s. For
            // example, a window centered at y=400 starts at 427 and ends at 400.
            setY(getY() + moveDistance);
            Interpolation animInterpolation = Interpolation.fade;
            addAction(Actions.fadeIn(animDuration, animInterpolation));
            addAction(Actions.moveBy(0, -moveDistance, animDuration, Interpolation.pow4Out));
        }
    }

    /**
     * Re-centering first removes any pending slide, so a hide during the show animation moves from
     * the centered spot. Touch is disabled right away in both modes.
     */
    public void hide(boolean instantClose) {
        refreshPosition();
        clearActions();
        setTouchable(Touchable.disabled);

        isShown = false;

        if (instantClose) {
            setVisible(false);
            basicMessageToast.hide(true);
        }
        else {
            final float moveDistance = 27;
            final float animDuration = 0.2f;
            basicMessageToast.hide(false);
            Interpolation animInterpolation = Interpolation.fade;
            // The window stays visible until the fade finishes, then turns invisible, while it
            // slides 27 units upward.
            addAction(Actions.sequence(
                    Actions.fadeOut(animDuration, animInterpolation),
                    Actions.visible(false)
            ));
            addAction(Actions.moveBy(0, moveDistance, animDuration, Interpolation.pow3Out));
        }
    }

    protected void refreshPosition() {
        // Only slide actions are dropped here, so any running fade carries on.
        for(Action action: getActions()){
            if(action instanceof MoveByAction){
                removeAction(action);
            }
        }
        // Places the window's center on the camera position, using its current size.
        final float x = myGame.camera.position.x - getWidth() * 0.5f;
        final float y = myGame.camera.position.y - getHeight() * 0.5f;
        setPosition(x, y);
    }

    protected void addCloseButton(){
        // Insets the button's top-right corner 22 units from the window's top-right corner. Call
        // this after the window's size is final.
        closeButton.setPosition(getWidth() - 22, getHeight() - 22, Align.topRight);
        addActor(closeButton);
    }

    protected void onShow() {
        //Do nothing.
    }

    protected void onCloseOutsideTouch() {
        //Do nothing.
    }

    /**
     * Rebuilds at once when visible. Otherwise it defers the rebuild to the next display.
     */
    public void refreshLayout(){
        if(isShown){
            parentReconstruct();
        }
        else{
            requiresReconstruction = true;
        }
    }

    /**
     * Order matters: the width is set before reconstruct lays out content, and the toast is
     * repositioned and re-added after it, so it stays on top.
     */
    public void parentReconstruct(){
        resetWindowWidth();
        requiresReconstruction = false;
        reconstruct();
        basicMessageToast.refreshPosition();
        addActor(basicMessageToast);
    }

    protected void resetWindowWidth(){
        // For example, a world width of 1000 gives 950 − 110 = 840.
        float maxWidth = Orixo.WORLD_WIDTH * 0.95f;
        setWidth(maxWidth - getPadX());
    }

    /**
     * Refreshes the text first, then rebuilds fully, because new strings can change the sizes of
     * the content.
     */
    public void parentRefreshLocalization() {
        basicMessageToast.refreshLocalization();
        refreshLocalization();
        parentReconstruct();
    }

    public void parentRefreshColors() {
        basicMessageToast.refreshColors();
        refreshColors();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Colors are refreshed after every draw. A color change therefore shows by the next frame,
        // and refreshColors runs once per frame.
        super.draw(batch, parentAlpha);
        parentRefreshColors();
    }

    /**
     * Assigned in the constructor. The listeners read it only when they fire, after construction
     * has finished.
     */
    protected Orixo myGame;
}
