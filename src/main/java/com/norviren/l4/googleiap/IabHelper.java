/*
 * Wraps the Google Play billing service behind listener callbacks. startSetup binds to the service
 * and stores its binder in mService, which launchPurchaseFlow, queryInventoryAsync and
 * consumeAsync all use, so setup must have connected before they are called. A purchase begins in
 * launchPurchaseFlow, which opens the store's screen and remembers the request code and listener.
 * The activity's result comes back through handleActivityResult, which calls that listener once.
 * Inventory queries and consumes run on new threads and post their single listener call to the
 * main thread through mHandler, and exceptions from the billing calls are reported as IabResult
 * codes.
 */
package com.norviren.l4.googleiap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Google Play billing service (in-app billing, API version 3). Queries and consumes
 * run on a background thread; every listener is called on the main thread.
 */
public class IabHelper
{
	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener
	{
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeMultiFinishedListener
	{
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context mContext;
	/**
	 * Posting through this handler moves the background threads' listener calls onto the main
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until the service connects and again after it disconnects; a call made while it is null
	 * throws inside its try block and is reported as a failure.
	 */
	private IInAppBillingService mService = null;
	/**
	 * Together with mPurchaseListener this matches one pending purchase: handleActivityResult
	 * claims a result only when it has this request code and a listener is waiting.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	/** The public key is taken as given; no signature is checked with it. */
	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				// Starts as unavailable so that a failing binder call still reports a non-OK code.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					mService = IInAppBillingService.Stub.asInterface(service);
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				}
				catch (Exception e)
				{
					Log.d(TAG, "Billing service failed: " + e);
				}
				// Only code 0 gives a successful result; any other code the service returns is
				// passed on unchanged, with the unavailable message.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "Billing unavailable"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If binding cannot start, the listener is called here directly instead of from the
		// connection.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		try
		{
			// The request always uses the inapp type and an empty payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				// A refusal, such as 7 for an item already owned, comes with a Purchase built from
				// the SKU alone, so the listener can still read getSku; JSONObject.quote escapes
				// the SKU into a valid JSON string.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), new Purchase("{\"productId\":" + org.json.JSONObject.quote(sku) + "}"));
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored just before the screen opens; a second launch before the first result arrives
			// replaces the waiting listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			Log.d(TAG, "launchPurchaseFlow failed: " + e);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, e.toString()), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returning false lets L4Activity pass results that are not ours to the base class.
		if (requestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result with the same code is not
		// reported twice.
		mPurchaseListener = null;
		// Example: RESULT_OK with RESPONSE_CODE 0 gives 0 and the data is parsed; RESULT_CANCELED
		// or a null intent gives 1; an OK result without the extra defaults to 0.
		int response = resultCode == Activity.RESULT_OK && data != null ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) : BILLING_RESPONSE_RESULT_USER_CANCELED;
		Purchase purchase = null;
		try
		{
			// Missing or unparsable purchase data turns the result into error 6 with a null
			// purchase.
			purchase = response == BILLING_RESPONSE_RESULT_OK ? new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA)) : null;
		}
		catch (Exception e)
		{
			response = BILLING_RESPONSE_RESULT_ERROR;
		}
		listener.onIabPurchaseFinished(new IabResult(response, "Purchase finished"), purchase);
		return true;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
	{
		// Without extra SKUs no details are fetched, even when querySkuDetails is true.
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		new Thread(() ->
		{
			final Inventory inv = new Inventory();
			IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
			try
			{
				for (String itemType : new String[] { ITEM_TYPE_INAPP, ITEM_TYPE_SUBS })
				{
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
					// A missing purchase list throws here and fails the whole refresh.
					for (String json : owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST))
					{
						inv.mPurchases.add(new Purchase(json));
					}
					if (querySkuDetails && moreSkus != null)
					{
						Bundle query = new Bundle();
						query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(moreSkus));
						Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
						for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST))
						{
							SkuDetails d = new SkuDetails(json);
							inv.mSkuMap.put(d.getSku(), d);
						}
					}
				}
			}
			catch (Exception e)
			{
				// On failure the inventory still holds whatever was gathered before the exception.
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Inventory refresh failed: " + e);
			}
			final IabResult finalResult = result;
			// The listener always gets a non-null inventory, on the main thread.
			mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inv));
		}).start();
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		new Thread(() ->
		{
			final List<IabResult> results = new ArrayList<IabResult>();
			for (Purchase purchase : purchases)
			{
				// Stays 3 when the call throws, for instance while the service is not connected.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try
				{
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				}
				catch (Exception e)
				{
					Log.d(TAG, "consumePurchase failed: " + e);
				}
				// One result per purchase, in the same order, so results.get(i) belongs to
				// purchases.get(i).
				results.add(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
			}
			mHandler.post(() -> listener.onConsumeMultiFinished(purchases, results));
		}).start();
	}
}
