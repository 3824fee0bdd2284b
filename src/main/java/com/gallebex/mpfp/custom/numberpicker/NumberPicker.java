package com.gallebex.mpfp.custom.numberpicker;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Quantity picker: a "-" button, the number (which can also be typed) and a "+" button. The number
 * stays between 1 and 9999.
 */
public class NumberPicker extends LinearLayout {

	private static final int MIN_NUMBER = 1;
	private static final int MAX_NUMBER = 9999;

	private final EditText input;
	/** Last valid number; getNumber falls back to it while the typed text is not a number. */
	private int number = MIN_NUMBER;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		Button decrement = new Button(context);
		decrement.setText("-");
		decrement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNumber(getNumber() - 1);
			}
		});

		input = new EditText(context);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setGravity(Gravity.CENTER);
		input.setMinEms(3);

		Button increment = new Button(context);
		increment.setText("+");
		increment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNumber(getNumber() + 1);
			}
		});

		addView(decrement);
		addView(input);
		addView(increment);
		setNumber(MIN_NUMBER);
	}

	/**
	 * The number shown, kept within 1 to 9999. Text that is not a number gives the last valid one.
	 */
	public int getNumber() {
		try {
			number = limit(Integer.parseInt(input.getText().toString().trim()));
		} catch (NumberFormatException e) {
			// Empty or too long: the last valid number stays.
		}
		return number;
	}

	public void setNumber(int value) {
		number = limit(value);
		input.setText(String.valueOf(number));
	}

	private static int limit(int value) {
		return Math.max(MIN_NUMBER, Math.min(MAX_NUMBER, value));
	}
}
