// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves.
package com.amazon.inapp.purchasing;

import java.util.Map;

public class ItemDataResponse
{
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final ItemDataRequestStatus mStatus;
	private final Map<String, Item> mItemData;

	ItemDataResponse(ItemDataRequestStatus p_Status, Map<String, Item> p_ItemData)
	{
		mStatus = p_Status;
		mItemData = p_ItemData;
	}

	public ItemDataRequestStatus getItemDataRequestStatus() { return mStatus; }
	public Map<String, Item> getItemData() { return mItemData; }
}
