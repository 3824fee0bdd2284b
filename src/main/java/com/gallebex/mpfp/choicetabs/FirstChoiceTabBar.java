package com.gallebex.mpfp.choicetabs;

import com.gallebex.mpfp.gsa.fragments.GSATab;
import com.gallebex.mpfp.hp.fragments.HardPartTab;
import com.gallebex.mpfp.interchange.fragments.InterchangeTab;
import com.gallebex.mpfp.partinq.fragments.PartInquiryTab;
import com.gallebex.mpfp.sat.fragments.SuppliesTab;
import com.gallebex.mpfp.utils.MPFPGlobals;
import com.seldenix.mpfpt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar of Home's first list: Hard Parts, Supplies, Part Inquiry, Interchange and GSA (tab ids
 * 1 to 5, as FooterFragment maps them). It opens on MPFPGlobals.selectedTabIdGroup1 and keeps
 * selectedTabIdGroup1 and selectedTabId at the tab showing. The part lists reach it through their
 * tab activity's getParent() to refresh the cart total.
 */
public class FirstChoiceTabBar extends ChoiceTabBar {

	@Override
	List<Tab> getTabs() {
		List<Tab> tabs = new ArrayList<Tab>();
		tabs.add(new Tab(R.string.hard_part, R.drawable.hardpart_icon_blue, HardPartTab.class));
		tabs.add(new Tab(R.string.sat, R.drawable.supplies_accessories_icon_blue, SuppliesTab.class));
		tabs.add(new Tab(R.string.part_inquiry, R.drawable.partinquiry_icon_blue1, PartInquiryTab.class));
		tabs.add(new Tab(R.string.interchange, R.drawable.interchange_icon_blue, InterchangeTab.class));
		tabs.add(new Tab(R.string.gsa_search, R.drawable.gsa_icon_blue, GSATab.class));
		return tabs;
	}

	@Override
	int getSelectedPosition() {
		return MPFPGlobals.selectedTabIdGroup1;
	}

	@Override
	void onTabShown(int position) {
		MPFPGlobals.selectedTabIdGroup1 = position;
		MPFPGlobals.selectedTabId = position;
	}
}
