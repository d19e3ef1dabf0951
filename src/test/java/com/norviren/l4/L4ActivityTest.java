package com.norviren.l4;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class L4ActivityTest
{
	@Test
	public void storeIdFollowsPermissionAndLifecycle() throws Exception
	{
		IAP.Destroy();
		assertEquals(-1, IAP.GetStoreId());
		L4Example.Start(new BillingStandIn(RuntimeEnvironment.getApplication()));
		assertEquals(0, IAP.GetStoreId());
		// Start calls IAP.Destroy and denies the billing permission first, so this run sees no
		// Play store.
		ActivityController<L4Activity> amazon = L4Example.Start(null);
		assertEquals(1, IAP.GetStoreId());
		amazon.pause().stop().destroy();
		assertEquals(-1, IAP.GetStoreId());
	}
}
