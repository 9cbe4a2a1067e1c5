/*
 * Platform hooks the shared game code queries: device performance level, screen safe-area insets
 * on four sides, an ad-impression log call and a redirect flag.
 */
package com.miriro.orixo.utils.services;

import com.miriro.orixo.enums.PerformanceLevel;

public interface ApplicationServices {
    PerformanceLevel getDevicePerformanceLevel();

    void logFacebookEventAdImpression();

    int getSafeInsetBottom();
    int getSafeInsetLeft();
    int getSafeInsetRight();
    int getSafeInsetTop();

    boolean isRedirectToPortalEvent();
}
