/*
 * Drives the cart screen under Robolectric at a landscape tablet size. Each test logs in and
 * carries a quote's parts into the cart with Steps.quoteToCart, then taps, types and answers
 * dialogs through User and reads texts back with Steps.text and Steps.column. Each User.alert is
 * answered before the next step, because the test goes on with that answer's result. The
 * confirmation title gives the order number, and the Orders search uses it.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.mpfp.orders.fragments.OrdersTab;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.MyCart;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The cart and placing the order, from a quote's parts put in the cart with View cart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CartTest {

	/** Picks a quantity in the row's popup as the user does (typed into the picker) and taps its Edit button. */
	private static void changeQuantity(ListView rows, int pos, int qty) {
		// The popup opens from the row's cart layout, and row() lays the list out before looking
		// up that row.
		View popup = Steps.quantityPopup(row(rows, pos).findViewById(R.id.myCart_cart_Layout));
		((TextView) ((ViewGroup) popup.findViewById(R.id.pref_num_picker)).getChildAt(1)).setText(String.valueOf(qty));
		// Setting the picker's text does nothing on its own. The Edit tap applies it, and a
		// quantity over stock raises qty_unavailable instead, as quantityBeyondStockIsAskedFirst
		// shows.
		User.tap(popup.findViewById(R.id.pref_addtocart));
	}

	/** Totals, one line's quantity changed, one line removed, two selected lines deleted. */
	@Test
	public void cartTotalsQuantityRemoveAndDelete() throws Exception {
		// Quote 9001 gives three lines with quantities 1, 1 and 2, so the cart starts at 4 items
		// and $58.30.
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9001");
		ListView rows = cart.findViewById(R.id.myCart_ListView);
		assertEquals(asList("SW-1011C (STW)", "FX-71 (FLX)", "AC-BH1 (ACM)"), column(rows, R.id.myCart_partNumber_TextView));
		assertEquals(asList("1", "1", "2"), column(rows, R.id.myCart_qtyShowInCart_TextView));
		assertEquals("4", text(cart, R.id.showItemQty_TextView));
		assertEquals("$58.30", text(cart, R.id.showSubTotal_TextView));

		changeQuantity(rows, 0, 3);
		assertEquals("3", text(row(rows, 0), R.id.myCart_qtyShowInCart_TextView));
		assertEquals("Total $96.30", text(row(rows, 0), R.id.myCart_TotalPrice_TextView));
		assertEquals("6", text(cart, R.id.showItemQty_TextView));
		assertEquals("$122.50", text(cart, R.id.showSubTotal_TextView));

		// Remove drops the FX-71 line, which has quantity 1. Items fall to 5 and the subtotal
		// falls by that line's $4.60 to $117.90, while the other lines keep their order.
		User.tap(Steps.quantityPopup(row(rows, 1).findViewById(R.id.myCart_cart_Layout)).findViewById(R.id.pref_remove));
		assertEquals(asList("SW-1011C (STW)", "AC-BH1 (ACM)"), column(rows, R.id.myCart_partNumber_TextView));
		assertEquals("5", text(cart, R.id.showItemQty_TextView));
		assertEquals("$117.90", text(cart, R.id.showSubTotal_TextView));

		// Tapping a row selects it. Both remaining lines are selected, so Delete empties the cart,
		// resets the totals and disables the button.
		User.tap(row(rows, 0));
		User.tap(row(rows, 1));
		User.tap(cart, R.id.myCart_delete_btn);
		assertEquals(0, rows.getCount());
		assertEquals("0", text(cart, R.id.showItemQty_TextView));
		assertEquals("$0.00", text(cart, R.id.showSubTotal_TextView));
		assertFalse(cart.findViewById(R.id.myCart_delete_btn).isEnabled());
	}

	/**
	 * Delivery method, message and PO number go to the server, which stores the order (an
	 * Orders search finds it by PO number and by delivery method and shows the message); the
	 * confirmation lists the lines; OK empties the cart and goes Home.
	 */
	@Test
	public void placedOrderIsStoredAndTheCartEmptied() throws Exception {
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9002");
		// Delivery position 1 is chosen, and the "pick up" search below finds the order through
		// that delivery method.
		AlertDialog order = Steps.orderDialog(cart, 1, "Struts for fleet truck", "PO-FLEET-1");
		User.tap(order.findViewById(R.id.btn_submit));
		// Submit closes the order dialog first, so the latest alert dialog read next is the
		// confirmation.
		assertFalse(order.isShowing());

		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		String number = String.valueOf(shadowOf(confirmation).getTitle());
		assertTrue(number, number.matches("SO-90\\d{4}"));
		ListView lines = confirmation.findViewById(R.id.make_listview);
		assertEquals(asList("RM-501", "RM-401"), column(lines, R.id.order_partno_TextView));
		assertEquals(asList("2", "2"), column(lines, R.id.order_qty_TextView));
		assertEquals(asList("Total $79.80", "Total $242.00"), column(lines, R.id.order_TotalPrice_TextView));
		String shipped = string(R.string.shipped_complete);
		assertEquals(asList(shipped, shipped), column(lines, R.id.order_status_TextView));
		// OK on the confirmation finishes the cart and starts Home, whose item count reads 0.
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(cart.isFinishing());
		HomeScreen home = (HomeScreen) Host.next();
		assertEquals("0", text(home, R.id.showItemQty_TextView));

		OrdersTab orders = Steps.hosted(Steps.secondTab(home, Steps.ORDERS), OrdersTab.class);
		// The order id comes from the confirmation number. Drop "SO-" and subtract 900000, so
		// SO-907004 gives 907004 − 900000 = 7004, the id the Orders header must show.
		long id = Long.parseLong(number.substring(3)) - 900000;
		ExpandableListView found = orders.findViewById(R.id.model_el_ListView);
		Steps.search(orders, "PO-FLEET-1");
		// The PO search finds exactly one order in group 0 and none in group 1.
		assertEquals(1, found.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(0, found.getExpandableListAdapter().getChildrenCount(1));
		Steps.search(orders, "pick up");
		assertEquals(1, found.getExpandableListAdapter().getChildrenCount(0));
		// tapRow takes a flat position, which counts group headers, so the packed position of
		// group 0, child 0 is converted first.
		User.tapRow(found, found.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
		assertEquals(String.valueOf(id), text(orders, R.id.headerText_inOrders));
		assertEquals(number, text(orders, R.id.confirmation_inOrders));
		assertEquals("Struts for fleet truck", text(orders, R.id.description_inheader_inOrders));
	}

	/** A blank PO number is refused by Submit and by the Done key; the dialog stays, Close closes it. */
	@Test
	public void blankPoNumberIsRefused() throws Exception {
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9002");
		// A PO made only of spaces is refused like an empty one.
		AlertDialog order = Steps.orderDialog(cart, 0, "No PO", "   ");
		User.tap(order.findViewById(R.id.btn_submit));
		assertEquals(string(R.string.po_number_mandatory), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(order.isShowing());

		((TextView) order.findViewById(R.id.purchaseOrderNumber)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The Done key on the PO field raises the same po_number_mandatory alert as Submit and
		// also leaves the dialog open.
		Host.settle();
		assertEquals(string(R.string.po_number_mandatory), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(order.isShowing());

		User.tap(order.findViewById(R.id.btn_close));
		assertFalse(order.isShowing());
		assertEquals(2, ((ListView) cart.findViewById(R.id.myCart_ListView)).getCount());
	}

	/** An order the server refuses (its PO number is already on an order) reports failed_order and keeps the cart. */
	@Test
	public void refusedOrderIsReportedAndTheCartKept() throws Exception {
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9002");
		// PO-4411 is already on an order, so the server refuses this one and the cart keeps its 2
		// lines and 4 items.
		User.tap(Steps.orderDialog(cart, 0, "Again", "PO-4411").findViewById(R.id.btn_submit));
		assertEquals(string(R.string.failed_order), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(cart.isFinishing());
		assertEquals(2, ((ListView) cart.findViewById(R.id.myCart_ListView)).getCount());
		assertEquals("4", text(cart, R.id.showItemQty_TextView));
	}

	/** A quantity no location holds is asked about: Cancel keeps the line, OK sets it. */
	@Test
	public void quantityBeyondStockIsAskedFirst() throws Exception {
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9002");
		ListView rows = cart.findViewById(R.id.myCart_ListView);
		// This confirms that row 1 is RM-401, so the quantity 9 below applies to that part.
		assertEquals("RM-401 (RDM)", text(row(rows, 1), R.id.myCart_partNumber_TextView));
		changeQuantity(rows, 1, 9);
		assertEquals(string(R.string.qty_unavailable), User.alert());
		User.answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2", text(row(rows, 1), R.id.myCart_qtyShowInCart_TextView));
		assertEquals("4", text(cart, R.id.showItemQty_TextView));

		changeQuantity(rows, 1, 9);
		// OK sets 9 even so. Two RM-401 cost $242.00, so one costs $121.00, and 9 × $121.00 =
		// $1,089.00. Items go from 4 − 2 + 9 to 11.
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("9", text(row(rows, 1), R.id.myCart_qtyShowInCart_TextView));
		assertEquals("Total $1,089.00", text(row(rows, 1), R.id.myCart_TotalPrice_TextView));
		assertEquals("11", text(cart, R.id.showItemQty_TextView));
	}

	/** Delete with nothing selected says select_options; with the cart emptied, Place Order opens nothing. */
	@Test
	public void deleteNeedsASelectionAndAnEmptyCartPlacesNothing() throws Exception {
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9002");
		ListView rows = cart.findViewById(R.id.myCart_ListView);
		// Delete with no row selected only raises select_options, and both lines stay.
		User.tap(cart, R.id.myCart_delete_btn);
		assertEquals(string(R.string.select_options), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, rows.getCount());

		User.tap(row(rows, 0));
		User.tap(row(rows, 1));
		User.tap(cart, R.id.myCart_delete_btn);
		assertEquals(0, rows.getCount());
		// Counting shown dialogs before and after Place Order shows that the emptied cart opens no
		// order dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		User.tap(cart, R.id.placeorder_button);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
