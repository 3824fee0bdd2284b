package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.podorder.OrderType;
import com.gallebex.mpfp.podorder.PODOrderResponse;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Places the cart as an order with POD.
 */
public class PODOrderRequest {

	/**
	 * Posts the order as URL-encoded JSON in the order field. The reply carries the order as POD
	 * recorded it, with its document ids and the status of each line.
	 */
	public static PODOrderResponse putPODOrder(OrderType order, Context context) throws Exception {
		Log.d("MYPLACE4PARTSTAB", "POD Order Request");

		ObjectMapper mapper = new ObjectMapper();
		String jsonString = mapper.writeValueAsString(order);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
		nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
		nameValuePairs.add(new BasicNameValuePair("order", URLEncoder.encode(jsonString)));

		return (PODOrderResponse) RESTApi.makeHttpPost(Globals.podUrl + MPFPConstants.Order,
				nameValuePairs, PODOrderResponse.class, context);
	}
}
