/*
 * Validates each request from a route-assistant mobile device and holds the plant's licensed
 * modules and settings in fields that subclasses read. validateRequest runs the lookups in a fixed
 * order: plant, debug level, mobile device, log file, employee, then fillSystemSettings. It
 * accepts the call only when the Android route-assistant module is licensed.
 * initLogFilePlantAndSettings is a shorter path for callers that already hold a plant and a log.
 * The other helpers build ID lists, business-hours DTOs, tax types and device timestamps from that
 * state, and log through raLog, which writes nothing until a log file exists.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.States;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.DeliveryOrPickUp;
import obvatia.bl.delivery.StraightEvenReturnProcessing;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDContactCause;
import obvatia.dal.applicationaccess.IPDContactFollowUpNote;
import obvatia.dal.applicationaccess.IPDContactFollowUpNoteRASync;
import obvatia.dal.applicationaccess.IPDContactRASync;
import obvatia.dal.applicationaccess.IPDContactResolution;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDTeleservicesExport;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineAdjust;
import obvatia.dal.billing.IPDInvoiceLineExtraInfo;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransTypeReasonCode;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDSafetyCheckHistory;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStatement;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDStopGPSData;
import obvatia.dal.billing.IPDTaxDefinition;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.bm6.IPDProductGroupBM6;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductDelFreq;
import obvatia.dal.contract.IPDContractProductQMGLimit;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDContactPersonFunction;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerInsurancePrice;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryPointImage;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDFirstDeliveryScheme;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDPredefinedContactNotes;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDContainerType;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDMobileDevice;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerAccountabilityHist;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.mobile.IPDMAATemplateDetail;
import obvatia.dal.mobile.IPDMAATemplateHeader;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDModificationGroup;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDProductUniqueItemService;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDProofOfVisitHistory;
import obvatia.dal.scan.IPDRagReason;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.ra.BusinessHoursDTO;
import obvatia.dto.ra.CustomerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSMobileUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.RoundingMode;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.PostConstruct;

/**
 * Holds the state of one web-service call. The pd* data-access fields are read here but never
 * assigned, so pdPlant, pdMobileDevice, pdEmployee, pdEmailSettings and pdInvoiceLineType must be
 * set before validateRequest or fillSystemSettings runs. The module flags and setting fields only
 * mean something after fillSystemSettings has run for a plant, and any setter's value lasts only
 * until it runs again.
 */
public abstract class RouteAssistantMobileBasicWS implements MethodObject {

    /**
     * Taken once when the instance is built. initialize uses its language for the resource bundle,
     * and the ACTIVATEREPLACEMENTFLAG read in fillSystemSettings uses the plant of its current
     * business unit.
     */
    protected Session session = AppServer.getCurrentSession();
    protected ContractService contractService;
    
    protected IPDPlant pdPlant;
    protected IPDCountry pdCountry;
    protected IPDMobileDevice pdMobileDevice;
    protected IPDEmployee pdEmployee;
    protected IPDRouteControl pdRouteControl;
    protected IPDStop pdStop;
    protected IPDSysUserProfile pdSYSUser;
    protected IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    protected IPDInvoiceHeader pdInvoiceHeader;
    protected IPDInvoiceLine pdInvoiceLine;
    protected IPDCustomer pdCustomer;
    protected IPDRouteStop pdRouteStop;
    protected IPDRoute pdRoute;
    protected IPDReasonCode pdReasonCode;
    protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDStraightEvenReturn pdStraightEvenReturn;
    protected IPDCustomerSurveyType pdCustomerSurveyType;
    protected IPDARTransaction pdARTransaction;
    protected IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
    protected IPDSafetyCheckHistory pdSafetyCheckHistory;
    protected IPDPackingNote pdPackingNote;
    protected IPDTruck pdTruck;
    protected DeliverySchemeProcedures deliverySchemesProcedures;
    protected StraightEvenReturnProcessing straightEvenReturnProcessing;
	protected SettlementAndSoilCountProcessing settlementAndSoilCountProcessing;
	protected RAMobileContractManagement raMobileContractManagement;
    protected IPDBusinessUnit pdBusinessUnit;
    protected IPDInvoiceLineAdjust pdInvoiceLineAdjust;
    protected IPDContainerType pdContainerType;
    protected IPDContactCategory pdContactCategory;
    protected IPDContactCause pdContactCause;
    protected IPDContactResolution pdContactResolution;
    protected IPDContactPersonFunction pdContactPersonFunction;
    protected IPDPredefinedContactNotes pdPredefinedContactNotes;
    protected IPDPackingNoteContainer pdPackingNoteContainer;
    protected IPDDeliveryPoint pdDeliveryPoint;
    protected IPDContainer pdContainer;
    protected IPDContainerScan pdContainerScan;
    protected IPDRouteTransaction pdRouteTransaction;
    protected IPDRouteTransactionType pdRouteTransactionType;
    protected IPDContactPerson pdContactPerson;
    protected IPDContact pdContact;
    protected IPDWearer pdWearer;
    protected IPDRouteTransTypeReasonCode pdRouteTransactionTypeReasonCode;
    protected IPDDepartment pdDepartment;
    protected IPDWearerFunction pdWearerFunction;
    protected IPDLocker pdLocker;
    protected IPDProduct pdProduct;
    protected IPDFinishingMethod pdFinishingMethod;
    protected IPDSizeDefinition pdSizeDefinition;
    protected IPDProductSize pdProductSize;
    protected IPDEmblemTemplate pdEmblemTemplate;
    protected IPDStandardInventory pdStandardInventory;
    protected IPDFlag pdFlag;
    protected IPDUniqueItem pdUniqueItem;
    protected IPDUniqueItemNonPool pdUniqueItemNonPool;
    protected IPDContract pdContract;
    protected IPDContractsPerCustomer pdContractsPerCustomer;
    protected IPDCostCenter pdCostCenter;
    protected IPDDistributionPoint pdDistributionPoint;
    protected IPDUniqueItemFlag pdUniqueItemFlag;
    protected IPDWearerEmployment pdWearerEmployment;
    protected IPDOrderPriority pdOrderPriority;
    protected IPDSysUserProfile pdSysUserProfile;    
    protected IPDInvoiceLineType pdInvoiceLineType;
    protected IPDTaxDefinition pdTaxDefinition;
    protected IPDTaxGroup pdTaxGroup;
    protected IPDWearerInventory  pdWearerInventory;
    protected IPDAutomaticFlag pdAutomaticFlag;
    protected IPDStay pdStay;
    protected IPDScan pdScan;
    protected IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    protected IPDStatus pdStatus;
    protected IPDWorkOrder pdWorkOrder;
    protected IPDSoilTicketLine pdSoilTicketLine;
    protected IPDSoilTicket pdSoilTicket;
    protected IPDWearerAccountabilityHist pdWearerAccountabilityHist;
    protected IPDModificationGroup pdModificationGroup;
    protected IPDModification pdModification;
    protected IPDStatement pdStatement;
    protected IPDQualityGrade pdQualityGrade;
    protected IPDNonUniqueItem pdNonUniqueItem;
    protected IPDEmailSetting pdEmailSettings;
    protected IPDGainLostReason pdGainLostReason;
    protected IPDContractProduct pdContractProduct;
    protected IPDCustomerInsurancePrice pdCustomerInsurancePrice;
    protected IPDFirstDeliveryScheme pdFirstDeliveryScheme;
    protected IPDDeliveryScheme pdDeliveryScheme;
    protected IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    protected IPDPackingNoteLine pdPackingNoteLine;
    protected IPDContractProductQMGLimit pdContractProductQMGLimit;
    protected IPDContactFollowUpNote pdContactFollowUpNote;
    protected IPDProofOfVisitHistory pdProofOfVisitHistory;
    protected IPDPackContents pdPackContents;
    protected IPDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
    protected IPDProductUniqueItemService pdProductUniqueItemService;    
    protected IPDContractProductDelFreq pdContractProductDelFreq;
    protected IPDDeliveryPointImage  pdDeliveryPointImage;
    protected IPDStopGPSData  pdStopGPSData;
    protected IPDMAATemplateHeader pdMAATemplateHeader;
    protected IPDMAATemplateDetail pdMAATemplateDetail;
    protected IPDProductGroupBM6  pdProductGroupBM6;
    protected IPDContactRASync pdContactRASync;
    protected IPDContactFollowUpNoteRASync pdContactFollowUpNoteRASync;
    protected IPDTeleservicesExport pdTeleservicesExport;
    
	protected RAMobileContactSyncService raMobileContactSyncService;
    protected IPDRagReason pdRagReason;
    protected IPDWorkstation pdWorkstation;
    protected IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	protected ScanService scanService;
    
    protected static final String SPACE = " ";
    protected static final String EMPTY = "";

    //PDA-ABSolute settings
    protected Plant plant;
    protected String plantCode;
    protected MobileDevice mobileDevice;
    protected String mobileDeviceCode;
    protected String username;
    /**
     * Set from the application server's database code at the start of fillSystemSettings; if that
     * lookup throws it keeps its earlier value, null for a new instance.
     */
    protected String laundryCode;
    /**
     * Parsed by getRAVersion on every device time conversion; a value that is not a number makes
     * those conversions use version 1.
     */
    protected String versionPDA;
    /**
     * Loaded by validateRequest: it is the employee whose record points at the request's mobile
     * device within the same plant.
     */
    protected Employee emp;    
    
    //Locale management   
    public DecimalFormat floatFormat;
    /**
     * Shared by every instance; it prints whole numbers with no grouping and with DecimalFormat's
     * default half-even rounding, so 1234.6 prints as 1235.
     */
    public static final DecimalFormat integerFormat = new DecimalFormat("###0");
    
    // ----PDA-ABSOLUTE MODULES----------------------------------------------
    protected boolean hasModuleContract;
    protected boolean hasModuleContact;
    protected boolean hasWISBasisModule = false;   
    protected boolean hasRASModule = false;     
    protected boolean hasNavigationModule; //navigation module
    protected boolean hasSoilCountLoss;
    protected boolean hasBKLModuleActive; //bookkeeping-ledger module
    protected boolean hasKNTModuleActive;
    protected boolean hasRAAndroidModule;
    protected boolean hasRAGarmentModule; 
    protected boolean hasRAContainerModule;
    protected boolean hasSoilScanModule;    
    protected boolean hasReliefDriver; 
    protected boolean hasUhfReaderModule;
    /**
     * Reads the same module constant as hasModuleContract, so after fillSystemSettings both flags
     * hold the same value.
     */
    protected boolean hasRouteAssistantContractModule;
    protected boolean hasImageCareModule;
    protected boolean hasChargeSpecialSizeModule;
    protected boolean hasBudgetProtectionModule;
    /**
     * Unlike the other module flags, this one is checked with hasModule instead of per plant code,
     * and a public setter can change it until the next fillSystemSettings.
     */
    protected boolean hasBudgetProtectionMLPModule;
    protected boolean hasRouteSorting;
    protected boolean hasMerchandiseBuyoutCharge;
    protected boolean hasSmartBarcodes;
    protected boolean hasRouteAssistantBillDamageModule;
    protected boolean hasContractQuantityManagementModule;
    protected boolean hasCreditCardChargeScheduleModule;
    protected boolean hasUNFCustomModule;
    protected boolean hasRouteAssistantFullCredit;
    protected boolean hasAUSCustomModule;
    protected boolean hasVertexTaxModule;
    protected boolean hasRouteAssistantDeliveryScanModule;
    protected boolean hasUniqueItemServiceModule;
    protected boolean hasMobileAppAccessTemplate;
    protected boolean hasBillingMethod6;
    protected boolean hasRouteAssistantOneOffOrder;
    protected boolean hasNegativeManualInvoiceFlowModule;
    protected boolean hasModuleFirebase;
    protected boolean hasTeleservicesModule;
    protected boolean hasRouteAssistantContactSyncModule; 

 
    
    // -----------------------------------
    // USER SETTINGS
    // -----------------------------------
    protected int syncTimer = 0;
    /**
     * fillSystemSettings reads DEFAULTWEARERNR without resetting this field first, so a failed
     * read keeps the value the instance already had, 0 when new.
     */
    protected int defaultWearerNr = 0;
    protected int stopOrderChange = 0;
    protected boolean autoSyncStop;
    protected boolean autoSyncRoute;
    protected boolean garmentOrdering; //GENERAL SETTING / MODULE
    protected boolean voiceRecord; //GENERAL SETTING
    protected boolean editDelQty;
    protected boolean showWorkOrders;
    protected boolean settlementAdjDelQty;
    protected boolean settlementActive;
    protected boolean selectDrivingDate;
    protected boolean pdaAllowCashPayment;
    protected boolean raShowDepartment;
    protected boolean wearerinvprice;
    protected boolean bAllowInvoiceAdjust;
    protected boolean bVoiceRecording;
    protected boolean bPDADeliverPickUp; //GENERAL SETTING
    protected boolean quitContract;
    protected boolean tempStop; //GENERAL SETTING
    protected boolean soilCountLoss;
    protected boolean showAccountability;
    protected float soilDeviationPercentage;
    /**
     * Four flags, indexed 0 to 3, for BILL1FLATRATEDRENT, BILL2RENTBASEDONMIN, BILL3CIRCULATINGINV
     * and BILL4PIECERENTONLY. Each fillSystemSettings call builds a new array, and all four stay
     * false without the contract module.
     */
    protected boolean[] billingMethod;
    /**
     * Set from the integer EXPORTCHARSET code through ABSStringUtils; when that setting cannot be
     * read, code 0 is used.
     */
    protected String charsetName = "";
    protected boolean isSOILCOUNTINSTREVENEXCH;
    /**
     * fillSystemSettings resets this to 1 before it reads ARAGINGMETHOD, so a failed read always
     * leaves 1.
     */
    protected int aragingmethod = 1;
    protected int productSelect = 0;
    protected int maxWearersPDA = 0;
    protected int showWoForLastXDays = 0;
    protected int raShowAccForLastXDays = 0;
    protected boolean insuranceMLPReadOnly;
    protected boolean insuranceMMPReadOnly;
    protected int contactStatuses;
    protected int contactCheckRouteStart;
    protected int contactBlockStopDepart;
    protected int contactFollowUpTime;
    protected boolean raAllowWearerFullCredit;
    /**
     * Starts at 1, but fillSystemSettings does not reset it before its read, so a failed read
     * keeps whatever value the instance already has.
     */
    protected int raWearerInvoiceSummary = 1;
    protected int raBlockWearerActions;
    protected int raAutoUseCODOpenPayment;
    protected int raShowSelectStopInfo;

    
    protected SimpleDateFormat sdftLogUS = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Hours and minutes on a 24-hour clock; exportAllBusinessHoursData uses it for every time
     * string, so 14:05:30 becomes 14:05.
     */
    protected SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
    protected SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    
    /**
     * Null until createLogFile succeeds or setRaLog is called. Every write helper checks it and
     * does nothing while it is null, so errors raised before that point are lost.
     */
    protected RALogFile raLog;
    
	protected ABSResourceBundle res;
    protected String pdaSettingsPassword;
    protected int showRememberMeCredentials;
    /**
     * Compared by writeMessage(String, int). validateRequest and initLogFilePlantAndSettings load
     * it from DEBUG_LEVEL, and it is 0 when that read fails.
     */
    protected int debugLevel;
    /**
     * Assigned only inside fillSystemSettings when the KNT unload conditions hold; otherwise it
     * keeps its earlier value, 0 for a new instance.
     */
    protected int unloadActive;
    protected boolean useRouteCheckInScreen;
    /**
     * Only ever set to true, by fillSystemSettings, so once on it stays on for the life of the
     * instance.
     */
    protected boolean scanContainerActive;
    protected int settingActivateReplacementFlag;
    protected int lockerNumberNumeric;
    protected boolean noSignatureButton;
    protected int captureGPS;
    protected int googleMapsNagivation;
    protected boolean containerRecordingActive;
    protected BillingService billingService;
    protected HelperService helperService;
    protected int weeksWarnLossCharge;
    protected boolean taxDefinitionUS;
    protected boolean updateSTRAIGHTEVENRETURNSTATUS;
    protected int changesWeekRelatedToMax;
    protected boolean emailInvoices;
    protected boolean emailStatement;
    protected boolean isLST;
    protected int routeCodeCheck;
    protected boolean isChangesWeekRelatedToMaxDefault;
    protected int routeReturnItemReduction;
    protected String damageChargeLineTypeDescription;
    protected int lossChargeInventoryType;
    protected int raReplacementAutoreturn;
    protected int chargeLossUsingStay;
    protected int raWearerSortOrder;
    protected int raShowTotalToPay;
    protected int raMandatorySoilCount;
    protected int raShowConsumptionPoint;
    protected int raReplaceLossGarment;
    protected boolean isPdaInvoiceAdjust;
    protected int makeCircEqualToMaxOnChangeMax;
    protected double raGPSAllowedDistance;
    protected String lengthUnit;
    protected String srcProtectsAgainstOnRa;
    protected int soilDeviationOptions;
    protected boolean activeTrucksOnRA;
    
    /**
     * Billing-method codes for subclasses; the ten values run from 1 to 10 and are all distinct.
     */
    protected static final int BM_1_FIXED = 1;
    protected static final int BM_1_MOUNTED = 2;
    protected static final int BM_1_GARMENTS = 3;
    protected static final int BM_2_RENT_BASED_ON_MINIMUM = 4;
    protected static final int BM_3_RENT_ONLY = 5;
    protected static final int BM_3_RENT_AND_WASH = 6;
    protected static final int BM_3_WASHING_ONLY = 7;
    protected static final int BM_4_SALES = 8;
    protected static final int BM_4_WASHING_ONLY = 9;
    protected static final int BM_1_GARMENTS_WITH_NO_FREQ = 10;

    /**
     * Delivery-screen identifiers 1 to 5 for subclasses.
     */
    protected static final int DELIVERY_SCREEN_STRAIGHT_EVEN_EXCHANGE = 1;
    protected static final int DELIVERY_SCREEN_DELAYED_EXCHANGE = 2;
    protected static final int DELIVERY_SCREEN_STANDING_ORDER = 3;
    protected static final int DELIVERY_SCREEN_SALES = 4;
    protected static final int DELIVERY_SCREEN_GARMENTS = 5;
    protected static final int SMART_BARCODES_LENGTH = 10;

    /**
     * The field initializers run here, which captures the current session and builds the date
     * formats; the rest of the setup happens in initialize after construction.
     */
    public RouteAssistantMobileBasicWS() {
        super();
    }

    /**
     * Runs once after construction. It builds the resource bundle only when none is set, then
     * prepares floatFormat and fetches three processing beans. Any failure goes to writeError,
     * which records nothing while raLog is still null, and skips the steps after the failing one.
     * If the bundle lookup throws, floatFormat and all three beans stay null.
     */
    @PostConstruct
    private void initialize() {

        try {
            if (res == null) {
                // The language comes from the session code, lower-cased, and the country from the
                // JVM default locale; a session code EN with default country US gives the bundle
                // locale en_US.
                res = ABSResourceBundle.getBundle("RouteAssistantWebServices_Res", new Locale(session.getCurrentLanguage().getCode().toLowerCase(), Locale.getDefault().getCountry()));
            }

            initLocaleFormats();
            // The beans are fetched from the application context one by one; if one lookup throws,
            // the later ones stay null.
            deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
            straightEvenReturnProcessing = Main.getBean(StraightEvenReturnProcessing.class);
            settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
        } catch (Exception e) {
            writeError(e.getMessage(), e);
        }
    }

    /**
     * Loads the license flags and plant settings into fields. Each setting is read in its own try
     * block, so a missing or bad setting only logs Error_setting plus its key and does not stop
     * the rest. A field reset just before its try falls back to that value, and the others keep
     * their previous value. res must already be loaded, and the plant field must be set when the
     * bill-damage module is on.
     */
    public void fillSystemSettings(Plant plant) throws ServerArchipelException {
        //Check which modules are activated

        try {
            laundryCode = AppServer.getInstance().getDatabaseCode();
        } catch (Exception e) {
            writeError("Laundry code " + laundryCode, e);
        }

        // The module flags are read before any setting because several settings below are combined
        // with them or only read when a module is on.
        hasModuleContract = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTCONTRACT);
        hasSoilCountLoss = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.SOILCOUNTLOSS);
        hasModuleContact = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.CONTACTMANAGER);
        hasWISBasisModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.WISBASIS);
        hasRASModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.RAS);
        hasNavigationModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTNAVIGATION);
        hasBKLModuleActive = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.BKLBASIS);
        hasKNTModuleActive = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.KNT);
        hasRAAndroidModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTANDROID);
        hasRAGarmentModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTGARMENT);
        hasRAContainerModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTCONTAINER);
        hasSoilScanModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTSOILSCAN);
        hasReliefDriver = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.RELIEFDRIVER);
        hasUhfReaderModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.UHFREADER);
        hasRouteAssistantContractModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTCONTRACT);
        hasImageCareModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.IMAGECARE);
        hasChargeSpecialSizeModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.CHARGESPECIALSIZE);
        hasBudgetProtectionModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.BUDGETPROTECTION);
        hasBudgetProtectionMLPModule = AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTIONMLP);
        hasRouteSorting = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTESORTING);
        hasMerchandiseBuyoutCharge = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.MERCHANDISEBUYOUTCHARGE);
        hasSmartBarcodes = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.SMARTBARCODES);
        hasRouteAssistantBillDamageModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTBILLDAMAGE);
        hasContractQuantityManagementModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.CONTRACTQUANTITYMANAGEMENT);
        hasCreditCardChargeScheduleModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.CREDITCARDCHARGESCHEDULE);
        hasUNFCustomModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.UNFCUSTOM);
        hasRouteAssistantFullCredit = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTFULLCREDIT);
        hasAUSCustomModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.AUSCUSTOM);
        hasVertexTaxModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.VERTEXTAX);
        hasRouteAssistantDeliveryScanModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTDELIVERYSCAN);
        hasUniqueItemServiceModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.UNIQUEITEMSERVICE);
        hasMobileAppAccessTemplate = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.MOBILEAPPACCESSTEMPLATE);
        hasBillingMethod6 = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.BILLINGMETHOD6);
        hasRouteAssistantOneOffOrder = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTONEOFFORDER);
        hasNegativeManualInvoiceFlowModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.NEGATIVEMANUALINVOICEFLOW);
        hasModuleFirebase = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTFIREBASE);
        hasTeleservicesModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.TELESERVICES);
        hasRouteAssistantContactSyncModule = AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.ROUTEASSISTANTCONTACTSYNC);
        
        // -----------------------------------
        // USER SETTINGS
        // ----------------------------------- 
        syncTimer = 0;
        // syncTimer is reset to 0 before the read and again on failure, so an unreadable
        // PDASYNCINTERVAL always gives 0.
        try {
            syncTimer = AppServer.getInstance().getIntSettingValue(plant, "PDASYNCINTERVAL");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " PDASYNCINTERVAL");
            syncTimer = 0;
        }

        autoSyncStop = false;
        try {
            autoSyncStop = AppServer.getInstance().getBooleanSettingValue(plant, "PDAAUTOSYNCSTOP");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " PDAAUTOSYNCSTOP");
            autoSyncStop = false;
        }

        autoSyncRoute = false;
        try {
            autoSyncRoute = AppServer.getInstance().getBooleanSettingValue(plant, "PDAAUTOSYNCROUTE");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " PDAAUTOSYNCROUTE");
            autoSyncRoute = false;
        }

        // Kept in a local because both garmentOrdering and showAccountability combine the raw
        // setting with the garment module.
        boolean pdaGarmentOrderSS = false;
        try {
            pdaGarmentOrderSS = AppServer.getInstance().getBooleanSettingValue(plant, "PDAGARMENTORDER");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " PDAGARMENTORDER");
            pdaGarmentOrderSS = false;
        }

        // Ordering is on only when the setting and the garment module are both on; the setting
        // true without the module gives false.
        garmentOrdering = pdaGarmentOrderSS && hasRAGarmentModule;

        voiceRecord = false;
        try {
            voiceRecord = AppServer.getInstance().getBooleanSettingValue(plant, "PDAVOICERECORDING");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " PDAVOICERECORDING");
            voiceRecord = false;
        }

        try {
            defaultWearerNr = AppServer.getInstance().getIntSettingValue(plant, "DEFAULTWEARERNR");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " DEFAULTWEARERNR");
        }

        // edit delivery quantities on mobile app
        editDelQty = false;
        try {
            editDelQty = AppServer.getInstance().getBooleanSettingValue(plant, "PDAEDITDELIVERQTY");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + "PDAEDITDELIVERQTY");
            editDelQty = false;

            // On failure the same setting is tried once more, under the key with a trailing space;
            // if that read also fails the flag stays false.
            try {
                editDelQty = AppServer.getInstance().getBooleanSettingValue(plant, "PDAEDITDELIVERQTY ");
            } catch (Exception ex1) {
                writeError(res.getString("Error_setting") + " PDAEDITDELIVERQTY");
                editDelQty = false;
            }
        }

        try {
            isSOILCOUNTINSTREVENEXCH = AppServer.getInstance().getBooleanSettingValue(plant, "SOILCOUNTINSTREVENEXCH");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + "SOILCOUNTINSTREVENEXCH");
            isSOILCOUNTINSTREVENEXCH = false;
        }

        // charset used for export
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " EXPORTCHARSET");
            chset = 0;
        }
        // The integer EXPORTCHARSET code is turned into a charset name by ABSStringUtils; a failed
        // read passes code 0.
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);

        aragingmethod = 1;
        try {
            aragingmethod = AppServer.getInstance().getIntSettingValue(plant, "ARAGINGMETHOD");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " ARAGINGMETHOD");
        }

        // --------------------------------------------------------------------
        // DELIVERIES / PRODUCT INFO
        // --------------------------------------------------------------------
        billingMethod = new boolean[4];
        // The four billing-method flags are read only with the contract module. Each slot is set
        // to false before its read, so a failed read logs and leaves that slot false.
        if (hasModuleContract) {
            billingMethod[0] = false;
            try {
                billingMethod[0] = AppServer.getInstance().getBooleanSettingValue(plant, "BILL1FLATRATEDRENT");
            } catch (Exception e) {
                writeError(res.getString("Error_setting") + " BILL1FLATRATEDRENT");
            }
            billingMethod[1] = false;
            try {
                billingMethod[1] = AppServer.getInstance().getBooleanSettingValue(plant, "BILL2RENTBASEDONMIN");
            } catch (Exception e) {
                writeError(res.getString("Error_setting") + " BILL2RENTBASEDONMIN");
            }
            billingMethod[2] = false;
            try {
                billingMethod[2] = AppServer.getInstance().getBooleanSettingValue(plant, "BILL3CIRCULATINGINV");
            } catch (Exception e) {
                writeError(res.getString("Error_setting") + " BILL3CIRCULATINGINV");
            }
            billingMethod[3] = false;
            try {
                billingMethod[3] = AppServer.getInstance().getBooleanSettingValue(plant, "BILL4PIECERENTONLY");
            } catch (Exception e) {
                writeError(res.getString("Error_setting") + " BILL4PIECERENTONLY");
            }
        } else {
            // Without the contract module all four slots are set to false, the same as a new
            // boolean array holds.
            for (int i = 0; i < 4; ++i) {
                billingMethod[i] = false;
            }
        }

        settlementAdjDelQty = false;
        try {
            settlementAdjDelQty = AppServer.getInstance().getBooleanSettingValue(plant, "SETTLEMENTADJDELIVERQTY");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " SETTLEMENTADJDELIVERQTY");
        }

        settlementActive = false;
        try {
            settlementActive = AppServer.getInstance().getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " SETTLEMENTACTIVE");
        }

        try {
            wearerinvprice = AppServer.getInstance().getBooleanSettingValue(plant, "WEARERINVENTPRICE");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " WEARERINVENTPRICE");
        }

        try {
            bAllowInvoiceAdjust = AppServer.getInstance().getBooleanSettingValue(plant, "PDAINVOICEADJUST");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDAINVOICEADJUST");
        }

        // voice recording
        try {
            bVoiceRecording = AppServer.getInstance().getBooleanSettingValue(plant, "PDAVOICERECORDING");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDAVOICERECORDING");
        }

        // ---------------------------------------------------------
        // STOP ORDER CHANGE / TEMPORARY STOP / PICK UP STOP
        // ---------------------------------------------------------
        stopOrderChange = 0;
        try {
            stopOrderChange = AppServer.getInstance().getIntSettingValue(plant, "STOPORDERCHANGE");
            // A value of 2 is lowered to 1 when STOPNRIMPORTANT is also on, and any other value
            // passes through. STOPORDERCHANGE 2 with STOPNRIMPORTANT true gives 1; with it false
            // the value stays 2. If the STOPNRIMPORTANT read throws, the 2 already assigned is
            // kept.
            if (stopOrderChange == 2 && AppServer.getInstance().getBooleanSettingValue(plant, "STOPNRIMPORTANT")) {
                stopOrderChange = 1;
            }
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " STOPORDERCHANGE");
        }

        try {
            bPDADeliverPickUp = AppServer.getInstance().getBooleanSettingValue(plant, "PDADELIVERPICKUP");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDADELIVERPICKUP");
        }

        try {
            quitContract = AppServer.getInstance().getBooleanSettingValue(plant, "PDAALLOWQUITCONTRACT");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDAALLOWQUITCONTRACT");
        }

        try {
            tempStop = AppServer.getInstance().getBooleanSettingValue(plant, "PDAALLOWTEMPSTOP");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDAALLOWTEMPSTOP");
        }

        try {
            productSelect = AppServer.getInstance().getIntSettingValue(plant, "PDAPRODUCTSELECT");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " PDAPRODUCTSELECT");
        }

        // Soil count loss control
        try {
            // Without the soil-count-loss module the flag is forced to false and the setting is
            // not read at all.
            if (hasSoilCountLoss) {
                soilCountLoss = AppServer.getInstance().getBooleanSettingValue(plant, "SOILCOUNTLOSS");
            } else {
                soilCountLoss = false;
            }
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " SOILCOUNTLOSS");
        }

        // EXPERT SETTINGS

        try {
            pdaSettingsPassword = AppServer.getInstance().getStringSettingValue(plant, "PDASETTINGSPASSWORD");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDASETTINGSPASSWORD");
        }

        try {
            showRememberMeCredentials = AppServer.getInstance().getIntSettingValue(plant, "SHOWREMEMBERMECREDENTIALS");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " SHOWREMEMBERMECREDENTIALS");
        }

        // Unload tab / container recording
        int rasScanTransportItems = 0;
        // Reset first, so a failed CONTAINERRECORDINGACTIVE read leaves container recording off
        // for both KNT checks below.
        containerRecordingActive = false;
        try {
            rasScanTransportItems = AppServer.getInstance().getIntSettingValue(plant, "RASCANTRANSPORTITEMS");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RASCANTRANSPORTITEMS");
        }

        int rasContainerRecording = 0;
        try {
            rasContainerRecording = AppServer.getInstance().getIntSettingValue(plant, "RACONTAINERRECORDING");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RACONTAINERRECORDING");
        }

        try {
            containerRecordingActive = AppServer.getInstance().getBooleanSettingValue(plant, "CONTAINERRECORDINGACTIVE");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " CONTAINERRECORDINGACTIVE");
        }

        // knt - has unload after each delivery
        if (hasKNTModuleActive && containerRecordingActive && rasScanTransportItems > 1 && rasContainerRecording == 0 && hasRAContainerModule) {
            // Unload after each delivery needs the KNT and container modules,
            // CONTAINERRECORDINGACTIVE on, RACONTAINERRECORDING 0 and more than one transport-item
            // scan. unloadActive then takes that count: RASCANTRANSPORTITEMS 3 gives 3, while 1
            // leaves the field unchanged.
            unloadActive = rasScanTransportItems;
        }

        // knt - has container on delivery, scan active
        if (hasKNTModuleActive && containerRecordingActive && rasContainerRecording == 1 && hasRAContainerModule) {
            // Container scanning on delivery needs RACONTAINERRECORDING to be exactly 1, plus the
            // same module and recording checks as the unload case.
            scanContainerActive = true;
        }

        useRouteCheckInScreen = false;
        try {
            useRouteCheckInScreen = AppServer.getInstance().getBooleanSettingValue(plant, "USEROUTECHECKINSCREEN");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " USEROUTECHECKINSCREEN");
        }

        try {
            maxWearersPDA = AppServer.getInstance().getIntSettingValue(plant, "MAXWEARERSPDA");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " MAXWEARERSPDA");
        }

        settingActivateReplacementFlag = 1;
        try {
            // This read uses the plant of the session's current business unit, not the plant
            // passed in; the field was set to 1 just before, so a failed read leaves 1.
            settingActivateReplacementFlag = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ACTIVATEREPLACEMENTFLAG");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " ACTIVATEREPLACEMENTFLAG");
        }

        try {
            lockerNumberNumeric = AppServer.getInstance().getIntSettingValue(plant, "LOCKERNUMBERNUMERIC");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " LOCKERNUMBERNUMERIC");
        }

        noSignatureButton = false;
        try {
            noSignatureButton = AppServer.getInstance().getBooleanSettingValue(plant, "PDANOSIGNATUREBUTTON");
        } catch (Exception e) {
            noSignatureButton = false;
            writeError(res.getString("Error_setting") + " PDANOSIGNATUREBUTTON");
        }

        try {
            captureGPS = AppServer.getInstance().getIntSettingValue(plant, "CAPTUREGPSLOCATION");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " CAPTUREGPSLOCATION");
        }

        try {
            googleMapsNagivation = AppServer.getInstance().getIntSettingValue(plant, "GOOGLEMAPSNAVIGATION");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " GOOGLEMAPSNAVIGATION");
        }

        try {
            weeksWarnLossCharge = AppServer.getInstance().getIntSettingValue(plant, "WEEKSWARNLOSSCHARGE");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " WEEKSWARNLOSSCHARGE");
        }

        // Which tax definition is used
        taxDefinitionUS = false;
        try {
            // Only the exact, case-sensitive value US turns this on; any other value or a failed
            // read leaves it false. It gates both tax-type helpers further down.
            taxDefinitionUS = "US".equals(AppServer.getInstance().getStringSettingValue(plant, "TAXDEFINITION"));
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " TAXDEFINITION");
        }

        selectDrivingDate = false;
        try {
            selectDrivingDate = AppServer.getInstance().getBooleanSettingValue(plant, "PDASELECTDRIVINGDATE");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDASELECTDRIVINGDATE");
        }

        boolean showWorkOrdersSS = false;
        try {
            showWorkOrdersSS = AppServer.getInstance().getBooleanSettingValue(plant, "RASHOWWORKORDERS");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RASHOWWORKORDERS");
        }

        // Work orders need garment ordering, and with it the garment module, plus
        // RASHOWWORKORDERS. The day range is read only when work orders are shown; otherwise
        // showWoForLastXDays keeps its earlier value.
        showWorkOrders = garmentOrdering && showWorkOrdersSS;

        if (showWorkOrders) {
            try {
                showWoForLastXDays = AppServer.getInstance().getIntSettingValue(plant, "RASHOWWOFORLASTXDAYS");
            } catch (Exception e) {
                writeError(res.getString("Error_setting") + " RASHOWWOFORLASTXDAYS");
            }
        }

        try {
            changesWeekRelatedToMax = AppServer.getInstance().getIntSettingValue(plant, "CHANGESWEEKRELATEDTOMAX");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " CHANGESWEEKRELATEDTOMAX");
        }

        // --------------------------------------------------------------------
        // SOIL COUNT
        // --------------------------------------------------------------------
        try {
            soilDeviationPercentage = AppServer.getInstance().getFloatSettingValue(plant, "SOILDEVIATIONPERCENTAGE");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " SOILDEVIATIONPERCENTAGE");
        }

        boolean showAccountabilitySS = false;
        try {
            showAccountabilitySS = AppServer.getInstance().getBooleanSettingValue(plant, "RASHOWACCOUNTABILITY");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RASHOWACCOUNTABILITY");
        }

        // The same result as garmentOrdering combined with RASHOWACCOUNTABILITY, since
        // garmentOrdering is the setting and the module together.
        showAccountability = pdaGarmentOrderSS && hasRAGarmentModule && showAccountabilitySS;
        
        try {
            raShowAccForLastXDays = AppServer.getInstance().getIntSettingValue(plant, "RASHOWACCFORLASTXDAYS");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RASHOWACCFORLASTXDAYS");
        }

        pdaAllowCashPayment = false;
        try {
            pdaAllowCashPayment = AppServer.getInstance().getBooleanSettingValue(plant, "PDAALLOWCASHPAYMENT");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " PDAALLOWCASHPAYMENT");
        }

        raShowDepartment = false;
        try {
            raShowDepartment = AppServer.getInstance().getBooleanSettingValue(plant, "RASHOWDEPARTMENT");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RASHOWDEPARTMENT");
        }

        emailInvoices = false;
        try {
            // Invoices are checked as document type 1 and statements as type 2 just below; the
            // flag was set to false before the call, so a failed lookup leaves it false.
            emailInvoices = pdEmailSettings.existEmailSettingForDocType(plant.getID(), 1);
        } catch (Exception e) {
            writeError(res.getString("Error getting Email Invoices Settings"));
        }

        emailStatement = false;

        try {
            emailStatement = pdEmailSettings.existEmailSettingForDocType(plant.getID(), 2);
        } catch (Exception e) {
            writeError(res.getString("Error getting Email Statement Settings"));
        }

        insuranceMLPReadOnly = false;
        try {
            insuranceMLPReadOnly = AppServer.getInstance().getBooleanSettingValue(plant, "INSURANCEMLPREADONLY");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " INSURANCEMLPREADONLY");
        }

        insuranceMMPReadOnly = false;
        try {
            insuranceMMPReadOnly = AppServer.getInstance().getBooleanSettingValue(plant, "INSURANCEMMPREADONLY");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " INSURANCEMMPREADONLY");
        }

        // Decided by the company short name, compared without regard to case, and not by any plant
        // setting.
        isLST = CustomerCode.LST.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());

        try {
            routeCodeCheck = AppServer.getInstance().getIntSettingValue(plant, "ROUTECODECHECK");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " ROUTECODECHECK");
        }

        try {
            // Records whether CHANGESWEEKRELATEDTOMAX comes from its default instead of a plant
            // value; a failure logs the same key as the earlier read of that value.
            isChangesWeekRelatedToMaxDefault = AppServer.getInstance().isSettingUsedAsDefault(plant, "CHANGESWEEKRELATEDTOMAX");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " CHANGESWEEKRELATEDTOMAX");
        }

        try {
            routeReturnItemReduction = AppServer.getInstance().getIntSettingValue(plant, "ROUTERETURNITEMREDUCTION");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " ROUTERETURNITEMREDUCTION");
        }

        if (hasRouteAssistantBillDamageModule) {
            // Built only with the bill-damage module, from invoice line type 10 and subtype 48.
            // The helper picks the text in the plant's language, so the plant field must already
            // be set; without the module the field keeps its earlier value.
            damageChargeLineTypeDescription = getDescriptionForInvoiceLineSubtypeBasedOnTypes(10, 48);
        }

        try {
            lossChargeInventoryType = AppServer.getInstance().getIntSettingValue(plant, "LOSSCHARGEINVENTORYTYPE");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " LOSSCHARGEINVENTORYTYPE");
        }

        try {
            raReplacementAutoreturn = AppServer.getInstance().getIntSettingValue(plant, "RAREPLACEMENTAUTORETURN");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RAREPLACEMENTAUTORETURN");
        }

        try {
            chargeLossUsingStay = AppServer.getInstance().getIntSettingValue(plant, "CHARGELOSSUSINGSTAY");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " CHARGELOSSUSINGSTAY");
        }

        try {
            contactStatuses = AppServer.getInstance().getIntSettingValue(plant, "CONTACTSTATUSES");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " CONTACTSTATUSES");
        }

        try {
            raWearerSortOrder = AppServer.getInstance().getIntSettingValue(plant, "RAWEARERSORTORDER");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RAWEARERSORTORDER");
        }
        
        try {
        	contactCheckRouteStart = AppServer.getInstance().getIntSettingValue(plant, "CONTACTCHECKROUTESTART");
        } catch (Exception e) {
        	writeError(res.getString("Error_setting") + " CONTACTCHECKROUTESTART");
        }
        
        try{
        	contactBlockStopDepart= AppServer.getInstance().getIntSettingValue(plant, "CONTACTBLOCKSTOPDEPART");
        }catch (ServerArchipelException ex){
        	writeError(res.getString("Error_setting") + " CONTACTBLOCKSTOPDEPART");
        }       
        
        try {
        	contactFollowUpTime = AppServer.getInstance().getIntSettingValue(plant, "CONTACTFOLLOWUPTIME");
        } catch (Exception e) {
        	writeError(res.getString("Error_setting") + " CONTACTFOLLOWUPTIME");	
        }

        try {
            raAllowWearerFullCredit = AppServer.getInstance().getBooleanSettingValue(plant, "RAALLOWWEARERFULLCREDIT");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RAALLOWWEARERFULLCREDIT");
        }

        try {
            raWearerInvoiceSummary = AppServer.getInstance().getIntSettingValue(plant, "RAWEARERINVOICESUMMARY");
        } catch (Exception e) {
            writeError(res.getString("Error_setting") + " RAWEARERINVOICESUMMARY");
        }
        
        try {
            raShowTotalToPay = AppServer.getInstance().getIntSettingValue(plant, "RASHOWTOTALTOPAY");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RASHOWTOTALTOPAY");
        }
        
        try {
            raMandatorySoilCount = AppServer.getInstance().getIntSettingValue(plant, "RAMANDATORYSOILCOUNT");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RAMANDATORYSOILCOUNT");
        }

        try {
            raShowConsumptionPoint = AppServer.getInstance().getIntSettingValue(plant, "RASELECTWEARERCPL");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RASELECTWEARERCPL");
        }

        try {
            raReplaceLossGarment = AppServer.getInstance().getIntSettingValue(plant, "RAREPLACELOSSGARMENT");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RAREPLACELOSSGARMENT");
        }

        try {
            raBlockWearerActions = AppServer.getInstance().getIntSettingValue(plant, "RABLOCKWEARERACTIONS"); 
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RABLOCKWEARERACTIONS");
        }

        try {
            isPdaInvoiceAdjust = AppServer.getInstance().getBooleanSettingValue(plant, "PDAINVOICEADJUST");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " PDAINVOICEADJUST");
        }

        try {
            // The key contains an equals sign and is passed exactly as written; the error message
            // repeats the same key.
            makeCircEqualToMaxOnChangeMax = AppServer.getInstance().getIntSettingValue(plant, "MAKECIRC=MAXONCHANGEMAX"); 
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " MAKECIRC=MAXONCHANGEMAX");
        }

        try {
            raAutoUseCODOpenPayment = AppServer.getInstance().getIntSettingValue(plant, "RAAUTOUSECODOPENPAYMENT"); 
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RAAUTOUSECODOPENPAYMENT");
        }

        try {
            raShowSelectStopInfo = AppServer.getInstance().getIntSettingValue(plant, "RASHOWSELECTSTOPINFO"); 
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RASHOWSELECTSTOPINFO");
        }

        try {
            // Read as a float and widened to double when stored.
            raGPSAllowedDistance = AppServer.getInstance().getFloatSettingValue(plant,"RAGPSALLOWEDDISTANCE");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " RAGPSALLOWEDDISTANCE");
        }

        try {
            lengthUnit = AppServer.getInstance().getStringSettingValue(plant,"LENGTHUNIT");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " LENGTHUNIT");
        }
        
        try {
        	srcProtectsAgainstOnRa = AppServer.getInstance().getStringSettingValue(plant, "SRCPROTECTSAGAINSTONRA");
        } catch (Exception ex) {
        	writeError(res.getString("Error_setting") + " SRCPROTECTSAGAINSTONRA");
        }
        
        try {
        	soilDeviationOptions = AppServer.getInstance().getIntSettingValue(plant, "SOILDEVIATIONOPTIONS");
        } catch (Exception ex) {
        	writeError(res.getString("Error_setting") + " SOILDEVIATIONOPTIONS");
        }
        
        try {
            activeTrucksOnRA = AppServer.getInstance().getBooleanSettingValue(plant, "ACTIVETRUCKSONRA");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " ACTIVETRUCKSONRA");
        }
    }

    /**
     * Groups the scanned string values of garment transactions by wearer-inventory ID in the
     * caller's map, creating the list the first time an ID appears. Values are appended in call
     * order and duplicates are kept: (inventory 7, A), (7, B), (9, C) give {7: [A, B], 9: [C]}.
     * Each transaction must carry a wearer inventory, because its ID is read on every step.
     */
    protected void createScanGarmentReplaceUniqueItemMap(Map<Long, List<String>> wearerInvAndIDs, RouteTransaction garmentTrans) {

        if(!wearerInvAndIDs.containsKey(garmentTrans.getWearerInventory().getID())) {
            wearerInvAndIDs.put(garmentTrans.getWearerInventory().getID(), new ArrayList<>());
        }

        if(wearerInvAndIDs.containsKey(garmentTrans.getWearerInventory().getID())){
            wearerInvAndIDs.get(garmentTrans.getWearerInventory().getID()).add(garmentTrans.getStringValue1());
        }
    }

    public boolean hasModuleNav() {
        return this.hasNavigationModule;
    }

    /**
     * @return true if pda has delivery screen with pick up option
     */
    public boolean hasPDADelPickUp() {
        return bPDADeliverPickUp;
    }

    public int getStopOrderChange() {
        return stopOrderChange;
    }

    public String getLaundryCode() {
        return laundryCode;
    }

    /**
     * On only when the PDAGARMENTORDER setting and the garment module are both on.
     */
    public boolean isGarmentOrdering() {
        return garmentOrdering;
    }

    public boolean hasSettlementAdjDelQty() {
        return settlementAdjDelQty;
    }

    public boolean isSettlementActive() {
        return settlementActive;
    }

    public boolean hasWearerInvPrice() {
        return wearerinvprice;
    }

    public boolean isAllowInvoiceAdjust() {
        return bAllowInvoiceAdjust;
    }

    /**
     * Keeps its earlier value when DEFAULTWEARERNR could not be read, because fillSystemSettings
     * does not reset it.
     */
    public int getDefaultWearerNr() {
        return defaultWearerNr;
    }

    public boolean hasVoiceRecording() {
        return bVoiceRecording;
    }

    /**
     * 0 when PDASYNCINTERVAL could not be read.
     */
    public int getSyncTimer() {
        return syncTimer;
    }

    public boolean isAutoSyncStop() {
        return autoSyncStop;
    }

    public boolean isAutoSyncRoute() {
        return autoSyncRoute;
    }

    public boolean isEditDelQty() {
        return editDelQty;
    }

    public boolean hasContactManagerModule() {
        return hasModuleContact;
    }

    public boolean hasRASModule() {
        return this.hasRASModule;
    }

    public boolean hasWISBasisModule() {
        return this.hasWISBasisModule;
    }

    public boolean isQuitContract() {
        return quitContract;
    }

    public boolean isTempStop() {
        return tempStop;
    }

    public boolean isSoilCountLoss() {
        return soilCountLoss;
    }

    /**
     * Float from SOILDEVIATIONPERCENTAGE; 0 for a new instance when the read fails.
     */
    public float getSoilDeviationPercentage() {
        return soilDeviationPercentage;
    }

    public int getProductSelect() {
        return productSelect;
    }

    /**
     * This flag also decides whether the four billing-method flags were read at all.
     */
    public boolean hasModuleContract() {
        return hasModuleContract;
    }

    public int getLockerNumberNumeric() {
        return lockerNumberNumeric;
    }

    public boolean hasRAGarmentModule() {
        return hasRAGarmentModule;
    }
    
    public boolean hasRAContainerModule() {
        return hasRAContainerModule;
    }

    public boolean hasPDANoSignatureButton() {
        return noSignatureButton;
    }

    public boolean isSelectDrivingDate() {
        return selectDrivingDate;
    }

    /**
     * A value set here lasts only until fillSystemSettings runs again and reads
     * PDASELECTDRIVINGDATE.
     */
    public void setSelectDrivingDate(boolean selectDrivingDate) {
        this.selectDrivingDate = selectDrivingDate;
    }

    public boolean isPdaAllowCashPayment() {
        return pdaAllowCashPayment;
    }

    public void setPdaAllowCashPayment(boolean pdaAllowCashPayment) {
        this.pdaAllowCashPayment = pdaAllowCashPayment;
    }

    public boolean isRaShowDepartment() {
        return raShowDepartment;
    }

    public void setRaShowDepartment(boolean raShowDepartment) {
        this.raShowDepartment = raShowDepartment;
    }

    public int getMaxWearersPDA() {
        return maxWearersPDA;
    }

    public void setMaxWearersPDA(int maxWearersPDA) {
        this.maxWearersPDA = maxWearersPDA;
    }

    public int getRouteCodeCheck() {
        return routeCodeCheck;
    }

    public boolean isInsuranceMLPReadOnly() {
        return insuranceMLPReadOnly;
    }

    public void setInsuranceMLPReadOnly(boolean insuranceMLPReadOnly) {
        this.insuranceMLPReadOnly = insuranceMLPReadOnly;
    }

    public boolean isInsuranceMMPReadOnly() {
        return insuranceMMPReadOnly;
    }

    public void setInsuranceMMPReadOnly(boolean insuranceMMPReadOnly) {
        this.insuranceMMPReadOnly = insuranceMMPReadOnly;
    }

    public boolean hasRouteSortingModule() {
        return hasRouteSorting;
    }

    public boolean isChangesWeekRelatedToMaxDefault() {
        return isChangesWeekRelatedToMaxDefault;
    }

    public boolean hasMerchandiseBuyoutChargeModule() {
        return hasMerchandiseBuyoutCharge;
    }

    public boolean hasSmartBarcodesModule() {
        return hasSmartBarcodes;
    }

    public int getRouteReturnItemReduction() {
        return this.routeReturnItemReduction;
    }

    public int getLossChargeInventoryType() {
        return this.lossChargeInventoryType;
    }

    public int getRaReplacementAutoreturn() {
        return this.raReplacementAutoreturn; 
    }

    public int getRaWearerSortOrder() {
        return this.raWearerSortOrder; 
    }

    public boolean hasUNFCustomModule() {
        return this.hasUNFCustomModule;
    }

    public int getRaReplaceLossGarment() {
        return this.raReplaceLossGarment;
    }

    public boolean isPdaInvoiceAdjust() {
        return this.isPdaInvoiceAdjust;
    }

    public boolean hasAUSCustomModule() {
        return this.hasAUSCustomModule;
    }

    public boolean hasVertexTaxModule() {
        return this.hasVertexTaxModule;
    }

    public boolean hasUniqueItemServiceModule() {
        return this.hasUniqueItemServiceModule;
    }

    public boolean hasMobileAppAccessTemplate() {
        return hasMobileAppAccessTemplate;
    }

    /**
     * Asks the application server on every call instead of using a stored flag, and returns false
     * while no plant is set.
     */
    public boolean hasMatTransport() {
        return plant != null && AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.MATTRANSPORT);
    }
    
    public boolean hasBillingMethod6() {
        return hasBillingMethod6;
    }

    public boolean hasRouteAssistantOneOffOrder() {
        return hasRouteAssistantOneOffOrder;
    }

    public boolean hasTeleservices() {
        return hasTeleservicesModule;
    }

    public boolean hasRouteAssistantContactSyncModule() {
        return hasRouteAssistantContactSyncModule;
    }

    public boolean hasModuleFirebase() {
        return hasModuleFirebase;
    }

    /**
     * Checks each request in a fixed order. An empty or null username is rejected with
     * ERR_LOGIN_001 before anything is loaded. The three IDs start at -1 and change only once
     * their lookup returns, so the catch block can tell which step failed: plant gives
     * ERR_LOGIN_002, device 003 and employee 004. A missing Android module gives ERR_LOGIN_011,
     * and anything else 999.
     */
    public void validateRequest(String plantCode, String pdaCode, String username, String webServiceFunctionName) throws ServerArchipelException, WebServicesException {
        long plantID = -1;
        long mobileDeviceID = -1;
        long employeeID = -1;

        // Username must be initialized
        if (username == null || "".equals(username)) {
            throw new WebServicesException("ERR_LOGIN_001");
        }

        try {
            // Stored before any lookup, so the username stays recorded even when a later step
            // fails.
            this.username = username;

            // Get plant from code
            plantID = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode);
            // pdPlant.load fills this plant object, which fillSystemSettings and the description
            // helper read later through the plant field.
            plant = new Plant(plantID);
            pdPlant.load(plant);

            // Debug level            
            debugLevel = getDebugLevel(plant);

            // Get mobile device from code (present in plant)
            mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID",
                    plant.getID(), "CODE", pdaCode);
            // The lookup above matches the device code only inside the plant just found, so the
            // same code registered in another plant is not matched.
            mobileDevice = new MobileDevice(mobileDeviceID);
            pdMobileDevice.loadInfo(mobileDevice);

            // Log file is created
            createLogFile(plant, pdaCode, username, "Create log file", session, "RouteAssistantAndroid", webServiceFunctionName);

            // Find the employee owning the mobile device
            employeeID = HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "PLANT_ID",
                    plant.getID(), "MOBILEDEVICE_ID", mobileDeviceID);
            // The employee is found by the plant ID together with the device ID just resolved.
            emp = new Employee(employeeID);
            pdEmployee.loadInfo(emp);

            //get settings of user (plant) and module activated
            fillSystemSettings(plant);

            // Checked only after fillSystemSettings, because that call sets hasRAAndroidModule;
            // the catch block compares the exception message with ERR_LOGIN_011.
            if (!hasRAAndroidModule) {
                throw new Exception("ERR_LOGIN_011");
            }

        } catch (Exception ex) {
            // The cause is logged first; if raLog is still null at this point, nothing is written.
            writeError("Error dowloading data from ABSSolute ! " + ex.getMessage(), ex);
            // An unknown device code leaves mobileDeviceID at -1 while plantID is set, so
            // ERR_LOGIN_003 is thrown. A failure inside fillSystemSettings comes after all three
            // IDs are set, so it falls through to 999.
            if (plantID == -1) {
                writeMessage("No plants found for plant code = " + plantCode);
                throw new WebServicesException("ERR_LOGIN_002");
            } else if (mobileDeviceID == -1) {
                writeMessage("No mobile device found for mobile device code = " + pdaCode);
                throw new WebServicesException("ERR_LOGIN_003");
            } else if (employeeID == -1) {
                writeMessage("No employee defined for mobile device code = " + pdaCode);
                throw new WebServicesException("ERR_LOGIN_004");
            } else if ("ERR_LOGIN_011".equals(ex.getMessage())) {
                writeMessage("Module Route Assistant Android not licensed for plant " + pdaCode);
                throw new WebServicesException("ERR_LOGIN_011");
            } else {
                throw new WebServicesException("999");
            }
        }
    }

    /**
     * Creates the log once per instance and returns it; later calls return the same object. If
     * creation throws, only msg goes to the server log, raLog stays null, and the next call tries
     * again.
     */
    public RALogFile createLogFile(Plant plant, String pdaCode, String username, String msg, Session session, String calledFromDialog, String webServiceFunctionName) {
        if (raLog == null) {
            try {
                raLog = new RALogFile(plant, pdaCode, username, session, calledFromDialog, webServiceFunctionName);
            } catch (Exception ex) {
                ExceptionHandlerServer.addToLogOnly(msg);
            }
        }
        return raLog;
    }

    /**
     * Severity codes passed to raLog are 1 for messages, 2 for warnings, 3 for errors and 5 for
     * debug text.
     */
    public void writeMessage(String s) {
        if (raLog != null) {
            raLog.write(s, 1);
        }
    }

    /**
     * Filters by debugLevel but still writes at severity 1. With debugLevel 2, a call with debug 3
     * is dropped and a call with debug 2 is written.
     */
    public void writeMessage(String s, int debug) {
        if (debugLevel >= debug && raLog != null) {
            raLog.write(s, 1);
        }
    }

    public void writeWarning(String s) {
        if (raLog != null) {
            raLog.write(s, 2);
        }
    }

    public void writeError(String s) {
        if (raLog != null) {
            raLog.write(s, 3);
        }
    }

    /**
     * Writes the message, then the full stack trace as a second severity-3 entry. With a null
     * exception only the message is written, and with a null raLog nothing is.
     */
    public void writeError(String s, Exception ex) {
        if (raLog != null) {
            raLog.write(s, 3);
        }

        if (ex != null && raLog != null) {
            // 1024 * 1024 bytes is only the starting capacity; the stream grows when a trace is
            // longer.
            int bufferSize = 1024 * 1024;
            ByteArrayOutputStream os = new ByteArrayOutputStream(bufferSize);
            PrintStream ps = new PrintStream(os, true);

            ex.printStackTrace(ps);

            // toString decodes the trace with the platform default charset.
            raLog.write(os.toString(), 3);
        }
    }

    public void writeDebug(String s) {
        if (raLog != null) {
            raLog.write(s, 5);
        }
    }

    /**
     * Builds floatFormat with a dot as decimal separator, whatever the JVM locale. The pattern
     * prints at least two and at most three decimals, rounding half up: 5 becomes 5.00, 1.2
     * becomes 1.20, and 12.3456 becomes 12.346.
     */
    public void initLocaleFormats() {

        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        floatFormat = new DecimalFormat("###0.00#", otherSymbols);
        floatFormat.setRoundingMode(RoundingMode.HALF_UP);
    }
    
    /**
     * Falls back to 0 when DEBUG_LEVEL cannot be read. validateRequest calls this before the log
     * file exists, so unless raLog was already set, that error is not recorded.
     */
    protected int getDebugLevel(Plant plant) {
        int debug_level = 0;
        try {
            debug_level = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
        } catch (Exception ex) {
            writeError(res.getString("Error_setting") + " DEBUG_LEVEL");
            debug_level = 0;
        }
        return debug_level;
    }

    public void setPdaSettingsPassword(String pdaSettingsPassword) {
        this.pdaSettingsPassword = pdaSettingsPassword;
    }

    public String getPdaSettingsPassword() {
        return pdaSettingsPassword;
    }

    public void setShowRememberMeCredentials(int showRememberMeCredentials) {
        this.showRememberMeCredentials = showRememberMeCredentials;
    }

    public int getShowRememberMeCredentials() {
        return showRememberMeCredentials;
    }

    /**
     * Returns the transport-item scan count when the KNT unload conditions held in
     * fillSystemSettings, and otherwise 0 for a new instance.
     */
    public int getUnloadActive() {
        return unloadActive;
    }

    /**
     * Reflects scanContainerActive, which fillSystemSettings can turn on but never off.
     */
    public boolean isScanContanerActive() {
        return scanContainerActive;
    }

    /**
     * Converts a device timestamp using the RA app code and the parsed client version, then keeps
     * only the time of day; a non-numeric versionPDA makes the conversion use version 1.
     */
    public Time getTimeValue(long longValueTime) {
        return Time.valueOf(ABSMobileUtils.fromLongToLocalDateTimeForMobile(longValueTime, MobileAppCode.RA, getRAVersion())
                .toLocalTime());
    }

    /**
     * Checks that the department, function and locker IDs carried by an edited wearer-inventory
     * transaction still belong to the given customer. Each lookup returns the customer ID that
     * owns the record, which must equal cust.getID(). It returns the first failing message, or an
     * empty string when every present ID passes; an ID of zero or less skips that check.
     */
    public String checkValidEditWearerInvTrans(RouteTransaction invTrans, Customer cust) {
        String msgError = "Error on checking if valid Edit Wearer Transaction";
        //check department
        if (invTrans.getNumberValue8() > 0) {
            try {
                // Here the message is set only after the lookup, so a lookup that throws logs and
                // returns the generic text. This block also catches runtime exceptions, which the
                // function and locker checks rethrow.
                long custID = HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", invTrans.getNumberValue8());
                msgError = "Department ID " + invTrans.getNumberValue8() + " does not exist any longer for customer " + cust.getNumber();
                if (custID != cust.getID()) {
                    return msgError;
                }
            } catch (Exception ex) {
                writeMessage(msgError);
                return msgError;
            }
        }

        //check wearer function
        if (invTrans.getNumberValue10() > 0) {
            try {
                // Function ID 42 owned by customer ID 10, checked against a customer whose ID is
                // 11, returns this message with the customer's number.
                msgError = "Function ID " + invTrans.getNumberValue10() + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("WEARERFUNCTION", "WEARERFUNCTION_ID", "CUSTOMER_ID", invTrans.getNumberValue10());
                if (custID != cust.getID()) {
                    return msgError;
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception ex) {
                writeMessage(msgError);
                return msgError;
            }
        }

        //Locker
        if (invTrans.getDoubleValue2() > 0) {
            try {
                // The locker ID travels as a double and is cast to long, which drops any fraction,
                // so 12.0 becomes 12.
                msgError = "Locker ID " + (long) (invTrans.getDoubleValue2()) + " does not exist any longer for customer " + cust.getNumber();
                long custID = HelperService.getIDByCode("LOCKER", "LOCKER_ID", "CUSTOMER_ID", (long) (invTrans.getDoubleValue2()));
                if (custID != cust.getID()) {
                    return msgError;
                }
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception ex) {
                writeMessage(msgError);
                return msgError;
            }
        }

        return "";
    }

    public boolean hasSoilScanModule() {
        return hasSoilScanModule;
    }

    public void setCaptureGPS(int captureGPS) {
        this.captureGPS = captureGPS;
    }

    public int getCaptureGPS() {
        return captureGPS;
    }

    public void setGoogleMapsNagivation(int googleMapsNagivation) {
        this.googleMapsNagivation = googleMapsNagivation;
    }

    public int getGoogleMapsNagivation() {
        return googleMapsNagivation;
    }

    /**
     * Returns the letter Y or N instead of a boolean.
     */
    public String hasReliefDriver() {
        return hasReliefDriver ? "Y" : "N";
    }

    public boolean hasUhfReaderModule() {
        return hasUhfReaderModule;
    }    

    /**
     * Same value as hasModuleContract, because both flags read the route-assistant contract
     * module.
     */
    public boolean hasRouteAssitantContractModule() {
        return hasRouteAssistantContractModule;
    }

    public boolean hasImageCareModule() {
        return hasImageCareModule;
    }
    
    /**
     * Builds a comma-separated ID list in parentheses: customer IDs 5, 9 and 12 give (5, 9, 12),
     * and a single customer 5 gives (5). The running index is compared with the list size to close
     * with a parenthesis instead of a separator. A null or empty list gives an empty string.
     */
    protected String getCustListStringFromAllRoutesToDownload(List<Customer> customerList) {
        if (customerList != null && !customerList.isEmpty()) {
            StringBuilder customerIDs = new StringBuilder("(");
            Iterator<Customer> it = customerList.iterator();
            
            int index = 1;
            while (it.hasNext()) {
                Customer cust = it.next();
                ABSStringUtils.concatenateStringsToStringBuilder(customerIDs, new String[]{cust.getID() + (index++ == customerList.size() ? ")" : ", ")});
            }
            return customerIDs.toString();
        }
        return "";
    }
    
    /**
     * Same format as the customer list, built from stop IDs; (3, 8) for two stops, and an empty
     * string for a null or empty list.
     */
    protected String getStopListStringFromAllRoutesToDownload(List<Stop> stopList) {
        if (stopList != null && !stopList.isEmpty()) {
            StringBuilder stopIDs = new StringBuilder("(");
            Iterator<Stop> it = stopList.iterator();
            
            int index = 1;
            while (it.hasNext()) {
                Stop stop = it.next();
                ABSStringUtils.concatenateStringsToStringBuilder(stopIDs, new String[]{stop.getID() + (index++ == stopList.size() ? ")" : ", ")});
            }
            return stopIDs.toString();
        }
        return "";
    }

    public RALogFile getRaLog() {
        return raLog;
    }

    public void setRaLog(RALogFile raLog) {
        this.raLog = raLog;
    }

    public Plant getPlant() {
        return plant;
    }

    public void setPlant(Plant plant) {
        this.plant = plant;
    }

    /**
     * For callers that already hold a plant and a log file. The plant is set first because
     * fillSystemSettings may need it for the damage-charge description. DEBUG_LEVEL is read before
     * setRaLog, so a failure there is recorded only if an earlier log was already set.
     */
    protected void initLogFilePlantAndSettings(Plant plant, RALogFile raLogFile) throws ServerArchipelException {
        setPlant(plant);
        debugLevel = getDebugLevel(plant);
        setRaLog(raLogFile);

        fillSystemSettings(plant);
    }

    public int getWeeksWarnLossCharge() {
        return weeksWarnLossCharge;
    }

    public MobileDevice getMobileDevice() {
        return mobileDevice;
    }

    public void setMobileDevice(MobileDevice mobileDevice) {
        this.mobileDevice = mobileDevice;
    }

    /**
     * Returns 0 unless the plant uses the US tax definition. With it, the customer's state is
     * checked for tax groups to suppress. A null or empty result returns the tax type of invoice
     * line type 9, and any suppressed group returns 0. The stop must have a customer.
     */
    protected int getTaxTypeForLoss(Stop stop) throws ServerArchipelException {
        int lossNotApplicable = 0;
        if (taxDefinitionUS) {
            States states = stop.getCustomer().getStates();
            List<TaxGroup> suppressPerTaxGroup = this.pdTaxDefinition.getTaxGroupsToSuppress(states);
            if (suppressPerTaxGroup == null || suppressPerTaxGroup.isEmpty()) {
                return pdInvoiceLineType.getTaxType(9L);
            }
            return lossNotApplicable;
        }
        return lossNotApplicable;
    }

    public boolean isShowWorkOrders() {
        return showWorkOrders;
    }

    public int getShowWoForLastXDays() {
        return showWoForLastXDays;
    }

    public int getChangesWeekRelatedToMax() {
        return changesWeekRelatedToMax;
    }

    public void setChangesWeekRelatedToMax(int changesWeekRelatedToMax) {
        this.changesWeekRelatedToMax = changesWeekRelatedToMax;
    }

    public boolean isShowAccountability() {
        return showAccountability;
    }

    public void setShowAccountability(boolean showAccountability) {
        this.showAccountability = showAccountability;
    }

    /**
     * Fetches the delivery point's hours by stop when one is given, else by the DTO's customer ID,
     * and returns null with neither. It adds one break entry when both break times are set, then
     * one entry per opening hour with its day number and HH:mm times. An empty result comes back
     * as null rather than an empty list.
     */
    public List<BusinessHoursDTO> exportAllBusinessHoursData(Stop stopDetails, CustomerDTO customerDTO) throws Exception {

        List<BusinessHoursDTO> businessHoursDTOList = new ArrayList<>();
        DeliveryPoint dp = null;
        if (stopDetails != null) {
            dp = this.pdRouteStop.getBussHrsPerStop(stopDetails);
        } else if (customerDTO != null) {
            dp = this.pdRouteStop.getBussHrsPerStop(null, customerDTO.getId());
        }

        if (dp != null) {
            // The break entry is added only when both ends are known, and it carries no day
            // number.
            if(dp.getBreakStartTime() != null && dp.getBreakEndTime() != null) {
                BusinessHoursDTO businessHoursDTO = new BusinessHoursDTO();
                businessHoursDTO.setBreakStart(dp.getBreakStartTime() != null ? this.tf.format(dp.getBreakStartTime()) : "");
                businessHoursDTO.setBreakEnd(dp.getBreakEndTime() != null ? this.tf.format(dp.getBreakEndTime()) : "");
                businessHoursDTOList.add(businessHoursDTO);
            }
            
            // getOpeningHours must return an ArrayList, because of the cast; a missing start or
            // end becomes an empty string, and the hour is still added.
            for (DeliveryPointOpeningHour dpoh : (ArrayList<DeliveryPointOpeningHour>) dp.getOpeningHours()) {
                BusinessHoursDTO businessHoursDTO = new BusinessHoursDTO();
                businessHoursDTO.setDayNumber(dpoh.getDay().getDayNumber());
                businessHoursDTO.setStartTime(dpoh.getStartTime() != null ? this.tf.format(dpoh.getStartTime()) : "");
                businessHoursDTO.setEndTime(dpoh.getEndTime() != null ? this.tf.format(dpoh.getEndTime()) : "");
                businessHoursDTOList.add(businessHoursDTO);
            }
        }
        return !businessHoursDTOList.isEmpty() ? businessHoursDTOList : null;
    }

    public boolean isEmailInvoices() {
        return emailInvoices;
    }

    public boolean isEmailStatement() {
        return emailStatement;
    }

    /**
     * Sets the database flag to 'X' on each item's soil count line and skips items without one;
     * the list itself must not be null.
     */
    protected void removeUpdateFlagForSoilCountLines(List<DeliveryOrPickUp> delAndPickUpsList) {
        for (DeliveryOrPickUp delAndPickUp : delAndPickUpsList) {
            if (delAndPickUp.getSoilCountLine() != null) {
                delAndPickUp.getSoilCountLine().setDbFlag('X');
            }
        }
    }

    /**
     * Loads the subtype descriptions for the given type, passing the subtype as both the third and
     * fourth arguments, and returns the text in the plant's language. It returns an empty string
     * when the lookup throws or returns null, when there is no entry for the subtype, or when
     * there is no text for that language.
     */
    private String getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoiceLineType, int invoiceLineSubType) throws ServerArchipelException {
        Map<Integer, InvoiceLineSubType> invoiceLineSubtypeDescriptionHS = null;
        String invoiceLineSubTypeDescription = "";

        try {
            invoiceLineSubtypeDescriptionHS = pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(invoiceLineType, invoiceLineSubType, invoiceLineSubType, null);
        } catch (Exception e) {
            invoiceLineSubtypeDescriptionHS = null;
        }

        if (invoiceLineSubtypeDescriptionHS != null && invoiceLineSubtypeDescriptionHS.get(invoiceLineSubType) != null) {
            DescriptionObject descriptionObject = invoiceLineSubtypeDescriptionHS.get(invoiceLineSubType).getDescription(plant.getLanguage());

            if (descriptionObject != null) {
                invoiceLineSubTypeDescription = descriptionObject.getDescription();
            }
        }
        return invoiceLineSubTypeDescription;
    }

    /**
     * Null unless fillSystemSettings ran with the bill-damage module; after that it is an empty
     * string when no description was found.
     */
    public String getDamageChargeLineTypeDescription() {
        return damageChargeLineTypeDescription;
    }

    /**
     * Returns a tax type only when four things hold: the US tax definition, the bill-damage
     * module, a customer who is charged residual value, and no tax groups to suppress for that
     * customer's state. In that case it returns the tax type of invoice line type 10; in every
     * other case it returns 0.
     */
    protected int getTaxTypeForDamageCharge(Stop stop) throws ServerArchipelException {
        int damageChargeNotApplicable = 0;
        if (taxDefinitionUS && this.hasRouteAssistantBillDamageModule && stop.getCustomer().isChargeResidualValue()) {
            States states = stop.getCustomer().getStates();
            List<TaxGroup> suppressPerTaxGroup = this.pdTaxDefinition.getTaxGroupsToSuppress(states);
            if (suppressPerTaxGroup == null || suppressPerTaxGroup.isEmpty()) {
                return pdInvoiceLineType.getTaxType(10L);
            }
        }
        return damageChargeNotApplicable;
    }

    /**
     * Builds a transaction type from the given code. With an overruled grade the ID is replaced:
     * 801 becomes 805, and every other code becomes 807, so 803 also becomes 807. Without an
     * overruled grade the code passes through unchanged.
     */
    protected RouteTransactionType getScanGarmentTransaction(boolean isOverruledGrade, int routeAssistantTransactionType) {
        RouteTransactionType routeTransactionType = new RouteTransactionType(routeAssistantTransactionType);
        if (isOverruledGrade) {
            // overruled grade variant of the scanned garment transaction type
            routeTransactionType.setID(routeAssistantTransactionType == 801 ? 805L : 807L);
        }
        return routeTransactionType;
    }

    public boolean hasRouteAssistantBillDamageModule() {
        return this.hasRouteAssistantBillDamageModule;
    }
    
    public int getContactFollowUpTime() {
    	return contactFollowUpTime;
    }

    public boolean isRaAllowWearerFullCredit() {
        return this.raAllowWearerFullCredit;
    }

    public int getRaWearerInvoiceSummary() {
        return this.raWearerInvoiceSummary;
    }

    public int getRaShowTotalToPay() {
        return raShowTotalToPay;
    }

    public void setRaShowTotalToPay(int raShowTotalToPay) {
        this.raShowTotalToPay = raShowTotalToPay;
    }

    public boolean hasRouteAssistantFullCreditModule() {
        return this.hasRouteAssistantFullCredit;
    }

    public int getRaShowConsumptionPoint() {
        return this.raShowConsumptionPoint;
    }
    
    public int getRaMandatorySoilCount() {
        return raMandatorySoilCount;
    }

    public void setRaMandatorySoilCount(int raMandatorySoilCount) {
        this.raMandatorySoilCount = raMandatorySoilCount;
    }

    public boolean hasRouteAssistantDeliveryScanModule() {
        return hasRouteAssistantDeliveryScanModule;
    }

    public int getRaBlockWearerActions() {
        return raBlockWearerActions;
    }

    public boolean hasBudgetProtectionMLPModule() {
        return hasBudgetProtectionMLPModule;
    }

    /**
     * Overrides the value read in fillSystemSettings until that method runs again.
     */
    public void setBudgetProtectionMLPModule(boolean hasBudgetProtectionMLPModule) {
        this.hasBudgetProtectionMLPModule = hasBudgetProtectionMLPModule;
    }

    public int getMakeCircEqualToMaxOnChangeMax() {
        return this.makeCircEqualToMaxOnChangeMax;
    }
    
    public double getRaGPSAllowedDistance() {
        return raGPSAllowedDistance;
    }

    public void setRaGPSAllowedDistance(double raGPSAllowedDistance) {
        this.raGPSAllowedDistance = raGPSAllowedDistance;
    }

    /**
     * String from LENGTHUNIT; null when it was never read successfully.
     */
    public String getLengthUnit() {
        return lengthUnit;
    }

    public void setLengthUnit(String lengthUnit) {
        this.lengthUnit = lengthUnit;
    }

    /**
     * Parses the client version string on every call: 2.7 gives 2.7, and a non-numeric value logs
     * an error and gives 1. The result is passed to the mobile time conversions.
     */
    protected double getRAVersion() {
        double doubleValue;
        try {
            doubleValue = Double.parseDouble(versionPDA);
        } catch (NumberFormatException nf) {
            writeError("Wrong format of RA version:" + versionPDA);
            doubleValue = 1;
        }

        return doubleValue;
    }

    /**
     * Converts a device long timestamp with the RA app code and getRAVersion, so each call parses
     * versionPDA again.
     */
    protected Timestamp fromLongToTimestampForRA(long timestamp) {
        return ABSMobileUtils.fromLongToTimestampForMobile(timestamp, MobileAppCode.RA, getRAVersion());
    }

    public void setRaAutoUseCODOpenPayment(int raAutoUseCODOpenPayment) {
        this.raAutoUseCODOpenPayment = raAutoUseCODOpenPayment;
    }

    public int getRaAutoUseCODOpenPayment() {
        return this.raAutoUseCODOpenPayment;
    }

    public int getRaShowSelectStopInfo() {
        return raShowSelectStopInfo;
    }

    public void setRaShowSelectStopInfo(int raShowSelectStopInfo) {
        this.raShowSelectStopInfo = raShowSelectStopInfo;
    }
    
    /**
     * False for a new instance when ACTIVETRUCKSONRA cannot be read.
     */
    public boolean isActiveTrucksOnRA() {
        return activeTrucksOnRA;
    }

    /**
     * The raw string from SRCPROTECTSAGAINSTONRA, returned without parsing; null if it was never
     * read successfully.
     */
    public String getSrcProtectsAgainstOnRa() {
		return srcProtectsAgainstOnRa;
	}

	public void setSrcProtectsAgainstOnRa(String srcProtectsAgainstOnRa) {
		this.srcProtectsAgainstOnRa = srcProtectsAgainstOnRa;
	}
	
	public void setSoilDeviationOptions(int soilDeviationOptions) {
		this.soilDeviationOptions =  soilDeviationOptions;
	}
	
	/**
	 * Integer from SOILDEVIATIONOPTIONS; a value set through the setter is replaced on the next
	 * fillSystemSettings.
	 */
	public int getSoilDeviationOptions() {
		return soilDeviationOptions;
	}
}
