/*
 * Tests the VIN popup on the home screen's Hard Parts row: decoding a typed VIN, copying it with a
 * long click, saving or sending the vehicle into the history, the messages for empty or unknown
 * VINs, and scanning through ScanVin. The popup's views are looked up on home, so every helper
 * works on the home field set by each test's login. Scanning needs a fake camera set up before the
 * tap, and the scan's result has to be passed back to home by hand before the popup shows it.
 */
package com.seldenix.mpfpt.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.mpfp.hp.fragments.HardPartTab;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.ScanVin;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** A VIN from Home's Hard Parts row (typed or scanned) decodes to its vehicle. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VinTest {

	/**
	 * A VIN that the tests expect to decode to the 2012 Ford Focus with the L4 2.0L engine.
	 */
	private static final String FOCUS = "1FAHP3F20CL123456";

	private HomeScreen home;

	/** Home's scan icon on the Hard Parts row: the VIN popup. */
	private void vinPopup() {
		// populateItems is needed so that child 0, the Hard Parts row, exists to tap.
		ListView list = home.findViewById(R.id.choice_list1);
		shadowOf(list).populateItems();
		User.tap(list.getChildAt(0).findViewById(R.id.scan_btn));
	}

	private void decode(String vin) {
		// An empty string is typed as well, which is how the enter_vin message is reached.
		User.type(home, R.id.et_vin, vin);
		User.tap(home, R.id.btn_decode);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void typedVinDecodesIsCopiedAndSavedToHistory() throws Exception {
		home = User.logIn("4455-1001");
		vinPopup();
		decode(FOCUS);
		assertEquals(FOCUS, text(R.id.et_vin_number));
		assertEquals("2012 : Ford : Focus : L4 2.0L", text(R.id.tv_ymme));

		// The first long click copies the VIN and toasts copy_vin; a second one only toasts
		// already_copied.
		home.findViewById(R.id.et_vin_number_view).performLongClick();
		ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(FOCUS, clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(home.getString(R.string.copy_vin), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.et_vin_number_view).performLongClick();
		assertEquals(home.getString(R.string.already_copied), ShadowToast.getTextOfLatestToast());

		User.type(home, R.id.et_veh_name, "Shop car");
		// Save opens the Hard Parts tab on its category page for the decoded vehicle, taken here
		// through Host.next.
		User.tap(home, R.id.btn_save);
		HardPartTab tab = Lookup.tab(Host.next());
		assertEquals(Arrays.asList("Brakes", "Filters", "Ignition", "Suspension"),
				Lookup.texts((ListView) Lookup.view(tab, R.id.category_fragment, R.id.cat_listView)));
		// the category page is the one shown: a category and a group of the Focus reach its parts
		assertTrue(Lookup.view(tab, R.id.category_fragment, R.id.cat_listView).isShown());
		assertTrue(Lookup.view(tab, R.id.category_fragment, R.id.mul_cat_gonext).isShown());
		Lookup.categories(tab, "Filters");
		Lookup.tick(tab, R.id.group_fragment, "Oil Filter");
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_goparts));
		assertEquals(Arrays.asList("FX-51 (FLX)"), Lookup.partNumbers(tab));

		// The Transient history lists the vehicle under the saved name, followed by its year,
		// make, model and engine.
		assertEquals(Arrays.asList("Shop car ( 2012 : Ford : Focus(L4 2.0L))"), transients());

		// decoded again (once the history page has chosen its Transient group): found in the
		// history, with its name; Save renames it there
		vinPopup();
		decode(FOCUS);
		// Found in the history, the vehicle shows its saved name, and its text takes the history's
		// form with the engine in brackets instead of a fourth colon field.
		assertEquals("Shop car", text(R.id.et_veh_name));
		assertEquals("2012 : Ford : Focus(L4 2.0L)", text(R.id.tv_ymme));
		User.type(home, R.id.et_veh_name, "Loaner");
		User.tap(home, R.id.btn_save);
		// Takes the activity Save started, so the next Host.next inside transients gets the
		// recent-navs one.
		Host.next();
		assertEquals(Arrays.asList("Loaner ( 2012 : Ford : Focus(L4 2.0L))"), transients());
	}

	/** The vehicles of the Transient history, as Home's "Recent navs" lists them. */
	private List<String> transients() throws Exception {
		// Opens recent navs again on each call, so the list reflects the latest save.
		HardPartTab recent = Lookup.recentNavs(home);
		return Lookup.texts((ListView) Lookup.view(recent, R.id.recent_nav_fragment, R.id.exp_lv_trans));
	}

	@Test
	public void sendForwardsTheVehicleToMyPlace() throws Exception {
		home = User.logIn("4455-1001");
		vinPopup();
		decode("2HGFB2F50DH500001");
		User.type(home, R.id.et_veh_name, "Sales civic");
		// Send toasts forwarded_to_my_place and still opens the Hard Parts tab for the vehicle.
		User.tap(home, R.id.btn_send);
		assertEquals(home.getString(R.string.forwarded_to_my_place), ShadowToast.getTextOfLatestToast());
		HardPartTab tab = Lookup.tab(Host.next());
		assertEquals(4, ((ListView) Lookup.view(tab, R.id.category_fragment, R.id.cat_listView)).getCount());
		assertTrue(Lookup.view(tab, R.id.category_fragment, R.id.cat_listView).isShown());

		// My Place lists it in the group the app sent it to
		HardPartTab recent = Lookup.recentNavs(home);
		User.tap(Lookup.view(recent, R.id.recent_nav_fragment, R.id.rb_groups));
		ListView groups = (ListView) Lookup.view(recent, R.id.recent_nav_fragment, R.id.lv_groups);
		// The group is found by its prefix because the test does not know its full label; get
		// throws if no group starts that way.
		Lookup.tapText(groups, Lookup.texts(groups).stream().filter(s -> s.startsWith("mobile")).findFirst().get());
		assertTrue(Lookup.texts((ListView) Lookup.view(recent, R.id.recent_nav_fragment, R.id.exp_lv_groups)).contains("Sales civic ( 2013 : Honda : Civic(L4 1.8L) )"));
	}

	@Test
	public void emptyOrUnknownVinGetsTheCodesMessage() throws Exception {
		home = User.logIn("4455-1001");
		vinPopup();
		decode("");
		assertEquals(home.getString(R.string.enter_vin), ShadowToast.getTextOfLatestToast());

		// no vehicle chosen (the year page clears the year): invalid_vin
		User.tapRow((ListView) home.findViewById(R.id.choice_list1), 0);
		Host.next();
		vinPopup();
		decode("1ZZZZ9ZZ9ZZ000000");
		assertEquals(home.getString(R.string.invalid_vin), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);

		// after a decoded vehicle: zero_results
		decode(FOCUS);
		User.tap(home, R.id.iv_close);
		vinPopup();
		decode("1ZZZZ9ZZ9ZZ000000");
		assertEquals(home.getString(R.string.zero_results), User.alert().trim());
	}

	/** Starts ScanVin from the popup's scan image; the camera's preview surface is up. */
	private ScanVin startScan() throws Exception {
		// The camera feature and a back-facing camera at index 0 let ScanVin open one; without
		// them the scan tap only toasts scan_not_possible.
		shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		User.tap(home, R.id.iv_scan_vin);
		ScanVin scan = (ScanVin) Host.next();
		// Emitting a 640 × 480 surface change brings the preview surface up, so preview frames can
		// be delivered.
		shadowOf((SurfaceView) scan.findViewById(R.id.cameraPreview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		return scan;
	}

	/** ScanVin's result, as Android hands it back to Home. */
	private void deliver(ScanVin scan) {
		// ScanVin must already be finishing with its result set before that result is handed over.
		assertTrue(scan.isFinishing());
		// The activity's result is not routed to home automatically, so its code and intent are
		// passed to home here and Host.settle then runs the pending work.
		shadowOf(home).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		Host.settle();
	}

	@Test
	public void scannedVinBarcodeDecodes() throws Exception {
		home = User.logIn("4455-1001");
		vinPopup();
		ScanVin scan = startScan();
		// The camera is read from ScanVin's private field to get the preview size that the frame
		// must match.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a leading I (import) is dropped from the scanned text
		BitMatrix code = new MultiFormatWriter().encode("I1FTFW1EF5BFA00001", BarcodeFormat.CODE_128, size.width, size.height);
		// One byte per pixel: pixel i sits at column i % width and row i / width, set to 0 for a
		// black module and 255 for white.
		byte[] y800 = new byte[size.width * size.height];
		for (int i = 0; i < y800.length; i++) {
			y800[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf(camera).invokePreviewCallback(y800);
		shadowOf(camera).invokePreviewCallback(y800);
		// ScanVin has set RESULT_OK once it reads the barcode from the frames.
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		deliver(scan);
		assertEquals("1FTFW1EF5BFA00001", text(R.id.et_vin_number));
		assertEquals("2011 : Ford : F-150 : V8 5.0L", text(R.id.tv_ymme));
	}

	@Test
	public void scanWithoutCameraOrCancelledLeavesAnEmptyPopup() throws Exception {
		home = User.logIn("4455-1001");
		vinPopup();
		User.tap(home, R.id.iv_scan_vin);
		// No camera feature has been set yet at this point, so the scan tap is refused with a
		// toast.
		assertEquals(home.getString(R.string.scan_not_possible), ShadowToast.getTextOfLatestToast());

		// A VIN is typed before scanning so that the cancelled scan can be seen to clear the
		// field.
		User.type(home, R.id.et_vin, FOCUS);
		ScanVin scan = startScan();
		User.tap(scan, R.id.scan_cancel_btn);
		deliver(scan);
		// After the cancel the VIN field is empty and the popup is still shown.
		assertEquals("", text(R.id.et_vin));
		assertTrue(home.findViewById(R.id.layout_scan_popup).isShown());
		// a VIN typed after the cancelled scan decodes
		decode(FOCUS);
		assertEquals("2012 : Ford : Focus : L4 2.0L", text(R.id.tv_ymme));
	}
}
