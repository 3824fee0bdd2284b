/*
 * Hosts the orders screen, with a list fragment at position 0 and a details fragment at position
 * 1, both found by id in the layout, and drives them through getFragment. show(id) displays one
 * pane and clears each later one, and hide clears one. The progress dialog's cancel button cancels
 * the fetch of whichever pane opened it. Fragments call back into this activity for the dialog and
 * the two public views.
 */
package com.gallebex.mpfp.orders.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.seldenix.mpfpt.DataUtils;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.R;

public class OrdersTab extends Activity {
	
	
	private FragmentManager fm;
	private FragmentTransaction transaction;
	public Context mContext;
	/**
	 * Static and set on each showProgressDialog call, so the cancel button targets the pane that
	 * opened the latest dialog.
	 */
	private static int callerId;
	private ProgressDialog dialog;
	public View orderSearchView;
	public View orders_listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orders);
		
		// The activity itself is kept, because showProgressDialog builds its dialog from this
		// context.
		mContext = this;
		fm = getFragmentManager();
		orderSearchView = findViewById(R.id.order_search_view);
		orders_listView = findViewById(R.id.orders_list_view);
		// Starts with the list pane cleared: hide passes isClear, which empties the lists and
		// global orders and hides the list view.
		hide(0);
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
public Context getMainContext() {
    	
		return mContext;
	}


/**
 * Shows pane id and clears each pane after it. show(0) displays the list and clears details;
 * show(1) only displays details, because the loop stops below 2.
 */
public void show(int id) {
	
	getFragment(id, true, false, false);
	
	for (int i = id + 1; i < 2; i++) {
		getFragment(i, false, true, false);	
	}
	
 }

 
 /**
  * Passes both isClear and isDialog, but getFragment checks isClear first, so only the clearing
  * branch runs.
  */
 public void hide(int id) {
	 
	 getFragment(id, false, true, true);
	 
 }
 
 public void showProgressDialog(int id){
		callerId = id;
		dialog = new ProgressDialog(mContext);
		dialog.setTitle(R.string.progress_dialog_title);
		dialog.setMessage(getString(R.string.progress_dialog_msg));
		dialog.setIndeterminate(true);
		// Back and outside touches do not close it; only the cancel button or
		// dismissProgressDialog does.
		dialog.setCancelable(false);
		dialog.setButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int which) { 
	            // User clicked Cancel 
	        	 getFragment(callerId, false, false, true);
	        } 
		});
		dialog.show();
		
		
	}
	
	public  void dismissProgressDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	

 /**
  * Sends one action to the fragment at position. isClear takes precedence over isDialog, which
  * takes precedence over isShow, and only the isShow branch commits the new transaction. Any other
  * position prints a message and returns null.
  */
 public Fragment getFragment(int position, boolean isShow, boolean isClear, boolean isDialog){
		
		 Fragment fragment = null;
		 FragmentManager fm = getFragmentManager();
		 FragmentTransaction transaction = getFragmentManager().beginTransaction();
		 boolean option = false;
		 if(isClear || isDialog || isShow) option = true;
		 switch (position) {
		 case 0:
			           fragment = fm.findFragmentById(R.id.orders_list_fragment);
			           
			           if(option) {
			        	   OrdersListFragment  orders = (OrdersListFragment) fragment;
			        	   if(isClear) { 
			        		   
			        		   orders.clearList(true); 
			        		   transaction.hide(orders); 
			        		   break;
			        		} else if(isDialog){
			        			orders.dialogCancel(); 
			        			break;
			        		} else if(isShow) {
			        		
			        			orders.displayOrders(); 
			           
			        			transaction.commit();
			        		}		           
			           }
			           break;
		    case 1:
			           fragment = fm.findFragmentById(R.id.orders_details_fragment);
			           
			           if(option) {
			        	   OrdersDetailsFragment ordersDetails = (OrdersDetailsFragment) fragment;
			        	   if(isClear) { 
			        		   
			        		   ordersDetails.clearList(true); 
			        		   transaction.hide(ordersDetails); 
			        		   break;
			        		} else if(isDialog){
			        			ordersDetails.dialogCancel(); 
			        			break;
			        		} else if(isShow) {
			        		
			        			ordersDetails.displayOrdersDetails(); 
			           
			        			transaction.commit();
			        		}		           
			           }
			           break;
			           
			default: System.out.println("Invalid Entry!");
			         break;
			
		}
		
		return fragment;
	}
 
 @Override
 public void onBackPressed() {
	 
  	 DataUtils.clearOrderData();
  	 
  	 Intent intent = new Intent(this, HomeScreen.class);

     // Order data is cleared first. CLEAR_TOP then returns to an existing home screen instance and
     // drops the activities above it.
     intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     startActivity(intent);
     finish();
 	}
	
}
