/*
 * Footer panel shown beneath the tab screens. It displays the cart's item count and subtotal, read
 * from the shared order list. Tapping the branding area returns to HomeScreen unless home is
 * already showing, and tapping the cart area opens MyCart for a result. setTotal runs from
 * onCreateView, onActivityCreated and onResume, so the figures follow orderList whenever the
 * footer is rebuilt or comes back into view.
 */
package com.seldenix.mpfpt;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallebex.mpfp.gsa.fragments.GSATab;
import com.gallebex.mpfp.hp.fragments.HardPartTab;
import com.gallebex.mpfp.interchange.fragments.InterchangeTab;
import com.gallebex.mpfp.partinq.fragments.PartInquiryTab;
import com.gallebex.mpfp.sat.fragments.SuppliesTab;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class FooterFragment extends Fragment {
    /**
     * Each footer instance keeps its own views. setTotal writes to the views of this footer.
     */
    private TextView tvItemQty;
    private TextView tvSubTotal;
    /**
     * Application context captured in onAttach and used to build every Intent this fragment
     * starts.
     */
    private Context context;
    private View parentView;
    private RelativeLayout myCartLayout = null;
    private TextView myCartTitle = null;
    /**
     * Public so the hosting screen can wire them up. They are null until onCreateView runs, and
     * this class attaches no listeners to them.
     */
    public ImageButton next = null;
    public ImageButton prev = null;
    private RelativeLayout brandImageLayout = null;
    private View.OnClickListener brandImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FooterFragment.this.goToHomeScreen();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is stored rather than the activity itself.
        this.context = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are looked up in this one inflated layout, which becomes the footer's root
        // view.
        this.parentView = inflater.inflate(R.layout.my_cart_mainlayout, container, false);
        this.brandImageLayout = (RelativeLayout) this.parentView.findViewById(R.id.branding_image_layout);
        this.brandImageLayout.setOnClickListener(this.brandImageListener);
        this.prev = (ImageButton) this.parentView.findViewById(R.id.slideLeft_btn);
        this.next = (ImageButton) this.parentView.findViewById(R.id.slideRight_btn);
        tvSubTotal = (TextView) this.parentView.findViewById(R.id.showSubTotal_TextView);
        tvItemQty = (TextView) this.parentView.findViewById(R.id.showItemQty_TextView);
        this.myCartLayout = (RelativeLayout) this.parentView.findViewById(R.id.my_cart_main_layout);
        this.myCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FooterFragment.this.myCart();
            }
        });
        this.myCartTitle = (TextView) this.parentView.findViewById(R.id.my_cart_title);
        String my = getString(R.string.my);
        String cart = getString(R.string.cart);
        this.myCartTitle.setText(String.valueOf(my) + "\n" + cart);
        this.myCartTitle.setGravity(1);
        // Must run after tvSubTotal and tvItemQty are found above, because setTotal writes
        // straight into them.
        setTotal();
        return this.parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTotal();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTotal();
    }

    /**
     * Only safe after onCreateView, because the two text views are null before that. If orderList
     * is null, the previous texts stay as they are. If the order holds 3 items and the formatted
     * amount is "12.50", the footer shows "3" and "$12.50".
     */
    public void setTotal() {
        if (MPFPGlobals.orderList != null) {
            tvItemQty.setText(String.valueOf(MPFPGlobals.orderList.getTotalOrderQnty()));
            tvSubTotal.setText("$" + MPFPGlobals.orderList.getTotalAmountFormatted());
        }
    }

    private void goToHomeScreen() {
        // When isHome is set, tapping the branding area does nothing, because the home screen is
        // already in front.
        if (!MPFPGlobals.isHome) {
            Intent homeScreen = new Intent(this.context, HomeScreen.class);
            homeScreen.setFlags(67108864);
            startActivity(homeScreen);
        }
    }

    public void myCart() {
        Intent myCart = new Intent(this.context, MyCart.class);
        myCart.addFlags(67108864);
        // Request code 100 starts MyCart, but onActivityResult acts on any request code without
        // testing this value.
        startActivityForResult(myCart, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent intent = null;
        Log.d("MYPLACE4PARTSTAB", "In Footer");
        // A tab activity is built only when selectedTabIdGroup1 is 1. selectedTabId values 1 to 5
        // each map to one tab, and any other value leaves intent null, so the block below is
        // skipped.
        if (MPFPGlobals.selectedTabIdGroup1 == 1) {
            // Pick the tab activity matching the currently selected tab
            switch (MPFPGlobals.selectedTabId) {
                case 1:
                    intent = new Intent(this.context, HardPartTab.class);
                    break;
                case 2:
                    intent = new Intent(this.context, SuppliesTab.class);
                    break;
                case 3:
                    intent = new Intent(this.context, PartInquiryTab.class);
                    break;
                case 4:
                    intent = new Intent(this.context, InterchangeTab.class);
                    break;
                case 5:
                    intent = new Intent(this.context, GSATab.class);
                    break;
            }
            if (intent != null) {
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                PendingIntent.getActivity(this.context, 0, intent, 134217728);
            }
        }
        // The superclass call runs whether or not a tab intent was built.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
