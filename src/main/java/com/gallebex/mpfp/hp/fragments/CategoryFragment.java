/*
 * Shows the part categories for the currently chosen vehicle as a multi-select list and passes the
 * ones the user picks on to the next screen. displayCategory reads the breadcrumb data saved by
 * the host activity. It fills the list from categories cached in the db, then from a cached
 * navigation response, and otherwise from a background ShowCategory task that fetches and caches
 * them. Picks are kept as names in selectedList, and refresh mirrors them into the ListView's
 * checked rows. goNext maps those names back to NavigationItem objects in
 * MPFPGlobals.selectedPartCategories. onCreateView must run before displayCategory, which uses
 * listener and parentView.
 */
package com.gallebex.mpfp.hp.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.Button;
import android.widget.ListView;

import com.seldenix.mpfpt.R;
import com.gallebex.mpfp.data.CategoryNavigation;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.Mapper;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.tab.utils.TabGlobals;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment{

	/**
	 * These view and list fields are static, so every instance of the fragment shares them, and
	 * the latest onCreateView rebinds them.
	 */
	private static ArrayAdapter<String> adapter;
    private static ListView listView;
    private static Button selectAll, goNext;
    /**
     * selectedList holds the chosen category names, and list holds the displayed names with the
     * chosen ones first. The adapter reads list directly, so any change to it needs refresh to
     * notify the adapter.
     */
    private static ArrayList<String> selectedList = new ArrayList<String>();
    private static List<String> list = new ArrayList<String>();
    List<NavigationItem> filteredResults = new ArrayList<NavigationItem>();
    private Context mContext;
    private View parentView;
    private HardPartTab listener;
    private DbWrapper dbWrapper = new DbWrapper();
    private NavigationResponse data = null;
    /**
     * Non-null while a fetch is running. onPostExecute and dialogCancel set it back to null, and
     * displayCategory checks it before wiping the view.
     */
    private static AsyncTask showCategory;
    /**
     * Vehicle row id: restored from the saved bundle, returned by addToCache, or taken from a VIN
     * scan, then saved again in goNext.
     */
    private int vehId;
    
    //Breadcrumbs info
    private String breadCrumbs="";
	private String serverQuery="";
	private boolean isFromYMMENav = false;
	private String query;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		// The host activity must implement HardPartTab, or this cast throws ClassCastException.
		listener = (HardPartTab)getActivity();
		parentView = inflater.inflate(R.layout.category, container, false);
		listView = (ListView) parentView.findViewById(R.id.cat_listView);
		listView.setOnItemClickListener(clickListener);
	 	selectAll = (Button) parentView.findViewById(R.id.mul_cat_selectall);
	 	selectAll.setOnClickListener(allListener);
	 	goNext = (Button) parentView.findViewById(R.id.mul_cat_gonext);
	 	goNext.setOnClickListener(goNextListener);
	 	adapter = new ArrayAdapter<String>(mContext, R.layout.multiple_selections, list);
	 	listView.setAdapter(adapter);
	 	listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	 	//force reload of category data
	 	MPFPGlobals.selectedPartCategories = null;
		return parentView;
	}

	public void displayCategory(){
		//get breadCrumbs related info
    	Bundle bundle = listener.getSavedData();
		if(bundle !=null){
			breadCrumbs = bundle.getString("breadcrumbs");
			serverQuery = bundle.getString("serverquery");
			isFromYMMENav = bundle.getBoolean("isFromYMMENav",false);
			vehId = bundle.getInt("vehId");
		}
		
		// When a vehicle is chosen by VIN or engine and no fetch is running, old entries are
		// cleared and the view hidden. reloadData makes it visible again. clearList(false) keeps
		// the global category list.
		if ((MPFPGlobals.isVINScan  || MPFPGlobals.selectedEngine != null) && showCategory == null) {
			clearList(false);
			parentView.setVisibility(View.INVISIBLE);
			if(parentView != null)
				 parentView.setBackgroundResource(R.color.back_color_0);
		}

		//get cached full categories
		ArrayList<NavigationItem> fullCachedCats = dbWrapper.getFullAllCategories(mContext);
		// Sources are tried in this order: full categories in the db, then the cached navigation
		// response, then a network fetch.
		if(fullCachedCats == null || fullCachedCats.size() == 0){
			data = dbWrapper.getAllCategories(mContext);
			//load categories in the background if none are cached
			if(data == null){
				// The result is applied later in onPostExecute, so the list stays empty until
				// then.
				showCategory = new ShowCategory().execute();
			}else{
				//else use the cached navigation response
				MPFPGlobals.aCatList = Utils.cleanEncodedData(Utils.getNavigationItemsList(data));
				reloadData(MPFPGlobals.aCatList);
			}
		}else{ //else, there are categories in the db, show them
			   //use full cached categories from db
			MPFPGlobals.aCatList = fullCachedCats;
			reloadData(MPFPGlobals.aCatList);
		}

		//cache the selected vehicle
		if(!isFromYMMENav && !MPFPGlobals.isVINScan){
			String query = CategoryNavigation.getIndexSelectionItem(MPFPGlobals.selectedYear, MPFPGlobals.selectedMake, MPFPGlobals.selectedModel, MPFPGlobals.selectedEngine); 
			 addToCache(query);
		}else if(MPFPGlobals.isVINScan){
			if(Utils.isValidString(MPFPGlobals.VINValue)){
				vehId = MPFPGlobals.vinVehId;
				MPFPGlobals.vinVehId = 0;
				//reset the value to prevent cacheing again
				MPFPGlobals.VINValue = "";
			}
		}
		
	}

    
    private void addToCache(String query){
    	String breadCrumbs = getBreadCrumbsText();
    	DbWrapper dbWrapper = new DbWrapper();
    	// The vehicle is stored under the transient group with "NO_VIN", and the returned row id
    	// is narrowed to int.
    	long id = dbWrapper.addVehicle(mContext, breadCrumbs, query, (int)Globals.TRANSIENT_GROUP_ID, "NO_VIN", "");
		vehId = (int)id;
    }
    
    private String getBreadCrumbsText(){
    	String val = "";
    	// This builds text such as "2010 : Make : Model(Engine)". Make, model and engine must be
    	// non-null whenever the year is set.
    	if(!isFromYMMENav){
			if(MPFPGlobals.selectedYear != null)
		     val= new StringBuilder(MPFPGlobals.selectedYear.getValue().trim()).append(" : ").append(MPFPGlobals.selectedMake.getValue().trim()).append(" : ").append(MPFPGlobals.selectedModel.getValue().trim()).append("(").append(MPFPGlobals.selectedEngine.getValue().trim()).append(")").toString();
    	}else if(isFromYMMENav)
    	  val = breadCrumbs;
	     val.trim();
    		return val;
    }
    
	/**
	 * Selected names go first, then new names that are not already present, compared
	 * case-sensitively. For example, selected [Brakes] and cat [Filters, Brakes] give list
	 * [Brakes, Filters].
	 */
	public void reloadData(List<NavigationItem> cat) {
		list.clear();
		for (String selectedItem : selectedList) {
			list.add(selectedItem);
		}
		for (NavigationItem item : cat) {
			String val = item.getValue();
			if(!list.contains(val))
			 list.add(val);
		}
		refresh();
		parentView.setVisibility(View.VISIBLE);// make the tab visible
		listener.categoryView.setVisibility(View.VISIBLE);
	}

	/**
	 * With clearGlobals true, the method also hides the host's category view and drops the global
	 * category list and the chosen categories. With false, it clears only the local lists.
	 */
	public void clearList(boolean clearGlobals) {
		if(clearGlobals){
			listener.categoryView.setVisibility(View.INVISIBLE);
			if (MPFPGlobals.aCatList != null)
				MPFPGlobals.aCatList.clear();
			MPFPGlobals.selectedPartCategories = null;
		}
		if (list != null)
			list.clear();
		if (selectedList != null)
			selectedList.clear();
		refresh();
	}

	/* Listener Definitions */
	private View.OnClickListener allListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Acts as a toggle: if every row is already checked it unchecks them all, and
			// otherwise it checks them all.
			if (isAllSelected()) {
				unselectAll();
			} else {
				selectAll();
			}
			refresh();
		}
	};

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			//Global variable that houses the selected Year, Make, Model and Engine data index
			TabGlobals.hpPreviousSelectionIndex= TabGlobals.hpCurrentSelectionIndex;
			TabGlobals.hpCurrentSelectionIndex = 4;
			
			String item = (String) list.get(position); 
			// Tapping a row toggles its name in selectedList. refresh then rebuilds the checked
			// state from that list.
			if (!(selectedList.contains(item))) {
				selectedList.add((String) list.get(position));
			} else {
				selectedList.remove(item);
			}
			refresh();
		}

	};

	/**
	 * Used by goNext when no selected name matched a category.
	 */
	private void showError(){
	    
    	 Resources res = getResources(); 
	     String optionsMsg = res.getString(R.string.select_options);  
	     String okMsg = res.getString(R.string.ok_btn);  
     	 AlertDialog errorDlg = new AlertDialog.Builder(getActivity()).create();
     	 errorDlg.setTitle(R.string.alert_dialog_title);
     	 errorDlg.setCancelable(false);
     	 errorDlg.setMessage(optionsMsg);
     	 errorDlg.setButton(okMsg, new  DialogInterface.OnClickListener() {
      	      public void onClick(DialogInterface dialog, int which) {
      	       dialog.cancel();
      	      }
      	   }); 
     	errorDlg.setIcon(R.drawable.failure);  
     	errorDlg.show();  
    } 
    private View.OnClickListener goNextListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(MPFPGlobals.selectedPartCategories == null)
				MPFPGlobals.selectedPartCategories = new ArrayList<NavigationItem>();
			else
				MPFPGlobals.selectedPartCategories.clear();
			
			// Names are matched case-insensitively, and the break adds each category at most once.
			// The result follows the order of aCatList, not the order the user picked in.
			for (NavigationItem value : MPFPGlobals.aCatList) {
				for (int i = 0; i < selectedList.size(); i++) {
					if (value.getValue().equalsIgnoreCase(selectedList.get(i))) {
						MPFPGlobals.selectedPartCategories.add(value);
						break;
					}
				}

			}
			if (MPFPGlobals.selectedPartCategories.size() > 0) {
				//For BreadCrumbs
				Bundle b = new Bundle();
				b.putString("breadcrumbs", breadCrumbs);
				b.putString("serverquery", serverQuery);
				b.putBoolean("isFromYMMENav", isFromYMMENav);
				b.putInt("vehId", vehId);
				listener.saveData(b);
				
				if (listener != null) {
					listener.show(5);
				}
			} else
				showError();
		}
	};
	
	/**
	 * Returns true only when the list has rows and every row is checked. An empty or unbound list
	 * gives false.
	 */
	private static boolean isAllSelected() {
		boolean ret = true;
		if ((listView != null) && (listView.getCount() > 0)) {
			for (int i = 0; i < listView.getCount(); i++) {
				if (!listView.isItemChecked(i)) {
					ret = false;
					break;
				}
			}
		} else
			ret = false;
		return ret;
	}

	/**
	 * Copies every displayed name into selectedList in display order.
	 */
	private void selectAll() {
		selectedList.clear();
		if ((listView != null) && (listView.getCount() > 0)) {
			for (int i = 0; i < listView.getCount(); i++) {
				selectedList.add(list.get(i));
				listView.setItemChecked(i, true);
			}
		}
	}

	private void unselectAll() {
		selectedList.clear();
		if ((listView != null) && (listView.getCount() > 0)) {
			for (int i = 0; i < listView.getCount(); i++) {
				listView.setItemChecked(i, false);
			}
		}
	}

	/**
	 * Clears every check, then re-checks each row whose name matches any selected name, ignoring
	 * case. This costs rows times selections. It then updates the button look.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		if ((listView != null) && (listView.getCount() > 0)) {
			for (int i = 0; i < listView.getCount(); i++) {
				listView.setItemChecked(i, false);
			}
		}
		for (int i=0; i< listView.getCount(); i++) {
			for (int j=0; j < selectedList.size(); j++) {
				if(list.get(i).equalsIgnoreCase( selectedList.get(j))) {
					listView.setItemChecked(i, true);
				}
			}
		}

		if (selectAll != null) {
			// When every row is checked, the button shows the unselect-all image, which matches
			// what the next tap does.
			if (isAllSelected() && (listView.getCount() > 0)) {
				setUnselectedImgBtn();
			} else {
				setSelectedImgBtn();
			}
		}
	}

	private void setSelectedImgBtn() {
		Drawable img = MPFPGlobals.getSelectAllImg(getActivity());
		selectAll.setCompoundDrawables(img, null, null, null);
		selectAll.setTextColor(Color.parseColor("#026702"));// sets button text color to green
	}

	private void setUnselectedImgBtn() {
		Drawable img = MPFPGlobals.getUnselectAllImg(getActivity());
		selectAll.setCompoundDrawables(img, null, null, null);
		selectAll.setTextColor(Color.parseColor("#026702"));
	}

	/**
	 * Runs the category fetch. Errors reach onPostExecute only through MPFPGlobals.lastErrMsg,
	 * since doInBackground always returns null.
	 */
	class ShowCategory extends AsyncTask {
		private AlertDialog errDlg;

		@Override
		protected void onPreExecute() {
			// Cleared first so that any message set during the fetch marks the run as failed.
			MPFPGlobals.lastErrMsg = "";
			listener.showProgressDialog(4);
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			try {
				if (MPFPGlobals.aCatList != null) {
					MPFPGlobals.aCatList.clear();
				}
				//get data from navigation response if its not loaded yet
				if (data == null) {
					// Queries by the selected year, make, model and engine, or by the saved
					// serverQuery when navigation came from YMME.
					if (!isFromYMMENav)
						data = CategoryNavigation.getNavigationResponse("11",MPFPGlobals.selectedYear, MPFPGlobals.selectedMake,MPFPGlobals.selectedModel, MPFPGlobals.selectedEngine, null, false, mContext);
					else
						data = CategoryNavigation.getNavigationResponse("11", null, null, null, null, serverQuery, isFromYMMENav, mContext);
				}
				if (data != null) {
					MPFPGlobals.aCatList  = Utils.cleanEncodedData(Utils.getNavigationItemsList(data));
					if (MPFPGlobals.aCatList!= null && MPFPGlobals.aCatList.size() > 0) {
					// Only a non-empty result is written to the db cache.
					dbWrapper.cacheAllCategories(Mapper.getString(data), mContext);
					}
				}

				// An empty result with no error becomes the zero_results message, so the user sees
				// a dialog rather than a blank list.
				if ((MPFPGlobals.aCatList == null || MPFPGlobals.aCatList.size() == 0) && (!Utils.isValidString(MPFPGlobals.lastErrMsg))) {
					Resources res = mContext.getResources();
					String noRecords = res.getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords;
				}
			} catch (Exception e) {
				Log.d("MYPLACE4PARTSTAB", "Exception in PartSegment "+ e.getMessage() + "," + e.toString() + ","+ e.getLocalizedMessage());
				// An earlier message is kept, and the exception text is used only when none was
				// set.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {

			// Success path: fill the list and record step 4.
			if (MPFPGlobals.lastErrMsg == null|| MPFPGlobals.lastErrMsg.length() <= 0) {
				reloadData(MPFPGlobals.aCatList);
				TabGlobals.hpPreviousSelectionIndex= TabGlobals.hpCurrentSelectionIndex;
				TabGlobals.hpCurrentSelectionIndex = 4;
				listener.dismissProgressDialog();
			} else {
				// This exact message, ignoring case, starts the upgrade prompt instead of the
				// error dialog.
				if(MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
					listener.dismissProgressDialog();
					Utils.doForceUpgrade(mContext, getActivity().getString(R.string.alert_dialog_title), 
							getActivity().getString(R.string.version_confirmation), 
							getActivity().getString(R.string.ok_btn), 
							getString(R.string.could_not_open_market));
					
				} else {
					errDlg = new AlertDialog.Builder(getActivity()).create();
					errDlg.setTitle(R.string.alert_dialog_title);
					errDlg.setCancelable(false);
					Resources res = getResources();
					String errMsg = MPFPGlobals.lastErrMsg;
					// Cleared so the next run starts fresh. Pressing OK returns to the previous
					// screen.
					MPFPGlobals.lastErrMsg = "";
					String okMsg = res.getString(R.string.ok_btn);
					errDlg.setMessage(errMsg);
					errDlg.setButton(okMsg,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								errDlg.dismiss();
								HardPartTab.showPrevious();
							}
					});
					errDlg.setIcon(R.drawable.failure);
					listener.dismissProgressDialog();
					errDlg.show();
				}
			}

			// Reset so a later displayCategory can start a new fetch.
			showCategory = null;
			super.onPostExecute(result);
		}

	}
	
	/**
	 * AsyncTask calls onCancelled instead of onPostExecute after cancel, so showCategory is reset
	 * here.
	 */
	public void dialogCancel(){
		if (showCategory != null) {
			showCategory.cancel(true);
			showCategory = null;
		}
	}
	
}
