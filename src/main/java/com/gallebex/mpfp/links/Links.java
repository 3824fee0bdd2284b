package com.gallebex.mpfp.links;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.utils.MPFPGlobals;

/**
 * Screen that shows the links string and the coming-soon string together in a single text view.
 */
public class Links extends Activity {

	private Context mContext;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.tab_demo_activity);
		// populate your views with data here
		TextView textview = (TextView) findViewById(R.id.DemoActivityTextView01);
		/** Get all strings from resource **/
		Resources res = getResources();
		String links = res.getString(R.string.links);
		String cmingsoon = res.getString(R.string.coming_soon);
		textview.setText(links + "\n" + cmingsoon);
	}

	@Override
	protected void onPostResume() {
		// Cleared on every resume, so a true value of MPFPGlobals.isHomeToChangeTab set elsewhere
		// lasts only until this screen is shown again.
		MPFPGlobals.isHomeToChangeTab = false;
		super.onPostResume();
	}

	/** Returns to the home screen when the user presses the back button. */
	@Override
	public void onBackPressed() {
		// Back opens HomeScreen rather than the previous screen. CLEAR_TOP drops anything stacked
		// above an existing HomeScreen, and finish() removes this activity.
		Intent lObjHome = new Intent(mContext, HomeScreen.class);
		lObjHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(lObjHome);
		finish();
	}
}
