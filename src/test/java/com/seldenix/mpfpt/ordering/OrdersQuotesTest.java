/*
 * Checks the Orders and Quotes tabs reached from Home's second list: search results and how they
 * are grouped and ordered, the header and lines of a chosen order or quote, and View cart. The ids
 * and groupTitle helpers build the expandable list's child and group views straight from its
 * adapter, not from on-screen rows, so they cover every child of a group. The tests search with an
 * empty string to get the full lists they check.
 */
package com.seldenix.mpfpt.ordering;

import static com.seldenix.mpfpt.ordering.Steps.column;
import static com.seldenix.mpfpt.ordering.Steps.string;
import static com.seldenix.mpfpt.ordering.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.gallebex.mpfp.orders.fragments.OrdersTab;
import com.gallebex.mpfp.quotes.fragments.QuotesTab;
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

import java.util.ArrayList;
import java.util.List;

/** Orders and Quotes, from Home's second list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class OrdersQuotesTest {

	/** The order ids the user sees in one group of the orders list. */
	private static List<Long> ids(ExpandableListView orders, int group) {
		// Each child view is built with no view to reuse, and its cl_Label text is parsed as a
		// long, so a non-numeric label throws NumberFormatException.
		ExpandableListAdapter adapter = orders.getExpandableListAdapter();
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			ids.add(Long.parseLong(text(adapter.getChildView(group, i, false, null, orders), R.id.cl_Label)));
		}
		return ids;
	}

	/**
	 * The group view is built as expanded, and its title carries the group's item count.
	 */
	private static String groupTitle(ExpandableListView orders, int group) {
		return text(orders.getExpandableListAdapter().getGroupView(group, true, null, orders), R.id.common_el_Group_TextView);
	}

	/**
	 * An order placed from the cart, then a search: held and archived orders listed apart (the
	 * placed one among the held), newest first; an order's header and lines.
	 */
	@Test
	public void ordersListedHeldAndArchivedApartAndShown() throws Exception {
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9001");
		// Placing an order from quote 9001 first puts a known newest order among the held orders.
		User.tap(Steps.orderDialog(cart, 0, "", "PO-ORDER-1").findViewById(R.id.btn_submit));
		// This uses the same derivation as CartTest: the title without "SO-", less 900000, is the
		// order id, so SO-907005 gives 7005.
		long placed = Long.parseLong(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).substring(3)) - 900000;
		User.answer(AlertDialog.BUTTON_POSITIVE);
		HomeScreen home = (HomeScreen) Host.next();

		OrdersTab orders = Steps.hosted(Steps.secondTab(home, Steps.ORDERS), OrdersTab.class);
		Steps.search(orders, "");
		ExpandableListView list = orders.findViewById(R.id.model_el_ListView);
		List<Long> held = ids(list, 0);
		// With newest first, the order just placed heads the held group and 7001 ends it.
		assertEquals(Long.valueOf(placed), held.get(0));
		assertEquals(Long.valueOf(7001), held.get(held.size() - 1));
		assertEquals(asList(7002L, 7003L), ids(list, 1));
		// The held title is built from the list's size, since the placed order adds to that group.
		assertEquals("Held Orders (" + held.size() + " items)", groupTitle(list, 0));
		assertEquals("Archived Orders (2 items)", groupTitle(list, 1));

		// The last held child is order 7001, whose header gives its confirmation, description,
		// total and location.
		User.tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, held.size() - 1)));
		assertEquals("7001", text(orders, R.id.headerText_inOrders));
		assertEquals("SO-880101", text(orders, R.id.confirmation_inOrders));
		assertEquals("Smith Garage brake job", text(orders, R.id.description_inheader_inOrders));
		assertEquals("$108.10", text(orders, R.id.totalcost_inOrders));
		assertEquals("Main Store", text(orders, R.id.location_inOrders));
		ListView lines = orders.findViewById(R.id.OrdersDetails_ListView);
		assertEquals(asList("SW-1011C (STW)", "SW-2021 (STW)"), column(lines, R.id.item_PartNumber_TextView));
		assertEquals(asList("1", "2"), column(lines, R.id.item_QtyShow_InCart_TextView));
	}

	/** A search lists the quotes; a quote's header and parts (sublines too); View cart puts them all in the cart and opens it. */
	@Test
	public void quoteShownAndViewCartFillsTheCart() throws Exception {
		Activity bar = Steps.secondTab(User.logIn(Steps.PIN), Steps.QUOTES);
		QuotesTab quotes = Steps.hosted(bar, QuotesTab.class);
		Steps.search(quotes, "");
		ListView found = quotes.findViewById(R.id.make_listview);
		// The empty search lists quote 9002 before 9001, so row 1 below is 9001.
		assertEquals(asList("9002", "9001"), column(found, R.id.cl_Label));

		User.tapRow(found, 1);
		assertEquals("9001", text(quotes, R.id.headerText_inQuotes));
		assertEquals("Customer to confirm", text(quotes, R.id.comments_inQuotes));
		assertEquals("Brake job - Civic", text(quotes, R.id.description_inheader_inQuotes));
		assertEquals("PO-Q17", text(quotes, R.id.poNumber_inQuotes));
		assertEquals("Counter Quote", text(quotes, R.id.type_inQuotes));
		assertEquals("$58.30", text(quotes, R.id.totalcost_inQuotes));
		ListView parts = quotes.findViewById(R.id.QuotesDetails_ListView);
		// The quote lists AC-BH1 before FX-71, while the cart opened below lists FX-71 first.
		assertEquals(asList("SW-1011C (STW)", "AC-BH1 (ACM)", "FX-71 (FLX)"), column(parts, R.id.item_PartNumber_TextView));
		assertEquals(asList("1", "2", "1"), column(parts, R.id.item_QtyShow_InCart_TextView));

		User.tap(quotes, R.id.viewCart_inQuotes);
		// The tab bar already reads 1 + 2 + 1 = 4 items before the cart is taken from Host.next.
		assertEquals("4", text(bar, R.id.showItemQty_TextView));
		MyCart cart = (MyCart) Host.next();
		assertEquals(asList("SW-1011C (STW)", "FX-71 (FLX)", "AC-BH1 (ACM)"),
				column((ListView) cart.findViewById(R.id.myCart_ListView), R.id.myCart_partNumber_TextView));
		// The cart's subtotal equals the quote's total of $58.30.
		assertEquals("$58.30", text(cart, R.id.showSubTotal_TextView));
	}

	/** A search that finds nothing says zero_results and OK leaves the user on the tab. */
	@Test
	public void searchesThatFindNothingSayZeroResults() throws Exception {
		HomeScreen home = User.logIn(Steps.PIN);
		Activity bar = Steps.secondTab(home, Steps.ORDERS);
		OrdersTab orders = Steps.hosted(bar, OrdersTab.class);
		Steps.search(orders, "no such order");
		assertEquals(string(R.string.zero_results), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		// After OK on zero_results, the same OrdersTab instance is still hosted and Host.next
		// yields nothing, so the user stays on the tab.
		assertSame(orders, Steps.hosted(bar, OrdersTab.class));
		assertTrue(!orders.isFinishing() && Host.next() == null);

		// Back returns Home, and Host.next yields it for opening the Quotes tab.
		Steps.back(bar);
		QuotesTab quotes = Steps.hosted(Steps.secondTab(Host.next(), Steps.QUOTES), QuotesTab.class);
		Steps.search(quotes, "no such quote");
		assertEquals(string(R.string.zero_results), User.alert());
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(!quotes.isFinishing() && Host.next() == null);
		// After the failed search the quotes list is empty.
		assertEquals(0, ((ListView) quotes.findViewById(R.id.make_listview)).getCount());
	}
}
