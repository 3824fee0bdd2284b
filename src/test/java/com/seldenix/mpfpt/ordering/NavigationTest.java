package com.seldenix.mpfpt.ordering;

import static com.seldenix.mpfpt.ordering.Steps.string;
import static com.seldenix.mpfpt.ordering.Steps.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.gallebex.mpfp.links.ContactUs;
import com.gallebex.mpfp.links.Links;
import com.gallebex.mpfp.orders.fragments.OrdersTab;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.MyCart;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** New lookup, back and exit, Links and Contact Us. Exit dialogs are never answered OK (that ends the process). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class NavigationTest {

	private static Activity current(Activity bar) {
		return ((ActivityGroup) bar).getLocalActivityManager().getCurrentActivity();
	}

	/** New lookup asks first while the cart has parts; Cancel keeps them, OK empties the cart and the searches and goes Home. */
	@Test
	public void newLookupEmptiesTheCartAndTheSearches() throws Exception {
		MyCart cart = Steps.quoteToCart(User.logIn(Steps.PIN), "9001");
		assertEquals(9001, MPFPGlobals.aDodQuotesList.get(0).getId());
		User.tap(cart, R.id.myCart_newLookup_btn);
		assertEquals(string(R.string.confirmation_msg_to_clear), User.alert());
		User.answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(3, ((ListView) cart.findViewById(R.id.myCart_ListView)).getCount());

		User.tap(cart, R.id.myCart_newLookup_btn);
		User.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(cart.isFinishing());
		assertEquals(0, MPFPGlobals.orderList.getSize());
		assertTrue(MPFPGlobals.aDodQuotesList.isEmpty());
		HomeScreen home = (HomeScreen) Host.next();
		assertEquals("0", text(home, R.id.showItemQty_TextView));
	}

	/**
	 * Back in the cart closes it only; Back from a tab (Orders, with an order shown) returns
	 * Home, drops the order search and keeps the cart; Exit in the cart then warns of unordered parts.
	 */
	@Test
	public void backFromATabReturnsHomeAndExitWarnsOfParts() throws Exception {
		Activity bar = Steps.secondTab(User.logIn(Steps.PIN), Steps.QUOTES);
		MyCart cart = Steps.viewCart(bar, "9002");
		Steps.back(cart);
		assertTrue(cart.isFinishing());
		assertNull(Host.next());

		User.tap(((ViewGroup) bar.findViewById(R.id.topBar)).getChildAt(Steps.ORDERS));
		OrdersTab orders = Steps.hosted(bar, OrdersTab.class);
		Steps.search(orders, "");
		ExpandableListView list = orders.findViewById(R.id.model_el_ListView);
		User.tapRow(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)));
		assertEquals("7002", text(orders, R.id.headerText_inOrders));

		Steps.back(bar);
		assertTrue(bar.isFinishing());
		assertNull(MPFPGlobals.selectedOrder);
		assertTrue(MPFPGlobals.aDodOrdersList.isEmpty());
		HomeScreen home = (HomeScreen) Host.next();
		assertEquals("4", text(home, R.id.showItemQty_TextView));

		User.tap(home, R.id.my_cart_main_layout);
		cart = (MyCart) Host.next();
		User.tap(cart, R.id.myCart_exit_btn);
		assertEquals(string(R.string.unordered_parts), User.alert());
		User.answer(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(cart.isFinishing());
	}

	/** With an empty cart: New lookup goes Home at once; Exit and Home's Back ask only confirm_to_exit. */
	@Test
	public void emptyCartNeitherAsksToClearNorWarns() throws Exception {
		HomeScreen home = User.logIn(Steps.PIN);
		Steps.back(home);
		assertEquals(string(R.string.confirm_to_exit), User.alert());
		User.answer(AlertDialog.BUTTON_NEUTRAL);

		User.tap(home, R.id.my_cart_main_layout);
		MyCart cart = (MyCart) Host.next();
		User.tap(cart, R.id.myCart_exit_btn);
		assertEquals(string(R.string.confirm_to_exit), User.alert());
		User.answer(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(cart.isFinishing());

		User.tap(cart, R.id.myCart_newLookup_btn);
		assertTrue(cart.isFinishing());
		assertTrue(Host.next() instanceof HomeScreen);
	}

	/** Links and Contact Us show their screens, from Home's second list and from the tab bar; Back returns Home. */
	@Test
	public void linksAndContactUsShowTheirScreens() throws Exception {
		HomeScreen home = User.logIn(Steps.PIN);
		Activity bar = Steps.secondTab(home, Steps.LINKS);
		Activity links = current(bar);
		assertEquals(Links.class, links.getClass());
		assertEquals(string(R.string.links) + "\n" + string(R.string.coming_soon), text(links, R.id.DemoActivityTextView01));
		User.tap(((ViewGroup) bar.findViewById(R.id.topBar)).getChildAt(Steps.CONTACT_US));
		assertTrue(current(bar) instanceof ContactUs && current(bar).findViewById(R.id.DemoActivityTextView01).isShown());
		assertFalse(links.getWindow().getDecorView().isShown());

		Steps.back(bar);
		bar = Steps.secondTab(Host.next(), Steps.CONTACT_US);
		Activity contactUs = current(bar);
		assertTrue(contactUs instanceof ContactUs && contactUs.findViewById(R.id.DemoActivityTextView01).isShown());
		assertEquals(string(R.string.contact_us) + "\n" + string(R.string.coming_soon), text(contactUs, R.id.DemoActivityTextView01));
		Steps.back(bar);
		assertTrue(bar.isFinishing());
		assertTrue(Host.next() instanceof HomeScreen);
	}

	/** With Quotes, Orders and Lists off: Home's second list and the tab bar hold Links and Contact Us only, Links first. */
	@Test
	public void withoutDocumentFeaturesLinksComesFirst() throws Exception {
		HomeScreen home = User.logIn("4455-3003");
		assertEquals(2, ((ListView) home.findViewById(R.id.choice_list2)).getCount());
		Activity bar = Steps.secondTab(home, 0);
		assertEquals(Links.class, current(bar).getClass());
		assertEquals(2, ((ViewGroup) bar.findViewById(R.id.topBar)).getChildCount());
	}
}
