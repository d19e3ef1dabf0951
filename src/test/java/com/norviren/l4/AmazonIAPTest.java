package com.norviren.l4;

import static org.junit.Assert.assertEquals;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AmazonIAPTest
{
	@Before
	public void setUp() throws Exception
	{
		L4Example.Start(null);
	}

	@Test
	public void getInfoReportsKnownSkusWithTypes() throws Exception
	{
		ShadowIAP.sCalls.clear();
		IAP.GetInfo("gems,noads,vip");
		L4Example.Idle();
		// Compared as sets, so the order of the three callbacks does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("OnInfoGotten gems 0 $0.99 Gems A bag of gems", "OnInfoGotten noads 1 $1.99 No ads Removes ads",
				"OnInfoGotten vip 2 $4.99 VIP Monthly pass")), new HashSet<String>(ShadowIAP.sCalls));
		// SKUs missing from the catalog must give no callback at all.
		L4Example.Call(() -> IAP.GetInfo("x,y"));
	}

	@Test
	public void purchaseUnpaidPaidAndOwned() throws Exception
	{
		// Unpaid gives no callback, paid gives OnPurchase, and a third buy of the entitled item is
		// expected as an update with true.
		L4Example.Call(() -> IAP.Purchase("noads"));
		PurchasingManager.SetPaid(true);
		L4Example.Call(() -> IAP.Purchase("noads"), "OnPurchase noads");
		L4Example.Call(() -> IAP.Purchase("noads"), "OnPurchaseUpdate noads true");
	}

	@Test
	public void restoreReportsRevokedFirstAndEveryPage() throws Exception
	{
		PurchasingManager.sCatalog.put("map", new Item("map", Item.ItemType.ENTITLED, "$0.49", "Map", "A map"));
		PurchasingManager.SetPaid(true);
		for (String sku : new String[] { "noads", "vip", "map" })
		{
			IAP.Purchase(sku);
		}
		L4Example.Idle();
		PurchasingManager.Revoke("noads");
		// Revoked SKUs come only with the first page, so noads comes first; with PAGE_SIZE 1, vip
		// and map then follow on one page each.
		L4Example.Call(() -> IAP.RestorePurchases(), "OnPurchaseUpdate noads false", "OnPurchaseUpdate vip true", "OnPurchaseUpdate map true");
	}
}
