/*
 * Rewarded ad callbacks; both default to no-ops, so subclasses override only the events they need.
 */
package com.miriro.orixo.utils.listeners;

import com.miriro.orixo.utils.services.GoogleAdsServices;

public abstract class RewardedAdEventListener {
    public void onTriedToShowAdButVideoIsLoading() {}
    public void onUserDidEarnReward(GoogleAdsServices.RewardType type) {}
}
