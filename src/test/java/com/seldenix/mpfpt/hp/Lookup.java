package com.seldenix.mpfpt.hp;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallebex.mpfp.hp.fragments.HardPartTab;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import java.util.ArrayList;
import java.util.List;

/** The user's steps through the Hard Parts tab, for the hard-part tests. */
final class Lookup {

	private Lookup() {
	}

	/** Home -> Hard Parts row -> FirstChoiceTabBar; its HardPartTab. */
	static HardPartTab open(HomeScreen home) throws Exception {
		User.tapRow((ListView) home.findViewById(R.id.choice_list1), 0);
		return tab(Host.next());
	}

	/** Home -> "Recent navs" on the Hard Parts row: the HardPartTab on the history page. */
	static HardPartTab recentNavs(HomeScreen home) throws Exception {
		ListView list = home.findViewById(R.id.choice_list1);
		shadowOf(list).populateItems();
		User.tap(list.getChildAt(0).findViewById(R.id.btn_recent_navs));
		return tab(Host.next());
	}

	static HardPartTab tab(android.app.Activity bar) {
		return (HardPartTab) ((ActivityGroup) bar).getLocalActivityManager().getActivity(HardPartTab.class.getName());
	}

	/** The view of the page fragment with this id (year_fragment, group_fragment, pl_fragment...). */
	static View page(HardPartTab tab, int fragmentId) {
		return tab.getFragmentManager().findFragmentById(fragmentId).getView();
	}

	static View view(HardPartTab tab, int fragmentId, int id) {
		return page(tab, fragmentId).findViewById(id);
	}

	/** Taps the row that shows this text (a group's or a child's row in an expandable list too). */
	static void tapText(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && shows(row, text)) {
				User.tapRow(list, i);
				return;
			}
		}
		throw new AssertionError(text + " is not in the list: " + texts(list));
	}

	/** The first text of each row (a group title, a child label...). */
	static List<String> texts(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(row == null ? null : first(row));
		}
		return out;
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView) {
			return text.equals(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String first(View v) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = first(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	/** Year, make, model on the YMME page (a single engine is taken by the app itself). */
	static void vehicle(HardPartTab tab, String year, String make, String model) {
		tapText((AdapterView<?>) view(tab, R.id.year_fragment, R.id.year_GridView), year);
		tapText((AdapterView<?>) view(tab, R.id.make_fragment, R.id.make_listview), make);
		tapText((AdapterView<?>) view(tab, R.id.model_fragment, R.id.model_el_ListView), model);
	}

	/** Ticks these categories and goes on to the groups. */
	static void categories(HardPartTab tab, String... names) {
		for (String n : names) {
			tapText((AdapterView<?>) view(tab, R.id.category_fragment, R.id.cat_listView), n);
		}
		User.tap(view(tab, R.id.category_fragment, R.id.mul_cat_gonext));
	}

	/** Ticks these rows (a group header ticks all its children) of the group or segment page. */
	static void tick(HardPartTab tab, int fragmentId, String... names) {
		for (String n : names) {
			tapText((AdapterView<?>) view(tab, fragmentId, R.id.group_explist), n);
		}
	}

	/** Answers the specific condition in this row with the option of this text. */
	static void answer(HardPartTab tab, int row, String option) {
		ListView conds = (ListView) view(tab, R.id.spec_conds_fragment, R.id.Specific_ConditionsListView);
		shadowOf(conds).populateItems();
		ViewGroup group = conds.getChildAt(row).findViewById(R.id.specific_conditions_RadioGroup);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (shows(group.getChildAt(i), option) && group.getChildAt(i) instanceof android.widget.RadioButton) {
				User.tap(group.getChildAt(i));
				return;
			}
		}
		throw new AssertionError(option + " is no option of row " + row);
	}

	/** The part list's rows as laid out on the screen (the footer left out). */
	static ListView partList(HardPartTab tab) {
		ListView lv = (ListView) view(tab, R.id.pl_fragment, R.id.parts_listview);
		shadowOf(lv).populateItems();
		return lv;
	}

	/** Part number and line code of each row of the part list. */
	static List<String> partNumbers(HardPartTab tab) {
		ListView lv = partList(tab);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.partItem_partNumber_TextView)).getText().toString());
		}
		return out;
	}
}
