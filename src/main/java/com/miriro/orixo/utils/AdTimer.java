/*
 * Tracks when ads may be shown by counting down an interstitial timer, a banner delay and a
 * five-second save timer as frames pass. Callers feed frame time to updateTimer and call
 * decrementLevelCounter once per level; an interstitial is due when either the timer has run out
 * or the level count reaches zero. The interstitial time and level count are restored from
 * preferences, written back every five seconds and on reset. refreshConfig caps both at the
 * current configured intervals.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.Gdx;
import com.miriro.orixo.Orixo;

public class AdTimer {

	public Orixo game;

	private float interstitialAdTimer;
	private float timeBeforeShowingBannerAds;
	private float writeTimer;
	private int levelCountBeforeShowingAds;
	final String TAG = getClass().getSimpleName();

	public AdTimer(Orixo game) {
		this.writeTimer = 5;
		this.game = game;

		// Saved values are loaded first so that refreshConfig can cap them.
		interstitialAdTimer = game.preferences.getTimeBeforeShowingAds();
		levelCountBeforeShowingAds = game.preferences.getLevelsCountBeforeShowingAds();

		refreshConfig();
	}

	public void refreshConfig() {
		timeBeforeShowingBannerAds = game.platformServices.isInstant() ? GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstant() : GlobalConstants.getInstance().bannerAdConfig.getTimeBeforeShowingInstalled();

		// A saved value larger than the configured interval is cut down to it, e.g. saved 300 with
		// an interval of 120 gives 120.
		interstitialAdTimer = Math.min(interstitialAdTimer, GlobalConstants.getInstance().interstitialAdConfig.timeInterval);
		levelCountBeforeShowingAds = Math.min(levelCountBeforeShowingAds, GlobalConstants.getInstance().interstitialAdConfig.levelInterval);
	}

	public void updateTimer(float delta) {
		// Values are clamped at -1 so they stop shrinking once expired; any negative interstitial
		// timer already counts as due.
		interstitialAdTimer = Math.max(interstitialAdTimer - delta, -1f);
		writeTimer = Math.max(writeTimer - delta, -1f);
		timeBeforeShowingBannerAds = Math.max(timeBeforeShowingBannerAds - delta, -1f);
		// Each time five seconds of delta have passed, both counters are saved so progress
		// survives a restart.
		if(writeTimer < 0f) {

			Gdx.app.log(TAG, String.format("Writing ad timer info to preferences (time, level): (%s, %s)", interstitialAdTimer, levelCountBeforeShowingAds));

			writeTimer = 5f;
			game.preferences.setTimeBeforeShowingAds(interstitialAdTimer);
			game.preferences.setLevelCountBeforeShowingAds(levelCountBeforeShowingAds);
		}
	}
	
	public void decrementLevelCounter() {
		levelCountBeforeShowingAds--;
	}

	public boolean isTimeToShowInterstitialAd() {
		// Either condition is enough, e.g. 40 seconds left but a level count of 0 still returns
		// true.
		boolean timeToShowInterstitialAd = interstitialAdTimer < 0f || levelCountBeforeShowingAds <= 0;
		if(timeToShowInterstitialAd) {Gdx.app.log(TAG, "Time to show interstitial ads");}
		return timeToShowInterstitialAd;
	}
	
	public void reset() {
		Gdx.app.log(TAG, String.format("Ad timer reset to (time, level): (%s, %s)", GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval(), GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval()));
		interstitialAdTimer = GlobalConstants.getInstance().interstitialAdConfig.getTimeInterval();
		levelCountBeforeShowingAds = GlobalConstants.getInstance().interstitialAdConfig.getLevelInterval();
		// Saved at once rather than waiting for the write timer, so a restart right after an ad
		// does not restore the old, expired values.
		game.preferences.setTimeBeforeShowingAds(interstitialAdTimer);
		game.preferences.setLevelCountBeforeShowingAds(levelCountBeforeShowingAds);
	}

	public boolean canShowBannerAds() {
		return timeBeforeShowingBannerAds <= 0f;
	}

}
