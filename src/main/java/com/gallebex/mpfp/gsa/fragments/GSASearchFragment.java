/*
 * Collects a search term and hands it to the hosting GSATab. Pressing the Go button or the
 * keyboard's Done action both call go(). go() rejects blank input with a non-cancelable alert.
 * Otherwise it stores the text in MPFPGlobals.gsaSearchText and calls the host's show(1). The host
 * reference is only set in onAttach, so go() does nothing beyond storing the text and hiding the
 * keyboard until the fragment is attached.
 */
package com.gallebex.mpfp.gsa.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class GSASearchFragment extends Fragment
{
	private Context mContext;
	private EditText inputValue;
	private TextView text;
	private Button goButton;
	private GSATab listener;
	private View parentView;

	public GSASearchFragment()
	{

	}

	/**
	 * Keeps the application context and casts the host to GSATab; a host of any other type makes
	 * the cast throw ClassCastException, so this fragment only works inside GSATab.
	 */
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (GSATab) activity;
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		parentView = inflater.inflate(R.layout.search_input, container, false);
		inputValue = (EditText) parentView.findViewById(R.id.inputtext01);
		// Only the Done action of the soft keyboard runs a search; other actions return false and
		// are left to the default handling.
		inputValue.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) 
				{
					go();
					handled = true;
				}
				return handled;
			}
		});
		inputValue.setHint(R.string.search);
		inputValue.addTextChangedListener(twUncheckSavedPass);
		text = (TextView) parentView.findViewById(R.id.textView);
		text.setText(R.string.please_enter_value);
		goButton = (Button) parentView.findViewById(R.id.gobutton_interchange);
		goButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {
				go();
			}
		});
		MPFPGlobals.dismissKeyboard(inputValue);
		return parentView;
	}

	/** Text Watcher for the search input, logs the entered text as it changes */
	TextWatcher twUncheckSavedPass = new TextWatcher() 
	{
		public void onTextChanged(CharSequence s, int start, int before,
				int count) 
				{
			Log.d("TEST", "Text is: " + s.toString());
				}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
				{
				}

		public void afterTextChanged(Editable s) 
		{

		}
	};

	/**
	 * go() - This method is called whenever user clicks the go button or presses done.
	 * It validates the entered text and, if it is not empty, stores it and
	 * asks the GSATab listener to show the part list.
	 *  
	 *	@see GSATab#show(int)
	 *	@see MPFPGlobals#dismissKeyboard(EditText)
	 */
	private void go() 
	{
		// Whitespace-only input such as "   " trims to length 0 and gets the error dialog;
		// accepted text is stored untrimmed, so "  abc " is saved with its spaces.
		if (inputValue.getText().toString().trim().length() == 0) 
		{
			ShowError();
		} 
		else 
		{
			MPFPGlobals.gsaSearchText = inputValue.getText().toString();
			MPFPGlobals.dismissKeyboard(inputValue);
			// show(1) makes GSATab load the part-list fragment and flip the ViewFlipper forward;
			// listener stays null until onAttach has run.
			if (null != listener)
			{
				listener.show(1);
			}
		}
	}

	/** ShowError - This method is used to display alert dialog to ask entering Input value. */
	private void ShowError() 
	{
		Resources res = getResources();
		String intPrompt = res.getString(R.string.please_enter_value);
		String okMsg = res.getString(R.string.ok_btn);

		// Uses the activity rather than the stored application context, as an alert dialog needs
		// an activity window; with setCancelable(false) only the OK button, which cancels the
		// dialog, closes it.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		final AlertDialog errorDlg = alert.create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		errorDlg.setMessage(intPrompt);
		errorDlg.setButton(okMsg, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}
	@Override
	public void onPause() 
	{
		// Hides the keyboard before the fragment leaves the foreground so it does not stay over
		// the next screen.
		MPFPGlobals.dismissKeyboard(inputValue);
		super.onPause();
	}
}
