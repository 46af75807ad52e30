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

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

    protected static final String NEWLINE = "\r\n";

    private ResourceBundle res;
    /**
     * Captured when the field is initialised, before initialize runs, so the session must already
     * be current when the bean is created.
     */
    private Session session = AppServer.getCurrentSession();

    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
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

    boolean settingWearerInventPrice;

    /**
     * Replaced in initialize by the charset for EXPORTCHARSET.
     */
    protected String charsetName = "";
    boolean appendToExistingWorkOrder;

    private boolean hasProductConvertModule;

    public String logFileName;
    private int replacementWO = 1;
    private long dialogID;
    private ArrayList<WearerInventory> wearerInvList;
    private boolean hasBatchJob;
    private boolean hasModuleNODELIVERYREASONS;
    boolean hasCentralStock;
    boolean hasINTERNALCALC;
    private int difCircMethod = 0;

    private boolean chargeReplacedProduct;
    private ScanService scanService;
    private boolean hasAdvancedPurchasing;
    private boolean hasExtendedCustomerService;
    private boolean hasFIXEDWOREFERENCE;

    private int prewashForGarments;
    private boolean isPrewashForGarmentsDefault;

    private boolean hasSmartBarcodeModule;

    private int ssWebWorkOrderReservation;

    /**
     * Runs once per instance after construction. Because the bean is prototype-scoped, each
     * instance reads settings and modules for the session current at the time it is created.
     */
    @PostConstruct
    private void initialize() {
        res = ResourceBundle.getBundle("ServerMessages_Res", session.getLocale());

        try {
            // A failed setting read is only logged, so the flag stays false.
            settingWearerInventPrice =
                    AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        try {
            // On failure the field keeps its initial value of 1.
            replacementWO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
                    "REPLACEMENTWORKORDER");

        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }

        // Zero is the fallback when EXPORTCHARSET cannot be read; the charset name is derived from
        // it below in either case.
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

        // Starts false so that a failed read of CHARGEREPLACEDPRODUCT means replaced products are
        // not charged.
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
            // Both values are read together and reset together, so a failure never leaves a value
            // paired with a default flag from a different read.
            isPrewashForGarmentsDefault = AppServer.getInstance().isSettingUsedAsDefault(session.getCurrentBusinessUnit().getPlant(),
                    "PREWASHFORGARMENTS");
        } catch (ServerArchipelException ex) {
            prewashForGarments = 0;
            isPrewashForGarmentsDefault = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        hasSmartBarcodeModule = AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES);

        try {
            // Read without a plant, unlike the other settings here; on failure the field stays 0.
            ssWebWorkOrderReservation = AppServer.getIntSettingValue("WEBWORKORDERRESERVATION");
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting WEBWORKORDERRESERVATION");
        }

    }

    private long getSysUserID() {
        return session.getSysUserProfile().getID();
    }

    /**
     * Returns the live list, not a copy; changes made by the caller show up here.
     */
    public ArrayList getGeneratedWearerInvByReplacement() {
        return wearerInvList;
    }

    public void addGenerateWearerInvByReplacement(WearerInventory wInv) {
        // Keeps the list free of duplicates as judged by WearerInventory equality. wearerInvList
        // is never assigned in this class, so this call needs it to have been set to a list first.
        if (!wearerInvList.contains(wInv)) {
            wearerInvList.add(wInv);
        }
    }

    public ArrayList replaceSelectionsWithPhasedDelivery(CallbackObject pl, ProxyCallbackProgressListenerWithLogger proxyPL, DTOWoReplacement dto) throws ServerArchipelException {
        // Every dialog except "ReturnToStockOrRagInBatch" commits its own transaction; that batch
        // code leaves the commit to the caller. Origin 1 is passed with no wearer, web user or
        // grade, and the proxy listener is forwarded for progress logging.
        return replaceSelectionsOnTransProcess(pl, !dto.getDlgCode().equals("ReturnToStockOrRagInBatch"), -1, null,
                1, -1, null, -1, false, proxyPL, dto, null);
    }

    public ArrayList replaceSelectionsForWebApp(CallbackObject pl, long wearerID, long webUserID, String webUserLoginName, DTOWoReplacement dto) throws
            ServerArchipelException {

        // Web requests always commit, pass origin 3 and carry the web user's ID and login name,
        // and have no proxy listener.
        return replaceSelectionsOnTransProcess(pl, true, wearerID, webUserLoginName,
                3, webUserID, null, -1,
                false, null, dto, null);

    }

    public ArrayList replaceSelections(CallbackObject pl, DTOWoReplacement dto) throws ServerArchipelException {
        // Default entry point: commits the transaction and has no specific wearer or web user
        // login.
        return replaceSelectionsOnTrans(pl, true, -1, null, dto);
    }

    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans,
                                              long wearerID, String webUserLoginName,
                                              DTOWoReplacement dto) throws
            ServerArchipelException {

        // Origin 1 with no PDA import instance.
        return replaceSelectionsOnTrans(pl, bCommitTrans, wearerID, webUserLoginName,
                1, null, dto);

    }

    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans,
                                              long wearerID, String webUserLoginName,
                                              int origin, ImportPDAGarmentOrdering instanceOfImportPDA, DTOWoReplacement dto) throws
            ServerArchipelException {

        // Clears any free-of-charge reason code on the caller's DTO before delegating, so a value
        // left from an earlier use is not applied to this replacement.
        dto.setReasonCodeFreeOfCharge(null);

        return replaceSelectionsOnTrans(pl, bCommitTrans, wearerID, webUserLoginName, origin,
                instanceOfImportPDA, -1, false, dto, null);

    }

    public ArrayList replaceSelectionsOnTrans(CallbackObject pl, boolean bCommitTrans,
                                              long wearerID, String webUserLoginName,
                                              int origin, ImportPDAGarmentOrdering instanceOfImportPDA,
                                              long gradeID, boolean searchForDamageScanFlag, DTOWoReplacement dto, RaggedItem raggedItem) throws
            ServerArchipelException {

        // Repeats the reset because callers can enter at this overload directly, without passing
        // through the shorter one.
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


    public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, boolean bCommitTrans,
                                                     long wearerID, String webUserLoginName,
                                                     int origin, DTOWoReplacement dto) throws
            ServerArchipelException {

        // Despite its name this overload goes through replaceSelectionsOnTrans, so its result is
        // unwrapped to the second element or null, unlike the longer
        // replaceSelectionsOnTransProcess overloads which return the raw list.
        return replaceSelectionsOnTrans(pl, bCommitTrans, wearerID, webUserLoginName, origin, null, dto);

    }

    public ArrayList replaceSelectionsOnTransProcess(CallbackObject pl, boolean bCommitTrans,
                                                     long wearerID, String webUserLoginName,
                                                     int origin, ImportPDAGarmentOrdering instanceOfImportPDA,
                                                     long gradeID, boolean searchForDamageScanFlag, ProxyCallbackProgressListenerWithLogger proxyPL, DTOWoReplacement dto, RaggedItem raggedItem) throws
            ServerArchipelException {

        // The -1 inserted after origin fills the web user ID for every non-web caller; only the
        // web path passes a real one.
        return replaceSelectionsOnTransProcess(pl, bCommitTrans, wearerID, webUserLoginName, origin, -1,
                instanceOfImportPDA, gradeID, searchForDamageScanFlag, proxyPL, dto, raggedItem);

    }

}
