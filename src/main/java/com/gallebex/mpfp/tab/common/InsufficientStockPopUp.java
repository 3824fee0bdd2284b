package com.gallebex.mpfp.tab.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.seldenix.mpfpt.R;

/**
 * Alert saying that the chosen stock location cannot supply the ordered quantity. Constructing it
 * shows the dialog; OK closes it.
 */
public class InsufficientStockPopUp extends AlertDialog.Builder {

	public InsufficientStockPopUp(Context context) {
		super(context);
		setTitle(R.string.alert_dialog_title);
		setIcon(R.drawable.failure);
		setMessage(R.string.insuff_stock);
		setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		create().show();
	}
}
