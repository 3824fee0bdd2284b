/*
 * Shows the terms of use or the privacy policy as a list of HTML rows and records acceptance.
 * onCreate reads the re-attempt flag and wires the segmented tabs to setTerms and setPrivacy,
 * which both rebuild the list through reloadData. It also enables the accept button once the end
 * of the terms is visible. On a first attempt, accepting stores a UTC timestamp and opens
 * LoginScreen; the screen finishes in either case.
 */
package com.seldenix.mpfpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallebex.mpfp.custom.tab.SegmentedRadioGroup;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

public class TermsOfUseNew extends Activity {

	private ListView         listView;
	private Button           accept;
	private SegmentedRadioGroup radioGroup;
	private LinearLayout buttonsLayout;

	private MyAdapter        adapter;

	/**
	 * Chooses which array reloadData loads and how getView styles the rows. It starts true, so the
	 * terms show first.
	 */
	private boolean          isTerms       = true;
	/**
	 * Set from the EULA_REATTEMPT extra, which defaults to false when absent. When true, accepting
	 * only closes the screen and the key handlers swallow every key.
	 */
	private boolean          isReAttempt   = false;

	private String           url           = "English_Terms of use.htm";
	private String           policyUrl     = "English_Privacy.htm";

	private List<String>     list          = new ArrayList<String>();
	private int              mOffset       = 0;

	private Context          context;
	private DbWrapper        dbWrapper;

	private View.OnClickListener listener  = new View.OnClickListener() {

		                                       public void onClick(View v) {
			                                       switch (v.getId()) {
				                                       case R.id.btn_accept: {
					                                       if (!isReAttempt) {
						                                       Date date = new Date();
						                                       // The UTC zone is what makes the literal 'Z' in the
						                                       // pattern correct; without it the device's local
						                                       // time would be written with that suffix.
						                                       SimpleDateFormat dateFormat = new SimpleDateFormat(
								                                       "yyyy-MM-dd'T'HH:mm:ss'Z'");
						                                       dateFormat.setTimeZone(TimeZone
								                                       .getTimeZone("UTC"));
						                                       String timeStamp = dateFormat
								                                       .format(date);
						                                       // The timestamp is stored under EULA TIMESTAMP only
						                                       // if Utils.isValidString accepts it, but LoginScreen
						                                       // starts either way.
						                                       if (Utils
								                                       .isValidString(timeStamp)) {
							                                       dbWrapper.addSharedPref(
									                                       context,
									                                       "EULA TIMESTAMP",
									                                       timeStamp);
						                                       }

						                                       Intent i = new Intent(
								                                       context,
								                                       LoginScreen.class);
						                                       startActivity(i);
					                                       } // if (!isReAttempt) {
					                                       finish();
				                                       }
				                                       break;

				                                       default:
					                                       break;
			                                       }
		                                       }
	                                       };

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terms_of_use_new);

		context = this;
		dbWrapper = new DbWrapper();

		Intent intent = getIntent();
		if (intent != null) {
			isReAttempt = intent.getBooleanExtra("EULA_REATTEMPT", false);
		}

		listView = (ListView) findViewById(R.id.lv);
		accept = (Button) findViewById(R.id.btn_accept);
		radioGroup = (SegmentedRadioGroup) findViewById(R.id.radiogroup);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int i) {

				if(i==R.id.rb_terms){
					setTerms();
				}
				else if (i==R.id.rb_pri_policy){
					setPrivacy();
				}
			}
		});

		accept.setOnClickListener(listener);

		// Loads the first content directly. Neither setter touches the radio group, so the change
		// listener does not fire here.
		if (isTerms) {
			setTerms();
		} else {
			setPrivacy();
		}

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// The check below holds once the last row is visible. Example: with 20 rows and 5
			// visible, first index 15 gives 15+1+5 = 21 > 20, but index 14 gives 20 and fails. A
			// list shorter than the screen passes on its first layout. Only the terms tab enables
			// the button, and nothing here disables it again.
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// enable accepting once the end of the terms has been reached
				if (firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
					if (isTerms) {
						accept.setEnabled(true);
						accept.setBackgroundResource(R.drawable.model_child_item_button);
						accept.setTextColor(Color.BLACK);
					}
				} // if (firstVisibleItem + 1 + visibleItemCount >
			}
		});
	}

	/**
	 * Both setters set isTerms before calling reloadData, because reloadData and getView read it
	 * to choose the array and the row styling.
	 */
	private void setTerms() {
		isTerms = true;
			reloadData("");
	}

	private void setPrivacy() {
		isTerms = false;
			reloadData("");
	}

	private String readTxt(String fileName) {
		String file = null;
		try {
			
			final InputStream is = getAssets().open(fileName);
			file = IOUtils.toString(is);
		} catch (IOException io) {
			Utils.logE(io.toString());
			io.printStackTrace();
			file = null;
		}
		return file;
	}

	private void clearList() {
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<String>();
		}
	}

	private void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Refills the shared list from the chosen array and appends one empty row, which shows blank
	 * and becomes the last item the scroll check waits for. It then installs a new adapter on the
	 * list.
	 */
	private void reloadData(String searchString) {
		clearList();

		String[] arr;
		if(isTerms){
			arr = getResources().getStringArray(R.array.terms_array);
		}
		else{
			arr = getResources().getStringArray(R.array.privacy_policy);
		}

		for (String str : arr) {
			list.add(str);
		}

		list.add("");

		adapter = new MyAdapter(context, R.layout.lv_child, list);
		listView.setAdapter(adapter);
		refresh();
	}

	public class MyAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		private int            layoutId;
		private Typeface       typeface;

		@SuppressWarnings("static-access")
		public MyAdapter(Context context, int layoutId, List<String> list) {
			// Resource 0 is passed because getView inflates layoutId itself.
			super(context, 0, list);
			inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;

			typeface = Typeface.createFromAsset(context.getAssets(),
					"times.ttf");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view stores its TextView in a ViewHolder tag; a recycled view gets the
			// TextView back from that tag.
			if (convertView == null) {

				convertView = inflater.inflate(layoutId, parent, false);

				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.tv_val);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String s = getItem(position);
			if (s != null) {
				holder.tv.setText(Html.fromHtml(s));
				if (typeface != null) {
					holder.tv.setTypeface(typeface);
				}

				// Recycled views keep the colour and gravity an earlier row gave them, so each
				// branch sets them again. The terms give row 0 a special colour; the policy
				// centres rows 0 and 1.
				if (isTerms) {
					if (position == 0) {
						holder.tv.setTextColor(getResources().getColor(
								R.color.terms_color));
					} else {
						holder.tv.setTextColor(Color.BLACK);
					}
				} else {
					holder.tv.setTextColor(Color.BLACK);
					if (position == 0 || position == 1) {
						holder.tv.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
					} else {
						holder.tv.setGravity(Gravity.LEFT);
					}
				}

				// Runs after setText because it scans the text already in the view and turns
				// addresses, emails and phone numbers into links.
				Linkify.addLinks(holder.tv, Linkify.ALL);
			}
			return convertView;
		}
	} // public class MyAdapter extends ArrayAdapter<String> {

	public class ViewHolder {
		public TextView tv;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a re-attempt every key-down is consumed, and the back key-down is always consumed, so
		// the system's default back handling never runs.
		if (!isReAttempt && keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On a first attempt, back finishes the screen without storing a timestamp. On a
		// re-attempt every key-up is consumed, so back does nothing here.
		if (!isReAttempt) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: {
					onBack();
				}
				break;

				default:
					return super.onKeyUp(keyCode, event);
			}
		}
		return true;
	}

	private void onBack() {
		this.finish();
	}
}
