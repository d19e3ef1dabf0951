// Stand-in for the game engine's native library: a Robolectric shadow of IAP's native callbacks
// that records each call as one line and prints it.
package com.norviren.l4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(IAP.class)
public class ShadowIAP
{
	public static final List<String> sCalls = new ArrayList<String>();

	private static void Record(String p_Line)
	{
		System.out.println(p_Line);
		sCalls.add(p_Line);
	}

	@Implementation
	public static void OnPurchase(String p_SKUName)
	{
		Record("OnPurchase " + p_SKUName);
	}

	@Implementation
	public static void OnPurchaseUpdate(String p_SKUName, boolean p_Owned)
	{
		Record("OnPurchaseUpdate " + p_SKUName + " " + p_Owned);
	}

	@Implementation
	public static void OnInfoGotten(String p_SKUName, int p_IAPType, String p_LocalisedPrice, String p_LocalisedTitle, String p_LocalisedDescription)
	{
		Record("OnInfoGotten " + p_SKUName + " " + p_IAPType + " " + p_LocalisedPrice + " " + p_LocalisedTitle + " " + p_LocalisedDescription);
	}
}
