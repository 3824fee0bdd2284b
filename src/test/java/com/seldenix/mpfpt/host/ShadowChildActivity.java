package com.seldenix.mpfpt.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host support: lets Activity.getParent() return the activity that hosts it through
 * LocalActivityManager (the tab bars), and a hosted activity that finishes ask its host to finish
 * (Activity.finishFromChild), as on a device.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		super.finish();
		Activity parent = getParent();
		if (parent != null) {
			// what finishFromChild does: the host finishes with it
			ReflectionHelpers.setField(parent, "mFinished", true);
		}
	}
}
