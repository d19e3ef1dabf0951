/*
 * Parses the service's purchase JSON into SKU, state and token; an absent field becomes an empty
 * string or 0 rather than failing, and only malformed JSON throws.
 */
package com.norviren.l4.googleiap;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned purchase as the billing service gives it in JSON. */
public class Purchase
{
	private final String mSku;
	private final int mPurchaseState;
	private final String mToken;

	public Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public int getPurchaseState() { return mPurchaseState; }
	public String getToken() { return mToken; }
}
