package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenix.mpfpt.host.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on the tabs of Home's first list, for the Supplies, Part Inquiry, Interchange
 * and GSA tests: open a tab, search, read the lists, swipe between pages.
 */
public final class FirstTabs {

	private FirstTabs() {
	}

	/** Logs in, taps Home list 1 row pos; returns the tab activity the tab bar hosts. */
	static Activity open(int pos, Class<? extends Activity> cls) throws Exception {
		return open(User.logIn("4455-1001"), pos, cls);
	}

	/** Taps Home list 1 row pos; returns the tab activity the tab bar hosts. */
	static Activity open(HomeScreen home, int pos, Class<? extends Activity> cls) throws Exception {
		User.tapRow((ListView) home.findViewById(R.id.choice_list1), pos);
		Activity bar = Host.next();
		return ((ActivityGroup) bar).getLocalActivityManager().getActivity(cls.getName());
	}

	/** Types into the search page and taps Go. */
	static void search(Activity tab, String value) {
		User.type(tab, R.id.inputtext01, value);
		User.tap(tab, R.id.gobutton_interchange);
	}

	/** Types into the search page and taps Go, leaving the search loading. */
	static void startSearch(Activity tab, String value) {
		User.type(tab, R.id.inputtext01, value);
		tab.findViewById(R.id.gobutton_interchange).performClick();
	}

	/** "part number (line)" of the rows the part list holds. */
	static List<String> rows(Activity tab) {
		ListView lv = tab.findViewById(R.id.parts_listview);
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			View row = ad.getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.partItem_partNumber_TextView)).getText().toString());
		}
		return out;
	}

	/** Texts of the rows of a list of commonlist_childview rows. */
	static List<String> labels(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.cl_Label)).getText().toString());
		}
		return out;
	}

	/** A quick horizontal swipe across the tab: right to left (forward) or left to right. */
	public static void swipe(Activity tab, boolean forward) {
		long t = SystemClock.uptimeMillis();
		float from = forward ? 700 : 300;
		float step = forward ? -100 : 100;
		tab.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		tab.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, from + step, 300, 0));
		tab.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, from + 2 * step, 300, 0));
		tab.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, from + 3 * step, 300, 0));
		Host.settle();
	}
}
