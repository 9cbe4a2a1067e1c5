/*
 * Callbacks for platform session events: login results, logout and loaded save bytes.
 */
package com.miriro.orixo.utils.listeners;

public interface PlatformEventsListener {
    void onDataLoaded(byte[] data);
    void onFailedToLogIn(int attemptCount, String message);
    void onSucceededToLogIn();
    void onLoggedOut();
}
