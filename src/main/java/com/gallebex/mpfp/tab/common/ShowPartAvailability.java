package com.gallebex.mpfp.tab.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.utils.MPFPConstants;

/** this class to show a part availability in the list location of parts in dialog sequence**/
public class ShowPartAvailability extends AlertDialog.Builder{
	
	/** function to Get the part availablility location array adn display**/
	public ShowPartAvailability(final Context context,final String[] AvailablilityList_Array,final TextView part_AvailablilityShow_TextView,int selectedLoc,final PLObject plObject) {
		// The builder configures and shows its own dialog, so constructing this class displays it.
		super(context);
		new AlertDialog.Builder(context);
		AlertDialog dialog;
		 // Not cancelable: the dialog closes only on a selection or the positive button, which is
		 // labelled CANCEL.
		 dialog = 
		setTitle(MPFPConstants.AVAILABILITY)
		.setCancelable(false)
		.setSingleChoiceItems(AvailablilityList_Array,
				selectedLoc,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
											int whichButton) {
					
					// The location is stored only when the ordered quantity is available there.
					// Otherwise the stock popup is shown and the old selection stays. The dialog
					// closes either way.
					int previousLoc = plObject.getLocationIndex();
					plObject.setLocationIndex(whichButton);
					if(plObject.isQtyAvailable(plObject.getOrderedQty())
							&& plObject.getSuitableLocation(plObject.getOrderedQty()) == whichButton){
							// Display the Selected Location Name in TextView
							part_AvailablilityShow_TextView.setText(AvailablilityList_Array[whichButton]);
							plObject.setLocationIndex(whichButton);
						}else{
							plObject.setLocationIndex(previousLoc);
							new InsufficientStockPopUp(context);
						}
					
						dialog.dismiss();
					}
				}
				/*
				 *  Positive button sequence
				 */
				).setPositiveButton(MPFPConstants.CANCEL,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
											int id) {
							dialog.dismiss();
					}
				}).create();
			dialog.show();
	}
}
