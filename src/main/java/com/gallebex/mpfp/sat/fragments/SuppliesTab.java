/*
 * Hosts the supplies screen: a ViewFlipper whose children are driven by horizontal fling gestures,
 * plus four filter fragments and a part-list fragment that getFragment finds by index and then
 * shows, clears or cancels. showNext and showPrevious are static and work on static fields (the
 * flipper, its animations, partList), so fragments can move the flipper without holding this
 * activity; onCreate must run first to set them. Forward movement is gated on selections and
 * search results kept in MPFPGlobals, and going back from the part list cancels its loading task
 * and empties those results. Exit dialogs set isExit so onDestroy ends the whole process.
 */
package com.gallebex.mpfp.sat.fragments;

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

public class SuppliesTab extends Activity implements HardPartInterfaces {
	
	/**
	 * Fling limits used by onFling: horizontal travel in pixels and horizontal speed in pixels per
	 * second, both from the GestureDetector events.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    protected GestureDetector gestureScanner;
    /**
     * Static so the static showNext/showPrevious can reach it; onCreate assigns it and onDestroy
     * nulls it only when it still belongs to the instance being destroyed.
     */
    public static ViewFlipper viewFlipper;
    private static Animation slide_in_from_left;
    private static Animation slide_out_to_left;
    private static Animation slide_in_from_right;
    private static Animation slide_out_to_right;
    public View brandView;
    public View sat_categoryView;
    public View sat_groupView;
    public View sat_segmentView;
    /**
     * Set to true when showPrevious cancels a running part-list load; while true, showNext refuses
     * to move forward, and nothing in this class sets it back to false.
     */
    public static boolean isPartListCancel = false;
    public Context mContext;
    public ProgressDialog dialog;
    private FragmentManager fm;
    private FragmentTransaction transaction;
    /**
     * Index of the fragment that opened the progress dialog, kept so the dialog's Cancel listener
     * knows which fragment's dialogCancel to call.
     */
    private static int callerId;
    /**
     * Set only by appExit, so onDestroy kills the process only after a confirmed exit and not on
     * an ordinary finish or back press.
     */
    private boolean isExit;
    /**
     * Starts as a detached instance from onCreate and is replaced by the fragment found in the
     * layout once getFragment(4, ...) runs with a flag set; showPrevious reads its showPartList
     * task.
     */
    private static SATPartListFragment partList = null;
    
    
    /**
     * Turns horizontal flings into flipper moves; every other gesture is ignored, and onScroll
     * claims scrolls without acting on them.
     */
    private GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() {
        public boolean onDown(MotionEvent e) {
            return false;
        }
 
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            try {
                // A leftward fling (start x above end x) moves forward, a rightward one moves
                // back; both need more than 120 px of travel and over 200 px/s. Example: x from
                // 400 to 200 at -500 px/s gives 200 > 120 and 500 > 200, so showNext runs; 400 to
                // 300 travels only 100 and does nothing. Any exception is swallowed.
                if (e1.getX() > e2.getX()
                        && Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showNext();
                } else if (e1.getX() < e2.getX()
                        && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showPrevious();
                }
            } catch (Exception e) {
            }
            // Reports the fling as consumed even when neither direction qualified.
            return true;
        }
 
        public void onLongPress(MotionEvent e) {
        }
 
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
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplies);
        // Gives showPrevious a non-null partList before the layout's part-list fragment has been
        // looked up.
        partList = new SATPartListFragment();
        mContext = this;		
		fm = this.getFragmentManager();
		
		slide_in_from_left = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_in_from_left);
        slide_out_to_left = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_out_to_left);
        slide_in_from_right = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_in_from_right);
        slide_out_to_right = AnimationUtils.loadAnimation(this.mContext, R.anim.slide_out_to_right);
        // Feeds touches to gl; onTouchEvent and touchEvent forward every MotionEvent here.
        gestureScanner = new GestureDetector(this.mContext,gl);
        // Publishes the flipper for the static navigation methods; every later flipper call
        // depends on this lookup.
        viewFlipper = (ViewFlipper) findViewById(R.id.supplies_vf);   
        brandView = findViewById(R.id.brand_view);
        sat_categoryView = findViewById(R.id.sat_cat_view);
        sat_groupView = findViewById(R.id.sat_group_view);
        sat_segmentView = findViewById(R.id.sat_seg_view);        
    }
    
    public Context getMainContext() {
    	return mContext;
    }
    
    /**
     * Shows the fragment at nextViewId and clears each later filter fragment up to index 3.
     * Example: show(1) displays the category list, then clears the group (2) and segment (3)
     * fragments, so stale lower-level choices are dropped. The part list (4) is never cleared
     * here.
     */
    public void show(int nextViewId) {
    	getFragment(nextViewId, true, false, false);
    	// Clear every fragment after the one being shown
    	for(int pos = nextViewId + 1; pos < 4; pos++) {
    		// Passing isClear makes getFragment call clearList(true) and queue a hide for that
    		// fragment.
    		getFragment(pos, false, true, false);
    	}
    }
    
    /**
     * Builds a non-cancelable indeterminate dialog, so it closes only through
     * dismissProgressDialog or its Cancel button.
     */
    public void showProgressDialog(int viewId) {
    	callerId = viewId;
    	dialog = new ProgressDialog(this.mContext);
        dialog.setTitle(R.string.progress_dialog_title);
        dialog.setMessage(getString(R.string.progress_dialog_msg));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int which) {
				// Cancel steps the flipper back first, then tells the fragment that opened the
				// dialog to cancel its own work.
				showPrevious();
				getFragment(callerId, false, false, true);				
				
			}
        	
        });
        dialog.show();
    }
    
    /**
     * Checks isShowing so calling it with no dialog, or twice, does nothing.
     */
    public void dismissProgressDialog() {
    	if(dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }
	
	/**
	 * Looks up the fragment at index 0 to 4 (brand, category, group, segment, part list) and, by
	 * flag priority isClear, then isDialog, then isShow, clears it, cancels its dialog or displays
	 * it. With all flags false it only returns the fragment. The brand fragment (0) has no display
	 * step, so isShow alone does nothing for it.
	 */
	public Fragment getFragment(int callerId, boolean isShow, boolean isClear, boolean isDialog) {
		Fragment retFrag = null;
		FragmentManager fm = this.getFragmentManager();
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        // option is true when any one of the three flags is set; it only guards the cast and the
        // actions below.
        boolean option = false;
        if(isClear)
        	option = true;
        else if(isDialog)
        	option = true;
        else if(isShow)
        	option = true;
        switch(callerId) {
        	case 0: retFrag = fm.findFragmentById(R.id.brand_fragment);
        			if(option) {
        				BrandFragment fragment = (BrandFragment)retFrag;        		
		        		if(isClear) {
		        			fragment.clearList(true);
		        			transaction.hide(fragment);
		        		}
		        		else if(isDialog) {
		        			fragment.dialogCancel();
		        		}
        			}
	      			break;
	      	case 1: retFrag = fm.findFragmentById(R.id.sat_cat_fragment);
			      	if(option ) {
				      	SATCategoryFragment fragment = (SATCategoryFragment)retFrag;
				      	if(isClear) {
				      		fragment.clearList(true);
				      		transaction.hide(fragment);
				      	}
				      	else if(isDialog) {
		        			fragment.dialogCancel();
		        		}
				      	else if(isShow) {
		        			fragment.displaySATCategory();
		        			transaction.commit();
		        		}
			      	}
	      			break;
	      	case 2: retFrag = fm.findFragmentById(R.id.sat_group_fragment);
		         	if(option) {
		         		SATGroupFragment fragment = (SATGroupFragment)retFrag;
		         		if(isClear) {
		         			fragment.clearList(true);
		         			transaction.hide(fragment);
		         		}
		         		else if(isDialog) {
		         			fragment.dialogCancel();
		         		}
		         		else if(isShow) {
		        			fragment.displayGroup();
		        			transaction.commit();
		        		}
		         	}
	      			break;
	      	case 3: retFrag = fm.findFragmentById(R.id.sat_seg_fragment);	      		
		         	if(option) {
		         		SATSegmentFragment fragment = (SATSegmentFragment)retFrag;
		         		if(isClear) {
				         	fragment.clearList(true);
				         	transaction.hide(fragment);
		         		}
		         		else if(isDialog) {
		         			fragment.dialogCancel();
		         		}
		         		else if(isShow) {
		        			fragment.displaySegment();
		        			transaction.commit();
		        		}
		         	}
	      			break;      	
	      	case 4: retFrag = fm.findFragmentById(R.id.sat_part_list_fragment);
		      		if(option) {
		      			partList = (SATPartListFragment)retFrag;
		         		if(isClear) {
				      		partList.clearList(true);
				      		transaction.hide(partList);
		         		}
		         		else if(isDialog) {
		         			partList.dialogCancel();
		         		}
		         		else if(isShow) {
		        			// Displays the part list with three empty lists, then jumps the
		        			// flipper straight to child 1 with the forward animations instead of
		        			// stepping with showNext.
		        			partList.displayParts(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), true);
		        			transaction.commit();
		        			viewFlipper.clearAnimation();
		        			viewFlipper.setInAnimation(slide_in_from_right);
		        			viewFlipper.setOutAnimation(slide_out_to_right);
		        			viewFlipper.setDisplayedChild(1);
		        		}
		         		
		         	}
	      			break;      	
	      	// Any index outside 0 to 4 prints a message and returns null.
	      	default: System.out.println("Invalid Entry!");
        }
        return retFrag;
	}
      
    
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return touchEvent(me);
    }
    
    /**
     * Public so other components can hand touch events to the same gesture detector.
     */
    public boolean touchEvent(MotionEvent me) {
    	return gestureScanner.onTouchEvent(me);
    }
 
    public void showNext(View view) {
        showNext();
    }
 
    /**
     * Only moves forward from child 0, and only when the global group or segment list has entries,
     * at least one group or segment is selected, the part search list is non-empty and no load was
     * cancelled. Any other state returns without moving.
     */
    public static void showNext() {
    	boolean isShow = false;
    	int childs = viewFlipper.getDisplayedChild();
    	if(childs == 1) // The transaction is added to part list from the second screen 
    		return;     // so avoid second screen moving to third screen
    	if(childs == 0 && 
			((MPFPGlobals.bGroupList != null && MPFPGlobals.bGroupList.size() > 0) || (MPFPGlobals.bSegmentList != null && MPFPGlobals.bSegmentList.size() > 0)) &&
			((MPFPGlobals.selectedSATGroups != null && MPFPGlobals.selectedSATGroups.size() > 0) || 
			(MPFPGlobals.selectedSATSegments != null && MPFPGlobals.selectedSATSegments.size() > 0))
	       ) {
    		if(isPartListCancel || MPFPGlobals.aSAT_PartSearchList == null || MPFPGlobals.aSAT_PartSearchList.size() <= 0)
    			return;
    		isShow = true;
    	}
    	// Reached with isShow false for child 2 and above or when the selection checks fail.
    	if(!isShow)
    		return;
    	viewFlipper.clearAnimation();
    	viewFlipper.setInAnimation(slide_in_from_right);
        viewFlipper.setOutAnimation(slide_out_to_right);
        viewFlipper.showNext();
    }
    
    public void showPrevious(View view) {
        showPrevious();
    }
 
    /**
     * Child 0 has no previous view. From child 1, an unfinished part-list task is cancelled and
     * both global part lists are emptied so the next forward move cannot show partial results.
     */
    public static void showPrevious() {
    	
    	int childs = viewFlipper.getDisplayedChild();
    	if(childs == 0) // When the supplies tab first view loads, no need to move to show the previous fragment(view) 
    		return;
    	else if(childs == 1) {
    		if(partList != null && partList.showPartList.getStatus() != AsyncTask.Status.FINISHED) {
    			partList.showPartList.cancel(true);
    			if(MPFPGlobals.aSAT_PartSearchList != null && MPFPGlobals.aSAT_PartSearchList.size() > 0)
		         	MPFPGlobals.aSAT_PartSearchList.clear();
		         if(MPFPGlobals.satPartList != null && MPFPGlobals.satPartList.size() > 0)
		         	MPFPGlobals.satPartList.clear();
    			// Blocks showNext until the flag is cleared, so a swipe cannot return to the
    			// cancelled list.
    			isPartListCancel = true;
    		}
    	}
    	
    	viewFlipper.clearAnimation();
      	viewFlipper.setInAnimation(slide_in_from_left);
      	viewFlipper.setOutAnimation(slide_out_to_left);
      	viewFlipper.showPrevious();
    }
    
    @Override
    public void onBackPressed() {
    	// CLEAR_TOP removes activities above an existing HomeScreen in the task and brings it
    	// forward; finish then drops this screen too.
    	Intent i = new Intent(mContext, HomeScreen.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void updatePartList() {
		Log.d("MYPLACE4PARTSTAB", "Update Part List code here");
		// Refreshes the layout's part-list fragment only when search results exist; with an empty
		// or null list nothing is touched.
		if(MPFPGlobals.aSAT_PartSearchList != null && MPFPGlobals.aSAT_PartSearchList.size() > 0) {
			FragmentManager fm = this.getFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			SATPartListFragment partList = (SATPartListFragment)fm.findFragmentById(R.id.sat_part_list_fragment);
			partList.refresh();			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-runs the refresh each time the activity returns to the foreground, so results changed
		// elsewhere are redrawn.
		updatePartList();
	}

	/**
	 * With items in the order list the user must confirm through clearOrderList; with none, data
	 * is cleared and the screen closes at once.
	 */
	public void newLookUp() {
		if((MPFPGlobals.orderList != null) && (MPFPGlobals.orderList.getSize() > 0)) {
			clearOrderList();
		}
		else {
			DataUtils.clearData();
			finish();
		}
	}
	
	/**
	 * OK clears all data and finishes; Cancel only closes the dialog and leaves the order list
	 * intact.
	 */
	public void clearOrderList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.confirm);
		builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));
		builder.setMessage(getString(R.string.confirmation_msg_to_clear));
		builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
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
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * A non-empty order list gets the unordered-parts warning from exit(); otherwise the plain
	 * confirm-to-exit dialog is shown. Both end in appExit on OK.
	 */
	public void checkForExit() {
		if((MPFPGlobals.orderList != null) && (MPFPGlobals.orderList.getSize() > 0)) {
			exit();
		}
		else {
			showConfirmToExit();
		}
	}
	
	public void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public void showConfirmToExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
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
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public void appExit() {
		// isExit must be set before finish so onDestroy sees it and kills the process.
		isExit = true;
		finish();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Compares identity with this instance's own flipper so a newer instance that already
    	// replaced the static field keeps its flipper.
    	if (viewFlipper == findViewById(R.id.supplies_vf))
    		viewFlipper = null;
    	// Ending the process after a confirmed exit also discards all static state, including the
    	// MPFPGlobals lists.
    	if(isExit)
    		android.os.Process.killProcess(android.os.Process.myPid());
    }
}
