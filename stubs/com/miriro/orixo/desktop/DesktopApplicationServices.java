package com.miriro.orixo.desktop;

import com.badlogic.gdx.Gdx;
import com.miriro.orixo.enums.PerformanceLevel;
import com.miriro.orixo.utils.services.ApplicationServices;

/**
 * Stand-in for the host application on desktop: no safe-area insets, an average performance
 * level, and a portal redirect only when the system property orixo.portalRedirect is true.
 */
public class DesktopApplicationServices implements ApplicationServices {

    @Override
    public PerformanceLevel getDevicePerformanceLevel() {
        return PerformanceLevel.AVERAGE;
    }

    @Override
    public void logFacebookEventAdImpression() {
        Gdx.app.log(getClass().getSimpleName(), "Ad impression.");
    }

    @Override
    public int getSafeInsetBottom() {
        return 0;
    }

    @Override
    public int getSafeInsetLeft() {
        return 0;
    }

    @Override
    public int getSafeInsetRight() {
        return 0;
    }

    @Override
    public int getSafeInsetTop() {
        return 0;
    }

    @Override
    public boolean isRedirectToPortalEvent() {
        return Boolean.parseBoolean(System.getProperty("orixo.portalRedirect"));
    }
}
