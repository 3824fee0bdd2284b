/*
 * Shows the user's recent vehicle navigations in three switchable tabs. The transient and
 * favourite tabs read vehicles and their navigations from the local database through DbWrapper.
 * The groups tab lists server groups cached through ServerDbWrapper, fetching them with the
 * GetGroups task when that cache is empty. Tapping an entry packs a Bundle and hands control to
 * the hosting HardPartTab activity, while a per-vehicle options menu renames, deletes, moves to
 * favourites, pushes the vehicle to the server through PushData, or fetches VIN details through
 * VinDetails. The background tasks report failures through the shared MPFPGlobals.lastErrMsg, and
 * their onPostExecute carries on only when the matching error-dialog method finds no message.
 */
package com.gallebex.mpfp.hp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.custom.tab.SegmentedRadioGroup;
import com.gallebex.mpfp.data.CategoryNavigation;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.GroupDetailNavigation;
import com.gallebex.mpfp.data.GroupsListNavigation;
import com.gallebex.mpfp.data.MyPartsException;
import com.gallebex.mpfp.data.PartListNavigation;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.SaveGroups;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.data.VINSearch;
import com.gallebex.mpfp.datacache.CGSNavigation;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.GroupDbHandler;
import com.gallebex.mpfp.datacache.SaveHistorySelection;
import com.gallebex.mpfp.datacache.ServerCGS;
import com.gallebex.mpfp.datacache.ServerDbWrapper;
import com.gallebex.mpfp.datacache.ServerGroup;
import com.gallebex.mpfp.datacache.ServerVehicle;
import com.gallebex.mpfp.datacache.Vehicle;
import com.gallebex.mpfp.fileutils.FileCache;
import com.gallebex.mpfp.resthistory.CatGroup;
import com.gallebex.mpfp.resthistory.CatGroups;
import com.gallebex.mpfp.resthistory.GroupSegment;
import com.gallebex.mpfp.resthistory.GroupSegments;
import com.gallebex.mpfp.resthistory.GroupsResponse;
import com.gallebex.mpfp.resthistory.HistoryNavigationItem;
import com.gallebex.mpfp.resthistory.HistoryNavigationItems;
import com.gallebex.mpfp.resthistory.PartHistories;
import com.gallebex.mpfp.resthistory.PartHistory;
import com.gallebex.mpfp.resthistory.PartPossibleAnswer;
import com.gallebex.mpfp.resthistory.SpecConditions;
import com.gallebex.mpfp.resthistory.Specs;
import com.gallebex.mpfp.resthistory.Value;
import com.gallebex.mpfp.resthistory.Values;
import com.gallebex.mpfp.resthistory.VehCategory;
import com.gallebex.mpfp.resthistory.VehGroups;
import com.gallebex.mpfp.resthistory.VehSegments;
import com.gallebex.mpfp.resthistory.VehicleHistory;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationItems;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.ItemValue;
import com.gallebex.mpfp.restquery.ItemValueSpecConds;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.restquery.SelectItems;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.restspeccond.Option;
import com.gallebex.mpfp.restspeccond.Options;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The host activity must be a HardPartTab, because onAttach and onActivityCreated cast the
 * activity to it and any other host throws ClassCastException.
 */
public class RecentNavigationsFragment extends Fragment {
	
	private View parentView;
	/**
	 * Segmented group holding the three tab buttons rb_transient, rb_favorite and rb_groups;
	 * displayData registers the listener that switches tabs.
	 */
	private SegmentedRadioGroup rg;
	private RadioButton trans, fav, groups;
	
	private ExpandableListView transExpLv, favExpLv;
	private ImageView refresh;
	private TransExpandableListAdapter transAdapter;
	private FavExpandableListAdapter favAdapter;
	/**
	 * Group rows of the transient list. transChildData holds one inner list of navigations per
	 * vehicle in the same order, so index g in both lists refers to the same vehicle; the
	 * favourite pair follows the same rule.
	 */
	private ArrayList<Vehicle> transGroupData = new ArrayList<Vehicle>();
	private ArrayList<ArrayList<CGSNavigation>> transChildData = new ArrayList<ArrayList<CGSNavigation>>();
	private ArrayList<Vehicle> favGroupData = new ArrayList<Vehicle>();
	private ArrayList<ArrayList<CGSNavigation>> favChildData = new ArrayList<ArrayList<CGSNavigation>>();
	
	/**
	 * Views inside the details popup. showDetailPopUp inflates a new layout on each call and
	 * rebinds all of these.
	 */
	private LinearLayout categoryLayout, grpsLayout, segmentsLayout, specCondsLayout;
	private LinearLayout yearLayout, makeLayout, modelLayout, engineLayout;
	private TextView yearTv, makeTv, modelTv, engineTv;
	private TextView categoriesTv, groupsTv, segmentsTv, specCondsTv;
	private View grpView, segmentView;
	
	/**
	 * EditText of the most recently opened rename dialog; that dialog's OK handler reads the typed
	 * text through this field.
	 */
	private EditText name;
	/**
	 * Error dialog owned by showErrorDialog; its OK handler dismisses it through this field, so
	 * the field must point at the dialog being shown.
	 */
	private AlertDialog errDialog;
	
    private Context mContext;
	private HardPartTab listener;
	private Resources res;
	
	/**
	 * handler is created in displayData and maps the fixed names "TRANSIENTS" and "FAVORITES" to
	 * the group id stored in groupId; vehicleName keeps the trimmed text from the last rename.
	 */
	private DbWrapper dbWrapper = new DbWrapper();
	GroupDbHandler handler = null;
	int groupId = -1;
	private String vehicleName="";
	
	private AsyncTask<SaveHistorySelection,Object,Object> pushData;
	/**
	 * Written by PushData.doInBackground on the worker thread and read by its onPostExecute to
	 * pick the success or failure toast.
	 */
	private boolean isGroupSaved = false;
	
	private ListView groupsLv;
	private TextView groupName;
	private Button groupsBtn;
	private ExpandableListView groupsExpLv;
	private LinearLayout groupsLayout, groupDetails;
	private GroupsExpandableListAdapter grpsAdapter;
	private MyAdapter adapter;
	/**
	 * Filled by getGroupsList and used only to decide whether GetGroups reports "no groups"; the
	 * list on screen is reloaded from the local cache into groupsList instead.
	 */
	private List<CatGroup> serverGroupsList = new ArrayList<CatGroup>();
	/**
	 * Rows of the groups ListView, loaded from the local server cache in setGroups;
	 * onItemClickListener looks up the tapped group here by position.
	 */
	private List<ServerGroup> groupsList = new ArrayList<ServerGroup>();
	/**
	 * Vehicles of the selected server group and, per vehicle, its navigations. They come from the
	 * local cache or from GetGroups, and GroupsExpandableListAdapter reads them directly.
	 */
	private ArrayList<ServerVehicle> groupsGroupData = new ArrayList<ServerVehicle>();
	private ArrayList<ArrayList<ServerCGS>> groupsChildData = new ArrayList<ArrayList<ServerCGS>>();
	private AsyncTask<NavigationItem,Object,Object> getGroups;
	/**
	 * False while the groups tab shows the list of groups and true once a group was tapped and its
	 * vehicles should be shown. The error dialog's OK and btn_groups set it back to false.
	 */
	private boolean isGrpDetails = false;
	private ServerDbWrapper serverDbWrapper = new ServerDbWrapper();
	
	/**
	 * Keeps the application context rather than the activity, which is why every dialog in this
	 * class is built with getActivity() instead of mContext.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		listener = (HardPartTab)activity;
	}
	
	/**
	 * Runs after onCreateView, so the views that displayData touches already exist. It also loads
	 * res, which the error dialogs and VinDetails need.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity().getApplicationContext();
		listener = (HardPartTab)getActivity();
		res = mContext.getResources();
		displayData();
	}
	
	/**
	 * Inflates the layout and binds every view field plus its listeners. The other methods rely on
	 * these fields, so none may run before this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.recent_navigations, container, false);
		transExpLv = (ExpandableListView) parentView.findViewById(R.id.exp_lv_trans);
		transExpLv.setOnChildClickListener(transOnChildClick);
		
		favExpLv = (ExpandableListView)parentView.findViewById(R.id.exp_lv_fav);
		favExpLv.setOnChildClickListener(favOnChildClick);
		
		rg = (SegmentedRadioGroup)parentView.findViewById(R.id.radiogroup_rec_nav);
		trans = (RadioButton)parentView.findViewById(R.id.rb_transient);
		fav = (RadioButton)parentView.findViewById(R.id.rb_favorite);
		groups = (RadioButton)parentView.findViewById(R.id.rb_groups);
		
		groupsLayout = (LinearLayout)parentView.findViewById(R.id.layout_groups);
		refresh = (ImageView)parentView.findViewById(R.id.iv_refresh);
		refresh.setOnClickListener(viewClickListener);
		
		groupsLv = (ListView)parentView.findViewById(R.id.lv_groups);
		groupsLv.setOnItemClickListener(onItemClickListener);
		
		groupDetails = (LinearLayout)parentView.findViewById(R.id.layout_groups_details);
		groupName = (TextView)parentView.findViewById(R.id.tv_selected_group_name);
		
		groupsBtn = (Button)parentView.findViewById(R.id.btn_groups);
		groupsBtn.setOnClickListener(viewClickListener);
		groupsExpLv = (ExpandableListView)parentView.findViewById(R.id.exp_lv_groups);
		groupsExpLv.setOnChildClickListener(groupsOnChildClick);
		return parentView;
	}
	
	/**
	 * Creates fresh adapters and the group handler on each call, then loads the tab that is
	 * currently checked. Any state other than the transient button being checked, including the
	 * groups button, loads favourites here.
	 */
	public void displayData() {
		handler = new GroupDbHandler(mContext);
		grpsAdapter = new GroupsExpandableListAdapter(mContext);
		transAdapter = new TransExpandableListAdapter(mContext);
		favAdapter = new FavExpandableListAdapter(mContext);
	    // While the cache update runs nothing is loaded and only a toast appears. The tab listener
	    // below is still registered, so later tab switches work once the update has finished.
	    if(Globals.cacheUpdateInProgress){
			Utils.showToast(mContext, getString(R.string.update_in_progress));
    	} else {
		    if(trans.isChecked()){
	    		Globals.selectedGroupId = Globals.TRANSIENT_GROUP_ID;
	    	    setTransient();
		    } else {
	    		Globals.selectedGroupId = Globals.FAVORITE_GROUP_ID;
	    	    setFavorite();
		    }
    	}
		
	    // Transient and favourite set Globals.selectedGroupId before loading, and the rename
	    // dialog later reads it to choose which adapter to refresh; the groups tab leaves it
	    // unchanged. During a cache update a switch only updates that id.
	    rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.rb_transient:
					Globals.selectedGroupId = Globals.TRANSIENT_GROUP_ID;
		    	    if(!Globals.cacheUpdateInProgress){
						setTransient();
		    	    }
					break;
				case R.id.rb_favorite:
					Globals.selectedGroupId = Globals.FAVORITE_GROUP_ID;
		    	    if(!Globals.cacheUpdateInProgress){
						setFavorite();
		    	    }
					break;
				case R.id.rb_groups:
		    	    if(!Globals.cacheUpdateInProgress){
						setGroups();
		    	    }
					break;
				}				
			}
		});	
	}
	
	/**
	 * Reloads the list of the currently selected tab
	 */
	public void refresh() {
        // Unlike the tab listener, this reload does not check Globals.cacheUpdateInProgress.
        if(rg.getCheckedRadioButtonId() == R.id.rb_transient) {
        	setTransient();
        } else if(rg.getCheckedRadioButtonId() == R.id.rb_favorite) {
        	setFavorite();
        } else if(rg.getCheckedRadioButtonId() == R.id.rb_groups) {
        	setGroups();
        }
	}
	
	/**
	 * Reloads the transient vehicles and their navigations from the database and shows that list
	 * alone. The adapter is attached and notified only when vehicles were found. It reads
	 * transGroupData and transChildData directly, so replacing those fields is what changes the
	 * rows.
	 */
	private void setTransient() {
		groupId = handler.exists("TRANSIENTS");
        transGroupData = dbWrapper.getVehicles(mContext, groupId, 10);
        if(Utils.isValidArrayList(transGroupData)) {
        	transChildData = dbWrapper.getFinalCGSNavigations(mContext, transGroupData, 10);
        	transExpLv.setAdapter(transAdapter);
        	transRefresh();
        }
        // Hides the favourite list and both groups-tab layouts, the group list and the group
        // details, so only the transient list is visible.
        transExpLv.setVisibility(View.VISIBLE);
        favExpLv.setVisibility(View.GONE);
        groupsLayout.setVisibility(View.GONE);
        groupDetails.setVisibility(View.GONE);
	}
	
	/**
	 * Favourite counterpart of setTransient. It looks up "FAVORITES" and passes 0 where the
	 * transient path passes 10 to the same database calls.
	 */
	private void setFavorite() {
		groupId = handler.exists("FAVORITES");
		favGroupData = dbWrapper.getVehicles(mContext, groupId, 0);
        if(Utils.isValidArrayList(favGroupData)) {
        	favChildData = dbWrapper.getFinalCGSNavigations(mContext, favGroupData, 0);
        	favExpLv.setAdapter(favAdapter);
        	favRefresh();
        }
        transExpLv.setVisibility(View.GONE);
        favExpLv.setVisibility(View.VISIBLE);
        groupsLayout.setVisibility(View.GONE);
        groupDetails.setVisibility(View.GONE);
	}
	
	/**
	 * Handles both modes of the groups tab. In list mode it loads groups from the local cache, and
	 * when the cache is empty it starts GetGroups with no argument; that task's onPostExecute
	 * calls this method again, which then finds the cached groups. In detail mode it shows the
	 * selected group's vehicles, but only when some are loaded.
	 */
	private void setGroups() {
		if(!isGrpDetails) {
			groupsList = serverDbWrapper.getAllGroups(mContext);
			if(groupsList != null && groupsList.size() > 0) {
				adapter = new MyAdapter(mContext,R.layout.commonlist_childview, groupsList);
				adapter.notifyDataSetChanged();
				groupsLv.setAdapter(adapter);
				groupsLayout.setVisibility(View.VISIBLE);
				groupDetails.setVisibility(View.GONE);
			} else {
				// The empty array tells GetGroups to fetch the list of all groups rather than one
				// group's details.
				getGroups = new GetGroups().execute(new NavigationItem[]{});
			}
		} else {
			if(groupsGroupData != null && groupsGroupData.size() > 0) {
				groupsExpLv.setAdapter(grpsAdapter);
				grpRefresh();
				groupDetails.setVisibility(View.VISIBLE);
				groupsLayout.setVisibility(View.GONE);
				String group = "";
				if(MPFPGlobals.selectedGroup != null) {
					// Header text for the chosen group; for example name "Fleet", 3 vehicles and 7
					// navigations gives "Fleet ( 3 / 7 )".
					group = MPFPGlobals.selectedGroup.getGroupName()+" ( "+MPFPGlobals.selectedGroup.getYmmeCount()+" / "+MPFPGlobals.selectedGroup.getCgsCount()+" )";
				}
				if(group != null && group.length() > 0) {
					groupName.setText(group);
				}
			}
		}
		
        // Only the transient and favourite lists are hidden in every case. The two groups layouts
        // change visibility only in the branches that have data to show.
        transExpLv.setVisibility(View.GONE);
        favExpLv.setVisibility(View.GONE);
	}
	
	/**
	 * To display details popup
	 */
	private void showDetailPopUp() {
		// Inflates a new details layout on every call and fills it from the strings that
		// getFullData set just before, so it must run after getFullData.
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.vehicle_details, null);
		
		yearLayout = (LinearLayout)v.findViewById(R.id.row_year);
		yearTv = (TextView)v.findViewById(R.id.tv_year_value);
		
		makeLayout = (LinearLayout)v.findViewById(R.id.row_make);
		makeTv = (TextView)v.findViewById(R.id.tv_make_value);
		
		modelLayout = (LinearLayout)v.findViewById(R.id.row_model);
		modelTv = (TextView)v.findViewById(R.id.tv_model_value);
		
		engineLayout = (LinearLayout)v.findViewById(R.id.row_engine);
		engineTv = (TextView)v.findViewById(R.id.tv_engine_value);
		
		categoryLayout = (LinearLayout)v.findViewById(R.id.row_categories);
		categoriesTv = (TextView)v.findViewById(R.id.tv_categories_value);
		
		grpsLayout = (LinearLayout)v.findViewById(R.id.row_groups);
		groupsTv = (TextView)v.findViewById(R.id.tv_groups_value);
		grpView = v.findViewById(R.id.view_grp);
		
		segmentsLayout = (LinearLayout)v.findViewById(R.id.row_segments);
		segmentsTv = (TextView)v.findViewById(R.id.tv_segments_value);
		segmentView = v.findViewById(R.id.view_segment);
		
		specCondsLayout = (LinearLayout)v.findViewById(R.id.row_specific_conditions);
		specCondsTv = (TextView)v.findViewById(R.id.tv_specific_conditions_value);
		
		// Year, make, model, engine and categories are written only when non-empty; otherwise the
		// text from the layout stays. Their rows are never hidden.
		if(Utils.isValidString(year)) {
			yearTv.setText(year);
		}
		if(Utils.isValidString(make)) {
			makeTv.setText(make);
		}
		if(Utils.isValidString(model)) {
			modelTv.setText(model);
		}
		if(Utils.isValidString(engine)) {
			engineTv.setText(engine);
		}
		if(Utils.isValidString(catgories)) {
			categoriesTv.setText(catgories);
		}
		// The groups, segments and specific-conditions rows are hidden when their string is empty,
		// together with the divider views beside groups and segments.
		if(Utils.isValidString(grps)) {
			groupsTv.setText(grps);
			grpsLayout.setVisibility(View.VISIBLE);
			grpView.setVisibility(View.VISIBLE);
		} else {
			grpsLayout.setVisibility(View.GONE);
			grpView.setVisibility(View.GONE);
		}
		if(Utils.isValidString(segmnts)) {
			segmentsTv.setText(segmnts);
			segmentsLayout.setVisibility(View.VISIBLE);
			segmentView.setVisibility(View.VISIBLE);
		} else {
			segmentsLayout.setVisibility(View.GONE);
			segmentView.setVisibility(View.GONE);
		}
		if(Utils.isValidString(specConds)) {
			specCondsTv.setText(specConds);
			specCondsLayout.setVisibility(View.VISIBLE);
		} else {
			specCondsLayout.setVisibility(View.GONE);
		}
		// Built on the activity, since mContext holds the application context.
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setTitle(R.string.details);
		dlg.setView(v);
		dlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
		dlg.show();
	}
	
	/**
	 * Only tells the adapter to redraw from the current fields; it does not reread the database,
	 * so callers reload with setTransient first when the data changed.
	 */
	private void transRefresh() {
		transAdapter.notifyDataSetChanged();
	}
	
	/**
	 * To show popup list on more icon click
	 */
	private void showTransOptionsPopUp(final int position) {
		String options[];
		Vehicle v = transGroupData.get(position);
		if(Utils.isValidString(v.getVin()) && !v.getVin().equalsIgnoreCase("NO_VIN")) {
		    options = new String[]{getString(R.string.add_to_fav), getString(R.string.edit_veh_name),getString(R.string.delete),getString(R.string.push_to_server),getString(R.string.vin_details)};		
		} else {
		    options = new String[]{getString(R.string.add_to_fav), getString(R.string.edit_veh_name),getString(R.string.delete),getString(R.string.push_to_server)};
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.alert_dialog_childview,options);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(getString(R.string.options));
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	switch(item) {
	        	case 0:
	        		addToFav(position);
	        		break;
	        	case 1:
	        		editTransVehName(position);
	        		break;
	        	case 2:
	        		delTransVehicle(position);
	        		break;
	        	case 3:
	        		postTransData(position);
	        		break;
	        	case 4:
	        		// Looks the vehicle up again by position at click time and starts VinDetails
	        		// with its VIN when it is non-empty.
	        		Vehicle v = transGroupData.get(position);
	        		String vin  = v.getVin();
	        		if(vin != null && vin.length() > 0 ) {
	        			vinDetails = new VinDetails().execute(new String[]{vin});
	        		}
	        		break;
	        	}
	        }
	    });
	    builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
	    AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * To add vehicle to favorite list
	 * @param position
	 */
	private void addToFav(int position) {
		// Moves the vehicle into the favourite group in the database, then reloads the transient
		// list from the database. favRefresh only redraws the favourite adapter from its current
		// data, which is reread the next time setFavorite runs.
		Globals.selectedGroupId = Globals.TRANSIENT_GROUP_ID;
		int vehicleId = transGroupData.get(position).getVehicleId();
		dbWrapper.setGroupOfVehicle(vehicleId, (int) Globals.FAVORITE_GROUP_ID, mContext);
		setTransient();
		transRefresh();
		favRefresh();
	}
	
	private void editTransVehName(int position) {
		// A null or invalid stored name becomes "", because showVehicleDialog calls trim on it.
		int vId = transGroupData.get(position).getVehicleId();
		String s = dbWrapper.getName(vId, mContext);
		if(!Utils.isValidString(s)) {
			s = "";
		}
		showVehicleDialog(vId,s,transGroupData.get(position));
	}
	
	private void editFavVehName(int position) {
		int vId = favGroupData.get(position).getVehicleId();
		String s = dbWrapper.getName(vId, mContext);
		if(!Utils.isValidString(s)) {
			s = "";
		}
		showVehicleDialog(vId,s,favGroupData.get(position));
	}
	
	private void transGo(int position) {
		// Records the access time before leaving, passes the vehicle's breadcrumbs, query and id
		// to goToCategory, and then reloads the transient list from the database.
		String breadCrumbs = transGroupData.get(position).getBreadCrumbs(); 
		String serverQuery = transGroupData.get(position).getServerQuery();
		int vehicleId = transGroupData.get(position).getVehicleId();
		dbWrapper.updateVehicleAccessTime(mContext, vehicleId);
		goToCategory(breadCrumbs, serverQuery, vehicleId);
        setTransient();
	}
	
	private void delTransVehicle(int position) {
		// Deletes the vehicle's data by id and reloads the list; the positions of later rows shift
		// down by one.
		int vehicleId = transGroupData.get(position).getVehicleId();
		dbWrapper.deleteData(mContext, vehicleId);
		setTransient();
		transRefresh();
	}
	
	/**
	 * To show popup list on more icon click
	 */
	private void showFavOptionsPopUp(final int position) {
		// Same menu as the transient one without "add to favourites", so the indexes shift: 0
		// rename, 1 delete, 2 push, and 3 VIN details, which exists only when a real VIN is
		// present.
		String options[];
		Vehicle v = favGroupData.get(position);
		if(Utils.isValidString(v.getVin()) && !v.getVin().equalsIgnoreCase("NO_VIN")) {
		    options = new String[]{getString(R.string.edit_veh_name),getString(R.string.delete),getString(R.string.push_to_server),getString(R.string.vin_details)};	
		} else {
		    options = new String[]{getString(R.string.edit_veh_name),getString(R.string.delete),getString(R.string.push_to_server)};
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.alert_dialog_childview,options);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(getString(R.string.options));
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	switch(item) {
	        	case 0:
	        		editFavVehName(position);
	        		break;
	        	case 1:
	        		delFavVehicle(position);
	        		break;
	        	case 2:
	        		postFavData(position);
	        		break;
	        	case 3:
	        		Vehicle v = favGroupData.get(position);
	        		String vin  = v.getVin();
	        		if(vin != null && vin.length() > 0 ) {
	        			vinDetails = new VinDetails().execute(new String[]{vin});
	        		}
	        		break;
	        	}
	        }
	    });
	    builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();	
			}
		});
	    AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private void favGo(int position) {
		// Favourite counterpart of transGo; it reloads the favourite list after navigating.
		String breadCrumbs = favGroupData.get(position).getBreadCrumbs(); 
		String serverQuery = favGroupData.get(position).getServerQuery();
		int vehicleId = favGroupData.get(position).getVehicleId();
		dbWrapper.updateVehicleAccessTime(mContext, vehicleId);
		goToCategory(breadCrumbs, serverQuery, vehicleId);
        setFavorite();
	}
	
	private void delFavVehicle(int position) {
		int vehicleId = favGroupData.get(position).getVehicleId();
		dbWrapper.deleteData(mContext, vehicleId);
		setFavorite();
		favRefresh();
	}
	
	/**
	 * Rename dialog. On OK it fetches every stored vehicle with the same breadcrumbs, server query
	 * and VIN. When more than one comes back, it rejects the name if any of them already has it,
	 * compared case-insensitively after trimming: with an existing "Truck", typing " truck " is
	 * refused through showError and nothing is saved.
	 */
	private void showVehicleDialog(final int id, String s,final  Vehicle vehicle) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.edit_name, null);
		name = (EditText)layout.findViewById(R.id.et_edit_name);
		// The text is preset and the cursor placed at its end only when the existing name has
		// visible characters.
		if(Utils.isValidString(s.trim())) {
			name.setText(s);
			name.setSelection(s.length());
		}
		// This local dialog shadows the field errDialog, so showing a rename dialog leaves the
		// field used by showErrorDialog untouched.
		AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
		errDialog.setTitle(R.string.edit_name);
		errDialog.setView(layout);
		errDialog.setButton(getString(R.string.cancel_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
		errDialog.setButton2(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String str = name.getText().toString();
				boolean is = false;
				vehicleName = str.trim();
				String breadCrumbs = vehicle.getBreadCrumbs();
				String serverQuery = vehicle.getServerQuery();
				String vin = vehicle.getVin();
				// Lookup by the vehicle's breadcrumbs, server query and VIN, which the duplicate
				// check below scans.
				List<Vehicle> list = dbWrapper.getVehiclesList(mContext, breadCrumbs, serverQuery,vin);
				if(list.size() > 1) {
					for(Vehicle v : list) {
						if(Utils.isValidString(v.getName()) && v.getName().equalsIgnoreCase(str.trim())) {
							is = true;
							break;
						}
					}
				}
				if(!is) {
					dbWrapper.setName(id,vehicleName,mContext);
					// A notify is enough to show the new name, because both adapters read the name
					// from the database in getGroupView on every bind.
					if(Globals.selectedGroupId == Globals.FAVORITE_GROUP_ID) {
						favRefresh();
					} else {
						transRefresh();
					}
				}else {
					showError();
				}
			}
		});
		errDialog.show();
	}
	
	/**
	 * Not cancelable, so the user can only close it with OK. It is shown when the rename is
	 * refused.
	 */
	private void showError() {
	    String okMsg = getResources().getString(R.string.ok_btn);
	    AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
	    errorDlg.setTitle(R.string.alert_dialog_title);
	    errorDlg.setCancelable(false);
	    errorDlg.setMessage(getString(R.string.veh_name_exists));
	    errorDlg.setButton(okMsg, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });
	    errorDlg.setIcon(R.drawable.failure);
	    errorDlg.show();    
	}
	
	
	private void favRefresh() {
		favAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Stores the breadcrumb text, the server query and the isFromRecentNavs flag on the host
	 * through saveData, then calls show(8) on it.
	 */
	private void goToPartList(String breadCrumbs, String serverQuery) {
		Bundle bundle = new Bundle();
		bundle.putString("breadcrumbs", breadCrumbs);
		bundle.putString("serverquery", serverQuery);
		bundle.putBoolean("isFromRecentNavs", true);
		listener.saveData(bundle);
		if(listener != null){
			listener.show(8);
		}
	}
	
	/**
	 * Like goToPartList, but it sets isFromYMMENav, adds the vehicle id and calls show(4).
	 * Transient, favourite and server-group vehicles all enter here.
	 */
	private void goToCategory(String breadCrumbs, String serverQuery, int vehId) {
		Bundle bundle = new Bundle();
		bundle.putString("breadcrumbs", breadCrumbs);
		bundle.putString("serverquery", serverQuery);
		bundle.putBoolean("isFromYMMENav", true);
		bundle.putInt("vehId", vehId);
		listener.saveData(bundle);
		HardPartTab.viewFlipper.getChildCount();
		if(listener != null){
			listener.show(4);
		}
	}
	
	/**
	 * Combines the vehicle breadcrumbs and the child breadcrumbs on two lines, for example "2012
	 * Make Model" plus "Brakes" gives "2012 Make Model\nBrakes". It navigates with the child's
	 * query and then reloads the transient list. Returning false leaves the list's default click
	 * handling in place.
	 */
	private ExpandableListView.OnChildClickListener transOnChildClick = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			String breadCrumbs = transGroupData.get(groupPosition).getBreadCrumbs()+"\n"+transChildData.get(groupPosition).get(childPosition).getBreadCrumbs();
			String serverQuery = transChildData.get(groupPosition).get(childPosition).getServerQuery();
			int vehicleId = transGroupData.get(groupPosition).getVehicleId();
			dbWrapper.updateVehicleAccessTime(mContext, vehicleId);
			goToPartList(breadCrumbs, serverQuery);
			setTransient();
			transRefresh();
			return false;
		}
	};
	
    /*
     * To handle the group click event in Recent Navigations->Transient
     */
	private View.OnClickListener groupClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int groupPosition = (Integer) view.getTag();
	        if (transExpLv.isGroupExpanded(groupPosition)) {
	        	transExpLv.collapseGroup(groupPosition);
	        } else {
	        	transExpLv.expandGroup(groupPosition);
	        }
		}
	};
	
	private AdapterView.OnItemLongClickListener favChildLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
				long id) {
			return false;
		}
	};
	
	/**
	 * Favourite counterpart of groupClickListener, toggling groups of favExpLv.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int groupPosition = (Integer) view.getTag();
	        if (favExpLv.isGroupExpanded(groupPosition)) {
	        	favExpLv.collapseGroup(groupPosition);
	        } else {
	        	favExpLv.expandGroup(groupPosition);
	        }
		}
	};
	
	/**
	 * Favourite counterpart of transOnChildClick: two-line breadcrumbs, the child's server query,
	 * then a reload of the favourite list.
	 */
	private ExpandableListView.OnChildClickListener favOnChildClick = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			String breadCrumbs = favGroupData.get(groupPosition).getBreadCrumbs()+"\n"+favChildData.get(groupPosition).get(childPosition).getBreadCrumbs();
			String serverQuery = favChildData.get(groupPosition).get(childPosition).getServerQuery();
			int vehicleId = favGroupData.get(groupPosition).getVehicleId();
			dbWrapper.updateVehicleAccessTime(mContext, vehicleId);
			goToPartList(breadCrumbs, serverQuery);
			setFavorite();
			favRefresh();
			return false;
		}
	};
	
	/**
	 * Reads the outer fields transGroupData and transChildData directly and holds no copies, so
	 * setting those fields and calling notifyDataSetChanged is how the rows change.
	 */
	public class TransExpandableListAdapter extends BaseExpandableListAdapter {
		
		private Context contxt;
		private LayoutInflater inflater;
		public TransExpandableListAdapter(Context context) {
		    contxt = context;
		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
	    public Object getChild(int groupPosition, int childPosition) {
			return transChildData.get(groupPosition).get(childPosition);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	    	// Packs both positions into one id: group 2, child 5 gives 2*1024+5 = 2053. The ids
	    	// stay distinct while a group has fewer than 1024 children.
	    	return groupPosition * 1024 + childPosition;
	    }

	    /**
	     * Recycles convertView. The positions are stored as tags keyed by resource ids on every
	     * bind, so a recycled row's info icon acts on the row it now shows.
	     */
	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    	View view = convertView;
	    	if(view == null) {
	    		view = inflater.inflate(R.layout.cgs_child,parent, false);
	    	}
	    	CGSNavigation item = (CGSNavigation) getChild(groupPosition, childPosition);
	    	TextView childTv = (TextView) view.findViewById(R.id.tv_cgs);
	    	ImageView info = (ImageView) view.findViewById(R.id.iv_info);
	    	
	    	if(childTv != null) {
	    		childTv.setText(item.getBreadCrumbs());
	    	}
	        view.setTag(R.string.groupPosKey, groupPosition);
	        view.setTag(R.string.childPosKey, childPosition);
	        
	        info.setTag(R.string.groupPosKey, groupPosition);
	        info.setTag(R.string.childPosKey, childPosition);
	        info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int groupPosition = (Integer) v.getTag(R.string.groupPosKey);
					int childPosition = (Integer) v.getTag(R.string.childPosKey);
					CGSNavigation cgs = (CGSNavigation) getChild(groupPosition, childPosition);
					if(cgs != null) {
						// The detail popup is built only when both the stored category-group JSON
						// and the server query are non-empty.
						if(Utils.isValidString(cgs.getCatGroups()) && Utils.isValidString(cgs.getServerQuery())) {
							String serverQuery = cgs.getServerQuery();
							String catGroupsStr = cgs.getCatGroups();
							CatGroups catGroups = new CatGroups();
							try {
								ObjectMapper mapper = new ObjectMapper();
								// If the JSON cannot be read, a toast shows the error and an empty
								// CatGroups is passed on, so getFullData still runs on the query
								// alone.
								catGroups = mapper.readValue(catGroupsStr, CatGroups.class);
							} catch(Exception e) {
								Utils.showToast(contxt, getString(R.string.error)+e.toString());
							}
				            getFullData(serverQuery, catGroups);
						}
					}
					
				}
			});

	        return view;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	    	// Returns 0 for an empty child list, a group index outside the list, or an invalid
	    	// inner list, so the view never asks for children that are not there.
	    	if(transChildData != null && transChildData.size() > 0) {
	    		if(groupPosition >= 0 && groupPosition < transChildData.size()) {
	    			if(Utils.isValidArrayList(transChildData.get(groupPosition))) {
	    				return transChildData.get(groupPosition).size();
	    			}
	    		}
	    	}
            return 0;
	    }

	    @Override
	    public Object getGroup(int groupPosition) {
	    	return transGroupData.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount() {
	        return transGroupData.size();
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	    	// Group 3 gets id 3*1024 = 3072, matching the spacing used by getChildId.
	    	return groupPosition * 1024;
        }

        /**
         * Binds a vehicle row. The label is read from the database on every bind: a stored name
         * "Van" with breadcrumbs "2012 Make Model" shows "Van ( 2012 Make Model)", and without a
         * name only the breadcrumbs appear. The expander icon follows transExpLv's current state.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        	View view = convertView;
	    	if(view == null) {
	    		view = inflater.inflate(R.layout.fav_group,parent, false);
	    	}
	    	view.setTag(groupPosition);
	    	Vehicle item = (Vehicle) getGroup(groupPosition);
	    	ImageView groupIndicator = (ImageView) view.findViewById(R.id.fav_el_groupIndicator);
	    	if (transExpLv.isGroupExpanded(groupPosition)) {
	    		
	    		groupIndicator.setImageResource(R.drawable.expander_ic_maximized);        	
	    	} else {
	    		groupIndicator.setImageResource(R.drawable.expander_ic_minimized);
	    	}
	    	TextView group_TextView = (TextView) view.findViewById(R.id.fav_el_group_label);
	    	String s = dbWrapper.getName(item.getVehicleId(), contxt);
	    	if(s != null && s.length() > 0) {
	    		group_TextView.setText(s+" ( "+item.getBreadCrumbs()+")");
	    	} else {
	    		group_TextView.setText(item.getBreadCrumbs());
	    	}	    	
	    	// Captures this bind's position for the more and next icons. Both listeners are
	    	// replaced on every bind, so a recycled row never keeps an old position.
	    	final int p = groupPosition;
	    	ImageView more = (ImageView)view.findViewById(R.id.iv_more);
	    	more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showTransOptionsPopUp(p);					
				}
			});
	    	
	    	ImageView next = (ImageView)view.findViewById(R.id.iv_next);
	    	next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					transGo(p);
				}
			});
	        view.setOnClickListener(groupClickListener);
	    	return view;
        }

	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	
	}
	
	/**
	 * Same structure as TransExpandableListAdapter, but over favGroupData and favChildData, with
	 * favExpLv for expand state and the favourite menu and navigation.
	 */
	public class FavExpandableListAdapter extends BaseExpandableListAdapter {
		
		private Context contxt;
		private LayoutInflater inflater;
		
		public FavExpandableListAdapter(Context context) {
		    contxt = context;
		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
	    public Object getChild(int groupPosition, int childPosition) {
			return favChildData.get(groupPosition).get(childPosition);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	    	return groupPosition * 1024 + childPosition;
	    }

	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		    View view = convertView;
	    	if(view == null) {
	    		view = inflater.inflate(R.layout.cgs_child,parent, false);
	    	}
	    	CGSNavigation item = (CGSNavigation) getChild(groupPosition, childPosition);
	    	TextView childTv = (TextView) view.findViewById(R.id.tv_cgs);
	    	ImageView info = (ImageView) view.findViewById(R.id.iv_info);
	    	
	    	if(childTv != null) {
	    		childTv.setText(item.getBreadCrumbs());
	    	}
	        view.setTag(R.string.groupPosKey, groupPosition);
	        view.setTag(R.string.childPosKey, childPosition);
	        
	        info.setTag(R.string.groupPosKey, groupPosition);
	        info.setTag(R.string.childPosKey, childPosition);
	        info.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int groupPosition = (Integer) v.getTag(R.string.groupPosKey);
					int childPosition = (Integer) v.getTag(R.string.childPosKey);
					CGSNavigation cgs = (CGSNavigation) getChild(groupPosition, childPosition);
					if(cgs != null) {
						if(Utils.isValidString(cgs.getCatGroups()) && Utils.isValidString(cgs.getServerQuery())) {
							String serverQuery = cgs.getServerQuery();
							String catGroupsStr = cgs.getCatGroups();
							CatGroups catGroups = new CatGroups();
							try {
								ObjectMapper mapper = new ObjectMapper();
								catGroups = mapper.readValue(catGroupsStr, CatGroups.class);
							} catch(Exception e) {
								Utils.showToast(contxt, getString(R.string.error)+e.toString());
							}
				            getFullData(serverQuery, catGroups);
						}
					}
				}
			});

	        return view;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	    	// Returns 0 for a negative position, empty data or a null inner list; otherwise the
	    	// size of that group's child list.
	    	return ((groupPosition >= 0) && (favChildData != null) && (favChildData.size() > 0) && (favChildData.get(groupPosition) != null)) ? favChildData.get(groupPosition).size() : 0;
	    }

	    @Override
	    public Object getGroup(int groupPosition) {
	    	return favGroupData.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount() {
	        return favGroupData.size();
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	    	return groupPosition * 1024;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        	View view = convertView;
	    	if(view == null) {
	    		view = inflater.inflate(R.layout.fav_group,parent, false);
	    	}
	    	view.setTag(groupPosition);
	    	Vehicle item = (Vehicle) getGroup(groupPosition);
	    	ImageView groupIndicator = (ImageView) view.findViewById(R.id.fav_el_groupIndicator);
	    	if (favExpLv.isGroupExpanded(groupPosition)) {
	    		groupIndicator.setImageResource(R.drawable.expander_ic_maximized);        	
	    	} else {
	    		groupIndicator.setImageResource(R.drawable.expander_ic_minimized);
	    	}
	    	TextView group_TextView = (TextView) view.findViewById(R.id.fav_el_group_label);
	    	String s = dbWrapper.getName(item.getVehicleId(), contxt);
	    	if(s != null && s.length() > 0) {
	    		group_TextView.setText(s+" ( "+item.getBreadCrumbs()+")");
	    	} else {
	    		group_TextView.setText(item.getBreadCrumbs());
	    	}	    	
	    	final int p = groupPosition;
	    	ImageView more = (ImageView)view.findViewById(R.id.iv_more);
	    	more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showFavOptionsPopUp(p);
				}
			});
	    	ImageView next = (ImageView)view.findViewById(R.id.iv_next);
	    	next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					favGo(p);
				}
			});
	        view.setOnClickListener(onClickListener);
	    	return view;
        }

	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	}
	
	/**
	 * The refresh icon clears the local server cache, refetches the group list and stays disabled
	 * until GetGroups succeeds or its error dialog is closed. btn_groups returns from a group's
	 * details to the list of groups.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.iv_refresh:
				serverDbWrapper.deleteData(mContext);
				getGroups = new GetGroups().execute(new NavigationItem[]{});
				refresh.setEnabled(false);
				break;
			case R.id.btn_groups:
				isGrpDetails = false;
				setGroups();
				break;
			}
		}
	};
	
	/**
	 * Passes 0 as the resource to the base class because getView inflates layoutId itself. Each
	 * row shows name, vehicle count and navigation count, for example "Fleet ( 3 / 7 )".
	 */
	public class MyAdapter extends ArrayAdapter<ServerGroup> {
		
		private LayoutInflater inflater;
		private int layoutId;
		public MyAdapter(Context context, int layoutId, List<ServerGroup> list) {
			super(context, 0, list);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null) {
				convertView = inflater.inflate(layoutId,parent, false);
				viewHolder = new ViewHolder();
				viewHolder.grpName = (TextView)convertView.findViewById(R.id.cl_Label);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ServerGroup list = getItem(position);
			viewHolder.grpName.setText(list.getGroupName()+" ( "+list.getYmmeCount()+" / "+list.getCgsCount()+" )");
			return convertView;
		}
	}

	/**
	 * Caches the label view in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView grpName;
	}
	
	/**
	 * Records the tapped group in MPFPGlobals.selectedGroup, which getGroupsGroupData and
	 * setGroups read, and switches to detail mode. Cached vehicles are used when present.
	 * Otherwise GetGroups is started with a NavigationItem carrying the group id as its server
	 * item id, and setGroups runs when the task succeeds.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			ServerGroup group = groupsList.get(position);
			NavigationItem nItem = new NavigationItem(0, String.valueOf(group.getGroupId()), null,
					group.getGroupName());
			MPFPGlobals.selectedGroup = group;
			isGrpDetails = true;
			
			groupsGroupData = serverDbWrapper.getAllVehciles(mContext, group.getGroupId());
			if(groupsGroupData != null && groupsGroupData.size() > 0) {
				groupsChildData = serverDbWrapper.getAllCGS(mContext, groupsGroupData);
			}
			if(groupsGroupData != null && groupsGroupData.size() > 0) {
			    setGroups();
			}else {
				getGroups = new GetGroups().execute(new NavigationItem[]{nItem});
			}
			
		}
	};

	/**
	 * With no argument it fetches the list of all groups; with one NavigationItem it fetches that
	 * group's vehicles and navigations. Results go into outer fields from the worker thread, and
	 * the parse helpers also write them to the local cache.
	 */
	class GetGroups extends  AsyncTask<NavigationItem,Object,Object> {
		@Override
		protected void onPreExecute() {
			listener.showProgressDialog(getString(R.string.progress_dialog_msg));
		}
		@Override
		protected Object doInBackground(NavigationItem... params) {
			try {
				GroupsResponse data = null;
			    if(data == null) {
			    	if(params != null && params.length != 0) {
			    		data = GroupDetailNavigation.getGroupsResponse("11", params[0],mContext);
			    	}else {
			    		data = GroupsListNavigation.getGroupsResponse("11",mContext);
			    	}
			    }
				if(data != null) {
					HistoryNavigationItems navItems = data.getNavigationItems();
					if(navItems != null) {
						List<HistoryNavigationItem> navItem = navItems.getNavigationItem();
						if(navItem != null && navItem.size() > 0) {
							if(params != null && params.length != 0) {
								groupsGroupData = getGroupsGroupData(navItem);
								groupsChildData = getGroupsChildData(navItem);
							}else {
								serverGroupsList = getGroupsList(navItem);
							}
						}
					}
				}
				// An empty result with no recorded error becomes a "zero results" or "no groups"
				// message, so onPostExecute shows a dialog instead of redrawing an empty tab.
				if(params != null && params.length != 0) {
					if((groupsGroupData == null || groupsGroupData.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg)){
						MPFPGlobals.lastErrMsg = getString(R.string.zero_results);
					}
				} else {
					if((serverGroupsList == null || serverGroupsList.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg)){
						MPFPGlobals.lastErrMsg = getString(R.string.no_grps);
					}
				}
			} catch(Exception e) {
				// A message is recorded only when none is already set, so an earlier, more
				// specific message wins over the exception text.
				Log.d("MYPLACE4PARTSTAB","Exception in Groups "+e.getMessage()+","+e.toString()+","+e.getLocalizedMessage());
			    if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
			    	MPFPGlobals.lastErrMsg = e.toString();
			    }
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// On success it hides the progress dialog, re-enables refresh and redraws through
			// setGroups. On error showErrorDialog hides the progress dialog itself, and refresh is
			// re-enabled from the dialog's OK.
			if(showErrorDialog()){
		    	listener.dismissProgressDialog();
		    	refresh.setEnabled(true);
		    	setGroups();
		    }
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Returns true when no error message is pending. "Force Upgrade" (any case) starts the upgrade
	 * prompt through Utils.doForceUpgrade. Any other message is shown in a dialog and then
	 * cleared, so the next task starts clean; closing it leaves detail mode and re-enables
	 * refresh.
	 */
	private boolean showErrorDialog() {
	    boolean isNotErr = true;
		if((MPFPGlobals.lastErrMsg != null) && (MPFPGlobals.lastErrMsg.length() > 0))
		{
			if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
				listener.dismissProgressDialog();
				Utils.doForceUpgrade(mContext,getActivity().getString(R.string.alert_dialog_title),getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market));
				isNotErr = false;
			} else {

				errDialog = new AlertDialog.Builder(getActivity()).create();
				errDialog.setTitle(R.string.alert_dialog_title);
				errDialog.setCancelable(false);
				errDialog.setMessage(MPFPGlobals.lastErrMsg);
				MPFPGlobals.lastErrMsg = "";
				String okMsg = res.getString(R.string.ok_btn);
				errDialog.setButton(okMsg, new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(isGrpDetails) {
							isGrpDetails = false;
						}
						refresh.setEnabled(true);
						errDialog.dismiss();
					}
				});
				listener.dismissProgressDialog();
				errDialog.setIcon(R.drawable.failure);
				errDialog.show();
				isNotErr = false;
			}
		}
	    return isNotErr;
	}
	
	/**
	 * Walks every part history of every navigation item. The returned list is the last non-empty
	 * CatGroup list seen, since each one replaces the previous. A value named "YMMECount" (any
	 * case) sets the vehicle count; any other named value with non-null content sets the
	 * navigation count. A CatGroup without a category is stored with the id, name and counts of
	 * the one before it.
	 */
	private List<CatGroup> getGroupsList(List<HistoryNavigationItem> item) {
		List<CatGroup> cgsNavigations = new ArrayList<CatGroup>();
		// Reads the groups-list response, storing each group in the local server cache.
		for(HistoryNavigationItem navItem : item) {
			PartHistories histories = navItem.getPartHistories();
			if(histories != null) {
				List<PartHistory> history = histories.getPartHistory();
				if(history != null && history.size() > 0) {
					for(PartHistory his : history) {
						CatGroups catGroups = his.getCatGroups();
						if(catGroups != null) {
							List<CatGroup> catGroup = catGroups.getCatGroup();
							if(catGroup != null && catGroup.size() > 0) {
								cgsNavigations = catGroup;
								int grpId = 0;
								String grpName ="";
								String ymmeCount = "";
								String cgsCount = "";
								for(CatGroup grp : catGroup) {
									 VehCategory cat = grp.getCategory();
									 if(cat != null) {
										 grpId = cat.getCgsId();
										 grpName = cat.getCgsName();
										 Values values = cat.getValues();
										 if(values != null) {
											 List<Value> value = values.getValue();
											 if(value != null && value.size() > 0) {
												 for(Value val : value) {
													 if(val.getValue() != null) {
														 if(val.getName().equalsIgnoreCase("YMMECount")) {
														     ymmeCount = val.getValue();
														 }else {
															 cgsCount = val.getValue();
														 }
													 }
												 }
											 }
										 }
									 }
									 // Every group is written to the local server cache, from which
									 // setGroups reloads groupsList.
									 serverDbWrapper.addServerGroups(mContext, grpId, grpName, ymmeCount, cgsCount);
								}
							}
						}
					}
				}
			}
		}
		return cgsNavigations;
	}

	/**
	 * Builds one ServerVehicle per navigation item that has a vehicle history and skips the rest,
	 * storing each in the local cache under the selected group. MPFPGlobals.selectedGroup must be
	 * set, which onItemClickListener does before starting GetGroups.
	 */
	private ArrayList<ServerVehicle> getGroupsGroupData(List<HistoryNavigationItem> item) {
		ArrayList<ServerVehicle> cgsNavigations = new ArrayList<ServerVehicle>();
		int id = 0;
		String year = "", make = "", model = "", subModel = "", engine = "", desc = "",vin="";
		int yearCode = 0;
		int makeCode = 0;	
		int modelCode = 0;
		int subModelCode = 0;
		int engineCode = 0;
		for(HistoryNavigationItem items : item) {
			VehicleHistory history = items.getVehicleHistory();
			ServerVehicle veh = null;
			if(history != null) {
				id = history.getId();
				year = history.getYear();
				yearCode = history.getYearCode();
				make = history.getMake();
				makeCode = history.getMakeCode();
				model = history.getModel();
				modelCode = history.getModelCode();
				subModel = history.getSubModel();
				subModelCode = history.getSubModelCode();
				engine = history.getEngine();
				engineCode = history.getEngineCode();
				desc = history.getDescription();
				vin = history.getVin();
				veh  = new ServerVehicle(id, year, yearCode, make, makeCode, model, modelCode, subModel, subModelCode, engine, engineCode, desc, vin, MPFPGlobals.selectedGroup.getGroupId());
			}
			if(veh != null) {
			    cgsNavigations.add(veh);
			    serverDbWrapper.addVehicle(mContext, id, year, yearCode, make, makeCode, model, modelCode, subModel, subModelCode, engine, engineCode, desc, vin, MPFPGlobals.selectedGroup.getGroupId());
			}
		}
		return cgsNavigations;
	}

	/**
	 * Adds one inner list per navigation item, empty when it has no part histories. Each history's
	 * category groups, segments and specific conditions are written back to JSON strings, left as
	 * "" when absent, and every entry is also stored in the local cache. A JSON failure sets
	 * lastErrMsg, which makes GetGroups show its error dialog.
	 */
	private ArrayList<ArrayList<ServerCGS>> getGroupsChildData(List<HistoryNavigationItem> item) {
		ArrayList<ArrayList<ServerCGS>> cgsNavigations = new ArrayList<ArrayList<ServerCGS>>();
		ObjectMapper mapper = new ObjectMapper();
		for(HistoryNavigationItem navItem : item) {
			ArrayList<ServerCGS> cgsNavigation = new ArrayList<ServerCGS>();
			PartHistories partHistories = navItem.getPartHistories();
			if(partHistories != null) {
				List<PartHistory> history = partHistories.getPartHistory();
				if(history != null && history.size() > 0) {
					for(PartHistory his : history) {
						int id = his.getId();
						int vehicleId = navItem.getVehicleHistory().getId();
						String catGrp = "", grpSgmnts = "", specs = "";
						CatGroups catGroups = his.getCatGroups();
						if(catGroups != null) {
							try {
								catGrp = mapper.writeValueAsString(catGroups);
							    
							}catch(Exception e) {
								MPFPGlobals.lastErrMsg = e.toString();
							}
						}
						GroupSegments groupSegments = his.getGroupSegments();
						if(groupSegments != null) {
							try {
								grpSgmnts = mapper.writeValueAsString(groupSegments);
							} catch(Exception e) {
								MPFPGlobals.lastErrMsg = e.toString();
							}
						}
						String desc = his.getDescription();
						SpecConditions specConditions = his.getSpecificConditions();
						if(specConditions != null) {
							try {
								specs =  mapper.writeValueAsString(specConditions);
							} catch(Exception e) {
								MPFPGlobals.lastErrMsg = e.toString();
							}
						}
						cgsNavigation.add(new ServerCGS(vehicleId, id, catGrp, grpSgmnts, desc, specs));
						serverDbWrapper.addCGS(mContext, vehicleId, id, catGrp, grpSgmnts, desc, specs);
					}
				}
			}else {
				cgsNavigation = new ArrayList<ServerCGS>();
			}
			cgsNavigations.add(cgsNavigation);
		}
		return cgsNavigations;
	}
	
	private void grpRefresh() {
		grpsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Server-group counterpart of the other adapters. Children show their description, group rows
	 * hide the more icon, and the next arrow calls groupsGoNext. No row click listener is set, so
	 * the list expands groups itself.
	 */
	public class GroupsExpandableListAdapter extends BaseExpandableListAdapter {
		
		private Context contxt;
		private LayoutInflater inflater;
		public GroupsExpandableListAdapter(Context context) {
		    contxt = context;
		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
	    public Object getChild(int groupPosition, int childPosition) {
			return groupsChildData.get(groupPosition).get(childPosition);
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	    	return groupPosition * 1024 + childPosition;
	    }

	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		    View view = convertView;
	    	if(view == null) {
	    		view = inflater.inflate(R.layout.commonlist_childview,parent, false);
	    	}
	    	ServerCGS item = (ServerCGS) getChild(groupPosition, childPosition);
	    	TextView childTv = (TextView) view.findViewById(R.id.cl_Label);
	    	
	    	if(childTv != null) {
	    		childTv.setText(item.getDescription());
	    	}
	        return view;
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	    	// Returns 0 for a negative position, empty data or a null inner list; otherwise the
	    	// size of that group's child list.
	    	return ((groupPosition >= 0) && (groupsChildData != null) && (groupsChildData.size() > 0) && (groupsChildData.get(groupPosition) != null)) ? groupsChildData.get(groupPosition).size() : 0;
	    }

	    @Override
	    public Object getGroup(int groupPosition) {
	    	return groupsGroupData.get(groupPosition);
	    }

	    @Override
	    public int getGroupCount() {
	        return groupsGroupData.size();
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	    	return groupPosition * 1024;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        	View view = convertView;
	    	if(view == null) {
	    		view = inflater.inflate(R.layout.fav_group,parent, false);
	    	}
	    	view.setTag(groupPosition);
	    	ServerVehicle item = (ServerVehicle) getGroup(groupPosition);
	    	ImageView groupIndicator = (ImageView) view.findViewById(R.id.fav_el_groupIndicator);
	    	if (groupsExpLv.isGroupExpanded(groupPosition)) {
	    		groupIndicator.setImageResource(R.drawable.expander_ic_maximized);        	
	    	} else {
	    		groupIndicator.setImageResource(R.drawable.expander_ic_minimized);
	    	}
	    	TextView group_TextView = (TextView) view.findViewById(R.id.fav_el_group_label);
	    	group_TextView.setText(item.getDescription());
	    	final int p = groupPosition;
	    	ImageView more = (ImageView)view.findViewById(R.id.iv_more);
	    	more.setVisibility(View.GONE);
	    	
	    	ImageView next = (ImageView)view.findViewById(R.id.iv_next);
	    	next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					groupsGoNext(p);
				}
			});
	    	return view;
        }

	    @Override
	    public boolean hasStableIds() {
	        return true;
	    }

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	}
	
	/**
	 * Turns the stored codes into four NavigationItems, with the code as text for the server item
	 * id and the display text as value; for example make code 54 gives server item id "54". The
	 * query is built from them, and the vehicle description is passed as breadcrumbs.
	 */
	private void groupsGoNext(int position) {
		String year = groupsGroupData.get(position).getYear();
		int yearCode = groupsGroupData.get(position).getYearCode();
		String make = groupsGroupData.get(position).getMake();
		int makeCode = groupsGroupData.get(position).getMakeCode();
		String model = groupsGroupData.get(position).getModel();
		int modelCode = groupsGroupData.get(position).getModelCode();
		groupsGroupData.get(position).getSubModel();
		groupsGroupData.get(position).getSubModelCode();
		String engine = groupsGroupData.get(position).getEngine();
		int engineCode = groupsGroupData.get(position).getEngineCode();
		String desc = groupsGroupData.get(position).getDescription();
		yearItem = new NavigationItem(0, String.valueOf(yearCode), null,year);
		makeItem = new NavigationItem(0, String.valueOf(makeCode), null,make);
		modelItem = new NavigationItem(0, String.valueOf(modelCode), null,model);
		engineItem = new NavigationItem(0, String.valueOf(engineCode), null,engine);
		String serverQuery = CategoryNavigation.getIndexSelectionItem(yearItem, makeItem, modelItem, engineItem);
		goToCategory(desc, serverQuery, groupsGroupData.get(position).getVehicleId());
	}
	

	/**
	 * Shared by groupsGoNext and groupsOnChildClick, which overwrite them for the clicked vehicle,
	 * and read by getNavigationItems, so they must be set before it runs.
	 */
	private NavigationItem yearItem = new NavigationItem();
	private NavigationItem makeItem = new NavigationItem();
	private NavigationItem modelItem = new NavigationItem();
	private NavigationItem engineItem = new NavigationItem();
	/**
	 * Rebuilds the four vehicle items for the clicked vehicle, then parses the child's stored JSON
	 * back into objects. Navigation happens only when the category groups and the segments both
	 * parse; specs are optional and stay null when empty or unreadable. The breadcrumbs are the
	 * vehicle description and the child description on two lines.
	 */
	private ExpandableListView.OnChildClickListener groupsOnChildClick = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			ObjectMapper mapper = new ObjectMapper();
			String year = groupsGroupData.get(groupPosition).getYear();
			int yearCode = groupsGroupData.get(groupPosition).getYearCode();
			String make = groupsGroupData.get(groupPosition).getMake();
			int makeCode = groupsGroupData.get(groupPosition).getMakeCode();
			String model = groupsGroupData.get(groupPosition).getModel();
			int modelCode = groupsGroupData.get(groupPosition).getModelCode();
			groupsGroupData.get(groupPosition).getSubModel();
			groupsGroupData.get(groupPosition).getSubModelCode();
			String engine = groupsGroupData.get(groupPosition).getEngine();
			int engineCode = groupsGroupData.get(groupPosition).getEngineCode();
			String ymmeDesc = groupsGroupData.get(groupPosition).getDescription();
			yearItem = new NavigationItem(0, String.valueOf(yearCode), null,year);
			makeItem = new NavigationItem(0, String.valueOf(makeCode), null,make);
			modelItem = new NavigationItem(0, String.valueOf(modelCode), null,model);
			engineItem = new NavigationItem(0, String.valueOf(engineCode), null,engine);
			
			String catGroups = groupsChildData.get(groupPosition).get(childPosition).getCatGroups();
			String groupSegments = groupsChildData.get(groupPosition).get(childPosition).getGroupSegments();
			String description = groupsChildData.get(groupPosition).get(childPosition).getDescription();
			String specs = groupsChildData.get(groupPosition).get(childPosition).getSpecs();
			groupsChildData.get(groupPosition).get(childPosition).getCgsListId();
			CatGroups catGroup = null;
			if(catGroups != null && catGroups.length() > 0) {
				try{
			        catGroup = mapper.readValue(catGroups, CatGroups.class);
				}catch(Exception e) {
					Log.d("MYPLACE4PARTSTAB",e.toString());
				}
			}
			GroupSegments grSegments = null;
			if(groupSegments != null && groupSegments.length() > 0) {
			    try{
			    	grSegments = mapper.readValue(groupSegments, GroupSegments.class);
				}catch(Exception e) {
					Log.d("MYPLACE4PARTSTAB",e.toString());
				}
			}
			Specs sps = null;
			if(specs != null && specs.length() > 0) {
			    try{
			    	sps = mapper.readValue(specs, Specs.class);
				}catch(Exception e) {
					Log.d("MYPLACE4PARTSTAB",e.toString());
				}
			}
			if(catGroup != null && grSegments != null) {
				String serverQuery = getNavigationItems(catGroup,grSegments,sps);
				goToPartList(ymmeDesc+"\n"+description,serverQuery);
			}
			return false;
		}
	};
	
	/**
	 * Work lists reused by getNavigationItems, which clears all four at its start so each call
	 * holds only its own selection.
	 */
	private ArrayList<NavigationItem> categories = new ArrayList<NavigationItem>();
	private ArrayList<NavigationItem> groupsNItem = new ArrayList<NavigationItem>();
	private ArrayList<NavigationItem> segments = new ArrayList<NavigationItem>();
	private ArrayList<SelectedItem> selectedSpecConds = new ArrayList<SelectedItem>();
	
	/**
	 * Flattens the stored selection into the lists the query builder takes. Group ids restart at 0
	 * for each CatGroup, so two CatGroups with two and one groups give ids 0, 1, 0; segment ids
	 * restart for each GroupSegment in the same way. catGroups and groupSegments must be non-null,
	 * which the caller checks.
	 */
	private String getNavigationItems(CatGroups catGroups, GroupSegments groupSegments, Specs specs) {
		categories.clear();
		groupsNItem.clear();
		segments.clear();
		selectedSpecConds.clear();
		List<CatGroup> catGroup = null;
		catGroup = catGroups.getCatGroup();
		if(catGroup != null && catGroup.size() > 0) {
			for(CatGroup item : catGroup) {
				int navId = 0;
				VehCategory category = item.getCategory();
				NavigationItem cat = new NavigationItem(navId, String.valueOf(category.getCgsId()),
						null, category.getCgsName());
				categories.add(cat);
				navId++;
				VehGroups grps = item.getGroups();
				if(grps != null) {
					List<VehCategory> grs = grps.getGroup();
					if(grs != null && grs.size() > 0) {
						navId = 0;
						for(VehCategory g : grs) {
							NavigationItem navigationItem = new NavigationItem(navId, String.valueOf(g.getCgsId()), null,
									g.getCgsName());
							groupsNItem.add(navigationItem);
							navId++;
						}
					}
				}
			}
		}
		Log.d("MYPLACE4PARTSTAB","Categories : "+categories);
		Log.d("MYPLACE4PARTSTAB","Groups : "+groupsNItem);
		List<GroupSegment> grpSegments = groupSegments.getGroupSegment();
		if(grpSegments != null && grpSegments.size() > 0) {
			for(GroupSegment segment : grpSegments) {
				VehSegments vehSegments = segment.getSegments();
				if(vehSegments != null) {
					List<VehCategory> segs = vehSegments.getSegment();
					if(segs != null && segs.size() > 0) {
						int navId = 0;
						for(VehCategory s : segs) {
							NavigationItem item = new NavigationItem(navId, String.valueOf(s.getCgsId()), null,
									s.getCgsName());
							segments.add(item);
							navId++;
						}
					}
				}
			}
		}
		Log.d("MYPLACE4PARTSTAB","Segments : "+segments);
		// At most one specific condition is sent: the spec text becomes the item value, and the
		// possible answer, when present, becomes its single option, whose code is used as both
		// option id and server item id.
		if(specs != null) {
			SelectedItem item = new SelectedItem();
			ItemValueSpecConds itemValue = new ItemValueSpecConds();
			itemValue.setValue(specs.getText());
			Options o = new Options();
			List<Option> options = new ArrayList<Option>();
			if(specs.getPartPossibleAnswer() != null) {
					PartPossibleAnswer p = specs.getPartPossibleAnswer();
					Option option = new Option();
					option.setOptionDescription(p.getText());
					option.setOptionId(p.getCode());
					item.setServerItemId(p.getCode());
					options.add(option);
			}
			o.setOption(options);
			itemValue.setOptions(o);
			item.setItemValue(itemValue);
			selectedSpecConds.add(item);
			Log.d("MYPLACE4PARTSTAB","Specific Conditions : "+selectedSpecConds);
		}
		// URLDecoder turns percent-escapes back into plain characters, so the returned query is
		// unescaped text.
		return URLDecoder.decode(PartListNavigation.getIndexSelectionItem(yearItem, makeItem, modelItem, engineItem, groupsNItem, segments, selectedSpecConds, new ArrayList<NavigationItem>()));
	}

	/**
	 * To push my transient data to my place 
	 * @param position
	 */
	private void postTransData(int position) {
		// getData parses the stored query into yearNavItem through engineNavItem; without all four
		// the push is abandoned. Their server item ids must be numeric, or Integer.parseInt throws
		// NumberFormatException from this menu handler.
		Vehicle v = transGroupData.get(position);
		String serverQuery = v.getServerQuery();
		if(serverQuery != null && serverQuery.length() > 0 ) {
			getData(serverQuery);
		}
		if(yearNavItem == null || makeNavItem == null || modelNavItem == null || engineNavItem == null) {
			return;
		}
		VehicleHistory history =  new VehicleHistory();
		history.setId(0);
		history.setYear(yearNavItem.getValue());
		history.setYearCode(Integer.parseInt(yearNavItem.getServerItemId()));
		history.setMake(makeNavItem.getValue());
		history.setMakeCode(Integer.parseInt(makeNavItem.getServerItemId()));
		history.setModel(modelNavItem.getValue());
		history.setModelCode(Integer.parseInt(modelNavItem.getServerItemId()));
		// Sub model is sent as fixed text with code 0, and the VIN is sent as null.
		history.setSubModel("No Sub Models Available");
		history.setSubModelCode(0);
		history.setEngine(engineNavItem.getValue());
		history.setEngineCode(Integer.parseInt(engineNavItem.getServerItemId().toString()));
		String name = dbWrapper.getName(v.getVehicleId(), mContext);
		String desc = v.getBreadCrumbs();
		// A stored name is wrapped around the breadcrumbs, for example "Van ( 2012 Make Model )".
		if(name != null && name.length() > 0) {
			desc = name+" ( "+desc+" )";
		}
		history.setDescription(desc);
		history.setVin(null);
		HistoryNavigationItem item = new HistoryNavigationItem();
		item.setVehicleHistory(history);
		PartHistories partHistories = new PartHistories();
		List<PartHistory> partHistoryList = new ArrayList<PartHistory>();
		PartHistory partHistory = null;
		CatGroups cGroups = new CatGroups();
		GroupSegments gSegments = new GroupSegments();
		SpecConditions spe = new SpecConditions();
		ObjectMapper mapper = new ObjectMapper();
		int index = 0;
		ArrayList<CGSNavigation> cgsNavigations = dbWrapper.getVehicleCGS(mContext, v.getVehicleId());
		if(cgsNavigations != null && cgsNavigations.size() > 0) {
			// Each stored navigation becomes one PartHistory with ids 0, 1, 2 in list order. An
			// empty category-group string leaves cGroups as it was (the previous row's value, or
			// the initial empty object), while empty segments or specs set those to null.
			for(CGSNavigation cgs : cgsNavigations) {
				partHistory = new PartHistory();
				String catGroups = cgs.getCatGroups();
				String groupSegments = cgs.getGroupSegments();
				String specs = cgs.getSpecs();
				if(catGroups != null && catGroups.length() > 0) {
					try {
						cGroups = mapper.readValue(catGroups, CatGroups.class);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				if(groupSegments != null && groupSegments.length() > 0) {
					try {
						gSegments = mapper.readValue(groupSegments, GroupSegments.class);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					gSegments = null;
				}
				if(specs != null && specs.length() > 0) {
					try {
						spe = mapper.readValue(specs, SpecConditions.class);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					spe = null;
				}
				partHistory.setCatGroups(cGroups);
				partHistory.setDescription(cgs.getBreadCrumbs());
				partHistory.setGroupSegments(gSegments);
				partHistory.setId(index);
				partHistory.setSpecificConditions(spe);
				partHistoryList.add(partHistory);
				index++;
			}
		}
		partHistories.setPartHistory(partHistoryList);
		item.setPartHistories(partHistories);
		SaveHistorySelection sel = new SaveHistorySelection();
		sel.setNavigationItem(item);
		// The selection is saved under Globals.groupId with the group name "mobile", then PushData
		// sends it.
		sel.setSaveGroupId(Globals.groupId);
		sel.setSaveGroupName("mobile");
	    pushData = new PushData().execute(new SaveHistorySelection[]{sel});
	    Log.d("MYPLACE4PARTSTAB","Selection : "+sel);
	}
	
	/**
	 * Filled by getData from a stored server query and read by postTransData and postFavData; they
	 * stay null until the first successful parse.
	 */
	private NavigationItem yearNavItem;
	private NavigationItem makeNavItem;
	private NavigationItem modelNavItem;
	private NavigationItem engineNavItem;
	
	/**
	 * Parses the unescaped query into a RestQuery, keeps the level selections of the last
	 * IndexSelection, and takes the first selected item of each level. The first four become year,
	 * make, model and engine in that order. Any exception, such as fewer than four levels, is
	 * printed and leaves the four fields as they were.
	 */
	private void getData(String serverQuery) {
		try {
			RestQuery sel = (RestQuery)RESTApi.parseResponse(URLDecoder.decode(serverQuery), RestQuery.class);
			if(sel != null) {
				List<IndexSelection> indexSelection = sel.getIndexSelection();
				List<IndexLevelSelection> items = new ArrayList<IndexLevelSelection>();
				List<SelectedItem> selItems = new ArrayList<SelectedItem>();
				List<NavigationItem> nItems = new ArrayList<NavigationItem>();
				for(IndexSelection inx : indexSelection) {
					items = inx.getIndexLevelSelection();
				}
				for(IndexLevelSelection s : items) {
					selItems.add(s.getSelectItems().getSelection().get(0)) ;
				}
				for(SelectedItem il : selItems) {
					nItems.add(new NavigationItem(0, il.getServerItemId(), null, il.getValue()));
				}
				yearNavItem = nItems.get(0); makeNavItem = nItems.get(1); modelNavItem = nItems.get(2); engineNavItem = nItems.get(3);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Detail strings written by getFullData and read by showDetailPopUp.
	 */
	private String year = "",make = "", model = "", engine= "", catgories = "", grps = "", segmnts = "", specConds = "";
	
	/**
	 * Resets all detail strings, then reads the parsed query. YEAR, MAKE, MODEL and ENGINE input
	 * items fill the vehicle fields by type name, in any case. Level 1 selections become groups,
	 * level 2 segments and level 3 specific conditions.
	 */
	private void getFullData(String query,CatGroups catGroups) {
		year = "";make = "";  model = "";  engine= "";  catgories = "";  grps = ""; segmnts = "";  specConds = "";
		try {
			RestQuery sel = (RestQuery)RESTApi.parseResponse(URLDecoder.decode(query), RestQuery.class);
			List<IndexSelection> indexSelection = sel.getIndexSelection();
			if(Utils.isValidArrayList((ArrayList) indexSelection)) {
				for(IndexSelection inxSel : indexSelection) {
					List<IndexInputItem> indexInputItems = inxSel.getIndexInputItem();
					if(Utils.isValidArrayList((ArrayList) indexInputItems)) {
						for(IndexInputItem item : indexInputItems) {
							if(item.getIndexTermNodeTypeName().equalsIgnoreCase("YEAR")) {
								year = item.getIndexTermNodeValue();
							} else if(item.getIndexTermNodeTypeName().equalsIgnoreCase("MAKE")) {
								make = item.getIndexTermNodeValue();
							} else if(item.getIndexTermNodeTypeName().equalsIgnoreCase("MODEL")) {
								model = item.getIndexTermNodeValue();
							} else if(item.getIndexTermNodeTypeName().equalsIgnoreCase("ENGINE")) {
								engine = item.getIndexTermNodeValue();
							}
						}
					}
					List<IndexLevelSelection> indexLevelSelections = inxSel.getIndexLevelSelection();
					if(Utils.isValidArrayList((ArrayList) indexLevelSelections)) {
						
						for(IndexLevelSelection item : indexLevelSelections) {
							SelectItems selItems = item.getSelectItems();
							if(selItems != null) {
								List<SelectedItem> selection = selItems.getSelection();
								if(item.getIndexLevelId() == 1) {
									if(Utils.isValidArrayList((ArrayList) selection)) {
										for(SelectedItem i : selection) {
											// Values are joined with " + " and the last separator
											// is cut: A and B give "A + B + " and then "A + B".
											grps = grps+i.getValue()+" + ";
										}
									}
									StringBuilder sb = new StringBuilder(grps);
									sb.replace(grps.lastIndexOf(" + "), grps.lastIndexOf(" + ") + " + ".length(), "");
									grps = sb.toString();
								} else if(item.getIndexLevelId() == 2) {
									if(Utils.isValidArrayList((ArrayList) selection)) {
										for(SelectedItem i : selection) {
											segmnts = segmnts+i.getValue()+" + ";
										}
									}
									StringBuilder sb = new StringBuilder(segmnts);
									sb.replace(segmnts.lastIndexOf(" + "), segmnts.lastIndexOf(" + ") + " + ".length(), "");
									segmnts = sb.toString();
								} else if(item.getIndexLevelId() == 3) {
									if(Utils.isValidArrayList((ArrayList) selection)) {
										for(SelectedItem i : selection) {
											ItemValue itemValue = i.getItemValue();
											if(itemValue != null) {
												Options opts = itemValue.getOptions();
												if(opts != null) {
													List<Option> opList = opts.getOption();
													if(Utils.isValidArrayList((ArrayList) opList)) {
														// Each condition appends "text : first option
														// description,"; the replaceAll below strips the
														// final comma.
														specConds = specConds+itemValue.getValue()+" : "+opList.get(0).getOptionDescription()+",";
													}
												}
											}
										}
									}
									specConds = specConds.replaceAll(",$", "");
								}
							}
						}
						
					}
				}
				
			}
			
			// When the query carried no groups, the group names are taken from the stored category
			// groups instead and joined the same way.
			if(!Utils.isValidString(grps)) {
				if(catGroups != null) {
					List<CatGroup> catGroup = catGroups.getCatGroup();
					if(Utils.isValidArrayList((ArrayList) catGroup)) {
						for(CatGroup item : catGroup) {
							VehGroups gs = item.getGroups();
							if(gs != null) {
								List<VehCategory> grs = gs.getGroup();
								if(Utils.isValidArrayList((ArrayList) grs)) {
									for(VehCategory g : grs) {
										grps = grps+g.getCgsName().toString()+" + ";
									}
								}
							}
						}
					}
				}
				StringBuilder sb = new StringBuilder(grps);
				sb.replace(grps.lastIndexOf(" + "), grps.lastIndexOf(" + ") + " + ".length(), "");
				grps = sb.toString();
			}
			
			// Category names always come from the stored category groups and not from the query.
			if(catGroups != null) {
				List<CatGroup> catGroup = catGroups.getCatGroup();
				if(Utils.isValidArrayList((ArrayList) catGroup)) {
					for(CatGroup item : catGroup) {
						catgories = catgories+item.getCategory().getCgsName().toString()+" + ";
					}
					StringBuilder sb = new StringBuilder(catgories);
					sb.replace(catgories.lastIndexOf(" + "), catgories.lastIndexOf(" + ") + " + ".length(), "");
					catgories = sb.toString();
				}
			}	
			
			Utils.logD("Groups :"+grps);
			Utils.logD("Segments :"+segmnts);
			Utils.logD("Spec Conds :"+specConds);
		}catch(Exception e) {
			// On any exception a toast shows the error. The popup still opens below with whatever
			// strings were set before the failure.
			Utils.showToast(mContext, getString(R.string.error)+e.toString());
		}
		showDetailPopUp();
	}
	
	/**
	 * To push FAV data to my place
	 * @param position
	 */
	private void postFavData(int position) {
		// Same push as postTransData for a favourite vehicle; the selection is also written as
		// text through FileCache.
		Vehicle v = favGroupData.get(position);
		String serverQuery = v.getServerQuery();
		if(serverQuery != null && serverQuery.length() > 0 ) {
			getData(serverQuery);
		}
		if(yearNavItem == null || makeNavItem == null || modelNavItem == null || engineNavItem == null) {
			return;
		}
		VehicleHistory history =  new VehicleHistory();
		history.setId(0);
		history.setYear(yearNavItem.getValue());
		history.setYearCode(Integer.parseInt(yearNavItem.getServerItemId()));
		history.setMake(makeNavItem.getValue());
		history.setMakeCode(Integer.parseInt(makeNavItem.getServerItemId()));
		history.setModel(modelNavItem.getValue());
		history.setModelCode(Integer.parseInt(modelNavItem.getServerItemId()));
		history.setSubModel("No Sub Models Available");
		history.setSubModelCode(0);
		history.setEngine(engineNavItem.getValue());
		history.setEngineCode(Integer.parseInt(engineNavItem.getServerItemId()));
		String name = dbWrapper.getName(v.getVehicleId(), mContext);
		String desc = v.getBreadCrumbs();
		if(name != null && name.length() > 0) {
			desc = name+" ( "+desc+" )";
		}
		history.setDescription(desc);
		history.setVin(null);
		HistoryNavigationItem item = new HistoryNavigationItem();
		item.setVehicleHistory(history);
		PartHistories partHistories = new PartHistories();
		List<PartHistory> partHistoryList = new ArrayList<PartHistory>();
		PartHistory partHistory = null;
		CatGroups cGroups = new CatGroups();
		GroupSegments gSegments = new GroupSegments();
		SpecConditions spe = new SpecConditions();
		ObjectMapper mapper = new ObjectMapper();
		int index = 0;
		ArrayList<CGSNavigation> cgsNavigations = dbWrapper.getVehicleCGS(mContext, v.getVehicleId());
		if(cgsNavigations != null && cgsNavigations.size() > 0) {
			for(CGSNavigation cgs : cgsNavigations) {
				partHistory = new PartHistory();
				String catGroups = cgs.getCatGroups();
				String groupSegments = cgs.getGroupSegments();
				String specs = cgs.getSpecs();
				if(catGroups != null && catGroups.length() > 0) {
					try {
						cGroups = mapper.readValue(catGroups, CatGroups.class);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				if(groupSegments != null && groupSegments.length() > 0) {
					try {
						gSegments = mapper.readValue(groupSegments, GroupSegments.class);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					gSegments = null;
				}
				if(specs != null && specs.length() > 0) {
					try {
						spe = mapper.readValue(specs, SpecConditions.class);
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					spe = null;
				}
				partHistory.setCatGroups(cGroups);
				partHistory.setDescription(cgs.getBreadCrumbs());
				partHistory.setGroupSegments(gSegments);
				partHistory.setId(index);
				partHistory.setSpecificConditions(spe);
				partHistoryList.add(partHistory);
				index++;
			}
		}
		partHistories.setPartHistory(partHistoryList);
		item.setPartHistories(partHistories);
		SaveHistorySelection sel = new SaveHistorySelection();
		sel.setNavigationItem(item);
		sel.setSaveGroupId(Globals.groupId);
		sel.setSaveGroupName("mobile");
	    pushData = new PushData().execute(new SaveHistorySelection[]{sel});
	    Log.d("MYPLACE4PARTSTAB","Selection : "+sel);
	    // After PushData has started, the selection's text form is saved through FileCache; an
	    // IOException is only printed.
	    FileCache f = new FileCache(mContext, "Quillon", "text");
	    try {
	    	f.saveTextFile("Quillon", sel.toString());
	    } catch(IOException e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Sends one SaveHistorySelection and checks the reply. The flag becomes true on a value named
	 * "save" with content "saved" (any case) and false on any other value, so it ends at the state
	 * of the last value visited; for example save=saved followed by another value ends false.
	 */
	class PushData extends AsyncTask<SaveHistorySelection,Object,Object> {

		@Override
		protected void onPreExecute() {
			listener.showProgressDialog(getString(R.string.pushing_data));
		}
		@Override
		protected Object doInBackground(SaveHistorySelection... params) {
			isGroupSaved = false;
			try {
				GroupsResponse data = SaveGroups.getGroupsResponse("11", params[0],mContext);
				if(data != null) {
					HistoryNavigationItems items = data.getNavigationItems();
					List<HistoryNavigationItem> item = items.getNavigationItem();
					if(item != null && item.size() > 0) {
						for(HistoryNavigationItem nav : item) {
							PartHistories histories = nav.getPartHistories();
							if(histories != null) {
								List<PartHistory> history = histories.getPartHistory();
								if(history != null && history.size() > 0) {
									for(PartHistory hist : history) {
										CatGroups catGroups = hist.getCatGroups();
										if(catGroups != null) {
											List<CatGroup> catGroup = catGroups.getCatGroup();
											if(catGroup != null && catGroup.size() > 0) {
												for(CatGroup grp : catGroup) {
													VehCategory vehCategory = grp.getCategory();
													if(vehCategory != null) {
													    Values values = vehCategory.getValues();
													    if(values != null) {
													    	List<Value> value = values.getValue();
													    	if(value != null && value.size() > 0) {
													    		for(Value val : value) {
													    			String name = val.getName();
													    			String v = val.getValue();
													    			if(name.equalsIgnoreCase("save") && v.equalsIgnoreCase("saved")) {
													    				isGroupSaved = true;
													    			} else {
													    				isGroupSaved = false;
													    			}
													    		}
													    	}
													    }
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}catch(Exception e) {
				// A message is recorded only when none is already set.
				if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
            return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// Shows a toast only when no error dialog was needed: success when isGroupSaved is
			// true, failure otherwise.
			if(showErrorDialog()){
				listener.dismissProgressDialog();
				if(isGroupSaved){
					Toast.makeText(mContext, getString(R.string.forwarded_to_my_place), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(mContext, getString(R.string.forwarding_to_my_place_failed), Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	private AsyncTask<String,Object,Object> vinDetails;
	
	private TableLayout tableLayout;
	private TextView vinValue;
	private TextView vinPatternvalue;
	private ListView   vinDetailsLv;
	private TextView vinLabel,vinPatternLabel;
	/**
	 * List behind the VIN details adapter; reloadData puts every returned item except the first
	 * two into it.
	 */
	private ArrayList<NavigationItem> details  = new ArrayList<NavigationItem>();
	private VINDetailsAdapter vinDetailsAdapter;
    private AlertDialog errDlg; 
    /**
     * vinVal, vinLabl, vinPattern and vinPatternLabl hold the first two returned items, which
     * reloadData shows in the top table rather than in the list.
     */
    private String vin = "", vinVal = "", vinPattern = "", vinLabl = "", vinPatternLabl = "";

	
    /**
     * Takes the VIN as params[0], collects the navigation items of the first index selection, and
     * publishes them in MPFPGlobals.vinDetails. An empty result with no error already recorded
     * becomes "zero results". A MyPartsException always replaces the message with its display and
     * detailed texts joined by ", ".
     */
    class VinDetails extends  AsyncTask<String,Object,Object> {
		@Override
		protected void onPreExecute() {
			listener.showProgressDialog(getString(R.string.progress_dialog_msg));
		}
		@Override
		protected Object doInBackground(String... params) {
            List<NavigationItem> vinDetails = new ArrayList<NavigationItem>();
			try {
				String vinValue = params[0].toString();
				NavigationResponse response = VINSearch.getNavigationResponse("11", vinValue, "VININF",
						9,mContext);
				Utils.logD("Response :"+response);
				if(response != null) {
				    if(response.getIndexSelections() != null) {
				    	List<com.gallebex.mpfp.restmodel.IndexSelection> indexSelections = response.getIndexSelections().getIndexSelection();
				    	if(indexSelections != null && indexSelections.size() > 0) {
				    		com.gallebex.mpfp.restmodel.IndexSelection indexSelection = indexSelections.get(0);
				    		if(indexSelection != null) {
				    			NavigationItems navigationItems = indexSelection.getNavigationItems();
				    			if(navigationItems != null) {
				    				List<NavigationItem> navigationItem = navigationItems.getNavigationItem();
				    				if(navigationItem != null && navigationItem.size() > 0) {
				    					for(NavigationItem nItem : navigationItem) {
				    						vinDetails.add(nItem);
				    					}
				    				}
				    			}
				    		}
				    	}
				    }
				}
				MPFPGlobals.vinDetails = vinDetails;
				if((MPFPGlobals.vinDetails == null || MPFPGlobals.vinDetails.size() == 0) && !Utils.isValidString(MPFPGlobals.lastErrMsg)){
					MPFPGlobals.lastErrMsg = res.getString(R.string.zero_results);
				    	
				}
			} catch(MyPartsException e) {
			    MPFPGlobals.lastErrMsg = e.getDisplayMsg()+", "+e.getDetailedMsg();
			} catch(Exception e) {
			    if(!Utils.isValidString(MPFPGlobals.lastErrMsg)){
			    	MPFPGlobals.lastErrMsg = e.toString();
			    }
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			// On success it hides the progress dialog and opens the details dialog filled from
			// MPFPGlobals.vinDetails.
			if(showVInDetailsErrorDialog()){
		    	listener.dismissProgressDialog();
		    	reloadData(MPFPGlobals.vinDetails);
		    	
		    }
			super.onPostExecute(result);
		}
	}
    
    /**
     * Same flow as showErrorDialog, but with a constant title, and its OK only dismisses the
     * dialog; it leaves detail mode and the refresh icon unchanged.
     */
    private boolean showVInDetailsErrorDialog() {
	    boolean isNotErr = true;
		if((MPFPGlobals.lastErrMsg != null) && (MPFPGlobals.lastErrMsg.length() > 0))
		{
			if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
				listener.dismissProgressDialog();
				Utils.doForceUpgrade(mContext,getActivity().getString(R.string.alert_dialog_title),getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn),getString(R.string.could_not_open_market));
				isNotErr = false;
			} else {
                errDlg = new AlertDialog.Builder(getActivity()).create();
			    errDlg.setTitle(MPFPConstants.ALERT_DLG_TITLE);
			    errDlg.setCancelable(false);
			    errDlg.setMessage(MPFPGlobals.lastErrMsg);
			    MPFPGlobals.lastErrMsg = "";
			    errDlg.setButton(getString(R.string.ok_btn), new android.content.DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	errDlg.dismiss();
			        }
			    });
			    listener.dismissProgressDialog();
			    isNotErr = false;
			    errDlg.show();
			}
		}
	    return isNotErr;
	}
    
    /**
     * To show vin details dialog
     */
    private void showVINDetails() {
		
		// Builds and shows the dialog and binds the field views and the adapter over details. The
		// top table stays hidden until reloadData fills it, and reloadData relies on the fields
		// set here.
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.vin_details, null);
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setTitle("VIN Details");
		dlg.setView(v);
    	tableLayout = (TableLayout)v.findViewById(R.id.layout_top_table);
    	tableLayout.setVisibility(View.GONE);
    	vinValue = (TextView)v.findViewById(R.id.tv_vin_value);
    	// Tag 101 marks the VIN as not yet copied, 202 as copied
    	vinValue.setTag(Integer.valueOf(MPFPConstants.defaultCopyTextTag));
    	vinValue.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Passes the current tag to Utils.copyVin, and on success turns the VIN green and
				// sets the copied tag so a later long press sees it.
				int tag = (Integer) vinValue.getTag();
				String vin = vinValue.getText().toString();
			    boolean isCopied = Utils.copyVin(mContext, vin, tag, getString(R.string.already_copied), getString(R.string.copy_vin));
				if(isCopied) {
					vinValue.setTextColor(Color.GREEN);
					vinValue.setTag(Integer.valueOf(MPFPConstants.copiedTextTag));
				}
				return true;
			}
		});
    	vinPatternvalue = (TextView)v.findViewById(R.id.tv_vin_pattern_value);
    	
    	vinDetailsLv = (ListView)v.findViewById(R.id.lv_vin_detail);
    	vinLabel = (TextView)v.findViewById(R.id.tv_vin_label);
    	vinPatternLabel = (TextView)v.findViewById(R.id.tv_vin_pattern_label);
    	vinDetailsAdapter = new VINDetailsAdapter(mContext, R.layout.vin_detail_child, details);
    	vinDetailsLv.setAdapter(vinDetailsAdapter);
		
		dlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		dlg.show();
	}
    
    private String getStringFromId(int id) {
		return res.getString(id);
	}
    
    public class VINDetailsViewHolder {
    	public TextView label;
    	public TextView value;
    }
    
	/**
	 * Passes 0 as the resource to the base class because getView inflates layoutId itself. The
	 * label shows each item's server item id and the value its value.
	 */
	public class VINDetailsAdapter extends ArrayAdapter<NavigationItem> {
		
		private LayoutInflater inflater;
		private int layoutId;
		public VINDetailsAdapter(Context context, int layoutId, List<NavigationItem> details) {
			super(context, 0, details);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VINDetailsViewHolder viewHolder;
			if(convertView == null) {
				convertView = inflater.inflate(layoutId,parent, false);
				viewHolder = new VINDetailsViewHolder();
				viewHolder.label = (TextView)convertView.findViewById(R.id.tv_label);
				viewHolder.value = (TextView)convertView.findViewById(R.id.tv_value);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (VINDetailsViewHolder) convertView.getTag();
			}
			NavigationItem item = getItem(position);
			viewHolder.value.setText(item.getValue());
			viewHolder.label.setText(item.getServerItemId());
			
			return convertView;
			
		}
	}
	
	/**
	 * Empties the shared list and redraws, so no rows from an earlier VIN remain.
	 */
	private void clearList() {
		if(details != null) {
			details.clear();
		}
		vinDetailsRefresh();
	}
	
	/**
	 * Shows the dialog first so the view fields exist, then splits the items: item 0 is the VIN
	 * and its label, item 1 the pattern and its label, and the rest go into the list. Five items
	 * therefore give two table rows plus three list rows.
	 */
	private void reloadData(List<NavigationItem> detail) {
		showVINDetails();
		clearList();
		for(int i=0; i<detail.size(); i++) {
	        NavigationItem item = detail.get(i);
	        if(i == 0) {
	        	vinVal = item.getValue();//VIN
	        	vinLabl = item.getServerItemId();
	        } else if(i == 1) {
	        	vinPattern = item.getValue();//VIN pattern
	        	vinPatternLabl = item.getServerItemId();
	        } else {
	        	details.add(item);
	        }
	    }
		tableLayout.setVisibility(View.VISIBLE);
		vinValue.setText(vinVal);
		vinLabel.setText(vinLabl);
		vinPatternvalue.setText(vinPattern);
		vinPatternLabel.setText(vinPatternLabl);
		vinDetailsRefresh();
	}

	private void vinDetailsRefresh() {
		// The adapter was built over details, so after details changes it only needs a redraw.
		vinDetailsAdapter.notifyDataSetChanged();
	}
	
}
