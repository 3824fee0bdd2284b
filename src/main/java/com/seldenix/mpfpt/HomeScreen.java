/*
 * Runs the app's start-up sequence and its home screen. On creation it loads saved install
 * settings into global state. If no token is held, it fetches one in the background, updates the
 * install settings when that has not happened today, decides whether an upgrade is mandatory or
 * recommended, and finally fills the choice list. GetToken, AesUpdate and Update are chained
 * through their onPostExecute callbacks and share the activity's progress dialogs and the global
 * last-error message, which each step reads and clears. The "AESResponse" and "VersionCheck"
 * shared preferences carry the install settings and the last upgrade decision across launches,
 * while Back presses lead to an exit prompt and barcode results go to the choice list.
 */
package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gallebex.mpfp.aesinstall.AesInstallResponse;
import com.gallebex.mpfp.aesinstall.TargetConfiguration;
import com.gallebex.mpfp.data.AesInstallApi;
import com.gallebex.mpfp.data.FileUtils;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.MyPartsException;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.TokenRequest;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.partorder.OrderList;
import com.gallebex.mpfp.tab.common.DownloadCacheIntentService;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HomeScreen extends Activity {
	private Context context;
	/**
	 * Progress dialog that GetToken creates and that GetToken's error path, doAesUpdate and
	 * AesUpdate dismiss, so it stays up across the whole token-then-update chain.
	 */
	private ProgressDialog dialog;
	private FrameLayout homeScreen;
	private DbWrapper dbWrapper = new DbWrapper();
	private static int upgradeStatus;
	/**
	 * Progress dialog of the Update task; showUpdateErrorDialog also dismisses it when an error is
	 * shown, and Update.onPostExecute does its work only while it is still showing.
	 */
	private ProgressDialog pDialog;
	private AlertDialog errDlg;
	private ChoiceListFragment choiceFragment;
	/**
	 * Handles of the background tasks started by this screen.
	 */
	private AsyncTask getToken;
	private AsyncTask upgrade;
	private AsyncTask vinSearch;
	private AsyncTask aesUpdate;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		context = this;
		FooterFragment footerFragment = (FooterFragment) getFragmentManager()
				.findFragmentById(R.id.mycart_footer_fragment);
		// The footer's previous and next buttons are hidden on this screen; only its cart total is
		// refreshed, in onPostResume.
		footerFragment.prev.setVisibility(View.GONE);
		footerFragment.next.setVisibility(View.GONE);


		choiceFragment = (ChoiceListFragment) getFragmentManager()
				.findFragmentById(R.id.choicelist_fragment);
		// Stored globally here because ShowError and showConfirmToExit read their strings through
		// MPFPGlobals.resource.
		MPFPGlobals.resource = context.getResources();
		// Settings saved by an earlier run are loaded before initApp, so the globals are filled
		// even when a token is already held and no update task runs.
		getCredentials();
		
		initApp();
	}

	private void initApp() {
		// With no token, the GetToken chain loads the choice list later; with a token, the list is
		// loaded at once and no update runs.
		if ((Globals.token == null) || (Globals.token.length() == 0)) {
			getToken = new GetToken().execute();
		} else {
			setChoiceData();
		}
		
		// Created only once, so an existing cart is kept when the activity is created again.
		if (MPFPGlobals.orderList == null)
			MPFPGlobals.orderList = new OrderList();
	}

	/**
	 * Rebuilds credentials, service URLs and feature flags in Globals from the install settings
	 * saved under "AESResponse", URL-decoding the saved text before parsing. Property names are
	 * matched ignoring case, and unknown names are skipped, as are entries whose name or value
	 * fails Utils.isValidString. URL values are combined with the device PIN through Utils.getUrl.
	 * Any exception, such as a non-numeric cacheUpdatedOn making Long.parseLong throw, is printed
	 * and ends processing, leaving the remaining properties at their previous values.
	 */
	private void getCredentials() {
		try {
			String response = dbWrapper.getSharedPrefValue(context,
					"AESResponse");
			if (response != null && response.length() > 0) {
				MPFPGlobals.aesResponse = (AesInstallResponse) RESTApi
						.parseResponse(
								URLDecoder
										.decode(response),
								AesInstallResponse.class);
				if (MPFPGlobals.aesResponse != null) {
					if (MPFPGlobals.aesResponse.getCredentials() != null) {
						Globals.partnerId = MPFPGlobals.aesResponse
								.getCredentials().getPartnerId();
						Globals.sellerId = MPFPGlobals.aesResponse
								.getCredentials().getSellerId();
						Globals.buyerId = MPFPGlobals.aesResponse
								.getCredentials().getBuyerId();
						Globals.password = MPFPGlobals.aesResponse
								.getCredentials().getNode();
						Globals.licenseType = MPFPGlobals.aesResponse
								.getCredentials().getLicenseType();
					}
					List<TargetConfiguration> targetConfigurations = MPFPGlobals.aesResponse
							.getTargetConfigurations();
					if (Utils.isValidArrayList((ArrayList) targetConfigurations)) {
						// The PIN is read once and reused for every URL property.
						String pin = AesInstallApi.getPIN(context);
						for (TargetConfiguration configuration : targetConfigurations) {
							if (configuration != null) {
								String name = configuration.getPropertyName();
								String value = configuration.getPropertyValue();
								if (Utils.isValidString(name)
										&& Utils.isValidString(value)) {
									if (name.equalsIgnoreCase("codURL")) {
										Globals.codUrl = Utils.getUrl(value,
												pin);
									} else if (name.equalsIgnoreCase("podURL")) {
										Globals.podUrl = Utils.getUrl(value,
												pin);
									} else if (name.equalsIgnoreCase("dodURL")) {
										Globals.dodUrl = Utils.getUrl(value,
												pin);
									} else if (name
											.equalsIgnoreCase("cacheYmmeURL")) {
										Globals.cacheYmmeUrl = Utils.getUrl(
												value, pin);
									} else if (name
											.equalsIgnoreCase("cacheCgsURL")) {
										Globals.cacheCgsUrl = Utils.getUrl(
												value, pin);
									} else if (name
											.equalsIgnoreCase("droidTab.current")) {
										Globals.droidTabCurrent = value;
									} else if (name
											.equalsIgnoreCase("droidTab.minimum")) {
										Globals.droidTabMinimum = value;
									} else if (name.equalsIgnoreCase("debugOn")) {
										// Boolean.parseBoolean gives true only for "true" in any
										// letter case; any other value, e.g. "yes", gives false.
										Globals.debugOn = Boolean
												.parseBoolean(value);
									} else if (name
											.equalsIgnoreCase("allowDODLists")) {
										Globals.allowDODLists = Boolean
												.parseBoolean(value);
									} else if (name
											.equalsIgnoreCase("allowDODOrders")) {
										Globals.allowDODOrders = Boolean
												.parseBoolean(value);
									} else if (name
											.equalsIgnoreCase("allowDODQuotes")) {
										Globals.allowDODQuotes = Boolean
												.parseBoolean(value);
									} else if (name
											.equalsIgnoreCase("cacheUpdatedOn")) {
										Globals.cacheUpdateOn = Long
												.parseLong(value);
									}
								}
							}
						}
					}
				}
			}
			Log.d("MYPLACE4PARTSTAB", "partnerId" + Globals.partnerId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the upgrade prompt. With cancellable false it is the mandatory form: the dialog can't
	 * be dismissed, and its only button opens the store page and then exits the app. With
	 * cancellable true it is the recommended form: Upgrade opens the store without exiting, and
	 * Cancel loads the choice list. If no activity can open the store link, a toast reports it and
	 * the app is not exited.
	 */
	public void ShowError(boolean isAesResponseNull, final boolean cancellable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.confirm);
		String versionconf = MPFPGlobals.resource
				.getString(R.string.version_confirmation);
		String recupgrade = MPFPGlobals.resource
				.getString(R.string.recommeded_upgrade);
		if (!cancellable)
			builder.setMessage(versionconf);
		else
			builder.setMessage(recupgrade);
		builder.setCancelable(cancellable);
		builder.setPositiveButton(MPFPConstants.UPGRADE,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Open the app's page in the Market application
							final Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id=com.seldenix.mpfpt"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							if (!cancellable)
								appExit();
						} catch (ActivityNotFoundException e) {
							Toast.makeText(context, getString(R.string.could_not_open_market),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		if (cancellable)
			builder.setNegativeButton(MPFPConstants.CANCEL,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setChoiceData();
							dialog.dismiss();
						}
					});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showUpdateProgressDialog() {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getString(R.string.checking_for_updates));
		pDialog.setCancelable(false);
		pDialog.show();

	}

	/**
	 * Shows and consumes a pending global error message. Returns true when there is none.
	 * Otherwise it clears MPFPGlobals.lastErrMsg so the same message isn't shown twice, closes the
	 * update progress dialog, shows a non-cancellable alert and returns false.
	 */
	private boolean showUpdateErrorDialog() {
		boolean isNotErr = true;
		if (MPFPGlobals.lastErrMsg != null
				&& MPFPGlobals.lastErrMsg.length() > 0) {
			errDlg = new AlertDialog.Builder(context).create();
			errDlg.setTitle(R.string.alert_dialog_title);
			errDlg.setCancelable(false);
			final String msg = MPFPGlobals.lastErrMsg;
			MPFPGlobals.lastErrMsg = "";
			errDlg.setMessage(msg);
			errDlg.setButton(getString(R.string.ok_btn),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							errDlg.dismiss();
						}
					});
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			isNotErr = false;
			errDlg.show();
		}
		return isNotErr;
	}

	private void setChoiceData() {
		choiceFragment.setData();
	}

	private void setHomePage() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		homeScreen.addView(inflater.inflate(R.layout.home_page, null));
	}

	/**
	 * Fetches current install settings and stores them in MPFPGlobals.aesResponse and in the
	 * "AESResponse" preference that getCredentials reads; it is run from a task's background step.
	 * Errors don't propagate. A MyPartsException replaces the global error message with its
	 * display and detail text. Any other exception sets the message only when none is pending, so
	 * an earlier, more specific message wins.
	 */
	public void doAesUpdate() {

		try {
			
			AesInstallResponse response = AesInstallApi.getResponse(context);
			if (response == null) {
				// Without a fresh response, the settings are parsed from the local "mpfp_authinfo"
				// file instead and saved as the preference.
				String resp = FileUtils.readAFileAsString("mpfp_authinfo",
						context);
				resp = URLDecoder.decode(resp);
				Gson gson = new Gson();
				MPFPGlobals.aesResponse= gson.fromJson(resp,AesInstallResponse.class);
				String data = MPFPGlobals.aesResponse.toJson();
				dbWrapper.addSharedPref(context, "AESResponse", data);
			} else {
				MPFPGlobals.aesResponse = response;
				String data = MPFPGlobals.aesResponse.toJson();
				// While a cache update is running, the new response is used in memory but the
				// saved preference is left unchanged.
				if(!Globals.cacheUpdateInProgress)
					dbWrapper.addSharedPref(context, "AESResponse", data);
			}
			setBusinessInformationfromResponse();
		} catch (MyPartsException e) {
			MPFPGlobals.lastErrMsg = e.getDisplayMsg()+", "+e.getDetailedMsg();
			e.printStackTrace();
		} 
		catch (Exception e) {
			if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
				MPFPGlobals.lastErrMsg = e.toString();
			e.printStackTrace();
		}
		// The shared progress dialog is closed whether or not the update succeeded.
		if (dialog != null) {
			dialog.dismiss();
		}

	}

	/**
	 * Copies the business details into Globals.bi. Name, address1, city and state are always
	 * overwritten, while address2, zip and phone number are copied only when not null, so a
	 * missing one keeps its previous value.
	 */
	private void setBusinessInformationfromResponse() {
		
		Globals.bi.setBusinessName(MPFPGlobals.aesResponse.getBusinessInformation().getBusinessName());
		Globals.bi.setAddress1(MPFPGlobals.aesResponse.getBusinessInformation().getAddress1());
		if (MPFPGlobals.aesResponse.getBusinessInformation().getAddress2()!=null)
			Globals.bi.setAddress2(MPFPGlobals.aesResponse.getBusinessInformation().getAddress2());
		Globals.bi.setCity(MPFPGlobals.aesResponse.getBusinessInformation().getCity());
		Globals.bi.setState(MPFPGlobals.aesResponse.getBusinessInformation().getState());
		if (MPFPGlobals.aesResponse.getBusinessInformation().getZip()!=null)
			Globals.bi.setZip(MPFPGlobals.aesResponse.getBusinessInformation().getZip());
		if (MPFPGlobals.aesResponse.getBusinessInformation().getPhoneNum()!=null)
			Globals.bi.setPhoneNum(MPFPGlobals.aesResponse.getBusinessInformation().getPhoneNum()); 
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only barcode scan results are handled here; every result still reaches the superclass.
		switch (requestCode) {
		case MPFPConstants.BARCODE_REQ:
			scanVinResult(resultCode, data);
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void scanVinResult(int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// The scanner returns its text in the "ScannedTag" extra.
			MPFPGlobals.VINValue = data.getStringExtra("ScannedTag");
			Log.d("MYPLACE4PARTSTAB", "Barcode value : " + MPFPGlobals.VINValue);
			if (MPFPGlobals.VINValue.startsWith("i"))
				MPFPGlobals.VINValue = MPFPGlobals.VINValue.replace("i", "");
			else if (MPFPGlobals.VINValue.startsWith("I"))
				MPFPGlobals.VINValue = MPFPGlobals.VINValue.replace("I", "");

			if (choiceFragment == null) {
				choiceFragment = (ChoiceListFragment) getFragmentManager()
						.findFragmentById(R.id.choicelist_fragment);
			}
			choiceFragment.setScanResult(MPFPGlobals.VINValue);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled scan clears the stored VIN and sends the fragment back to its scan
			// screen.
			MPFPGlobals.VINValue = "";

			if (choiceFragment == null) {
				choiceFragment = (ChoiceListFragment) getFragmentManager()
						.findFragmentById(R.id.choicelist_fragment);
			}
			choiceFragment.showVinScanScreen();

		}
	}

	/**
	 * Back is consumed on key down so the default handling, which would finish the activity, never
	 * runs; the exit prompt is shown on key up instead.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	public void goBack() {

		showConfirmToExit(context);
	}

	@Override
	protected void onPostResume() {
		ProgressDialog progressDlg = ProgressDialog.show(context, "",
				getString(R.string.loading));
		progressDlg.dismiss();
		// The footer's cart total is refreshed each time the screen returns to the foreground.
		refreshTotal();
		super.onPostResume();
	}

	private void refreshTotal() {
		FooterFragment footerFragment = (FooterFragment) getFragmentManager()
				.findFragmentById(R.id.mycart_footer_fragment);
		footerFragment.setTotal();
	
	}

	/**
	 * Asks before exiting: OK ends the whole process through appExit, and Cancel just closes the
	 * prompt.
	 */
	public void showConfirmToExit(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.confirm);
		String confirmExit = MPFPGlobals.resource
				.getString(R.string.confirm_to_exit);
		builder.setMessage(confirmExit);
		builder.setPositiveButton(MPFPConstants.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
						appExit();
					}
				});
		builder.setNeutralButton(MPFPConstants.CANCEL,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {					
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * System.exit ends the process after finish, so static state such as the token and cart goes
	 * with it.
	 */
	public void appExit() {		

		finish();
		System.exit(0);
	}

	/**
	 * Checks for an install-settings update behind a non-cancellable progress dialog, running
	 * doAesUpdate in the background and turning any exception into the global message, or dropping
	 * it. Back on the UI thread, if no error is pending and the dialog still shows, it reloads the
	 * saved settings into Globals. It then lets the upgrade status set the "VersionCheck"
	 * preference and choose the dialog, and renews the daily timestamp.
	 */
	public class Update extends AsyncTask {

		@Override
		protected void onPreExecute() {
			showUpdateProgressDialog();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			String result = null;
			try {
				doAesUpdate();

			} catch (Exception e) {
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
					MPFPGlobals.lastErrMsg = e.toString();
			} catch (Throwable e) {
			}
			return result;
		}

		protected void onPostExecute(Object result) {
			// A shown error has already closed pDialog, so the inner check then skips all
			// remaining steps.
			if (showUpdateErrorDialog()) {
				if (pDialog != null && pDialog.isShowing()) {
					getCredentials();
					int upgradeStatus = AesInstallApi
							.checkUpgrades(MPFPGlobals.aesResponse);
					// VersionCheck is "false" only while a mandatory upgrade is pending; AesUpdate
					// reads it on later runs of the same day.
					if (upgradeStatus == MPFPConstants.UPGRADE_MANDATORY) {
						dbWrapper.addSharedPref(context, "VersionCheck",
								"false");
						ShowError(false, false);
					} else if (upgradeStatus == MPFPConstants.UPGRADE_RECOMMENDED) {
						dbWrapper.addSharedPref(context, "VersionCheck", "true");
						setChoiceData();
						ShowError(false, true);
					} else {
						dbWrapper.addSharedPref(context, "VersionCheck", "true");
						setChoiceData();
					}
					AesInstallApi.updateTimeStamp(context);
					pDialog.dismiss();
				}

			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs after a token is obtained. The background step refreshes the settings only if this
	 * hasn't run today or none are loaded. Afterwards it chooses between loading the choice list
	 * and prompting for an upgrade, renews the timestamp, starts the cache download service when
	 * needed and closes the shared progress dialog.
	 */
	class AesUpdate extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {

			if (!AesInstallApi.checkIfCalledToday(context)
					|| (MPFPGlobals.aesResponse == null)) {
				doAesUpdate();
			}
			return null;
		}

		protected void onPostExecute(Object result) {
			// A failed daily update is only printed; its message is cleared so that no later
			// screen shows it as its own error.
			MPFPGlobals.lastErrMsg = "";
			// The timestamp is renewed only below, so this check gives the same answer as in the
			// background step; on the first run of a day the upgrade status is computed from the
			// fresh response.
			if (!AesInstallApi.checkIfCalledToday(context)) {
				int upgradeStatus = AesInstallApi
						.checkUpgrades(MPFPGlobals.aesResponse);
				if (upgradeStatus == MPFPConstants.UPGRADE_MANDATORY) {

					dbWrapper.addSharedPref(context, "VersionCheck", "false");
					ShowError(false, false);
				} else if (upgradeStatus == MPFPConstants.UPGRADE_RECOMMENDED) {
					dbWrapper.addSharedPref(context, "VersionCheck", "true");
					setChoiceData();
					ShowError(false, true);
				} else {
					dbWrapper.addSharedPref(context, "VersionCheck", "true");
					setChoiceData();
				}

			} else {
				// Later the same day, a saved "true" skips the check, any other saved value
				// re-checks the current response, and no saved value just loads the list.
				String s = dbWrapper.getSharedPrefValue(context,
						"VersionCheck");
				if (Utils.isValidString(s)) {
					if (s.equalsIgnoreCase("true")) {
						setChoiceData();
					} else {
						int upgradeStatus = AesInstallApi
								.checkUpgrades(MPFPGlobals.aesResponse);
						if (upgradeStatus == MPFPConstants.UPGRADE_MANDATORY) {
							dbWrapper.addSharedPref(context, "VersionCheck",
									"false");
							ShowError(false, false);
						} else if (upgradeStatus == MPFPConstants.UPGRADE_RECOMMENDED) {
							dbWrapper.addSharedPref(context, "VersionCheck",
									"true");
							setChoiceData();
							ShowError(false, true);
						} else {
							dbWrapper.addSharedPref(context, "VersionCheck",
									"true");
							setChoiceData();
						}

					}
				} else {
					setChoiceData();
				}
			}
			AesInstallApi.updateTimeStamp(context);
			// Checked after the timestamp is renewed; the download service starts only when
			// needCacheUpdate reports it for the current response.
			if (AesInstallApi.needCacheUpdate(context,
					MPFPGlobals.aesResponse)) {
				Intent intent = new Intent(getApplicationContext(),
						DownloadCacheIntentService.class);
				getApplicationContext().startService(intent);
			}

			if (dialog != null)
				dialog.dismiss();
			super.onPostExecute(result);
		}

	}

	/**
	 * Requests a token behind the shared progress dialog, whose text announces an update check
	 * when none has run today. Success starts AesUpdate. A pending error triggers the
	 * forced-upgrade flow when the message equals "Force Upgrade" ignoring case; any other message
	 * is shown in an alert whose OK closes this activity.
	 */
	class GetToken extends AsyncTask {
		private AlertDialog errorDlg;
		@Override
		protected void onPreExecute() {
			// Cleared first so that only errors from this request decide the outcome.
			MPFPGlobals.lastErrMsg = "";
			
			dialog = new ProgressDialog(context);
			if (!AesInstallApi.checkIfCalledToday(context))
				dialog.setMessage(getString(R.string.checking_for_updates));
			else
				dialog.setMessage(getString(R.string.getting_token));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Object doInBackground(Object... arg0) {
			String result = null;
			try {
				Log.d("MYPLACE4PARTSTAB", "Requesting Token");
				String token = TokenRequest.getToken(context);
				result = token;
				Log.d("MYPLACE4PARTSTAB", "Token Received");
				// A null token with no message from the request is reported as rejected.
				if (result == null)
					if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
						String tokenRej =  getResources().getString(R.string.token_rejected);
						MPFPGlobals.lastErrMsg = tokenRej+", "+MPFPGlobals.lastErrMsg;
					}
			}  catch (MyPartsException e) {
				MPFPGlobals.lastErrMsg = e.getDisplayMsg()+", "+e.getDetailedMsg();
			} catch (Exception e) {
				// Other failures get a generic message, but only if the request set none.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg))
				{
					String tokenErr = getResources().getString(R.string.tokreq_processing_error);
					MPFPGlobals.lastErrMsg = tokenErr;
				}
			}catch (Throwable e) {
			}
			return result;
		}

		protected void onPostExecute(Object result) {
			if (MPFPGlobals.lastErrMsg != null
					&& MPFPGlobals.lastErrMsg.length() > 0) {
				if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Utils.doForceUpgrade(
							context,
							getString(R.string.alert_dialog_title),
							getString(R.string.version_confirmation),getString(R.string.ok_btn),
							getString(R.string.could_not_open_market));
				} else {
					errorDlg = new AlertDialog.Builder(context).create();
					errorDlg.setTitle(R.string.alert_dialog_title);
					errorDlg.setCancelable(true);
					final String msg = MPFPGlobals.lastErrMsg;
					// Cleared before showing so later steps don't see the message again.
					MPFPGlobals.lastErrMsg = "";
					errorDlg.setMessage(msg);
					errorDlg.setButton(MPFPConstants.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									errorDlg.dismiss();
									finish();
									
								}
							});
					// The progress dialog is closed under the alert; the forced-upgrade branch
					// checks that it is showing first.
					dialog.dismiss();
					errorDlg.show();
				}
			} else {
				// Only a token request with no pending error moves on to the settings update,
				// which also loads the choice list.
				aesUpdate = new AesUpdate().execute();
			}
			super.onPostExecute(result);
		}

	}
}
