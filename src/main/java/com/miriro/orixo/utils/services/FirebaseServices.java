/*
 * Analytics, remote configuration and crash logging behind one interface: callers register a
 * listener, read remote values by string key, log events and set user properties. The nested enums
 * hold the strings passed as event names, parameter names, property names, remote config keys and
 * notification data keys. Each enum exposes its string through a public value field.
 */
package com.miriro.orixo.utils.services;

import com.miriro.orixo.utils.listeners.FirebaseEventsListener;

public interface FirebaseServices {
    void setFirebaseEventsListener(FirebaseEventsListener listener);

    /**
     * Callers pass a key string such as RemoteConfigKeys.MY_BANNER.value, which is
     * my_banner_config; the format of the returned string is up to the implementation.
     */
    String remoteConfigGetString(String key);

    void logSingleStringParamEvent(String eventName, String paramValue);
    void logLevelStart(String levelId);
    void logLevelComplete(String levelId);

    void setProperty(String property, String value);

    void crashLog(String message);

    enum AnalyticsEvents {
        PR_TIME_TO_COMPLETE("pr_time_to_complete"),
        GDPR_POPUP_EVENT("gdpr_popup"),
        RATE_ME_FLOW_WINDOW_EVENT("rate_me_flow"),
        LEGACY_RATE_ME_WINDOW_EVENT("legacy_rate_me"),
        REMOVE_ADS_POPUP_EVENT("remove_ads_popup"),
        ADD_MORE_HINTS_POPUP_EVENT("add_more_hints_popup"),
        SOCIAL_FOLLOW_REWARD_EVENT("social_reward"),
        MY_BANNER_EVENT("my_banner"),
        ADVERTISE_POPUP_EVENT("advertise_popup"),
        COMMUNITY_EVENT("community_button"),
        MORE_GAMES_EVENT("more_games");

        /**
         * The lower-case string sent as the event name; for example, MY_BANNER_EVENT sends
         * my_banner.
         */
        public String value;

        AnalyticsEvents(String value) {
            this.value = value;
        }

    }

    enum AnalyticsParams {
        GENERIC_VALUE("generic_value");

        public String value;

        AnalyticsParams(String value) {
            this.value = value;
        }
    }

    enum AnalyticsProperties {
        NOTIFICATION_SETTING_PREFERENCE("notifications_active"),
        LANGUAGE_SETTING_PREFERENCE("language"),
        EXPLICIT_SIGN_OUT_PREFERENCE("explicit_sign_out");

        /**
         * The user property name; for example, LANGUAGE_SETTING_PREFERENCE maps to language, for
         * use with setProperty.
         */
        public String value;

        AnalyticsProperties(String value) {
            this.value = value;
        }
    }

    enum RemoteConfigKeys {
        GENERAL_SETTINGS("general_settings"),
        MY_BANNER("my_banner_config"),
        MY_ADVERTISE_POPUP("my_advertise_popup_config");

        public String value;

        RemoteConfigKeys(String value) {
            this.value = value;
        }
    }

    /**
     * Keys expected in incoming notification data payloads.
     */
    enum NotificationDataKeys {
        SHOW_MY_ADVERTISE_POPUP("show_my_advertise_popup");

        public String value;

        NotificationDataKeys(String value) {
            this.value = value;
        }
    }
}
