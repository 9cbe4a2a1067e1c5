/*
 * A single callback raised when an interstitial ad has been opened.
 */
package com.miriro.orixo.utils.listeners;

public interface InterstitialEventListener {
    void onInterstitialOpened();

}
