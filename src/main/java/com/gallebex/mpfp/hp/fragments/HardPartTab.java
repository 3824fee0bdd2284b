/*
 * An Android activity runs a multi-page hard-part lookup inside a ViewFlipper. onCreate loads four
 * slide animations and, depending on shared MPFPGlobals flags, starts on a vehicle-selection page,
 * a recent-navigation page, or the category page for a VIN scan. show and getFragment map an
 * integer position from 0 to 8 to a fragment, and getFragment's three flags decide whether that
 * fragment is cleared and hidden, has its pending load cancelled, or displays its data. Positions
 * 4, 7 and 8 also add or replace flipper pages. Flings and the static showNext/showPrevious move
 * between pages, gated by selection lists in MPFPGlobals, which needs onCreate to have set the
 * static flipper, fragment manager and animations first.
 */
package com.gallebex.mpfp.hp.fragments;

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
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.seldenix.mpfpt.DataUtils;
import com.seldenix.mpfpt.HardPartInterfaces;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;

/**
 * The activity holds the page flipper, the progress dialogs and the exit dialogs, and serves as
 * the HardPartInterfaces callback that refreshes the part list.
 */
public class HardPartTab extends Activity implements HardPartInterfaces {

    /**
     * Set only by appExit, so onDestroy can tell a full application exit from an ordinary finish.
     */
    private boolean isExit;

    protected GestureDetector gestureScanner;
    /**
     * A fling turns a page only when its horizontal travel exceeds this many pixels.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * A fling must also move horizontally faster than this many pixels per second; slower drags
     * are ignored.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Of these callbacks, only onFling changes pages; the others return fixed values and do
     * nothing else.
     */
    private GestureDetector.OnGestureListener gl = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {

                // right to left swipe
                if (e1.getX() > e2.getX()) {

                    // Example: a drag from x=500 to x=300 covers 200 pixels, above 120; at
                    // velocityX -800 the speed 800 is above 200, so the next page is requested.
                    if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                        HardPartTab.this.showNext();
                }
                // left to right swipe
                else if (e1.getX() < e2.getX()) {

                    // This mirrors the leftward case, so a rightward fling past both thresholds
                    // goes back one page. Equal start and end x match neither branch, and nothing
                    // moves.
                    if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                        HardPartTab.this.showPrevious();
                }

            } catch (Exception e) {

                // Any exception while checking the fling is swallowed and reported as handled,
                // with no page change.
                return true;

            }

            // The fling counts as consumed whether or not a page turn took place.
            return true;

        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return true;

        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            return false;
        }

    }; // Gesturelistener Close

    /**
     * This is the activity itself, used as the context for the inflater, the animations and every
     * dialog built here.
     */
    public Context mContext;

    private FragmentTransaction transaction;
    private ImageButton previous;
    private ImageButton next;

    /**
     * The flipper is static so that the static showNext/showPrevious and outside callers all reach
     * the same page stack. Child index 0 is the first page added in onCreate.
     */
    public static ViewFlipper viewFlipper;

    /**
     * The fragment manager is captured in onCreate so that the static showPrevious can find
     * fragments without an instance.
     */
    private static FragmentManager fm;

    private LayoutInflater inflater;
    /**
     * The animations are static because the static navigation methods apply them. Each onCreate
     * reloads all four.
     */
    private static Animation slide_in_from_left;
    private static Animation slide_out_to_left;
    private static Animation slide_in_from_right;
    private static Animation slide_out_to_right;
    /**
     * This holds the part-list page last inflated by getFragment(8). Case 4 removes it from the
     * flipper before building the category page.
     */
    private static View plView;
    /**
     * This holds the specific-conditions page. Cases 7 removes the old copy before inflating a
     * fresh one, so only one copy stays in the flipper.
     */
    private static View scView;

    /**
     * ymmeView is one flipper page, and the year, make, model and engine views below are children
     * found inside it, not separate pages.
     */
    public View ymmeView;
    public View yearView;
    public View makeView;
    public View modelView;
    public View engineView;
    /**
     * These three views are looked up inside cgsView each time getFragment(4) runs.
     */
    public View categoryView;
    public View groupView;
    public View segmentView;
    public View cgsView;
    public View recentNavigationsView;

    /**
     * This is the slot just after the displayed child, recomputed in cases 4, 7 and 8 as the index
     * where the new page belongs.
     */
    private int currViewId;

    private static boolean isVehicleSel = true;

    /**
     * Each showProgressDialog call replaces this reference, so dismissProgressDialog closes only
     * the latest dialog.
     */
    public ProgressDialog dialog;
    /**
     * This records which position opened the cancelable progress dialog, so the Cancel button can
     * route the cancel to it. It is static, so a later call overwrites it.
     */
    private static int callerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hardpart layout must contain the hp_vf flipper, since all navigation goes through
        // it.
        setContentView(R.layout.hardpart);

        // get main activity context
        mContext = this;

        // get FragmentManager object
        fm = getFragmentManager();

        // Create animation for ViewFlipper to flip in from left
        slide_in_from_left = (Animation) AnimationUtils.loadAnimation(mContext,
                R.anim.slide_in_from_left);
        // Create animation for ViewFlipper to flip out to left
        slide_out_to_left = (Animation) AnimationUtils.loadAnimation(mContext,
                R.anim.slide_out_to_left);

        // Create animation for ViewFlipper to flip in from right
        slide_in_from_right = (Animation) AnimationUtils.loadAnimation(mContext,
                R.anim.slide_in_from_right);
        // Create animation for ViewFlipper to flip out to right
        slide_out_to_right = (Animation) AnimationUtils.loadAnimation(mContext,
                R.anim.slide_out_to_right);

        // The detector only sees events passed in through onTouchEvent or touchEvent.
        gestureScanner = new GestureDetector(mContext, gl);

        // Get ViewFlipper object
        viewFlipper = (ViewFlipper) findViewById(R.id.hp_vf);

        // Lookup Views setting
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The VIN-scan flag is checked first, so it wins when both flags are set. When neither
        // flag is set, the YMME page is built.
        if (MPFPGlobals.isVINScan || MPFPGlobals.isRecentNav) {

            if (MPFPGlobals.isVINScan) {
                // The flipper is still empty here, so in getFragment(4) the displayed index is 0
                // and the next slot is 1. With no child in slot 1, a new category page is appended
                // as the only child, and setDisplayedChild(1) wraps back to 0 in ViewAnimator.
                show(4);
            } else if (MPFPGlobals.isRecentNav) {
                // In recent-navigation mode, the recent list becomes the flipper's first page.
                recentNavigationsView = inflater.inflate(R.layout.recent_navs, null);
                viewFlipper.addView(recentNavigationsView);
            }

        } else {
            // In this branch, the year, make, model and engine selectors share one page at flipper
            // index 0.
            ymmeView = inflater.inflate(R.layout.ymme, null);

            yearView = ymmeView.findViewById(R.id.year_view);
            makeView = ymmeView.findViewById(R.id.make_view);
            modelView = ymmeView.findViewById(R.id.model_view);
            engineView = ymmeView.findViewById(R.id.engine_view);

            viewFlipper.addView(ymmeView);
        }

    }

    public Context getMainContext() {
        return mContext;
    }

    /* Call appropriate fragment's methods */
    public void show(int pos) {

        // level stays -1 when pos has no entry in hpSelections. In that case the clearing loop
        // below matches only entries whose level is also -1.
        int level = -1;

        for (IndexLevelSelection ils : TabGlobals.hpSelections) {
            if (ils.getId() == pos) {
                level = ils.getLevel();
                break;
            }
        }

        // When the previous selection index is higher than the current one, every listed fragment
        // on the same level with an id of pos or greater is cleared and hidden before pos is
        // shown. pos itself is included in that clearing.
        if (TabGlobals.hpPreviousSelectionIndex > TabGlobals.hpCurrentSelectionIndex) {

            for (IndexLevelSelection ils : TabGlobals.hpSelections) {
                if (ils.getLevel() == level && ils.getId() >= pos) {
                    getFragment(ils.getId(), false, true, false);
                }
            }

        }

        int position = viewFlipper.getDisplayedChild();

        // Pages after the displayed one are hidden rather than removed. getFragment(4) later makes
        // such a hidden page visible again instead of inflating a new one.
        for (int i = position + 1; i < viewFlipper.getChildCount(); i++) {

            viewFlipper.getChildAt(i).setVisibility(View.GONE);

        }

        // Showing goes last, so the fragment displays after any stale lists at its level were
        // cleared.
        getFragment(pos, true, false, false);

    }

    public void showProgressDialog(int pos) {
        // This is recorded before the dialog appears so the Cancel handler knows which fragment to
        // cancel.
        callerId = pos;
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.progress_dialog_title);
        dialog.setMessage(getString(R.string.progress_dialog_msg));
        dialog.setIndeterminate(true);
        // Back cannot dismiss this dialog, so it ends only through the Cancel button or
        // dismissProgressDialog.
        dialog.setCancelable(false);
        dialog.setButton(getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every caller cancels through its fragment via getFragment's isDialog
                        // path. Cancelling a part list load (8) then also steps back one page.
                        HardPartTab.this.getFragment(callerId, false, false, true);
                        if (callerId == 8) {
                            HardPartTab.this.showPrevious();

                        }

                    }
                });

        dialog.show();
    }

    /**
     * This variant has no Cancel button and does not touch callerId, so only dismissProgressDialog
     * closes it.
     */
    public void showProgressDialog(String msg) {

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.progress_dialog_title);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        dialog.show();
    }

    public void dismissProgressDialog() {

        // The check lets this be called when no dialog was ever created or after it already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Each case checks isClear, then isDialog, then isShow, so when several flags are set, only
     * the first acts. With all three false, the call only looks up and returns the fragment,
     * though cases 4, 7 and 8 still rebuild flipper pages. The transaction is committed only on
     * the show paths.
     */
    public Fragment getFragment(int pos, boolean isShow, boolean isClear, boolean isDialog) {

        // Get FragmentManager object

        Fragment opFrag = null;
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction trans = this.getFragmentManager().beginTransaction();

        boolean option = false;

        // option is true when any of the three flags is set. When it is false, every case skips
        // the fragment casts.
        if (isClear || isDialog || isShow) {
            option = true;
        }

        // Positions map to year 0, make 1, model 2, engine 3, category 4, group 5, segment 6,
        // specific conditions 7 and part list 8. Each cast fragment is used without a null check,
        // so its layout must already be inflated.
        switch (pos) {
            case 0:
                opFrag = manager.findFragmentById(R.id.year_fragment);

                // Position 0 has no show branch, so isShow alone only returns the year fragment.
                if (option) {
                    YearFragment yearFrag = (YearFragment) opFrag;

                    if (isClear) {
                        yearFrag.clearList(true);
                        trans.hide(yearFrag);
                    } else if (isDialog) {
                        yearFrag.dialogCancel();
                    }
                }

                break;
            case 1:
                opFrag = manager.findFragmentById(R.id.make_fragment);

                if (option) {
                    MakeFragment makeFrag = (MakeFragment) opFrag;

                    if (isClear) {
                        makeFrag.clearList(true);
                        trans.hide(makeFrag);
                    } else if (isDialog) {
                        makeFrag.dialogCancel();
                    } else if (isShow) {
                        makeFrag.displayMake();
                        trans.commit();
                    }
                }

                break;
            case 2:
                opFrag = manager.findFragmentById(R.id.model_fragment);
                if (option) {
                    ModelFragment modelFrag = (ModelFragment) opFrag;
                    if (isClear) {
                        modelFrag.clearList(true);
                        trans.hide(modelFrag);
                    } else if (isDialog) {
                        modelFrag.dialogCancel();
                    } else if (isShow) {
                        modelFrag.displayModel();
                        trans.commit();
                    }
                }

                break;
            case 3:
                opFrag = manager.findFragmentById(R.id.engine_fragment);

                if (option) {
                    EngineFragment engineFrag = (EngineFragment) opFrag;
                    if (isClear) {
                        engineFrag.clearList(true);
                        trans.hide(engineFrag);
                    } else if (isDialog) {
                        engineFrag.dialogCancel();
                    } else if (isShow) {
                        engineFrag.displayEngine();
                        trans.commit();
                    }
                }

                break;
            case 4:
                // Example: with children [ymme, cgs hidden] and child 0 displayed, slot 1 is
                // hidden and is made visible again. With only [ymme], a new category page is
                // inflated and appended at index 1.
                currViewId = HardPartTab.this.viewFlipper.getDisplayedChild() + 1;

                if (plView != null) {
                    viewFlipper.removeView(plView);
                }

                // A visible child in the next slot sends control to the else branch, which removes
                // the old category page and appends a freshly inflated one.
                if (HardPartTab.this.viewFlipper.getChildCount() > currViewId
                        && HardPartTab.this.viewFlipper.getChildAt(currViewId)
                        .getVisibility() == View.GONE) {
                    HardPartTab.this.viewFlipper.getChildAt(currViewId)
                            .setVisibility(View.VISIBLE);
                } else {
                    try {
                        viewFlipper.removeView(cgsView);
                        cgsView = inflater.inflate(R.layout.cgs, null);
                    } catch (InflateException e) {

                    }

                    HardPartTab.this.viewFlipper.addView(cgsView);
                }

                // This guarantees a category layout for the view lookups below when the reuse
                // branch ran before any page was inflated.
                if (cgsView == null) {
                    cgsView = inflater.inflate(R.layout.cgs, null);
                }

                // Clear existing Group & Segment Fragments
                for (int i = 5; i <= 6; i++) {
                    getFragment(i, false, true, false);
                }

                categoryView = cgsView.findViewById(R.id.category_view);
                groupView = cgsView.findViewById(R.id.group_view);
                segmentView = cgsView.findViewById(R.id.segment_view);

                opFrag = manager.findFragmentById(R.id.category_fragment);

                if (option) {
                    CategoryFragment catFrag = (CategoryFragment) opFrag;
                    if (isClear) {
                        catFrag.clearList(true);
                        trans.hide(catFrag);
                    } else if (isDialog) {
                        catFrag.dialogCancel();
                    } else if (isShow) {
                        catFrag.displayCategory();
                        trans.commit();

                        // Right Animation
                        HardPartTab.this.viewFlipper.clearAnimation();
                        // Forward moves use the from-right animation pair, while showPrevious uses
                        // the from-left pair.
                        HardPartTab.this.viewFlipper.setInAnimation(slide_in_from_right);
                        HardPartTab.this.viewFlipper.setOutAnimation(slide_out_to_right);
                        // The category page is expected at index 1, right after the first page.
                        HardPartTab.this.viewFlipper.setDisplayedChild(1);
                    }
                }

                break;
            case 5:

                opFrag = manager.findFragmentById(R.id.group_fragment);

                if (option) {
                    GroupFragment groupFrag = (GroupFragment) opFrag;
                    if (isClear) {
                        groupFrag.clearList(true);
                        trans.hide(groupFrag);
                    } else if (isDialog) {
                        groupFrag.dialogCancel();
                    } else if (isShow) {
                        groupFrag.displayGroup();
                        trans.commit();
                        // Clearing this flag after groups display matters because showNext on page
                        // 1 reads it to decide whether the specific-condition list may allow a
                        // forward move.
                        MPFPGlobals.groupToPart = false;
                    }
                }

                break;
            case 6:

                opFrag = manager.findFragmentById(R.id.segment_fragment);

                if (option) {
                    SegmentFragment segFrag = (SegmentFragment) opFrag;
                    if (isClear) {
                        segFrag.clearList(true);
                        trans.hide(segFrag);
                    } else if (isDialog) {
                        segFrag.dialogCancel();
                    } else if (isShow) {
                        segFrag.displaySegment();
                        trans.commit();
                    }
                }
                break;
            case 7:
                currViewId = HardPartTab.this.viewFlipper.getDisplayedChild() + 1;

                // ViewFlipper has child views to display
                // Show Spec Conds child and remove other child views
                if (HardPartTab.this.viewFlipper.getChildCount() > currViewId) {
                    try {

                        viewFlipper.removeView(scView);
                        scView = inflater.inflate(R.layout.spec_cnds, null);

                    } catch (InflateException e) {

                    }

                    // Takes care of removing other child views.
                    int cc = HardPartTab.this.viewFlipper.getChildCount();
                    // The loop removes children from the last index down to currViewId, so each
                    // removal leaves lower indices unchanged. Example: with 4 children and
                    // currViewId 2, it removes index 3, then index 2, and the new page is appended
                    // at index 2.
                    for (int i = cc; i > currViewId; i--) {
                        try {
                            viewFlipper.removeViewAt(i - 1);

                        } catch (NullPointerException npe) {
                        }
                    }

                    // After the trailing pages are removed, the fresh page lands right after the
                    // displayed child.
                    HardPartTab.this.viewFlipper.addView(scView);

                } else {

                    try {

                        viewFlipper.removeView(scView);
                        scView = inflater.inflate(R.layout.spec_cnds, null);

                    } catch (InflateException e) {

                    }

                    HardPartTab.this.viewFlipper.addView(scView);
                }

                opFrag = manager.findFragmentById(R.id.spec_conds_fragment);

                if (option) {
                    SpecificConditionsFragment specConFrag = (SpecificConditionsFragment) opFrag;
                    if (isClear) {
                        specConFrag.clearList(true);
                        trans.hide(specConFrag);
                    } else if (isDialog) {
                        // Cancelling at this position stops the REST query directly instead of
                        // calling a fragment method.
                        RESTApi.cancelQuery();
                    } else if (isShow) {
                        specConFrag.displaySpecConds();
                        trans.commit();

                        // Right Animation
                        HardPartTab.this.viewFlipper.clearAnimation();
                        HardPartTab.this.viewFlipper.setInAnimation(slide_in_from_right);
                        HardPartTab.this.viewFlipper.setOutAnimation(slide_out_to_right);
                        // The last child is the page just appended.
                        HardPartTab.this.viewFlipper.setDisplayedChild(HardPartTab.this.viewFlipper.getChildCount() - 1);
                    }
                }

                break;
            case 8:

                // Unlike case 7, the old plView is not removed first. The trailing-removal loop
                // drops it only when it sits after the displayed page.
                currViewId = HardPartTab.this.viewFlipper.getDisplayedChild() + 1;

                // ViewFlipper has child views to display
                // Show Part List child and remove other child views
                if (HardPartTab.this.viewFlipper.getChildCount() > currViewId) {

                    try {

                        plView = inflater.inflate(R.layout.partlist, null);

                    } catch (InflateException e) {

                    }

                    // Takes care of removing other child views.
                    int cc = HardPartTab.this.viewFlipper.getChildCount();
                    for (int i = cc; i > currViewId; i--) {
                        try {
                            viewFlipper.removeViewAt(i - 1);

                        } catch (NullPointerException npe) {
                        }
                    }

                    HardPartTab.this.viewFlipper.addView(plView);

                } else if (!isDialog) {

                    try {

                        plView = inflater.inflate(R.layout.partlist, null);

                    } catch (InflateException e) {

                    }

                    HardPartTab.this.viewFlipper.addView(plView);
                }

                opFrag = manager.findFragmentById(R.id.pl_fragment);

                if (option) {
                    // This assigns the field rather than a local. The cancel path below nulls it
                    // again and clears the shared loading flag.
                    partList = (PartListFragment) opFrag;
                    if (isClear) {
                        partList.clearList(true);
                        trans.hide(partList);
                    } else if (isDialog) {
                        partList.dialogCancel();
                        Globals.isPartListLoading = false;
                        partList = null;
                    } else if (isShow) {

                        // The part list is displayed starting from three empty lists.
                        partList.displayParts(new ArrayList<>(), new ArrayList<>(),
                                new ArrayList<>(), true);
                        trans.commit();

                        // Right Animation
                        HardPartTab.this.viewFlipper.clearAnimation();
                        HardPartTab.this.viewFlipper.setInAnimation(slide_in_from_right);
                        HardPartTab.this.viewFlipper.setOutAnimation(slide_out_to_right);
                        HardPartTab.this.viewFlipper.setDisplayedChild(HardPartTab.this.viewFlipper.getChildCount() - 1);
                    }

                }

                break;

            default:
                // Any position outside 0 to 8 only prints this message, and the method returns
                // null.
                System.out.println("Invalid Entry!");
                break;
        }
        return opFrag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Every touch the activity receives goes to the swipe detector, and the detector's result
        // is returned.
        return touchEvent(me);
    }

    /**
     * This is public so that views that consume touches themselves can forward events here and
     * still trigger page swipes.
     */
    public boolean touchEvent(MotionEvent me) {
        return gestureScanner.onTouchEvent(me);
    }

    /**
     * This is written only by getFragment(8). updatePartList looks the fragment up again instead
     * of using this field.
     */
    private PartListFragment partList;
    /**
     * These five values are stored by saveData and returned as a fresh Bundle by getSavedData,
     * under the same keys.
     */
    private String breadCrumbs = "";
    private String serverQuery = "";
    private boolean isFromYMMENav = false;
    private boolean isFromRecentNavs = false;
    private int vehId;

    /**
     * The signature suits a layout onClick handler. The view argument is ignored.
     */
    public void showNext(View view) {
        showNext();
    }

    /**
     * Nothing happens on the last page. Page 0 advances with a selected engine and a non-empty
     * category list, or with a non-empty part list. Page 1 advances with part search results, or,
     * when groupToPart is set or segments are selected, with a non-empty specific-condition list.
     * Page 2 needs selected specific conditions. Any other page never advances here.
     */
    public static void showNext() {

        int pos = HardPartTab.viewFlipper.getDisplayedChild();
        int numViews = viewFlipper.getChildCount();
        if (pos != numViews - 1) {
            boolean isValid = false;
            if (pos == 2) {
                if (MPFPGlobals.selectedSpecConds == null
                        || MPFPGlobals.selectedSpecConds.size() == 0) {
                    return;
                } else {
                    isValid = true;
                }
            }
            if (pos == 0) {
                if (MPFPGlobals.selectedEngine != null
                        && Utils.isValidArrayList((ArrayList<?>) MPFPGlobals.aCatList)) {
                    isValid = true;
                }
            }
            if (pos == 1) {

                if (MPFPGlobals.aHardPart_PartSearchList != null
                        && MPFPGlobals.aHardPart_PartSearchList.size() > 0) {
                    isValid = true;
                } else {
                    // Example: on page 1 with no search results, groupToPart false and no selected
                    // segments, the method returns and the page stays.
                    if (MPFPGlobals.groupToPart || MPFPGlobals.selectedPartSegments != null) {
                        if (MPFPGlobals.aSpecificConditionList != null
                                && MPFPGlobals.aSpecificConditionList.size() > 0) {
                            isValid = true;
                        }
                    } else {
                        // Stay in current page...
                        return;
                    }
                }
            } else if (pos == 1) {
                isValid = false;
            }

            if (pos == 0) {
                if (Utils.isValidArrayList((ArrayList<?>) MPFPGlobals.hardPartPartList)) {
                    isValid = true;
                }
            }

            // isValid decides alone whether the flipper moves, and the from-right animations are
            // set just before the move.
            if (isValid) {

                HardPartTab.viewFlipper.clearAnimation();
                HardPartTab.viewFlipper.setInAnimation(slide_in_from_right);
                HardPartTab.viewFlipper.setOutAnimation(slide_out_to_right);
                HardPartTab.viewFlipper.showNext();

            }
        }

    }

    public void showPrevious(View view) {
        showPrevious();
    }

    public static void showPrevious() {

        // Nothing happens on page 0.
        int pos = viewFlipper.getDisplayedChild();

        if (pos != 0) {
            if (MPFPGlobals.aSpecificConditionList == null
                    || MPFPGlobals.aSpecificConditionList.size() == 0) {
                Log.d("MYPLACE4PARTSTAB", "pos : " + pos);
            } else {
                Log.d("MYPLACE4PARTSTAB", "pos : " + pos);
            }

            // Leaving page 1 resets the first page. Recent-navigation mode refreshes that list,
            // and shorthand mode empties whichever make, model and engine lists are non-empty,
            // along with their fragment displays.
            if (pos == 1) {
                if (MPFPGlobals.isRecentNav) {

                    Fragment opFrag = fm.findFragmentById(R.id.recent_nav_fragment);

                    // The instanceof test also skips the refresh when no such fragment is found.
                    if (opFrag instanceof RecentNavigationsFragment) {

                        RecentNavigationsFragment recentNavsFrag = (RecentNavigationsFragment) opFrag;
                        recentNavsFrag.refresh();

                    }

                } else if (MPFPGlobals.isShortHandNav) {

                    Fragment makeFragment = fm.findFragmentById(R.id.make_fragment);
                    final Fragment modelFragment = fm.findFragmentById(R.id.model_fragment);
                    final Fragment engineFragment = fm.findFragmentById(R.id.engine_fragment);

                    if (Utils.isValidArrayList((ArrayList<?>) MPFPGlobals.aMakeList)) {
                        MPFPGlobals.aMakeList.clear();
                        MakeFragment makeFrag = (MakeFragment) makeFragment;
                        makeFrag.clearList(true);
                    }

                    if (Utils.isValidArrayList((ArrayList<?>) MPFPGlobals.aModelsList)) {
                        MPFPGlobals.aModelsList.clear();
                        ModelFragment modelFrag = (ModelFragment) modelFragment;
                        modelFrag.clearList(true);
                    }

                    if (Utils.isValidArrayList((ArrayList<?>) MPFPGlobals.aEngineList)) {
                        MPFPGlobals.aEngineList.clear();
                        EngineFragment engineFrag = (EngineFragment) engineFragment;
                        engineFrag.clearList(true);
                    }

                }
            }

            viewFlipper.clearAnimation();
            viewFlipper.setInAnimation(slide_in_from_left);
            viewFlipper.setOutAnimation(slide_out_to_left);
            // showPrevious already lands on pos - 1, and the next call sets that same index
            // explicitly.
            viewFlipper.showPrevious();

            viewFlipper.setDisplayedChild(pos - 1);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down so the default back behaviour never runs. The real action
        // happens on key up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean isHandled;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back from any page leaves this screen through goBack, not by stepping back a page.
            HardPartTab.this.goBack();

            isHandled = true;

        } else {

            isHandled = super.onKeyUp(keyCode, event);

        }

        return isHandled;
    }

    private void goBack() {
        try {
            // CLEAR_TOP brings an existing HomeScreen in this task forward and closes the
            // activities above it. If starting it throws, the error is only logged and this
            // activity stays open.
            Intent intent = new Intent(mContext, HomeScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        } catch (Exception e) {
            Log.d("MYPLACE4PARTSTAB", e.toString());
        }
    }


    @Override
    public void updatePartList() {
        Log.d("MYPLACE4PARTSTAB", "Update Part List code here");

        // A refresh happens only when the shared search list has entries, and only if the
        // part-list fragment is currently attached.
        if (MPFPGlobals.aHardPart_PartSearchList != null
                && MPFPGlobals.aHardPart_PartSearchList.size() > 0) {

            FragmentManager fm = this.getFragmentManager();
            fm.beginTransaction();

            PartListFragment partList = (PartListFragment) fm.findFragmentById(R.id.pl_fragment);
            if (partList != null) {
                partList.refresh();
            }
        }
    }

    public void saveData(Bundle data) {

        // getString yields null for a missing key, while the flags default to false and vehId
        // defaults to 0.
        breadCrumbs = data.getString("breadcrumbs");
        serverQuery = data.getString("serverquery");
        isFromYMMENav = data.getBoolean("isFromYMMENav", false);
        isFromRecentNavs = data.getBoolean("isFromRecentNavs", false);
        vehId = data.getInt("vehId", 0);

    }

    public Bundle getSavedData() {

        Bundle temp = new Bundle();

        temp.putString("breadcrumbs", breadCrumbs);
        temp.putString("serverquery", serverQuery);
        temp.putBoolean("isFromYMMENav", isFromYMMENav);
        temp.putBoolean("isFromRecentNavs", isFromRecentNavs);
        temp.putInt("vehId", vehId);

        return temp;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to this screen always tries to refresh the part list with the latest search
        // results.
        updatePartList();
    }

    public void newLookUp() {

        // A non-empty order list requires confirmation before data is cleared. Otherwise the data
        // is cleared and the activity finishes at once.
        if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize() > 0) {
            clearOrderList();

        } else {

            DataUtils.clearData();
            this.finish();

        }

    }

    public void clearOrderList() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.confirm);
        // MPFPGlobals.resource must already be set, since the icon is loaded from it.
        builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));

        builder.setMessage(getString(R.string.confirmation_msg_to_clear));
        builder.setPositiveButton(getString(R.string.ok_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Confirming clears the shared lookup data before finishing, so the next
                        // lookup starts empty.
                        DataUtils.clearData();

                        dialog.dismiss();
                        HardPartTab.this.finish();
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

    public void checkForExit() {

        // A non-empty order list gets the unordered-parts warning, and otherwise a plain exit
        // confirmation appears. OK in either dialog calls appExit.
        if (MPFPGlobals.orderList != null && MPFPGlobals.orderList.getSize() > 0) {
            exit();
        } else {
            showConfirmToExit();
        }

    }

    public void exit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.confirm);
        builder.setIcon(MPFPGlobals.resource.getDrawable(R.drawable.ic_menu_info_details));

        builder.setMessage(getString(R.string.unordered_parts));
        builder.setPositiveButton(getString(R.string.ok_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // Dismissing first keeps the dialog from staying attached while the
                        // activity finishes.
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

    public void showConfirmToExit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setTitle(R.string.confirm);

        builder.setMessage(getString(R.string.confirm_to_exit));
        builder.setPositiveButton(getString(R.string.ok_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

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

    public void appExit() {
        // The flag must be set before finish so onDestroy sees it.
        isExit = true;
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only appExit kills the whole process. Finishing through goBack or newLookUp leaves the
        // process running.
        if (isExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
