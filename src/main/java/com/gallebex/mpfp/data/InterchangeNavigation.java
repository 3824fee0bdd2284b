/*
 * Requests one page of parts that match a set of interchange values. getNavigationItems builds the
 * form parameters and calls getIndexSelectionItem to serialize the interchange values and any
 * extra index inputs into a URL-encoded JSON query. It then passes the parameters to
 * RESTApi.getPartList. The resulting map is stored in the shared MPFPGlobals.partsListMap and also
 * returned.
 */
package com.gallebex.mpfp.data;

import android.content.Context;

import com.gallebex.mpfp.restpartlist.PartList;
import com.gallebex.mpfp.restquery.IndexInputItem;
import com.gallebex.mpfp.restquery.IndexLevelSelection;
import com.gallebex.mpfp.restquery.IndexSelection;
import com.gallebex.mpfp.restquery.RestQuery;
import com.gallebex.mpfp.restquery.SelectItems;
import com.gallebex.mpfp.restquery.SelectedItem;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class InterchangeNavigation {
	
	
	public static Map getNavigationItems(String catId,final List<String> interchange,
			final int start,  String url, Context context, List<IndexInputItem> indexInputItems) throws Exception {
	    	  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	  nameValuePairs.add(new BasicNameValuePair("userToken", Globals.token));
	    	  // The version comes from the token object held in MPFPGlobals, so a token must have
	    	  // been obtained before this is called.
	    	  nameValuePairs.add(new BasicNameValuePair("version", MPFPGlobals.tokenObject.getApplicationArea().getVersion()));
	    	  nameValuePairs.add(new BasicNameValuePair("catalogId", catId));
			  nameValuePairs.add(new BasicNameValuePair("indexSelectionItems", getIndexSelectionItem(
					  interchange, indexInputItems)));
			  // start is passed through as given, while count always uses
			  // MPFPGlobals.partListPageSize.
			  nameValuePairs.add(new BasicNameValuePair("start", String.valueOf(start)));
			  nameValuePairs.add(new BasicNameValuePair("count", String
					.valueOf(MPFPGlobals.partListPageSize)));
			  MPFPGlobals.partsListMap = RESTApi.getPartList(
					   url, nameValuePairs, PartList.class, "INTERCHANGE_PARTLIST", context);
	    	  
	    	  
	      return MPFPGlobals.partsListMap;
	  }
	  
	
	 private static String getIndexSelectionItem(List<String> interchangeList , 
				List<IndexInputItem> indexInputItems) {
		 
		 List<SelectedItem> selectedItems = new ArrayList<SelectedItem>();
		 for(String interchange : interchangeList){
			 // Each interchange string becomes one selected item and is used for both string
			 // arguments of the constructor. An empty list yields a level with no selections.
			 SelectedItem item = new SelectedItem(0, interchange, interchange, null);
				selectedItems.add(item);
		 }
			
			SelectItems selectionInterchange = new SelectItems();
			selectionInterchange.setSelection(selectedItems);

			IndexLevelSelection itemInterchange = new IndexLevelSelection();
			
			itemInterchange.setIndexLevelId(1);
			itemInterchange.setSelectItems(selectionInterchange);

			List<IndexLevelSelection> indexLevelSelection = new ArrayList<IndexLevelSelection>();
			indexLevelSelection.add(itemInterchange);

			

			IndexSelection idxSelection = new IndexSelection();
			
			// The cast needs an ArrayList instance, and any other List implementation throws
			// ClassCastException here. Input items are attached only when the check passes.
			if(Utils.isValidArrayList((ArrayList) indexInputItems)){
				idxSelection.setIndexInputItem(indexInputItems);
			}
			
			// The selections go under index id 4 at level id 1. For example, ["X1"] produces one
			// IndexSelection whose single level holds the one item X1.
			idxSelection.setIndexId(4);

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

			// If serialization fails, the exception is only printed and output is still null when
			// it reaches the encoder. The one-argument encode uses the platform default charset
			// and escapes JSON punctuation, so { becomes %7B and a double quote becomes %22.
			return URLEncoder.encode(output);
		}
}
