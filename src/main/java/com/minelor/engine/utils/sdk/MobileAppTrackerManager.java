/*
 * Wraps the MobileAppTracker analytics library in a lazily built singleton for reporting commerce,
 * progress and social events. init must run first: it keeps the context, starts the library with
 * the advertiser credentials and attaches device identifiers. Each event method builds a MATEvent,
 * with one MATEventItem for cart, wishlist, checkout and purchase, and hands it to the library's
 * own instance. reEngagement alone reads the stored tracker and context.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.minelor.engine.bugly.BuglyInterface;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTrackerManager
{
	private final static String TAG              = "MobileAppTrackerManager";
	private static MobileAppTrackerManager _self = null;

	private Context                      mContext = null;
	private MobileAppTracker mMobileAppTracker = null;

	/**
	 * Singleton of MobileAppTrackerManager.
	 *
	 * @return MobileAppTrackerManager singleton
	 */
	public static MobileAppTrackerManager getInstance()
	{
		// The instance is built on the first call only, and every later call returns it, so the
		// context and tracker set by init are shared by all callers.
		if (_self == null)
		{
			_self = new MobileAppTrackerManager();
		}
		return _self;
	}
	
	private MobileAppTrackerManager()
	{

	}

	/**
	 * Returns true whenever it completes, so library failures or a missing MAC address never show
	 * in the result. The context kept here is later cast to Activity by reEngagement.
	 */
	public boolean init(Context context, String advertiserId, String conversionKey)
	{
		mContext = context;

		mMobileAppTracker = MobileAppTracker.init(mContext, advertiserId, conversionKey);

		String deviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		mMobileAppTracker.setAndroidId(deviceId);
		
		// A null Wi-Fi service or connection info throws NullPointerException, which is swallowed.
		// The tracker then gets no MAC address, but keeps the Android ID set above.
		try {
        	WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        	String macAddress = wifiInfo.getMacAddress();
        	mMobileAppTracker.setMacAddress(macAddress);
        } catch (NullPointerException e) {}

		return true;
	}
	
	/**
	 * value is the unit price. Revenue is sent as passed and not computed, so
	 * quantity 2 at 4.99 does not add up to 9.98 unless the caller passes that.
	 */
	public void addToCart(String sku, String itemName, double value, int quantity, double revenue, String currency) {
		// Fetches the library's static instance instead of mMobileAppTracker, so this and the
		// other event methods never check whether init has run.
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		  
		MATEventItem eventItem = 
		    new MATEventItem(sku)             // SKU
		    .withQuantity(quantity)           // Quantity
		    .withUnitPrice(value)             // Value
		    .withAttribute1(itemName);        // Item Name
		  
		List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
		eventItems.add(eventItem);

		tracker.measureEvent( 
		  new MATEvent("add_to_cart")
		  .withEventItems(eventItems)
		  .withRevenue(revenue)
		  .withCurrencyCode(currency) 
		);
	}
	
	/**
	 * Sends one item with unit price and name only. No quantity, revenue or currency code is set
	 * on the event.
	 */
	public void addToWishlist(String sku, String itemName, double value, String currency) {
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		  
		MATEventItem eventItem = 
		    new MATEventItem(sku)             // SKU
		    .withUnitPrice(value)             // Value
		    .withAttribute1(itemName);        // Item Name
		  
		List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
		eventItems.add(eventItem);

		tracker.measureEvent( 
		  new MATEvent("add_to_wishlist")
		  .withEventItems(eventItems)
		);
	}
	
	public void addedPaymentInfo() {
		MobileAppTracker tracker = MobileAppTracker.getInstance();

		tracker.measureEvent( 
		  new MATEvent("added_payment_info")
		);
	}
	
	/**
	 * Carries the same item and revenue fields as addToCart, plus orderId as the advertiser
	 * reference id. purchase builds the identical event under the name purchase.
	 */
	public void checkoutInitiated(String sku, String itemName, double value, int quantity, double revenue, String currency, String orderId) {
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		  
		MATEventItem eventItem = 
		    new MATEventItem(sku)             // SKU
		    .withQuantity(quantity)           // Quantity
		    .withUnitPrice(value)             // Value
		    .withAttribute1(itemName);        // Item Name
		  
		List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
		eventItems.add(eventItem);

		tracker.measureEvent( 
		  new MATEvent("checkout_initiated")
		  .withEventItems(eventItems)
		  .withRevenue(revenue)
		  .withCurrencyCode(currency) 
		  .withAdvertiserRefId(orderId)
		);
	}
	
	public void purchase(String sku, String itemName, double value, int quantity, double revenue, String currency, String orderId) {
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		  
		MATEventItem eventItem = 
		    new MATEventItem(sku)             // SKU
		    .withQuantity(quantity)           // Quantity
		    .withUnitPrice(value)             // Value
		    .withAttribute1(itemName);        // Item Name
		  
		List<MATEventItem> eventItems = new ArrayList<MATEventItem>();
		eventItems.add(eventItem);

		tracker.measureEvent( 
		  new MATEvent("purchase")
		  .withEventItems(eventItems)
		  .withRevenue(revenue)
		  .withCurrencyCode(currency) 
		  .withAdvertiserRefId(orderId)
		);
	}
	
	public void achievementUnlocked(String achievement) {
		MobileAppTracker tracker = MobileAppTracker.getInstance();

		tracker.measureEvent( 
		  new MATEvent("achievement_unlocked")
		  .withContentId(achievement)
		);
	}
	
	public void levelAchieved(int level) {
		MobileAppTracker tracker = MobileAppTracker.getInstance();

		tracker.measureEvent( 
		  new MATEvent("level_achieved")
		  .withLevel(level)
		);
	}
	
	/**
	 * The credit count is sent as the event quantity, not as revenue.
	 */
	public void spentCredits(int credit) {
		MobileAppTracker tracker = MobileAppTracker.getInstance();

		tracker.measureEvent( 
			  new MATEvent("spent_credits")
			  .withQuantity(credit)
			);
	}
	
	public void tutorialComplete() {
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		
		// Events without attributes are measured by name alone, and invite and share take the same
		// form.
		tracker.measureEvent("tutorial_complete");
	}
	
	public void invite() {
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		
		tracker.measureEvent("invite");
	}
	
	public void rated(double rating) {
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		
		tracker.measureEvent( 
		  new MATEvent("rated")
		  .withRating(rating)
		);
	}
	
	public void share() {
		MobileAppTracker tracker = MobileAppTracker.getInstance();
		
		tracker.measureEvent("share");
	}
	
	public void reEngagement() {
	    // A null tracker means init never ran. It is reported to Bugly, and the method then
	    // measures nothing.
	    if (mMobileAppTracker == null) {
			BuglyInterface.sendCustomBugly("mMobileAppTracker is Null");           
	    }
		if (mMobileAppTracker != null) {
			// Needs the stored context to be an Activity, or the cast throws ClassCastException.
			// Referral sources are set before measureSession runs.
			mMobileAppTracker.setReferralSources((Activity)mContext);
			mMobileAppTracker.measureSession();
		}
	}
}
