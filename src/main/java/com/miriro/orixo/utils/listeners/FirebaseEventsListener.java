/*
 * Callbacks for remote configuration activation and forced advertise popup requests.
 */
package com.miriro.orixo.utils.listeners;

public interface FirebaseEventsListener {
    void onRemoteConfigFetchedAndActivated();
    void onMyAdvertisePopupForceShow();
}
