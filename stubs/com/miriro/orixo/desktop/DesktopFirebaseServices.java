package com.miriro.orixo.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.miriro.orixo.utils.listeners.FirebaseEventsListener;
import com.miriro.orixo.utils.services.FirebaseServices;

/**
 * Stand-in for analytics and remote config on desktop. Analytics are logged. Remote config
 * answers each key from the JSON object in the file named by the system property
 * orixo.remoteConfig, or an empty string without one, and tells the listener once that the config
 * is fetched.
 */
public class DesktopFirebaseServices implements FirebaseServices {

    private final String TAG = getClass().getSimpleName();

    private FirebaseEventsListener listener;
    private JsonValue config;
    private boolean fetched;

    @Override
    public void setFirebaseEventsListener(FirebaseEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public String remoteConfigGetString(String key) {
        if (!fetched) {
            fetched = true;
            String path = System.getProperty("orixo.remoteConfig");
            if (path != null) {
                config = new JsonReader().parse(Gdx.files.absolute(path));
            }
            Gdx.app.postRunnable(listener::onRemoteConfigFetchedAndActivated);
        }
        JsonValue value = config == null ? null : config.get(key);
        if (value == null) {
            return "";
        }
        return value.isString() ? value.asString() : value.toJson(JsonWriter.OutputType.json);
    }

    @Override
    public void logSingleStringParamEvent(String eventName, String paramValue) {
        Gdx.app.log(TAG, "Event " + eventName + ": " + paramValue);
    }

    @Override
    public void logLevelStart(String levelId) {
        Gdx.app.log(TAG, "Level start " + levelId);
    }

    @Override
    public void logLevelComplete(String levelId) {
        Gdx.app.log(TAG, "Level complete " + levelId);
    }

    @Override
    public void setProperty(String property, String value) {
        Gdx.app.log(TAG, "Property " + property + " = " + value);
    }

    @Override
    public void crashLog(String message) {
        Gdx.app.log(TAG, message);
    }
}
