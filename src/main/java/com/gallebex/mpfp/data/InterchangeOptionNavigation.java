/*
 * Fetches navigation options for one interchange value. getNavigationItems builds the form
 * parameters, embeds the URL-encoded JSON query from getIndexSelectionItem, and posts them through
 * RESTApi.makeHttpPost to Globals.codUrl plus MPFPConstants.Navigation. The result is cast to
 * NavigationResponse, kept in MPFPGlobals.interchangeOptionResponse and returned.
 */
package com.gallebex.mpfp.data;

import android.content.Context;
import android.util.Log;

import com.gallebex.mpfp.restpart.IndexLevelSelection;
import com.gallebex.mpfp.restpart.IndexSelection;
import com.gallebex.mpfp.restpart.RestQuery;
import com.gallebex.mpfp.restpart.SelectItems;
import com.gallebex.mpfp.restpart.Selection;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class InterchangeOptionNavigation {
	
	
	public static com.gallebex.mpfp.restmodel.NavigationResponse getNavigationItems(String catId,final String interchange, Context context) throws Exception {
	    	  
			  Log.d("MYPLACE4PARTSTAB", "Interchange Search: " +interchange);
	    	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	  nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
	    	  nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
	    	  nameValuePairs.add(new BasicNameValuePair("catalogId", catId));
	          // The form asks for catalog index 4 at level 0, while the JSON built below names
	          // index id 0 and level id 0. Both sets of numbers go out in the same request.
	          nameValuePairs.add(new BasicNameValuePair("catalogIndexId",
						String.valueOf(4))); 
			  nameValuePairs.add(new BasicNameValuePair("requestedIndexLevel",
						String.valueOf(0)));
			  nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(
					  interchange)));
			  MPFPGlobals.interchangeOptionResponse = (com.gallebex.mpfp.restmodel.NavigationResponse) RESTApi.makeHttpPost(
					   Globals.codUrl + MPFPConstants.Navigation, nameValuePairs, com.gallebex.mpfp.restmodel.NavigationResponse.class, context);
	    	  
	    	  
	      // The global is overwritten on every call, so it holds only the most recent interchange
	      // response.
	      return MPFPGlobals.interchangeOptionResponse;
	  }
	  
	
	 private static String getIndexSelectionItem(String interchange ) {
	

			List<Selection> selectedInterchange = new ArrayList<Selection>();

			// These query classes come from the restpart package, not restquery, so the value is a
			// Selection rather than a SelectedItem. The interchange is its third constructor
			// argument, after null and 0.
			Selection selection = new Selection(null, 0,  interchange);
			selectedInterchange.add(selection);

			SelectItems selectionInterchange = new SelectItems();
			selectionInterchange.setSelection(selectedInterchange);

			IndexLevelSelection itemInterchange = new IndexLevelSelection();
			itemInterchange.setIndexLevelId(0);
			itemInterchange.setSelectItems(selectionInterchange);

			List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
			indexLevelSelection.add(itemInterchange);

			IndexSelection idxSelection = new IndexSelection();
			idxSelection.setIndexId(0);
			idxSelection.setIndexLevelSelection(indexLevelSelection);
			RestQuery query = new RestQuery();

			List<IndexSelection> indexSelection = new ArrayList<IndexSelection>();
			indexSelection.add(idxSelection);
			query.setIndexSelection(indexSelection);

			ObjectMapper objectMapper = new ObjectMapper();
			String output = null;
			try {
				output = objectMapper.writeValueAsString(query);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A serialization failure is only printed, which leaves output null when it is
			// URL-encoded with the platform default charset.
			return URLEncoder.encode(output);
		}
	}
