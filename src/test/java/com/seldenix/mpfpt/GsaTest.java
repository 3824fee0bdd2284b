/*
 * Robolectric tests that drive the GSA tab through the FirstTabs helpers, User actions and Host,
 * then check the static GSATab.viewFlipper page, the alerts and the part rows. As the assertions
 * read them, displayed child 0 is the search page and 1 the part list. Each test opens the tab
 * from Home list 1 row 4; the first test changes Home's page-size setting before it opens the tab.
 */
package com.seldenix.mpfpt;

import static com.seldenix.mpfpt.FirstTabs.rows;
import static com.seldenix.mpfpt.FirstTabs.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.gallebex.mpfp.gsa.fragments.GSATab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** GSA: Home -> GSA -> free text -> the matching parts, page by page; blank, unmatched, cancelled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GsaTest {

	private GSATab tab;

	/**
	 * Row 4 of Home's first list is the GSA tab; the cast relies on the tab bar hosting a GSATab
	 * under its class name.
	 */
	private void open() throws Exception {
		tab = (GSATab) FirstTabs.open(4, GSATab.class);
	}

	@Test
	public void textListsTheMatchingPartsPageByPage() throws Exception {
		HomeScreen home = User.logIn("4455-1001");
		// Home's settings (on the Contact us row): 10 parts a page.
		ListView list2 = home.findViewById(R.id.choice_list2);
		// Clicks each settings button that is visible in list 2 rather than fixing which row
		// carries it.
		for (int i = 0; i < list2.getAdapter().getCount(); i++) {
			View settings = list2.getAdapter().getView(i, null, list2).findViewById(R.id.settings_btn);
			if (settings.getVisibility() == View.VISIBLE) {
				settings.performClick();
			}
		}
		// Picks 10 parts a page and confirms before the tab opens, so 11 matches need a second
		// page.
		User.dialog().findViewById(R.id.rb_10).performClick();
		User.answer(DialogInterface.BUTTON_POSITIVE);
		tab = (GSATab) FirstTabs.open(home, 4, GSATab.class);
		// 11 parts match, more than a page holds: the second page comes as the list shows.
		search(tab, "brake");
		assertEquals(1, GSATab.viewFlipper.getDisplayedChild());
		assertEquals(Arrays.asList("SW-1011C (STW)", "SW-1011M (STW)", "SW-1012C (STW)", "AC-2011 (ACM)", "SW-2021 (STW)",
				"SW-2022 (STW)", "AC-2025 (ACM)", "AC-BH1 (ACM)", "AC-BH2 (ACM)", "LB-DOT4 (LBX)", "AC-DOT3 (ACM)"), rows(tab));
		// With all 11 rows loaded, the list keeps no footer view.
		assertEquals(0, ((ListView) tab.findViewById(R.id.parts_listview)).getFooterViewsCount());
	}

	@Test
	public void blankTextIsRefusedAndUnmatchedTextFindsNoParts() throws Exception {
		open();
		// Whitespace-only text counts as blank, so the please-enter-value alert shows and the
		// search page stays.
		search(tab, "   ");
		assertEquals(tab.getString(R.string.please_enter_value), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, GSATab.viewFlipper.getDisplayedChild());

		// Text that matches nothing gives the no-parts alert and also stays on page 0.
		search(tab, "hovercraft");
		assertEquals(tab.getString(R.string.no_parts_found), User.alert());
		User.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, GSATab.viewFlipper.getDisplayedChild());
	}

	@Test
	public void cancelledSearchReturnsToTheSearchAndDropsItsPage() throws Exception {
		open();
		// startSearch clicks Go directly, so the positive answer goes to the dialog the loading
		// search shows, which cancels it.
		FirstTabs.startSearch(tab, "brake");
		User.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, GSATab.viewFlipper.getDisplayedChild());
		assertNull(User.dialog());
		// After the cancel, a forward swipe must not reach a results page, and the list holds no
		// rows.
		FirstTabs.swipe(tab, true);
		assertEquals(0, GSATab.viewFlipper.getDisplayedChild());
		assertEquals(Collections.emptyList(), rows(tab));
	}
}
