/*
 * Builds the home screen's two option lists and opens one of two tab-bar activities by setting
 * shared flags in MPFPGlobals before starting it. The same fragment hosts a VIN popup. A scanned
 * or typed VIN is first looked up in the local database through DbWrapper; if it is not there, the
 * VINsearch task decodes it on the server, and either way the year, make, model and engine items
 * end up in MPFPGlobals. From the detail view the vehicle is saved locally or sent with PushData.
 * The background tasks report errors through MPFPGlobals.lastErrMsg, which showErrorDialog reads
 * and clears. initializeVinScanScreen binds the popup views, so it must run before
 * showVinScanScreen, setScanResult or any other popup method.
 */
package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.mpfp.aesinstall.AesInstallResponse;
import com.gallebex.mpfp.aesinstall.TargetConfiguration;
import com.gallebex.mpfp.choicetabs.FirstChoiceTabBar;
import com.gallebex.mpfp.choicetabs.SecondChoiceTabBar;
import com.gallebex.mpfp.data.CategoryNavigation;
import com.gallebex.mpfp.data.Globals;
import com.gallebex.mpfp.data.MyPartsException;
import com.gallebex.mpfp.data.RESTApi;
import com.gallebex.mpfp.data.SaveGroups;
import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.data.VINSearch;
import com.gallebex.mpfp.datacache.DbWrapper;
import com.gallebex.mpfp.datacache.SaveHistorySelection;
import com.gallebex.mpfp.datacache.Vehicle;
import com.gallebex.mpfp.resthistory.CatGroup;
import com.gallebex.mpfp.resthistory.CatGroups;
import com.gallebex.mpfp.resthistory.GroupsResponse;
import com.gallebex.mpfp.resthistory.HistoryNavigationItem;
import com.gallebex.mpfp.resthistory.HistoryNavigationItems;
import com.gallebex.mpfp.resthistory.PartHistories;
import com.gallebex.mpfp.resthistory.PartHistory;
import com.gallebex.mpfp.resthistory.Value;
import com.gallebex.mpfp.resthistory.Values;
import com.gallebex.mpfp.resthistory.VehCategory;
import com.gallebex.mpfp.resthistory.VehicleHistory;
import com.gallebex.mpfp.restmodel.NavigationItem;
import com.gallebex.mpfp.restmodel.NavigationResponse;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.tab.common.DownloadCacheIntentService;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Home screen fragment showing the two lists of lookup options,
 * the settings popup and the VIN scan / decode popup.
 */
public class ChoiceListFragment extends Fragment {
	
	/**
	 * Filled with Globals.getFormattedAddress() by setData(); the same view group opens the about
	 * dialog on long press.
	 */
	private TextView partnerAddress = null;
	/**
	 * The settings radio listeners write these three pending choices, and the OK button copies
	 * them into MPFPGlobals; nothing takes effect before OK.
	 */
	private int numParts = 10;
	private boolean showImages = true;
	private boolean clearCache = false;
	/**
	 * Kept as fields so the OK handler can check whether each group has a checked button, with -1
	 * meaning none.
	 */
	private RadioGroup partsRG;
	private RadioGroup imagesRG;
	private RadioGroup cacheRB;
	
	private Context context;
	private ListView choiceList1;
	private ListView choiceList2;
	/**
	 * Rows of the first list, in tab order: position p opens tab p+1 of the first tab bar.
	 * MyAdapter compares each row against the element at index 0 by reference, so only that row
	 * gets the scan and recent buttons.
	 */
	private BindData data1[] = new BindData[] {
			new BindData(R.drawable.hardpart_icon_blue, R.string.hard_part, R.string.hard_part_description),
			new BindData(R.drawable.supplies_accessories_icon_blue, R.string.sat, R.string.sat_description),
			new BindData(R.drawable.partinquiry_icon_blue1, R.string.part_inquiry, R.string.part_inquiry_description),
			new BindData(R.drawable.interchange_icon_blue, R.string.interchange, R.string.interchange_description),
			new BindData(R.drawable.gsa_icon_blue, R.string.gsa_search, R.string.gsa_search_desc)
	};
	/**
	 * Built by setSecondTabData from the configuration flags. Links and contact us are always
	 * present, so it holds 2 to 5 rows and contact us is always last.
	 */
	private BindData data2[];
	private View parentView;
	private LinearLayout brandImageAndText;
	private AlertDialog alertDialog;
	private View blurView;
	private Button search;
	/**
	 * The VIN shown in the detail view. It is set by setScanResult, by a local hit in checkForVin
	 * and after a server decode, and showVinScanScreen clears it.
	 */
	private String vin = "";
	/**
	 * Breadcrumb text built after a server decode, with " : " between year, make, model and
	 * engine.
	 */
	private String ymme ="";
	private RelativeLayout scanLayout;
	private RelativeLayout detailLayout;
	private ImageView closeScanIv;
	
	private EditText vehNameEt;
	private ImageView closeDetailsIv;
	private Button saveBtn;
	private Button sendBtn;
	private EditText vinNumberEt;
	private DbWrapper dbWrapper;
	/**
	 * Held so the Cancel button of the push progress dialog can cancel the running task.
	 */
	private AsyncTask<SaveHistorySelection, Object, Object> pushData;
	/**
	 * Static, so it is shared by every instance of this fragment; the VIN progress dialog's Cancel
	 * button cancels whatever task it holds.
	 */
	private static AsyncTask vinsearch;
	/**
	 * Written by PushData on its background thread and read in its onPostExecute to choose the
	 * result toast.
	 */
	private boolean isGroupSaved = false;
	/**
	 * Shared by both tasks and replaced each time a progress dialog is shown, so it refers to the
	 * most recent one.
	 */
	private ProgressDialog pDialog;
	private AlertDialog errDlg;
	private Resources res;
	/**
	 * True from doVinScan until the decode button is pressed; while it is true, decode keeps the
	 * scanned VIN in MPFPGlobals.VINValue instead of copying the field.
	 */
	private boolean isScan = false;
	private static String VIN = "";
	private TextView ymmeTv;
	private View vinNumLayout;
	private RelativeLayout scanMainLayout;
	private  Button decode;
	private Button reScanBtn;
	private ImageView vinScan;
	private EditText vinSearch;
	private HomeScreen homeScreen;
	
	/**
	 * Consumes every touch, so taps on the blur overlay never reach the list beneath the popup.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	/**
	 * One click handler for all popup controls, chosen by view id; the close icon of the detail
	 * view has its own listener.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.iv_close_scan_popup:
				hideVinScanScreen();
				//Hide Keyboard here
				MPFPGlobals.dismissKeyboard(vinSearch);
				break;
			case R.id.btn_decode:
				// After a scan, MPFPGlobals.VINValue is left as it is while the field still shows
				// the scanned VIN. Otherwise the typed entry is copied from the field into it.
				if (!isScan || !vinSearch.getText().toString().equals(vin)) {
					MPFPGlobals.VINValue = vinSearch.getText().toString();
				}
				// The length test reads the field, not MPFPGlobals.VINValue, so an empty field
				// shows the toast even when VINValue still holds an earlier VIN.
				if (vinSearch.length() > 0) {
					checkForVin(MPFPGlobals.VINValue);					
				} else {
					Utils.showToast(context, getString(R.string.enter_vin));
				}
				// Cleared on every press, so a second decode press always copies the field text.
				isScan = false;
				//Hide Keyboard here
				MPFPGlobals.dismissKeyboard(vinSearch);
				break;				
			// Scanning needs the camera feature here and, inside doVinScan, an activity that
			// resolves the ScanVin intent.
			case R.id.iv_scan_vin:
				if (isCameraAvailable()) {
					try {
						MPFPGlobals.dismissKeyboard(vinSearch);
						doVinScan();
					} catch (Exception e) {
						Utils.logE(e.toString());
					}								
				} else {
					Utils.showToast(context, getString(R.string.scan_not_possible));
				}
				break;
				
			case R.id.btn_re_scan:
				if (isCameraAvailable()) {
					try {
						MPFPGlobals.dismissKeyboard(vehNameEt);
						doVinScan();
					} catch (Exception e) {
						Utils.logE(e.toString());
					}								
				} else {
					Utils.showToast(context, getString(R.string.scan_not_possible));
				}
				break;
				
			// Save: a VIN found locally by checkForVin only has its stored name and access time
			// updated; otherwise addToDb inserts a new vehicle. Either way the first tab bar opens
			// at tab 1 in VIN-scan mode and the popup is hidden.
			case R.id.btn_save:	
				MPFPGlobals.dismissKeyboard(vehNameEt);
				String vehName = vehNameEt.getText().toString();
				if (isExistingVin && vehId != 0) {
					dbWrapper.setName(vehId, vehName, context);
					dbWrapper.updateVehicleAccessTime(context, vehId);
				} else {
					addToDb(vehName);
				}
				MPFPGlobals.isRecentNav = false;
				MPFPGlobals.isVINScan = true;
				goTabBar(0,true);
				scanMainLayout.setVisibility(View.GONE);
				break;
				
			// Send: unlike Save, it always calls addToDb, then wraps the returned history in a
			// SaveHistorySelection with group id 0 and name "mobile" and pushes it with PushData.
			// Opening the tab bar and hiding the popup happen in PushData.onPostExecute.
			case R.id.btn_send:
				String vehiclName = vehNameEt.getText().toString();
				VehicleHistory his = addToDb(vehiclName);
				SaveHistorySelection saveHistorySelection = new SaveHistorySelection();
				HistoryNavigationItem navigationItem = new HistoryNavigationItem();
				PartHistories partHistories = new PartHistories();
				navigationItem.setPartHistories(partHistories);
				navigationItem.setVehicleHistory(his);
				saveHistorySelection.setNavigationItem(navigationItem);			
				saveHistorySelection.setSaveGroupId(0);
				saveHistorySelection.setSaveGroupName("mobile");
				MPFPGlobals.dismissKeyboard(vehNameEt);
				MPFPGlobals.dismissKeyboard(vinNumberEt);
				MPFPGlobals.isRecentNav = false;
				MPFPGlobals.isVINScan = true;
				MPFPGlobals.dismissKeyboard(vehNameEt);
				// onPreExecute shows the progress dialog before execute returns, but its Cancel
				// listener reads pushData only when clicked, and by then the field is assigned.
				pushData = new PushData().execute(saveHistorySelection);	
			default:
				break;
			}
		}	
		
	};
	/**
	 * Set by checkForVin when the VIN is already stored and reset after a server decode; the Save
	 * button uses them to choose between updating and inserting.
	 */
	private boolean isExistingVin = false;
	private int vehId = 0;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is used for toasts, services and the database; dialogs are built
		// with getActivity() because a dialog needs an activity window.
		context = activity.getApplicationContext();
		// The cast throws ClassCastException if the host activity is not a HomeScreen.
		homeScreen = (HomeScreen) getActivity();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
		// setSecondTabData runs first so that data2 exists; the adapters themselves are attached
		// later by setData().
		parentView = inflater.inflate(R.layout.choice_list, container, false);	        
        setSecondTabData();
        choiceList1 = (ListView) parentView.findViewById(R.id.choice_list1);
        choiceList2 = (ListView) parentView.findViewById(R.id.choice_list2);
        
        brandImageAndText = (LinearLayout) parentView.findViewById(R.id.partner_credentials);
        partnerAddress = (TextView) parentView.findViewById(R.id.partner_address);
        
        // Returning false leaves the long click unconsumed.
        brandImageAndText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showAbout(v);
				return false;
			}
		});		
        
        
        // Clears the VIN-scan and recent-navigation flags so the tab bar opens a plain lookup.
        choiceList1.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				MPFPGlobals.isVINScan = false;
				MPFPGlobals.isRecentNav = false;
				goTabBar(pos, true);
			}
		});
        // Leaves the VIN-scan and recent flags untouched, so they keep whatever the last action on
        // the first list set.
        choiceList2.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				goTabBar(pos, false);
			}
		});
        
		// Marks the home screen as active; goTabBar sets it back to false when a tab bar is
		// opened.
		MPFPGlobals.isHome = true;
        return parentView;
        
    }
	
	/**
	 * Needs the list views and address view bound in onCreateView; it shows data2 as built when
	 * the view was created.
	 */
	public void setData() {		
		choiceList1.setAdapter(new MyAdapter(context, R.layout.optionlist_childview, data1));		
		choiceList2.setAdapter(new MyAdapter(context, R.layout.optionlist_childview, data2));
		partnerAddress.setText(Globals.getFormattedAddress());
	}
	
	/**
	 * Shows the about dialog with fixed version and build text. Upgrade starts HomeScreen's Update
	 * task unless a cache update is already running, and the underlined link opens TermsOfUseNew
	 * with EULA_REATTEMPT set to true.
	 */
	private void showAbout(View v) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.about, null);
        TextView verTv = (TextView) view.findViewById(R.id.tv_version);
    	verTv.setText(getString(R.string.version) + " : " + "1.1.1");
    	TextView buildNumber = (TextView) view.findViewById(R.id.tv_build_number);
    	buildNumber.setText(getString(R.string.build) + " : " + "1");
    	TextView reAttemptTv = (TextView) view.findViewById(R.id.tv_reattempt);
		reAttemptTv.setText(Html.fromHtml("<u>" + getString(R.string.reattempt_eula) + "</u>"));
		Button upgradeBtn = (Button) view.findViewById(R.id.btn_upgrade);
        final AlertDialog alertDlg = new AlertDialog.Builder(getActivity()).create();
        alertDlg.setCancelable(true);
    	alertDlg.setView(view);
    	upgradeBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				alertDlg.dismiss();
				if (!Globals.cacheUpdateInProgress) {
					if (homeScreen!= null) {
						// Update is an inner class of HomeScreen, so it needs the HomeScreen
						// instance kept in onAttach.
						homeScreen.new Update().execute();
					}
				} else {
					Utils.showToast(context, getString(R.string.update_in_progress));
				} 
			}
		});
		reAttemptTv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {					
					Intent intent = new Intent(context, TermsOfUseNew.class);
					intent.putExtra("EULA_REATTEMPT", true);
					getActivity().startActivity(intent);
					alertDlg.dismiss();
			}
		});

    	alertDlg.show();
	}
	
	/**
	 * getValues runs first so that the three Globals flags reflect the stored configuration before
	 * the optional quotes, orders and lists rows are chosen.
	 */
	private void setSecondTabData() {
		getValues();
		List<BindData> list = new ArrayList<BindData>();
		boolean isAllowQuotes = Globals.allowDODQuotes;
		if (isAllowQuotes) {
			list.add(new BindData(R.drawable.quotes_icon_blue, R.string.quotes, R.string.quotes_description));
		}
		if (Globals.allowDODOrders) {
			list.add(new BindData(R.drawable.orders_icon_blue1, R.string.orders, R.string.orders_description));
		}
		if (Globals.allowDODLists) {
			list.add(new BindData(R.drawable.lists_icon_blue, R.string.lists, R.string.lists_description));
		}		
		list.add(new BindData(R.drawable.links_icon_blue, R.string.links, R.string.links_description));
		list.add(new BindData(R.drawable.contact_us_icon_blue, R.string.contact_us, R.string.contact_us_description));
		
		// Copied into an array because MyAdapter takes one; the order of the list is kept.
		data2 = new BindData[list.size()];
		int index = 0;
		for(BindData bd : list) {
			data2[index++] = bd;
		}
	}
	
	/**
	 * Reads the stored "AESResponse" preference, URL-decodes it, parses it into
	 * MPFPGlobals.aesResponse and sets the three Globals flags from matching configuration
	 * entries. If the preference is missing or empty, or parsing throws, the flags keep their
	 * earlier values.
	 */
	private void getValues() {
		try {
			DbWrapper dbWrapper = new DbWrapper();
			String response = dbWrapper.getSharedPrefValue(context, "AESResponse");
			if ((response != null) && (response.length() > 0)) {
				MPFPGlobals.aesResponse = (AesInstallResponse) RESTApi.parseResponse(URLDecoder.decode(response), 
						AesInstallResponse.class);
				List<TargetConfiguration> targetConfigurations = MPFPGlobals.aesResponse.getTargetConfigurations();
				if(Utils.isValidArrayList((ArrayList)targetConfigurations)){
					for(TargetConfiguration configuration : targetConfigurations){
						// Null entries, and entries whose name or value Utils.isValidString
						// rejects, are skipped; names that match none of the three are ignored.
						if(configuration == null){
							continue;
						}
						String name 	= configuration.getPropertyName();
						String value 	= configuration.getPropertyValue();
						if(!Utils.isValidString(name) || !Utils.isValidString(value)){
							continue;
						}
						if (name.equalsIgnoreCase("allowDODLists")) {
							// Boolean.parseBoolean gives true only for "true" in any letter case;
							// any other value, such as "yes", turns the flag off.
							Globals.allowDODLists = Boolean.parseBoolean(value);
	                    } else if (name.equalsIgnoreCase("allowDODOrders")) {
	                    	Globals.allowDODOrders = Boolean.parseBoolean(value);
	                    }  else if (name.equalsIgnoreCase("allowDODQuotes")) {
	                    	Globals.allowDODQuotes = Boolean.parseBoolean(value);
	                    } 
					}			
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	/**
	 * Tab ids are one-based: list position 0 selects tab 1. currentTabBar tells which tab bar was
	 * opened, TabBar1 for the first and TabBar2 for the second.
	 */
	public void goTabBar(int pos, boolean isPageOne) {
		// Only the flag and tab id of the chosen bar are written, and the other bar's flag keeps
		// its value. For example, position 2 of the second list sets currentTabBar to TabBar2 and
		// selectedTabIdGroup2 to 3.
		MPFPGlobals.isHome =  false;
		MPFPGlobals.newLookupPossible = true;
		MPFPGlobals.isHomeToChangeTab =  true;
		Intent intent = null;
		if (isPageOne) {
			MPFPGlobals.isTabBar1 = true;
			MPFPGlobals.currentTabBar = MPFPConstants.TabBar1;
			intent = new Intent(context, FirstChoiceTabBar.class);
			MPFPGlobals.selectedTabIdGroup1 = pos+1;
		} else {
			MPFPGlobals.isTabBar2 = true;
			MPFPGlobals.currentTabBar = MPFPConstants.TabBar2;
			intent = new Intent(context, SecondChoiceTabBar.class);
			MPFPGlobals.selectedTabIdGroup2 = pos+1;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Builds the settings dialog from the current globals; changes apply only when OK is pressed,
	 * and dismissing the dialog any other way leaves every setting unchanged.
	 */
	private void showSettingsPopUp() {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promptsView = li.inflate(R.layout.settings, null);
		partsRG = (RadioGroup)promptsView.findViewById(R.id.rg_num_of_parts);
		imagesRG = (RadioGroup)promptsView.findViewById(R.id.rg_part_images);
		cacheRB = (RadioGroup)promptsView.findViewById(R.id.rg_clear_cache);
		// The pending choices start as the settings in force, which the groups below show.
		numParts = MPFPGlobals.partListPageSize;
		showImages = MPFPGlobals.showThumbNails;
		// Only 10, 20 and 30 have buttons. Any other page size leaves the group unchecked, so
		// pressing OK without choosing keeps the current page size because the checked id stays
		// -1.
		if (MPFPGlobals.partListPageSize == 10) {
			partsRG.check(R.id.rb_10);
		} else if (MPFPGlobals.partListPageSize ==20) {
			partsRG.check(R.id.rb_20);
		} else if (MPFPGlobals.partListPageSize ==30) {
			partsRG.check(R.id.rb_30);
		}
		if (MPFPGlobals.showThumbNails) {
			imagesRG.check(R.id.rb_yes);
		} else {
			imagesRG.check(R.id.rb_no);
		}
		// An unknown checked id falls back to 10 parts.
		partsRG.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_10:
					numParts = 10;
					break;
				case R.id.rb_20:
					numParts = 20;
					break;
				case R.id.rb_30:
					numParts = 30;
					break;
				default:
					numParts = 10;
					break;
				}
			}
		});
		// An unknown checked id falls back to showing images.
		imagesRG.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_yes:
					showImages = true;
					break;
				case R.id.rb_no:
					showImages = false;
					break;
				default:
					showImages = true;
					break;
				}
			}
		});
		// Unlike the other two choices, clearCache is not reloaded when the popup opens, so it
		// keeps the last choice made in this fragment.
		cacheRB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_cache_no:
					clearCache = false;
					break;
				case R.id.rb_cache_yes:
					clearCache = true;
					break;
				default:
					clearCache = false;
					break;
				}
			}
		});
		alertDialog = new AlertDialog.Builder(getActivity()).create();
 		alertDialog.setView(promptsView);
 		alertDialog.setTitle(R.string.settings);
 		// Each setting is written only if its group has a checked button. MPFPGlobals.clearCache
 		// is set even while a cache update is running, but the wipe happens only when no update is
 		// running.
 		alertDialog.setButton(getString(R.string.ok_btn),new DialogInterface.OnClickListener() {
 			public void onClick( DialogInterface dialog, int which) {
				if (partsRG.getCheckedRadioButtonId() != -1) {
					MPFPGlobals.partListPageSize = numParts;
				}
				if (imagesRG.getCheckedRadioButtonId() != -1) {
					MPFPGlobals.showThumbNails = showImages;
				}
				if (cacheRB.getCheckedRadioButtonId() != -1) {
					MPFPGlobals.clearCache = clearCache;
					if (!Globals.cacheUpdateInProgress) {
						if (clearCache) {
							// Clearing deletes the cached data and the "cacheUpdatedOn",
							// "YMMEDATE" and "CGDATE" preferences, then starts
							// DownloadCacheIntentService to download the cache again.
							DbWrapper dbWrapper = new DbWrapper();
							dbWrapper.delData(context);
							dbWrapper.deleteSharedPref(context, "cacheUpdatedOn");
							dbWrapper.deleteSharedPref(context, "YMMEDATE");
							dbWrapper.deleteSharedPref(context,	"CGDATE");
							Intent intent = new Intent(context, DownloadCacheIntentService.class);
							context.startService(intent);
						}
					} else {
						Utils.showToast(context, getString(R.string.update_in_progress));
					}					
				}
			}
		});
 		alertDialog.show();
	}
	
	//VIN logic
	private void initializeVinScanScreen() {
		// Runs on every tap of the scan button in the first row, so views are found again and
		// listeners set again each time; a new DbWrapper replaces the previous one.
		res = this.context.getResources();
		dbWrapper = new DbWrapper();
		scanMainLayout = (RelativeLayout) parentView.findViewById(R.id.scan_mainlayout);
		blurView = parentView.findViewById(R.id.view_blur);
		blurView.setOnTouchListener(touchListener);
		scanLayout = (RelativeLayout) parentView.findViewById(R.id.layout_scan_popup);
		vinScan = (ImageView) parentView.findViewById(R.id.iv_scan_vin);
		vinScan.setOnClickListener(listener);
		decode = (Button) parentView.findViewById(R.id.btn_decode);
		decode.setOnClickListener(listener);
		vinSearch = (EditText) parentView.findViewById(R.id.et_vin);
		closeScanIv = (ImageView) parentView.findViewById(R.id.iv_close_scan_popup);
		closeScanIv.setOnClickListener(listener);
		
		detailLayout = (RelativeLayout) parentView.findViewById(R.id.layout_scan_detail);
		detailLayout.setVisibility(View.GONE);
				
		vinNumberEt = (EditText) parentView.findViewById(R.id.et_vin_number);
		ymmeTv = (TextView) parentView.findViewById(R.id.tv_ymme);
		vehNameEt = (EditText) parentView.findViewById(R.id.et_veh_name);
		
		closeDetailsIv = (ImageView) parentView.findViewById(R.id.iv_close);
		reScanBtn = (Button) parentView.findViewById(R.id.btn_re_scan);
		reScanBtn.setOnClickListener(listener);
		saveBtn = (Button) parentView.findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(listener);
		sendBtn = (Button) parentView.findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(listener);
		vinNumLayout = parentView.findViewById(R.id.et_vin_number_view);
		
		closeDetailsIv.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				MPFPGlobals.dismissKeyboard(vehNameEt);
				hideVinScanScreen();
			}
		});	
		// The tag records the copy state: defaultCopyTextTag with black text until a copy
		// succeeds, then copiedTextTag with green text. Utils.copyVin receives the tag, along with
		// the message text for text that was already copied.
		vinNumberEt.setTag(MPFPConstants.defaultCopyTextTag);
		vinNumberEt.setTextColor(Color.BLACK);
		vinNumLayout.setOnLongClickListener(new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				// The cast assumes the tag is an Integer, as set just above and in setData.
				int tag = (Integer) vinNumberEt.getTag();
				String vin = vinNumberEt.getText().toString();
				boolean success  = Utils.copyVin(context, vin, 
						tag, 
						getString(R.string.already_copied), 
						getString(R.string.copy_vin));
				if (success) {
					vinNumberEt.setTextColor(Color.GREEN);
					vinNumberEt.setTag(MPFPConstants.copiedTextTag);
				} 				
				return true;
			}
		});
		if(vinScan != null){
			Locale locale = Locale.getDefault();
			if(locale != null){
				// Matches on the default locale's language code: Spanish and French get their own
				// scan image, and every other language gets the default one.
				if(locale.getLanguage().contains("es")){
					vinScan.setImageResource(R.drawable.scan_vin_bg_spanish);
				} else if(locale.getLanguage().contains("fr")){
					vinScan.setImageResource(R.drawable.scan_vin_bg_french);
				} else {
					vinScan.setImageResource(R.drawable.scan_vin_bg);
				}
			}
		}
		
		// Keeps the soft keyboard hidden when the popup opens.
		this.getActivity().getWindow().setSoftInputMode(
			    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Uses the stored vehicle for this VIN if there is one, otherwise decodes it on the server.
	 */
	private void checkForVin(String vin) {
		// The lookup is keyed on the selected group id and the VIN. On a hit, getData rebuilds the
		// year, make, model and engine globals from the stored query, so Save and Send see the
		// same globals they would after a server decode.
		Vehicle vehicle = dbWrapper.getVehicle(context, (int)Globals.selectedGroupId, vin);
		if (vehicle == null) {
				// VINsearch reads MPFPGlobals.VINValue rather than the argument given to execute,
				// so that value must already hold the VIN to decode.
				vinsearch = new VINsearch().execute(vin);		

		} else {
			String ymmeVal = vehicle.getBreadCrumbs();
			this.isExistingVin = true;
			this.vehId = vehicle.getVehicleId();
			this.vin = vin;
			getData(vehicle.getServerQuery());
			setData(ymmeVal, vin, vehicle.getName());
		}
				
	}
			
	/**
	 * Parses the stored query and maps the first selected item of each index level, by position,
	 * to year, make, model and engine. Only the levels of the last IndexSelection survive the
	 * first loop. With fewer than four levels, get throws after some globals are assigned; the
	 * exception is printed and those assignments stay.
	 */
	private void getData(String serverQuery) {
		try {
			RestQuery sel = (RestQuery) RESTApi.parseResponse(URLDecoder.decode(serverQuery), RestQuery.class);
			if (sel != null) {
				List<IndexSelection> indexSelections = sel.getIndexSelection();
				List<IndexLevelSelection> indexLevelSelections = new ArrayList<IndexLevelSelection>();
				List<SelectedItem> items = new ArrayList<SelectedItem>();
				List<NavigationItem> navigationItems = new ArrayList<NavigationItem>();
				for (IndexSelection selection:indexSelections) {
					indexLevelSelections = selection.getIndexLevelSelection();
				}
				for (IndexLevelSelection s:indexLevelSelections) {
					items.add(s.getSelectItems().getSelection().get(0));
				}
				for (SelectedItem item:items) {
					navigationItems.add(new NavigationItem(0, item.getServerItemId(), null, item.getValue()));
				}
				MPFPGlobals.selectedYear = navigationItems.get(0);
				MPFPGlobals.selectedMake = navigationItems.get(1);
				MPFPGlobals.selectedModel = navigationItems.get(2);
				MPFPGlobals.selectedEngine = navigationItems.get(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void doVinScan() {
		// Set before the launch so that a later decode press keeps the scanned value.
		isScan = true;
		Intent intent = new Intent(context, ScanVin.class);
		if (isCallable(intent)) {
			// Uses the activity's startActivityForResult, so the result with request code BARCODE_REQ
			// arrives at the hosting activity, not at this fragment. If no activity resolves the
			// intent, nothing starts and isScan stays true.
			getActivity().startActivityForResult(intent, MPFPConstants.BARCODE_REQ);
		}	
	}

	/**
	 * Null or blank results are ignored. Otherwise the trimmed VIN switches the popup to its scan
	 * layout, fills the field and is looked up at once; this method does not set
	 * MPFPGlobals.VINValue.
	 */
	public void setScanResult(String scanResult) {
		if ((scanResult != null) && (scanResult.trim().length()>0)) {
			scanLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.GONE);
			vin = scanResult.trim();
			vinSearch.setText(vin);
			checkForVin(vin);
		}
	}	
	/**
	 * Stores the vehicle only when all four selected items and MPFPGlobals.VINValue are set;
	 * otherwise it returns an empty VehicleHistory and writes nothing. For year "2010", make
	 * "MakeA", model "ModelB" and engine "EngC", the breadcrumbs are "2010 : MakeA :
	 * ModelB(EngC)".
	 */
	private VehicleHistory addToDb(String vehName) {
		VehicleHistory history = new VehicleHistory();
		if (MPFPGlobals.selectedYear != null && MPFPGlobals.selectedMake != null
				&& MPFPGlobals.selectedModel != null
				&& MPFPGlobals.selectedEngine != null
				&& MPFPGlobals.VINValue != null
				&& MPFPGlobals.VINValue.length() > 0 ) {
			String breadcrumbs = MPFPGlobals.selectedYear.getValue().trim() + " : " 
			+ MPFPGlobals.selectedMake.getValue().trim() + " : "
			+ MPFPGlobals.selectedModel.getValue().trim() + "("
			+ MPFPGlobals.selectedEngine.getValue().trim() + ")"
			;
			String query = CategoryNavigation.getIndexSelectionItem(MPFPGlobals.selectedYear, 
					MPFPGlobals.selectedMake, MPFPGlobals.selectedModel,
					MPFPGlobals.selectedEngine);
			String description = vehName;
			description = description + " ( " + breadcrumbs + " )";
			history.setId(0);
			history.setYear(MPFPGlobals.selectedYear.getValue());
			// Integer.parseInt throws NumberFormatException on a non-numeric server id, and
			// nothing here catches it.
			history.setYearCode(Integer.parseInt(MPFPGlobals.selectedYear.getServerItemId()));
			history.setMake(MPFPGlobals.selectedMake.getValue());
			history.setMakeCode(Integer.parseInt(MPFPGlobals.selectedMake.getServerItemId()));
			history.setModel(MPFPGlobals.selectedModel.getValue());
			history.setModelCode(Integer.parseInt(MPFPGlobals.selectedModel.getServerItemId()));
			history.setSubModel("No Sub Models Available");
			history.setSubModelCode(0);
			history.setEngine(MPFPGlobals.selectedEngine.getValue());
			history.setEngineCode(Integer.parseInt(MPFPGlobals.selectedEngine.getServerItemId()));
			history.setDescription(description);
			// The history takes its VIN from the field vin, while the database row takes
			// MPFPGlobals.VINValue; for a typed entry the two can differ.
			history.setVin(vin);
			String s = (!Utils.isValidString(vehName)) ? "" : vehName;
			// Stored under Globals.TRANSIENT_GROUP_ID with a blank name replaced by ""; the new
			// row id is kept in MPFPGlobals.vinVehId.
			long id = dbWrapper.addVehicle(context, breadcrumbs, query, 
					(int) Globals.TRANSIENT_GROUP_ID, MPFPGlobals.VINValue, s);
			
			MPFPGlobals.vinVehId = (int) id;
		}
		return history;
	}


	/**
	 * Resets the copy state and fills only the non-empty values, so an empty name leaves the old
	 * field text in place; showVinScanScreen clears the fields beforehand. Then it swaps the scan
	 * layout for the detail layout.
	 */
	private void setData(String ymme, String vin, String name) {
		vinNumberEt.setTag(MPFPConstants.defaultCopyTextTag);
		vinNumberEt.setTextColor(Color.BLACK);
		if (vin != null && vin.length() > 0) {
			vinNumberEt.setText(vin);
		}
		if (ymme != null && ymme.length() > 0) {
			ymmeTv.setText(ymme);
		}
		if (Utils.isValidString(name)) {
			vehNameEt.setText(name);
		}
		String s1 = getString(R.string.save);
		String s2 = getString(R.string.to_history);
		// Html.fromHtml splits each button label into two lines, with the second line in small
		// text.
		saveBtn.setText(Html.fromHtml(s1 + "<br/><small>" + s2 + "</small>"));
		String s3 = getString(R.string.send);
		String s4 = getString(R.string.to_myplace);
		sendBtn.setText(Html.fromHtml(s3 + "<br/><small>" + s4 + "</small>"));
		scanLayout.setVisibility(View.GONE);
		detailLayout.setVisibility(View.VISIBLE);	
	}	
	
	private void showVinProgressDialog() {
		// Clears any old error first, so that the showErrorDialog call after the task shows only
		// what this search reports.
		MPFPGlobals.lastErrMsg = "";
		pDialog = new ProgressDialog(getActivity());
		pDialog.setTitle(R.string.loading);
		pDialog.setMessage(getString(R.string.progress_dialog_msg));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// cancel(true) also interrupts the background thread; a cancelled AsyncTask
					// skips onPostExecute, so the detail view is not shown.
					vinsearch.cancel(true);
					dialog.dismiss();
				}
		});
		pDialog.show();
	}
	
	private void showProgressDialog() {
		// Clears any old error so that PushData.onPostExecute judges only this push.
		MPFPGlobals.lastErrMsg = "";
		pDialog = new ProgressDialog(getActivity());
		pDialog.setTitle(getString(R.string.loading));
		pDialog.setMessage(getString(R.string.pushing_data));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		pDialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					pushData.cancel(true);
					dialog.dismiss();
				}
		});
		pDialog.show();
	}
	
	
	/**
	 * Shows the error dialog (or forces an upgrade) if an error message is pending.
	 * @return true if there was no error
	 */
	private boolean showErrorDialog() {
		// Only the exact text "Force Upgrade", in any letter case, triggers the upgrade path, and
		// that path leaves lastErrMsg set. Any other message is shown once in a dialog that cannot
		// be cancelled, and is then cleared.
		boolean isNotErr = true;
		if (MPFPGlobals.lastErrMsg != null && MPFPGlobals.lastErrMsg.length() > 0) {
			if (MPFPGlobals.lastErrMsg.equalsIgnoreCase("Force Upgrade")) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				Utils.doForceUpgrade(context, getActivity().getString(R.string.alert_dialog_title), 
						getActivity().getString(R.string.version_confirmation), getActivity().getString(R.string.ok_btn), 
						getActivity().getString(R.string.could_not_open_market));
				isNotErr = false;
			} else {
				errDlg = new AlertDialog.Builder(getActivity()).create();
				errDlg.setTitle(getString(R.string.alert_dialog_title));
				errDlg.setCancelable(false);
				errDlg.setMessage(MPFPGlobals.lastErrMsg);
				MPFPGlobals.lastErrMsg = "";
				errDlg.setButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						errDlg.dismiss();
					}});
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				isNotErr =false;
				errDlg.show();
			}
		}
		return isNotErr;
	}
	
	private boolean isCallable(Intent intent) {
		// True when at least one activity matches the intent with MATCH_DEFAULT_ONLY.
		List<ResolveInfo> list = getActivity().getPackageManager().
				queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public boolean isCameraAvailable() {
		// Checks PackageManager.FEATURE_CAMERA.
		return getActivity().getPackageManager().
				hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}


	public void showVinScanScreen() {		
		// Resets the popup for a new lookup: the scan layout is shown, all three text fields are
		// emptied, and vin and ymme are cleared. isExistingVin and vehId are set again by each
		// lookup.
		scanMainLayout.setVisibility(View.VISIBLE);
		scanLayout.setVisibility(View.VISIBLE);
		detailLayout.setVisibility(View.GONE);
		vinNumberEt.setText("");
		vinSearch.setText("");
		vehNameEt.setText("");
		ymme = "";
		vin ="";
	}
	public void hideVinScanScreen() {
		// Hides only the outer layout; the inner scan and detail visibility is set again by the
		// next showVinScanScreen.
		scanMainLayout.setVisibility(View.GONE);
	}

	public boolean isViewVisible() {
		return scanMainLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The background tasks call this so that a null application context falls back to the
	 * activity.
	 */
	private void checkContext() {
		if (context == null) {
			context = getActivity();
		}
	}

	/**
	 * Holds one row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		public RelativeLayout mainLayout;
		public Button recentNavsBtn;	
		public TextView title;
		public TextView description;
		public ImageView image;
		public ImageView scanBtn;
		public ImageView settingsBtn;
	}

	/**
	 * Holds three resource ids for a row: icon, title and description. It does not override
	 * equals, so MyAdapter's comparisons are by reference.
	 */
	public class BindData {
		private int image;
		private int title;
		private int description;

		public BindData(int setImage, int setTitle, int setDescription) {
			image = setImage;
			title = setTitle;
			description = setDescription;
		}
	}
	
	private class MyAdapter extends ArrayAdapter<BindData> {

		private LayoutInflater inflater;
		private int layoutId;

		public MyAdapter(Context context, int layoutId, BindData[] objects) {
			// The resource id passed to the superclass is 0 because getView inflates layoutId
			// itself.
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(layoutId, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.optionlist_childView_ImageView);
				holder.title = (TextView) convertView
						.findViewById(R.id.optionlist_title);
				holder.description = (TextView) convertView
						.findViewById(R.id.optionlist_description);
				holder.scanBtn = (ImageView) convertView
						.findViewById(R.id.scan_btn);
				holder.mainLayout = (RelativeLayout) convertView
						.findViewById(R.id.mainChildViewLayout);
				holder.recentNavsBtn = (Button) convertView
						.findViewById(R.id.btn_recent_navs);
				holder.settingsBtn = (ImageView)convertView
						.findViewById(R.id.settings_btn);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			BindData data = getItem(position);
			// Matches the first row of data1 by reference. Listeners are set on every bind because
			// a recycled row may have shown a different item, and the other rows hide these
			// buttons.
			if (data.equals(data1[0])) {
				holder.scanBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						initializeVinScanScreen();
						showVinScanScreen();		
					}
				});
				holder.scanBtn.setVisibility(View.VISIBLE);
			} else {
				holder.scanBtn.setVisibility(View.GONE);
			}
			if (data.equals(data1[0])) {
				holder.recentNavsBtn.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View arg0) {
						// Recent navigation opens tab 1 of the first tab bar with the recent flag
						// on and the VIN flag off.
						MPFPGlobals.isRecentNav = true;
						MPFPGlobals.isVINScan = false;
						goTabBar(0,true);
					}
				});
				holder.recentNavsBtn.setVisibility(View.VISIBLE);
			} else {
				holder.recentNavsBtn.setVisibility(View.GONE);
			}
			// Matches by title id, so the settings button appears only on the contact us row.
			if (data.title == R.string.contact_us) {
				holder.settingsBtn.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						showSettingsPopUp();
					}
				});
				holder.settingsBtn.setVisibility(View.VISIBLE);
			} else {
				holder.settingsBtn.setVisibility(View.GONE);
			}
			holder.image.setImageResource(data.image);
			holder.title.setText(data.title);
			holder.description.setText(data.description);
			return convertView;
		}

	}
	
	/**
	 * Sends the vehicle selection and reads the response's nested values to decide whether it was
	 * saved. Each value overwrites isGroupSaved, so only the last one visited counts: values
	 * [save=saved, other=x] leave it false.
	 */
	class PushData extends AsyncTask<SaveHistorySelection, Object, Object> {
	
		@Override
		protected void onPreExecute() {
			showProgressDialog();
		} 
	
		@Override
		protected Object doInBackground(SaveHistorySelection... params) {
			isGroupSaved = false;
			try {	
				checkContext();
				GroupsResponse data = SaveGroups.getGroupsResponse("11", params[0], context);
				if (data != null) {
					HistoryNavigationItems items = data.getNavigationItems();
					List<HistoryNavigationItem> item = items.getNavigationItem();
					if ((item != null) && (item.size() > 0 )) {
						for (HistoryNavigationItem nav : item) {
							PartHistories histories = nav.getPartHistories();
							if (histories != null) {
								List<PartHistory> history = histories.getPartHistory();
								if ((history != null) && (history.size() > 0)) {
									for (PartHistory hist: history) {
										CatGroups catGroups	= hist.getCatGroups();
										if (catGroups != null) {
											List<CatGroup> catGroup = catGroups.getCatGroup();
											if ((catGroup != null) && (catGroup.size() > 0)) {
												for (CatGroup grp: catGroup) {
													VehCategory vehCategory = grp.getCategory();
													if (vehCategory != null){
														Values values = vehCategory.getValues();
														if (values != null) {
															List<Value> value = values.getValue();
															if ((value != null) && (value.size() > 0)) {
																for (Value val : value) {
																	String name = val.getName();
																	String v = val.getValue();
																	// A null name or value throws NullPointerException
																	// here, which the catch below turns into an error
																	// message.
																	if (name.equalsIgnoreCase("save")
																			&& v.equalsIgnoreCase("saved")) {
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

			} catch (Exception e) {
				// Keeps an error message set earlier and records the exception only when there is
				// none.
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			
			return null;
		}
			
		@Override
		protected void onPostExecute(Object result) {  
			// The toast, the move to tab 1 and the hiding of the popup happen only when there is
			// no error and the progress dialog is still showing.
			if (showErrorDialog()) {
				if (pDialog != null && pDialog.isShowing() ) {
					pDialog.dismiss();
					if (isGroupSaved) {
						Utils.showToast(context, getString(R.string.forwarded_to_my_place));
					} else {
						Utils.showToast(context, getString(R.string.forwarding_to_my_place_failed));
					}	
					goTabBar(0, true);
					scanMainLayout.setVisibility(View.GONE);
				}
			} 
			super.onPostExecute(result);
		}			
	}
	class VINsearch extends AsyncTask {
		@Override
		protected void onPreExecute() {
			showVinProgressDialog();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {	
				Log.d("MYPLACE4PARTSTAB", "VIN Search");
				checkContext();
				// Reads MPFPGlobals.VINValue, not the argument passed to execute.
				NavigationResponse response = VINSearch.getNavigationResponse("11", MPFPGlobals.VINValue,
						"VIN", 5, context);
				int i = 0;
				Log.d("MYPLACE4PARTSTAB", "Response :" + response);
				if (response != null && response.getIndexSelections() != null) {
					// Only the first index selection is read. Its navigation items map by
					// position: 0 is year, 1 make, 2 model and 3 engine. Items past position 3 are
					// ignored, and positions the list does not reach are left null.
					i = response.getIndexSelections().getIndexSelection().get(0).getNavigationItems().getNavigationItem().size();
					if(i != 0){
						// The four globals are cleared only when items came back, so any gaps left
						// by a short list stay null and fail the checks below.
						MPFPGlobals.selectedYear = null;
						MPFPGlobals.selectedMake = null;
						MPFPGlobals.selectedModel = null;
						MPFPGlobals.selectedEngine = null;
						for (int j = 0; j < i; j++) {
							if (j == 0) {
								MPFPGlobals.selectedYear = response.getIndexSelections().getIndexSelection().get(0).getNavigationItems().getNavigationItem().get(j);
							} else if (j == 1) {
								MPFPGlobals.selectedMake = response.getIndexSelections().getIndexSelection().get(0).getNavigationItems().getNavigationItem().get(j);
							} else if (j == 2) {
								MPFPGlobals.selectedModel = response.getIndexSelections().getIndexSelection().get(0).getNavigationItems().getNavigationItem().get(j);
							} else if (j == 3) {
								MPFPGlobals.selectedEngine = response.getIndexSelections().getIndexSelection().get(0).getNavigationItems().getNavigationItem().get(j);
							}
						}					
					}
				}
				// Nothing came back and no error is recorded, so the zero-results text becomes the
				// message.
				if(i == 0 && !Utils.isValidString(MPFPGlobals.lastErrMsg)){
					String noRecords = res.getString(R.string.zero_results);
					MPFPGlobals.lastErrMsg = noRecords + " " + MPFPGlobals.lastErrMsg;
				}
				
				// These checks also run when nothing came back, using the globals left from
				// earlier. If those are complete, the zero-results message stands; otherwise
				// invalid_vin replaces it.
				boolean isValidYear = false, isValidMake = false, isValidModel = false, isValidEngine = false;
				isValidYear = (MPFPGlobals.selectedYear != null && Utils.isValidString(MPFPGlobals.selectedYear.getValue())) ? true : false;
				isValidMake = (MPFPGlobals.selectedMake != null && Utils.isValidString(MPFPGlobals.selectedMake.getValue())) ? true : false;  
				isValidModel = (MPFPGlobals.selectedModel != null && Utils.isValidString(MPFPGlobals.selectedModel.getValue())) ? true : false;
				isValidEngine = (MPFPGlobals.selectedEngine != null && Utils.isValidString(MPFPGlobals.selectedEngine.getValue())) ? true : false;
				
				if(!isValidYear || !isValidMake || !isValidModel || !isValidEngine){
					MPFPGlobals.lastErrMsg = getString(R.string.invalid_vin);
				}
				
			} catch (MyPartsException e) {
				// Joins the exception's display and detailed messages with ", ".
				MPFPGlobals.lastErrMsg = e.getDisplayMsg() + ", " + e.getDetailedMsg();
			} catch (Exception e) {
				if (!Utils.isValidString(MPFPGlobals.lastErrMsg)) {
					MPFPGlobals.lastErrMsg = e.toString();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Shows the detail view only when no error is pending and the progress dialog is still
			// showing. The vehicle is treated as new, so Save inserts it instead of updating a
			// stored row.
			if (showErrorDialog()) {
				if (pDialog != null && pDialog.isShowing() ) {
					ymme = MPFPGlobals.selectedYear.getValue() + " : "+  
					MPFPGlobals.selectedMake.getValue() + " : " +  
					MPFPGlobals.selectedModel.getValue() + " : " +  
					MPFPGlobals.selectedEngine.getValue();
					vin = MPFPGlobals.VINValue;
					pDialog.dismiss();
					isExistingVin = false;
					vehId = 0;
					setData(ymme, vin, "");
				}
			} 
			super.onPostExecute(result);
		}		
	}
	
}
