package com.norviren.l4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.BillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The start: Robolectric is the host. It starts L4Activity on a device with the Play store stand-in
 * and on one without it (Amazon), and plays the engine's calls on each.
 */
@RunWith(RobolectricTestRunner.class)
public class L4Example
{
	static final String CATALOG = "gems,noads,vip";

	/** Resets the stand-ins and the record, fills the catalogs and starts L4Activity; p_Play null means no Play store. */
	static ActivityController<L4Activity> Start(BillingStandIn p_Play) throws Exception
	{
		IAP.Destroy();
		ShadowIAP.sCalls.clear();
		PurchasingManager.Reset();
		PurchasingManager.sCatalog.put("gems", new Item("gems", Item.ItemType.CONSUMABLE, "$0.99", "Gems", "A bag of gems"));
		PurchasingManager.sCatalog.put("noads", new Item("noads", Item.ItemType.ENTITLED, "$1.99", "No ads", "Removes ads"));
		PurchasingManager.sCatalog.put("vip", new Item("vip", Item.ItemType.SUBSCRIPTION, "$4.99", "VIP", "Monthly pass"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).denyPermissions("com.android.vending.BILLING");
		if (p_Play != null)
		{
			p_Play.AddItem("gems", "inapp", "$0.99", "Gems", "A bag of gems");
			p_Play.AddItem("noads", "inapp", "$1.99", "No ads", "Removes ads");
			p_Play.AddItem("vip", "subs", "$4.99", "VIP", "Monthly pass");
			shadowOf(app).grantPermissions("com.android.vending.BILLING");
			Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), p_Play);
		}
		ActivityController<L4Activity> controller = Robolectric.buildActivity(L4Activity.class).setup();
		Idle();
		return controller;
	}

	/** Runs what is posted to the main thread until nothing more has come for a while. */
	static void Idle() throws InterruptedException
	{
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 5000; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(20))
		{
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Makes one engine call on a clear record and checks the callbacks that it gives. */
	static void Call(Runnable p_Call, String... p_Expected) throws Exception
	{
		ShadowIAP.sCalls.clear();
		p_Call.run();
		Idle();
		assertEquals(Arrays.asList(p_Expected), ShadowIAP.sCalls);
	}

	/** Answers the purchase screen, if one was opened, with the stand-in's answer; false if none was. */
	static boolean AnswerPurchaseScreen(BillingStandIn p_Play) throws Exception
	{
		ShadowActivity activity = shadowOf(L4Activity.Get_Activity());
		ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
		if (screen == null)
		{
			return false;
		}
		activity.receiveResult(screen.intent, android.app.Activity.RESULT_OK, p_Play.Answer(screen.intent));
		Idle();
		return true;
	}

	static void Play(BillingStandIn p_Play) throws Exception
	{
		ActivityController<L4Activity> controller = Start(p_Play);
		System.out.println("== " + (p_Play != null ? "Play store" : "Amazon") + " device, store id " + IAP.GetStoreId());
		System.out.println("-- GetInfo " + CATALOG + ",unknown");
		IAP.GetInfo(CATALOG + ",unknown");
		Idle();
		System.out.println("-- Purchase gems (unpaid)");
		IAP.Purchase("gems");
		Idle();
		if (p_Play != null && AnswerPurchaseScreen(p_Play))
		{
			System.out.println("-- purchase screen answered (cancelled)");
		}
		System.out.println("-- RestorePurchases");
		IAP.RestorePurchases();
		Idle();
		System.out.println("-- Consume gems");
		IAP.Consume("gems");
		Idle();
		controller.pause().stop().destroy();
		System.out.println("-- destroyed, store id " + IAP.GetStoreId());
	}

	@Test
	public void run() throws Exception
	{
		Play(new BillingStandIn(RuntimeEnvironment.getApplication()));
		Play(null);
	}
}
