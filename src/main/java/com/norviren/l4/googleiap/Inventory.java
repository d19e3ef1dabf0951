/*
 * Filled by IabHelper's query thread through its package-private fields, then read on the main
 * thread; getAllPurchases returns a copy, so callers cannot change the stored list.
 */
package com.norviren.l4.googleiap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The item details and owned purchases that IabHelper has queried. */
public class Inventory
{
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	final List<Purchase> mPurchases = new ArrayList<Purchase>();

	public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchases); }
}
