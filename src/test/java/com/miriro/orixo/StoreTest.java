/*
 * buyPackThenTier scripts one purchase flow: buy pack 2 from the levels window, then tier 2 in the
 * store, then restore, collecting toasts and unlock states. The first two tests run that flow
 * against the default desktop store and against PaidPurchaseManager, and the GameRun passed in
 * decides which one is used. The last test covers the hint balance after a rewarded ad.
 */
package com.miriro.orixo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.miriro.orixo.library.AbstractWindow;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.miriro.orixo.GameRun.*;
import static com.miriro.orixo.LevelsWindowTest.pack;
import static org.junit.jupiter.api.Assertions.*;

class StoreTest {

    /**
     * Returns the current text of the window's message toast label; SettingsTest reuses it.
     */
    static String toast(AbstractWindow window) {
        return ((Label) field(window, "basicMessageToast")).getText().toString();
    }

    /**
     * Returns the run without starting it, so each caller picks the purchase manager through the
     * GameRun it passes and then calls run().check().
     */
    static GameRun buyPackThenTier(GameRun run, List<Object> seen) {
        return run.atMainMenu()
                .then(r -> tap(field(r.game.mainMenuScreen, "levelsButton")))
                .after(0.5f, r -> tap(field(pack(r, 2), "unlockButton")))
                .after(0.5f, r -> {
                    seen.add(toast(r.game.windowsManager.getLevelsWindow()));
                    seen.add(pack(r, 2).isUnlocked());
                    seen.add(pack(r, 3).isUnlocked());
                    // Closes the levels window before the store is opened from the main menu.
                    r.game.windowsManager.closeWindowFront();
                })
                .after(0.5f, r -> tap(field(r.game.mainMenuScreen, "storeButton")))
                .after(0.5f, r -> tap(field(r.game.windowsManager.getStoreWindow(), "tier2Button")))
                .after(0.5f, r -> {
                    seen.add(toast(r.game.windowsManager.getStoreWindow()));
                    seen.add(r.game.preferences.isNoAdsActivated() && r.game.preferences.isUnlimitedHintsActivated());
                    seen.add(r.game.preferences.getPaidPacksStates());
                    // Restore is tapped only after the tier purchase, and its toast is read half a
                    // second later.
                    tap(field(r.game.windowsManager.getStoreWindow(), "restorePurchaseButton"));
                })
                .after(0.5f, r -> seen.add(toast(r.game.windowsManager.getStoreWindow())));
    }

    @Test
    void withTheDesktopStoreEveryPurchaseIsUnpaidAndNothingIsRestored() {
        List<Object> seen = new ArrayList<>();
        buyPackThenTier(new GameRun(), seen).run().check();
        // DesktopPurchaseManager answers every purchase with handlePurchaseError and every restore
        // with no transactions, so both buys fail, nothing unlocks, the paid-pack map stays "{}"
        // and restore finds nothing.
        assertEquals(List.of("The transaction failed.", false, false,
                "The transaction failed.", false, "{}", "There is nothing to restore."), seen);
    }

    @Test
    void aPaidPackUnlocksItselfAndATierUnlocksEverything() {
        List<Object> seen = new ArrayList<>();
        buyPackThenTier(new GameRun(new PaidPurchaseManager(), GameRun.newPrefsDir()), seen).run().check();
        // Pack 2 unlocks itself but not pack 3; tier 2 then turns on no-ads and unlimited hints
        // and marks all five paid packs true.
        assertEquals(List.of("Level pack unlocked. Thank you!", true, false, "Everything is unlocked. Thank you for your support!", true,
                "{classic_paid_pack_1=true, classic_paid_pack_2=true, classic_paid_pack_3=true, wormhole_paid_pack_1=true, wormhole_paid_pack_2=true}",
                // Once everything is bought, restore is disabled.
                "Everything is unlocked. Thank you for your support!"), seen);
    }

    @Test
    void theStoreShowsTheHintBalanceAndItsWatchAdButtonAddsHints() {
        List<Object> seen = new ArrayList<>();
        new GameRun().atMainMenu()
                .then(r -> tap(field(r.game.mainMenuScreen, "storeButton")))
                .after(0.5f, r -> tap(field(r.game.windowsManager.getStoreWindow(), "watchAdsButton")))
                .after(0.5f, r -> {
                    seen.add(((Label) field(r.game.windowsManager.getStoreWindow(), "hintCount")).getText().toString());
                    seen.add(toast(r.game.windowsManager.getStoreWindow()));
                })
                .run().check();
        // The desktop ads stub grants its reward at once once an ad is loaded, so the balance and
        // the "8 hints" toast are already updated half a second after the tap.
        assertEquals(List.of("20", "You got 8 hints!"), seen);
    }
}
