package com.miriro.orixo.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.pay.ItemAlreadyOwnedException;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.orixo.Orixo;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.Utils;
import com.miriro.orixo.utils.listeners.VideoEventListener;

/**
 * Store screen for buying unlimited hints or ad removal, restoring purchases and watching rewarded
 * ads for hints. It listens for rewarded video events and for the connectivity probe's HTTP
 * response; purchase results arrive through the overridden handle* callbacks.
 */
public class StoreScreen extends BaseScreen implements VideoEventListener, Net.HttpResponseListener {

	public final float	BUTTON_LEFT_OFFSET = 72f;
	public final float	BACK_BUTTON_SIZE = 100f;

	ImageButton backButton;
	
	Label title;
	
	Label summaryTextPart1;
	Label summaryTextPart2;

	Image bulb;
	
	TextButton watchAdsButton;
	TextButton unlimitedHintsButton;
	TextButton removeAdsButton;
	TextButton restorePurchaseButton;
	
	Label bottomGroupInfoMessage;
	
	public final String TITLE = Orixo.myBundle.get(Orixo.MyBundle.STORE_LABEL.value);
	public final String NOTHING_TO_RESTORE = Orixo.myBundle.get(Orixo.MyBundle.NOTHING_TO_RESTORE.value);
	public final String RESTORE_SUCCESSFUL = Orixo.myBundle.get(Orixo.MyBundle.RESTORE_SUCCESSFUL.value);
	public final String TRANSACTION_FAILED = Orixo.myBundle.get(Orixo.MyBundle.TRANSACTION_FAILED.value);
	public final String TRANSACTION_CANCELED = Orixo.myBundle.get(Orixo.MyBundle.TRANSACTION_CANCELED.value);
	public final String TRANSACTION_SUCCESSFUL = Orixo.myBundle.get(Orixo.MyBundle.TRANSACTION_SUCCESSFUL.value);
	public final String HINTS_ADDED_TO_BALANCE = Orixo.myBundle.get(Orixo.MyBundle.HINTS_ADDED_TO_BALANCE.value);
	public final String VIDEO_IS_LOADING = Orixo.myBundle.get(Orixo.MyBundle.VIDEO_IS_LOADING.value);
	public final String PROCESSING = Orixo.myBundle.get(Orixo.MyBundle.PROCESSING.value);

	private boolean failedToLoadItemsInformation = false;
	
	private boolean noInternetConnection = false;
	
	private boolean isPersistMessage = false;
	
	BaseScreen goBackTo;
	
	public StoreScreen(Orixo gam, BaseScreen goBackTo) {
		super(gam);
		// Registered for the lifetime of the screen. hide() and dispose() both clear it, so reward
		// callbacks only reach this screen while it is shown.
		gam.googleAdsServices.setVideoEventListener(this);

		this.goBackTo = goBackTo;
		
		initializeTopGroup();
		initializeMiddleGroup();
		initializeBottomGroup();
		// Must run after both initializers: it reads failedToLoadItemsInformation set in the
		// middle group, disables its buttons and writes to the bottom label. Passing false lets it
		// post its persistent status message.
		updateStoreState(false);
	}

	public void initializeTopGroup() {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = GAME.mediumFont;
		labelStyle.fontColor = Utils.WHITE;
		
		title = new Label(TITLE, labelStyle);
		title.setPosition(
				(topMenuGroup.getWidth()-title.getWidth())/2f,
				(topMenuGroup.getHeight()-title.getHeight())/2f
		);

		TextureRegionDrawable backDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_LEFT_ARROW.value));

		// The pressed state reuses the arrow drawable at 60% opacity.
		backButton = new ImageButton(backDrawable, backDrawable.tint(Utils.OPACITY_60));
		backButton.setSize(BACK_BUTTON_SIZE, BACK_BUTTON_SIZE);
		backButton.setPosition(
				BUTTON_LEFT_OFFSET,
				title.getY() + (title.getHeight() - backButton.getHeight()) / 2f
		);		
		
		backButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				playSoundClick();
				backAction();
			}
			
		});
		
		topMenuGroup.addActor(title);
		topMenuGroup.addActor(backButton);
	}
	
	private void initializeMiddleGroup() {
		
		int numberOfHints = GAME.preferences.getNumberOfHints();
		boolean isUnlimitedHintsActivated = GAME.preferences.isUnlimitedHintsActivated();
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = GAME.smallFont;
		labelStyle.fontColor = Utils.WHITE;
		summaryTextPart1 = new Label(Orixo.myBundle.get(Orixo.MyBundle.YOU_HAVE.value), labelStyle);
		summaryTextPart1.setAlignment(Align.center);
		
		// Shows the infinity sign when unlimited hints are active, otherwise the stored count,
		// followed by the HINTS text.
		summaryTextPart2 = new Label(
				(isUnlimitedHintsActivated ? "\u221E" : numberOfHints)
				+ " " + Orixo.myBundle.get(Orixo.MyBundle.HINTS.value)
				, labelStyle
		);
		summaryTextPart2.setAlignment(Align.center);
		
		// Scaling.none keeps the atlas size. The bulb is decoration, so touches pass through it.
		bulb = new Image(new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_HINT.value)), Scaling.none);
		bulb.setTouchable(Touchable.disabled);
		
		TextureRegionDrawable buttonDrawable = new TextureRegionDrawable(new TextureRegion(GAME.assets.storeButtonTexture));

		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
	    textButtonStyle.font = GAME.smallFont;
	    textButtonStyle.fontColor = Utils.WHITE;
	    textButtonStyle.up = buttonDrawable;
	    textButtonStyle.down = buttonDrawable.tint(Utils.OPACITY_60);
	    textButtonStyle.downFontColor = Utils.OPACITY_60;
	    textButtonStyle.disabled = buttonDrawable.tint(Utils.DARKEN_40);
		textButtonStyle.disabledFontColor = Utils.DARKEN_40;

		// If the store gives a null price or currency code, string concatenation turns it into the
		// text "null". For example, null + " " + "USD" becomes "null USD", which the check below
		// catches.
		String unlimitedHintsPrice = GAME.iapManager.getPurchaseManager().getInformation(Orixo.StoreIdentifiers.UNLIMITED_HINTS.value).getLocalPricing()
								+ " "
								+ GAME.iapManager.getPurchaseManager().getInformation(Orixo.StoreIdentifiers.UNLIMITED_HINTS.value).getPriceCurrencyCode();
		String removeAdsPrice = GAME.iapManager.getPurchaseManager().getInformation(Orixo.StoreIdentifiers.NO_ADS.value).getLocalPricing()
								+ " "
								+ GAME.iapManager.getPurchaseManager().getInformation(Orixo.StoreIdentifiers.NO_ADS.value).getPriceCurrencyCode();
		
		// price information is missing when the store returned no pricing
		if (unlimitedHintsPrice.contains("null") || removeAdsPrice.contains("null")) {
			failedToLoadItemsInformation = true;
			unlimitedHintsPrice = "N/A";
			removeAdsPrice = "N/A";
		}

	    // The 8 is only label text. The balance grows by whatever amount onUserDidEarnReward
	    // receives.
	    watchAdsButton = new TextButton(generateTextWithSpacing(8 + " " + Orixo.myBundle.get(Orixo.MyBundle.HINTS.value),  Orixo.myBundle.get(Orixo.MyBundle.WATCH_AD.value), 920, GAME.smallFont), textButtonStyle);
		unlimitedHintsButton = new TextButton(generateTextWithSpacing(Orixo.myBundle.get(Orixo.MyBundle.UNLIMITED_HINTS.value),  unlimitedHintsPrice, 920, GAME.smallFont), textButtonStyle);
		removeAdsButton = new TextButton(generateTextWithSpacing(Orixo.myBundle.get(Orixo.MyBundle.NO_AD.value) + " ", removeAdsPrice, 920, GAME.smallFont), textButtonStyle);
		restorePurchaseButton = new TextButton(Orixo.myBundle.get(Orixo.MyBundle.RESTORE_PURCHASE.value), textButtonStyle);
		// Tints the whole button, text and background, to set it apart from the purchase buttons.
		restorePurchaseButton.setColor(Color.SCARLET);
		
		Table summaryTable = new Table();
		Table buttonTable = new Table();

		summaryTable.align(Align.center);
		summaryTable.add(summaryTextPart1).pad(40,30,20,30);
		summaryTable.add(bulb);
		summaryTable.add(summaryTextPart2).pad(40,30,20,30);
		
		buttonTable.add(summaryTable).pad(25,0,55,0);
		buttonTable.row();
		buttonTable.add(watchAdsButton).pad(25,0,25,0);
		buttonTable.row();
		buttonTable.add(unlimitedHintsButton).pad(25,0,25,0);
		buttonTable.row();
		buttonTable.add(removeAdsButton).pad(25,0,25,0);
		buttonTable.row();
		buttonTable.add(restorePurchaseButton).pad(50,0,25,0);
		buttonTable.row();
		buttonTable.setPosition(centerGroup.getWidth()/2f, centerGroup.getHeight()/2f);

		centerGroup.addActor(buttonTable);
		
		watchAdsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// With unlimited hints the click does nothing. While consent is still required,
				// this click only opens a consent dialog and no ad is requested.
				if (!(GAME.preferences.isUnlimitedHintsActivated())) {
					if (GAME.isConsentAnswerRequired()) {
						if (GAME.isGDPRDialogEnabled()) showGDPRConsentDialog();
						else GAME.googleAdsServices.showPlatformConsentDialog();
					}
					else {
						GAME.googleAdsServices.tryToShowRewardedVideoAd();
					}
				}
			}
			
		});
		
		unlimitedHintsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Inputs stay disabled and PROCESSING stays visible until a purchase callback
				// re-enables them and replaces the message.
				disableInputs();
				updateBottomGroupInfoMessagePersist(PROCESSING);
				GAME.iapManager.getPurchaseManager().purchase(Orixo.StoreIdentifiers.UNLIMITED_HINTS.value);
			}
			
		});

		removeAdsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				disableInputs();
				updateBottomGroupInfoMessagePersist(PROCESSING);
				GAME.iapManager.getPurchaseManager().purchase(Orixo.StoreIdentifiers.NO_ADS.value);
			}
			
		});
		
		restorePurchaseButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				disableInputs();
				updateBottomGroupInfoMessagePersist(PROCESSING);
				GAME.iapManager.getPurchaseManager().purchaseRestore();
			}
			
		});
	}
	
	public void initializeBottomGroup() {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = GAME.smallFont;
		labelStyle.fontColor = Utils.WHITE;
		
		bottomGroupInfoMessage = new Label("", labelStyle);
		bottomGroupInfoMessage.setWidth(bottomMenuGroup.getWidth() * 0.8f);
		bottomGroupInfoMessage.setWrap(true);
		bottomGroupInfoMessage.setAlignment(Align.center);
		bottomGroupInfoMessage.setTouchable(Touchable.disabled);
		// Starts fully transparent, so nothing shows until the first message fades in.
		bottomGroupInfoMessage.addAction(Actions.fadeOut(0));
		bottomGroupInfoMessage.setPosition(
				(bottomMenuGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2f,
				(bottomMenuGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2f
		);
		
		bottomMenuGroup.addActor(bottomGroupInfoMessage);
	}

	private void checkIfInternetConnection() {
		// A plain GET used only to detect connectivity. Success clears noInternetConnection and
		// failure sets it.
		Net.HttpRequest request = new Net.HttpRequest();
		request.setMethod("GET");
		request.setContent("");
		request.setUrl("https://www.google.com");
		Gdx.net.sendHttpRequest(request, this);
	}
	
	/**
	 * Adds amount to the stored count with no clamping. A negative amount lowers the balance.
	 */
	public void updateHintCountInDatabase(int amount) {
		int currentHintQuantityOfUser = GAME.preferences.getNumberOfHints();
		int newHintQuantityOfUser = currentHintQuantityOfUser + amount;
		GAME.preferences.setNumberOfHints(newHintQuantityOfUser);

		refreshHintCountDisplay();
	}
	
	public void refreshHintCountDisplay() {
		int numberOfHints = GAME.preferences.getNumberOfHints();
		boolean isUnlimitedHintsActivated = GAME.preferences.isUnlimitedHintsActivated();
		
		summaryTextPart2.setText(
				(isUnlimitedHintsActivated ? "\u221E" : numberOfHints)
			+ " " + Orixo.myBundle.get(Orixo.MyBundle.HINTS.value)
		);
	}
	
	/**
	 * Transient message. clearActions drops any pending fade-out from an earlier message so it
	 * cannot hide this text. It fades in over 0.2 s, stays 5 s, then fades out over 0.2 s.
	 */
	public void updateBottomGroupInfoMessage(String infoMessage) {
		isPersistMessage = false;
		
		bottomGroupInfoMessage.clearActions();
		bottomGroupInfoMessage.setText(infoMessage);
		bottomGroupInfoMessage.addAction(Actions.fadeIn(0.2f));
		bottomGroupInfoMessage.setPosition(
				(bottomMenuGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2f,
				(bottomMenuGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2f
		);
		bottomGroupInfoMessage.addAction(Actions.sequence(Actions.delay(5f), Actions.fadeOut(0.2f)));
	}

	/**
	 * Persistent message. It has no delayed fade-out and stays until the next update call replaces
	 * it.
	 */
	public void updateBottomGroupInfoMessagePersist(String infoMessage) {
		isPersistMessage = true;
		
		bottomGroupInfoMessage.clearActions();
		bottomGroupInfoMessage.setText(infoMessage);
		bottomGroupInfoMessage.addAction(Actions.fadeIn(0.2f));
		bottomGroupInfoMessage.setPosition(
				(bottomMenuGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2f,
				(bottomMenuGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2f
		);
	}
	
	@Override
	public void handleRestore(Transaction[] transactions) {
		enableInputs();

		if (transactions.length == 0) {
			updateBottomGroupInfoMessage(NOTHING_TO_RESTORE);
		}
		else {
			for (Transaction transaction : transactions) {
				if (transaction.getIdentifier().equals(Orixo.StoreIdentifiers.NO_ADS.value)) handleNoAdsPurchase();
				else if (transaction.getIdentifier().equals(Orixo.StoreIdentifiers.UNLIMITED_HINTS.value)) handleUnlimitedHintsPurchase();
			}

			updateBottomGroupInfoMessage(RESTORE_SUCCESSFUL);
		}
	}

	@Override
	public void handleRestoreError(Throwable e) {
		enableInputs();

		updateBottomGroupInfoMessage(TRANSACTION_FAILED);
	}

	@Override
	public void handlePurchase(Transaction transaction) {
		enableInputs();

		// Any other identifier posts no message. In that case PROCESSING, set persistently at
		// click time, stays on screen.
		if (transaction.getIdentifier().equals(Orixo.StoreIdentifiers.NO_ADS.value)){
			handleNoAdsPurchase();		
			updateBottomGroupInfoMessage(Orixo.myBundle.get(Orixo.MyBundle.NO_ADS_MESSAGE.value));
		}
		else if (transaction.getIdentifier().equals(Orixo.StoreIdentifiers.UNLIMITED_HINTS.value)){
			handleUnlimitedHintsPurchase();
			updateBottomGroupInfoMessage(Orixo.myBundle.get(Orixo.MyBundle.UNLIMITED_HINTS_MESSAGE.value));
		}
	}

	@Override
	public void handlePurchaseError(Throwable e) {
		enableInputs();

		// on Android an already owned item is reported as an error; no message is shown for it
		if (Gdx.app.getType() == Application.ApplicationType.Android && e instanceof ItemAlreadyOwnedException) {
			return;
		}

		updateBottomGroupInfoMessage(TRANSACTION_FAILED);
	}

	@Override
	public void handlePurchaseCanceled() {
		enableInputs();

		updateBottomGroupInfoMessage(TRANSACTION_CANCELED);
	}

	private void handleNoAdsPurchase() {
		enableInputs();
		
		// true stops updateStoreState from posting its own persistent message. Every caller posts
		// a message right after.
		updateStoreState(true);
	}
	
	private void handleUnlimitedHintsPurchase() {
		enableInputs();
		
		refreshHintCountDisplay();
		updateStoreState(true);
	}
	
	/**
	 * Only ever disables buttons and never re-enables them. The order of the branches matters.
	 * When item info failed to load, the ownership branches below are skipped, so watchAdsButton
	 * stays enabled even with unlimited hints. Its click handler checks unlimited hints itself.
	 */
	private void updateStoreState(boolean isPurchaseCompleted) {
		if (GAME.preferences.isUnlimitedHintsActivated() && GAME.preferences.isNoAdsActivated()) {
			// Owning both items disables everything, restore included.
			disableButton(watchAdsButton);
			disableButton(removeAdsButton);
			disableButton(unlimitedHintsButton);
			disableButton(restorePurchaseButton);

			if (!isPurchaseCompleted) updateBottomGroupInfoMessagePersist(Orixo.myBundle.get(Orixo.MyBundle.NOTHING_ELSE_TO_PURCHASE.value));
		}
		else if (failedToLoadItemsInformation) {
			// Watch-ad and restore stay usable when prices are unavailable.
			disableButton(removeAdsButton);
			disableButton(unlimitedHintsButton);

			if (!isPurchaseCompleted) updateBottomGroupInfoMessagePersist(Orixo.myBundle.get(Orixo.MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION.value));
		}
		else if (GAME.preferences.isUnlimitedHintsActivated()) {
			disableButton(watchAdsButton);
			disableButton(unlimitedHintsButton);
		}
		else if (GAME.preferences.isNoAdsActivated()) {
			disableButton(removeAdsButton);
		}
	}

	/**
	 * setDisabled switches to the disabled style. Touchable.disabled is what keeps the added
	 * ClickListeners from firing.
	 */
	private void disableButton(TextButton button) {
		button.setDisabled(true);
	    button.setTouchable(Touchable.disabled);
	}
	
	@Override
	public void onUserDidEarnReward(String type, int amount) {
		System.out.println("Rewarded Video Ad rewarded");
		updateHintCountInDatabase(amount);
		refreshHintCountDisplay();
		updateBottomGroupInfoMessage(amount + " " + HINTS_ADDED_TO_BALANCE);
	}
	
	@Override
	public void onRewardedAdClosed() {
		System.out.println("Rewarded Video Ad closed");
	}
	
	@Override
	public void onRewardedAdOpened() {
		System.out.println("Rewarded Video Ad opened");
	}
	
	@Override
	public void onRewardedAdFailedToShow() {
		System.out.println("Rewarded Video Ad failed to show");
	}
	
	@Override
	public void onRewardedVideoAdLoadedEvent() {
		System.out.println("Rewarded Video Ad loaded");
	}

	@Override
	public void onRewardedVideoAdFailedToLoadEvent() {
		System.out.println("Rewarded Video Ad failed to load");
	}
	
	@Override
	public void onTriedToShowAdButVideoIsLoading() {
		updateBottomGroupInfoMessage(VIDEO_IS_LOADING);
		// Shows the loading notice first. If the probe request fails, failed() replaces it with
		// the no-internet message.
		checkIfInternetConnection();
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		noInternetConnection = false;
    	httpResponse.getResult();
	}

	@Override
	public void failed(Throwable t) {
		noInternetConnection = true;

		updateBottomGroupInfoMessage(Orixo.myBundle.get(Orixo.MyBundle.NO_INTERNET.value));
	}

	@Override
	public void render(float delta) {
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void backAction() {
		// Blocks further clicks before switching screens. A null goBackTo falls back to the main
		// menu.
		disableInputs();

		if (goBackTo != null) GAME.setScreen(goBackTo);
		else GAME.setScreen(new MainMenuScreen(GAME));

		// setScreen already hides this screen, which clears the video listener. dispose runs after
		// the switch and clears it again.
		dispose();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
		GAME.googleAdsServices.setVideoEventListener(null);
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		GAME.googleAdsServices.setVideoEventListener(null);
	}
}
