/*
 * Owns the AssetManager and the descriptors for the atlases, music, sounds and i18n bundle. It
 * also builds four textures in code in its constructor. The loading atlas is queued by loadLoading
 * and the main atlas and audio by loadMain. Both only queue work, so the AssetManager must finish
 * loading an asset before playSound or the region getters call manager.get on it. Region and
 * nine-patch lookups are cached per enum key, so each atlas name search runs once. dispose
 * releases the manager's assets and the four built textures.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader.I18NBundleParameter;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.miriro.orixo.Orixo;

import java.util.Locale;

public class Assets {

	public final static AssetDescriptor<TextureAtlas> DEFAULT_ATLAS = new AssetDescriptor<TextureAtlas>("ui/ui.atlas", TextureAtlas.class);
	public final static AssetDescriptor<TextureAtlas> LOADING_ATLAS = new AssetDescriptor<TextureAtlas>("ui/loading.atlas", TextureAtlas.class);

	public final static AssetDescriptor<Music> musicClassic = new AssetDescriptor<Music>("audio/bensound-relaxing.mp3", Music.class);
	public final static AssetDescriptor<Music> musicWormhole = new AssetDescriptor<Music>("audio/celestial-yoga.mp3", Music.class);

	public final static AssetDescriptor<Sound> soundClick = new AssetDescriptor<Sound>("audio/clickSound.mp3", Sound.class);
	public final static AssetDescriptor<Sound> soundBlankCellFill = new AssetDescriptor<Sound>("audio/blankFillSound.mp3", Sound.class);
	public final static AssetDescriptor<Sound> wormholeEntry = new AssetDescriptor<Sound>("audio/wormholeEntry.mp3", Sound.class);
	public final static AssetDescriptor<Sound> wormholeExit = new AssetDescriptor<Sound>("audio/wormholeExit.mp3", Sound.class);
	public final static AssetDescriptor<Sound> wormholePortal = new AssetDescriptor<Sound>("audio/portal.mp3", Sound.class);
	public final static AssetDescriptor<Sound> soundLevelComplete = new AssetDescriptor<Sound>("audio/levelCompleteAlternative.mp3", Sound.class);
	public final static AssetDescriptor<Sound> soundPackUnlock = new AssetDescriptor<Sound>("audio/unlockLevelPack.mp3", Sound.class);
	/**
	 * Not final because loadI18NBundle replaces it when the locale changes; its params hold the
	 * locale of the bundle last requested.
	 */
	public static AssetDescriptor<I18NBundle> i18nBundle = new AssetDescriptor<I18NBundle>("i18n/MyBundle", I18NBundle.class, new I18NBundleParameter());


	public AssetManager manager;
	public final Texture unitPixel;
	public final Texture bannerButton;
	public final Texture scrollBarKnob;
	public final Texture blueNoise;
	/**
	 * Filled lazily by the getters below and keyed by the enum constants.
	 */
	private ArrayMap<RegionName, NinePatch> mainAtlasPatchCache;
	private ArrayMap<RegionName, AtlasRegion> mainAtlasRegionCache;
	private ArrayMap<LoadingRegionName, AtlasRegion> loadingAtlasRegionCache;
	private Orixo game;

	public Assets(Orixo game) {

		manager = new AssetManager();
		mainAtlasPatchCache = new ArrayMap<RegionName, NinePatch>(4);
		mainAtlasRegionCache = new ArrayMap<RegionName, AtlasRegion>(64);
		loadingAtlasRegionCache = new ArrayMap<LoadingRegionName, AtlasRegion>(16);

		// These textures are created straight from pixmaps, outside the AssetManager, so dispose
		// must free them itself.
		unitPixel = get1By1Texture(Color.WHITE);
		// A 720 by 150 outline with 4-pixel white edges and an untouched interior.
		bannerButton = getRectangleLine(720, 150, 4, Color.WHITE);
		// The pixmap is 48 by 54 (5 + 43 + 0 wide, 54 + 0 + 0 high), and the fill covers columns
		// 43 to 47 over the full height.
		scrollBarKnob = getXByYTexture(5, 54, 0, 43, 0, 0, Color.WHITE);
		blueNoise = getBlueNoiseTexture();

		// playSound checks for a null game, so a null here is tolerated and falls back to
		// unscaled-by-preferences volume.
		this.game = game;
	}

	public void loadLoading() {
		manager.load(LOADING_ATLAS);
	}

	public void unloadLoading() {
		manager.unload(LOADING_ATLAS.fileName);
	}

	/**
	 * Only queues the loads; nothing is usable until the manager finishes them.
	 */
	public void loadMain() {
		manager.load(DEFAULT_ATLAS);
		manager.load(musicClassic);
		manager.load(musicWormhole);
		manager.load(soundClick);
		manager.load(soundBlankCellFill);
		manager.load(wormholeEntry);
		manager.load(wormholeExit);
		manager.load(wormholePortal);
		manager.load(soundLevelComplete);
		manager.load(soundPackUnlock);
	}

	public void loadI18NBundle(Locale locale) {
		I18NBundleParameter i18nBundleParameter = (I18NBundleParameter)Assets.i18nBundle.params;
		// A reload is needed if no bundle is loaded or its locale differs. A null locale is
		// compared by reference because calling equals on it would throw. Example: loaded with
		// French and asked for German gives true.
		boolean currentBundleNotLoadedOrCorrect = !manager.isLoaded(Assets.i18nBundle.fileName) || (locale == null ? locale != i18nBundleParameter.locale : !locale.equals(i18nBundleParameter.locale));
		if(currentBundleNotLoadedOrCorrect) {
			if(manager.isLoaded(Assets.i18nBundle.fileName)) {
				// The old bundle is unloaded first because the new descriptor uses the same file
				// name.
				manager.unload(Assets.i18nBundle.fileName);
			}
			// A fresh descriptor carries the new locale, so the next call compares against it.
			Assets.i18nBundle = new AssetDescriptor<I18NBundle>(Assets.i18nBundle.fileName, Assets.i18nBundle.type, new I18NBundleParameter(locale));
			manager.load(Assets.i18nBundle);
		}
	}

	public void dispose() {
		// The manager only disposes what it loaded, so the four textures built in code are freed
		// separately.
		manager.dispose();
		unitPixel.dispose();
		bannerButton.dispose();
		scrollBarKnob.dispose();
		blueNoise.dispose();
	}

	public void playSound(AssetDescriptor<Sound> sound) {
		playSound(sound, 1f);
	}

	public void playSound(AssetDescriptor<Sound> sound, float pitch) {
		if (game != null) {
			// Volume is the enabled flag (1 or 0) times the saved volume times the global scaler.
			// For example, enabled, 0.5 and 0.8 give 0.4. When sound is disabled the sound still
			// plays, at volume 0.
			float volume = (game.preferences.isSoundEnabled() ? 1f : 0f) * game.preferences.getSoundVolume() * MusicSoundManager.getSoundVolumeScaler();
			// Plays with a pan of 0, which centers it.
			manager.get(sound).play(volume, pitch, 0);
		}
		else {
			// With no game, preferences are unavailable, so only the global scaler sets the
			// volume.
			manager.get(sound).play(MusicSoundManager.getSoundVolumeScaler(), pitch,0);
		}
	}

	public NinePatch getNinePatch(RegionName regionName) {
		// A null result is never stored as a hit, so a failed lookup is repeated on every call.
		if(mainAtlasPatchCache.get(regionName) == null) {
			NinePatch patch =  manager.get(DEFAULT_ATLAS).createPatch(regionName.value);
			mainAtlasPatchCache.put(regionName, patch);
			return patch;
		}
		return mainAtlasPatchCache.get(regionName);
	}

	public AtlasRegion getRegion(RegionName regionName) {
		if(mainAtlasRegionCache.get(regionName) == null) {
			// findRegion returns null for an unknown name, and that null goes into the cache, so
			// the next call searches again.
			AtlasRegion region = manager.get(DEFAULT_ATLAS).findRegion(regionName.value);
			mainAtlasRegionCache.put(regionName, region);
			return region;
		}
		return mainAtlasRegionCache.get(regionName);
	}

	public AtlasRegion getRegion(LoadingRegionName regionName) {
		if(loadingAtlasRegionCache.get(regionName) == null) {
			// Needs LOADING_ATLAS loaded for the first lookup of each name; later calls return the
			// cached region.
			AtlasRegion region = manager.get(LOADING_ATLAS).findRegion(regionName.value);
			loadingAtlasRegionCache.put(regionName, region);
			return region;
		}
		return loadingAtlasRegionCache.get(regionName);
	}

	private Texture getBlueNoiseTexture() {
		// Loaded without mipmaps and with Nearest filtering so each texel is sampled exactly and
		// never blended with its neighbours.
		Texture texture = new Texture(Gdx.files.internal("shaders/blueTri.png"), Format.RGBA8888, false);
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		return texture;
	}

	private Texture get1By1Texture(Color color) {
		// A single pixel filled with the given color.
		Pixmap pixmap = new Pixmap(1,1, Format.RGBA8888);
		pixmap.setColor(color);
		pixmap.fill();
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	public Texture getXByYTexture(int width, int height, int paddingTop, int paddingLeft, int paddingBottom, int paddingRight, Color color) {
		// Padding enlarges the pixmap, and the colored block is offset by paddingLeft and
		// paddingTop, since pixmap coordinates start at the top left.
		Pixmap pixmap = new Pixmap(width + paddingLeft + paddingRight, height + paddingTop + paddingBottom, Format.RGBA8888);
		pixmap.setColor(color);
		pixmap.fillRectangle(paddingLeft, paddingTop, width, height);
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	private Texture getRectangleLine(int width, int height, int lineThickness, Color color) {
		Pixmap pixmap = new Pixmap(width, height, Format.RGBA8888);
		pixmap.setColor(color);
		// Four bands are drawn along the top, bottom, left and right edges; the corners are filled
		// twice, which has no visible effect.
		pixmap.fillRectangle(0,0, width, lineThickness);
		pixmap.fillRectangle(0,height - lineThickness, width, lineThickness);
		pixmap.fillRectangle(0,0, lineThickness, height);
		pixmap.fillRectangle(width - lineThickness,0, lineThickness, height);
		Texture texture = new Texture(pixmap);
		pixmap.dispose();
		return texture;
	}

	/**
	 * Each value is the region name searched for in the loading atlas.
	 */
	public enum LoadingRegionName {
		LOADING_ANIMATION("loading"),
		HEADPHONES("headphones"),
		TITLE("title");

		public String value;
		LoadingRegionName(String value) {
			this.value = value;
		}
	}

	/**
	 * Each value is the region name searched for in the main atlas by getRegion, or passed to
	 * createPatch by getNinePatch for the patch entries.
	 */
	public enum RegionName {
		UNIT_PIXEL("1by1"),
		SHADER_DITHER("blueTri"),
		BACKGROUND_PARTICLE_1("bgParticle1"),
		BACKGROUND_PARTICLE_2("bgParticle2"),
		FOG1("fog1"),
		FOG2("fog2"),
		FOG3("fog3"),
		FOG4("fog4"),
		FOG5("fog5"),
		FOG6("fog6"),
		BUTTON_HOME("homeButtonBottomMenu"),
		BUTTON_HINT("hint"),
		BUTTON_HINT_WITH_CIRCLE("hintButtonWithCircle"),
		BUTTON_UNDO("undoButtonBottomMenu"),
		BUTTON_STORE_BOTTOM_MENU("storeButtonBottomMenu"),
		BUTTON_SETTINGS_BOTTOM_MENU("settingsButtonBottomMenu"),
		BUTTON_LEVELS_BOTTOM_MENU("levelsButtonBottomMenu"),
		BUTTON_RESTART("restartButtonBottomMenu"),
		BUTTON_UP_ARROW("upArrowBottomMenu"),
		BUTTON_DOWN_ARROW("downArrowBottomMenu"),
		SQUARE("square"),
		SQUARE_INTERIOR("squareInterior"),
		SQUARE_GLOW("squareGlow"),
		SQUARE_SHADOW("squareShadow"),
		SQUARE_LEVEL_COMPLETE_GLOW("squareLevelCompleteGlow"),
		WORMHOLE_VORTEX("wormholeVortex"),
		WORMHOLE_VORTEX_GLOW("wormholeVortexGlow"),
		WORMHOLE_CELL("wormholeCell"),
		WORMHOLE_CELL_V2("wormholeCellv2"),
		WORMHOLE_CELL_INTERIOR("wormholeCellInterior"),
		WORMHOLE_CELL_GLOW("wormholeCellGlow2"),
		LEVEL_COMPLETE_HALO_GLOW("levelCompleteHaloGlow"),
		TUTORIAL_HAND("tutorialHand"),
		EMPTY_CELL("emptyCell"),
		CELL_FILLING("cellFilling"),
		HALO("halo"),
		STAR("star"),
		CHECKMARK("checkmark"),
		O("O2"),
		R("R2"),
		I("I2"),
		X("X2"),
		PLAY_IMAGE("playImage"),
		BUTTON_QUICK_PLAY("quickPlayButton"),
		BUTTON_QUICK_PLAY_BACKGROUND("quickPlayButtonBackground"),
		BUTTON_LEVELS("levelsButton"),
		BUTTON_STORE("storeButton"),
		BUTTON_SETTINGS("settingsButton"),
		HINT_IMAGE("hintImage"),
		STORE_IMAGE("storeImage"),
		LOCKED_IMAGE("locked"),
		UNLOCKED_IMAGE("unlocked"),
		WATCH_AD_IMAGE("watchAdIcon"),
		SETTINGS_IMAGE_BIG("settingsImageBig"),
		SOCIAL_IMAGE("socialImage"),
		CREDITS_IMAGE("creditsImage"),
		LANGUAGE_IMAGE("languageImage"),
		SLIDER("slider"),
		SLIDER_KNOB("sliderKnob"),
		SCROLLBAR_KNOB("scrollBarKnob"),
		STORE_CHECKMARK("storeCheckmark"),
		BUTTON_ACHIEVEMENTS("achievements"),
		BUTTON_ACHIEVEMENTS2("achievements2"),
		BUTTON_PRIVACY("privacyImage"),
		BUTTON_SOUND_ON("soundOn"),
		BUTTON_SOUND_OFF("soundOff"),
		BUTTON_MUSIC_ON("musicOn"),
		BUTTON_MUSIC_OFF("musicOff"),
		BUTTON_TOGGLE_ON("toggleButtonOn"),
		BUTTON_TOGGLE_OFF("toggleButtonOff"),
		TOOLTIP("tooltip"),
		BUTTON_LANDSCAPE("landscapeButton"),
		BUTTON_PORTRAIT("portraitButton"),
		BUTTON_CONTROLLER("controller"),
		BUTTON_YOUTUBE("youtube"),
		BUTTON_INSTAGRAM("instagram"),
		BUTTON_FACEBOOK("facebook"),
		BUTTON_TWITTER("twitter"),
		BUTTON_EMAIL("newsletter"),
		BUTTON_TIKTOK("tiktok"),
		BUTTON_DISCORD("discord"),
		LEVEL_BUTTON_SOLVED("levelButtonSolved"),
		LEVEL_BUTTON_UNSOLVED("levelButtonUnsolved"),
		BUTTON_CLOSE("closeButton"),
		ROUND_CORNER_20_PATCH("roundCorner20"),
		EMPTY_BUTTON_PATCH("emptyButton"),
		STROKE_BUTTON_DARK_INTERIOR_PATCH("strokeButtonDarkInterior"),
		STROKE_BUTTON_LIGHT_INTERIOR_PATCH("strokeButtonLightInterior"),
		BUTTON_LEFT_ARROW("leftArrow"),
		BUTTON_RIGHT_ARROW("rightArrow"),
		PAGE_DOT("pageDot");
		
		public String value;
		RegionName(String value) {
			this.value = value;
		}
	}
}
