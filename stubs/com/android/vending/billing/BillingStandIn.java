// Stand-in for the Google Play billing service: a small in-memory store. It answers unpaid until a test calls SetPaid.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStandIn extends IInAppBillingService.Stub
{
	private final Context mContext;
	/** The catalog's details by SKU, filled by the example and tests. */
	private final Map<String, JSONObject> mCatalog = new LinkedHashMap<String, JSONObject>();
	/** The owned purchases by token. */
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
	private boolean mPaid = false;
	private int mNextToken = 1;

	public BillingStandIn(Context p_Context)
	{
		mContext = p_Context;
	}

	public void AddItem(String p_Sku, String p_Type, String p_Price, String p_Title, String p_Description) throws JSONException
	{
		mCatalog.put(p_Sku, new JSONObject().put("productId", p_Sku).put("type", p_Type).put("price", p_Price).put("title", p_Title).put("description", p_Description));
	}

	/** For tests only: purchases from now on are paid. */
	public void SetPaid(boolean p_Paid)
	{
		mPaid = p_Paid;
	}

	/** For tests only: the owned purchase of a SKU is refunded (state 2). */
	public void Refund(String p_Sku) throws JSONException
	{
		Owned(p_Sku).put("purchaseState", 2);
	}

	private static Bundle Response(int p_Code)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", p_Code);
		return bundle;
	}

	/** The owned purchase of a SKU, or null. */
	private JSONObject Owned(String p_Sku)
	{
		for (JSONObject purchase : mOwned.values())
		{
			if (purchase.optString("productId").equals(p_Sku))
			{
				return purchase;
			}
		}
		return null;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return apiVersion == 3 ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
		{
			JSONObject item = mCatalog.get(sku);
			if (item != null && item.optString("type").equals(type))
			{
				details.add(item.toString());
			}
		}
		Bundle bundle = Response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		if (!mCatalog.containsKey(sku))
		{
			return Response(4);
		}
		if (Owned(sku) != null)
		{
			return Response(7);
		}
		Bundle bundle = Response(0);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	/** The purchase screen's answer to a buy intent: cancelled unless paid, else a new owned purchase. */
	public Intent Answer(Intent p_Screen) throws JSONException
	{
		if (!mPaid)
		{
			return new Intent().putExtra("RESPONSE_CODE", 1);
		}
		String token = "token" + mNextToken++;
		JSONObject purchase = new JSONObject().put("productId", p_Screen.getStringExtra("productId")).put("purchaseState", 0).put("purchaseToken", token);
		mOwned.put(token, purchase);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> purchases = new ArrayList<String>();
		for (JSONObject purchase : mOwned.values())
		{
			if (mCatalog.get(purchase.optString("productId")).optString("type").equals(type))
			{
				purchases.add(purchase.toString());
			}
		}
		Bundle bundle = Response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return mOwned.remove(purchaseToken) != null ? 0 : 8;
	}
}
