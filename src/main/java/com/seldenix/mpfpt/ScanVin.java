/*
 * Runs a full-screen, portrait camera preview and decodes each frame with a ZBar ImageScanner,
 * returning the first symbol's text under "ScannedTag". setCamera opens the camera in onCreate and
 * onResume, and releaseCamera frees it in onPause and close. The previewing flag gates frame
 * decoding and autofocus re-arming, and isProcessing keeps frames from being decoded on top of
 * each other. A successful scan finishes with RESULT_OK; Cancel or Back finishes with
 * RESULT_CANCELED.
 */
package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.gallebex.mpfp.tab.common.CameraPreview;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanVin extends Activity {
	
	// Loads the native 'iconv' library.
	static {
		// Runs once when the class loads, before any activity instance is created.
		System.loadLibrary("iconv");
	}
	
	
	private RelativeLayout mainLayout;
	private Camera camera;
	private CameraPreview preview;
	private Handler autoFocusHandler;
	/**
	 * isProcessing is set while one frame is being decoded, so later frames are skipped.
	 */
	private boolean isFlash, isProcessing;
	private ToggleButton flash_tbtn;
	private String scannedVal;
	private Button scanCancel;
	/**
	 * Set to false again in onCreate and only becomes true once setCamera obtains a camera.
	 */
	private boolean previewing = true;
	private ImageScanner scanner;

	/**
	 * LoginScreen reads the result extra under this same key.
	 */
	public static final String scannedTag = "ScannedTag";
	/**
	 * Format name given to ZBar for each frame; the raw preview bytes are passed without
	 * conversion.
	 */
	private static final String PREVIEW_FORMAT = "Y800";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.scan_vin);
		mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
		previewing = false;
		scanner = null;
		
		
		preview = new CameraPreview(this, (SurfaceView) findViewById(R.id.cameraPreview));
		preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		((FrameLayout) findViewById(R.id.preview)).addView(preview);
		preview.setKeepScreenOn(true);
		// onResume calls this again, but setCamera does nothing while a camera is already held.
		setCamera();

		isFlash = this.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		flash_tbtn = (ToggleButton) findViewById(R.id.flash_tbtn);
		if (isFlash) {
			flash_tbtn.setVisibility(View.VISIBLE);
		} else {
			flash_tbtn.setVisibility(View.GONE);
		}
		flash_tbtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Clearing previewing during the flash change makes the frame handler and
						// autofocus skip in the meantime.
						if (preview != null) {
							previewing = false;
							preview.flash(isChecked);
							previewing = true;
						}
					}
				});

		scanCancel = (Button) findViewById(R.id.scan_cancel_btn);
		scanCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close(false);
			}
		});
	}

	/* Method to set the camera preview */
	private void setCamera() {
		// Acts only when a preview exists and no camera is held, so repeated calls from onCreate
		// and onResume open at most one camera.
		if (preview != null && camera == null) {
			releaseCamera();
			try {
				// Camera.open throws RuntimeException when the camera is in use or disabled; the
				// popup then lets the user close the screen.
				camera = Camera.open();
				mainLayout.setVisibility(View.VISIBLE);
			} catch (RuntimeException e) {
				showPopUp();
			}

			if (camera != null) {
				// Hands the frame, autofocus and flash callbacks to the preview; setting
				// previewing enables decoding.
				preview.setCamera(camera, previewCb, autoFocusCB, flashSupport);
				autoFocusHandler = new Handler();
				previewing = true;
			} else {
				if (scanner == null) {
					scanner = new ImageScanner();
					// A density of 3 on both axes makes ZBar scan every third line, trading some
					// accuracy for speed.
					scanner.setConfig(0, Config.X_DENSITY, 3);
					scanner.setConfig(0, Config.Y_DENSITY, 3);
				}
			}
		}
	}

	private void showPopUp() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle(getString(R.string.alert_dialog_title));
		dlg.setMessage(getString(R.string.camera_disabled));
		dlg.setButton(getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes without setResult, so the caller receives Activity's default
						// RESULT_CANCELED.
						ScanVin.this.finish();
						dialog.dismiss();
					}
				});
		dlg.show();
	}

	/**
	 * Lets the preview show or hide the flash toggle according to what the opened camera reports.
	 */
	private CameraPreview.FlashSupport flashSupport = new CameraPreview.FlashSupport() {

		@Override
		public void flash(boolean isFlash) {
			if (isFlash) {
				flash_tbtn.setVisibility(View.VISIBLE);
			} else {
				flash_tbtn.setVisibility(View.GONE);
			}
		}
	};

	/* Method to release the camera object */
	private void releaseCamera() {
		// Callbacks are detached before stopPreview and release, so no frame or autofocus callback
		// touches a released camera; the scanner is dropped as well and rebuilt later.
		if (camera != null) {
			previewing = false;
			autoFocusHandler = null;
			scanner = null;
			preview.setCamera(camera, null, null, null);
			camera.stopPreview();
			preview.setCamera(null, null, null, null);
			camera.release();
			camera = null;
		}
	}

	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			// Checked again at run time because this runnable fires a second after it was posted,
			// possibly after release.
			if (previewing && camera != null && autoFocusCB != null) {
				camera.autoFocus(autoFocusCB);
			}
		}
	};

	private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The first frame whose scan finds a symbol wins: previewing is cleared to stop later
			// frames, and close(true) returns the result.
			if (previewing && !isProcessing) {
				isProcessing = true;
				Camera.Parameters parameters = camera.getParameters();
				if (parameters != null) {
					Camera.Size size = parameters.getPreviewSize();
					if (size != null) {
						Image barcode = new Image(size.width, size.height,
								PREVIEW_FORMAT);
						barcode.setData(data);
						if (scanner != null) {
							int result = scanner.scanImage(barcode);
							// scanImage returns the number of symbols found, so 0 means keep
							// scanning.
							if (result != 0) {

								previewing = false;
								scannedVal = "";
								SymbolSet syms = scanner.getResults();
								// Only the first symbol is used; the loop breaks right after
								// close.
								for (Symbol sym : syms) {
									scannedVal = sym.getData();
									close(true);
									break;
								}
							}
						} else {
							// When no scanner exists, this frame only builds one and decodes
							// nothing; decoding starts with the next frame.
							scanner = new ImageScanner();
							scanner.setConfig(0, Config.X_DENSITY, 3);
							scanner.setConfig(0, Config.Y_DENSITY, 3);
						}
					}
				}
				// Reset even after a successful close, so the handler never stays locked.
				isProcessing = false;
			}
		}
	};

	// Mimic continuous auto-focusing
	private Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (previewing && autoFocusHandler != null) {
				// Re-arms autofocus one second (1000 ms) after each attempt while previewing.
				autoFocusHandler.postDelayed(doAutoFocus, 1000);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		setCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause so other apps can open it while this one is
		// paused.
		releaseCamera();
		super.onPause();
	}

	private void close(boolean barcodeScanned) {
		releaseCamera();

		Intent main = new Intent();
		// scannedVal is still null when the user cancels before any scan.
		main.putExtra(scannedTag, scannedVal);
		if (barcodeScanned) {
			setResult(RESULT_OK, main);
		} else {
			setResult(RESULT_CANCELED, main);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close(false);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
