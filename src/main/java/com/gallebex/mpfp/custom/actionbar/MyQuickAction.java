package com.gallebex.mpfp.custom.actionbar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Popup with a quantity picker (MyActionItem) for a part in the cart, shown below the view it is
 * anchored to, e.g. the cart icon of a row. A tap outside or Back closes it; the item's buttons
 * close it themselves with dismiss().
 */
public class MyQuickAction {

	private final View anchor;
	private final LinearLayout container;
	private final PopupWindow window;

	public MyQuickAction(View anchor) {
		this.anchor = anchor;
		container = new LinearLayout(anchor.getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		window = QuickActionBar.createWindow(container);
	}

	public void addActionItem(MyActionItem item) {
		container.addView(item.getView(anchor.getContext(), container));
	}

	/**
	 * Popup animation: 0 none, any other value the platform's grow-in animation.
	 */
	public void setAnimStyle(int animStyle) {
		QuickActionBar.setAnimStyle(window, animStyle);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
