/*
 * Runs the in-game store, where the player buys unlimited hints or ad removal, restores earlier
 * purchases and watches rewarded ads for extra hints. The constructor hooks purchase results to
 * the handle* methods, builds the top, center and bottom groups, and then calls updateStoreState.
 * That order matters, because updateStoreState disables buttons made in the center group and reads
 * failedToLoadItemsInformation, which is set while that group is built. A purchase or restore tap
 * disables input and shows a lasting processing message in the bottom label. The matching result
 * handler re-enables input and replaces that message with one that fades. Rewarded-ad callbacks
 * add hints to preferences, and an ad that is still loading starts a connectivity probe whose
 * failure posts a no-internet message.
 */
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
import com.miriro.orixo.enums.MyBundle;
import com.miriro.orixo.utils.Assets;
import com.miriro.orixo.utils.GlobalConstants;
import com.miriro.orixo.utils.IAPManager;
import com.miriro.orixo.utils.Utils;
import com.miriro.orixo.utils.listeners.RewardedAdEventListener;
import com.miriro.orixo.utils.listeners.StoreListener;
import com.miriro.orixo.utils.listeners.VideoEventListener;
import com.miriro.orixo.utils.services.GoogleAdsServices;

/**
 * Store screen for buying unlimited hints or ad removal, restoring purchases and watching rewarded
 * ads for hints. It listens for rewarded video events and for the connectivity probe's HTTP
 * response; purchase results arrive through a store listener that hands them on to the handle*
 * methods.
 */
public class StoreScreen extends BaseScreen implements VideoEventListener, Net.HttpResponseListener {

	/**
	 * Horizontal distance of the back button from the left edge of the top group.
	 */
	public final float	BUTTON_LEFT_OFFSET = 72f;
	/**
	 * The back button is square, so this value is used for both its width and its height.
	 */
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
	
	/**
	 * These initializers run right after super(game) returns and before the constructor body, so
	 * they need BaseScreen to have set myGame; each string keeps the text it had when the screen
	 * was built.
	 */
	public final String TITLE = myGame.localizationManager.getBundle().get(MyBundle.STORE.value);
	public final String NOTHING_TO_RESTORE = myGame.localizationManager.getBundle().get(MyBundle.NOTHING_TO_RESTORE.value);
	public final String RESTORE_SUCCESSFUL = myGame.localizationManager.getBundle().get(MyBundle.RESTORE_SUCCESSFUL.value);
	public final String TRANSACTION_FAILED = myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_FAILED.value);
	public final String TRANSACTION_CANCELED = myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_CANCELED.value);
	public final String TRANSACTION_SUCCESSFUL = myGame.localizationManager.getBundle().get(MyBundle.TRANSACTION_SUCCESSFUL.value);
	public final String HINTS_ADDED_TO_BALANCE = myGame.localizationManager.getBundle().get(MyBundle.HINTS_ADDED_TO_BALANCE.value);
	public final String VIDEO_IS_LOADING = myGame.localizationManager.getBundle().get(MyBundle.REWARD_AD_IS_LOADING.value);
	public final String PROCESSING = myGame.localizationManager.getBundle().get(MyBundle.PROCESSING.value);

	/**
	 * Set while the center group is built if either price string cannot be formed;
	 * updateStoreState reads it to disable both purchase buttons.
	 */
	private boolean failedToLoadItemsInformation = false;
	
	/**
	 * Written by the connectivity probe callbacks: false when any HTTP answer arrives, true when
	 * the request fails.
	 */
	private boolean noInternetConnection = false;
	
	/**
	 * True while the bottom label shows a message with no fade-out scheduled; each of the two
	 * message methods sets it.
	 */
	private boolean isPersistMessage = false;
	
	/**
	 * Screen to return to on back; null sends the player to the main menu instead.
	 */
	BaseScreen goBackTo;
	
	public StoreScreen(Orixo game, BaseScreen goBackTo) {
		super(game);
		// Purchase results reach this screen through the store manager. The listener is added for
		// every new screen and never removed.
		game.iapManager.addListener(new StoreListener() {
			@Override
			public void handlePurchase(Transaction transaction) { StoreScreen.this.handlePurchase(transaction); }
			@Override
			public void handlePurchaseError(Throwable e) { StoreScreen.this.handlePurchaseError(e); }
			@Override
			public void handlePurchaseCanceled() { StoreScreen.this.handlePurchaseCanceled(); }
			@Override
			public void handleRestore(Transaction[] transactions) { StoreScreen.this.handleRestore(transactions); }
			@Override
			public void handleRestoreError(Throwable e) { StoreScreen.this.handleRestoreError(e); }
		});

		this.goBackTo = goBackTo;
		
		// Passing false to updateStoreState lets it show a lasting explanation when nothing is
		// left to buy or prices failed to load.
		initializeTopGroup();
		initializeMiddleGroup();
		initializeBottomGroup();
		updateStoreState(false);
	}

	public void initializeTopGroup() {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = myGame.localizationManager.getMediumFont();
		labelStyle.fontColor = Utils.WHITE;
		
		title = new Label(TITLE, labelStyle);
		// Centers the title in the top group, using the label's size as computed from its text.
		title.setPosition(
				(topUiGroup.getWidth()-title.getWidth())/2f,
				(topUiGroup.getHeight()-title.getHeight())/2f
		);

		TextureRegionDrawable backDrawable = new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_LEFT_ARROW));

		// The same arrow is used in both states; the pressed state is a copy tinted to 60%
		// opacity.
		backButton = new ImageButton(backDrawable, backDrawable.tint(Utils.OPACITY_60));
		backButton.setSize(BACK_BUTTON_SIZE, BACK_BUTTON_SIZE);
		// Lines up the button's vertical center with the title's: with a title at y 50 and height
		// 60, y = 50 + (60 - 100) / 2 = 30.
		backButton.setPosition(
				BUTTON_LEFT_OFFSET,
				title.getY() + (title.getHeight() - backButton.getHeight()) / 2f
		);		
		
		backButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				myGame.assets.playSound(Assets.soundClick);
				backAction();
			}
			
		});
		
		topUiGroup.addActor(title);
		topUiGroup.addActor(backButton);
	}
	
	private void initializeMiddleGroup() {
		
		// Read once for the first label text; refreshHintCountDisplay rebuilds the same text later
		// from preferences.
		int numberOfHints = myGame.preferences.getNumberOfHints();
		boolean isUnlimitedHintsActivated = myGame.preferences.isUnlimitedHintsActivated();
		
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = myGame.localizationManager.getSmallFont();
		labelStyle.fontColor = Utils.WHITE;
		summaryTextPart1 = new Label(myGame.localizationManager.getBundle().get(MyBundle.YOU_HAVE.value), labelStyle);
		summaryTextPart1.setAlignment(Align.center);
		
		// With unlimited hints the infinity sign replaces the count, so 5 stored hints show as "5
		// " followed by the localized word for hints.
		summaryTextPart2 = new Label(
				(isUnlimitedHintsActivated ? "\u221E" : numberOfHints)
				+ " " + myGame.localizationManager.getBundle().get(MyBundle.HINTS.value)
				, labelStyle
		);
		summaryTextPart2.setAlignment(Align.center);
		
		bulb = new Image(new TextureRegionDrawable(myGame.assets.getRegion(Assets.RegionName.BUTTON_HINT)), Scaling.none);
		// The bulb is decoration only, so touches pass through it.
		bulb.setTouchable(Touchable.disabled);
		
		// One style is shared by all four buttons; its disabled look, a 40% darkened tint on both
		// the background and the text, is what disableButton makes visible.
		TextureRegionDrawable buttonDrawable = new TextureRegionDrawable(new TextureRegion(myGame.assets.getRegion(Assets.RegionName.STROKE_BUTTON_LIGHT_INTERIOR_PATCH)));

		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
	    textButtonStyle.font = myGame.localizationManager.getSmallFont();
	    textButtonStyle.fontColor = Utils.WHITE;
	    textButtonStyle.up = buttonDrawable;
	    textButtonStyle.down = buttonDrawable.tint(Utils.OPACITY_60);
	    textButtonStyle.downFontColor = Utils.OPACITY_60;
	    textButtonStyle.disabled = buttonDrawable.tint(Utils.DARKEN_40);
		textButtonStyle.disabledFontColor = Utils.DARKEN_40;

		// Each price is the local price and the currency code joined by a space, and
		// getInformation is called twice for each item.
		String unlimitedHintsPrice = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier()).getLocalPricing()
								+ " "
								+ myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier()).getPriceCurrencyCode();
		String removeAdsPrice = myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier()).getLocalPricing()
								+ " "
								+ myGame.iapManager.getInformation(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier()).getPriceCurrencyCode();
		
		// price information is missing when the store returned no pricing
		if (unlimitedHintsPrice.contains("null") || removeAdsPrice.contains("null")) {
			// Concatenating a null reference yields the text "null", which is what the check above
			// catches; both buttons then show N/A, and updateStoreState disables them.
			failedToLoadItemsInformation = true;
			unlimitedHintsPrice = "N/A";
			removeAdsPrice = "N/A";
		}

	    // The 8 here is fixed label text; the number of hints actually credited comes from the
	    // rewarded ad config in the click listener below.
	    watchAdsButton = new TextButton(Utils.generateTextWithSpacing(8 + " " + myGame.localizationManager.getBundle().get(MyBundle.HINTS.value),  myGame.localizationManager.getBundle().get(MyBundle.WATCH_AD.value), 920, myGame.localizationManager.getSmallFont()), textButtonStyle);
		unlimitedHintsButton = new TextButton(Utils.generateTextWithSpacing(myGame.localizationManager.getBundle().get(MyBundle.STORE_UNLIMITED_HINTS.value),  unlimitedHintsPrice, 920, myGame.localizationManager.getSmallFont()), textButtonStyle);
		removeAdsButton = new TextButton(Utils.generateTextWithSpacing(myGame.localizationManager.getBundle().get(MyBundle.STORE_NO_ADS.value) + " ", removeAdsPrice, 920, myGame.localizationManager.getSmallFont()), textButtonStyle);
		// The restore button shows no price and is tinted scarlet through the actor color.
		restorePurchaseButton = new TextButton(myGame.localizationManager.getBundle().get(MyBundle.RESTORE_PURCHASE.value), textButtonStyle);
		restorePurchaseButton.setColor(Color.SCARLET);
		
		Table summaryTable = new Table();
		Table buttonTable = new Table();

		summaryTable.align(Align.center);
		// Padding values are in the order top, left, bottom, right.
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
		// The button table is placed at the center point of the center group.
		buttonTable.setPosition(centerUiGroup.getWidth()/2f, centerUiGroup.getHeight()/2f);

		centerUiGroup.addActor(buttonTable);
		
		watchAdsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// With unlimited hints the click does nothing. While consent is still required,
				// this click only opens the consent pop-ups and no ad is requested. The reward and
				// the loading notice are handed on to this screen's video event methods.
				if (!(myGame.preferences.isUnlimitedHintsActivated())) {
					if (myGame.isConsentAnswerRequired()) {
						myGame.tryToShowConsentPopUps();
					}
					else {
						myGame.googleAdsServices.tryToShowRewardedVideoAd(GoogleAdsServices.RewardType.HINT, new RewardedAdEventListener() {
							@Override
							public void onUserDidEarnReward(GoogleAdsServices.RewardType type) {
								// The credited amount is the configured hint reward; the reward
								// type is passed as its enum name.
								StoreScreen.this.onUserDidEarnReward(type.name(), GlobalConstants.getInstance().rewardedAdConfig.getHintReward());
							}
							@Override
							public void onTriedToShowAdButVideoIsLoading() {
								StoreScreen.this.onTriedToShowAdButVideoIsLoading();
							}
						});
					}
				}
			}
			
		});
		
		unlimitedHintsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Input is disabled before the request so a second tap cannot start another
				// purchase, and the processing text stays until a purchase handler replaces it.
				disableInputs();
				updateBottomGroupInfoMessagePersist(PROCESSING);
				myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier());
			}
			
		});

		removeAdsButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				disableInputs();
				updateBottomGroupInfoMessagePersist(PROCESSING);
				myGame.iapManager.purchase(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier());
			}
			
		});
		
		restorePurchaseButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Restore follows the same pattern; the result arrives through handleRestore or
				// handleRestoreError, and both re-enable input.
				disableInputs();
				updateBottomGroupInfoMessagePersist(PROCESSING);
				myGame.iapManager.purchaseRestore();
			}
			
		});
	}
	
	public void initializeBottomGroup() {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = myGame.localizationManager.getSmallFont();
		labelStyle.fontColor = Utils.WHITE;
		
		// The label starts empty and fully transparent because of fadeOut(0), so nothing shows
		// until a message method fades it in.
		bottomGroupInfoMessage = new Label("", labelStyle);
		bottomGroupInfoMessage.setWidth(bottomUiGroup.getWidth() * 0.8f);
		// The width is fixed at 80% of the group, and wrapping breaks longer messages into several
		// centered lines.
		bottomGroupInfoMessage.setWrap(true);
		bottomGroupInfoMessage.setAlignment(Align.center);
		bottomGroupInfoMessage.setTouchable(Touchable.disabled);
		bottomGroupInfoMessage.addAction(Actions.fadeOut(0));
		bottomGroupInfoMessage.setPosition(
				(bottomUiGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2f,
				(bottomUiGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2f
		);
		
		bottomUiGroup.addActor(bottomGroupInfoMessage);
	}

	private void checkIfInternetConnection() {
		// A plain GET with this screen as the listener; the answer comes back through
		// handleHttpResponse, failed or cancelled.
		Net.HttpRequest request = new Net.HttpRequest();
		request.setMethod(Net.HttpMethods.GET);
		request.setContent("");
		request.setUrl("https://www.google.com");
		Gdx.net.sendHttpRequest(request, this);
	}
	
	public void updateHintCountInDatabase(int amount) {
		int currentHintQuantityOfUser = myGame.preferences.getNumberOfHints();
		// The amount is added as given, with no bound checked, and the label is refreshed right
		// after the store.
		int newHintQuantityOfUser = currentHintQuantityOfUser + amount;
		myGame.preferences.setNumberOfHints(newHintQuantityOfUser);

		refreshHintCountDisplay();
	}
	
	public void refreshHintCountDisplay() {
		int numberOfHints = myGame.preferences.getNumberOfHints();
		boolean isUnlimitedHintsActivated = myGame.preferences.isUnlimitedHintsActivated();
		
		// Builds the same text as the initial label, so the count or infinity sign follows the
		// current preferences.
		summaryTextPart2.setText(
				(isUnlimitedHintsActivated ? "\u221E" : numberOfHints)
			+ " " + myGame.localizationManager.getBundle().get(MyBundle.HINTS.value)
		);
	}
	
	public void updateBottomGroupInfoMessage(String infoMessage) {
		// Clearing actions first stops an earlier delay or fade-out from hiding the new text
		// early. The fade-in and the delayed sequence run side by side, so the text is visible
		// after 0.2 s, starts fading at 5 s and is gone at 5.2 s.
		isPersistMessage = false;
		
		bottomGroupInfoMessage.clearActions();
		bottomGroupInfoMessage.setText(infoMessage);
		bottomGroupInfoMessage.addAction(Actions.fadeIn(0.2f));
		bottomGroupInfoMessage.setPosition(
				(bottomUiGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2f,
				(bottomUiGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2f
		);
		bottomGroupInfoMessage.addAction(Actions.sequence(Actions.delay(5f), Actions.fadeOut(0.2f)));
	}

	public void updateBottomGroupInfoMessagePersist(String infoMessage) {
		// Unlike the fading variant, no fade-out is scheduled, so the text stays until the next
		// message call clears the actions.
		isPersistMessage = true;
		
		bottomGroupInfoMessage.clearActions();
		bottomGroupInfoMessage.setText(infoMessage);
		bottomGroupInfoMessage.addAction(Actions.fadeIn(0.2f));
		bottomGroupInfoMessage.setPosition(
				(bottomUiGroup.getWidth() - bottomGroupInfoMessage.getWidth()) / 2f,
				(bottomUiGroup.getHeight() - bottomGroupInfoMessage.getHeight()) / 2f
		);
	}
	
	public void handleRestore(Transaction[] transactions) {
		// Every result path re-enables input first, undoing the disableInputs call made by the
		// restore tap.
		enableInputs();

		// An empty array means nothing to restore. Otherwise each known identifier runs its unlock
		// handler, and unknown ones are skipped, but the success message is shown either way.
		if (transactions.length == 0) {
			updateBottomGroupInfoMessage(NOTHING_TO_RESTORE);
		}
		else {
			for (Transaction transaction : transactions) {
				if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())) handleNoAdsPurchase();
				else if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())) handleUnlimitedHintsPurchase();
			}

			updateBottomGroupInfoMessage(RESTORE_SUCCESSFUL);
		}
	}

	/**
	 * Any failure, whatever its type, is shown as the generic transaction-failed text.
	 */
	public void handleRestoreError(Throwable e) {
		enableInputs();

		updateBottomGroupInfoMessage(TRANSACTION_FAILED);
	}

	public void handlePurchase(Transaction transaction) {
		enableInputs();

		// For an identifier other than the two known items, input is re-enabled but no message
		// replaces the processing text.
		if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_NO_ADS.getIdentifier())){
			handleNoAdsPurchase();		
			updateBottomGroupInfoMessage(myGame.localizationManager.getBundle().get(MyBundle.NO_ADS_UNLOCKED_MESSAGE.value));
		}
		else if (transaction.getIdentifier().equals(IAPManager.IAP.UNLOCK_UNLIMITED_HINTS.getIdentifier())){
			handleUnlimitedHintsPurchase();
			updateBottomGroupInfoMessage(myGame.localizationManager.getBundle().get(MyBundle.UNLIMITED_HINTS_UNLOCKED_MESSAGE.value));
		}
	}

	public void handlePurchaseError(Throwable e) {
		enableInputs();

		// on Android an already owned item is reported as an error; no message is shown for it
		if (Gdx.app.getType() == Application.ApplicationType.Android && e instanceof ItemAlreadyOwnedException) {
			return;
		}

		// Reached for every error except an already-owned item on Android.
		updateBottomGroupInfoMessage(TRANSACTION_FAILED);
	}

	public void handlePurchaseCanceled() {
		enableInputs();

		updateBottomGroupInfoMessage(TRANSACTION_CANCELED);
	}

	private void handleNoAdsPurchase() {
		enableInputs();
		
		// Passing true keeps updateStoreState from writing its own lasting message over the
		// caller's fading one.
		updateStoreState(true);
	}
	
	private void handleUnlimitedHintsPurchase() {
		enableInputs();
		
		// updateStoreState reads the unlock flags from preferences, so the buttons change only if
		// those flags are already set when this runs.
		refreshHintCountDisplay();
		updateStoreState(true);
	}
	
	/**
	 * The branches are tested in order and the first match wins, and buttons are only ever
	 * disabled here, never re-enabled. For example, unlimited hints on, ads not removed and prices
	 * loaded reaches the third branch, which disables the watch-ad and unlimited-hints buttons.
	 * With failed prices and ads removed, the second branch wins, so the watch-ad button stays
	 * enabled.
	 */
	private void updateStoreState(boolean isPurchaseCompleted) {
		if (myGame.preferences.isUnlimitedHintsActivated() && myGame.preferences.isNoAdsActivated()) {
			disableButton(watchAdsButton);
			disableButton(removeAdsButton);
			disableButton(unlimitedHintsButton);
			disableButton(restorePurchaseButton);

			if (!isPurchaseCompleted) updateBottomGroupInfoMessagePersist(myGame.localizationManager.getBundle().get(MyBundle.NOTHING_ELSE_TO_PURCHASE.value));
		}
		else if (failedToLoadItemsInformation) {
			disableButton(removeAdsButton);
			disableButton(unlimitedHintsButton);

			if (!isPurchaseCompleted) updateBottomGroupInfoMessagePersist(myGame.localizationManager.getBundle().get(MyBundle.FAILED_TO_LOAD_ITEMS_INFORMATION.value));
		}
		else if (myGame.preferences.isUnlimitedHintsActivated()) {
			disableButton(watchAdsButton);
			disableButton(unlimitedHintsButton);
		}
		else if (myGame.preferences.isNoAdsActivated()) {
			disableButton(removeAdsButton);
		}
	}

	private void disableButton(TextButton button) {
		// setDisabled switches the button to its disabled look, and turning off touch stops input
		// events from reaching the click listeners added in initializeMiddleGroup.
		button.setDisabled(true);
	    button.setTouchable(Touchable.disabled);
	}
	
	@Override
	public void onUserDidEarnReward(String type, int amount) {
		System.out.println("Rewarded Video Ad rewarded");
		// updateHintCountInDatabase already refreshes the label; the message reads, for an amount
		// of 8, "8 " followed by the localized balance text.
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
		// Shows the loading notice, then probes the network; if the probe fails, a no-internet
		// message replaces this notice.
		updateBottomGroupInfoMessage(VIDEO_IS_LOADING);
		checkIfInternetConnection();
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Any HTTP answer, whatever its status, counts as a working connection; the body is read
		// and discarded.
		noInternetConnection = false;
    	httpResponse.getResult();
	}

	@Override
	public void failed(Throwable t) {
		// A failed request marks the device as offline for this screen.
		noInternetConnection = true;

		// The probe answers on a network thread; the label changes on the render thread.
		Gdx.app.postRunnable(() -> updateBottomGroupInfoMessage(myGame.localizationManager.getBundle().get(MyBundle.NO_INTERNET_CONNECTION.value)));
	}

	@Override
	public void cancelled() {
	}

	@Override
	public void render(float delta) {
		// Drawing and stage updates are left entirely to BaseScreen.
		super.render(delta);
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void backAction() {
		// Input is turned off first so no further taps reach this screen while it switches away.
		disableInputs();

		// goBackTo is null when no return screen was given; the main menu transition is then
		// called with false.
		if (goBackTo != null) myGame.setScreen(goBackTo);
		else myGame.transitionToMainMenuScreen(false);

		// setScreen already hides this screen. dispose runs after the switch.
		dispose();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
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
	}
}
