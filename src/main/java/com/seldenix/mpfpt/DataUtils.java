/*
 * Resets the static state shared through MPFPGlobals so the app's lookup screens start again from
 * empty. clearData is the entry point. The two tab-bar flags choose the groups: the first covers
 * the hard-part, SAT, interchange, GSA and part-inquiry flows, and the second covers quotes,
 * orders and lists. It then always turns off new lookups and empties the order list. Most clear
 * methods follow one pattern: null the cached responses, empty list fields in place with clear(),
 * remove the activities held by that flow's local activity manager, and reset the flow's back
 * flag.
 */
package com.seldenix.mpfpt;

import com.gallebex.mpfp.data.Utils;
import com.gallebex.mpfp.utils.MPFPGlobals;

public class DataUtils {
    /**
     * Both flags can be set, and then all eight groups are cleared. If neither is set, only
     * newLookupPossible and the order list are reset. orderList is used without a null check here,
     * so it must already exist when clearData runs.
     */
    public static void clearData() {
        if (MPFPGlobals.isTabBar1) {
            clearHardPartData();
            clearSATData();
            clearInterchangeData();
            clearGSAData();
            clearPartInquiryData();
        }
        if (MPFPGlobals.isTabBar2) {
            clearQuotesData();
            clearOrderData();
            clearListsData();
        }
        MPFPGlobals.newLookupPossible = false;
        MPFPGlobals.orderList.clearOrderList();
    }

    /**
     * Response objects are dropped by setting them to null, but the picker lists are emptied in
     * place. Anything still holding those list references therefore sees them empty rather than
     * keeping the old entries. Each field is null-checked, so a field that was never set is
     * skipped instead of throwing.
     */
    public static void clearHardPartData() {
        if (MPFPGlobals.yearResponse != null) {
            MPFPGlobals.yearResponse = null;
        }
        if (MPFPGlobals.makeResponse != null) {
            MPFPGlobals.makeResponse = null;
        }
        if (MPFPGlobals.modelResponse != null) {
            MPFPGlobals.modelResponse = null;
        }
        if (MPFPGlobals.engineResponse != null) {
            MPFPGlobals.engineResponse = null;
        }
        if (MPFPGlobals.categoryResponse != null) {
            MPFPGlobals.categoryResponse = null;
        }
        if (MPFPGlobals.groupResponse != null) {
            MPFPGlobals.groupResponse = null;
        }
        if (MPFPGlobals.segmentResponse != null) {
            MPFPGlobals.segmentResponse = null;
        }
        if (MPFPGlobals.specCndtnsResponse != null) {
            MPFPGlobals.specCndtnsResponse = null;
        }
        if (MPFPGlobals.partListResponse != null) {
            MPFPGlobals.partListResponse = null;
        }
        if (MPFPGlobals.aYearList != null) {
            MPFPGlobals.aYearList.clear();
        }
        if (MPFPGlobals.aMakeList != null) {
            MPFPGlobals.aMakeList.clear();
        }
        if (MPFPGlobals.aModelList != null) {
            MPFPGlobals.aModelList.clear();
        }
        if (MPFPGlobals.aEngineList != null) {
            MPFPGlobals.aEngineList.clear();
        }
        if (MPFPGlobals.aCatList != null) {
            MPFPGlobals.aCatList.clear();
        }
        if (MPFPGlobals.aGroupList != null) {
            MPFPGlobals.aGroupList.clear();
        }
        if (MPFPGlobals.aSegmentList != null) {
            MPFPGlobals.aSegmentList.clear();
        }
        if (MPFPGlobals.aSpecificConditionList != null) {
            MPFPGlobals.aSpecificConditionList.clear();
        }
        if (MPFPGlobals.aHardPart_PartSearchList != null) {
            MPFPGlobals.aHardPart_PartSearchList.clear();
        }
        // While isVINScan is set, the selected year, make, model and engine are kept. A vehicle
        // chosen through a VIN scan therefore survives the reset, while the categories, groups,
        // segments and conditions beneath it are still cleared.
        if (!MPFPGlobals.isVINScan) {
            if (MPFPGlobals.selectedYear != null) {
                MPFPGlobals.selectedYear = null;
            }
            if (MPFPGlobals.selectedMake != null) {
                MPFPGlobals.selectedMake = null;
            }
            if (MPFPGlobals.selectedModel != null) {
                MPFPGlobals.selectedModel = null;
            }
            if (MPFPGlobals.selectedEngine != null) {
                MPFPGlobals.selectedEngine = null;
            }
        }
        // selectedPartCategories ends up null, while the group, segment and condition selections
        // stay as empty collections. Code reading them afterwards meets a null in the first case
        // and an empty collection in the others.
        if (MPFPGlobals.selectedPartCategories != null) {
            MPFPGlobals.selectedPartCategories = null;
        }
        if (MPFPGlobals.selectedPartGroups != null) {
            MPFPGlobals.selectedPartGroups.clear();
        }
        if (MPFPGlobals.selectedPartSegments != null) {
            MPFPGlobals.selectedPartSegments.clear();
        }
        if (MPFPGlobals.selectedSpecConds != null) {
            MPFPGlobals.selectedSpecConds.clear();
        }
        // The hosted activities and the list of their IDs are reset together. This keeps the two
        // from disagreeing about which activities exist on this tab.
        if (MPFPGlobals.hardPartLocalActivityManager != null) {
            MPFPGlobals.hardPartLocalActivityManager.removeAllActivities();
        }
        if (MPFPGlobals.hardPartActivitysIdList != null) {
            MPFPGlobals.hardPartActivitysIdList.clear();
        }
        // Clearing the back flag makes the hard-part flow act as if it had no screen to step back
        // to.
        MPFPGlobals.isHardPartBack = false;
    }

    /**
     * Mirrors the hard-part reset for the SAT flow, with the brand as the top-level selection.
     * allBrandsSelected is also turned off, so a later visit starts with no brands chosen.
     */
    public static void clearSATData() {
        if (MPFPGlobals.brandResponse != null) {
            MPFPGlobals.brandResponse = null;
        }
        if (MPFPGlobals.SATCategoryResponse != null) {
            MPFPGlobals.SATCategoryResponse = null;
        }
        if (MPFPGlobals.SATGroupResponse != null) {
            MPFPGlobals.SATGroupResponse = null;
        }
        if (MPFPGlobals.SATSegmentResponse != null) {
            MPFPGlobals.SATSegmentResponse = null;
        }
        if (MPFPGlobals.aSAT_PartSearchList != null) {
            MPFPGlobals.aSAT_PartSearchList.clear();
        }
        if (MPFPGlobals.BrandList != null) {
            MPFPGlobals.BrandList.clear();
        }
        if (MPFPGlobals.bCatList != null) {
            MPFPGlobals.bCatList.clear();
        }
        if (MPFPGlobals.bGroupList != null) {
            MPFPGlobals.bGroupList.clear();
        }
        if (MPFPGlobals.bSegmentList != null) {
            MPFPGlobals.bSegmentList.clear();
        }
        if (MPFPGlobals.selectedBrand != null) {
            MPFPGlobals.selectedBrand = null;
        }
        if (MPFPGlobals.selectedSATCategory != null) {
            MPFPGlobals.selectedSATCategory = null;
        }
        if (MPFPGlobals.selectedSATGroups != null) {
            MPFPGlobals.selectedSATGroups.clear();
        }
        if (MPFPGlobals.selectedSATSegments != null) {
            MPFPGlobals.selectedSATSegments.clear();
        }
        if (MPFPGlobals.SATActivitysIdList != null) {
            MPFPGlobals.SATActivitysIdList.clear();
        }
        if (MPFPGlobals.SATLocalActivityManager != null) {
            MPFPGlobals.SATLocalActivityManager.removeAllActivities();
        }
        MPFPGlobals.isSATBack = false;
        MPFPGlobals.allBrandsSelected = false;
    }

    /**
     * Besides the interchange fields, this also nulls partInquiryResponse. clearPartInquiryData
     * never touches that field, so it is dropped only when interchange data is cleared.
     */
    public static void clearInterchangeData() {
        if (MPFPGlobals.interchangeResponse != null) {
            MPFPGlobals.interchangeResponse = null;
        }
        if (MPFPGlobals.interchangeOptionResponse != null) {
            MPFPGlobals.interchangeOptionResponse = null;
        }
        if (MPFPGlobals.partInquiryResponse != null) {
            MPFPGlobals.partInquiryResponse = null;
        }
        if (MPFPGlobals.aInterchange_PartSearchList != null) {
            MPFPGlobals.aInterchange_PartSearchList.clear();
        }
        if (MPFPGlobals.interchangeOptionList != null) {
            MPFPGlobals.interchangeOptionList.clear();
        }
        if (MPFPGlobals.selectedIntrchngOption != null) {
            MPFPGlobals.selectedIntrchngOption = null;
        }
        if (MPFPGlobals.interchangeActivitysIdList != null) {
            MPFPGlobals.interchangeActivitysIdList.clear();
        }
        if (MPFPGlobals.interchangeLocalActivityManager != null) {
            MPFPGlobals.interchangeLocalActivityManager.removeAllActivities();
        }
        if (MPFPGlobals.intPartList != null) {
            MPFPGlobals.intPartList.clear();
        }
        MPFPGlobals.isInterchangeBack = false;
    }

    /**
     * GSA keeps no cached responses or lists in this class, so only its back flag is reset.
     */
    public static void clearGSAData() {
        MPFPGlobals.isGSABack = false;
    }

    /**
     * Unlike the other flows, part inquiry has no response field here. Its result lists, selected
     * value, activity IDs and hosted activities are cleared instead.
     */
    public static void clearPartInquiryData() {
        if (MPFPGlobals.aPartInquiry_PartSearchList != null) {
            MPFPGlobals.aPartInquiry_PartSearchList.clear();
        }
        if (MPFPGlobals.partInqPartList != null) {
            MPFPGlobals.partInqPartList.clear();
        }
        if (MPFPGlobals.selectedPartInquiryValue != null) {
            MPFPGlobals.selectedPartInquiryValue = null;
        }
        if (MPFPGlobals.partInquiryActivitysIdList != null) {
            MPFPGlobals.partInquiryActivitysIdList.clear();
        }
        if (MPFPGlobals.partInquiryLocalActivityManager != null) {
            MPFPGlobals.partInquiryLocalActivityManager.removeAllActivities();
        }
        MPFPGlobals.isPartInquiryBack = false;
    }

    /**
     * Quotes keep only a result list, activity IDs and hosted activities, and all three are reset
     * along with the back flag.
     */
    public static void clearQuotesData() {
        if (MPFPGlobals.aDodQuotesList != null) {
            MPFPGlobals.aDodQuotesList.clear();
        }
        if (MPFPGlobals.dodQuotesActivitysIdList != null) {
            MPFPGlobals.dodQuotesActivitysIdList.clear();
        }
        if (MPFPGlobals.dodQuotesLocalActivityManager != null) {
            MPFPGlobals.dodQuotesLocalActivityManager.removeAllActivities();
        }
        MPFPGlobals.isDodQuotesBack = false;
    }

    /**
     * aDodOrderPartList is set to null rather than cleared, so afterwards it is absent, not empty.
     * selectedOrder and the back flag are reset without a check, and a debug line is logged once
     * the order state is gone.
     */
    public static void clearOrderData() {
        if (MPFPGlobals.aDodOrdersList != null) {
            MPFPGlobals.aDodOrdersList.clear();
        }
        if (MPFPGlobals.aDodOrderPartList != null) {
            MPFPGlobals.aDodOrderPartList = null;
        }
        if (MPFPGlobals.dodOrdersActivitysIdList != null) {
            MPFPGlobals.dodOrdersActivitysIdList.clear();
        }
        if (MPFPGlobals.dodOrdersLocalActivityManager != null) {
            MPFPGlobals.dodOrdersLocalActivityManager.removeAllActivities();
        }
        MPFPGlobals.selectedOrder = null;
        MPFPGlobals.isDodOrdersBack = false;
        Utils.logD("Data cleared");
    }

    /**
     * Along with the list contents and selections, isStockList is turned off, so the lists flow no
     * longer treats its current view as the stock list.
     */
    public static void clearListsData() {
        if (MPFPGlobals.aDodListsDetails != null) {
            MPFPGlobals.aDodListsDetails.clear();
        }
        if (MPFPGlobals.aLists_PartSearchList != null) {
            MPFPGlobals.aLists_PartSearchList.clear();
        }
        if (MPFPGlobals.aDodGeneralList != null) {
            MPFPGlobals.aDodGeneralList.clear();
        }
        if (MPFPGlobals.aDodStockList != null) {
            MPFPGlobals.aDodStockList.clear();
        }
        if (MPFPGlobals.selectedListsItem != null) {
            MPFPGlobals.selectedListsItem = null;
        }
        if (MPFPGlobals.selectedListsItemList != null) {
            MPFPGlobals.selectedListsItemList.clear();
        }
        if (MPFPGlobals.dodListsActivitysIdList != null) {
            MPFPGlobals.dodListsActivitysIdList.clear();
        }
        if (MPFPGlobals.dodListsLocalActivityManager != null) {
            MPFPGlobals.dodListsLocalActivityManager.removeAllActivities();
        }
        MPFPGlobals.isDodListsBack = false;
        MPFPGlobals.isStockList = false;
    }

    /**
     * System.exit(0) ends the whole process with status 0, without going through the normal
     * finishing of each open activity.
     */
    public static void appExit() {
        System.exit(0);
    }
}
