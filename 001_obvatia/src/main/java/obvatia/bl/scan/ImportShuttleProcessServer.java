/*
 * Turns one imported shuttle line into a stock or order transaction for a business unit. The
 * public entry point loads the business unit and its plant into the plant field. It then parses
 * fixed field positions of the line and rejects a bad order type, owner flag, product, size,
 * quantity or state by throwing ImportShuttleProcessException with a localized message. The order
 * type selects one of five routines: receive against a purchase order, issue against a work order,
 * receive into stock without an order, stock correction, or rag from stock. Just before each
 * routine runs, the settings it reads are loaded from the plant into instance fields. Every
 * routine returns a two-slot list holding a warning message (or null) and the queue returned by
 * the service call (or null).
 */
package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDRagReason;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Server Remote Process to process an imported Shuttle String.
 */
@Service
@Scope("prototype")
public class ImportShuttleProcessServer implements MethodObject {

    /**
     * Resource bundle that supplies the text of every warning and error this class produces, so a
     * missing key affects the messages callers show.
     */
    private ABSResourceBundle res;

    private static final String SPACE = " ";

    /**
     * Session captured when the object is constructed. Its workstation decides whether a label
     * printer is defined, and its language picks the status descriptions used in error texts.
     */
    private Session session;

    /**
     * Service that performs the final issue calls, both the work-order issue and the sales issue.
     */
    private ScanService scanService;

    private HelperService helperService;

    private StockRoomService stockRoomService;

    private GarmentService garmentService;

    /**
     * Price helper created in the constructor. determinePLPC uses it to fill price type 3 for
     * customer product lists whose billing method is 5; if construction failed it stays null and
     * that lookup fails inside determinePLPC's catch.
     */
    private IPricesPDHelper pdPrices;

    private IPDCustomer pdCustomer;

    private IPDWorkOrder pdWorkOrder;

    private IPDReasonCode pdReasonCode;

    private IPDBusinessUnit pdBusinessUnit;

    private IPDPlant pdPlant;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDQualityGrade pdQualityGrade;

    private IPDLabelPrinter pdLabelPrinter;

    private IPDLabelLayout pdLabelLayout;

    private IPDStockReservationPerGrade pdStockReservationPerGrade;

    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;

    private IPDResidualValueScheme pdResidualValueScheme;

    private IPDStockRoomLocation pdStockRoomLocation;

    private IPDProductSize pdProductSize;

    private IPDStockRoom pdStockRoom;

    private IPDProduct pdProduct;

    private IPDRagReason pdRagReason;

    private IPDStockQuantity pdStockQuantity;

    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;

    /**
     * Plant of the business unit of the current line, set by parseAndProcessShuttleImportLine.
     * Every readSysSettings method reads its settings for this plant, so it must be set before any
     * of them runs.
     */
    private Plant plant;

    // system settings
    private boolean scanByRouteSysSetting;

    /**
     * Read from STOCKROOMDELIVERY for issues. Its inverse is passed as outscanDelivery, so true
     * here means items are not out-scanned on issue.
     */
    private boolean stockDeliverySysSetting;

    /**
     * Read from DEFAULTSTARTRENT, with 1 as the fallback when the read fails. It is passed as
     * startRentFrom, chooses the rent start date in getDefaultStartDateRent, and values 2 and 3
     * keep the full-rent end date at its maximum.
     */
    private int defaultStartRentSysSetting;

    /**
     * Read from DETERMINESTARTRENT, with 0 as the fallback. Any non-zero value lets the work
     * order's own start-rent date be used in getDefaultStartDateRent.
     */
    private int determineStartRentSysSetting;

    private boolean isSTARTRENT1TODAYaSysSetting;

    private boolean isSTARTRENT2ATDELIVERYaSysSetting;

    private boolean isSTARTRENT3INUSEaSysSetting;

    /**
     * Read from PRINTLABELRECEIVEONSTOCK for both receive paths. A receive label layout is looked
     * up only when the value is 1 or 2.
     */
    private int printLabelsReceiveOnStockSysSetting;

    /**
     * True when the plant has the TRANSFERSTOCK module. Combined with purchase order type 1, it
     * makes the purchase-order receipt update transfer stock.
     */
    private boolean hasTransferStockModule;

    /**
     * Read from STORENONUNIQUEPERLOCATION for corrections and ragging. When true, the correction
     * compares against the quantity summed over locations, and the rag lookup and rag call receive
     * the flag.
     */
    private boolean storeNonUniqueLocSysSetting;

    /**
     * Date fixed when the object is constructed. Issues use it as the delivery date, flag start
     * date, route-stop check date and product-list date, so a long-lived instance keeps its
     * construction date.
     */
    private Date currentDate;

    private Logger logger;

    /**
     * Line separator used only to break up the multi-line log messages.
     */
    private static final String CRLF = "\r\n";

    /**
     * Captures session, date, logger and bundle. The price helper is created inside the try, and
     * the logger level is raised to INFO only after it, so a failure there is only logged and
     * leaves the logger at its configured level, which can silence the isInfoEnabled-guarded
     * messages.
     */
    public ImportShuttleProcessServer() {
        session = AppServer.getCurrentSession();
        currentDate = new Date(System.currentTimeMillis());
        logger = Logger.getLogger(getClass());
        res = ABSResourceBundle.getBundle("ImportShuttleProcess_Res");
        try {
            pdPrices = new PricesPDHelper();
            logger.setLevel(Level.INFO);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Loads the single setting used by stock corrections and ragging. A failed read is only
     * logged, so the flag keeps its previous value, which is false on a new instance.
     */
    private void readSysSettingsForStockCorrection() {
        try {
            this.storeNonUniqueLocSysSetting = AppServer.getInstance()
                    .getBooleanSettingValue(this.plant, "STORENONUNIQUEPERLOCATION");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res
                    .getString("msgErrSystemSetting")
                    + " STORENONUNIQUEPERLOCATION.");
        }
        if (logger.isInfoEnabled()) {
            logger.info("storeNonUniqueLocSysSetting="
                    + this.storeNonUniqueLocSysSetting);
        }
    }

    /**
     * Ragging needs the same per-location setting as corrections, so it reuses that reader.
     */
    private void readSysSettingsForRagFromStock() {
        readSysSettingsForStockCorrection();
    }

    /**
     * Loads the label-print setting for receipts without a purchase order. On failure the int
     * keeps its previous value, 0 on a new instance, and 0 means no label layout is fetched.
     */
    private void readSysSettingsForReceiveItemsInStock() {
        try {
            this.printLabelsReceiveOnStockSysSetting = AppServer.getInstance()
                    .getIntSettingValue(this.plant, "PRINTLABELRECEIVEONSTOCK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res
                    .getString("msgErrSystemSetting")
                    + " PRINTLABELRECEIVEONSTOCK.");
        }
        if (logger.isInfoEnabled()) {
            logger.info("printLabelsReceiveOnStockSysSetting="
                    + this.printLabelsReceiveOnStockSysSetting);
        }
    }

    /**
     * Loads the settings for purchase-order receipts. The module check sits outside any try, so an
     * exception from it propagates to the caller instead of being logged. It also requires plant
     * to be non-null.
     */
    private void readSysSettingsForReceiveFromPO() {
        try {
            this.printLabelsReceiveOnStockSysSetting = AppServer.getInstance()
                    .getIntSettingValue(this.plant, "PRINTLABELRECEIVEONSTOCK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res
                    .getString("msgErrSystemSetting")
                    + " PRINTLABELRECEIVEONSTOCK.");
        }
        hasTransferStockModule = AppServer.getInstance().hasModuleForPlant(
                this.plant.getCode(), ABSModules.TRANSFERSTOCK);
        if (logger.isInfoEnabled()) {
            logger.info("printLabelsReceiveOnStockSysSetting="
                    + this.printLabelsReceiveOnStockSysSetting
                    + ", hasTransferStockModule=" + hasTransferStockModule);
        }
    }

    /**
     * Loads the issue settings. Each read has its own fallback, so one failing setting does not
     * block the others: SCANBYROUTE and STOCKROOMDELIVERY fall back to false, DEFAULTSTARTRENT to
     * 1 and DETERMINESTARTRENT to 0.
     */
    private void readSysSettingsForIssue() {
        try {
            this.scanByRouteSysSetting = AppServer.getInstance()
                    .getBooleanSettingValue(this.plant, "SCANBYROUTE");
        } catch (Exception ex) {
            this.scanByRouteSysSetting = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, res
                    .getString("msgErrSystemSetting")
                    + " SCANBYROUTE.");
        }
        try {
            this.stockDeliverySysSetting = AppServer.getInstance()
                    .getBooleanSettingValue(this.plant, "STOCKROOMDELIVERY");
        } catch (Exception ex) {
            this.stockDeliverySysSetting = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, res
                    .getString("msgErrSystemSetting")
                    + " STOCKROOMDELIVERY.");
        }
        try {
            this.defaultStartRentSysSetting = AppServer.getInstance()
                    .getIntSettingValue(this.plant, "DEFAULTSTARTRENT");
        } catch (Exception ex) {
            this.defaultStartRentSysSetting = 1;
            ExceptionHandlerServer.handleWithLogOnly(ex, res
                    .getString("msgErrSystemSetting")
                    + " DEFAULTSTARTRENT.");
        }
        // The three start-rent flags share one try, so a failure on the first leaves the other two
        // at their previous values, and no fallback is assigned.
        try {
            isSTARTRENT1TODAYaSysSetting = AppServer.getInstance()
                    .getBooleanSettingValue(this.plant, "STARTRENT1TODAY");
            isSTARTRENT2ATDELIVERYaSysSetting = AppServer.getInstance()
                    .getBooleanSettingValue(this.plant, "STARTRENT2ATDELIVERY");
            isSTARTRENT3INUSEaSysSetting = AppServer.getInstance()
                    .getBooleanSettingValue(this.plant, "STARTRENT3INUSE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        try {
            this.determineStartRentSysSetting = AppServer.getInstance()
                    .getIntSettingValue(this.plant, "DETERMINESTARTRENT");
        } catch (Exception e) {
            this.determineStartRentSysSetting = 0;
            ExceptionHandlerServer.handleWithLogOnly(e, res
                    .getString("msgErrSystemSetting")
                    + " DETERMINESTARTRENT.");
        }

        if (logger.isInfoEnabled()) {
            logger.info("scanByRouteSysSetting=" + scanByRouteSysSetting
                    + ", stockDeliverySysSetting=" + stockDeliverySysSetting
                    + ", defaultStartRentSysSetting="
                    + defaultStartRentSysSetting
                    + ", isSTARTRENT1TODAYaSysSetting="
                    + isSTARTRENT1TODAYaSysSetting
                    + ", isSTARTRENT2ATDELIVERYaSysSetting="
                    + isSTARTRENT2ATDELIVERYaSysSetting
                    + ", isSTARTRENT3INUSEaSysSetting="
                    + isSTARTRENT3INUSEaSysSetting
                    + ", determineStartRentSysSetting="
                    + determineStartRentSysSetting);
        }
    }

    /**
     * Parses and processes one imported shuttle line for a business unit.
     * 
     * @param businessUnitID ID of BusinessUnit
     * @param importLine String to be imported in this BusinessUnit
     * @throws ServerArchipelException
     * @return ArrayList of the Result
     */
    public ArrayList parseAndProcessShuttleImportLine(long businessUnitID,
            String importLine) throws ServerArchipelException {
        // Loads the business unit and then its plant. This must happen before delegating, because
        // the settings readers called from the dispatcher read this.plant.
        BusinessUnit bu = new BusinessUnit(businessUnitID);
        pdBusinessUnit.loadInfo(bu);
        pdPlant.loadInfo(bu.getPlant());
        this.plant = bu.getPlant();

        if (logger.isInfoEnabled()) {
            logger.info("parseAndProcessShuttleImportLine for bu "
                    + bu.getCode() + " " + bu.getDescription() + " "
                    + bu.getID() + CRLF + "importLine===" + importLine
                    + "===");
        }
        // The business unit ID is passed on as is. Each routine uses it to find the stock room
        // with the highest priority, or to look up the order number.
        return parseAndProcessImportLine(businessUnitID, importLine);
    }

    /**
     * Validates in a fixed order: order type, owner flag, product, size, quantity, state, and
     * correction quantity. It throws on the first bad field, so later fields are never looked at.
     * For example, a line with an unknown order type is rejected even if its product code is also
     * invalid.
     */
    private ArrayList parseAndProcessImportLine(long businessUnitID,
            String importLine) throws ImportShuttleProcessException {
        String errMsg = null;
        String productCode = null;
        String description = null;
        String sizeCode = null;
        String row = null;
        String location = null;
        String remark = null;
        long custSupplierNr = 0;
        long departmentNr = 0;
        long wearerNr = 0;
        long orderNr = 0;
        int qty = 0;
        int orderType = 0;
        int correctionQty = 0;
        boolean laundryOwned = false;
        boolean gradeStateNew = false;

        String hlp = "";

        // order type
        hlp = ImportShuttleProcessServerUtils.extractField(13, importLine);
        // Field 13 must parse as an integer in {1,2,3,4,5,6,12}. A non-numeric value throws at
        // once with the invalid-character message. A number outside the set, such as 7, produces
        // msgUnknownOrderType followed by 7 and is thrown just below.
        try {
            orderType = (Integer.parseInt(hlp));
            if (orderType != 1
                    && orderType != 2
                    && orderType != 3
                    && orderType != 4
                    && orderType != 5
                    && orderType != 6
                    && orderType != 12) {
                errMsg = res.getString("msgUnknownOrderType") + orderType;
            }
        } catch (Exception e) {
            errMsg = res.getString("OrderType") + ": "
                    + res.getString("msgInvalidChar");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg, e);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        // This second throw covers only the unknown-number case; the parse failure has already
        // thrown from the catch with its own message.
        if (errMsg != null) {
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // laundry owned
        hlp = ImportShuttleProcessServerUtils.extractField(4, importLine);
        // The error text is built first and cleared only when the value is accepted, so both a
        // null field and an unexpected letter fall through to the throw. J and Y (in any case)
        // mean laundry owned and N means not; for example "y" gives true, while "X" fails with X
        // appended to the message.
        errMsg = res.getString("LaundryOwned") + ": "
                + res.getString("msgInvalidChar") + SPACE + hlp;
        if (hlp != null
                && ("J".equalsIgnoreCase(hlp) || "Y".equalsIgnoreCase(hlp) || "N"
                        .equalsIgnoreCase(hlp))) {
            laundryOwned = "J".equalsIgnoreCase(hlp)
                    || "Y".equalsIgnoreCase(hlp);
            errMsg = null;
        }
        if (errMsg != null) {
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // product code
        hlp = ImportShuttleProcessServerUtils.extractField(5, importLine);
        // Field 5 must be non-blank. A blank value is rejected before the lookup, and the trimmed
        // code is what gets looked up.
        if (hlp == null || "".equals(hlp.trim())) {
            errMsg = res.getString("msgInvalid") + SPACE
                    + res.getString("Product") + SPACE + res.getString("code");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        productCode = hlp.trim();
        // findProductByCode tries the product code and then the legacy product code. It returns a
        // Product that carries only its ID; the routines load further details later when they need
        // them.
        Product p = findProductByCode(productCode);
        if (p == null) {
            errMsg = res.getString("msgProductNotFound");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // size code
        hlp = ImportShuttleProcessServerUtils.extractField(7, importLine);
        // Field 7 holds the size code, checked the same way as the product code: blank fails here,
        // and an unknown code fails after the lookup.
        if (hlp == null || "".equals(hlp.trim())) {
            errMsg = res.getString("msgInvalid") + SPACE + res.getString("Size")
                    + SPACE + res.getString("code");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        sizeCode = hlp.trim();
        // The size is matched on the size code first and then the legacy size code. The
        // product-size pairing itself is checked later by each routine.
        SizeDefinition s = findSizeByCode(sizeCode);
        if (s == null) {
            errMsg = res.getString("msgSizeNotFound");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // quantity, not used for stock corrections
        if (orderType != 5
                && orderType != 6
                && orderType != 12) {
            // For order types 1 to 4, field 9 must parse as an integer. The error text is kept and
            // thrown just below so that the parse exception can be logged first.
            hlp = ImportShuttleProcessServerUtils.extractField(9, importLine);
            try {
                qty = Integer.parseInt(hlp);
            } catch (Exception e) {
                errMsg = res.getString("Quantity") + ": "
                        + res.getString("msgInvalidChar");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg, e);
                }
            }
            // errMsg can only be non-null here because of the parse failure above: every earlier
            // step either cleared it or threw.
            if (errMsg != null) {
                throw new ImportShuttleProcessException(errMsg);
            }

            // zero quantity not allowed for an issue
            if (qty == 0
                    && orderType == 4) {
                errMsg = res.getString("Quantity") + SPACE
                        + res.getString("isZero");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
        } else {
            // Correction types ignore field 9 and take their quantity from field 14 instead.
            qty = 0;
        }

        // state: new, used or good
        hlp = ImportShuttleProcessServerUtils.extractField(8, importLine);
        // Field 8 must be U, G or N in any case. Only N sets gradeStateNew; U and G both select a
        // used grade later on.
        errMsg = res.getString("State") + ": "
                + res.getString("msgInvalidChar") + SPACE + hlp;
        if (hlp != null
                && ("U".equalsIgnoreCase(hlp) || "G".equalsIgnoreCase(hlp) || "N"
                        .equalsIgnoreCase(hlp))) {
            gradeStateNew = "N".equalsIgnoreCase(hlp);
            errMsg = null;
        }
        if (errMsg != null) {
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // Corrections read the counted target quantity from field 14. The other types copy the
        // parsed quantity, so correctionQty always holds the quantity that applies to the order
        // type.
        if (orderType == 5
                || orderType == 6
                || orderType == 12) {
            hlp = ImportShuttleProcessServerUtils.extractField(14, importLine);
            try {
                correctionQty = Integer.parseInt(hlp);
            } catch (Exception e) {
                errMsg = res.getString("CorrectionQuantity") + ": "
                        + res.getString("msgInvalidChar");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg, e);
                }
            }
        } else {
            correctionQty = qty;
        }
        // Only the correction branch can set errMsg above, so this throws just for an unparsable
        // field 14.
        if (errMsg != null) {
            throw new ImportShuttleProcessException(errMsg);
        }

        // Field 0 is passed raw. Each routine parses and checks it only when the line is not
        // laundry owned.
        String customerNumberStr = ImportShuttleProcessServerUtils.extractField(
                0, importLine);

        // Field 3 is read once but means different things: type 3 parses it as a purchase order
        // number and type 4 as a work order number. The other types ignore it.
        String workOrderNumberStr = ImportShuttleProcessServerUtils
                .extractField(3, importLine);

        ArrayList data = null;
        if (logger.isInfoEnabled()) {
            logger.info("orderType=" + orderType);
        }
        // Each case reads its own settings into the fields just before calling its routine,
        // because the routines read those fields rather than taking them as parameters. Types 5, 6
        // and 12 share the correction routine.
        switch (orderType) {
        case 3: {
            readSysSettingsForReceiveFromPO();

            data = validateFieldsAndProcessReceivePurchaseOrder(
                    workOrderNumberStr, businessUnitID, laundryOwned,
                    customerNumberStr, p, s, qty);
            break;
        }
        case 4: {
            readSysSettingsForIssue();

            data = validateFieldsAndProcessIssue(businessUnitID, laundryOwned,
                    customerNumberStr, workOrderNumberStr, p, s, gradeStateNew,
                    qty);
            break;
        }
        case 1: {
            readSysSettingsForReceiveItemsInStock();

            data = validateFieldsAndProcessReceiveInStockNoPurchaseOrder(
                    businessUnitID, laundryOwned, customerNumberStr, p, s,
                    gradeStateNew, qty);
            break;
        }
        case 5:
        case 6:
        case 12: {
            readSysSettingsForStockCorrection();

            // Order type 12 passes true, so the correction is booked but the single
            // StockQuantity's counted quantity and count date are not overwritten.
            data = validateFieldsAndProcessStockCorrectio(businessUnitID,
                    laundryOwned, customerNumberStr, p, s, gradeStateNew,
                    correctionQty,
                    orderType == 12);
            break;
        }
        case 2: {
            readSysSettingsForRagFromStock();

            data = validateFieldsAndProcessRagFromStock(businessUnitID,
                    laundryOwned, customerNumberStr, p, s, qty);
            break;
        }
        default:
            // nothing, already tested
        }
        // Each routine returns a new two-slot list, and the default branch cannot be reached after
        // validation, so the result is never null.
        return data;
    }

    /**
     * Sets the stock of the new-garment grade to the counted quantity. The line's quantity is the
     * target, not a delta, and the difference from the current non-unique quantity is booked
     * through correctStockReservation. If no reservation exists yet, it is created together with a
     * StockQuantity on the stock room's first location.
     */
    private ArrayList validateFieldsAndProcessStockCorrectio(
            long businessUnitID, boolean laundryOwned, String customerNrStr,
            Product product, SizeDefinition size, boolean gradeStateNew,
            int correctionQuantity, boolean doNotUpdateUniqueStockQuantity)
            throws ImportShuttleProcessException {
        String errMsg = null;
        if (logger.isInfoEnabled()) {
            logger.info("validateFieldsAndProcessStockCorrectio: " + CRLF
                    + "businessUnitID=" + businessUnitID + CRLF
                    + "laundryOwned=" + laundryOwned + CRLF + "customerNrStr="
                    + customerNrStr + CRLF + "product=" + product.getID()
                    + ", code=" + product.getCode() + CRLF + "size="
                    + size.getID() + ", code=" + size.getCode() + CRLF
                    + "gradeStateNew=" + gradeStateNew + CRLF
                    + "correctionQuantity=" + correctionQuantity + CRLF
                    + "doNotUpdateUniqueStockQuantity="
                    + doNotUpdateUniqueStockQuantity);
        }

        Customer cust = null;
        // Customer-owned lines need a customer number that resolves to a customer whose related
        // flag is 1. Laundry-owned lines skip this and leave cust null.
        if (!laundryOwned) {
            try {
                cust = validateCustomer(customerNrStr, true);
            } catch (ImportShuttleProcessException e) {
                errMsg = e.getMessage();
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg, e);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
        }

        boolean b = false;
        try {
            // An exception from the existence check is treated like a missing pairing and stops
            // the process, using the exception's own message.
            b = pdProductSize.existsProductSize(product.getID(), size.getID());
        } catch (Exception e) {
            // no mapping -> stop process
            errMsg = e.getMessage();
            if (logger.isInfoEnabled()) {
                logger.info(errMsg, e);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        if (!b) {
            errMsg = res.getString("msgNoProductSize");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        String warningMessage = null;
        try {
            // The reason code is looked up without any input from the line. If none is configured,
            // processing stops before any stock is touched.
            ReasonCode reasonCode = pdReasonCode
                    .getReasonCodeForImportShuttleProcess();
            if (reasonCode == null) {
                errMsg = res.getString("msgNoReasonCodeFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            // The stock room is not taken from the line: it is the business unit's stock room with
            // the highest priority.
            StockRoom stockRoom = pdStockRoom
                    .getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
            if (stockRoom == null) {
                errMsg = res.getString("msgNoStockRoomFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            boolean customerOwned = (!laundryOwned);
            // -1 stands for no customer and is used consistently in the reservation lookup, the
            // definition creation and the StockQuantity filter below.
            long customerID = cust != null ? cust.getID() : -1;

            // Corrections always target the quality grade for new garments, whatever the state
            // field of the line says.
            QualityGrade gradeNew = garmentService
                    .getQualityGradeForNewGarment();
            if (gradeNew == null) {
                errMsg = res.getString("msgNoNewQualityGraderPriority1");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            // Looks up the reservation for the full key: stock room, product, size, customer,
            // ownership and grade.
            StockReservationPerGrade srpg = stockRoomService
                    .getStockReservationPerGrade(stockRoom.getID(), product
                            .getID(), size.getID(), customerID, customerOwned,
                            gradeNew.getID());
            // For an existing reservation, its stock definition is loaded so the reservation's
            // fields can be used below.
            if (srpg != null) {
                pdStockDefinitionPerItem.loadInfo(srpg
                        .getStockDefinitionPerItem());
            } else {
                // create it
                long sdiID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoom.getID(), product.getID(), size.getID(),
                        customerID, customerOwned, true);
                StockDefinitionPerItem sdi = new StockDefinitionPerItem(sdiID);
                // The new reservation is attached to the stock definition read back by stock room,
                // product, size, ownership and customer, which includes the one
                // createOrGetStockDefinitionPerItem just made or found.
                sdi = pdStockDefinitionPerItem
                        .getStockDefinitionPerItem(stockRoom.getID(), product
                                .getID(), size.getID(), customerOwned,
                                customerID);
                // New reservations always get the new-garment grade, which matches the grade of
                // the lookup above.
                srpg = new StockReservationPerGrade();
                srpg.setStockDefinitionPerItem(sdi);
                srpg.setQualityGrade(gradeNew);
                pdStockReservationPerGrade.create(srpg);

                // make 1 StockQuantity on the first location of the stockroom
                SelectionCriteria sc = new SelectionCriteria();
                // Only the first location returned is used. If the stock room has no locations,
                // the reservation is left without any StockQuantity record.
                sc.addCondition("stockRoom", SelectionCriteria.EQUAL, Long.valueOf(stockRoom
                        .getID()), 9);
                ArrayList locations = (ArrayList) helperService
                        .genericGetAll(sc, StockRoomLocation.class);
                if (locations != null && !locations.isEmpty()) {
                    StockRoomLocation location = (StockRoomLocation) locations
                            .get(0);
                    StockQuantity sq = new StockQuantity();
                    sq.setStockReservationPerGrade(srpg);
                    sq.setStockRoomLocation(location);
                    pdStockQuantity.create(sq);
                }
            }

            // determine qty to correct
            long qtyNonUnique = srpg.getQtyNonUnique();
            // The setting decides which current quantity is compared: the reservation's own
            // non-unique quantity, or the sum across its locations from stockRoomService.
            if (this.storeNonUniqueLocSysSetting) {
                qtyNonUnique = stockRoomService.getSumQtyNonUnique(srpg.getID());
            }
            // Worked example: counted 7 with 10 on stock gives -3 to book, and counted 12 gives
            // +2. Equal values give 0, so only the msgStockNotChanged warning is returned and
            // nothing is written.
            int qtyToCorrect = correctionQuantity - (int) qtyNonUnique;
            if (qtyToCorrect == 0) {
                warningMessage = res.getString("msgStockNotChanged");
            } else {
                // -1 is passed as the location when no counted StockQuantity matches. The first
                // match's location is used otherwise.
                long stockRoomLocationID = -1;
                // Only StockQuantity rows that already have a counted quantity and a differences
                // value match, filtered by the same stock room, product, size, grade and customer
                // as the reservation.
                SelectionCriteria sc = createSelectionCriteriaForStockQuantities(
                        stockRoom.getID(), product.getID(), size.getID(),
                        gradeNew.getID(), customerID, customerOwned);
                ArrayList stockQuantities = pdStockQuantity
                        .getCollectionForCorrection(sc);
                if (stockQuantities != null && !stockQuantities.isEmpty()) {
                    stockRoomLocationID = ((StockQuantity) stockQuantities
                            .get(0)).getStockRoomLocation().getID();
                }

                if (logger.isInfoEnabled()) {
                    logger.info("call correctStockReservation with parameters:"
                            + CRLF + "srpg=" + srpg.getID() + ", qtyToCorrect="
                            + qtyToCorrect + ", reasonCode="
                            + reasonCode.getID() + ", stockRoomLocationID="
                            + stockRoomLocationID);
                }
                // This is the call that books the difference, with the import reason code
                // attached.
                stockRoomService.correctStockReservation(srpg, qtyToCorrect,
                        reasonCode, stockRoomLocationID, true);

                // After booking, the count itself is recorded only when the reservation has
                // exactly one StockQuantity. Zero or several rows leave every qtyCounted
                // untouched, because it is not clear which row the count belongs to.
                if (!doNotUpdateUniqueStockQuantity) {
                    if (logger.isInfoEnabled()) {
                        logger.info("check unique StockQuantity");
                    }
                    sc = new SelectionCriteria();
                    sc.addCondition("stockReservationPerGrade", SelectionCriteria.EQUAL,
                            Long.valueOf(srpg.getID()), 9);
                    stockQuantities = pdStockQuantity.getCollection(sc);
                    if (logger.isInfoEnabled()) {
                        logger.info("found "
                                + (stockQuantities != null ? stockQuantities
                                        .size()
                                        + " StockQuantity records"
                                        : "no StockQuantity records"));
                    }
                    if (stockQuantities != null && stockQuantities.size() == 1) {
                        StockQuantity sq = (StockQuantity) stockQuantities
                                .get(0);
                        // The row is reloaded before qtyCounted and the current timestamp are set,
                        // then stored.
                        pdStockQuantity.load(sq);
                        sq.setQtyCounted(correctionQuantity);
                        sq.setDateCounted(new Timestamp(System
                                .currentTimeMillis()));
                        if (logger.isInfoEnabled()) {
                            logger.info("update StockQuantity " + sq.getID()
                                    + ", countedQty=" + correctionQuantity);
                        }
                        pdStockQuantity.store(sq);
                    }
                }
            }
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            if (logger.isInfoEnabled()) {
                logger.info(e.getMessage(), e);
            }
            throw new ImportShuttleProcessException(e.getMessage());
        }

        // Corrections return no print queue, so slot 1 of the result is always null.
        ArrayList queue = null;

        // returning two values inside an ArrayList, like with a call by
        // reference
        ArrayList ret = new ArrayList(2);
        ret.add(0, warningMessage);
        ret.add(1, queue);

        return ret;
    }

    /**
     * Rags non-unique items of the new-garment grade from the business unit's top-priority stock
     * room. It needs an existing reservation and configured rag and reason codes. Ragging more
     * than is free only adds a warning; the rag itself still goes ahead.
     */
    private ArrayList validateFieldsAndProcessRagFromStock(long businessUnitID,
            boolean laundryOwned, String customerNrStr, Product product,
            SizeDefinition size, int quantity)
            throws ImportShuttleProcessException {
        String errMsg = null;
        if (logger.isInfoEnabled()) {
            logger.info("validateFieldsAndProcessRagFromStock:\r\n"
                    + "businessUnitID = " + businessUnitID + "\r\n"
                    + "laundryOwned = " + laundryOwned + "\r\n"
                    + "customerNrStr = " + customerNrStr + "\r\n"
                    + "product=" + product.getID() + ", code=" + product.getCode() + "\r\n"
                    + "size=" + size.getID() + ", code=" + size.getCode() + "\r\n"
                    + "quantity = " + quantity);
        }

        Customer cust = null;
        // As with corrections, only customer-owned lines are checked, and they require a customer
        // whose related flag is 1.
        if (!laundryOwned) {
            try {
                cust = validateCustomer(customerNrStr, true);
            } catch (ImportShuttleProcessException e) {
                errMsg = e.getMessage();
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg, e);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
        }

        boolean b = false;
        try {
            // The product must be offered in this size; both a false result and an exception stop
            // the process.
            b = pdProductSize.existsProductSize(product.getID(), size.getID());
        } catch (Exception e) {
            // no mapping -> stop process
            errMsg = e.getMessage();
            if (logger.isInfoEnabled()) {
                logger.info(errMsg, e);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        if (!b) {
            errMsg = res.getString("msgNoProductSize");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        String warningMessage = null;
        ReasonCode reasonCode;
        StockRoom stockRoom;
        QualityGrade gradeNew;
        StockReservationPerGrade srg;
        boolean customerOwned;
        long customerID;
        RagReason ragReason;

        try {
            // The product is loaded here so its supplier is available when the supplier ID is
            // passed to the rag call.
            pdProduct.loadInfo(product);

            reasonCode = pdReasonCode.getReasonCodeForImportShuttleProcess();
            if (reasonCode == null) {
                errMsg = res.getString("msgNoReasonCodeFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            stockRoom = pdStockRoom
                    .getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
            if (stockRoom == null) {
                errMsg = res.getString("msgNoStockRoomFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            // As with corrections, the rag always uses the new-garment grade, whatever the state
            // field says.
            gradeNew = garmentService.getQualityGradeForNewGarment();
            if (gradeNew == null) {
                errMsg = res.getString("msgNoNewQualityGraderPriority1");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            customerOwned = (!laundryOwned);
            customerID = cust != null ? cust.getID() : -1;

            if (logger.isInfoEnabled()) {
                logger.info("determine size reseravtions for"+CRLF+
                        "stockRoom="+stockRoom.getID()+
                        ", code="+stockRoom.getCode()+CRLF+
                        "product id="+product.getID()+CRLF+
                        "customerOwned="+customerOwned+CRLF+
                        "storeNonUniqueLocSysSetting="+this.storeNonUniqueLocSysSetting+CRLF+
                        "size ID="+size.getID()+CRLF+
                        "gradeNew="+gradeNew.getID()+", code="+gradeNew.getCode()+
                        " new/used="+gradeNew.isNewGarment()+", defect="+gradeNew.isDefectItem());
            }
            // The reservations come back for the exact size and the new grade, taking the
            // per-location setting into account. Only the first entry is used.
            ArrayList sizesReserved = pdStockReservationPerGrade
                    .getSizesReserved(stockRoom.getID(), product.getID(),
                            customerOwned, customerID,
                            this.storeNonUniqueLocSysSetting, size.getID(),
                            gradeNew.getID());
            srg = null;
            if (logger.isInfoEnabled()) {
                logger.info("sizesReserved="+(sizesReserved != null ? "" + sizesReserved.size() : "-1"));
            }
            
            if (sizesReserved != null && !sizesReserved.isEmpty()) {
                srg = (StockReservationPerGrade) sizesReserved.get(0);
                if (logger.isInfoEnabled()) {
                    logger.info("determined StockReservationPerGrade ID="
                            + srg.getID());
                }
            }
            // Without a matching reservation, nothing can be ragged and the line fails.
            if (srg == null) {
                errMsg = res.getString("msgNoStockReservationsFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            if (logger.isInfoEnabled()) {
                logger.info("quantity="+quantity+
                        ", srg.getQtyNonUnique()="+srg.getQtyNonUnique()+
                        ", srg.getQtyNonUniqueReserved()="+srg.getQtyNonUniqueReserved());
            }            
            // The free quantity is non-unique minus reserved. For example, 5 on stock with 2
            // reserved leaves 3 free, so ragging 4 sets warningRaggedQuantity while still ragging
            // all 4.
            if (quantity > (srg.getQtyNonUnique() - srg
                    .getQtyNonUniqueReserved())) {
                warningMessage = res.getString("warningRaggedQuantity");
            }

            // The rag reason comes from configuration rather than from the line, and it is
            // required.
            ragReason = pdRagReason.getRagReasonForImportShuttleProcess();
            if (ragReason == null) {
                errMsg = res.getString("msgNoRagReasonFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);

            }

            if (logger.isInfoEnabled()) {
                logger.info("initialize ScanProcedures");
            }
            // A ScanProcedures bean is fetched from the application context and initialized with
            // null before use.
            ScanProcedures scanProcedures = Main
                    .getBean(ScanProcedures.class);
            scanProcedures.initialize(null);

            // the product supplier is only passed without advanced purchasing
            long productSupplierID = -1;
            if (!hasAdvancedPurchasing()) {
                // Relies on pdProduct.loadInfo above having filled the supplier; with advanced
                // purchasing the ID stays -1.
                productSupplierID = product.getSupplier().getID();
            }
            if (logger.isInfoEnabled()) {
                logger.info("call ragNonUniqueItemFromStock:"+CRLF+
                        "stockRoom="+stockRoom.getID()+", code="+stockRoom.getCode()+CRLF+
                        "customerOwned="+customerOwned+CRLF+
                        "customerID="+customerID+CRLF+
                        "product="+product.getID()+", code="+product.getCode()+CRLF+
                        "product.getSupplier()="+productSupplierID+CRLF+
                        "size="+size.getID()+", code="+size.getCode()+CRLF+
                        "gradeNew="+gradeNew.getID()+", code="+gradeNew.getCode()+", new-used="+gradeNew.isNewGarment()+CRLF+
                        "ragReason="+ragReason.getID()+", code="+ragReason.getCode()+CRLF+
                        "quantity="+quantity+CRLF+
                        "reasonCode="+reasonCode.getID()+", code="+reasonCode.getCode()+CRLF+
                        "storeNonUniqueLocSysSetting="+this.storeNonUniqueLocSysSetting+CRLF+
                        "srg.getLocationID()="+srg.getLocationID()+CRLF+
                        "srgID="+srg.getID());
            }
            // Passes the location and ID of the chosen reservation so the rag hits that exact
            // reservation, plus the per-location setting.
            scanProcedures.ragNonUniqueItemFromStock(stockRoom.getID(),
                    customerOwned, customerID, product.getID(),
                    productSupplierID, size.getID(), gradeNew.getID(),
                    ragReason.getID(), quantity, reasonCode.getID(),
                    this.storeNonUniqueLocSysSetting, srg.getLocationID(),
                    srg.getID());

            scanProcedures = null;
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            if (logger.isInfoEnabled()) {
                logger.info(e.getMessage(), e);
            }
            throw new ImportShuttleProcessException(e.getMessage());
        }

        // Ragging produces no queue, so slot 1 of the result is null.
        ArrayList queue = null;

        ArrayList ret = new ArrayList(2);
        ret.add(0, warningMessage);
        ret.add(1, queue);

        return ret;
    }

    /**
     * Receives stock without a purchase order into the business unit's top-priority stock room,
     * using the new or used grade taken from the state field. For products with passive stock
     * recording, it spreads the quantity over stock room locations first. It returns the queue
     * from receiveItemIntoStock in slot 1.
     */
    private ArrayList validateFieldsAndProcessReceiveInStockNoPurchaseOrder(
            long businessUnitID, boolean laundryOwned, String customerNrStr,
            Product product, SizeDefinition size, boolean gradeStateNew,
            int quantity) throws ImportShuttleProcessException {
        String errMsg = null;
        if (logger
                .isInfoEnabled()) {
            logger.info("validateFieldsAndProcessReceiveInStockNoPurchaseOrder:" + "businessUnitID=" + businessUnitID + CRLF +
                    "laundryOwned=" + laundryOwned + CRLF + "customerNrStr=" +
                    customerNrStr + CRLF + "product=" + product.getID() +
                    ", code="+product.getCode()+CRLF+
                    "size=" + size.getID()+", code="+size.getCode() + CRLF+"gradeStateNew="+
                    gradeStateNew+CRLF+"quantity="+quantity);
        }

        Customer cust = null;
        // Customer-owned receipts need a valid related customer, which also becomes the related
        // customer below.
        if (!laundryOwned) {
            try {
                cust = validateCustomer(customerNrStr, true);
            } catch (ImportShuttleProcessException e) {
                errMsg = e.getMessage();
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg, e);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
        }

        boolean b = false;
        try {
            b = pdProductSize.existsProductSize(product.getID(), size.getID());
        } catch (Exception e) {
            // no mapping -> stop process
            errMsg = e.getMessage();
            if (logger.isInfoEnabled()) {
                logger.info(errMsg, e);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        if (!b) {
            errMsg = res.getString("msgNoProductSize");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        String warningMessage = null;
        ReasonCode reasonCode;
        StockRoom stockRoom;
        ArrayList queue = null;
        QualityGrade myNewOrUsedQualityGrade = null;

        try {
            // The reason code is checked first, then the stock room, then the grade, and each
            // failure throws before anything is booked.
            reasonCode = pdReasonCode.getReasonCodeForImportShuttleProcess();
            if (reasonCode == null) {
                errMsg = res.getString("msgNoReasonCodeFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            stockRoom = pdStockRoom
                    .getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
            if (stockRoom == null) {
                errMsg = res.getString("msgNoStockRoomFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            try {
                // Picks the highest-priority grade for new or for used, depending on the state
                // field. A lookup exception is only logged, so it ends up in the null check just
                // below with a grade-specific message.
                myNewOrUsedQualityGrade = pdQualityGrade
                        .getQualityGradeForHighPriority(gradeStateNew, false);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                if (logger.isInfoEnabled()) {
                    logger.info("", ex);
                }
            }
            if (myNewOrUsedQualityGrade == null) {
                errMsg = gradeStateNew ? res.getString("msgQualityGradeNew")
                        : res.getString("msgQualityGradeUsed");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            boolean customerOwned = (!laundryOwned);
            // A customer is related only for customer-owned lines; laundry-owned receipts pass -1
            // as the related ID.
            Customer customerRelated = cust != null ? cust : null;
            long customerRelatedID = customerRelated != null ? customerRelated
                    .getID() : -1;

            // The product must be loaded because isRecordPassiveStock and getVolumeUnits are read
            // from it below.
            pdProduct.loadInfo(product);

            ArrayList stockRoomLocationIDs = new ArrayList();
            ArrayList quantities = new ArrayList();
            if (logger.isInfoEnabled()) {
                logger.info("product.isRecordPassiveStock()="
                        + product.isRecordPassiveStock());
            }
            // Without passive stock recording no location is chosen: the whole quantity goes in
            // one entry with location -1.
            if (!product.isRecordPassiveStock()) {
                quantities = new ArrayList();
                quantities.add(Integer.valueOf(quantity));
                stockRoomLocationIDs = new ArrayList();
                stockRoomLocationIDs.add(Long.valueOf(-1));
            } else {

                ArrayList stockLocations = null;
                SelectionCriteria sc = null;

                // 1: check if there is a stockroom location available
                if (logger.isInfoEnabled()) {
                    logger.info("determine stockroom locations: normal locations");
                }
                // Normal locations are tried first, and overflow locations only when none are
                // returned. If both are empty, the receipt fails.
                sc = createSelectionCriteriaForStockRoomLocations(stockRoom,
                        product, size, myNewOrUsedQualityGrade, customerRelated,
                        customerOwned, false);
                stockLocations = pdStockRoomLocation.getAvailableLocations(sc,
                        true);
                // if there are no stock room locations available, get one from
                // the overflow locations
                if (stockLocations == null || stockLocations.isEmpty()) {
                    if (logger.isInfoEnabled()) {
                        logger.info("determine stockroom locations: oveflow locations");
                    }
                    sc = createSelectionCriteriaForStockRoomLocations(
                            stockRoom, product, size, myNewOrUsedQualityGrade,
                            customerRelated, customerOwned, true);
                    stockLocations = pdStockRoomLocation.getAvailableLocations(
                            sc, true);
                }
                if (stockLocations == null || stockLocations.isEmpty()) {
                    errMsg = res.getString("msgNoStockroomLocationFound");
                    if (logger.isInfoEnabled()) {
                        logger.info(errMsg);
                    }
                    throw new ImportShuttleProcessException(errMsg);
                }

                // 2: if we have a stock room location, put the item on it
                if (logger.isInfoEnabled()) {
                    logger.info("stockRoom=" + stockRoom.getID() + ", code="
                            + stockRoom.getCode() + ", isVolumeCheck="
                            + stockRoom.isVolumeCheck());
                }
                // Worked example for volume-checked stock rooms: 10 items of 2 volume units. A
                // location with 9 free fits 4 (9/2 is 4.5, cut to 4), leaving 6; the next location
                // with 20 free fits 10 and takes 6. Locations that fit nothing are skipped, and
                // any remainder after the last location fails the receipt.
                if (stockRoom.isVolumeCheck()) {
                    // spread the quantity over the locations by free volume
                    long howManyItemsWouldFit;
                    long emptyVolumeAvailable;
                    long howManyItemsWePutOnThisLocation;
                    long qtysStillToReceive = quantity;
                    StockRoomLocation srl;
                    Iterator it = stockLocations.iterator();
                    while (it.hasNext() && qtysStillToReceive > 0) {
                        srl = (StockRoomLocation) it.next();
                        emptyVolumeAvailable = getEmptyVolumeAvailable(srl);
                        howManyItemsWouldFit = (long) (emptyVolumeAvailable / product
                                .getVolumeUnits());
                        if (logger.isInfoEnabled()) {
                            logger.info("StockRoomLocation=" + srl.getID()
                                    + ", row=" + srl.getRowCode() + ", loc="
                                    + srl.getLocationCode()
                                    + ", emptyVolumeAvailable="
                                    + emptyVolumeAvailable
                                    + ", howManyItemsWouldFit="
                                    + howManyItemsWouldFit);
                        }
                        if (howManyItemsWouldFit > 0) {
                            howManyItemsWePutOnThisLocation = Math.min(
                                    qtysStillToReceive, howManyItemsWouldFit);
                            qtysStillToReceive -= howManyItemsWePutOnThisLocation;
                            stockRoomLocationIDs.add(Long.valueOf(srl.getID()));
                            quantities.add(Integer
                                    .valueOf((int) howManyItemsWePutOnThisLocation));
                        }
                    }
                    if (qtysStillToReceive > 0) {
                        errMsg = res.getString("msgThere_is_not_enough");
                        if (logger.isInfoEnabled()) {
                            logger.info(errMsg + ", qtysStillToReceive="
                                    + qtysStillToReceive);
                        }
                        throw new ImportShuttleProcessException(errMsg);
                    }
                } else {
                    // take first location available
                    StockRoomLocation srl = (StockRoomLocation) stockLocations
                            .get(0);
                    stockRoomLocationIDs.add(Long.valueOf(srl.getID()));
                    quantities.add(Integer.valueOf(quantity));
                    if (logger.isInfoEnabled()) {
                        logger.info("StockRoomLocation=" + srl.getID()
                                + ", row=" + srl.getRowCode() + ", loc="
                                + srl.getLocationCode());
                    }
                }
            }

            // A receive label layout is looked up only if this workstation has a label printer. A
            // failing check counts as no printer.
            boolean isPrinterDefinedPerWorkStation = false;
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("workstation", SelectionCriteria.EQUAL, Long
                        .valueOf(session.getWorkstation().getID()), 9);
                isPrinterDefinedPerWorkStation = pdLabelPrinter
                        .isAnyLabelPrinterDefined(sc);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                if (logger.isInfoEnabled()) {
                    logger.info("", ex);
                }
                isPrinterDefinedPerWorkStation = false;
            }
            LabelLayout labelLayout = null;
            if (isPrinterDefinedPerWorkStation) {
                labelLayout = getLabelLayoutReceiveOnStock();
            }

            if (logger.isInfoEnabled()) {
                logger.info("call receiveItemIntoStock:"+CRLF+
                        "stockRoom="+stockRoom.getID()+", code="+stockRoom.getCode()+CRLF+
                        "product="+product.getID()+", code="+product.getCode()+CRLF+
                        "size="+size.getID()+", code="+size.getCode()+CRLF+
                        "myNewOrUsedQualityGrade="+myNewOrUsedQualityGrade.getID()+", code="+myNewOrUsedQualityGrade.getCode()+CRLF+
                        "reasonCode="+reasonCode.getID()+", code="+reasonCode.getCode()+CRLF+
                        "customerOwned="+customerOwned+CRLF+
                        "customerRelatedID="+customerRelatedID+CRLF+
                        "stockRoomLocationIDs="+stockRoomLocationIDs.size()+CRLF+
                        "quantities="+quantities+CRLF+
                        "labelLayout=" + (labelLayout == null ? "NULL" : labelLayout.getID() + ", code=" + labelLayout.getCode()));
            }

            // The quantities list and the location list run in parallel, one entry per location.
            // The fixed arguments follow their inline notes: not manual, not generated, no ID
            // code, not a unique item.
            queue = stockRoomService.receiveItemIntoStock(false, // manual
                    false, // isGenerate
                    null, // idCode
                    -1, // dodnr
                    stockRoom.getID(), product.getID(), size.getID(),
                    myNewOrUsedQualityGrade.getID(), 0, // rowNumber,
                    0, // locationNumber
                    reasonCode.getID(), customerOwned, customerRelatedID,
                    stockRoomLocationIDs, quantities, false, // paintMarking,
                    null, // scannerID,
                    null, // operator
                    null, // dialog
                    labelLayout, -1, // baID
                    false, // isUniqueitem,
                    null, // product costs
                    true, // printUniqueItemLabel
                    0, // freeValue
                    0, // freeDays
                    0, // costPrice
                    10, // residualLevel
                    0, // numOfPolybags
                    false, // isBulkItem,
                    null, // contanerBarcode
                    -1, // poID
                    null, // reason complement
                    null, // supplierCode
                    true, // isUpdatingSupplier
                    null // rfidTagId
                    );
        } catch (ServerArchipelException ex) {
            if (ex instanceof ImportShuttleProcessException) {
                throw (ImportShuttleProcessException) ex;
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (logger.isInfoEnabled()) {
                logger.info("", ex);
            }
            throw new ImportShuttleProcessException(ex.getMessage());
        }

        ArrayList ret = new ArrayList(2);
        ret.add(0, warningMessage);
        ret.add(1, queue);

        return ret;
    }

    /**
     * Receives stock against a purchase order of the business unit. It checks the order's stock
     * room, customer, status and a unique matching line, warns when the quantity exceeds what is
     * still open, then books through receiveItemIntoStockPO. The stock room and ownership come
     * from the order, not from the line.
     */
    private ArrayList validateFieldsAndProcessReceivePurchaseOrder(
            String purchaseOrderNumberStr, long businessUnitID,
            boolean laundryOwned, String customerNrStr, Product product,
            SizeDefinition size, int quantity)
            throws ImportShuttleProcessException {
        String errMsg = null;
        if (logger.isInfoEnabled()) {
            logger.info("validateFieldsAndProcessReceivePurchaseOrder:\r\n"
                    + "purchaseOrderNumberStr="+purchaseOrderNumberStr+CRLF +
                    "businessUnitID="+businessUnitID+CRLF +
                    "laundryOwned="+laundryOwned+CRLF+
                    "customerNrStr="+customerNrStr+CRLF+
                    "product="+product.getID()+", code="+product.getCode()+CRLF+
                    "size="+size.getID()+", code="+size.getCode()+CRLF+
                    "quantity="+quantity);
        }

        long poNr = 0;
        PurchaseOrderHeader po;
        try {
            // Field 3 must be a number. A non-numeric value fails before any lookup.
            poNr = Long.parseLong(purchaseOrderNumberStr);
            po = null;
        } catch (Exception e) {
            poNr = 0;
            errMsg = res.getString("purchaseOrder") + ": "
                    + res.getString("msgInvalidChar");

            if (logger.isInfoEnabled()) {
                logger.info(errMsg, e);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        try {
            // An ID of 0 or less means the order was not found. That exception is thrown inside
            // this try, so the catch below logs it and rethrows it with the same message.
            long poID = pdPurchaseOrderHeader.findUniqueByNumberAndBusinessUnit(
                    poNr, businessUnitID);
            if (poID <= 0) {
                errMsg = res.getString("msgPurchaseOrderNotFound");
                throw new ImportShuttleProcessException(errMsg);
            }
            po = new PurchaseOrderHeader(poID);
            pdPurchaseOrderHeader.load(po);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            po = null;
            // no purchase order -> stop process
            errMsg = e.getMessage();
            if (logger.isInfoEnabled()) {
                logger.info(errMsg, e);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // The order must name a stock room, because both the location search and the receipt use
        // it.
        if (po.getStockRoom() == null) {
            errMsg = res.getString("msgPurchaseOrderNoStockroom");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // For customer-owned lines, the customer in the line must be the order's customer. A
        // laundry-owned line is not compared, even when the order has a customer.
        if (!laundryOwned) {
            Customer cust = null;
            try {
                cust = validateCustomer(customerNrStr, true);
            } catch (ImportShuttleProcessException e) {
                errMsg = e.getMessage();
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg, e);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            Customer poCust = po.getCustomer();
            if (poCust == null || cust == null
                    || poCust.getID() != cust.getID()) {
                errMsg = res.getString("msgWrongPoCustomer");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
        }

        // Only status codes 20, 25 and 30 are accepted. Any other code fails with the status
        // description in the session's language appended.
        if (!(po.getStatus().getCode().equals("25")
                || po.getStatus().getCode().equals("20") || po.getStatus()
                .getCode().equals("30"))) {
            errMsg = res.getString("msgPurchaseOrderStatus") + SPACE
                    + getDesc((PersistentObjectDesc) po.getStatus());
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // There must be exactly one line for this product and size. The helper throws for
        // ambiguous or missing matches and returns null when the order has no lines at all.
        PurchaseOrderLine pol = determineUniquePurchaseOrderLine(po, product,
                size);
        if (pol == null) {
            errMsg = res.getString("msgProductNotOnPurchaseOrder");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        String warningMessage = null;
        // Worked example: 10 ordered, 2 cancelled and 5 received leaves 3 open, so receiving 4
        // sets msgMoreItemsReceivedThanPurchased. The receipt still goes ahead.
        if (warningMessage == null
                && quantity > (pol.getQuantityOrdered()
                        - pol.getQuantityCancelled() - pol.getQuantityReceived())) {
            warningMessage = res.getString("msgMoreItemsReceivedThanPurchased");
        }

        ArrayList queue = null;
        try {
            // The grade on the order line takes precedence at booking time; the new-garment grade
            // is the fallback when the line has none.
            QualityGrade requestedGrade = pol.getQualityGrade();

            QualityGrade gradeNew = garmentService
                    .getQualityGradeForNewGarment();
            if (gradeNew == null) {
                errMsg = res.getString("msgNoNewQualityGraderPriority1");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            boolean isPrinterDefinedPerWorkStation = false;
            try {
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("workstation", SelectionCriteria.EQUAL, Long
                        .valueOf(session.getWorkstation().getID()), 9);
                isPrinterDefinedPerWorkStation = pdLabelPrinter
                        .isAnyLabelPrinterDefined(sc);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                if (logger.isInfoEnabled()) {
                    logger.info("", ex);
                }
                isPrinterDefinedPerWorkStation = false;
            }
            LabelLayout labelLayout = null;
            if (isPrinterDefinedPerWorkStation) {
                labelLayout = getLabelLayoutReceiveOnStock();
            }

            StockRoom stockroom = po.getStockRoom();
            ReasonCode reasonCode = pdReasonCode
                    .getReasonCodeForImportShuttleProcess();
            if (reasonCode == null) {
                errMsg = res.getString("msgNoReasonCodeFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            // Whether the items are unique comes from the order line. Identity codes are always
            // generated, so no ID code is passed.
            boolean forUnique = pol.isUniqueitem();
            boolean isGenerate = true; // if not unique
            String idCode = null; // if unique
            // Ownership follows the order: an order with a customer books customer-owned stock
            // even if the line's owner flag said laundry owned.
            boolean customerOwned = (po.getCustomer() != null);
            long customerID = po.getCustomer() != null ? po.getCustomer()
                    .getID() : -1;

            // Transfer stock is updated only with the plant module and purchase order type 1.
            boolean isUpdatingTransferStock = this.hasTransferStockModule
                    && po.getPurchaseorderType() == 1;

            ArrayList stockRoomLocationIDs = new ArrayList();
            ArrayList quantities = new ArrayList();
            if (logger.isInfoEnabled()) {
                logger.info("pol.getProduct().isRecordPassiveStock()="
                        + pol.getProduct().isRecordPassiveStock());
            }
            // Same location logic as the receipt without an order, but product, size and stock
            // room come from the order line and header.
            if (!pol.getProduct().isRecordPassiveStock()) {
                quantities = new ArrayList();
                quantities.add(Integer.valueOf(quantity));
                stockRoomLocationIDs = new ArrayList();
                stockRoomLocationIDs.add(Long.valueOf(-1));
            } else {
                Customer customerRelated = po.getCustomer() != null ? po
                        .getCustomer() : null;
                ArrayList stockLocations = null;
                SelectionCriteria sc = null;

                // 1: check if there is a stockroom location available
                if (logger.isInfoEnabled()) {
                    logger.info("determine stockroom locations: normal locations");
                }
                // Locations are searched with the new-garment grade, even when the order line asks
                // for another grade.
                sc = createSelectionCriteriaForStockRoomLocations(po
                        .getStockRoom(), pol.getProduct(), pol
                        .getSizeDefinition(), gradeNew, customerRelated,
                        customerOwned, false);
                stockLocations = pdStockRoomLocation.getAvailableLocations(sc,
                        true);
                // if there are no stock room locations available, get one from
                // the overflow locations
                if (stockLocations == null || stockLocations.isEmpty()) {
                    if (logger.isInfoEnabled()) {
                        logger.info("determine stockroom locations: oveflow locations");
                    }
                    sc = createSelectionCriteriaForStockRoomLocations(po
                            .getStockRoom(), pol.getProduct(), pol
                            .getSizeDefinition(), gradeNew, customerRelated,
                            customerOwned, true);
                    stockLocations = pdStockRoomLocation.getAvailableLocations(
                            sc, true);
                }
                if (stockLocations == null || stockLocations.isEmpty()) {
                    errMsg = res.getString("msgNoStockroomLocationFound");
                    if (logger.isInfoEnabled()) {
                        logger.info(errMsg);
                    }
                    throw new ImportShuttleProcessException(errMsg);
                }

                // 2: if we have a stock room location, put the item on it
                if (logger.isInfoEnabled()) {
                    logger.info("stockroom=" + stockroom.getID() + ", code="
                            + stockroom.getCode() + ", isVolumeCheck="
                            + stockroom.isVolumeCheck());
                }
                // Volume spreading works as in the receipt without an order. Here the volume units
                // come from the order line's product, and a shortfall fails the receipt.
                if (stockroom.isVolumeCheck()) {
                    // spread the quantity over the locations by free volume
                    long howManyItemsWouldFit;
                    long emptyVolumeAvailable;
                    long howManyItemsWePutOnThisLocation;
                    long qtysStillToReceive = quantity;
                    StockRoomLocation srl;
                    Iterator it = stockLocations.iterator();
                    while (it.hasNext() && qtysStillToReceive > 0) {
                        srl = (StockRoomLocation) it.next();
                        emptyVolumeAvailable = getEmptyVolumeAvailable(srl);
                        howManyItemsWouldFit = (long) (emptyVolumeAvailable / pol
                                .getProduct().getVolumeUnits());
                        if (logger.isInfoEnabled()) {
                            logger.info("StockRoomLocation=" + srl.getID()
                                    + ", row=" + srl.getRowCode() + ", loc="
                                    + srl.getLocationCode()
                                    + ", emptyVolumeAvailable="
                                    + emptyVolumeAvailable
                                    + ", howManyItemsWouldFit="
                                    + howManyItemsWouldFit);
                        }
                        if (howManyItemsWouldFit > 0) {
                            howManyItemsWePutOnThisLocation = Math.min(
                                    qtysStillToReceive, howManyItemsWouldFit);
                            qtysStillToReceive -= howManyItemsWePutOnThisLocation;
                            stockRoomLocationIDs.add(Long.valueOf(srl.getID()));
                            quantities.add(Integer
                                    .valueOf((int) howManyItemsWePutOnThisLocation));
                        }
                    }
                    if (qtysStillToReceive > 0) {
                        errMsg = res.getString("msgThere_is_not_enough");
                        if (logger.isInfoEnabled()) {
                            logger.info(errMsg + ", qtysStillToReceive="
                                    + qtysStillToReceive);
                        }
                        throw new ImportShuttleProcessException(errMsg);
                    }
                } else {
                    // take first location available
                    StockRoomLocation srl = (StockRoomLocation) stockLocations
                            .get(0);
                    stockRoomLocationIDs.add(Long.valueOf(srl.getID()));
                    quantities.add(Integer.valueOf(quantity));
                    if (logger.isInfoEnabled()) {
                        logger.info("StockRoomLocation=" + srl.getID()
                                + ", row=" + srl.getRowCode() + ", loc="
                                + srl.getLocationCode());
                    }
                }
            }

            if (logger.isInfoEnabled()) {
                logger.info("call receiveItemIntoStockPO:"+CRLF+
                        "forUnique="+forUnique+", isGenerate="+isGenerate+", idCode="+
                        idCode+CRLF+
                        "stockroom="+stockroom.getID()+", code="+stockroom.getCode()+CRLF+
                        "pol.getProduct()="+pol.getProduct().getID()+", code="+pol.getProduct().getCode()+CRLF+
                        "pol.getSizeDefinition()="+pol.getSizeDefinition().getID()+", code="+pol.getSizeDefinition().getCode()+CRLF+
                        "requestedGrade="+(requestedGrade != null ? requestedGrade.getID()+", rcode="+requestedGrade.getCode() : gradeNew.getID()+", ncode="+gradeNew.getCode())+CRLF+
                        "reasonCode="+reasonCode.getID()+", code="+reasonCode.getCode()+CRLF+
                        "customerOwned="+customerOwned+CRLF+
                        "customerID="+customerID+CRLF+
                        "stockRoomLocationIDs="+stockRoomLocationIDs.size()+CRLF+
                        "quantities="+quantities+CRLF+
                        (labelLayout == null ? "labelLayout=NULL" : "labelLayout=" + labelLayout.getID() + ", code=" + labelLayout.getCode())+CRLF+
                        "po.getSupplier()=" + (po.getSupplier() != null ? po.getSupplier().getID() : -1)+CRLF+
                        "pol.getProduct().isRecordPassiveStock()="
                        + pol.getProduct().isRecordPassiveStock()+CRLF+
                        "po.getID()="+po.getID()+CRLF+
                        "pol.getID()="+pol.getID()+CRLF+
                        "isUpdatingTransferStock="+isUpdatingTransferStock);
            }

            // The order and line IDs let the service update the received quantity of this line.
            // The supplier is taken from the order header.
            queue = stockRoomService.receiveItemIntoStockPO(forUnique,
                    isGenerate, idCode, -1L, // rfidTokenID,
                    stockroom.getID(),
                    pol.getProduct().getID(),
                    pol.getSizeDefinition().getID(),
                    requestedGrade != null ? requestedGrade.getID() : gradeNew
                            .getID(),
                    reasonCode.getID(),
                    customerOwned,
                    customerID,
                    stockRoomLocationIDs,
                    quantities,
                    false, // printUniqueItemLabels,
                    labelLayout, po.getSupplier().getID(), pol.getProduct()
                            .isRecordPassiveStock(), po.getID(), pol.getID(),
                    isUpdatingTransferStock, null, // passiveStockProducts
                    null // passiveStockQuantities
                    );
        } catch (ServerArchipelException ex) {
            // Like the other receive path, it keeps ImportShuttleProcessException as is; other
            // exceptions get "Error." when they carry no message.
            if (ex instanceof ImportShuttleProcessException) {
                throw (ImportShuttleProcessException) ex;
            }
            String msg = ex.getMessage();
            if (msg == null) {
                msg = "Error.";
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (logger.isInfoEnabled()) {
                logger.info("", ex);
            }
            throw new ImportShuttleProcessException(msg);
        }

        ArrayList ret = new ArrayList(2);
        ret.add(0, warningMessage);
        ret.add(1, queue);

        return ret;
    }

    /**
     * Handles issues for work orders whose origin is 6. It fills stock reservations for the
     * quantity and calls issueSalesItem. The warning computed by the caller is passed through, and
     * the queue slot stays null.
     */
    private ArrayList validateFieldsAndProcessIssueSales(WorkOrder wo,
            WorkOrderLine wol, String warningMessage,
            QualityGrade myNewOrUsedQualityGrade, long businessUnitID,
            int quantity, boolean laundryOwned)
            throws ImportShuttleProcessException {
        if (logger.isInfoEnabled()) {
            logger.info("validateFieldsAndProcessIssueSales:\r\n"
                    + "businessUnitID="+businessUnitID+"\r\n"
                    + "wo="+wo.getID()+"\r\n"
                    + "myNewOrUsedQualityGrade="+myNewOrUsedQualityGrade.getID()+"\r\n"
                    + "quantity="+quantity);
        }
        
        String errMsg = null;
        ArrayList queue = null;
        try {
            long processBusinessUnitID = businessUnitID;
            int qty = quantity;
            ArrayList reservations = null;

            // As in the other paths, the stock room is the business unit's highest-priority one.
            StockRoom stockRoom = pdStockRoom
                    .getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
            if (stockRoom == null) {
                errMsg = res.getString("msgNoStockRoomFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            // Laundry-owned issues pass false for customer owned and customer related, and -1 for
            // the customer; otherwise they pass the work order's customer. The grade filter is the
            // chosen grade's priority.
            reservations = getStockReservationsForIssue(stockRoom.getID(), wol
                    .getProduct().getID(), wol.getSizeDefinition().getID(),
                    !laundryOwned, !laundryOwned, laundryOwned ? -1 : wo
                            .getCustomer().getID(), myNewOrUsedQualityGrade
                            .getPriority(), -1, false, wol.getID(), quantity);

            long ragReasonID = -1;
            ArrayList emblems = null;
            boolean putMissingFlag = false;
            long missingFlagDate = ABSDateUtils.fromDateToLong(new Date(System
                    .currentTimeMillis()));
            String missingFlagRemark = null;

            // No rag reason, emblems or missing flag is used, and no barcode label is printed. The
            // reservations from the helper, possibly null, go to the service as they are.
            scanService.issueSalesItem(wol.getID(), processBusinessUnitID,
                    null, // comment
                    qty, ragReasonID, reservations, emblems, putMissingFlag,
                    missingFlagDate, missingFlagRemark, false, // printBarcodeLabel,
                    0, // desktopPrinterID
                    -1, // wearerInventoryID
                    -1 // wearerID
                    );
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (logger.isInfoEnabled()) {
                logger.info("", ex);
            }
            throw new ImportShuttleProcessException(ex.getMessage());
        }

        ArrayList ret = new ArrayList(2);
        ret.add(0, warningMessage);
        ret.add(1, queue);

        return ret;
    }

    /**
     * Issues to a work order found by number within the business unit. It checks status, customer,
     * a unique line and the grade, and sets at most one warning. Origin 6 continues as a sales
     * issue; other orders go to a wearer through issueNonPoolItemFromStockWO, with rent dates and
     * label layouts taken from settings.
     */
    private ArrayList validateFieldsAndProcessIssue(long businessUnitID,
            boolean laundryOwned, String customerNrStr,
            String workOrderNumberStr, Product product, SizeDefinition size,
            boolean gradeStateNew, int quantity)
            throws ImportShuttleProcessException {
        String errMsg = null;
        if (logger.isInfoEnabled()) {
            logger.info("validateFieldsAndProcessIssue:\r\n" + "businessUnitID="+businessUnitID+"\r\n"
                    + "laundryOwned="+laundryOwned+"\r\n"
                    + "customerNrStr="+customerNrStr+"\r\n"
                    + "workOrderNumberStr="+workOrderNumberStr+"\r\n"
                    + "product="+product.getID()+", code="+product.getCode()+"\r\n"
                    + "size="+size.getID()+", code="+size.getCode()+"\r\n"
                    + "gradeStateNew="+gradeStateNew+"\r\n"
                    + "quantity="+quantity);
        }

        long woNr = 0;
        WorkOrder wo;
        try {
            // Field 3 must be numeric to be used as the work order number.
            woNr = Long.parseLong(workOrderNumberStr);
            wo = null;
        } catch (Exception e) {
            woNr = 0;
            errMsg = res.getString("workOrder") + ": "
                    + res.getString("msgInvalidChar");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        try {
            // A not-found ID is thrown inside the try and rethrown by the catch with its message.
            // The customer is loaded only when the order has one.
            long woID = pdWorkOrder.findWOByNumberAndBusinessUnit(woNr,
                    businessUnitID);
            if (woID <= 0) {
                errMsg = res.getString("msgWorkOrderNotFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            wo = new WorkOrder(woID);
            pdWorkOrder.loadDetailsForIssue(wo);
            if (wo.getCustomer() != null) {
                pdCustomer.loadInfo(wo.getCustomer());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            wo = null;
            errMsg = e.getMessage();
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // Only status codes 10, 20 and 25 can be issued against; other codes fail with their
        // description.
        if (!(wo.getStatus().getCode().equals("10")
                || wo.getStatus().getCode().equals("20") || wo.getStatus()
                .getCode().equals("25"))) {
            errMsg = res.getString("msgWorkOrderStatus") + SPACE
                    + getDesc((PersistentObjectDesc) wo.getStatus());
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        // Customer-owned lines must name the work order's own customer. The check also requires
        // that customer to be related.
        if (!laundryOwned) {
            Customer cust = null;
            try {
                cust = validateCustomer(customerNrStr, true);
            } catch (ImportShuttleProcessException e) {
                errMsg = e.getMessage();
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            Customer woCust = wo.getCustomer();
            if (woCust == null || cust == null
                    || woCust.getID() != cust.getID()) {
                errMsg = res.getString("msgWrongWoCustomer");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
        }

        // Requires exactly one work order line for this product and size, as with purchase orders.
        WorkOrderLine wol = determineUniqueWorkOrderLine(wo, product, size);
        if (wol == null) {
            errMsg = res.getString("msgProductNotOnWorkOrder");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        QualityGrade myNewOrUsedQualityGrade = null;
        try {
            // High-priority grade for new or used, depending on the state field. A lookup failure
            // falls through to the grade-specific error.
            myNewOrUsedQualityGrade = pdQualityGrade
                    .getQualityGradeForHighPriority(gradeStateNew, false);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (logger.isInfoEnabled()) {
                logger.info("", ex);
            }
        }
        if (myNewOrUsedQualityGrade == null) {
            errMsg = gradeStateNew ? res.getString("msgQualityGradeNew") : res
                    .getString("msgQualityGradeUsed");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        String warningMessage = null;
        if (logger.isInfoEnabled()) {
            logger.info("quantity=" + quantity + ", wol.getQuantityOrdered()="
                    + wol.getQuantityOrdered() + ", wol.getQuantityCancelled()="
                    + wol.getQuantityCancelled() + ", wol.getQuantityFilled()="
                    + wol.getQuantityFilled());
        }
        // Only the first warning that applies is kept. Example: ordered 5, cancelled 1 and filled
        // 2 leaves 2 open, so issuing 3 gives msgMoreItemsIssuedThanRequested, and the stock check
        // below is skipped.
        if (warningMessage == null
                && (quantity > (wol.getQuantityOrdered()
                        - wol.getQuantityCancelled() - wol.getQuantityFilled()))) {
            warningMessage = res
                    .getString("msgMoreItemsIssuedThanRequested");
        }
        // The stock check uses the work order's customer, or -1, at the grade's priority. A failed
        // stock query counts as not enough, so it also produces the warning.
        if (warningMessage == null
                && !isNUQtyEnoughOnStock(wo.getCustomer() != null ? wo
                        .getCustomer().getID() : -1, wol,
                        myNewOrUsedQualityGrade.getPriority(), quantity)) {
            warningMessage = res.getString("msgMoreItemsIssuedThanOnStock");
        }

        // Sales orders take the separate path before the wearer checks, so they do not need a
        // wearer employment.
        if (wo.getOrigin() == 6) {
            return validateFieldsAndProcessIssueSales(wo, wol, warningMessage,
                    myNewOrUsedQualityGrade, businessUnitID, quantity,
                    laundryOwned);
        }

        // Every other issue goes to a wearer, so the work order must carry a wearer employment.
        if (wo.getWearerEmployment() == null) {
            errMsg = res.getString("msgWoWearerEmploymentForWorkOrder");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        RouteStop routeStop = null;
        WearerEmployment wearerEmployment = wo.getWearerEmployment();
        // A route stop is looked up only with SCANBYROUTE enabled and a customer on the order.
        // Otherwise route ID -1 is passed.
        if (this.scanByRouteSysSetting && wo.getCustomer() != null) {
            routeStop = getNextRouteStopForCustomer(wo.getCustomer().getID(),
                    currentDate, wearerEmployment);
        }

        WearerInventory wearerInventory = null;
        try {
            // A failed wearer inventory lookup is only logged and leaves the value null.
            wearerInventory = garmentService.getWearerInvMinInfoToIssue(
                    wearerEmployment.getID(), wol.getProduct().getID(), wol
                            .getSizeDefinition().getID());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            if (logger.isInfoEnabled()) {
                logger.info("", e);
            }
        }

        ArrayList queue = null;

        try {
            long ldeliveryDate = ABSDateUtils.fromDateToLong(currentDate);
            SubstituteProduct substProduct = null;
            SubstituteSize substSize = null;
            ArrayList reservations;
            long lFlagStartDate = ABSDateUtils.fromDateToLong(currentDate);

            // The work order's reason code is loaded because its inventory trigger decides the
            // free-of-charge and sold flags below.
            ReasonCode rc = wo.getReasonCode();
            pdReasonCode.loadInfo(rc);
            if (logger.isInfoEnabled()) {
                logger.info("ReasonCode=" + rc.getID() + ", code="
                        + rc.getCode() + ", rc.getInventoryTrigger()="
                        + rc.getInventoryTrigger());
            }

            pdCustomer.loadInfo(wo.getCustomer());

            // The customer's product list entry for this product, size, finishing method and date
            // may be null. Every flag derived from it below then takes its default.
            ProductListPerCustomer productListPerCustomer = determinePLPC(wo
                    .getCustomer().getID(), wol.getProduct().getID(), wol
                    .getSizeDefinition().getID(), wol.getFinishingMethod()
                    .getID(), currentDate);
            if (logger.isInfoEnabled()) {
                logger
                        .info(" productListPerCustomer="
                                + (productListPerCustomer == null ? "-1"
                                        : productListPerCustomer.getID()
                                                + ", BillingMethod="
                                                + productListPerCustomer
                                                        .getBillingMethod()
                                                + ", AutomaticSales="
                                                + productListPerCustomer
                                                        .isAutomaticSales()));
            }

            // Trigger 5 marks the items free of charge. Because && binds tighter than ||, an item
            // is sold either for trigger 9 or when the product list entry is set to automatic
            // sales. Billing method 5 issues the item as a lease item.
            boolean itemFreeOfCharge = rc.getInventoryTrigger() == 5;
            boolean itemWillBeSold = (rc != null
                    && rc.getInventoryTrigger() == 9 || (productListPerCustomer != null && productListPerCustomer
                    .isAutomaticSales()));
            boolean issueAsLeaseItem = productListPerCustomer != null
                    && productListPerCustomer.getBillingMethod() == 5;

            double replacementPrice = 0;
            // determinePLPC fills price type 3 only for billing method 5, so for other billing
            // methods the price stays 0 unless the entry already carries one.
            if (productListPerCustomer != null) {
                if (logger.isInfoEnabled()) {
                    logger.info("determine replacement price");
                }
                GenericPrice genericPrice = productListPerCustomer
                        .getCurrentPrice(3);
                if (genericPrice != null) {
                    replacementPrice = genericPrice.getPrice();
                    if (logger.isInfoEnabled()) {
                        logger.info("replacementPrice=" + replacementPrice);
                    }
                }
            }

            int startRentFrom = this.defaultStartRentSysSetting;

            // The start date comes from getDefaultStartDateRent. The end date defaults to the
            // maximum date.
            long lstartDateFullRent = ABSDateUtils
                    .fromDateToLong(getDefaultStartDateRent(wo, wol));
            long lendDateFullRent = ABSDateUtils.fromDateToLong(ABSDateUtils
                    .getABSMaxDate());
            // With a residual value scheme and a DEFAULTSTARTRENT other than 2 or 3, full rent
            // ends after the scheme's calculation weeks. For example, a 26-week scheme ends 26
            // weeks after the start date.
            if (productListPerCustomer != null
                    && productListPerCustomer.getResidualValueScheme() != null) {
                if (this.defaultStartRentSysSetting != 2
                        && this.defaultStartRentSysSetting != 3) {
                    lendDateFullRent = ABSDateUtils.fromDateToLong(ABSDateUtils
                            .getDatePlusWeeks(ABSDateUtils
                                    .fromLongToDate(lstartDateFullRent),
                                    productListPerCustomer
                                            .getResidualValueScheme()
                                            .getCalculationWeeks()));
                }
            }

            boolean outscanDelivery = !this.stockDeliverySysSetting;
            LabelLayout codeLabelLayout = null;
            LabelLayout nameLabelLayout = null;
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("workstation", SelectionCriteria.EQUAL, Long
                    .valueOf(session.getWorkstation().getID()), 9);
            boolean isPrinterDefinedPerWorkStation = false;
            try {
                isPrinterDefinedPerWorkStation = pdLabelPrinter
                        .isAnyLabelPrinterDefined(sc);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                isPrinterDefinedPerWorkStation = false;
                if (logger.isInfoEnabled()) {
                    logger.info("", ex);
                }
            }
            // Layouts from the wearer function take precedence; the customer's layouts fill in
            // whichever is still null. Without a printer on this workstation both stay null and -1
            // is passed.
            if (isPrinterDefinedPerWorkStation) {
                if (wearerEmployment.getWearerFunction() != null) {
                    codeLabelLayout = wearerEmployment.getWearerFunction()
                            .getCodeLabelLayout();
                    nameLabelLayout = wearerEmployment.getWearerFunction()
                            .getNameLabelLayout();
                }
                if (codeLabelLayout == null) {
                    codeLabelLayout = wo.getCustomer().getCodeLabelLayout();
                }
                if (nameLabelLayout == null) {
                    nameLabelLayout = wo.getCustomer().getNameLabelLayout();
                }
            }

            // generate all the items to be issued
            ArrayList stockType = new ArrayList();
            // Builds one stock type per item: 3 for customer owned, 2 for laundry owned with a
            // customer-related product list entry, and 1 otherwise. For example, quantity 3
            // laundry owned without an entry gives [1,1,1].
            for (int i = 0; i < quantity; i++) {
                int stockTypeInt = 1;
                if (!laundryOwned) {
                    stockTypeInt = 3;
                } else if (productListPerCustomer != null
                        && productListPerCustomer.isCustomerRelated()) {
                    stockTypeInt = 2;
                }
                stockType.add(Integer.valueOf(stockTypeInt));
            }

            // The customer-related decision combines the customer's flag, the product list entry
            // and the sold flag; see isCustomerRelated.
            boolean custRelated = isCustomerRelated(wo.getCustomer(),
                    productListPerCustomer, itemWillBeSold);

            // stockroom
            StockRoom stockRoom = pdStockRoom
                    .getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
            if (stockRoom == null) {
                errMsg = res.getString("msgNoStockRoomFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }

            // Reservations are filled the same way as in the sales path, capped at the issued
            // quantity.
            reservations = getStockReservationsForIssue(stockRoom.getID(), wol
                    .getProduct().getID(), wol.getSizeDefinition().getID(),
                    !laundryOwned, !laundryOwned, laundryOwned ? -1 : wo
                            .getCustomer().getID(), myNewOrUsedQualityGrade
                            .getPriority(), -1, false, wol.getID(), quantity);

            // The issue call that follows takes the wearer inventory ID, which is dereferenced
            // both in this log message and in the call. The lookup above must therefore have
            // returned an inventory, or the resulting exception escapes this method unwrapped.
            if (logger.isInfoEnabled()) {
                logger.info("call issueNonPoolItemFromStockWO:"+CRLF+
                        "ldeliveryDate="+ldeliveryDate+CRLF+
                        "routeID="+(routeStop != null ? routeStop.getRoute().getID() : -1)+CRLF+
                        "wearerInventory="+wearerInventory.getID()+CRLF+
                        "wolID="+wol.getID()+", woID="+wo.getID()+CRLF+
                        "wearerEmployment="+wearerEmployment.getID()+CRLF+
                        "businessUnitID="+businessUnitID+CRLF+
                        "wol.isCodeUniquely()="+wol.isCodeUniquely()+CRLF+
                        "wo.getReasonCode().getID()="+wo.getReasonCode().getID()+CRLF+
                        "wol.getRequestedGrade().getID()="+wol.getRequestedGrade().getID()+CRLF+
                        "myNewOrUsedQualityGrade="+myNewOrUsedQualityGrade.getID()+", code="+myNewOrUsedQualityGrade.getCode()+CRLF+
                        "startRentFrom="+startRentFrom+", lstartDateFullRent="+lstartDateFullRent+", lendDateFullRent="+lendDateFullRent+CRLF+
                        "lFlagStartDate="+lFlagStartDate+", itemFreeOfCharge="+itemFreeOfCharge+", itemWillBeSold="+itemWillBeSold+", custRelated="+custRelated+CRLF+
                        "outscanDelivery="+outscanDelivery+", stockType="+stockType+CRLF+
                        "quantity="+quantity+CRLF+
                        "codeLabelLayout=" + (codeLabelLayout == null ? "-1" : codeLabelLayout.getID() + ", code=" + codeLabelLayout.getCode())+CRLF+
                        "nameLabelLayout=" + (nameLabelLayout == null ? "-1" : nameLabelLayout.getID() + ", code=" + nameLabelLayout.getCode())+CRLF+
                        "issueAsLeaseItem="+issueAsLeaseItem+", replacementPrice="+replacementPrice+CRLF+
                        "reservations="+reservations);
            }

            // issue
            queue = scanService.issueNonPoolItemFromStockWO(ldeliveryDate, // lDeliveryDate,
                    routeStop != null ? routeStop.getRoute().getID() : -1, // lrouteID,
                    wearerInventory.getID(), // lwearerInventoryID,
                    wol.getID(), // lworkOrderLineID,
                    wo.getID(), // lworkOrderID,
                    wearerEmployment.getID(), // wearerEmploymentID,
                    businessUnitID, // lbusinessUnitID,
                    wol.isCodeUniquely(), // isReceivedUniquely,
                    wo.getReasonCode().getID(), // luniqueCodeReason,
                    wol.getRequestedGrade().getID(), // lgradeRequested,
                    myNewOrUsedQualityGrade.getID(), // lgradeDelivered,
                    startRentFrom, // startRentFrom,
                    lstartDateFullRent, // lstartDateFullRent,
                    lendDateFullRent, // lendDateFullRent,
                    lFlagStartDate, // lFlagStartDate,
                    itemFreeOfCharge, // boolean itemFreeOfCharge,
                    itemWillBeSold, // boolean itemWillBeSold,
                    // decides on mixed related and unrelated items
                    custRelated,
                    outscanDelivery, // outscanDelivery,
                    false, // printLabels,
                    stockType, // stockType
                    null, // stockRoomLocationIDs
                    quantity, // quantity,
                    null, // isBulkItemList
                    null, // isNewList
                    codeLabelLayout == null ? -1 : codeLabelLayout.getID(), // labelLayout,
                    nameLabelLayout == null ? -1 : nameLabelLayout.getID(), // nameLabelLayout,
                    false, // proposeTransfer
                    issueAsLeaseItem, // issueAsLeaseItem
                    replacementPrice, // replacementPrice
                    false, // digitalSignature
                    ABSDateUtils.fromDateToLong(null), // no digital signature so use default value
                    null, // no digital signature so use default byte array
                    substProduct, // substProduct,
                    substSize, // substSize,
                    reservations, // eventual ArrayList StockReservationPerGrade...
                    false, // issueTransformCosts
                    false, // issueFreeOfCharge
                    0, // replacementWeeks
                    -1, // reCoverSubproduct
                    null, // wearertype --> wearerfunction
                    0, // replacementmonth
                    -1, // changeable item
                    -1, // issueTransactionID
                    null, // partnerProductCode
                    null,
                    -1, // businessUnitOtherInvID for transfer inventory
                    false
                    );

        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (logger.isInfoEnabled()) {
                logger.info("", ex);
            }
            throw new ImportShuttleProcessException(ex.getMessage());
        }

        ArrayList ret = new ArrayList(2);
        ret.add(0, warningMessage);
        ret.add(1, queue);

        return ret;
    }

    /**
     * Marks, on each reservation returned, how much of the requested quantity it supplies, using
     * setQtyNonUniqueOrdered. It returns only the reservations with a positive share, or null. It
     * modifies the reservation objects it fetched.
     */
    private ArrayList getStockReservationsForIssue(long stockRoomID,
            long productID, long sizeID, boolean customerOwned,
            boolean customerRelated, long customerID, int priorityGrade,
            long unfinishedSizeID, boolean hasAlternativeSize,
            long workOrderLineID, long toIssue) throws ServerArchipelException {
        StockReservationPerGrade srg;

        ArrayList data = pdStockReservationPerGrade
                .getMixedStockReservationsPerGrade(stockRoomID, productID,
                        sizeID, customerOwned, customerRelated, customerID,
                        priorityGrade, unfinishedSizeID, hasAlternativeSize,
                        workOrderLineID);

        int firstRowToFillIn = 0;
        boolean found = false;
        long crtRowtoFillIn;
        long available;
        long issued;
        long stillToIssue = toIssue;

        // Returns null when nothing is to be issued, nothing was found, or no reservation has a
        // positive non-unique quantity. The leading reservations without stock are skipped by the
        // starting index.
        if (stillToIssue > 0 && data != null && !data.isEmpty()) {
            Iterator it = data.iterator();
            while (it.hasNext() && !found) {
                srg = (StockReservationPerGrade) it.next();
                if (srg.getQtyNonUnique() > 0) {
                    found = true;
                } else {
                    firstRowToFillIn++;
                }
            }
            if (firstRowToFillIn <= data.size() && found) {
                // first pass: only reservations with a system user
                crtRowtoFillIn = firstRowToFillIn;
                // The first pass starts at the first reservation with stock and takes only
                // reservations whose stock definition has a system user.
                while (stillToIssue > 0 && crtRowtoFillIn < data.size()) {
                    srg = (StockReservationPerGrade) data.get((int) crtRowtoFillIn);
                    if (srg.getStockDefinitionPerItem().getSystemUserID() > 0) {
                        // Available is non-unique minus reserved, floored at 0. For example, 5
                        // minus 3 gives 2, so with 4 still to issue this reservation takes 2.
                        available = Math.max(
                                0,
                                srg.getQtyNonUnique()
                                        - srg.getQtyNonUniqueReserved());
                        issued = Math.min((int) stillToIssue, available);
                        srg.setQtyNonUniqueOrdered(issued);
                        stillToIssue -= issued;
                    }
                    crtRowtoFillIn++;
                }
                // The second pass covers the other reservations from the same starting point.
                // Reservations with a system user were already used in full by the first pass.
                crtRowtoFillIn = firstRowToFillIn;
                while (stillToIssue > 0 && crtRowtoFillIn < data.size()) {
                    srg = (StockReservationPerGrade) data
                            .get((int) crtRowtoFillIn);
                    if (srg.getStockDefinitionPerItem().getSystemUserID() <= 0) {
                        available = Math.max(
                                0,
                                srg.getQtyNonUnique()
                                        - srg.getQtyNonUniqueReserved());
                        issued = Math.min((int) stillToIssue, available);
                        srg.setQtyNonUniqueOrdered(issued);
                        stillToIssue -= issued;
                    }
                    crtRowtoFillIn++;
                }

                // Worked example: reservations A (0 on stock), B (system user, 5 on stock, 3
                // reserved) and C (no user, 4 on stock). To issue 4, B gives 2 in the first pass
                // and C gives 2 in the second, so [B, C] is returned.
                ArrayList data2 = new ArrayList();
                it = data.iterator();
                while (it.hasNext()) {
                    srg = (StockReservationPerGrade) it.next();
                    if (srg.getQtyNonUniqueOrdered() > 0) {
                        data2.add(srg);
                    }
                }
                if (data2 != null && data2.isEmpty()) {
                    data2 = null;
                }
                return data2;
            }
        }
        return null;
    }

    /**
     * Returns the customer's product list entry valid on the date, or null. For billing method 5
     * it stores the current type-3 price on the entry, and it loads the residual value scheme so
     * that calculation weeks can be read. Any exception is logged and gives null.
     */
    private ProductListPerCustomer determinePLPC(long customerID,
            long productID, long sizeID, long finMethID, Date date) {
        ProductListPerCustomer plpc = null;

        if (logger.isInfoEnabled()) {
            logger.info("determinePLPC for cust/prod/size/finMeth/date"
                    + customerID + "/" + productID + "/" + sizeID + "/"
                    + finMethID + "/" + date);
        }
        try {
            plpc = pdProductListPerCustomer.getProductListPerCustomer(date,
                    customerID, productID, sizeID, finMethID);
            if (plpc != null) {
                if (plpc.getBillingMethod() == 5) {
                    plpc.setCurrentPrice(3,
                            pdPrices.findPrice(3,
                                    plpc, date, false));
                }
            }
            if (plpc != null && plpc.getResidualValueScheme() != null) {
                pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (logger.isInfoEnabled()) {
                logger.info("", ex);
            }
            plpc = null;
        }
        return plpc;
    }

    /**
     * With a customer and a product list entry: a customer whose related flag is 0 follows
     * itemWillBeSold; other customers are related when the item is sold or billed with method 5,
     * and otherwise follow the entry's flag. A missing customer or entry gives false.
     */
    protected boolean isCustomerRelated(Customer customer,
            ProductListPerCustomer productListPerCustomer, boolean itemWillBeSold) {
        if (customer != null && productListPerCustomer != null) {
            // if the wearer is not related, we don't want to import
            // customer-related items independent from being sold or rented
            // and even if the PLPC is set to customer related
            if (customer.getCustomerRelated() == 0) {
                return itemWillBeSold;
            } else if (itemWillBeSold
                    || productListPerCustomer.getBillingMethod() == 5) {
                // for lease and sales item we always call them related
                return true;
            } else {
                return productListPerCustomer.isCustomerRelated();
            }
        }
        return false;
    }

    /**
     * Looks up the customer's next route stop from the date onward, first for the wearer's
     * delivery point and then with -2 as the delivery point. Any exception gives null, which the
     * caller turns into route ID -1.
     */
    private RouteStop getNextRouteStopForCustomer(long customerID, Date date,
            WearerEmployment wearerEmployment) {
        DeliverySchemeProcedures deliverySchemesProcedures;
        RouteStop rs;

        try {

            if (logger.isInfoEnabled()) {
                logger.info("getNextRouteStopForCustomer: customerID="
                        + customerID + ", wearerEmployment="
                        + (wearerEmployment == null ? "-1" : wearerEmployment
                                .getID()
                                + "/" + wearerEmployment.getSequenceNumber()));
            }
            long departmentID = -1;
            long deliveryPointID = -1;
            // Without a wearer employment, the delivery point stays -1 for the first lookup. When
            // there is one, the distribution point and delivery point must both be set, or the
            // exception makes the method return null.
            if (wearerEmployment != null) {
                departmentID = wearerEmployment.getDistributionPoint()
                        .getDepartment().getID();
                deliveryPointID = wearerEmployment.getDeliveryPoint().getID();

                if (logger.isInfoEnabled()) {
                    logger.info("departmentID=" + departmentID
                            + ", deliveryPointID=" + deliveryPointID);
                }
            }

            deliverySchemesProcedures = Main
                    .getBean(DeliverySchemeProcedures.class);
            rs = deliverySchemesProcedures
                    .getNextRouteStopForCustomer(date, // checkDate,
                            customerID, // customer id,
                            -1, // department_id,
                            2, // for delivery/ back-to-stock,
                            true, // for going into the future,
                            deliveryPointID);
            if (rs == null) {
                // retry without the wearer's delivery point
                rs = deliverySchemesProcedures
                        .getNextRouteStopForCustomer(date, // checkDate,
                                customerID, // customer id,
                                -1, // department_id,
                                2, // for delivery/ back-to-stock,
                                true, // for going into the future,
                                -2);
            }
        } catch (Exception e) {
            return null;
        }
        deliverySchemesProcedures = null;
        return rs;
    }

    /**
     * True only when the non-unique stock for the line's product and size, at this grade priority
     * and customer, is at least the quantity. For example, 3 on stock and 4 requested gives false.
     * Query failures also give false.
     */
    private boolean isNUQtyEnoughOnStock(long customerID, WorkOrderLine wol,
            int priority, int quantity) {
        boolean ok = false;
        long stockQty = 0;

        try {
            stockQty = pdStockReservationPerGrade.getNUQuantityOnStock(wol
                    .getProduct().getID(), wol.getSizeDefinition().getID(),
                    customerID, priority, -1, false, -1);
            ok = (stockQty >= quantity);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            if (logger.isInfoEnabled()) {
                logger.info("", e);
            }
        }
        return ok;
    }

    /**
     * DEFAULTSTARTRENT 1, 4 or 5 always gives today. Otherwise, with DETERMINESTARTRENT non-zero
     * and a work order date, settings 2 and 3 give today and the rest give that date. Next comes
     * the line's start-rent date; failing all of these the result is null.
     */
    private Date getDefaultStartDateRent(WorkOrder wo, WorkOrderLine wol) {
        if (this.defaultStartRentSysSetting == 1
                || this.defaultStartRentSysSetting == 4
                || this.defaultStartRentSysSetting == 5) {
            // date is today's date
            return new Date(System.currentTimeMillis());
        }
        if (wo == null) {
            return null;
        }

        if (this.determineStartRentSysSetting != 0
                && wo.getStartRentDate() != null) {
                if (this.defaultStartRentSysSetting == 2
                        || this.defaultStartRentSysSetting == 3) {
                    return new Date(System.currentTimeMillis());
                }
            return wo.getStartRentDate();
        }
        if (wol != null && wol.getStartRentDate() != null) {
            return wol.getStartRentDate();
        }
        
        // both dates are null
        if (this.defaultStartRentSysSetting == 1) {
            return new Date(System.currentTimeMillis());
        }
        return null;
    }

    /**
     * Scans the order's lines for the product, and for the product with the size. The scan stops
     * once three exact matches exist. Two or more exact matches, no product match, or a product
     * without the size each throw their own message. An order without lines returns null.
     */
    private PurchaseOrderLine determineUniquePurchaseOrderLine(
            PurchaseOrderHeader po, Product p, SizeDefinition s)
            throws ImportShuttleProcessException {
        String errMsg = null;
        PurchaseOrderLine pol = null;
        if (po.getAllPurchaseOrderLines() != null
                && !po.getAllPurchaseOrderLines().isEmpty()) {
            ArrayList productLines = new ArrayList();
            ArrayList productAndSizeLines = new ArrayList();
            Iterator it = po.getAllPurchaseOrderLines().iterator();
            while (it.hasNext() && productAndSizeLines.size() <= 2) {
                pol = (PurchaseOrderLine) it.next();
                if (pol.getProduct().getID() == p.getID()) {
                    productLines.add(pol);
                    if (pol.getSizeDefinition().getID() == s.getID()) {
                        productAndSizeLines.add(pol);
                    }
                }
            }
            if (productAndSizeLines.size() > 1) {
                errMsg = res.getString("msgMorePurchaseOrderLinesFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            if (productLines.isEmpty()) {
                errMsg = res.getString("msgProductNotOnPurchaseOrder");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            if (productAndSizeLines.isEmpty()) {
                errMsg = res.getString("msgProductAndSizeNotOnPurchaseOrder");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            // there is exactly one line now
            pol = (PurchaseOrderLine) productAndSizeLines.get(0);
            return pol;
        }
        return null;
    }

    /**
     * Same matching rules as for purchase order lines, applied to the work order's lines with
     * work-order messages.
     */
    private WorkOrderLine determineUniqueWorkOrderLine(WorkOrder wo, Product p,
            SizeDefinition s) throws ImportShuttleProcessException {
        String errMsg = null;
        WorkOrderLine wol = null;
        if (wo.getAllWorkOrderLines() != null
                && !wo.getAllWorkOrderLines().isEmpty()) {
            ArrayList productLines = new ArrayList();
            ArrayList productAndSizeLines = new ArrayList();
            Iterator it = wo.getAllWorkOrderLines().iterator();
            while (it.hasNext() && productAndSizeLines.size() <= 2) {
                wol = (WorkOrderLine) it.next();
                if (wol.getProduct().getID() == p.getID()) {
                    productLines.add(wol);
                    if (wol.getSizeDefinition().getID() == s.getID()) {
                        productAndSizeLines.add(wol);
                    }
                }
            }
            if (productAndSizeLines.size() > 1) {
                errMsg = res.getString("msgMoreWorkOrderLinesFound");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            if (productLines.isEmpty()) {
                errMsg = res.getString("msgProductNotOnWorkOrder");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            if (productAndSizeLines.isEmpty()) {
                errMsg = res.getString("msgProductAndSizeNotOnWorkOrder");
                if (logger.isInfoEnabled()) {
                    logger.info(errMsg);
                }
                throw new ImportShuttleProcessException(errMsg);
            }
            // there is exactly one line now
            wol = (WorkOrderLine) productAndSizeLines.get(0);
            return wol;
        }
        return null;
    }

    /**
     * Parses the number, resolves it through the CUSTOMERNUMBER column and loads the customer.
     * Lookup failures are logged and reported as customer not found. With the related check on,
     * the customer's related flag must be exactly 1; every caller here asks for that check.
     */
    private Customer validateCustomer(String customerNrStr,
            boolean checkRelatedCustomer)
            throws ImportShuttleProcessException {
        Customer cust = null;
        String errMsg = null;
        long custNr = 0;
        long custId;
        try {
            custNr = Long.parseLong(customerNrStr);
            custId = -1;
        } catch (Exception e) {
            custNr = 0;
            errMsg = res.getString("Customer") + ": "
                    + res.getString("msgInvalidChar") + SPACE + customerNrStr;
            if (logger.isInfoEnabled()) {
                logger.info(errMsg, e);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        try {
            custId = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER",
                    "CUSTOMER_ID", Long.valueOf(custNr));
            if (custId > 0) {
                cust = new Customer(custId);
                cust.setNumber(custNr);
                pdCustomer.loadInfo(cust);
            }
        } catch (Exception erse) {
            custId = -1;
            if (logger.isInfoEnabled()) {
                logger.info("", erse);
            }
        }
        if (cust == null) {
            errMsg = res.getString("msgCustNotFound");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }

        if (checkRelatedCustomer
                && cust.getCustomerRelated() != 1) {
            errMsg = res.getString("msgCustNotRelated");
            if (logger.isInfoEnabled()) {
                logger.info(errMsg);
            }
            throw new ImportShuttleProcessException(errMsg);
        }
        return cust;
    }

    /**
     * Looks up the size by CODE and falls back to LEGACYSIZECODE only when the first lookup fails
     * or returns exactly -1. Only a positive ID produces a SizeDefinition, which carries just that
     * ID.
     */
    private SizeDefinition findSizeByCode(String code) {
        SizeDefinition s = null;
        long id = -1;
        try {
            id = HelperService.getIDByCode("SIZEDEFINITION", "CODE",
                    "SIZEDEFINITION_ID", code);
        } catch (Exception erse) {
            id = -1;
            if (logger.isInfoEnabled()) {
                logger.info("", erse);
            }
        }
        if (id == -1) {
            try {
                id = HelperService.getIDByCode("SIZEDEFINITION",
                        "LEGACYSIZECODE", "SIZEDEFINITION_ID", code);
            } catch (Exception erse) {
                id = -1;
                if (logger.isInfoEnabled()) {
                    logger.info("", erse);
                }
            }
        }
        if (id > 0) {
            s = new SizeDefinition(id);
        }
        return s;
    }

    /**
     * Same two-step lookup as for sizes: CODE first, then LEGACYPRODUCTCODE, and only a positive
     * ID yields a Product.
     */
    private Product findProductByCode(String code) {
        Product p = null;
        long id = -1;
        try {
            id = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID",
                    code);
        } catch (Exception erse) {
            id = -1;
            if (logger.isInfoEnabled()) {
                logger.info("", erse);
            }
        }
        if (id == -1) {
            try {
                id = HelperService.getIDByCode("PRODUCT", "LEGACYPRODUCTCODE",
                        "PRODUCT_ID", code);
            } catch (Exception erse) {
                id = -1;
                if (logger.isInfoEnabled()) {
                    logger.info("", erse);
                }
            }
        }
        if (id > 0) {
            p = new Product(id);
        }
        return p;
    }

    /**
     * Returns the description in the session's language, trimmed, or an empty string when no
     * description exists for that language.
     */
    private String getDesc(PersistentObjectDesc obj) {
        String hlp = "";
        if (obj.getDescription(session.getCurrentLanguage()) != null) {
            hlp = obj.getDescription(session.getCurrentLanguage())
                    .getDescription();
        }
        if (hlp == null) {
            hlp = "";
        }
        return hlp.trim();
    }

    /**
     * Returns the receive-on-stock label layout only when the print setting is 1 or 2. Other
     * values, and lookup failures, give null, and then no label layout is passed to the receipt.
     */
    private LabelLayout getLabelLayoutReceiveOnStock() {
        if ((this.printLabelsReceiveOnStockSysSetting > 0)
                && (this.printLabelsReceiveOnStockSysSetting <= 2)) {
            LabelLayout ll = null;
            try {
                ll = this.pdLabelLayout
                        .getLabelLayoutForReceiveOnStock(-1);
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
                if (logger.isInfoEnabled()) {
                    logger.info("", e);
                }
            }
            return ll;
        }
        return null;
    }

    /**
     * Matches StockQuantity rows of the stock room, product, size and grade that already have a
     * counted quantity and a differences value. Customer-owned stock with a real customer must
     * match that customer; every other case requires no customer.
     */
    private SelectionCriteria createSelectionCriteriaForStockQuantities(
            long stockRoomID, long productID, long sizeID, long gradeID,
            long customerID, boolean customerOwned) {
        SelectionCriteria newSC = new SelectionCriteria();

        newSC.addCondition("stockRoom", SelectionCriteria.EQUAL, Long.valueOf(stockRoomID), 9);

        newSC.addCondition("qtyCounted", SelectionCriteria.IS_NOT_NULL, null, 9);
        newSC.addCondition("differencesOnStock", SelectionCriteria.IS_NOT_NULL, null, 9);

        newSC.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(productID), 9);
        newSC.addCondition("sizeDefinition", SelectionCriteria.EQUAL, Long.valueOf(sizeID), 9);
        newSC.addCondition("Grade Code", SelectionCriteria.EQUAL, Long.valueOf(gradeID), 9);

        if (customerOwned && customerID > 0) {
            newSC.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerID), 9);
            newSC.addCondition("customerOwned", SelectionCriteria.EQUAL, "Y", 9);
        } else {
            newSC.addCondition("customer", SelectionCriteria.IS_NULL, null, 9);
        }
        return newSC;
    }

    /**
     * Builds the filter for available locations, normal or overflow depending on the flag. It
     * returns null when stock room, product, grade or size is missing. The grade is reduced to D
     * for defective, N for new or U for used, and the customer filter is added only with a related
     * customer.
     */
    private SelectionCriteria createSelectionCriteriaForStockRoomLocations(
            StockRoom stockRoom, Product product,
            SizeDefinition sizeDefinition, QualityGrade qualityGrade,
            Customer customerRelated, boolean customerOwned,
            boolean overflowLocations) {
        SelectionCriteria sc = new SelectionCriteria();
        if (stockRoom == null || product == null || qualityGrade == null
                || sizeDefinition == null) {
            return null;
        }
        sc.addCondition("standardVSOverflow", SelectionCriteria.EQUAL, Boolean
                .valueOf(overflowLocations), 9);

        sc.addCondition("stockRoomID", SelectionCriteria.EQUAL, Long.valueOf(stockRoom.getID()), 9);
        if (stockRoom.isVolumeCheck()) {
            sc.addCondition("volumeCheck", SelectionCriteria.EQUAL, null, 9);
        }
        sc.addCondition("productID", SelectionCriteria.EQUAL, Long.valueOf(product.getID()), 9);
        sc.addCondition("productCode", SelectionCriteria.EQUAL, product.getCode(), 9);
        sc.addCondition("productVolumeUnits", SelectionCriteria.EQUAL, Float.valueOf(product
                .getVolumeUnits()), 9);
        sc.addCondition("sizeDefinitionID", SelectionCriteria.EQUAL, Long.valueOf(sizeDefinition
                .getID()), 9);

        if (customerRelated != null) {
            sc.addCondition("customerRelatedID", SelectionCriteria.EQUAL, Long.valueOf(customerRelated
                    .getID()), 9);
        }
        sc.addCondition("customerOwned", SelectionCriteria.EQUAL, Boolean.valueOf(customerOwned), 9);

        String gradeAllowed;
        if (qualityGrade.isDefectItem()) {
            gradeAllowed = "D";
        } else {
            gradeAllowed = qualityGrade.isNewGarment() ? "N" : "U";
        }

        sc.addCondition("gradeAllowed", SelectionCriteria.EQUAL, gradeAllowed, 9);

        return sc;
    }

    /**
     * Calculates the remaining volume of the storage location.
     * 
     * @param srl
     *            StockRoomLocation
     * @return long
     */
    private long getEmptyVolumeAvailable(StockRoomLocation srl) {
        // A missing location counts as having no free volume, so callers skip it.
        if (srl == null) {
            return 0;
        }
        // Free volume is the location's capacity minus its used volume. It can be negative for an
        // overfilled location, which the callers treat as fitting nothing. Query failures give 0.
        try {
            long usedVolume = pdStockRoomLocation.getUsedVolume(srl.getID(),
                    true);
            return (srl.getVolume() - usedVolume);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            if (logger.isInfoEnabled()) {
                logger.info("", e);
            }
            return 0;
        }
    }

    /**
     * Unlike the transfer-stock check, this asks whether the module exists at all, not for the
     * current plant.
     */
    private boolean hasAdvancedPurchasing() {
        return AppServer.getInstance().hasModule(
                ABSModules.ADVANCEDPURCHASING);
    }
}
