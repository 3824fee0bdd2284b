package com.seldenix.mpfpt.ordering;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallebex.mpfp.choicetabs.SecondChoiceTabBar;
import com.gallebex.mpfp.quotes.fragments.QuotesTab;
import com.seldenix.mpfpt.HomeScreen;
import com.seldenix.mpfpt.MyCart;
import com.seldenix.mpfpt.R;
import com.seldenix.mpfpt.User;
import com.seldenix.mpfpt.host.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What the user does on Home's second list, its tabs and the cart, for the tests of this package. */
public final class Steps {

	static final String PIN = "4455-1001";
	/** Home list 2 with every feature on: Quotes 0, Orders 1, Lists 2, Links 3, Contact Us 4. */
	static final int QUOTES = 0, ORDERS = 1, LISTS = 2, LINKS = 3, CONTACT_US = 4;

	private Steps() {
	}

	/** Taps row pos of Home's second list; the tab bar it opens. */
	static Activity secondTab(Activity home, int pos) throws Exception {
		User.tapRow((ListView) home.findViewById(R.id.choice_list2), pos);
		Activity bar = Host.next();
		assertTrue("SecondChoiceTabBar, not " + bar, bar instanceof SecondChoiceTabBar);
		return bar;
	}

	/** The tab activity of this class hosted by the tab bar. */
	static <T extends Activity> T hosted(Activity bar, Class<T> cls) {
		T tab = cls.cast(((ActivityGroup) bar).getLocalActivityManager().getActivity(cls.getName()));
		assertNotNull(cls.getSimpleName() + " hosted", tab);
		return tab;
	}

	/** Types a search and taps Go (the Quotes and Orders search fragments). */
	static void search(Activity tab, String text) {
		User.type(tab, R.id.inputtext01, text);
		User.tap(tab, R.id.gobutton_interchange);
	}

	/** The row view at pos as laid out on the screen. */
	static View row(ListView list, int pos) {
		shadowOf(list).populateItems();
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static String text(View parent, int id) {
		return String.valueOf(((TextView) parent.findViewById(id)).getText());
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** One text of every row of a list. */
	static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	/** Home list 2 → Quotes, the quote found by its id, View cart: the cart that opens. */
	static MyCart quoteToCart(HomeScreen home, String quoteId) throws Exception {
		return viewCart(secondTab(home, QUOTES), quoteId);
	}

	/** In the tab bar's Quotes tab: the quote found by its id, View cart: the cart that opens. */
	static MyCart viewCart(Activity bar, String quoteId) throws Exception {
		QuotesTab quotes = hosted(bar, QuotesTab.class);
		search(quotes, quoteId);
		User.tapRow((ListView) quotes.findViewById(R.id.make_listview), 0);
		User.tap(quotes, R.id.viewCart_inQuotes);
		return (MyCart) Host.next();
	}

	/** The quantity popup (MyQuickAction) that the cart icon of a row opens. */
	public static View quantityPopup(View cartIcon) {
		User.tap(cartIcon);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("quantity popup shown", popup != null && popup.isShowing());
		return popup.getContentView();
	}

	/** Place Order: the order dialog, with delivery method position, message and PO number filled in. */
	static AlertDialog orderDialog(MyCart cart, int delivery, String message, String po) {
		User.tap(cart, R.id.placeorder_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("order dialog shown", dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_submit) != null);
		((android.widget.Spinner) dialog.findViewById(R.id.sp_del_method)).setSelection(delivery);
		((TextView) dialog.findViewById(R.id.orderMessage)).setText(message);
		((TextView) dialog.findViewById(R.id.purchaseOrderNumber)).setText(po);
		return dialog;
	}

	/** The Back key, pressed and released on this activity's window. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
