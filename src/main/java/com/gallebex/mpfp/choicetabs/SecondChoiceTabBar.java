package com.gallebex.mpfp.choicetabs;

import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.links.ContactUs;
import com.gallebex.mpfp.links.Links;
import com.gallebex.mpfp.lists.fragments.ListsTab;
import com.gallebex.mpfp.orders.fragments.OrdersTab;
import com.gallebex.mpfp.quotes.fragments.QuotesTab;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar of Home's second list: Quotes, Orders and Lists (each only while its Globals.allowDOD*
 * flag is on), Links and Contact Us, in the order of Home's list, so a position means the same
 * tab in both. It opens on MPFPGlobals.selectedTabIdGroup2 and keeps it at the tab showing.
 * The Quotes and Lists part lists reach it through their tab activity's
 * getParent() to refresh the cart total.
 */
public class SecondChoiceTabBar extends ChoiceTabBar {

	@Override
	List<Tab> getTabs() {
		List<Tab> tabs = new ArrayList<Tab>();
		if (Globals.allowDODQuotes) {
			tabs.add(new Tab(R.string.quotes, R.drawable.quotes_icon_blue, QuotesTab.class));
		}
		if (Globals.allowDODOrders) {
			tabs.add(new Tab(R.string.orders, R.drawable.orders_icon_blue1, OrdersTab.class));
		}
		if (Globals.allowDODLists) {
			tabs.add(new Tab(R.string.lists, R.drawable.lists_icon_blue, ListsTab.class));
		}
		tabs.add(new Tab(R.string.links, R.drawable.links_icon_blue, Links.class));
		tabs.add(new Tab(R.string.contact_us, R.drawable.contact_us_icon_blue, ContactUs.class));
		return tabs;
	}

	@Override
	int getSelectedPosition() {
		return MPFPGlobals.selectedTabIdGroup2;
	}

	@Override
	void onTabShown(int position) {
		MPFPGlobals.selectedTabIdGroup2 = position;
	}
}
