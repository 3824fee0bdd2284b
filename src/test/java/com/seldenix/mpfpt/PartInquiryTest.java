/*
 * Robolectric tests of the Part Inquiry tab, opened from Home list 1 row 2 and searched through
 * FirstTabs. One search takes several part numbers separated by spaces and lists one row for each,
 * in the order typed. The other test checks the alerts for blank and unknown entries. The shown
 * helper builds row views straight from the adapter, so reading a row needs no layout pass.
 */
package com.seldenix.mpfpt;

import static com.seldenix.mpfpt.FirstTabs.rows;
import static com.seldenix.mpfpt.FirstTabs.search;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.mpfp.partinq.fragments.PartInquiryTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Part inquiry: Home -> Part Inquiry -> part numbers -> their parts with price and stock; the
 * blank and unknown entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PartInquiryTest {

	private PartInquiryTab tab;

	private void open() throws Exception {
		tab = (PartInquiryTab) FirstTabs.open(2, PartInquiryTab.class);
	}

	/**
	 * Builds a fresh view for the row through the adapter and returns the text of its view with
	 * that id; the cast fails if the id is not a TextView.
	 */
	private String shown(int row, int id) {
		ListView lv = tab.findViewById(R.id.parts_listview);
		View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void numbersListTheirPartsWithPriceAndStock() throws Exception {
		open();
		search(tab, "FX-51 SP-1 RM-401");
		assertEquals(1, PartInquiryTab.viewFlipper.getDisplayedChild());
		assertEquals(Arrays.asList("FX-51 (FLX)", "SP-1 (SPK)", "RM-401 (RDM)"), rows(tab));
		// Row 0 is FX-51, with its list price, its cost price and its availability as a location
		// followed by the quantity in brackets.
		assertEquals("$8.99", shown(0, R.id.partItem_listPrice_TextView));
		assertEquals("$4.25", shown(0, R.id.partItem_costPrice_TextView));
		assertEquals("Main Store (40)", shown(0, R.id.availability_btn));
	}

	@Test
	public void blankOrUnknownEntryShowsTheCodesMessage() throws Exception {
		open();
		search(tab, "");
		assertEquals(tab.getString(R.string.part_inquiry_textview), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);

		// An unknown number gives no_parts_found and leaves the search page showing.
		search(tab, "XX-0000");
		assertEquals(tab.getString(R.string.no_parts_found), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, PartInquiryTab.viewFlipper.getDisplayedChild());
	}

}
