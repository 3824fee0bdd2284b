/*
 * Hosts the GSA screens in a ViewFlipper that moves between child 0 and child 1, where the
 * part-list fragment is shown. GSASearchFragment calls show(1), which goes through getFragment to
 * load the part list and flip forward. Horizontal flings reach the static showNext and
 * showPrevious through the GestureDetector. The flipper, the slide animations and the flags
 * isClear and isPartListCancel are static, so these navigation methods and other classes share
 * them. onCreate must have run before any of these methods touch the flipper. The new-lookup and
 * exit paths check MPFPGlobals.orderList and ask for confirmation before clearing data or
 * finishing.
 */
package com.gallebex.mpfp.gsa.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.seldenix.mpfpt.DataUtils;
import com.seldenix.mpfpt.HardPartInterfaces;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;

public class GSATab extends Activity implements HardPartInterfaces
{
	private FragmentManager fm;
	private FragmentTransaction transaction;
	/**
	 * Shared across instances: set true in onCreate and onBackPressed, and false when showPrevious
	 * moves back.
	 */
	public static boolean isClear = false;
	/**
	 * Set true once the user moves back from child 1; while true, showNext will not move forward
	 * from child 0.
	 */
	public static boolean isPartListCancel = false;
	private boolean isExit;
	public ProgressDialog dialog;
	/**
	 * Recorded by showProgressDialog; being static, it is shared by every GSATab instance.
	 */
	private static int callerId;
	/**
	 * The flipper and the slide animations are static so the static showNext/showPrevious can
	 * reach them. They refer to the most recently created GSATab until it is destroyed.
	 */
	public static ViewFlipper viewFlipper;

	public Context mContext;
	protected GestureDetector gestureScanner;
	/**
	 * Minimum horizontal travel in pixels and minimum horizontal speed in pixels per second for a
	 * fling to count as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static Animation slide_in_from_left;
	private static Animation slide_out_to_left;
	private static Animation slide_in_from_right;
	private static Animation slide_out_to_right;

	public GSATab()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gsa);

		mContext = this;
		fm = getFragmentManager();

		slide_in_from_left = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_from_left);
		slide_out_to_left = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_to_left);
		slide_in_from_right = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_in_from_right);
		slide_out_to_right = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_out_to_right);

		gestureScanner = new GestureDetector(mContext, gl);
		viewFlipper = (ViewFlipper) findViewById(R.id.gsa_vf);
		// Marks the screen as freshly set up until a backward move clears the flag.
		isClear = true;
	}

	public Context getMainContext() {
		return mContext;
	}

	/*
	 * Shows the fragment at the given position and clears the fragments after it
	 */
	public void show(int id) 
	{
		getFragment(id, true, false, false);
		// With id 1, as the search fragment passes, the loop starts at 2 and 2 < 1 is false, so no
		// later fragment is cleared.
		for (int i = id + 1; i < 1; i++) 
		{
			getFragment(i, false, true, false);
		}
	}

	/*
	 * show progress dialog using the callerID which is based on the
	 * fragment
	 */
	public void showProgressDialog(int id) {
		// The Cancel button does more than close the dialog: it moves the flipper back through
		// showPrevious.
		callerId = id;
		dialog = new ProgressDialog(mContext);
		dialog.setTitle(R.string.progress_dialog_title);
		dialog.setMessage(getString(R.string.progress_dialog_msg));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showPrevious();
			}
		});
		dialog.show();
	}

	// hide the Progress dialog
	public void dismissProgressDialog() {
		// Does nothing when no dialog has been created or it is already hidden.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/** this is method used to get the Fragment according to position */
	public Fragment getFragment(int position, boolean isShow, boolean isClear, boolean isDialog) {
		Fragment fragment = null;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		boolean option;
		// The flags are checked in the order isClear, isDialog, isShow, so only the first true one
		// acts; with all three false the fragment is only looked up and returned.
		option = (isClear || isDialog || isShow) ? true : false;

		switch (position)
		{
		case 1:
			fragment = fm.findFragmentById(R.id.gsa_part_list_fragment);
			if (option)	
			{
				// The cast assumes the gsa_part_list_fragment slot holds a GSAPartListFragment.
				GSAPartListFragment  gsaPartListFragment = (GSAPartListFragment) fragment;
				if (isClear)
				{
					gsaPartListFragment.clearList(true);
					transaction.hide(gsaPartListFragment);
				}
				else if (isDialog)
				{
					gsaPartListFragment.dialogCancel();
				}
				else if (isShow) 
				{
					// Passes three empty lists to displayParts, then commits the transaction and
					// slides the flipper forward to child 1.
					gsaPartListFragment.displayParts(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), true);
					transaction.commit();
					viewFlipper.clearAnimation();
					viewFlipper.setInAnimation(slide_in_from_right);
					viewFlipper.setOutAnimation(slide_out_to_right);
					viewFlipper.showNext();
				}
			}
			break;
		default:
			// Any position other than 1 returns null.
			System.out.println("Invalid Entry!");
			break;
		}
		return fragment;
	}


	public boolean onTouchEvent(MotionEvent me)
	{
		return this.touchEvent(me);
	}

	// Navigate the screens according to finger touch
	// swipe click
	public boolean touchEvent(MotionEvent me) 
	{
		// The detector hands horizontal flings to the listener gl, which turns them into showNext
		// or showPrevious.
		return gestureScanner.onTouchEvent(me);
	}

	// Swipe-to-left(next screen displayed)
	public void showNext(View view) 
	{
		showNext();
	}

	public static void showNext() {
		// Child 1 has no next screen, so only child 0 can move forward.
		int pos = viewFlipper.getDisplayedChild();
		switch (pos) {
		case 1:
			break;
		case 0:
			// Example: a search has filled MPFPGlobals.gsaPartList with 3 items and the user has
			// not gone back, so a swipe on child 0 flips to child 1. With a null or empty list,
			// blank search text or isPartListCancel set, it stays put.
			if (!isPartListCancel && Utils.isValidString(MPFPGlobals.gsaSearchText) 
					&& MPFPGlobals.gsaPartList != null && MPFPGlobals.gsaPartList.size() > 0) {
				viewFlipper.clearAnimation();
				viewFlipper.setInAnimation(slide_in_from_right);
				viewFlipper.setOutAnimation(slide_out_to_right);
				viewFlipper.showNext();
			}
			break;
		}
	}

	// Swipe-to-right(Previous screen displayed)
	public void showPrevious(View view) {
		showPrevious();
	}

	public static void showPrevious() {
		int pos = viewFlipper.getDisplayedChild();
		switch (pos) {
		// From any child except 0 the flipper moves back, and isPartListCancel is set so a later
		// swipe will not return to the list.
		default:
			viewFlipper.clearAnimation();
			viewFlipper.setInAnimation(slide_in_from_left);
			viewFlipper.setOutAnimation(slide_out_to_left);
			viewFlipper.showPrevious();
			isClear = false;
			isPartListCancel = true;
			break;
		case 0:
			break;
		}
	}

	// Gesture operations are added by registering this Event
	//GestureListener
	private GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() 
	{

		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) 
		{

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) 
		{
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) 
		{

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) 
				{
			// Any exception thrown while reading the events or switching screens is ignored, and
			// true is returned either way.
			try 
			{
				// Example: e1.x 400, e2.x 250 and velocityX -900 give a travel of 150 > 120 and a
				// speed of 900 > 200, so it moves forward; equal x values do nothing.
				if (e1.getX() > e2.getX()) 
				{ // right to left
					if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						showNext();
					}
				} else if (e1.getX() < e2.getX()) 
				{ // left to right
					if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
							&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						showPrevious();
					}
				}
			} 
			catch (Exception e)
			{
			}
			return true;
				}

		@Override
		public boolean onDown(MotionEvent e)
		{
			return false;
		}

	};

	// Back_button_pressed
	public void onBackPressed() 
	{
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeScreen forward and finishes the
		// activities above it; this activity is then finished as well.
		Intent intent = new Intent(mContext, HomeScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		isClear = true;
		finish();
	}

	@Override
	public void updatePartList() 
	{
		Log.d("MYPLACE4PARTSTAB", "Update Part List code here");
		// Refreshes the part-list fragment only when the global parts list has entries; a null or
		// empty list leaves it unchanged. Runs on every onResume.
		if (MPFPGlobals.aGsaPartsList != null && MPFPGlobals.aGsaPartsList.size() > 0) 
		{
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction();
			GSAPartListFragment gsaPartListFragment = (GSAPartListFragment) fm.findFragmentById(R.id.gsa_part_list_fragment);
			gsaPartListFragment.refresh();
		}
	}// update_part_list

	@Override
	protected void onResume() 
	{
		super.onResume();
		updatePartList();
	}

	public void newLookUp() 
	{
		// With orders pending the user must confirm before data is cleared; otherwise the data is
		// cleared and the activity finishes at once.
		if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize() > 0) 
		{
			clearOrderList();
		} 
		else
		{
			DataUtils.clearData();
			finish();
		}
	}


	/** Open a dialog to get the user confirmation to clear the part list 	 */
	public void clearOrderList()
	{
		// mContext is this activity, set in onCreate, so it can host the dialog; OK clears all
		// data and finishes, while Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm);
		builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));
		builder.setMessage(getString(R.string.confirmation_msg_to_clear));

		builder.setPositiveButton(getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				DataUtils.clearData();
				dialog.dismiss();
				finish();
			}
		});
		builder.setNeutralButton(getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/** Using this method check the parts list are there before go for exit. */
	public void checkForExit()
	{
		// A non-empty order list leads to the unordered-parts warning in exit(), and a null or
		// empty one to the plain confirmation; both call appExit on OK.
		if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize()>0)
		{
			exit();
		}else {
			showConfirmToExit();
		}
	}
	/**
	 * Asks the user to confirm exiting the app while there are unordered parts.
	 */
	public void exit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm);
		builder.setIcon(MPFPGlobals.resource
				.getDrawable(R.drawable.ic_menu_info_details));
		builder.setMessage(getString(R.string.unordered_parts));
		builder.setPositiveButton(getString(R.string.ok_btn),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				appExit();
			}
		});
		builder.setNeutralButton(getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}	
	
	/**
	 * Asks the user to confirm exiting the app.
	 */
	public void showConfirmToExit()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm);
		builder.setMessage(getString(R.string.confirm_to_exit));
		builder.setPositiveButton(MPFPConstants.OK,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				appExit();
			}
		});
		builder.setNeutralButton(MPFPConstants.CANCEL,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void appExit() {
		// The flag makes onDestroy end the whole process once finish has destroyed this activity.
		isExit = true;
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flipper only if it still belongs to this instance, so destroying an
		// older GSATab does not drop the flipper of a newer one.
		if (viewFlipper == findViewById(R.id.gsa_vf)) {
			viewFlipper = null;
		}
		if (isExit) {
			// Reached only after appExit; it ends the whole process, not just this activity.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
} //Main Tab Close
