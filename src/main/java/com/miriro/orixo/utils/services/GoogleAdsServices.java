/*
 * Control surface for interstitial, rewarded and banner ads, plus consent dialogs at both platform
 * and UMP level. The try methods return a boolean that the caller can branch on. Banner state
 * changes arrive through a registered listener, and consent results arrive through the listener
 * passed to each dialog call.
 */
package com.miriro.orixo.utils.services;

import com.miriro.orixo.utils.listeners.BannerAdEventListener;
import com.miriro.orixo.utils.listeners.ConsentEventListener;
import com.miriro.orixo.utils.listeners.RewardedAdEventListener;

public interface GoogleAdsServices {
    void loadInterstitialAd(boolean twoInterstitialInARow);

    void setPersonalizedStatus(boolean personalized) ;

    boolean tryToShowInterstitialAd(boolean dueToPlayerClick);

    boolean isConsentAnswerRequiredOnPlatformLevel();
    boolean isConsentAnswerRequiredOnGoogleUMPLevel();
    void showPlatformConsentDialog(ConsentEventListener consentEventListener);
    void showGoogleUMPConsentDialog(ConsentEventListener consentEventListener);

    void loadRewardedVideoAd(RewardType type);

    /**
     * Whether the video is still loading, and the earned reward, come back through the passed
     * listener, which carries the same RewardType.
     */
    boolean tryToShowRewardedVideoAd(RewardType type, RewardedAdEventListener rewardedAdEventListener);

    void showBannerAds(boolean animate);

    void loadBannerAds();

    void removeBannerAds();

    void hideBannerAds(boolean animate);

    void showGoogleUMPPrivacyOptionsForm();

    void setBannerAdEventListener(BannerAdEventListener listener);

    boolean isBannerAdLoaded();
    boolean isBannerAdVisible();

    int getBannerAdsHeightInPixels();

    void refreshBannerAdsLayout();

    /**
     * HINT is the only reward type, so every rewarded load and show passes it.
     */
    enum RewardType {
        HINT
    }
}
