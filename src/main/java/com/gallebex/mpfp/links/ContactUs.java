package com.gallebex.mpfp.links;

import android.os.Bundle;
import android.widget.TextView;

import com.seldenix.mpfpt.R;

/**
 * Screen of the Contact Us tab, in the form of Links (whose Back returns to the home screen): the
 * contact us string and the coming-soon string together in a single text view.
 */
public class ContactUs extends Links {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textview = (TextView) findViewById(R.id.DemoActivityTextView01);
		textview.setText(getString(R.string.contact_us) + "\n" + getString(R.string.coming_soon));
	}
}
