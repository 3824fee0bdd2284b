/*
 * Collects a PIN, either typed or read from a barcode by ScanVin, and checks it on a background
 * task through AesInstallApi. On success it saves the response JSON and the encrypted PIN in
 * shared preferences, writes the JSON to a file, and opens HomeScreen. On failure it shows an
 * error dialog. Error text travels through the shared MPFPGlobals.lastErrMsg, which each attempt
 * clears first and each dialog clears after reading it. The Back key is consumed on key-down and
 * exits the app on key-up.
 */
package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.mpfp.data.AesInstallApi;
import com.gallebex.mpfp.data.Encryption;
import com.gallebex.mpfp.data.FileUtils;
import com.gallebex.mpfp.data.MyPartsException;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.List;

public class LoginScreen extends Activity {
	private Context context;
	private EditText inputPin;
	private RelativeLayout scanPinLayout;
	private Button goButton;
	/**
	 * Holds the trimmed scanned value, but authentication reads the text field instead, so typed
	 * and scanned PINs follow one path.
	 */
	private String pin = "";
	/**
	 * Kept so the Cancel button on the progress dialog can cancel the running task.
	 */
	private AsyncTask authenticateUser;
	private DbWrapper dbWrapper = new DbWrapper();
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves both the scan area and the Go button, told apart by view id.
			switch (view.getId()) {
			case R.id.layout_scan_crdentials:
				scanPin();
				break;
			case R.id.btn_go:
				go();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		// Must be set before checkBlankPin or onPostExecute run, because both read their strings
		// through MPFPGlobals.resource.
		MPFPGlobals.resource = context.getResources();
		inputPin = (EditText) findViewById(R.id.inputPin);
		inputPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean returnvalue = false;
				// Only the keyboard's Done action submits; other actions return false so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					go();
					returnvalue = true;
				}
				return returnvalue;
			}
		});
		goButton = (Button) findViewById(R.id.btn_go);
		goButton.setOnClickListener(listener);
		scanPinLayout = (RelativeLayout) findViewById(R.id.layout_scan_crdentials);
		scanPinLayout.setOnClickListener(listener);
	}

	private void scanPin() {
		// Without a camera feature a toast is shown and ScanVin is never started.
		if (isCameraAvailable()) {
			try {
				Intent intent = new Intent(context, ScanVin.class);
				// Launches only when at least one activity resolves the intent, so an unresolvable
				// intent never reaches startActivityForResult.
				if (isCallable(intent)) {
					startActivityForResult(intent, MPFPConstants.BARCODE_REQ);
				}
			} catch (Exception e) {
				Utils.logE(e.toString());
			}		
		} else {
			Utils.showToast(context,
					getString(R.string.cred_scan_not_possible));
		}
		
	}

	public boolean isCameraAvailable() {
		return getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful BARCODE_REQ result is used; the extra key matches ScanVin.scannedTag.
		if (resultCode == RESULT_OK && 
			requestCode == MPFPConstants.BARCODE_REQ) {
			String scannedPin = data.getStringExtra("ScannedTag");
			setScanResult(scannedPin);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setScanResult(String scanResult) {
		// Blank or whitespace-only scans are ignored; " 1234 " becomes "1234", fills the field and
		// starts authentication at once, with no Go press.
		if (scanResult != null && scanResult.trim().length() > 0 ) {
			pin = scanResult.trim();
			inputPin.setText(pin);
			authenticateUser = new AuthenticateUser().execute();
			MPFPGlobals.dismissKeyboard(inputPin);
		}
	}

	private void go() {
		// checkBlankPin returns true for blank input and has already stored the blank-PIN message
		// that displayLastErrMsg shows.
		if (!checkBlankPin()) {
			authenticateUser = new AuthenticateUser().execute();
			MPFPGlobals.dismissKeyboard(inputPin);
		} else {
			displayLastErrMsg();
		}
	}

	/**
	 * Raw AsyncTask: doInBackground returns a Boolean, which onPostExecute casts back.
	 */
	class AuthenticateUser extends AsyncTask {
		private ProgressDialog dialog;
		private AlertDialog errDlg;

		@Override
		protected void onPreExecute() {
			// Cleared so that only errors from this attempt reach the failure dialog.
			MPFPGlobals.lastErrMsg = "";
			dialog = new ProgressDialog(context);
			dialog.setTitle(R.string.progress_dialog_title);
			dialog.setMessage(MPFPConstants.HOURGLASSMSG);
			dialog.setIndeterminate(true);
			// Back cannot dismiss it; only the Cancel button stops the task, and cancel(true)
			// sends it to onCancelled instead of onPostExecute.
			dialog.setCancelable(false);
			dialog.setButton(getString(R.string.cancel_btn),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							authenticateUser.cancel(true);
							dialog.dismiss();
						}
					});
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean success = false;
			try {
				String pin = inputPin.getText().toString().trim();
				MPFPGlobals.aesResponse = AesInstallApi.getResponse(pin, context);
				// All three response sections must be present and the task not cancelled;
				// otherwise the failure path sets a message.
				if (MPFPGlobals.aesResponse != null && !isCancelled()
						&& MPFPGlobals.aesResponse.getBusinessInformation() != null
						&& MPFPGlobals.aesResponse.getCredentials() != null
						&& MPFPGlobals.aesResponse.getTargetConfigurations() != null) {
					// The stored "PIN" entry is what SplashScreen later decrypts to decide whether
					// to skip straight to HomeScreen.
					String data = MPFPGlobals.aesResponse.toJson();
					dbWrapper.addSharedPref(context, "AESResponse", data);
					dbWrapper.addSharedPref(context, "PIN", Encryption.encrypt(pin));
					FileUtils.saveFilefromString(LoginScreen.this, data, "mpfp_authinfo");
					
					success = true;
				} else {
					// Keeps any message already set elsewhere and falls back to response_null only
					// when none is set.
					if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
						MPFPGlobals.lastErrMsg = getString(
								R.string.response_null);
					}

				}
			} catch (MyPartsException e) {
				// A MyPartsException always overwrites the message, whereas other exceptions only
				// fill an empty one.
				MPFPGlobals.lastErrMsg = e.getDisplayMsg() + ", "
						+ e.getDetailedMsg();
			} catch (Exception e) {
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.getMessage();
				}
			}
			return success;
		}

		@Override
		protected void onCancelled() {
			Log.d("MYPLACE4PARTSTAB", "cancel");
			// Removes the stored PIN so that SplashScreen does not route to HomeScreen on the next
			// launch.
			dbWrapper.deleteSharedPref(context, "PIN");
		}

		protected void onPostExecute(Object result) {
			boolean value = (Boolean) result;
			// Defaults to invalid_pin_msg, is replaced by lastErrMsg when that is non-empty, and
			// the global is then cleared.
			if (!value) {
				String ErrMsg = MPFPGlobals.resource
						.getString(R.string.invalid_pin_msg);
				if (MPFPGlobals.lastErrMsg != null
						&& MPFPGlobals.lastErrMsg.length() > 0) {
					ErrMsg = MPFPGlobals.lastErrMsg;
				}
				MPFPGlobals.lastErrMsg = "";
				errDlg = new AlertDialog.Builder(context).create();
				errDlg.setTitle(R.string.alert_dialog_title);
				errDlg.setCancelable(true);
				errDlg.setMessage(ErrMsg);
				errDlg.setButton(getString(R.string.ok_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Pressing OK empties the field so the user starts a fresh entry.
								inputPin.setText("");
								errDlg.dismiss();
							}
						});
				errDlg.setIcon(R.drawable.failure);
				dialog.dismiss();
				errDlg.show();
			} else {
				Intent intent = new Intent(context, HomeScreen.class);
				dialog.dismiss();
				startActivity(intent);
				// Finishing removes the login screen from the back stack.
				finish();
			}
			super.onPostExecute(result);
		}
	}

	private void displayLastErrMsg() {
		// Shows the last error message in a dialog.
		final AlertDialog errDlg = new AlertDialog.Builder(context).create();
		errDlg.setTitle(R.string.alert_dialog_title);
		errDlg.setCancelable(true);
		errDlg.setMessage(MPFPGlobals.lastErrMsg);
		errDlg.setButton(getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						inputPin.setText("");
						errDlg.dismiss();
					}
				});
		// Safe to clear here because the message has already been copied into the dialog.
		MPFPGlobals.lastErrMsg = "";
		errDlg.show();
	}

	private boolean checkBlankPin() {
		boolean error = false;
		String pin = inputPin.getText().toString().trim();
		// The text was already trimmed, so whitespace-only input counts as blank.
		if (pin == null || pin.trim().length() == 0) {
			String errMsg = MPFPGlobals.resource
					.getString(R.string.blank_pin_error_msg);
			MPFPGlobals.lastErrMsg = errMsg;
			error = true;
		}
		return error;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one onOptionsItemSelected treats as exit.
		menu.add(0, 0, 0, R.string.exit_menu).setIcon(R.drawable.menu_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
		case 0:
			DataUtils.appExit();
			success = false;
			break;
		default:
			break;
		}
		return success;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing Back on key-down stops the default finish; onKeyUp exits the whole app
		// instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean success = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			success = super.onKeyUp(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			DataUtils.appExit();
		} else {
			success = super.onKeyUp(keyCode, event);
		}
		return success;
	}
}
