/*
 * Names every localized text and font entry the game looks up, pairing each constant with the
 * string key stored in its value field. Callers pass a constant and read its value to find the
 * matching text. A constant's name does not always predict its key. Some keys use camelCase and
 * others use hyphens, and several keys end with a number or tier, so code should always read value
 * rather than build a key from the name. Adding an entry only helps if a matching key exists
 * wherever these keys are resolved.
 */
package com.miriro.orixo.enums;

public enum  MyBundle {
    /**
     * The font, italic font and ad entries come first, ahead of the plain text strings, but they
     * are reached the same way through value.
     */
    FONT ("font"),
    FONT_ITALIC ("fontItalic"),
    AD ("ad"),

    MIRIRO ("miriro"),
    MIRIRO_STUDIO ("miriroStudio"),
    GAME_TITLE_UPPERCASE ("gameTitleUppercase"),
    GAME_TITLE("gameTitle"),

    /**
     * Only tutorials 1, 3 and 5 have keys here. A lookup for any other tutorial number has no
     * constant to go through.
     */
    TUTORIAL_1("tutorial1"),
    TUTORIAL_3("tutorial3"),
    TUTORIAL_5("tutorial5"),

    /**
     * The wormhole tutorial keys are hyphenated and put the number last. For example,
     * TUTORIAL_3_WORMHOLE maps to tutorial-wormhole-3, not tutorial3Wormhole.
     */
    TUTORIAL_1_WORMHOLE("tutorial-wormhole-1"),
    TUTORIAL_3_WORMHOLE("tutorial-wormhole-3"),
    TUTORIAL_5_WORMHOLE("tutorial-wormhole-5"),

    PLAY("play"),
    PRESENTS("presents"),
    CONTINUE("continue"),
    LEVELS("levels"),
    SETTINGS("settings"),
    STORE("store"),
    SIGN_IN("signIn"),
    SIGN_OUT("signOut"),
    ACHIEVEMENTS("achievements"),

    PRIVACY("privacy"),
    RESET_PROGRESS("resetProgress"),
    MORE_GAMES("moreGames"),
    SYSTEM_DEFAULT_LANGUAGE("systemDefault"),
    WEBSITE ("website"),
    CONTACT_US ("contactUs"),
    DONATION_MESSAGE("donationMessage"),

    /**
     * The store product titles follow an iap-N-title key pattern, so the constant name and its key
     * differ. For example, STORE_ALL_LEVELS resolves through iap-3-title.
     */
    STORE_WATCH_AD ("watchAdsHint"),
    STORE_NO_ADS ("iap-1-title"),
    STORE_UNLIMITED_HINTS ("iap-2-title"),
    STORE_ALL_LEVELS ("iap-3-title"),
    STORE_SUPPORT_US ("supportUs"),
    /**
     * The tier labels use iap-tier-N-title keys numbered 1 to 5. The Nth constant in this group
     * holds tier N.
     */
    TIER_1_LABEL("iap-tier-1-title"),
    TIER_2_LABEL("iap-tier-2-title"),
    TIER_3_LABEL("iap-tier-3-title"),
    TIER_4_LABEL("iap-tier-4-title"),
    TIER_5_LABEL("iap-tier-5-title"),

    /**
     * Messages shown after a purchase or restore completes, then the failure and progress texts
     * for the same store flow.
     */
    NO_ADS_UNLOCKED_MESSAGE ("noAdsUnlockedMessage"),
    UNLIMITED_HINTS_UNLOCKED_MESSAGE ("unlimitedHintsUnlockedMessage"),
    LEVEL_PACKS_UNLOCKED_MESSAGE ("levelPacksUnlockedMessage"),
    SINGLE_LEVEL_PACK_UNLOCKED_MESSAGE("singleLevelPackUnlockedMessage"),
    PREMIUM_UNLOCKED_MESSAGE ("premiumUnlockedMessage"),
    DONATION_UNLOCKED_MESSAGE("donationUnlockedMessage"),
    RESTORE_PURCHASE ("restorePurchases"),
    NOTHING_TO_RESTORE ("nothingToRestore"),
    RESTORE_SUCCESSFUL ("restoreSuccessful"),
    TRANSACTION_FAILED ("transactionFailed"),
    TRANSACTION_CANCELED ("transactionCanceled"),
    TRANSACTION_SUCCESSFUL ("transactionSuccessful"),
    NOTHING_ELSE_TO_PURCHASE ("nothingElseToPurchase"),
    NO_INTERNET_CONNECTION ("noInternetConnection"),
    FAILED_TO_LOAD_ITEMS_INFORMATION ("failedToLoadItemsInformation"),
    PROCESSING ("processing"),

    COMMUNITY_MESSAGE("communityMessage"),
    COMMUNITY_MESSAGE_REWARD ("communityMessageReward"),

    DESIGNED_BY_LABEL("designedByLabel"),
    SOUND_TRACK_LABEL("soundTrackLabel"),
    SOUND_TRACK_NAME("soundTrackName"),
    SOUND_TRACK_AUTHOR_PREPOSITION("soundTrackAuthorPreposition"),
    SOUND_TRACK_AUTHOR("soundTrackAuthor"),
    CREDITS_LABEL("creditsLabel"),
    SUBSCRIBE_MAILING_LIST("subscribeMailingList"),

    NOTIFICATION_TITLE("notificationTitle"),
    NOTIFICATION_MESSAGE("notificationMessage"),
    NOTIFICATION_LABEL("notificationLabel"),
    NOTIFICATION_DISABLED_WARNING("notificationDisabledWarning"),

    /**
     * The rewarded-ad texts. Note that REWARD_AD_HINT_MESSAGE resolves through
     * rewardedHintMessage, not a name built from the constant.
     */
    REWARD_AD_IS_LOADING("rewardedAdIsLoading"),
    REWARD_AD_FAILED_TO_LOAD("rewardedAdFailedToLoad"),
    REWARD_AD_HINT_MESSAGE("rewardedHintMessage"),
    HINTS("hints"),
    WATCH_AD("watchAd"),
    HINTS_ADDED_TO_BALANCE("hintsAddedToBalance"),

    RESET_PROGRESS_WINDOW_TITLE("resetProgressWindowTitle"),
    RESET_PROGRESS_WINDOW_MESSAGE("resetProgressWindowMessage"),

    LEVEL_PACK_LOCKED_WINDOW_TITLE("levelPackLockedWindowTitle"),
    LEVEL_PACK_LOCKED_WINDOW_MESSAGE("levelPackLockedWindowMessage"),

    CLASSIC_LABEL("classicLabel"),
    WORMHOLE_LABEL("wormholeLabel"),

    LEVELS_WINDOW_PACK_TITLE("levelsWindowPacksTitle"),
    LEVELS_WINDOW_LEVEL_TITLE("levelsWindowLevelsTitle"),

    UNLOCK_ALL_BUTTON ("unlockAll"),
    COMING_SOON("comingSoon"),

    LEVEL_PACK_LABEL("levelPackLabel"),
    CLASSIC_LEVEL_PACK_LABEL("classicLevelPackLabel"),
    WORMHOLE_LEVEL_PACK_LABEL("wormholeLevelPackLabel"),

    /**
     * The five difficulty labels are declared from easiest to hardest. Reordering them changes
     * ordinal() and the order of values() for any code that relies on either.
     */
    NOVICE("novice"),
    BEGINNER("beginner"),
    INTERMEDIATE("intermediate"),
    ADVANCED("advanced"),
    EXPERT("expert"),

    CATEGORY_COMPLETE_MESSAGE_STARTER("categoryCompleteMessageStarter"),
    CATEGORY_COMPLETE_MESSAGE_DEFAULT("categoryCompleteMessageDefault"),

    GAME_COMPLETE_TITLE("gameCompleteWindowTitle"),
    GAME_COMPLETE_MESSAGE_1("gameCompleteWindowMessage1"),
    GAME_COMPLETE_MESSAGE_2("gameCompleteWindowMessage2"),
    YOU_HAVE("youHave"),
    COMPLETED("completed"),
    STAY_TUNED("stayTuned"),
    FOR_MORE_TO_COME("forMoreToCome"),

    /**
     * The single-step rate prompt has three options: now, later and never.
     */
    RATE_ME_TITLE("rateMeTitle"),
    RATE_ME_MESSAGE("rateMeMessage"),
    RATE_NOW_OPTION("rateNowOption"),
    RATE_LATER_OPTION("rateLaterOption"),
    RATE_NEVER_OPTION("rateNeverOption"),

    /**
     * The multi-step rate flow has its own title, three messages and five buttons, separate from
     * the single-step prompt above.
     */
    RATE_ME_FLOW_TITLE ("rateMeFlowTitle"),
    RATE_ME_FLOW_MESSAGE_ENJOYING("rateMeFlowMessageEnjoying"),
    RATE_ME_FLOW_MESSAGE_FEEDBACK("rateMeFlowMessageFeedback"),
    RATE_ME_FLOW_MESSAGE_RATING("rateMeFlowMessageRating"),
    RATE_ME_FLOW_BUTTON_YES ("rateMeFlowButtonYes"),
    RATE_ME_FLOW_BUTTON_NOT_REALLY("rateMeFlowButtonNotReally"),
    RATE_ME_FLOW_BUTTON_SURE("rateMeFlowButtonSure"),
    RATE_ME_FLOW_BUTTON_MAYBE_LATER("rateMeFlowButtonMaybeLater"),
    RATE_ME_FLOW_BUTTON_NO_THANKS("rateMeFlowButtonNoThanks"),

    REMOVE_ADS_WINDOW_TITLE("removeAdsWindowTitle"),
    REMOVE_ADS_WINDOW_MESSAGE("removeAdsWindowMessage"),
    REMOVE_ADS_BUTTON("removeAdsButton"),

    WATCH_ADS_WINDOW_TITLE("removeAdsWindowTitle"),
    WATCH_ADS_WINDOW_MESSAGE("removeAdsWindowMessage"),
    WATCH_ADS_WINDOW_GET_("removeAdsButton"),

    /**
     * The hint window keys end in AdButton and UnlimitedButton, while the constant names end in
     * WATCH_AD and UNLIMITED_HINTS.
     */
    HINT_WINDOW_TITLE("hintWindowTitle"),
    HINT_WINDOW_MESSAGE("hintWindowMessage"),
    HINT_WINDOW_WATCH_AD("hintWindowAdButton"),
    HINT_WINDOW_UNLIMITED_HINTS("hintWindowUnlimitedButton"),

    EXIT_WINDOW_TITLE("exitWindowTitle"),
    EXIT_WINDOW_MESSAGE("exitWindowMessage"),

    /**
     * The consent screen texts. The intro is split into three keys, A, B and C, which are looked
     * up separately.
     */
    GDPR_TITLE("gdprTitle"),
    GDPR_INTRO_MESSAGE_A("gdprIntroMessageA"),
    GDPR_INTRO_MESSAGE_B("gdprIntroMessageB"),
    GDPR_INTRO_MESSAGE_C("gdprIntroMessageC"),

    GDPR_PRIVACY_POLICY_LINK("gdprPrivacyPolicyLink"),
    GDPR_CONSENT_TARGETED_ADS("gdprConsentTargetedAds"),
    GDPR_CONSENT_NON_TARGETED_ADS("gdprConsentNonTargetedAds"),
    GDPR_PAY_FOR_APP("gdprPayForApp"),

    GDPR_DECISION_MESSAGE_TARGETED("gdprDecisionMessageTargeted"),
    GDPR_DECISION_MESSAGE_NON_TARGETED("gdprDecisionMessageNonTargeted"),

    /**
     * Generic single-word labels shared by many windows, ending with the cloud-loading text.
     */
    EXIT ("exit"),
    OPEN("open"),
    CLOSE("close"),
    CANCEL("cancel"),
    UNLOCK("unlock"),
    HOME("home"),
    LOCKED("locked"),
    OWNED("owned"),
    INFORMATION("information"),
    CONGRATULATIONS("congratulations"),
    TRY_NOW("tryNow"),
    RESET("reset"),
    OPEN_SETTINGS("openSettings"),
    COLLECT("collect"),
    NEW("new"),
    LOADING_FROM_CLOUD("loadingFromCloud");

    /**
     * This field is public and not final. Each enum constant exists once per program, so
     * reassigning it changes the key for every caller that uses that constant.
     */
    public String value;

    MyBundle(String value) {
        this.value = value;
    }
}
