/*
 * Drives the Supplies tab as a user would, from its brand list through categories, group and
 * segment panels to the part list and the actions on its rows. open() stores the tab in a field
 * that every other helper reads, so each test calls it first. Views are looked up inside a given
 * fragment because the group and segment panels share view ids. Taps go through User, which
 * settles the app after each one; results are read back from the rows, from alerts, from the
 * static SuppliesTab.viewFlipper and from MPFPGlobals.orderList.
 */
package com.seldenix.mpfpt;

import static com.seldenix.mpfpt.FirstTabs.labels;
import static com.seldenix.mpfpt.FirstTabs.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.mpfp.custom.numberpicker.NumberPicker;
import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.sat.fragments.SuppliesTab;
import com.gallebex.mpfp.tab.common.ShowPartItemDetails;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.host.Host;
import com.seldenix.mpfpt.ordering.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Supplies: Home -> Supplies -> brand (or all brands) -> category -> groups -> segments -> the
 * part list, and the part-list actions there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SuppliesTest {

	/**
	 * Set by open(); null until then, so any helper called before open() fails with a
	 * NullPointerException.
	 */
	private SuppliesTab tab;

	private void open() throws Exception {
		tab = (SuppliesTab) FirstTabs.open(1, SuppliesTab.class);
	}

	/**
	 * The group and segment panels both hold a group_explist, so the id alone would be ambiguous;
	 * searching only in the named fragment's view picks the right panel.
	 */
	private View in(int fragment, int id) {
		return tab.getFragmentManager().findFragmentById(fragment).getView().findViewById(id);
	}

	/**
	 * The name must be one of the shown labels; indexOf gives -1 otherwise, and that position is
	 * passed to tapRow as it is.
	 */
	private void brand(String name) {
		ListView brands = tab.findViewById(R.id.Brand_ListView);
		User.tapRow(brands, labels(brands).indexOf(name));
	}

	private void category(String name) {
		ListView cats = (ListView) in(R.id.sat_cat_fragment, R.id.make_listview);
		User.tapRow(cats, labels(cats).indexOf(name));
	}

	/** Rows of a group or segment panel: headers as "[header]", children by name. */
	private List<String> panel(int fragment) {
		// Each row is built fresh from the adapter with getView(i, null, lv), so rows off screen
		// are read too, and list positions match the flat adapter positions that tick passes to
		// tapRow.
		ExpandableListView lv = (ExpandableListView) in(fragment, R.id.group_explist);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// Only child rows have ms_el_chlidLabel; a row without it is taken as a group header
			// and is read from its group label instead.
			TextView child = row.findViewById(R.id.ms_el_chlidLabel);
			out.add(child != null ? child.getText().toString()
					: "[" + ((TextView) row.findViewById(R.id.ms_el_GroupLabel)).getText() + "]");
		}
		return out;
	}

	/** Ticks the child of a group or segment panel with this name. */
	private void tick(int fragment, String name) {
		// Example: with panel rows ["[Chemicals (2 items)]", "Motor Oil", "Brake Fluid"], ticking
		// "Brake Fluid" taps position 2.
		User.tapRow((ExpandableListView) in(fragment, R.id.group_explist), panel(fragment).indexOf(name));
	}

	/** The row of the part list showing part i (laid out on the screen). */
	private View row(int i) {
		// getChildAt counts from the first visible row, so part i is child i minus that position;
		// a part not laid out on screen gives null.
		ListView lv = tab.findViewById(R.id.parts_listview);
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private String text(int i, int id) {
		return ((TextView) row(i).findViewById(id)).getText().toString();
	}

	@Test
	public void brandCategoryGroupsSegmentsListTheParts() throws Exception {
		open();
		assertEquals(Arrays.asList("Acme", "Lubrix", "Shopline"), labels((ListView) tab.findViewById(R.id.Brand_ListView)));
		brand("Lubrix");
		category("Chemicals");
		// The header shows the ticked category and its child count, and lists its groups beneath
		// it.
		assertEquals(Arrays.asList("[Chemicals (2 items)]", "Motor Oil", "Brake Fluid"), panel(R.id.sat_group_fragment));
		User.tap(in(R.id.sat_group_fragment, R.id.group_selectall));
		User.tap(in(R.id.sat_group_fragment, R.id.group_gonext));
		assertEquals(Arrays.asList("[Motor Oil (2 items)]", "Conventional", "Synthetic"), panel(R.id.sat_seg_fragment));
		tick(R.id.sat_seg_fragment, "Synthetic");
		User.tap(in(R.id.sat_seg_fragment, R.id.group_gonext));
		// Child 1 of the flipper is the part list, so going on from the segments has brought it
		// into view.
		assertEquals(1, SuppliesTab.viewFlipper.getDisplayedChild());
		// Brake Fluid has no segments: all its parts come with the synthetic oils.
		assertEquals(Arrays.asList("LB-5W30S (LBX)", "LB-0W20S (LBX)", "LB-DOT4 (LBX)"), rows(tab));
	}

	@Test
	public void allBrandsAndATickedGroupGoStraightToParts() throws Exception {
		open();
		User.tap(tab, R.id.Brand_selectAll);
		// Choosing all brands lists the categories of every brand, without a single brand's
		// filter.
		assertEquals(Arrays.asList("Chemicals", "Shop Supplies"), labels((ListView) in(R.id.sat_cat_fragment, R.id.make_listview)));
		category("Shop Supplies");
		tick(R.id.sat_group_fragment, "Shop Towels");
		// group_goparts goes from the group panel to the parts, skipping the segment panel.
		User.tap(in(R.id.sat_group_fragment, R.id.group_goparts));
		assertEquals(Arrays.asList("SH-TW50 (SHL)"), rows(tab));
	}

	@Test
	public void filterMatchingNoPartSaysSoAndTheNextListEndsWithoutALoadingRow() throws Exception {
		open();
		User.tap(tab, R.id.Brand_selectAll);
		category("Chemicals");
		User.tap(in(R.id.sat_group_fragment, R.id.group_selectall));
		User.tap(in(R.id.sat_group_fragment, R.id.group_goparts));
		User.tap(tab, R.id.pl_filter_sort_btn);
		filter("Acme");
		filter("$25 to $100");
		User.tap(tab, R.id.gsa_filter_filter_btn);
		// Acme and a $25 to $100 price match no Chemicals part, so the filter button answers with
		// an alert instead of a list.
		assertEquals(tab.getString(R.string.no_parts_found), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);

		User.tap(in(R.id.sat_group_fragment, R.id.group_goparts));
		assertEquals(5, rows(tab).size());
		// No footer means the list ends without a loading row once all 5 parts are in.
		assertEquals(0, ((ListView) tab.findViewById(R.id.parts_listview)).getFooterViewsCount());
	}

	@Test
	public void untickedPanelsAreRefusedAndAGroupWithoutSegmentsHasNone() throws Exception {
		open();
		brand("Lubrix");
		category("Chemicals");
		// Nothing is ticked yet, so going on is refused with the select_options alert.
		User.tap(in(R.id.sat_group_fragment, R.id.group_gonext));
		assertEquals(tab.getString(R.string.select_options), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);

		User.tap(in(R.id.sat_group_fragment, R.id.group_selectall));
		User.tap(in(R.id.sat_group_fragment, R.id.group_gonext));
		User.tap(in(R.id.sat_seg_fragment, R.id.group_gonext));
		assertEquals(tab.getString(R.string.select_options), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);

		User.tap(in(R.id.sat_group_fragment, R.id.group_selectall));
		// Brake Fluid has no segments, so going on to the segment panel from it alone gives
		// zero_results.
		tick(R.id.sat_group_fragment, "Brake Fluid");
		User.tap(in(R.id.sat_group_fragment, R.id.group_gonext));
		assertEquals(tab.getString(R.string.zero_results), User.alert());
	}

	/** Ticks this item of the open filter panel. */
	private void filter(String name) {
		ExpandableListView filters = tab.findViewById(R.id.exp_lv_filter);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < filters.getAdapter().getCount(); i++) {
			// Each filter row view is itself the TextView, so its text is read straight from the
			// view getView returns.
			items.add(((TextView) filters.getAdapter().getView(i, null, filters)).getText().toString());
		}
		User.tapRow(filters, items.indexOf(name));
	}

	@Test
	public void partListActionsWorkOnTheSuppliesList() throws Exception {
		open();
		brand("Lubrix");
		category("Chemicals");
		User.tap(in(R.id.sat_group_fragment, R.id.group_selectall));
		User.tap(in(R.id.sat_group_fragment, R.id.group_goparts));
		assertEquals(Arrays.asList("LB-5W30S (LBX)", "LB-0W20S (LBX)", "LB-10W30C (LBX)", "LB-DOT4 (LBX)"), rows(tab));

		// cart: the part goes in under the Supplies tab's code, the footer counts it
		User.tap(row(1).findViewById(R.id.partItem_cart_Layout));
		assertEquals(1, MPFPGlobals.orderList.getSize());
		// 2 is the selected-tab code that an order placed from the Supplies tab carries.
		assertEquals(2, MPFPGlobals.orderList.getOrderList()[0].getSelectedTabID());
		assertEquals("1", text(1, R.id.partItem_qtyShowInCart_TextView));
		assertEquals("$22.30", ((TextView) tab.getParent().findViewById(R.id.showSubTotal_TextView)).getText().toString());

		// stock location
		User.tap(row(1).findViewById(R.id.availability_btn));
		// Position 2 of the stock-location dialog is the location that the button then shows with
		// its count, 72.
		User.tapRow(((AlertDialog) User.dialog()).getListView(), 2);
		assertEquals("Central Warehouse (72)", text(1, R.id.availability_btn));

		// extended description, details page
		User.tap(row(2).findViewById(R.id.tv_extended_part_desc));
		assertEquals("API SP rated conventional oil.", User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);
		User.tap(row(0).findViewById(R.id.partItem_description_TextView));
		assertTrue(Host.next() instanceof ShowPartItemDetails);

		// filter (under $25) and sort (price up)
		User.tap(tab, R.id.pl_filter_sort_btn);
		filter("Under $25");
		User.tap(tab, R.id.rb_sorting);
		ListView sorts = tab.findViewById(R.id.lv_sort);
		for (int i = 0; i < sorts.getCount(); i++) {
			// Finds the sort entry for price ascending by its label, since its list position is
			// not fixed here.
			if (sorts.getItemAtPosition(i).equals("Price \u25B2")) {
				User.tapRow(sorts, i);
			}
		}
		User.tap(tab, R.id.gsa_filter_filter_btn);
		// Under $25 keeps two of the four parts, and ascending price puts LB-DOT4 ahead of
		// LB-10W30C.
		assertEquals(Arrays.asList("LB-DOT4 (LBX)", "LB-10W30C (LBX)"), rows(tab));

		// more than any location holds: OK on the warning adds the part it was asked for, though
		// the rows are drawn again while it shows
		User.tap(row(0).findViewById(R.id.partItem_cart_Layout));
		View picker = Steps.quantityPopup(row(0).findViewById(R.id.partItem_cart_Layout));
		((NumberPicker) picker.findViewById(R.id.pref_num_picker)).setNumber(99);
		User.tap(picker.findViewById(R.id.pref_addtocart));
		assertEquals(tab.getString(R.string.qty_unavailable), User.alert());
		shadowOf((ListView) tab.findViewById(R.id.parts_listview)).populateItems();
		User.answer(DialogInterface.BUTTON_POSITIVE);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < MPFPGlobals.orderList.getSize(); i++) {
			PLObject part = MPFPGlobals.orderList.getOrderItemAt(i).getPlObject();
			lines.add(part.getPartNumberLineCode() + " " + part.getOrderedQty());
		}
		// The part added last is expected first in the order list, ahead of the LB-0W20S added
		// earlier.
		assertEquals(Arrays.asList("LB-DOT4 (LBX) 99", "LB-0W20S (LBX) 1"), lines);
	}

	@Test
	public void swipingForwardToThePartsAgainNeedsALoadNotCancelled() throws Exception {
		open();
		brand("Lubrix");
		category("Chemicals");
		tick(R.id.sat_group_fragment, "Brake Fluid");
		User.tap(in(R.id.sat_group_fragment, R.id.group_goparts));
		// Swiping back shows child 0, and swiping forward returns to the part list that was
		// already loaded.
		FirstTabs.swipe(tab, false);
		assertEquals(0, SuppliesTab.viewFlipper.getDisplayedChild());
		FirstTabs.swipe(tab, true);
		assertEquals(1, SuppliesTab.viewFlipper.getDisplayedChild());
		assertEquals(Arrays.asList("LB-DOT4 (LBX)"), rows(tab));

		FirstTabs.swipe(tab, false);
		// performClick rather than User.tap skips the settle, so the load's background work has
		// not started when its dialog is answered; the positive answer ends that load unfinished.
		in(R.id.sat_group_fragment, R.id.group_goparts).performClick();
		User.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, SuppliesTab.viewFlipper.getDisplayedChild());
		assertNull(User.dialog());
		FirstTabs.swipe(tab, true);
		// With the load cancelled, the swipe forward has no part list to return to, so the flipper
		// stays on child 0 and no rows are shown.
		assertEquals(0, SuppliesTab.viewFlipper.getDisplayedChild());
		assertEquals(Collections.emptyList(), rows(tab));
	}
}
