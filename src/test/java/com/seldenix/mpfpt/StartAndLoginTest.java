package com.seldenix.mpfpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.mpfp.data.Encryption;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Start, terms, login with a typed PIN, login by scanning a PIN barcode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StartAndLoginTest {

	private static final String PIN = "4455-1001";

	private static String pref(String key) {
		return new DbWrapper().getSharedPrefValue(RuntimeEnvironment.getApplication(), key);
	}

	/**
	 * The first start opens the terms and records the OS release for the requests; once a PIN is
	 * stored, a new start opens Home.
	 */
	@Test
	public void startOpensTermsFirstAndHomeOnceAPinIsStored() throws Exception {
		Host.start();
		Host.launch(SplashScreen.class);
		assertTrue(Host.next() instanceof TermsOfUseNew);
		assertEquals(Build.VERSION.RELEASE, MPFPGlobals.version);

		User.logIn(PIN);
		Host.start();
		SplashScreen splash = Host.launch(SplashScreen.class);
		assertTrue(splash.isFinishing());
		assertTrue(Host.next() instanceof HomeScreen);
	}

	/** Accept stays off until the end of the terms (not of the policy) is scrolled into view. */
	@Test
	public void termsMustBeScrolledToTheirEndBeforeAcceptOpensTheLogin() throws Exception {
		Host.start();
		Host.launch(SplashScreen.class);
		TermsOfUseNew terms = (TermsOfUseNew) Host.next();
		ListView lv = terms.findViewById(R.id.lv);
		String[] termsRows = terms.getResources().getStringArray(R.array.terms_array);
		assertEquals(termsRows.length + 1, lv.getCount());
		assertFalse(terms.findViewById(R.id.btn_accept).isEnabled());

		User.tap(terms, R.id.rb_pri_policy);
		assertEquals(shown(terms.getResources().getStringArray(R.array.privacy_policy)[1]), row(lv, 1));
		scrollToEnd(lv);
		assertFalse(terms.findViewById(R.id.btn_accept).isEnabled());

		User.tap(terms, R.id.rb_terms);
		assertEquals(shown(termsRows[1]), row(lv, 1));
		scrollToEnd(lv);
		User.tap(terms, R.id.btn_accept);
		assertTrue(pref("EULA TIMESTAMP").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
		assertTrue(terms.isFinishing());
		assertTrue(Host.next() instanceof LoginScreen);
	}

	/** The terms again from Home's About: Accept only closes the terms; no login, no new timestamp. */
	@Test
	public void aboutReopensTheTermsWhoseAcceptOnlyCloses() throws Exception {
		HomeScreen home = User.logIn(PIN);
		String accepted = pref("EULA TIMESTAMP");
		home.findViewById(R.id.partner_credentials).performLongClick();
		Host.settle();
		User.tap(User.dialog().findViewById(R.id.tv_reattempt));
		TermsOfUseNew terms = (TermsOfUseNew) Host.next();
		assertTrue(terms.getIntent().getBooleanExtra("EULA_REATTEMPT", false));

		scrollToEnd((ListView) terms.findViewById(R.id.lv));
		User.tap(terms, R.id.btn_accept);
		assertTrue(terms.isFinishing());
		assertNull(Host.next());
		assertEquals(accepted, pref("EULA TIMESTAMP"));
		assertFalse(home.isFinishing());
	}

	/** A PIN of the server's accounts opens Home and is kept only encrypted. */
	@Test
	public void typedPinOpensHomeAndIsStoredEncrypted() throws Exception {
		HomeScreen home = User.logIn(PIN);
		assertFalse(home.isFinishing());
		String stored = pref("PIN");
		assertNotEquals(PIN, stored);
		assertEquals(PIN, Encryption.decrypt(stored));
	}

	/** Login errors: a blank PIN and a PIN the server doesn't know each get their dialog. */
	@Test
	public void blankAndUnknownPinsAreRefusedOnTheLogin() throws Exception {
		LoginScreen login = toLogin();
		User.type(login, R.id.inputPin, "   ");
		User.tap(login, R.id.btn_go);
		assertEquals(login.getString(R.string.blank_pin_error_msg), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);

		User.type(login, R.id.inputPin, "4455-9999");
		User.tap(login, R.id.btn_go);
		assertEquals("Invalid Passcode", User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", ((android.widget.EditText) login.findViewById(R.id.inputPin)).getText().toString());
		assertFalse(login.isFinishing());
		assertNull(Host.next());
		assertNull(pref("PIN"));
	}

	/** ScanVin decodes a PIN barcode from the camera's preview frames and the login goes on. */
	@Test
	public void scannedPinBarcodeLogsIn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);

		LoginScreen login = toLogin();
		User.tap(login, R.id.layout_scan_crdentials);
		ScanVin scan = (ScanVin) Host.next();
		Intent request = scan.getIntent();

		// the device: the preview surface comes up, then the camera delivers frames of a PIN card
		SurfaceView surface = scan.findViewById(R.id.cameraPreview);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = frame(PIN, size.width, size.height);
		for (int i = 0; i < 3 && !scan.isFinishing(); i++) {
			shadowOf(camera).invokePreviewCallback(frame);
		}
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

		shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		Host.settle();
		assertTrue(Host.next() instanceof HomeScreen);
		assertEquals(PIN, Encryption.decrypt(pref("PIN")));
	}

	private static LoginScreen toLogin() throws Exception {
		Host.start();
		Host.launch(SplashScreen.class);
		TermsOfUseNew terms = (TermsOfUseNew) Host.next();
		scrollToEnd((ListView) terms.findViewById(R.id.lv));
		User.tap(terms, R.id.btn_accept);
		return (LoginScreen) Host.next();
	}

	/** The text that row pos of the list shows. */
	private static String row(ListView lv, int pos) {
		return ((TextView) lv.getChildAt(pos - lv.getFirstVisiblePosition()).findViewById(R.id.tv_val)).getText().toString();
	}

	private static String shown(String html) {
		return Html.fromHtml(html).toString();
	}

	private static void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		Host.settle();
	}

	/** A Y800 preview frame (luminance, one byte a pixel) showing text as a Code 128 barcode. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height / 2);
		byte[] frame = new byte[width * height];
		java.util.Arrays.fill(frame, (byte) 0xFF);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[(y + height / 4) * width + x] = 0;
				}
			}
		}
		return frame;
	}
}
