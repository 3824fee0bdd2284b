package com.gallebex.mpfp.custom.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gallebex.mpfp.custom.numberpicker.NumberPicker;
import com.seldenix.mpfpt.R;

/**
 * The quantity item of a MyQuickAction (layout number_picker_pref): a remove button, the number
 * picker (R.id.pref_num_picker) and the add-to-cart button titled "Add to Cart" or "Edit". The
 * picker and both buttons share one parent, so a button's listener finds the picker through
 * ((View) button.getParent()).findViewById(R.id.pref_num_picker).
 */
public class MyActionItem {

	private String number;
	private String addtocartTitle;
	private Drawable icon;
	private View.OnClickListener addToCartListener;
	private View.OnClickListener removeItemInCartListener;

	public MyActionItem() {
	}

	/** Quantity the picker starts at, as the row shows it. */
	public void setNumber(String number) {
		this.number = number;
	}

	public void setAddtocartTitle(String addtocartTitle) {
		this.addtocartTitle = addtocartTitle;
	}

	/** Icon shown on the add-to-cart button; null for none. */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setAddToCartListener(View.OnClickListener addToCartListener) {
		this.addToCartListener = addToCartListener;
	}

	public void setRemoveItemInCartListener(View.OnClickListener removeItemInCartListener) {
		this.removeItemInCartListener = removeItemInCartListener;
	}

	View getView(Context context, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.number_picker_pref, parent, false);
		NumberPicker picker = (NumberPicker) view.findViewById(R.id.pref_num_picker);
		try {
			picker.setNumber(Integer.parseInt(number.trim()));
		} catch (NumberFormatException e) {
			// The row shows no number: the picker starts at 1.
		}
		Button addToCart = (Button) view.findViewById(R.id.pref_addtocart);
		addToCart.setText(addtocartTitle);
		addToCart.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		addToCart.setOnClickListener(addToCartListener);
		Button remove = (Button) view.findViewById(R.id.pref_remove);
		remove.setOnClickListener(removeItemInCartListener);
		return view;
	}
}
