/*
 * Builds the game's bitmap fonts from FreeType files and tracks the active I18NBundle, rebuilding
 * the locale-dependent fonts whenever the bundle's locale changes. The constructor bakes four
 * small fonts, one per script family, holding only the characters of the language names, so the
 * language menu can show every name whatever the current locale. loadFonts takes the bundle from
 * the game's asset manager. On the first call or a locale change, it swaps in the new bundle,
 * disposes the old general fonts, rebuilds their parameters and generator, and then notifies
 * listeners. loadFonts must run before the bundle or general fonts are read, since they are null
 * until then.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectSet;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.MyBundle;

import java.util.Locale;

public class LocalizationManager {
   private final String TAG = getClass().getSimpleName();
   /**
    * Pixel sizes passed to FreeType; initFontParameters scales them for Japanese and truncates the
    * result to int.
    */
   private final int BIG_FONT_SIZE = 103;
   private final int MEDIUM_FONT_SIZE = 60;
   private final int SMALL_FONT_SIZE = 40;
   /**
    * Outline width shared by the small, smallFontBoldGdpr and language-menu fonts.
    */
   private final float SMALL_AND_NUMBER_FONT_BORDER_WIDTH = 0.6f;

   private Orixo   myGame;
   /**
    * An ObjectSet keeps each listener once, so adding the same listener twice still gives one
    * onChange call per change.
    */
   private ObjectSet<LocalizationManagerListener> listeners;
   private I18NBundle myBundle;
   private BitmapFont largeFont;
   private BitmapFont mediumFont;
   private BitmapFont smallFont;
   private BitmapFont smallFontBoldGdpr;
   private FreeTypeFontParameter smallFontParameterBoldGdpr;
   /**
    * Language-menu fonts, built once in the constructor and freed only by disposeAllFonts, never
    * by disposeGeneralFonts.
    */
   private BitmapFont smallOthersLanguage;
   private BitmapFont smallKoreanLanguage;
   private BitmapFont smallChineseLanguage;
   private BitmapFont smallJapaneseLanguage;

   private FreeTypeFontParameter smallFontParameter;
   private FreeTypeFontParameter bigFontParameter;
   private FreeTypeFontParameter mediumFontParameter;
   /**
    * Kept open after loadFonts because the general fonts are incremental and rasterize new glyphs
    * from it on demand; it is disposed together with them.
    */
   private FreeTypeFontGenerator fontGenerator;

   public LocalizationManager(Orixo game){
      myGame = game;

      // The language-menu fonts do not depend on any bundle, so they can be built here before a
      // locale has been loaded.
      generateLanguageMenuFont();
      listeners = new ObjectSet<LocalizationManagerListener>();
   }

   /**
    * Languages the game offers, each with its name in its own script for the language menu and the
    * Locale used to load the matching bundle.
    */
   public enum SupportedLanguage {
      ENGLISH("English", Locale.ENGLISH),
      FRENCH("Français", Locale.FRENCH),
      SPANISH("Español", new Locale("es")),
      PORTUGUESE("Português", new Locale("pt")),
      ITALIAN("Italiano", Locale.ITALIAN),
      GERMAN("Deutsch", Locale.GERMAN),
      RUSSIAN("Русский", new Locale("ru")),
      POLISH("Polski", new Locale("pl")),
      TURKISH("Türkçe", new Locale("tr")),
      KOREAN("한국어", Locale.KOREAN),
      JAPANESE("日本語", Locale.JAPANESE),
      SIMPLIFIED_CHINESE("简体中文", Locale.SIMPLIFIED_CHINESE);

      private String displayText;
      private Locale locale;

      private SupportedLanguage(String displayText, Locale locale) {
         this.displayText = displayText;
         this.locale = locale;
      }

      public String getDisplayText() {
         return displayText;
      }

      public Locale getLocale() {
         return locale;
      }
   }

   /**
    * Called by loadFonts only after the bundle and all general fonts have been replaced, so
    * implementations can re-read text and font getters.
    */
   public interface LocalizationManagerListener{
      void onChange();
   }

   private void generateLanguageMenuFont() {
      FreeTypeFontParameter languageFontParameter = new FreeTypeFontParameter();
      languageFontParameter.size = SMALL_FONT_SIZE;
      languageFontParameter.borderWidth = SMALL_AND_NUMBER_FONT_BORDER_WIDTH;
      languageFontParameter.borderColor = languageFontParameter.color = Color.WHITE;
      languageFontParameter.minFilter = languageFontParameter.magFilter = TextureFilter.Linear;

      // Separate generators for the Latin/Cyrillic names and each Asian script
      FreeTypeFontGenerator generator_others = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Montserrat-Light.ttf"));
      FreeTypeFontGenerator generator_korean = new FreeTypeFontGenerator(Gdx.files.internal("fonts/NotoSansKR-Light-Compact.otf"));
      FreeTypeFontGenerator generator_simplifiedChinese = new FreeTypeFontGenerator(Gdx.files.internal("fonts/NotoSansSC-Light-Compact.otf"));
      FreeTypeFontGenerator generator_japanese = new FreeTypeFontGenerator(Gdx.files.internal("fonts/NotoSansJP-Light-Compact.otf"));

      // Language menu
      for (SupportedLanguage supportedLanguage : SupportedLanguage.values()) {
         // Latin and Cyrillic names are appended to the default character set, so one Montserrat
         // font covers all of them; the three Asian names are left to their own fonts.
         if(supportedLanguage != SupportedLanguage.KOREAN && supportedLanguage != SupportedLanguage.JAPANESE
               && supportedLanguage != SupportedLanguage.SIMPLIFIED_CHINESE)
            languageFontParameter.characters += supportedLanguage.displayText;
      }

      smallOthersLanguage = generator_others.generateFont(languageFontParameter);
      // The same parameter object is reused; each assignment replaces the character set, so each
      // Asian font bakes only the glyphs of its own name.
      languageFontParameter.characters = SupportedLanguage.KOREAN.displayText;
      smallKoreanLanguage = generator_korean.generateFont(languageFontParameter);
      languageFontParameter.characters = SupportedLanguage.SIMPLIFIED_CHINESE.displayText;
      smallChineseLanguage = generator_simplifiedChinese.generateFont(languageFontParameter);
      languageFontParameter.characters = SupportedLanguage.JAPANESE.displayText;
      smallJapaneseLanguage = generator_japanese.generateFont(languageFontParameter);

      // Dispose
      generator_others.dispose();
      generator_korean.dispose();
      generator_simplifiedChinese.dispose();
      generator_japanese.dispose();
   }

   /**
    * Rebuilds the four parameter objects for the current bundle, so myBundle must already be set.
    * Japanese gives big (int)(103*0.92)=94, medium (int)(60*0.92)=55 and small (int)(40*0.92)=36;
    * every other locale keeps 103, 60 and 40.
    */
   private void initFontParameters(){
      float fontScale = 1.0f;

      // Smaller font size for Japanese
      if(myBundle.getLocale().equals(SupportedLanguage.JAPANESE.getLocale())) {
         fontScale = 0.92f;
      }
      
      // ------------ BIG FONT --------------
      bigFontParameter = new FreeTypeFontParameter();
      bigFontParameter.size = (int) (BIG_FONT_SIZE * fontScale);
      bigFontParameter.color = Color.WHITE;
      bigFontParameter.minFilter = TextureFilter.Linear;
      bigFontParameter.magFilter = TextureFilter.Linear;
      // Incremental fonts rasterize glyphs as text needs them, so any script in the bundle works
      // without listing characters, but the generator must stay alive while the font is used.
      bigFontParameter.incremental = true;

      // ------------ MEDIUM FONT --------------
      mediumFontParameter = new FreeTypeFontParameter();
      mediumFontParameter.size = (int) (MEDIUM_FONT_SIZE * fontScale);
      mediumFontParameter.color = Color.WHITE;
      mediumFontParameter.minFilter = TextureFilter.Linear;
      mediumFontParameter.magFilter = TextureFilter.Linear;
      mediumFontParameter.incremental = true;

      // ------------ SMALL FONT --------------
      smallFontParameter = new FreeTypeFontParameter();
      smallFontParameter.size = (int) (SMALL_FONT_SIZE * fontScale);
      smallFontParameter.borderWidth = SMALL_AND_NUMBER_FONT_BORDER_WIDTH;
      smallFontParameter.color = Color.WHITE;
      smallFontParameter.borderColor = Color.WHITE;
      smallFontParameter.minFilter = TextureFilter.Linear;
      smallFontParameter.magFilter = TextureFilter.Linear;
      // Adds extra pixels between lines of wrapped small text.
      smallFontParameter.spaceY = 5;
      smallFontParameter.incremental = true;
      
      // ------------ SMALL FONTBOLD FONT --------------
      smallFontParameterBoldGdpr = new FreeTypeFontParameter();
      // Reuses the already scaled small size, so this font follows the Japanese reduction too;
      // unlike the small font, it keeps the default line spacing.
      smallFontParameterBoldGdpr.size = smallFontParameter.size;
      smallFontParameterBoldGdpr.borderWidth = SMALL_AND_NUMBER_FONT_BORDER_WIDTH;
      smallFontParameterBoldGdpr.color = Color.WHITE;
      smallFontParameterBoldGdpr.borderColor = Color.WHITE;
      smallFontParameterBoldGdpr.minFilter = TextureFilter.Linear;
      smallFontParameterBoldGdpr.magFilter = TextureFilter.Linear;
      smallFontParameterBoldGdpr.incremental = true;
   }

   // Regenerates the fonts only when the bundle's locale has changed
   public void loadFonts(Locale locale){
      // A non-null locale queues that locale's bundle and blocks until loading ends. Null reuses
      // whatever bundle the asset manager already holds, which must be loaded for the get below to
      // succeed.
      if(locale != null){
         myGame.assets.loadI18NBundle(locale);
         myGame.assets.manager.finishLoading();
      }

      // Records the requested locale, the device default and the previous bundle in the crash log
      // before any change is made.
      myGame.firebaseServices.crashLog(String.format("Locale: %s\tDefault Locale: %s\tAsset Manager finished loading: %s\tMyBundle: %s\t", locale, Locale.getDefault(), myGame.assets.manager.update(), myBundle));

      I18NBundle freshBundle = myGame.assets.manager.get(Assets.i18nBundle);

      // Fonts are rebuilt only on the first call or when the loaded bundle's locale differs;
      // loading the same locale again leaves fonts and listeners untouched.
      if(myBundle == null || !myBundle.getLocale().equals(freshBundle.getLocale())){
         myBundle = freshBundle;

         // The old generator and fonts are freed before new parameters are built, because
         // initFontParameters reads the new bundle's locale.
         disposeGeneralFonts();
         initFontParameters();

         // The bundle's FONT entry names the file under fonts/, letting each language choose a
         // typeface that covers its script.
         fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/"+(myBundle.get(MyBundle.FONT.value))));
         smallFont  = fontGenerator.generateFont(smallFontParameter);
         smallFontBoldGdpr = fontGenerator.generateFont(smallFontParameterBoldGdpr);
         mediumFont = fontGenerator.generateFont(mediumFontParameter);
         largeFont  = fontGenerator.generateFont(bigFontParameter);

         // With markup on, text drawn with these two fonts can carry color tags such as [RED]; the
         // large and smallFontBoldGdpr fonts do not parse them.
         smallFont.getData().markupEnabled = true;
         mediumFont.getData().markupEnabled = true;

         Gdx.app.log(TAG, "ON LOCALIZATION CHANGE.");
         // Listeners run only after every font is built, so they read consistent values from the
         // getters.
         for(LocalizationManagerListener listener : listeners){
            listener.onChange();
         }
      }
   }

   public void addListener(LocalizationManagerListener listener) {
      listeners.add(listener);
   }

   /**
    * Reloads without requesting a locale, using the bundle already held by the asset manager.
    */
   public void loadFonts() {
      myGame.firebaseServices.crashLog("Loading fonts from loadFonts method.");
      loadFonts(null);
   }

   public BitmapFont getLargeFont() {
      return largeFont;
   }

   public I18NBundle getBundle() {
      return myBundle;
   }

   public BitmapFont getMediumFont() {
      return mediumFont;
   }

   public BitmapFont getSmallFont() {
      return smallFont;
   }

   public BitmapFont getSmallFontBoldGdpr() {
      return smallFontBoldGdpr;
   }

   public BitmapFont getSmallOthersLanguage() {
      return smallOthersLanguage;
   }

   public BitmapFont getSmallKoreanLanguage() {
      return smallKoreanLanguage;
   }

   public BitmapFont getSmallChineseLanguage() {
      return smallChineseLanguage;
   }

   public BitmapFont getSmallJapaneseLanguage() {
      return smallJapaneseLanguage;
   }

   /**
    * Frees the generator and the four locale-dependent fonts but keeps the language-menu fonts;
    * loadFonts calls it before each rebuild.
    */
   public void disposeGeneralFonts(){
      if(fontGenerator != null) fontGenerator.dispose();
      if(smallFont != null) smallFont.dispose();
      if(smallFontBoldGdpr != null) smallFontBoldGdpr.dispose();
      if(mediumFont != null) mediumFont.dispose();
      if(largeFont != null)  largeFont.dispose();
   }

   /**
    * Frees everything, including the language-menu fonts, so no font from this instance can be
    * drawn afterwards.
    */
   public void disposeAllFonts(){
      if(fontGenerator != null) fontGenerator.dispose();
      if(smallFont != null) smallFont.dispose();
      if(smallFontBoldGdpr != null) smallFontBoldGdpr.dispose();
      if(mediumFont != null) mediumFont.dispose();
      if(largeFont != null) largeFont.dispose();
      if(smallOthersLanguage != null) smallOthersLanguage.dispose();
      if(smallKoreanLanguage != null) smallKoreanLanguage.dispose();
      if(smallJapaneseLanguage != null) smallJapaneseLanguage.dispose();
      if(smallChineseLanguage != null) smallChineseLanguage.dispose();
   }
}
