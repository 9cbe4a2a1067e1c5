/*
 * Only rewarded ads keep state: until loadRewardedVideoAd sets its flag, showing reports loading
 * and returns false; afterwards each show logs and grants the reward synchronously.
 */
package com.miriro.orixo.desktop;

import com.badlogic.gdx.Gdx;
import com.miriro.orixo.utils.listeners.BannerAdEventListener;
import com.miriro.orixo.utils.listeners.ConsentEventListener;
import com.miriro.orixo.utils.listeners.RewardedAdEventListener;
import com.miriro.orixo.utils.services.GoogleAdsServices;

/**
 * Stand-in for the ad service on desktop: no consent is needed, banners and interstitials never
 * show, and a loaded rewarded ad grants its reward when shown.
 */
public class DesktopAdsServices implements GoogleAdsServices {

    private final String TAG = getClass().getSimpleName();

    private boolean rewardedAdLoaded;

    @Override
    public void loadInterstitialAd(boolean twoInterstitialInARow) {
    }

    @Override
    public void setPersonalizedStatus(boolean personalized) {
        Gdx.app.log(TAG, "Personalized ads: " + personalized);
    }

    @Override
    public boolean tryToShowInterstitialAd(boolean dueToPlayerClick) {
        return false;
    }

    @Override
    public boolean isConsentAnswerRequiredOnPlatformLevel() {
        return false;
    }

    @Override
    public boolean isConsentAnswerRequiredOnGoogleUMPLevel() {
        return false;
    }

    @Override
    public void showPlatformConsentDialog(ConsentEventListener consentEventListener) {
        consentEventListener.onConsentAnswerObtained();
    }

    @Override
    public void showGoogleUMPConsentDialog(ConsentEventListener consentEventListener) {
        consentEventListener.onConsentAnswerObtained();
    }

    @Override
    public void loadRewardedVideoAd(RewardType type) {
        rewardedAdLoaded = true;
    }

    @Override
    public boolean tryToShowRewardedVideoAd(RewardType type, RewardedAdEventListener rewardedAdEventListener) {
        if (!rewardedAdLoaded) {
            rewardedAdEventListener.onTriedToShowAdButVideoIsLoading();
            return false;
        }
        Gdx.app.log(TAG, "Rewarded ad shown: " + type);
        rewardedAdEventListener.onUserDidEarnReward(type);
        return true;
    }

    @Override
    public void showBannerAds(boolean animate) {
    }

    @Override
    public void loadBannerAds() {
    }

    @Override
    public void removeBannerAds() {
    }

    @Override
    public void hideBannerAds(boolean animate) {
    }

    @Override
    public void showGoogleUMPPrivacyOptionsForm() {
        Gdx.app.log(TAG, "Privacy options form requested.");
    }

    @Override
    public void setBannerAdEventListener(BannerAdEventListener listener) {
    }

    @Override
    public boolean isBannerAdLoaded() {
        return false;
    }

    @Override
    public boolean isBannerAdVisible() {
        return false;
    }

    @Override
    public int getBannerAdsHeightInPixels() {
        return 0;
    }

    @Override
    public void refreshBannerAdsLayout() {
    }
}
