/*
 * Parses one item's details JSON from the billing service into five strings; IabHelper keys its
 * inventory by getSku. An absent field becomes an empty string, and only text that is not a JSON
 * object throws.
 */
package com.norviren.l4.googleiap;

import org.json.JSONException;
import org.json.JSONObject;

/** An item's details as the billing service gives them in JSON. */
public class SkuDetails
{
	private final String mSku;
	private final String mType;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mType = o.optString("type");
		mPrice = o.optString("price");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() { return mSku; }
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
}
