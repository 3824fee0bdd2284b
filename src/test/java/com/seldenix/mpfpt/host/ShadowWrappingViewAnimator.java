package com.seldenix.mpfpt.host;

import android.view.ViewGroup;
import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Host support: stands in for the framework's ViewAnimator.setDisplayedChild, which wraps an index
 * at or past the child count to 0 and one below 0 to the last child. Robolectric's shadow stores
 * the index as given and, past the end, hides every child; this one picks the child as a device
 * does, so the child shown and getDisplayedChild agree.
 */
@Implements(ViewAnimator.class)
public class ShadowWrappingViewAnimator extends ShadowViewAnimator {

	@Implementation
	@Override
	protected void setDisplayedChild(int whichChild) {
		int count = ((ViewGroup) realView).getChildCount();
		if (whichChild >= count) {
			whichChild = 0;
		} else if (whichChild < 0) {
			whichChild = count - 1;
		}
		super.setDisplayedChild(whichChild);
	}
}
