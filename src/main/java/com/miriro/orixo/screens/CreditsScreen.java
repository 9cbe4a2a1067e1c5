/*
 * Builds a credits screen whose UI is assembled once in the constructor into three groups
 * inherited from the base screen: a top bar with a centered title and a back arrow, a scaled table
 * of localized credit lines and two link buttons in the middle, and an empty bottom group. Every
 * visible string comes from the localization bundle, and fonts come from the localization manager.
 * The back arrow plays a click sound and runs backAction, which blocks input, asks the game to
 * move to the main menu and then disposes this screen. The remaining lifecycle overrides only
 * delegate to the base class.
 */
package com.miriro.orixo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.Utils;

public class CreditsScreen extends BaseScreen {
    ImageButton backButton;

    Label
            title;

    public final float
            BUTTON_LEFT_OFFSET = 72f,
            BACK_BUTTON_SIZE = 100f;

    /**
     * Instance field initializers run after super(game) returns, so this lookup depends on the
     * base constructor having already set myGame; otherwise it would fail while the screen is
     * being built.
     */
    public final String
            TITLE = myGame.localizationManager.getBundle().get(MyBundle.CREDITS_LABEL.value);

    /**
     * The groups are filled in top, middle, bottom order, but none of them reads another's actors,
     * so the order carries no dependency.
     */
    public CreditsScreen(Orixo game) {
        super(game);

        // creating groups
        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();
    }

    /**
     * Nothing is re-laid out on resize; every position is computed once in the constructor from
     * the group sizes at that moment.
     */
    @Override
    public void resize(int width, int height) {
        // screen or window is resized
    }

    public void initializeTopGroup() {
        // label style
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = myGame.localizationManager.getMediumFont();
        style.fontColor = Utils.WHITE;

        // title label
        title = new Label(TITLE, style);
        // A libGDX Label sizes itself to its text when constructed, so its width and height are
        // already valid here and the title lands centered in the top group.
        title.setPosition(
                (topUiGroup.getWidth()-title.getWidth())/2,
                (topUiGroup.getHeight()-title.getHeight())/2
        );

        // button
        TextureRegionDrawable buttonDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_LEFT_ARROW));
        // The pressed state uses a tinted copy of the same arrow image, so a press shows the arrow
        // at reduced opacity.
        backButton = new ImageButton(buttonDrawable, buttonDrawable.tint(Utils.OPACITY_60));
        backButton.setSize(BACK_BUTTON_SIZE, BACK_BUTTON_SIZE);
        // Vertically aligns the button's center with the title's center, e.g. title y 50 and
        // height 40 with a 100-high button gives 50 + (40 - 100) / 2 = 20.
        backButton.setPosition(BUTTON_LEFT_OFFSET, title.getY() + (title.getHeight() - backButton.getHeight()) / 2f);
        backButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // click sound
                        myGame.assets.playSound(Assets.soundClick);

                        backAction();
                    }
                }
        );

        // adding actors to group
        topUiGroup.addActor(title);
        topUiGroup.addActor(backButton);
    }

    private void initializeMiddleGroup() {
        // getting the region for go app store button from assets class
        TextureRegion texture = myGame.assets.getRegion(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH);
        // set button style
        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(texture));
        final TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = myGame.localizationManager.getSmallFont();
        buttonStyle.fontColor = Utils.WHITE;
        buttonStyle.up = textureRegionDrawable;
        // Both the background and the text dim while a button is pressed; the released state keeps
        // the plain image and white text.
        buttonStyle.down = textureRegionDrawable.tint(Utils.OPACITY_60);
        buttonStyle.downFontColor = Utils.OPACITY_60;

        Label.LabelStyle bigStyle = new Label.LabelStyle();
        bigStyle.font = myGame.localizationManager.getMediumFont();
        bigStyle.fontColor = Utils.WHITE;

        Label.LabelStyle smallStyle = new Label.LabelStyle();
        smallStyle.font = myGame.localizationManager.getSmallFont();
        smallStyle.fontColor = Utils.WHITE;

        // Medium-font labels carry names and titles, while small-font labels carry the lead-in
        // captions above them.
        Label gameTitleLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE.value), bigStyle);
        Label designedByLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.DESIGNED_BY_LABEL.value), smallStyle);
        Label companyLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.MIRIRO_STUDIO.value), bigStyle);
        Label soundTrackLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_LABEL.value), smallStyle);
        Label soundTrackNameLabel = new Label(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_NAME.value), bigStyle);
        // The preposition text is a format pattern whose one slot takes the author's name.
        Label soundTrackAuthorLabel = new Label(
                String.format(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value),
                        myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR.value)),
                smallStyle);

        TextButton linkToGamesButton = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value), buttonStyle);
        TextButton mailingListButton = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.SUBSCRIBE_MAILING_LIST.value), buttonStyle);

        // setting padding
        mailingListButton.pad(50f);

        // set wrap
        mailingListButton.getLabel().setWrap(true);

        // setting label scale
        companyLabel.setFontScale(0.7f);
        soundTrackNameLabel.setFontScale(0.7f);

        // using table as middle group
        Table table = new Table();
        // One label or button per row, with larger bottom padding (80, 150) separating the credit
        // blocks from each other and from the buttons.
        table.add(gameTitleLabel).padBottom(80f);
        table.row();
        table.add(designedByLabel).padBottom(20f);
        table.row();
        table.add(companyLabel).padBottom(80f);
        table.row();
        table.add(soundTrackLabel).padBottom(20f);
        table.row();
        table.add(soundTrackNameLabel).padBottom(20f);
        table.row();
        table.add(soundTrackAuthorLabel).padBottom(150f);
        table.row();
        table.add(linkToGamesButton).padBottom(20f);
        table.row();
        table.add(mailingListButton);
        // Transform must be on for setScale to affect how the table's children are drawn; without
        // it the 0.9 scale would have no visible effect.
        table.setTransform(true);
        table.setScale(.9f);

        // go app store button
        linkToGamesButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Only Android and iOS open a store page; on any other application type
                        // the click does nothing.
                        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                            Gdx.net.openURI("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                        }
                        else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                            Gdx.net.openURI("https://apps.apple.com/us/developer/example-studio/idYOUR_DEVELOPER_ID");
                        }
                    }
                }
        );
        mailingListButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // This link opens the same address on every platform, unlike the store
                        // button above.
                        Gdx.net.openURI("https://mailinglist.example/subscribe");
                    }
                }
        );
        // The table is never given an explicit size, so this places its position at the middle
        // point of the center group.
        table.setPosition(
                centerUiGroup.getWidth()/2,
                centerUiGroup.getHeight()/2
        );
        centerUiGroup.addActor(table);
    }

    /**
     * Kept empty, so the bottom group receives no actors on this screen.
     */
    public void initializeBottomGroup() {
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    /**
     * Input is disabled first so repeated taps cannot trigger a second transition while the first
     * is in progress.
     */
    @Override
    public void backAction() {
        // don't allow user to interact with actors
        disableInputs();

        // go back to the main menu screen
        myGame.transitionToMainMenuScreen(false);

        // The screen releases its own resources only after the transition to the main menu has
        // been requested.
        dispose();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
