// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver
{
	public BasePurchasingObserver(Context p_Context)
	{
	}

	public void onSdkAvailable(boolean isSandboxMode)
	{
	}

	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse)
	{
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse)
	{
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse)
	{
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
	}
}
