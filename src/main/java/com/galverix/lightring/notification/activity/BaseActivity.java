/*
 * Shared activity base that binds the Play Store in-app billing service, launches purchases,
 * answers whether a product is owned, shows feedback, about and donate dialogs, and schedules
 * interstitial ads. onCreate starts the billing bind before calling the subclass's initActivity.
 * The bound IInAppBillingService is kept in a static field, so once connected every activity in
 * the process reuses it. Ownership checks query that service and write each answer into the app's
 * SharedPrefWrapper, which is the fallback when the service is absent or the query fails.
 * showInterstitial consults isPurchased for the no-ads SKU, starts an ad load and posts a randomly
 * delayed message whose handler shows the ad only if it has loaded by then.
 */
package com.galverix.lightring.notification.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.galverix.lightring.notification.LightRingNotificationApp;
import com.galverix.lightring.notification.R;
import com.galverix.lightring.notification.custom.DonateView;
import com.galverix.lightring.notification.custom.FeedbackView;
import com.galverix.lightring.notification.custom.rate.RatingDialog;
import com.galverix.lightring.notification.provider.SharedPrefWrapper;
import com.galverix.lightring.notification.utils.CommonUtils;
import com.galverix.lightring.notification.utils.Constants;
import com.galverix.lightring.notification.utils.LogUtils;

import java.util.List;
import java.util.Random;

/**
 * Implements PlayStorePurchaseListener so purchase results from the ads purchase flow arrive
 * through onInAppPurchaseFinished.
 */
public abstract class BaseActivity extends AppCompatActivity  implements PlayStorePurchaseListener {
	/**
	 * Holds the result of the last bindService call made by this instance.
	 */
	private boolean mIsBound  = false;
	/**
	 * Static, so a connection made by one activity instance is reused by later ones; it is null
	 * until onServiceConnected runs and is reset to null only by onServiceDisconnected, not by
	 * unbinding.
	 */
	public static IInAppBillingService mService;
	/**
	 * Connection created by initPurchaseService or showPurchaseView, each replacing the previous
	 * one; onPause, onStop and onDestroy unbind whichever is stored here.
	 */
	private ServiceConnection mServiceConn;
	/**
	 * Success value of the RESPONSE_CODE entries found in billing result bundles and purchase
	 * intents.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	private InterstitialAd mInterstitialAd;
	/**
	 * Handler of the pending delayed ad display; a new one is created on each showInterstitial
	 * call.
	 */
	private Handler handler;
	/**
	 * Copied from a freshly constructed Message, so it holds that message's default what of 0;
	 * hideInterstitial removes messages with this code.
	 */
	private int whatMessage;
	/**
	 * Ad unit id given to each InterstitialAd created in requestNewInterstitial.
	 */
	public static final String   KEY_ADMOB_FULL         = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bind starts before initActivity so subclass setup runs with mService possibly
		// already set by an earlier activity; a fresh connection completes asynchronously, after
		// onCreate returns.
		initPurchaseService();
		initActivity(savedInstanceState);
		// Mobile Ads is initialized only after the subclass has set itself up.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
	}

	@Override
	protected void onStop() {
		// unbindService throws IllegalArgumentException when the connection is not currently
		// bound, for example after onPause already unbound it, so the exception is swallowed here.
		try {
			if (mServiceConn != null) {
				unbindService(mServiceConn);
			}
		} catch (Exception e) {
		}

		((LightRingNotificationApp) getApplication())
				.syncSharedPref();
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Unbinding here releases the connection whenever the activity leaves the foreground;
		// mService keeps its last value because unbinding does not trigger onServiceDisconnected.
		try {
			if (mServiceConn != null) {
				unbindService(mServiceConn);
			}
		} catch (Exception e) {
		}

		((LightRingNotificationApp) getApplication())
				.syncSharedPref();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		try {
			if (mServiceConn != null) {
				unbindService(mServiceConn);
			}
		} catch (Exception e) {
		}
		((LightRingNotificationApp) getApplication())
				.syncSharedPref();

		super.onDestroy();
	}

	/**
	 * Subclass setup hook, called from onCreate after the billing bind has been started and before
	 * Mobile Ads is initialized.
	 */
	public abstract void initActivity(Bundle savedInstanceState);

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Each recognized item opens a dialog or a purchase flow; the item is still passed to the
		// superclass afterwards, so ids not listed here keep their default handling.
		try {
			// Handle item selection
			switch (item.getItemId()) {
				case R.id.contactus:
					showFeedback();
					break;
				case R.id.about:
					showAboutDlg();
					break;
				case R.id.disableads:
					// Starts the no-ads purchase directly, with no confirmation dialog.
					showPurchaseView("com.galverix.lightring.notification.noads");
					break;
				case R.id.menu_donate:
					showDonateDialog();
					break;
			}
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}
		return super.onOptionsItemSelected(item);
	}

	public void rateRemider() {
		try
		{
			// A form submitted from the rating dialog is mailed to every address in the
			// semicolon-separated feedback_mail string; any exception while building or showing it
			// is only logged.
			RatingDialog ratingDialog = new RatingDialog.Builder(this)
					.session(5)
					.threshold(4)
					.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {

						@Override
						public void onFormSubmitted(String feedback) {
							String mails = getString(R.string.feedback_mail);
							sendMail(mails.split(";"),
									getString(R.string.feedback_subject),
									getString(R.string.feedback_title), feedback);
						}
					}).build();

			ratingDialog.show();
		}
		catch (Exception ex)
		{
			LogUtils.e(ex.getMessage());
		}
	}

	@Override
	public boolean isValidPurchase(String purchaseData) {
		return false;
	}

	@Override
	public void onInAppPurchaseFinished(InAppPurchaseResult result) {
		try
		{
			// Only a RESULT_OK result whose purchase intent carries RESPONSE_CODE 0 marks the
			// product id as owned; a missing RESPONSE_CODE extra reads as 0 through getIntExtra
			// and so also counts as success.
			SharedPrefWrapper sharedPref = ((LightRingNotificationApp) getApplication()).getSharedPrefWrapper();
			LogUtils.i("Iap-Ad", "onInAppPurchaseFinished Start");
			int resultID = result.getResultCode();
			LogUtils.i("Iap-Ad", "result code: " + resultID);

			String sku = result.getProductId();

			if (resultID == Activity.RESULT_OK) {
				LogUtils.i("Iap-Ad", "purchased product id: " + sku);
				int responseCode = result.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = result.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA");

				LogUtils.i("Iap-Ad", "response code: " + responseCode);
				// purchase data holds the purchase token, so only its presence is logged
				LogUtils.i("Iap-Ad", "purchase data received: " + (purchaseData != null));

				// finishPurchase runs for every RESULT_OK result, before the response code is
				// checked.
				result.finishPurchase();

				if (responseCode == BILLING_RESPONSE_RESULT_OK) {
					// The flag stored under the product id is what isPurchased returns when the
					// billing service cannot be queried.
					sharedPref.putBoolean(sku, true);
					if (sku.equals("com.galverix.lightring.notification.noads")) {
					}
				}
			} else {
				LogUtils.w("Iap-Ad", "Failed to purchase product: " + sku);
			}

			LogUtils.i("Iap-Ad", "onInAppPurchaseFinished End");
		}
		catch (Exception ex)
		{
			LogUtils.e(ex.getMessage());
		}
	}

	/**
	 * If no billing service is bound yet, this binds one whose onServiceConnected requests the buy
	 * intent, so the purchase screen opens asynchronously once the connection arrives; otherwise
	 * the buy intent is requested at once. Both paths use billing API version 3 and the inapp item
	 * type with a null developer payload.
	 */
	void showPurchaseView(final String sku) {
		try {
			if (mService == null) {
				try {
					// This connection both stores the service and starts the purchase, unlike the
					// one built in initPurchaseService, which only stores it.
					mServiceConn = new ServiceConnection() {
						@Override
						public void onServiceDisconnected(ComponentName name) {
							mService = null;
						}

						@Override
						public void onServiceConnected(ComponentName name,
													   IBinder service) {
							try {
								mService = IInAppBillingService.Stub
										.asInterface(service);
								Bundle buyIntentBundle = mService
										.getBuyIntent(3, getPackageName(), sku,
												"inapp", null);

								PendingIntent pendingIntent = buyIntentBundle
										.getParcelable("BUY_INTENT");

								// Sending the BUY_INTENT PendingIntent opens the Play Store
								// purchase screen.
								pendingIntent.send(0);
							} catch (RemoteException e) {
								LogUtils.e(e.getMessage());
							} catch (PendingIntent.CanceledException e) {
								LogUtils.e(e.getMessage());
							} catch (final Exception e) {
								LogUtils.e(e.getMessage());
							}
						}
					};

					// setPackage makes the service intent explicit, which bindService requires on
					// Android 5.0 and later.
					Intent serviceIntent = new Intent(
							"com.android.vending.billing.InAppBillingService.BIND");
					serviceIntent.setPackage("com.android.vending");
					// Binding happens only when an installed service answers this intent; with no
					// Play Store, nothing is bound, mService stays null and no purchase screen
					// appears.
					if (!getPackageManager().queryIntentServices(serviceIntent,
							0).isEmpty()) {
						List<ResolveInfo> ri = getPackageManager()
								.queryIntentServices(serviceIntent, 0);
						if (ri == null || ri.isEmpty()) {
							if (null != mServiceConn) {
								if (null != this) {
									unbindService(mServiceConn);
								}

								if (null != this) {
									if (mIsBound) {
										unbindService(mServiceConn);
									}
								}
							}
						} else {
							bindService(serviceIntent, mServiceConn,
									Context.BIND_AUTO_CREATE);
							mIsBound = bindService(serviceIntent, mServiceConn,
									Context.BIND_AUTO_CREATE);
						}
					}
				} catch (final Exception ex) {
					LogUtils.e(ex.getMessage());
				}
			} else {
				Bundle buyIntentBundle = mService.getBuyIntent(3,
						getPackageName(), sku, "inapp", null);

				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");

				pendingIntent.send(0);
			}
		}
		catch (android.os.RemoteException e) {
			LogUtils.e(e.getMessage());
		} catch (PendingIntent.CanceledException e) {
			LogUtils.e(e.getMessage());
		} catch (final Exception e) {
			LogUtils.e(e.getMessage());
		}
	}

	/**
	 * Throws when mService is null so isPurchased falls through to its stored flag; returns the
	 * SKU list from INAPP_PURCHASE_ITEM_LIST on a RESPONSE_CODE of 0 and null on any other code.
	 */
	private List<String> getOwnedProducts() throws Exception {
		List<String> ownedProductSkus = null ;
		if (mService == null) throw  new Exception();
		Bundle ownedItems = mService.getPurchases(3,
				getPackageName(), "inapp", null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		LogUtils.i("Iap-Ad", "Response code of purchased item query: " + response);

		if (response == BILLING_RESPONSE_RESULT_OK) {
			ownedProductSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		}
		return ownedProductSkus;
	}


	/**
	 * Checks, in order: an installed package tested by CommonUtils.isInstalledApp unlocks the
	 * custom setting SKU; any Constants.SKU_FULL entry unlocks every SKU; any SKU_FREE_ADS entry
	 * unlocks the no-ads SKU; the donation SKU below unlocks the corner image SKU; finally sku
	 * itself. Each true answer is stored in preferences under sku.
	 */
	public boolean isPurchased(String sku) {
		SharedPrefWrapper sharedPref = ((LightRingNotificationApp) getApplication()).getSharedPrefWrapper();
		try
		{
			LogUtils.d("check "+sku);
			// This match returns before any billing query, so it works even with no service bound.
			if(CommonUtils.isInstalledApp(getApplicationContext(), "com.galverix.notification.stickers") && sku.equalsIgnoreCase("com.galverix.lightring.notification.custom.setting")){
				return true;
			}
			List<String> listPurchased = getOwnedProducts();
			LogUtils.d(listPurchased.toString());
			if(listPurchased != null && listPurchased.size() != 0) {
				for (int i = 0; i < Constants.SKU_FULL.length; i++) {
					LogUtils.d("constant: " + Constants.SKU_FULL[i]);
					if (listPurchased.contains(Constants.SKU_FULL[i])) {
						sharedPref.putBoolean(sku, true);
						return true;
					}
				}

				if (sku.equals("com.galverix.lightring.notification.noads")) {
					for (int i = 0; i < Constants.SKU_FREE_ADS.length; i++
						) {
						LogUtils.d("constant: " + Constants.SKU_FREE_ADS[i]);
						if (listPurchased.contains(Constants.SKU_FREE_ADS[i])) {
							sharedPref.putBoolean(sku, true);
							return true;
						}
					}
				}
			}
			else {
				LogUtils.d("listPurchased null");
			}

			if(listPurchased != null && listPurchased.contains("com.galverix.lightring.notification.donate.five_dolar")
					&& sku.equals("com.galverix.lightring.notification.img_corner")){
				sharedPref.putBoolean(sku, true);
				return true;
			}

			if(listPurchased != null && listPurchased.contains(sku)) {
				sharedPref.putBoolean(sku, true);
				return true;
			}
			// A non-empty list that matched nothing is a definite answer, so false is stored; an
			// empty list falls through to the stored flag instead and keeps an earlier true.
			if(listPurchased != null && listPurchased.size() > 0)
			{
				sharedPref.putBoolean(sku, false);
				return false;
			}
		}
		catch (Exception ex){
			LogUtils.e("Item not purchase "+ex.getMessage());
		}

		// Reached on an empty owned list, a failed query or any exception: returns the last stored
		// answer for sku, false if none was stored.
		return sharedPref!= null && sharedPref.getBoolean(sku, false);
	}

	/**
	 * Binds the billing service without starting a purchase, so later isPurchased and
	 * showPurchaseView calls can use mService. When the static mService is already set, nothing is
	 * created, mServiceConn stays null and the lifecycle unbinds do nothing.
	 */
	private void initPurchaseService() {
		try {
			LogUtils.d("initPurchaseService begin");
			if (mService == null) {
				LogUtils.d("initPurchaseService begin init");
				mServiceConn = new ServiceConnection() {
					@Override
					public void onServiceDisconnected(ComponentName name) {
						mService = null;
					}

					@Override
					public void onServiceConnected(ComponentName name,
												   IBinder service) {
						LogUtils.d("initPurchaseService connected");
						mService = IInAppBillingService.Stub
								.asInterface(service);
					}
				};

				Intent serviceIntent = new Intent(
						"com.android.vending.billing.InAppBillingService.BIND");
				serviceIntent.setPackage("com.android.vending");
				if (!getPackageManager().queryIntentServices(serviceIntent, 0)
						.isEmpty()) {
					List<ResolveInfo> ri = getPackageManager()
							.queryIntentServices(serviceIntent, 0);
					if (ri == null || ri.isEmpty()) {
						if (null != mServiceConn) {
							if (null != this) {
								unbindService(mServiceConn);
							}

							if (null != this) {
								if (mIsBound) {
									unbindService(mServiceConn);
								}
							}
						}
					} else {
						bindService(serviceIntent, mServiceConn,
								Context.BIND_AUTO_CREATE);
						mIsBound = bindService(serviceIntent, mServiceConn,
								Context.BIND_AUTO_CREATE);
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.e("initPurchaseService: " + ex.getMessage());
		}
	}

	/**
	 * OK mails the typed text to every address in feedback_mail; when the attach-log box is
	 * checked it first appends, each after a separator, the log stored under Constants.KEY_LOG and
	 * then LogUtils.logDebug.
	 */
	public void showFeedback() {
		try {

			final FeedbackView messageView = new FeedbackView(this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(R.string.feedback_subject);
			builder.setView(messageView);

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								CheckBox ckAttachLog = (CheckBox) messageView
										.findViewById(R.id.attach_log);
								EditText content = (EditText) messageView
										.findViewById(R.id.feedback_content);

								String mails = getString(R.string.feedback_mail);

								String strContent =content.getText().toString();
								if(ckAttachLog.isChecked())
								{
									SharedPrefWrapper sharedPref = ((LightRingNotificationApp) getApplication()).getSharedPrefWrapper();
									strContent += "\n\n\n\n\n\n\n\n LogService===================\n";
									strContent += sharedPref.getString(Constants.KEY_LOG, "");
									strContent += "\n\n\n\n\n\n\n\nLog============================\n";
									strContent += LogUtils.logDebug;
								}
								sendMail(mails.split(";"),
										getString(R.string.feedback_subject),
										getString(R.string.feedback_title), strContent);
							} catch (Exception ex) {
								LogUtils.e(ex.getMessage());
							}
							// The dialog is dismissed even when building or sending the mail
							// failed.
							dialog.dismiss();
						}
					});
			builder.create();
			builder.show();
		} catch (Exception ex) {
			LogUtils.e(ex.getMessage());
		}
	}

	/**
	 * title is only the heading of the app chooser and is not placed in the mail.
	 */
	public void sendMail(String[] sMailTo, String subject, String title,
						 String content) {
		Intent Email = new Intent(Intent.ACTION_SEND);
		Email.setType("text/email");

		Email.putExtra(Intent.EXTRA_EMAIL, sMailTo);
		Email.putExtra(Intent.EXTRA_SUBJECT, subject);

		Email.putExtra(Intent.EXTRA_TEXT, content);

		startActivity(Intent.createChooser(Email, title));
	}

	@SuppressLint("InflateParams")
	public void showAboutDlg() {
		try {
			View messageView = getLayoutInflater().inflate(R.layout.about,
					null, false);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			PackageManager manager = getPackageManager();
			PackageInfo info;

			info = manager.getPackageInfo(getPackageName(), 0);
			String version = info.versionName;

			TextView mVersion = (TextView) messageView
					.findViewById(R.id.about_version);
			mVersion.setText("Version: " + version);

			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(R.string.app_name);
			builder.setView(messageView);
			builder.create();
			builder.show();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void showDonateDialog() {
		try {
			final DonateView messageView = new DonateView(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle(R.string.donate);
			builder.setView(messageView);

			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							try {
								// The SKU is the resource entry name of the checked radio button;
								// with nothing checked the id is -1, findViewById returns null,
								// and the resulting exception is logged instead of starting a
								// purchase.
								RadioGroup radioGroup = (RadioGroup) messageView.findViewById(R.id.radioDonate);
								int selectedId = radioGroup.getCheckedRadioButtonId();
								RadioButton radioButton = (RadioButton) messageView.findViewById(selectedId);
								// the radio button's resource entry name is the SKU
								String sku = getResources().getResourceEntryName(radioButton.getId());
								showPurchaseView(sku);
							} catch (Exception ex) {
								LogUtils.e(ex.getMessage());
							}
							dialog.dismiss();
						}
					});
			builder.create();
			builder.show();

		} catch (Exception ex)
		{
			LogUtils.e(ex.getMessage());
		}
	}
	
	/**
	 * Drops the current ad reference and cancels any pending show message; if showInterstitial
	 * never created a handler, the exception is caught and logged.
	 */
	protected void hideInterstitial()
	{
		try
		{
			if(mInterstitialAd != null)
			{
				mInterstitialAd = null;
			}
			LogUtils.d("hideInterstitial");
			handler.removeMessages(whatMessage);
		}
		catch(Exception ex)
		{
			LogUtils.d("hideInterstitial exception ");
		}
	}

	/**
	 * Does nothing once the no-ads SKU counts as purchased; otherwise it starts a new ad load and
	 * posts it for display after 3000 to 6999 ms, for example 4500 ms when nextInt returns 1500.
	 */
	protected void showInterstitial()
	{
		try
		{
			if (!isPurchased("com.galverix.lightring.notification.noads")) {
				requestNewInterstitial();
				Random rand = new Random();
				int  n = rand.nextInt(4000);
				n+=3000;

				Message message = new Message();
				message.obj = mInterstitialAd;
				whatMessage = message.what;
				// Each call replaces the handler, so hideInterstitial can cancel only the most
				// recently scheduled show.
				handler = new Handler(new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						try
						{
							// The ad travels in msg.obj, so this shows the ad requested by this
							// call even if mInterstitialAd was later replaced or cleared; an ad
							// still loading at this moment is not shown.
							InterstitialAd inMsg = (InterstitialAd)msg.obj;
							if(inMsg != null && inMsg.isLoaded()){
								LogUtils.d("begin show ads");
								inMsg.show();
							}
							else
							{
								LogUtils.d("begin show ads null");
							}
						}
						catch(Exception ex)
						{
							LogUtils.e("exception handleMessage " + ex.getMessage() );
						}
						return true;
					}
				});
				handler.sendMessageDelayed(message, n);
			}
		}
		catch(Exception ex)
		{
			LogUtils.e("exception showInterstitial "+ex.getMessage());
		}

	}

	/**
	 * Creates a new InterstitialAd on each call and starts loading it; the listener only logs, so
	 * display is left to the delayed message from showInterstitial.
	 */
	protected void requestNewInterstitial() {

		try
		{
			LogUtils.d("begin requestNewInterstitial");
			mInterstitialAd = new InterstitialAd(this);

			mInterstitialAd.setAdUnitId(KEY_ADMOB_FULL);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					try
					{
						if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
							LogUtils.d("begin show ads onAdLoaded");
						}
					}
					catch(Exception ex)
					{}

				}
			});
			if (!mInterstitialAd.isLoading() && !mInterstitialAd
							.isLoaded()) {
				LogUtils.d("start requestNewInterstitial");
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("4BDDB66F2A359DF9129AF6A2A96DB5E8")
						.build();
				mInterstitialAd.loadAd(adRequest);
			}
		}
		catch(Exception ex)
		{
			LogUtils.e("exception requestNewInterstitial "+ex.getMessage());
		}
	}
}
