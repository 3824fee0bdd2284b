/*
 * Drives the Hard Parts tab under Robolectric the way a user would: it logs in, picks a vehicle,
 * categories and groups, then checks the part list the app builds. Most tests go through the
 * private lookup helper. That helper leaves the home screen, the tab-bar activity and its
 * HardPartTab in fields, and the row, footer and panel helpers read those fields, so lookup, or an
 * open of the tab, must run before them. Assertions cover part numbers with their line codes, the
 * footer's count and subtotal, alert messages, and static state in MPFPGlobals and
 * HardPartTab.viewFlipper.
 */
package com.seldenix.mpfpt.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallebex.mpfp.custom.numberpicker.NumberPicker;
import com.gallebex.mpfp.hp.fragments.HardPartTab;
import com.gallebex.mpfp.tab.common.ShowPartItemDetails;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.FirstTabs;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The hard-part part list, its history, filter, cart, stock location and details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class HardPartListTest {

	/**
	 * Home screen of the latest login; the recent-navs lookups in the tests start again from it.
	 */
	private HomeScreen home;
	/**
	 * Activity that Host.next returned after the Hard Parts row tap; footer reads its decor view
	 * and the stock test taps its cart layout.
	 */
	private Activity bar;
	/**
	 * HardPartTab hosted in bar; tests that reopen through recent navs or My Place reassign it, so
	 * the helpers always use the latest one.
	 */
	private HardPartTab tab;

	/** 2012 Ford Focus, these categories and groups, Go Parts. */
	private void lookup(String[] categories, String... groups) throws Exception {
		home = User.logIn("4455-1001");
		User.tapRow((ListView) home.findViewById(R.id.choice_list1), 0);
		bar = Host.next();
		tab = Lookup.tab(bar);
		Lookup.vehicle(tab, "2012", "Ford", "Focus");
		Lookup.categories(tab, categories);
		Lookup.tick(tab, R.id.group_fragment, groups);
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_goparts));
	}

	/**
	 * Lets lookup take its categories as one array, so the trailing varargs can hold the groups.
	 */
	private static String[] of(String... s) {
		return s;
	}

	/** The row of the part list, as laid out on the screen, that shows this part number. */
	private View row(String partNumber) {
		ListView lv = Lookup.partList(tab);
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView number = lv.getChildAt(i).findViewById(R.id.partItem_partNumber_TextView);
			if (number != null && number.getText().toString().equals(partNumber)) {
				return lv.getChildAt(i);
			}
		}
		// The message lists the part numbers that are shown, so a failure says what was on the
		// list instead.
		throw new AssertionError(partNumber + " not shown: " + Lookup.partNumbers(tab));
	}

	/**
	 * Fails with an exception if the id is absent or is not a TextView, which ends the test at the
	 * wrong screen.
	 */
	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The footer's cart count and subtotal. */
	private String footer() {
		// Both views are found through the bar activity's window, not the tab, so this reads the
		// bar's footer; the result looks like "1 $4.25".
		return text(bar.getWindow().getDecorView(), R.id.showItemQty_TextView) + " "
				+ text(bar.getWindow().getDecorView(), R.id.showSubTotal_TextView);
	}

	private View panel(int id) {
		// The filter button, filter list, sort list and filter buttons all live in the part-list
		// fragment.
		return Lookup.view(tab, R.id.pl_fragment, id);
	}

	@Test
	public void partListIsPagedByThePartsPerPageSetting() throws Exception {
		home = User.logIn("4455-1001");
		ListView list2 = home.findViewById(R.id.choice_list2);
		shadowOf(list2).populateItems();
		// The settings button sits on the last row of the second list; populateItems is needed
		// first so getChildAt returns a laid-out row.
		User.tap(list2.getChildAt(list2.getChildCount() - 1).findViewById(R.id.settings_btn));
		User.tap(User.dialog().findViewById(R.id.rb_20));
		// Two radios are tapped before saving, so the size checked below is the one from the last
		// tap, not the first.
		User.tap(User.dialog().findViewById(R.id.rb_10));
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(10, MPFPGlobals.partListPageSize);

		tab = Lookup.open(home);
		Lookup.vehicle(tab, "2012", "Ford", "Focus");
		// Select all on both the category and group pages, instead of named ticks, puts all of
		// them into the query.
		User.tap(Lookup.view(tab, R.id.category_fragment, R.id.mul_cat_selectall));
		User.tap(Lookup.view(tab, R.id.category_fragment, R.id.mul_cat_gonext));
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_selectall));
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_goparts));
		// Brake Pads is among the groups, so the conditions page comes up and needs an answer
		// before the list.
		Lookup.answer(tab, 0, "Ceramic");
		User.tap(Lookup.view(tab, R.id.spec_conds_fragment, R.id.Specific_Conditionsin_gonext_button));
		// 13 parts fit: a page of 10, then a page of the 3 left
		assertEquals(Arrays.asList("SW-1011C (STW)", "SW-1012C (STW)", "SW-2021 (STW)", "SW-2022 (STW)", "AC-BH1 (ACM)",
				"AC-BH2 (ACM)", "FX-51 (FLX)", "FX-A100 (FLX)", "SP-1 (SPK)", "SP-2 (SPK)", "SP-C10 (SPK)", "RM-410 (RDM)",
				"AC-509 (ACM)"), Lookup.partNumbers(tab));
		// The adapter shows all 13 parts while the global search list holds only the 3 of the last
		// page fetched.
		assertEquals(3, MPFPGlobals.aHardPart_PartSearchList.size());
	}

	@Test
	public void aSelectionWithoutPartsSaysSoAndStepsBack() throws Exception {
		// The 2012 Malibu has no shock absorbers in this catalogue, so Go Parts gets the no-parts
		// alert rather than a list.
		tab = Lookup.open(User.logIn("4455-1001"));
		Lookup.vehicle(tab, "2012", "Chevrolet", "Malibu");
		Lookup.categories(tab, "Suspension");
		Lookup.tick(tab, R.id.group_fragment, "Shock Absorbers");
		User.tap(Lookup.view(tab, R.id.group_fragment, R.id.group_goparts));
		assertEquals(tab.getString(R.string.no_parts_found), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("back on the groups", 1, HardPartTab.viewFlipper.getDisplayedChild());
	}

	@Test
	public void recentAndFavouriteLookupsReopenTheirPartList() throws Exception {
		lookup(of("Filters", "Ignition"), "Oil Filter", "Spark Plugs");
		assertEquals(Arrays.asList("FX-51 (FLX)", "SP-1 (SPK)", "SP-2 (SPK)"), Lookup.partNumbers(tab));

		// Recent navs builds a new HardPartTab on the history page, so tab must be replaced before
		// any helper reads it.
		tab = Lookup.recentNavs(home);
		AdapterView<?> trans = (AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.exp_lv_trans);
		// Tapping row 0 expands the vehicle, which puts its stored lookup below it as row 1;
		// tapping row 1 replays that lookup.
		User.tapRow(trans, 0);
		assertEquals(Arrays.asList("2012 : Ford : Focus(L4 2.0L)", "Filters +  : Oil Filter +  : All Segments"),
				Lookup.texts(trans));
		User.tapRow(trans, 1);
		assertEquals(Arrays.asList("FX-51 (FLX)", "SP-1 (SPK)", "SP-2 (SPK)"), Lookup.partNumbers(tab));
		// a filter on a replayed list goes into the stored query
		User.tap(panel(R.id.pl_filter_sort_btn));
		Lookup.tapText((AdapterView<?>) panel(R.id.exp_lv_filter), "Sparkton");
		User.tap(panel(R.id.gsa_filter_filter_btn));
		assertEquals(Arrays.asList("SP-1 (SPK)", "SP-2 (SPK)"), Lookup.partNumbers(tab));

		// the vehicle moved to the favourites reopens the same way
		tab = Lookup.recentNavs(home);
		trans = (AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.exp_lv_trans);
		// populateItems lays out the rows so that child 0 has its more icon to tap.
		shadowOf((ListView) trans).populateItems();
		User.tap(((ListView) trans).getChildAt(0).findViewById(R.id.iv_more));
		// The first item of the more dialog is the one that moves the vehicle into the favourites
		// list.
		User.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0);
		User.tap(Lookup.view(tab, R.id.recent_nav_fragment, R.id.rb_favorite));
		AdapterView<?> fav = (AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.exp_lv_fav);
		// Same two taps as on the transient list: expand the vehicle, then replay its lookup.
		User.tapRow(fav, 0);
		User.tapRow(fav, 1);
		assertEquals(Arrays.asList("FX-51 (FLX)", "SP-1 (SPK)", "SP-2 (SPK)"), Lookup.partNumbers(tab));
	}

	@Test
	public void myPlaceLookupOpensItsPartList() throws Exception {
		home = User.logIn("4455-1001");
		tab = Lookup.recentNavs(home);
		User.tap(Lookup.view(tab, R.id.recent_nav_fragment, R.id.rb_groups));
		// The group is found by its whole label, counts included, so a change in the counts makes
		// this tap fail.
		Lookup.tapText((AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.lv_groups), "Shop Vehicles ( 1 / 1 )");
		AdapterView<?> vehicles = (AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.exp_lv_groups);
		// Row 0 expands the vehicle; its lookups then show under it by their category, group and
		// segment text.
		User.tapRow(vehicles, 0);
		Lookup.tapText(vehicles, "Brakes : Brake Pads : Front Pads");
		assertEquals(Arrays.asList("SW-1011C (STW)", "SW-1011M (STW)"), Lookup.partNumbers(tab));

		// a lookup of a group with no segment chosen, for the 2011 F-150 it names
		tab = Lookup.recentNavs(home);
		User.tap(Lookup.view(tab, R.id.recent_nav_fragment, R.id.rb_groups));
		Lookup.tapText((AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.lv_groups), "Customer Fleet ( 2 / 1 )");
		vehicles = (AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.exp_lv_groups);
		User.tapRow(vehicles, 0);
		Lookup.tapText(vehicles, "Filters : Oil Filter");
		assertEquals(Arrays.asList("FX-52 (FLX)"), Lookup.partNumbers(tab));

		// back in the same tab, another lookup asks for its own selections alone
		FirstTabs.swipe(tab, false);
		User.tap(Lookup.view(tab, R.id.recent_nav_fragment, R.id.rb_groups));
		Lookup.tapText((AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.lv_groups), "Shop Vehicles ( 1 / 1 )");
		vehicles = (AdapterView<?>) Lookup.view(tab, R.id.recent_nav_fragment, R.id.exp_lv_groups);
		User.tapRow(vehicles, 0);
		Lookup.tapText(vehicles, "Brakes : Brake Pads : Front Pads");
		// The same two parts as the first lookup, none of the F-150's oil filter, show that the
		// earlier selections did not carry over.
		assertEquals(Arrays.asList("SW-1011C (STW)", "SW-1011M (STW)"), Lookup.partNumbers(tab));
	}

	@Test
	public void filterAndSortRequeryTheList() throws Exception {
		lookup(of("Filters", "Ignition"), "Oil Filter", "Air Filter", "Spark Plugs", "Ignition Coils");
		assertEquals(Arrays.asList("FX-51 (FLX)", "FX-A100 (FLX)", "SP-1 (SPK)", "SP-2 (SPK)", "SP-C10 (SPK)"),
				Lookup.partNumbers(tab));
		User.tap(panel(R.id.pl_filter_sort_btn));
		// Ticks the brand in the filter list; nothing is applied until the filter button is
		// tapped.
		Lookup.tapText((AdapterView<?>) panel(R.id.exp_lv_filter), "Sparkton");
		User.tap(panel(R.id.gsa_filter_filter_btn));
		assertEquals(Arrays.asList("SP-1 (SPK)", "SP-2 (SPK)", "SP-C10 (SPK)"), Lookup.partNumbers(tab));

		// the panel reopens with the brand ticked; sorting by price, highest first, keeps it
		User.tap(panel(R.id.pl_filter_sort_btn));
		AdapterView<?> filters = (AdapterView<?>) panel(R.id.exp_lv_filter);
		// Rows are built through the adapter with no convert view, the same way texts reads them,
		// so the checked state is read from a fresh row.
		int sparkton = Lookup.texts(filters).indexOf("Sparkton");
		assertTrue(((CheckedTextView) filters.getAdapter().getView(sparkton, null, filters)).isChecked());
		User.tap(panel(R.id.rb_sorting));
		// The down-arrow label means price descending; the resulting order puts SP-C10 ahead of
		// SP-1 and SP-2.
		Lookup.tapText((AdapterView<?>) panel(R.id.lv_sort), "Price \u25BC");
		User.tap(panel(R.id.gsa_filter_filter_btn));
		assertEquals(Arrays.asList("SP-C10 (SPK)", "SP-1 (SPK)", "SP-2 (SPK)"), Lookup.partNumbers(tab));

		User.tap(panel(R.id.pl_filter_sort_btn));
		// Clearing drops both the brand filter and the sort, bringing back all 5 parts of the
		// unfiltered list.
		User.tap(panel(R.id.gsa_filter_clr_btn));
		assertEquals(5, Lookup.partNumbers(tab).size());
	}

	@Test
	public void cartAddChangeAndRemoveAreCountedInTheFooter() throws Exception {
		lookup(of("Filters"), "Oil Filter", "Air Filter");
		assertEquals("0 $0.00", footer());
		// A first tap on a part that is not in the cart adds 1 at once, with no picker.
		User.tap(row("FX-51 (FLX)").findViewById(R.id.partItem_cart_Layout));
		assertEquals("1 $4.25", footer());
		assertEquals("1", text(row("FX-51 (FLX)"), R.id.partItem_qtyShowInCart_TextView));

		// Once the part is in the cart, the same tap opens a number-picker popup instead of adding
		// again.
		User.tap(row("FX-51 (FLX)").findViewById(R.id.partItem_cart_Layout));
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((NumberPicker) picker.getContentView().findViewById(R.id.pref_num_picker)).setNumber(3);
		// Adding from the picker sets the quantity rather than adding to it: 3 × $4.25 = $12.75,
		// not 4 items.
		User.tap(picker.getContentView().findViewById(R.id.pref_addtocart));
		assertEquals("3 $12.75", footer());
		assertEquals("3", text(row("FX-51 (FLX)"), R.id.partItem_qtyShowInCart_TextView));

		User.tap(row("FX-51 (FLX)").findViewById(R.id.partItem_cart_Layout));
		picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Remove in the picker takes the whole line out, back to 0 and $0.00.
		User.tap(picker.getContentView().findViewById(R.id.pref_remove));
		assertEquals("0 $0.00", footer());
	}

	@Test
	public void partWithoutPriceIsRefusedAndOneWithoutStockAsksFirst() throws Exception {
		lookup(of("Brakes", "Suspension"), "Brake Rotors", "Shock Absorbers");
		// AC-509 has no price, so the cart tap shows seller_loc_not_available and the footer stays
		// empty.
		User.tap(row("AC-509 (ACM)").findViewById(R.id.partItem_cart_Layout));
		assertEquals(tab.getString(R.string.seller_loc_not_available), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0 $0.00", footer());

		User.tap(row("SW-2022 (STW)").findViewById(R.id.partItem_cart_Layout));
		assertEquals(tab.getString(R.string.qty_unavailable), User.alert());
		// The negative answer to the no-stock question leaves the cart untouched; a second tap
		// answered positively adds 1 at $35.20.
		User.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("0 $0.00", footer());
		User.tap(row("SW-2022 (STW)").findViewById(R.id.partItem_cart_Layout));
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1 $35.20", footer());
	}

	@Test
	public void stockLocationIsChosenWhereTheQuantityIs() throws Exception {
		lookup(of("Brakes", "Filters"), "Brake Rotors", "Oil Filter");
		// The button reads location and quantity; dialog row 1 switches it to the branch with 12.
		assertEquals("Main Store (40)", text(row("FX-51 (FLX)"), R.id.availability_btn));
		User.tap(row("FX-51 (FLX)").findViewById(R.id.availability_btn));
		User.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
		assertEquals("North Branch (12)", text(row("FX-51 (FLX)"), R.id.availability_btn));
		// added to the cart, the part keeps the chosen location, which holds the quantity
		User.tap(row("FX-51 (FLX)").findViewById(R.id.partItem_cart_Layout));
		assertEquals("North Branch (12)", text(row("FX-51 (FLX)"), R.id.availability_btn));

		// Kept before the refused choice so the check below proves the label did not move.
		String noStock = text(row("SW-2022 (STW)"), R.id.availability_btn);
		User.tap(row("SW-2022 (STW)").findViewById(R.id.availability_btn));
		// Dialog row 2 is a location that lacks the quantity, so insuff_stock comes up and the
		// choice is refused.
		User.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 2);
		assertEquals(tab.getString(R.string.insuff_stock), User.alert());
		assertEquals(noStock, text(row("SW-2022 (STW)"), R.id.availability_btn));

		User.answer(AlertDialog.BUTTON_POSITIVE);
		// The cart layout on the bar opens the cart activity, whose first line should carry the
		// chosen location.
		User.tap(bar, R.id.my_cart_main_layout);
		ListView lines = Host.next().findViewById(R.id.myCart_ListView);
		shadowOf(lines).populateItems();
		assertEquals("North Branch (12)", text(lines.getChildAt(0), R.id.myCart_availablility_TextView));
	}

	@Test
	public void stockLocationWithoutTheQuantityIsRefused() throws Exception {
		lookup(of("Brakes"), "Brake Pads");
		Lookup.answer(tab, 0, "Ceramic");
		User.tap(Lookup.view(tab, R.id.spec_conds_fragment, R.id.Specific_Conditionsin_gonext_button));
		// Main Store holds 3 of this part; choosing dialog row 1 is refused, and the label stays
		// on Main Store.
		assertEquals("Main Store (3)", text(row("SW-1012C (STW)"), R.id.availability_btn));
		User.tap(row("SW-1012C (STW)").findViewById(R.id.availability_btn));
		User.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
		assertEquals(tab.getString(R.string.insuff_stock), User.alert());
		assertEquals("Main Store (3)", text(row("SW-1012C (STW)"), R.id.availability_btn));
	}

	@Test
	public void partDetailsPageAndExtendedDescription() throws Exception {
		lookup(of("Brakes"), "Brake Pads");
		Lookup.answer(tab, 0, "Ceramic");
		User.tap(Lookup.view(tab, R.id.spec_conds_fragment, R.id.Specific_Conditionsin_gonext_button));
		// Tapping the extended description shows it in a dialog; trim allows for whitespace around
		// the message text.
		User.tap(row("SW-1011C (STW)").findViewById(R.id.tv_extended_part_desc));
		AlertDialog extended = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tab.getString(R.string.extended_part_desc), shadowOf(extended).getTitle().toString());
		assertEquals("Low dust ceramic compound\nIncludes shims and hardware.", User.alert().trim());
		User.answer(AlertDialog.BUTTON_POSITIVE);

		User.tap(row("SW-1011C (STW)").findViewById(R.id.partItem_description_TextView));
		// The started intent is peeked before Host.next hands back the details activity, so its
		// URL extra can be compared with what the web view loaded.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		ShowPartItemDetails details = (ShowPartItemDetails) Host.next();
		String url = started.getStringExtra("URL");
		// The URL ends in the bare part number, without the line code shown on the row.
		assertTrue(url, url.endsWith("/details/SW-1011C"));
		assertEquals(url, shadowOf((android.webkit.WebView) details.findViewById(R.id.webview)).getLastLoadedUrl());
		// Close finishes the details activity, leaving the part list behind it.
		User.tap(details, R.id.close_btn);
		assertTrue(details.isFinishing());
	}
}
