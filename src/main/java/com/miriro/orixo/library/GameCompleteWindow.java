/*
 * Shows the end-of-game window: a title, a completion message, the game title in the large font, a
 * social message, a row of community icon buttons and a more-games button. Each button click opens
 * an external page through Gdx.net.openURI and logs an analytics event. The constructor creates
 * the actors and wires the listeners. refreshLocalization fills in fonts and text. reconstruct
 * lays out the rows and adds the close button last.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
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

public class GameCompleteWindow extends AbstractWindow {

    /**
     * Labels start empty; refreshLocalization gives them their fonts and text, and reconstruct
     * places them.
     */
    private Label title, youHaveCompleted, gameTitle, socialMessage;
    private TextureRegionDrawable unitPixel;
    private NinePatchDrawable buttonBackgroundPatch;
    private AbstractPopUpButton moreGames;
    private ImageButton youtubeButton, instagramButton, facebookButton, twitterButton, emailButton, tiktokButton;
    /**
     * Holds the community icons in one row, so the table treats them as a single cell.
     */
    private HorizontalGroup communityButtonsGroup;

    public GameCompleteWindow(final Orixo myGame) {
        // No outside-touch setting is made here, unlike the consent window, so this window keeps
        // the AbstractWindow behaviour.
        super(myGame);

        title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont()).build());
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);

        youHaveCompleted = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        youHaveCompleted.setTouchable(Touchable.disabled);
        youHaveCompleted.setWrap(true);
        youHaveCompleted.setAlignment(Align.center);

        // gameTitle is the only label on the large font, and it wraps within the full window width
        // that reconstruct gives it.
        gameTitle = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont()).build());
        gameTitle.setTouchable(Touchable.disabled);
        gameTitle.setWrap(true);
        gameTitle.setAlignment(Align.center);

        socialMessage = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont()).build());
        socialMessage.setTouchable(Touchable.disabled);
        socialMessage.setWrap(true);
        socialMessage.setAlignment(Align.center);

        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.UNIT_PIXEL)));
        buttonBackgroundPatch = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));
        // moreGames uses the shared nine-patch as its background, and its handler plays no click
        // sound.
        moreGames = new AbstractPopUpButton("", myGame.localizationManager.getSmallFont(), null, buttonBackgroundPatch);

        youtubeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_YOUTUBE)), null)
            .build());

        instagramButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_INSTAGRAM)), null)
            .build());

        facebookButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_FACEBOOK)), null)
            .build());

        twitterButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TWITTER)), null)
            .build());

        emailButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_EMAIL)), null)
            .build());

        tiktokButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
            .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TIKTOK)), null)
            .build());

        communityButtonsGroup = new HorizontalGroup();
        // There are 38 units between icons; setTransform(false) makes the group draw its children
        // without applying its own transform, so any rotation or scale set on the group is not
        // applied to them.
        communityButtonsGroup.space(38f);
        communityButtonsGroup.setTransform(false);
        // The order of the addActor calls is the left-to-right order of the icons on screen.
        communityButtonsGroup.addActor(youtubeButton);
        communityButtonsGroup.addActor(instagramButton);
        communityButtonsGroup.addActor(facebookButton);
        communityButtonsGroup.addActor(tiktokButton);
        communityButtonsGroup.addActor(emailButton);
        // pack gives the group the size of its children plus spacing, so for five icons each w
        // wide the row is 5w + 4 × 38 = 5w + 152 wide.
        communityButtonsGroup.pack();

        moreGames.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The event is logged before the platform check, so it is recorded even on
                // application types that no branch handles.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGames");

                // Android, iOS and Desktop each open their own page; any other application type,
                // such as WebGL, opens nothing.
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    Gdx.net.openURI("https://play.google.com/store/apps/dev?id=1234567890123456789");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.iOS)) {
                    Gdx.net.openURI("https://apps.apple.com/us/developer/example-studio/id123456789");
                } else if (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) {
                    Gdx.net.openURI("https://store.steampowered.com/curator/12345678-Example-Studio/#browse");
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                }
            }
        });

        youtubeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each community button opens its page first and then logs COMMUNITY_EVENT with a
                // parameter that names the page.
                Gdx.net.openURI("https://www.youtube.com/channel/UC0000000000000000000000");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "youtube");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                }
            }
        });

        instagramButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.instagram.com/example.studio");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "instagram");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                }
            }
        });

        facebookButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.facebook.com/ExampleStudio/");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "facebook");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                }
            }
        });

        tiktokButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.tiktok.com/@example.studio");
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "tiktok");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                }
            }
        });

        emailButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://eepurl.com/example");
                // This button logs "newsletter" rather than "email", so analytics lists it under
                // that name.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, "newsletter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                }
            }
        });

        // The window is hidden right after construction; unlike the consent window, its layout is
        // built only in reconstruct, not here.
        hide(true);
    }

    protected void refreshConfig() {
    }

    @Override
    protected void refreshLocalization() {
        // The same style is passed back to setStyle so the label rebuilds its font cache with the
        // new font before the text is set.
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_TITLE.value));

        youHaveCompleted.getStyle().font = myGame.localizationManager.getSmallFont();
        youHaveCompleted.setStyle(youHaveCompleted.getStyle());
        youHaveCompleted.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_1.value));

        gameTitle.getStyle().font = myGame.localizationManager.getLargeFont();
        gameTitle.setStyle(gameTitle.getStyle());
        // The uppercase game title comes from the bundle, so each language supplies its own form.
        gameTitle.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE_UPPERCASE.value));

        socialMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        socialMessage.setStyle(socialMessage.getStyle());
        socialMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_COMPLETE_MESSAGE_2.value));

        moreGames.getStyle().font = myGame.localizationManager.getSmallFont();
        moreGames.setStyle(moreGames.getStyle());
        moreGames.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));
    }

    @Override
    protected void refreshColors() {
    }

    @Override
    protected void reconstruct() {
        // clearChildren drops the earlier rows so that calling reconstruct again does not add them
        // twice; the width is not reset first, so prefWidth values use whatever width the window
        // has.
        clearChildren();

        // The title takes 80% of the width and the other labels the full width, each with 54 units
        // below; the icon row gets 65 units before the button.
        add(title).expandX().prefWidth(getWidth() * .8f).pad(0,0,54,0);
        row();

        add(youHaveCompleted).expandX().prefWidth(getWidth()).pad(0,0,54,0);
        row();

        add(gameTitle).expandX().prefWidth(getWidth()).pad(0,0,54,0);
        row();

        add(socialMessage).expandX().prefWidth(getWidth()).pad(0,0,54,0);
        row();

        add(communityButtonsGroup).pad(0,0,65,0);
        row();

        add(getButtonsTableVertical(moreGames));
        // pack and refreshPosition set the size and position before addCloseButton runs, so the
        // close button comes last.
        pack();
        refreshPosition();
        addCloseButton();
    }

}
