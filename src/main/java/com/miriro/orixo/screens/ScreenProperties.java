package com.miriro.orixo.screens;

/**
 * Class holding adjustable data for a screen.
 */
class ScreenProperties {

    // UI GROUP FRACTION OF THE SCREEN
    // The proportion of the screen to use for the bottom group (between 0-1)
    float BOTTOM_GROUP_RATIO;
    // The proportion of the screen to use for the center group (between 0-1)
    float CENTER_GROUP_RATIO;
    // The proportion of the screen to use for the top group (between 0-1)
    float TOP_GROUP_RATIO;

    // EXTRA HEIGHT RATIO
    // When screen height grows bigger than width, we elongate ui vertically so a ratio describes which ui group
    // gets more
    float BOTTOM_GROUP_EXTRA_HEIGHT_RATIO;
    /**
     * Share of the extra height, beyond the world aspect, given to each band. These three should
     * sum to 1 so the bands fill the stage.
     */
    float CENTER_GROUP_EXTRA_HEIGHT_RATIO;
    float TOP_GROUP_EXTRA_HEIGHT_RATIO;

    // BANNER AD UI ADJUSTEMENT
    // Factor of banner ad cutoff to share among the different ui groups
    float BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO;
    /**
     * Share of the banner offset taken from each band's height. These should also sum to 1 so
     * exactly one banner height is freed.
     */
    float CENTER_GROUP_BANNER_AD_OFFSET_RATIO;
    float TOP_GROUP_BANNER_AD_OFFSET_RATIO;
    /**
     * When false, the banner offset is 0 and the screen hides banners on show.
     */
    boolean SCREEN_ALLOWS_BANNER_ADS = false;

    // Opening fade in
    float FADE_IN_TIME = 0f;

    // Private constructor to force the use of Builder
    private ScreenProperties() {}

    // Builder class to facilitate construction
    public static class Builder {
        /**
         * All default trios sum to 1: 0.15 + 0.7 + 0.15 and 0.2 + 0.6 + 0.2. No value is checked,
         * so other sums are used as given.
         */
        private float topGroupRatio = 0.15f;
        private float centerGroupRatio = 0.7f;
        private float bottomGroupRatio = 0.15f;
        private float topGroupExtraHeightRatio = 0.15f;
        private float centerGroupExtraHeightRatio = 0.7f;
        private float bottomGroupExtraHeightRatio = 0.15f;
        private float topGroupBannerAdOffsetRatio = 0.2f;
        private float centerGroupBannerAdOffsetRatio = 0.6f;
        private float bottomGroupBannerAdOffsetRatio = 0.2f;
        /**
         * Copied to FADE_IN_TIME, where 0 means no fade-in.
         */
        private float fadeInTime = 0f;
        private boolean screenAllowsBannerAd = false;

        public Builder setTopGroupRatio(float topGroupRatio) {
            this.topGroupRatio = topGroupRatio;
            return this;
        }

        public Builder setCenterGroupRatio(float centerGroupRatio) {
            this.centerGroupRatio = centerGroupRatio;
            return this;
        }

        public Builder setBottomGroupRatio(float bottomGroupRatio) {
            this.bottomGroupRatio = bottomGroupRatio;
            return this;
        }

        public Builder setTopGroupExtraHeightRatio(float topGroupExtraHeightRatio) {
            this.topGroupExtraHeightRatio = topGroupExtraHeightRatio;
            return this;
        }

        public Builder setCenterGroupExtraHeightRatio(float centerGroupExtraHeightRatio) {
            this.centerGroupExtraHeightRatio = centerGroupExtraHeightRatio;
            return this;
        }

        public Builder setBottomGroupExtraHeightRatio(float bottomGroupExtraHeightRatio) {
            this.bottomGroupExtraHeightRatio = bottomGroupExtraHeightRatio;
            return this;
        }

        public Builder setTopGroupBannerAdOffsetRatio(float topGroupBannerAdOffsetRatio) {
            this.topGroupBannerAdOffsetRatio = topGroupBannerAdOffsetRatio;
            return this;
        }

        public Builder setCenterGroupBannerAdOffsetRatio(float centerGroupBannerAdOffsetRatio) {
            this.centerGroupBannerAdOffsetRatio = centerGroupBannerAdOffsetRatio;
            return this;
        }

        public Builder setBottomGroupBannerAdOffsetRatio(float bottomGroupBannerAdOffsetRatio) {
            this.bottomGroupBannerAdOffsetRatio = bottomGroupBannerAdOffsetRatio;
            return this;
        }

        public Builder setFadeInTime(float fadeInTime) {
            this.fadeInTime = fadeInTime;
            return this;
        }

        public Builder setScreenAllowsBannerAds(boolean screenAllowsBannerAd) {
            this.screenAllowsBannerAd = screenAllowsBannerAd;
            return this;
        }

        // Build method to construct the ScreenProperties object
        public ScreenProperties build() {
            // Each build returns a new object, so reusing the builder does not affect properties
            // built earlier.
            ScreenProperties builtProperties = new ScreenProperties();
            builtProperties.TOP_GROUP_RATIO = this.topGroupRatio;
            builtProperties.CENTER_GROUP_RATIO = this.centerGroupRatio;
            builtProperties.BOTTOM_GROUP_RATIO = this.bottomGroupRatio;
            builtProperties.TOP_GROUP_EXTRA_HEIGHT_RATIO = this.topGroupExtraHeightRatio;
            builtProperties.CENTER_GROUP_EXTRA_HEIGHT_RATIO = this.centerGroupExtraHeightRatio;
            builtProperties.BOTTOM_GROUP_EXTRA_HEIGHT_RATIO = this.bottomGroupExtraHeightRatio;
            builtProperties.TOP_GROUP_BANNER_AD_OFFSET_RATIO = this.topGroupBannerAdOffsetRatio;
            builtProperties.CENTER_GROUP_BANNER_AD_OFFSET_RATIO = this.centerGroupBannerAdOffsetRatio;
            builtProperties.BOTTOM_GROUP_BANNER_AD_OFFSET_RATIO = this.bottomGroupBannerAdOffsetRatio;
            builtProperties.SCREEN_ALLOWS_BANNER_ADS = this.screenAllowsBannerAd;
            builtProperties.FADE_IN_TIME = this.fadeInTime;
            return builtProperties;
        }
    }
}
