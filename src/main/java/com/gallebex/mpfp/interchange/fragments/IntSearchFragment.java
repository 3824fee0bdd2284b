package com.gallebex.mpfp.interchange.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.utils.MPFPGlobals;

/**
 * Entry screen for an interchange search. A value containing "*" opens screen 1 to pick among
 * matching options; any other value opens screen 2 directly.
 */
public class IntSearchFragment extends Fragment {
	private View parentView;
	private EditText inputValue;
	private Context mContext;
	private TextView text;
	private Button goButton;
	private InterchangeTab listener;

	public IntSearchFragment() {
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		mContext = a.getApplicationContext();
		// The host activity must implement InterchangeTab, or this cast throws ClassCastException
		// on attach.
		listener = (InterchangeTab) a;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_input, container, false);
		// Create Search View
		inputValue = (EditText) parentView.findViewById(R.id.inputtext01);
		// Display keyboard on load
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputValue, InputMethodManager.SHOW_IMPLICIT);
		inputValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action starts the search. Other actions return false, so the
				// default editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					go();
					handled = true;
				}
				return handled;
			}
		});

		inputValue.setHint(R.string.input_interchange);
		// Create Text View
		text = (TextView) parentView.findViewById(R.id.textView);
		text.setText(R.string.interchange_textview);

		// Create Interchange Button
		goButton = (Button) parentView.findViewById(R.id.gobutton_interchange);
		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go();
			}
		});

		return parentView;
	}

	// Stores the entered value and opens the matching interchange screen
	private void go() {
		// Empty input shows the prompt dialog instead of searching. Whitespace-only input counts
		// as non-empty.
		if (inputValue.getText().toString().length() != 0) {
			if (inputValue.getText().toString().contains("*")) {
				try {
					MPFPGlobals.isInterchangeBack = false;
					MPFPGlobals.selectedInterchangeValue = inputValue.getText()
							.toString();
					if (listener != null) {
						listener.show(1);
					}
				} catch (Exception e) {
					// Failures are not shown here; the text is only stored in lastErrMsg.
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			// not contains *

			else {
				try {
					if (MPFPGlobals.interchangeOptionList != null) {
						// Stale options and the previous selection are cleared so screen 2 works
						// from this value only.
						MPFPGlobals.interchangeOptionList.clear();
					}
					MPFPGlobals.isInterchangeBack = false;
					MPFPGlobals.selectedInterchangeValue = inputValue.getText()
							.toString();
					MPFPGlobals.selectedIntrchngOption = null;

					if (listener != null) {
						listener.show(2);
					}

				} catch (Exception e) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			// Reached by both branches, so the keyboard closes whenever a search starts.
			MPFPGlobals.dismissKeyboard(inputValue);
		} else {
			ShowError();
		}
	}

	private void ShowError() {
		String intPrompt = getResources().getString(
				R.string.interchange_textview);
		AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		// Not cancelable, so only the OK button closes the dialog.
		errorDlg.setCancelable(false);

		errorDlg.setMessage(intPrompt);
		errorDlg.setButton(getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}

	@Override
	public void onPause() {
		// Closes the keyboard before the fragment pauses so it does not stay open over the next
		// screen.
		MPFPGlobals.dismissKeyboard(inputValue);
		super.onPause();
	}
}
