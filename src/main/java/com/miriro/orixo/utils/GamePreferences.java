/*
 * Keeps the game's settings, progress and purchase flags in a libGDX Preferences store and keeps
 * that store in step with a cloud copy. Each getter reads one key named by PreferenceEnum, with a
 * default, and each setter writes one key and then calls flush, which stamps the time, writes to
 * disk and, when cloud saving is on, may restart a half-second countdown. updateCloudSaveTimer
 * receives elapsed time from its caller and turns that countdown, or a five-minute timer, into a
 * PlatformServices.save of the JSON built by toMap. Incoming cloud bytes go through
 * loadPreferencesFromBytes, which merges them key by key, and mergeBytes merges two saved copies
 * before upload. Level states are also held in an in-memory map that savePlayerLevelStateMap
 * writes back.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.TimeUtils;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.components.PackInfo;
import com.miriro.orixo.enums.LegacyRateMeStatus;
import com.miriro.orixo.enums.PackType;
import com.miriro.orixo.library.RateMeFlowWindow;
import com.miriro.orixo.utils.services.PlatformServices;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An instance owns the Preferences handle, the level-state cache and both cloud countdowns. The
 * cache and the countdowns live only in memory, so they start over with each new instance, while
 * every key value lives in the store.
 */
public class GamePreferences {
    private static final String TAG = "GamePreferences";
    private Preferences preferences;
    private PlatformServices platformServices;
    /**
     * Keyed by level file name as built by AppSpecificUtils.getLevelFilename. After
     * resyncArrayMapsCache it holds an entry for every pack 1 to 9 and level 1 to 80. Edits reach
     * disk only through savePlayerLevelStateMap, and a resync replaces the whole object, so a
     * reference kept to an older map is no longer written.
     */
    private ArrayMap<String, AppSpecificUtils.LevelState> levelStateArrayMapCache;

    // AutoSaveCountdown
    private float autoSaveCountdown = 5 * 60; // 5min Auto-save to Cloud
    /**
     * Both countdowns are in seconds and only fall inside updateCloudSaveTimer. This one falls
     * only while userInitiatedStartCountingDown is set, and flush puts it back to 0.5 on each
     * qualifying change, so a burst of edits leads to one upload about half a second after the
     * last of them.
     */
    private float userInitiatedCloudSaveCountdown = 0.5f; // .5s After change, save to cloud, if applicable.
    /**
     * Set by flush on a final save and cleared when the upload starts. While it is set, even
     * non-final flushes restart the half-second countdown.
     */
    private boolean userInitiatedStartCountingDown = false;
    /**
     * Shared by preferencesToBytes and loadPreferencesFromBytes; the static mergeBytes has no
     * instance, so it builds its own Json.
     */
    Json json = new Json();

    /**
     * Each constant's value is the key string used both in the local store and in the JSON sent to
     * the cloud, and several differ from the constant name (LEVEL_STATES is stored as
     * levelsUnlocked, MUSIC_VOLUME as musicVolumeNew). Changing a value leaves earlier data under
     * the old key, where neither the getters, toMap nor the merge rules look for it.
     */
    public enum PreferenceEnum {
        TIMESTAMP("timestamp"),
        BACKGROUND_COLOR("backgroundColor"),
        MUSIC_VOLUME("musicVolumeNew"),
        SOUND_VOLUME("soundVolumeNew"),
        MUSIC_ENABLED("musicEnabledNew"),
        SOUND_ENABLED("soundEnabledNew"),
        LANGUAGE("language"),
        NUMBER_OF_HINTS("numberOfHints"),
        GAMESCREEN_BOTTOM_MENU_LOCKED("gamescreenBottomMenuLocked"),
        PLAY_TIME("playTime"),
        USER_SETTING_NOTIFICATIONS_ENABLED("notificationsEnabled"),
        LEVEL_STATES("levelsUnlocked"),
        IS_GAME_COMPLETE_MESSAGE_SHOWN("gameCompleteMessageShown"),
        LAST_PLAYED_LEVEL("lastPlayedLevel"),
        LAST_PLAYED_CLASSIC_LEVEL("lastPlayedClassicLevel"),
        LAST_PLAYED_WORMHOLE_LEVEL("lastPlayedWormholeLevel"),
        IS_FIRST_TIME_OPEN_APP("isFirstTimeOpenApp"),
        USER_SIGNED_OUT_EXPLICITLY("userSignedOutExplicitly"),
        USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW("userHasBeenRewardedSocialFollow"),
        GDPR_CONSENT_STATUS("gpdrConsentStatus"),
        LEGACY_RATE_ME_STATUS("rateMeFlowStatus"),
        RATE_ME_FLOW_STATUS("newRateMeFlowStatus"),
        RATE_ME_WINDOW_DISPLAYED_COUNT("rateMeWindowDisplayedCount"),
        REMOVE_ADS_POP_UP_SHOWN_ONCE("removeAdsPopUpShownOnce"),
        TIME_BEFORE_SHOWING_AD("timeBeforeShowingAd"),
        LEVELS_COUNT_BEFORE_SHOWING_AD("levelCompleteBeforeShowingAd"),
        ADVERTISE_POPUP_LAST_SHOWN_VERSION("advertisePopupLastShownVersion"),
        UNLIMITED_HINTS_ACTIVATED("unlimitedHintsActivated"),
        NO_ADS_ACTIVATED("noAdsActivated"),
        PAID_LEVEL_PACKS_STATES("paidLevelPacksStates");

        public String value;

        PreferenceEnum(String value) {
            this.value = value;
        }
    }

    // Constructor
    public GamePreferences(PlatformServices platformServices) {
        // platformServices is used only when updateCloudSaveTimer uploads a snapshot.
        this.platformServices = platformServices;
        // Opens or creates the store named Orixo. It must be assigned before resyncArrayMapsCache,
        // which reads the level states from it.
        preferences = Gdx.app.getPreferences("Orixo");

        // Leaves the cache non-null and complete after construction. It may already write to disk,
        // but since it flushes with isFinalSave false and no countdown is running yet, it does not
        // schedule a cloud upload.
        resyncArrayMapsCache();
    }

    public long getTimestamp() {
        // Zero means nothing has been saved yet. Every flush overwrites this with the current
        // time, and the merge methods compare it to choose the newer copy.
        return preferences.getLong(PreferenceEnum.TIMESTAMP.value, 0L);
    }

    public int getBackgroundColor() {
        return preferences.getInteger(PreferenceEnum.BACKGROUND_COLOR.value, 0);
    }

    public float getMusicVolume() {
        // Music and sound volumes both default to 0.66 when nothing is stored.
        return preferences.getFloat(PreferenceEnum.MUSIC_VOLUME.value, 0.66f);
    }

    public float getSoundVolume() {
        return preferences.getFloat(PreferenceEnum.SOUND_VOLUME.value, 0.66f);
    }

    public boolean isMusicEnabled() {
        return preferences.getBoolean(PreferenceEnum.MUSIC_ENABLED.value, true);
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean(PreferenceEnum.SOUND_ENABLED.value, true);
    }

    public int getNumberOfHints(){
        // The default is read from GlobalConstants on each call until a value is first stored, so
        // a changed player config changes what an unset hint count reports.
        return preferences.getInteger(PreferenceEnum.NUMBER_OF_HINTS.value, GlobalConstants.getInstance().playerConfig.getNumberOfHintsDefault());
    }

    public LegacyRateMeStatus getLegacyRateMeStatus(){
        // Any stored text that matches none of LATER, RATED or NEVER, including a missing key,
        // maps to NONE, so this getter does not throw on unknown values.
        String status = preferences.getString(PreferenceEnum.LEGACY_RATE_ME_STATUS.value, LegacyRateMeStatus.NONE.value);
        if (LegacyRateMeStatus.LATER.value.equals(status)){
            return LegacyRateMeStatus.LATER;
        }else if (LegacyRateMeStatus.RATED.value.equals(status)){
            return LegacyRateMeStatus.RATED;
        }else if (LegacyRateMeStatus.NEVER.value.equals(status)){
            return LegacyRateMeStatus.NEVER;
        }else{
            return LegacyRateMeStatus.NONE;
        }
    }

    public RateMeFlowWindow.RateMeFlowStatus getRateMeFlowStatus(){
        String status = preferences.getString(PreferenceEnum.RATE_ME_FLOW_STATUS.value, RateMeFlowWindow.RateMeFlowStatus.NONE.name());
        // valueOf needs the stored text to equal a constant's name exactly. That holds for values
        // written by setRateMeFlowStatus, which stores name(); any other text makes valueOf throw
        // IllegalArgumentException.
        return RateMeFlowWindow.RateMeFlowStatus.valueOf(status);
    }

    public float getPlayTime(){
        return preferences.getFloat(PreferenceEnum.PLAY_TIME.value, 0);
    }

    public int getRateMeWindowDisplayedCount(){
        return preferences.getInteger(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, 0);
    }

    public int getLevelsCountBeforeShowingAds(){
        // Like the ad time interval below, the default comes from the interstitial ad config
        // whenever no value is stored.
        return preferences.getInteger(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval());
    }

    public float getTimeBeforeShowingAds(){
        return preferences.getFloat(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval());
    }

    public boolean isUnlimitedHintsActivated() {
        return preferences.getBoolean(PreferenceEnum.UNLIMITED_HINTS_ACTIVATED.value, false);
    }

    public boolean isNoAdsActivated() {
        return preferences.getBoolean(PreferenceEnum.NO_ADS_ACTIVATED.value, false);
    }

    public boolean isRemoveAdsPopUpShownOnce(){
        return preferences.getBoolean(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, false);
    }

    public boolean isGameScreenBottomMenuLocked() {
        return preferences.getBoolean(PreferenceEnum.GAMESCREEN_BOTTOM_MENU_LOCKED.value, false);
    }

    public String getLanguage() {
        // Null rather than an empty string when no language has been stored.
        return preferences.getString(PreferenceEnum.LANGUAGE.value, null);
    }

    public ArrayMap<String, AppSpecificUtils.LevelState> getLevelStatesMap(){
        // Returns the live cache, not a copy. Callers change level states in place and then call
        // savePlayerLevelStateMap to persist them.
        return levelStateArrayMapCache;
    }

    public String getLastPlayedLevel(){
        // The stored name goes through processLastPlayedLevel on every read, so callers never get
        // an out-of-range pack or level even if the stored text has one.
        return processLastPlayedLevel(preferences.getString(PreferenceEnum.LAST_PLAYED_LEVEL.value, ""));
    }

    public String getLastPlayedClassicLevel(){
        return processLastPlayedLevel(preferences.getString(PreferenceEnum.LAST_PLAYED_CLASSIC_LEVEL.value, ""));
    }

    public String getLastPlayedWormholeLevel(){
        return processLastPlayedLevel(preferences.getString(PreferenceEnum.LAST_PLAYED_WORMHOLE_LEVEL.value, ""));
    }

    /**
     * Parses the pack and level from the file name and rebuilds the name with the level clamped to
     * 1..80 and the pack clamped to 1..5 for CLASSIC packs, or 6..9 for any other pack type. For
     * example, a CLASSIC pack with id 7 becomes pack 5 and level 95 becomes level 80, while a
     * non-classic pack with id 2 becomes pack 6. Null or empty input is returned unchanged.
     */
    private String processLastPlayedLevel(String lastPlayedLevel){
        // Validate Data.
        if (lastPlayedLevel != null && !lastPlayedLevel.isEmpty()){
            int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(lastPlayedLevel);
            PackInfo packInfo = AppSpecificUtils.getPackFromLevelFileName(lastPlayedLevel);

            // ensure level number is valid
            levelNumber = MathUtils.clamp(levelNumber, 1, 80);
            int packId;
            // The parsed pack type chooses which range applies, so the type is read before the id
            // is clamped.
            if (packInfo.getPackType() == PackType.CLASSIC) {
                packId = MathUtils.clamp(packInfo.getIdAsInt(), 1, 5);
            }else{
                packId = MathUtils.clamp(packInfo.getIdAsInt(), 6, 9);
            }
            lastPlayedLevel = AppSpecificUtils.getLevelFilename(String.valueOf(packId), String.valueOf(levelNumber));
        }

        return lastPlayedLevel;
    }

    public boolean isUserSettingNotificationEnabled() {
        return preferences.getBoolean(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, true);
    }

    public boolean isFirstTimeOpenApp(){
        // Defaults to true. When copies are merged on load the flag is OR-ed, so true on either
        // side stays true.
        return preferences.getBoolean(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, true);
    }

    public boolean isGameCompleteMessageShown(){
        return preferences.getBoolean(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, false);
    }

    public boolean isUserSignedOutExplicitly(){
        return preferences.getBoolean(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, false);
    }

    public boolean hasUserBeenRewardedSocialFollow() {
        return preferences.getBoolean(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value, false);
    }

    private String getLevelStates() {
        // Raw serialized form read by resyncArrayMapsCache and toMap. The in-memory cache can be
        // ahead of it until savePlayerLevelStateMap runs.
        return preferences.getString(PreferenceEnum.LEVEL_STATES.value, "");
    }

    public String getPaidPacksStates() {
        // Serialized pack purchase data. When both copies hold it,
        // AppSpecificUtils.mergePaidPackStates combines it on load.
        return preferences.getString(PreferenceEnum.PAID_LEVEL_PACKS_STATES.value, "");
    }

    public String getGdprConsentStatus() {
        return preferences.getString(PreferenceEnum.GDPR_CONSENT_STATUS.value, "");
    }

    public String getAdvertisePopupLastShownVersion() {
        return preferences.getString(PreferenceEnum.ADVERTISE_POPUP_LAST_SHOWN_VERSION.value, "");
    }

    // ################################ TO MAP ##############################################
    public Map<String, Object> toMap(){
        // Builds the snapshot that is uploaded and merged. Values come through the getters, so
        // they carry the same normalization as reads: last played levels are clamped, the legacy
        // rate status is reduced to a known value and the rate flow status is written as its name.
        Map<String, Object> map = new HashMap<>();
        map.put(PreferenceEnum.TIMESTAMP.value, getTimestamp());
        map.put(PreferenceEnum.BACKGROUND_COLOR.value, getBackgroundColor());
        map.put(PreferenceEnum.MUSIC_VOLUME.value, getMusicVolume());
        map.put(PreferenceEnum.SOUND_VOLUME.value, getSoundVolume());
        map.put(PreferenceEnum.MUSIC_ENABLED.value, isMusicEnabled());
        map.put(PreferenceEnum.SOUND_ENABLED.value, isSoundEnabled());
        map.put(PreferenceEnum.LANGUAGE.value, getLanguage());
        map.put(PreferenceEnum.NUMBER_OF_HINTS.value, getNumberOfHints());
        map.put(PreferenceEnum.PLAY_TIME.value, getPlayTime());
        map.put(PreferenceEnum.GAMESCREEN_BOTTOM_MENU_LOCKED.value, isGameScreenBottomMenuLocked());
        map.put(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, isUserSettingNotificationEnabled());
        // The stored string, not the cache, so cache edits that were not yet saved are left out of
        // the snapshot.
        map.put(PreferenceEnum.LEVEL_STATES.value, getLevelStates());
        map.put(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, isGameCompleteMessageShown());
        map.put(PreferenceEnum.LAST_PLAYED_LEVEL.value, getLastPlayedLevel());
        map.put(PreferenceEnum.LAST_PLAYED_CLASSIC_LEVEL.value, getLastPlayedClassicLevel());
        map.put(PreferenceEnum.LAST_PLAYED_WORMHOLE_LEVEL.value, getLastPlayedWormholeLevel());
        map.put(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, isFirstTimeOpenApp());
        map.put(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, isUserSignedOutExplicitly());
        map.put(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value, hasUserBeenRewardedSocialFollow());
        map.put(PreferenceEnum.UNLIMITED_HINTS_ACTIVATED.value, isUnlimitedHintsActivated());
        map.put(PreferenceEnum.NO_ADS_ACTIVATED.value, isNoAdsActivated());
        map.put(PreferenceEnum.PAID_LEVEL_PACKS_STATES.value, getPaidPacksStates());
        map.put(PreferenceEnum.GDPR_CONSENT_STATUS.value, getGdprConsentStatus());
        map.put(PreferenceEnum.ADVERTISE_POPUP_LAST_SHOWN_VERSION.value, getAdvertisePopupLastShownVersion());
        map.put(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, isRemoveAdsPopUpShownOnce());
        map.put(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, getTimeBeforeShowingAds());
        map.put(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, getLevelsCountBeforeShowingAds());
        // Enums go in as their strings, in the same form the setters store, so a map written back
        // by preferences.put is read correctly by the getters.
        map.put(PreferenceEnum.LEGACY_RATE_ME_STATUS.value, getLegacyRateMeStatus().value);
        map.put(PreferenceEnum.RATE_ME_FLOW_STATUS.value, getRateMeFlowStatus().name());
        map.put(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, getRateMeWindowDisplayedCount());

        // Safety Step: The getters fall back to defaults for keys that were never stored.
        // Only keep values that are present in preferences already.
        Map<String, ?> localPreferences = preferences.get();
        ArrayList<String> keysToRemove = new ArrayList<>();

        // Keys are collected first and removed afterwards, because removing from map while
        // iterating its keySet would throw ConcurrentModificationException.
        for(String key : map.keySet()){
            if (!localPreferences.containsKey(key)){
                keysToRemove.add(key);
            }
        }

        for(String key : keysToRemove){
            map.remove(key);
        }

        return map;
    }

    // ############################### SAVE VALUE METHODS ####################################

    public void setMusicVolume(float volume) {
        // Setters like this one flush with isFinalSave false. The value is written to disk at
        // once, but it only restarts a cloud countdown that is already running; otherwise it goes
        // up with the next five-minute autosave.
        preferences.putFloat(PreferenceEnum.MUSIC_VOLUME.value, volume);
        flush(false);
    }

    public void setSoundVolume(float volume) {
        preferences.putFloat(PreferenceEnum.SOUND_VOLUME.value, volume);
        flush(false);
    }

    public void setMusicEnabled(boolean musicEnabled) {
        preferences.putBoolean(PreferenceEnum.MUSIC_ENABLED.value, musicEnabled);
        flush(false);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        preferences.putBoolean(PreferenceEnum.SOUND_ENABLED.value, soundEnabled);
        flush(false);
    }

    public void setLanguage(String language) {
        preferences.putString(PreferenceEnum.LANGUAGE.value, language);
        flush(false);
    }

    public void setNumberOfHints(int newNumberOfHints) {
        // A rise in hints flushes as final, so with cloud saving on the new count is uploaded
        // within about half a second; a drop or no change uses a non-final flush. Example: going
        // from 3 to 5 starts the countdown, going from 5 to 4 does not.
        if (newNumberOfHints > getNumberOfHints()){
            preferences.putInteger(PreferenceEnum.NUMBER_OF_HINTS.value, newNumberOfHints);
            flush(true);
        }else{
            preferences.putInteger(PreferenceEnum.NUMBER_OF_HINTS.value, newNumberOfHints);
            flush(false);
        }

    }

    public void setTimeBeforeShowingAds(float timeInSeconds){
        preferences.putFloat(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value, timeInSeconds);
        flush(false);
    }

    public void setLevelCountBeforeShowingAds(int levelCount){
        preferences.putInteger(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value, levelCount);
        flush(false);
    }

    public void setUnlimitedHintsActivated(boolean isUnlimitedHintsActivated) {
        preferences.putBoolean(PreferenceEnum.UNLIMITED_HINTS_ACTIVATED.value, isUnlimitedHintsActivated);
        // The no-argument flush is a final save, so this setter, setNoAdsActivated and
        // setPaidPacksState all schedule an upload at once when cloud saving is on.
        flush();
    }

    public void setNoAdsActivated(boolean isNoAdsActivated) {
        preferences.putBoolean(PreferenceEnum.NO_ADS_ACTIVATED.value, isNoAdsActivated);
        flush();
    }

    public void setPaidPacksState(String paidPacksStates){
        preferences.putString(PreferenceEnum.PAID_LEVEL_PACKS_STATES.value, paidPacksStates);
        flush();
    }

    public void setRemoveAdsPopUpShownOnce(boolean popupShownOnce){
        preferences.putBoolean(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value, popupShownOnce);
        flush(false);
    }

    public void setGameScreenBottomMenuLocked(boolean locked) {
        preferences.putBoolean(PreferenceEnum.GAMESCREEN_BOTTOM_MENU_LOCKED.value, locked);
        flush(false);
    }

    public void setUserSettingNotificationEnabled(boolean isNotificationEnabled) {
        preferences.putBoolean(PreferenceEnum.USER_SETTING_NOTIFICATIONS_ENABLED.value, isNotificationEnabled);
        flush(false);
    }

    public void setIsGameCompleteMessageShown(boolean shown){
        preferences.putBoolean(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value, shown);
        flush(false);
    }

    public void setIsFirstTimeOpenApp(boolean firstTimeOpenApp){
        preferences.putBoolean(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value, firstTimeOpenApp);
        flush(false);
    }

    public void setRateMeWindowDisplayedCount(int displayedCount){
        preferences.putInteger(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value, displayedCount);
        // Final flush, so the count is scheduled for upload. mergePreferenceMapsOnSave keeps the
        // larger count when two copies meet.
        flush(true);
    }

    public void setIsUserSignedOutExplicitly(boolean isUserSignedOutExplicitly){
        preferences.putBoolean(PreferenceEnum.USER_SIGNED_OUT_EXPLICITLY.value, isUserSignedOutExplicitly);
        flush(false);
    }

    public void savePlayerLevelStateMap(boolean isFinal){
        // Save cached levelstateMap to preferences and attempt cloud save.
        preferences.putString(PreferenceEnum.LEVEL_STATES.value, AppSpecificUtils.levelStatesToString(levelStateArrayMapCache));
        flush(isFinal);
    }

    public void setLastPlayedLevel(String levelFileName){
        // Validate Data.
        if (levelFileName != null && !levelFileName.isEmpty()){

            int levelNumber = AppSpecificUtils.getLevelFromLevelFileName(levelFileName);
            PackInfo packInfo = AppSpecificUtils.getPackFromLevelFileName(levelFileName);

            // ensure level number is valid
            levelNumber = MathUtils.clamp(levelNumber, 1, 80);
            int packId;
            if (packInfo.getPackType() == PackType.CLASSIC) {
                packId = MathUtils.clamp(packInfo.getIdAsInt(), 1, 5);
            }else{
                packId = MathUtils.clamp(packInfo.getIdAsInt(), 6, 9);
            }

            preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, AppSpecificUtils.getLevelFilename(String.valueOf(packId), String.valueOf(levelNumber)));

            if (packInfo.getPackType() == PackType.CLASSIC){
                preferences.putString(PreferenceEnum.LAST_PLAYED_CLASSIC_LEVEL.value, AppSpecificUtils.getLevelFilename(String.valueOf(packId), String.valueOf(levelNumber)));
            }else{
                preferences.putString(PreferenceEnum.LAST_PLAYED_WORMHOLE_LEVEL.value, AppSpecificUtils.getLevelFilename(String.valueOf(packId), String.valueOf(levelNumber)));
            }
        }else{
            // A null or empty name clears only the general key; the classic and wormhole keys keep
            // their last values.
            preferences.putString(PreferenceEnum.LAST_PLAYED_LEVEL.value, "");
        }

        flush(false);
    }

    public void setLegacyRateMeStatus(LegacyRateMeStatus status){
        // Stores value rather than name(), matching the comparisons in getLegacyRateMeStatus.
        preferences.putString(PreferenceEnum.LEGACY_RATE_ME_STATUS.value, status.value);
        flush(true);
    }

    public void setRateMeFlowStatus(RateMeFlowWindow.RateMeFlowStatus status){
        preferences.putString(PreferenceEnum.RATE_ME_FLOW_STATUS.value, status.name());
        flush(true);
    }

    public void setPlayTime(float timeAsSeconds){
        preferences.putFloat(PreferenceEnum.PLAY_TIME.value, timeAsSeconds);
        flush(false);
    }

    public void setGdprConsentStatus(String status){
        preferences.putString(PreferenceEnum.GDPR_CONSENT_STATUS.value, status);
        flush(false);
    }

    // #################################### Save Cloud/Local Logic ########################################

    private void updateTimestamp() {
        // TimeUtils.millis, so the stamp records when any key was last written locally, and the
        // merges treat the larger stamp as the newer copy.
        preferences.putLong(PreferenceEnum.TIMESTAMP.value, TimeUtils.millis());
    }

    private void flush() {
        flush(true);
    }

    /**
     * Updates the timestamp and writes to disk first. Then, only when cloud saving is enabled, it
     * restarts the half-second countdown if this save is final or a countdown is already running.
     * Example: a final save at 0 s and a volume change at 0.3 s both reset it, so the upload
     * happens about 0.8 s after the first change, on the first updateCloudSaveTimer call where the
     * countdown drops below zero.
     */
    private void flush(boolean isFinalSave) {
        updateTimestamp();
        preferences.flush();
        if (Orixo.isCloudSavingEnabled()) {
            if (isFinalSave || userInitiatedStartCountingDown) {
                // Reset user_initiated_cloud_save. Executed on every change.
                System.out.println("Save to cloud countdown timer reset.");
                userInitiatedCloudSaveCountdown = 0.5f;
                userInitiatedStartCountingDown = true;
            }
        }
    }

    /**
     * Rebuilds the cache from the stored string, then adds UNSOLVED for any of the 720 names
     * (packs 1 to 9, levels 1 to 80) that are missing, keeping existing entries. If anything was
     * added, the cache is written back with a non-final flush. It runs at construction and after
     * every cloud load that writes data, so the cache follows the stored level states.
     */
    private void resyncArrayMapsCache(){
        // getLevelStates falls back to an empty string when the key is missing, so the else branch
        // covers a first run.
        if (this.getLevelStates() != null && !this.getLevelStates().isEmpty()){
            Gdx.app.log(TAG, "level state preferences found, initializing map cache to preferences data.");
            levelStateArrayMapCache = AppSpecificUtils.levelStatesFromString(this.getLevelStates());
        }else{
            // No level state listed in preferences file.
            Gdx.app.log(TAG, "No level state preferences found, initializing map cache to default.");
            // If no level states in preference, initialise levelStateArrayMapCache to fresh map with default values.
            levelStateArrayMapCache = new ArrayMap<>();
        }

        // Sanity checking and populating defaults.
        // Rather than assume the number of levels in each pack and expected level state value of the first n levels,
        // Just cycle through each pack and each level for each pack. Level State defaults should be unsolved.

        boolean modified = false;
        for (int pack = 1; pack <= 9; pack++){
            for (int level = 1; level <= 80; level++){
                String filename = AppSpecificUtils.getLevelFilename(String.valueOf(pack), String.valueOf(level));
                // A null result means there is no entry for this name. An entry that is already
                // present, solved or not, is left as it is.
                if (levelStateArrayMapCache.get(filename) == null){
                    levelStateArrayMapCache.put(filename, AppSpecificUtils.LevelState.UNSOLVED);
                    modified = true;
                }
            }
        }

        if (modified){
            Gdx.app.log(TAG, "Level Map added default values. Either first time run or app update with new levels added. Requires save.");
            // Non-final, so filling in defaults on a first run or for a wider level range does not
            // start a cloud upload by itself.
            savePlayerLevelStateMap(false);
        }
    }

    // ###################### CLOUD SAVE HELPER METHODS ################################
    private byte[] preferencesToBytes(){
        // String.getBytes uses the platform default charset, which matches the new String(data)
        // calls in loadPreferencesFromBytes and mergeBytes.
        return json.toJson(this.toMap()).getBytes();
    }

    /**
     * Applies a cloud copy to the local store; null, empty or whitespace-only data is ignored.
     * Cloud data without a timestamp is dropped. If the local store has no timestamp, the cloud
     * keys are written over the local ones. Otherwise the result of mergePreferenceMapsOnLoad is
     * written. Each writing path calls preferences.flush directly rather than flush(), so the
     * merged timestamp is kept and no countdown starts; it then resyncs the cache, which may still
     * flush through flush(false) if defaults were added.
     */
    public void loadPreferencesFromBytes(byte[] data){
        try {
            if (data != null && data.length != 0 && !new String(data).trim().equals("")) {
                System.out.println("Loading preferences from byte: " + new String(data));
                HashMap<String, Object> cloudSavePreferencesMap = json.fromJson(HashMap.class, new String(data));

                if (cloudSavePreferencesMap.get(PreferenceEnum.TIMESTAMP.value) == null) {
                    System.out.println("Cloud data is invalid, keep local version.");
                    /*
                     * Cloud file does not have Preferences Data. Do Nothing as local.prefs already exists.
                     */
                    return;
                } else if (preferences.get().get(PreferenceEnum.TIMESTAMP.value) == null) {
                    System.out.println("Cloud data is valid and local version isn't, set preferences to cloud data.");
                    /*
                     * Prefs not found but Cloud File exists. Use Cloud.
                     */
                    preferences.put(cloudSavePreferencesMap);
                    preferences.flush();
                    resyncArrayMapsCache();
                    return;
                } else {
                    System.out.println("Cloud data and local version are both valid, set preferences to union of both.");
                    /*
                     * Prefs found and Cloud File exists. Use UNION.
                     */
                    preferences.put(unionWith(cloudSavePreferencesMap));
                    preferences.flush();
                    resyncArrayMapsCache();
                    return;
                }
            }
        }catch (NullPointerException e){
            System.out.println("Error during load of preferences from bytes: " + e.getMessage());
        }
    }

    /**
     * The local snapshot from toMap is passed as the first map, so local data wins when the
     * timestamps are equal. The cast holds because toMap builds a HashMap.
     */
    private Map<String, Object> unionWith(HashMap<String, Object> sourcePreferencesMap) {
        System.out.println("Merging preferences with cloud save.");
        return mergePreferenceMapsOnLoad((HashMap<String, Object>) this.toMap(), sourcePreferencesMap);
    }

    /* Merge local save with cloud data.
     * Keys present in only one of the maps are kept.
     * For keys present in both, the most recent save wins, except for lifetime data,
     * which is combined (union, max or min depending on the key).
     */
    public static Map<String, Object> mergePreferenceMapsOnLoad(HashMap<String, Object> parsedPreferencesA, HashMap<String, Object> parsedPreferencesB){
        // Both maps must hold a timestamp, because a missing one makes the long cast unbox null
        // and throw NullPointerException. Every combined key present in both maps must also hold
        // the type it is cast to. The returned map is the newer input itself, changed in place,
        // not a new map.
        HashMap<String, Object> finalMap;

        PreferenceEnum timestampKey = PreferenceEnum.TIMESTAMP;

        // Strictly less than, so equal stamps keep A. Example: A at 1000 and B at 2000 makes B the
        // base; both at 2000 keeps A.
        if ((long) parsedPreferencesA.get(timestampKey.value) < (long)parsedPreferencesB.get(timestampKey.value)){
            // Cloud is more recent
            System.out.println("Cloud data is more recent.");
            finalMap = parsedPreferencesB;
        }else{
            // PP_Data is more recent or both are equal since A has priority
            System.out.println("Local data is more recent.");
            finalMap = parsedPreferencesA;
        }

        // Keys found in both maps. The two loops below copy every key found in only one map, so
        // the older copy's extra keys survive; putting the base map's own unique keys again
        // changes nothing.
        Set<String> commonKeys = new HashSet<>(parsedPreferencesA.keySet());
        commonKeys.retainAll(parsedPreferencesB.keySet());


        // add missing keys from parsedPreferencesA
        for (Map.Entry<String, Object> entry : parsedPreferencesA.entrySet()){
            if (!commonKeys.contains(entry.getKey())){
                finalMap.put(entry.getKey(), entry.getValue());
            }
        }

        // add missing keys from parsedPreferencesB
        for(Map.Entry<String, Object> entry : parsedPreferencesB.entrySet()){
            if (!commonKeys.contains(entry.getKey())){
                finalMap.put(entry.getKey(), entry.getValue());
            }
        }


        // A common key that is not listed below keeps the newer copy's value already in the base
        // map. Example: hints of 3 locally and 7 in the cloud give 7, an ad time of 40 locally and
        // 120 in the cloud gives 40, and a no-ads flag that is true on either side stays true.
        for(String key : commonKeys){
            if (key.equals(PreferenceEnum.LEVEL_STATES.value)){
                finalMap.put(key, AppSpecificUtils.mergeLevelStates((String) parsedPreferencesA.get(key), (String) parsedPreferencesB.get(key)));
                // Completed a level in pack as guest or signed in user that was not signed in during last cloud save.
            }else if (key.equals(PreferenceEnum.NO_ADS_ACTIVATED.value)) {
                // remove ads. True Union.
                finalMap.put(key, (boolean)parsedPreferencesA.get(key) ||
                        (boolean)parsedPreferencesB.get(key));
            }else if (key.equals(PreferenceEnum.PAID_LEVEL_PACKS_STATES.value)){
                // Purchased a paid pack as guest or signed in user that was not signed in during last cloud save.
                finalMap.put(key, AppSpecificUtils.mergePaidPackStates((String)parsedPreferencesA.get(key), (String)parsedPreferencesB.get(key)));
            }else if (key.equals(PreferenceEnum.NUMBER_OF_HINTS.value)){
                // Has used hints as guest or signed in user that was not signed in during last cloud save and no restores were issued.
                finalMap.put(key, Math.max((int)parsedPreferencesA.get(key), (int)parsedPreferencesB.get(key)));
            }else if (key.equals(PreferenceEnum.UNLIMITED_HINTS_ACTIVATED.value)){
                // Bought Unlimited hints as guest or signed in user that was not signed in during last cloud save. True Union
                finalMap.put(key, (boolean)parsedPreferencesA.get(key) ||
                        (boolean)parsedPreferencesB.get(key));
            }else if (key.equals(PreferenceEnum.TIME_BEFORE_SHOWING_AD.value)){
                // As guest or signed in user that was not signed in during last cloud save, the countdown to next ad was carried on. Min Union
                finalMap.put(key, Math.min((float)parsedPreferencesA.get(key), (float)parsedPreferencesB.get(key)));
            }else if (key.equals(PreferenceEnum.LEVELS_COUNT_BEFORE_SHOWING_AD.value)){
                // As guest or signed in user that was not signed in during last cloud save, the countdown to next ad was carried on. Min Union
                finalMap.put(key, Math.min((int)parsedPreferencesA.get(key), (int)parsedPreferencesB.get(key)));
            }else if (key.equals(PreferenceEnum.REMOVE_ADS_POP_UP_SHOWN_ONCE.value)){
                // As guest or signed out user that was not signed in during last cloud save, the ad_pop_up might have been shown. True Union.
                finalMap.put(key, (boolean)parsedPreferencesA.get(key) ||
                        (boolean)parsedPreferencesB.get(key));
            }else if (key.equals(PreferenceEnum.USER_HAS_BEEN_REWARDED_SOCIAL_FOLLOW.value)){
                // As guest or signed out user that was not signed in during last cloud save. True Union.
                finalMap.put(key, (boolean)parsedPreferencesA.get(key) ||
                        (boolean)parsedPreferencesB.get(key));
            }else if (key.equals(PreferenceEnum.IS_FIRST_TIME_OPEN_APP.value)){
                // As guest or signed out user that was not signed in during last cloud save. True Union.
                finalMap.put(key, (boolean)parsedPreferencesA.get(key) ||
                        (boolean)parsedPreferencesB.get(key));
            }else if (key.equals(PreferenceEnum.PLAY_TIME.value)){
                // Play time keeps the larger of the two totals rather than adding them.
                finalMap.put(key, Math.max((float)parsedPreferencesA.get(key), (float)parsedPreferencesB.get(key)));
            }else if (key.equals(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value)) {
                // As guest or signed out user that was not signed in during last cloud save. True Union.
                finalMap.put(key, (boolean)parsedPreferencesA.get(key) || (boolean)parsedPreferencesB.get(key));
            }
        }

        return finalMap;
    }

    /* Merge local save with cloud data before saving.
     * Keys present in only one of the maps are kept.
     * For keys present in both, the most recent save wins, except for level states,
     * the rate me window count and the game complete message flag, which are combined.
     */
    public static Map<String, Object> mergePreferenceMapsOnSave(HashMap<String, Object> parsedPreferencesA, HashMap<String, Object> parsedPreferencesB){
        // Unlike the load merge, hints, purchase flags, pack states and ad counters are not
        // combined here, so for those keys the newer copy's value goes through unchanged. The
        // preconditions are the same: both maps need a timestamp, and the newer input map is
        // returned, changed in place.
        HashMap<String, Object> finalMap;

        PreferenceEnum timestampKey = PreferenceEnum.TIMESTAMP;

        if ((long) parsedPreferencesA.get(timestampKey.value) < (long)parsedPreferencesB.get(timestampKey.value)){
            // Cloud is more recent
            System.out.println("Cloud data is more recent.");
            finalMap = parsedPreferencesB;
        }else{
            // PP_Data is more recent or both are equal since A has priority
            System.out.println("Local data is more recent.");
            finalMap = parsedPreferencesA;
        }

        Set<String> commonKeys = new HashSet<>(parsedPreferencesA.keySet());
        commonKeys.retainAll(parsedPreferencesB.keySet());

        // add missing keys from parsedPreferencesA
        for (Map.Entry<String, Object> entry : parsedPreferencesA.entrySet()){
            if (!commonKeys.contains(entry.getKey())){
                finalMap.put(entry.getKey(), entry.getValue());
            }
        }

        // add missing keys from parsedPreferencesB
        for(Map.Entry<String, Object> entry : parsedPreferencesB.entrySet()){
            if (!commonKeys.contains(entry.getKey())){
                finalMap.put(entry.getKey(), entry.getValue());
            }
        }


        for(String key : commonKeys){
            if (key.equals(PreferenceEnum.LEVEL_STATES.value)){
                finalMap.put(key, AppSpecificUtils.mergeLevelStates((String) parsedPreferencesA.get(key), (String) parsedPreferencesB.get(key)));
                // Completed a level in pack as guest or signed in user that was not signed in during last cloud save.
            }else if (key.equals(PreferenceEnum.RATE_ME_WINDOW_DISPLAYED_COUNT.value)){
                // Example: counts of 2 and 3 give 3, whichever copy is newer.
                finalMap.put(key, Math.max((int)parsedPreferencesA.get(key), (int)parsedPreferencesB.get(key)));
            }else if (key.equals(PreferenceEnum.IS_GAME_COMPLETE_MESSAGE_SHOWN.value)){
                // As guest or signed out user that was not signed in during last cloud save. True Union.
                finalMap.put(key, (boolean)parsedPreferencesA.get(key) || (boolean)parsedPreferencesB.get(key));
            }
        }

        return finalMap;
    }


    // Merges two serialized preference maps; returns null if neither contains a timestamp.
    public static byte[] mergeBytes(byte[] data1, byte[] data2){
        // Null, empty or blank input becomes an empty map, which has no timestamp. A side without
        // a timestamp is dropped and the other side is serialized again without merging, so
        // mergePreferenceMapsOnSave only runs when both timestamps exist, as it requires.
        System.out.println("Merging bytes array.");
        Json json = new Json();

        HashMap<String, Object> parsedPreferencesA;
        if (data1 != null && data1.length != 0 && !new String(data1).trim().equals("")) {
            parsedPreferencesA = json.fromJson(HashMap.class, new String(data1));
        }else{
            parsedPreferencesA = new HashMap<>();
        }

        HashMap<String, Object> parsedPreferencesB;
        if (data2 != null && data2.length != 0 && !new String(data2).trim().equals("")) {
            parsedPreferencesB = json.fromJson(HashMap.class, new String(data2));
        }else{
            parsedPreferencesB = new HashMap<>();
        }

        // Check for Default / Blank Array
        if(parsedPreferencesA.get(PreferenceEnum.TIMESTAMP.value) == null && parsedPreferencesB.get(PreferenceEnum.TIMESTAMP.value) == null){
            System.out.println("Both arrays are invalid, returning null.");
            return null;
        }else if(parsedPreferencesA.get(PreferenceEnum.TIMESTAMP.value) == null){
            System.out.println("Byte array A is invalid, returning array B.");
            return json.toJson(parsedPreferencesB).getBytes();
        }else if(parsedPreferencesB.get(PreferenceEnum.TIMESTAMP.value) == null) {
            System.out.println("Byte array B is invalid, returning array A.");
            return json.toJson(parsedPreferencesA).getBytes();
        }else{
            System.out.println("Both Byte arrays are valid, returning union.");
            // data1 becomes map A, so data1 wins when the two timestamps are equal.
            return json.toJson(mergePreferenceMapsOnSave(parsedPreferencesA, parsedPreferencesB)).getBytes();
        }
    }

    /**
     * Takes elapsed time in seconds. The autosave countdown falls on every call, even while cloud
     * saving is off, so after a long time with saving disabled it fires on the first call once
     * saving is enabled. When either countdown drops below zero, both are reset and the toMap
     * snapshot is handed to platformServices.save. Example: at 0.016 s per call, the half-second
     * countdown ends on the 32nd call.
     */
    public void updateCloudSaveTimer(float delta){
        autoSaveCountdown -= delta;
        if (userInitiatedStartCountingDown){
            userInitiatedCloudSaveCountdown -= delta;
        }
        if ((Orixo.isCloudSavingEnabled() && (userInitiatedCloudSaveCountdown < 0 || autoSaveCountdown < 0))){
            System.out.println("Save to cloud countdown reached 0, starting cloud saving process.");
            // Cleared before saving, so later non-final changes do not restart the countdown until
            // a final save starts it again.
            userInitiatedStartCountingDown = false;
            userInitiatedCloudSaveCountdown = 0.5f;
            autoSaveCountdown = 5 * 60;
            platformServices.save(preferencesToBytes());
        }
    }
}
