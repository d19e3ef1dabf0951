// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves.
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final String mSku;

	Receipt(String p_Sku)
	{
		mSku = p_Sku;
	}

	public String getSku() { return mSku; }
}
