/*
 * Turns a scanned smart barcode into a new non-pool unique item for route returns, using the
 * route, locker and product sort group data encoded in the id code. The customer comes from the
 * route number, sort sequence and route day; then wearer employment, wearer inventory product and
 * size are narrowed in that order. Each selection method either takes the single match and calls
 * the next step, or stores the candidates and the pending step on the RouteReturnsPO and returns.
 * Once the size is fixed, the buyout check runs and the subclass's processNewSmartBarcodeForScan
 * completes the scan. The fill and create methods put default values on the new item and its fixed
 * info.
 */
package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDProductSortGroup;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SmartBarcodeUtils;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

public abstract class SmartBarcodesProcedures implements MethodObject {

    /**
     * Captured once when the instance is built; field initializers run in textual order, so this
     * must stay above res, which reads its language.
     */
    protected Session session = AppServer.getCurrentSession();
    private ABSResourceBundle res = ABSResourceBundle.getBundle("WebClient_RouteReturns_Res", ABSStringUtils.getLocale(this.session.getCurrentLanguage().getCode()));

    /**
     * Set in initialize; tells checkForMBYO whether the merchandise buyout module is on at all.
     */
    private boolean hasMERCHANDISEBUYOUTCHARGE;
    /**
     * Reason code code read from the plant setting; resolved lazily by
     * getReasonCodeForCreateSmartBarcode, so a missing setting only fails when fixed info is
     * created.
     */
    private String ssREASONCODEFORCREATESBC;
    private UniqueItemLoadService uniqueItemLoadService;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDRoute pdRoute;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWearerInventory pdWearerInventory;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDCustomer pdCustomer;
    private IPDProduct pdProduct;
    private IPDReasonCode pdReasonCode;
    private IPDProductSortGroup pdProductSortGroup;
    private IPDCustomerExtraInfo pdCustomerExtraInfo;
    private IPDQualityGrade pdQualityGrade;


    public SmartBarcodesProcedures() throws ServerArchipelException {
    }

    /**
     * Runs after construction, so the module flag and the plant setting are read once per instance
     * and reused by every later call.
     */
    @PostConstruct
    public void initialize() throws ServerArchipelException {
        this.hasMERCHANDISEBUYOUTCHARGE = AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE);
        this.ssREASONCODEFORCREATESBC = AppServer.getInstance().
                getStringSettingValue(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                "REASONCODEFORCREATESBC");
    }

    /**
     * Throws with the id code in the message when the current business unit has no matching unique
     * id configuration; returns quietly otherwise.
     */
    public void checkUniqueIdConfiguration(String idCode) throws ServerArchipelException {
        if (pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(this.session.getCurrentBusinessUnit().getID(), 1,
                idCode) == null) {
            throw new ServerArchipelException(MessageFormat.format(this.res.getString("msgInvalidIdCode"), idCode));
        }
    }

    /**
     * Non-positive ids (e.g. 0 or -1) return null without a lookup, so callers must handle null.
     */
    public UniqueItem loadUniqueItemForScan(long itemID) throws ServerArchipelException {
        if (itemID > 0) {
            return this.uniqueItemLoadService.getUniqueItem(itemID);
        }
        return null;
    }

    /**
     * Returns -1 when no route matches, the ID of the single match, or throws when more than one
     * remains. distinct() relies on DTONumber equality to collapse identical rows. Example: three
     * rows where two fail the route-day check leave one, whose ID is returned.
     */
    public long getCustomerForSmartBarcode(String idCode) throws ServerArchipelException {
        List<DTONumber> possibleRoutesAndCustomers = this.pdRoute.getRouteInfoForRouteNumberAndSortSequence(SmartBarcodeUtils.getRouteNumber(idCode),
                SmartBarcodeUtils.getSortSequence(idCode));
        List<DTONumber> foundRoutesAndCustomers = possibleRoutesAndCustomers.stream().
                filter(dto -> SmartBarcodeUtils.validateRouteDay(idCode, dto.getNumber())).distinct().
                collect(Collectors.toList());
        long customerId = -1;
        if (foundRoutesAndCustomers.size() == 1) {
            customerId = foundRoutesAndCustomers.get(0).getID();
        } else if (foundRoutesAndCustomers.size() > 1) {
            throw new ServerArchipelException(this.res.getString("msgMultipleCustomersFound"));
        }
        return customerId;
    }

    /**
     * Only acts when the module is on and the item either has a finishing method or is still new
     * (ID <= 0). It returns early for customers not using the buyout charge, and otherwise throws
     * when the customer's product list entry has allowReturnToStock 4.
     */
    public void checkForMBYO(RouteReturnsPO routeReturnsPO) throws ServerArchipelException {
        UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();
        if (this.hasMERCHANDISEBUYOUTCHARGE && (ui.getFinishingMethod() != null || ui.getID() <= 0)) {

            // Items without a customer use the customer resolved for the smart barcode on the PO.
            long customerId = ui.getCustomer() != null ? ui.getCustomer().getID() :
                    routeReturnsPO.getCustomerIdForSmartBarcode();

            if (!this.pdCustomerExtraInfo.isCustomerUsingMerchandiseBuyoutCharge(customerId)) {
                return;
            }

            // New items may lack size or finishing method; filling them first keeps the lookup
            // below from failing on a null reference.
            if (ui.getID() <= 0) {
                fillSizeAndFinishingMethod(ui);
            }

            java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
            ProductListPerCustomer plpc = this.pdProductListPerCustomer.getProductListPerCustomerBasicInfo(today,
                    customerId, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID(), true);
            // No entry for the exact size falls back to the size star entry for the same product
            // and finishing method.
            if (plpc == null) {
                long sizeStarID = this.pdSizeDefinition.getSizeStarID();
                plpc = this.pdProductListPerCustomer.getProductListPerCustomerBasicInfo(today,
                        customerId, ui.getProduct().getID(), sizeStarID, ui.getFinishingMethod().getID(), true);
            }
            if ((plpc != null) && plpc.getAllowReturnToStock() == 4) {
                throw new ServerArchipelException(this.res.getString("msgMBYO"));
            }
        }
    }


    /**
     * Gives a new item its defaults: the next id code sequence for its primary id in the current
     * business unit, status and stay looked up from fixed codes, not customer-owned, pool item 2
     * and start rent 0.
     */
    public void fillUniqueItemNonPool(UniqueItemNonPool uinp) throws ServerArchipelException {
        java.sql.Timestamp nowTS = new java.sql.Timestamp(System.currentTimeMillis());

        uinp.setIdCodeSequenceNumber(this.pdUniqueItemNonPool.getNextIdCodeSequenceNumber(uinp.getPrimaryID(),
                this.session.getCurrentBusinessUnit().getID()));
        // The same timestamp is used for both change dates, so they are always equal on a new
        // item.
        uinp.setStatusChangeDate(nowTS);
        uinp.setStayChangeDate(nowTS);
        uinp.setCustomerOwned(false);
        uinp.setBusinessUnit(this.session.getCurrentBusinessUnit());
        uinp.setStatus(new Status(AppServer.getInstance().getStatusID("UI",
                "70",
                this.session.getLocale())));
        uinp.setStay(new Stay(AppServer.getInstance().getStayID(1,
                45,
                this.session.getLocale())));

        // Needs the wearer inventory set on the item whenever size or finishing method is still
        // missing.
        fillSizeAndFinishingMethod(uinp);

        uinp.setPoolItem(2);
        uinp.setStartRentFrom(0);
        // Copies the sequence number assigned at the top, so this line must stay after that
        // assignment.
        uinp.setGarmentSequenceNumber(uinp.getIdCodeSequenceNumber());
    }

    /**
     * With no size, loads product, size and finishing method ids into the wearer inventory and
     * copies size and finishing method; with a size but no finishing method, loads and copies only
     * the latter. With both set, nothing changes.
     */
    private void fillSizeAndFinishingMethod(UniqueItemNonPool uinp) throws ServerArchipelException {
        if (uinp.getSizeDefinition() == null) {
            this.pdWearerInventory.loadProdSizeFmIDs(uinp.getWearerInventory());
            uinp.setSizeDefinition(uinp.getWearerInventory().getSizeDefinition());
            uinp.setFinishingMethod(uinp.getWearerInventory().getFinishingMethod());
        } else if (uinp.getFinishingMethod() == null) {
            this.pdWearerInventory.loadFmID(uinp.getWearerInventory());
            uinp.setFinishingMethod(uinp.getWearerInventory().getFinishingMethod());
        }
    }

    /**
     * Locker number and product sort group come from the id code. No employment throws with the
     * locker and the group description; one is set on the item and the chain continues; several
     * are left as a selection list with the matching step.
     */
    public RouteReturnsPO selectWearerEmployment(
            RouteReturnsPO routeReturnsPO, long customerID, long routeControlId, java.sql.Date routeDate) throws ServerArchipelException {
        UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();

        String idCode = ui.getPrimaryID();
        String lockerNumber = SmartBarcodeUtils.getLockerNumber(idCode);
        String productSortGroupCode = SmartBarcodeUtils.getProductSortGroupCode(idCode);

        List<DTOCodeDouble> wearerEmployments = this.pdWearerEmployment.
                getWearerEmploymentsForLockerAndProductSortGroup(customerID,
                        lockerNumber, productSortGroupCode, routeDate);

        if (ABSSystemUtils.isEmpty(wearerEmployments)) {
            throw new ServerArchipelException(MessageFormat.format(this.res.getString("msgWearerNotFound"),
                    lockerNumber, this.pdProductSortGroup.getDescriptionByCode(productSortGroupCode)));
        }

        if (wearerEmployments.size() == 1) {
            ui.setWearerEmployment(new WearerEmployment(wearerEmployments.get(0).getID()));
            // The returned PO may carry a later pending step or, if every level had one match, a
            // cleared step.
            routeReturnsPO = selectWearerInventoryProduct(routeReturnsPO, routeControlId, routeDate);
        } else {
            routeReturnsPO.setSelectionList(wearerEmployments);
            routeReturnsPO.setCurrentSelectionStep(SmartBarcodeUtils.SelectionSteps.SELECT_WEARER_EMPLOYMENT);
        }

        return routeReturnsPO;
    }

    public RouteReturnsPO selectWearerInventoryProduct(
            RouteReturnsPO routeReturnsPO, long routeControlId, java.sql.Date routeDate) throws ServerArchipelException {
        UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();
        List<DTOCodeDouble> wearerInventoryProducts = this.pdWearerInventory.getWearerInventoryProductsForProductSortGroup(
                ui.getWearerEmployment().getID(), SmartBarcodeUtils.getProductSortGroupCode(ui.getPrimaryID()),
                routeDate);
        // The wearer is attached before the empty check, so it stays on the PO even when the
        // exception below is thrown.
        Wearer w = this.pdWearerEmployment.loadWearerAndEmployments(ui.getWearerEmployment().getID());
        routeReturnsPO.getUniqueItemNonPool().getWearerEmployment().setWearer(w);
        if (ABSSystemUtils.isEmpty(wearerInventoryProducts)) {
            throw new ServerArchipelException(this.res.getString("msgWearerInventoryNotFound"));
        }

        if (wearerInventoryProducts.size() == 1) {
            ui.setProduct(new Product(wearerInventoryProducts.get(0).getID()));
            routeReturnsPO = selectWearerInventorySizeAndProcessSmartBarcode(
                    routeReturnsPO,routeControlId,routeDate);
        } else {
            routeReturnsPO.setSelectionList(wearerInventoryProducts);
            routeReturnsPO.setCurrentSelectionStep(SmartBarcodeUtils.SelectionSteps.SELECT_WEARER_INVENTORY_PRODUCT);
        }

        return routeReturnsPO;
    }

    /**
     * Final selection level: a single size triggers the buyout check and then the subclass
     * processing; several sizes are left as a selection list.
     */
    public RouteReturnsPO selectWearerInventorySizeAndProcessSmartBarcode(
            RouteReturnsPO routeReturnsPO, long routeControlId, java.sql.Date routeDate) throws ServerArchipelException {
        UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();
        List<DTOCodeDouble> wearerInventories = this.pdWearerInventory.getWearerInventorySizesForProduct(
                ui.getWearerEmployment().getID(), ui.getProduct().getID(), routeDate);
        if (ABSSystemUtils.isEmpty(wearerInventories)) {
            throw new ServerArchipelException(this.res.getString("msgWearerInventoryNotFound"));
        }

        if (wearerInventories.size() == 1) {
            ui.setWearerInventory(new WearerInventory(wearerInventories.get(0).getID()));
            // The size definition id travels as the DTO's second number and is truncated to long,
            // e.g. 12.0 becomes 12.
            ui.setSizeDefinition(new SizeDefinition((long) wearerInventories.get(0).getNumber2()));
            // Runs before processing so a blocked buyout item throws before anything is processed.
            checkForMBYO(routeReturnsPO);
            processNewSmartBarcodeForScan(routeReturnsPO, routeControlId);
            // Cleared only after processing succeeds; on an exception the previous list and step
            // stay on the PO.
            routeReturnsPO.setSelectionList(null);
            routeReturnsPO.setCurrentSelectionStep(null);
        } else {
            routeReturnsPO.setSelectionList(wearerInventories);
            routeReturnsPO.setCurrentSelectionStep(SmartBarcodeUtils.SelectionSteps.SELECT_WEARER_INVENTORY_SIZE);
        }

        return routeReturnsPO;
    }

    /**
     * Called only once wearer employment, product, wearer inventory and size are all set on the
     * item.
     */
    public abstract void processNewSmartBarcodeForScan(
            RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException;

    /**
     * Needs product and wearer employment set on the item: supplier comes from the product,
     * currency from the wearer employment. Issue count starts at 1, prices at 0, end date at the
     * maximum date.
     */
    public UniqueItemFixedInfo createUniqueItemFixedInfo(UniqueItemNonPool uinp) throws ServerArchipelException {
        UniqueItemFixedInfo uifi = new UniqueItemFixedInfo();

        // Purchase, first issue and last issue dates each read the clock separately, so they can
        // differ if a call crosses midnight.
        uifi.setPurchaseDate(new java.sql.Date(System.currentTimeMillis()));
        uifi.setEndDateFullRent(ABSDateUtils.getABSMaxDate());
        uifi.setSupplier(new Supplier(this.pdProduct.getSupplierID(uinp.getProduct().getID())));
        uifi.setCurrency(new Currency(this.pdCustomer.getCustomerCurrencyByWearerEmployment(uinp.getWearerEmployment().getID())));
        uifi.setReasonCode(getReasonCodeForCreateSmartBarcode());
        uifi.setHistReplacementPriceFirstUse(0.0);
        uifi.setHistReplacementPriceLastUse(0.0);
        uifi.setFirstIssueDate(new java.sql.Date(System.currentTimeMillis()));
        uifi.setLastIssueDate(new java.sql.Date(System.currentTimeMillis()));
        uifi.setQualityGrade(new QualityGrade(this.pdQualityGrade.getDefaultQualityGradeID()));
        uifi.setNumberOfIssues(1);
        return uifi;
    }

    /**
     * Throws when the configured code does not resolve to a reason code.
     */
    private ReasonCode getReasonCodeForCreateSmartBarcode() throws ServerArchipelException {
        ReasonCode reasonCode = this.pdReasonCode.getReasonCodeForCode(this.ssREASONCODEFORCREATESBC);
        if (reasonCode == null) {
            throw new ServerArchipelException(this.res.getString("msgSSforReasonCodeNotSet"));
        }
        return reasonCode;
    }


}
