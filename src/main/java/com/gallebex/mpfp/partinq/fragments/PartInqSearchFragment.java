/*
 * Search page for a part inquiry. When the keyboard's Done action or the go button fires, it
 * stores the typed string and the parts basket that Utils builds from it in MPFPGlobals. It then
 * asks the hosting PartInquiryTab to show position 1. Empty input shows a modal error dialog
 * instead. The keyboard is dismissed on view creation, after a search and on pause.
 */
package com.gallebex.mpfp.partinq.fragments;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class PartInqSearchFragment extends Fragment {
	private Context mContext;
	private EditText inputValue;
	private View parentView;
	private Button goButton;
	private PartInquiryTab listener;
	private TextView text;

	/**
	 * Keeps the application context and the host activity as the listener. The cast throws
	 * ClassCastException if the fragment is attached to any activity other than PartInquiryTab.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity.getApplicationContext();
		listener = (PartInquiryTab) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_input, container, false);
		inputValue = (EditText) parentView.findViewById(R.id.inputtext01);
		// Only IME_ACTION_DONE starts the search and is reported as handled. Other editor actions
		// return false so the default handling still runs.
		inputValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					go();
					handled = true;
				}
				return handled;
			}
		});
		inputValue.setHint(R.string.input_partinquiry);
		
		text = (TextView) parentView.findViewById(R.id.textView);
		text.setText(R.string.part_inquiry_textview);

		goButton = (Button) parentView.findViewById(R.id.gobutton_interchange);
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go();
			}
		});

		MPFPGlobals.dismissKeyboard(inputValue);
		
		return parentView;
	}

	/**
	 * Shared by the Done action and the go button. The globals are written before
	 * listener.show(1), so the host reads the new search value and basket when it switches pages.
	 */
	private void go() {
		// Only a zero-length string counts as empty, so input made only of spaces is still
		// searched.
		if (inputValue.getText().toString().length() != 0) {
			MPFPGlobals.isPartInquiryBack = false;
			MPFPGlobals.selectedPartInquiryValue = inputValue.getText().toString();
			MPFPGlobals.selectedPartInquiryList = Utils.getPartsBasketFromSearchString(MPFPGlobals.selectedPartInquiryValue);
			
			MPFPGlobals.dismissKeyboard(inputValue);

			// listener is assigned in onAttach, so this check covers a call made before the
			// fragment is attached.
			if (listener != null) {
				listener.show(1);
			}
		} else {
			ShowError();
		}
	}

	/**
	 * The dialog is not cancelable, so only OK closes it. Its message reuses the prompt string
	 * shown above the input field.
	 */
	private void ShowError() {
		final AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		errorDlg.setMessage(getString(R.string.part_inquiry_textview));
		errorDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}

	/**
	 * Closes the soft keyboard while the fragment leaves the foreground.
	 */
	public void onPause() {
		MPFPGlobals.dismissKeyboard(inputValue);
		super.onPause();
	}
}
