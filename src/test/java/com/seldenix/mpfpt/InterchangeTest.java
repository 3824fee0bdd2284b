/*
 * Robolectric tests of the Interchange tab, opened from Home list 1 row 3 and searched through
 * FirstTabs. A plain number goes straight to the part list on flipper page 1. A value with a star
 * stays on page 0 and fills make_listview with options, and tapping one lists its parts. Empty
 * values, starred values without options and unknown numbers each raise their own alert. The first
 * test also orders more than is in stock through the quantity popup.
 */
package com.seldenix.mpfpt;

import static com.seldenix.mpfpt.FirstTabs.labels;
import static com.seldenix.mpfpt.FirstTabs.rows;
import static com.seldenix.mpfpt.FirstTabs.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.gallebex.mpfp.custom.numberpicker.NumberPicker;
import com.gallebex.mpfp.interchange.fragments.InterchangeTab;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.ordering.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Interchange: Home -> Interchange -> a competitor number (or a value with *, then one of its
 * options) -> the interchange parts; the empty, unknown and no-option answers; a cancelled load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class InterchangeTest {

	private InterchangeTab tab;

	private void open() throws Exception {
		tab = (InterchangeTab) FirstTabs.open(3, InterchangeTab.class);
	}

	@Test
	public void numberListsItsInterchangeParts() throws Exception {
		open();
		search(tab, "PH-7317");
		assertEquals(1, InterchangeTab.viewFlipper.getDisplayedChild());
		assertEquals(Arrays.asList("FX-71 (FLX)", "AC-71 (ACM)"), rows(tab));

		// more than any location holds: OK on the warning adds the part it was asked for, though
		// the rows are drawn again while it shows
		ListView lv = tab.findViewById(R.id.parts_listview);
		// populateItems makes the ListView create its child rows, so getChildAt(0) returns a row
		// under Robolectric.
		shadowOf(lv).populateItems();
		User.tap(lv.getChildAt(0).findViewById(R.id.partItem_cart_Layout));
		View picker = Steps.quantityPopup(lv.getChildAt(0).findViewById(R.id.partItem_cart_Layout));
		((NumberPicker) picker.findViewById(R.id.pref_num_picker)).setNumber(200);
		// Asking for 200 raises the qty_unavailable alert instead of adding the part at once.
		User.tap(picker.findViewById(R.id.pref_addtocart));
		assertEquals(tab.getString(R.string.qty_unavailable), User.alert());
		shadowOf(lv).populateItems();
		User.answer(DialogInterface.BUTTON_POSITIVE);
		// The single order line carries the full 200 that was asked for.
		assertEquals(1, MPFPGlobals.orderList.getSize());
		assertEquals(BigInteger.valueOf(200), MPFPGlobals.orderList.getOrderList()[0].getPlObject().getOrderedQty());
	}

	@Test
	public void starValueOffersOptionsAndTheChosenOneListsItsParts() throws Exception {
		open();
		// The star keeps the search page showing, with interchange_view visible to hold the
		// options.
		search(tab, "*1011*");
		assertEquals(0, InterchangeTab.viewFlipper.getDisplayedChild());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.interchange_view).getVisibility());
		ListView options = tab.findViewById(R.id.make_listview);
		List<String> shown = labels(options);
		assertEquals(Arrays.asList("D1011", "D1011M", "PG-1011", "PG-1011M"), shown);
		// Tapping D1011 (index 0 in the list just checked) moves to page 1 with that option's
		// single part.
		User.tapRow(options, shown.indexOf("D1011"));
		assertEquals(1, InterchangeTab.viewFlipper.getDisplayedChild());
		assertEquals(Arrays.asList("SW-1011C (STW)"), rows(tab));
	}

	@Test
	public void emptyUnknownOrOptionlessValueShowsTheCodesMessage() throws Exception {
		open();
		// An empty value shows the interchange_textview text as the alert.
		search(tab, "");
		assertEquals(tab.getString(R.string.interchange_textview), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);

		// A starred value with no options gives zero_results rather than no_parts_found.
		search(tab, "ZZ*");
		assertEquals(tab.getString(R.string.zero_results), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);

		// An unknown number without a star gives no_parts_found; after all three, page 0 still
		// shows and no dialog is left open.
		search(tab, "XX-0000");
		assertEquals(tab.getString(R.string.no_parts_found), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, InterchangeTab.viewFlipper.getDisplayedChild());
		assertNull(User.dialog());
	}

	@Test
	public void cancelledLoadReturnsToTheSearchWithNoParts() throws Exception {
		open();
		// As in GsaTest, the positive answer goes to the loading dialog and cancels; the swipe
		// after it must not find a part page.
		FirstTabs.startSearch(tab, "PH-7317");
		User.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, InterchangeTab.viewFlipper.getDisplayedChild());
		assertNull(User.dialog());
		FirstTabs.swipe(tab, true);
		assertEquals(0, InterchangeTab.viewFlipper.getDisplayedChild());
		assertEquals(Collections.emptyList(), rows(tab));
	}
}
