/*
 * Activity that hosts the part inquiry flow in a ViewFlipper. Child 0 is the starting page; child
 * 1 is the page reached after a search, which holds the part list fragment. Pages are changed by
 * swipe gestures, by the search fragment through show, and by the progress dialog's Cancel button.
 * The flipper and the four slide animations are static, so the static showNext and showPrevious
 * act on the views the last onCreate loaded. Search state lives in MPFPGlobals. New lookup and
 * exit ask for confirmation through dialogs when the order list has items, and appExit ends the
 * whole process in onDestroy.
 */
package com.gallebex.mpfp.partinq.fragments;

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
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;

public class PartInquiryTab extends Activity implements HardPartInterfaces{
	/**
	 * Static so the static navigation methods can reach it; it refers to the flipper of the most
	 * recently created instance.
	 */
	public static ViewFlipper viewFlipper;
	
	/**
	 * Loaded in onCreate. showNext and showPrevious need onCreate to have run before they are
	 * called.
	 */
	private static Animation slide_in_from_left, slide_out_to_left, slide_in_from_right, slide_out_to_right;
	/**
	 * A fling counts as a page swipe only if horizontal travel exceeds 120 pixels and horizontal
	 * speed exceeds 200 pixels per second. For example, a 150 px drag at 180 px/s is ignored.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private ProgressDialog dialog;
	public Context mContext;
	private FragmentTransaction transaction;
	private FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_inquiry);
		// The activity itself rather than the application context, so the AlertDialogs and
		// ProgressDialog built from mContext can attach to this window.
		mContext = this;

		fm = getFragmentManager();
		
		slide_in_from_left = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
		slide_out_to_left = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
		slide_in_from_right = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
		slide_out_to_right = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);
		
		gestureScanner = new GestureDetector(mContext, gl);
		viewFlipper = (ViewFlipper) findViewById(R.id.part_inquiry_vf);
	}

	public Context getMainContext() {
		return mContext;
	}
		
	/**
	 * The search fragment calls this with id 1, which goes through the isShow branch of
	 * getFragment to fill the list fragment and flip to child 1.
	 */
	public void show(int id) {
		getFragment(id, true, false, false);
		int count = 1;
		
		for (int pos = id + 1; pos < count; pos++) {
			getFragment(pos, false, true, false);
		}
	}

	/**
	 * Finds the fragment for a position and runs at most one action, in the order isClear, then
	 * isDialog, then isShow. Only position 1 is handled; any other position prints a message and
	 * returns null. The fragment is returned even when no flag is set, so the method also works as
	 * a plain lookup.
	 */
	public Fragment getFragment(int position, boolean isShow, boolean isClear, boolean isDialog) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		Fragment fragment = null;
		
		boolean option = false;
		if(isClear || isDialog || isShow) {
			option = true;
		}
		
		PartInquiryPartListFragment partList;
		switch (position) {	
		case 1:
			fragment = fm.findFragmentById(R.id.part_inq_part_list_fragment);
		
			if (option) {
				partList = (PartInquiryPartListFragment) fragment;
				if (isClear) {
					// Clear: empties the list fragment and hides it in this transaction.
					partList.clearList(true);
					transaction.hide(partList);
				} else if (isDialog) {
					// Dialog: cancels the list fragment's dialog and empties the global part list.
					partList.dialogCancel();
					MPFPGlobals.partInqPartList.clear();
				} else if (isShow) {
					// Show: passes three empty lists to the fragment, commits, then slides to
					// child 1 with the right-side animations.
					partList.displayParts(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), true);
					transaction.commit();
					viewFlipper.clearAnimation();
					viewFlipper.setInAnimation(slide_in_from_right);
					viewFlipper.setOutAnimation(slide_out_to_right);
					viewFlipper.setDisplayedChild(1);
				}
			}
			
			break;
		default:
			System.out.println("Invalid Entry!");
			break;
		}

		return fragment;
	}

	/**
	 * The dialog is indeterminate and not cancelable by back or an outside touch. Its Cancel
	 * button calls showPrevious, which steps the flipper back and resets the search value. The
	 * field keeps only the latest dialog, which is the one dismissProgressDialog closes.
	 */
	public void showProgressDialog() {
		dialog = new ProgressDialog(mContext);
		dialog.setTitle(R.string.progress_dialog_title);
		dialog.setMessage(getString(R.string.progress_dialog_msg));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PartInquiryTab.showPrevious();
			}
		});
		dialog.show();
	}

	/**
	 * Does nothing when no dialog has been created or it is no longer showing.
	 */
	public void dismissProgressDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	protected GestureDetector gestureScanner;

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return touchEvent(me);
	}

	/**
	 * Hands every touch to the gesture detector built in onCreate, and its result becomes the
	 * activity's onTouchEvent result.
	 */
	public boolean touchEvent(MotionEvent me) {
		return gestureScanner.onTouchEvent(me);
	}

	private GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		// A right-to-left fling goes to showNext and a left-to-right fling to showPrevious;
		// velocityY is not checked. Trace: e1.x=400, e2.x=200, velocityX=-500 gives travel 200 >
		// 120 and speed 500 > 200, so showNext runs. The method returns true in every case, so the
		// fling is consumed.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			try {
			    if (e1.getX() > e2.getX() && Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			    	showNext();
			    } else if (e1.getX() < e2.getX() && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			    	showPrevious();
				}
			} catch (Exception e) {
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	/**
	 * The View parameter gives the signature a layout onClick attribute needs; the view itself is
	 * ignored.
	 */
	public void showNext(View v) {
		showNext();
	}
	
	/**
	 * Moves only from child 0 to child 1, and only when a search value is set and
	 * Utils.isValidArrayList accepts the global part list. The follow-up setDisplayedChild(1)
	 * leaves the flipper on child 1.
	 */
	public static void showNext() {
		int pos = viewFlipper.getDisplayedChild();
		if (pos != 1) {
			if (pos == 0 && MPFPGlobals.selectedPartInquiryValue != null && Utils.isValidArrayList((ArrayList)MPFPGlobals.partInqPartList)) {
				viewFlipper.clearAnimation();
				viewFlipper.setInAnimation(slide_in_from_right);
				viewFlipper.setOutAnimation(slide_out_to_right);
				viewFlipper.showNext();
				viewFlipper.setDisplayedChild(1);
			}
		}
	}
	
	public void ahowPrevious(View v) {
		showPrevious();
	}
	
	/**
	 * Steps back one child from any page except 0, using the left-side animations, and sets the
	 * search value to an empty string before the flip.
	 */
	public static void showPrevious() {
		int pos = viewFlipper.getDisplayedChild();

		if(pos != 0) {
			viewFlipper.clearAnimation();
			viewFlipper.setInAnimation(slide_in_from_left);
			viewFlipper.setOutAnimation(slide_out_to_left);
			
			MPFPGlobals.selectedPartInquiryValue = "";
			
			viewFlipper.showPrevious();
		}
	}
	
	/**
	 * Back always leaves the inquiry without asking. The part inquiry data is cleared, HomeScreen
	 * is started with FLAG_ACTIVITY_CLEAR_TOP so activities above an existing HomeScreen in the
	 * task are removed, and then this activity finishes.
	 */
	@Override
    public void onBackPressed() {
   		DataUtils.clearPartInquiryData();
		Intent intent = new Intent(mContext, HomeScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
    	finish();
    }
	
	/**
	 * Refreshes the part list fragment only when the global search result list is non-null and
	 * non-empty. Because onResume calls this, each return to the activity triggers it.
	 */
	@Override
	public void updatePartList()
	{
		Log.d("MYPLACE4PARTSTAB", "Update Part List code here");
		if (MPFPGlobals.aPartInquiry_PartSearchList != null && MPFPGlobals.aPartInquiry_PartSearchList.size() > 0)
		{
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction();
			PartInquiryPartListFragment partList = (PartInquiryPartListFragment) fm.findFragmentById(R.id.part_inq_part_list_fragment);
			partList.refresh();//refresh view with new part list
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		updatePartList();
	}
	
	/**
	 * When the order list has items, the user confirms first through clearOrderList; otherwise all
	 * data is cleared and the activity finishes at once.
	 */
	public void newLookUp(){
		if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize() > 0) {
			clearOrderList();
		} else {
			DataUtils.clearData();
			finish();
		}
	}
	
	/**
	 * OK clears all data, closes the dialog and finishes the activity; Cancel only closes the
	 * dialog.
	 */
	public void clearOrderList(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(R.string.confirm);
		alertDialog.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));

		alertDialog.setMessage(getString(R.string.confirmation_msg_to_clear));

		alertDialog.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DataUtils.clearData();
				dialog.dismiss();
				finish();
			}
		});

		alertDialog.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	
	/**
	 * A non-empty order list leads to the unordered-parts warning in exit, and an empty one to the
	 * plain confirmation. OK in either dialog calls appExit.
	 */
	public void checkForExit() {
		if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize() > 0) {
			exit();
		} else {
			showConfirmToExit();
		}
	}

	public void exit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(R.string.confirm);
		alertDialog.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));

		alertDialog.setMessage(getString(R.string.unordered_parts));

		alertDialog.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				appExit();
			}
		});

		alertDialog.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	
	public void showConfirmToExit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle(R.string.confirm);

		alertDialog.setMessage(getString(R.string.confirm_to_exit));

		alertDialog.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				appExit();
			}
		});

		alertDialog.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	
	/**
	 * Set only by appExit, so onDestroy kills the process only after an exit the user confirmed,
	 * not after back, a new lookup or any other finish.
	 */
	private boolean isExit;
	public void appExit() {
		isExit = true;
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isExit) {
			// Killing this process's own pid ends the whole app; this runs after super.onDestroy
			// has completed.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
