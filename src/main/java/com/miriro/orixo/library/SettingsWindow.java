/*
 * Builds a paged settings window with four tabs: settings, languages, social and credits. A row of
 * icon tabs picks which content table sits centred in a clipped strip, and horizontal drags or
 * flings slide between the pages. The pages sit side by side inside contentGroup, offset by whole
 * page widths from the checked tab, and onTabsChange moves them along with the highlight behind
 * the tabs. Widgets are created once in the constructor, their click listeners are gathered in
 * clickListenerArrayMap and attached in one pass, and reconstruct lays everything out later from
 * the current window width. On show, refreshAllValues copies stored preferences into the controls,
 * while refreshLocalization swaps fonts and texts for the current language.
 */
package com.miriro.orixo.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.customButtons.LanguageButton;
import com.miriro.orixo.customButtons.MyImageTextButton;
import com.miriro.orixo.customButtons.MyTextButton;
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.library.slider.Slider;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.LocalizationManager;
import com.miriro.orixo.utils.services.FirebaseServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;
import com.miriro.orixo.utils.utils.ColorUtils;

import java.util.Locale;

/**
 * Overrides onShow, refreshLocalization, refreshColors and reconstruct from AbstractWindow, and
 * adds public refreshers for the language choice and the sign-in button text.
 */
public class SettingsWindow extends AbstractWindow {

    /**
     * Number of equal slots the tab bar's width is split into in layoutTabsGroup; it has to match
     * the four tab buttons, so a Tab constant with no button leaves an empty slot.
     */
    private final int TABS_COUNT = Tab.values().length;

    //Title
    private Label title;

    //Groups
    private Group tabsGroup;
    /**
     * Holds the four pages side by side and is the coordinate space in which page centres are
     * computed as multiples of its width.
     */
    private Group contentGroup;
    private Table settingsTable;
    private Table musicTable;
    private Table soundTable;
    private Table notificationTable;
    private Table languageTable;
    private Table socialTable;
    private Table creditsTable;
    /**
     * Lower column of buttons on the settings page, refilled in layoutTabsContent because its
     * contents depend on the platform.
     */
    private Table bottomButtons;
    /**
     * Row of social icons, packed once so its width can cap the contact button's width.
     */
    private HorizontalGroup communityButtonsGroup;
    /**
     * Clips contentGroup so only the page lying inside its bounds is drawn; the swipe gesture
     * listener is attached here.
     */
    private Container<Group> contentGroupContainer;
    /**
     * Pages in tab order: index i must match the i-th button of tabGroup, because page positions
     * come from tabGroup.getCheckedIndex().
     */
    private Array<Table> tabContentTables = new Array<>();

    //Background
    private Image tabsGroupBg;
    /**
     * Highlight drawn behind the checked tab icon, moved to that button's centre by onTabsChange.
     */
    private Image selectedTab;
    /**
     * Alpha for tab icons that are not checked; the checked icon gets 1.
     */
    private final float UNSELECTED_TAB_OPACITY = 0.4f;
    /**
     * Duration in seconds of the page slide and the highlight move.
     */
    private final float TRANSITION_SPEED = 0.5f;

    //Setting page

    private Slider musicSlider, soundSlider;
    private ImageButton musicButton, soundButton, notificationToggle;
    private Label notificationLabel;
    private MyImageTextButton privacyButton, googlePlayButton, achievementsButton;
    private MyTextButton moreGames, resetProgressButton;
    /**
     * Both slider listeners are kept as fields so refreshAllValues can detach and reattach them
     * while it loads the stored volumes.
     */
    private ChangeListener musicSliderListener;
    private ChangeListener soundSliderListener;


    //Language page
    private Array<LanguageButton> languageButtons;
    /**
     * Radio-style group: once filled, exactly one language button is checked.
     */
    private ButtonGroup<LanguageButton> languageGroup;

    //Social page
    private Label communityMessage;
    /**
     * Shown only when the subscribe reward is enabled and the user has not been rewarded yet; see
     * refreshSocialPage.
     */
    private Label communityMessageReward;
    private MyTextButton contactUs;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton youtubeButton;
    private ImageButton instagramButton;
    private ImageButton emailButton;
    private ImageButton tiktokButton;

    //Credit page
    private MyTextButton website;
    private Label titleLabel, designedBy, designerName, soundtrack, soundtrackName, soundtrackAuthor;

    //Tabs
    private ImageButton settingsTab, languageTab, socialTab, creditsTab;
    /**
     * Radio-style group of the four tabs, whose checked index drives page placement.
     */
    private ButtonGroup<ImageButton> tabGroup;

    /**
     * Every interactive actor paired with its click listener. The init methods fill it and
     * addClickListeners attaches the listeners. It is also used to cancel pending clicks during a
     * drag and to replay the music and sound handlers. ArrayMap keys are unique, so a second put
     * for the same actor replaces the earlier listener.
     */
    private final ArrayMap<Actor, ClickListener> clickListenerArrayMap;

    private TextureRegionDrawable unitPixel;
    /**
     * Shared background for the text and image-text buttons on every page.
     */
    private NinePatchDrawable buttonBackgroundPatch;

    /**
     * Pages of the window in display order; only its size is read here, as TABS_COUNT.
     */
    public enum Tab {
        SETTINGS,
        LANGUAGES,
        SOCIAL,
        CREDITS
    }

    /**
     * Order matters here. The init methods fill clickListenerArrayMap, tabContentTables and
     * contentGroupContainer, so addClickListeners and addFlickListeners must come after them. All
     * texts start empty and are filled later by refreshLocalization.
     */
    public SettingsWindow(Orixo game) {
        super(game);
        this.tabsGroup = new Group();
        this.contentGroup = new Group();
        this.bottomButtons = new Table();
        this.communityButtonsGroup = new HorizontalGroup();
        this.clickListenerArrayMap = new ArrayMap<>();
        this.unitPixel = new TextureRegionDrawable(game.assets.getRegion(Assets.RegionName.UNIT_PIXEL));
        this.buttonBackgroundPatch = new NinePatchDrawable(game.assets.getNinePatch(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH));

        initTitle();
        initTabs();
        initTabsContentTables();
        addClickListeners();
        addFlickListeners();

        hide(true);
    }

    /**
     * Text and font are set in refreshLocalization; the label ignores touches so it never takes
     * input meant for other widgets.
     */
    private void initTitle() {
        this.title = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont())
                .build());
        this.title.setTouchable(Touchable.disabled);
        this.title.setAlignment(Align.center);
    }

    /**
     * Creates the bar background, the four icon buttons, the highlight and their radio group;
     * sizes and positions are assigned later in layoutTabsGroup.
     */
    private void initTabs() {
        // Clearing first means a second call does not stack duplicate actors.
        this.tabsGroup.clear();
        tabsGroup.setTransform(false);

        final NinePatchDrawable emptyButton = new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.EMPTY_BUTTON_PATCH))
                .tint(ColorUtils.OPACITY_20);
        tabsGroupBg = new Image(emptyButton);
        tabsGroupBg.setFillParent(true);
        tabsGroup.addActor(tabsGroupBg);

        settingsTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SETTINGS_IMAGE_BIG)),
                        null)
                .build());
        // With the icon image not touchable, a hit anywhere on the tab lands on the button itself.
        settingsTab.getImage().setTouchable(Touchable.disabled);

        languageTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.LANGUAGE_IMAGE)),
                        null)
                .build());
        languageTab.getImage().setTouchable(Touchable.disabled);

        socialTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SOCIAL_IMAGE)),
                        null)
                .build());
        socialTab.getImage().setTouchable(Touchable.disabled);

        creditsTab = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.CREDITS_IMAGE)),
                        null)
                .build());
        creditsTab.getImage().setTouchable(Touchable.disabled);

        // Stretched nine-patch at low opacity that takes no touches, so taps reach the tab buttons
        // drawn in front of it.
        selectedTab = new Image(new NinePatchDrawable(myGame.assets.getNinePatch(Assets.RegionName.EMPTY_BUTTON_PATCH)), Scaling.stretch);
        selectedTab.setColor(ColorUtils.OPACITY_20);
        selectedTab.setTouchable(Touchable.disabled);

        // With minimum and maximum check counts of 1, libGDX checks the first button added, so
        // settingsTab starts checked and one tab stays checked from then on.
        tabGroup = new ButtonGroup<>(settingsTab, languageTab, socialTab, creditsTab);

        tabGroup.setMaxCheckCount(1);
        tabGroup.setMinCheckCount(1);


        // Each tab handler runs after the button's own listener has checked it, so onTabsChange
        // sees the new tab. The unforced call returns early when the highlight already sits on
        // that tab, for example on a second tap of the same tab.
        clickListenerArrayMap.put(settingsTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(languageTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(socialTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(creditsTab, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                onTabsChange(true);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });
    }

    /**
     * Wraps contentGroup in a clipping container, builds the four pages and records them in tab
     * order.
     */
    private void initTabsContentTables() {
        contentGroup.clear();
        contentGroup.setTransform(false);

        contentGroupContainer = new Container<>(contentGroup);
        contentGroupContainer.setClip(true);

        //Init layouts
        initSettingsTable();
        initLanguageTable();
        initSocialTable();
        initCreditsTable();

        // The order of these adds sets the page order, and it must follow the order of buttons in
        // tabGroup.
        tabContentTables.add(settingsTable);
        tabContentTables.add(languageTable);
        tabContentTables.add(socialTable);
        tabContentTables.add(creditsTable);
    }

    /**
     * Creates the settings page widgets and their listeners. The rows are put together later in
     * layoutTabsContent, because the button order there depends on the platform and on the no-ads
     * preference.
     */
    private void initSettingsTable() {
        settingsTable = new Table();
        settingsTable.setTransform(false);
        settingsTable.setOrigin(Align.center);
        settingsTable.align(Align.center);

        musicTable = new Table();
        musicTable.setTransform(false);
        musicTable.setOrigin(Align.center);
        musicTable.align(Align.center);

        soundTable = new Table();
        soundTable.setTransform(false);
        soundTable.setOrigin(Align.center);
        soundTable.align(Align.center);

        notificationTable = new Table();
        notificationTable.setTransform(false);
        notificationTable.setOrigin(Align.center);
        notificationTable.align(Align.center);

        final TextureRegionDrawable slider = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SLIDER));
        final TextureRegionDrawable sliderKnob = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.SLIDER_KNOB));

        // Range 0 to 1 in steps of 0.02, which gives 51 reachable volume values.
        musicSlider = new Slider(0, 1, 0.02f, false, AppSpecificUtils.getDefaultSliderStyle(slider, sliderKnob));
        soundSlider = new Slider(0, 1, 0.02f, false, AppSpecificUtils.getDefaultSliderStyle(slider, sliderKnob));

        musicButton = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_MUSIC_OFF)),
                null,
                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_MUSIC_ON)),
                null));

        soundButton = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_SOUND_OFF)),
                null,
                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_SOUND_ON)),
                null));

        // Images ignore touches so a press anywhere on the toggle reaches the button.
        musicButton.getImage().setTouchable(Touchable.disabled);
        soundButton.getImage().setTouchable(Touchable.disabled);

        notificationLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .build());
        notificationLabel.setAlignment(Align.center);

        notificationToggle = new ImageButton(AppSpecificUtils.getDefaultToggleImageButtonStyle(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_OFF)),
                new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TOGGLE_ON))));

        final float imageSize = AbstractWindow.AbstractPopUpButton.IMAGE_SIZE;

        TextureRegionDrawable controllerImage = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_CONTROLLER));
        // The three icon buttons share one layout. Each has a fixed image size, 27 of padding left
        // of the image and left alignment. Their image and label take no touches, so the button
        // itself receives clicks. The label's left padding is computed in layoutTabsContent.
        googlePlayButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(), controllerImage, buttonBackgroundPatch);
        googlePlayButton.getLabel().setFontScale(1f);
        googlePlayButton.getImageCell().size(imageSize);
        googlePlayButton.align(Align.left);
        googlePlayButton.getImageCell().padLeft(27f);
        googlePlayButton.getImage().setTouchable(Touchable.disabled);
        googlePlayButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable achievementsImage = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_ACHIEVEMENTS2));
        achievementsButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(), achievementsImage, buttonBackgroundPatch);
        achievementsButton.getLabel().setFontScale(1f);
        achievementsButton.getImageCell().size(imageSize);
        achievementsButton.align(Align.left);
        achievementsButton.getImageCell().padLeft(27f);
        achievementsButton.getImage().setTouchable(Touchable.disabled);
        achievementsButton.getLabel().setTouchable(Touchable.disabled);

        TextureRegionDrawable privacyImage = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_PRIVACY));
        privacyButton = new MyImageTextButton("", myGame.localizationManager.getSmallFont(), privacyImage, buttonBackgroundPatch);
        privacyButton.getLabel().setFontScale(1f);
        privacyButton.getImageCell().size(imageSize);
        privacyButton.align(Align.left);
        privacyButton.getImageCell().padLeft(27f);
        privacyButton.getImage().setTouchable(Touchable.disabled);
        privacyButton.getLabel().setTouchable(Touchable.disabled);

        resetProgressButton = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);

        moreGames = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        // Padding of 17 above and below and 22 at the sides around the label.
        moreGames.pad(17f, 22f, 17f, 22f);
        moreGames.getLabel().setTouchable(Touchable.disabled);

        // Wrapping plus 22 of padding at each side keeps long localized text inside the button.
        resetProgressButton.getLabel().setWrap(true);
        resetProgressButton.getLabel().setFontScale(1f);
        resetProgressButton.getLabelCell().padLeft(22f).padRight(22f);
        resetProgressButton.getLabel().setTouchable(Touchable.disabled);

        // Any slider change stores the new volume and turns music back on, then keeps the toggle
        // in step. A value of 0 unchecks the button and darkens the slider; any other value checks
        // it and shows the slider at full opacity. For example, dragging to 0.4 stores 0.4 with
        // music enabled and the button checked. The playing music volume is then refreshed at
        // once.
        musicSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setMusicVolume(musicSlider.getValue());
                myGame.preferences.setMusicEnabled(true);
                if (musicSlider.getValue() == 0) {
                    musicButton.setChecked(false);
                    musicSlider.setColor(ColorUtils.DARKEN_50);
                }
                else {
                    musicButton.setChecked(true);
                    musicSlider.setColor(ColorUtils.OPACITY_100);
                }
                myGame.musicSoundManager.refreshMusicVolume();
            }
        };
        musicSlider.addListener(musicSliderListener);

        // Same steps as the music listener but for sound, without a volume refresh call.
        soundSliderListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                myGame.preferences.setSoundVolume(soundSlider.getValue());
                myGame.preferences.setSoundEnabled(true);
                if (soundSlider.getValue() == 0) {
                    soundButton.setChecked(false);
                    soundSlider.setColor(ColorUtils.DARKEN_50);
                }
                else {
                    soundButton.setChecked(true);
                    soundSlider.setColor(ColorUtils.OPACITY_100);
                }
            }
        };
        soundSlider.addListener(soundSliderListener);

        // Runs after the button's own listener has toggled it, so isChecked is already the new
        // state. A null event marks a replay from refreshAllValues and skips the click sound. The
        // slider keeps its value; only the enabled flag, the tint and the playing volume change.
        clickListenerArrayMap.put(musicButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(event != null) {
                    myGame.assets.playSound(Assets.soundClick);
                }
                if (musicButton.isChecked()) {
                    musicSlider.setColor(ColorUtils.OPACITY_100);
                    myGame.preferences.setMusicEnabled(true);
                }
                else {
                    musicSlider.setColor(ColorUtils.DARKEN_50);
                    myGame.preferences.setMusicEnabled(false);
                }
                myGame.musicSoundManager.refreshMusicVolume();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        // Same as the music toggle for sound, minus the volume refresh.
        clickListenerArrayMap.put(soundButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(event != null) {
                    myGame.assets.playSound(Assets.soundClick);
                }
                if (soundButton.isChecked()) {
                    soundSlider.setColor(ColorUtils.OPACITY_100);
                    myGame.preferences.setSoundEnabled(true);
                }
                else {
                    soundSlider.setColor(ColorUtils.DARKEN_50);
                    myGame.preferences.setSoundEnabled(false);
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        // Stores the toggle's new checked state, updates user properties, then tries to schedule
        // the daily reward notification; the preference is written before scheduling is attempted.
        clickListenerArrayMap.put(notificationToggle, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.preferences.setUserSettingNotificationEnabled(notificationToggle.isChecked());
                myGame.updateUserProperties();
                myGame.tryToScheduleDailyRewardNotification();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        // Picks the action from the button's current text. If the text equals the localized
        // sign-out string, the user is logged out and marked as having signed out explicitly.
        // Otherwise a login starts and the flag is cleared. The text must therefore track the
        // login state, which refreshGooglePlayButton keeps up to date.
        clickListenerArrayMap.put(googlePlayButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value).contentEquals(googlePlayButton.getText())) {
                    myGame.assets.playSound(Assets.soundClick);
                    myGame.platformServices.logout();
                    myGame.preferences.setIsUserSignedOutExplicitly(true);
                }
                else {
                    myGame.platformServices.login();
                    myGame.preferences.setIsUserSignedOutExplicitly(false);
                }
                myGame.updateUserProperties();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(achievementsButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.platformServices.showAchievementsView();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        // Opens the consent privacy options form through the ads service.
        clickListenerArrayMap.put(privacyButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
                myGame.googleAdsServices.showGoogleUMPPrivacyOptionsForm();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(resetProgressButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.soundClick);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });
    }

    /**
     * Builds one system-default button plus one button per supported language, groups them
     * radio-style and gives each the same click handler.
     */
    private void initLanguageTable() {
        languageTable = new Table();
        languageTable.setTransform(false);
        languageTable.setOrigin(Align.center);
        languageTable.align(Align.center);

        languageButtons = new Array<>();
        languageGroup = new ButtonGroup<>();

        languageGroup.setMaxCheckCount(1);
        languageGroup.setMinCheckCount(1);

        // The first button has a null locale and stands for the system default; onLanguageChange,
        // refreshLanguageButtons and refreshLocalization all rely on it being first.
        languageButtons.add(new LanguageButton(null, "", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch));

        // Each language name is drawn in a font that holds its script: dedicated fonts for Korean,
        // simplified Chinese and Japanese, and a shared one for all others.
        for (LocalizationManager.SupportedLanguage language : LocalizationManager.SupportedLanguage.values()) {
            final BitmapFont font;
            if (language == LocalizationManager.SupportedLanguage.KOREAN) {
                font = myGame.localizationManager.getSmallKoreanLanguage();
            }
            else if (language == LocalizationManager.SupportedLanguage.SIMPLIFIED_CHINESE) {
                font = myGame.localizationManager.getSmallChineseLanguage();
            }
            else if (language == LocalizationManager.SupportedLanguage.JAPANESE) {
                font = myGame.localizationManager.getSmallJapaneseLanguage();
            }
            else {
                font = myGame.localizationManager.getSmallOthersLanguage();
            }

            languageButtons.add(new LanguageButton(language.getLocale(), language.getDisplayText(), font, buttonBackgroundPatch));
        }

        // Shared layout for every language button: wrapped text at 0.9 scale, 22 of padding and a
        // label that takes no touches. Because of the minimum check count of 1, adding the first
        // button to languageGroup checks the system-default button.
        for (LanguageButton button : languageButtons) {
            button.getLabel().setWrap(true);
            button.getLabel().setFontScale(0.9f);
            button.getLabelCell().pad(22f);
            button.getLabel().setTouchable(Touchable.disabled);
            languageGroup.add(button);

            // Runs after the group has checked the clicked button, so onLanguageChange reads the
            // new choice.
            clickListenerArrayMap.put(button, new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onLanguageChange();
                    myGame.updateUserProperties();
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                        return;
                    }
                }
            });
        }
    }

    /**
     * Creates the social page's labels, icon buttons and contact button, lays the page out through
     * refreshSocialPage, and registers the link handlers.
     */
    private void initSocialTable() {
        socialTable = new Table();
        socialTable.setTransform(false);
        socialTable.setOrigin(Align.center);
        socialTable.align(Align.center);

        communityMessage = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .build());
        communityMessage.setWrap(true);
        communityMessage.setAlignment(Align.center);
        communityMessage.setTouchable(Touchable.disabled);

        communityMessageReward = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .build());
        communityMessageReward.setWrap(true);
        communityMessageReward.setAlignment(Align.center);
        communityMessageReward.setTouchable(Touchable.disabled);

        youtubeButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_YOUTUBE)),
                        null)
                .build());

        instagramButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_INSTAGRAM)),
                        null)
                .build());

        facebookButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_FACEBOOK)),
                        null)
                .build());

        twitterButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TWITTER)),
                        null)
                .build());

        emailButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_EMAIL)),
                        null)
                .build());

        tiktokButton = new ImageButton(new AppSpecificUtils.ImageButtonStyleBuilder()
                .setImage(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_TIKTOK)),
                        null)
                .build());

        contactUs = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        // Padding of 16 above and below and 22 at the sides.
        contactUs.pad(16f, 22f, 16f, 22f);
        contactUs.getLabel().setTouchable(Touchable.disabled);

        clickListenerArrayMap.put(contactUs, new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Logs an analytics event with this button's name as the parameter, then opens the
                // contact page in the browser.
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "contactUs");
                Gdx.net.openURI("https://www.studio.example/contact-us");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        // Icons are spaced 38 apart, and pack gives the row a width that refreshSocialPage uses to
        // bound the contact button.
        communityButtonsGroup.space(38f);
        communityButtonsGroup.setTransform(false);
        communityButtonsGroup.addActor(youtubeButton);
        communityButtonsGroup.addActor(instagramButton);
        communityButtonsGroup.addActor(facebookButton);
        communityButtonsGroup.addActor(tiktokButton);
        communityButtonsGroup.addActor(emailButton);
        communityButtonsGroup.pack();

        // Needs communityButtonsGroup packed and contactUs created, so it has to stay after both.
        refreshSocialPage();

        clickListenerArrayMap.put(moreGames, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "moreGames");

                toast(myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_FAILED_TO_LOAD.value));
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        // Each platform button opens its page in the browser and then reports the platform name.
        clickListenerArrayMap.put(youtubeButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.youtube.com/channel/UC_EXAMPLE_CHANNEL_ID");
                userHasFollowedSocialPlatform("youtube");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(instagramButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.instagram.com/example.studio");
                userHasFollowedSocialPlatform("instagram");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(twitterButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                userHasFollowedSocialPlatform("twitter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(facebookButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.facebook.com/ExampleStudio/");
                userHasFollowedSocialPlatform("facebook");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(emailButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://newsletter.studio.example/");
                userHasFollowedSocialPlatform("newsletter");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        clickListenerArrayMap.put(tiktokButton, new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.tiktok.com/@example.studio");
                userHasFollowedSocialPlatform("tiktok");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });
    }

    /**
     * Rebuilds the social page rows: message, optional reward message, icon row and contact
     * button. The reward row appears only when the configuration enables the subscribe button and
     * the user has not been rewarded yet. Calling it again after either of those changes adds or
     * drops that row.
     */
    private void refreshSocialPage () {
        socialTable.clearChildren();
        socialTable.add(communityMessage).grow();

        socialTable.row();

        if (GlobalConstants.getInstance().settingsConfig.isSubscribeButtonEnabled() && !myGame.preferences.hasUserBeenRewardedSocialFollow()) {
            socialTable.add(communityMessageReward).grow().pad(40f, 0, 0, 0);
            socialTable.row();
        }
        // Padding of 87 above and below the icon row.
        socialTable.add(communityButtonsGroup).pad(87f, 0, 87f, 0);
        socialTable.row();
        // The contact button fills the row but is capped at 1.1 times the icon row width, with a
        // fixed height of 130. For example, a 500-wide icon row caps it at 550.
        socialTable.add(contactUs).fillX().maxWidth(communityButtonsGroup.getWidth() * 1.1f).height(130f);
    }

    /**
     * Only reports the platform name as an analytics event; no preference is written here.
     */
    private void userHasFollowedSocialPlatform(String platformName) {
        myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.COMMUNITY_EVENT.value, platformName);
    }

    /**
     * Builds the credits page: title, designer, website button and, when the configuration allows,
     * the soundtrack lines.
     */
    private void initCreditsTable() {
        creditsTable = new Table();
        creditsTable.setTransform(false);
        creditsTable.setOrigin(Align.center);
        creditsTable.align(Align.center);

        titleLabel = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getLargeFont())
                .build());
        designedBy = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .build());
        designerName = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont())
                .build());
        soundtrack = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .build());
        soundtrackName = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getMediumFont())
                .build());
        soundtrackAuthor = new Label("", new AppSpecificUtils.LabelStyleBuilder(myGame.localizationManager.getSmallFont())
                .build());

        titleLabel.setFontScale(1f);
        designedBy.setFontScale(1f);
        soundtrack.setFontScale(1f);
        soundtrackAuthor.setFontScale(1f);
        // Designer and soundtrack names use the medium font at 0.9 scale, slightly below the other
        // credit lines.
        designerName.setFontScale(0.9f);
        soundtrackName.setFontScale(0.9f);

        soundtrackName.setAlignment(Align.center);

        website = new MyTextButton("", myGame.localizationManager.getSmallFont(), buttonBackgroundPatch);
        website.pad(16f, 22f, 16f, 22f);
        website.getLabel().setTouchable(Touchable.disabled);

        clickListenerArrayMap.put(website, new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.MORE_GAMES_EVENT.value, "website");
                Gdx.net.openURI("https://www.studio.example/");
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
                    return;
                }
            }
        });

        creditsTable.add(titleLabel).padBottom(70f);
        creditsTable.row();
        creditsTable.add(designedBy).padBottom(11f);
        creditsTable.row();
        creditsTable.add(designerName).padBottom(70f);
        creditsTable.row();
        // The website button is at least 650 by 130, like the settings page buttons.
        creditsTable.add(website).padBottom(32f).minSize(650f, 130f);
        creditsTable.row();
        // The configuration is read only here at construction, so the soundtrack rows are not
        // rebuilt later, unlike the social page, which refreshConfig rebuilds.
        if (GlobalConstants.getInstance().settingsConfig.isCreditsShowingMusicEnabled()) {
            creditsTable.add(soundtrack).padBottom(11f);
            creditsTable.row();
            creditsTable.add(soundtrackName).padBottom(22f);
            creditsTable.row();
            creditsTable.add(soundtrackAuthor);
        }
        // Sizes the table to its rows; its width is set again in layoutTabsContent.
        creditsTable.pack();
    }

    /**
     * Attaches each listener collected during the init methods to its actor.
     */
    private void addClickListeners() {
        for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap) {
            entry.key.addListener(entry.value);
        }
    }

    /**
     * Puts a single gesture listener on the clipped container. Horizontal drags move the pages
     * live, release snaps to the nearest page, and a fast fling moves one page.
     */
    private void addFlickListeners() {
        final ActorGestureListener gestureListener = new ActorGestureListener() {
            // Set by a fling so the following touchUp does not also snap from the drag position.
            boolean flingActivated = false;
            // Sum of drag deltas since touch down; zero means no pan has happened yet in this
            // gesture.
            Vector2 panTotal = new Vector2();
            // Centre x of the first page when the drag began; every page position during a drag is
            // computed from it.
            float startingOffset;
            Actor touchDownTarget;

            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                System.out.println("FLING: " + velocityX + "  " + velocityY);
                // A horizontal speed beyond 600 units per second in either direction counts as a
                // fling. A positive speed, a flick to the right, shows the previous page.
                if (velocityX > 600f) {
                    flingActivated = true;
                    swipeRight();
                }
                else if (velocityX < -600f) {
                    flingActivated = true;
                    swipeLeft();
                }
            }

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH DOWN: x, y: %s, %s\n", x, y);

                // A press that starts on a slider cancels the gesture, so dragging the knob
                // changes the volume instead of sliding pages.
                touchDownTarget = getTouchDownTarget();
                if (touchDownTarget instanceof Slider) {
                    getGestureDetector().cancel();
                }
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                // First pan event of the gesture: record where the first page sits before anything
                // moves.
                if (panTotal.isZero()) {
                    startingOffset = tabContentTables.first().getX(Align.center);
                }
                panTotal.add(deltaX, deltaY);

                panning(panTotal, startingOffset);
                // Once a drag is under way, pending clicks on every registered actor are
                // cancelled, so releasing over a button does not trigger it.
                cancelAllButtonsListeners();
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                System.out.format("TOUCH UP: x, y: %s, %s\n", x, y);

                // Snaps only after a real drag that did not end in a fling, so a plain tap leaves
                // the pages alone; either way the state resets for the next gesture.
                if (!flingActivated && !panTotal.isZero()) {
                    touchUp();
                }
                flingActivated = false;
                panTotal.setZero();
            }

            // Stops any running slide, then moves every page by the drag distance while keeping
            // them one width apart. Each centre is clamped between its spot when the last page is
            // shown (min) and its spot when the first is shown (max), so the strip cannot pass
            // either end. With width 1000 and four pages, page 0 stays within -2500 to 500 and
            // page 3 within 500 to 3500.
            private void panning(Vector2 pan, float startingOffset) {
                for (Table table : tabContentTables) {
                    table.clearActions();
                }
                for (int i = 0; i < tabContentTables.size; i++) {
                    final float min = contentGroup.getWidth() / 2 + (i - (tabContentTables.size - 1)) * contentGroup.getWidth();
                    final float max = contentGroup.getWidth() / 2 + i * contentGroup.getWidth();
                    tabContentTables.get(i).setPosition(
                            MathUtils.clamp(i * contentGroup.getWidth() + startingOffset + pan.x,
                                    min, max),
                            contentGroup.getHeight() * 0.5f,
                            Align.center);
                }
            }

            // Cancels the listener from the map and, for buttons, the button's own click listener,
            // which handles the pressed look and checked toggling.
            private void cancelAllButtonsListeners() {
                for (ObjectMap.Entry<Actor, ClickListener> entry : clickListenerArrayMap) {
                    entry.value.cancel();
                    if (entry.key instanceof Button) {
                        ((Button) entry.key).getClickListener().cancel();
                    }
                }
            }

            private void touchUp() {
                // The page index is floor(centre / width) of the first page, made positive.
                // Showing page k puts that centre at width/2 - k*width, so the index changes once
                // a drag passes half a page. With width 1000, a centre dragged from 500 to -20
                // gives floor(-0.02) = -1, so index 1, the languages page; stopping at 20 keeps
                // index 0.
                final int index = (int) Math.abs(Math.floor(tabContentTables.get(0).getX(Align.center) / contentGroup.getWidth()));
                switch (index) {
                    case 0:
                        settingsTab.setChecked(true);
                        break;
                    case 1:
                        languageTab.setChecked(true);
                        break;
                    case 2:
                        socialTab.setChecked(true);
                        break;
                    case 3:
                        creditsTab.setChecked(true);
                        break;
                }
                // Forced so the pages snap back into place even when the checked tab did not
                // change.
                onTabsChange(true, true);
            }

            // Checks the tab before the current one. On the first tab nothing changes, and the
            // forced refresh just slides the pages back.
            private void swipeRight() {
                if (tabGroup.getChecked().equals(languageTab)) {
                    settingsTab.setChecked(true);
                }
                else if (tabGroup.getChecked().equals(socialTab)) {
                    languageTab.setChecked(true);
                }
                else if (tabGroup.getChecked().equals(creditsTab)) {
                    socialTab.setChecked(true);
                }
                onTabsChange(true, true);
            }

            // Checks the tab after the current one. On the last tab nothing changes, and the
            // forced refresh just slides the pages back.
            private void swipeLeft() {
                if (tabGroup.getChecked().equals(settingsTab)) {
                    languageTab.setChecked(true);
                }
                else if (tabGroup.getChecked().equals(languageTab)) {
                    socialTab.setChecked(true);
                }
                else if (tabGroup.getChecked().equals(socialTab)) {
                    creditsTab.setChecked(true);
                }
                onTabsChange(true, true);
            }
        };

        // Movement beyond 11 units from the touch-down point turns a press into a pan instead of a
        // tap.
        gestureListener.getGestureDetector().setTapSquareSize(11f);
        contentGroupContainer.addListener(gestureListener);
    }

    /**
     * Unforced form used by tab clicks; it does nothing when the highlight is already centred on
     * the checked tab.
     */
    private void onTabsChange(boolean animations) {
        onTabsChange(false, animations);
    }
    /**
     * Brings the highlight, the tab opacity and the page positions in line with tabGroup's checked
     * button. Page i is centred at width/2 + (i - checked) * width, so the checked page lands in
     * the middle of the clipped area and the others lie whole pages to either side. With width
     * 1000 and the social tab (index 2) checked, the centres are -1500, -500, 500 and 1500.
     */
    private void onTabsChange(boolean force, boolean animations) {
        if (!force && selectedTab.getX(Align.center) == tabGroup.getChecked().getX(Align.center)) {
            return;
        }

        // Stopping running actions first keeps an earlier slide from competing with the new one.
        selectedTab.clearActions();
        for (Table table : tabContentTables) {
            table.clearActions();
        }


        for (Button button: tabGroup.getButtons()) {
            // The checked tab is fully opaque and the others use UNSELECTED_TAB_OPACITY.
            button.getColor().a = button.isChecked() ? 1f : UNSELECTED_TAB_OPACITY;
        }

        if (animations) {
            if (tabGroup.getChecked() != null) {
                selectedTab.addAction(Actions.moveToAligned(tabGroup.getChecked().getX(Align.center),
                        selectedTab.getY(Align.center),
                        Align.center,
                        TRANSITION_SPEED,
                        Interpolation.pow3Out));
            }

            // Pages ignore touches while they slide and become touchable again once the move ends,
            // so a tap mid-slide cannot hit a moving control.
            for (int i = 0; i < tabContentTables.size; i++) {
                // getCheckedIndex is the checked button's position in tabGroup, which matches the
                // page order in tabContentTables.
                final int shift = i - tabGroup.getCheckedIndex();
                tabContentTables.get(i).addAction(Actions.sequence(
                        Actions.touchable(Touchable.disabled),
                        Actions.moveToAligned(contentGroup.getWidth() / 2 + shift * contentGroup.getWidth(),
                                contentGroup.getHeight() * 0.5f,
                                Align.center,
                                TRANSITION_SPEED,
                                Interpolation.pow3Out),
                        Actions.touchable(Touchable.enabled)
                ));
            }
        }
        else {
            // Without animation, positions are set at once; layout code uses this form after sizes
            // change.
            if (tabGroup.getChecked() != null) {
                selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
            }

            for (int i = 0; i < tabContentTables.size; i++) {
                final int shift = i - tabGroup.getCheckedIndex();
                tabContentTables.get(i).setPosition(contentGroup.getWidth() / 2 + shift * contentGroup.getWidth(),
                        contentGroup.getHeight() * 0.5f,
                        Align.center);
            }
        }
    }

    /**
     * For the system-default button, whose locale is null, an empty language code is stored and
     * fonts load for the device's default locale. For any other button, its language code is
     * stored and fonts load for its locale.
     */
    private void onLanguageChange() {
        myGame.preferences.setLanguage(languageGroup.getChecked().getLocale() == null ? "" : languageGroup.getChecked().getLocale().getLanguage());
        myGame.localizationManager.loadFonts(languageGroup.getChecked().getLocale() == null ? Locale.getDefault() : languageGroup.getChecked().getLocale());
    }

    /**
     * Checks the language button whose locale matches the stored language code, or the
     * system-default button when nothing is stored. The system-default button is skipped in the
     * loop because its locale is null. Matching goes through ButtonGroup.setChecked by text, which
     * checks the first button with that text. If no button matches the stored code, the current
     * choice stays.
     */
    public void refreshLanguageButtons() {
        if (myGame.preferences.getLanguage() != null && !myGame.preferences.getLanguage().isEmpty()) {
            for (LanguageButton button : languageButtons) {
                if (!button.isSystemDefault()) {
                    if (button.getLocale().getLanguage().equals(myGame.preferences.getLanguage())) {
                        languageGroup.setChecked(button.getText().toString());
                        break;
                    }
                }
            }
        } else {
            languageGroup.setChecked(languageButtons.first().getText().toString());
        }
    }

    /**
     * Shows sign-out when logged in and sign-in otherwise; the click handler of googlePlayButton
     * decides its action from this text.
     */
    public void refreshGooglePlayButton() {
        if (myGame.platformServices.isLoggedIn()) {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_OUT.value));
        }
        else {
            googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));
        }
        parentReconstruct();
    }

    /**
     * Copies stored preferences into the settings page controls, the language choice and the
     * sign-in button, then reloads fonts for the chosen language.
     */
    private void refreshAllValues() {
        // The listeners are detached around setValue so loading stored volumes cannot run them,
        // since they would write the music and sound enabled flags back as true.
        musicSlider.removeListener(musicSliderListener);
        soundSlider.removeListener(soundSliderListener);
        musicSlider.setValue(myGame.preferences.getMusicVolume());
        soundSlider.setValue(myGame.preferences.getSoundVolume());
        musicSlider.addListener(musicSliderListener);
        soundSlider.addListener(soundSliderListener);

        // A toggle is on only when its stored volume is non-zero and its enabled flag is set; for
        // example, volume 0.6 with music disabled gives an unchecked button.
        musicButton.setChecked(myGame.preferences.getMusicVolume() != 0 && myGame.preferences.isMusicEnabled());
        soundButton.setChecked(myGame.preferences.getSoundVolume() != 0 && myGame.preferences.isSoundEnabled());
        // Replays the toggle handlers with a null event. This applies the slider tint and writes
        // the enabled flag to match the toggle, without a click sound, and for music it also
        // refreshes the playing volume. A stored volume of 0 therefore ends up stored as disabled.
        clickListenerArrayMap.get(musicButton).clicked(null, 0f, 0f);
        clickListenerArrayMap.get(soundButton).clicked(null, 0f, 0f);

        refreshLanguageButtons();
        refreshGooglePlayButton();
        notificationToggle.setChecked(myGame.preferences.isUserSettingNotificationEnabled());
        // Loads fonts for whichever language button refreshLanguageButtons left checked.
        onLanguageChange();
    }

    @Override
    protected void onShow() {
        refreshAllValues();
    }

    /**
     * Rebuilds the social page so configuration changes to the subscribe reward take effect.
     */
    protected void refreshConfig() {
        refreshSocialPage();
    }

    /**
     * For each widget, the font is swapped on its style and the style is set again so the widget
     * uses the new font, then the localized text is set. Each widget keeps the font size it was
     * built with.
     */
    @Override
    protected void refreshLocalization() {
        title.getStyle().font = myGame.localizationManager.getMediumFont();
        title.setStyle(title.getStyle());
        title.setText(myGame.localizationManager.getBundle().get(MyBundle.SETTINGS.value));

        notificationLabel.getStyle().font = myGame.localizationManager.getSmallFont();
        notificationLabel.setStyle(notificationLabel.getStyle());
        notificationLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.NOTIFICATION_LABEL.value));

        privacyButton.getStyle().font = myGame.localizationManager.getSmallFont();
        privacyButton.setStyle(privacyButton.getStyle());
        privacyButton.setText(myGame.localizationManager.getBundle().get(MyBundle.PRIVACY.value));

        googlePlayButton.getStyle().font = myGame.localizationManager.getSmallFont();
        googlePlayButton.setStyle(googlePlayButton.getStyle());
        // Always resets to the sign-in text; refreshGooglePlayButton switches it to sign-out when
        // the user is logged in.
        googlePlayButton.setText(myGame.localizationManager.getBundle().get(MyBundle.SIGN_IN.value));

        achievementsButton.getStyle().font = myGame.localizationManager.getSmallFont();
        achievementsButton.setStyle(achievementsButton.getStyle());
        achievementsButton.setText(myGame.localizationManager.getBundle().get(MyBundle.ACHIEVEMENTS.value));

        resetProgressButton.getStyle().font = myGame.localizationManager.getSmallFont();
        resetProgressButton.setStyle(resetProgressButton.getStyle());
        resetProgressButton.setText(myGame.localizationManager.getBundle().get(MyBundle.RESET_PROGRESS.value));

        // Only the system-default button is relabelled; the other language buttons keep their
        // native names and script fonts.
        languageButtons.first().getStyle().font = myGame.localizationManager.getSmallFont();
        languageButtons.first().setStyle(languageButtons.first().getStyle());
        languageButtons.first().setText(myGame.localizationManager.getBundle().get(MyBundle.SYSTEM_DEFAULT_LANGUAGE.value));

        moreGames.getStyle().font = myGame.localizationManager.getSmallFont();
        moreGames.setStyle(moreGames.getStyle());
        moreGames.setText(myGame.localizationManager.getBundle().get(MyBundle.MORE_GAMES.value));

        communityMessage.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessage.setStyle(communityMessage.getStyle());
        communityMessage.setText(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE.value));

        communityMessageReward.getStyle().font = myGame.localizationManager.getSmallFont();
        communityMessageReward.setStyle(communityMessageReward.getStyle());
        // The reward amount from the configuration is formatted into the localized template.
        communityMessageReward.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.COMMUNITY_MESSAGE_REWARD.value), GlobalConstants.getInstance().settingsConfig.getSubscribeButtonReward()));

        titleLabel.getStyle().font = myGame.localizationManager.getLargeFont();
        titleLabel.setStyle(titleLabel.getStyle());
        titleLabel.setText(myGame.localizationManager.getBundle().get(MyBundle.GAME_TITLE_UPPERCASE.value));

        designedBy.getStyle().font = myGame.localizationManager.getSmallFont();
        designedBy.setStyle(designedBy.getStyle());
        designedBy.setText(myGame.localizationManager.getBundle().get(MyBundle.DESIGNED_BY_LABEL.value));

        designerName.getStyle().font = myGame.localizationManager.getMediumFont();
        designerName.setStyle(designerName.getStyle());
        designerName.setText(myGame.localizationManager.getBundle().get(MyBundle.MIRIRO_STUDIO.value));

        website.getStyle().font = myGame.localizationManager.getSmallFont();
        website.setStyle(website.getStyle());
        website.setText(myGame.localizationManager.getBundle().get(MyBundle.WEBSITE.value));

        contactUs.getStyle().font = myGame.localizationManager.getSmallFont();
        contactUs.setStyle(contactUs.getStyle());
        contactUs.setText(myGame.localizationManager.getBundle().get(MyBundle.CONTACT_US.value));

        soundtrack.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrack.setStyle(soundtrack.getStyle());
        soundtrack.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_LABEL.value));

        soundtrackName.getStyle().font = myGame.localizationManager.getMediumFont();
        soundtrackName.setStyle(soundtrackName.getStyle());
        soundtrackName.setText(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_NAME.value));

        soundtrackAuthor.getStyle().font = myGame.localizationManager.getSmallFont();
        soundtrackAuthor.setStyle(soundtrackAuthor.getStyle());
        // The author name, itself localized, is formatted into the localized preposition template.
        soundtrackAuthor.setText(String.format(myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR_PREPOSITION.value), myGame.localizationManager.getBundle().get(MyBundle.SOUND_TRACK_AUTHOR.value)));

    }

    /**
     * Resets every language button to the default background and highlights the checked one; the
     * group's minimum check count of 1 keeps one checked.
     */
    @Override
    protected void refreshColors() {
        for (LanguageButton button : languageButtons) {
            button.setBackgroundColor(ColorUtils.DEFAULT_BACKGROUND_COLOR);
        }
        languageGroup.getChecked().setBackgroundColor(myGame.colorTheme.CALL_TO_ACTION);
    }

    /**
     * Lays out tabs and pages for the current window width, then rebuilds the window as three
     * rows: title, tab bar and content. After pack, a tab is checked if none is, and the pages
     * snap to it without animation.
     */
    @Override
    protected void reconstruct() {
        layoutTabsGroup();
        layoutTabsContent();

        this.clearChildren();

        //Add all actor to this (SettingsWindow)
        add(title).expandX().prefWidth(getWidth() * 0.8f).pad(0, 0, 81f, 0);
        row();
        add(tabsGroup).pad(0f, 0, 54f, 0);
        row();
        add(contentGroupContainer).pad(0f, 0, 54f, 0);
        row();
        pack();
        // Guard so the pages always have a tab to align to, with settingsTab as the default.
        if (tabGroup.getChecked() == null) {
            settingsTab.setChecked(true);
        }
        onTabsChange(true, false);
        refreshPosition();
        addCloseButton();
    }

    /**
     * Splits the tab bar, 130 high and as wide as the window, into TABS_COUNT equal slots and
     * centres one icon in each at 80% of the slot size. With width 1000 the slots are 250 wide,
     * and the icons are 200 by 104, centred at x 125, 375, 625 and 875.
     */
    private void layoutTabsGroup() {
        //Layout groups
        tabsGroup.setSize(this.getWidth(), 130f);
        tabsGroup.setVisible(true);
        final float imageSize = tabsGroup.getHeight();
        final float xInterval = tabsGroup.getWidth() / TABS_COUNT;

        //Ensures that it scales down when the button is smaller than 132, but does not go bigger than that
        final float imageScale = Math.min(1f, imageSize / 132f);

        settingsTab.setSize(0.8f * xInterval, 0.8f * imageSize);
        settingsTab.setPosition(0.5f * xInterval, tabsGroup.getHeight() * 0.5f, Align.center);
        settingsTab.setTransform(imageScale != 1f);
        settingsTab.setOrigin(Align.center);
        settingsTab.setScale(imageScale);

        languageTab.setSize(0.8f * xInterval, 0.8f * imageSize);
        languageTab.setPosition(0.5f * xInterval + xInterval, tabsGroup.getHeight() * 0.5f, Align.center);
        languageTab.setTransform(imageScale != 1f);
        languageTab.setOrigin(Align.center);
        languageTab.setScale(imageScale);


        socialTab.setSize(0.8f * xInterval, 0.8f * imageSize);
        socialTab.setPosition(0.5f * xInterval + 2f * xInterval, tabsGroup.getHeight() * 0.5f, Align.center);
        socialTab.setTransform(imageScale != 1f);
        socialTab.setOrigin(Align.center);
        socialTab.setScale(imageScale);

        creditsTab.setSize(0.8f * xInterval, 0.8f * imageSize);
        creditsTab.setPosition(0.5f * xInterval + 3f * xInterval, tabsGroup.getHeight() * 0.5f, Align.center);
        creditsTab.setTransform(imageScale != 1f);
        creditsTab.setOrigin(Align.center);
        creditsTab.setScale(imageScale);


        // The highlight covers a whole slot, 250 by 130 in the example above, and is placed under
        // the checked icon.
        selectedTab.setSize(xInterval, imageSize);
        if (tabGroup.getChecked() != null) {
            selectedTab.setX(tabGroup.getChecked().getX(Align.center), Align.center);
        }

        // Added before the icons so it draws behind them.
        tabsGroup.addActor(selectedTab);
        tabsGroup.addActor(settingsTab);
        tabsGroup.addActor(languageTab);
        tabsGroup.addActor(socialTab);
        tabsGroup.addActor(creditsTab);
    }

    /**
     * Builds the settings page rows, sizes the language grid, then sizes contentGroup to the
     * taller of the settings and language pages and adds all four pages to it.
     */
    private void layoutTabsContent() {
        //Layout groups
        final float halfKnobWidth = musicSlider.getStyle().knob.getMinWidth() / 2;
        // Packed first so the label has its preferred size before the notification row is
        // measured.
        notificationLabel.pack();

        //Music line
        musicTable.clearChildren();
        // Toggle is 60 square with 11 of padding on the left and 33 on the right, and the slider
        // is 405 wide; both rows use the same sizes so their controls line up.
        musicTable.add(musicButton).size(60.0f)
                .pad(0, 11f, 0, 33f)
                .align(Align.right);
        musicTable.add(musicSlider).width(405f).height(60.0f);

        //Sound line
        soundTable.clearChildren();
        soundTable.add(soundButton).size(60.0f)
                .pad(0, 11f, 0, 33f)
                .align(Align.right);
        soundTable.add(soundSlider).width(405f).height(60.0f);

        //Notification line
        notificationTable.clearChildren();
        notificationTable.add(notificationLabel).pad(0, 0, 0, 44f).align(Align.right);
        notificationTable.add(notificationToggle).pad(0, halfKnobWidth, 0, 0).align(Align.left);

        //Add every child
        settingsTable.clearChildren();
        settingsTable.add(musicTable).padBottom(55f);
        settingsTable.row();
        settingsTable.add(soundTable).padBottom(70f);
        settingsTable.row();
        settingsTable.add(notificationTable).padBottom(38f);
        settingsTable.row();

        final float preferredWidth = 650f;
        // The label's left padding is 37% of the space left in a 650-wide button after the image
        // padding, image width and label width. With a 90-wide image and a 300-wide label, that is
        // (650 - 27 - 90 - 300) * 0.37 = 86.2. Shorter labels get more padding, and a label wider
        // than the space gives a negative value.
        googlePlayButton.getLabelCell().padLeft((preferredWidth - googlePlayButton.getImageCell().getPadLeft() - googlePlayButton.getImage().getWidth() - googlePlayButton.getLabel().getPrefWidth()) * 0.37f);
        achievementsButton.getLabelCell().padLeft((preferredWidth - achievementsButton.getImageCell().getPadLeft() - achievementsButton.getImage().getWidth() - achievementsButton.getLabel().getPrefWidth()) * 0.37f);
        privacyButton.getLabelCell().padLeft((preferredWidth - privacyButton.getImageCell().getPadLeft() - privacyButton.getImage().getWidth() - privacyButton.getLabel().getPrefWidth()) * 0.37f);

        // Invalidated so the new padding is applied at the next layout pass.
        googlePlayButton.invalidate();
        achievementsButton.invalidate();
        privacyButton.invalidate();

        bottomButtons.clear();
        // Every bottom button is at least 650 by 130.
        bottomButtons.defaults().minSize(650f, 130f);

        // More games stays visible everywhere except on Android once no-ads has been activated.
        final boolean showMoreGamesButton = !myGame.preferences.isNoAdsActivated() || !Gdx.app.getType().equals(Application.ApplicationType.Android);

        // Only Android gets the sign-in button, and it comes first; on other platforms
        // achievements come first and there is no sign-in button.
        if (Gdx.app.getType().equals(Application.ApplicationType.Android)) {
            bottomButtons.add(googlePlayButton).padBottom(32f);
            bottomButtons.row();
            bottomButtons.add(privacyButton).padBottom(32f);
            bottomButtons.row();
            bottomButtons.add(achievementsButton).padBottom(32f);
            if (showMoreGamesButton) {
                bottomButtons.row();
                bottomButtons.add(moreGames);
            }
        }
        else {
            bottomButtons.add(achievementsButton).padBottom(32f);
            bottomButtons.row();
            bottomButtons.add(privacyButton).padBottom(32f);
            if (showMoreGamesButton) {
                bottomButtons.row();
                bottomButtons.add(moreGames);
            }
        }

        bottomButtons.pack();

        // Spans two columns of the settings table, with 55 of padding above.
        settingsTable.add(bottomButtons).colspan(2).pad(55f, 0, 0, 0);
        settingsTable.row();

        settingsTable.pack();
        settingsTable.setOrigin(Align.center);

        recreateLanguagesTable();

        //Add contentGroup
        contentGroup.setSize(this.getWidth(), Math.max(settingsTable.getPrefHeight(), languageTable.getPrefHeight()));
        contentGroupContainer.setSize(contentGroup.getWidth(), contentGroup.getHeight());
        contentGroupContainer.setVisible(true);
        // The social page is 70% and the credits page 80% of the content width.
        socialTable.setWidth(contentGroup.getWidth() * 0.7f);
        creditsTable.setWidth(contentGroup.getWidth() * 0.8f);

        contentGroup.addActor(settingsTable);
        contentGroup.addActor(languageTable);
        contentGroup.addActor(socialTable);
        contentGroup.addActor(creditsTable);

        // Forced and unanimated, because contentGroup's width may have just changed.
        onTabsChange(true, false);
    }

    /**
     * Puts the language buttons in a grid two per row, each 297 by 117, with 8.1 of padding on top
     * and left and 16.2 on bottom and right. For example, seven buttons give four rows, the last
     * holding one.
     */
    private void recreateLanguagesTable(){
        languageTable.clearChildren();

        final float buttonWidth = 297f;
        final float buttonHeight = 117f;

        for (int i = 0; i < languageButtons.size; i++) {
            languageTable.add(languageButtons.get(i)).pad(8.1f, 8.1f, 16.2f, 16.2f)
                    .size(buttonWidth,buttonHeight);
            // A new row starts after each odd index, so after every second button.
            if (i % 2 == 1) {
                languageTable.row();
            }
        }
        languageTable.pack();
    }
}
