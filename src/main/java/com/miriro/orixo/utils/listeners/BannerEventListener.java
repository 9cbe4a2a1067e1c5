/*
 * Callbacks a banner ad reports through its load, open, close and failure events.
 */
package com.miriro.orixo.utils.listeners;

public interface BannerEventListener {
    void onAdClosed();

    void onAdFailedToLoad(int i);

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();
}
