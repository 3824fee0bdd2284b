/*
 * Exercises the saved-lists tab that the tab bar hosts. The tests open a list, tick its lines and
 * tap Go, which prices the ticked lines into a part list, then move a part from there into the
 * cart. The ticks and flipped helpers read state back from the screen: each row's checkbox, and
 * which ViewFlipper page shows. Page 0 holds a list's lines and page 1 the part list.
 */
package com.seldenix.mpfpt.ordering;

import static com.seldenix.mpfpt.ordering.Steps.column;
import static com.seldenix.mpfpt.ordering.Steps.row;
import static com.seldenix.mpfpt.ordering.Steps.string;
import static com.seldenix.mpfpt.ordering.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.gallebex.mpfp.lists.fragments.ListsTab;
import com.seldenix.mpfpt.MyCart;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The shop's saved lists, from Home's second list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ListsTest {

	/**
	 * Each row is fetched through Steps.row, so its view exists before its checkbox is read. The
	 * result has one entry per line, in list order.
	 */
	private static List<Boolean> ticks(ListView lines) {
		List<Boolean> ticks = new ArrayList<Boolean>();
		for (int i = 0; i < lines.getCount(); i++) {
			ticks.add(((CheckBox) row(lines, i).findViewById(R.id.listsSelect_checkBox)).isChecked());
		}
		return ticks;
	}

	/**
	 * Returns 0 while a list's lines show and 1 once Go has priced ticked lines into the part
	 * list.
	 */
	private static int flipped(ListsTab tab) {
		return ((ViewFlipper) tab.findViewById(R.id.lists_vf)).getDisplayedChild();
	}

	/**
	 * The Stock and General lists; a list's header and lines; two ticked lines priced
	 * (PODQuoteRequest) and shown as a part list; a part of it put in the cart.
	 */
	@Test
	public void listLinesPricedAsPartsForTheCart() throws Exception {
		Activity bar = Steps.secondTab(User.logIn(Steps.PIN), Steps.LISTS);
		ListsTab tab = Steps.hosted(bar, ListsTab.class);
		ListView lists = tab.findViewById(R.id.lists_ListView);
		// button_two and button_one switch which lists show, and each shows two lists here.
		User.tap(tab, R.id.button_two);
		assertEquals(asList("Weekly Stock Refill", "Truck Parts"), column(lists, R.id.cl_Label));
		User.tap(tab, R.id.button_one);
		assertEquals(asList("Brake Service - Focus", "Oil Change Supplies"), column(lists, R.id.cl_Label));

		// Opening the first list fills the header, the notes, the private checkbox and the lines.
		User.tapRow(lists, 0);
		assertEquals("Brake Service - Focus", text(tab, R.id.headerText));
		assertEquals("Front pads, rotors and plugs", text(tab, R.id.notes_editText));
		assertFalse(((CheckBox) tab.findViewById(R.id.private_checkBox)).isChecked());
		ListView lines = tab.findViewById(R.id.listsDetails_ListView);
		assertEquals(asList("SW-1011C", "SW-2021", "SP-1"), column(lines, R.id.PartNumber_textView));
		assertEquals(asList("1", "2", "4"), column(lines, R.id.Qty_textView));

		User.tapRow(lines, 1);
		User.tapRow(lines, 2);
		User.tap(tab, R.id.goPart_inLists);
		assertEquals(1, flipped(tab));
		ListView parts = tab.findViewById(R.id.parts_listview);
		assertEquals(asList("SW-2021 (STW)", "SP-1 (SPK)"), column(parts, R.id.partItem_partNumber_TextView));
		// Each priced part shows its availability as a location with a count.
		assertEquals(asList("Main Store (4)", "Main Store (48)"), column(parts, R.id.availability_btn));

		// One tap on SP-1's cart icon adds one, and the tab bar's totals read 1 item at $6.90.
		User.tap(row(parts, 1).findViewById(R.id.partItem_cart_Layout));
		assertEquals("1", text(bar, R.id.showItemQty_TextView));
		assertEquals("$6.90", text(bar, R.id.showSubTotal_TextView));
		// The tab bar's cart layout opens the cart, which holds only SP-1.
		User.tap(bar, R.id.my_cart_main_layout);
		MyCart cart = (MyCart) Host.next();
		assertEquals(asList("SP-1 (SPK)"), column((ListView) cart.findViewById(R.id.myCart_ListView), R.id.myCart_partNumber_TextView));
	}

	/**
	 * Go with nothing ticked says select_options; Select all then one row unticked prices only
	 * the others and the ticks are cleared; a part-list part already in the cart is removed through
	 * its cart icon's popup.
	 */
	@Test
	public void ticksDecideWhatIsPriced() throws Exception {
		Activity bar = Steps.secondTab(User.logIn(Steps.PIN), Steps.LISTS);
		ListsTab tab = Steps.hosted(bar, ListsTab.class);
		User.tap(tab, R.id.button_one);
		User.tapRow((ListView) tab.findViewById(R.id.lists_ListView), 1);
		assertTrue(((CheckBox) tab.findViewById(R.id.private_checkBox)).isChecked());
		ListView lines = tab.findViewById(R.id.listsDetails_ListView);

		// Go with nothing ticked alerts select_options and leaves the flipper on page 0.
		User.tap(tab, R.id.goPart_inLists);
		assertEquals(string(R.string.select_options), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, flipped(tab));

		CheckBox selectAll = tab.findViewById(R.id.listsInSelectAll);
		User.tap(selectAll);
		assertEquals(asList(true, true, true), ticks(lines));
		// Unticking one row also unticks Select all.
		User.tapRow(lines, 0);
		assertFalse(selectAll.isChecked());
		assertEquals(asList(false, true, true), ticks(lines));
		User.tap(tab, R.id.goPart_inLists);
		assertEquals(asList(false, false, false), ticks(lines));
		ListView parts = tab.findViewById(R.id.parts_listview);
		assertEquals(asList("LB-5W30S (LBX)", "SH-TW50 (SHL)"), column(parts, R.id.partItem_partNumber_TextView));

		// The first tap adds the part. A later tap on a part already in the cart opens the
		// quantity popup instead, and its Remove takes the part out.
		User.tap(row(parts, 0).findViewById(R.id.partItem_cart_Layout));
		assertEquals("1", text(bar, R.id.showItemQty_TextView));
		User.tap(Steps.quantityPopup(row(parts, 0).findViewById(R.id.partItem_cart_Layout)).findViewById(R.id.pref_remove));
		assertEquals("0", text(bar, R.id.showItemQty_TextView));
		// Once the part is removed, a tap on its icon adds it again.
		User.tap(row(parts, 0).findViewById(R.id.partItem_cart_Layout));
		assertEquals("1", text(bar, R.id.showItemQty_TextView));
	}
}
