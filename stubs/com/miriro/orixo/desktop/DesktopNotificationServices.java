/*
 * Each call writes one log line tagged with the class's simple name.
 */
package com.miriro.orixo.desktop;

import com.badlogic.gdx.Gdx;
import com.miriro.orixo.utils.services.NotificationServices;

/**
 * Stand-in for local notifications on desktop: it logs what is scheduled, cancelled and cleared.
 */
public class DesktopNotificationServices implements NotificationServices {

    private final String TAG = getClass().getSimpleName();

    @Override
    public void scheduleNotification(int ID, String title, String body, boolean repeat, int hour, int minute) {
        Gdx.app.log(TAG, String.format("Scheduled %d at %02d:%02d%s: %s - %s", ID, hour, minute, repeat ? " daily" : "", title, body));
    }

    @Override
    public void cancelScheduledNotification(int ID) {
        Gdx.app.log(TAG, "Cancelled " + ID);
    }

    @Override
    public void clearNotification(int ID) {
        Gdx.app.log(TAG, "Cleared " + ID);
    }
}
