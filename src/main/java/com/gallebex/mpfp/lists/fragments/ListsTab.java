/*
 * Hosts the lists screen as three fragments found by position: list 0, details 1 and part list 2.
 * The part list sits in the second child of a ViewFlipper. getFragment routes each show, clear or
 * cancel request to the fragment at a position, and show(id) also clears the fragments after it.
 * The progress dialog remembers which position opened it, so its Cancel button can undo the right
 * load. The flipper, animations, caller id and cancel flag are static so the static showNext and
 * showPrevious can use them; they need onCreate to have run. Back always returns to HomeScreen.
 */
package com.gallebex.mpfp.lists.fragments;

import android.app.Activity;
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

import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;

public class ListsTab extends Activity{

	public View listsView;
	public Context mContext;
	
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private ProgressDialog dialog;

    /**
     * Static so the static flip methods can reach it; it is null until onCreate sets it.
     */
    public static ViewFlipper viewFlipper;
    /**
     * The position that opened the progress dialog, which decides what its Cancel button does.
     */
    private static int callerId;
    
    /**
     * Set when a part-list load is cancelled, and it stops a forward swipe in showNext.
     * getFragment resets it on the calls that touch position 1 or 2, and on the calls for position
     * 0 that carry a flag.
     */
    private static boolean isPartListCancelled = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lists);
		mContext = this;
		fm = getFragmentManager();
		listsView = findViewById(R.id.lists_view);	
    
        // Loaded into static fields shared by every instance, because the static flip methods use
        // them.
        slide_in_from_left = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_left);
        slide_out_to_left = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        slide_in_from_right = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        slide_out_to_right = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_right);
		
		gestureScanner = new GestureDetector(mContext, gl);
		
        viewFlipper = (ViewFlipper) findViewById(R.id.lists_vf);
         
	}
	
	 public Context getMainContext() {
         return mContext;
 }
	 
	/**
	 * With fragmentSize 2, only position 1 can be cleared after the shown one. For example,
	 * show(0) clears and hides details, while show(1) clears nothing.
	 */
	public void show(int id) {
	
		getFragment(id, true, false, false);
		
		int fragmentSize = 2;
		
		for (int i = id + 1; i < fragmentSize; i++) {
			getFragment(i, false, true, false);
		}
	}
	
	public void showProgressDialog(int id) {
		
		Log.d("MYPLACE4PARTSTAB", "Lists Tab id : 0");
		// Written through this, but the field is static and shared.
		this.callerId = id;
		
		dialog = new ProgressDialog(this);

        dialog.setTitle(R.string.progress_dialog_title);
        dialog.setMessage(getString(R.string.progress_dialog_msg));
        dialog.setIndeterminate(true);
        // Not cancelable, so only its button or dismissProgressDialog closes it.
        dialog.setCancelable(false);
        
        dialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    
			public void onClick(DialogInterface dialog, int which) {
				  
				  // The part list is shown in the flipper, so cancelling it flips back
				  if(callerId == 2) {
						
					  isPartListCancelled = true;
					  
					  if (Utils.isValidArrayList((ArrayList<?>) MPFPGlobals.dodListsPartList)) {
	     					MPFPGlobals.dodListsPartList.clear();
					  }
				  
					  showPrevious();
				  } else {
				  	getFragment(callerId, false, false, true); 
				  }
				}

            }); 
        
        dialog.show();
		
	}
	
	public void dismissProgressDialog() {
	
		Log.d("MYPLACE4PARTSTAB", "dismiss dlg in lists tab id : 0");
		// Does nothing if no dialog was created or it is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * With no flag set, only looks up and returns the fragment. When flags are set, isClear wins
	 * over isDialog, which wins over isShow. Each call begins a fresh transaction, and only the
	 * show branches for positions 1 and 2 commit it.
	 */
	public Fragment getFragment(int position, boolean isShow, boolean isClear, boolean isDialog) {
		Fragment fragment = null;
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		
		boolean option = (isClear || isDialog || isShow);
		
    	switch (position) {
        case 0:
        	fragment = fm.findFragmentById(R.id.lists_list_fragment);
   
        	if (option) {
        		isPartListCancelled = false;
        		// Each position casts to the fragment type its layout id is expected to hold.
        		ListsFragment scans = (ListsFragment)fragment;
        		
        		if (isClear) {
        			scans.clearList(true);
        			transaction.hide(scans);
        		
        		} else if (isDialog) {
           			scans.dialogCancel();
                		
                } 
                      		
        	}
        	
        	break;
        case 1:
        	isPartListCancelled = false;
        	fragment = fm.findFragmentById(R.id.lists_details_fragment);
        	
        	if (option) {
				ListsDetailsFragment details = (ListsDetailsFragment)fragment;
            
				if (isClear) {
        			details.clearList(true);
        			transaction.hide(details);
        		} else if (isDialog) {
        			details.dialogCancel();
        		} else if (isShow) {
        			details.displayListsDetails();
        			transaction.commit();
        		}
        	}
        	
        	break;
        case 2:

        	fragment = fm.findFragmentById(R.id.lists_part_list_fragment);
        	
        	isPartListCancelled = false;

        	if (option) {
				ListsPartListFragment partList = (ListsPartListFragment)fragment;
            
				if (isClear) {
        			partList.clearList(true);
        			transaction.hide(partList);
        		} else if (isDialog) {
        			partList.dialogCancel();
        		} else if (isShow) {
        			partList.displayParts();
        			
        			transaction.commit();
        			
                    viewFlipper.clearAnimation();
                    viewFlipper.setInAnimation(slide_in_from_right);
                    viewFlipper.setOutAnimation(slide_out_to_right);
    				// After the parts are displayed, the flipper jumps straight to child 1, the
    				// part list.
    				viewFlipper.setDisplayedChild(1);
        		}
        		
        	}
        	
        	break;
        default:
            // Unknown positions print a message and return null.
            System.out.println("Invalid Entry!");
            break;
    	}
    	
    	return fragment;
    }
	
    // Gesture detection  
    @Override
    public boolean onTouchEvent(MotionEvent me){
            return touchEvent(me);
    }
    
    public boolean touchEvent(MotionEvent me){
            // Flips happen only through the listener's onFling; the other callbacks do not move
            // the view.
            return gestureScanner.onTouchEvent(me);
    }
    
    protected GestureDetector gestureScanner;
    /**
     * Distance is measured in pixels and velocity in pixels per second, as GestureDetector reports
     * them.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        
    private static Animation slide_in_from_left;
    private static Animation slide_out_to_left;
    private static Animation slide_in_from_right;
    private static Animation slide_out_to_right;
        
    private GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() {
		
    		@Override
            public boolean onDown(MotionEvent e) { 
                   return false; 
            }
                
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            		
            		try {   
            		
            			// A leftward fling moves forward and a rightward one moves back. For
            			// example, from x=400 to x=250 is 150 px, more than 120, so at 300 px/s it
            			// calls showNext. Any exception, such as a null e1, is swallowed.
            			if (e1.getX() > e2.getX() && (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE)
                                    && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                        	// to left
                        	showNext();
                    	} else if (e1.getX() < e2.getX() && (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
                                    && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                        	// From left
                    		showPrevious();
                    	}
                        
            		} catch (Exception e) {
                    		// nothing
            		}
                    
                    // Returning true consumes every fling, whether or not it flipped.
                    return true;
            }

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				// Returns true, reporting each scroll as handled.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}
    	};

        // Methods to flip the view
        public void showNext(View v) {
        	showNext();
        }
        
        /**
         * Moves forward only from child 0, and only when a part-list selection exists, the
         * part-list data is non-empty and no cancel is pending. Child 1 is the last child.
         */
        public static void showNext(){
        	int currentTab = viewFlipper.getDisplayedChild();

        	if (currentTab == 1) {
        		return;
        	} else if (currentTab == 0) {

        			if ((MPFPGlobals.selectedListsItemList != null
        					&& MPFPGlobals.selectedListsItemList.size() > 0)
        					&& Utils.isValidArrayList((ArrayList<?>) MPFPGlobals.dodListsPartList)
        					&& (isPartListCancelled == false)) {

        				viewFlipper.clearAnimation();
        				viewFlipper.setInAnimation(slide_in_from_right);
        				viewFlipper.setOutAnimation(slide_out_to_right);
        				
        				viewFlipper.showNext();
        				isPartListCancelled = false;
        			}
        	}
        }

        public void showPrevious (View v){
        	showPrevious();
        }
        
        /**
         * Moves back only from child 1 to child 0; every other child stays put.
         */
        public static void showPrevious(){
        	int currentTab = viewFlipper.getDisplayedChild();

        	if (currentTab != 0) {
        		if (currentTab  == 1) {
        			viewFlipper.clearAnimation();
        			viewFlipper.setInAnimation(slide_in_from_left);
        			viewFlipper.setOutAnimation(slide_out_to_left);
        			viewFlipper.showPrevious();
        		}
        	}
        }
       
        @Override
        public void onBackPressed() {
      		Intent myIntent = new Intent(mContext, HomeScreen.class);
       		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       		startActivity(myIntent);
       		finish();
        }
       
}
