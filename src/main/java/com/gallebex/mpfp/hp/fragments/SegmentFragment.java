/*
 * Shows a vehicle's part segments as an expandable checklist grouped under headings, lets the user
 * tick segments, then hands off to a specific-conditions step. displaySegment takes segments from
 * the DbWrapper cache or runs the background ShowSegment task, and reloadData turns
 * MPFPGlobals.aSegmentList into header rows (groupsData) and child rows (filteredResults). The
 * Next click collects the ticked segments into MPFPGlobals. It then uses cached specific
 * conditions or runs CheckSpecificCondition, and both paths end by asking the host activity to
 * show screen 7 or 8. State is shared through static MPFPGlobals and TabGlobals fields, so the
 * selected year, make, model and engine must be non-null before displaySegment or the Next click
 * runs.
 */
package com.gallebex.mpfp.hp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.common.SegmentItem;
import com.gallebex.mpfp.common.SegmentObject;
import com.gallebex.mpfp.data.SegmentNavigation;
import com.gallebex.mpfp.data.SpecificConditionsNavigation;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.Mapper;
import com.gallebex.mpfp.resthistory.GroupSegment;
import com.gallebex.mpfp.resthistory.VehCategory;
import com.gallebex.mpfp.resthistory.VehSegments;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restspeccond.SpecCondsResponse;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SegmentFragment extends Fragment{
	private ExpandableListView mainDisplay;
	private ExpandableListAdapter adapter;
	private HardPartTab listener;
	private Button selectAll;
	private Button goNext;
	private Button goParts;
	private Context mContext;
	private View parentView;
	private AsyncTask showSegment;
	/**
	 * The last started tasks are kept so that dialogCancel can cancel showSegment.
	 */
	private AsyncTask checkSpecificCondition;
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * groupsData, filteredResults and MPFPGlobals.aSegmentList are index-aligned: position i in
	 * each refers to the same group, and getSelectedList and getGroupSegments depend on that
	 * alignment.
	 */
	private ArrayList<SegmentObject> groupsData = new ArrayList<SegmentObject>(); // data list for category
	private ArrayList<ArrayList<SegmentObject>> filteredResults = new ArrayList<ArrayList<SegmentObject>>(); // data list for child.
	private ArrayList<ArrayList<SegmentObject>> masterData = new ArrayList<ArrayList<SegmentObject>>(); // Cached Data
	private DbWrapper dbWrapper = new DbWrapper();
	/**
	 * Last segment navigation response; while it is non-null ShowSegment reuses it instead of
	 * fetching, and picking a new engine resets it to null to force a fresh fetch.
	 */
	private NavigationResponse data = null;
	/**
	 * Specific-conditions response; the Next click fills it from the cache, and
	 * CheckSpecificCondition fetches only while it is still null.
	 */
	private SpecCondsResponse specCondsData = null;
	/**
	 * Both values are read from the bundle saved in the host activity; the flag decides whether
	 * displaySegment skips the group cache and always starts ShowSegment.
	 */
	private boolean isFromYMMENav = false;
	private int vehId;
	/**
	 * Total number of segments over all groups, counted in ShowSegment; zero with engine "All
	 * Engine" leads to the engine-pick dialog instead of an error.
	 */
	private int size = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only the application context is kept, for adapters and cache calls; dialogs are built
		// from getActivity() instead.
		mContext = activity.getApplicationContext();
		 
		//Hold the reference to the parent Activity
		listener = (HardPartTab) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.group, container, false);
		parentView = baseView.findViewById(R.id.groupmain_layout);
		// The layout stays invisible until reloadData has rows to show.
		parentView.setVisibility(View.INVISIBLE);
		
		mainDisplay = (ExpandableListView) parentView.findViewById(R.id.group_explist);
		
		goNext = (Button) parentView.findViewById(R.id.group_gonext);
		goNext.setOnClickListener(goNextListener);
		
		goParts = (Button) parentView.findViewById(R.id.group_goparts);
		// The parts button is not used on this screen and is removed from layout.
		goParts.setVisibility(View.GONE);
		
		selectAll = (Button) parentView.findViewById(R.id.group_selectall);
		selectAll.setOnClickListener(selectAllListener);
		
		mainDisplay.setOnChildClickListener(onChildClick);
		
		// The adapter reads groupsData and filteredResults directly, so refresh() after changing
		// those lists is what redraws the rows.
		adapter = new ExpandableListAdapter(mContext);
		mainDisplay.setAdapter(adapter);
		return parentView;
	}
	
	 private View.OnClickListener selectAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One button toggles: if every non-empty group is fully ticked it clears all,
			// otherwise it ticks all.
			if (isAllSelected()) {
				unselectAll();
            } else {
            	selectAll();
            }	
		}
	};
	
	private View.OnClickListener goNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			
			// Any earlier selection in the globals is emptied before it is rebuilt from the
			// checkboxes below.
			if (MPFPGlobals.selectedPartSegments == null) {
				MPFPGlobals.selectedPartSegments = new ArrayList<NavigationItem>();
			} else {
				MPFPGlobals.selectedPartSegments.clear();
			}
			
			if (MPFPGlobals.selectedGroupSegments == null) {
				MPFPGlobals.selectedGroupSegments = new ArrayList<GroupSegment>();
			} else {
				MPFPGlobals.selectedGroupSegments.clear();
			}
			
			// The ticked rows are mapped back to NavigationItems per group, then flattened into
			// one list; group headers for every group are built separately.
			ArrayList<ArrayList<NavigationItem>> selectedList = getSelectedList(filteredResults);
			MPFPGlobals.selectedPartSegments = getSelectedNavigationItemList(selectedList);
			MPFPGlobals.selectedGroupSegments = getGroupSegments(filteredResults);

			if (MPFPGlobals.selectedPartSegments.size() == 0) {
				MPFPGlobals.selectedPartSegments.clear();
			}
			
			// When the first group has children, at least one segment must be ticked or an alert
			// is shown; when the first group is empty the flow moves on without a conditions
			// lookup.
			if (filteredResults != null && filteredResults.get(0) != null &&
				filteredResults.get(0).size() != 0) {
				if (MPFPGlobals.selectedPartSegments.size() > 0) {
					// The cache is keyed by the whole vehicle selection plus the chosen
					// categories, groups and segments; null means no cached answer, so the task
					// fetches one.
					specCondsData = dbWrapper.getIncSegmentCache(MPFPGlobals.selectedYear.getServerItemId(),
								 MPFPGlobals.selectedMake.getServerItemId(), 
					 			 MPFPGlobals.selectedModel.getServerItemId(), 
					 			 MPFPGlobals.selectedEngine.getServerItemId(), 
					 			 MPFPGlobals.selectedPartCategories, 
					 			 MPFPGlobals.selectedPartGroups, 
					 			 MPFPGlobals.selectedPartSegments,
								 mContext);
					if (specCondsData == null) {
						checkSpecificCondition = new CheckSpecificCondition().execute();
					} else {
						// Cached conditions are converted to the global list, which goNext then
						// uses to pick the screen.
						MPFPGlobals.aSpecificConditionList = Utils.getSpecConds(specCondsData);
						goNext();
					}
				} else {
					showError();
				}
			} else {
				goNext();
			}
		}
	};
	
	/**
	 * Screen 8 is shown when there are no specific conditions, otherwise the progress dialog is
	 * dismissed and screen 7 is shown.
	 */
	private void goNext() {
		if (MPFPGlobals.aSpecificConditionList == null || 
			MPFPGlobals.aSpecificConditionList.size() == 0) {
			if (listener != null) listener.show(8);
		} else {
			listener.dismissProgressDialog();
			if (listener != null) listener.show(7);
		}
	}
	
	/**
	 * Blocking alert asking the user to select options; it can only be closed with its OK button.
	 */
	private void showError() {
		AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
		errorDlg.setTitle(R.string.alert_dialog_title);
		errorDlg.setCancelable(false);
		errorDlg.setMessage(getString(R.string.select_options));
		errorDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
			}
		});
		errorDlg.setIcon(R.drawable.failure);
		errorDlg.show();
	}
	
	/**
	 * Adapter over the fragment's own lists: groups come from groupsData and children from
	 * filteredResults at the same index.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
        private Context context;
        public ExpandableListAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        
        @Override
	    public Object getChild(int groupPosition, int childPosition) {
	    	return filteredResults.get(groupPosition).get(childPosition);
	    }
	
	    @Override
	    public int getChildrenCount(int i) {
	    	return filteredResults.get(i).size();
	    }
        
        @Override
        public View getChildView(final int i, final int j, boolean b, View view, ViewGroup viewGroup) {
			View returnedView = null;
            // A recycled row view is reused when offered; otherwise a new child row is inflated.
            if(view == null){
                returnedView = inflater.inflate(R.layout.multiple_selections_expandablelist_childview, viewGroup, false);
            }else{
                returnedView = view;
            }
            SegmentObject item = (SegmentObject) getChild(i, j);
            TextView segment = (TextView) returnedView.findViewById(R.id.ms_el_chlidLabel);
            if(segment != null){
                segment.setText(item.getItem());
            }
            CheckBox cb = (CheckBox) returnedView.findViewById(R.id.ms_el_chlidCheckBox);
            // The checkbox only mirrors the SegmentObject state; ticking is done by onChildClick
            // on the whole row.
            cb.setChecked(item.isState());
            return returnedView;
        }
        
        @Override
        public long getChildId(int i, int j) {
            // Ids combine both positions, e.g. group 2, child 5 gives 2 * 1024 + 5 = 2053; ids
            // stay distinct while each group has fewer than 1024 children.
            return i * 1024 + j;
        }
        
        @Override
        public Object getGroup(int i) {
            return groupsData.get( i );
        }
        
        @Override
        public int getGroupCount() {
            return groupsData.size();
        }
        
        @Override
        public long getGroupId(int i) {
            // A group id is the position scaled the same way, e.g. group 3 gives 3072.
            return i * 1024;
        }
        
        @Override
        public View getGroupView(final int i, boolean b, View view, ViewGroup viewGroup) {
            View returnedView = null;
            if(view == null){
                returnedView = inflater.inflate(R.layout.multiple_selections_expandablelist_groupview, viewGroup, false);
            }else{
                returnedView = view;
            }
            SegmentObject item = (SegmentObject) getGroup(i);
            ImageView groupIndicator = (ImageView) returnedView.findViewById(R.id.ms_el_groupIndicator);
            // The arrow image follows the list's current expanded state for this group.
            if (mainDisplay.isGroupExpanded(i)) {
            	groupIndicator.setImageResource(R.drawable.expander_ic_maximized);
            } else {
            	groupIndicator.setImageResource(R.drawable.expander_ic_minimized);
            }
            // The group's state is recomputed from its children before its checkbox is bound, so
            // the header shows ticked only when every child is ticked.
            isGroupInAllSelected(i);
            TextView group_TextView = (TextView) returnedView.findViewById(R.id.ms_el_GroupLabel);
            // The title includes the child count, with the singular and plural words passed in for
            // getGroupTitle to choose from.
            group_TextView.setText(MPFPGlobals.getGroupTitle(item.getItem(), getChildrenCount(i), 
            						getString(R.string.item), getString(R.string.items)));
            
            RelativeLayout checkBoxLayout = (RelativeLayout) returnedView.findViewById(R.id.ms_el_groupCheckBoxLayout);
            CheckBox cb = (CheckBox) returnedView.findViewById(R.id.ms_el_groupCheckBox);
            EditText ed = (EditText) returnedView.findViewById(R.id.ms_el_groupPos);
            // The position is stored as text, e.g. group 4 stores "4", and the click handler below
            // parses it back with Integer.parseInt.
            ed.setText(i+"");
            cb.setChecked(item.isState());
            checkBoxLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// the group position is kept in a hidden field of the row
					EditText ed = (EditText) v.findViewById(R.id.ms_el_groupPos);
					int groupPosition = Integer.parseInt(ed.getText().toString());
					SegmentObject item = (SegmentObject) groupsData.get(groupPosition);
					// A header click flips the group state and copies it to every child, so the
					// whole group becomes ticked or unticked together.
					if (item.isState()) {
						item.setState(false);
					} else {
						item.setState(true);
					}
					ArrayList<SegmentObject> list = filteredResults.get(groupPosition);
					for (SegmentObject segment : list) {
						segment.setState(item.isState());
					}
					
					refresh();
				}
			});
            return returnedView;
        }
        
        @Override
        public boolean hasStableIds() {
            // Ids come from positions only, so they stay stable only while the lists keep their
            // order.
            return true;
        }

        @Override
        public boolean isChildSelectable(int i, int j) {
            return true;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

    }
	
	/**
	 * Each call first clears the lists and globals through clearList(true), so a new vehicle or
	 * group selection always starts unticked.
	 */
	public void displaySegment() {
		clearList(true);
		parentView.setVisibility(View.INVISIBLE);
		Bundle bundle = listener.getSavedData();
		if (bundle != null) {
			// A missing flag defaults to false, which selects the cache path below.
			isFromYMMENav = bundle.getBoolean("isFromYMMENav", false);
			vehId = bundle.getInt("vehId");
		}
		if (!isFromYMMENav) {
			// The cache key is the vehicle selection plus the selected categories and groups; null
			// sends the work to ShowSegment.
			data = dbWrapper.getIncGroupCache(MPFPGlobals.selectedYear.getServerItemId(),
											 MPFPGlobals.selectedMake.getServerItemId(), 
											 MPFPGlobals.selectedModel.getServerItemId(), 
											 MPFPGlobals.selectedEngine.getServerItemId(), 
											 MPFPGlobals.selectedPartCategories, 
											 MPFPGlobals.selectedPartGroups,
											 mContext);
			if (data == null) {
				showSegment = new ShowSegment().execute();
			} else {
				MPFPGlobals.aSegmentList = Utils.getSegmentItemsList(data);
				reloadData();
			}
		}
		// On this path the cache is not consulted; ShowSegment reuses data if it is still set from
		// an earlier run and fetches only when it is null.
		if (isFromYMMENav) {
			showSegment = new ShowSegment().execute();
		}
	}
	
	/**
	 * Background lookup of specific conditions for the ticked segments; the progress dialog opens
	 * before the work, and the result is saved to the cache only when at least one condition comes
	 * back.
	 */
	class CheckSpecificCondition extends AsyncTask {
	    private AlertDialog errDlg;
	    private ProgressDialog dialog;
	    
		@Override
	    protected void onPreExecute() {
	        MPFPGlobals.lastErrMsg = "";
	        // Progress dialog 7 stays up until onPostExecute dismisses it on every path except
	        // when the fragment is detached.
	        listener.showProgressDialog(7);
	    }
	    
		@Override
		protected Object doInBackground(Object... params) {
		    try {
		    	// The old list is emptied first, so a failed fetch does not leave conditions from
		    	// an earlier selection behind.
		    	if(MPFPGlobals.aSpecificConditionList!=null)
		    		MPFPGlobals.aSpecificConditionList.clear();
		    if (specCondsData == null) {
		    	specCondsData =
				SpecificConditionsNavigation.getNavigationResponse("11", 
						 MPFPGlobals.selectedYear, MPFPGlobals.selectedMake, 
						 MPFPGlobals.selectedModel, MPFPGlobals.selectedEngine, 
						 MPFPGlobals.selectedPartCategories, 
						 MPFPGlobals.selectedPartGroups, 
						 MPFPGlobals.selectedPartSegments,
						 mContext);
		    }
			if (specCondsData != null) {
				MPFPGlobals.aSpecificConditionList = Utils.getSpecConds(specCondsData);
				// Only a non-empty list is cached, so an empty answer is fetched again the next
				// time.
				if (MPFPGlobals.aSpecificConditionList != null && 
					MPFPGlobals.aSpecificConditionList.size() > 0) {
					dbWrapper.cacheSegmentResult(MPFPGlobals.selectedYear.getValue(), 
										   MPFPGlobals.selectedYear.getServerItemId(), 
										   MPFPGlobals.selectedMake.getValue(), 
										   MPFPGlobals.selectedMake.getServerItemId(), 
										   MPFPGlobals.selectedModel.getValue(), 
										   MPFPGlobals.selectedModel.getServerItemId(),
										   MPFPGlobals.selectedEngine.getValue(), 
										   MPFPGlobals.selectedEngine.getServerItemId(), 
										   MPFPGlobals.selectedPartCategories, 
										   MPFPGlobals.selectedPartGroups, 
										   MPFPGlobals.selectedPartSegments,
										   Mapper.getString(specCondsData), mContext);
				}
			}
		    } catch (Exception e) {

			Log.d("MYPLACE4PARTSTAB", "Exception while getting Specific Conditions in Part Segment " + e.getMessage()  + "," + e.toString() + "," + e.getLocalizedMessage());

			// A message already set keeps priority over the exception text, so only the first
			// error reaches the user.
			if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
			    MPFPGlobals.lastErrMsg = e.toString();
			}
		    }
		    return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
		    if (MPFPGlobals.lastErrMsg!=null && MPFPGlobals.lastErrMsg.length() > 0) {
		    	// Not attached: the message is dropped, else the next fetch on any screen reports it.
		    	if (getActivity() == null) {
		    		MPFPGlobals.lastErrMsg = "";
		    		return;
		    	}
		    	// The "Force Upgrade" message, compared without case, leads to the upgrade prompt
		    	// instead of an error dialog.
		    	if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")){
		    		listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext,
									 getActivity().getString(R.string.alert_dialog_title),
									 getActivity().getString(R.string.version_confirmation),
									 getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market));
		    	}else{
			    errDlg = new AlertDialog.Builder(getActivity()).create();
			    errDlg.setTitle(R.string.alert_dialog_title);
			    errDlg.setCancelable(false);
			    
			    Resources res = getResources();
			    String errMsg = MPFPGlobals.lastErrMsg;
			    // The global is cleared once copied, so the same message is not shown again by a
			    // later task.
			    MPFPGlobals.lastErrMsg = "";
			    
			    String okMsg = res.getString(R.string.ok_btn);
			    
			    errDlg.setMessage(errMsg);
			    
			    errDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    errDlg.dismiss();
				}
			    });
			    
			    errDlg.setIcon(R.drawable.failure);
			    
			    listener.dismissProgressDialog();
			    errDlg.show();
		    	}
		    } else {				
				// Same screen choice as goNext: 8 with no conditions, otherwise 7.
				if (MPFPGlobals.aSpecificConditionList == null || 
					MPFPGlobals.aSpecificConditionList.size() == 0) {
					listener.dismissProgressDialog();
					if (listener != null) listener.show(8);
				} else {
					listener.dismissProgressDialog();
					if (listener != null) listener.show(7);
				}								
				super.onPostExecute(result);
		    }
		}
	}
	
	/**
	 * Sets the header state to true only when the group has children and all are ticked, e.g. 3
	 * children with 2 ticked gives false and an empty group gives false; the result is written
	 * into groupsData, not returned.
	 */
	private void isGroupInAllSelected(int groupPosition){
		boolean groupState = true;
		if (filteredResults.get(groupPosition).size()>0) {
			Iterator<SegmentObject> itr = filteredResults.get(groupPosition).iterator();
		    while (itr.hasNext()) {
		    	SegmentObject item = itr.next();
		        if (!item.isState()) {
		        	groupState = false;
		        	break;
		        }
		    }
		} else {
			groupState = false;
		}
		groupsData.get(groupPosition).setState(groupState);
    }
	
	/**
	 * Redraws the list, then restyles the select-all button with the image and text colour that
	 * match the current all-selected state.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		if (selectAll != null) {
			if (isAllSelected()) {
				Drawable img = MPFPGlobals.getUnselectAllImg(mContext);	 
				selectAll.setCompoundDrawables(img, null, null, null);
				selectAll.setTextColor(Color.parseColor("#026702"));
            } else {
            	Drawable img = MPFPGlobals.getSelectAllImg(mContext);	 
            	selectAll.setCompoundDrawables(img, null, null, null);
            	selectAll.setTextColor(Color.parseColor("#383838"));
            }
		}
	}
	
	/**
	 * Children are ticked by walking groupsData positions into filteredResults, which relies on
	 * both lists having the same length; header states catch up when rows are rebound.
	 */
	private void selectAll() {
		int groupPosition = 0; 
		for (SegmentObject group : groupsData) {
			for (SegmentObject segment : filteredResults.get(groupPosition)) {
				segment.setState(true);
			}
			groupPosition++;
		}
		refresh();
	}
	
	/**
	 * Mirror of selectAll with every child unticked.
	 */
	private void unselectAll() {
		int groupPosition = 0;
		for (SegmentObject group : groupsData) {
			for (SegmentObject segment : filteredResults.get(groupPosition)) {
				segment.setState(false);
			}
			groupPosition++;
		}
		refresh();
	}
	
	/**
	 * Empty groups are skipped, e.g. groups of sizes 2 and 0 with both children ticked return
	 * true, and a list where every group is empty also returns true; each checked group also has
	 * its header state updated as a side effect.
	 */
	private boolean isAllSelected() {
		boolean groupState = true;
		int index = 0;
		for (SegmentObject group : groupsData) {
			if (filteredResults.get(index).size()>0) {
				isGroupInAllSelected(index);
				if (!group.isState()) {
					return false;
				}
			}
			index++;
		}
		return groupState;
	}
	
	/**
	 * Deep copy made with SegmentObject.clone; null entries and entries whose clone throws are
	 * left out, so an inner list may come out shorter than its source.
	 */
	private ArrayList<ArrayList<SegmentObject>> CloneList(ArrayList<ArrayList<SegmentObject>> 
																		list) {
        final ArrayList<ArrayList<SegmentObject>> cloneList = new ArrayList<ArrayList<SegmentObject>>();
        for (ArrayList<SegmentObject> stringList : list) {
        	final ArrayList<SegmentObject> newStringList = new ArrayList<SegmentObject>(stringList.size());
        	for (SegmentObject aData : stringList) {
        		if (aData != null) {
	        		try {
	        			newStringList.add((SegmentObject) aData.clone());
	        		} catch (CloneNotSupportedException e) { }
        		}
        	}
        	cloneList.add(newStringList);
        }
        return cloneList;
    }
	
	/**
	 * For each group, every ticked child's id is matched against the navigation ids of the
	 * SegmentItem at the same index, e.g. a ticked child with id 42 adds each NavigationItem in
	 * that group whose navigation id is 42; the result holds one list per group, empty when
	 * nothing is ticked.
	 */
	private ArrayList<ArrayList<NavigationItem>> getSelectedList(ArrayList<ArrayList<SegmentObject>> filteredResults) {
		ArrayList<ArrayList<NavigationItem>> selectedList = new ArrayList<ArrayList<NavigationItem>>();
		int mainIndex = 0;
		for (ArrayList<SegmentObject> snList : filteredResults) {
			ArrayList<NavigationItem> navigationItemList = new ArrayList<NavigationItem>();
			for (SegmentObject object : snList) {
				if (object != null) {
					if (object.isState()) {
						SegmentItem item = MPFPGlobals.aSegmentList.get(mainIndex);
						if (item.getSegmentList() != null) {
							for (NavigationItem navigationItem : item.getSegmentList()) {
								if (navigationItem.getNavigationId() == object.getId()) {
									navigationItemList.add(navigationItem);
								}
							}
						}
					}
				}
			}
			selectedList.add(navigationItemList);
			mainIndex++;
		}
		return selectedList;
	}
	
	/**
	 * Flattens the per-group lists in group order then child order, dropping null entries; an
	 * empty outer list gives an empty result.
	 */
	private ArrayList<NavigationItem> getSelectedNavigationItemList(ArrayList<ArrayList<NavigationItem>> filteredResults) {
		ArrayList<NavigationItem> selectedLists = new ArrayList<NavigationItem>();
		if (filteredResults.size() > 0) {
			for (ArrayList<NavigationItem> list : filteredResults) {
				for (NavigationItem group : list) {
					if (group != null) {
						selectedLists.add(group);
					}
				}
			}
		}
		return selectedLists;
	}
	
	/**
	 * With true it also hides the host's segment view, empties aSegmentList and drops the selected
	 * segments; the local group and child lists are always cleared and the list redrawn empty.
	 */
	public void clearList(boolean clearGlobals) {
		if (clearGlobals) {
			if (listener.segmentView != null) {
				listener.segmentView.setVisibility(View.GONE);
			}
			if (MPFPGlobals.aSegmentList != null) {
				MPFPGlobals.aSegmentList.clear();
			}
			MPFPGlobals.selectedPartSegments = null;
			parentView.setVisibility(View.INVISIBLE);
		}
		if (groupsData != null) {
			groupsData.clear();
		}
		if (filteredResults != null) {
			filteredResults.clear();
		}
		refresh();
	}
	
	/**
	 * Background load of segments for the current selection: fetches only when data is null,
	 * counts the segments, caches a non-empty answer and turns an empty answer into an error
	 * message for onPostExecute.
	 */
	class ShowSegment extends AsyncTask {
	    private AlertDialog errDlg;
	    private ProgressDialog dialog;

		@Override
	    protected void onPreExecute() {
	        MPFPGlobals.lastErrMsg = "";
	        listener.showProgressDialog(6);
	    }
	    
		@Override
		protected Object doInBackground(Object... params) {
		    try {
		    	// The count restarts at zero, so it reflects only this run.
		    	size = 0;
		    	if(MPFPGlobals.aSegmentList!=null) MPFPGlobals.aSegmentList.clear();
		    	
			if (data == null) {
				data = SegmentNavigation.getNavigationResponse("11", 
							 MPFPGlobals.selectedYear, MPFPGlobals.selectedMake, 
							 MPFPGlobals.selectedModel, MPFPGlobals.selectedEngine, 
							 MPFPGlobals.selectedPartCategories, 
							 MPFPGlobals.selectedPartGroups, mContext);
			} 
			if (data != null) {
				MPFPGlobals.aSegmentList = Utils.getSegmentItemsList(data);
				for (SegmentItem segmentList : MPFPGlobals.aSegmentList) {
					if (segmentList.getSegmentList() != null) {
						// Groups with a null segment list add nothing, e.g. lists of 3, null and 2
						// give size 5.
						size = size + segmentList.getSegmentList().size();
					}
				}
				// Nothing is cached when every group is empty, so such an answer is requested
				// again next time.
				if (size > 0) {
					dbWrapper.cacheGroupResult(MPFPGlobals.selectedYear.getValue(), 
										   MPFPGlobals.selectedYear.getServerItemId(), 
										   MPFPGlobals.selectedMake.getValue(), 
										   MPFPGlobals.selectedMake.getServerItemId(), 
										   MPFPGlobals.selectedModel.getValue(), 
										   MPFPGlobals.selectedModel.getServerItemId(),
										   MPFPGlobals.selectedEngine.getValue(), 
										   MPFPGlobals.selectedEngine.getServerItemId(), 
										   MPFPGlobals.selectedPartCategories, 
										   MPFPGlobals.selectedPartGroups, 
										   false,
										   Mapper.getString(data), mContext);
				}
			}

			// An empty result is reported as the zero-results text unless a message is already
			// set, which sends onPostExecute into its error branch.
			if ((MPFPGlobals.aSegmentList==null || MPFPGlobals.aSegmentList.size()==0)  &&
				 !Utils.isValidString(MPFPGlobals.lastErrMsg)) {
			    Resources res = getResources();
			    
			    String noRecords = res.getString(R.string.zero_results);
			    
			    MPFPGlobals.lastErrMsg = noRecords;
			}
		    } catch (Exception e) {

			Log.d("MYPLACE4PARTSTAB", "Exception in PartSegment " + e.getMessage()  + "," + e.toString() + "," + e.getLocalizedMessage());

			if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
			    MPFPGlobals.lastErrMsg = e.toString();
			}
		    }
		    return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			if (MPFPGlobals.lastErrMsg!=null && MPFPGlobals.lastErrMsg.length() > 0) {
				// Not attached: the message is dropped, else the next fetch on any screen reports it.
				if (getActivity() == null) {
					MPFPGlobals.lastErrMsg = "";
					return;
				}
				Resources res = getResources();
				errDlg = new AlertDialog.Builder(getActivity()).create();
				// When the engine is "All Engine" and either no segments came back or the message
				// names a bad vehicle or engine code, the user is asked to pick one engine instead
				// of seeing an error.
				if ((size == 0 || MPFPGlobals.lastErrMsg.contains("Invalid vehicle code") 
						|| MPFPGlobals.lastErrMsg.contains("engine code is not correct"))
						&& MPFPGlobals.selectedEngine.getValue().equals("All Engine")) {	
					
					if (isFromYMMENav) {
						// On the navigation path the engine list is reloaded from the full model
						// cache, falling back to the incremental model cache when that is empty.
						MPFPGlobals.aEngineList = dbWrapper.getFullModelCache(MPFPGlobals.selectedYear.getServerItemId(),
								MPFPGlobals.selectedMake.getServerItemId(), 
								MPFPGlobals.selectedModel.getServerItemId(), 
								mContext);
						if (MPFPGlobals.aEngineList==null || MPFPGlobals.aEngineList.size()==0) {
							NavigationResponse engineData = dbWrapper.getIncModelCache(MPFPGlobals.selectedYear.getServerItemId(),
									MPFPGlobals.selectedMake.getServerItemId(), 
									MPFPGlobals.selectedModel.getServerItemId(), 
									mContext);
							MPFPGlobals.aEngineList = Utils.getNavigationItemsList(engineData);
						}
					}

		    	    // On either path an engine list that fails the validity check is read once
		    	    // more from the full model cache.
		    	    if(!Utils.isValidArrayList((ArrayList)MPFPGlobals.aEngineList))
		    	    {
		    	    	MPFPGlobals.aEngineList = dbWrapper.getFullModelCache(MPFPGlobals.selectedYear.getServerItemId(),
								MPFPGlobals.selectedMake.getServerItemId(), 
								MPFPGlobals.selectedModel.getServerItemId(), 
								mContext);
		    	    }
		    	    
		    	    List<NavigationItem> list = new ArrayList<NavigationItem>();				    	    
					
		    	    // Every "All Engine" entry is removed, so only a specific engine can be chosen
		    	    // from the dialog.
		    	    for (NavigationItem item : MPFPGlobals.aEngineList) {
						if (!item.getValue().equalsIgnoreCase("All Engine")) {
							list.add(item);
						}
					}
					
					MPFPGlobals.aEngineList = list;
				
				
				    String engineMsg = res.getString(R.string.select_engine);
				    
				    View engineLayoutView = LayoutInflater.from(mContext).inflate(R.layout.make, null);
				    ListView engineListView = (ListView)engineLayoutView.findViewById(R.id.make_listview);
					engineListView.setAdapter(new MyAdapter(mContext, R.layout.commonlist_childview, MPFPGlobals.aEngineList));
					engineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long id) {
							// Picking an engine clears data to force a fresh fetch, saves the flag
							// with vehId 0 so later reads of the bundle match, and starts a new
							// ShowSegment.
							data = null;
							MPFPGlobals.selectedEngine = MPFPGlobals.aEngineList.get(position);
							// errDlg is read when the item is clicked, so this dismisses the
							// picker built below rather than the dialog created earlier.
							errDlg.dismiss();
							vehId = 0;
							Bundle bundle = new Bundle();
							bundle.putBoolean("isFromYMMENav", isFromYMMENav);
							bundle.putInt("vehId", vehId);
							listener.saveData(bundle);
							showSegment = new ShowSegment().execute();
						}
					});
					
					 
					
			    // The Cancel button only closes the picker, which leaves the segment list hidden.
			    final DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int id) {
			    		dialog.dismiss();
			    	}
				};
				 
				// The picker replaces the dialog created above and cannot be dismissed by tapping
				// outside.
				errDlg = new AlertDialog.Builder(getActivity())
									.setTitle(engineMsg)
									.setCancelable(false)
									.setView(engineLayoutView)
									.setPositiveButton(MPFPConstants.CANCEL, selectListener)
									.create();	
				listener.dismissProgressDialog();
				errDlg.show();
				} else {		
				// The same case-insensitive "Force Upgrade" check as in CheckSpecificCondition.
				if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")){
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext,
											 getActivity().getString(R.string.alert_dialog_title),
											 getActivity().getString(R.string.version_confirmation),
											 getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market));
				}else{
			    // Any other error is shown in the dialog created above, and the global message is
			    // cleared after copying.
			    errDlg.setTitle(R.string.alert_dialog_title);
			    errDlg.setCancelable(false);
			    
			    String errMsg = MPFPGlobals.lastErrMsg;
			    MPFPGlobals.lastErrMsg = "";
			    
			    String okMsg = res.getString(R.string.ok_btn);
			    
			    errDlg.setMessage(errMsg);
			    
			    errDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				    errDlg.dismiss();
				}
			    });
			    
			    errDlg.setIcon(R.drawable.failure);
			    listener.dismissProgressDialog();
			    errDlg.show();
				}
			}
		    } else {
		    	// On success the rows are built, and the tab selection indices record 6 as the
		    	// current index after the previous one is saved.
		    	reloadData();
		    	TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
    			TabGlobals.hpCurrentSelectionIndex = 6;
				listener.dismissProgressDialog();
		    }							
	            super.onPostExecute(result);
		}
	}
	
	/**
	 * List adapter for the engine picker; the super class gets resource 0 because getView inflates
	 * layoutId itself.
	 */
	public class MyAdapter extends ArrayAdapter<NavigationItem> {
	    private int layoutId;

	    private LayoutInflater inflater;

	    public MyAdapter(Context context, int layoutId, List<NavigationItem> objects) {
	        super(context, 0, objects);

	        this.inflater = (LayoutInflater) context.
	        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        this.layoutId = layoutId;
	    }

	    /**
	     * Get a View that displays the data at the specified position in the data set.
	     *
	     * @param position    The position of the item within the adapter's data set of the item whose view
	     *                    we want.
	     * @param convertView The old view to reuse, if possible. Note: You should check that this view
	     *                    is non-null and of an appropriate type before using. If it is not possible to convert
	     *                    this view to display the correct data, this method can create a new view.
	     * @param parent      The parent that this view will eventually be attached to
	     * @return A View corresponding to the data at the specified position.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder = null;

	        // The ViewHolder is stored as the row's tag, so a recycled row reuses its label
	        // without another findViewById.
	        if (convertView == null) {
	            convertView = inflater.inflate(layoutId, parent, false);

	            holder = new ViewHolder();
	            holder.label = (TextView) convertView.findViewById(R.id.cl_Label);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }

	        NavigationItem aModelList = getItem(position);
	        holder.label.setText(aModelList.getValue());
	        return convertView;
	    }
	} 
	
	public class ViewHolder {
	    public TextView label;
	}
	
	/**
	 * Cancels the segment task with interruption allowed and empties any specific-conditions list.
	 */
	public void dialogCancel(){
		showSegment.cancel(true);
		if(MPFPGlobals.aSpecificConditionList!=null){
			MPFPGlobals.aSpecificConditionList.clear();
		}
	}
	
	/**
	 * Lists are built only when both are empty, so calling this again keeps the user's ticks;
	 * every row starts unticked, headers get id 0 and children take their navigation id.
	 */
	private void reloadData() {
		if (MPFPGlobals.aSegmentList != null && 
				MPFPGlobals.aSegmentList.size() != 0) {
					if (groupsData.size()==0 && filteredResults.size()==0) {
						for (SegmentItem item : MPFPGlobals.aSegmentList) {
							ArrayList<SegmentObject> segments = new ArrayList<SegmentObject>();
							if (item.getSegmentList() != null) {
								for (NavigationItem segment : item.getSegmentList()) {
									segments.add(new SegmentObject(segment.getNavigationId(), segment.getValue(), false));
								}
							}
							groupsData.add(new SegmentObject(0, item.getIndexLevelValue(), false));
							filteredResults.add(segments);							
						}
						// masterData holds a deep copy of the rows as first built.
						masterData = CloneList(filteredResults);
					}
					
				refresh();
				// The fragment and the host's segment view become visible and every group is
				// expanded; with no segments nothing is shown.
				parentView.setVisibility(View.VISIBLE);
				listener.segmentView.setVisibility(View.VISIBLE);
				for (int i=0; i<groupsData.size(); i++) {	
					mainDisplay.expandGroup(i);
				}
		}
	}
	
	private ExpandableListView.OnChildClickListener onChildClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The previous index is saved before the current one is set to 6, as after a
			// successful load.
			TabGlobals.hpPreviousSelectionIndex = TabGlobals.hpCurrentSelectionIndex;
			TabGlobals.hpCurrentSelectionIndex = 6;
			SegmentObject segment = filteredResults.get(groupPosition).get(childPosition);				
			if (segment.isState()) {
				segment.setState(false);
			} else {
				segment.setState(true);
			}
			refresh();
			// Returning false leaves the click unconsumed, so the list's default click handling
			// still runs after the toggle.
			return false;
		}
	};
	
	/**
	 * Builds one GroupSegment per group from the SegmentItem at the same index: ticked children
	 * become VehCategory entries with their parsed server id and name, and the header takes the
	 * parsed index-level server id and name.
	 */
	private ArrayList<GroupSegment> getGroupSegments(ArrayList<ArrayList<SegmentObject>> filteredResults) {
		ArrayList<GroupSegment> groupSegments = new ArrayList<GroupSegment>();
		int mainIndex = 0;
		for (ArrayList<SegmentObject> snList : filteredResults) {
			ArrayList<VehCategory> navigationItemList = new ArrayList<VehCategory>();
			VehSegments vehSegments = new VehSegments();
			VehCategory group = new VehCategory();
			for (SegmentObject object : snList) {
				if (object.isState()) {
					SegmentItem item = MPFPGlobals.aSegmentList.get(mainIndex);
					if (item.getSegmentList() != null) {
						for (NavigationItem navigationItem : item.getSegmentList()) {
							if (navigationItem.getNavigationId() == object.getId()) {
								// Integer.parseInt throws NumberFormatException if a server id is
								// not numeric, which ends the Next click with an exception.
								navigationItemList.add(new VehCategory(Integer.parseInt(navigationItem.getServerItemId()), navigationItem.getValue(), null));
							}
						}
					}
					vehSegments.setSegment(navigationItemList);
					group.setCgsId(Integer.parseInt(item.getIndexLevelServerItemId()));
					group.setCgsName(item.getIndexLevelValue());
					group.setValues(null);
				} else {
					// An unticked child still fills the header, so a group with nothing ticked is
					// sent with an empty segment list.
					vehSegments.setSegment(navigationItemList);
					group.setCgsId(Integer.parseInt(MPFPGlobals.aSegmentList.get(mainIndex).getIndexLevelServerItemId()));
					group.setCgsName(MPFPGlobals.aSegmentList.get(mainIndex).getIndexLevelValue());
					group.setValues(null);
				} 
			}
			// A group with no segments never enters the loop above, so its header is filled here,
			// e.g. a group with no segments yields a GroupSegment with an empty list.
			if (!Utils.isValidArrayList((ArrayList)MPFPGlobals.aSegmentList.get(mainIndex).getSegmentList())) {
				vehSegments.setSegment(navigationItemList);
				group.setCgsId(Integer.parseInt(MPFPGlobals.aSegmentList.get(mainIndex).getIndexLevelServerItemId()));
				group.setCgsName(MPFPGlobals.aSegmentList.get(mainIndex).getIndexLevelValue());
				group.setValues(null);
			}
			mainIndex++;
			groupSegments.add(new GroupSegment(group, vehSegments));
		}
		return groupSegments;
	}
	
}
