/*
 * Stands in for a store that completes every purchase at once. install keeps the observer it is
 * given before delegating to the desktop manager. purchase skips the parent and hands the observer
 * a transaction holding the product id and store name. install must come first, or purchase has no
 * observer to call.
 */
package com.miriro.orixo;

import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.miriro.orixo.desktop.DesktopPurchaseManager;

/**
 * A store that is paid for every purchase. It exists only among the tests.
 */
public class PaidPurchaseManager extends DesktopPurchaseManager {

    /**
     * Saved during install, because purchase needs it to report the transaction.
     */
    private PurchaseObserver observer;

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        super.install(observer, config, autoFetchInformation);
    }

    @Override
    public void purchase(String identifier) {
        // The transaction carries only the identifier and the store name, and it is delivered
        // synchronously within purchase.
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        observer.handlePurchase(transaction);
    }
}
