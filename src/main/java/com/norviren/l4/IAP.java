/*
 * Connects native game code to an in-app store. Construction picks one IAPBackEnd: a Google Play
 * backend when SystemAndroid reports Google Play permissions, otherwise a backend built on the
 * Amazon purchasing SDK. The static entry points forward to that backend through the singleton
 * sIAP, so Init must run before any of them does anything. Results go back to native code from
 * store callbacks through OnPurchase, OnPurchaseUpdate and OnInfoGotten. The Google Play backend
 * also keeps a set of SKUs marked for consumption in a private file, so marked SKUs are consumed
 * instead of restored.
 */
package com.norviren.l4;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.norviren.l4.googleiap.IabHelper;
import com.norviren.l4.googleiap.IabResult;
import com.norviren.l4.googleiap.Inventory;
import com.norviren.l4.googleiap.Purchase;
import com.norviren.l4.googleiap.SkuDetails;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IAP
{
	private static final String TAG = "IAP";
	/**
	 * Created by Init and cleared by Destroy; each static entry point checks it and only logs when
	 * it is null.
	 */
	static IAP sIAP = null;

	/**
	 * Store ids returned by GetStoreId; IAP_UNKNOWN is also returned when Init has not run.
	 */
	public final static int IAP_UNKNOWN = -1;
	public final static int IAP_GOOGLE_PLAY_STORE = 0;
	public final static int IAP_AMAZON_APPSTORE = 1;
	public final static int IAP_APPLE_APP_STORE = 2;
	
	private IAPBackEnd mIAPBackEnd = null;

	/**
	 * Contract each store backend implements; GetInfo takes one string holding a comma-separated
	 * list of SKUs.
	 */
	interface IAPBackEnd
	{
		public void Purchase(String p_SKU);
		public void Consume(String p_SKU);
		public void RestorePurchases();
		public void ShowRestorePurchasesAlert();
		public void GetInfo(String p_SKUName);
		public int GetStoreId();
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	/**
	 * The choice is made once. If Google Play setup later fails, the Google backend stays selected
	 * and its calls do nothing, because its mIabHelper remains null.
	 */
	public IAP()
	{
		if (SystemAndroid.Has_PermissionsForGooglePlay())
		{
			mIAPBackEnd = new GooglePlayIAP();
		}
		else
		{
			mIAPBackEnd = new AmazonIAP();
		}
	}
	
	public class AmazonIAP implements IAPBackEnd
	{
		/**
		 * Receives the asynchronous responses to requests started through PurchasingManager; one
		 * instance is registered in the AmazonIAP constructor, bound to the activity from
		 * L4Activity.
		 */
		public class MyObserver extends BasePurchasingObserver
		{
			public MyObserver()
			{
				super(L4Activity.Get_Activity());
			}
			
			@Override
			public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
			{
				Log.d(TAG, "onGetUserIdResponse");
			}
			
			@Override
			public void onItemDataResponse(final ItemDataResponse itemDataResponse)
			{
				Log.d(TAG, "onItemDataResponse");
				
				// A FAILED status reports nothing to native code; any other status walks the
				// returned item map and reports each item.
				switch (itemDataResponse.getItemDataRequestStatus())
				{
					case FAILED:
						break;
					
					default:
					{
						for (Map.Entry<String, Item> entry : itemDataResponse.getItemData().entrySet()) 
						{
							Log.d(TAG, "Get iAP info of " + entry.getKey());
							
							Item i = entry.getValue();
							
							// Item types map to IAP_CONSUMABLE, IAP_ENTITLED or IAP_SUBSCRIPTION;
							// any other type reaches native code as IAP_UNKNOWN (-1).
							int iap_type = IAP_UNKNOWN;
							Item.ItemType item_type = i.getItemType();
							if (item_type == Item.ItemType.CONSUMABLE)
							{
								iap_type = IAP_CONSUMABLE;
							}
							else if (item_type == Item.ItemType.ENTITLED)
							{
								iap_type = IAP_ENTITLED;
							}
							else if (item_type == Item.ItemType.SUBSCRIPTION)
							{
								iap_type = IAP_SUBSCRIPTION;
							}
							OnInfoGotten(i.getSku(), iap_type, i.getPrice(), i.getTitle(), i.getDescription());
						}
						break;
					}
				}
			}
			
			@Override
			public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
			{
				Log.d(TAG, "onPurchaseUpdatesResponse");
				
				// Revoked SKUs are reported as not owned before the receipts are reported as
				// owned, both through OnPurchaseUpdate.
				switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus())
				{
					case SUCCESSFUL:
					{
						//If there were no Skus which were revoked, we do not want to attempt to loop through the list
						if (!purchaseUpdatesResponse.getRevokedSkus().isEmpty()) 
						{
							for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) 
							{
								OnPurchaseUpdate(sku, false);
							}
						}
						
						if (!purchaseUpdatesResponse.getReceipts().isEmpty()) 
						{
							//same thing here. 
							for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) 
							{
								OnPurchaseUpdate(receipt.getSku(), true);
							}
						}

						//if there is more information to receive from Amazon' servers.  
						if (purchaseUpdatesResponse.isMore()) 
						{
							PurchasingManager.initiatePurchaseUpdatesRequest(purchaseUpdatesResponse.getOffset());
						}
						break;
					}
					
					default:
						Log.d(TAG, "onPurchaseUpdatesResponse not succesful");
						break;
				}
			}
			
			@Override
			public void onSdkAvailable(final boolean isSandboxMode)
			{
				if(isSandboxMode)
				{
					Log.d(TAG, "onSdkAvailable sandbox mode");
				}
				else
				{
					Log.d(TAG, "onSdkAvailable production mode");
				}
			}

			@Override
			public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
			{
				Log.d(TAG, "onPurchaseResponse");
				
				switch(purchaseResponse.getPurchaseRequestStatus())
				{
					// A purchase of something already owned is not reported as a purchase; instead
					// a full restore from Offset.BEGINNING runs, so native code gets
					// OnPurchaseUpdate for every owned SKU.
					case ALREADY_ENTITLED:
					{
						Log.d(TAG, "Purchase already entitled - asking to restore purchases");
						IAP.RestorePurchases();
						break;
					}

					case SUCCESSFUL:
					{
						final String sku = purchaseResponse.getReceipt().getSku();
						Log.d(TAG, "Purchase succesfull SKU = " + sku);
						OnPurchase(sku);
						break;
					}
						
					default:
					{
						Log.d(TAG, "onPurchaseResponse failed");
						break;
					}
				}
			}
		}
	
		/**
		 * Registering here means responses to every later PurchasingManager request reach the
		 * MyObserver created by this constructor.
		 */
		public AmazonIAP()
		{
			PurchasingManager.registerObserver(new MyObserver());
		}

		@Override
		public int GetStoreId()
		{
			return IAP_AMAZON_APPSTORE;
		}
	
		@Override
		public void Consume(String p_SKU)
		{
			// Nothing to do for Amazon
		}

		@Override
		public void Purchase(String p_SKU)
		{
			PurchasingManager.initiatePurchaseRequest(p_SKU);
		}

		@Override
		public void RestorePurchases()
		{
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		}

		@Override
		public void ShowRestorePurchasesAlert()
		{
			// Nothing to do for Amazon
		}

		/**
		 * The list is split on commas into a HashSet, so "a,b,a" requests the two SKUs a and b;
		 * details come back in onItemDataResponse.
		 */
		@Override
		public void GetInfo(String p_SKUName)
		{
		    //load skus
			PurchasingManager.initiateItemDataRequest(new HashSet<String>(Arrays.asList(p_SKUName.split("[,]"))));
		}

		@Override
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Nothing to handle for Amazon
			return false;
		}
	}

	/**
	 * Every operation needs mIabHelper, which is set only after asynchronous setup succeeds;
	 * before that, calls are dropped without a report. IabHelper calls are posted to the UI
	 * thread, and each result is handled in a listener. The class also listens to activity
	 * lifecycle events so that the consume set is written on pause and destroy.
	 */
	public class GooglePlayIAP implements IAPBackEnd, L4Activity.LifeCycleObserver 
	{
		/**
		 * App-private file holding mSkusToConsume, written with Java object serialization.
		 */
		public static final String SAVE_FILENAME = "google_play_save.dat";
		/**
		 * Hides the outer TAG, so log lines from this backend use "L4".
		 */
		private static final String TAG = "L4";
		
	    // Does the purchase was successful.
	    private static final int PURCHASE_STATE_PURCHASED = 0;

	    // The purchase was cancelled/reversed.
	    private static final int PURCHASE_STATE_CANCELED = 1;

	    // The purchase was refunded.
	    private static final int PURCHASE_STATE_REFUNDED = 2;
		
		/**
		 * A SKU in this set is never restored, and buying it again first consumes the owned
		 * copy instead of starting a purchase. The set is kept across restarts in SAVE_FILENAME.
		 */
		private Set<String> mSkusToConsume = new HashSet<String>();

		// Flag used to skip saving if nothing to save
		private boolean mSkusToConsumeModified = false;
		
		// The helper object
		private IabHelper mIabHelper = null;

		/**
		 * Load runs first so the consume set is in place before any store callback reads it. The
		 * helper is kept in a local variable and published to mIabHelper only inside the success
		 * listener.
		 */
		public GooglePlayIAP()
		{
			Load();
			
			String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

			// Create the helper, passing it our context and the public key to verify signatures with
 
	    	final IabHelper iabHelper = new IabHelper(L4Activity.Get_Activity(), base64EncodedPublicKey);

	    	L4Activity.Get_Activity().RegisterLifeCycleObserver(this);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
		            Log.d(TAG, "onIabSetupFinished: " + result.toString());
		            
		            if (result.isSuccess())
		            {
						Log.d(TAG, "Connected to Google Play Store");
						
						// Only a successful setup assigns the field, so every other method reads a
						// null mIabHelper as "not connected" and returns without acting.
						mIabHelper = iabHelper;
		            }
		            else
		            {
						Log.d(TAG, "Cannot connect to billing service");
		            }
		        }
			});
		}

		@Override
		public int GetStoreId()
		{
			return IAP_GOOGLE_PLAY_STORE;
		}
		
		/**
		 * For a marked SKU, this call launches no purchase: it only starts a consume pass, so the
		 * caller has to request the purchase again once consumption is done.
		 */
		@Override
		public void Purchase(final String p_SKU)
		{
			if (mIabHelper != null)
			{
				if (mSkusToConsume.contains(p_SKU))
				{
					Log.d(TAG, "ITEM IN LIST TO BE CONSUMED" + p_SKU);
					
					ConsumePurchases();
				}
				else
				{
					final String purchase_sku = p_SKU;
					
			        // The purchase flow starts an activity, so it is posted to the UI thread with
			        // request code 0; its result comes back through handleActivityResult below,
			        // which hands it to the helper.
			        final Runnable purchaseFlow = new Runnable() 
			        {
			            public void run() 
			            {
			            	if (mIabHelper != null)
			            	{
								mIabHelper.launchPurchaseFlow(L4Activity.Get_Activity(), purchase_sku, 0,
										new IabHelper.OnIabPurchaseFinishedListener()
								{
							        public void onIabPurchaseFinished(IabResult result, Purchase info)
							        {
							            if (result.isSuccess()) 
							            {
							            	Log.d(TAG, "onIabPurchaseFinished");
											
											final String sku = info.getSku();
											
											IAP.OnPurchase(sku);
											
											Log.d(TAG, "PURCHASED " + sku);
							            }
							            else 
							            {
							            	// When the store says the item is already owned,
							            	// native code gets OnPurchaseUpdate(sku, true), the
							            	// same report a restore produces, rather than
							            	// OnPurchase.
							            	if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
							            	{
												final String sku = info.getSku();
							            		
												IAP.OnPurchaseUpdate(sku, true);
												
												Log.d(TAG, "RESTORED PURCHASE " + sku);
							            	}											
										}
							        }
								});
							}
			            }
			        };
			        
			        L4Activity.Get_Activity().runOnUiThread(purchaseFlow);
				}
			}
		}

		/**
		 * The mark is saved at once, so it survives a restart even if the consume pass never
		 * finishes. Example: Consume("gem") while gem is not owned adds and saves the mark, then
		 * ConsumePurchases(inv) finds no owned gem, removes the mark and saves again, so the SKU
		 * ends up unmarked.
		 */
		@Override
		public void Consume(String p_SKU)
		{
			if (mIabHelper != null)
			{
				if (!mSkusToConsume.contains(p_SKU))
				{
					mSkusToConsume.add(p_SKU);
					mSkusToConsumeModified = true;
					Save();
				}
				
				ConsumePurchases();
			}
		}
		
		/**
		 * Queries owned purchases without item details, then reports each owned SKU that is not
		 * marked for consumption.
		 */
		@Override
		public void RestorePurchases()
		{
			Log.d(TAG, "RestorePurchases");
			
			if (mIabHelper != null)
			{
				Runnable restoreFlow = new Runnable() 
				{
					public void run() 
					{
						if (mIabHelper != null)
						{
							mIabHelper.queryInventoryAsync(false,  new IabHelper.QueryInventoryFinishedListener() 
							{
								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inv)
								{
									Log.d(TAG, "onQueryInventoryFinished " + result);
									
									if (result.isSuccess())
									{
										RestorePurchases(inv);
									}
								}
							});
						}
					}
				};
				
				L4Activity.Get_Activity().runOnUiThread(restoreFlow);
			}
		}
		
		/**
		 * No alert is shown by this backend; it just runs the restore again.
		 */
		@Override
		public void ShowRestorePurchasesAlert()
		{
			// Restore the purchases again
			if (mIabHelper != null)
			{
				RestorePurchases();
			}
		}
		

		
		/**
		 * Queries details for the listed SKUs ("a,b" gives a and b). SKUs with no details are
		 * skipped without a report. A restore follows whether or not the query succeeded, so
		 * native code also learns which items are owned.
		 */
		@Override
		public void GetInfo(String p_SKUName)
		{
			if (mIabHelper != null)
			{
			    //load skus
				final List<String> skusList = Arrays.asList(p_SKUName.split("[,]"));
				
				Runnable infoFlow = new Runnable()
				{
					public void run()
					{
						if (mIabHelper != null)
						{
							mIabHelper.queryInventoryAsync(true,  skusList, new IabHelper.QueryInventoryFinishedListener() 
							{
								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inv)
								{
									Log.d(TAG, "onQueryInventoryFinished " + result);
									
									if (mIabHelper != null)
									{
										if (result.isSuccess())
										{
											for (String sku: skusList)
											{
												if (inv.hasDetails(sku))
												{
													SkuDetails details = inv.getSkuDetails(sku);
													
													// An in-app type is reported as IAP_CONSUMABLE and a
													// subscription as IAP_SUBSCRIPTION; anything else is
													// reported as IAP_UNKNOWN.
													int iap_type = IAP_UNKNOWN;
													final String type = details.getType();
													if (IabHelper.ITEM_TYPE_INAPP.equals(type))
													{
														iap_type = IAP_CONSUMABLE;
													}
													else if (IabHelper.ITEM_TYPE_INAPP.equals(type))
													{
														iap_type = IAP_ENTITLED;
													}
													else if (IabHelper.ITEM_TYPE_SUBS.equals(type))
													{
														iap_type = IAP_SUBSCRIPTION;
													}

													OnInfoGotten(sku, iap_type, details.getPrice(), details.getTitle(), details.getDescription());
												}
											}
										}
										
										// Also restore purchases which will populate the unconsumable products
										RestorePurchases();
									}
								}
							});
						}
					}
				};
				
				L4Activity.Get_Activity().runOnUiThread(infoFlow);
			}
		}
		
		/**
		 * Results are matched to purchases by index. Success or ITEM_NOT_OWNED counts as consumed
		 * and clears the mark, since nothing is left to consume. Any other failure keeps the mark,
		 * so the next consume pass tries that SKU again. Save afterwards writes only if a mark
		 * changed.
		 */
		private void ConsumePurchases(List<Purchase> purchasesToConsume)
		{
			Log.d(TAG, "CONSUMING PURCHASES: " + purchasesToConsume.size());
			
			if ((mIabHelper != null) && purchasesToConsume.size() > 0)
			{
				mIabHelper.consumeAsync(purchasesToConsume, new IabHelper.OnConsumeMultiFinishedListener()
				{
					@Override
					public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
					{
						Log.d(TAG, "onConsumeMultiFinished: " + purchases.size());
						
						for (int i = 0; i < purchases.size(); i++)
						{
							// Example: purchases [a, b] with results [success, error] clears the
							// mark on a and keeps the mark on b.
							if (results.get(i).isSuccess() || results.get(i).getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED)
							{	
								final String sku = purchases.get(i).getSku();
								Log.d(TAG, "CONSUMED PURCHASE: " + sku);
								
								if (mSkusToConsume.contains(sku))
								{
									mSkusToConsume.remove(sku);
									mSkusToConsumeModified = true;
								}
							}
							else
							{
								final String sku = purchases.get(i).getSku();
								Log.d(TAG, "Purchase consumption failed: " + sku + " response = " + results.get(i).getMessage());
							}
						}
						
						Save();
					}});
			}
			else
			{
				// This is in case any skus were removed
				if (mSkusToConsumeModified)
				{
					Save();
				}
			}
		}
		
		/**
		 * Only purchases in PURCHASE_STATE_PURCHASED are reported as owned; purchases in any other
		 * state are ignored without a report.
		 */
		private void RestorePurchases(List<Purchase> purchasesToRestore)
		{
			Log.d(TAG, "RESTORING PURCHASES");
			
			if (purchasesToRestore.size() > 0)
			{
				for (Purchase purchase : purchasesToRestore)
				{
					if (purchase.getPurchaseState() == PURCHASE_STATE_PURCHASED)
					{
						final String sku = purchase.getSku();
						IAP.OnPurchaseUpdate(sku, true);
						Log.d(TAG, "RESTORED PURCHASE " + sku);
					}
				}
			}
		}
		
		/**
		 * Gathers owned purchases whose SKU is marked, then drops marks with no owned purchase.
		 * Example: marks {a, b} and an inventory holding a gives a consume list [a], and b is
		 * unmarked. Removal goes through the iterator, because removing from the set during a
		 * for-each loop would throw ConcurrentModificationException.
		 */
		private void ConsumePurchases(Inventory inv)
		{
			if (mIabHelper != null)
			{
				List<Purchase> purchasesToConsume = new ArrayList<Purchase>();
				Set<String> purchasedSkus = new HashSet<String>();
				
				List<Purchase> purchases = inv.getAllPurchases();
				for (Purchase purchase : purchases)
				{
					final String sku = purchase.getSku();
					
					Log.d(TAG, "ConsumePurchases: " + sku);
					
					if (sku != null && mSkusToConsume.contains(sku))
					{
						purchasesToConsume.add(purchase);
						purchasedSkus.add(sku);
					}
				}
				
				// check if there are skus in the list to consume that haven't been purchased yet
				// remove them if they haven't

				Iterator<String> skuIterator = mSkusToConsume.iterator();
				while (skuIterator.hasNext())
				{
					final String sku = skuIterator.next();
					if (!purchasedSkus.contains(sku))
					{
						Log.d(TAG, "Sku to consume not in purchase list: " + sku);

						skuIterator.remove();
						mSkusToConsumeModified = true;
					}
				}

				ConsumePurchases(purchasesToConsume);
			}
		}
		
		/**
		 * This is the complement of the consume pass: marked SKUs are never restored, and
		 * purchases with a null SKU are skipped.
		 */
		private void RestorePurchases(Inventory inv)
		{
			if (mIabHelper != null)
			{
				List<Purchase> purchasesToRestore = new ArrayList<Purchase>();
				
				List<Purchase> purchases = inv.getAllPurchases();
				for (Purchase purchase : purchases)
				{
					final String sku = purchase.getSku();
					
					Log.d(TAG, "RestorePurchases: " + sku);
					
					if (sku != null && !mSkusToConsume.contains(sku))
					{
						purchasesToRestore.add(purchase);
					}
				}
				
				RestorePurchases(purchasesToRestore);
			}
		}

		/**
		 * Queries owned purchases on the UI thread and hands the inventory to
		 * ConsumePurchases(Inventory) only when the query succeeds.
		 */
		private void ConsumePurchases()
		{
			Log.d(TAG, "ConsumePurchases");
			
			if (mIabHelper != null)
			{
				Runnable consumeFlow = new Runnable() 
				{
					public void run() 
					{
						if (mIabHelper != null)
						{
							mIabHelper.queryInventoryAsync(false,  new IabHelper.QueryInventoryFinishedListener() 
							{
								@Override
								public void onQueryInventoryFinished(IabResult result, Inventory inv)
								{
									Log.d(TAG, "onQueryInventoryFinished " + result);
									
									if (result.isSuccess())
									{
										ConsumePurchases(inv);
									}
								}
							});
						}
					}
				};
				
				L4Activity.Get_Activity().runOnUiThread(consumeFlow);
			}
		}
		
		/**
		 * The set is read back with Java deserialization under an unchecked cast. If reading
		 * fails, the field keeps its value from construction, an empty set. The flag is cleared at
		 * the end because memory now matches the file.
		 */
		private void Load()
		{
			try
			{
				FileInputStream fileIn = L4Activity.Get_Activity().openFileInput(SAVE_FILENAME);
				ObjectInputStream in = new ObjectInputStream(fileIn);
				mSkusToConsume = (Set<String>) in.readObject();
				in.close();
				fileIn.close();
			}
			catch (FileNotFoundException fnf)
			{
				Log.d(TAG, "Google Play Save File does not exist");
				
				// This can happen on the first run
				Save();
			}
			catch (IOException e)
			{
			}
			catch (ClassNotFoundException cnf)
			{
				cnf.printStackTrace();
			}
			
			// The save set matches the file save, so we reset the modified flag 
			mSkusToConsumeModified = false;
		}
		
		/**
		 * Writes only when the flag is set. The flag is cleared even when the write throws, so a
		 * failed write is not attempted again until the next change to the set.
		 */
		private void Save()
		{
			if (mSkusToConsumeModified)
			{
				try
				{
					FileOutputStream fileOut = L4Activity.Get_Activity().openFileOutput(SAVE_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream out = new ObjectOutputStream(fileOut);
					out.writeObject(mSkusToConsume);
					out.close();
					fileOut.close();
				} 
				catch (IOException i)
				{
					 i.printStackTrace();
				}
				
				// Prevent unnecessary file saves
				mSkusToConsumeModified = false;
			}
		}

		/**
		 * Writes pending mark changes before the activity goes away.
		 */
		public void onL4Destroy()
		{
			Save();
		}

		public void onL4Start()
		{

		}

		public void onL4Stop()
		{

		}

		/**
		 * Writes pending mark changes on pause, since the process may be killed after this point.
		 */
		public void onL4Pause()
		{
			Save();
		}

		public void onL4Resume()
		{
		}
		
		/**
		 * While not connected this returns false, and the caller gets the result back as
		 * unhandled.
		 */
		@Override
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
		{
			return mIabHelper != null ? mIabHelper.handleActivityResult(requestCode, resultCode, data) : false;
		}
	}
	
	/**
	 * Calling this again keeps the existing instance, so the backend and its registrations are
	 * created only once per instance.
	 */
	static void Init()
	{
		if (sIAP == null)
		{
			sIAP = new IAP();
        }
	}
	
	/**
	 * Only clears the reference; the lifecycle observer and purchasing observer registered by a
	 * backend are left as they are, and a later Init builds a new backend that registers again.
	 */
	static void Destroy()
	{
		sIAP = null;
	}
	
	/**
	 * This and the static methods below forward to the chosen backend; they do nothing but log
	 * when Init has not run.
	 */
	static public void Purchase(String p_SKUName)
	{
		if (sIAP != null)
		{
			sIAP.mIAPBackEnd.Purchase(p_SKUName);
        }
		else
		{
			Log.d(TAG, "IAP::Attempt to Purchase without initializing");
		}
    }
	
	static public void Consume(String p_SKUName)
	{
		if (sIAP != null)
		{
			sIAP.mIAPBackEnd.Consume(p_SKUName);
        }
		else
		{
			Log.d(TAG, "IAP::Attempt to Consume without initializing");
		}
    }
	
	static public void ShowRestorePurchasesAlert()
	{
		if (sIAP != null)
		{
			sIAP.mIAPBackEnd.ShowRestorePurchasesAlert();
        }
		else
		{
			Log.d(TAG, "IAP::Attempt to call ShowRestorePurchasesAlert without initializing");
		}
    }
	
	static public void RestorePurchases()
	{
		if (sIAP != null)
		{
			sIAP.mIAPBackEnd.RestorePurchases();
        }
		else
		{
			Log.d(TAG, "IAP::Attempt to RestorePurchases without initializing");
		}
    }

	static public void GetInfo(String p_SKUName)
	{
		if (sIAP != null)
		{
			sIAP.mIAPBackEnd.GetInfo(p_SKUName);
        }
		else
		{
			Log.d(TAG, "IAP::Attempt to GetInfo without initializing");
		}
    }
	
	/**
	 * Returns IAP_UNKNOWN instead of a store id when Init has not run.
	 */
	static public int GetStoreId()
	{
		if (sIAP != null)
		{
			return sIAP.mIAPBackEnd.GetStoreId();
        }
		else
		{
			Log.d(TAG, "IAP::Attempt to GetStoreName without initializing");
			
			return IAP_UNKNOWN;
		}
	}

	/**
	 * Returns false when no backend exists, which tells the caller the activity result was not
	 * consumed here.
	 */
	static public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (sIAP != null && sIAP.mIAPBackEnd != null)
		{
			return sIAP.mIAPBackEnd.handleActivityResult(requestCode, resultCode, data);
        }
		
		return false;
	}
	
	/**
	 * Type codes passed to OnInfoGotten as p_IAPType; an unmapped store type is sent as
	 * IAP_UNKNOWN.
	 */
	public static final int IAP_CONSUMABLE = 0;
	public static final int IAP_ENTITLED = 1;
	public static final int IAP_SUBSCRIPTION = 2;
	
	/**
	 * Implemented in native code; these three methods are the only way results reach the game from
	 * the store callbacks above.
	 */
	static public native void OnPurchase(String p_SKUName);
	static public native void OnPurchaseUpdate(String p_SKUName, boolean p_Owned);
	static public native void OnInfoGotten(String p_SKUName, int p_IAPType, String p_LocalisedPrice, String p_LocalisedTitle,  String  p_LocalisedDescription);
}
