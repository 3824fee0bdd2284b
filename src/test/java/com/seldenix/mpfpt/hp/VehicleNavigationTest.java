/*
 * Checks the steps before the part list. Each vehicle list follows the choices made before it, the
 * shorthand popup finds a vehicle from the local cache, segments and answered conditions narrow
 * the parts, and going on with nothing chosen is refused with an alert. Each test opens the tab
 * through Lookup and keeps it in the tab field. The list helper reads row texts from any page, and
 * alertSays checks a message and dismisses it so the test can carry on.
 */
package com.seldenix.mpfpt.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.gallebex.mpfp.hp.fragments.HardPartTab;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Year, make, model, engine, shorthand; categories, groups, segments, conditions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class VehicleNavigationTest {

	/**
	 * Set by each test before list or alertSays is called; both read their views through it.
	 */
	private HardPartTab tab;

	/**
	 * Texts come from the adapter, not the laid-out children, so rows off screen count too.
	 */
	private List<String> list(int fragmentId, int id) {
		return Lookup.texts((AdapterView<?>) Lookup.view(tab, fragmentId, id));
	}

	/**
	 * Dismissing with the positive button closes the alert, so the next tap reaches the page under
	 * it.
	 */
	private void alertSays(int message) {
		assertEquals(tab.getString(message), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void eachVehicleListFollowsTheChoicesBeforeIt() throws Exception {
		tab = Lookup.open(User.logIn("4455-1001"));
		// every model year of the server's catalogue, 1968 to 2014
		TreeSet<String> years = new TreeSet<String>(list(R.id.year_fragment, R.id.year_GridView));
		assertEquals(47, years.size());
		assertEquals("1968", years.first());
		assertEquals("2014", years.last());
		Lookup.tapText((AdapterView<?>) Lookup.view(tab, R.id.year_fragment, R.id.year_GridView), "2011");
		// the Malibu is made from 2012 on
		assertEquals(Arrays.asList("Ford", "Honda"), list(R.id.make_fragment, R.id.make_listview));
		Lookup.tapText((AdapterView<?>) Lookup.view(tab, R.id.make_fragment, R.id.make_listview), "Ford");
		List<String> models = list(R.id.model_fragment, R.id.model_el_ListView);
		assertTrue(models.toString(), models.containsAll(Arrays.asList("Focus", "Fusion", "F-150", "Ranger")));
		assertFalse(models.contains("Civic"));
		Lookup.tapText((AdapterView<?>) Lookup.view(tab, R.id.model_fragment, R.id.model_el_ListView), "F-150");
		// The engine page reuses the make list's id inside its own fragment.
		assertEquals(Arrays.asList("V6 3.5L", "V8 5.0L"), list(R.id.engine_fragment, R.id.make_listview));
		Lookup.tapText((AdapterView<?>) Lookup.view(tab, R.id.engine_fragment, R.id.make_listview), "V8 5.0L");
		// Choosing the engine moves the flipper to child 1, where the categories follow.
		assertEquals(1, HardPartTab.viewFlipper.getDisplayedChild());
		assertEquals(Arrays.asList("Brakes", "Filters", "Ignition", "Suspension"), list(R.id.category_fragment, R.id.cat_listView));
	}

	@Test
	public void shorthandFindsTheVehicleInTheLocalCache() throws Exception {
		HomeScreen home = User.logIn("4455-1001");
		assertTrue("Home starts the cache download", Host.runStartedService());
		tab = Lookup.open(home);
		User.tap(Lookup.view(tab, R.id.year_fragment, R.id.btn_shorthand));
		Dialog popup = User.dialog();
		((EditText) popup.findViewById(R.id.et_shorthand)).setText("2011 f-150 v8");
		ListView found = popup.findViewById(R.id.lv_search);
		assertEquals(Arrays.asList("2011:Ford:F-150:V8 5.0L"), Lookup.texts(found));
		// Picking the result sets the selected year, model and engine globals and goes straight to
		// the categories.
		User.tapRow(found, 0);
		assertEquals(1, HardPartTab.viewFlipper.getDisplayedChild());
		assertEquals("2011/F-150/V8 5.0L", MPFPGlobals.selectedYear.getValue() + "/" + MPFPGlobals.selectedModel.getValue()
				+ "/" + MPFPGlobals.selectedEngine.getValue());
		assertEquals(4, list(R.id.category_fragment, R.id.cat_listView).size());
	}

	@Test
	public void shorthandFindsAVehicleDownloadedAfterTheYearPageOpened() throws Exception {
		HomeScreen home = User.logIn("4455-1001");
		tab = Lookup.open(home);
		assertTrue(Host.runStartedService());
		User.tap(Lookup.view(tab, R.id.year_fragment, R.id.btn_shorthand));
		Dialog popup = User.dialog();
		((EditText) popup.findViewById(R.id.et_shorthand)).setText("2011 f-150 v8");
		assertEquals(Arrays.asList("2011:Ford:F-150:V8 5.0L"), Lookup.texts((ListView) popup.findViewById(R.id.lv_search)));
	}

	@Test
	public void segmentsAndAnsweredConditionsNarrowThePartList() throws Exception {
		tab = Lookup.open(User.logIn("4455-1001"));
		Lookup.vehicle(tab, "2012", "Ford", "Focus");
		Lookup.categories(tab, "Brakes");
		// The group list shows its category as a header with a count, followed by that category's
		// three groups.
		assertEquals(Arrays.asList("Brakes (3 items)", "Brake Hoses", "Brake Pads", "Brake Rotors"),
				list(R.id.group_fragment, R.id.group_explist));
		Lookup.tick(tab, R.id.group_fragment, "Brake Pads");
		// Go Next, not Go Parts, leads to the segment page for the ticked groups.
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_gonext));
		assertTrue(list(R.id.segment_fragment, R.id.group_explist).containsAll(Arrays.asList("Front Pads", "Rear Pads")));
		Lookup.tick(tab, R.id.segment_fragment, "Front Pads");
		User.tap(Lookup.view(tab, R.id.segment_fragment, R.id.group_gonext));
		assertEquals(Arrays.asList("Pad Material"), list(R.id.spec_conds_fragment, R.id.Specific_ConditionsListView));
		// Pad Material is the only condition; Semi-Metallic leaves SW-1011M where Ceramic gives
		// SW-1011C in the part-list tests.
		Lookup.answer(tab, 0, "Semi-Metallic");
		User.tap(Lookup.view(tab, R.id.spec_conds_fragment, R.id.Specific_Conditionsin_gonext_button));
		assertEquals(Arrays.asList("SW-1011M (STW)"), Lookup.partNumbers(tab));
	}

	@Test
	public void goingOnWithNothingChosenOrUnansweredIsRefused() throws Exception {
		tab = Lookup.open(User.logIn("4455-1001"));
		Lookup.vehicle(tab, "2012", "Ford", "Focus");
		// Called with no names, this just taps Go Next with nothing ticked.
		Lookup.categories(tab);
		alertSays(R.string.select_options);
		Lookup.categories(tab, "Brakes");
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_gonext));
		alertSays(R.string.select_options);
		// Go Parts is refused the same way as Go Next when no group is ticked.
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_goparts));
		alertSays(R.string.select_options);
		Lookup.tick(tab, R.id.group_fragment, "Brake Pads");
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_gonext));
		User.tap(Lookup.view(tab, R.id.segment_fragment, R.id.group_gonext));
		alertSays(R.string.select_options);
		Lookup.tick(tab, R.id.segment_fragment, "Front Pads");
		User.tap(Lookup.view(tab, R.id.segment_fragment, R.id.group_gonext));
		// The condition is left unanswered, which gets its own message rather than select_options.
		User.tap(Lookup.view(tab, R.id.spec_conds_fragment, R.id.Specific_Conditionsin_gonext_button));
		alertSays(R.string.spec_cndtns_msg);
		assertEquals("still on the conditions page", 2, HardPartTab.viewFlipper.getDisplayedChild());
	}
}
