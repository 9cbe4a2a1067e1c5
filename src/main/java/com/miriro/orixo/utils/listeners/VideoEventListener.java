/*
 * Callbacks for rewarded video ads: loading, showing, opening, closing, a show attempt while still
 * loading, and the earned reward.
 */
package com.miriro.orixo.utils.listeners;

public interface VideoEventListener {
    void onRewardedAdClosed();

    void onRewardedAdFailedToShow();

    void onRewardedAdOpened();

    void onRewardedVideoAdFailedToLoadEvent();

    void onRewardedVideoAdLoadedEvent();

    void onTriedToShowAdButVideoIsLoading();

    void onUserDidEarnReward(String type, int amount);
}
