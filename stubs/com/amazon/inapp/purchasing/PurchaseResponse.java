// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final PurchaseRequestStatus mStatus;
	private final Receipt mReceipt;

	PurchaseResponse(PurchaseRequestStatus p_Status, Receipt p_Receipt)
	{
		mStatus = p_Status;
		mReceipt = p_Receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() { return mStatus; }
	public Receipt getReceipt() { return mReceipt; }
}
