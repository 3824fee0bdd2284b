/*
 * Holds one cart entry: the tab it was chosen on, the part id that OrderList uses as its map key,
 * and the part's data as a PartListItem or a PLObject. OrderList reads these two forms through
 * separate sets of total methods.
 */
package com.gallebex.mpfp.partorder;

import com.gallebex.mpfp.data.PLObject;
import com.gallebex.mpfp.data.PartListItem;

public class Order {

	public int selectedTabID;
	public String partId;
    public PartListItem partListItem;
    public PLObject plObject;
    
    public Order() {
    }
    
    /**
     * Leaves partListItem null, so only the PLObject-based totals in OrderList can read orders
     * built here.
     */
    public Order(int selectedTabID, String partId, PLObject plObject) {
        this.selectedTabID = selectedTabID;
        this.partId = partId;
        this.plObject = plObject;
    }

    public int getSelectedTabID() {
        return selectedTabID;
    }

    public void setSelectedTabID(int selectedTabID) {
        this.selectedTabID = selectedTabID;
    }

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public PartListItem getPartListItem() {
        return partListItem;
    }

    public void setPartListItem(PartListItem partListItem) {
        this.partListItem = partListItem;
    }

    public PLObject getPlObject() {
        return plObject;
    }

    public void setPlObject(PLObject plObject) {
        this.plObject = plObject;
    }
    
    @Override
    public String toString() {
        // plObject is left out of the text.
        return "Order [selectedTabID=" + selectedTabID + ", partId=" + partId
                + ", partListItem=" + partListItem + "]";
    }
}
