package com.norviren.l4;

import android.content.pm.PackageManager;

public class SystemAndroid
{
	/** True on a device with the Play store, which grants the billing permission. */
	public static boolean Has_PermissionsForGooglePlay()
	{
		return L4Activity.Get_Activity().checkCallingOrSelfPermission("com.android.vending.BILLING") == PackageManager.PERMISSION_GRANTED;
	}
}
