/*
 * Startup screen: it copies localized strings into static MPFPConstants and MPFPIds fields,
 * records device and screen facts in globals, and plays the splash animation. A timed AsyncTask
 * then holds the splash for about two seconds before authenticate picks the next screen. If the
 * stored "PIN" that LoginScreen saves decrypts to a non-blank value, the app goes to HomeScreen;
 * otherwise it opens TermsOfUseNew.
 */
package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.gallebex.mpfp.data.Encryption;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.MyPartsException;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.partorder.OrderList;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.gallebex.mpfp.utils.MPFPIds;

import java.net.UnknownHostException;

public class SplashScreen extends Activity {
	private ImageView splashImageView;
	/**
	 * Static and set in onCreate; both authenticate and setStrings use it.
	 */
	private static Context context;
	private DbWrapper dbWrapper = new DbWrapper();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.splashscreen);
		// Must run first, because other screens read these static strings, such as the
		// HOURGLASSMSG that LoginScreen's progress dialog shows.
		setStrings();
		DbWrapper.addDefaultGroups(context);
		splashImageView = (ImageView) findViewById(R.id.splashscreenImg);
		// Load the animation like this
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.my_anim);
		splashImageView.setVisibility(View.VISIBLE);
		splashImageView.startAnimation(anim);
		
		
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int w = displayMetrics.widthPixels;
		int h = displayMetrics.heightPixels;
		float density = displayMetrics.density;
		// Stored as an integer percentage: a density of 1.5 becomes 150.
		Globals.screenDensity = (int)(density*100);
		MPFPGlobals.model = Build.MODEL;
		MPFPGlobals.version = Build.VERSION.RELEASE;
		MPFPGlobals.make = Build.MANUFACTURER;
		// Keeps the smaller dimension regardless of orientation: 1280x800 gives 800.
		if(w<h)
			MPFPGlobals.width = w;
		else
			MPFPGlobals.width = h;
		new AsyncTaskProgress().execute();
	}

	public class AsyncTaskProgress extends AsyncTask<Void, Integer, Void> {
		int progress;
		private AlertDialog errDialog;

		@Override
		protected void onPostExecute(Void result) {

			try {
				// Runs on the UI thread once the timer loop ends, so starting the next activity
				// here is allowed.
				authenticate();
			} catch (MyPartsException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			progress = 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected Void doInBackground(Void... inputText) {

			// Twenty steps of 5, each followed by a 100 ms sleep, give about two seconds;
			// onProgressUpdate draws nothing.
			while (progress < 100) {
				progress = progress + 5;
				publishProgress(progress);
				SystemClock.sleep(100);
			}
			return null;
		}
	
	}
	
	private void authenticate() throws MyPartsException, UnknownHostException {
		String passcode = "";
		try {
			// Read from the entry LoginScreen writes after a successful login and deletes when the
			// login is cancelled.
			passcode = dbWrapper.getSharedPrefValue(context, "PIN");
			// If decrypt throws, passcode is cleared so the terms screen opens.
			passcode = Encryption.decrypt(passcode);
		} catch (Exception e1) {
			e1.printStackTrace();
			passcode = "";
		}

		// Fresh order list and selection state are set up before either next screen opens.
		MPFPGlobals.orderList = new OrderList();
		TabGlobals.initHpSelections();
		Intent intent = null;

		// A non-blank decrypted PIN means a stored login, so HomeScreen opens directly.
		if (passcode != null && passcode.trim().length() > 0) {
			intent = new Intent(context, HomeScreen.class);
		} else {
			intent = new Intent(context, TermsOfUseNew.class);
		}
		startActivity(intent);
		// Finishing removes the splash from the back stack.
		finish();
	}
	
	private void setStrings() {
		Resources resource = context.getResources();
		if (resource == null) {
			resource = context.getResources();
		}

		// Copies resource strings into static fields so code without a Context can read them.
		MPFPConstants.NETWORK_UNAVAILABLE = resource
				.getString(R.string.network_error);
		MPFPConstants.SERVER_ERROR = resource
				.getString(R.string.server_error);
		MPFPConstants.SERVER_NOT_REACHABLE = resource
				.getString(R.string.server_not_reachable);
		MPFPConstants.DEVICE_CONNECTIVITY = resource
				.getString(R.string.device_connectivity);
		MPFPConstants.PARSEDISPMSG = resource
				.getString(R.string.parse_display_msg);
		MPFPConstants.PARSEDETMSG = resource
				.getString(R.string.parse_detailed_msg);
		MPFPConstants.AVAILABILITY = resource
				.getString(R.string.availability);
		MPFPConstants.CANCEL = resource
				.getString(R.string.cancel_btn);
		MPFPConstants.UPGRADE = resource
				.getString(R.string.upgrade);
		MPFPConstants.HOURGLASSMSG = resource
				.getString(R.string.progress_dialog_msg);
		MPFPConstants.LOADING = resource
				.getString(R.string.loading);
		MPFPConstants.WEBSERVICE_ERROR = resource
				.getString(R.string.webservice_error);
		MPFPIds.HELD_ORDERS = resource
				.getString(R.string.held_orders);
		MPFPIds.ARCHIVED_ORDERS = resource
				.getString(R.string.archived_orders);
		MPFPConstants.DOWNLOAD_INSTALL = resource.getString(R.string.download_install);
		MPFPConstants.ALERT_DLG_TITLE = resource.getString(R.string.alert_dialog_title);
		MPFPConstants.OK = resource.getString(R.string.ok_btn);
	}
}
