/*
 * Maintains MBYO records for unique items, non-unique items and non-garment product lists when a
 * wearer inventory or a product list per customer (PLPC) gets, changes or loses its inactive date,
 * when items are replaced, and when a wearer inventory is decreased. The entry points
 * processingForWI and processingForPLPC compare the old and new inactive dates with the max-date
 * sentinel to choose between creating, deleting, or updating and then creating. Item-level
 * creation resolves the governing PLPC by product, size and finishing method, falling back to the
 * size-star size, and writes a record only when its allow-return-to-stock value is 4. The
 * protection flag is true when the PLPC's MBYO percentage is above zero. Duplicate records surface
 * as unique-constraint failures that are only logged, so creation can be repeated for the same
 * items.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDPLPCBudgetProtection;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDNonGarmentMBYO;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDNonUniqueItemMBYO;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemMBYO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSServerUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance for each lookup instead of one shared bean.
 */
@Service
@Scope("prototype")
public class MBYOProcessing {
    private IPDUniqueItem pdUniqueItem;
    private IPDWearerInventory pdWearerInventory;
    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDUniqueItemMBYO pdUniqueItemMBYO;
    private IPDNonUniqueItemMBYO pdNonUniqueItemMBYO;
    private IPDPLPCBudgetProtection pdPLPCBudgetProtection;
    private IPDNonGarmentMBYO pdNonGarmentMBYO;
    private IPDCustomerExtraInfo pdCustomerExtraInfo;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDRaggedItem pdRaggedItem;

    /**
     * Passes no date and no PLPC for every wearer inventory of the employment. Each item is
     * therefore charged from now, and its PLPC is looked up per item at that date. Protection
     * falls back to off when the PLPC has no budget protection loaded.
     */
    public void createMBYORecordsPerWempl(WearerEmployment we, long customerID) throws ServerArchipelException {
        List<Long> wInvIds = pdWearerInventory.getWearerInventoriesForWearerEmployment(we.getID());
        for (Long wInvID : wInvIds) {
            createMBYOPerWinv(customerID, wInvID, null, null, false);
        }
    }

    /**
     * Hands the PLPC itself and its inactive date to every linked wearer inventory, so no per-item
     * lookup happens and records are charged after the list's inactive date. The mbyoProtection
     * flag only applies when the PLPC carries no budget protection object.
     */
    public void createMBYORecordsPerPLPC(ProductListPerCustomer productListPerCustomer, boolean mbyoProtection) throws ServerArchipelException {
        List<Long> wInvIds = pdWearerInventory.getWearerInventoriesForPLPC(productListPerCustomer.getID());
        for (Long wInvID : wInvIds) {
            createMBYOPerWinv(productListPerCustomer.getCustomer().getID(), wInvID, productListPerCustomer.getDateInactive(), productListPerCustomer, mbyoProtection);
        }
    }


    /**
     * Unique items are processed before non-unique ones, both taken from the same wearer inventory
     * with the same date, PLPC and default protection. A null date means now, and a null plpc
     * means the PLPC is resolved per item.
     */
    public void createMBYOPerWinv(long customerID, long wInvID, Date date, ProductListPerCustomer plpc, boolean mbyoProtection) throws ServerArchipelException {
        List<UniqueItemNonPool> uiList = pdUniqueItem.getAllUniqueItemsPerWearerInvForMBYO(wInvID);
        createMBYORecordsForUniques(uiList, customerID, date, plpc, mbyoProtection);
        List<NonUniqueItem> nuiList = pdNonUniqueItem.getAllNonUniqueItemsPerWearerInvForMBYO(wInvID);
        createMBYORecordsForNonUniques(nuiList, customerID, date, plpc, mbyoProtection);
    }

    private void createMBYORecordsForNonUniques(List<NonUniqueItem> nuiList, long customerID, Date date, ProductListPerCustomer plpc, boolean defaultMbyoProtection) throws ServerArchipelException {
        // An empty list ends here, before the date is defaulted.
        if (ABSSystemUtils.isEmpty(nuiList)) return;

        //if no date is provided, add to now
        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }
        for (NonUniqueItem nui : nuiList) {
            // A PLPC passed in is used as is; otherwise it is resolved from the product, size and
            // finishing method of the item's wearer inventory.
            plpc = plpc != null ? plpc : findPLPCForNUI(customerID, date, nui);
            // Records are only made for a PLPC whose allow-return-to-stock value is 4; any other
            // value, or no PLPC at all, skips the item without notice.
            if (plpc != null && plpc.getAllowReturnToStock() == 4) {
                // A loaded budget protection decides the flag: a percentage of 10 gives true and 0
                // gives false. Without one, the caller's default applies. findPLPC only attaches
                // protection when the budget protection module is on, so with the module off the
                // default is what counts.
                boolean mbyoProtection = plpc.getPlpcBudgetProtection() != null ? plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0 : defaultMbyoProtection;
                createNonUniqueItemMBYO(customerID, date, nui, mbyoProtection, null);
            }
        }

    }

    /**
     * Builds one record with the given charge-after date, protection flag and reason code; the
     * inactive-date paths pass a null reason, replacements pass a real one. A duplicate raises
     * UniqueConstrainedException, which is logged and swallowed, so a repeat call for the same
     * item does not fail.
     */
    public void createNonUniqueItemMBYO(long customerID, Date date, NonUniqueItem nui, boolean mbyoProtection, ReasonCode reasonCode) throws ServerArchipelException {
        NonUniqueItemMBYO nuiMBYO = new NonUniqueItemMBYO(nui.getID());
        nuiMBYO.setCustomerID(customerID);
        nuiMBYO.setChargeAfterDate(date);
        nuiMBYO.setMBYOProtection(mbyoProtection);
        nuiMBYO.setReasonCode(reasonCode);
        try {
            pdNonUniqueItemMBYO.create(nuiMBYO);
        } catch (UniqueConstrainedException e) {
            //a record for this item already exists, only log it
            ExceptionHandlerServer.addToLogOnly("nuiMBYO already created for:" + nui.getID());
        }
    }

    /**
     * Returns how many records were newly created, counting only ids above zero. Items skipped by
     * the PLPC check are not counted, and neither are duplicates, for which createUniqueItemMBYO
     * returns -1. Example: three qualifying items, one of which already has a record, give 2.
     * createMBYOForWearerInventoryDecrease relies on this count to split a decrease.
     */
    private int createMBYORecordsForUniques(List<UniqueItemNonPool> uiList, long customerID, Date date, ProductListPerCustomer plpc, boolean defaultMbyoProtection) throws ServerArchipelException {
        if (uiList == null || uiList.isEmpty()) return 0;
        //if no date is provided, add to now
        if (date == null) {
            date = new Date(System.currentTimeMillis());
        }
        int nrOfMBYORecordsCreated = 0;
        for (UniqueItemNonPool ui : uiList) {
            plpc = plpc != null ? plpc : findPLPCForUI(customerID, date, ui);
            if (plpc != null && plpc.getAllowReturnToStock() == 4) {
                boolean mbyoProtection = plpc.getPlpcBudgetProtection() != null ? plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0 : defaultMbyoProtection;
                long id = createUniqueItemMBYO(customerID, date, ui, mbyoProtection, null);
                nrOfMBYORecordsCreated += id > 0 ? 1 : 0;
            }
        }
        return nrOfMBYORecordsCreated;
    }

    /**
     * Gathers product, size and finishing-method ids for the PLPC lookup, with -1 marking an id
     * not yet fetched. Items that already have a product use their loaded objects. A ragged item
     * without one gets each id from its own query, three queries per item. Any other item is
     * loaded in place through loadInfo and then read like a loaded one.
     */
    private ProductListPerCustomer findPLPCForUI(long customerID, Date date, IUniqueItem ui) throws ServerArchipelException {
        long productID = -1L;
        long sizeID = -1L;
        long fmID = -1L;
        if (ui.getProduct() == null) {
            if (ui instanceof RaggedItem) {
                //ragged items don't have all those subelements loaded so we have to fetch them with an extra query per ragged item
                productID = pdRaggedItem.getProduct(ui.getID());
                sizeID = pdRaggedItem.getSizeDefinition(ui.getID());
                fmID = pdRaggedItem.getFinishingMethodForRagged(ui.getID());
            } else {
                pdUniqueItem.loadInfo((UniqueItem) ui);
            }
        }
        // The -1 checks keep ids already fetched for ragged items; otherwise the ids are read from
        // the item's own objects.
        productID = productID == -1L ? ui.getProduct().getID() : productID;
        sizeID = sizeID == -1L ? ui.getSizeDefinition().getID() : sizeID;
        fmID = fmID == -1L ? ui.getFinishingMethod().getID() : fmID;
        return findPLPC(customerID, date, productID, sizeID, fmID);
    }

    /**
     * Reads all three ids through the item's wearer inventory, so that inventory and its product,
     * size and finishing method must be loaded on the item.
     */
    private ProductListPerCustomer findPLPCForNUI(long customerID, Date date, NonUniqueItem nui) throws ServerArchipelException {
        long productID = nui.getWearerInventory().getProduct().getID();
        long sizeID = nui.getWearerInventory().getSizeDefinition().getID();
        long fmID = nui.getWearerInventory().getFinishingMethod().getID();
        return findPLPC(customerID, date, productID, sizeID, fmID);
    }

    /**
     * Looks up the PLPC valid at the date for the exact size first. If that returns null, it tries
     * the id from getSizeStarID. Example: with no PLPC for a product's size 42, the PLPC for that
     * product and finishing method under the size-star id is returned.
     */
    private ProductListPerCustomer findPLPC(long customerID, Date date, long productID, long sizeID, long fmID) throws ServerArchipelException {
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerBasicInfo(date, customerID, productID, sizeID, fmID, false);
        if (plpc == null) {
            long sizeStarID = pdSizeDefinition.getSizeStarID();
            plpc = pdProductListPerCustomer.getProductListPerCustomerBasicInfo(date, customerID, productID, sizeStarID, fmID, false);
        }

        // A protection object holding only the MBYO percentage is attached when three things hold:
        // the PLPC qualifies, the budget protection module is on, and no protection is attached
        // yet. Later callers can then read getMBYOPercentage without another query. The object's
        // other fields stay unset.
        if (plpc != null && plpc.getAllowReturnToStock() == 4 && hasBudgetProtection() && plpc.getPlpcBudgetProtection() == null) {
            double mbyoPercentage = pdPLPCBudgetProtection.getMBYOPercentage(plpc.getID());//only the MBYO percentage of the budget protection is loaded here
            plpc.setPlpcBudgetProtection(new PLPCBudgetProtection(plpc.getID()));
            plpc.getPlpcBudgetProtection().setMBYOPercentage(mbyoPercentage);
        }
        return plpc;
    }

    /**
     * Returns the new record's id, or -1 when a record for the item already exists. The invoice
     * line starts empty.
     */
    public long createUniqueItemMBYO(long customerID, Date date, UniqueItem ui, boolean mbyoProtection, ReasonCode reasonCode) throws ServerArchipelException {
        UniqueItemMBYO uiMBYO = new UniqueItemMBYO(ui.getID());
        uiMBYO.setChargeAfterDate(date);
        uiMBYO.setCustomerID(customerID);
        uiMBYO.setInvoiceLine(null);
        uiMBYO.setMBYOProtection(mbyoProtection);
        uiMBYO.setReasonCode(reasonCode);
        try {
            return pdUniqueItemMBYO.create(uiMBYO);
        } catch (UniqueConstrainedException e) {
            //a record for this item already exists, only log it
            ExceptionHandlerServer.addToLogOnly("uiMBYO already created for:" + ui.getID());
        }
        return -1;
    }
    /**
     * Deletes unique and non-unique records for the wearer inventory, passing the given inactive
     * date with the id to both deletes; processingForWI supplies the old inactive date here.
     */
    public void deleteAllMBYOforWinv(long wearerInventoryID, Date dateInactive) throws ServerArchipelException {
        pdUniqueItemMBYO.deleteAllMBYOforWinv(wearerInventoryID, dateInactive);
        pdNonUniqueItemMBYO.deleteAllMBYOforWinv(wearerInventoryID, dateInactive);
    }

    /**
     * Deletes the MBYO records belonging to the given replacement work order
     */
    public void deleteAllMBYOforReplacementWorkOrder(long replacementWorkOrderID) throws ServerArchipelException {
        pdUniqueItemMBYO.deleteAllMBYOforReplacementWorkOrder(replacementWorkOrderID);
        pdNonUniqueItemMBYO.deleteAllMBYOforReplacementWorkOrder(replacementWorkOrderID);
    }

    /**
     * Unlike creation, this list includes ragged items, which findPLPCForUI handles with its
     * separate queries. Each item's PLPC is looked up at the new inactive date.
     */
    public void updateAllMBYOforWinv(long wInvID, long customerID, Date oldDateInactive, Date newDateInactive) throws ServerArchipelException {
        List<IUniqueItem> uiList = pdUniqueItem.getAllUniqueItemsPerWearerInvIncludingRaggedItems(wInvID);
        updateMBYORecordsForUniques(uiList, customerID, oldDateInactive, newDateInactive);
        List<NonUniqueItem> nuiList = pdNonUniqueItem.getAllNonUniqueItemsPerWearerInvForMBYO(wInvID);
        updateMBYORecordsForNonUniques(nuiList, customerID, oldDateInactive, newDateInactive);
    }

    private void updateMBYORecordsForNonUniques(List<NonUniqueItem> nuiList, long customerID, Date oldDateInactive, Date newDateInactive) throws ServerArchipelException {
        if (ABSSystemUtils.isEmpty(nuiList)) return;

        for (NonUniqueItem nui : nuiList) {
            // The PLPC is resolved at the new date, and protection defaults to false when none is
            // loaded. These updates pass true as the fourth argument, while the start-date updates
            // below pass false.
            ProductListPerCustomer plpc = findPLPCForNUI(customerID, newDateInactive, nui);
            if (plpc != null && plpc.getAllowReturnToStock() == 4) {
                boolean mbyoProtection = plpc.getPlpcBudgetProtection() != null ? plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0 : false;
                pdNonUniqueItemMBYO.updateMBYO(nui.getID(), oldDateInactive, newDateInactive, true, mbyoProtection);
            }
        }

    }

    private void updateMBYORecordsForUniques(List<IUniqueItem> uiList, long customerID, Date oldDateInactive, Date newDateInactive) throws ServerArchipelException {
        if (ABSSystemUtils.isEmpty(uiList)) return;

        for (IUniqueItem ui : uiList) {
            ProductListPerCustomer plpc = findPLPCForUI(customerID, newDateInactive, ui);
            if (plpc != null && plpc.getAllowReturnToStock() == 4) {
                // Without loaded budget protection the flag is false here, not a caller default as
                // in creation.
                boolean mbyoProtection = plpc.getPlpcBudgetProtection() != null ? plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0 : false;
                pdUniqueItemMBYO.updateMBYO(ui.getID(), oldDateInactive, newDateInactive, true, mbyoProtection);
            }
        }
    }

    /**
     * Runs the per-inventory delete for each wearer inventory linked to the PLPC, each time with
     * the same inactive date.
     */
    public void deleteMBYOforPLPC(ProductListPerCustomer productListPerCustomer, Date dateInactive) throws ServerArchipelException {
        List<Long> wInvIds = pdWearerInventory.getWearerInventoriesForPLPC(productListPerCustomer.getID());
        for (Long wInvID : wInvIds) {
            deleteAllMBYOforWinv(wInvID, dateInactive);
        }
    }

    /**
     * Moves the records of every linked wearer inventory from the old date to the new one in bulk,
     * with a single protection flag for all of them. This differs from updateAllMBYOforWinv, which
     * resolves a PLPC per item.
     */
    public void updateMBYOforPLPC(ProductListPerCustomer productListPerCustomer, Date oldDateInactive, Date newDateInactive, boolean mbyoProtection) throws ServerArchipelException {
        List<Long> wInvIds = pdWearerInventory.getWearerInventoriesForPLPC(productListPerCustomer.getID());
        for (Long wInvID : wInvIds) {
            pdUniqueItemMBYO.updateAllMBYOforWinv(wInvID, oldDateInactive, newDateInactive, mbyoProtection);
            pdNonUniqueItemMBYO.updateAllMBYOforWinv(wInvID, oldDateInactive, newDateInactive, mbyoProtection);
        }
    }

    /**
     * Charges the unique items selected for decrease from now under the given PLPC and returns how
     * many records were created. plpc must not be null, since its customer id is read first.
     */
    public int createMBYOPerWinvBasedOnDecreaseSelection(WearerInventory wi, Boolean forFree, ProductListPerCustomer plpc) throws ServerArchipelException {
        List<UniqueItemNonPool> uniqueItemList = pdWearerInventory.getAllInventoriesForDecreaseWithMBYO(wi, null, forFree);
        Date currentdate = new Date(System.currentTimeMillis());
        return createMBYORecordsForUniques(uniqueItemList, plpc.getCustomerID(), currentdate, plpc, false);//default MBYOProtection is false
    }

    public void createMBYOPerWinvNonUniqueBasedOnDecreaseSelection(long wInvID, int qty, long customerID, ProductListPerCustomer plpc) throws ServerArchipelException {
        List<NonUniqueItem> nuiList = pdNonUniqueItem.getAllNonUniqueItemsPerWearerInvForMBYO(wInvID);
        // Keeps the first qty items in list order. A qty larger than the list keeps every item,
        // and a negative qty makes limit throw IllegalArgumentException.
        nuiList = nuiList.stream().limit(qty).collect(Collectors.toList());
        Date currentdate = new Date(System.currentTimeMillis());
        createMBYORecordsForNonUniques(nuiList, customerID, currentdate, plpc, false);
    }

    /**
     * Chooses the work from the old and new inactive dates, with the max date meaning not
     * inactive. An old max date means create, a new max date means delete, and two real dates mean
     * update and then create. Type 1 works on a single non-garment record per PLPC, and type 2
     * works on item records of each linked wearer inventory.
     */
    public void processingForPLPC(ProductListPerCustomer productListPerCustomer, Date oldDateInactive) throws ServerArchipelException {
        // Only types 1 and 2 lead to any change; every other value does nothing in all three
        // branches.
        int typeOfMerchandise = pdProductListPerCustomer.getTypeOfMerchandiseFromPLPC(productListPerCustomer.getID());
        if (ABSServerUtils.isABSMaxDate(oldDateInactive)) {
            // Uses the attached protection's percentage when present and otherwise queries it by
            // PLPC id.
            double mbyoPercentage = productListPerCustomer.getPlpcBudgetProtection() != null ? productListPerCustomer.getPlpcBudgetProtection().getMBYOPercentage() : pdPLPCBudgetProtection.getMBYOPercentage(productListPerCustomer.getID());
            if (typeOfMerchandise == 1) {
                // Type 1 creates its record only when the PLPC qualifies and isCOG is false for
                // it. The quantity starts at 0 and the charge date is the PLPC's new inactive
                // date.
                if (productListPerCustomer.getAllowReturnToStock() == 4 && !pdRentalQuantityAdjustment.isCOG(productListPerCustomer.getID())) {
                    NonGarmentMBYO nonGarmentMBYO = new NonGarmentMBYO();
                    nonGarmentMBYO.setPlpcID(productListPerCustomer.getID());
                    nonGarmentMBYO.setQuantity(0);
                    nonGarmentMBYO.setChargeAfterDate(productListPerCustomer.getDateInactive());
                    nonGarmentMBYO.setMBYOProtection(mbyoPercentage > 0);
                    pdNonGarmentMBYO.create(nonGarmentMBYO);
                }
            } else if (typeOfMerchandise == 2) {
                createMBYORecordsPerPLPC(productListPerCustomer, mbyoPercentage > 0);
            }
        } else if (ABSServerUtils.isABSMaxDate(productListPerCustomer.getDateInactive())) {
            if (typeOfMerchandise == 1) {
                pdNonGarmentMBYO.removeForPLPC(productListPerCustomer.getID(), oldDateInactive);    
            } else if (typeOfMerchandise == 2) {
                deleteMBYOforPLPC(productListPerCustomer, oldDateInactive);
            }
        } else {
            double mbyoPercentage = productListPerCustomer.getPlpcBudgetProtection() != null ? productListPerCustomer.getPlpcBudgetProtection().getMBYOPercentage() : pdPLPCBudgetProtection.getMBYOPercentage(productListPerCustomer.getID());
            if (typeOfMerchandise == 1) {
                pdNonGarmentMBYO.updateForPLPC(productListPerCustomer.getID(), oldDateInactive, productListPerCustomer.getDateInactive(), mbyoPercentage > 0);
            } else if (typeOfMerchandise == 2) {
                // Existing records are moved to the new date first. Creation then adds records for
                // items that had none, and items that already have one only log a duplicate.
                updateMBYOforPLPC(productListPerCustomer, oldDateInactive, productListPerCustomer.getDateInactive(), mbyoPercentage > 0);
                createMBYORecordsPerPLPC(productListPerCustomer, mbyoPercentage > 0);
            }
        }
    }

    /**
     * The customer id is read through the wearer employment, wearer and customer chain, so all of
     * them must be loaded on the inventory.
     */
    public void processingForWI(WearerInventory wearerInventory, Date oldDateInactive) throws ServerArchipelException {
        if (ABSServerUtils.isABSMaxDate(oldDateInactive)) {
            //no MBYO records exist, add new as needed
            createMBYOPerWinv(wearerInventory.getWearerEmployment().getWearer().getCustomer().getID(), wearerInventory.getID(), wearerInventory.getDateInActive(), null, false);
        } else if (ABSServerUtils.isABSMaxDate(wearerInventory.getDateInActive())) {
            //inventory is no longer set inactive, remove its MBYO records
            deleteAllMBYOforWinv(wearerInventory.getID(), oldDateInactive);
        } else {
            //date has changed, so update the existing MBYO records and create new ones where needed
            updateAllMBYOforWinv(wearerInventory.getID(), wearerInventory.getWearerEmployment().getWearer().getCustomer().getID(), oldDateInactive, wearerInventory.getDateInActive());
            createMBYOPerWinv(wearerInventory.getWearerEmployment().getWearer().getCustomer().getID(), wearerInventory.getID(), wearerInventory.getDateInActive(), null, false);

        }
    }

    /**
     * Changes only the start date: the old date is null and both flags are false.
     */
    public void updateUniqueMBYOStartDate(long uniqueItemID, Date startDate) throws ServerArchipelException {
        pdUniqueItemMBYO.updateMBYO(uniqueItemID, null, startDate, false, false);
    }

    public void updateNonUniqueMBYOStartDate(long nonUniqueItemID, Date startDate) throws ServerArchipelException {
        pdNonUniqueItemMBYO.updateMBYO(nonUniqueItemID, null, startDate, false, false);
    }
	
	/**
	 * True when the application server has the budget protection module. findPLPC uses it to
	 * decide whether to load MBYO percentages.
	 */
	private boolean hasBudgetProtection(){
		return AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
	}

    /**
     * A replacement record is only made when the customer uses the merchandise buyout charge and
     * the wearer inventory's PLPC, looked up at today's date, qualifies. The record is charged
     * from the flag's start date rather than today, and it keeps the reason code.
     */
    public void createUniqueMBYOForReplacement(long customerID, WearerInventory wi, UniqueItemNonPool uinp, UniqueItemFlag uif, ReasonCode reasonCode) throws ServerArchipelException {
        if (isCustomerUsingMerchandiseBuyoutCharge(customerID)) {
            ProductListPerCustomer plpc = findPLPC(customerID, new Date(System.currentTimeMillis()), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
            if (plpc != null && plpc.getAllowReturnToStock() == 4) {
                boolean mbyoProtection = plpc.getPlpcBudgetProtection() != null ? plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0 : false;
                createUniqueItemMBYO(customerID, uif.getStartDate(), uinp, mbyoProtection, reasonCode);
            }   
        }
    }
    
    /**
     * Works like the unique version, charging from the item's flag start date and storing the
     * reason code.
     */
    public void createNonUniqueMBYOForReplacement(long customerID, WearerInventory wi, NonUniqueItem nui, ReasonCode reasonCode) throws ServerArchipelException {
        if (isCustomerUsingMerchandiseBuyoutCharge(customerID)) {
            ProductListPerCustomer plpc = findPLPC(customerID, new Date(System.currentTimeMillis()), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
            if (plpc != null && plpc.getAllowReturnToStock() == 4) {
                boolean mbyoProtection = plpc.getPlpcBudgetProtection() != null ? plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0 : false;
                createNonUniqueItemMBYO(customerID, nui.getFlagStartDate(), nui, mbyoProtection, reasonCode);
            }
        }
    }
    
    /**
     * Runs the same checks as the replacement paths without writing anything. Returns false when
     * the customer setting is off or no PLPC with value 4 exists today.
     */
    public boolean wearerInventoryUsesMBYO(long customerID, WearerInventory wi) throws ServerArchipelException {
        boolean result = false;
        if (isCustomerUsingMerchandiseBuyoutCharge(customerID)) {
            ProductListPerCustomer plpc = findPLPC(customerID, new Date(System.currentTimeMillis()), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
            result = plpc != null && plpc.getAllowReturnToStock() == 4;
        }
        return result;
    }
    
    /**
     * A failed lookup goes to ExceptionHandler and counts as not using the charge, so callers skip
     * MBYO work instead of failing.
     */
    private boolean isCustomerUsingMerchandiseBuyoutCharge(long customerID) {
        boolean customerUsesMBYO = false;
        try {
            customerUsesMBYO = pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(customerID);
        } catch (ServerArchipelException e) {
            ExceptionHandler.handle(e);
        }
        return customerUsesMBYO;
    }

	/**
	 * Charges up to quantityToDecrease items, unique items first and non-unique items for the
	 * remainder. A null date means now. Example: decreasing by 5 with 3 unique records created
	 * asks for 2 non-unique items. Only created records count, so duplicates and non-qualifying
	 * unique items push the remainder onto non-unique items.
	 */
	public void createMBYOForWearerInventoryDecrease(long customerID, long wearerInventoryID, Date date, int quantityToDecrease) throws ServerArchipelException {
		List<UniqueItemNonPool> uniqueItems = pdUniqueItem
				.getAllUniqueItemsPerWearerInvForDecrease(wearerInventoryID, quantityToDecrease);
		int qtyDecreasedForUniqueItems = createMBYORecordsForUniques(uniqueItems, customerID, date, null, false);
		List<NonUniqueItem> nonUniqueItems = pdNonUniqueItem.getAllNonUniqueItemsPerWearerInv(wearerInventoryID,
				quantityToDecrease - qtyDecreasedForUniqueItems);
		createMBYORecordsForNonUniques(nonUniqueItems, customerID, date, null, false);
	}
}
