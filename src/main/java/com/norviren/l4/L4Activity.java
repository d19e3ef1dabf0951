/*
 * Keeps the most recently created activity in a static field so other code can reach it, starts
 * IAP in onCreate, and relays lifecycle events to registered observers. Observers hear start and
 * resume after the platform's own handling, but pause, stop and destroy before it. IAP.Destroy
 * runs after the observers hear destroy. Activity results go to IAP first, and only the ones it
 * does not claim reach the base class.
 */
package com.norviren.l4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activity: it starts IAP, hands it activity results and tells registered observers of
 * lifecycle events.
 */
public class L4Activity extends Activity
{
	private static L4Activity sActivity = null;

	/**
	 * Observers are never removed, and each event reaches them in the order they registered.
	 */
	private List<LifeCycleObserver> mLifeCycleObservers = new ArrayList<LifeCycleObserver>();

	public interface LifeCycleObserver
	{
		public void onL4Destroy();
		public void onL4Start();
		public void onL4Stop();
		public void onL4Pause();
		public void onL4Resume();
	}

	public static L4Activity Get_Activity()
	{
		return sActivity;
	}

	public void RegisterLifeCycleObserver(LifeCycleObserver p_Observer)
	{
		mLifeCycleObservers.add(p_Observer);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
		IAP.Init();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		for (LifeCycleObserver observer : mLifeCycleObservers)
		{
			observer.onL4Start();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (LifeCycleObserver observer : mLifeCycleObservers)
		{
			observer.onL4Resume();
		}
	}

	@Override
	protected void onPause()
	{
		for (LifeCycleObserver observer : mLifeCycleObservers)
		{
			observer.onL4Pause();
		}
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		for (LifeCycleObserver observer : mLifeCycleObservers)
		{
			observer.onL4Stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		for (LifeCycleObserver observer : mLifeCycleObservers)
		{
			observer.onL4Destroy();
		}
		IAP.Destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (!IAP.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
