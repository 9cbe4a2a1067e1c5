package com.miriro.orixo.desktop;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

/**
 * Stand-in for the store on desktop. It installs at once and shows a price for each offer, but
 * nothing can be bought here: every purchase is answered unpaid with an error, and a restore finds
 * nothing.
 */
public class DesktopPurchaseManager implements PurchaseManager {

    private PurchaseObserver observer;
    private PurchaseManagerConfig config;

    @Override
    public String storeName() {
        return "Desktop";
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        observer.handlePurchaseError(new GdxPayException("Not paid: purchases are not available in this build (" + identifier + ")."));
    }

    @Override
    public void purchaseRestore() {
        observer.handleRestore(new Transaction[0]);
    }

    @Override
    public Information getInformation(String identifier) {
        if (config == null || config.getOffer(identifier) == null) {
            return Information.UNAVAILABLE;
        }
        return Information.newBuilder().localName(identifier).localPricing("0.99").priceCurrencyCode("USD").priceInCents(99).build();
    }
}
