package com.norviren.l4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayIAPTest
{
	private BillingStandIn mPlay;

	@Before
	public void setUp() throws Exception
	{
		mPlay = new BillingStandIn(RuntimeEnvironment.getApplication());
		L4Example.Start(mPlay);
	}

	/** Buys a SKU; true when the purchase screen opened. */
	private boolean Buy(String p_SKU) throws Exception
	{
		ShadowIAP.sCalls.clear();
		IAP.Purchase(p_SKU);
		L4Example.Idle();
		// False when no screen was started, as when the store refused the buy intent.
		return L4Example.AnswerPurchaseScreen(mPlay);
	}

	private static Set<String> Pending() throws Exception
	{
		try (ObjectInputStream in = new ObjectInputStream(L4Activity.Get_Activity().openFileInput(IAP.GooglePlayIAP.SAVE_FILENAME)))
		{
			// Reads the set of SKUs that IAP saved; this throws if the file does not exist.
			return (Set<String>) in.readObject();
		}
	}

	private static void Calls(String... p_Expected)
	{
		assertEquals(Arrays.asList(p_Expected), ShadowIAP.sCalls);
		ShadowIAP.sCalls.clear();
	}

	@Test
	public void getInfoReportsTypesThenRestores() throws Exception
	{
		mPlay.SetPaid(true);
		Buy("noads");
		// The unknown SKU gives no callback; after the info callbacks, a restore reports the owned
		// noads.
		L4Example.Call(() -> IAP.GetInfo("gems,vip,unknown"), "OnInfoGotten gems 0 $0.99 Gems A bag of gems", "OnInfoGotten vip 2 $4.99 VIP Monthly pass", "OnPurchaseUpdate noads true");
	}

	@Test
	public void purchaseUnpaidPaidAndOwned() throws Exception
	{
		// Unpaid, the screen opens and is cancelled with no callback; paid gives OnPurchase; a
		// third buy is refused as already owned, so no screen opens and an update is reported
		// instead.
		assertTrue(Buy("noads"));
		Calls();
		mPlay.SetPaid(true);
		assertTrue(Buy("noads"));
		Calls("OnPurchase noads");
		assertFalse(Buy("noads"));
		Calls("OnPurchaseUpdate noads true");
	}

	@Test
	public void restoreSkipsRefunded() throws Exception
	{
		mPlay.SetPaid(true);
		Buy("noads");
		Buy("vip");
		mPlay.Refund("vip");
		L4Example.Call(() -> IAP.RestorePurchases(), "OnPurchaseUpdate noads true");
	}

	@Test
	public void consumeSavesConsumesAndDropsUnowned() throws Exception
	{
		mPlay.SetPaid(true);
		Buy("gems");
		IAP.Consume("gems");
		// Checked without waiting, so the SKU is saved before the background consume finishes.
		assertEquals(Collections.singleton("gems"), Pending());
		IAP.Consume("vip");
		L4Example.Idle();
		// Once both have finished, gems (consumed) and vip (not owned) have both left the set.
		assertEquals(Collections.emptySet(), Pending());
		assertTrue(Buy("gems"));
		Calls("OnPurchase gems");
	}

	@Test
	public void pendingSetFromEarlierRunIsConsumedNotRestoredAndSavedOnPause() throws Exception
	{
		mPlay.SetPaid(true);
		Buy("gems");
		// Writes a set as if an earlier run had left it, then starts a new activity that reads it.
		try (ObjectOutputStream out = new ObjectOutputStream(L4Activity.Get_Activity().openFileOutput(IAP.GooglePlayIAP.SAVE_FILENAME, 0)))
		{
			out.writeObject(new HashSet<String>(Arrays.asList("gems", "vip")));
		}
		ActivityController<L4Activity> controller = L4Example.Start(mPlay);
		L4Example.Call(() -> IAP.RestorePurchases());
		// The unowned vip leaves the set while gems is still being consumed; pausing saves that.
		IAP.Purchase("gems");
		// Waits up to 5 seconds for a task to be posted, then runs only that one, so the pause
		// comes while the consume is still under way.
		for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; Thread.sleep(5));
		shadowOf(Looper.getMainLooper()).runOneTask();
		controller.pause();
		assertEquals(Collections.singleton("gems"), Pending());
		L4Example.Idle();
		// The purchase made while gems was still owned opened no screen; once gems is consumed, it
		// can be bought again.
		assertFalse(L4Example.AnswerPurchaseScreen(mPlay));
		assertTrue(Buy("gems"));
		Calls("OnPurchase gems");
	}
}
