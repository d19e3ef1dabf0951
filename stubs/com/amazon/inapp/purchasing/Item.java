// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves.
package com.amazon.inapp.purchasing;

public class Item
{
	public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

	private final String mSku;
	private final ItemType mItemType;
	private final String mPrice;
	private final String mTitle;
	private final String mDescription;

	public Item(String p_Sku, ItemType p_ItemType, String p_Price, String p_Title, String p_Description)
	{
		mSku = p_Sku;
		mItemType = p_ItemType;
		mPrice = p_Price;
		mTitle = p_Title;
		mDescription = p_Description;
	}

	public String getSku() { return mSku; }
	public ItemType getItemType() { return mItemType; }
	public String getPrice() { return mPrice; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
}
