// Stand-in for the Amazon In-App Purchasing SDK, which no registry serves: a small in-memory store whose
// answers are posted to the registered observer on the main thread. It answers unpaid until a test calls SetPaid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PurchasingManager
{
	/** How many receipts one purchase-updates answer carries at most. */
	static final int PAGE_SIZE = 1;

	/** The catalog, filled by the example and tests. */
	public static final Map<String, Item> sCatalog = new HashMap<String, Item>();

	private static final Map<String, Receipt> sOwned = new LinkedHashMap<String, Receipt>();
	private static final Set<String> sRevokedSkus = new HashSet<String>();
	private static boolean sPaid = false;
	private static BasePurchasingObserver sObserver = null;

	public static void Reset()
	{
		sCatalog.clear();
		sOwned.clear();
		sRevokedSkus.clear();
		sPaid = false;
	}

	/** For tests only: purchases from now on are paid. */
	public static void SetPaid(boolean p_Paid)
	{
		sPaid = p_Paid;
	}

	/** For tests only: an owned SKU is taken back. */
	public static void Revoke(String p_Sku)
	{
		if (sOwned.remove(p_Sku) != null)
		{
			sRevokedSkus.add(p_Sku);
		}
	}

	private static void Post(Runnable p_Answer)
	{
		new Handler(Looper.getMainLooper()).post(p_Answer);
	}

	public static void registerObserver(final BasePurchasingObserver p_Observer)
	{
		sObserver = p_Observer;
		Post(() -> p_Observer.onSdkAvailable(true));
	}

	public static void initiateItemDataRequest(Set<String> p_Skus)
	{
		final Map<String, Item> items = new HashMap<String, Item>();
		for (String sku : p_Skus)
		{
			if (sCatalog.containsKey(sku))
			{
				items.put(sku, sCatalog.get(sku));
			}
		}
		final ItemDataResponse.ItemDataRequestStatus status = items.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.FAILED
				: items.size() < p_Skus.size() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL;
		Post(() -> sObserver.onItemDataResponse(new ItemDataResponse(status, items)));
	}

	public static void initiatePurchaseRequest(String p_Sku)
	{
		final Item item = sCatalog.get(p_Sku);
		PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
		Receipt receipt = null;
		if (item == null)
		{
			status = PurchaseResponse.PurchaseRequestStatus.INVALID_SKU;
		}
		else if (sOwned.containsKey(p_Sku))
		{
			status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
		}
		else if (!sPaid)
		{
			status = PurchaseResponse.PurchaseRequestStatus.FAILED;
		}
		else
		{
			receipt = new Receipt(p_Sku);
			if (item.getItemType() != Item.ItemType.CONSUMABLE)
			{
				sOwned.put(p_Sku, receipt);
				sRevokedSkus.remove(p_Sku);
			}
		}
		final PurchaseResponse response = new PurchaseResponse(status, receipt);
		Post(() -> sObserver.onPurchaseResponse(response));
	}

	public static void initiatePurchaseUpdatesRequest(Offset p_Offset)
	{
		final List<Receipt> owned = new ArrayList<Receipt>(sOwned.values());
		final int end = Math.min(owned.size(), p_Offset.mPosition + PAGE_SIZE);
		// Revoked SKUs come with the first page only.
		final Set<String> revoked = p_Offset.mPosition == 0 ? new HashSet<String>(sRevokedSkus) : new HashSet<String>();
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(revoked,
				new ArrayList<Receipt>(owned.subList(p_Offset.mPosition, end)), new Offset(end), end < owned.size());
		Post(() -> sObserver.onPurchaseUpdatesResponse(response));
	}
}
