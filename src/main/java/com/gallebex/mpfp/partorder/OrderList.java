/*
 * Keeps the orders of a parts cart in a map sorted by part id text, with at most one order per id,
 * and sums their quantities and amounts. Placing an order stores it or replaces the existing one.
 * Cancelling by key also finds the matching part in the global list for the current tab bar and
 * tab, held in MPFPGlobals, and resets its cart flag, ordered quantity and location. Positional
 * reads and every total walk the orders in descending key order, rebuilt from the map on each
 * access.
 */
package com.gallebex.mpfp.partorder;

import android.util.Log;

import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.restpartlist.OrderQuantityType;
import com.gallebex.mpfp.utils.MPFPConstants;
import com.gallebex.mpfp.utils.MPFPGlobals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class OrderList {
    
    /**
     * Keyed by "" + partId; the TreeMap keeps keys in ascending string order.
     */
    private SortedMap<String, Order> orderList;
    
    

    public OrderList() 
    {
        if (orderList == null)
        {
            orderList = new TreeMap<String, Order>();
        }
    }
     
    boolean isEmpty()
    {
        return orderList.isEmpty();
    }
    
    /**
     * Fills the array from its last slot while iterating keys in ascending order, so the result is
     * descending: keys "A", "B", "C" give [C, B, A]. An empty map gives an empty array.
     */
    public Order[] getOrderList() {
        Order[] returnList = new Order[orderList.size()];
        Iterator<String> iterator = orderList.keySet().iterator();
        int i = returnList.length - 1;
        while (iterator.hasNext()) {
            String key = iterator.next();
            returnList[i--] = orderList.get(key);
        }
        return returnList;
    }
    
    /**
     * Rebuilds the whole array on each call. Positions count in descending key order, and a
     * position outside 0 to size - 1 throws ArrayIndexOutOfBoundsException.
     */
    public Order getOrderItemAt(int postion) {
        Order[] orders = (Order[]) getOrderList();
        return orders[postion];
    }    
     
    /**
     * Both branches store the item the same way, so a second order for a part id replaces the
     * first instead of adding a second entry.
     */
    public void placeOrder(Order item)
    {
        if (orderList.containsKey(item.getPartId()) == false) {
            orderList.put("" + item.getPartId(),  item); 
        }
        else {
            orderList.put("" + item.getPartId(),  item); 
        }
        
       Log.d( "PLACE ORDER", item.toString());
    }
    
    public void cancelOrder(Order item)
    {
        // Tab -1 matches no case in getList, which then returns null, so this overload only
        // removes the map entry and leaves every part list untouched.
        cancelOrder("" + item.getPartId(),-1);
        
       Log.d( "CANCEL ORDER", item.toString());
    }
    
    public void cancelOrder(String partUK, int SelTabId)
    {
        if (orderList.containsKey(partUK) == true) {
            orderList.remove(partUK); 
        }
        
        // The part list is reset even when no order was stored under partUK.
        List<PLObject> partList = getList(SelTabId);
        
        if(partList != null)
        	editFromPartList(partUK, null, partList);
    }
    
    
    /**
     * Picks the global part list for the current tab bar and tab. Any other combination gives
     * null, including tab 2 under TabBar2. Any exception also gives null.
     */
    private List<PLObject> getList(int curentTabId){
    	try{
		    	List<PLObject> partList = null;
		        if(MPFPGlobals.currentTabBar == MPFPConstants.TabBar1){
		            switch(curentTabId){
		                case 1: 	partList = MPFPGlobals.hardPartPartList;	break;
		                case 2:     partList = MPFPGlobals.satPartList;			break;
		                case 3:     partList = MPFPGlobals.partInqPartList;		break;
		                case 4:     partList = MPFPGlobals.intPartList;			break;
		                case 5: 	partList = MPFPGlobals.gsaPartList;			break;
		                default :   System.out.println("Invalid Entry!");
		                			partList = null;
		            }      		
		        }else if(MPFPGlobals.currentTabBar == MPFPConstants.TabBar2){
		            switch (curentTabId) {
		                case 1: 	partList = MPFPGlobals.dodQuotesPartList;	break;
		                case 3:     partList = MPFPGlobals.dodListsPartList;	break;
		                default: 	System.out.println("Invalid Entry!");
		                			partList = null;
		            }
		        }
		        
		        return partList;
    	}
        catch (Exception e) {
        	return null;
		}
    }
    
    /**
     * Updates only the first item whose unique key equals partUK ignoring case, then stops. A null
     * curItem takes the item out of the cart, resets its ordered quantity to the line's order
     * quantity (or zero when there is none) and picks a location suited to that quantity.
     * Otherwise the cart flag, quantity and location are copied from curItem.
     */
    private void editFromPartList(String partUK, PLObject curItem,List<PLObject> partList) {
        for (PLObject item : partList) {
            
            String tmp = item.getPartUniqueKey();
            if (tmp.equalsIgnoreCase(partUK) == true) {
                if (curItem == null) { 
                    item.setAddedToCart(false);
                    
                    
                    BigInteger orderedQty = BigInteger.ZERO;
                     OrderQuantityType quantityType = item.getLine().getOrderQuantity();
                    if (quantityType != null){
                       orderedQty = quantityType.getValue();
                   }

                    item.setOrderedQty(orderedQty);
                    item.setLocationIndex(item.getSuitableLocation(orderedQty));
                }
                else {
                    item.setAddedToCart(curItem.isAddedToCart());
                    item.setOrderedQty(curItem.getOrderedQty());
                    item.setLocationIndex(curItem.getLocationIndex());
                }
                
                break;
            }
        }
    }
    
    public void changeFromPartList(Order update)
    {
    }
     
    public void clearOrderList()
    {
        orderList.clear();
       Log.d( "CLEAR ORDER", "CLEAR");
    }
    
    public int getSize()
    {
         return orderList.size();
    }
    
    /**
     * Sums the ordered quantity of each order's PartListItem; an empty list gives zero.
     */
    public BigInteger getTotalOrderQty()
    {
    	BigInteger oQty = BigInteger.ZERO;
        for (int i = 0; i<getSize(); i++)
        {
            Order item = getOrderItemAt(i);
            oQty = oQty.add(item.getPartListItem().getOrderedQty());
        }
           
        return oQty;
    }
    
    public BigDecimal getTotalAmount()
    {
        BigDecimal amt = BigDecimal.ZERO;
        for (int i = 0; i<getSize(); i++)
        {
            Order item = getOrderItemAt(i);
            amt = amt.add(item.getPartListItem().getTotal());
        }
        return amt;
    }
     
    /**
     * Formats the PLObject-based total from getTotlAmount with US symbols, so the decimal
     * separator is a period whatever the device locale.
     */
    public String getTotalAmountFormatted()
    {
        DecimalFormat df = new DecimalFormat(MPFPConstants.amountFormat, new DecimalFormatSymbols(Locale.US));
        return df.format(getTotlAmount());
    }

    /*Order Item new Class*/
    public BigInteger getTotalOrderQnty()
    {
    	// Same sum as getTotalOrderQty, but over each order's PLObject.
    	BigInteger oQty = BigInteger.ZERO;
        for (int i = 0; i<getSize(); i++)
        {
            Order item = getOrderItemAt(i);
            oQty = oQty.add(item.getPlObject().getOrderedQty());
        }
           
        return oQty;
    }
    
    /**
     * Sums getTotal of each order's PLObject; an empty list gives zero.
     */
    public BigDecimal getTotlAmount()
    {
        BigDecimal amt = BigDecimal.ZERO;
        for (int i = 0; i<getSize(); i++)
        {
            Order item = getOrderItemAt(i);
            amt = amt.add(item.getPlObject().getTotal());
        }
        return amt;
    }
}
