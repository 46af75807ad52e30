/*
 * Runs a garment replacement for one customer. For each selection it finds the matching wearer
 * employments and wearer inventories. It may create, reactivate or merge into a destination wearer
 * inventory when product, size or a product conversion changes. It creates or reuses a work order
 * and adds work order lines to it, then flags the unique and non-unique items that are replaced.
 * The public overloads all lead to the twelve-argument replaceSelectionsOnTransProcess, which
 * reports to an optional progress proxy and to a ProcessLogFile, and at the end commits or rolls
 * back the shared Transaction. Settings and module flags are read once in initialize, while
 * appendToExistingWorkOrder and wearerInvList are per-run state shared between the main loop and
 * its helpers.
 */
package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSSystemUtils;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dal.DbUtils;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Wearer;
import obvatia.bl.HelperService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.ExpectedDeliveryDateHelper;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.scan.UniqueItem;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ExceptionHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Calendar;

/**
 * Prototype scope gives each caller its own instance, which matters because the fields hold
 * per-run state such as wearerInvList, appendToExistingWorkOrder, replacementWO and dialogID. The
 * session is captured when the bean is built, so one instance belongs to the session that was
 * current at that moment.
 */
@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

    /**
     * Carriage-return plus line-feed sequence, the same two characters ProcessLogFile writes after
     * every log line.
     */
    protected static final String NEWLINE = "\r\n";

    /**
     * Message bundle loaded in initialize for the session locale. Every listener message, log line
     * and error text returned in the result is looked up here by key.
     */
    private ResourceBundle res;
    /**
     * Read once when the instance is built, so every setting lookup, user ID and locale later used
     * comes from the session current at construction.
     */
    private Session session = AppServer.getCurrentSession();

    /**
     * deliveryService supplies work order statuses by type and code and the needed-date
     * calculation; stockRoomService supplies the highest-priority stock room, which
     * createWorkOrder uses as the last fallback.
     */
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    /**
     * Data-access objects, one per table family the procedure loads, stores, creates or queries.
     * None of them is assigned in this class, so each must already be set before a run starts.
     */
    private IPDPlant pdPlant;
    private IPDCustomer pdCustomer;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearerInvPrice pdWearerInvPrice;
    private IPDWorkOrder pdWorkOrder;

    private IPDWorkOrderLine pdWorkOrderLine;

    private IPDEmblemTemplate pdEmblemTemplate;

    private IPDProductListPerCustomer pdPLPC;


    private IPDNonUniqueItem pdNonUniqueItem;
    private IPDUniqueItemFlag pdUniqueItemFlag;

    private IPDUniqueItem pdUniqueItem;

    private IPDWearerEmployment pdWearerEmployment;


    private IPDQualityGrade pdQualityGrade;


    private IPDWearer pdWearer;
    private IPDProduct pdProduct;
    private IPDSizeDefinition pdSizeDefinition;

    private IPDProductConversion pdProductConversion;


    private IPDProductConversionSize pdProductConversionSize;
    private IPDProductConversionLine pdProductConversionLine;
    private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDCustomerInternetOptions pdCustomerInternetOptions;

    private IPDStockRoom pdStockRoom;


    private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;

    private IPDPlantDepartment pdPlantDepartment;
    private IPDModification pdModification;

    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDWorkOrderReferenceCustomer pdWorkOrderReferenceCustomer;

    private IPDProductSize pdProductSize;

    private IPDWEBUserCustomer pdWEBUserCustomer;


    private IPDDepartment pdDepartment;
    private IPDReasonCode pdReasonCode;

    private IPDCustomerActivities pdCustomerActivities;
    private IPDRaggedItem pdRaggedItem;

    /**
     * WEARERINVENTPRICE plant setting. displayHeader uses it, together with the customer's
     * allow-wearer-total-price option, to decide whether to print the price row.
     */
    boolean settingWearerInventPrice;

    /**
     * Derived in initialize from the EXPORTCHARSET setting and passed to Charset.forName when the
     * log file is opened.
     */
    protected String charsetName = "";
    /**
     * Set false at the start of every createWorkOrder call and true when that call returns an
     * existing work order. createWorkOrderLine reads it to decide whether to merge into an
     * existing line, and the main loop reads it for warnings. When a work order is reused from the
     * run's own list, createWorkOrder is not called and the value from the previous call stays in
     * place.
     */
    boolean appendToExistingWorkOrder;

    /**
     * PHASEINOUTPLPC module. When present, each selection is first checked for a product
     * conversion that redirects it to a converted destination product.
     */
    private boolean hasProductConvertModule;

    /**
     * Public so a caller can find the log written by the most recent run. It is empty until a run
     * opens its log file.
     */
    public String logFileName;
    /**
     * REPLACEMENTWORKORDER setting, default 1, which decides when an existing work order is
     * reused. With 2 the database is never searched. With 1 any found order is reused, with 3 only
     * an unprinted one, and with 4 only an unprinted one that already has a line for the same
     * product, size and finishing method.
     */
    private int replacementWO = 1;
    /**
     * Dialog ID resolved from the DTO's dialog code by the most recent createWorkOrder call.
     */
    private long dialogID;
    /**
     * Reset at the start of every run. It collects each destination inventory created, reactivated
     * or merged, with no duplicates, and getGeneratedWearerInvByReplacement hands out this same
     * list.
     */
    private ArrayList<WearerInventory> wearerInvList;
    /**
     * Module flags read once in initialize. The batch-job, no-delivery-reasons, central-stock and
     * internal-calc flags switch work order line replacement records, outscan undo arguments,
     * stock room selection and business-unit assignment.
     */
    private boolean hasBatchJob;
    private boolean hasModuleNODELIVERYREASONS;
    boolean hasCentralStock;
    boolean hasINTERNALCALC;
    /**
     * Set only by setDiffCircMethod, default 0. The values 1 and 2 change how the ordered quantity
     * and the destination maximum inventory are worked out in the main loop and in
     * createDestinationWearerInventory.
     */
    private int difCircMethod = 0;

    /**
     * CHARGEREPLACEDPRODUCT setting. When true, a source inventory that is moved to another
     * product is marked as still to be charged, depending on its product list billing method.
     */
    private boolean chargeReplacedProduct;
    /**
     * Used only to undo an outscan sort batch when the DTO says the run started from one.
     */
    private ScanService scanService;
    private boolean hasAdvancedPurchasing;
    private boolean hasExtendedCustomerService;
    private boolean hasFIXEDWOREFERENCE;

    /**
     * PREWASHFORGARMENTS value and whether it is the default. A line takes its prewash flag from
     * the product list when either the value is non-zero or the setting is used as default.
     */
    private int prewashForGarments;
    private boolean isPrewashForGarmentsDefault;

    /**
     * SMARTBARCODES module. It adds status code 70 to the unique-item search and enables the
     * ragged-item path, where the item lookup is skipped and the ragged item is linked to the work
     * order.
     */
    private boolean hasSmartBarcodeModule;

    /**
     * Global WEBWORKORDERRESERVATION setting. The value 2 gives web-created work orders the status
     * with code 3 instead of the waiting status.
     */
    private int ssWebWorkOrderReservation;

    /**
     * Runs once after construction. Each setting sits in its own try block, so a missing setting
     * is only logged and the field keeps its previous value: false, 0, or 1 for replacementWO.
     */
    @PostConstruct
    private void initialize() {
        res = ResourceBundle.getBundle("ServerMessages_Res", session.getLocale());

        try {
            // Stays false if the lookup fails.
            settingWearerInventPrice =
                    AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        try {
            // Keeps the initial value 1 if the lookup fails.
            replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "REPLACEMENTWORKORDER");

        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }

        // Zero is the fallback charset selector when EXPORTCHARSET cannot be read. It is reset in
        // the catch as well, in case the call fails after assigning.
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            chset = 0;
        }
        hasProductConvertModule = AppServer.getInstance().hasModule(ABSModules.PHASEINOUTPLPC);
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        logFileName = "";

        hasBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
        hasModuleNODELIVERYREASONS = AppServer.getInstance().hasModule(ABSModules.NODELIVERYREASONS);
        hasCentralStock = AppServer.getInstance().hasModule(ABSModules.CENTRALSTOCK);
        hasINTERNALCALC = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);

        // Set explicitly before the lookup so that a failure leaves replaced products uncharged.
        chargeReplacedProduct = false;

        try {

            chargeReplacedProduct = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "CHARGEREPLACEDPRODUCT");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CHARGEREPLACEDPRODUCT");
        }

        hasAdvancedPurchasing = AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
        hasExtendedCustomerService = AppServer.getInstance().hasModule(ABSModules.EXTENDEDCUSTOMERSERVICE);
        hasFIXEDWOREFERENCE = AppServer.getInstance().hasModule(ABSModules.FIXEDWOREFERENCE);

        try {
            prewashForGarments = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "PREWASHFORGARMENTS");
            isPrewashForGarmentsDefault = AppServer.getInstance().isSettingUsedAsDefault(session.getCurrentBusinessUnit().getPlant(),
                    "PREWASHFORGARMENTS");
        } catch (ServerArchipelException ex) {
            // Both values are reset together because the integer read may have succeeded before
            // the default check failed. This leaves prewash copying switched off.
            prewashForGarments = 0;
            isPrewashForGarmentsDefault = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        hasSmartBarcodeModule = AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES);

        try {
            // Read without a plant, so this is the global value. On failure the field keeps its
            // Java default of 0.
            ssWebWorkOrderReservation = AppServer.getIntSettingValue("WEBWORKORDERRESERVATION");
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting WEBWORKORDERRESERVATION");
        }

    }

    /**
     * Profile ID of the session user. It is recorded as creator and last modifier on work orders.
     */
    private long getSysUserID() {
        return session.getSysUserProfile().getID();
    }

    /**
     * Returns the live list built by the last run, not a copy. It is null if no run has started on
     * this instance.
     */
    public ArrayList getGeneratedWearerInvByReplacement() {
        return wearerInvList;
    }

    /**
     * Duplicates are skipped by List.contains, which uses WearerInventory.equals. A destination
     * inventory met again for another source inventory is therefore listed once.
     */
    public void addGenerateWearerInvByReplacement(WearerInventory wInv) {
        if (!wearerInvList.contains(wInv)) {
            wearerInvList.add(wInv);
        }
    }

    /**
     * Entry point that keeps the raw result list of error message and work orders. It commits
     * unless the dialog code is ReturnToStockOrRagInBatch, processes all wearers (-1), uses origin
     * 1 and passes no web user. The DTO's dialog code must be set.
     */
    public ArrayList replaceSelectionsWithPhasedDelivery(CallbackObject pl, ProxyCallbackProgressListenerWithLogger proxyPL, DTOWoReplacement dto) throws ServerArchipelException {
        return replaceSelectionsOnTransProcess(pl, !dto.getDlgCode().equals("ReturnToStockOrRagInBatch"), -1, null,
                1, -1, null, -1, false, proxyPL, dto, null);
    }

    /**
     * Web ordering entry point with origin 3. The positive webUserID switches on internet options
     * loading, web status rules and auto-approval. No progress proxy is created unless pl is
     * given, and the raw two-part result is returned.
     */
    public ArrayList replaceSelectionsForWebApp(CallbackObject pl, long wearerID, long webUserID, String webUserLoginName, DTOWoReplacement dto) throws
            ServerArchipelException {

        return replaceSelectionsOnTransProcess(pl, true, wearerID, webUserLoginName,
                3, webUserID, null, -1,
                false, null, dto, null);

    }

    /**
     * Plain commit-and-return entry point for all wearers. It returns only the list of created or
     * reused work orders, or null when the run stopped early or failed.
     */
    public ArrayList replaceSelections(CallbackObject pl, DTOWoReplacement dto) throws ServerArchipelException {
        return replaceSelectionsOnTrans(pl, true, -1, null, dto);
    }

    /**
     * Defaults the origin to 1 and passes no PDA importer.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans,
                                              long wearerID, String webUserLoginName,
                                              DTOWoReplacement dto) throws
            ServerArchipelException {

        return replaceSelectionsOnTrans(pl, bCommitTrans, wearerID, webUserLoginName,
                1, null, dto);

    }

    /**
     * Clears the free-of-charge reason code before delegating. Callers on this path therefore
     * never get free-of-charge lines, even when unique items are marked as free extra garments.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans,
                                              long wearerID, String webUserLoginName,
                                              int origin, ImportPDAGarmentOrdering instanceOfImportPDA, DTOWoReplacement dto) throws
            ServerArchipelException {

        dto.setReasonCodeFreeOfCharge(null);

        return replaceSelectionsOnTrans(pl, bCommitTrans, wearerID, webUserLoginName, origin,
                instanceOfImportPDA, -1, false, dto, null);

    }

    /**
     * Also clears the free-of-charge reason code. Only the eleven-argument overload and the
     * transProcess overloads keep a caller-supplied one.
     */
    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans,
                                              long wearerID, String webUserLoginName,
                                              int origin, ImportPDAGarmentOrdering instanceOfImportPDA,
                                              long gradeID, boolean searchForDamageScanFlag, DTOWoReplacement dto, RaggedItem raggedItem) throws
            ServerArchipelException {

        dto.setReasonCodeFreeOfCharge(null);

        return replaceSelectionsOnTrans(pl, bCommitTrans, wearerID, webUserLoginName, origin, instanceOfImportPDA,
                gradeID, searchForDamageScanFlag, null, dto, raggedItem);

    }

    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans,
                                              long wearerID, String webUserLoginName,
                                              int origin, ImportPDAGarmentOrdering instanceOfImportPDA,
                                              long gradeID, boolean searchForDamageScanFlag, ProxyCallbackProgressListenerWithLogger proxyPL,
                                              DTOWoReplacement dto, RaggedItem raggedItem) throws
            ServerArchipelException {

        // Unwraps the raw result. A one-element list means the run stopped with an error and gives
        // null. A two-element list gives its work order list. The empty list returned by test runs
        // and by handled exceptions also gives null.
        ArrayList result = replaceSelectionsOnTransProcess(pl, bCommitTrans, wearerID, webUserLoginName, origin, instanceOfImportPDA,
                gradeID, searchForDamageScanFlag, proxyPL, dto, raggedItem);

        // a one-element result yields null; a two-element result yields its second element
        if (result != null) {
            if (result.size() == 1) {
                return null;
            } else if (result.size() == 2) {

                return (ArrayList) result.get(1);
            }
        }

        return null;
    }


    /**
     * Convenience overload without a PDA importer, grade or ragged item. It goes through the
     * unwrapping replaceSelectionsOnTrans, so it returns the work order list or null despite its
     * name.
     */
    public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, boolean bCommitTrans,
                                                     long wearerID, String webUserLoginName,
                                                     int origin, DTOWoReplacement dto) throws
            ServerArchipelException {

        return replaceSelectionsOnTrans(pl, bCommitTrans, wearerID, webUserLoginName, origin, null, dto);

    }

    /**
     * Fills in webUserID -1, which marks a non-web run in createWorkOrder and in the auto-approve
     * check.
     */
    public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, boolean bCommitTrans,
                                                     long wearerID, String webUserLoginName,
                                                     int origin, ImportPDAGarmentOrdering instanceOfImportPDA,
                                                     long gradeID, boolean searchForDamageScanFlag, ProxyCallbackProgressListenerWithLogger proxyPL, DTOWoReplacement dto, RaggedItem raggedItem) throws
            ServerArchipelException {

        return replaceSelectionsOnTransProcess(pl, bCommitTrans, wearerID, webUserLoginName, origin, -1,
                instanceOfImportPDA, gradeID, searchForDamageScanFlag, proxyPL, dto, raggedItem);

    }

    /**
     * Core procedure. It validates the automatic flags, picks the business unit, then for each
     * selection processes every matching employment and inventory, from destination inventory
     * through work order, lines and item flags. It returns [errorMessage] on an early stop,
     * [errorMessage, workOrders] on success, only [errorMessage] when a line failed with
     * OutOfServiceException, and an empty list for test runs or handled exceptions. errorMessage
     * keeps the first problem found, so later messages do not replace it.
     */
    public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, boolean bCommitTrans,
            long wearerID, String webUserLoginName, int origin, long webUserID,
            ImportPDAGarmentOrdering instanceOfImportPDA, long gradeID,
            boolean searchForDamageScanFlag, ProxyCallbackProgressListenerWithLogger proxyPL,
            DTOWoReplacement dto, RaggedItem raggedItem) throws ServerArchipelException {
        String errorMessage = null;
        // Holds every work order created or reused during this run. It is searched per employment
        // to avoid a second order, and its newly created but empty orders are removed before
        // commit.
        ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>(1); // list with created WO
        ArrayList result = new ArrayList(2); // [0] = errorMessage; [1] = list WO

        // Reset at the start of each employment and set only when createWorkOrderLine throws
        // OutOfServiceException. It suppresses the per-selection commit and, after the loops,
        // triggers rollback and leaves out the work order list.
        boolean woFailedToCreate = false; // is set as true when a work order line can't be created
        boolean endProxyPL = false; // set when the proxy is created here and has to be ended here
        // A plain listener is wrapped in a proxy named after the dialog code and run type. Only a
        // proxy created here is ended in the finally block; a caller-supplied proxy is left open
        // for the caller.
        if (pl != null && proxyPL == null) {
            proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,
                    dto.getDlgCode(),
                    dto.isTest() ? "TestRun" : "FinalRun",
                    session, true);
            endProxyPL = true;
        }

        // Declared before the try so the finally block can close whatever was opened, even after
        // an early return.
        ProcessLogFile logFile = null;

        // A fresh list per run, so getGeneratedWearerInvByReplacement only reports this run's
        // destination inventories.
        wearerInvList = new ArrayList<WearerInventory>();

        boolean isServicingBU = false;
        Flag damageScanFlag = null;
        try {

            // The customer is loaded before the log file is created because its number becomes
            // part of the log file name.
            Customer customer = new Customer(dto.getCustomerID());
            pdCustomer.loadInfo(customer);

            // The file name starts with the localized replacement prefix followed by the customer
            // number. ProcessLogFile adds a timestamp so repeated runs do not overwrite each
            // other.
            logFile = new ProcessLogFile(res.getString("msg_repl_Replacement_") + customer.getNumber());
            logFileName = logFile.fileName;
            logFile.start();
            String message = "";
            if (proxyPL != null) {
                proxyPL.startProcess();
            }

            // load flags necessary for replacement procedure
            // Flags:
            // 20 = autoFlagShowOnReplacement
            // 4  = autoFlagReplace
            // 32 = autoFlagDamageScan
            Flag flagShowOnRepl = AppServer.getInstance().getAutoFlag(20,
                    session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1);
            // Without the show-on-replacement automatic flag the run stops at once with a
            // one-element result. Nothing has been written to the database yet, and the finally
            // block still closes the log.
            if (flagShowOnRepl == null) {
                message = res.getString("msg_repl_There_is_not_autoflag_before_replace");
                if (proxyPL != null) {
                    proxyPL.setErrorMessage(message);
                }
                logFile.addLine(message);
                errorMessage = message;
                result.add(errorMessage);
                return result;
            }

            // For runs started from an outscan sort batch, the first unique ID of the first
            // selection identifies the item. It is loaded to get its primary ID, which is then
            // taken out of the sort batch before replacement.
            if (dto.isFromOutscanSortBatch()) {
                // Assumes the first selection carries at least one unique ID stored as a Long.
                long id = (Long) dto.getSelections().get(0).getUniqueIDs().get(0);
                UniqueItemNonPool uinp = new UniqueItemNonPool();
                uinp.setID(id);
                pdUniqueItem.loadInfo(uinp);
                scanService.undoOutscanSortBatch(uinp.getPrimaryID(), hasModuleNODELIVERYREASONS ? 6 : 0);
            }

            // web
            if (webUserID > 0 && customer.isInternetOrdering()) {
                // For web orders, an empty internet options object keyed by the customer ID is
                // attached first. The later auto-approve and status checks then always see an
                // object, even when nothing is stored for the customer.
                CustomerInternetOptions cio = new CustomerInternetOptions();
                cio.setID(customer.getID());
                customer.setCustomerInternetOptions(cio);
                try {

                    pdCustomerInternetOptions.loadInfo(customer.getCustomerInternetOptions(), false);
                } catch (NoDataFoundException e) {
                    // no internet options stored for the customer yet
                }

            }

            // Loads the full data of each quality grade the customer references, so that default
            // grade determination in createWorkOrderLine can use them.
            if (customer.getFirstDaysGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            }
            if (customer.getFirstIssueGrade() != null) {
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            }

            if (customer.getQualityGrade() != null) {
                pdQualityGrade.loadInfo(customer.getQualityGrade());
            }

            // The replace flag (automatic flag 4) is put on every replaced item. The damage-scan
            // flag is looked up only when the caller asked for it. A missing flag of either kind
            // stops the run before any work is done.
            Flag flag = AppServer.getInstance().getAutoFlag(4,
                    session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1);
            if (searchForDamageScanFlag) {
                damageScanFlag = AppServer.getInstance().getAutoFlag(32,
                        session != null && session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getID() : -1);
            }

            // composeErrorMessage reports to the proxy and the log and keeps an earlier error
            // message if one exists.
            if (flag == null) {
                errorMessage = composeErrorMessage(proxyPL, errorMessage, logFile,
                        res.getString("msg_repl_There_is_not_autoflag_replace"));
                result.add(errorMessage);
                return result;
            }
            if (searchForDamageScanFlag && damageScanFlag == null) {
                errorMessage = composeErrorMessage(proxyPL, errorMessage, logFile,
                        res.getString("msg_repl_There_is_not_autoflag_damage"));
                result.add(errorMessage);
                return result;
            }

            // Business unit selection: the DTO's unit, else the session's, replaced by the
            // customer's first processing unit when the chosen one does not process for this
            // customer. An empty list makes get(0) throw IndexOutOfBoundsException, which the
            // outer handler rethrows as a RuntimeException.
            List<BusinessUnit> businessUnits = pdCustomerActivities.getAllProcessingBUForCustomer(customer.getID());
            BusinessUnit bu = dto.getBusinessUnit() != null ? dto.getBusinessUnit() : session.getCurrentBusinessUnit();
            if (!businessUnits.contains(bu)) {
                bu = businessUnits.get(0);
            }
            // A single-wearer run takes its business unit from the wearer's first inventory line
            // instead. A null result stops the run, and an ID of -1 falls back to the customer's
            // default business unit.
            if (wearerID >= 0) {
                // garment
                //we try to obtained a bu from the wearer inventory: if that is found
                //then this is the bu that will be used to create garment wo
                bu = pdWearerInventory.getBUOfFirstInventoryLine(wearerID);
                if (bu == null) {
                    message = res.getString("msg_BU_NotDetermine") + " : " + wearerID;
                    if (proxyPL != null) {
                        proxyPL.setErrorMessage(message);
                    }
                    logFile.addLine(message);
                    if (errorMessage == null) {
                        errorMessage = res.getString("msg_web_generatewo2") + res.getString("msg_web_generatewo3");
                    }
                    result.add(errorMessage);
                    return result;
                }
                if (bu.getID() == -1) {
                    bu = customer.getDefaultBU();
                }

                // Loads the business unit and plant so the log line below and the sequence name
                // check use the right code.
                pdBusinessUnit.loadInfo(bu); // required for the next pl.message to display correct info
                pdPlant.load(bu.getPlant()); // also required
                logFile.addLine(res.getString("msg_BU_Determine") + " : " + wearerID
                        + " BU Code " + bu.getCode());
                // When the wearer's business unit differs from the session's, REPLACEMENTWORKORDER
                // is read again. A failure keeps the current value.
                if (bu.getID() != session.getCurrentBusinessUnit().getID()) {
                    try {
                        replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "REPLACEMENTWORKORDER");
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }

                }
            }
            // The business unit code forms the work order sequence name SEQ_WORKORDER_<code>, so
            // it is loaded if it is still missing.
            if (bu.getCode() == null) {
                pdBusinessUnit.loadBuCodeAndPlant(bu);
            }
            // Final runs refuse to start when the business unit has no work order sequence. Test
            // runs skip this check.
            if (!dto.isTest() && !pdWorkOrder.existsSequence("SEQ_WORKORDER_" + bu.getCode())) {
                throw new SequenceNotFound(res.getString("msgWorkOrder"), "");
            }

            // Status looked up with type WO and code 05. Lines of a work order in this status get
            // the maximum date as expected and shipping dates, and web orders are moved into it
            // when they exceed the approval quantity.
            Status statusWaitForApprove = deliveryService.getStatus("WO", "05");

            // The bar is sized to the number of selections. It is advanced before every selection
            // except the first and once more after the loop, so it ends full.
            if (proxyPL != null) {
                proxyPL.setNoOfUnitsBar(dto.getSelections().size());
            }

            // Central Stock reservations per product, size and grade
            ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
            reserve.initialize(session.getCurrentBusinessUnit().getPlant());
            boolean firstSelection = true;

            // Each selection is processed on its own. An error for one selection is logged and the
            // loop goes on to the next, so one run can produce several work orders.
            for (ReplacementRenewal replace : dto.getSelections()) {
                if (!firstSelection && proxyPL != null) {
                    proxyPL.incrementBar();
                }
                firstSelection = false;

                // True when a product conversion has redirected this selection. Inactive source
                // inventories are then still processed, and an existing destination inventory is
                // merged into instead of a new one being created.
                boolean isConvertedProduct = false;

                // insight: the parameter destEmblemTemplate is an object which can be null
                // but can't be assigned to other object
                // that's why we have the following cases:
                // a.) destEmblemTemplate is null
                // b.) destEmblemTemplate.id == 0
                // c.) destEmblemTemplate.id < 0 ==> we request emblem removal
                // d.) destEmblemTemplate.id > 0 ==> we request emblem change
                if (hasProductConvertModule) {
                    // This method sets the DestinationProduct if a product conversion exists
                    isConvertedProduct = setDestinationProductAsConvertedProduct(replace, dto.getCustomerID(),
                            dto.getRequestedDate());
                }

                // display customer number or name and code-size-color for
                // garment orthe wearer number for possible errors
                if (proxyPL != null) {
                    // Header and table are only written when a proxy exists. The per-line display
                    // calls still write to the log file.
                    displayHeader(customer, replace, proxyPL, logFile, dto.isTest());
                }

                // get the employments for the selected wearer and selected inventory
                List<WearerEmployment> employments = getAllEmployments(dto.getCustomerID(), replace);

                // No employment matches the selection's filters: a warning is recorded and the
                // loop moves to the next selection.
                if (ABSSystemUtils.isEmpty(employments)) {
                    message = res.getString("msg_repl_No_Wearer_found_that");
                    if (proxyPL != null) {
                        proxyPL.setWarningMessage(message);
                    }
                    logFile.addLine(message);
                    if (errorMessage == null) {
                        errorMessage = message;
                    }
                    continue;
                }

                // Column headings printed before the first employment of each selection.
                if (proxyPL != null) {
                    displayHeaderTable(proxyPL, logFile);
                }

                // Employments come back ordered by wearer number. Each one gets at most one work
                // order from this run, which is reused for all of its inventories.
                for (WearerEmployment we : employments) {
                    boolean displayWearer = false;
                    // Cleared for each employment, so a line failure in one employment does not
                    // stop the commit logic for the next.
                    woFailedToCreate = false; // reset value at the beginning of the wearer processing

                    // The SQL query in getAllEmployments fills only a few fields, so the full
                    // employment and wearer are loaded here before use.
                    pdWearerEmployment.load(we);
                    pdWearer.loadInfo(we.getWearer());
                    // One "today" per employment is used for the inactive checks on the wearer and
                    // its inventories.
                    Date today = new Date(System.currentTimeMillis());

                    // Wearer inactive
                    if (ABSDateUtils.compareSQLDates(we.getWearer().getDateInactive(), today) < 0) {
                        // An employment whose wearer became inactive before today is skipped. Only
                        // a proxy warning is raised; nothing is logged and errorMessage is not
                        // changed.
                        message = res.getString("msg_inactive_Wearer");
                        if (proxyPL != null) {
                            proxyPL.setWarningMessage(message);
                        }
                        continue;
                    }

                    // Filled the first time an inventory of this employment needs a work order and
                    // then reused for its remaining inventories.
                    WorkOrder wo = null;
                    // Inventories of this employment that match the selection's product and its
                    // optional size, finishing method, changes-per-week and max-inventory filters.
                    List<WearerInventory> inventories = getAllInventories(we.getID(), replace);

                    // No matching inventory: the employment row is printed with "-" as work order
                    // number, and a warning is logged and kept as the first error.
                    if (ABSSystemUtils.isEmpty(inventories)) {
                        displayWearerInformation(we, getProxyPL(pl, proxyPL), logFile, "-");
                        message = res.getString("msg_repl_No_wearer_inventories") + " "
                                + we.getWearer().getWearerNumber() + " "
                                + res.getString("Employment") + " " + we.getSequenceNumber();

                        // The inactive-wearer text is added when the wearer's inactive date is on
                        // or before the current moment.
                        if (ABSDateUtils.compareSQLDates(we.getWearer().getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                            message = message + res.getString("msg_inactive_Wearer");
                        }
                        if (proxyPL != null) {
                            proxyPL.setWarningMessage(message);
                        }
                        logFile.addLine(message);
                        if (errorMessage == null) {
                            errorMessage = message;
                        }
                        continue;
                    }

                    // Passed to the product conversion lookup for an existing destination
                    // inventory, to tell whether that inventory has its own conversion.
                    long sizeStarID = pdSizeDefinition.getSizeStarID();

                    // Set when an inventory being replaced holds free-of-charge quantity. It
                    // raises a single warning after all inventories of the employment are done.
                    boolean bOldWearerInventoryContainsFOC = false;

                    // Each matching inventory may become a line on the employment's work order. A
                    // problem with one inventory is reported, and the loop goes on with the next.
                    for (WearerInventory wi : inventories) {

                        // WearerInventory inactive
                        if (!isConvertedProduct && ABSDateUtils.compareSQLDates(wi.getDateInActive(), today) < 0) {
                            // Inactive inventories are skipped with a formatted warning of wearer
                            // number, product code and inactive date. Converted products bypass
                            // this check, so an inventory can be phased out after it became
                            // inactive.
                            String pattern = res.getString("msgWearerInventoryInactiveSince");
                            MessageFormat messageFormat = new MessageFormat("");
                            messageFormat.applyPattern(pattern);
                            message = messageFormat.format(new String[]{String.valueOf(we.getWearer().
                                getWearerNumber()), wi.getProduct().getCode(), ABSDateUtils.formatSimpleDate(wi.getDateInActive())});

                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            logFile.addLine(message);
                            continue;
                        }

                        // Only personalized garments can be replaced for a regular wearer. Pool
                        // dummy wearers are exempt, and any other wearer with a non-personalized
                        // inventory is reported as an error and skipped.
                        if (!we.getWearer().isDummyForPool() && !wi.isPersonalizedGarment()) {
                            if (!displayWearer) {
                                displayWearerInformation(we, proxyPL, logFile, "-");
                                displayWearer = true;
                            }
                            displayWearerInventorySource(wi, 0, wi.getMaxInventory(), getProxyPL(pl, proxyPL), logFile);
                            message = res.getString("msg_repl_not_personalized");
                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(message);
                            }
                            logFile.addLine(message);
                            if (errorMessage == null) {
                                errorMessage = res.getString("msg_web_generatewo7") + " "
                                        + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()
                                        + "/" + wi.getFinishingMethod().getCode() + " "
                                        + res.getString("msg_web_generatewo8") + " " + res.getString("msg_web_generatewo3");
                            }

                            continue;
                        }

                        // When a destination product is chosen without a size, the source size
                        // code must exist among the destination product's sizes. For example,
                        // source size M with destination sizes L and XL gives an error and the
                        // inventory is skipped.
                        if (!isConvertedProduct && replace.getDestProduct() != null && replace.getDestSize() == null) {
                            List<ProductSize> availableSizesOnDest = pdProductSize.getAllProductSizes(replace.getDestProduct().getID());
                            // check if there is a corresponding size on the destinationProduct for that size
                            // that has to be replaced on the source product
                            boolean wiSizeFound = availableSizesOnDest.stream().map(ps -> ps.getCode()).
                                    anyMatch(code -> code.equals(wi.getSizeDefinition().getCode()));
                            if (!wiSizeFound) {
                                if (proxyPL != null) {
                                    proxyPL.setErrorMessage(res.getString("msgNoCorespondingSize1") + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + res.getString("msgNoCorespondingSize2") + replace.getDestProduct().getCode() + res.getString("msgNoCorespondingSize3") + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode() + res.getString("msgNoCorespondingSize4"));
                                }
                                continue;
                            }
                        }

                        // Checked now but reported only after the line is created, as a warning
                        // that an earlier order for the same product, size and finishing method is
                        // still open.
                        boolean existsWorkOrders = existsWorkOrdersInProgress(we.getID(),
                                wi.getProduct().getID(),
                                wi.getSizeDefinition().getID(),
                                wi.getFinishingMethod().getID());

                        // Both lists stay null on the smart-barcode ragged-item path. replacedQty
                        // then starts at 0, and no item flags are set for this inventory.
                        List<UniqueItemNonPool> uniques = null;
                        List<NonUniqueItem> nonUniques = null;
                        // Outside the ragged-item path, the items to replace are searched with the
                        // selection's filters and ID lists. Either list may be null when the
                        // selection names only items of the other kind.
                        if (!hasSmartBarcodeModule || raggedItem == null) {
                            uniques = this.getAllUniqueGarments(wi, replace);
                            nonUniques = this.getAllNonUniqueGarments(wi.getID(), replace);

                            // Nothing is left to replace for this inventory, usually because every
                            // item is already on a replacement order or carries an excluding flag.
                            // It is reported and skipped.
                            if (ABSSystemUtils.isEmpty(uniques) && ABSSystemUtils.isEmpty(nonUniques)) {
                                if (!displayWearer) {
                                    displayWearerInformation(we, proxyPL, logFile, "-");
                                    displayWearer = true;
                                }
                                displayWearerInventorySource(wi, 0, wi.getMaxInventory(), getProxyPL(pl, proxyPL), logFile);
                                message = res.getString("msg_repl_Wearer") + " " + we.getWearer().getWearerNumber() + res.getString("msg_repl__employment_number") + " "
                                        + we.getSequenceNumber() + " " + res.getString("msg_repl__no_itmes_found_for_replace");
                                if (ABSDateUtils.compareSQLDates(we.getWearer().getDateInactive(), new Date(System.currentTimeMillis())) <= 0) {
                                    message = message + res.getString("msg_inactive_Wearer");
                                }

                                if (proxyPL != null) {
                                    proxyPL.setWarningMessage(message);
                                }
                                logFile.addLine(message);
                                if (errorMessage == null) {
                                    errorMessage = res.getString("msg_repl_Wearer") + " " + we.getWearer().getWearerNumber() + res.getString("msg_repl__employment_number") + " " + we.getSequenceNumber() + " " + res.getString("msg_web_generatewo13");
                                }
                                continue;
                            }
                        }

                        // WearerInventory is valid for replacement
                        int replacedQty = (uniques == null ? 0 : uniques.size())
                                + (nonUniques == null ? 0 : nonUniques.size());

                        // Free-of-charge quantity counts as present when more than one item is
                        // replaced or the inventory holds a single item.
                        if (wi.getFreeOfChargerQty() > 0 && (replacedQty > 1 || wi.getMaxInventory() == 1)) {
                            bOldWearerInventoryContainsFOC = true;
                        }

                        // founds number of items that will be replaced
                        if (wearerID == -1 && replace.isReplaceOnlyQty()) {
                            // In an all-wearers run that only replaces quantity, the quantity is
                            // the smaller of the inventory maximum and the requested destination
                            // maximum. For example, max 5 and requested 3 give 3. Because the
                            // selection itself is changed, later inventories are capped by the
                            // reduced value.
                            replacedQty = wi.getMaxInventory() <= replace.getDestMaxInventory() ? wi.getMaxInventory() : replace.getDestMaxInventory();
                            replace.setDestMaxInventory(replacedQty);
                            replace.setDestChangesPerWeek(replacedQty);
                        }
                        // A single-wearer, quantity-only replacement with destination maximum 1
                        // marks the source item as ragged. Exactly one item is then replaced, and
                        // updateAllNonUniqueItems flags only the first non-unique item.
                        boolean replacedItemWasRaged = replace.isReplaceOnlyQty() && (wearerID > 0)
                                && replace.getDestMaxInventory() == 1;
                        if (replacedItemWasRaged) {

                            replacedQty = replace.getDestMaxInventory();
                        }

                        // Stays null when product and size are unchanged; the source inventory is
                        // then updated in place and used for the work order line.
                        WearerInventory destWi = null;
                        boolean updatedDestWi = false;
                        // For converted products an existing destination inventory is merged into.
                        // For example, destination max 4 plus 2 replaced items gives 6. Changes
                        // per week rise too, but only when that inventory has no product
                        // conversion of its own, and an expired destination is reactivated up to
                        // the maximum date.
                        if (hasProductConvertModule && isConvertedProduct) {
                            destWi = getDestinationInventory(we.getID(), replace);

                            if (destWi != null) { //update the existing destWi
                                destWi.setMaxInventory(destWi.getMaxInventory() + replacedQty);
                                destWi.setTemporaryMaxInventory(destWi.getMaxInventory());
                                ProductConversion pc = pdProductConversion.getProductConversionForWearerInventory(destWi.getID(),
                                        sizeStarID, true);

                                if (pc == null) {
                                    destWi.setChangesPerWeek(destWi.getChangesPerWeek() + replacedQty);
                                }
                                if (ABSDateUtils.compareSQLDates(destWi.getDateInActive(), new Date(System.currentTimeMillis())) < 1) {
                                    destWi.setDateInActive(ABSDateUtils.getABSMaxDate());
                                }
                                // Stored at once, even in test runs. updatedDestWi marks this as
                                // an existing record, which the error paths below must keep.
                                pdWearerInventory.store(destWi);
                                updatedDestWi = true; //we don't want to delete destWi on Exception
                                //it is an old inventory

                            } else { //this is for changes per week and max inventory
                                // No destination inventory exists yet. The selection's destination
                                // quantities are set to the replaced quantity, and
                                // createDestinationWearerInventory uses them in the next step.
                                replace.setDestMaxInventory(replacedQty);
                                replace.setDestChangesPerWeek(replacedQty);
                            }
                        }

                        // Origin 4 takes the grade from each source inventory's special grade, or
                        // -1 when it has none, so the grade can change from one inventory to the
                        // next.
                        if (origin == 4) {
                            gradeID = wi.getSpecialGrade() != null ? wi.getSpecialGrade().getID() : -1;
                        }
                        // A positive grade becomes the destination special grade of the selection
                        // and is loaded. createDestinationWearerInventory copies it, and the
                        // in-place branch sets it on the inventory.
                        if (gradeID > 0) {
                            replace.setDestSpecialGrade(new QualityGrade(gradeID));
                            pdQualityGrade.load(replace.getDestSpecialGrade());
                        }

                        // A new destination inventory is needed only when no merge target was
                        // found and the product or size actually changes.
                        if (destWi == null
                                && ((replace.getDestProduct() != null && replace.getDestProduct().getID() != wi.getProduct().getID())
                                || (replace.getDestSize() != null && replace.getDestSize().getID() != wi.getSizeDefinition().getID()))) {

                            // Built in memory first. Whether it is inserted, linked to a phase-in
                            // inventory or replaced by an existing record is decided below.
                            destWi = createDestinationWearerInventory(wi, we, replace, replacedQty);
                            try {
                                // Existing inventory of this employment for the destination
                                // product and size. Its presence decides between insert,
                                // reactivation and a uniqueness error.
                                WearerInventory wiOld = pdWearerInventory.hasAlreadyWearerInventory(destWi.getProduct().getID(),
                                        destWi.getSizeDefinition().getID(), we.getID());

                                // For full replacements, an existing record with no circulation
                                // that has expired or has maximum 0 is deleted. The new one can
                                // then be inserted without clashing with it.
                                if (!replace.isReplaceOnlyQty()) {
                                    Date currentDate = new Date(System.currentTimeMillis());
                                    if (wiOld != null && wiOld.getCircInventory() == 0
                                            && (wiOld.getDateInActive().compareTo(currentDate) <= 0
                                            || wiOld.getMaxInventory() == 0)) {
                                        // delete old Item if the inventory is zero and date inactive is lower/equal current date
                                        // or if the max inventory is empty
                                        pdWearerInventory.deleteWearerInventory(wiOld.getID());
                                        wiOld = null;
                                    }
                                }

                                DTOPhaseOutWearerInventory dtoPhaseoutWi = null;
                                boolean createPhaseInWi = true;
                                // A brand-new destination may itself be subject to a product
                                // conversion. In that case it is created as a phase-out inventory,
                                // together with its phase-in counterpart or linked to one that
                                // already exists.
                                if (wiOld == null) {
                                    dtoPhaseoutWi = buildPhaseOutWearerInventoryDTO(destWi,
                                            replace.getAlternativePhaseInDestSizeID(), replace.getAlternativePhaseInDestEmblemTemplateID());
                                    if (dtoPhaseoutWi != null) {
                                        // check if the PhaseIn WearerInventory already exists
                                        long powiPhaseInProdID = dtoPhaseoutWi.getPhaseInWearerInventory().getProduct().getID();
                                        long powiPhaseInSizeID = dtoPhaseoutWi.getPhaseInWearerInventory().getSizeDefinition().getID();

                                        // An existing phase-in inventory is looked for among the
                                        // selection employment's inventories by product and size
                                        // ID. When found, its ID is reused and createPhaseInWi is
                                        // cleared, so no second phase-in record is inserted.
                                        if (replace.getWearerEmployment() != null && replace.getWearerEmployment().getWearerInventories() != null)
                                        for (Iterator wiIt = replace.getWearerEmployment().getWearerInventories().iterator(); wiIt.hasNext();) {
                                            WearerInventory nextWi = (WearerInventory) wiIt.next();
                                            if (nextWi.getProduct().getID() == powiPhaseInProdID
                                                    && nextWi.getSizeDefinition().getID() == powiPhaseInSizeID) {
                                                // assign the ID for existing PhaseIn WearerInventory to the DTO
                                                dtoPhaseoutWi.getPhaseInWearerInventory().setID(nextWi.getID());
                                                createPhaseInWi = false;
                                                break;
                                            }
                                        }

                                        destWi.setID(pdWearerInventory.addWearerInventoryWithProductConversion(destWi, dtoPhaseoutWi, createPhaseInWi));
                                        destWi.setPhaseInProductCode(dtoPhaseoutWi.getPhaseInWearerInventory().getProduct().getCode());
                                        destWi.setPhaseInSizeCode(dtoPhaseoutWi.getPhaseInWearerInventory().getSizeDefinition().getCode());
                                    } else {
                                        // No conversion applies, so the destination is inserted as
                                        // a plain inventory and its new ID is kept.
                                        destWi.setID(pdWearerInventory.create(destWi));
                                    }
                                } else {
                                    //a wearer inventory already exists for this product and size see if it is inactive or not:
                                    if (webUserLoginName != null && !webUserLoginName.isEmpty() && webUserID > 0) {
                                        // Web requests reuse the existing record and keep its own
                                        // maximum. Internal requests either fail on an active
                                        // record or reactivate an inactive one with the replaced
                                        // quantity.
                                        destWi = updateDestWearerInventory(wiOld.getMaxInventory(), wiOld);
                                    } else {
                                        //an internal user requested the replacement
                                        if (ABSDateUtils.compareSQLDates(wiOld.getDateInActive(), ABSDateUtils.getTruncSysdate()) > 0) {
                                            //we have an unique violation: we won't be able to insert the destWi with the same product and size
                                            throw new UniqueConstrainedException("", res.getString("msg_repl_uses_already_the"));
                                        } else {
                                            //reactivate the wearer inventory and update the max inventory
                                            wiOld.setDateInActive(null);
                                            // Clearing the inactive date before the store
                                            // reactivates the record, and the replaced quantity
                                            // becomes its maximum.
                                            destWi = updateDestWearerInventory(replacedQty, wiOld);
                                        }

                                    }
                                    // Existing records are not removed on a later failure, unlike
                                    // newly created ones.
                                    updatedDestWi = true; //we don't want to delete destWi on Exception
                                    //it is an old inventory
                                }

                                // The employment's in-memory inventory list gains the destination,
                                // and the phase-in inventory when one was created, so the linking
                                // loop below can see them.
                                we.getWearerInventories().add(destWi);
                                if (dtoPhaseoutWi != null && createPhaseInWi) {
                                    we.getWearerInventories().add(dtoPhaseoutWi.getPhaseInWearerInventory());
                                }

                                // reload wearerInventories for WearerEmployment if needed
                                if (replace.getWearerEmployment() != null
                                        && ABSSystemUtils.isEmpty(replace.getWearerEmployment().getWearerInventories())) {
                                    // If the selection's employment has no inventories in memory,
                                    // it is reloaded so that the phase-out links below can be
                                    // found.
                                    pdWearerEmployment.load(replace.getWearerEmployment());
                                }

                                // link all PhaseOutWearerInventories
                                if (replace.getWearerEmployment() != null && replace.getWearerEmployment().getWearerInventories() != null) {
                                    // Two link cases. An inventory whose phase-in codes point at
                                    // the destination gets a phase-out record when none exists
                                    // yet. An inventory phasing into the selection's source
                                    // product and size, with a conversion to the destination
                                    // product, has its record updated to point at the destination.
                                    for (WearerInventory nextWi : replace.getWearerEmployment().getWearerInventories()) {
                                        if ((destWi.getProduct().getCode().equals(nextWi.getPhaseInProductCode())
                                                && destWi.getSizeDefinition().getCode().equals(nextWi.getPhaseInSizeCode()))) {
                                            // Loading is only an existence test;
                                            // NoDataFoundException means no phase-out record
                                            // exists yet, so one is created.
                                            try {
                                                pdPhaseOutWearerInventory.loadInfo(new PhaseOutWearerInventory(nextWi.getID()));
                                            } catch (NoDataFoundException notfoundEx) {
                                                linkByPhaseOutWearerInventory(customer.getID(), nextWi, destWi, true);
                                            }
                                        }

                                        if ((replace.getProduct().getCode().equals(nextWi.getPhaseInProductCode())
                                                && replace.getSize().getCode().equals(nextWi.getPhaseInSizeCode())
                                                && pdProductConversion.existsProductConversion(customer.getID(), nextWi.getProduct().getID(), destWi.getProduct().getID()))) {
                                            linkByPhaseOutWearerInventory(customer.getID(), nextWi, destWi, false);
                                        }
                                    } // end for (WearerInventories)
                                }

                                // Destination inventories reach the list only after they are
                                // stored and linked.
                                addGenerateWearerInvByReplacement(destWi);

                            } catch (UniqueConstrainedException e) {
                                // An active inventory for the destination product and size already
                                // exists. Source and destination are printed, the error is logged,
                                // and the inventory is skipped without creating a work order line.
                                if (!displayWearer) {
                                    displayWearerInformation(we, proxyPL, logFile, "-");
                                    displayWearer = true;
                                }
                                displayWearerInventorySource(wi, 0, wi.getMaxInventory(), getProxyPL(pl, proxyPL), logFile);
                                displayWearerInventoryDest(destWi, 0, getProxyPL(pl, proxyPL), logFile);
                                message = res.getString("msg_repl_Wearer") + " " + we.getWearer().getWearerNumber() + " " + res.getString("msg_repl_uses_already_the");
                                if (proxyPL != null) {
                                    proxyPL.setErrorMessage(message);
                                }
                                logFile.addLine(message);
                                if (errorMessage == null) {
                                    errorMessage = message;
                                }
                                continue;
                            }
                        } else {
                            // Product and size are unchanged, so the source inventory itself takes
                            // the new emblem template: a positive ID sets it, a negative ID clears
                            // it, null keeps it. It also takes the modifications and special
                            // grade.
                            if (replace.getDestEmblemTemplate() != null
                                    && replace.getDestEmblemTemplate().getID() > 0) {
                                wi.setEmblemTemplate(replace.getDestEmblemTemplate());
                            }
                            if (replace.getDestEmblemTemplate() != null
                                    && replace.getDestEmblemTemplate().getID() < 0) {
                                wi.setEmblemTemplate(null);
                            }
                            // -2 = leave out, -1 = keep the existing modification, otherwise set the new one
                            ArrayList modifications = new ArrayList();
                            // Three modification slots with sequence numbers 1 to 3. Keeping an
                            // existing modification goes through getModification, so it survives
                            // only if it is still valid for the product at that slot.
                            for (int j = 0; j < 3; j++) {
                                if (replace.getDestModification(j).getID() != -2) {
                                    if (replace.getDestModification(j).getID() == -1) {
                                        WearerInventoryModification wim = this.getModification(wi.getID(), wi.getProduct().getID(), (short) (j + 1));
                                        if (wim != null) {
                                            modifications.add(wim);
                                        }
                                    } else {
                                        WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());
                                        wim.setSequenceNumber((short) (j + 1));
                                        wim.setDbFlag('I');
                                        modifications.add(wim);
                                    }
                                }
                            }

                            wi.setAllModifications(modifications);

                            if (replace.getDestSpecialGrade() != null) {
                                wi.setSpecialGrade(replace.getDestSpecialGrade());
                            }
                        }

                        // calculates number of items that will be ordered (replaced quantity minus scanned items)
                        // if the replacement quantity is greater than max inventory, then only max inventory will be replaced
                        int orderedQty = replacedQty;
                        // The inventory maximum is captured before any change, for the source
                        // column shown if creation fails. The ordered quantity is then capped at
                        // that maximum, except when the maximum is 0. For example, 5 replaced with
                        // max 3 orders 3.
                        int maxInventory = wi.getMaxInventory();
                        if (orderedQty > wi.getMaxInventory() && wi.getMaxInventory() > 0) {
                            orderedQty = wi.getMaxInventory();
                        }

                        // set the correct value for max inventory (wearerInventory)
                        // and calculates quantity ordered for destProduct
                        if (destWi != null) {
                            // The source product list entry supplies the billing method that
                            // decides whether the replaced product is still to be charged.
                            ProductListPerCustomer wiPLPC = pdPLPC.getFirstActiveProductListPerCustomer(dto.getCustomerID(),
                                    wi.getProduct().getID(), -1, wi.getSizeDefinition().getID(),
                                    wi.getFinishingMethod().getID(), null);

                            //if Create Bill Charge for Replacement CheckBox checked
                            if (chargeReplacedProduct) {
                                // Billing method 1 with changes-per-week pricing keeps the old
                                // changes per week and marks the inventory for charging. Billing
                                // method 3 with inventory billing type 2 only sets the mark.
                                if (wiPLPC.getBillingMethod() == 1
                                        && wiPLPC.isChangesPerWeek()) {
                                    wi.setOldChangesPerWeek(wi.getChangesPerWeek());
                                    wi.setReplStillToBeCharged("Y");

                                } else if (wiPLPC.getBillingMethod() == 3
                                        && wiPLPC.getInventoryBillingType() == 2) {
                                    wi.setReplStillToBeCharged("Y");
                                }
                            }

                            // The source inventory gives up the replaced quantity to the
                            // destination. For example, max 5 with 2 replaced leaves 3. The result
                            // is floored at 0, and difCircMethod 1 always sets it to 0, which
                            // moves the whole inventory.
                            wi.setOldMaxInventory(wi.getMaxInventory());
                            wi.setMaxInventory(wi.getMaxInventory() - replacedQty);
                            if (wi.getMaxInventory() < 0 || difCircMethod == 1) {
                                wi.setMaxInventory(0);
                            }
                            wi.setTemporaryMaxInventory(wi.getMaxInventory());

                            // difCircMethod 2 orders exactly the replaced quantity. Method 1
                            // orders the replaced quantity when merging into an existing
                            // destination, otherwise the new destination's full maximum.
                            if (difCircMethod == 2) {
                                orderedQty = replacedQty;
                            } else if (difCircMethod == 1) {
                                orderedQty = updatedDestWi ? replacedQty : destWi.getMaxInventory();
                            }

                        } else // products are equal (wearerInventory == destWearerInventory)
                        if (difCircMethod == 2) {
                            // Same product: method 2 orders the circulating quantity when it
                            // exceeds the maximum, for example circ 6 and max 4 orders 6.
                            // Otherwise it orders the replaced quantity. Method 1 orders the
                            // maximum.
                            orderedQty = wi.getCircInventory() > wi.getMaxInventory() ? wi.getCircInventory() : replacedQty;
                        } else if (difCircMethod == 1) {
                            orderedQty = wi.getMaxInventory();
                        }

                        // An order already made for this employment in this run is reused first.
                        // Only then is createWorkOrder called, which may itself return an existing
                        // order from the database.
                        if (wo == null) {
                            wo = isWorkOrderCreatedBefore(workOrders, we, wi);
                            if (wo == null) {
                                try {
                                    // The free-of-charge reason code stands in when no normal one
                                    // is set. The DTO is changed permanently for the rest of the
                                    // run, and the chosen business unit is passed to
                                    // createWorkOrder through it.
                                    dto.setReasonCode(dto.getReasonCode() != null ? dto.getReasonCode() : dto.getReasonCodeFreeOfCharge());
                                    dto.setBusinessUnit(bu);
                                    wo = createWorkOrder(customer, wi, replace,
                                            webUserLoginName, destWi == null ? wi : destWi, origin, webUserID,
                                            instanceOfImportPDA, dto);
                                    workOrders.add(wo);
                                } catch (Exception e) {
                                    // Work order creation failed. Source and destination are
                                    // printed, the error is logged and kept if it is the first,
                                    // and the inventory is skipped.
                                    displayWearerInformation(we, proxyPL, logFile, "-");
                                    displayWearer = true;
                                    displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL, logFile);
                                    displayWearerInventoryDest(destWi == null ? wi : destWi, orderedQty, proxyPL, logFile);
                                    message = res.getString("msg_repl_Failed_to_create_wo") + " " + e.getMessage();
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(message);
                                    }
                                    logFile.addLine(message);
                                    if (errorMessage == null) {
                                        errorMessage = message;
                                    }
                                    // If the work order cannot be created, a destination inventory
                                    // made for it is removed so no orphan inventory remains. A
                                    // merged existing one is kept.
                                    if (destWi != null && !dto.isTest() && !updatedDestWi) {
                                        pdWearerInventory.remove(destWi.getID());
                                    }

                                    continue;
                                }
                            }
                        }

                        // Up to two lines per inventory: one for ordered items with the normal
                        // reason code, one for free extra garments with the free-of-charge reason
                        // code.
                        WorkOrderLine wol = null;
                        WorkOrderLine wolFreeOfCharge = null;
                        int freeOrderedQty = 0;

                        // set when the expected complete date or internal shipping date of the WorkOrder changes
                        boolean woChanged = false;

                        try {
                            // Calculates the number of items that were found as extra garments to be sent as free of charge
                            if (uniques != null && dto.getReasonCodeFreeOfCharge() != null) {
                                // Each free extra garment moves one unit from the charged quantity
                                // to the free quantity. For example, 3 unique items with 1 free
                                // give orderedQty 2 and freeOrderedQty 1. This applies only when a
                                // free-of-charge reason code is set.
                                for (UniqueItemNonPool uinp : uniques) {
                                    if (uinp.isFreeExtraGarment()) {
                                        freeOrderedQty++;
                                        orderedQty--;
                                    }
                                }
                            }

                            // If the number of garments to be replaced was specfied, we will use it in any case
                            if (replace.getOrderedQty() > 0) {
                                // An explicit ordered quantity on the selection replaces every
                                // value calculated above.
                                orderedQty = replace.getOrderedQty();
                            }

                            // Create WorkOrderLineRequest
                            // for orderedQty and freeOrderedQty
                            if (orderedQty > 0) {
                                // OutOfServiceException only marks the failure and reports it. The
                                // inventory is still processed further, with a null line, and the
                                // run is later rolled back unless it is a batch return.
                                try {
                                    wol = createWorkOrderLine(reserve,
                                            customer, we, wo, destWi == null ? wi : destWi,
                                            orderedQty, dto.getReasonCode(), dto.isTest(),
                                            replace.isReplaceOnlyQty(), replace.getReplaceOption(),
                                            wi.getID());

                                } catch (OutOfServiceException ex) {
                                    woFailedToCreate = true;
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(ex.getMessage());

                                    }
                                }
                            }

                            if (freeOrderedQty > 0) {
                                try {
                                    wolFreeOfCharge = createWorkOrderLine(reserve,
                                            customer, we, wo, destWi == null ? wi : destWi,
                                            freeOrderedQty, dto.getReasonCodeFreeOfCharge(),
                                            dto.isTest(), replace.isReplaceOnlyQty(),
                                            replace.getReplaceOption(), wi.getID());
                                } catch (OutOfServiceException ex) {
                                    woFailedToCreate = true;
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(ex.getMessage());
                                    }
                                }
                            }

                            // With central stock, the work order's processing stock room must
                            // serve its business unit. A mismatch is reported and kept as the
                            // first error but does not stop processing.
                            if (hasCentralStock && wo.getProcessingStockRoom() != null) {
                                // check if the processing stockroom of the generated workorder
                                // services the business unit of the workorder
                                isServicingBU = pdStockRoom.isBUServicingStockroom(wo.getProcessingStockRoom().getID(),
                                        wo.getBusinessUnit().getID());
                                if (!isServicingBU) {
                                    message = res.getString("msg_repl_Processing_stockroom") + " " + wo.getProcessingStockRoom().getCode()
                                            + " " + res.getString("msg_repl_does_not_service_BU");
                                    if (proxyPL != null) {
                                        proxyPL.setErrorMessage(message);
                                    }
                                    if (errorMessage == null) {
                                        errorMessage = message + res.getString("msg_web_generatewo3");
                                    }
                                    logFile.addLine(message);
                                }
                            }

                            // A newly created work order may have no line list yet, and it is
                            // needed for the additions below and for the empty-order cleanup.
                            if (wo.getAllWorkOrderLines() == null) {
                                wo.setAllWorkOrderLines(new ArrayList());
                            }

                            if (wol != null) {
                                // Web orders for customers with auto-approval and no central stock
                                // are normally created as new. A line above the approval quantity
                                // moves the order back to the waiting status.
                                if ((webUserID > 0 && !hasCentralStock) && customer.getCustomerInternetOptions() != null
                                        && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1) {
                                    if (wo.getiApprovedByCustomer() != 1) {
                                        PlantProductSettings pps = new PlantProductSettings();
                                        pps.setProduct(wi.getProduct());
                                        pps.setPlant(session.getCurrentBusinessUnit().getPlant());
                                        try {
                                            pdPlantProductSettings.load(pps);
                                        } catch (NoDataFoundException e) {
                                            // no plant product settings defined for this plant and product
                                        }
                                        // The plant-product minimum applies when positive,
                                        // otherwise the product's own minimum. For example, plant
                                        // minimum 5 and 6 ordered puts the order on approval, and
                                        // with plant minimum 0 and product minimum 10, 11 ordered
                                        // does the same.
                                        if ((pps.getMinApprovalQty() > 0
                                                && wol.getQuantityOrdered() > pps.getMinApprovalQty())
                                                || (pps.getMinApprovalQty() == 0 && wol.getProduct().getMinApprovalQty() > 0
                                                && wol.getQuantityOrdered() > wol.getProduct().getMinApprovalQty())) {
                                            wo.setStatus(statusWaitForApprove);
                                            pdWorkOrder.updateWorkOrderStatus(wo);
                                        }

                                    }

                                }
                                // Lines of a waiting order get the maximum date, which marks them
                                // as unscheduled. The date rules below then ignore them.
                                if (statusWaitForApprove.equals(wo.getStatus())) {
                                    wol.setExpectedDate(ABSDateUtils.getABSMaxDate());
                                    wol.setInternalShippingDate(ABSDateUtils.getABSMaxDate());
                                    if (!dto.isTest()) {
                                        pdWorkOrderLine.storeInfo(wol);
                                    }
                                }
                                wo.getAllWorkOrderLines().add(wol);

                                // The work order's expected completion date becomes the latest
                                // real line date. A maximum date on the order means no date yet,
                                // so the first real line date is taken. For example, lines due on
                                // two days leave the later day on the order.
                                if (ABSDateUtils.compareSQLDates(wol.getExpectedDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wol.getExpectedDate(),
                                                wo.getExpectedCompleteDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getExpectedCompleteDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setExpectedCompleteDate(wol.getExpectedDate());
                                    woChanged = true;
                                }

                                // Same rule for the internal shipping date.
                                if (ABSDateUtils.compareSQLDates(wol.getInternalShippingDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wol.getInternalShippingDate(),
                                                wo.getInternalShippingDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getInternalShippingDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setInternalShippingDate(wol.getInternalShippingDate());
                                    woChanged = true;
                                }

                            }
                            // The free-of-charge line feeds the same latest-date rules as the
                            // normal line.
                            if (wolFreeOfCharge != null) {
                                wo.getAllWorkOrderLines().add(wolFreeOfCharge);

                                // Update WorkOrder expectedCompleteDate
                                if (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getExpectedDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getExpectedDate(),
                                                wo.getExpectedCompleteDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getExpectedCompleteDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setExpectedCompleteDate(wolFreeOfCharge.getExpectedDate());
                                    woChanged = true;
                                }

                                // Update WorkOrder internalShippingDate
                                if (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getInternalShippingDate(), ABSDateUtils.getABSMaxDate()) != 0
                                        && (ABSDateUtils.compareSQLDates(wolFreeOfCharge.getInternalShippingDate(),
                                                wo.getInternalShippingDate()) > 0
                                        || ABSDateUtils.compareSQLDates(wo.getInternalShippingDate(),
                                                ABSDateUtils.getABSMaxDate()) == 0)) {
                                    wo.setInternalShippingDate(wolFreeOfCharge.getInternalShippingDate());
                                    woChanged = true;
                                }
                            }

                            // The order is stored again only when a date changed and the run is
                            // final. Test runs change only the in-memory object.
                            if (!dto.isTest()) {
                                if (woChanged) {
                                    // update of WorkOrder
                                    pdWorkOrder.storeInfo(wo);

                                    // With both fixed references and extended customer service,
                                    // the reference line's expected completion date follows the
                                    // work order.
                                    if (hasFIXEDWOREFERENCE && hasExtendedCustomerService) {
                                        // update the expected complete date of the WorkOrderReferenceCustomerLine
                                        // for the current WorkOrder reference
                                        pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(wo.getExpectedCompleteDate(),
                                                dto.getWorkOrderReferenceNumberID(), customer.getID());
                                    }
                                }

                            }

                        } catch (Exception e) {
                            // Without a proxy the message only goes to the server log; with one,
                            // the exception is logged by the handler.
                            if (proxyPL == null) {
                                ExceptionHandlerServer.addToLog(e.getMessage());
                            } else {
                                ExceptionHandlerServer.handleWithLogOnly(e, "");
                            }

                            displayWearerInformation(we, proxyPL, logFile, dto.isTest() ? "" : "" + wo.getWorkOrderNumber());
                            displayWearerInventorySource(wi, replacedQty, maxInventory, proxyPL, logFile);
                            displayWearerInventoryDest(destWi == null ? wi : destWi, orderedQty, proxyPL, logFile);
                            message = res.getString("msg_repl_Failed_to_create_wol") + " " + e.getMessage();

                            if (proxyPL != null) {
                                proxyPL.setErrorMessage(message);
                            }
                            logFile.addLine(message);
                            if (errorMessage == null) {
                                errorMessage = message;
                            }
                            // A failed line creation removes a newly created destination
                            // inventory; an existing one that was merged is kept.
                            if (destWi != null && !dto.isTest() && !updatedDestWi) {
                                pdWearerInventory.remove(destWi.getID());
                            }
                            continue;
                        }

                        // number of items that will still remains on wearer inventory (maximum inventory)
                        int noItems = 0;
                        // Items left on the inventory: the drop from the old maximum to the
                        // destination maximum. For example, max 5 moving to a destination of 3
                        // gives 2. It is 0 when product and size are unchanged. The item update
                        // methods use it as a budget for activating flags at once.
                        if (destWi != null && destWi.getMaxInventory() < maxInventory) {
                            noItems = maxInventory - destWi.getMaxInventory();
                        }

                        // Runs from an outscan sort batch with no-delivery reasons record the
                        // first unique item against the new line, with no replacement item yet.
                        if (dto.isFromOutscanSortBatch() && hasModuleNODELIVERYREASONS) {
                            long id = (Long) dto.getSelections().get(0).getUniqueIDs().get(0);
                            UniqueItemNonPool uinp = new UniqueItemNonPool(id);
                            WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
                            wolr.setWorkOrderLine(wol);
                            wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
                            wolr.setReplacementUniqueitemLink(null);
                            pdWorkOrderLineReplacement.create(wolr);
                        }

                        // Unique items are handled before non-unique ones, and the remaining
                        // budget from the first call is passed to the second.
                        noItems = updateAllUniqueItems(
                                searchForDamageScanFlag, dto, damageScanFlag,
                                flagShowOnRepl, flag, replace, wo, wi, uniques, destWi, wol, wolFreeOfCharge, noItems);

                        noItems = updateAllNonUniqueItems(
                                dto, flag, replace, wi, nonUniques, replacedItemWasRaged, wol,
                                noItems);

                        // link the ragged item to the work order created for it
                        if (hasSmartBarcodeModule && raggedItem != null && wo != null) {
                            // The ragged item remembers the work order that replaces it.
                            raggedItem.setReplacementWorkOrderID(wo.getID());
                            pdRaggedItem.store(raggedItem);
                        }

                        // Price changes apply to the source inventory only when it was updated in
                        // place. A new destination inventory got its prices in
                        // createDestinationWearerInventory.
                        if (destWi == null) {
                            // A null destination price with the null-price option marks every
                            // existing price for deletion. A given destination price replaces the
                            // list with that single price, marked for insert.
                            if (replace.getDestPrice() == null && replace.isNullPrice()) {
                                List<WearerInvPrice> prices = pdWearerInvPrice.loadAll(wi.getID());
                                if (prices != null) {
                                    for (Iterator<WearerInvPrice> it4 = prices.iterator(); it4.hasNext();) {
                                        WearerInvPrice wip = it4.next();
                                        wip.setDbFlag('D');
                                    }
                                }
                                wi.setDefaultPrices(prices);
                            } else if (replace.getDestPrice() != null) {
                                WearerInvPrice wip = replace.getDestPrice();
                                wip.setDbFlag('I');
                                ArrayList prices = new ArrayList();
                                prices.add(wip);
                                wi.setDefaultPrices(prices);
                            }

                        }

                        if (!dto.isTest()) {
                            // With activation flag 1, the quantity to be returned for replacement
                            // grows by the replaced quantity before the inventory is stored. Test
                            // runs store nothing here.
                            if (dto.getActivateFlag() == 1) {
                                wi.setQtyToBeReturnedReplacement(wi.getQtyToBeReturnedReplacement() + (replacedQty));
                            }
                            pdWearerInventory.store(wi);
                        }

                        // After a line failure the wearer row is not printed again, because the
                        // failure message already followed the proxy output.
                        if (!woFailedToCreate) {
                            displayWearerInformation(we, proxyPL, logFile, dto.isTest() ? "" : "" + wo.getWorkOrderNumber());
                        }
                        displayWearerInventorySource(wi, replacedQty, wi.getMaxInventory(), proxyPL, logFile);
                        displayWearerInventoryDest(destWi == null ? wi : destWi, orderedQty, proxyPL, logFile);
                        // Inactive modifications are checked on the normal line or, if there is
                        // none, on the free-of-charge line, against the order's needed date.
                        checkInactiveModifications(proxyPL, logFile, wol != null ? wol : wolFreeOfCharge, wo.getNeededDate());
                        // display warning if there were garments ordered another one has been waiting
                        // for ordering
                        if (existsWorkOrders && !appendToExistingWorkOrder) {
                            // The in-progress warning is given only when a new order was made.
                            // Appending to an existing order gives its own notice below.
                            message = res.getString("msg_repl_workorders_in_progress");
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            logFile.addLine(message);
                            if (errorMessage == null) {
                                errorMessage = res.getString("msg_web_generatewo14");
                            }
                        }
                        if (appendToExistingWorkOrder) {
                            message = res.getString("msg_repl_appendToWo") + " " + wo.getWorkOrderNumber();
                            if (proxyPL != null) {
                                proxyPL.setWarningMessage(message);
                            }
                            logFile.addLine(message);

                        }

                    }
                    // Warned once per employment, after all of its inventories, and only through
                    // the proxy.
                    if (bOldWearerInventoryContainsFOC && proxyPL != null) {
                        proxyPL.setWarningMessage(res.getString("msgWearerInventoryContainsFOC"));
                    }

                }
                // With a proxy the table is closed and nothing is committed until the end. Without
                // one, each successful selection is committed on its own in final runs that allow
                // commits, so earlier selections survive a later failure.
                if (proxyPL != null) {
                    displayFooterTable(proxyPL, logFile);
                } else // no progress listener: commit per selection
                {
                    if (!dto.isTest() && bCommitTrans) {
                        // commit only when there are no errors
                        if (!woFailedToCreate) {
                            Transaction.commit();
                        }
                    }
                }

            }    // Replacement

            // Last step of the progress bar, matching the increments before each later selection.
            if (proxyPL != null) {
                proxyPL.incrementBar();
            }
            // remove generated WOs where no workorder line was created
            for (Iterator it = workOrders.iterator(); it.hasNext() && !dto.isTest();) {
                // In final runs, work orders created by this run that received no lines are
                // removed from the database and from the result. Reused existing orders are never
                // removed.
                WorkOrder wo = (WorkOrder) it.next();

                if (wo.isCreateForReplacementNow()
                        && (wo.getAllWorkOrderLines() == null || wo.getAllWorkOrderLines().isEmpty())) {
                    pdWorkOrder.remove(wo.getID());
                    it.remove();
                }
            }

            // Final runs roll back when a line failed, except for the batch return dialog, which
            // commits what succeeded. Otherwise they commit if allowed. The work order list is
            // returned only when the last employment had no line failure.
            if (!dto.isTest()) { // commit or - rollback the transaction
                if (woFailedToCreate && !dto.getDlgCode().equals("ReturnToStockOrRagInBatch")) {
                    Transaction.rollback();
                } else {
                    if (bCommitTrans) {
                        Transaction.commit();
                    }
                }
                result.add(errorMessage);
                if (!woFailedToCreate) {
                    result.add(workOrders);
                }
                return result;
            }
        } // try
        catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged. Checked exceptions are reported to proxy,
            // log and handler, and if the handler returns, the method ends with an empty list.
            throw e;
        } catch (Exception e) {
            if (proxyPL != null) {
                proxyPL.setMessage(res.getString("msg_repl_unexpected_exception") + " " + e.getMessage());
            }
            if (logFile != null) {
                logFile.addLine(res.getString("msg_repl_unexpected_exception") + " " + e.getMessage());
            }
            ExceptionHandlerServer.handle(e);
        } finally {
            // The log file is closed on every path, including early returns.
            if (logFile != null) {
                logFile.end();
            }
            // Only a proxy created by this call is ended here.
            if (proxyPL != null && endProxyPL) {
                proxyPL.endProcess(session);
            }

        }
        // Reached by every test run and by handled exceptions. Callers that unwrap the result get
        // null from it.
        return new ArrayList();
    }

  /**
   * Some display calls route through here: when the caller passed only a proxy and no plain
   * listener, those lines go to the log file alone.
   */
  private ProxyCallbackProgressListenerWithLogger getProxyPL(CallbackObject pl,
      ProxyCallbackProgressListenerWithLogger proxyPL)
  {
    if (pl != null)
      return proxyPL;
    else
      return null;
  }

  private int updateAllNonUniqueItems(DTOWoReplacement dto, Flag flag,
      ReplacementRenewal replace, WearerInventory wi, List<NonUniqueItem> nonUniques,
      boolean replacedItemWasRaged, WorkOrderLine wol, int noItems) throws ServerArchipelException
  {
    // Non-unique items are flagged only when the selection is not order-only. A null list means
    // the selection named only unique items.
    if (nonUniques != null && !replace.isOrderOnlyNoReplace()) {

      Iterator it3 = nonUniques.iterator();

      while (it3.hasNext()) {

        NonUniqueItem nui = (NonUniqueItem)it3.next();

        // A ragged source resets the budget to 1 for each item. The first item gets an active flag
        // and brings the budget to 0, which ends the loop, so only that item is flagged.
        if (replacedItemWasRaged)  // if source item was rag after replacement -> cut replacement item for sure.
          noItems = 1;

        noItems =
            setFlagForReplacementAndCreateMBYO(dto, flag, wi, wol, noItems, nui);
        // The loop stops as soon as the budget reaches exactly 0. Starting at 0 with activation
        // flag 0, the first item gets an inactive flag and the loop stops there, while activation
        // flag 1 drives the budget below 0 and every item is flagged.
        if (noItems == 0)
          break;
      }
    }
    return noItems;
  }

  private int updateAllUniqueItems(boolean searchForDamageScanFlag, DTOWoReplacement dto,
      Flag damageScanFlag, Flag flagShowOnRepl, Flag flag, ReplacementRenewal replace,
      WorkOrder wo, WearerInventory wi, List<UniqueItemNonPool> uniques,
      WearerInventory destWi, WorkOrderLine wol, WorkOrderLine wolFreeOfCharge, int noItems) throws ServerArchipelException
  {
    // Unique items are not flagged when items are ragged after replacement, when a quantity-only
    // replacement uses option 1, or when the selection is order-only. A null list means the
    // selection named only non-unique items.
    if (!dto.isRagAfterReplacement() &&
        (!replace.isReplaceOnlyQty() || replace.getReplaceOption() != 1) &&
        !replace.isOrderOnlyNoReplace() && uniques != null) {

      // The plant's ACTIVATEREPLACEMENTFLAG fills an unset activation mode. The DTO keeps that
      // value for every later inventory and for the work order created afterwards.
      if (dto.getActivateFlag() <= 0) {
        dto.setActivateFlag(AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
            "ACTIVATEREPLACEMENTFLAG"));
      }

      Iterator it5 = uniques.iterator();
      // Full replacements flag every found item. Quantity-only replacements flag only as many
      // items as the destination maximum, or the selection's destination maximum when there is no
      // destination. For example, 5 items with destination max 2 flag the first 2, in the sort
      // order chosen by the replace option.
      for (int index = 1; it5.hasNext() && (
          (!replace.isReplaceOnlyQty() || (destWi != null && index <= destWi.getMaxInventory())) ||
          (destWi == null && index <= replace.getDestMaxInventory())); index++)
      {
        UniqueItemNonPool uinp = (UniqueItemNonPool)it5.next();
        // Insert or update is decided per item, depending on whether that item already has the
        // replace flag.
        UniqueItemFlag uif = prepareUniqueItemFlag(flag, uinp);
        // Activation mode 1 starts the flag today and uses up one unit of budget unless
        // damage-scan flags are being added. Any other mode gives the maximum date, so the flag is
        // not yet active.
        if (dto.getActivateFlag() == 1) {
           // exact start date when activating on activation date
           uif.setStartDate(new java.sql.Date(System.currentTimeMillis()));
           if (!searchForDamageScanFlag)
             noItems--;
        } else
          uif.setStartDate(ABSDateUtils.getABSMaxDate()); // non active replacement flag

        // Inclusion of the replacement reason in FreeText of the
        // UniqueItemFlag
        String descr = setUniqueItemFlagFreeText(dto.getReasonCode(), dto.getReasonCodeFreeOfCharge(), wo, uinp, uif);

        //We need an MBYO merchandise buyout when we order a unique item (flag)
        if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) &&
            flag.getID() == uif.getID() && !uinp.isCustomerOwned()) {
          // A merchandise buyout is created for each flagged unique item that the customer does
          // not own, when the buyout module is present. This happens in test runs as well.
          MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
          mbyoProcessing.createUniqueMBYOForReplacement(
              dto.getCustomerID(), wi, uinp, uif, dto.getReasonCode());
        }

        // All flags for one item are collected and stored in one storeAll call.
        List<UniqueItemFlag> allflags = new ArrayList<UniqueItemFlag>();
        allflags.add(uif);

        if (searchForDamageScanFlag) {
          // The damage-scan flag follows the same start date and free text rules as the replace
          // flag.
          UniqueItemFlag uniqueItemDamageScanFlag =
            prepareUniqueItemFlag(damageScanFlag, uinp);
          if (dto.getActivateFlag() == 1) {
            uniqueItemDamageScanFlag.setStartDate(new java.sql.Date(System.currentTimeMillis()));
          }
          else {
            uniqueItemDamageScanFlag.setStartDate(ABSDateUtils.getABSMaxDate()); // non active replacement flag
          }

          // Inclusion of the replacement reason in FreeText of the
          // UniqueItemFlag
          setUniqueItemFlagFreeText(dto.getReasonCode(), dto.getReasonCodeFreeOfCharge(), wo, uinp, uniqueItemDamageScanFlag);

          allflags.add(uniqueItemDamageScanFlag);  // all flags found for this uinp
        } // if searchForDamageScanFlag

        // Test runs stop here for each item: nothing is stored and no line links are written.
        if (!dto.isTest()) {

          // Activation modes 2 and 3 also set the show-on-replacement flag, starting today and
          // stamped with the session user and the current time.
          if (dto.getActivateFlag() == 2 ||
              dto.getActivateFlag() == 3) {

            // create uniqueitemflag if activate on order or next servicedate
            UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagShowOnRepl.getID());
            uniqueItemFlag.setCode(flagShowOnRepl.getCode());
            uniqueItemFlag.setAllDescriptions(flagShowOnRepl.getAllDescriptions());
            uniqueItemFlag.setStartDate(new java.sql.Date(System.currentTimeMillis()));
            uniqueItemFlag.setSystemUserID(session.getSysUserProfile().getID());
            uniqueItemFlag.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
            uniqueItemFlag.setUniqueItemID(uinp.getID());

            if (pdUniqueItemFlag.existsFlagForUniqueItem(flagShowOnRepl.getID(), uinp.getID()))
              uniqueItemFlag.setDbFlag('U');
            else
              uniqueItemFlag.setDbFlag('I');

            //FreeText
            if (uinp.isFreeExtraGarment() && dto.getReasonCodeFreeOfCharge() != null) {
              // The free text names the work order, the reason code with its description, and the
              // order entry date. Free extra garments use the free-of-charge reason code.
              uniqueItemFlag.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">," +
                  "<" + dto.getReasonCodeFreeOfCharge().getCode() + " " + descr + "> " +
                  ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
            } else {
              uniqueItemFlag.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">," +
                  "<" + dto.getReasonCode().getCode() + " " + descr + "> " +
                  ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
            }

            // FreeText is limited to 80 characters
            if (uniqueItemFlag.getFreeText().length() > 80) {
              uniqueItemFlag.setFreeText(uniqueItemFlag.getFreeText().substring(0, 80));
            }

            allflags.add(uniqueItemFlag);
          }

          // allflags = all flags within this uniqueItem
          pdUniqueItemFlag.storeAll(uinp.getID(), allflags);

          // A free extra garment is linked to the free-of-charge line, any other item to the
          // normal line if one exists. The item's work order reference is updated, and the
          // returned timestamp and session user are put on the in-memory work order.
          if (dto.getReasonCodeFreeOfCharge() != null && uinp.isFreeExtraGarment() &&
              wolFreeOfCharge != null) { //Extra gré

            // update uniqueitem info if uniqueitem is present
                pdUniqueItemFlag.updateColumn("UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", Long.valueOf(
                    uinp.getID()), "REPLACEMENTWORKORDERLINE_ID",
                    Long.valueOf(wolFreeOfCharge.getID()), 2);

            wolFreeOfCharge.getWorkOrder().setTimestamp(pdUniqueItem
                    .updateReplacementWoForUI(wolFreeOfCharge.getWorkOrder().getID(),
                    uinp.getID()));
            wolFreeOfCharge.getWorkOrder().setSystemUserID(getSysUserID());

          } else { //gré
            if (wol != null) {

              // update uniqueitem info if uniqueitem is present
                  pdUniqueItemFlag.updateColumn("UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", Long.valueOf(
                      uinp.getID()), "REPLACEMENTWORKORDERLINE_ID",
                      Long.valueOf(wol.getID()), 2);

              wol.getWorkOrder().setTimestamp(pdUniqueItem
                  .updateReplacementWoForUI(wol.getWorkOrder().getID(),
                  uinp.getID()));
              wol.getWorkOrder().setSystemUserID(getSysUserID());
            }
          }
          // With batch jobs and no-delivery reasons, a line replacement record without a
          // replacement item is written for each unique item. An error, for example a record that
          // already exists, is ignored.
          if (hasBatchJob && hasModuleNODELIVERYREASONS) {
          // create wolr for unique item replacements without replacement item
          WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
          if (dto.getReasonCodeFreeOfCharge() != null && uinp.isFreeExtraGarment() &&
              wolFreeOfCharge != null) { //Extra gré
            wolr.setWorkOrderLine(wolFreeOfCharge);
          } else {
            //gré
            if (wol != null) {
              wolr.setWorkOrderLine(wol);
            }
          }

          wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
          wolr.setReplacementUniqueitemLink(null);
            try {
              pdWorkOrderLineReplacement.create(wolr);
            } catch (ServerArchipelException e) {
              // no action needed, wolr could already exist
            }
          } // if hasBatchJob and hasModuleNODELIVERYREASONS
        } // if !dto.isTest()
      }
    }
    // Returns the remaining budget for updateAllNonUniqueItems.
    return noItems;
  }


  private WearerInventory updateDestWearerInventory(int replacedQty,
      WearerInventory wiOld) throws ServerArchipelException
  {
    // The existing record itself is returned and changed, not a copy. Its maximum and temporary
    // maximum are overwritten with the given quantity and stored at once.
    WearerInventory destWi = wiOld;
    destWi.setMaxInventory(replacedQty);
    destWi.setTemporaryMaxInventory(destWi.getMaxInventory());
    pdWearerInventory.store(destWi);
    return destWi;
  }


  private int setFlagForReplacementAndCreateMBYO(DTOWoReplacement dto, Flag flag,
      WearerInventory wi, WorkOrderLine wol, int noItems,
      NonUniqueItem nui) throws ServerArchipelException
  {
    // Each non-unique item carries one flag, so setting the replace flag replaces any earlier one.
    nui.setFlag(flag);
    // The flag becomes active today when activation mode is 1 or budget remains. For example, a
    // budget of 2 activates the first two items and gives the rest the maximum date. Every active
    // flag uses one unit, so mode 1 can take the budget below 0.
    if (dto.getActivateFlag() == 1 ||
        noItems > 0) {
      nui.setFlagStartDate(new java.sql.Date(System.currentTimeMillis()));
      noItems--;
    } else {
      nui.setFlagStartDate(ABSDateUtils.getABSMaxDate()); // non active replacement flag
    }
    // The item is tied to the normal line, which may be null when no charged quantity was ordered.
    nui.setReplacementWorkOrderLine(wol);

    if (!dto.isTest()) {
      pdNonUniqueItem.store(nui);  // all flags within nui
    }

    //We need an MBYO merchandise buyout when we order a non-unique item (flag)
    if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
          && 9 != pdReasonCode.getInventoryTrigger(nui.getReasonCode().getID())) {
      // A buyout is created unless the item's reason code has inventory trigger 9. Unlike the
      // store above, this also runs in test runs.
      MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
      mbyoProcessing.createNonUniqueMBYOForReplacement(
          dto.getCustomerID(), wi, nui, dto.getReasonCode());
    }

    return noItems;
  }


  private String composeErrorMessage(ProxyCallbackProgressListenerWithLogger proxyPL,
      String errorMessage, ReplacementRenewalProcedure.ProcessLogFile logFile, String message) throws ServerArchipelException
  {
    // Reports to proxy and log, and returns the earlier error message if there is one, so the
    // first error is kept.
    if (proxyPL != null)
      proxyPL.setErrorMessage(message);
    logFile.addLine(message);
    if (errorMessage == null) {
      errorMessage = message;
    }
    return errorMessage;
  }


  private String setUniqueItemFlagFreeText(ReasonCode reasonCode,
      ReasonCode reasonCodeFreeOfCharge, WorkOrder wo, UniqueItemNonPool uinp,
      UniqueItemFlag uif)
  {
    // Free extra garments with a free-of-charge reason use that code, all others the normal reason
    // code. A missing description in the session language leaves it empty.
    String descr = "";
    if (uinp.isFreeExtraGarment() && reasonCodeFreeOfCharge != null) {
      if (reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage()) != null)
        descr = reasonCodeFreeOfCharge.getDescription(
          session.getCurrentLanguage()).getDescription();
      uif.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">," +
                             "<" + reasonCodeFreeOfCharge.getCode() + " " + descr + "> " +
                             ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
    } else {
      if (reasonCode.getDescription(session.getCurrentLanguage()) != null)
        descr = reasonCode.getDescription(
          session.getCurrentLanguage()).getDescription();
      uif.setFreeText( res.getString("msg_repl_uif_FreeText") +
                      wo.getWorkOrderNumber() + ">," +
                               "<" + reasonCode.getCode() + " " + descr + "> " +
                               ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
    }
    // FreeText is limited to 80 characters
    if (uif.getFreeText().length() > 80) {
      // Cut to 80 characters. The description is returned so the caller can reuse it for the
      // show-on-replacement flag text.
      uif.setFreeText(uif.getFreeText().substring(0, 80));
    }
    return descr;
  }


  private UniqueItemFlag prepareUniqueItemFlag(Flag flag, UniqueItemNonPool uinp) throws ServerArchipelException
  {
    // the new UniqueItemFlag carries the identity of its flag
    UniqueItemFlag uif = new UniqueItemFlag(flag.getID());
    // Copies the flag type. Whether the item already has this flag decides update ('U') or insert
    // ('I').
    uif.setFlagType(flag.getFlagType());
    if (pdUniqueItemFlag.existsFlagForUniqueItem(
      flag.getID(), uinp.getID()))
      uif.setDbFlag('U');
    else
      uif.setDbFlag('I');

    return uif;
  }


  private DTOPhaseOutWearerInventory buildPhaseOutWearerInventoryDTO(WearerInventory phaseOutWi, long alternativeSizeID, long alternativeEmblemTemplateID)
  throws ServerArchipelException
  {
    // Builds the phase-out/phase-in pair for a new destination inventory, using the product
    // conversion found for the destination's customer and product. The result is null when no
    // conversion exists or when a lookup fails and the handler returns.
    final long custID = phaseOutWi.getWearerEmployment().getWearer().getCustomer().getID();
    final long prodID = phaseOutWi.getProduct().getID();
    final long sizeID = phaseOutWi.getSizeDefinition().getID();
    final long finMethID = phaseOutWi.getFinishingMethod().getID();

    DTOProductConversion dtoProdConv = null;
    ProductConversionSize pcSize = null;
    long destSizeID = -1;
    long destFmID = -1;
    EmblemTemplate destEmblemTemplate = null;
    DTOPhaseOutWearerInventory dtoPhaseOutWi = null;

    try{
      dtoProdConv = pdProductConversion.getProductConversionDTOByCheckingType(custID, prodID, true, -1, false);

        if (dtoProdConv != null) {

          pcSize = pdProductConversionSize.getProductConversionSize(dtoProdConv.getID(), sizeID);
          // The phase-in size is the alternative size when given, else the size mapping's
          // destination, else -1.
          if (alternativeSizeID != -1)
            destSizeID = alternativeSizeID;
          else
            if (pcSize != null)
              destSizeID = (pcSize.getDestinationSizeDefinition() != null ?  pcSize.getDestinationSizeDefinition().getID() : -1);

          ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, custID, prodID, sizeID, finMethID, -1, false, true);

          //get first productconversionline
          ProductConversionLine pcLine = pdProductConversionLine.getProductLineToConvertTo(sourcePLPC.getID(), -1);
          // The phase-in finishing method comes from the first conversion line's destination
          // product list entry, or stays -1.
          if(pcLine != null)
            destFmID = (pcLine.getDestinationPLPC().getFinishingMethod() != null ? pcLine.getDestinationPLPC().getFinishingMethod().getID() : -1);

          // the phase-in WearerInventory starts as a copy of the phase-out one
          WearerInventory phaseInWi = (WearerInventory) phaseOutWi.makeCopy();

          // The phase-in inventory starts empty: maximum, free-of-charge, circulation and changes
          // per week are all 0, and it becomes active on the conversion start date.
          if (phaseInWi != null) {

            phaseInWi.setProduct(new Product(dtoProdConv.getProductID()));
            pdProduct.load(phaseInWi.getProduct());
            phaseInWi.setSizeDefinition(new SizeDefinition(destSizeID));
            pdSizeDefinition.load(phaseInWi.getSizeDefinition());

            phaseInWi.setFinishingMethod(new FinishingMethod(destFmID));
            pdFinishingMethod.load(phaseInWi.getFinishingMethod());
            phaseInWi.setMaxInventory(0);
            phaseInWi.setMaxFreeOfCharge(0);
            phaseInWi.setCircInventory(0);
            phaseInWi.setFreeOfChargerQty(0);
            phaseInWi.setChangesPerWeek(0);
            phaseInWi.setDateActive(dtoProdConv.getStartDate());

            // The phase-in emblem template is the alternative one when given, else the
            // conversion's template when its ID is positive, else none.
            if (alternativeEmblemTemplateID != -1)
              destEmblemTemplate = new EmblemTemplate(alternativeEmblemTemplateID);
            else
              destEmblemTemplate = dtoProdConv.getEmblemTemplateID() > 0 ? new EmblemTemplate(dtoProdConv.getEmblemTemplateID()):null;

            phaseInWi.setEmblemTemplate(destEmblemTemplate);

            dtoPhaseOutWi = new DTOPhaseOutWearerInventory();
            dtoPhaseOutWi.setPhaseOutWearerInventory(phaseOutWi);
            dtoPhaseOutWi.setPhaseInWearerInventory(phaseInWi);
            // The size mapping is kept only when its destination equals the phase-in size used.
            // For example, an alternative size that differs from the mapped one leaves it null.
            dtoPhaseOutWi.setProductConversionSize(
                pcSize != null && pcSize.getDestinationSizeDefinition() != null &&
                pcSize.getDestinationSizeDefinition().getID() == destSizeID ?
                pcSize:null);
            // The pair is also registered on the employment's conversion list.
            phaseOutWi.getWearerEmployment().getWearerInventoriesForProductConversion().add(dtoPhaseOutWi);
          }
        }
      } catch (Exception Ex) {
        ExceptionHandlerServer.handle(Ex, session.getSysUserProfile().getName());
    }
    return dtoPhaseOutWi;
  } // method


  private void linkByPhaseOutWearerInventory(long customerID, WearerInventory sourceWi,
      WearerInventory destinationWi, boolean createPowi) throws Exception
  {
    // only link source wearerinventory through PowiHistory with dest wio
    PhaseOutWearerInventory storePowi = new PhaseOutWearerInventory(sourceWi.getID());//POWI has same ID as WearerInventory
    // Links the source's phase-out record to the destination as its phase-in inventory.
    storePowi.setPhaseInWearerInventory(destinationWi);    // link to dest wearerinv

    //check productconversionsize is relevant or not, set relevant pcs for powi
    ProductConversionSize newPcs = null;
    // The size mapping is attached only when its destination size equals the source inventory's
    // own size. Otherwise the record carries none.
    DTOProductConversion pc = pdProductConversion.getProductConversionDTOByCheckingType(customerID, sourceWi.getProduct().getID(),
        true, -1, false);
    if(pc != null) {
      ProductConversionSize pcs = pdProductConversionSize.getProductConversionSize(
          pc.getID(), sourceWi.getSizeDefinition().getID());
      if (pcs != null && (pcs.getDestinationSizeDefinition() != null &&
          pcs.getDestinationSizeDefinition().getID() == sourceWi.getSizeDefinition().getID()))
        newPcs = pcs;
    }
    storePowi.setProductConversionSize(newPcs);

    // sets in the renewed wio the phase in code and description
    if (destinationWi.getProduct() != null && destinationWi.getProduct().getCode() != null)
      sourceWi.setPhaseInProductCode(destinationWi.getProduct().getCode());
    // The source inventory's phase-in product and size codes are set from the destination, in
    // memory only; this method stores only the phase-out record.
    if (destinationWi.getSizeDefinition() != null && destinationWi.getSizeDefinition().getCode() != null)
      sourceWi.setPhaseInSizeCode(destinationWi.getSizeDefinition().getCode());

    // createPowi chooses insert for a source without a phase-out record and update for one that
    // already has it.
    if (createPowi) // during the creation
      pdPhaseOutWearerInventory.create(storePowi);
    else
      pdPhaseOutWearerInventory.store(storePowi);
  }

    /**
     * If the replaced product has an active product conversion that has started
     * on or before the requested date, the converted product, size and finishing
     * method are set as destination of the replacement.
     * Returns true when the destination was set.
     */
    private boolean setDestinationProductAsConvertedProduct(ReplacementRenewal replace, long customerID,
                                                            Date requestedDate) throws ServerArchipelException
    {
        // A product and at least one size are required. The source size is preferred and the
        // destination size used otherwise.
        if (replace == null || replace.getProduct() == null
            || (replace.getSize() == null && replace.getDestSize() == null)) return false;
        long product_id = replace.getProduct().getID();
        long size_id = replace.getSize() != null ? replace.getSize().getID() : replace.getDestSize().getID();
        long finishing_id = replace.getFinishingMethod() != null ? replace.getFinishingMethod().getID() : -1;
        ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, customerID, product_id, size_id,
            finishing_id, -1, false, true);
        // Without an active product list entry for the source there is nothing to convert.
        if (sourcePLPC == null) return false;
        ProductConversionLine conversionLine = pdProductConversionLine.getProductLineToConvertTo(
            sourcePLPC.getID(), -1);
        if (conversionLine != null)
        {
            ProductConversion productConversion = conversionLine.getProductConversion();
            // Only conversions with status 1 are applied.
            if (productConversion.getStatus() != 1) return false;
            // The destination product list entry is loaded so its finishing method can be copied.
            pdPLPC.loadInfo(conversionLine.getDestinationPLPC());
                if (ABSDateUtils.compareSQLDates(productConversion.getStartDate(), requestedDate) <= 0)
                {
                    replace.setDestProduct(productConversion.getDestinationProduct());
                    // The size mapping can depend on the individual wearer inventory, so its ID is
                    // passed along with the conversion and source size.
                    long sizeToConvertTo = pdProductConversionSize.getSizeToConvertTo(productConversion.getID(),
                        size_id, replace.getWearerInventoryId());
                    replace.setDestSize(new SizeDefinition(sizeToConvertTo));
                    pdSizeDefinition.loadInfo(replace.getDestSize());
                    replace.setDestFinishingMethod(conversionLine.getDestinationPLPC().getFinishingMethod());
                    pdFinishingMethod.loadInfo(replace.getDestFinishingMethod());
                    // The conversion start date becomes the destination start date, which
                    // createDestinationWearerInventory uses as the active date.
                    replace.setDestStartDate(productConversion.getStartDate());
                    return true;
                }
        }
        return false;
    }

    /**
     *  this is a new record that will be added to the wearerInventory
     *  the circ value will be 0
     */
    private WearerInventory createDestinationWearerInventory(WearerInventory wi, WearerEmployment we,
                                                             ReplacementRenewal replace,
                                                             int replacedQty) throws ServerArchipelException
    {
        WearerInventory destWi = new WearerInventory();
        destWi.setWearerEmployment(we);
        // Product, size and finishing method come from the selection's destination when set,
        // otherwise from the source inventory.
        destWi.setProduct((replace.getDestProduct() == null) ? wi.getProduct() : replace.getDestProduct());
        destWi.setSizeDefinition((replace.getDestSize() == null) ? wi.getSizeDefinition() : replace.getDestSize());

        //--- If finishing and embroidery are set in replacement template they must replace the once in wInv
        destWi.setFinishingMethod((replace.getDestFinishingMethod() == null) ? wi.getFinishingMethod()
                                    : replace.getDestFinishingMethod());
        //--- set emblem template from replacement if set else from wearer inv
        if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0)
        {
            // Emblem template and special grade follow the same three cases: positive ID sets it,
            // zero or negative clears it, null keeps the source's.
            destWi.setEmblemTemplate(replace.getDestEmblemTemplate());
        }
        else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() <= 0)
        {
            destWi.setEmblemTemplate(null);
        }
        else
        {
            destWi.setEmblemTemplate(wi.getEmblemTemplate());
        }
        //--- set special grade from replacement if set else from wearer inv
        if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() > 0)
        {
            destWi.setSpecialGrade(replace.getDestSpecialGrade());
        }
        else if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() <= 0)
        {
            destWi.setSpecialGrade(null);
        }
        else
        {
            destWi.setSpecialGrade(wi.getSpecialGrade());
        }

        destWi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge());
        // A positive destination changes-per-week wins, otherwise the source's is copied.
        destWi.setChangesPerWeek((replace.getDestChangesPerWeek() > 0) ? replace.getDestChangesPerWeek()
                                    : wi.getChangesPerWeek());
        // A new inventory starts with nothing in circulation and no free-of-charge items.
        destWi.setCircInventory(0);
        destWi.setFreeOfChargerQty(0);

        //--- different dif/circ instruction means max inventory will be set to the replaced qty of this wearer/product/size
        destWi.setMaxInventory((difCircMethod == 2) ? replacedQty :
                               ((replace.getDestMaxInventory() > 0) ? replace.getDestMaxInventory() : wi.getMaxInventory()));

        // Maximum inventory: difCircMethod 2 uses the replaced quantity, otherwise a positive
        // destination maximum, otherwise the source's. For example, source max 4, replaced 2 and
        // method 2 gives 2, and the temporary maximum is set to match.
        destWi.setTemporaryMaxInventory(destWi.getMaxInventory());

        //--- keep the active period within the wearer's active period
        Date startDate = (replace.getDestStartDate() == null) ? wi.getDateActive() : replace.getDestStartDate();
        // The start date is moved forward to the wearer's active date when it would start earlier.
        if (ABSDateUtils.compareSQLDates(startDate, we.getWearer().getDateActive()) < 0)
        {
            startDate = we.getWearer().getDateActive();
        }
        destWi.setDateActive(startDate);
        Date endDate = (replace.getDestEndDate() == null) ? wi.getDateInActive() : replace.getDestEndDate();
        // The end date is cut back to the wearer's inactive date when it would end later, so the
        // new inventory stays within the wearer's active period.
        if (ABSDateUtils.compareSQLDates(endDate, we.getWearer().getDateInactive()) > 0)
        {
            endDate = we.getWearer().getDateInactive();
        }
        destWi.setDateInActive(endDate);

        destWi.setSwingSuitStatus(wi.getSwingSuitStatus());

        if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0)
        {
            // Season uses the same three cases: positive ID sets it, zero or negative clears it,
            // null copies the source's.
            destWi.setSeason(replace.getDestSeason());
        }
        else if (replace.getDestSeason() != null && replace.getDestSeason().getID() <= 0)
        {
            destWi.setSeason(null);
        }
        else
        {
            destWi.setSeason(wi.getSeason());
        }

        // Return counters start at 0. The temporary rent stop, remark and swing suit status are
        // copied from the source.
        destWi.setReturnedQty(0);
        destWi.setQtyToBeReturnedDecreaseMax(0);
        destWi.setQtyToBeReturnedReplacement(0);
        destWi.setTemporaryRentStopStartDate(wi.getTemporaryRentStopStartDate());
        destWi.setTemporaryRentStopEndDate(wi.getTemporaryRentStopEndDate());
        destWi.setRemark(wi.getRemark());

        //--- set dispense credit
        if (replace.getDestDispenseCredit() != -999)
        {
            // -999 means no destination dispense credit was given, so the source's is copied.
            destWi.setDispenseCredit(replace.getDestDispenseCredit());
        }
        else
        {
            destWi.setDispenseCredit(wi.getDispenseCredit());
        }

        destWi.setPersonalizedGarment(wi.isPersonalizedGarment());

        // Same three modification slots as in the in-place branch. Existing modifications are
        // checked against the destination product.
        ArrayList modifications = new ArrayList();
        for (int j = 0; j < 3; j++)
        {
            if (replace.getDestModification(j).getID() != -2)
            {
                if (replace.getDestModification(j).getID() == -1)
                {
                    WearerInventoryModification wim = getModification(wi.getID(), destWi.getProduct().getID(), (short) (j + 1));
                    if (wim != null)
                    {
                        modifications.add(wim);
                    }
                }
                else
                {
                    WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());
                    wim.setSequenceNumber((short) (j + 1));
                    wim.setDbFlag('I');
                    modifications.add(wim);
                }
            }
        }
        destWi.setAllModifications(modifications);

        // With no destination price and no null-price option, the source's prices are loaded and
        // marked for insert, to be copied onto the new inventory.
        if (replace.getDestPrice() == null && !replace.isNullPrice())
        {
            //--- no new price is set: copy the prices of the original wearer inventory
            List<WearerInvPrice> prices = pdWearerInvPrice.loadAll(wi.getID());
            if (prices != null)
            {
                Iterator<WearerInvPrice> priceIterator = prices.iterator();
                WearerInvPrice          wip;
                while (priceIterator.hasNext())
                {
                    wip = priceIterator.next();
                    wip.setDbFlag('I');
                }
            }
            destWi.setDefaultPrices(prices);
        }
        else
        {
            // Otherwise the selection's full price list is used, each price marked for insert and
            // attached to this inventory when it has none. A null list leaves the prices unset.
            if (replace.getAllPrices() != null)
            {
                ArrayList       prices = new ArrayList();
                Iterator        allPricesIterator = replace.getAllPrices().iterator();
                WearerInvPrice  wip;
                while (allPricesIterator.hasNext())
                {
                    wip = (WearerInvPrice) allPricesIterator.next();
                    wip.setDbFlag('I');
                    if (wip.getWearerInventory() == null)
                    {
                        wip.setWearerInventory(destWi);
                    }
                    prices.add(wip);
                }
                destWi.setDefaultPrices(prices);
            }
        }
        return destWi;
    }

    /**
     * Retrieve the wi for the given employment and the destination product (and size) of the replacement,
     * with its counts of customer owned and leased unique items in circulation. Returns null if none exists.
     */
    private WearerInventory getDestinationInventory(long employmentID, ReplacementRenewal replace)
                            throws ServerArchipelException
    {
        // Uses the shared transaction connection, so the query sees uncommitted changes made
        // earlier in the same run.
        Connection con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // Both counts use the unique item status with code 20, which is bound twice below.
            long statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20",
                                                                           session.getLocale());
            //--- count the customer owned and the leased uniqueitems in circulation that are linked to
            //--- the wearerinventory through uniqueitemnonpool.
            String sqlStatement = "select a.wearerinventory_id," +
                                        "        (select count(ui.uniqueitem_id)" +
                                        "          from uniqueitem ui, uniqueitemnonpool uinp" +
                                        "          where uinp.wearerinventory_id = a.wearerinventory_id and" +
                                        "                ui.uniqueitem_id = uinp.uniqueitem_id and" +
                                        "                ui.customerowned = 'Y' and ui.status_id = ?) countCOG," +
                                        "        (select count(ui.uniqueitem_id)" +
                                        "          from uniqueitem ui, uniqueitemnonpool uinp" +
                                        "          where uinp.wearerinventory_id = a.wearerinventory_id and" +
                                        "                ui.uniqueitem_id = uinp.uniqueitem_id and" +
                                        "                ui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease" +
                                        "   from wearerinventory a" +
                                        "  where a.weareremployment_id = ? and a.product_id = " +
                                             replace.getDestProduct().getID();
            // Without a destination size any inventory of the destination product matches, and
            // only the first row is used.
            if (replace.getDestSize() != null)
            {
                sqlStatement = sqlStatement + " and a.sizedefinition_id = " + replace.getDestSize().getID();
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, statusInCirculationID);
            stmt.setLong(2, statusInCirculationID);
            stmt.setLong(3, employmentID);

            rs = stmt.executeQuery();
            // The inventory is loaded in full and the two counts are added for display.
            if (rs.next())      //-- destination wearerinventory does exist for this wearer/product/size
            {
                long id = rs.getLong(1);
                WearerInventory wi = new WearerInventory(id);
                pdWearerInventory.load(wi);
                wi.setCircInvCOG(rs.getInt(2));
                wi.setCircInvLease(rs.getInt(3));
                return wi;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // If the handler returns, the failure is treated as "no destination inventory".
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            return null;
        }
        finally
        {
            try
            {
                // Result set and statement are closed on every path; the connection belongs to the
                // transaction and stays open.
                DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    /**
     * Every line goes to the log file; the proxy gets it only when one exists.
     */
    private void addMsg(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String message) throws ServerArchipelException
    {
        if (proxyPL != null)
        {
            proxyPL.setMessage(message);
        }
        logFile.addLine(message);
    }

    /**
     * Writes the selection as label/value rows. Labels are padded to 30 characters, 60 for the
     * item filters. A missing filter shows "All" and a missing destination value shows "Same".
     */
    private void displayHeader(Customer customer, ReplacementRenewal replace, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, boolean test)
    throws ServerArchipelException {
        String message = ABSStringUtils.rightPad(res.getString("msg_repl_Customer"), 30, ' ') + ": " + customer.getNumber() + " "
                + customer.getName();
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        message = res.getString("msg_repl_Replace");
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        message = ABSStringUtils.rightPad(res.getString("msg_repl_Product"), 30, ' ')
        + ": "
        + replace.getProduct().getCode()
        + " "
        + (replace.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getProduct().getDescription(
        session.getCurrentLanguage()).getDescription());
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        // A wearer, employment, department, function or start date filter is shown with its value,
        // otherwise as All.
        if (replace.getWearer() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + replace.getWearer().getWearerNumber() + " "
                    + replace.getWearer().getFullName();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getEmploymentNr() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + replace.getEmploymentNr();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Employment_"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDepartment() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + replace.getDepartment().getNumber() + " "
                    + replace.getDepartment().getDescription();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Department"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getFunction() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + replace.getFunction().getCode()
                    + " " + replace.getFunction().getDescription();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer_Function"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getStartDate() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearers_s_start_date"), 30, ' ') + ": " + replace.getStartDate();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer_s_start_date"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        if (replace.getSize() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ')
            + ": "
            + replace.getSize().getCode()
            + " "
            + (replace.getSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getSize().getDescription(
            session.getCurrentLanguage()).getDescription());
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getFinishingMethod() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ')
                    + ": "
                    + replace.getFinishingMethod().getCode()
                    + " "
                    + (replace.getFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace
                            .getFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getNrChanges() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getNrChanges();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getMaxInventory() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getMaxInventory();
        }
        else {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_All");
        }
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        // Item filters are printed only when they are set.
        if (replace.getNrWeeks() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_with"), 60, ' ') + ": " + replace.getNrWeeks();
            addMsg(proxyPL, logFile, message);
        }

        if (replace.getNrWashes() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_with1"), 60, ' ') + ": " + replace.getNrWashes();
            addMsg(proxyPL, logFile, message);
        }

        if (replace.isEndContractInPast()) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_with2"), 60, ' ');
            addMsg(proxyPL, logFile, message);
        }

        if (replace.getIssuedBefore() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Only_garments_issued"), 60, ' ') + ": " + replace.getIssuedBefore();
            addMsg(proxyPL, logFile, message);
        }

        message = "  ";
        addMsg(proxyPL, logFile, message);

        message = res.getString("msg_repl_To_be_replace_with");
        addMsg(proxyPL, logFile, message);

        message = "  ";
        addMsg(proxyPL, logFile, message);

        if (replace.getDestProduct() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Product"), 30, ' ')
            + ": "
            + replace.getDestProduct().getCode()
            + " "
            + (replace.getDestProduct().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestProduct().getDescription(
            session.getCurrentLanguage()).getDescription());
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Product"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestSize() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ')
            + ": "
            + replace.getDestSize().getCode()
            + " "
            + (replace.getDestSize().getDescription(session.getCurrentLanguage()) == null ? "" : replace.getDestSize().getDescription(
            session.getCurrentLanguage()).getDescription());
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestFinishingMethod() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ')
                    + ": "
                    + replace.getDestFinishingMethod().getCode()
                    + " "
                    + (replace.getDestFinishingMethod().getDescription(session.getCurrentLanguage()) == null ? "" : replace
                            .getDestFinishingMethod().getDescription(session.getCurrentLanguage()).getDescription());
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Finishing_Method"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestChangesPerWeek() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + replace.getDestChangesPerWeek();
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Changes_Week"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestMaxInventory() > 0) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + replace.getDestMaxInventory();
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inventory"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestStartDate() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + replace.getDestStartDate();
        }
        else {
            // Same as original apparel
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Start_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestEndDate() != null) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + replace.getDestEndDate();
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_End_Date"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        // Emblem template and season show the value for a positive ID, "Empty" for a negative one,
        // and "Same" otherwise.
        if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": "
                    + replace.getDestEmblemTemplate().getCode() + " " + replace.getDestEmblemTemplate().getDescription();
        }
        else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() < 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Emblem_Template"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + replace.getDestSeason().getCode();
        }
        else if (replace.getDestSeason() != null && replace.getDestSeason().getID() < 0L) {
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Empty");
        }
        else {
            // Same as original product
            message = ABSStringUtils.rightPad(res.getString("msg_repl_Season"), 30, ' ') + ": " + res.getString("msg_repl_Same");
        }
        addMsg(proxyPL, logFile, message);

        // The price row appears only when wearer inventory prices are switched on and the customer
        // does not allow a wearer total price.
        if (settingWearerInventPrice && !customer.isAllowWearerTotalPrice()) {
            if (replace.getDestPrice() != null) {
                message = ABSStringUtils.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": "
                        + replace.getDestPrice().getPrice();
            }
            else if (replace.isNullPrice()) {
                message = ABSStringUtils.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": "
                        + res.getString("msg_repl_Empty");
            }
            else {
                message = ABSStringUtils.rightPad(res.getString("msg_repl_Price_flat_rate_"), 30, ' ') + ": "
                        + res.getString("msg_repl_Same");
            }
            addMsg(proxyPL, logFile, message);
        }

        message = "  ";
        addMsg(proxyPL, logFile, message);

        message = res.getString("msg_repl_type_of_run") + " : " + (test ? res.getString("msg_repl_test") : res.getString("msg_repl_final"));
        addMsg(proxyPL, logFile, message);
    }

    /**
     * Column headings; the widths match the padding in the source and destination rows so the
     * table lines up.
     */
    private void displayHeaderTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException {
        // Separator of 175 dashes, also used by displayFooterTable.
        String message = ABSStringUtils.rightPad("-", 175, '-');
        addMsg(proxyPL, logFile, message);

        message = ABSStringUtils.rightPad(res.getString("msg_repl_Wearer"), 50, ' ')
                + ABSStringUtils.rightPad(res.getString("msg_repl_Employment_"), 60, ' ') + res.getString("msg_repl_Work_Order_");
        addMsg(proxyPL, logFile, message);

        message = ABSStringUtils.rightPad(res.getString("msg_repl_Source_Product"), 40, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Size"), 10, ' ') + ABSStringUtils.rightPad(res.getString("msg_repl_Fin_Meth_"), 10, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Changes"), 9, ' ') + ABSStringUtils.rightPad(res.getString("msg_repl_Max_Inv_"), 9, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Circ_Inv"), 10, ' ') + ABSStringUtils.rightPad(res.getString("msg_repl_Replaced"), 9, ' ')
        + ABSStringUtils.rightPad(res.getString("msg_repl_Ordered"), 9, ' ') + res.getString("msg_repl_remark");
        addMsg(proxyPL, logFile, message);

        message = res.getString("msg_repl_Destination_Product");
        addMsg(proxyPL, logFile, message);

        message = ABSStringUtils.rightPad("-", 175, '-');
        addMsg(proxyPL, logFile, message);
    }

    private void displayWearerInformation(WearerEmployment we, ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String workorder)
    throws ServerArchipelException {
        // Wearer number and name padded to 50 characters, the employment sequence number padded to
        // 60, then the work order number or a placeholder.
        String message = ABSStringUtils.rightPad(we.getWearer().getWearerNumber() + " " + we.getWearer().getFullName(), 50, ' ')
                + ABSStringUtils.rightPad("" + we.getSequenceNumber(), 60, ' ') + workorder;
        if (proxyPL != null) {
            proxyPL.setMessage(message);
        }
        logFile.addLine(message);
    }

    private void displayWearerInventorySource(WearerInventory sourceWi, int replacedQty, int maxInventory, ProxyCallbackProgressListener proxyPL,
            ProcessLogFile logFile) throws ServerArchipelException {
        // Lease items replace the customer-owned text when both counts are positive. For example,
        // 2 owned and 1 leased shows only the lease count.
        String remark = "";
        if (sourceWi.getCircInvCOG() > 0) {
            remark = res.getString("msg_repl_cog_items") + " " + sourceWi.getCircInvCOG();
        }
        if (sourceWi.getCircInvLease() > 0) {
            remark = res.getString("msg_repl_lease_items") + " " + sourceWi.getCircInvLease();
        }

        String descr = sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(
                session.getCurrentLanguage()).getDescription();
        // A leading space plus 39 characters makes the 40-character product column. The rest
        // follows the heading widths, and the ordered column stays blank on the source row.
        String message = " " + ABSStringUtils.rightPad((sourceWi.getProduct().getCode() + " " + descr), 39, ' ')
        + ABSStringUtils.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ')
        + ABSStringUtils.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ')
        + ABSStringUtils.rightPad("" + sourceWi.getChangesPerWeek(), 9, ' ') + ABSStringUtils.rightPad("" + maxInventory, 9, ' ')
        + ABSStringUtils.rightPad("" + sourceWi.getCircInventory(), 10, ' ') + ABSStringUtils.rightPad("" + replacedQty, 9, ' ')
        + ABSStringUtils.rightPad("", 10, ' ') + remark;
        addMsg(proxyPL, logFile, message);
    }

    private void displayWearerInventoryDest(WearerInventory sourceWi, int orderedQty, ProxyCallbackProgressListener proxyPL,
            ProcessLogFile logFile) throws ServerArchipelException {
        String descr = sourceWi.getProduct().getDescription(session.getCurrentLanguage()) == null ? "" : sourceWi.getProduct().getDescription(
                session.getCurrentLanguage()).getDescription();
        // The destination row leaves the circulation and replaced columns blank and puts the
        // ordered quantity last.
        String message = " " + ABSStringUtils.rightPad((sourceWi.getProduct().getCode() + " " + descr), 39, ' ')
        + ABSStringUtils.rightPad(sourceWi.getSizeDefinition().getCode(), 10, ' ')
        + ABSStringUtils.rightPad(sourceWi.getFinishingMethod().getCode(), 10, ' ')
        + ABSStringUtils.rightPad("" + sourceWi.getChangesPerWeek(), 9, ' ') + ABSStringUtils.rightPad("" + sourceWi.getMaxInventory(), 9, ' ')
        + ABSStringUtils.rightPad("", 10, ' ') + ABSStringUtils.rightPad("", 9, ' ') + orderedQty;
        addMsg(proxyPL, logFile, message);
    }

    private void displayFooterTable(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile) throws ServerArchipelException {
        String message = ABSStringUtils.rightPad("-", 175, '-');
        addMsg(proxyPL, logFile, message);
    }

    /**
     * Shared FROM/WHERE fragment for employments of one customer. The customer ID is always the
     * first parameter, and an optional start date filter adds a second date parameter.
     * getAllEmployments and circInvDiffersFromMaxInv both use it and bind parameters in that
     * order.
     */
    private String getSQLForEmployments(ReplacementRenewal replace) {
        String sqlStatement = " from wearer aa, weareremployment b, distributionpoint c  where aa.customer_id = ? and aa.wearer_id = b.wearer_id and b.distributionpoint_id = c.distributionpoint_id ";
        // Wearer number, employment number, department and function are added as literal values,
        // not parameters, so the parameter count changes only with the start date filter.
        if (replace.getWearer() != null) {
            sqlStatement += " and aa.wearernumber = " + replace.getWearer().getWearerNumber();
        }
        if (replace.getEmploymentNr() > 0) {
            sqlStatement += " and b.sequencenumber = " + replace.getEmploymentNr();
        }
        if (replace.getDepartment() != null) {
            sqlStatement += " and c.department_id = " + replace.getDepartment().getID();
        }
        if (replace.getFunction() != null) {
            sqlStatement += " and b.wearerfunction_id = " + replace.getFunction().getID();
        }
        if (replace.getStartDate() != null) {
            sqlStatement += " and aa.dateactive <= ? ";
        }

        return sqlStatement;
    }

	private List<WearerEmployment> getAllEmployments(long customerID, ReplacementRenewal replace) throws ServerArchipelException {
		List<WearerEmployment> dataArray = new ArrayList<WearerEmployment>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the columns needed for display and filtering are selected. The main loop loads
			// the full employment afterwards.
			String sqlStatement = "select b.weareremployment_id," +
									"aa.wearernumber," +
									"b.sequencenumber," +
									" aa.dateactive," +
									" aa.dateinactive," +
									" aa.fullname," +
									" b.deliverypoint_id,"+
									" aa.dummyforpool," +
									" b.embroideryletteringline1," +
									" b.embroideryletteringline2," +
									" b.embroideryletteringline3 " + getSQLForEmployments(replace);
			stmt = con.prepareStatement(sqlStatement + " order by aa.wearernumber");
			stmt.setLong(1, customerID);
			// The start date is parameter 2 because the customer ID takes parameter 1.
			if (replace.getStartDate() != null) {
				stmt.setDate(2, replace.getStartDate());
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmployment we = new WearerEmployment(rs.getLong(1));
				we.setWearer(new Wearer());
				we.getWearer().setWearerNumber(rs.getLong(2));
				we.setSequenceNumber(rs.getShort(3));
				we.getWearer().setDateActive(rs.getDate(4));
				we.getWearer().setDateInactive(rs.getDate(5));
				we.getWearer().setFullName(rs.getString(6));
				long dpID = rs.getLong(7);
				// A null delivery point column reads as 0, so wasNull is checked and the delivery
				// point is left null.
				if (rs.wasNull()) {
					we.setDeliveryPoint(null);
				} else {
					we.setDeliveryPoint(new DeliveryPoint(dpID));
				}
				// Only "Y" marks a pool dummy wearer.
				we.getWearer().setDummyForPool("Y".equals(rs.getString(8)));
				we.setEmbroideryLetteringLine1(rs.getString(9));
				we.setEmbroideryLetteringLine2(rs.getString(10));
				we.setEmbroideryLetteringLine3(rs.getString(11));
				dataArray.add(we);
			}
		}
		catch (Exception e) {
			// If the handler returns, the rows read so far are returned, possibly none.
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return dataArray;
	}

	private String getWhereClauseForInventories(ReplacementRenewal replace) {
		// The product filter is always applied. Size and finishing method apply when set, and
		// changes per week and max inventory only when positive.
		String sqlStatement = " and a.product_id = " + replace.getProduct().getID();
		if (replace.getSize() != null) {
			sqlStatement += " and a.sizedefinition_id = " + replace.getSize().getID();
		}
		if (replace.getFinishingMethod() != null) {
			sqlStatement += " and a.finishingmethod_id = " + replace.getFinishingMethod().getID();
		}
		if (replace.getNrChanges() > 0) {
			sqlStatement += " and a.changesperweek = " + replace.getNrChanges();
		}
		if (replace.getMaxInventory() > 0) {
			sqlStatement += " and a.maxinventory = " + replace.getMaxInventory();
		}
		return sqlStatement;
	}

	List<WearerInventory> getAllInventories(long employmentID, ReplacementRenewal replace) throws ServerArchipelException {
		List<WearerInventory> dataArray = new ArrayList<WearerInventory>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			long statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
			// Same in-circulation counts as getDestinationInventory, for every matching inventory
			// of the employment, with the selection's filters added.
			String sqlStatement ="select a.wearerinventory_id, " +
					 			"\t\t\t\t(select count(ui.uniqueitem_id) " +
					 			"\t\t\t\t\tfrom uniqueitem ui, uniqueitemnonpool uinp " +
					 			"\t\t\t\t\twhere uinp.wearerinventory_id = a.wearerinventory_id and " +
					 			"\t\t\t\t\t\t\t\tui.uniqueitem_id = uinp.uniqueitem_id and " +
					 			"\t\t\t\t\t\t\t\tui.customerowned = 'Y' and ui.status_id = ?) countCOG, " +
					 			"\t\t\t\t(select count(ui.uniqueitem_id) " +
					 			"\t\t\t\t\tfrom uniqueitem ui, uniqueitemnonpool uinp " +
					 			"\t\t\t\t\twhere uinp.wearerinventory_id = a.wearerinventory_id and " +
					 			"\t\t\t\t\t\t\t\tui.uniqueitem_id = uinp.uniqueitem_id and " +
					 			"\t\t\t\t\t\t\t\tui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease  " +
					 			" from wearerinventory a " +
					 			" where a.weareremployment_id = ? " + getWhereClauseForInventories(replace);
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, statusInCirculationID);
			stmt.setLong(2, statusInCirculationID);
			stmt.setLong(3, employmentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong(1);
				WearerInventory wi = new WearerInventory(id);
				// Each row's inventory is loaded in full before the counts are added.
				pdWearerInventory.load(wi);
				wi.setCircInvCOG(rs.getInt(2));
				wi.setCircInvLease(rs.getInt(3));
				dataArray.add(wi);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return dataArray;
	}

	/**
	 * Tells whether an active inventory matched by the selection has circulation plus
	 * free-of-charge different from maximum plus free maximum. Only the first such row is checked,
	 * and it counts only when both its circulation and maximum are positive. For example, circ 3
	 * against max 4 gives true, and circ 0 against max 4 gives false.
	 */
	public boolean circInvDiffersFromMaxInv(ReplacementRenewal replace, long custID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = 	"select a.circinventory,  " +
					 				"a.maxinventory " +
					 				" from wearerinventory a " +
					 				" where a.weareremployment_id in (select b.weareremployment_id " +
					getSQLForEmployments(replace) + ")" +
					getWhereClauseForInventories(replace) +
					"   and a.circinventory + a.freeofchargeqty <> a.maxinventory + a.maxfreeofcharge " +
					"   and a.dateinactive > sysdate";
			stmt = con.prepareStatement(sqlStatement);
			// The customer ID and optional start date are bound in the same order as in
			// getAllEmployments, because the subquery reuses that fragment.
			int idx = 1;
			stmt.setLong(idx++, custID);
			if (replace.getStartDate() != null) {
				stmt.setDate(idx++, replace.getStartDate());
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				if (rs.getLong(1) > 0 && rs.getLong(2) > 0) {
					return true;
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return false;
	}
	
	private boolean existsWorkOrdersInProgress(long wearerEmploymentID, long productID,
											  long sizeID, long finishingMethodID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {	
			// Finds an order of this employment whose status code is neither 30 nor 40, with a
			// line for the same product, size and finishing method that is not yet fully filled or
			// cancelled. For example, 3 ordered with 1 filled and 1 cancelled is still open.
			String sqlStatement = "select  w.workordernumber" +
			" from workorder w, status s, workorderline l" +
			" where w.weareremployment_link_id = ? and w.status_id = s.status_id" +
			" and s.code != ? and s.code != ?" +
			" and w.workorder_id = l.workorder_id and l.product_link_id = ?" +
			" and l.sizedefinition_link_id = ?" +
			" and l.finishingmethod_id = ?" +
			" and (l.quantityfilled + l.quantitycancelled) < l.quantityordered ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerEmploymentID);
			stmt.setString(2, "30");
			stmt.setString(3, "40");
			stmt.setLong(4, productID);
			stmt.setLong(5, sizeID);
			stmt.setLong(6, finishingMethodID);
			rs = stmt.executeQuery();

			// One row is enough; the work order number itself is not used.
			if (rs.next()) {
				result = true;	
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return result;
	}

	private WearerInventoryModification getModification(long wearerInventoryID, long destProductID, short seqNr) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A modification is kept only if it is in a modification group assigned to the
			// destination product at the same sequence number.
			String sqlStatement =
				"select a.modification_id" +
					" from wearerinventorymodification a, modificationspergroup b" +
					" where a.wearerinventory_id  = ? and a.sequencenumber = ?" +
					" and a.modification_id = b.modification_id and exists (select * from productmodificationgroup c" +
					" where c.modificationgroup_id = b.modificationgroup_id and c.sequencenumber = a.sequencenumber" +
					" and c.product_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerInventoryID);
			stmt.setShort(2, seqNr);
			stmt.setLong(3, destProductID);
			rs = stmt.executeQuery();
			// The first match is returned as a new record marked for insert, carrying the
			// requested sequence number.
			while (rs.next()) {
				WearerInventoryModification wim = new WearerInventoryModification(rs.getLong(1));
				wim.setSequenceNumber(seqNr);
				wim.setDbFlag('I');
				return wim;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
			}
		}
		return null;
	}

	public List<UniqueItemNonPool> getAllUniqueGarments(WearerInventory wi, ReplacementRenewal replace) throws ServerArchipelException {
		// A selection that names only non-unique items has no unique items to search, and null
		// tells the caller so.
		if (replace.getNonUniqueIDs() != null && replace.getUniqueIDs() == null) {
			return null;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<UniqueItemNonPool> al = new ArrayList<UniqueItemNonPool>();
		try {
			String sqlStatement = "select A.UNIQUEITEM_ID, " +
					"\t\t\t\tB.DAYSINCIRCPREVISSUE, " +
					"\t\t\t\tB.LASTISSUEDATE, " +
					"\t\t\t\tA.PRIMARYID, " +
					"\t\t\t\tC.FREEEXTRAGARMENT, " +
					"\t\t\t\tA.CUSTOMEROWNED ";
			// options 2 and 3 sort by days in circulation, 4 and 5 by total washes
			if (replace.getReplaceOption() == 2 || replace.getReplaceOption() == 3) {
				// Replace options 2 and 3 sort by total days in circulation, the days before the
				// last issue plus the days since then. Options 4 and 5 sort by total washes, and
				// any other option by last issue date.
				sqlStatement += ", B.DAYSINCIRCPREVISSUE + getdatediff(sysdate, B.LASTISSUEDATE) days ";
			}
			else if (replace.getReplaceOption() == 4 || replace.getReplaceOption() == 5) {
				sqlStatement += ", A.WASHESTOTAL ";
			}
			// Only items with status code 20, 30 or 80 are candidates, plus 70 when the smart
			// barcode module is present.
			sqlStatement += " from  UNIQUEITEM A, " +
					"\t\t\t\tUNIQUEITEMFIXEDINFO B, " +
					"\t\t\t\tUNIQUEITEMNONPOOL C, " +
					"\t\t\t\tSTATUS  where A.UNIQUEITEM_ID = B.UNIQUEITEM_ID " +
					"\t\tand A.UNIQUEITEM_ID = C.UNIQUEITEM_ID " +
					"\t\tand C.WEARERINVENTORY_ID = ? " +
					"\t\tand A.STATUS_ID = STATUS.STATUS_ID " +
					"   and (STATUS.CODE = '20' or STATUS.CODE = '30' or STATUS.CODE = '80' " + (this.hasSmartBarcodeModule ? " or STATUS.CODE = '70' )" : ")");
			// Wash count, ended contract and issue date filters are optional. The last two add
			// date parameters, so parameter positions shift.
			if (replace.getNrWashes() > 0 ) {
				sqlStatement += " \tand A.WASHESTOTAL >= " + replace.getNrWashes();
			}
			if (replace.isEndContractInPast()) {
				sqlStatement += " \tand B.ENDDATEFULLRENT < ? ";
			}
			if (replace.getIssuedBefore() != null) {
				sqlStatement += " \tand B.LASTISSUEDATE <= ? ";
			}
			// An item already on a replacement line is skipped unless that line's order has the
			// status bound below. Items carrying the decrease-max-inventory or substitute
			// automatic flag are also skipped.
			sqlStatement += " \tand (nvl(C.REPLACEMENTWORKORDERLINE_ID, 0) = 0 " +
							"        or exists (select 1 " +
										"            from WORKORDER W, " +
										"\t\t\t\t\t\t\t\t\tWORKORDERLINE WOL " +
										"           where WOL.WORKORDERLINE_ID = C.REPLACEMENTWORKORDERLINE_ID " +
						 				"             and W.WORKORDER_ID = WOL.WORKORDER_ID " +
						 				"             and W.STATUS_ID = ?)) " +
							" \tand not exists (select * " +
							"\t\tfrom UNIQUEITEMFLAG UIF " +
							"\t where UIF.UNIQUEITEM_ID = A.UNIQUEITEM_ID " +
							"\t\t and (UIF.FLAG_ID = ? or UIF.FLAG_ID = ?)) " +
							"order by " + (replace.getReplaceOption() == 2 ? "DAYS desc, C.UNIQUEITEM_ID asc" :
								replace.getReplaceOption() == 3 ? "DAYS asc, C.UNIQUEITEM_ID asc" :
								replace.getReplaceOption() == 4 ? "A.WASHESTOTAL desc, C.UNIQUEITEM_ID asc" :
								replace.getReplaceOption() == 5 ? "A.WASHESTOTAL asc, C.UNIQUEITEM_ID asc" : "B.LASTISSUEDATE");

			// Status with type WO and code 40 is bound as the status that frees an item from its
			// old replacement line.
			Status statusCancel = deliveryService.getStatus("WO", "40");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wi.getID());
			// Parameters after the wearer inventory ID are numbered in the same order as the
			// optional SQL clauses were added.
			int index = 2;
			if (replace.isEndContractInPast()) {
				stmt.setDate(index++, new Date(System.currentTimeMillis()));
			}
			if (replace.getIssuedBefore() != null) {
				stmt.setDate(index++, replace.getIssuedBefore());
			}
			stmt.setLong(index++, statusCancel.getID());
			stmt.setLong(index++, this.getAutoFlagDecreaseMaxInventoryFromDB());
			stmt.setLong(index++, this.getAutoFlagSubstituteFromDB());
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
				// A selection with explicit unique IDs keeps only those items. Without a list
				// every row is a candidate.
				if (replace.getUniqueIDs() == null || replace.getUniqueIDs().contains(uinp.getID())) {
					if (replace.getNrWeeks() > 0) {
						// Weeks in circulation are the days before the last issue plus the days
						// between today and the last issue, divided by 7 with integer division.
						// For example, 20 plus 9 days gives 4 weeks, so a minimum of 5 skips the
						// item.
						int nrWeeks = (rs.getInt(2) + ABSDateUtils.getDaysBetween(new Date(System.currentTimeMillis()), rs.getDate(3)))/7;
						if (nrWeeks < replace.getNrWeeks()) {
							continue;
						}
					}
					// The primary ID, free extra garment flag and customer-owned flag are read for
					// later line and buyout handling.
					uinp.setPrimaryID(rs.getString(4));
					uinp.setFreeExtraGarment("Y".equals(rs.getString(5)));
					uinp.setCustomerOwned("Y".equals(rs.getString(6)));
					al.add(uinp);
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public List<NonUniqueItem> getAllNonUniqueGarments(long wearerInventoryID, ReplacementRenewal replace) throws ServerArchipelException {
		// A selection that names only unique items has no non-unique items to search.
		if (replace.getUniqueIDs() != null && replace.getNonUniqueIDs() == null) {
			return null;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<NonUniqueItem> al = new ArrayList<NonUniqueItem>();
		try {
			String sqlStatement = "select A.NONUNIQUEITEM_ID " +
					"\t from NONUNIQUEITEM A " +
					" \twhere A.WEARERINVENTORY_ID = ? ";
			if (replace.getIssuedBefore() != null) {
				sqlStatement += " \tand A.ISSUEDATE <= ? ";
			}
			// Items already on a replacement line are skipped. The separate flag-is-null test is
			// needed because a NULL flag never satisfies the two inequalities in SQL, and those
			// items must still be candidates.
			sqlStatement += " \tand nvl(A.REPLACEMENTWORKORDERLINE_ID, 0) = 0 " +
							"\t\tand ((A.FLAG_ID <> ? and A.FLAG_ID <> ?) or " +
							"(nvl(A.FLAG_ID, 0) = 0)) " +
							" order by A.ISSUEDATE";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, wearerInventoryID);
			if (replace.getIssuedBefore() != null) {
				stmt.setDate(index++, replace.getIssuedBefore());
			}
			stmt.setLong(index++, this.getAutoFlagDecreaseMaxInventoryFromDB());
			stmt.setLong(index++, this.getAutoFlagSubstituteFromDB());
			rs = stmt.executeQuery();
			while (rs.next()) {
				NonUniqueItem nui = new NonUniqueItem(rs.getLong(1));
				// Explicit non-unique IDs filter the rows. Every kept item is loaded in full and
				// returned oldest issue first.
				if (replace.getNonUniqueIDs() == null || replace.getNonUniqueIDs().contains(nui.getID())) {
					pdNonUniqueItem.loadInfo(nui);
					al.add(nui);
				}
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	private long getAutoFlagDecreaseMaxInventoryFromDB() {
		try {
			// Automatic flag 7 for the session plant, or plant -1 when there is no session plant.
			// A missing flag is logged and -1 is returned, and that value is bound into the item
			// queries.
			if (AppServer.getInstance().getAutoFlag(7, session!=null&&session.getCurrentBusinessUnit()!=null&&session.getCurrentBusinessUnit().getPlant()!=null?session.getCurrentBusinessUnit().getPlant().getID():-1)!=null)
				return AppServer.getInstance().getAutoFlag(7, session!=null&&session.getCurrentBusinessUnit()!=null&&session.getCurrentBusinessUnit().getPlant()!=null?session.getCurrentBusinessUnit().getPlant().getID():-1).getID();
			ExceptionHandlerServer.addToLog("Automatic flag return to stock for decrease max inventory not found !");
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Automatic flag for decrease max inventory, substitute not found !");
		}
		return -1;
	}

    private long getAutoFlagSubstituteFromDB () {
        try {
            // Automatic flag 12 under the same plant rule, with -1 returned when it is missing.
            if (AppServer.getInstance ().getAutoFlag (12,session != null && session.getCurrentBusinessUnit() != null && 
            session.getCurrentBusinessUnit().getPlant()!= null ? session.getCurrentBusinessUnit().getPlant().getID() : -1) != null)
            return AppServer.getInstance ().getAutoFlag (12,session != null && session.getCurrentBusinessUnit() != null && 
            session.getCurrentBusinessUnit().getPlant()!= null ? session.getCurrentBusinessUnit().getPlant().getID() : -1).getID ();
            ExceptionHandlerServer.addToLog ("Automatic flag for substitute not found !");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly (e,"Automatic flag for decrease max inventory, substitute not found !");
        }
        return -1;
    }



    /**
     * Looks only at work orders made or reused in this run. The first one for the same employment
     * is returned; with REPLACEMENTWORKORDER 4 it must also have a line for the inventory's
     * product, size and finishing method.
     */
    private WorkOrder isWorkOrderCreatedBefore(ArrayList<WorkOrder> workOrders,WearerEmployment we,WearerInventory wi){
        Iterator<WorkOrder> it = workOrders.iterator();
        while (it.hasNext()){
            WorkOrder wo = it.next();
            if (wo.getWearerEmployment().getID()==we.getID()){
                if (replacementWO==4){
                    if (workOrderContainsWearerInventoryProduct(wi,wo)) {
                        return wo;
                    }
                } else{
                    return wo;
                }
            }
        }
        return null;
    }


    private boolean workOrderContainsWearerInventoryProduct(WearerInventory wi,WorkOrder wo){
        for (WorkOrderLine wl : wo.getAllWorkOrderLines()){
            // A line matches only when product, finishing method and size IDs are all equal.
            if (wl.getProduct().getID()==wi.getProduct().getID() && wl.getFinishingMethod().getID()==wi.getFinishingMethod().getID() && wl.getSizeDefinition().getID()==wi.getSizeDefinition().getID()   ){
                return true;
            }
        }
        return false;
    }



    /**
     * Writes to the PDA import log at level 5 when an importer is present.
     */
    private void writeInLogPDA(String str, ImportPDAGarmentOrdering instanceOfImportPDA){
        if (instanceOfImportPDA!=null && str!=null){
            instanceOfImportPDA.writeInLog(str,5);
        }
    }

    private WorkOrder createWorkOrder(Customer customer, WearerInventory wi,
                                      ReplacementRenewal replace, String webUserLoginName, WearerInventory destWi, int origin, long webUserID
            ,ImportPDAGarmentOrdering instanceOfImportPDA,DTOWoReplacement dto) throws Exception {
        // The business unit comes from the DTO, where the main loop set it just before this call.
        BusinessUnit bu = dto.getBusinessUnit();
        try {
            // WORKORDERRESERVATION defaults to 1 and DEFAULTWORKORDERDELFROM to 2 when they cannot
            // be read.
            int ssWORKORDERRESERVATION = 1;
            try{
                ssWORKORDERRESERVATION = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WORKORDERRESERVATION" );
            } catch (Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex,"");
                ssWORKORDERRESERVATION =1;
            }
            int settingDefaultWorkorderDelFrom = 2;
            try {
                settingDefaultWorkorderDelFrom = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWORKORDERDELFROM");
            }catch (Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex,"");
            }
            DeliverySchemeProcedures deliverySchemesProcedures  =  Main.getBean(DeliverySchemeProcedures.class);

            // The business unit is loaded when its plant is missing, because the plant is needed
            // for settings, route stops and the sequence lock.
            if (bu.getPlant()==null){
                pdBusinessUnit.loadInfo (bu);
                pdPlant.loadInfo(bu.getPlant());
            }
            // Cleared first so createWorkOrderLine knows, by default, that this is a fresh order.
            appendToExistingWorkOrder = false;
            // The business unit's work order sequence is locked for the whole method and unlocked
            // in finally, even when the method returns early or throws.
            PlantService.lockBUSequence(bu, "SEQ_WORKORDER");
            WearerEmployment we = wi.getWearerEmployment();
            WorkOrder wo = null;
            StockRoom stockRoom = null;
            // With central stock, the default stock room is found for the destination product,
            // size and finishing method, the reason code and the business unit.
            if (hasCentralStock) {
                stockRoom = pdStockRoom.getDefaultStockroomForPLPC(customer.getID(), destWi.getProduct().getID(), destWi.getSizeDefinition().getID(), destWi.getFinishingMethod().getID(),dto.getReasonCode() != null ? dto.getReasonCode().getID()  : -1, true, bu.getID());
            }
            // Unless REPLACEMENTWORKORDER is 2, an existing open order is searched for with the
            // same product key and stock room rules. The DTO's stock room and approval flag are
            // set first because the lookup reads them.
            if (replacementWO != 2){
                dto.setStockroomID(hasCentralStock && stockRoom !=null && dto.getStockroomID()==-1 ?  stockRoom.getID() : dto.getStockroomID());
                dto.setWaitingForApproval(ssWORKORDERRESERVATION == 4);
                wo = pdWorkOrder.getWorkOrderForReplacement(we.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), isFixedStockRoom(dto, stockRoom),dto);
                // The found order is reused with setting 1; with 3 only if it is not printed; with
                // 4 only if it is not printed and already has a matching line. Reuse sets
                // appendToExistingWorkOrder, so lines are merged.
                if (wo!=null && (replacementWO==1 || ( !wo.isWorkOrderPrinted() && (replacementWO==3  ||  (replacementWO==4 && workOrderContainsWearerInventoryProduct(wi,wo))) ) ) ){
                    appendToExistingWorkOrder=true;
                    return wo;
                }
            }
            // Rent start is taken from STARTRENTREPLACEMENT only when DETERMINESTARTRENT is
            // positive; otherwise it is 0.
            int determineStartRent=0;
            int startRentReplacement=0;
            try{
                determineStartRent=AppServer.getInstance().getIntSettingValue(bu.getPlant(),"DETERMINESTARTRENT");
            }catch (Exception e){
                ExceptionHandlerServer.handleWithLogOnly(e,"Error");
            }
            try{
                startRentReplacement=AppServer.getInstance().getIntSettingValue(bu.getPlant(),"STARTRENTREPLACEMENT");
            }catch (Exception e){
                ExceptionHandlerServer.handleWithLogOnly(e,"Error");
            }
            // Statuses with codes 10, 05 and 3 are looked up once here and chosen by the rules
            // below.
            Status statusNewWO = deliveryService.getStatus("WO", "10");
            Status statusWaitingWO = deliveryService.getStatus("WO", "05");
            Status statusWaitingSupervisorWO = deliveryService.getStatus("WO", "3");
            wo = new WorkOrder();
            // Marks the order as created in this run, so the empty-order cleanup in the main
            // procedure may remove it.
            wo.setCreateForReplacementNow(true);

            // A placeholder number; a final run gets its real number when the order is created,
            // and a test run takes the next sequence number below.
            wo.setWorkOrderNumber(-999);
            wo.setWearerEmployment(we);
            wo.setCustomer(customer);
            // Web orders: supervisor approval gives the waiting status with customer approval set
            // to 1. Auto-approval without central stock gives new. Otherwise they wait, with the
            // status coded 3 when WEBWORKORDERRESERVATION is 2, and customer approval is cleared
            // when the customer or the web user requires approval.
            if (webUserID > 0){
                boolean woRequiresSupervisorApproval = deliveryService.isSupervisorApprovalRequired(replace.getDepartment(), customer, webUserID);
                if (woRequiresSupervisorApproval) {
                    wo.setStatus(statusWaitingWO);
                    wo.setiApprovedByCustomer(1);
                } else if (!hasCentralStock && customer.getCustomerInternetOptions() != null && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1) {
                    wo.setStatus(statusNewWO);
                } else {
                    if (ssWebWorkOrderReservation==2){
                        wo.setStatus(statusWaitingSupervisorWO);
                    }else {
                        wo.setStatus(statusWaitingWO);
                    }
                    if ((customer.getCustomerInternetOptions() != null && customer.getCustomerInternetOptions().isWorkOrderSupApprovalReq())
                            || pdWEBUserCustomer.isWorkorderApprovalRequired(customer.getID(), webUserID)) {
                        wo.setApprovedByCustomer(false);
                    }
                }
            }else if (webUserLoginName==null){
                // Internal orders with origin 4: reservation settings 1 and 2 give new, 3 and 4
                // give waiting. Other origins wait only with setting 4.
                if (origin==4){
                    switch (ssWORKORDERRESERVATION){
                        case 1:
                        case 2:wo.setStatus(statusNewWO); break;
                        case 3:
                        case 4:wo.setStatus(statusWaitingWO);break;
                    }
                }else{
                    if (ssWORKORDERRESERVATION==4){ wo.setStatus(statusWaitingWO); }
                    else {wo.setStatus(statusNewWO);}
                }
            } else{
                // A login name without a web user ID: delivery-from 0 gives the waiting status and
                // replaces delivery-from with the default setting. Any other value gives new.
                if (dto.getDeliverFrom() == 0){
                    wo.setStatus(statusWaitingWO);
                    dto.setDeliverFrom(settingDefaultWorkorderDelFrom);
                }
                else { wo.setStatus(statusNewWO); }
            }
            wo.setEntryDate(new java.sql.Date(System.currentTimeMillis()));
            wo.setRequestDate(dto.getOrderedDate());
            wo.setExpectedCompleteDate(dto.getExpectedDate());
            wo.setCompletionDate(ABSDateUtils.getABSMaxDate());
            wo.setReferenceNumber(dto.getCustomerReference());
            wo.setBusinessUnit(bu);
            // With internal calculation and a unique item in the selection, the order belongs to
            // that item's business unit, and the chosen unit becomes the internal processing unit.
            if (hasINTERNALCALC) {
                if(replace.getUniqueIDs()!=null  && !replace.getUniqueIDs().isEmpty()){
                long uiID = (Long) replace.getUniqueIDs().get(0);
                long buID = HelperService.getIDByCode("UNIQUEITEM", "UNIQUEITEM_ID", "BUSINESSUNIT_ID",  uiID);
                wo.setBusinessUnit(pdBusinessUnit.getBusinessUnitCodeAndDesc(buID));
                wo.setInternalProcessingBU(bu);
                } 
            }
            wo.setDeliverFrom(dto.getDeliverFrom());
            wo.setCustomerOwned(dto.isCustomerOwned());
            wo.setBillToCustomerRelated(dto.isCustomerRelated());
            wo.setAllowPhasedDelivery(dto.isAllowPhasedDelivery());
            wo.setOrigin(origin);
            wo.setRemark(dto.getRemark());
            wo.setReasonCode(dto.getReasonCode());
            // Rent starts from the replacement setting only when rent start determination is
            // switched on; otherwise 0.
            wo.setStartRentFrom(determineStartRent>0 ? startRentReplacement : 0);
            wo.setStartRentDate(null);
            wo.setCreationUserID(getSysUserID());
            wo.setWebUserName(webUserLoginName);
            // A workstation gives the plant department; without one, the plant's default
            // department is used.
            if (session.getWorkstation()!=null){
                wo.setPlantDepartment(session.getWorkstation().getPlantDepartment());
            } else {
                PlantDepartment pd= pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
                wo.setPlantDepartment(pd);
            }
            // The order counts as a replacement when its reason code has inventory trigger 6. A
            // reason code is therefore required here.
            wo.setReplacement(wo.getReasonCode().getInventoryTrigger()== 6);
            wo.setWorkOrderPrinted(false);
            wo.setActivateReplacementFlag(dto.getActivateFlag());
            wo.setOrderPriority(new OrderPriority(dto.getPriorityID()));
            if(dto.getWorkOrderReferenceNumberID() > 0){
                wo.setWorkOrderReferenceNumber(new WorkOrderReferenceNumber(dto.getWorkOrderReferenceNumberID()));
            }
            // A dialog code not found in the database is only logged, and the order keeps no
            // dialog ID.
            if (dto.getDlgCode() != null) {
                try {
                    this.dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dto.getDlgCode());
                    wo.setDialogID(dialogID);
                } catch (Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Dialog Code " + dto.getDlgCode() + " was not found into database");
                }
            }
            long departmentID = pdDepartment.getDepartmentIDForWearerEmployment(we.getID());
            // The next route stop is searched for the wearer's delivery point. If none is found
            // and the employment has a delivery point, the search is repeated with -2 instead of
            // the point. Without any stop the order has no route and a PDA log note is written.
            RouteStop routeStop = deliverySchemesProcedures.getNextRouteStopForCustomer(dto.getRequestedDate(),
                    customer.getID(), departmentID,  2, true,
                    we.getDeliveryPoint() == null ? -1 : we.getDeliveryPoint().getID(),
                    bu.getPlant().getID());
            if(routeStop == null && we.getDeliveryPoint() != null && we.getDeliveryPoint().getID() > -1) {
                routeStop =  deliverySchemesProcedures.getNextRouteStopForCustomer(dto.getRequestedDate(),
                        customer.getID(), departmentID,2, true, -2, bu.getPlant().getID());
            }
            if(routeStop != null) {
                wo.setRoute(routeStop.getRoute());
            } else {
                writeInLogPDA(" replacement - work order does not have assigned a route because is no Route Stop assigned to : " +
                        "custID = " + customer.getID() + " / custNr = " + customer.getNumber()
                        + " requestedDate = " + dto.getRequestedDate() + " deliv point " + (we.getDeliveryPoint() == null ? -1 : we.getDeliveryPoint().getID())
                        + " plant ID = " + session.getCurrentBusinessUnit().getPlant().getID(),instanceOfImportPDA);
            }
            // Central stock takes the DTO's stock room, else the default found above. Otherwise
            // the order uses the DTO's stock room, then the customer's ordering stock room, then
            // the business unit's highest-priority stock room.
            if (hasCentralStock){
                wo.setExpressOrder(dto.isExpressOrder());
                wo.setProcessingStockRoom(dto.getStockroomID()!=-1 ? new StockRoom(dto.getStockroomID()) :  stockRoom);
                wo.setFixedStockRoom(isFixedStockRoom(dto, stockRoom));
            }
            else if (dto.getStockroomID() != -1){
                wo.setProcessingStockRoom(new StockRoom(dto.getStockroomID()));
            }else if (customer.getOrderingStockRoom() != null){
                wo.setProcessingStockRoom(customer.getOrderingStockRoom());
            }else {//customer.getOrderingStockRoom() == null
                StockRoom stockRoomPrio = stockRoomService.getStockRoomHighestPriorityForBU(wo.getBusinessUnit().getID());
                wo.setProcessingStockRoom(stockRoomPrio);
            }
            // An explicit requested date becomes the needed date. The maximum date means none, and
            // the date is then calculated from the destination start date and the order status.
            if (ABSDateUtils.compareSQLDates(dto.getRequestedDate(), ABSDateUtils.getABSMaxDate())!= 0){
                wo.setNeededDate(dto.getRequestedDate());
            } else{
                wo.setNeededDate(calculateWONeededDate(customer.getID(), we.getID(), we.getWearer().getID(), replace.getDestStartDate(),wo.getStatus().getCode()));
            }
            if(dto.getSpecialGradeID() > 0) {
                wo.setSpecialGrade(new QualityGrade(dto.getSpecialGradeID()));
            }

            // Final runs insert the order. Test runs only draw a number from the business unit
            // sequence so the log can show it.
            if (!dto.isTest()) {
                wo.setID(pdWorkOrder.create(wo));
            }  else {
                wo.setWorkOrderNumber(Long.parseLong(pdWorkOrder.getSequenceNextNumber("SEQ_WORKORDER_" + wo.getBusinessUnit().getCode())));
            }
            return wo;
        } finally {
            PlantService.unlockBUSequence(bu, "SEQ_WORKORDER");
        }
    }

    private boolean isFixedStockRoom(DTOWoReplacement dto, StockRoom stockRoom) {
        // Fixed only with central stock, a default stock room found and no stock room chosen in
        // the DTO; then the stock room's own setting decides.
        if(hasCentralStock  && stockRoom !=null && dto.getStockroomID()==-1){
            return stockRoom.isFixedStockroom();
        }else{
            return false;
        }
    }


    private WorkOrderLine createWorkOrderLine(ReserveProductSizeGradeOnStock reserve,Customer customer, WearerEmployment we,
                                              WorkOrder wo, WearerInventory wi, int orderedQty,
                                              ReasonCode reasonCode, boolean test, boolean isReplaceOnlyQty,int replaceOption,long oldWearerInventoryID)
            throws Exception {
        WorkOrderLine line;
        // When the order was reused, a line with the same product, size, finishing method and
        // reason code gets the extra quantity instead of a new line.
        if(appendToExistingWorkOrder){
            line = pdWorkOrderLine.getWorkOrderLineForReplacement(wo.getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), reasonCode.getID());
            if (line != null){
                return updateExistingWOL(reserve,wo,wi,orderedQty,test,line);
            }
        }
        line = new WorkOrderLine();
        line.setInstructions(wi.getRemark());
        line.setProduct(wi.getProduct());
        line.setSizeDefinition(wi.getSizeDefinition());
        line.setFinishingMethod(wi.getFinishingMethod());
        // Grade order: the work order's special grade, then the inventory's special grade, then
        // the default grade for product, size, customer, employment and reason code. Without any
        // grade the line cannot be created and the exception fails the inventory.
        QualityGrade grade;
        if (wo.getSpecialGrade() != null) {
            grade = wo.getSpecialGrade();
        } else if (wi.getSpecialGrade() != null) { // try specialgrade of wearer inventory
            grade = wi.getSpecialGrade();
        } else { // then get default
            grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(), wi.getSizeDefinition().getID(), customer, we, reasonCode);
            if (wo.getSpecialGrade() != null) {
                grade = wo.getSpecialGrade();
            }
            if (grade == null) {
                throw new Exception(res.getString(" proxyPL_Message55")+ " " + customer.getNumber() + "/" + wi.getProduct().getCode() + "/" +
                        we.getWearer().getWearerNumber() + "/" + we.getSequenceNumber() + "/" + reasonCode.getCode());
            }
        }
        line.setRequestedGrade(grade);
        line.setReasonCode(reasonCode);
        line.setCompletionDate(ABSDateUtils.getABSMaxDate());
        ProductListPerCustomer plpc = null;
        // An active product list entry for today is required. A lookup failure and a missing entry
        // both give the same message naming customer, product, size and finishing method, with IDs
        // shown where codes are missing.
        try {
            plpc = pdPLPC.getProductListPerCustomer(new java.sql.Date(System.currentTimeMillis()),customer.getID(),wi.getProduct().getID(),
                    wi.getSizeDefinition().getID(),wi.getFinishingMethod().getID(), -1,false , true);
        } catch (Exception e) {
            throw new Exception (res.getString(" proxyPL_Message56")+ " " + customer.getNumber() + "/" +
                    (wi.getProduct().getCode() == null ? String.valueOf(wi.getProduct().getID()) : wi.getProduct().getCode()) + '/' +
                    (wi.getSizeDefinition().getCode() == null ? String.valueOf(wi.getSizeDefinition().getID()) : wi.getSizeDefinition().getCode()) + '/' +
                    (wi.getFinishingMethod().getCode() == null ? String.valueOf(wi.getFinishingMethod().getID()) : wi.getFinishingMethod().getCode()) );
        }
        if (plpc == null) {
            throw new Exception (res.getString(" proxyPL_Message56")+ " " + customer.getNumber() + "/" +
                    (wi.getProduct().getCode() == null ? String.valueOf(wi.getProduct().getID()) : wi.getProduct().getCode()) + '/' +
                    (wi.getSizeDefinition().getCode() == null ? String.valueOf(wi.getSizeDefinition().getID()) : wi.getSizeDefinition().getCode()) + '/' +
                    (wi.getFinishingMethod().getCode() == null ? String.valueOf(wi.getFinishingMethod().getID()) : wi.getFinishingMethod().getCode()) );
        }
        // Unique coding is copied from the product list entry.
        line.setCodeUniquely(plpc.isCodeUniquely());
        line.setQuantityOrdered(orderedQty);
        // Prewash is copied from the product list entry only when the prewash setting is non-zero
        // or used as default.
        if (prewashForGarments != 0 || isPrewashForGarmentsDefault) {
            line.setPrewash(plpc.getAllowPreWash());
        }

        // With extended customer service and an order not in status 05, the line gets calculated
        // expected and shipping dates. The order's needed date becomes the later of its current
        // date and the line's expected date, or simply the line date when it was the maximum.
        if (hasExtendedCustomerService && wo.getStatus()!= null &&  !"05".equals((wo.getStatus().getCode())) ) {
            calculateAndSetWOLExpectedDateAndShippingDate(customer, we, wo, line);
            if (ABSDateUtils.compareSQLDates(wo.getNeededDate() , ABSDateUtils.getABSMaxDate()) < 0 ) {
                wo.setNeededDate(ABSDateUtils.getMaxDate(wo.getNeededDate(), line.getExpectedDate()));
            } else {
                wo.setNeededDate(line.getExpectedDate());
            }
        }
        // The line's emblem template, modifications and emblems all come from the inventory given
        // here, which is the destination when one exists.
        if (wi.getEmblemTemplate() != null ) {
            line.setEmblemTemplate(wi.getEmblemTemplate());
        }
        line.setDbFlag('I');
        createWOLModifications(wi, line);
        createWOLEmblems(we, wi,line);

        // Quantity-only replacements keep their replace option; all others store option 0. Both
        // keep a link to the source inventory.
        if (isReplaceOnlyQty){
            line.setReplaceOption(replaceOption);
            line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
        }else {
            line.setReplaceOption(0);
            line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
        }

        line.setWorkOrder(wo);
        // Final runs insert the line. Stock is reserved when delivery-from is 2, and a reservation
        // is made for each emblem row loaded back after the insert.
        if (!test) {
            line.setID(pdWorkOrderLine.create(line));
            if (wo.getDeliverFrom() == 2L ){
                reserve.makeWorkOrderLineReservation(line, wo);
            }
            List<WorkOrderLineEmblem> emblems = pdWorkOrderLineEmblem.loadAll(line.getID());
            Iterator<WorkOrderLineEmblem> itEmblem = emblems.iterator();
            while (itEmblem.hasNext()){
                WorkOrderLineEmblem emblem = itEmblem.next();
                reserve.makeWorkOrderLineEmblemReservation(emblem);
            }
        }
        return line;
    }
	
	/**
	 * Add quantity to a given WorkOrderLine
	 * 
	 * @param reserve reserve stock
	 * @param wo WorkOrder object
	 * @param wi WearerInventory object
	 * @param orderedQty ordered quantity
	 * @param test test flag
	 * @param line WorkOrderLine object
	 * @return updated WorkOrderLine object
	 * @exception ServerArchipelException error in storing object
	 */
	protected WorkOrderLine updateExistingWOL(ReserveProductSizeGradeOnStock reserve, WorkOrder wo,
			WearerInventory wi, int orderedQty, boolean test, WorkOrderLine line) throws ServerArchipelException {

		// The remark is refreshed and the quantity added. For example, a line with 4 ordered plus
		// 2 becomes 6.
		line.setInstructions(wi.getRemark());
		line.setQuantityOrdered(line.getQuantityOrdered() + orderedQty);
		if (!test) {
			// Each emblem's requested quantity grows by the added garment quantity and is marked
			// for update.
			List<WorkOrderLineEmblem> emblems = line.getAllEmblems();
			if (emblems != null) {
				for (WorkOrderLineEmblem e : emblems) {
					e.setQtyRequested(e.getQtyRequested() + orderedQty);
					e.setDbFlag('U');
				}
			}
			
			pdWorkOrderLine.store(line);

			// deliver from stock (2): reserve only the added quantity
			if (wo.getDeliverFrom() == 2L) {
				// The reservation must cover only the added units. Ordered is set to the addition
				// and cancelled to 0 for the call, then both restored. For example, a stored line
				// of 6 with 2 added reserves 2 and then shows 6 again.
				int prevOrdered = line.getQuantityOrdered();
				int prevCancelled = line.getQuantityCancelled();
				line.setQuantityOrdered(orderedQty);
				line.setQuantityCancelled(0);
				reserve.makeWorkOrderLineReservation(line, wo);
				line.setQuantityOrdered(prevOrdered);
				line.setQuantityCancelled(prevCancelled);
			} else if (hasAdvancedPurchasing) {
				// Delivery-from 1 with advanced purchasing brings the back order for the direct
				// purchase order in line with the new quantity.
				if (wo.getDeliverFrom() == 1L) {
					BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
					backOrderProcessing.synchronizeBackOrderWOLForDirectPurchaseOrder(line);
				}
			}
			
			// Emblem reservations are brought in line with the changed emblem quantities.
			if (emblems != null) {
				// create emblem reservation records for different stocks
				Iterator<WorkOrderLineEmblem> itEmblem = emblems.iterator();
				while (itEmblem.hasNext()) {
					WorkOrderLineEmblem emblem = itEmblem.next();
					reserve.syncronizeEmblemReservations(emblem);
				}
			}
		}
		
		return line;
	} 
	
	/**
	 * Create WorkOrderLineModification objects
	 * 
	 * @param wi WearerInventory object
	 * @param line WorkOrderLine object 
	 */
	protected void createWOLModifications(WearerInventory wi, WorkOrderLine line) {
		ArrayList<WearerInventoryModification> modifications = wi.getAllModifications();
		// A null or empty list leaves the line's modification list untouched; otherwise each
		// inventory modification becomes a line modification with the same sequence number and
		// standard-size setting.
		if (modifications != null && !modifications.isEmpty()) {
			ArrayList<WorkOrderLineModification> wolModif = new ArrayList<WorkOrderLineModification>();
			Iterator<WearerInventoryModification> modificationIterator = modifications.iterator();
			while(modificationIterator.hasNext()) {
				WearerInventoryModification wim = modificationIterator.next();
				WorkOrderLineModification wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
				wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
				wolModif.add(wolm);
			}
			line.setAllWorkOrderLineModification(wolModif);
		}
	}
	
	/**
	 * Create the workorderlinesemblems
	 * 
	 * @param we WearerEmployment object
	 * @param wi WearerInventory object
	 * @param line WorkOrderLine object
	 * @throws ServerArchipelException error in creating Work Order Line Emblem lines
	 */
	protected void createWOLEmblems(WearerEmployment we, WearerInventory wi, WorkOrderLine line) throws ServerArchipelException {
		// No emblem template, no emblem lines.
		if ( wi.getEmblemTemplate() == null ) return;

		pdEmblemTemplate.load(wi.getEmblemTemplate()) ;
		List emblems = wi.getEmblemTemplate().getAllEmblems();
		if (emblems!=null) {
			ArrayList workorderlinesemblems = new ArrayList();
			Iterator emblemIterator = emblems.iterator();
			while (emblemIterator.hasNext()) {
				EmblemTemplateLine emblemLine = (EmblemTemplateLine)emblemIterator.next();
				WorkOrderLineEmblem wolEmblem = new WorkOrderLineEmblem();
				wolEmblem.setEmblemTemplateLine(emblemLine);
				wolEmblem.setProduct(null);
				wolEmblem.setSizeDefinition(null);
				wolEmblem.setAttachmentBy(emblemLine.getAttachmentBy());
				// Requested emblems are the per-garment quantity times the line's ordered
				// quantity. For example, 2 per garment on 3 garments gives 6, none issued yet.
				wolEmblem.setQtyRequested(emblemLine.getQtyPerGarment()*line.getQuantityOrdered());
				wolEmblem.setQtyIssued(0);
				wolEmblem.setPlacement(emblemLine.getPlacement());
				wolEmblem.setDbFlag('I');
				// embroidery lettering, using the wearer information
				wolEmblem.setEmbroideryLettering(emblemLine.isEmbroideryLettering());
				if (emblemLine.isEmbroideryLettering()) {
					// For lettering emblems, emblem type 2 takes the three lettering lines from
					// the wearer's employment; other types take the template's lines.
					if (emblemLine.getEmblemType()==2) {
						wolEmblem.setEmbroideryLetteringLine1(we.getEmbroideryLetteringLine1());
						wolEmblem.setEmbroideryLetteringLine2(we.getEmbroideryLetteringLine2());
						wolEmblem.setEmbroideryLetteringLine3(we.getEmbroideryLetteringLine3());
					} else {
						wolEmblem.setEmbroideryLetteringLine1(emblemLine.getEmbroideryLetteringLine1());
						wolEmblem.setEmbroideryLetteringLine2(emblemLine.getEmbroideryLetteringLine2());
						wolEmblem.setEmbroideryLetteringLine3(emblemLine.getEmbroideryLetteringLine3());
					}
				}

				workorderlinesemblems.add(wolEmblem);
			}
			line.setAllEmblems(workorderlinesemblems);
		}
	}

	/**
	 * Calculate the workorderline expectedDate  & shipping date based on the extended customer service
	 * 
	 * @param customer, we, wo, line
	 */
	protected void calculateAndSetWOLExpectedDateAndShippingDate(Customer customer, WearerEmployment we, WorkOrder wo, WorkOrderLine line) throws ServerArchipelException {

		// Requires the order to have a processing stock room. The department comes from the
		// employment's distribution point, or -1 without one.
		long stockRoomID = wo.getProcessingStockRoom().getID();
		long customerID = customer.getID();
		long wearerID = we.getWearer().getID();
		long businessUnitID = -1;
		if (wo.getBusinessUnit() != null)
			businessUnitID = wo.getBusinessUnit().getID();
		long departmentID = (we.getDistributionPoint()!=null && we.getDistributionPoint().getDepartment()!=null)?we.getDistributionPoint().getDepartment().getID():-1;
		int preWash = line.getPrewash();
		// The earliest allowed date is today, in the long date form the helper expects.
		long lminimumFutureDate=ABSDateUtils.fromDateToLong(new java.sql.Date(System.currentTimeMillis()));
		long productID = line.getProduct().getID();
		int typeOfMerchandise = line.getProduct().getTypeOfMerchandise();
		
		DTOWorkOrderDelivery dto = null;
		
		ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);

		try{
			// Each date is calculated and handled on its own, so a failure in one leaves only that
			// date unset on the line.
			dto = expectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockRoomID, customerID, productID, wearerID, businessUnitID, lminimumFutureDate, preWash, departmentID, typeOfMerchandise);
			line.setExpectedDate(dto.getDefaultDeliveryDate());
		} catch(ServerArchipelException e){
			ExceptionHandlerServer.handle(e);			
		}

		try{
			dto = expectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID, businessUnitID, lminimumFutureDate, preWash);
			line.setInternalShippingDate(dto.getDefaultDeliveryDate());
		} catch(ServerArchipelException e){
			ExceptionHandlerServer.handle(e);			
		}
	}
	
	
	/**
	 * Only way to change difCircMethod; it must be called before a run to take effect.
	 */
	public void setDiffCircMethod (int difCircMethod) {
		this.difCircMethod = difCircMethod;
	}
	

	
	/**
	 * Check the inactive modifications.
	 * 
	 * @param proxyPL
	 * @param logFile
	 * @param wol
	 */
	private void checkInactiveModifications(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, WorkOrderLine wol, Date workOrderNeededDate) throws ServerArchipelException {
		// Nothing to check when no line was created.
		if (wol==null)
			return;
		
		ArrayList modificationWorkOrderLines = wol.getAllWorkOrderLineModification();
		if (modificationWorkOrderLines!=null) {
			Iterator wolModificationIterator = modificationWorkOrderLines.iterator();
			Date currentDate = new Date(System.currentTimeMillis());
			// The reference date is the earlier of today and the needed date. For example, a
			// needed date already passed is used instead of today.
			Date referenceDate = (workOrderNeededDate!=null && ABSDateUtils.compareSQLDates(currentDate,workOrderNeededDate)==1)?workOrderNeededDate:currentDate;
			while (wolModificationIterator.hasNext()) {
				WorkOrderLineModification wolm = (WorkOrderLineModification)wolModificationIterator.next();
				try { 
					pdModification.loadInfo(wolm);
					// A modification counts as inactive when the reference date is after its
					// inactive date. The message goes to the log and to the proxy, and load errors
					// are handled per modification.
					if (ABSDateUtils.compareSQLDates(referenceDate, wolm.getDateInactive())==1) {
						String message = res.getString("msgModification")+" "+wolm.getCode()+" "+res.getString("msgInactive");
						logFile.addLine(message);
						proxyPL.setErrorMessage(message);
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}
		}
	}

	/**
	 * Plain text log of one run under the log folder's processes directory. start must be called
	 * before addLine or end, because they write to the stream that start opens.
	 */
	private class ProcessLogFile {

		private String path;
		private String fileName;
		/**
		 * Evaluated when the log object is created, so the start time is when the run began, not
		 * when the file was opened.
		 */
		private final String startMsg = res.getString("msg_repl_Started_at") + " " + new java.util.Date();

		private OutputStreamWriter fileOutput = null;

		public ProcessLogFile(String processName) throws ServerArchipelException {
			try {
				// The processes directory is created if missing. Failures are passed to the
				// handler, and the path is still used afterwards.
				path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
				File dir = new File(path);
				if (!dir.isDirectory()){
					if (dir.mkdirs()) {
						path = dir.getPath();
					}
				}
				
				// File name is the process name, then year, month, day, underscore, hour, minute,
				// second and millisecond, and .txt; numbered parts are padded by fill2chars.
				fileName = processName + "_" + getTimestampMsToString(new Timestamp(System.currentTimeMillis())) + ".txt";
				
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

		private String getTimestampMsToString(Timestamp ts) {

			Calendar cal = ABSCalendar.getInstance();
			if (ts != null)
				cal.setTime(new java.util.Date(ts.getTime()));
			// Month is one more than Calendar.MONTH because Calendar months start at 0.
			return cal.get(Calendar.YEAR)
					+ ABSStringUtils.fill2chars(String.valueOf(1 + cal.get(Calendar.MONTH)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + "_"
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.SECOND)))
					+ ABSStringUtils.fill2chars(String.valueOf(cal.get(Calendar.MILLISECOND)));
		}

		private void start() throws ServerArchipelException {

			try {
				// Opens the file with the charset from EXPORTCHARSET, replacing any file of the
				// same name, and writes the start message and a blank line.
				Charset asciiCharset = Charset.forName(charsetName);
				fileOutput = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar
						+ fileName, false), asciiCharset);

				fileOutput.write(startMsg);
				fileOutput.write("\r\n");
    			fileOutput.write("\r\n");
				fileOutput.flush();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

		/**
		 * Writes a blank line and the finish time, then closes the stream. Errors go to the
		 * handler.
		 */
		public void end() throws ServerArchipelException {

			try {
				fileOutput.write("\r\n");
				fileOutput.write(res.getString("msg_repl_Finished_at") + " " + new java.util.Date());
				fileOutput.flush();
				fileOutput.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

		public void addLine(String msg) throws ServerArchipelException {

			try {
				// Every line is flushed at once, so the file shows progress while the run is still
				// going.
				fileOutput.write(msg);
				fileOutput.write("\r\n");
				fileOutput.flush();
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}

		}

	}
	
	
	/**
	 * Global DEFAULTREQUESTEDDELDAYS, 0 when it cannot be read.
	 */
	protected int getSystemSettingDefaultRequestedDeliveryDays(){
		int defaultRequestedDeliveryDays = 0;
		try{
			defaultRequestedDeliveryDays = AppServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
		} catch(Exception e){			
			ExceptionHandler.handle(e);
			defaultRequestedDeliveryDays = 0;
		}
		return defaultRequestedDeliveryDays ;
	}
	

	/**
	 * Calculate the expected needed date based on systemsetting, extendedcustomerservice
	 * 
	 * @return the expected needed date
	 */
	protected java.sql.Date calculateWONeededDate(long customerID, long wearerEmploymentID, long wearerID, java.sql.Date wearerInventoryStartDate, String workOrderStatusCode) throws ServerArchipelException {
		// A needed date is calculated only with extended customer service and a status other than
		// 05; in all other cases it is the maximum date, meaning none.
		if (hasExtendedCustomerService) {
			if (! "05".equals(workOrderStatusCode)) {
				Date today = Date.valueOf(LocalDate.now());	
				// Starts from the earlier of today and the inventory start date, or today when the
				// start date is null.
				Date minFutureDate = ABSDateUtils.getMinDateAcceptNull(today, wearerInventoryStartDate);
				long departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wearerEmploymentID);
				// The delivery service finds the needed date from the customer, department and
				// wearer, with the default requested delivery days added in.
				return deliveryService.getNeededDateForWOrkOrderGeneration(ABSDateUtils.fromDateToLong(minFutureDate), customerID, departmentID, 2, true,  wearerID, getSystemSettingDefaultRequestedDeliveryDays());
			}
		} 
		return ABSDateUtils.getABSMaxDate();
	}
	
	/**
	 * Recreates a replacement for a unique item returned to stock or ragged in a batch, copying
	 * order and request dates, stock room, reference, remark and business unit from the item's
	 * existing replacement order. The reason codes are kept because the eleven-argument overload
	 * does not clear them.
	 */
	public ArrayList<WorkOrder> generateWOReplForItemReturnToStockInBatch(ReasonCode rc,
			ReasonCode rcFree, CallbackObject pl, DTOUniqueItemReturnToStock uiDTO, ProxyCallbackProgressListenerWithLogger proxyPL, DTOWoReplacement dto) throws ServerArchipelException {
		UniqueItem ui = uiDTO.getUniqueItem();
		dto.setUi(ui);
		dto.setOrderedDate(ui.getReplacementWorkOrder().getEntryDate());
		dto.setRequestedDate(ui.getReplacementWorkOrder().getRequestDate());
		dto.setReasonCode(rc);
		dto.setReasonCodeFreeOfCharge(rcFree);
		// One selection limited to this unique item, starting on the old order's entry date.
		ReplacementRenewal rr = buildReplacementRenewal(ui,  dto.getOrderedDate());
		ArrayList<ReplacementRenewal> replacementRenewalList = new ArrayList<ReplacementRenewal>();
		replacementRenewalList.add(rr);
		dto.setSelections(replacementRenewalList);
		long stockroomID = ui.getReplacementWorkOrder().getProcessingStockRoom().getID();
		dto.setStockroomID(stockroomID);
		String customerReference = ui.getReplacementWorkOrder().getReferenceNumber();
		dto.setCustomerReference(customerReference);
		String remark = ui.getReplacementWorkOrder().getRemark();
		dto.setRemark(remark);
		long customerID = ui.getCustomer().getID();
		dto.setCustomerID(customerID);
		boolean customerOwned = ui.isCustomerOwned();
		dto.setCustomerOwned(customerOwned);
		// The item counts as customer-related when it has a related customer with a positive ID.
		boolean customerRelated = (ui.getRelatedCustomer()!=null && ui.getRelatedCustomer().getID()>0);
		dto.setCustomerRelated(customerRelated);		
		// This dialog code makes the final step commit even after a line failure, instead of
		// rolling back.
		dto.setDlgCode("ReturnToStockOrRagInBatch");
		dto.setBusinessUnit(ui.getBusinessUnit());
		
		// Commits, covers all wearers, uses origin 1, applies no special grade and no damage-scan
		// flag, and returns the unwrapped work order list or null.
		return replaceSelectionsOnTrans(pl, true, -1L, null, 1, null, -1L, false, proxyPL, dto, null);
	}


	/**
	 * Builds a single selection for the given unique item.
	 * @param ui unique item, a non-pool item
	 * @param orderedDate start date of the selection
	 * @return the replacement renewal selection
	 */
	public ReplacementRenewal buildReplacementRenewal(UniqueItem ui,  java.sql.Date orderedDate)  {
		ReplacementRenewal rr = new ReplacementRenewal();
		// The item is cast to UniqueItemNonPool, so passing a pool item throws ClassCastException.
		rr.setWearerEmployment(((UniqueItemNonPool) ui).getWearerEmployment());
		rr.setEmploymentNr(((UniqueItemNonPool) ui).getWearerEmployment().getSequenceNumber());
		rr.setProduct(ui.getProduct());
		rr.setSize(ui.getSizeDefinition());
		rr.setFinishingMethod(ui.getFinishingMethod());
		// -1 is stored when the item has no wearer inventory, for the conversion size lookup.
		rr.setWearerInventoryId((((UniqueItemNonPool) ui).getWearerInventory()!=null)?((UniqueItemNonPool) ui).getWearerInventory().getID():-1);
		// Only this item's ID is listed, so the unique item search ignores the other items of the
		// inventory.
		rr.addUniqueID(ui.getID());
		rr.setStartDate(orderedDate);
		return rr;
	}

}
