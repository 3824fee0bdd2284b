/*
 * Shows a single input box for a quote search. Pressing the Go button, or the editor action
 * checked below, saves the typed text to MPFPGlobals.quoteSearchText, hides the keyboard and asks
 * the hosting QuotesTab to show its view 0.
 */
package com.gallebex.mpfp.quotes.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class QuoteSearchFragment extends Fragment {

	private QuotesTab listener;

	private Context mContext;
	private EditText inputValue;
	private TextView text;
	private Button goButton;
	private View parentView;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		// The host activity must be a QuotesTab, otherwise the cast throws ClassCastException on
		// attach.
		listener = (QuotesTab) activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.search_input, container, false);
		inputValue = (EditText) parentView.findViewById(R.id.inputtext01);
		inputValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // Only this editor action runs the search, and returning true consumes it;
                        // any other action is left to the default handling.
                        if (actionId == 6) {
                            go();
                            return true;
                        }
                        return false;
                    }
                });
                
		inputValue.setHint(R.string.quotes);

		text = (TextView) parentView.findViewById(R.id.textView);
		text.setText(R.string.please_enter_value);

		goButton = (Button) parentView.findViewById(R.id.gobutton_interchange);
		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				go();
			}
		});
		
		// Panning the window keeps the input box visible when the soft keyboard opens.
		getActivity()
                .getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		return parentView;
	}
	
	

	private void go() {
		// The text is stored before the host is told to switch, so anything reading
		// quoteSearchText after show(0) sees the new value.
		MPFPGlobals.quoteSearchText = inputValue.getText().toString();
		
		MPFPGlobals.dismissKeyboard(inputValue);
		if (listener != null)
        {
            listener.show(0);
        }
		
	}

	@Override
	public void onPause() {
		// Hides the keyboard so it does not stay open after the fragment leaves the screen.
		MPFPGlobals.dismissKeyboard(inputValue);
		super.onPause();
	}

}
