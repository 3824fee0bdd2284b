package com.gallebex.mpfp.choicetabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.seldenix.mpfpt.FooterFragment;
import com.seldenix.mpfpt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the two tab bars Home opens (layout customtabbar): a row of tab buttons, the
 * tab activity showing, and the cart footer. The tab activities run inside this activity through
 * its LocalActivityManager, so their getParent() is the tab bar. A tab activity is started the
 * first time its tab is shown and kept while the tab bar lives; showing it again resumes it.
 */
abstract class ChoiceTabBar extends ActivityGroup {

	/**
	 * One tab: its title and icon, and the activity it hosts (null: the tab has no screen).
	 */
	static final class Tab {
		final int titleId;
		final int iconId;
		final Class<? extends Activity> activityClass;

		Tab(int titleId, int iconId, Class<? extends Activity> activityClass) {
			this.titleId = titleId;
			this.iconId = iconId;
			this.activityClass = activityClass;
		}
	}

	private List<Tab> tabs;
	private final List<Button> tabButtons = new ArrayList<Button>();
	private FrameLayout contentView;
	/** Index of the tab marked as selected, -1 before the first. */
	private int selected = -1;

	/** The tabs, in the order of Home's list. */
	abstract List<Tab> getTabs();

	/** One-based position of the tab chosen on Home. */
	abstract int getSelectedPosition();

	/** Records in MPFPGlobals that the tab at this one-based position is now selected. */
	abstract void onTabShown(int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customtabbar);
		contentView = (FrameLayout) findViewById(R.id.contentViewLayout);
		LinearLayout topBar = (LinearLayout) findViewById(R.id.topBar);
		tabs = getTabs();
		for (int i = 0; i < tabs.size(); i++) {
			Button button = createTabButton(tabs.get(i), i);
			tabButtons.add(button);
			topBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}

		// The footer's arrows step to the previous and next tab.
		FooterFragment footer = (FooterFragment) getFragmentManager().findFragmentById(R.id.mycart_footer_fragment);
		footer.prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(selected - 1);
			}
		});
		footer.next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(selected + 1);
			}
		});

		int position = getSelectedPosition();
		showTab((position >= 1 && position <= tabs.size()) ? position - 1 : 0);
	}

	/**
	 * Shows the footer's cart item count and subtotal for the current cart.
	 */
	public void refreshTotal() {
		FooterFragment footer = (FooterFragment) getFragmentManager().findFragmentById(R.id.mycart_footer_fragment);
		footer.setTotal();
	}

	/**
	 * Shows the tab at index. A tab without a screen shows nothing: chosen first it leaves the
	 * content empty, chosen later the tab showing stays.
	 */
	private void showTab(int index) {
		if (index < 0 || index >= tabs.size() || index == selected) {
			return;
		}
		Tab tab = tabs.get(index);
		if (tab.activityClass != null) {
			Window window = getLocalActivityManager().startActivity(tab.activityClass.getName(),
					new Intent(this, tab.activityClass));
			View decor = window.getDecorView();
			contentView.removeAllViews();
			contentView.addView(decor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Keys reach the tab activity through the focus in its window (as in a TabHost).
			decor.setFocusableInTouchMode(true);
			((ViewGroup) decor).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			decor.requestFocus();
		} else if (selected != -1) {
			return;
		}
		selected = index;
		for (int i = 0; i < tabButtons.size(); i++) {
			tabButtons.get(i).setSelected(i == index);
		}
		onTabShown(index + 1);
	}

	/**
	 * Keys go to the focused view, which is normally inside the tab activity's window. While no
	 * view of the tab bar has the focus, the tab activity showing gets them first all the same.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current != null && getWindow().getDecorView().findFocus() == null
				&& current.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Back that reaches the tab bar itself goes to the tab activity showing as a Back key, since
	 * the tab activities handle Back themselves (they return to Home). With no tab activity
	 * showing, the tab bar closes.
	 */
	@Override
	public void onBackPressed() {
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current == null) {
			super.onBackPressed();
			return;
		}
		long now = SystemClock.uptimeMillis();
		current.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		current.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}

	private Button createTabButton(Tab tab, final int index) {
		Button button = new Button(this);
		// Tabs are touched, never focused: the focus, and with it the keys, stay in the tab
		// activity's window.
		button.setFocusable(false);
		button.setText(tab.titleId);
		button.setCompoundDrawablesWithIntrinsicBounds(0, tab.iconId, 0, 0);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.rgb(0xBF, 0xD9, 0xF2)));
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.rgb(0xDD, 0xE9, 0xF5)));
		background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
		button.setBackgroundDrawable(background);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(index);
			}
		});
		return button;
	}
}
