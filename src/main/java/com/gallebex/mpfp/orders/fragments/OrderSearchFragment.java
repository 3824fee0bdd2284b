/*
 * Collects an order search term and hands it to the host activity, which must be an OrdersTab
 * because onAttach casts it. The keyboard's Done action and the go button both run go(). go()
 * stores the text in the shared MPFPGlobals.orderSearchText, hides the keyboard, and calls show(0)
 * on the host. The keyboard is also dismissed whenever the fragment pauses.
 */
package com.gallebex.mpfp.orders.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import com.gallebex.mpfp.utils.MPFPGlobals;

public class OrderSearchFragment extends Fragment{
	private Context mContext;
	private EditText inputValue;
	private TextView text;
	private Button goButton;
	private OrdersTab listener;
	private View parentView;

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity.getApplicationContext();
        // The cast throws ClassCastException when the host activity is not an OrdersTab, so this
        // fragment can only be attached to such an activity.
        listener = (OrdersTab) activity;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_input, container, false);
		
		inputValue = (EditText) parentView.findViewById(R.id.inputtext01);
		inputValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done action is consumed. Returning false for any other action leaves it
				// to the default editor handling.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					go();
					handled = true;
				}
				return handled;
			}
		});
		
		inputValue.setHint(R.string.orders);
		
		text = (TextView) parentView.findViewById(R.id.textView);
		text.setText(R.string.please_enter_value);
		
		goButton = (Button) parentView.findViewById(R.id.gobutton_interchange);
		goButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				go();
			}
		});
		
		return parentView;
	}
	
	private void go(){
		// The text is stored before show(0) runs, so whatever the host shows next can read the
		// search term from the global.
		MPFPGlobals.orderSearchText = inputValue.getText().toString();
		MPFPGlobals.dismissKeyboard(inputValue);
		if(listener != null){
			listener.show(0);
		}
	}

	@Override
	public void onPause() {
		// Hides the keyboard before pausing so it does not stay open over the next screen.
		MPFPGlobals.dismissKeyboard(inputValue);
		super.onPause();
	}
}
