package com.gallebex.mpfp.custom.actionbar;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.seldenix.mpfpt.R;

/**
 * Popup bar of actions (icon and title each) shown below the view it is anchored to, e.g. a part
 * row. A tap outside or Back closes it; the actions close it themselves with dismiss().
 */
public class QuickActionBar {

	private final View anchor;
	private final ViewGroup tracks;
	private final PopupWindow window;

	public QuickActionBar(View anchor) {
		this.anchor = anchor;
		View root = LayoutInflater.from(anchor.getContext()).inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		window = createWindow(root);
	}

	public void addActionItem(QuickActionBarActionItem item) {
		tracks.addView(item.getView(anchor.getContext(), tracks));
	}

	/**
	 * Popup animation: 0 none, any other value the platform's grow-in animation.
	 */
	public void setAnimStyle(int animStyle) {
		setAnimStyle(window, animStyle);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}

	/**
	 * A focusable popup (Back and taps outside close it) around content, which gets a framed
	 * background in its theme's background colour (the colour its texts are made for).
	 */
	static PopupWindow createWindow(View content) {
		float density = content.getResources().getDisplayMetrics().density;
		TypedArray colors = content.getContext().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
		int background = colors.getColor(0, Color.WHITE);
		colors.recycle();
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(background);
		frame.setStroke(Math.max(1, (int) density), Color.GRAY);
		frame.setCornerRadius(6 * density);
		content.setBackgroundDrawable(frame);

		PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
		return window;
	}

	static void setAnimStyle(PopupWindow window, int animStyle) {
		window.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);
	}
}
