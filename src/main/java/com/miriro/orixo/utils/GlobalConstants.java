/*
 * Holds the game's tunable settings as one lazily created shared instance, with one nested config
 * object per area (player, packs, settings, ad windows, ads, notifications, wormhole) and a fixed
 * table of level packs. Each config starts with hard-coded defaults in its field initializers.
 * setConfig parses a JSON string and overwrites only the fields whose keys are present, so the
 * defaults, or values from an earlier call, stay in place for anything the JSON omits. Callers
 * reach everything through getInstance(), and the config objects live for as long as that
 * instance.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedMap;
import com.miriro.orixo.Theme.ColorTheme;
import com.miriro.orixo.components.PackInfo;
import com.miriro.orixo.enums.PackType;

public class GlobalConstants {
    /**
     * A static constant, so it is available before getInstance() is ever called and is not
     * affected by setConfig.
     */
    public static final ColorTheme MAIN_MENU_THEME = ColorTheme.WORMHOLE_DARK_LIGHT_BLUE_COLOR_THEME;
    /**
     * Keyed by the pack id string "1" to "9". OrderedMap iterates in insertion order, so classic
     * packs come first, then wormhole packs.
     */
    public final OrderedMap<String, PackInfo> packsInfo;

    public final PlayerConfig playerConfig;
    public final LevelPacksConfig levelPacksConfig;
    public final SettingsConfig settingsConfig;
    public final RemoveAdsWindowConfig removeAdsWindowConfig;
    public final RateMeWindowConfig rateMeWindowConfig;
    public final InterstitialAdConfig interstitialAdConfig;
    public final BannerAdConfig bannerAdConfig;
    public final RewardedAdConfig rewardedAdConfig;
    public final NotificationConfig notificationConfig;
    public final WormholeConfig wormholeConfig;

    /**
     * Stays null until the first getInstance() call creates it; after that the same object is
     * returned.
     */
    private static GlobalConstants instance;

    /**
     * The constructor is private, so getInstance() is the only way to build the object. Each inner
     * config is a non-static inner class, so it has to be created here, through this outer
     * instance.
     */
    private GlobalConstants(){

        playerConfig = new PlayerConfig();
        levelPacksConfig = new LevelPacksConfig();
        settingsConfig = new SettingsConfig();
        removeAdsWindowConfig = new RemoveAdsWindowConfig();
        rateMeWindowConfig = new RateMeWindowConfig();
        interstitialAdConfig = new InterstitialAdConfig();
        bannerAdConfig = new BannerAdConfig();
        rewardedAdConfig = new RewardedAdConfig();
        notificationConfig = new NotificationConfig();
        wormholeConfig = new WormholeConfig();

        // The initial capacity of 9 matches the nine entries added below.
        packsInfo = new OrderedMap<>(9);

        // The arguments are the id (equal to the map key), a number that restarts at 1 for each
        // PackType, the type, and an IAPManager.IAP constant or null. For example, pack "6" is
        // number 1 of WORMHOLE.
        packsInfo.put("1",new PackInfo("1",1, PackType.CLASSIC,null));
        packsInfo.put("2",new PackInfo("2",2,PackType.CLASSIC,null));
        // From the third pack of each type on, an IAP constant is attached. The first two packs of
        // each type pass null.
        packsInfo.put("3",new PackInfo("3",3,PackType.CLASSIC, IAPManager.IAP.CLASSIC_PAID_PACK_1));
        packsInfo.put("4",new PackInfo("4",4,PackType.CLASSIC, IAPManager.IAP.CLASSIC_PAID_PACK_2));
        packsInfo.put("5",new PackInfo("5",5,PackType.CLASSIC, IAPManager.IAP.CLASSIC_PAID_PACK_3));

        packsInfo.put("6",new PackInfo("6",1,PackType.WORMHOLE,null));
        packsInfo.put("7",new PackInfo("7",2,PackType.WORMHOLE,null));
        packsInfo.put("8",new PackInfo("8",3,PackType.WORMHOLE, IAPManager.IAP.WORMHOLE_PAID_PACK_1));
        packsInfo.put("9",new PackInfo("9",4,PackType.WORMHOLE, IAPManager.IAP.WORMHOLE_PAID_PACK_2));

    }

    public static GlobalConstants getInstance(){
        if(instance == null){
            instance = new GlobalConstants();
        }
        return instance;
    }

    /**
     * The config objects are always the same instances, so any reference a caller already holds
     * sees the updated values. If refreshValues is true, refreshValues() runs even when the string
     * is null or empty and nothing was parsed.
     */
    public void setConfig(String remoteConfigString, boolean refreshValues){
        // A null or empty string skips parsing entirely, leaving every current value as it was.
        if(remoteConfigString != null && !remoteConfigString.equals("")) {
            JsonReader jsonReader = new JsonReader();
            // Parsing runs before any field is assigned, so an exception thrown here leaves all
            // values unchanged.
            JsonValue remoteConfigJson = jsonReader.parse(remoteConfigString);

            // Each top-level section is optional. get() returns null for a missing key, and each
            // block below is guarded on that.
            JsonValue playerConfigJson = remoteConfigJson.get("playerConfig");
            JsonValue levelPacksConfigJson = remoteConfigJson.get("levelPacksConfig");
            JsonValue rateMeWindowConfigJson = remoteConfigJson.get("rateMeWindowConfig");
            JsonValue removeAdsWindowConfigJson = remoteConfigJson.get("removeAdsWindowConfig");
            JsonValue settingsConfigJson = remoteConfigJson.get("settingsConfig");
            JsonValue bannerAdConfigJson = remoteConfigJson.get("bannerAdConfig");
            JsonValue interstitialAdConfigJson = remoteConfigJson.get("interstitialAdConfig");
            JsonValue rewardedAdConfigJson = remoteConfigJson.get("rewardedAdConfig");
            // The "dailyRewardConfig" section feeds notificationConfig, not a config of its own
            // name.
            JsonValue dailyRewardConfigJson = remoteConfigJson.get("dailyRewardConfig");
            JsonValue wormholeConfigJson = remoteConfigJson.get("wormholeConfig");

            if (playerConfigJson != null) {
                // Every read passes the current value as its fallback, so a missing key keeps that
                // value. For example, {"playerConfig":{"defaultHintCount":5}} sets the hint
                // default to 5 and leaves currencyBalanceDefault at 0.
                playerConfig.numberOfHintsDefault = playerConfigJson.getInt("defaultHintCount", playerConfig.numberOfHintsDefault);
                playerConfig.currencyBalanceDefault = playerConfigJson.getInt("defaultCurrencyBalance", playerConfig.currencyBalanceDefault);
            }
            if (levelPacksConfigJson != null) {
                levelPacksConfig.adsToWatchToUnlock = levelPacksConfigJson.getInt("adsToWatchToUnlock", levelPacksConfig.adsToWatchToUnlock);
            }
            if (rateMeWindowConfigJson != null) {
                rateMeWindowConfig.playTimeThreshold = rateMeWindowConfigJson.getInt("playTimeThreshold", rateMeWindowConfig.playTimeThreshold);
                rateMeWindowConfig.rateMeFlowEnabled = rateMeWindowConfigJson.getBoolean("rateMeFlowEnabled", rateMeWindowConfig.rateMeFlowEnabled);
                // The array is replaced as a whole rather than merged. If the JSON gives [10, 30],
                // the defaults 20, 32, 48 and 64 are all dropped.
                if (rateMeWindowConfigJson.get("levelThresholds") != null) {
                    rateMeWindowConfig.levelThresholds = rateMeWindowConfigJson.get("levelThresholds").asIntArray();
                }
            }
            if (removeAdsWindowConfigJson != null) {
                removeAdsWindowConfig.levelCompleteThreshold = removeAdsWindowConfigJson.getInt("levelCompleteThreshold", removeAdsWindowConfig.levelCompleteThreshold);
            }
            if (settingsConfigJson != null) {
                settingsConfig.creditsShowingMusicEnabled = settingsConfigJson.getBoolean("creditsShowingMusicEnabled", settingsConfig.creditsShowingMusicEnabled);
                settingsConfig.subscribeButtonEnabled = settingsConfigJson.getBoolean("subscribeButtonEnabled", settingsConfig.subscribeButtonEnabled);
                settingsConfig.rateUsButtonEnabled = settingsConfigJson.getBoolean("rateUsButtonEnabled", settingsConfig.rateUsButtonEnabled);
                // The JSON keys here end in "Rewards" while the fields end in "Reward", so the key
                // text has to match exactly as written.
                settingsConfig.subscribeButtonReward = settingsConfigJson.getInt("subscribeButtonRewards", settingsConfig.subscribeButtonReward);
                settingsConfig.rateUsButtonReward = settingsConfigJson.getInt("rateUsButtonRewards", settingsConfig.rateUsButtonReward);
            }
            if (bannerAdConfigJson != null) {
                bannerAdConfig.enablediOS = bannerAdConfigJson.getBoolean("enablediOS", bannerAdConfig.enablediOS);
                bannerAdConfig.enabledAndroidInstalled = bannerAdConfigJson.getBoolean("enabledAndroidInstalled", bannerAdConfig.enabledAndroidInstalled);
                bannerAdConfig.enabledAndroidInstant = bannerAdConfigJson.getBoolean("enabledAndroidInstant", bannerAdConfig.enabledAndroidInstant);
                // getFloat also accepts integer JSON numbers, so 5 and 5.0 set the same value.
                bannerAdConfig.timeBeforeShowingInstant = bannerAdConfigJson.getFloat("timeBeforeShowingInstant", bannerAdConfig.timeBeforeShowingInstant);
                bannerAdConfig.timeBeforeShowingInstalled = bannerAdConfigJson.getFloat("timeBeforeShowingInstalled", bannerAdConfig.timeBeforeShowingInstalled);
            }
            if (interstitialAdConfigJson != null) {
                interstitialAdConfig.minLevelCompleteCountBeforeShowingAds = interstitialAdConfigJson.getInt("minLevelCompleteCountBeforeShowingAds", interstitialAdConfig.minLevelCompleteCountBeforeShowingAds);
                interstitialAdConfig.twoInterstitialInARow = interstitialAdConfigJson.getBoolean("twoInterstitialInARow", interstitialAdConfig.twoInterstitialInARow);
                interstitialAdConfig.timeInterval = interstitialAdConfigJson.getFloat("timeInterval", interstitialAdConfig.timeInterval);
                interstitialAdConfig.levelInterval = interstitialAdConfigJson.getInt("levelInterval", interstitialAdConfig.levelInterval);
                interstitialAdConfig.instantAppEnabled = interstitialAdConfigJson.getBoolean("instantAppEnabled", interstitialAdConfig.instantAppEnabled);

            }
            if (rewardedAdConfigJson != null) {
                rewardedAdConfig.hintReward = rewardedAdConfigJson.getInt("hintReward", rewardedAdConfig.hintReward);
            }
            if (dailyRewardConfigJson != null) {
                notificationConfig.enabled = dailyRewardConfigJson.getBoolean("enabled", notificationConfig.enabled);
                // The values are stored as given, with no check against the 0-23 or 0-59 ranges
                // noted on the fields.
                notificationConfig.notificationTimeHour = dailyRewardConfigJson.getInt("notificationTimeHour", notificationConfig.notificationTimeHour);
                notificationConfig.notificationTimeMinute = dailyRewardConfigJson.getInt("notificationTimeMinute", notificationConfig.notificationTimeMinute);
            }
            if (wormholeConfigJson != null) {
                wormholeConfig.levelCompletedCountBeforePopUp = wormholeConfigJson.getInt("levelCompletedCountBeforePopUp", wormholeConfig.levelCompletedCountBeforePopUp);
                wormholeConfig.showNewLabelQuickPlayButton = wormholeConfigJson.getBoolean("showNewLabelQuickPlayButton", wormholeConfig.showNewLabelQuickPlayButton);
            }
        }

        if(refreshValues){
            refreshValues();
        }

    }

    private void refreshValues() {

    }

    /**
     * These fields are private, but setConfig can still assign them because they sit inside the
     * enclosing class. Outside code can read only what a getter exposes.
     */
    public class PlayerConfig{
        /**
         * numberOfHintsDefault has a getter. currencyBalanceDefault is set by setConfig but has
         * none here.
         */
        private int numberOfHintsDefault = 12;
        private int currencyBalanceDefault = 0;

        public int getNumberOfHintsDefault() {
            return numberOfHintsDefault;
        }
    }

    public class LevelPacksConfig{
        /**
         * Set from "adsToWatchToUnlock" in setConfig. No getter is declared.
         */
        private int adsToWatchToUnlock = 3;
    }

    public class SettingsConfig{
        private boolean creditsShowingMusicEnabled = false;
        private boolean subscribeButtonEnabled = false;
        private boolean rateUsButtonEnabled = false;
        /**
         * Read from the JSON key "subscribeButtonRewards". The rate-us reward below is read from
         * "rateUsButtonRewards".
         */
        private int subscribeButtonReward = 800;
        private int rateUsButtonReward = 800;

        public boolean isCreditsShowingMusicEnabled() {
            return creditsShowingMusicEnabled;
        }

        public boolean isSubscribeButtonEnabled() {
            return subscribeButtonEnabled;
        }

        public int getSubscribeButtonReward() {
            return subscribeButtonReward;
        }
    }

    public class RemoveAdsWindowConfig{
        private int levelCompleteThreshold = 16;

        public int getLevelCompleteThreshold() {
            return levelCompleteThreshold;
        }
    }

    public class RateMeWindowConfig{
        /**
         * getLevelThresholds returns this array reference itself, so changes a caller makes to it
         * are seen by every other reader.
         */
        private int[] levelThresholds = {20, 32, 48, 64};
        /**
         * 60 * 15 evaluates to 900. setConfig overwrites it with an int from "playTimeThreshold".
         */
        private int playTimeThreshold = 60 * 15;
        private boolean rateMeFlowEnabled = true;

        public int getPlayTimeThreshold() {
            return playTimeThreshold;
        }

        public int[] getLevelThresholds() {
            return levelThresholds;
        }

        public boolean isRateMeFlowEnabled() {
            return rateMeFlowEnabled;
        }
    }

    /**
     * The fields are package-private, so code in this package can read them directly as well as
     * through the getters.
     */
    public class InterstitialAdConfig{
        int minLevelCompleteCountBeforeShowingAds = 8;
        boolean twoInterstitialInARow = true;
        /**
         * The int product 60 * 3 = 180 widens to the float 180.0.
         */
        float timeInterval = 60 * 3;
        int levelInterval = 5;
        boolean instantAppEnabled = true;

        public int getMinLevelCompleteCountBeforeShowingAds() {
            return minLevelCompleteCountBeforeShowingAds;
        }

        public boolean isTwoInterstitialInARow() {
            return twoInterstitialInARow;
        }

        public float getTimeInterval() {
            return timeInterval;
        }

        public int getLevelInterval() {
            return levelInterval;
        }

        public boolean isInstantAppEnabled() {
            return instantAppEnabled;
        }
    }

    public class BannerAdConfig{
        /**
         * Both delays start at 0, so until setConfig supplies a value the default adds no wait.
         */
        float timeBeforeShowingInstant = 0;
        float timeBeforeShowingInstalled = 0;
        /**
         * By default banners are enabled only for the Android instant case. iOS and Android
         * installed both start false. enablediOS has no getter here.
         */
        boolean enablediOS = false;
        boolean enabledAndroidInstant = true;
        boolean enabledAndroidInstalled = false;

        public boolean isEnabledAndroidInstant() {
            return enabledAndroidInstant;
        }

        public boolean isEnabledAndroidInstalled() {
            return enabledAndroidInstalled;
        }

        public float getTimeBeforeShowingInstant() {
            return timeBeforeShowingInstant;
        }

        public float getTimeBeforeShowingInstalled() {
            return timeBeforeShowingInstalled;
        }
    }

    public class RewardedAdConfig{
        int hintReward = 8;

        public int getHintReward() {
            return hintReward;
        }
    }

    public class NotificationConfig{
        /**
         * Read from the "enabled" key inside "dailyRewardConfig", not inside a notification
         * section.
         */
        boolean enabled = true;
        int notificationTimeHour = 9; // 24h format
        int notificationTimeMinute = 0; // 0-59

        public boolean isNotificationEnabled() {
            return enabled;
        }

        public int getNotificationTimeHour() {
            return notificationTimeHour;
        }

        public int getNotificationTimeMinute() {
            return notificationTimeMinute;
        }
    }

    public class WormholeConfig{
        /**
         * Set from "levelCompletedCountBeforePopUp" in setConfig. No getter is declared, so
         * reading it needs same-package access.
         */
        int levelCompletedCountBeforePopUp = 10;
        boolean showNewLabelQuickPlayButton = true;

        public boolean isShowNewLabelQuickPlayButton() {
            return showNewLabelQuickPlayButton;
        }
    }

}
