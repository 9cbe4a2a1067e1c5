/*
 * Wraps a gdx-pay PurchaseManager so the game can sell, restore and apply its in-app items.
 * tryToInstallPurchaseManager registers one offer per IAP constant and every StoreParam, then
 * installs an observer. Each observer callback first runs this class's private handler of the same
 * name and then forwards the same event to every registered StoreListener. Grants and revocations
 * are written through myGame.preferences as flags and as a serialized paid-pack state string. A
 * restore also revokes unreturned entitlements when the game enables revoking. Public calls that
 * need the purchase manager only log when it is null.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.enums.GDPRStatus;
import com.miriro.orixo.utils.listeners.StoreListener;
import com.miriro.orixo.utils.utils.AppSpecificUtils;

public class IAPManager {

    /**
     * Taken from the runtime class, so log lines carry the simple class name.
     */
    private final String TAG = getClass().getSimpleName();
    private final Orixo myGame;
    private PurchaseManager purchaseManager;
    /**
     * Listeners are told of each store event only after the internal handler has updated
     * preferences. As an ObjectSet, adding the same listener twice keeps one entry, and the
     * notification order is not defined.
     */
    private ObjectSet<StoreListener> storeListeners;
    /**
     * Set true in three cases: the manager is null, install succeeds, or install fails. Callers
     * can poll it through didTryToInstall to learn that the install attempt has finished.
     */
    private boolean triedToInstall;

    /**
     * Each constant pairs a store product identifier with its offer type, and all of them are
     * entitlements. Transactions are matched against these identifier strings in handlePurchase
     * and handleRestore, so they must match the products configured in the store.
     */
    public enum IAP {
        UNLOCK_NO_ADS("no_ads",OfferType.ENTITLEMENT), UNLOCK_UNLIMITED_HINTS("unlimited_hints",OfferType.ENTITLEMENT),
        TIER_1_UNLOCK_ALL("tier_1_unlock_all",OfferType.ENTITLEMENT), TIER_2_UNLOCK_ALL("tier_2_unlock_all",OfferType.ENTITLEMENT),
        TIER_3_UNLOCK_ALL("tier_3_unlock_all",OfferType.ENTITLEMENT), TIER_4_UNLOCK_ALL("tier_4_unlock_all",OfferType.ENTITLEMENT), TIER_5_UNLOCK_ALL("tier_5_unlock_all",OfferType.ENTITLEMENT),
        CLASSIC_PAID_PACK_1("classic_paid_pack_1",OfferType.ENTITLEMENT),CLASSIC_PAID_PACK_2("classic_paid_pack_2",OfferType.ENTITLEMENT),
        CLASSIC_PAID_PACK_3("classic_paid_pack_3",OfferType.ENTITLEMENT),
        WORMHOLE_PAID_PACK_1("wormhole_paid_pack_1",OfferType.ENTITLEMENT),WORMHOLE_PAID_PACK_2("wormhole_paid_pack_2",OfferType.ENTITLEMENT);

        private String identifier;
        private OfferType offerType;

        IAP(String identifier, OfferType offerType){
            this.identifier=identifier;
            this.offerType=offerType;
        }

        public String getIdentifier(){return identifier;}

        public OfferType getOfferType(){return offerType;}
    }

    /**
     * Each constant supplies a store name and parameter for config.addStoreParam. Both constants
     * are registered on every install, whatever platform is running.
     */
    public enum StoreParam {
        ANDROID("GooglePlay","YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY"), IOS("AppleiOS","canBeAnything");

        private String storeName;
        private Object param;

        StoreParam(String storeName, Object param){
            this.storeName=storeName;
            this.param=param;
        }

        public String getStoreName(){return storeName;}

        public Object getParam(){return param;}
    }

    /**
     * purchaseManager may be null, in which case every store operation below only logs. The
     * listener set starts empty.
     */
    public IAPManager(Orixo myGame, PurchaseManager purchaseManager) {
        this.myGame = myGame;
        this.purchaseManager=purchaseManager;
        storeListeners=new ObjectSet<StoreListener>();
    }

    public void addListener(StoreListener listener){
        storeListeners.add(listener);
    }

    /**
     * Returns null both when there is no manager and whenever the manager itself yields no
     * information for the identifier.
     */
    public Information getInformation(String identifier){
        if(purchaseManager==null) {
            Gdx.app.log(TAG,String.format("CANNOT FETCH INFORMATION FOR ITEM [%s], PURCHASE MANAGER IS NULL.",identifier));
            return null;
        }
        return purchaseManager.getInformation(identifier);
    }

    /**
     * Nothing is returned: the outcome arrives later through the observer's handlePurchase,
     * handlePurchaseError or handlePurchaseCanceled.
     */
    public void purchase(String identifier){
        if(purchaseManager==null) {
            Gdx.app.log(TAG,String.format("CANNOT PURCHASE ITEM [%s], PURCHASE MANAGER IS NULL.",identifier));
            return;
        }
        purchaseManager.purchase(identifier);
    }

    /**
     * Results arrive later through the observer's handleRestore or handleRestoreError. A
     * successful restore may also revoke entitlements.
     */
    public void purchaseRestore(){
        if(purchaseManager==null) {
            Gdx.app.log(TAG,"CANNOT RESTORE ITEMS, PURCHASE MANAGER IS NULL.");
            return;
        }
        purchaseManager.purchaseRestore();
    }

    public void tryToInstallPurchaseManager(){
        if(purchaseManager==null) {
            triedToInstall=true;
            Gdx.app.log(TAG,"CANNOT INSTALL PURCHASE MANAGER, VALUE IS NULL.");
            return;
        }
        // An already installed manager is left alone, so offers and the observer are not
        // registered a second time.
        if (!purchaseManager.installed()) {
            PurchaseManagerConfig config = new PurchaseManagerConfig();
            // Every IAP constant becomes an offer, so a new product only needs a new enum constant
            // to be offered.
            for(IAP iap : IAP.values()){
                config.addOffer(new Offer().setType(iap.getOfferType()).setIdentifier(iap.getIdentifier()));
            }
            for (StoreParam storeParam : StoreParam.values()) {
                config.addStoreParam(storeParam.getStoreName(),storeParam.getParam());
            }

            // The final true asks gdx-pay to fetch product information automatically during
            // install, which is what later getInformation calls read.
            purchaseManager.install(new PurchaseObserver() {
                @Override
                public void handleInstall() {
                    Gdx.app.log(TAG,"Store install succeeded.");
                    triedToInstall=true;
                }

                @Override
                public void handleInstallError(Throwable e) {
                    triedToInstall=true;
                    Gdx.app.log(TAG,"Store install error: " + e.getLocalizedMessage());
                }

                @Override
                public void handleRestore(Transaction[] transactions) {
                    Gdx.app.log(TAG,"Store restore succeeded");
                    // The outer instance's private handler is called explicitly because this
                    // anonymous observer has a method with the same name.
                    IAPManager.this.handleRestore(transactions);//own method
                    for(StoreListener listener : storeListeners){
                        listener.handleRestore(transactions);
                    }
                }

                @Override
                public void handleRestoreError(Throwable e) {
                    Gdx.app.log(TAG,"Store restore failed");
                    IAPManager.this.handleRestoreError(e);//own method
                    for(StoreListener listener : storeListeners){
                        listener.handleRestoreError(e);
                    }
                }

                @Override
                public void handlePurchase(Transaction transaction) {
                    Gdx.app.log(TAG,"Store purchase succeeded");
                    IAPManager.this.handlePurchase(transaction);//own method
                    for(StoreListener listener : storeListeners){
                        listener.handlePurchase(transaction);
                    }
                }

                @Override
                public void handlePurchaseError(Throwable e) {
                    Gdx.app.log(TAG,"Store purchase failed");
                    IAPManager.this.handlePurchaseError(e);//own method
                    for(StoreListener listener : storeListeners){
                        listener.handlePurchaseError(e);
                    }
                }

                @Override
                public void handlePurchaseCanceled() {
                    Gdx.app.log(TAG,"Store purchase cancelled");
                    IAPManager.this.handlePurchaseCanceled();//own method
                    for(StoreListener listener : storeListeners){
                        listener.handlePurchaseCanceled();
                    }
                }

            }, config, true);
        }
    }

    public boolean didTryToInstall(){return triedToInstall;}

    /**
     * Releases the store connection when there is one.
     */
    public void dispose(){
        if(purchaseManager!=null)
        purchaseManager.dispose();
    }

    /**
     * Example: the transactions are no_ads and classic_paid_pack_2, revoking is enabled, and a
     * level of pack id 3 has been solved. No ads and pack 2 are granted. Unlimited hints are
     * revoked. classic_paid_pack_1 stays because of the solved level. classic_paid_pack_3 and both
     * wormhole packs are revoked.
     */
    private void handleRestore(Transaction[] transactions) {

        //This map contains all purchasable packs entries,
        //each one is set to true when restored, so at the end only the packs that were not restored stay false
        ArrayMap<String,Boolean> purchasablePacksRestoredMap=new ArrayMap<String, Boolean>();
        // Every paid pack starts as not restored. Entries still false after the loop are
        // candidates for revocation.
        purchasablePacksRestoredMap.put(IAP.CLASSIC_PAID_PACK_1.getIdentifier(),false);
        purchasablePacksRestoredMap.put(IAP.CLASSIC_PAID_PACK_2.getIdentifier(),false);
        purchasablePacksRestoredMap.put(IAP.CLASSIC_PAID_PACK_3.getIdentifier(),false);
        purchasablePacksRestoredMap.put(IAP.WORMHOLE_PAID_PACK_1.getIdentifier(),false);
        purchasablePacksRestoredMap.put(IAP.WORMHOLE_PAID_PACK_2.getIdentifier(),false);
        boolean noAdsRestored=false;
        boolean unlimitedHintsRestored=false;
        boolean premiumRestored=false;
        // With an empty array nothing is granted. If revoking is enabled, everything not protected
        // by played levels is then revoked.
        if (transactions.length == 0) {
            Gdx.app.log(TAG,"nothing to restore.");
        } else {
            for (Transaction transaction : transactions) {
                Gdx.app.log(TAG,"RESTORING ID: " + transaction.getIdentifier());
                //EVERY BOOLEAN IN THIS AND ELSE IF BLOCKS IS SET TO TRUE, THIS WILL WORK FOR PREVENTING THE REVOKE PROCEDURE
                if(transaction.getIdentifier().equals(IAP.UNLOCK_NO_ADS.getIdentifier())) {
                    handleNoAdsPurchase();
                    noAdsRestored=true;
                } else if (transaction.getIdentifier().equals(IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())) {
                    handleUnlimitedHintsPurchase();
                    unlimitedHintsRestored=true;
                } else if(transaction.getIdentifier().equals(IAP.TIER_1_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_2_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_3_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_4_UNLOCK_ALL.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.TIER_5_UNLOCK_ALL.getIdentifier())) {
                    // Any of the five tiers grants the same premium bundle, so the tiers differ
                    // only in their store identifier.
                    handlePremiumPurchase();
                    premiumRestored=true;
                }else if(transaction.getIdentifier().equals(IAP.CLASSIC_PAID_PACK_1.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.CLASSIC_PAID_PACK_2.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.CLASSIC_PAID_PACK_3.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.WORMHOLE_PAID_PACK_1.getIdentifier())
                        || transaction.getIdentifier().equals(IAP.WORMHOLE_PAID_PACK_2.getIdentifier())) {
                    purchasablePacksRestoredMap.put(transaction.getIdentifier(),true);
                    handleLevelPackPurchase(transaction.getIdentifier());
                }
            }
        }
        //packs already unlocked by having played their levels are never revoked
        ObjectSet<String> isThisPackUnlockedForThisUser = getPacksUnlockedFromPlayingLegacyLevel();
        // Grants above always apply. Only revocation depends on this game setting.
        if(myGame.isIAPRevokeEnabled()) {
            // A restored premium tier also covers no ads, so either restore keeps the no-ads
            // entitlement.
            if (!noAdsRestored && !premiumRestored) {
                Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", IAP.UNLOCK_NO_ADS.getIdentifier()));
                handleNoAdsPurchaseRevoke();
            }
            if (!unlimitedHintsRestored && !premiumRestored) {
                Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier()));
                handleUnlimitedHintsPurchaseRevoke();
            }
            for (ObjectMap.Entry<String, Boolean> entry : purchasablePacksRestoredMap.entries()) {
                // A pack is kept if the store returned it, if a premium tier was restored, or if
                // the player already has progress in it.
                if (!entry.value && !premiumRestored && !isThisPackUnlockedForThisUser.contains(entry.key)) {
                    Gdx.app.log(TAG, String.format("Revoking [%s] purchase.", entry.key));
                    handleLevelPackPurchaseRevoke(entry.key);
                }
            }
        }
    }

    /**
     * Scans every stored level state. A level that is partially or completely solved marks classic
     * pack 1, 2 or 3 when its pack id is 3, 4 or 5 respectively. For example, a partially solved
     * level of pack 4 adds classic_paid_pack_2. Other pack ids and unsolved levels add nothing.
     */
    private ObjectSet<String> getPacksUnlockedFromPlayingLegacyLevel(){
        ObjectSet<String> purchasablePacksUnlockedForThisUser = new ObjectSet<String>();
        for(ObjectMap.Entry<String, AppSpecificUtils.LevelState> entry : myGame.preferences.getLevelStatesMap().entries()){
            if((entry.value == AppSpecificUtils.LevelState.COMPLETELY_SOLVED || entry.value == AppSpecificUtils.LevelState.PARTIALLY_SOLVED)) {
                if(AppSpecificUtils.getPackFromLevelFileName(entry.key).getIdAsInt()==3)
                    purchasablePacksUnlockedForThisUser.add(IAPManager.IAP.CLASSIC_PAID_PACK_1.getIdentifier());
                else if(AppSpecificUtils.getPackFromLevelFileName(entry.key).getIdAsInt()==4)
                    purchasablePacksUnlockedForThisUser.add(IAPManager.IAP.CLASSIC_PAID_PACK_2.getIdentifier());
                else if(AppSpecificUtils.getPackFromLevelFileName(entry.key).getIdAsInt()==5)
                    purchasablePacksUnlockedForThisUser.add(IAPManager.IAP.CLASSIC_PAID_PACK_3.getIdentifier());
            }
        }
        return purchasablePacksUnlockedForThisUser;
    }

    /**
     * Intentionally empty. Registered listeners are still notified by the observer.
     */
    private void handleRestoreError(Throwable e) {

    }

    /**
     * Uses the same dispatch as handleRestore but keeps no bookkeeping and never revokes. An
     * unmatched identifier is ignored.
     */
    private void handlePurchase(Transaction transaction) {
        if(transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())) {
            handleNoAdsPurchase();
        } else if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())) {
            handleUnlimitedHintsPurchase();
        } else if(transaction.getIdentifier().equals(IAPManager.IAP.TIER_1_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.TIER_2_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.TIER_3_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.TIER_4_UNLOCK_ALL.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.TIER_5_UNLOCK_ALL.getIdentifier())) {
            handlePremiumPurchase();
        }else if(transaction.getIdentifier().equals(IAPManager.IAP.CLASSIC_PAID_PACK_1.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.CLASSIC_PAID_PACK_2.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.CLASSIC_PAID_PACK_3.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.WORMHOLE_PAID_PACK_1.getIdentifier())
                || transaction.getIdentifier().equals(IAPManager.IAP.WORMHOLE_PAID_PACK_2.getIdentifier())) {
            handleLevelPackPurchase(transaction.getIdentifier());
        }
    }

    private void handlePurchaseError(Throwable e) {
        // On Android, buying an owned item raises ItemAlreadyOwnedException. A restore is started
        // so the entitlement is granted through handleRestore, which also runs the revoke pass if
        // it is enabled.
        if (Gdx.app.getType() == Application.ApplicationType.Android
                && e instanceof ItemAlreadyOwnedException) {
            purchaseManager.purchaseRestore();
        }
    }

    private void handlePurchaseCanceled() {

    }

    /**
     * Besides setting the flag, sets GDPR consent to non-personalized and tries to remove banner
     * ads. On the game screen it also closes the level-pack-locked window and re-enables touch on
     * the level controller.
     */
    private void handleNoAdsPurchase(){
        myGame.preferences.setNoAdsActivated(true);
        myGame.preferences.setGdprConsentStatus(GDPRStatus.NON_PERSONALIZED.value);
        myGame.tryToRemoveBannerAds();
        if(myGame.getScreen().equals(myGame.gameScreen)) {
            myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());
            myGame.gameScreen.getLevelController().setTouchable(Touchable.enabled);
        }
    }

    /**
     * Clears the flag and then reloads interstitial, rewarded and banner ads and shows the banner.
     */
    private void handleNoAdsPurchaseRevoke(){
        myGame.preferences.setNoAdsActivated(false);
        myGame.tryToLoadInterstitialAds();
        myGame.tryToLoadRewardedAds();
        myGame.tryToLoadBannerAds();
        myGame.tryToShowBannerAds(true);
    }

    /**
     * Like the no-ads grant, this unblocks the game screen when it is active.
     */
    private void handleUnlimitedHintsPurchase(){
        myGame.preferences.setUnlimitedHintsActivated(true);
        if(myGame.getScreen().equals(myGame.gameScreen)) {
            myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());
            myGame.gameScreen.getLevelController().setTouchable(Touchable.enabled);
        }
    }

    /**
     * Only clears the flag. Nothing on screen is changed here.
     */
    private void handleUnlimitedHintsPurchaseRevoke(){
        myGame.preferences.setUnlimitedHintsActivated(false);
    }

    /**
     * Read-modify-write of the serialized pack-state string. Only the given identifiers change,
     * and all of them are written back in a single save. The varargs form lets a premium grant set
     * all five packs at once.
     */
    private void handleLevelPackPurchase(String ... identifiers){
        ArrayMap<String,Boolean> paidPacksStates=AppSpecificUtils.paidPacksStatesFromString(myGame.preferences.getPaidPacksStates());
        for(String identifier : identifiers)
            paidPacksStates.put(identifier,true);
        myGame.preferences.setPaidPacksState(AppSpecificUtils.paidPackStatesToString(paidPacksStates));
    }

    /**
     * Mirrors handleLevelPackPurchase but stores false for each given identifier.
     */
    private void handleLevelPackPurchaseRevoke(String ... identifiers){
        ArrayMap<String,Boolean> paidPacksStates=AppSpecificUtils.paidPacksStatesFromString(myGame.preferences.getPaidPacksStates());
        for(String identifier : identifiers)
            paidPacksStates.put(identifier,false);
        myGame.preferences.setPaidPacksState(AppSpecificUtils.paidPackStatesToString(paidPacksStates));
    }

    /**
     * Premium is unlimited hints, no ads and all five paid packs together. The closing screen step
     * repeats the unblocking for the case where the game screen is showing.
     */
    private void handlePremiumPurchase(){
        handleUnlimitedHintsPurchase();
        handleNoAdsPurchase();
        handleLevelPackPurchase(IAPManager.IAP.CLASSIC_PAID_PACK_1.getIdentifier(),
                IAPManager.IAP.CLASSIC_PAID_PACK_2.getIdentifier(), IAPManager.IAP.CLASSIC_PAID_PACK_3.getIdentifier(),
                IAPManager.IAP.WORMHOLE_PAID_PACK_1.getIdentifier(), IAPManager.IAP.WORMHOLE_PAID_PACK_2.getIdentifier());
        if(myGame.getScreen().equals(myGame.gameScreen)) {
            myGame.windowsManager.closeWindow(myGame.windowsManager.getLevelPackLockedWindow());
            myGame.gameScreen.getLevelController().setTouchable(Touchable.enabled);
        }
    }

}
