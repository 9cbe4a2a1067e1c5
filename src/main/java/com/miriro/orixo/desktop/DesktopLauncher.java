/*
 * Opens a 540 by 810 lwjgl3 window and runs the game in it. The game is wired with the desktop
 * implementations of the ads, platform, Firebase, notification and application services and with a
 * desktop purchase manager.
 */
package com.miriro.orixo.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseManager;
import com.miriro.orixo.Orixo;

/**
 * Starts the game in a portrait desktop window, with the desktop stand-ins for the platform
 * services.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Orixo");
        config.setWindowedMode(540, 810);
        new Lwjgl3Application(newGame(new DesktopPurchaseManager()), config);
    }

    /**
     * GameRun builds its game through this method too, passing in the purchase manager it was
     * given.
     */
    public static Orixo newGame(PurchaseManager purchaseManager) {
        return new Orixo(new DesktopAdsServices(), new DesktopPlatformServices(), new DesktopFirebaseServices(),
                new DesktopNotificationServices(), new DesktopApplicationServices(),
                new Orixo.GameSettings().setPurchaseManager(purchaseManager));
    }
}
