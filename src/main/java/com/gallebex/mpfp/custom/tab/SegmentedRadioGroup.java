package com.gallebex.mpfp.custom.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup drawn as a segmented control: its RadioButtons sit side by side as joined segments
 * without radio marks, the outer corners of the first and last segment rounded and the checked
 * segment filled. Checking works as in any RadioGroup.
 */
public class SegmentedRadioGroup extends RadioGroup {

	private static final int SEGMENT_COLOR = Color.rgb(0x1F, 0x6F, 0xB5);
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	public SegmentedRadioGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		updateSegments();
	}

	/**
	 * Gives every RadioButton the look of its place in the row.
	 */
	private void updateSegments() {
		float density = getResources().getDisplayMetrics().density;
		float radius = 6 * density;
		int padH = (int) (12 * density);
		int padV = (int) (6 * density);
		ColorStateList textColors = new ColorStateList(new int[][] { CHECKED_STATE, new int[0] },
				new int[] { Color.WHITE, SEGMENT_COLOR });
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			float left = (i == 0) ? radius : 0;
			float right = (i == count - 1) ? radius : 0;
			float[] radii = { left, left, right, right, right, right, left, left };
			StateListDrawable background = new StateListDrawable();
			background.addState(CHECKED_STATE, segment(radii, SEGMENT_COLOR, density));
			background.addState(new int[0], segment(radii, Color.WHITE, density));

			RadioButton button = (RadioButton) child;
			button.setButtonDrawable(null);
			button.setBackgroundDrawable(background);
			button.setTextColor(textColors);
			button.setGravity(Gravity.CENTER);
			button.setPadding(padH, padV, padH, padV);
		}
	}

	private static GradientDrawable segment(float[] radii, int fillColor, float density) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fillColor);
		drawable.setStroke(Math.max(1, (int) density), SEGMENT_COLOR);
		drawable.setCornerRadii(radii);
		return drawable;
	}
}
