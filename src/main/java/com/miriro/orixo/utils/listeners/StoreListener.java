/*
 * Purchase and restore callbacks built on libGDX pay transactions; every method is an empty
 * default, so a subclass overrides only the outcomes it handles.
 */
package com.miriro.orixo.utils.listeners;

import com.badlogic.gdx.pay.Transaction;

public abstract class StoreListener {
    public void handlePurchase(Transaction transaction) {}
    public void handlePurchaseError(Throwable throwable) {}
    public void handlePurchaseCanceled() {}
    public void handleRestore(Transaction[] transactions) {}
    public void handleRestoreError(Throwable throwable) {}
}
