// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves.
package com.amazon.inapp.purchasing;

import java.util.List;
import java.util.Set;

public class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final Set<String> mRevokedSkus;
	private final List<Receipt> mReceipts;
	private final Offset mOffset;
	private final boolean mMore;

	PurchaseUpdatesResponse(Set<String> p_RevokedSkus, List<Receipt> p_Receipts, Offset p_Offset, boolean p_More)
	{
		mRevokedSkus = p_RevokedSkus;
		mReceipts = p_Receipts;
		mOffset = p_Offset;
		mMore = p_More;
	}

	/**
	 * Always SUCCESSFUL in this stub; the Amazon SDK can report FAILED.
	 */
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return PurchaseUpdatesRequestStatus.SUCCESSFUL; }
	public Set<String> getRevokedSkus() { return mRevokedSkus; }
	public List<Receipt> getReceipts() { return mReceipts; }
	public Offset getOffset() { return mOffset; }
	public boolean isMore() { return mMore; }
}
