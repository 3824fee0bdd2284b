package com.seldenix.mpfpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.gsa.fragments.GSATab;
import com.gallebex.mpfp.hp.fragments.HardPartTab;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.tab.common.DownloadCacheIntentService;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import catalogserver.CatalogServer;

/** Home (token, daily check, version dialogs, lists), cache download, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HomeTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final DbWrapper db = new DbWrapper();

	@After
	public void newProcess() {
		// the settings are static fields that a new process starts afresh
		MPFPGlobals.partListPageSize = 10;
		MPFPGlobals.showThumbNails = true;
	}

	/** Home gets a token, runs the day's check, fills both lists and shows the shop. */
	@Test
	public void homeGetsATokenAndShowsTheShopsChoices() throws Exception {
		HomeScreen home = User.logIn("4455-1001");
		assertNotNull(Globals.token);
		assertEquals(today(), db.getSharedPrefValue(app, "AESINSTALLTIMESTAMP"));
		assertEquals("true", db.getSharedPrefValue(app, "VersionCheck"));
		assertNull(User.dialog());
		assertEquals(List.of("Hard Parts", "Supplies, Accessories & Tools", "Part Inquiry", "Interchange", "GSA Search"),
				titles(home.findViewById(R.id.choice_list1)));
		assertEquals(List.of("Quotes", "Orders", "Lists", "Links", "Contact Us"), titles(home.findViewById(R.id.choice_list2)));
		assertEquals("Main Street Auto Parts\n120 Main Street\nSpringfield, IL\n(217) 555-0142",
				((TextView) home.findViewById(R.id.partner_address)).getText().toString());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(DownloadCacheIntentService.class.getName(), service.getComponent().getClassName());
	}

	/** A shop whose allowDOD flags are off has no Quotes, Orders or Lists. */
	@Test
	public void listTwoHoldsOnlyWhatTheShopIsAllowed() throws Exception {
		HomeScreen home = User.logIn("4455-3003");
		assertEquals(List.of("Links", "Contact Us"), titles(home.findViewById(R.id.choice_list2)));
	}

	/**
	 * Version check: a minimum version above the app's gets the upgrade dialog that can't be
	 * dismissed and no lists, and so again at the next start the same day.
	 */
	@Test
	public void mandatoryUpgradeBlocksHome() throws Exception {
		HomeScreen home = User.logIn("4455-2002");
		assertMandatory(home);
		assertEquals("false", db.getSharedPrefValue(app, "VersionCheck"));

		Host.start();
		Host.launch(SplashScreen.class);
		assertMandatory((HomeScreen) Host.next());
	}

	private void assertMandatory(HomeScreen home) {
		assertEquals(home.getString(R.string.version_confirmation), User.alert());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertNull(((ListView) home.findViewById(R.id.choice_list1)).getAdapter());
	}

	/**
	 * Daily check: a newer current version is recommended once a day, and when About's Upgrade
	 * asks; Cancel keeps the filled lists, Upgrade opens the store page.
	 */
	@Test
	public void recommendedUpgradeIsOfferedOnceADay() throws Exception {
		HomeScreen home = User.logIn("4455-4004");
		assertEquals(home.getString(R.string.recommeded_upgrade), User.alert());
		User.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(5, ((ListView) home.findViewById(R.id.choice_list1)).getCount());
		// About's Upgrade checks again at once
		home.findViewById(R.id.partner_credentials).performLongClick();
		Host.settle();
		User.tap(User.dialog().findViewById(R.id.btn_upgrade));
		assertEquals(home.getString(R.string.recommeded_upgrade), User.alert());
		User.answer(AlertDialog.BUTTON_NEGATIVE);

		Host.start();
		Host.launch(SplashScreen.class);
		home = (HomeScreen) Host.next();
		assertNull(User.dialog());
		assertEquals(5, ((ListView) home.findViewById(R.id.choice_list1)).getCount());

		db.addSharedPref(app, "AESINSTALLTIMESTAMP", "2000-01-01");
		Host.start();
		Host.launch(SplashScreen.class);
		home = (HomeScreen) Host.next();
		assertEquals(home.getString(R.string.recommeded_upgrade), User.alert());
		assertEquals(today(), db.getSharedPrefValue(app, "AESINSTALLTIMESTAMP"));
		User.answer(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.seldenix.mpfpt", store.getDataString());
		assertFalse(home.isFinishing());
	}

	/** A token request the server rejects gets its dialog, and OK closes Home. */
	@Test
	public void rejectedTokenClosesHome() throws Exception {
		User.logIn("4455-1001");
		// the supplier has since given the shop a new node: the stored credentials no longer sign
		String stored = db.getSharedPrefValue(app, "AESResponse");
		db.addSharedPref(app, "AESResponse", stored.replace("node-7f3a-main", "node-0000-old"));
		Host.start();
		Host.launch(SplashScreen.class);
		HomeScreen home = (HomeScreen) Host.next();
		assertNull(Globals.token);
		assertEquals("Invalid Passcode", User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	/**
	 * The cache download fills the local database; the Year grid then comes from it (41+
	 * years, more than the server's navigation has) and Shorthand lists its vehicles.
	 */
	@Test
	public void cacheDownloadFeedsYearsAndShorthand() throws Exception {
		CatalogServer server = Host.start();
		HomeScreen home = User.logIn("4455-1001");
		assertTrue(Host.runStartedService());
		assertFalse(Globals.cacheUpdateInProgress);
		List<NavigationItem> years = db.getFullCacheAllYears(app);
		assertTrue(years.size() >= 41);
		assertEquals(4, db.getFullAllCategories(app).size());

		int served = server.requests().size();
		User.tapRow(home.findViewById(R.id.choice_list1), 0);
		ActivityGroup bar = (ActivityGroup) Host.next();
		assertEquals(served, server.requests().size());
		HardPartTab tab = (HardPartTab) bar.getLocalActivityManager().getActivity(HardPartTab.class.getName());
		GridView grid = tab.findViewById(R.id.year_GridView);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			shown.add(((NavigationItem) grid.getAdapter().getItem(i)).getValue());
		}
		assertEquals(years.size(), shown.size());
		assertTrue(shown.contains("1968"));

		User.tap(tab, R.id.btn_shorthand);
		Dialog shorthand = User.dialog();
		((EditText) shorthand.findViewById(R.id.et_shorthand)).setText("1990 caprice");
		Host.settle();
		ListView found = shorthand.findViewById(R.id.lv_search);
		assertEquals(1, found.getCount());
		assertEquals("1990:Chevrolet:Caprice:V6 3.0L", found.getAdapter().getItem(0));
	}

	/** Home's settings icon (on the last row of the second list): the settings dialog. */
	private static Dialog settings(HomeScreen home) {
		ListView list2 = home.findViewById(R.id.choice_list2);
		View contactUs = list2.getChildAt(list2.getCount() - 1);
		User.tap(contactUs.findViewById(R.id.settings_btn));
		return User.dialog();
	}

	/**
	 * Settings change the page size and the thumbnails of the part lists, and OK keeps those the
	 * dialog shows; clear cache empties the database and starts a new download.
	 */
	@Test
	public void settingsApplyToPartListsAndClearTheCache() throws Exception {
		CatalogServer server = Host.start();
		HomeScreen home = User.logIn("4455-1001");
		assertTrue(Host.runStartedService());
		Dialog settings = settings(home);
		User.tap(settings.findViewById(R.id.rb_30));
		User.tap(settings.findViewById(R.id.rb_no));
		User.tap(settings.findViewById(R.id.rb_cache_yes));
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(db.getFullCacheAllYears(app).isEmpty());
		assertNull(db.getSharedPrefValue(app, "YMMEDATE"));
		assertTrue(Host.runStartedService());
		assertTrue(db.getFullCacheAllYears(app).size() >= 41);

		// back to Home from a tab: the dialog shows 30 and No; OK with only a cache option keeps them
		User.tapRow(home.findViewById(R.id.choice_list1), 4);
		ActivityGroup bar = (ActivityGroup) Host.next();
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
		home = (HomeScreen) Host.next();
		settings = settings(home);
		assertEquals(R.id.rb_30, ((RadioGroup) settings.findViewById(R.id.rg_num_of_parts)).getCheckedRadioButtonId());
		assertEquals(R.id.rb_no, ((RadioGroup) settings.findViewById(R.id.rg_part_images)).getCheckedRadioButtonId());
		User.tap(settings.findViewById(R.id.rb_cache_no));
		User.answer(AlertDialog.BUTTON_POSITIVE);

		User.tapRow(home.findViewById(R.id.choice_list1), 4);
		bar = (ActivityGroup) Host.next();
		GSATab gsa = (GSATab) bar.getLocalActivityManager().getActivity(GSATab.class.getName());
		User.type(gsa, R.id.inputtext01, "brake");
		User.tap(gsa, R.id.gobutton_interchange);
		ListView parts = gsa.findViewById(R.id.parts_listview);
		assertEquals(11, parts.getAdapter().getCount() - parts.getFooterViewsCount());
		Map<String, String> request = null;
		for (Map.Entry<String, Map<String, String>> r : server.requests()) {
			request = r.getKey().equals("/podv1/parts") ? r.getValue() : request;
		}
		assertEquals("30", request.get("count"));
		View row = parts.getAdapter().getView(0, null, parts);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.partItem_partIcon_ImageButton).getVisibility());
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.optionlist_title)).getText().toString());
		}
		return titles;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
