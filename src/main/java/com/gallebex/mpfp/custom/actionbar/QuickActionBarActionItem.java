package com.gallebex.mpfp.custom.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.mpfpt.R;

/**
 * One action of a QuickActionBar: an icon above a title; a tap runs its OnClickListener.
 */
public class QuickActionBarActionItem {

	private String title;
	private Drawable icon;
	private View.OnClickListener onClickListener;

	public QuickActionBarActionItem() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * The item's view (layout quickaction_action_item) for the bar's row.
	 */
	View getView(Context context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.quickaction_action_item, parent, false);
		ImageView iconView = (ImageView) view.findViewById(R.id.icon);
		if (icon != null) {
			// A drawable draws in one view only, and the lists pass the row's own part image:
			// the bar shows a copy of it.
			Drawable.ConstantState state = icon.getConstantState();
			iconView.setImageDrawable(state != null ? state.newDrawable(context.getResources()) : icon);
		} else {
			iconView.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.title)).setText(title);
		view.setOnClickListener(onClickListener);
		return view;
	}
}
