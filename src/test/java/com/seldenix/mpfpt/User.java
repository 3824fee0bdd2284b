package com.seldenix.mpfpt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.seldenix.mpfpt.host.Host;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on the screens, for the tests: taps, typing, list rows, dialogs, and the
 * way in from the launcher to Home.
 */
public final class User {

	private User() {
	}

	/** From the launcher through the terms and the login with this PIN to Home. */
	public static HomeScreen logIn(String pin) throws Exception {
		Host.start();
		Host.launch(SplashScreen.class);
		TermsOfUseNew terms = (TermsOfUseNew) Host.next();
		ListView lv = terms.findViewById(R.id.lv);
		lv.setSelection(lv.getCount() - 1);
		tap(terms, R.id.btn_accept);
		LoginScreen login = (LoginScreen) Host.next();
		type(login, R.id.inputPin, pin);
		tap(login, R.id.btn_go);
		Activity home = Host.next();
		assertTrue("Home after the login, not " + home, home instanceof HomeScreen);
		return (HomeScreen) home;
	}

	public static void tap(View view) {
		assertTrue("tapped " + view + ", which is not shown", view.isShown());
		view.performClick();
		Host.settle();
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps row pos of a list (its views are laid out first, as on a screen). */
	public static void tapRow(AdapterView<?> list, int pos) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		Host.settle();
	}

	/** The dialog showing now (the latest one shown, if still showing), or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The message of the alert dialog showing now. */
	public static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert dialog", d);
		assertTrue("the alert dialog is closed", d.isShowing());
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Taps a button of the alert dialog showing now (AlertDialog.BUTTON_POSITIVE, ...). */
	public static void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert dialog", d);
		d.getButton(which).performClick();
		Host.settle();
	}
}
