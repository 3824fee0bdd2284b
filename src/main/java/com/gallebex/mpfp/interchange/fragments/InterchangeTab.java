/*
 * Runs the interchange lookup screen, which holds two panes in a ViewFlipper: child 0 with the
 * star search options and child 1 with the part list. Fling gestures pass through the
 * GestureDetector listener into the static showNext and showPrevious methods. Forward moves are
 * allowed only once the shared MPFPGlobals data has a selection or results, and moving back stops
 * any part-list load still running. Fragment actions go through getFragment, whose flags choose
 * show, clear or cancel-dialog behaviour. The flipper, animations and partList are static and are
 * filled in by onCreate and getFragment, so the static navigation methods depend on those having
 * run first.
 */
package com.gallebex.mpfp.interchange.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;

public class InterchangeTab extends Activity implements HardPartInterfaces {
	
	public Context mContext;
	
	/**
	 * Static so the static navigation methods can reach it; onDestroy clears it only while it
	 * still refers to this activity's own flipper.
	 */
	public static ViewFlipper viewFlipper;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    /**
     * Minimum horizontal travel in pixels for a fling to count as a page swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum horizontal fling speed in pixels per second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    protected GestureDetector gestureScanner;
    private static Animation slide_in_from_left, slide_out_to_left;
    private static Animation slide_in_from_right, slide_out_to_right;
	/**
	 * Position of the fragment that opened the progress dialog; the dialog's Cancel button uses it
	 * to decide what to undo.
	 */
	private static int callerId;
	public ProgressDialog dialog;
	/**
	 * Captured by getFragment for position 2 whenever an action flag is set; showPrevious uses it
	 * to cancel that fragment's load.
	 */
	private static IntPartListFragment partList;
	/**
	 * Set when the user leaves a part list that is still loading; while the option list is null,
	 * showNext then refuses to move forward to the part list.
	 */
	public static boolean isPartListCancel=false;
	public View interchangeView;
	/**
	 * Set by appExit and read in onDestroy to decide whether to kill the process.
	 */
	private boolean isExit;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interchange);
		mContext= this;
		fm = getFragmentManager();
		slide_in_from_left   = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
	    slide_out_to_left = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
	    slide_in_from_right = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
	    slide_out_to_right = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);
	    // gl is a field initializer, so it is already built before onCreate runs.
	    gestureScanner =  new GestureDetector(mContext,gl);
	    viewFlipper = (ViewFlipper) findViewById(R.id.interchange_vf);
	    interchangeView=findViewById(R.id.interchange_view);
	}
	public Context getMainContext(){
		return mContext;
	}
	/**
	 * Shows fragment i, then runs the clear action for positions 0 and 1; 0 reaches the default
	 * branch, so only position 1 is actually cleared.
	 */
	public void show(int i){
		getFragment(i,true,false,false);
		for(int k=0;k<2;k++){
			getFragment(k,false,true,false);
		}		
	}
	/**
	 * The dialog cannot be dismissed with Back, so its Cancel button is the only way out; a new
	 * dialog replaces the reference to any earlier one.
	 */
	public void showProgressDialog(int id) {
		callerId = id;
		dialog = new ProgressDialog(mContext);
		dialog.setTitle(R.string.progress_dialog_title);
		dialog.setMessage(getString(R.string.progress_dialog_msg));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A part-list caller goes back to child 0, which also cancels the running load;
				// any other caller has its fragment's dialogCancel run.
				if(callerId ==2){
					showPrevious();
				}else
				getFragment(callerId, false, false, true);
				
			}
		});
		dialog.show();
	}
	
	public void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	/**
	 * Any flag makes option true, and they are checked in the order clear, dialog, show, so only
	 * the first true one acts. With all flags false it only looks up the fragment, and an unknown
	 * position returns null.
	 */
	public Fragment getFragment(int position,boolean isShow,boolean isClear,boolean isDialog){
		boolean option = false;
		Fragment fragment =null;
		FragmentManager fm=this.getFragmentManager();
		FragmentTransaction transaction= getFragmentManager().beginTransaction();
		if(isClear || isDialog || isShow)
			option=true;
		
		
		switch (position) {
		
		case 1 :
			fragment = fm.findFragmentById(R.id.int_star_fragment);
			if(option){
				IntStarSearchFragment startOption=(IntStarSearchFragment)fragment;
				if(isClear){
					startOption.clearList(true);					
					transaction.hide(startOption);
				}else if(isDialog){
					startOption.dialogCancel();
				}else if(isShow){
					startOption.displayIntOption();
					transaction.commit();
				}
			}			
			break;
		case 2:
			fragment = fm.findFragmentById(R.id.interchange_part_list_fragment);
			if(option){
				partList=(IntPartListFragment)fragment;
				if(isClear){
					partList.clearList(true);					
					transaction.hide(partList);
				}else if(isDialog){
					partList.dialogCancel();
				}else if(isShow){
					// Starts the list empty before flipping to child 1, so stale rows are not
					// shown while new results load.
					partList.displayParts(new ArrayList(), new ArrayList(), new ArrayList(), true);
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
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return touchEvent(me);
	}
	 /**
	  * Returns the detector's verdict on whether the event was used.
	  */
	 public boolean touchEvent(MotionEvent me){
	        return gestureScanner.onTouchEvent(me);
	    }
	    
	    private GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() {
	        public boolean onDown(MotionEvent e) {
	            return false;
	        }

	        public boolean onFling(MotionEvent e1, MotionEvent e2,
	                               float velocityX, float velocityY) {
	            try {
	                // A leftward swipe, e.g. from x 400 to x 250 (travel 150 > 120) at -900 px/s
	                // (|v| > 200), goes forward; a matching rightward swipe goes back.
	                if (e1.getX() > e2.getX() && Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
	                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                    showNext();
	                } else if (e1.getX() < e2.getX() && e2.getX()-e1.getX()> SWIPE_MIN_DISTANCE
	                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	                    showPrevious();
	                }
	            } catch (Exception e) {
	            }
	            return true;
	        }

	        public void onLongPress(MotionEvent e) {
	        }

	        // Scrolls are reported as consumed but cause no movement.
	        public boolean onScroll(MotionEvent e1, MotionEvent e2,
	                                float distanceX, float distanceY) {
	            return true;
	        }

	        public void onShowPress(MotionEvent e) {
	        }

	        public boolean onSingleTapUp(MotionEvent e) {
	            return false;
	        }
	    };

	    public void showNext(View view) {
	        showNext();
	    }

		/**
		 * Moves forward only from child 0. If an option list exists, an option must be selected;
		 * otherwise the part search list must be non-empty and the list must not have been
		 * cancelled.
		 */
		public static void showNext() {
	        boolean isShow = false;
			int pos=viewFlipper.getDisplayedChild();
			if(pos==1)
				return;
			else if(pos==0){
				
				if(MPFPGlobals.interchangeOptionList!=null){
					if(MPFPGlobals.selectedIntrchngOption==null){
						return ;
					}else isShow=true;					
				}else{
					if(isPartListCancel || MPFPGlobals.aInterchange_PartSearchList==null
							|| MPFPGlobals.aInterchange_PartSearchList.size() <=0){
						return ;
					}else isShow=true;
				}
				
			}	        
	        if(isShow){
				viewFlipper.clearAnimation();
				viewFlipper.setInAnimation(slide_in_from_right);
				viewFlipper.setOutAnimation(slide_out_to_right);
				viewFlipper.showNext();
	        }
	    }
	    public void showPrevious(View view) {
	        showPrevious();
	    }

		/**
		 * Always flips back from child 1. When partList's task is not yet FINISHED, cancel(true)
		 * may interrupt it, and the shared result lists are emptied so showNext will not reopen
		 * partial data.
		 */
		public static void showPrevious() {
			int pos=viewFlipper.getDisplayedChild();
			if(pos==0)
				return;
			else if(pos==1){
				// Leaving the part list while it is still loading: stop the load and drop partial results
				if(partList!=null && partList.showPartList.getStatus() != AsyncTask.Status.FINISHED){
					partList.showPartList.cancel(true);
					if(MPFPGlobals.aInterchange_PartSearchList!=null && MPFPGlobals.aInterchange_PartSearchList.size()>0)
						MPFPGlobals.aInterchange_PartSearchList.clear();
					if(MPFPGlobals.intPartList!=null && MPFPGlobals.intPartList.size()>0)
						MPFPGlobals.intPartList.clear();
					isPartListCancel=true;
				}
			}
			viewFlipper.clearAnimation();
			viewFlipper.setInAnimation(slide_in_from_left);
			viewFlipper.setOutAnimation(slide_out_to_left);
	        viewFlipper.showPrevious();
	    }
	
	@Override
	public void onBackPressed() {
		// Clears the interchange state before leaving; FLAG_ACTIVITY_CLEAR_TOP reuses a HomeScreen
		// already on the stack and finishes the activities above it.
		DataUtils.clearInterchangeData();
		Intent intent = new Intent(mContext,HomeScreen.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	@Override
	public void updatePartList() {
		Log.d("MYPLACE4PARTSTAB","Update Part List code here");
		if(MPFPGlobals.aInterchange_PartSearchList!=null && MPFPGlobals.aInterchange_PartSearchList.size()>0){
			FragmentManager fm=this.getFragmentManager();
			fm.beginTransaction();
			IntPartListFragment partList = (IntPartListFragment)fm.findFragmentById(R.id.interchange_part_list_fragment);
			partList.refresh();
		}
	}	
	@Override
	protected void onResume() {
		super.onResume();
		updatePartList();
	}
	/**
	 * With orders pending, the user must confirm before the data is cleared; otherwise the data is
	 * cleared and the screen closes at once.
	 */
	public void newLookUp() {
		if(MPFPGlobals.orderList!=null && MPFPGlobals.orderList.getSize()> 0){
			clearOrderList();
		}else{
			DataUtils.clearData();
			finish();
		}
	}
	public void clearOrderList(){
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm);
		builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));
		builder.setMessage(getString(R.string.confirmation_msg_to_clear));
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears all data, not only the interchange data, before closing.
				DataUtils.clearData();
				dialog.dismiss();
				finish();
			}
		});
		builder.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}
	/**
	 * A non-empty order list leads to the unordered-parts warning; otherwise a plain exit
	 * confirmation is shown. Either path reaches appExit only on OK.
	 */
	public void checkForExit(){
		if(MPFPGlobals.orderList !=null && MPFPGlobals.orderList.getSize() > 0 ){
			exit();
		}else{
			showConfirmToExit();
		}
	}
	public void exit(){
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm);
		builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));
		builder.setMessage(getString(R.string.unordered_parts));
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				appExit();
			}
		});
		builder.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}
	public void showConfirmToExit(){
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm);
		builder.setMessage(getString(R.string.confirm_to_exit));
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				appExit();
			}
		});
		builder.setNeutralButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog=builder.create();
		alertDialog.show();
	}
	/**
	 * finish() alone does not end the process; the flag makes onDestroy do that.
	 */
	public void appExit(){
		isExit =true;
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares references, so a newer instance's flipper, already stored in the static field,
		// is left in place.
		if (viewFlipper == findViewById(R.id.interchange_vf))
			viewFlipper = null;
		// A requested app exit also ends the whole process
		if(isExit){
			// Runs after super.onDestroy(), so this activity is already torn down when its process
			// is killed.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}		
	}
	
}
