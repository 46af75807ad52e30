/*
 * Runs batch price updates that add a new dated price row for each selected price, on general
 * price lists or on customer price lists, and reports every outcome to a log file and a progress
 * listener. The entry points updatePrices (one price list type) and updatePricePerChain (several
 * types across chains and customers) copy their arguments into fields that every helper reads.
 * They then open the log, print a header and call updatePricesGPL and/or updatePricesPLPC. Those
 * loops dispatch each row by priceUpdateListType to a per-kind method, which checks the current,
 * prior and undo prices, computes the new price, inserts it and records history. The log is closed
 * in a finally block.
 */
package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBgProtectionPrice;
import obvatia.dal.customer.IPDCustomerRentPrice;
import obvatia.dal.customer.IPDCustomerRepairPrice;
import obvatia.dal.customer.IPDCustomerReplacementPrice;
import obvatia.dal.customer.IPDCustomerSalesPrice;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDCustomerWeightPrice;
import obvatia.dal.customer.IPDGeneralBgProtectionPrice;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceUpdateHistory;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import java.text.SimpleDateFormat;
import obvatia.bl.DescriptionObject;
import obvatia.bl.product.Product;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import java.io.File;
import java.util.Calendar;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import java.util.Iterator;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.dal.customer.DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerInvPrice;
import java.text.MessageFormat;
import obvatia.dal.Transaction;
import java.util.HashSet;
import java.util.StringTokenizer;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import java.sql.Timestamp;

/**
 * Spring's prototype scope creates a new instance for each bean request, so a freshly obtained
 * instance starts with zeroed counters, empty gplList and customerList and no cached currency. All
 * run state lives in fields that the entry point fills and the helpers read. Both entry points
 * also set pdPrices to null at the end of a successful run.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	/**
	 * Server message bundle chosen in the constructor from the session language and the JVM
	 * default country. Every log and listener text comes from it. The static getPriceListTypeCode
	 * loads its own copy because it has no instance to read this field from.
	 */
	ABSResourceBundle res;
	// Constants
	public static final String LOG_DIRECTORY = "PRICEUPDATE";
	/**
	 * Same text as the first argument that both entry points pass to createLogFile, which puts it
	 * at the front of every log file name and process name.
	 */
	private static final String PROCESSING_FILE_NAME = "Priceupdate";
	private static final String SP = " ";
	/**
	 * Spacing constants. The show methods build their columns from literal blanks, dupSP and
	 * rightPad instead, so editing these values moves no column in the log.
	 */
	private static final String TAB_1_AS_SPACES = "    ";
	private static final String TAB = "    ";
	private static final String TAB_2_AS_SPACES = "        ";
	private static final String TAB_3_AS_SPACES = "            ";
	private static final String TAB_4_AS_SPACES = "                ";
	private static final String COLUMN = ":";
	private static final String COMMA = ", ";
	/**
	 * The reason codes equal the literal reason arguments that the show methods branch on. 0
	 * prints the old and new price, 1 means no price before the relevant date, 2 a price already
	 * starting on the new date, 3 no usable price at all, 4 skipped because skipProduct found a
	 * price on or after the date.
	 */
	private static final int REASON_OK = 0;
	private static final int REASON_NOPRICE_PRIOR = 1;
	private static final int REASON_HASPRICEUPDATED_SAMEDAY = 2;
	private static final int REASON_NOPRICE = 3;
	private static final int REASON_HASPRICEUPDATED_AFTER = 4;
	/**
	 * Equal to the return codes of the per-kind update methods. 1 means nothing was inserted and 2
	 * means a new price row was created. Only 2 is counted, and only 2 lets a definitive per-price
	 * transaction return normally.
	 */
	private static final int NO_PRICE_TOINSERT = 1;
	private static final int HAS_NEWPRICE = 2;
	/**
	 * Same bounds as the literal -1 and 999 that updatePricePerChain stores in fromChanges and
	 * toChanges to select every changes-per-week row.
	 */
	final static int minChangesNumber = -1;
	final static int maxChangesNumber = 999;

	// Initialization Parameters
	private ScheduledProcessLogFile logProcessing = null;
	/**
	 * Progress and message sink of the caller. showMessage calls it for every line without a null
	 * check, so it must be set before the first message. updatePricesGPL and updatePricesPLPC
	 * drive its unit and subunit bars.
	 */
	ProxyCallbackProgressListener proxyPL;
	/**
	 * Passed only to getCustomersForPriceUpdate, where it limits the customers of a
	 * customer-related run.
	 */
	long businessUnitID;
	/**
	 * True in a general price list run. updatePrices then calls updatePricesGPL, and
	 * updatePricesGPL updates every row it receives without the chain lock-date test.
	 */
	boolean updateGeneralPriceList;
	/**
	 * Both are set only by updatePricePerChain. The chain flag makes updatePricesGPL run there and
	 * applies lock dates. The multi-type flag does four things: it switches customer progress to
	 * subunits, hides per-row lines other than successful updates, suppresses currency headers,
	 * and lets history rows be written in a test run.
	 */
	boolean updateChainPriceList, updateMoreCustomerPriceListType;
	/**
	 * Selects the kind of price: 1 to 28, with 91 and 92 folded to 9. That choice decides which
	 * lookup, display layout and update method run. Several methods branch on it directly rather
	 * than on priceType.
	 */
	int priceUpdateListType;
	/**
	 * The from/to codes go to the general price list query. priceIndexCode holds the single code
	 * of a chain run and is compared with each customer's price list index code when not all codes
	 * are selected.
	 */
	boolean allPriceIndexCodes;
	String fromPriceIndexCode, toPriceIndexCode, priceIndexCode;
	/**
	 * Each all-flag stands for an unrestricted selection. When it is true, showUserSelection
	 * prints All instead of the matching from/to pair, while the queries still receive both the
	 * flag and the pair.
	 */
	boolean allPriceList, allMarketSegments, allCustomers;
	String fromPriceCode;
	String toPriceCode;
	String fromMarketSegmentCode;
	String toMarketSegmentCode;
	/**
	 * Customer number range used when allCustomers is false. It is printed as given in the
	 * selection log and forwarded to the customer query.
	 */
	long minCustomerNumber, maxCustomerNumber;
	boolean allChains;
	String fromChainCode, toChainCode;
	/**
	 * Filter switches for product groups, products, sizes, finishing methods, weighing categories,
	 * repair types, changes, special charges and wearer functions. Each goes to the price helper
	 * queries together with its from/to pair below.
	 */
	boolean allProductGroups, allProducts, allSizes, allFinishingMethods, allWeighingCategories, allRepairTypes, allChanges,
			allSpecialCharges, allWearerFunction;

	/**
	 * Components are numbered 1 to 4 when updating (0 only has a display label). True makes type
	 * 28 update all four. False updates the from..to range.
	 */
	boolean allBudgetProtectionComponents;

	/**
	 * Read from the SETPRICEPERCHANGE plant setting in the constructor, and false if the read
	 * throws. It only decides whether the changes-per-week selection line reads as all including
	 * star.
	 */
	boolean setPricePerChange=false;

	String fromProductGroupCode;
	String toProductGroupCode;

	String fromProductCode;
	String toProductCode;

	String fromSizeCode;
	String toSizeCode;

	String fromFinishingMethodCode;
	String toFinishingMethodCode;

	/**
	 * Inclusive range of budget protection component numbers that updatePrices(Customer, ...)
	 * loops over for type 28 when not all components are chosen.
	 */
	int fromBudgetProtectionComponent;
	int toBudgetProtectionComponent;

	String fromWeighingCategoryCode;
	String toWeighingCategoryCode;
	/**
	 * Changes-per-week and frequency bounds. The selection log prints them as a range only inside
	 * 1..9999 and 1..53 and shows anything outside those limits as all.
	 */
	long fromChanges, toChanges, fromFrequency, toFrequency;


	String fromRepairTypeCode;
	String toRepairTypeCode;

	String fromSpecialChargeCode;
	String toSpecialChargeCode;

	String fromWearerFunctionCode;
	String toWearerFunctionCode;

	/**
	 * Price type group derived from priceUpdateListType: 1 wash, 2 rent and wearer prices, 3
	 * replacement, 4 sales, 5 weight, 6 repair, 7 emblem, 9 care and insurance, 10 special charge,
	 * 11 wearer function. The price helper receives it next to the list type.
	 */
	int priceType = 0;
	/**
	 * Choose which repair price parts change: the fixed price, the per-minute price, or both. A
	 * part left off keeps the value loaded by the lookup in the inserted row.
	 */
	boolean updateFixedRepairPrice, updatePerMinutePrice;

	/**
	 * Adjustment inputs. The percentage is applied first, and the fixed amount only as
	 * computeNewPrice decides. The percentage is also stored in every history row and drives its
	 * adjustment type.
	 */
	boolean applyPercentage;
	double percentage;
	boolean applyFixedAmount;
	double fixedAmount;
	/**
	 * applyCurrency with currencyID forces the currency used for decimals and narrows the queries.
	 * Otherwise each price list's or customer's own currency decides.
	 */
	boolean applyCurrency;
	long currencyID;
	/**
	 * Date from which every new price row is valid. Each per-kind method compares the start date
	 * of the found price with it.
	 */
	Date startDate;
	/**
	 * Undo mode. When undoPriceUpdateDate is set, the new price is the one valid on
	 * undoPriceUpdateDateMinusOne, the day before, instead of a computed price. Only
	 * updatePricePerChain sets these two fields.
	 */
	Date undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
	/**
	 * skipProduct leaves a price alone when a price already starts on or after the relevant date.
	 * includeInactive widens the customer queries. canCommit selects a definitive run, and false
	 * selects a test run.
	 */
	boolean skipProduct, includeInactive, canCommit;
	/**
	 * When set, updatePricesPLPC skips every customer for which the contracts check reports an
	 * anniversary price at startDate.
	 */
	boolean excludeAniversary;

	// Statistics
	int totalRecords = 0;
	/**
	 * Summary counters. totalRecords counts the rows examined. The GPL and CSPL counters count
	 * general and customer rows that returned 2. totalGPLUpdated and totalPLCUpdated count price
	 * lists that got a new index code or lock date.
	 */
	int totalRecordsUpdated = 0;
	int totalRecordsGPLUpdated = 0;
	int totalRecordsCSPLUpdated = 0;
	int totalGPLUpdated = 0;
	int totalPLCUpdated = 0;
	/**
	 * File name built in createLogFile. The error messages of the update methods point the user to
	 * it.
	 */
	String logFileName = "";
	String msg = null;
	/**
	 * Type code and column header built per type in updatePricePerChain. The update loops print
	 * them before the first row of a list or customer, so in a single-type run they are still null
	 * when printed.
	 */
	String msgProductTitle = null;
	String msgPriceTypeCode = null;

	// Entities
	Session session = AppServer.getCurrentSession();

	/* General prices entities */
	IPDCurrency pdCurrency;
	/**
	 * Price helper that runs every selection query and most price lookups. The constructor obtains
	 * it through Main.getBean, and both entry points set it to null after a successful run.
	 */
	IPricesPDHelper pdPrices;
	/**
	 * Data-access objects for general prices, one per kind. Each general per-kind method inserts
	 * its new row through the matching createInfo.
	 */
	IPDGeneralWashPrice pdGeneralWashPrice;
	IPDGeneralRentPrice pdGeneralRentPrice;
	IPDGeneralSalesPrice pdGeneralSalesPrice;
	IPDGeneralInsurancePrice pdGeneralInsurancePrice;
	IPDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
	IPDCustomerImageCarePrice pdCustomerImageCarePrice;
	IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;
	IPDGeneralReplacementPrice pdGeneralReplacementPrice;
	IPDGeneralEmblemPrice pdGeneralEmblemPrice;
	IPDGeneralRepairPrice pdGeneralRepairPrice;
	IPDGeneralWeightPrice pdGeneralWeightPrice;
	IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;

	/**
	 * Used by updatePricesCustomerWash to reload the customer and its details before the chain is
	 * read for the history row.
	 */
	IPDCustomer pdCustomer;

	/* Customer prices entities */
	IPDCustomerWashPrice pdCustomerWashPrice;
	/**
	 * Customer-level data-access objects through which each customer per-kind method inserts its
	 * new price row.
	 */
	IPDCustomerRentPrice pdCustomerRentPrice;
	IPDCustomerSalesPrice pdCustomerSalesPrice;
	IPDCustomerReplacementPrice pdCustomerReplacementPrice;
	IPDCustomerRepairPrice pdCustomerRepairPrice;
	IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
	IPDCustomerWeightPrice pdCustomerWeightPrice;
	IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;

	/* Others */
	IPDWearerEmpPrice pdWearerEmpPrice;
	IPDWearerInvPrice pdWearerInvPrice;
	IPDContractsPerCustomer pdPDContractsPerCustomer;
	IPDDefaultWearerPrice pdDefaultWearerPrice;

	/**
	 * Written in the closing step of a chain run with the new index code and lock date.
	 * pdPriceListPerCustomer also returns a customer's index code per price type during the
	 * customer loop.
	 */
	IPDGeneralPriceList pdGeneralPriceList;
	IPDPriceListPerCustomer pdPriceListPerCustomer;

	IPDPLPCInsurancePrice pdPLPCInsurancePrice;
	IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;

	/**
	 * Stores one PriceUpdateHistory row for each inserted price and for each relabelled price
	 * list.
	 */
	IPDPriceUpdateHistory pdPriceUpdateHistory;

	/**
	 * Currency last loaded by getCurrencyForNewPrice and its decimal count. They persist between
	 * rows so that the currency header is printed only when the currency changes.
	 */
	Currency currency = null;
	int currencyDecimals = 0;

	/**
	 * Session language used to pick product descriptions for the log lines.
	 */
	Language language;

	/**
	 * Filled only in definitive chain runs: gplList gets the general price lists that were
	 * processed, customerList the customers fetched. Both later receive the new index code and
	 * lock date. customerList is afterwards reused to hold deduplicated key strings.
	 */
	ArrayList gplList = new ArrayList();
	ArrayList customerList = new ArrayList();

	/**
	 * Module switches read once in the constructor. EasyCare changes the labels for type 19 and
	 * price type 9. The insurance product module enables type 19 customer updates. Budget
	 * protection adds the component line to the selection log.
	 */
	private boolean hasEasyCare;
	private boolean hasCustomerInsurancePriceProduct;

	private boolean hasBudgetProtection;
	/**
	 * Values written to price lists at the end of a chain run. Every history row also copies them
	 * and uses them for its adjustment type.
	 */
	String newPriceIndexCode;
	Date newLockDate;

	/**
	 * Resolves the price helper, the plant setting, the language bundle and the module flags at
	 * construction. A failing setting read only falls back to false, but the session must have a
	 * current language here. The bundle locale joins the lower-cased session language code with
	 * the JVM default country, so code NL with default country BE gives nl_BE.
	 */
	public PriceUpdates() {
		pdPrices = Main.getBean(PricesPDHelper.class);
		try {
			setPricePerChange=AppServer.getInstance().getBooleanSettingValue(
				session.getCurrentBusinessUnit().getPlant(), "SETPRICEPERCHANGE");
		}
		catch (Exception e) {
			setPricePerChange=false;
		}
		language = session.getCurrentLanguage();
		String languageCode = session.getCurrentLanguage().getCode();
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		languageCode = languageCode.toLowerCase();
		res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
		hasEasyCare = AppServer.getInstance().hasModule(ABSModules.EASYCARE);
		hasCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(ABSModules.CUSTOMERINSURANCEPRICEPRODUCT);
		hasBudgetProtection = AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
	}

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. This one stamps
	 * the run time into the log header.
	 */
	private static final java.lang.ThreadLocal<SimpleDateFormat> sdf2 = new java.lang.ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm");
		}
	};

	/**
	 * Date-only format for the start, lock and undo dates shown in the log.
	 */
	private static final java.lang.ThreadLocal<SimpleDateFormat> sdf3 = new java.lang.ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy");
		}
	};

    /**
     * Logs the user's selection, then updates the general or customer related price list.
     */
    @AbsTransactional
    public void updatePrices(
            //parameters for logging messages to the UI
            ProxyCallbackProgressListener proxyPL
            //parameters for UseVendingLog User's Setting
            , final int settingLogDestination, final long absLogProcessJobID
            //Main parameters for PriceUpdate
            , final long businessUnitID
            , final boolean updateGeneralPriceList
            , final int priceUpdateListType
            //Selection Parameters Start
            //General Price List
            , final boolean allPriceIndexCodes, final String fromPriceIndexCode, final String toPriceIndexCode
            , final boolean allPriceList, final String fromPriceCode, final String toPriceCode
            //Customer Price List
            , final boolean allMarketSegments, final String fromMarketSegmentCode, final String toMarketSegmentCode
            , final boolean allChains, final String fromChainCode, final String toChainCode
            , final boolean allCustomers, final long minCustomerNumber, final long maxCustomerNumber
            //Common Product Price List
            , final boolean allProductGroups, final boolean allProducts, final boolean allSizes
            , final boolean allFinishingMethods
            , final boolean allWeighingCategories
            , final boolean allRepairTypes
            , final boolean allChanges
            , final boolean allSpecialCharges
            , final boolean allWearerFunction
            , final String fromProductGroupCode, final String toProductGroupCode
            , final String fromProductCode, final String toProductCode
            , final String fromSizeCode, final String toSizeCode
            , final String fromFinishingMethodCode, final String toFinishingMethodCode
            , final String fromWeighingCategoryCode, final String toWeighingCategoryCode
            , final long fromChanges, final long toChanges
            , final long fromFrequency, final long toFrequency
            , final String fromRepairTypeCode, final String toRepairTypeCode
            , final String fromSpecialChargeCode, final String toSpecialChargeCode
            , final String fromWearerFunctionCode, final String toWearerFunctionCode
            //Selection Parameters End
            ,
            final boolean updateFixedRepairPrice, final boolean updatePerMinutePrice, final boolean applyPercentage
            , final double percentage, final boolean applyFixedAmount, final double fixedAmount
            , final boolean applyCurrency, final long currencyID, final Date startDate
            , final boolean skipProduct, final boolean excludeAniversary
            , final boolean includeInactive, final boolean canCommit
            //Adding selection parameters for Budget Protection component
            , final boolean allBudgetProtectionComponents, final int fromBudgetProtectionComponent, final int toBudgetProtectionComponent
    ) throws Exception {
        // Entry point for one price list type. It copies every argument into the shared fields
        // first, because all helpers read fields rather than parameters; then it names the run,
        // opens the log, prints the selection and dispatches once. Exceptions inside the try are
        // handled here, but createLogFile runs before the try, so a failure while creating the log
        // propagates to the caller.
        String name = "";
        String logname = "";
        String priceUpdateMode = "";
        String priceUpdateModeName = "";
        this.proxyPL = proxyPL;
        this.businessUnitID = businessUnitID;
        this.updateGeneralPriceList = updateGeneralPriceList;
        this.priceUpdateListType = priceUpdateListType;
        this.allPriceIndexCodes = allPriceIndexCodes;
        this.fromPriceIndexCode = fromPriceIndexCode;
        this.toPriceIndexCode = toPriceIndexCode;
        this.allPriceList = allPriceList;
        this.fromPriceCode = fromPriceCode;
        this.toPriceCode = toPriceCode;
        this.allMarketSegments = allMarketSegments;
        this.fromMarketSegmentCode = fromMarketSegmentCode;
        this.toMarketSegmentCode = toMarketSegmentCode;
        this.allChains = allChains;
        this.fromChainCode = fromChainCode;
        this.toChainCode = toChainCode;
        this.allCustomers = allCustomers;
        this.minCustomerNumber = minCustomerNumber;
        this.maxCustomerNumber = maxCustomerNumber;
        this.allProductGroups = allProductGroups;
        this.allProducts = allProducts;
        this.allSizes = allSizes;
        this.allFinishingMethods = allFinishingMethods;
        // wearer employment prices are not restricted by product selection
        if (this.priceUpdateListType == 11) {
            // Only the fields are forced to all. The selection lines below print from the
            // parameters, and type 11 is not among the types that print product selections anyway.
            this.allProductGroups = true;
            this.allProducts = true;
            this.allSizes = true;
            this.allFinishingMethods = true;
        }
        this.allWeighingCategories = allWeighingCategories;
        this.allRepairTypes = allRepairTypes;
        this.allChanges = allChanges;
        this.fromProductGroupCode = fromProductGroupCode;
        this.toProductGroupCode = toProductGroupCode;
        this.fromProductCode = fromProductCode;
        this.toProductCode = toProductCode;
        this.fromSizeCode = fromSizeCode;
        this.toSizeCode = toSizeCode;
        this.fromFinishingMethodCode = fromFinishingMethodCode;
        this.toFinishingMethodCode = toFinishingMethodCode;
        this.fromWeighingCategoryCode = fromWeighingCategoryCode;
        this.toWeighingCategoryCode = toWeighingCategoryCode;
        this.fromChanges = fromChanges;
        this.toChanges = toChanges;
        this.fromFrequency = fromFrequency;
        this.toFrequency = toFrequency;
        this.fromRepairTypeCode = fromRepairTypeCode;
        this.toRepairTypeCode = toRepairTypeCode;
        this.updateFixedRepairPrice = updateFixedRepairPrice;
        this.updatePerMinutePrice = updatePerMinutePrice;
        this.applyPercentage = applyPercentage;
        this.percentage = percentage;
        this.applyFixedAmount = applyFixedAmount;
        this.fixedAmount = fixedAmount;
        this.applyCurrency = applyCurrency;
        this.currencyID = currencyID;
        this.startDate = startDate;
        this.skipProduct = skipProduct;
        this.excludeAniversary = excludeAniversary;
        this.includeInactive = includeInactive;
        this.canCommit = canCommit;
        this.allSpecialCharges = allSpecialCharges;
        this.fromSpecialChargeCode = fromSpecialChargeCode;
        this.toSpecialChargeCode = toSpecialChargeCode;

        this.allWearerFunction = allWearerFunction;
        this.fromWearerFunctionCode = fromWearerFunctionCode;
        this.toWearerFunctionCode = toWearerFunctionCode;

        this.allBudgetProtectionComponents = allBudgetProtectionComponents;
        this.fromBudgetProtectionComponent = fromBudgetProtectionComponent;
        this.toBudgetProtectionComponent = toBudgetProtectionComponent;


        // Maps the list type to a display name, a log name and the price type group. For example,
        // type 3 gives priceType 2 and a log file named
        // Priceupdate_RentOnChangesPerWeekPrice_TestRun_ plus the timestamp. A type outside 1..28
        // leaves both names empty and priceType at its previous value.
        switch (priceUpdateListType) {
            case 1:
                name = res.getString("msgWashPrice");
                logname = "WashPrice";
                this.priceType = 1;
                break;
            case 2:
                name = res.getString("msgRentPerPiecePrice");
                logname = "RentPerPiecePrice";
                this.priceType = 2;
                break;
            case 3:
                name = res.getString("msgRentOnChangesPerWeekPrice");
                logname = "RentOnChangesPerWeekPrice";
                this.priceType = 2;
                break;
            case 4:
                name = res.getString("msgRentPerFrequencyPrice");
                logname = "RentPerFrequencyPrice";
                this.priceType = 2;
                break;
            case 5:
                name = res.getString("msgSoilWeighingPrice");
                logname = "SoilWeighingPrice";
                this.priceType = 5;
                break;
            case 6:
                name = res.getString("msgCleanWeighingPrice");
                logname = "CleanWeighingPrice";
                this.priceType = 5;
                break;
            case 7:
                name = res.getString("msgSalesPrice");
                logname = "SalesPrice";
                this.priceType = 4;
                break;
            case 8:
                name = res.getString("msgReplacementPrice");
                logname = "ReplacementPrice";
                this.priceType = 3;
                break;
            case 9:
                name = res.getString("msgRepairPrice");
                logname = "RepairPrice";
                this.priceType = 6;
                break;
            case 10:
                name = res.getString("msgEmblemPrice");
                logname = "EmblemPrice";
                this.priceType = 7;
                break;
            case 11:
                name = res.getString("msgWearerEmploymentPrice");
                logname = "WearerEmploymentPrice";
                this.priceType = 2;
                break;
            case 12:
                name = res.getString("msgWearerInventoryPrice");
                logname = "WearerInventoryPrice";
                this.priceType = 2;
                break;
            case 13:
                name = res.getString("msgWashCogOnlyPrice");
                logname = "WashCogOnlyPrice";
                this.priceType = 1;
                break;
            case 14:
                name = res.getString("msgLeasePrice");
                logname = "LeasePrice";
                this.priceType = 2;
                break;
            case 15:
                name = res.getString("msgWashSplitPrice");
                logname = "WashSplitPrice";
                this.priceType = 1;
                break;
            case 16:
                name = res.getString("msgRentSplitPrice");
                logname = "RentSplitPrice";
                this.priceType = 2;
                break;
            case 17:
                name = res.getString("msgRentUnderUsePrice");
                logname = "RentUnderUsePrice";
                this.priceType = 2;
                break;
            case 18:
                name =res.getString("msgImageCarePrice");
                logname = "ImageCarePrice";
                this.priceType = 9;
                break;
            case 19:
                // Type 19 is labelled as EasyCare when that module is present and as garment
                // insurance otherwise. The log name stays GarmentInsurancePrice either way.
                name = hasEasyCare ? res.getString("msgEasyCarePrice") : res.getString("msgGarmentInsurancePrice");
                logname = "GarmentInsurancePrice";
                this.priceType = 9;
                break;
            case 20:
                name = res.getString("msgSpecialChargePrice");
                logname = "SpecialChargePrice";
                this.priceType = 10;
                break;
            case 21:
                name = res.getString("msgRentPerInvoiceFrequencyPrice");
                logname = "RentPerInvoiceFrequencyPrice";
                this.priceType = 2;
                break;
            case 22:
                name = res.getString("msgRentResidential");
                logname = "ResidentialRent";
                this.priceType = 2;
                break;
            case 23:
                name = res.getString("msgLoan");
                logname = "Loan";
                this.priceType = 2;
                break;
            case 24:
                name = res.getString("msgWashHeavySoil");
                logname = "WashHeavySoil";
                this.priceType = 1;
                break;
            case 25:
                name = res.getString("msgWearerFunctionSpecial");
                logname = "WearerFunctionSpecial";
                this.priceType = 11;
                break;
            case 26:
                name = res.getString("msgEasyCarePrice");
                logname = "EasyCarePrice";
                this.priceType = 9;
                break;
            case 27:
                name = res.getString("msgGarmentInsurancePrice");
                logname = "GarmentInsurancePrice";
                this.priceType = 9;
                break;
            // Type 28 reuses the garment insurance label but logs as BudgetProtectionType.
            // priceType 9 groups it with the care and insurance prices.
            case 28:
                name = res.getString("msgGarmentInsurancePrice");
                logname = "BudgetProtectionType";
                this.priceType = 9;
                break;
        }

        // The localized mode goes into the header, while the fixed English word goes into the file
        // name, so file names do not depend on the language.
        priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
        priceUpdateModeName = canCommit ? "Definitive" : "TestRun";

        // Must run before the first showMessage, because every message is also written to
        // logProcessing.
        this.logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);

        // Clearing the cached currency makes getCurrencyForNewPrice load one and print the
        // currency header for the first row it handles.
        this.currency = null;
        this.currencyDecimals = 0;
        try {
            // Header lines. Each one goes to both the listener and the log through showMessage.
            this.msg = res.getString("Price_update_done_at") + "    : " + sdf2.get().format(ABSCalendar.getInstance().getTime());
            showMessage(proxyPL, logProcessing, msg, false);
            this.msg = res.getString("Price_update_mode") + "    : " + priceUpdateMode;
            showMessage(proxyPL, logProcessing, msg, false);
            this.msg = res.getString("Price_update_for") + "    : " + name;
            showMessage(proxyPL, logProcessing, msg, false);
            this.msg = res.getString("Price_update") + "    : " + (updateGeneralPriceList ? res.getString("General_Pricelist") : res.getString("Customer_Related"));
            showMessage(proxyPL, logProcessing, msg, false);
            addNewLineToLog(logProcessing);

            //Build Selection Message
            if (updateGeneralPriceList) {
                showUserSelection(res.getString("Price_Index_Code"), allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode);
                showUserSelection(res.getString("Price_List_t"), allPriceList, fromPriceCode, toPriceCode);
            } else {
                showUserSelection(res.getString("Market_Segment_t"), allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode);
                showUserSelection(res.getString("Customers_t"), allCustomers, "" + minCustomerNumber, "" + maxCustomerNumber);
                // Chain codes are joined by string concatenation, so a null code prints as the
                // word null.
                showUserSelection(res.getString("Chain_t"), allChains, "" + fromChainCode, "" + toChainCode);
            }
            // Product group selection is printed only for product-based types. Emblem type 10
            // prints products and sizes below but no product groups.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
                    priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 12 || priceUpdateListType == 13 || priceUpdateListType == 14 ||
                    priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28 ||
                    priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                showUserSelection(res.getString("Product_Groups_t"), allProductGroups, fromProductGroupCode, toProductGroupCode);
            }
            // Products and sizes are printed for the product-based types plus emblems. The budget
            // protection line is added only when that module is present.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
                    priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 10 || priceUpdateListType == 12 ||
                    priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 || priceUpdateListType == 15 ||
                    priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28 ||
                    priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                showUserSelection(res.getString("Products_t"), allProducts, fromProductCode, toProductCode);
                showUserSelection(res.getString("Size_Definitions"), allSizes, fromSizeCode, toSizeCode);

                if (hasBudgetProtection) {
                    // Component numbers are shown through getBudgetProtectionComponentDescription,
                    // which returns an empty text for a number outside 0..4.
                    showUserSelection(res.getString("Budget_Protections"), allBudgetProtectionComponents, getBudgetProtectionComponentDescription(fromBudgetProtectionComponent), getBudgetProtectionComponentDescription(toBudgetProtectionComponent));
                }
            }
            // Finishing methods are printed only for types whose prices carry one. Sales,
            // replacement, emblem and the care and insurance types have no finishing method
            // selection here.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
                    priceUpdateListType == 12 || priceUpdateListType == 13 || priceUpdateListType == 14 ||
                    priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                showUserSelection(res.getString("Finishing_Methods"), allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
            }
            // Prints all including star only when allChanges and the plant setting are both true.
            // Otherwise a range inside 1..9999 is printed. For example, fromChanges 0 falls back
            // to All even when allChanges is false.
            if (priceUpdateListType == 3) {
                msg = res.getString("Changes_Per_Week") + "    : ";
                if (allChanges && setPricePerChange == true) {
                    msg += res.getString("All_including_star");
                } else if (fromChanges >= 1 && toChanges <= 9999) {
                    msg += res.getString("From") + " " + fromChanges + " " + res.getString("To") + " " + toChanges;
                } else {
                    msg += res.getString("All");
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // A frequency range is printed only inside 1..53; anything else prints All.
            if (priceUpdateListType == 4) {
                msg = res.getString("Frequencies") + "    : ";
                if (fromFrequency >= 1 && toFrequency <= 53) {
                    msg += res.getString("From") + " " + fromFrequency + " " + res.getString("To") + " " + toFrequency;
                } else {
                    msg += res.getString("All");
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // Both weighing types share this line, and the suffix names CLEAN for type 6 and SOIL
            // for type 5.
            if (priceUpdateListType == 6 || priceUpdateListType == 5) {
                msg = res.getString("Weighing_Categories") + "    : ";
                String msg3 = res.getString("Type_") + " " + ((priceUpdateListType == 6) ? res.getString("CLEAN") : res.getString("SOIL"));
                if (allWeighingCategories) {
                    msg += res.getString("All_") + msg3;
                } else {
                    msg += res.getString("From") + " " + fromWeighingCategoryCode + " " + res.getString("To") + " " + toWeighingCategoryCode + "." + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // The repair line also states whether the fixed and the per-minute repair prices are
            // being changed.
            if (priceUpdateListType == 9) {
                msg = res.getString("Repair_Types") + "    : ";
                String msg3 = res.getString("Update_Fixed_Repair") + ((updateFixedRepairPrice == true) ? res.getString("YES") : res.getString("NO")) +
                        " " + res.getString("Update_Price_Per") + ((updatePerMinutePrice == true) ? res.getString("YES") : res.getString("NO"));
                if (allRepairTypes) {
                    msg += res.getString("All_") + msg3;
                } else {
                    msg += res.getString("From") + " " + fromRepairTypeCode + " " + res.getString("To") + " " + toRepairTypeCode + res.getString("KEY1") + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // Special charge selection line, printed only for type 20.
            if (priceUpdateListType == 20) {
                msg = res.getString("SpecialCharges") + "    : ";
                String msg3 = res.getString("Type_") + " " + res.getString("SPECIALCHARGE");
                if (allSpecialCharges) {
                    msg += res.getString("All_") + msg3;
                } else {
                    msg += res.getString("From") + " " + fromSpecialChargeCode + " " + res.getString("To") + " " + toSpecialChargeCode + "." + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }

            // Wearer function selection line, printed only for type 25.
            if (priceUpdateListType == 25) {
                msg = res.getString("WearerFunctionSpecial") + "    : ";
                String msg3 = res.getString("Type_") + " " + res.getString("WearerFunction");
                if (allWearerFunction) {
                    msg += res.getString("All_") + msg3;
                } else {
                    msg += res.getString("From") + " " + fromWearerFunctionCode + " " + res.getString("To") + " " + toWearerFunctionCode + "." + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }

            addNewLineToLog(logProcessing);

            // The percentage is printed as entered, followed by the KEY2 text.
            if (applyPercentage) {
                msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
                showMessage(proxyPL, logProcessing, msg, false);
            }

            // The currency is loaded before the fixed amount is printed so that the amount uses
            // its decimals. Without applyCurrency, currencyDecimals is still 0, so the amount
            // prints with no decimal digits.
            if (applyCurrency) {
                this.currency = getCurrency(currencyID);
                this.currencyDecimals = currency.getDecimals();
            }
            if (applyFixedAmount) {
                msg = res.getString("Price_update_fixed") + "    : " + formatPrice(fixedAmount, currencyDecimals);

                showMessage(proxyPL, logProcessing, msg, false);
            }

            // The forced currency's code is printed between blank lines only when applyCurrency is
            // set.
            if (applyCurrency) {
                addNewLineToLog(logProcessing);
                msg = res.getString("Price_update_currency") + "    : " + currency.getCode();
                showMessage(proxyPL, logProcessing, msg, false);
                addNewLineToLog(logProcessing);
            }

            // startDate has to be set. A null startDate throws a NullPointerException here, which
            // the generic catch below hands to ExceptionHandlerServer before any price is touched.
            java.util.Date sd = new java.util.Date(startDate.getTime());
            msg = res.getString("Price_update_start") + "    : " + sdf3.get().format(sd);
            showMessage(proxyPL, logProcessing, msg, false);

            // The heading is printed only when at least one option is set; otherwise None selected
            // is appended to it. Exclude and include-inactive lines appear only in customer runs,
            // so on a general run with only those options set the heading stands alone.
            msg = res.getString("Miscelaneous_") + " ";
            if (skipProduct || excludeAniversary || includeInactive) {
                showMessage(proxyPL, logProcessing, msg, false);
                if (skipProduct) {
                    msg = res.getString("Skip_products_that");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
                if (excludeAniversary && !updateGeneralPriceList) {
                    msg = res.getString("Exclude_Customers");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
                if (includeInactive && !updateGeneralPriceList) {
                    msg = res.getString("Include_Inactive");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
            } else {
                msg += res.getString("None_selected");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            addNewLineToLog(logProcessing);


            // Column header chosen to match the layout of the show method used for this type.
            // Sales (7) and replacement (8) have no finishing method column.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 7 ||
                    priceUpdateListType == 8 || priceUpdateListType == 13 || priceUpdateListType == 14 ||
                    priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16
                    || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28
                    || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                msg = res.getString("Product_Code") + "    ";
                msg += res.getString("Product_Description") +
                        "        " + res.getString("Size_Code") + "    ";
                // The blank filler stands where other types show the finishing method header,
                // keeping the price columns aligned with showProduct's size padding.
                if (priceUpdateListType == 7 || priceUpdateListType == 8) {
                    msg += "            ";
                } else {
                    msg += res.getString("Finishing_Method_Code") +
                            "        ";
                }
                msg += res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 3) {
                msg = res.getString("Product_Code") + "    ";
                msg += res.getString("Product_Description") +
                        "        " + res.getString("Size_Code") + "    " +
                        res.getString("Finishing_Method_Code") + "    " +
                        res.getString("Changes_Per_Week") + "    " +
                        res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 4) {    //Rent Per Frequency
                msg = res.getString("Product_Code") + "    ";
                msg += res.getString("Product_Description") +
                        "        " + res.getString("Size_Code") + "    " +
                        res.getString("Finishing_Method_Code") + "    " +
                        res.getString("Frequency") + "    " +
                        res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 10) {    //Emblem Prices
                msg = res.getString("Emblem_Code") + "                    ";
                msg += res.getString("Size_Code") + "                " +
                        res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 6 || priceUpdateListType == 5) {    //CLEAN WEIGHING/SOIL Weighing Prices
                msg = res.getString("Weighing_Category") + "            ";
                msg += res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 9) {    	   // Repair price
                msg = res.getString("Repair_Type_Code") + "        ";
                msg += res.getString("Old_Price") + "    " +
                        res.getString("New_Price") + "        " +
                        res.getString("Old_Price_Per_Minute") + " " +
                        res.getString("New_Price_Per_Minute");
            } else if (priceUpdateListType == 11) {
                msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') +
                        ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ') +
                        ABSStringUtils.rightPad(res.getString("Employment"), 11, ' ') +
                        res.getString("Old_Price") + "        " +
                        res.getString("New_Price");

            } else if (priceUpdateListType == 12) {
                msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') +
                        ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ') +
                        ABSStringUtils.rightPad(res.getString("Product"), 13, ' ') +
                        ABSStringUtils.rightPad("", 31, ' ') +
                        ABSStringUtils.rightPad(res.getString("Size1"), 13, ' ') +
                        ABSStringUtils.rightPad(res.getString("Finishing_Method"), 17, ' ') +
                        res.getString("Old_Price") + "        " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 20) {
                msg = res.getString("SpecialCharges") + "            ";
                msg += res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 25) {
                msg = res.getString("WearerFunctionSpecial") + "            ";
                msg += res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            }

            // Only some types are given a header branch above. For any other type, msg still holds
            // the last selection line, and that line is printed again.
            showMessage(proxyPL, logProcessing, msg, false);

            // Counters are reset just before the dispatch so the header phase cannot affect the
            // summary.
            this.totalRecords = 0;
            this.totalRecordsUpdated = 0;
            addNewLineToLog(logProcessing);

            // A general run goes through updatePricesGPL. In this entry point updateChainPriceList
            // is false, so every row found is updated without lock-date checks. A customer run
            // goes through updatePricesPLPC with false, which means no price index filter per row.
            if (updateGeneralPriceList) {
                updatePricesGPL(); //update General Price List
            } else {
                updatePricesPLPC(false); //update Common and PLPC
            }

            // Total of rows that returned 2 on general and customer lists; totalRecords counts
            // every row examined.
            totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;
            addNewLineToLog(logProcessing);
            msg = res.getString("Total_products") + " " + totalRecords + " .";
            showMessage(proxyPL, logProcessing, msg, false);
            String msg2 = (canCommit == true) ? "" : res.getString("_Test_Run_");
            // A test run reports zero stored out of the would-be count. For example, 5 rows that
            // would change print as 0 from 5 followed by the test-run text.
            msg = res.getString("Total_products1") + " " + ((canCommit) ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " " + totalRecordsUpdated + " " + msg2 + " .";
            showMessage(proxyPL, logProcessing, msg, false);

            // Drops references after a successful run. pdPrices becomes null, so this instance
            // cannot run a second update.
            proxyPL = null;
            currency = null;
            pdPrices = null;
        } catch (ProcessCancelledException pce) {
            if (proxyPL != null) {
                proxyPL.setCancelledMessage(pce.getMessage());
            }
        } catch (Exception ex) {
            // Any other failure is handed to ExceptionHandlerServer and not rethrown, so the
            // caller's @AbsTransactional method returns normally.
            ExceptionHandlerServer.handle(ex);
        } finally {
            closeLog(logProcessing);
            logProcessing = null;
        }
    }
	
	/**
	 * File-name timestamp with a literal underscore between date and time and a literal h between
	 * hours and minutes. For example, 14:05 ends the name with _14h05.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		}
	};

	/**
	 * Builds the process name as file_priceType_runType and the file name as that name plus
	 * _timestamp.log. The file name is kept in logFileName for error messages. The log object
	 * itself receives the process name, the timestamp, the job ID, the destination setting and the
	 * folder.
	 */
	private ScheduledProcessLogFile createLogFile(String fileName, String priceTypeName, String runTypeName,
			long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException {
		Calendar cal = ABSCalendar.getInstance();
		String timestamp = sdf.get().format(cal.getTime());
		String processName = fileName + "_" + priceTypeName + "_" + runTypeName;
		fileName = processName + "_" + timestamp + ".log";
		String folder = null;
		// Uses the PRICEUPDATE subfolder of the configured log folder, or a relative PRICEUPDATE
		// folder when no log folder is configured.
		if (ABSFolders.getInstance().getLogFolder().length() > 0)
			folder =  ABSFolders.getInstance().getLogFolder() + File.separatorChar + "PRICEUPDATE";
		else
			folder = "PRICEUPDATE";
		// The folder is created before the log object is built.
		HelperTools.makeFolder(folder);
		logFileName = fileName;
		return new ScheduledProcessLogFile(processName, timestamp, absLogProcessJobID, settingLogDestination, folder);
	}

	/**
	 * Sends a line to the listener (as an error or a normal message) and writes it to the log.
	 * Only a ServerArchipelException from log writing is caught and logged. Anything the listener
	 * throws, including a NullPointerException from a null listener, reaches the caller's catch
	 * block.
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error) {
		try {
			if (error)
				proxyPL.setErrorMessage(message);
			else
				proxyPL.setMessage(message);
			// priority 3 marks an error line, 1 an informational one
			addToLog(fw, message, error ? 3 : 1);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_into_log"));
		}

	}

	/**
	 * Convenience overload that writes with priority 1, the informational level.
	 */
	private void addToLog(ScheduledProcessLogFile fw, String message) throws ServerArchipelException {
		addToLog(fw, message, 1);
	}

	private void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws ServerArchipelException {
		fw.addMessageLinePlusNewLine(message, priority);
	}

	/**
	 * A blank line is written as a single space, with priority 1.
	 */
	private void addNewLineToLog(ScheduledProcessLogFile fw) throws ServerArchipelException {
		addToLog(fw, " ");
	}

	/**
	 * Accepts null, so the finally blocks can call it even when createLogFile failed. A failing
	 * end is only logged, so the entry point's outcome is unchanged.
	 */
	private void closeLog(ScheduledProcessLogFile logProcessing) {
		try {
			if (logProcessing != null) {
				logProcessing.end();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_close_log_file"));
		}
	}

	/**
	 * Picks the forced currency when applyCurrency is set and currencyID is positive; otherwise it
	 * uses the currency stored on the price list or customer. It returns that currency's decimal
	 * count. All rounding and formatting for the current row use this value.
	 */
	private int getCurrencyForNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws Exception {
		long localCurrencyID = 0L;
		if (applyCurrency && currencyID > 0)
			localCurrencyID = currencyID;
		else
			localCurrencyID = dbCurrencyID;

		// Only the last currency is cached. Rows in currency A, then B, then A again reload it
		// three times and print three headers.
		if (currency == null || currency.getID() != localCurrencyID) {
			currency = getCurrency(localCurrencyID);
			currencyDecimals = currency.getDecimals();
			// In chain runs the header is suppressed because only successful rows are printed
			// there.
			if (!updateMoreCustomerPriceListType) {
				addNewLineToLog(logProcessing);
				msg = res.getString("The_Following_Prices") + " "
						+ currency.getCode() + " " + res.getString("with") + " "
						+ currencyDecimals + " " + res.getString("decimals");
				showMessage(proxyPL, logProcessing, msg, false);
				addNewLineToLog(logProcessing);
			}
		}
		return currencyDecimals;
	}

	/**
	 * Loads the currency through pdCurrency into a new Currency object holding the given ID.
	 */
	private Currency getCurrency(long currencyID) throws Exception {
		Currency currency = new Currency(currencyID);
		pdCurrency.loadInfo(currency);
		return currency;
	}

	/**
	 * Prints one selection line: All when the flag is set, otherwise From/To with the given codes
	 * as text.
	 */
	private void showUserSelection(String name, boolean all, String from, String to) {

		String msg = name + "    : ";
		if (all) {
			msg += res.getString("All");
		} else {
			msg += res.getString("From") + " " + from + " "
					+ res.getString("To") + " " + to;
		}
		showMessage(proxyPL, logProcessing, msg, false);

	}

	/**
	 * In debug working mode the line also carries the list ID in parentheses. The index code is
	 * appended only when present.
	 */
	private void showGeneralPriceList(long generalPriceListID, String code, String priceIndexCode) {
		if (ExceptionHandlerBase.isDebugWorkingMode())
			msg = res.getString("General_Price_List") + "    : "
					+ code + "(" + generalPriceListID + ") "
					+ (priceIndexCode == null ? "" : priceIndexCode);
		else
			msg = res.getString("General_Price_List") + "    : "
					+ code + " "
					+ (priceIndexCode == null ? "" : priceIndexCode);
		showMessage(proxyPL, logProcessing, msg, false);
	}

	/**
	 * Log line for rent rows. The code is padded to 12, the description to 30 and the size and
	 * finishing method to 12, using dupSP. Longer values get no padding and push the later columns
	 * right. For example, product code AB12 gets 8 pad spaces and then 5 fixed ones.
	 */
	private void showProductRent(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, Product product, long sizeID,
			String sizeCode, long finishingMethodID, String finMethodCode,
			int changesPerWeek, double oldPrice, double newPrice,
			int noDecimals, int reason) {

		String msg = null;
		long productID = product.getID();
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc==null?"":desc.getDescription());
				
		if (productDescription == null) productDescription = "";

		// The debug layout adds IDs in parentheses but pads only by the code length, so its
		// columns shift by the width of the IDs, and the finishing method pad is 6 instead of 12.
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = productCode
					+ "("
					+ productID
					+ ")"
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription + dupSP(30 - productDescription.length())
					+ " " + sizeCode + "(" + sizeID + ")"
					+ dupSP(12 - sizeCode.length()) + " " + finMethodCode + "("
					+ finishingMethodID + ")" + dupSP(6 - finMethodCode.length());
		} else {
			msg = productCode
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription + dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode
					+ dupSP(12 - sizeCode.length())
					+ " "
					+ finMethodCode + dupSP(12 - finMethodCode.length());
		}
		// price list types 3 and 4 also show the number of changes per week
		if ((priceUpdateListType == 3) 
				|| (priceUpdateListType == 4))
			msg += "        " + changesPerWeek + "  ";
		
		// A nonzero reason replaces the price columns with its message. Reason 0 appends the
		// formatted old and new prices.
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "        "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		// In chain runs only reason 0 lines reach the log, so skipped and missing prices are
		// silent there.
		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Product log line with a finishing method column. Its padding rules are the same as
	 * showProductRent, without the changes-per-week column.
	 */
	private void showProduct(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, Product product,
			long sizeID, String sizeCode, long finishingMethodID, String finMethodCode,
			double oldPrice, double newPrice, int noDecimals, int reason) {

		String msg = null;
		long productID = product.getID();
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc==null?"":desc.getDescription());
		if (productDescription == null) productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = productCode
					+ "("
					+ productID
					+ ")"
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode + "(" + sizeID + ")"
					+ dupSP(12 - sizeCode.length())
					+ " "
					+ finMethodCode + "(" + finishingMethodID + ")"
					+ dupSP(6 - finMethodCode.length());
		} else {
			msg = productCode
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode
					+ dupSP(12 - sizeCode.length())
					+ " "
					+ finMethodCode + dupSP(12 - finMethodCode.length());
		}
		// In undo mode, reasons 1 and 4 use different message keys, since there the comparison is
		// made against the undo date rather than the start date.
		if (reason == 1)
			if (undoPriceUpdateDate == null)
				msg += " " + res.getString("has_no_price");
			else
				msg += " " + res.getString("has_no_price1");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			if (undoPriceUpdateDate == null)
				msg += " " + res.getString("has_already_a_price1");
			else
				msg += " " + res.getString("has_already_a_price2");
		else
			msg += "        "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Product log line without a finishing method. The size is padded to 20 so the price columns
	 * land close to where the finishing method layout puts them.
	 */
	private void showProduct(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, Product product,
			long sizeID, String sizeCode, 
			double oldPrice, double newPrice, int noDecimals, int reason) {

		String msg = null;
		long productID = product.getID();
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc==null?"":desc.getDescription());
		if (productDescription == null) productDescription = "";

		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = productCode
					+ "("
					+ productID
					+ ")"
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode + "(" + sizeID + ")"
					+ dupSP(12 - sizeCode.length());
		} else {
			msg = productCode
					+ dupSP(12 - productCode.length())
					+ "     "
					+ productDescription
					+ dupSP(30 - productDescription.length())
					+ " "
					+ sizeCode + dupSP(20 - sizeCode.length());
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "            "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);
		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Wearer employment line with fixed rightPad widths of 9, 35 and 11, matching the type 11
	 * header. Unlike the product lines, it is printed in chain runs too.
	 */
	private void showWearerEmployment(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, String wearerNumber, String wearerName, String employmentSequence,
			double oldPrice, double newPrice, int noDecimals, int reason)
	{

		String 	msg = ABSStringUtils.rightPad(wearerNumber, 9, ' ') +
				ABSStringUtils.rightPad(wearerName, 35, ' ') +
				ABSStringUtils.rightPad(employmentSequence, 11, ' ');
		
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "            "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Wearer inventory line. Its widths 9, 35, 13, 31, 13 and 17 match the type 12 header, where
	 * the 31 blank positions sit over the product description. There is no separator before the
	 * prices.
	 */
	private void showWearerInventory(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, String wearerNumber, String wearerName,
			Product product, String sizeCode, String finMethodCode,
			double oldPrice, double newPrice, int noDecimals, int reason) 
	{
		String productCode = product.getCode();
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc==null?"":desc.getDescription());
		if (productDescription == null) productDescription = "";

		String msg = ABSStringUtils.rightPad(wearerNumber, 9, ' ') +
				ABSStringUtils.rightPad(wearerName, 35, ' ') +
				ABSStringUtils.rightPad(productCode, 13, ' ') +
				ABSStringUtils.rightPad(productDescription, 31, ' ') +
				ABSStringUtils.rightPad(sizeCode, 13, ' ') +
				ABSStringUtils.rightPad(finMethodCode, 17, ' ');

		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Weighing category line. The code is padded to 6, with 4 extra blanks in normal mode, and the
	 * line is filtered in chain runs like the product lines.
	 */
	private void showWeighingCategory(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long weighingCategoryID, String weighingCategoryCode,
			double oldPrice, double newPrice, int noDecimals, int reason) {

		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = weighingCategoryCode
					+ "("
					+ weighingCategoryID
					+ ")"
					+ dupSP(6 - weighingCategoryCode.length());
			} else {
			msg = weighingCategoryCode
					+ dupSP(6 - weighingCategoryCode.length()) + "    ";
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		if (updateMoreCustomerPriceListType == false || reason == 0)
			showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Repair line with two price pairs, the fixed price and the per-minute price. Both pairs use
	 * the same decimals, and the line is printed in every mode.
	 */
	private void showRepairType(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long repairTypeID, String repairTypeCode,
			double oldPrice, double newPrice, double oldPricePerMinute,
			double newPricePerMinute, int noDecimals, int reason) {

		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = repairTypeCode
					+ "(" + repairTypeID + ")"
					+ dupSP(6 - repairTypeCode.length());
		} else {
			msg = repairTypeCode 
					+ dupSP(6 - repairTypeCode.length());
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals)
					+ "        "
					+ getFormattedPricesPerMinutes(oldPricePerMinute,
							newPricePerMinute, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Writes the shared msg field rather than a local variable. The customer number is padded to
	 * 12 by its digit count.
	 */
	private void showCustomer(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long customerID, long customerNumber,
			String customerDescription) {

		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = res.getString("Customer_") + " "
					+ customerNumber + "(" 
					+ customerID + ")" + dupSP(12 - String.valueOf(customerNumber).length()) + " "
					+ customerDescription;
		} else {
			msg = res.getString("Customer_") + " "
					+ customerNumber + dupSP(12 - String.valueOf(customerNumber).length()) + " "
					+ customerDescription;
		}

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Special charge line. Its layout is the same as the weighing category line, but it is printed
	 * in every mode.
	 */
	private void showSpecialCharge(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw,
			long specialChargeID, String specialChargeCode, double oldPrice,
			double newPrice, int noDecimals, int reason) {
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = specialChargeCode
					+ "(" + specialChargeID + ")"
					+ dupSP(6 - specialChargeCode.length());
		} else {
			msg = specialChargeCode
					+ dupSP(6 - specialChargeCode.length()) + "    ";
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Wearer function line with the same layout as the special charge line, also printed in every
	 * mode.
	 */
	private void showWearerFunction(ProxyCallbackProgressListener proxyPL,
			ScheduledProcessLogFile fw, long wearerFunctionID, String wearerFunctionCode,
			double oldPrice, double newPrice, int noDecimals, int reason) {
		String msg = null;
		if (ExceptionHandlerBase.isDebugWorkingMode()) {
			msg = wearerFunctionCode + "(" 
					+ wearerFunctionID + ")"
					+ dupSP(6 - wearerFunctionCode.length());
		} else {
			msg = wearerFunctionCode 
					+ dupSP(6 - wearerFunctionCode.length()) + "    ";
		}
		if (reason == 1)
			msg += " " + res.getString("has_no_price");
		else if (reason == 3)
			msg += " " + res.getString("has_no_price_");
		else if (reason == 2)
			msg += " " + res.getString("has_already_a_price");
		else if (reason == 4)
			msg += " " + res.getString("has_already_a_price1");
		else
			msg += "                "
					+ getFormattedPrices(oldPrice, newPrice, noDecimals);

		showMessage(proxyPL, fw, msg, false);
	}

	/**
	 * Returns noDecimals zeros for the number pattern, for example "00" for 2 and an empty text
	 * for 0 or less.
	 */
	private String decimals(int noDecimals) {
		StringBuffer str = new StringBuffer(noDecimals);
		for (int i = 0; i < noDecimals; i++)
			str.append("0");
		return new String(str);
	}

	/**
	 * Returns length blanks, or an empty text when length is zero or negative. Over-long columns
	 * therefore simply get no padding.
	 */
	private String dupSP(int length) {
		if (length <= 0)
			return "";
		StringBuffer s = new StringBuffer(length);
		for (int i = 0; i < length; i++)
			s.append(" ");
		return new String(s);
	}
    /**
     * Loads all general price rows that match the fields, then updates them one by one. The rows
     * are expected to arrive grouped by price list, because the list header is printed whenever
     * the list ID changes. If rows of two lists interleave, the header repeats.
     */
    private void updatePricesGPL() throws Exception{
         
        ArrayList<GenericPrice> al = pdPrices.getProductsForPriceUpdateGPL(this.priceType, this.priceUpdateListType, 
                this.allPriceIndexCodes, this.fromPriceIndexCode, this.toPriceIndexCode, this.allPriceList, this.fromPriceCode, this.toPriceCode, 
                this.allProductGroups, this.allProducts, this.allSizes, this.allFinishingMethods, this.allWeighingCategories, this.allRepairTypes, 
                this.allChanges, this.allSpecialCharges, 
                this.fromProductGroupCode, this.toProductGroupCode, this.fromProductCode, this.toProductCode, 
                this.fromSizeCode, this.toSizeCode, this.fromFinishingMethodCode, this.toFinishingMethodCode, 
                this.fromWeighingCategoryCode, this.toWeighingCategoryCode, this.fromChanges, this.toChanges, this.fromFrequency, this.toFrequency, 
                this.fromRepairTypeCode, this.toRepairTypeCode, this.fromSpecialChargeCode, this.toSpecialChargeCode, applyCurrency, currencyID,
                this.allChains, this.fromChainCode, this.toChainCode, this.startDate, this.undoPriceUpdateDate, this.allBudgetProtectionComponents,
                this.fromBudgetProtectionComponent, this.toBudgetProtectionComponent);    
                
        // In chain runs the unit bar counts price types, so the per-row bar is driven only in
        // general runs.
        if(!updateChainPriceList) proxyPL.setNoOfUnitsBar(al == null ? 0 : al.size());        
        
        // A null result is treated as an empty list; the progress bar already received 0 for it.
        if(al == null) al = new ArrayList();
        
        Iterator<GenericPrice> it = al.listIterator();
        long lastGPLID = -1;
        while (it.hasNext()){
            if (!updateChainPriceList) proxyPL.incrementBar();
            totalRecords++;
            GenericPrice genericPrice = it.next();
            GeneralPriceList gpl = genericPrice.getGeneralPriceList();
            
            // The type code is printed only before the very first list of a run, and the list line
            // and column header before every new list.
            if(lastGPLID != gpl.getID()){
                if(lastGPLID == -1) showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);                                    
                showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(), gpl.getPriceIndexCode());
                showMessage(proxyPL, logProcessing, msgProductTitle, false);                                    
            }
            // In a general run every row is updated. In a chain run a row is updated only for a
            // percentage or undo run whose list is not locked: its lock date must be null or
            // earlier than startDate. For example, lock date day 10 with startDate day 12 updates,
            // while startDate day 10 does not.
            if(updateGeneralPriceList || (updateChainPriceList && (applyPercentage || undoPriceUpdateDate != null) && (gpl.getPriceUpdateLockDate() == null || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0)) ) {
                int result = 1;
                try {                    
                    // Any exception, including the one raised for a definitive row that returns 1,
                    // is only written to the server log with the result, and the loop continues.
                    result = updateGenericPrice(canCommit, genericPrice);
                    if (result == 2) totalRecordsGPLUpdated++;
                }
                catch(Exception ex){ExceptionHandlerServer.addToLog("Result of updatePricesGPL: " + result);}
            }
            // Remembers the list of this row so the next row can tell whether a new list header is
            // needed.
            lastGPLID = gpl.getID();
            // Definitive chain runs collect each list once for the later index code and lock date
            // change. Without percentage or undo every processed list is collected; with them only
            // unlocked lists are.
            if(updateChainPriceList && canCommit && !gplList.contains(gpl) && (applyPercentage == false && undoPriceUpdateDate == null || gpl.getPriceUpdateLockDate() == null || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0)) gplList.add(gpl);
        }        
    }    
    
    //returnCode > updateGenericPrice result: 2 price updated and created, otherwise the price was not updated
    public int updateGenericPrice(boolean canCommit, GenericPrice genericPrice)throws Exception{
        
        // Definitive runs call updatePricesWithCommit through self(this); that method's annotation
        // asks for a new transaction with commit for each price. Test runs call
        // updatePricesWithoutCommit directly.
        int returnCode = 1;
        returnCode =  canCommit ? self(this).updatePricesWithCommit(genericPrice, returnCode) :  this.updatePricesWithoutCommit(genericPrice, returnCode);
        return returnCode;
    }
    /**
     * Runs one price update in its own transaction. Any result other than 2 ends in
     * TransactionShouldNotBeCommittedException without a message, which updatePricesGPL catches
     * and logs.
     */
    @AbsTransactional(doCommit = true,
            propagation = AbsPropagation.REQUIRES_NEW)
    public int updatePricesWithCommit(GenericPrice genericPrice, int returnCode)throws Exception{
        returnCode = updatePrices(genericPrice, returnCode);
        if (returnCode == 2)
            return returnCode;
        else
            throw new TransactionShouldNotBeCommittedException();
    }
    @AbsTransactional             
    public int updatePricesWithoutCommit(GenericPrice genericPrice, int returnCode)throws Exception{
        return updatePrices(genericPrice, returnCode);

    }
    
     /**
      * Dispatches one general price row by list type. Type 0 and types without a branch, such as
      * 11, 12 and 25, return the incoming returnCode unchanged. The cases group the kinds that
      * share one general table.
      */
     public int updatePrices(GenericPrice genericPrice, int returnCode)throws Exception{
        
        switch(priceUpdateListType){
                case 0: break;
                case 24: //GENERAL_WASH_WITHOUT_FINISHING_METHOD
                case 13: //GENERAL_WASH_FROM_STANDARD_NO_FINISHING
                case 15: //GPL_GENERAL + ORDER_ITEM
                case 1:
                    returnCode=updatePricesGeneralWash(logProcessing, genericPrice); break;
                case 7: 
                    returnCode=updatePricesGeneralSales(logProcessing, genericPrice); break;             
                case 2:                
                case 3:                                            
                case 4:     
                case 23://VALET_GENERAL_AMOUNT_NO_FINISHING
                case 22:    //VALET_GENERAL_REPLACEMENT_NO_FINISHING
                case 21: //VALET_GENERAL_AMOUNT_WEIGHT
                case 16: //GENERAL_AMOUNT_WITHOUT_FINISHING
                case 17://GENERAL_AMOUNT_PER_WEIGHT_WITHOUT_FINISHING_METHOD
                case 14://GENERAL_AMOUNT_NO_FINISHING_APPAREL
                    returnCode=updatePricesGeneralRent(logProcessing, genericPrice);break;
                case 6:                
                case 5:   returnCode=updatePricesGeneralWeighing(logProcessing, genericPrice);break;                    
                case 8:     returnCode=updatePricesGeneralReplacement(logProcessing, genericPrice);break;
                 case 9: // repairs schedule
                     returnCode=updatePricesGeneralRepair(logProcessing, genericPrice);break;
                case 10: returnCode=updatePricesGeneralEmblem(logProcessing, genericPrice);break;                    
                //coverage limit on replacement value Repairs
                case 26: //Chain 
                case 27: //General
                case 18: //Chain
                case 19: returnCode=updatePricesGeneralInsurance(logProcessing, genericPrice);break; //General
                case 20: returnCode=updatePricesGeneralSpecialCharge(logProcessing, genericPrice);break;
                case 28:
                    returnCode=updateGeneralPricesBudgetProtection(logProcessing, genericPrice);break;
            }
         return returnCode;
    }
    
     /**
      * Gets the decimal count first, which also prints a currency header when the currency
      * changes. The percentage is applied and rounded first. The fixed amount is added to the old
      * price when there is no percentage, or when rounding left the price unchanged. With neither
      * flag set the result stays 0.
      */
     private double computeNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID, double oldPrice) throws Exception{
         
         int currencyDecimals = getCurrencyForNewPrice(logProcessing, dbCurrencyID);
         double newPrice = 0;
         if (applyPercentage){
            newPrice = ABSNumberUtils.round(oldPrice + (oldPrice * (percentage / 100)), currencyDecimals);
         }
         // Example with 2 decimals: old 10.00 at 3 percent gives 10.30, and a fixed amount is then
         // ignored. Old 1.00 at 0.1 percent rounds back to 1.00, so a fixed amount of 0.50 gives
         // 1.50. The fixed amount is always added to the old price, never to the percentage
         // result.
         if (applyFixedAmount && applyPercentage && newPrice == oldPrice || applyFixedAmount && !applyPercentage ) {                
              newPrice = ABSNumberUtils.round(oldPrice + fixedAmount, currencyDecimals);
          }   
         return newPrice;
    }
             
    
    //returns 2 when a new price was stored, 1 otherwise
    private int updatePricesGeneralWash(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice)throws Exception{      
        // General wash update. The lookup loads the found price into washPrice, so its fields are
        // read after each call. The steps are: no price means reason 3; the skipProduct test; if
        // the price starts after startDate, the price before startDate is used; a price starting
        // on startDate means reason 2; otherwise the new price is computed or taken for undo and
        // inserted.
        int returnCode;
        GeneralWashPrice washPrice = (GeneralWashPrice)genericPrice;
        // Rows without a product return 1 before any lookup and print nothing.
        if(washPrice != null && (washPrice.getProduct() == null || washPrice.getProduct().getID() == 0)){
            return 1;
        }                    
        // The false flag asks for the last price up to startDate, and the true flag used later
        // asks for the adjacent previous price. A zero price is treated like a missing one.
        returnCode = pdPrices.getLastPriceForUpdateGPL(washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(), washPrice.getSizeDefinition().getID(), 
            washPrice.getFinishingMethod().getID(), false, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate); //returnCode 1 price not found
        if(returnCode == 1 || washPrice.getPrice() == 0){  
            showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),0,0,currencyDecimals,3);
            return 1;            
        }   
        double newPrice = 0;
        double oldPrice = washPrice.getPrice();
        Date dbStartDate = washPrice.getStartDate();
        // In undo mode the found price is compared with the undo date. Skipping then needs a price
        // strictly after it, so the price being undone, starting on the undo date, is kept.
        // Without undo, any price starting on or after startDate is skipped.
        int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
        if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),oldPrice,newPrice,currencyDecimals,4);                
                return 1;
        }

        // A found price starting after startDate would be overridden in time, so the price before
        // startDate is used as the base instead. Example: startDate day 20 and found price day 25;
        // the previous one, day 5, becomes the old price.
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        if (compareResultDates > 0){
             returnCode = pdPrices.getLastPriceForUpdateGPL(washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(), washPrice.getSizeDefinition().getID(), 
                washPrice.getFinishingMethod().getID(), true, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);       
                
             if(returnCode == 1){
                oldPrice = washPrice.getPrice();
                    showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),oldPrice,newPrice,currencyDecimals,1);                                     
                    return 1;
            }
            // After the re-lookup the comparison is redone, so a previous price starting exactly
            // on startDate ends in reason 2 below.
            dbStartDate = washPrice.getStartDate();
            compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        }

        //Item exists in price list and startDates are the same
        if (compareResultDates == 0) {
            showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(), oldPrice,newPrice,currencyDecimals,2);
            return 1;
        }                            
        
        oldPrice = washPrice.getPrice();
        // Undo example: undo date day 20 makes undoPriceUpdateDateMinusOne day 19, and the price
        // valid on day 19 becomes the new price from startDate. If none exists, reason 1 is shown.
        if(undoPriceUpdateDate == null) newPrice = computeNewPrice(logProcessing, washPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
        else{
            returnCode = pdPrices.getLastPriceForUpdateGPL(washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(), washPrice.getSizeDefinition().getID(), 
                washPrice.getFinishingMethod().getID(), true, washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);       
            if(returnCode == 1){
               oldPrice = washPrice.getPrice();
                   showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),oldPrice,newPrice,currencyDecimals,1);                                     
                   return 1;
            }
            // Called only for its effect of setting decimals and the currency header, since undo
            // copies the price without rounding.
            getCurrencyForNewPrice(logProcessing, washPrice.getGeneralPriceList().getCurrency().getID());
            newPrice = washPrice.getPrice();
        }
              
        try{
            //store new prices to database
            washPrice.setStartDate(startDate);
            // The object holding the found price is reused as the new row, with startDate and the
            // new price set. createInfo then stores it.
            washPrice.setPrice(newPrice);            
            pdGeneralWashPrice.createInfo(washPrice);

        }catch(Exception ex2){
                // A failed insert is reported as an error line plus a handler entry naming the log
                // file, and returns 1 so the loop goes on with the next row.
                msg = res.getString("Error_updating_price") +" " + washPrice.getProduct().getCode() + " .";
                String msgAdd = res.getString("See_server_error_log_");                    
                showMessage(proxyPL, logProcessing, msg + msgAdd, true);
                msgAdd = res.getString("See_log_file")+ " " + logFileName + ".";
                
                ExceptionHandlerServer.handle(ex2,session.getSysUserProfile().getName(),msg + msgAdd , false,true);                            
                return 1;                        
        } 

        // Success line and history. createPriceUpdateHistory writes nothing in a single-type test
        // run.
        showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(), oldPrice,newPrice,currencyDecimals,0);
        createPriceUpdateHistory(logProcessing, washPrice.getGeneralPriceList(), null, washPrice.getProduct(),
                    washPrice.getSizeDefinition(), washPrice.getFinishingMethod(), null,null,null, oldPrice, newPrice);
        return 2;
    }
	
	/**
	 * Allows for general rent price update. Receives as parameters the log file writer and the general rent price to update.
	 * 
	 * @param logProcessing object that writes messages showed in the server log file.
	 * @param genericPrice
	 *            the general rent price to update.
	 * @return 2 if a new price was added, 1 otherwise.
	 * @throws Exception thrown if found an error in the update
	 */
	private int updatePricesGeneralRent(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		double oldPrice, newPrice;
		Date dbStartDate;
		int compareResultDates, returnCode;

		// The caller's list type decides the subclass, so this cast expects a rent price row for
		// every rent type.
		GeneralRentPrice rentPrice = (GeneralRentPrice) genericPrice;
		// The product is not defined.
		if (rentPrice != null && (rentPrice.getProduct() == null || rentPrice.getProduct().getID() == 0))
			return (1);
		// Check if a price has been added after the validity start date.
		returnCode = pdPrices.getLastPriceForUpdateGPL(rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(), rentPrice
				.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), false, rentPrice, priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);
		// Has been found an older price that is not zero.
		if (returnCode != 1 && rentPrice.getPrice() != 0) {
			newPrice = 0;
			oldPrice = rentPrice.getPrice();
			dbStartDate = rentPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If the skipProduct check box is selected and if the price
			// found has a starting date to equal or newest than the
			// validity start date in the parameters.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
				// Show an exception in the update message because price was not updated.
				showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
						.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
						oldPrice, newPrice, currencyDecimals, 4);
				// do not add a new price because the flag was selected in
				// the initialization of the process.
				return (1);
			}
			// If old price exists with the same start date, nothing occurs.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			// The re-lookup overwrites rentPrice's fields, so the old price shown for reason 1 is
			// whatever the failed lookup left there.
			if (compareResultDates > 0) {
				// Find the adjacent previous price.
				returnCode = pdPrices.getLastPriceForUpdateGPL(rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(), rentPrice
						.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), true, rentPrice, priceType, priceUpdateListType,
						applyCurrency, currencyID, startDate);
				if (returnCode == 1) {
					// Show an exception in the update message because price was not updated because the previous price of this price starting date does not exist.
					showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
							.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
							oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				dbStartDate = rentPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// Show an exception in the update message because price was not updated because the price is equal.
				showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
						.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
						oldPrice, newPrice, currencyDecimals, 2);
				return (1);
			}
			// The price reloaded by the lookups above is the base of the computation, not the
			// first price found.
			oldPrice = rentPrice.getPrice();
			// The calculation of the new price.
			if (undoPriceUpdateDate == null)
				// A price update.
				newPrice = computeNewPrice(logProcessing, rentPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else { // undoPriceUpdateDate != null
				// A price undo update.
				// in this case the correct hierarchically price that will be the new price is the previous
				// price in time to the undo date, the undo date has to be hierarchically compared as a
				// normal new price
				// Discover the correct price for this product.
				returnCode = pdPrices.getLastPriceForUpdateGPL(rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(), rentPrice
						.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), true, rentPrice, priceType, priceUpdateListType,
						applyCurrency, currencyID, this.undoPriceUpdateDateMinusOne);
				if (returnCode == 1) {
					oldPrice = rentPrice.getPrice();
					// Show an exception in the undo update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
							.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), oldPrice, newPrice,
							currencyDecimals, 1);
					return (1);
				}
				// The previous price found becomes the new price.
				getCurrencyForNewPrice(logProcessing, rentPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = rentPrice.getPrice();
			}
			try {
				rentPrice.setStartDate(startDate);
				rentPrice.setPrice(newPrice);
				// Map the price list type to the type of rent.
				if (this.priceUpdateListType == 2)
					rentPrice.setTypeOfRent(1);
				else if (this.priceUpdateListType == 3)
					rentPrice.setTypeOfRent(2);
				else if (this.priceUpdateListType == 4)
					rentPrice.setTypeOfRent(4);
				else if (this.priceUpdateListType == 17)
					rentPrice.setTypeOfRent(5);
				else if (this.priceUpdateListType == 14)
					rentPrice.setTypeOfRent(6);
				else if (this.priceUpdateListType == 16)
					rentPrice.setTypeOfRent(7);
				else if (this.priceUpdateListType == 22)
					rentPrice.setTypeOfRent(9);
				else if (this.priceUpdateListType == 23)
					rentPrice.setTypeOfRent(10);
				// List type 21 is not in the mapping above, so its row keeps the rent type loaded
				// by the lookup. Type 17, for example, stores rent type 5.
				pdGeneralRentPrice.createInfo(rentPrice);
			} catch (Exception ex2) {
				// On failure the row returns 1 after reporting. No history is written because
				// createPriceUpdateHistory is never reached.
				this.msg = res.getString("Error_updating_price") + " " + rentPrice.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				this.showMessage(this.proxyPL, logProcessing, this.msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + this.logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), this.msg + msgAdd, false, true);
				return (1);
			}
			// Show in the messages panel that a new price was added.
			showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition()
					.getCode(), rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
					oldPrice, newPrice, currencyDecimals, 0);
			// Add the new price to the price update history.
			createPriceUpdateHistory(logProcessing, rentPrice.getGeneralPriceList(), null, rentPrice.getProduct(), rentPrice.getSizeDefinition(),
					rentPrice.getFinishingMethod(), null, null, null, oldPrice, newPrice);
			// New price added.
			return (2);
		}
		// Show in the message bar that this update was not processed.
		showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(), rentPrice.getSizeDefinition().getCode(),
				rentPrice.getFinishingMethod().getID(), rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), 0, 0, currencyDecimals,
				3);
		// No price added.
		return (1);
	}
	
	/**
	 * Allows for general sales price update. Receives as parameters the log file writer and the general sales price to update.
	 * 
	 * @param logProcessing object that writes messages showed in the server log file.
	 * @param genericPrice
	 *            the general sales price to update.
	 * @return 2 if a new price was added, 1 otherwise.
	 * @throws Exception thrown if found an error in the update
	 */
	private int updatePricesGeneralSales(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		double oldPrice, newPrice;
		Date dbStartDate;
		int compareResultDates, returnCode;
		
		// General sales update. It follows the same steps as the rent update, with finishing
		// method 0 in every lookup and a log layout without a finishing method column.
		GeneralSalesPrice salesPrice = (GeneralSalesPrice) genericPrice;
		// The product is not defined.
		if (salesPrice != null && (salesPrice.getProduct() == null || salesPrice.getProduct().getID() == 0))
			return (1);
		
		// Check if a price has been added after the validity start date.
		returnCode = pdPrices.getLastPriceForUpdateGPL(salesPrice.getGeneralPriceList().getID(), salesPrice.getProduct().getID(), salesPrice
				.getSizeDefinition().getID(), 0L, false, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		// Only a found, nonzero price enters the update. Everything else falls through to the
		// reason 3 line at the end.
		if (returnCode != 1 && salesPrice.getPrice() != 0) {
			newPrice = 0;
			oldPrice = salesPrice.getPrice();
			dbStartDate = salesPrice.getStartDate();
			// The comparison date is the undo date in undo mode and startDate otherwise. This
			// makes skipProduct protect newer prices in a normal run, but only prices strictly
			// after the undone one in undo mode.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If the skipProduct check box is selected and if the price
			// found has a starting date to equal or newest than the
			// validity start date in the parameters.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
				// Show an exception in the update message because price was not updated.
				showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
						.getCode(), oldPrice, newPrice, currencyDecimals, 4);
				// do not add a new price because the flag was selected in
				// the initialization of the process.
				return (1);
			}
			// If old price exists with the same start date, nothing occurs.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0) {
				// Find the adjacent previous price.
				returnCode = pdPrices.getLastPriceForUpdateGPL(salesPrice.getGeneralPriceList().getID(), salesPrice.getProduct().getID(), salesPrice
						.getSizeDefinition().getID(), 0L, true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
				if (returnCode == 1) {
					oldPrice = salesPrice.getPrice();
					// Show an exception in the update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
							.getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				// After the re-lookup the start date is read again so the equality test below
				// checks the previous price, not the later one.
				dbStartDate = salesPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// Show an exception in the update message because price was not updated because the price is equal.
				showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
						.getCode(), oldPrice, newPrice, currencyDecimals, 2);
				return (1);
			}
			oldPrice = salesPrice.getPrice();
			// The calculation of the new price.
			if (undoPriceUpdateDate == null)
				// A price update.
				newPrice = computeNewPrice(logProcessing, salesPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else { // undoPriceUpdateDate != null
				// A price undo update.
				// in this case the correct hierarchically price that will be the new price is the previous
				// price in time to the undo date, the undo date has to be hierarchically compared as a
				// normal new price
				// Discover the correct price for this product.
				returnCode = pdPrices.getLastPriceForUpdateGPL(salesPrice.getGeneralPriceList().getID(), salesPrice.getProduct().getID(), salesPrice
						.getSizeDefinition().getID(), 0L, true, salesPrice, priceType, priceUpdateListType, applyCurrency, currencyID,
						this.undoPriceUpdateDateMinusOne);
				if (returnCode == 1) {
					oldPrice = salesPrice.getPrice();
					// Show an exception in the undo update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
							.getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				// The previous price found becomes the new price.
				getCurrencyForNewPrice(logProcessing, salesPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = salesPrice.getPrice();
			}
			try {
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);
				// Sales prices are stored through pdGeneralSalesPrice, and the history row has no
				// finishing method.
				pdGeneralSalesPrice.createInfo(salesPrice);
			} catch (Exception ex2) {
				this.msg = res.getString("Error_updating_price") + " " + salesPrice.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				this.showMessage(this.proxyPL, logProcessing, this.msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + this.logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), this.msg + msgAdd, false, true);
				return (1);
			}
			// Show in the messages panel that a new price was added.
			showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(), salesPrice.getSizeDefinition()
					.getCode(), oldPrice, newPrice, currencyDecimals, 0);
			// Add the new price to the price update history.
			createPriceUpdateHistory(logProcessing, salesPrice.getGeneralPriceList(), null, salesPrice.getProduct(), salesPrice.getSizeDefinition(),
					null, null, null, null, oldPrice, newPrice);
			// New price added.
			return (2);
		}
		// Show in the message bar that this update was not processed.
		showProduct(proxyPL, logProcessing, salesPrice.getProduct(), salesPrice.getSizeDefinition().getID(),
				salesPrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
		// No price added.
		return (1);
	}
	
	/**
	 * Allows for general insurance price update. Receives as parameters the log file writer and the general insurance price to update.
	 * 
	 * @param logProcessing object that writes messages showed in the server log file.
	 * @param genericPrice
	 *            the general insurance price to update.
	 * @return 2 if a new price was added, 1 otherwise.
	 * @throws Exception thrown if found an error in the update
	 */
	private int updatePricesGeneralInsurance(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		double oldPrice, newPrice;
		Date dbStartDate;
		int compareResultDates, returnCode;
		
		// General insurance update, used for types 18, 19, 26 and 27. It follows the rent steps,
		// with the finishing method kept in the lookups and log lines.
		GeneralInsurancePrice insurancePrice = (GeneralInsurancePrice) genericPrice;
		// The product is not defined.
		if (insurancePrice != null && (insurancePrice.getProduct() == null || insurancePrice.getProduct().getID() == 0))
			return (1);
		
		// Check if a price has been added after the validity start date.
		returnCode = pdPrices.getLastPriceForUpdateGPL(insurancePrice.getGeneralPriceList().getID(), insurancePrice.getProduct().getID(), insurancePrice
				.getSizeDefinition().getID(), insurancePrice.getFinishingMethod().getID(), false, insurancePrice, priceType, priceUpdateListType,
				applyCurrency, currencyID, startDate);
		if (returnCode != 1 && insurancePrice.getPrice() != 0) {
			newPrice = 0;
			oldPrice = insurancePrice.getPrice();
			dbStartDate = insurancePrice.getStartDate();
			// The same date rule as the other kinds: the undo date in undo mode, startDate
			// otherwise.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			// If the skipProduct check box is selected and if the price
			// found has a starting date to equal or newest than the
			// validity start date in the parameters.
			if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0)) {
				// Show an exception in the update message because price was not updated.
				showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
						.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
						oldPrice, newPrice, currencyDecimals, 4);
				// do not add a new price because the flag was selected in
				// the initialization of the process.
				return (1);
			}
			// If old price exists with the same start date, nothing occurs.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0) {
				// Find the adjacent previous price.
				returnCode = pdPrices.getLastPriceForUpdateGPL(insurancePrice.getGeneralPriceList().getID(), insurancePrice.getProduct().getID(),
						insurancePrice.getSizeDefinition().getID(), insurancePrice.getFinishingMethod().getID(), true, insurancePrice, priceType,
						priceUpdateListType, applyCurrency, currencyID, startDate);
				if (returnCode == 1) {
					oldPrice = insurancePrice.getPrice();
					// Show an exception in the update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
							.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				dbStartDate = insurancePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// Show an exception in the update message because price was not updated because the price is equal.
				showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
						.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
						oldPrice, newPrice, currencyDecimals, 2);
				return (1);
			}
			oldPrice = insurancePrice.getPrice();
			// The calculation of the new price.
			if (undoPriceUpdateDate == null)
				// A price update.
				newPrice = computeNewPrice(logProcessing, insurancePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			else { // undoPriceUpdateDate != null
				// A price undo update.
				// in this case the correct hierarchically price that will be the new price is the previous
				// price in time to the undo date, the undo date has to be hierarchically compared as a
				// normal new price
				// Discover the correct price for this product.
				returnCode = pdPrices.getLastPriceForUpdateGPL(insurancePrice.getGeneralPriceList().getID(), insurancePrice.getProduct().getID(),
						insurancePrice.getSizeDefinition().getID(), insurancePrice.getFinishingMethod().getID(), true, insurancePrice, priceType,
						priceUpdateListType, applyCurrency, currencyID, this.undoPriceUpdateDateMinusOne);
				if (returnCode == 1) {
					oldPrice = insurancePrice.getPrice();
					// Show an exception in the undo update message because price was not updated because the previous price of this price starting date does not exist.
					showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
							.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return (1);
				}
				// The previous price found becomes the new price.
				getCurrencyForNewPrice(logProcessing, insurancePrice.getGeneralPriceList().getCurrency().getID());
				// In undo mode the price found for the day before the undo date is copied as it
				// is, without rounding.
				newPrice = insurancePrice.getPrice();
			}
			try {
				insurancePrice.setStartDate(startDate);
				insurancePrice.setPrice(newPrice);
				// Insurance prices are stored through pdGeneralInsurancePrice, and the history row
				// keeps the finishing method.
				pdGeneralInsurancePrice.createInfo(insurancePrice);
			} catch (Exception ex2) {
				this.msg = res.getString("Error_updating_price") + " " + insurancePrice.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				this.showMessage(this.proxyPL, logProcessing, this.msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + this.logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), this.msg + msgAdd, false, true);
				return (1);
			}
			// Show in the messages panel that a new price was added.
			showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
					.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
					oldPrice, newPrice, currencyDecimals, 0);
			// Add the new price to the price update history.
			createPriceUpdateHistory(logProcessing, insurancePrice.getGeneralPriceList(), null, insurancePrice.getProduct(), insurancePrice
					.getSizeDefinition(), insurancePrice.getFinishingMethod(), null, null, null, oldPrice, newPrice);
			// New price added.
			return (2);
		}
		// Show in the message bar that this update was not processed.
		showProduct(proxyPL, logProcessing, insurancePrice.getProduct(), insurancePrice.getSizeDefinition().getID(), insurancePrice
				.getSizeDefinition().getCode(), insurancePrice.getFinishingMethod().getID(), insurancePrice.getFinishingMethod().getCode(),
				0, 0, currencyDecimals, 3);
		// No price added.
		return (1);
	}
	
	/**
	 * General budget protection update for type 28. The lookup passes -1 as finishing method and
	 * adds the price component, so each component row is checked on its own. There is no
	 * missing-product guard, and the log lines show an empty finishing method code with ID -1.
	 */
	private int updateGeneralPricesBudgetProtection( ScheduledProcessLogFile logProcessing,GenericPrice genericPrice ) throws Exception {
		GeneralBgProtectionPrice generalBgProtectionPrice = (GeneralBgProtectionPrice)genericPrice;
		int returnCode = pdPrices.getLastPriceForUpdateGPL( 
				generalBgProtectionPrice.getGeneralPriceList().getID(), 
				generalBgProtectionPrice.getProduct().getID(),
				generalBgProtectionPrice.getSizeDefinition().getID(), -1,false,
				generalBgProtectionPrice,priceType, priceUpdateListType, applyCurrency, currencyID, startDate,
				generalBgProtectionPrice.getPriceComponent() ) ;
		// Only a found, nonzero price goes on. Both a failed lookup and a zero price end in reason
		// 3 after the nested blocks.
		if ( returnCode != 1 ) {
			//if price is 0, skip it
			if ( generalBgProtectionPrice.getPrice()  != 0 ) {
				double newPrice = 0;
				double oldPrice = generalBgProtectionPrice.getPrice() ;
				Date dbStartDate = generalBgProtectionPrice.getStartDate() ;
				int compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate ) ;
				// Same skip rule as the other kinds, written with explicit brackets around the
				// normal-run condition.
				if ( skipProduct && (( compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0) ) {
					showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 4 );
					return 1 ;
				}
				else {
					compareResultDates =  ABSDateUtils.compareSQLDates(dbStartDate, startDate ); ;
					if ( compareResultDates > 0 ) {
						// The re-lookup keeps the same price component, so the previous price
						// belongs to the same component.
						returnCode = pdPrices.getLastPriceForUpdateGPL( generalBgProtectionPrice.getGeneralPriceList().getID(), 
								generalBgProtectionPrice.getProduct().getID(),
								generalBgProtectionPrice.getSizeDefinition().getID(), -1,true,
								generalBgProtectionPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate,
								generalBgProtectionPrice.getPriceComponent() ) ;
						if ( returnCode == 1 ) {
							oldPrice = generalBgProtectionPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						dbStartDate = generalBgProtectionPrice.getStartDate() ;
						compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ); ;
					}
					if ( compareResultDates == 0 ) {
						showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 2 );
						return 1 ;	
					}
					
					oldPrice = generalBgProtectionPrice.getPrice() ;
					if (undoPriceUpdateDate == null) {
						newPrice = computeNewPrice(logProcessing, generalBgProtectionPrice.getGeneralPriceList().getCurrency().getID(), oldPrice) ;
					}
					else {	
						returnCode = pdPrices.getLastPriceForUpdateGPL( generalBgProtectionPrice.getGeneralPriceList().getID(), 
								generalBgProtectionPrice.getProduct().getID(),
								generalBgProtectionPrice.getSizeDefinition().getID(), -1,true,
								generalBgProtectionPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne,
								generalBgProtectionPrice.getPriceComponent() ) ;
						if ( returnCode == 1 ) {
							oldPrice = generalBgProtectionPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						getCurrencyForNewPrice(logProcessing, generalBgProtectionPrice.getGeneralPriceList().getCurrency().getID() ) ;
						newPrice = generalBgProtectionPrice.getPrice();
					}
					try{						
						generalBgProtectionPrice.setStartDate(startDate);
						generalBgProtectionPrice.setPrice(newPrice);
						// Stored through pdGeneralBgProtectionPrice. The history row does not
						// record the component.
						pdGeneralBgProtectionPrice.createInfo(generalBgProtectionPrice) ;	
					}
					catch( Exception ex ) {
						msg = res.getString("Error_updating_price") + " " +generalBgProtectionPrice.getProduct().getCode() + " .";
						String msgAdd = res.getString("See_server_error_log_");
						showMessage(proxyPL, logProcessing, msg + msgAdd, true) ;
						msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
						ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd,false, true) ;
						return 1 ;
					}
					showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", oldPrice, newPrice, currencyDecimals, 0 );
					createPriceUpdateHistory(logProcessing, generalBgProtectionPrice.getGeneralPriceList(), null, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition(), null, null, null, null, oldPrice, newPrice );
					return 2 ;
				}
			}
		}
		showProduct( proxyPL, logProcessing, generalBgProtectionPrice.getProduct(), generalBgProtectionPrice.getSizeDefinition().getID(), generalBgProtectionPrice.getSizeDefinition().getCode(), -1,"", 0, 0, currencyDecimals, 3 );
		return 1 ; 
	}
	
	/**
	 * General replacement update. It passes finishing method 0 in every lookup and uses the log
	 * layout without a finishing method.
	 */
	private int updatePricesGeneralReplacement( ScheduledProcessLogFile logProcessing,GenericPrice genericPrice ) throws Exception {
		GeneralReplacementPrice replacePrice = (GeneralReplacementPrice) genericPrice ;
		if ( replacePrice != null && ( replacePrice.getProduct() == null || replacePrice.getProduct().getID() == 0 ) )
			return 1 ;
		int returnCode = pdPrices.getLastPriceForUpdateGPL( replacePrice.getGeneralPriceList().getID(),
				replacePrice.getProduct().getID(),
				replacePrice.getSizeDefinition().getID(), 0,false,
				replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate ) ;
		// A not-found result or a zero price falls through to the reason 3 line at the end of the
		// method.
		if ( returnCode != 1 ) {
			//if price is 0, skip it
			if (replacePrice.getPrice() != 0) {
				double newPrice = 0;
				double oldPrice = replacePrice.getPrice();
				Date dbStartDate = replacePrice.getStartDate() ;
				int compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate  ) ;

				if ( skipProduct && (( compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0) ) {
					showProduct(proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4);
					return 1;
				}
				else {
					// The second comparison always uses startDate, because the new row is placed
					// at startDate in both normal and undo runs.
					compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ) ;
					if ( compareResultDates > 0 ) {
						returnCode = pdPrices.getLastPriceForUpdateGPL( replacePrice.getGeneralPriceList().getID(),
								replacePrice.getProduct().getID(),
								replacePrice.getSizeDefinition().getID(), 0,true,
								replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate ) ;
						if ( returnCode == 1 ) {
							oldPrice = replacePrice.getPrice(); 
							showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						dbStartDate = replacePrice.getStartDate() ;
						compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ) ;
					}
					if ( compareResultDates == 0 ) {
						showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 );
						return 1 ;	
					}
					
					oldPrice = replacePrice.getPrice() ;
					if (undoPriceUpdateDate == null) {
						// Normal run: the new price comes from the price valid just before
						// startDate, rounded to the currency's decimals.
						newPrice = computeNewPrice(logProcessing, replacePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
					}
					else {	
						returnCode = pdPrices.getLastPriceForUpdateGPL( replacePrice.getGeneralPriceList().getID(), 
								replacePrice.getProduct().getID(),
								replacePrice.getSizeDefinition().getID(), 0,true,
								replacePrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne) ;
										
						if ( returnCode == 1 ) {
							oldPrice = replacePrice.getPrice(); 
							showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						getCurrencyForNewPrice( logProcessing, replacePrice.getGeneralPriceList().getCurrency().getID() ) ;
						newPrice = replacePrice.getPrice();
					}
					try{
						replacePrice.setStartDate(startDate) ;
						replacePrice.setPrice(newPrice) ;
						// Stored through pdGeneralReplacementPrice. The history row carries
						// product and size only.
						pdGeneralReplacementPrice.createInfo( replacePrice ) ;
					}
					catch( Exception ex ) {				
						msg = res.getString("Error_updating_price") + " " +replacePrice.getProduct().getCode() + " .";
						String msgAdd = res.getString("See_server_error_log_");
						showMessage(proxyPL, logProcessing, msg + msgAdd, true) ;
						msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
						ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd,false, true) ;
						return 1 ;
					}
					showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(),  oldPrice, newPrice, currencyDecimals, 0 );
					createPriceUpdateHistory(logProcessing, replacePrice.getGeneralPriceList(), null, replacePrice.getProduct(), replacePrice.getSizeDefinition(), null, null, null, null, oldPrice, newPrice );
					return 2;
				}
			}
		}
		showProduct( proxyPL, logProcessing, replacePrice.getProduct(), replacePrice.getSizeDefinition().getID(), replacePrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3 );
		return 1;
	}
	
	/**
	 * General emblem update keyed by product and size, with finishing method 0. Its error message
	 * uses its own Error_updating_price1 key.
	 */
	private int updatePricesGeneralEmblem( ScheduledProcessLogFile logProcessing,GenericPrice genericPrice ) throws Exception {
		GeneralEmblemPrice emblemPrice = (GeneralEmblemPrice) genericPrice;		
		if ( emblemPrice != null && ( emblemPrice.getProduct() == null || emblemPrice.getProduct().getID() == 0 ) )
			return 1;
		int returnCode = pdPrices.getLastPriceForUpdateGPL( emblemPrice.getGeneralPriceList().getID(),
				emblemPrice.getProduct().getID(),
				emblemPrice.getSizeDefinition().getID(), 0,false,
				emblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
		if ( returnCode != 1 ) {
			//if price is 0, skip it
			if (emblemPrice.getPrice() != 0) {
				double newPrice = 0;
				double oldPrice = emblemPrice.getPrice();
				Date dbStartDate = emblemPrice.getStartDate() ;
				
				// Skip rule as in the other kinds. With undo set, a price starting exactly on the
				// undo date is not skipped.
				int compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate ) ;
				if ( skipProduct && (( compareResultDates >= 0 && undoPriceUpdateDate == null ) || compareResultDates > 0) ) {
					showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4 );	
					return 1 ;
				}
				else {
					compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate) ;
					if ( compareResultDates > 0 ) {
						returnCode = pdPrices.getLastPriceForUpdateGPL( emblemPrice.getGeneralPriceList().getID(),
								emblemPrice.getProduct().getID(),
								emblemPrice.getSizeDefinition().getID(), 0,true,
								emblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate) ;
						if ( returnCode == 1 ) {
							oldPrice = emblemPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						dbStartDate = emblemPrice.getStartDate() ;
						compareResultDates = ABSDateUtils.compareSQLDates( dbStartDate, startDate ) ;
					}
					if ( compareResultDates == 0 ) {
						showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2 );
						return 1 ;	
					}
					
					oldPrice = emblemPrice.getPrice() ;
					if (undoPriceUpdateDate == null) {
						// The currency of the general price list decides the rounding of the new
						// emblem price.
						newPrice = computeNewPrice(logProcessing, emblemPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
					}
					else {	
						returnCode = pdPrices.getLastPriceForUpdateGPL( emblemPrice.getGeneralPriceList().getID(), 
								emblemPrice.getProduct().getID(),
								emblemPrice.getSizeDefinition().getID(), 0,true,
								emblemPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne) ;
						if ( returnCode == 1 ) {
							oldPrice = emblemPrice.getPrice(); 
							showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1 );
							return 1 ;			
						}
						getCurrencyForNewPrice(logProcessing, emblemPrice.getGeneralPriceList().getCurrency().getID() ) ;
						newPrice = emblemPrice.getPrice();
					}
					try{
						emblemPrice.setStartDate(startDate) ;
						emblemPrice.setPrice(newPrice) ;
						// Stored through pdGeneralEmblemPrice. On failure the emblem's product
						// code goes into the message.
						pdGeneralEmblemPrice.createInfo( emblemPrice ) ;
					}
					catch( Exception ex ) {				
						msg = res.getString("Error_updating_price1") + " " +emblemPrice.getProduct().getCode() + " .";
						String msgAdd = res.getString("See_server_error_log_");
						showMessage(proxyPL, logProcessing, msg + msgAdd, true) ;
						msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
						ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd,false, true) ;
						return 1 ;
					}
					showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0 );
					createPriceUpdateHistory(logProcessing, emblemPrice.getGeneralPriceList(), null, emblemPrice.getProduct(), emblemPrice.getSizeDefinition(), null, null, null, null, oldPrice, newPrice );
					return 2;
				}
			}
		}
		showProduct( proxyPL, logProcessing, emblemPrice.getProduct(), emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3 );
		return 1;
	}

   // Return codes: 1 = not updated, 2 = updated.
   // Display reasons: 0 = updated, 1 = no later price, 2 = already exists, 3 = no price, 4 = skipped.
   private int updatePricesGeneralRepair(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception
   {
      //a price without a repair type cannot be updated
      GeneralRepairPrice repairPrice = (GeneralRepairPrice)genericPrice;
      // A repair price is keyed by its repair type, so a missing or zero-ID type returns 1
      // silently.
      if ((repairPrice != null) && //if repair price not null
            (repairPrice.getRepairType() == null || repairPrice.getRepairType().getID() == 0))
         return 1;

      //get the price with the requested properties
      int returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, false, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, startDate);
      // The repair type ID goes in the product position, with size and finishing method 0. Unlike
      // the product kinds, a zero fixed price does not mean reason 3 here.
      if (returnCode == 1)
      {
         showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), 0.0, 0.0, 0.0, 0.0, currencyDecimals, 3);
         return 1;
      }

      // Both parts start at 0 for the new values. A part that is not selected keeps the value
      // loaded by the lookups when the row is stored.
      double newPrice = 0.0;
      double newPricePerMinute = 0.0;
      double oldPrice = repairPrice.getPrice();
      double oldPricePerMinute = repairPrice.getPricePerMinute();

      //check the start date of the last price
      Date dbStartDate = repairPrice.getStartDate();
      // The date compared is the undo date in undo mode and startDate otherwise, the same rule as
      // the product kinds.
      int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

      if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
      {
         showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 4);
         return 1;
      }

      //if the db start date greater than the requested - find a price(later) with date exactly as requested
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      if (compareResultDates > 0)
      {
         // Loads the adjacent previous price for the repair type. Both parts of the loaded row are
         // replaced by it.
         returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, true, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, startDate);
         if (returnCode == 1)
         {
            showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
            return 1;
         }
         //reload the date
         dbStartDate = repairPrice.getStartDate();
         compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      }

      //is the requested price for the requested date exists - show it and prepare for the next one
      if (compareResultDates == 0)
      {
         showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 2);
         return 1;
      }

      // Each selected part is computed on its own, with percentage and fixed amount applied to
      // each separately. For example, 20.00 and 0.50 per minute at 10 percent with 2 decimals give
      // 22.00 and 0.55.
      try
      {
         //compute and set the price
         if (updateFixedRepairPrice)
         {
            oldPrice = repairPrice.getPrice();
            if (undoPriceUpdateDate == null) //if there is no need to undo price update => compute and set price
               newPrice = computeNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
            else //if there is undo price update => get price
            {
               // For undo, each selected part repeats the lookup of the day before the undo date,
               // so selecting both parts runs the same lookup twice.
               returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, true, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
               if (returnCode == 1)
               {
                  showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
                  return 1;
               }
               getCurrencyForNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID());
               newPrice = repairPrice.getPrice();//set the new price
            }
         }
         if (updatePerMinutePrice)
         {
            oldPricePerMinute = repairPrice.getPricePerMinute();
            if (undoPriceUpdateDate == null) //if there is no need to undo price update => compute and set price
               newPricePerMinute = computeNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID(), oldPricePerMinute);
            else //if there is undo price update => get price
            {
               returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, true, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
               if (returnCode == 1)
               {
                  showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
                  return 1;
               }
               getCurrencyForNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID());
               newPricePerMinute = repairPrice.getPricePerMinute();//set the new price
            }
         }

         //saving the repair type with the new price to the db
         repairPrice.setStartDate(startDate);
         // Only the selected parts are overwritten. The unselected part keeps the value that the
         // last lookup loaded into repairPrice.
         if (updateFixedRepairPrice)
            repairPrice.setPrice(newPrice);
         if (updatePerMinutePrice)
            repairPrice.setPricePerMinute(newPricePerMinute);
         // The history row records only the fixed price pair, keyed by repair type.
         pdGeneralRepairPrice.createInfo(repairPrice);
      }
      catch (Exception ex2)
      {
         // Repair failures use the Error_updating_price2 key with the repair type code.
         msg = res.getString("Error_updating_price2") + " " + repairPrice.getRepairType().getCode() + " .";
         String msgAdd;
         msgAdd = res.getString("See_server_error_log_");
         showMessage(proxyPL, logProcessing, msg + msgAdd, true);
         msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
         ExceptionHandlerServer.handle(
               ex2,
               session.getSysUserProfile().getName(),
               msg + msgAdd, false, true);

         return 1;
      }

      showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 0);

      createPriceUpdateHistory(logProcessing, repairPrice.getGeneralPriceList(), null, null, null, null, null, null, repairPrice.getRepairType(), oldPrice, newPrice);

      return 2;
   }

   private int updatePricesGeneralWeighing(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception
   {
      // General weighing update for types 5 and 6, keyed by weighing category.
      GeneralWeightPrice foundWeightPrice = (GeneralWeightPrice)genericPrice;
      if ((foundWeightPrice != null) &&
            (foundWeightPrice.getWeighingCategory() == null || foundWeightPrice.getWeighingCategory().getID() == 0))
         return 1;

      // A fresh list object carrying only the ID, plus a per-customer category wrapper, is what
      // findGeneralWeightPriceDiscount expects. The invoice method is 2 for type 5 and 3 for type
      // 6.
      GeneralPriceList priceDiscountList = new GeneralPriceList(foundWeightPrice.getGeneralPriceList().getID());

      WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer();
      weighCategPerCust.setWeighingCategory(foundWeightPrice.getWeighingCategory());
      weighCategPerCust.setInvoiceMethod((priceUpdateListType == 5 ? 2 : 3));
      // The flags (true, false) ask for the current price at startDate, and (true, true) further
      // down for the price before it.
      GeneralWeightPrice weightPrice = (GeneralWeightPrice)
            pdPrices.findGeneralWeightPriceDiscount(priceDiscountList,
                  weighCategPerCust, startDate, true, false);
      // A missing or zero weighing price ends in reason 3, with zero prices shown.
      if ((weightPrice == null) || (weightPrice.getPrice() == 0))
      {
         showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), 0.0, 0.0, currencyDecimals, 3);
         return 1;
      }

      double newPrice = 0.0;
      double oldPrice = weightPrice.getPrice();
      Date dbStartDate = weightPrice.getStartDate();

      // The same date rule as the other kinds: the undo date in undo mode, otherwise startDate.
      int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

      if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
      {
         showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);
         return 1;
      }
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      if (compareResultDates > 0)
      {
         // The prior lookup replaces weightPrice, and that object becomes the inserted row.
         weightPrice = (GeneralWeightPrice)
               pdPrices.findGeneralWeightPriceDiscount(
                     priceDiscountList, weighCategPerCust, startDate, true, true);
         if (weightPrice == null)
         {
            showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
            return 1;
         }
         dbStartDate = weightPrice.getStartDate();
         compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      }
      if (compareResultDates == 0)
      {
         showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);
         return 1;
      }

      try
      {
         oldPrice = weightPrice.getPrice();
         if (undoPriceUpdateDate == null) //if there is no need to undo price update => compute and set price
            newPrice = computeNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
         else //if there is undo price update => get price
         {
            weightPrice = (GeneralWeightPrice)
               pdPrices.findGeneralWeightPriceDiscount(
                     priceDiscountList, weighCategPerCust, undoPriceUpdateDateMinusOne, true, true);
            if (weightPrice == null)
            {
               showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
               return 1;
            }
            getCurrencyForNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID());
            // Undo copies the weight price valid on the day before the undo date.
            newPrice = weightPrice.getPrice();//set the new price
         }
         weightPrice.setStartDate(startDate);
         weightPrice.setPrice(newPrice);
         // Stored through pdGeneralWeightPrice. History is keyed by weighing category.
         pdGeneralWeightPrice.createInfo(weightPrice);
      }
      catch (Exception ex2)
      {
         msg = res.getString("Error_updating_price3") + " " + foundWeightPrice.getWeighingCategory().getCode() + " .";

         String msgAdd;
         msgAdd = res.getString("See_server_error_log_");
         showMessage(proxyPL, logProcessing, msg + msgAdd, true);
         msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
         ExceptionHandlerServer.handle(
               ex2,
               session.getSysUserProfile().getName(),
               msg + msgAdd, false, true);

         return 1;
      }

      showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);

      createPriceUpdateHistory(logProcessing, foundWeightPrice.getGeneralPriceList(), null, null, null, null, null, foundWeightPrice.getWeighingCategory(), null, oldPrice, newPrice);

      return 2;
   }

   private int updatePricesGeneralSpecialCharge(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception
   {
      // General special charge update for type 20, keyed by special charge.
      GeneralSpecialChargePrice foundSpecialChargePrice = (GeneralSpecialChargePrice)genericPrice;
      if ((foundSpecialChargePrice != null) &&
            (foundSpecialChargePrice.getSpecialCharge() == null || foundSpecialChargePrice.getSpecialCharge().getID() == 0))
         return 1;

      GeneralPriceList priceList = new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());

      SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();

      // Looks up the special charge price of the list at startDate. A missing or zero price ends
      // in reason 3.
      GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(priceList, specialCharge, startDate);
      if ((specialChargePrice == null) || (specialChargePrice.getPrice() == 0))
      {
         showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), 0.0, 0.0, currencyDecimals, 3);
         return 1;
      }

      double newPrice = 0.0;
      double oldPrice = specialChargePrice.getPrice();
      Date dbStartDate = specialChargePrice.getStartDate();

      // The same date rule as the other kinds: the undo date in undo mode, otherwise startDate.
      int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

      if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
      {
         showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 4);
         return 1;
      }
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      if (compareResultDates > 0)
      {
         // The previous-price search repeats the startDate lookup with the same arguments. The
         // result is then compared with startDate again, and a null result gives reason 1.
         specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(priceList, specialCharge, startDate);
         if (specialChargePrice == null)
         {
            showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
            return 1;
         }
         dbStartDate = specialChargePrice.getStartDate();
         compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      }
      if (compareResultDates == 0)
      {
         showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 2);
         return 1;
      }

      try
      {
         oldPrice = specialChargePrice.getPrice();

         if (undoPriceUpdateDate == null)//if there is no need to undo price update => compute and set price
            newPrice = computeNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
         else//if there is undo price update => get price
         {
            // Undo looks up the price at the day before the undo date and copies it unchanged.
            specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(priceList, specialCharge, undoPriceUpdateDateMinusOne);
            if (specialChargePrice == null)
            {
               showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
               return 1;
            }
            getCurrencyForNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
            newPrice = specialChargePrice.getPrice();//set the new price
         }

         specialChargePrice.setStartDate(startDate);
         specialChargePrice.setPrice(newPrice);

         // Stored through pdGeneralSpecialChargePrice. History is keyed by special charge.
         pdGeneralSpecialChargePrice.createInfo(specialChargePrice);
      }
      catch (Exception ex2)
      {
         msg = res.getString("Error_updating_price3") + " " + foundSpecialChargePrice.getSpecialCharge().getCode() + " .";

         String msgAdd;
         msgAdd = res.getString("See_server_error_log_");
         showMessage(proxyPL, logProcessing, msg + msgAdd, true);
         msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
         ExceptionHandlerServer.handle(
               ex2,
               session.getSysUserProfile().getName(),
               msg + msgAdd, false, true);

         return 1;
      }

      showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 0);

      createPriceUpdateHistory(logProcessing, foundSpecialChargePrice.getGeneralPriceList(), null, null, null, null, foundSpecialChargePrice.getSpecialCharge(), null, null, oldPrice, newPrice);

      return 2;
   }
    
    
	/**
	 * Customer price list run. It fetches the matching customers, then for each customer the price
	 * rows of the chosen type, and updates each row. fromPriceUpdatePerChainDlg adds a
	 * per-customer price index filter used only by chain runs.
	 */
	private void updatePricesPLPC(boolean fromPriceUpdatePerChainDlg) throws Exception
	{
		int returnCode = 0;
		// Read from the plant of the current business unit.
		boolean isWearerInvPrice = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");

		// if price update list type is Wearer inventory, but WearerInventory price
		// setting is off, price update cannot be performed. Show a message and exit method
		if (priceUpdateListType == 12 && !isWearerInvPrice)
		{
			msg = res.getString("Price_not_updated_") + " " + res.getString("WEARERINVENTPRICE1");
			showMessage(proxyPL, logProcessing, msg, false);
			return;
		}

		// 91 and 92 are folded to 9 here as in updatePricePerChain, so the lookups and the
		// dispatch only see 9.
		if (priceUpdateListType == 91 || priceUpdateListType == 92) priceUpdateListType = 9;

		// The index code goes to the query only when not all codes are chosen and it is not empty.
		// In a single-type run the field is unset, so null is passed.
		ArrayList<Customer> alCustomers = pdPrices.getCustomersForPriceUpdate(businessUnitID, allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode, allChains, fromChainCode, toChainCode,
																				allCustomers, minCustomerNumber, maxCustomerNumber, applyCurrency, currencyID, startDate, updateMoreCustomerPriceListType, allPriceIndexCodes,
																				(!allPriceIndexCodes && !"".equals(priceIndexCode)) ? priceIndexCode : null, priceType);
		// A single-type run shows one unit per customer. A chain run already uses units for types,
		// so customers become subunits.
		if (!updateMoreCustomerPriceListType)
			proxyPL.setNoOfUnitsBar(alCustomers == null ? 0 : alCustomers.size());
		else
			proxyPL.setNoOfSubunitsBar(alCustomers == null ? 0 : alCustomers.size());

		// A null customer list is treated as empty, after the bar was given 0.
		if (alCustomers == null) alCustomers = new ArrayList<Customer>();
		Iterator<Customer> itCustomers = alCustomers.listIterator();
		long customerID = -1L;
		
		while (itCustomers.hasNext())
		{
			Customer customer = itCustomers.next();
			
			if (!updateMoreCustomerPriceListType)
				proxyPL.incrementBar();
			else
				proxyPL.incrementSubUnitsBar();
			if (!updateMoreCustomerPriceListType)
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			// Skip this customer if it has an anniversary price
			if (excludeAniversary && pdPDContractsPerCustomer.hasAniversaryPrice(customer.getID(), startDate))
			{
				// Anniversary customers are reported and skipped before any row lookup.
				msg = res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName() + " " + res.getString("skipped_because_this");
				showMessage(proxyPL, logProcessing, msg, false);
				continue;
			}
			// returnCode is reset per customer, not per row, so a row that ends without assigning
			// it carries the previous row's value into the counter check.
			returnCode = 1; // customer not affected	
			// In a single-type run every remaining customer is processed. In a chain run, only
			// percentage or undo runs are processed, and only customers with no lost date or with
			// startDate later than the lost date.
			if (!updateMoreCustomerPriceListType
				|| (applyPercentage || undoPriceUpdateDate != null)
					&& (customer.getLostDate() == null || ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) > 0))

				{
					ArrayList<?> al = pdPrices.getProductsForPriceUpdatePLPC(customer.getID(), priceType, priceUpdateListType, allProductGroups, allProducts, allSizes, allFinishingMethods,
																	allWeighingCategories, allRepairTypes, allSpecialCharges, allWearerFunction, fromProductGroupCode,
																	toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode,
																	toFinishingMethodCode, fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges,
																	fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode, fromSpecialChargeCode, toSpecialChargeCode,
																	fromWearerFunctionCode, toWearerFunctionCode, startDate, includeInactive, undoPriceUpdateDate, 
																	allBudgetProtectionComponents, fromBudgetProtectionComponent, toBudgetProtectionComponent);
					if (!updateMoreCustomerPriceListType) proxyPL.setNoOfSubunitsBar(al.size());
					// An empty result prints a reason that depends on the type: wearer not active
					// for 11, wearer item for 12, otherwise a contract reason that depends on
					// includeInactive. In chain runs the message is suppressed.
					if (al.isEmpty())
					{
						msg = res.getString("Price_not_updated_");
						if (priceUpdateListType == 11)
						{
							msg = msg + (" " + res.getString("Wearer_not_active_at"));
						}
						else if (priceUpdateListType == 12)
						{
							msg = msg + (" " + res.getString("Wearer_or_wearer"));
						}
						else if (!includeInactive)
						{
							msg = msg + (" " + res.getString("msgContract_finishes"));
						}
						else
						{
							msg = msg + (" " + res.getString("No_contract_found_for"));
						}
						if (!updateMoreCustomerPriceListType) showMessage(proxyPL, logProcessing, msg, false);
					}
					else
					{
						if (updateMoreCustomerPriceListType)
						{
							// In chain runs the type code and column header are printed before the
							// first customer that has rows. customerID stays -1 until then.
							if (customerID == -1L)
							{
								showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
								showMessage(proxyPL, logProcessing, msgProductTitle, false);
							}
							showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
						}
						Iterator<?> it = al.listIterator();
						while (it.hasNext())
						{
							// Looked up per row although it depends only on customer and price
							// type. It is empty when all codes are selected.
							String plcPriceIndexCode = "";
							if (!allPriceIndexCodes)
							{
								plcPriceIndexCode = pdPriceListPerCustomer.getPriceIndexCodeForCustomerAndPriceType(customer.getID(), priceType);
							}
							// Outside chain runs every row is updated. In chain runs a row is
							// updated only when all codes are selected or the customer's code
							// equals priceIndexCode. For example, code B against a selected A
							// skips the customer's rows.
							boolean shouldUpdateForThisPriceIndex = ( (allPriceIndexCodes || plcPriceIndexCode.equals(priceIndexCode)) && fromPriceUpdatePerChainDlg) || !fromPriceUpdatePerChainDlg;
							
							if (!updateMoreCustomerPriceListType)
								proxyPL.incrementSubUnitsBar();
							totalRecords++;							
							if (shouldUpdateForThisPriceIndex)
							{
							    if (canCommit)
							    {
							        try
							        {
							            // Each definitive row gets its own committed transaction
							            // through self(this). The update methods take the next
							            // element from it themselves, so each call has to consume
							            // exactly one element.
							            returnCode = self(this).updatePricesWitCommit(customer, returnCode, it);
							        }
							        catch (TransactionShouldNotBeCommittedException e)
							        {
							            // A rejected transaction reports its result code in the
							            // exception message, which is parsed back so the counter
							            // test sees 1.
							            returnCode = Integer.parseInt(e.getMessage());
							        }
							        catch (Exception e)
							        {
							            // Other failures are only logged, and returnCode keeps its
							            // previous value.
							            ExceptionHandlerServer.addToLog("Result of updatePricesPLPC: " + returnCode);	                    
							        }
							    }
							    else
							    {
							        // Test runs update in place through the same dispatcher.
							        returnCode = updatePrices(customer, returnCode, it);
							    }
							}
							else
							            it.next();
							// Counts rows that returned 2 on customer price lists.
							if (returnCode == 2)
								totalRecordsCSPLUpdated++;
						}
						customerID = customer.getID();
					}
				}
		}
		// Definitive chain runs keep every fetched customer, including skipped ones, for the
		// closing index code and lock date step.
		if (canCommit)
		    if (updateMoreCustomerPriceListType)
		        customerList.addAll(alCustomers);
	}
	
	/**
	 * Commits a customer row only when it returned 2. Otherwise it throws with the code as the
	 * message so that updatePricesPLPC can recover it.
	 */
	@AbsTransactional(doCommit = true, propagation=AbsPropagation.REQUIRES_NEW)
	public int updatePricesWitCommit(Customer customer, int returnCode, Iterator<?> it) throws Exception
	{
	    returnCode = updatePrices(customer, returnCode, it);
	    if (returnCode != 2)
	        throw new TransactionShouldNotBeCommittedException(String.valueOf(returnCode)); 
	    return returnCode;
	}
	
	/**
	 * Takes the next element from the row iterator, casts it to the row type of the current list
	 * type, attaches the customer where the row needs it, and calls the matching update method. A
	 * list type not handled here takes no element, so the caller's loop would see the same element
	 * again.
	 */
	public int updatePrices(Customer customer, int returnCode, Iterator<?> it) throws Exception
	{
	    ProductListPerCustomer productListPerCustomer = null;
	     
						// select product list type row
						// update products row with selected price update
	    switch (priceUpdateListType) {
	            case 1: //wash
	            case 13:
	            case 15:
	            case 24:
                // Wash rows are per-customer product lines. The customer is set on them because
                // the update reads its currency and chain from the line.
                productListPerCustomer =  (ProductListPerCustomer) it.next();
                productListPerCustomer.setCustomer(customer);
	            returnCode = updatePricesCustomerWash(logProcessing, productListPerCustomer);
	            break;
	            case 2:
	            case 3:
	            case 4:
	            case 14:
	            case 16:
	            case 17:
	            case 22:
	            case 23:
	            case 21:
	                // Rent rows carry their own product list line, which gets the customer.
	                CustomerRentPrice rentPrice = (CustomerRentPrice) it.next();
	                rentPrice.getProductListPerCustomer().setCustomer(customer);
	                returnCode = updatePricesCustomerRent(logProcessing, rentPrice);
	                break;
	           case 5:
	           case 6:
	               // Weight, repair, emblem, special charge and wearer function rows receive the
	               // customer as a separate argument instead.
	               returnCode = updatePricesCustomerWeight(logProcessing, (WeighingCategoryPerCustomer) it.next(), customer);
				   break;
	            case 7:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);
	                returnCode = updatePricesCustomerSales(logProcessing, productListPerCustomer);
	                break;
	            case 8:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);
	                returnCode = updatePricesCustomerReplacement(logProcessing, productListPerCustomer);
	                break;
	            case 9: //customer repair
	                returnCode = updatePricesCustomerRepair(logProcessing, (RepairType) it.next(), customer);
	                break;  
	            case 10: //customer emblem
	                EmblemTemplateLine emblem = (EmblemTemplateLine) it.next();
	                returnCode = updatePricesCustomerEmblem(logProcessing, emblem, customer);
	                break;  
	            case 11:
	                WearerEmployment we = (WearerEmployment) it.next();
	                // Wearer rows reach the customer through their wearer, from which the update
	                // reads the currency.
	                we.getWearer().setCustomer(customer);
	                returnCode = updatePricesWearerEmployment(logProcessing, we);
	                break;
	            case 12: //wearer inventory
	                WearerInventory wi = (WearerInventory) it.next(); 
	                wi.getWearerEmployment().getWearer().setCustomer(customer);	               
	                returnCode = updatePricesWearerInventory(logProcessing, wi);
	                break;
	            case 18:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);                
	                returnCode = updatePricesCustomerImageCare(logProcessing, productListPerCustomer);
	                break;
	            case 19:
	                // Without the insurance product module, type 19 rows are consumed and left
	                // unchanged, so returnCode stays as it came in.
	                if (hasCustomerInsurancePriceProduct) {
			                productListPerCustomer =  (ProductListPerCustomer) it.next();
			                productListPerCustomer.setCustomer(customer);	                
			                returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
	                } else {
	                    it.next();
	                }
	                break;
	            case 20:
	                SpecialCharge specialCharge = (SpecialCharge) it.next();
	                returnCode = updatePricesCustomerSpecialCharge(logProcessing, specialCharge, customer);
	                break;
	            case 25:
	                WearerFunction wearerFunction = (WearerFunction) it.next();
	                returnCode = updateWearerFunctionSpecialPrice(logProcessing, wearerFunction, customer);
	                break;
                case 26: //easy care
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);	                
	                returnCode = updatePricesCustomerEasyCare(logProcessing, productListPerCustomer);
	                break;
                case 27:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);	                
	                returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
                    break;
                case 28: //budget protection
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);
	                // A line without budget protection is consumed with returnCode unchanged.
	                PLPCBudgetProtection plpcBudgetProtection = productListPerCustomer.getPlpcBudgetProtection();
                    if (plpcBudgetProtection != null)
                    {
		                // With all components, 1 to 4 are updated and only component 4's result is
		                // returned. With a range, for example 2 to 3, both are updated and
		                // component 3's result is returned.
		                if (allBudgetProtectionComponents){
		                	updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 1);
		                	updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 2);
		                	updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 3);
		                	returnCode = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 4);
		                }
		                else{
		                	for (int i=fromBudgetProtectionComponent;i<=toBudgetProtectionComponent;i++)
		                		returnCode = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, i);
		                }
                    }
                    break;
	    }
	    return returnCode;
	}
	
	private int updatePricesCustomerWash(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerWashPrice washPrice = null;
		// Shadows the field with the wash lookup's own price kind: 1 for list type 1, 5 for type
		// 24, and 2 for types 13 and 15.
		int priceType = priceUpdateListType == 1 ? 1 : priceUpdateListType == 24 ? 5 : 2;
		// The flags (true, false, false) ask for the price at startDate. The second flag turns
		// true for the search before startDate further down.
		washPrice = (CustomerWashPrice) pdPrices.findCustomerWashPriceDiscount(plpc, startDate, true, false, false, priceType);
		if (washPrice == null || washPrice.getPrice() == 0)
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // price not affected - not found
		}
		double newPrice = 0;
		double oldPrice = washPrice.getPrice();
		int compareResultDates = 0;
		Date dbStartDate = washPrice.getStartDate();
		// The date rule of every kind: the undo date in undo mode, startDate otherwise. In undo
		// mode only prices strictly after it are skipped.
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
		if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0))
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(),
					plpc.getFinishingMethod().getCode(), washPrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1; // price not affected - skipped
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0)
		{
			// The price before startDate becomes the base. A null result means there is nothing to
			// update from, so reason 1 is shown.
			washPrice = (CustomerWashPrice) pdPrices.findCustomerWashPriceDiscount(plpc, startDate, true, true, false,
															priceType);
			if (washPrice == null)
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 1);
					return 1; // price not affected - not found
				}
			dbStartDate = washPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);		
		}
		if (compareResultDates == 0)
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 2);
			return 1; // price not affected - overwritten
		}
		// The base is the price reloaded by the lookups, rounded in the customer's currency.
		oldPrice = washPrice.getPrice();
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		else
		{
			// Undo copies the wash price valid on the day before the undo date.
			washPrice = (CustomerWashPrice) pdPrices.findCustomerWashPriceDiscount(plpc, undoPriceUpdateDateMinusOne,
											true, true, false, priceType);
			if (washPrice == null)
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 1);
					return 1; // price not affected - not found
				}
			getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
			newPrice = washPrice.getPrice();
		}
		try
		{
			washPrice.setStartDate(startDate);
			washPrice.setPrice(newPrice);
			pdCustomerWashPrice.createInfo(washPrice);
			// The customer is reloaded with its details so that the chain written into the history
			// row is current.
			pdCustomer.load(plpc.getCustomer());
			pdCustomer.loadCustomerDetails(plpc.getCustomer(), false);
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(plpc.getCustomer().getChain());
			// Customer history rows pass a new list object carrying only the chain, so their old
			// index code and lock date are null.
			createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), 
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), null, 
					null, null, oldPrice, newPrice);
		}
		catch (Exception ex2)
		{
			msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1; // price not affected - error
		}
		showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
				plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
				0);
		return 2; // price updated
	}
	
	/**
	 * The function updates the prices of the given parameter for the rent price table.
	 * @param logProcessing
	 * @param foundRentPrice
	 * @return 2 if the price was updated, 1 otherwise
	 * @throws Exception 
	 */
	private int updatePricesCustomerRent(ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception{
		//local variables
		ProductListPerCustomer plpc=foundRentPrice.getProductListPerCustomer();
		// Customer rent update. Type 2 uses the discount lookup. The other rent types use the
		// changes-per-week calculation, driven by a parameter object that is reused and adjusted
		// for the later searches.
		CustomerRentPrice rentPrice = null;
		int compareResultDates;
		double newPrice;
		double oldPrice;
		Date dbStartDate;

		//parameters for pricing functions
		DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter dtoParameter = new DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter();
		// The parameters select the rent type, number of changes, customer, product, size and
		// finishing method of the row being updated.
		dtoParameter.setTypeOfRent(foundRentPrice.getTypeOfRent());
		dtoParameter.setNoOfChanges(foundRentPrice.getChangesPerWeek());
		dtoParameter.setCustomerID(plpc.getCustomer().getID());
		dtoParameter.setProductID(plpc.getProduct().getID());
		dtoParameter.setSizeDefinitionID(plpc.getSizeDefinition().getID());
		dtoParameter.setFinishingMethodID(plpc.getFinishingMethod().getID());
		// With includeInactive the first search uses no date, so inactive lines can still find a
		// price.
		dtoParameter.setDate(includeInactive?null:startDate);
		dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
		dtoParameter.setUseSysSettingSetPricePerChange(false);
		dtoParameter.setSearchPriorTo(false);
		dtoParameter.setOrderStartDateDesc(true);
		dtoParameter.setExactMatchStartDate(false);
		dtoParameter.setSearchAny(false);
		
		//Get rent price according to new price update date
		// list type 2: discount per customer
		if (priceUpdateListType == 2){
			rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(plpc,
					startDate, true, false, false, false, true, false);
		}else{
			rentPrice = pdPrices.calculateCustomerChangesPerWeekRentPrice(dtoParameter); 
		}
				
		// A missing or zero rent price is reported with the row's changes per week, and the method
		// returns 1.
		if (rentPrice==null || rentPrice.getPrice()==0){
			//Log message
			showProductRent (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 plpc.getFinishingMethod().getID(), 
    						 plpc.getFinishingMethod().getCode(),
    						 foundRentPrice.getChangesPerWeek(),
    						 0D,
    						 0D,
    						 currencyDecimals,
    						 3);
			return 1;
		}
		//Transfer remaining data from foundRentPrice
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());
		
		//Get new price
		newPrice=0D;
		oldPrice = rentPrice.getPrice();
		dbStartDate = rentPrice.getStartDate();
		// The same skip rule as the other kinds: the undo date in undo mode, startDate otherwise.
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate));
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || compareResultDates>0)){
			//Skip product
			showProductRent (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 plpc.getFinishingMethod().getID(), 
    						 plpc.getFinishingMethod().getCode(),
    						 foundRentPrice.getChangesPerWeek(),
    						 rentPrice.getPrice(),
    						 newPrice,
    						 currencyDecimals,
    						 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates>0){
			//Get the price valid for the previous day
			if (priceUpdateListType == 2){
				rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(plpc, 
					startDate, true, true, false, false, true, false);
			}else{
				// For the search before startDate the parameter object switches searchPriorTo on
				// and gets startDate as its date.
				dtoParameter.setDate(startDate); 
				dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
				dtoParameter.setUseSysSettingSetPricePerChange(false);
				dtoParameter.setSearchPriorTo(true);
				dtoParameter.setOrderStartDateDesc(true);
				dtoParameter.setExactMatchStartDate(false);
				dtoParameter.setSearchAny(false);
				rentPrice = pdPrices.calculateCustomerChangesPerWeekRentPrice(dtoParameter); 
			}
			
			// Either rent lookup returning null means no earlier price, so reason 1 is shown.
			if (rentPrice==null){
				showProductRent (proxyPL,
						logProcessing,
						plpc.getProduct(),                     
						plpc.getSizeDefinition().getID(), 
						plpc.getSizeDefinition().getCode(), 
						plpc.getFinishingMethod().getID(), 
						plpc.getFinishingMethod().getCode(),
						foundRentPrice.getChangesPerWeek(),
						oldPrice,
						newPrice,
						currencyDecimals,
						1);
				return 1;
			}
			
			dbStartDate = rentPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates==0){
			//Log information message: price already exists for start date
			showProductRent (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 plpc.getFinishingMethod().getID(), 
    						 plpc.getFinishingMethod().getCode(),
    						 foundRentPrice.getChangesPerWeek(),
    						 oldPrice,
    						 newPrice,
    						 currencyDecimals,
    						 2);
			return 1;
		}

		//Transfer remaining data from foundRentPrice
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		// After the re-lookup the rent type and changes are copied again, because the lookups
		// replace rentPrice.
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		oldPrice = rentPrice.getPrice();

		//Compute new price
		if (undoPriceUpdateDate==null){
			// Normal run: the rent price is rounded in the customer's currency.
			newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		}else{
			//Get the price from history valid for the previous day
			if (priceUpdateListType == 2){
				rentPrice = (CustomerRentPrice) pdPrices.findCustomerRentPriceDiscount(plpc, 
						undoPriceUpdateDateMinusOne, true, true, false, false, true, false);
			}else{
				 // Undo searches before the day preceding the undo date.
				 dtoParameter.setDate(undoPriceUpdateDateMinusOne); 
				 dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
				 dtoParameter.setUseSysSettingSetPricePerChange(false);
				 dtoParameter.setSearchPriorTo(true);
			 	 dtoParameter.setOrderStartDateDesc(true);
			 	 dtoParameter.setExactMatchStartDate(false);
				 dtoParameter.setSearchAny(false);
				 rentPrice = pdPrices.calculateCustomerChangesPerWeekRentPrice(dtoParameter); 
			}

			if (rentPrice==null){
				showProductRent (proxyPL,
						logProcessing,
						plpc.getProduct(),                     
						plpc.getSizeDefinition().getID(), 
						plpc.getSizeDefinition().getCode(), 
						plpc.getFinishingMethod().getID(), 
						plpc.getFinishingMethod().getCode(),
						foundRentPrice.getChangesPerWeek(),
						oldPrice,
						newPrice,
						currencyDecimals,
						1);
				return 1;
			}
			
			getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
			newPrice = rentPrice.getPrice();
		}
		
		//Create history
		try{
			// History is written inside the same try, so a failure in either the insert or the
			// chain read returns 1.
			rentPrice.setStartDate(startDate);
			rentPrice.setPrice(newPrice);
			pdCustomerRentPrice.createInfo(rentPrice);
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(plpc.getCustomer().getChain());
			createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), 
    				plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
    				null, null, null, oldPrice, newPrice); 

		}catch(Exception ex2){
			msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		
		//Log information message: price updated
		showProductRent (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 plpc.getFinishingMethod().getID(), 
						 plpc.getFinishingMethod().getCode(),
						 rentPrice.getChangesPerWeek(),
						 oldPrice,
						 newPrice,
						 currencyDecimals,
						 0);
		// The success line shows the changes per week of the inserted price.
		return 2;
	}
	
	/**
	 * The function updates the prices of the given parameter for the image care price table.
	 * @param logProcessing
	 * @param plpc
	 * @return 2 if the price was updated, 1 otherwise
	 * @throws Exception 
	 */
	private int updatePricesCustomerImageCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception{
		//local variables
		CustomerImageCarePrice imageCarePrice = null;
		// Customer image care update. It follows the customer steps with
		// findCustomerImageCarePrice and logs without a finishing method.
		int compareResultDates;
		double newPrice;
		double oldPrice;
		Date dbStartDate;
		
		// The third argument is false for the price at startDate and true for the search before
		// it.
		imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(plpc, startDate, false, false); 
		if (imageCarePrice==null || imageCarePrice.getPrice()==0){
			//Log information message: price does not exist for current date
			showProduct (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 0D, //oldPrice, 
				    	 0D, //newPrice,
				    	 currencyDecimals,
				    	 3);
			return 1;
		}else{
			newPrice=0D;
			oldPrice = imageCarePrice.getPrice();
			dbStartDate = imageCarePrice.getStartDate();
			// The same date rule as the other kinds: the undo date in undo mode, startDate
			// otherwise.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate));
			if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || compareResultDates>0)){
				//Skip product
				showProduct (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 imageCarePrice.getPrice(), // oldPrice, 
    						 newPrice, // newPrice, 
    						 currencyDecimals,
    						 4);
				return 1;
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates>0){
				// The price before startDate replaces the first one as base; a null result gives
				// reason 1.
				imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(plpc, startDate, true, false);
				if (imageCarePrice==null){
					//Log information message: price does not exist for previous date
					showProduct (proxyPL,
								 logProcessing,
								 plpc.getProduct(),                     
								 plpc.getSizeDefinition().getID(), 
								 plpc.getSizeDefinition().getCode(), 
								 oldPrice, 
						    	 newPrice,
						    	 currencyDecimals,
						    	 1);
					return 1;
				}
				dbStartDate = imageCarePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates==0){
				//Log information message: price already exists for start date
				showProduct (proxyPL,
							 logProcessing,
							 plpc.getProduct(),                     
							 plpc.getSizeDefinition().getID(), 
							 plpc.getSizeDefinition().getCode(), 
							 oldPrice, 
					    	 newPrice,
					    	 currencyDecimals,
					    	 2);
				return 1;
			}
			// The base is the price reloaded by the lookups.
			oldPrice = imageCarePrice.getPrice();
			if (undoPriceUpdateDate==null){
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}else{
				//Get the price from history valid for the previous day
				imageCarePrice = (CustomerImageCarePrice) pdPrices.findCustomerImageCarePrice(plpc, 
						undoPriceUpdateDateMinusOne, true, false);
				if (imageCarePrice == null){
					//Log information message: date does not exist in history
					showProduct (proxyPL,
								 logProcessing,
								 plpc.getProduct(),                     
								 plpc.getSizeDefinition().getID(), 
								 plpc.getSizeDefinition().getCode(), 
								 oldPrice, 
						    	 newPrice,
						    	 currencyDecimals,
						    	 1);
					return 1;
				}
				// Undo prints the currency header and copies the historical image care price
				// unchanged.
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = imageCarePrice.getPrice();
			}

			//Create history
			try{
				imageCarePrice.setStartDate(startDate);
				imageCarePrice.setPrice(newPrice);
				// Stored through pdCustomerImageCarePrice. History keeps the line's finishing
				// method even though the log omits it.
				pdCustomerImageCarePrice.createInfo(imageCarePrice);
				GeneralPriceList gpl = new GeneralPriceList();
				gpl.setChain(plpc.getCustomer().getChain());
				createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), 
	    				plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
	    				null, null, null, oldPrice, newPrice);
			}
			catch(Exception ex2){
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			
			//Log information message: price updated
			showProduct (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 oldPrice, 
				    	 newPrice,
				    	 currencyDecimals,
				    	 0);
			return 2;
		}

	}

	
	/**
	 * The function updates the prices of the given parameter for the sales price table.
	 * @param logProcessing
	 * @param plpc
	 * @return 2 if the price was updated, 1 otherwise
	 * @throws Exception 
	 */
	private int updatePricesCustomerSales(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception{
		//local variables
		CustomerSalesPrice salesPrice = null;
		// Customer sales update. It shares findCustomerReplacementSalesPrice with the replacement
		// update; the first flag is false here and true there.
		int compareResultDates;
		double newPrice;
		double oldPrice;
		Date dbStartDate;
		
		// The second flag is false for the price at startDate and true for the search before it.
		salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, false, false, false); 
		if (salesPrice==null || salesPrice.getPrice()==0){
			//Log information message: price does not exist for current date
			showProduct (proxyPL,
					 	 logProcessing,
					 	 plpc.getProduct(),                     
					 	 plpc.getSizeDefinition().getID(), 
					 	 plpc.getSizeDefinition().getCode(), 
					 	 0D, //oldPrice, 
			    	 	 0D, //newPrice,
			    		 currencyDecimals,
			    		 3);
			return 1;
		}else{
			newPrice=0D;
			oldPrice = salesPrice.getPrice();
			dbStartDate = salesPrice.getStartDate();
			// Same skip rule as the other kinds, with the undo date used when set.
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate));
			if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate==null) || compareResultDates>0)){
				//Skip product
				showProduct (proxyPL,
    						 logProcessing,
					     	 plpc.getProduct(),                     
					     	 plpc.getSizeDefinition().getID(), 
    						 plpc.getSizeDefinition().getCode(), 
    						 salesPrice.getPrice(), // oldPrice, 
    						 newPrice, // newPrice, 
    						 currencyDecimals,
    						 4);
				return 1;
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates>0){
				// The price before startDate replaces the first result; a null result gives reason
				// 1.
				salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(plpc, startDate, false, true, false);
				if (salesPrice==null){
					//Log information message: price does not exist for previous date
					showProduct (proxyPL,
							 	 logProcessing,
							 	 plpc.getProduct(),                     
							 	 plpc.getSizeDefinition().getID(), 
							 	 plpc.getSizeDefinition().getCode(), 
							 	 oldPrice, 
					    		 newPrice,
					    		 currencyDecimals,
					    		 1);
					return 1;
				}
				dbStartDate = salesPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates==0){
				//Log information message: price already exists for start date
				showProduct (proxyPL,
						 	 logProcessing,
						 	 plpc.getProduct(),                     
						 	 plpc.getSizeDefinition().getID(), 
						 	 plpc.getSizeDefinition().getCode(), 
						 	 oldPrice, 
				    	 	 newPrice,
				    		 currencyDecimals,
				    		 2);
				return 1;
			}
			// The base is the price reloaded by the lookups.
			oldPrice = salesPrice.getPrice();
			if (undoPriceUpdateDate==null){
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			}else{
				//Get the price from history valid for the previous day
				salesPrice = (CustomerSalesPrice) pdPrices.findCustomerReplacementSalesPrice(plpc, 
						undoPriceUpdateDateMinusOne, false, true, false);
				if (salesPrice == null){
					//Log information message: date does not exist in history
					showProduct (proxyPL,
							 	 logProcessing,
							 	 plpc.getProduct(),                     
							 	 plpc.getSizeDefinition().getID(), 
							 	 plpc.getSizeDefinition().getCode(), 
							 	 oldPrice, 
					    	 	 newPrice,
					    		 currencyDecimals,
					    		 1);
					return 1;
				}
				// The currency header is printed before the historical sales price is copied.
				getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = salesPrice.getPrice();
			}

			//Create history
			try{
				salesPrice.setStartDate(startDate);
				salesPrice.setPrice(newPrice);
				// Stored through pdCustomerSalesPrice, followed by a history row with the chain
				// only.
				pdCustomerSalesPrice.createInfo(salesPrice);
				GeneralPriceList gpl = new GeneralPriceList();
				gpl.setChain(plpc.getCustomer().getChain());
				createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), 
	    				plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
	    				null, null, null, oldPrice, newPrice);
			}
			catch(Exception ex2){
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_"); 
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			
			//Log information message: price updated
			showProduct (proxyPL,
						 logProcessing,
						 plpc.getProduct(),                     
						 plpc.getSizeDefinition().getID(), 
						 plpc.getSizeDefinition().getCode(), 
						 oldPrice, 
				    	 newPrice,
				    	 currencyDecimals,
				    	 0);
			return 2;
		}

	}
	
	/**
	 * Customer replacement update. It runs the same steps as sales through
	 * findCustomerReplacementSalesPrice with the replacement flag true, reports reasons through
	 * showProduct without a finishing method, and returns 2 only after insert and history succeed.
	 */
	private int updatePricesCustomerReplacement(
			ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		
		// computing variables
		CustomerReplacementPrice replacementPrice = null;
		
		// retrieve customer replacement price
		replacementPrice = (CustomerReplacementPrice) 
			pdPrices.findCustomerReplacementSalesPrice(
					plpc,
					this.startDate, true, false, false);

		// check for replacement price
		if (replacementPrice != null && replacementPrice.getPrice() != 0) {
			
			// prices and dates
			double newPrice = 0;
			// The first found price is the one shown for reasons 1, 2 and 4.
			double oldPrice = replacementPrice.getPrice();
			Date dbStartDate = replacementPrice.getStartDate();
			// In undo mode the found price is compared with the undo date, so the undone price
			// itself, starting on that date, is not skipped.
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showProduct(proxyPL, logProcessing,
						plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
						replacementPrice.getPrice(), newPrice, 
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			// A found price after startDate is replaced by the price valid before startDate.
			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				replacementPrice = (CustomerReplacementPrice) 
				pdPrices.findCustomerReplacementSalesPrice(
						plpc,
						this.startDate, true, true, false);
				if (replacementPrice == null) {
					// no price found with earlier date exists
					this.showProduct(proxyPL, logProcessing,
							plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 1);

					return 1;	
				}	
				// compare the matching price's date
				dbStartDate = replacementPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
								this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					this.showProduct(proxyPL, logProcessing,
							plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 2);
					return 1;				
			}
			// new price date must have been later than the previous price date
			
				// compute new price
				oldPrice = replacementPrice.getPrice();

				// Normal run: the new price is computed from the base in the customer's currency.
				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing, 
							plpc.getCustomer().getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					replacementPrice = (CustomerReplacementPrice) 
						pdPrices.findCustomerReplacementSalesPrice(
								plpc,
								this.undoPriceUpdateDateMinusOne, true, true, false);					
					if (replacementPrice == null) {
						this.showProduct(proxyPL, logProcessing,
								plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
								oldPrice, newPrice, 
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					// Undo prints the currency header only; the historical price is copied without
					// rounding.
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());

					newPrice = replacementPrice.getPrice();
				}
				// update the price
				try {
					replacementPrice.setStartDate(this.startDate);
					replacementPrice.setPrice(newPrice);
					// Stored through pdCustomerReplacementPrice, then history with the chain taken
					// from the customer.
					pdCustomerReplacementPrice.createInfo(replacementPrice);
					
					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(plpc.getCustomer().getChain());
					createPriceUpdateHistory(logProcessing,	
						gpl,
						plpc.getCustomer(),	plpc.getProduct(), 
						plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);

				} catch (Exception ex2) {
					this.msg = this.res.getString("Error_updating_price") + " ";
					msg += plpc.getProduct().getCode() + " .";
					String msgAdd = this.res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
					msgAdd = this.res.getString("See_log_file") + " ";
					msgAdd += this.logFileName + ".";
					
					ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
					return 1;	// error but continue with next product
				}
			// The success line is printed only after the insert and the history row.
			this.showProduct(proxyPL, logProcessing,
				plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
				oldPrice, newPrice, this.currencyDecimals, 0);
		}	// end has customer replacement price
		else { // could not find a price at all
			this.showProduct(proxyPL, logProcessing,
				plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 
				0d, 0d, this.currencyDecimals, 3);
			return 1;
		}
		// Only reached from the success branch; every other path has already returned 1.
		return 2;
	}
	
	/**
	 * Customer repair update. It is keyed by repair type and customer, and it changes the fixed
	 * and per-minute prices separately, as the general repair update does.
	 */
	private int updatePricesCustomerRepair(
			ScheduledProcessLogFile logProcessing, 
			RepairType repairType, Customer customer) throws Exception {
		
		// computing variables
		CustomerRepairPrice repairPrice = null;
		
		// retrieve customer repair price
		repairPrice = (CustomerRepairPrice) 
			pdPrices.findCustomerRepairPrice(
					repairType, customer, this.startDate, false);
		
		// check for repair price
		if (repairPrice != null && repairPrice.getPrice() != 0) {
			
			// prices and dates
			double newPrice = 0;
			// Both new parts start at 0. A part left unselected keeps the value loaded into
			// repairPrice when stored.
			double newPricePerMinute = 0;
			double oldPrice = repairPrice.getPrice();
			double oldPricePerMinute = repairPrice.getPricePerMinute();
			Date dbStartDate = repairPrice.getStartDate();
			// The same date rule as the other kinds: the undo date in undo mode, startDate
			// otherwise.
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showRepairType(proxyPL, logProcessing,
						repairType.getID(), repairType.getCode(),
						oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			// The last flag turns true for the search before startDate.
			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				repairPrice = (CustomerRepairPrice) 
					pdPrices.findCustomerRepairPrice(repairType, 
							customer, this.startDate, true);
				if (repairPrice == null) {
					// no price found with earlier date exists
					this.showRepairType(proxyPL, logProcessing,
							repairType.getID(), repairType.getCode(),
							oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
							this.currencyDecimals, 1);

					return 1;	
				}	
				// compare the matching price's date
				dbStartDate = repairPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
								this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					this.showRepairType(proxyPL, logProcessing,
							repairType.getID(), repairType.getCode(),
							oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
							this.currencyDecimals, 2);
					return 1;				
			}
			
			// Each selected part is computed independently from its own base. For example, only
			// the per-minute part at 10 percent turns 0.50 into 0.55 and leaves the fixed price as
			// loaded.
			try {
				// update fixed repair price
				if( updateFixedRepairPrice ==  true){
				// compute new price
				oldPrice = repairPrice.getPrice();

				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing, 
							customer.getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					repairPrice = (CustomerRepairPrice) 
					pdPrices.findCustomerRepairPrice(repairType,
							customer, this.undoPriceUpdateDateMinusOne, true );
					if (repairPrice == null) {
						this.showRepairType(proxyPL, logProcessing,
								repairType.getID(), repairType.getCode(),
								oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					// Undo copies the fixed part of the historical row.
					getCurrencyForNewPrice(logProcessing, 
							customer.getCurrency().getID());

					newPrice = repairPrice.getPrice();
				}
				} // end update fixed repair price
				// In undo mode this repeats the historical lookup, which also reloads the fixed
				// part loaded above.
				if ( updatePerMinutePrice == true ){
					// compute new price per minute
					oldPricePerMinute = repairPrice.getPricePerMinute();
					
					if (undoPriceUpdateDate == null) {
						// new price
						newPricePerMinute = this.computeNewPrice(logProcessing, 
								customer.getCurrency().getID(), oldPricePerMinute);
					}
					else {
						
						// undo previous price import

						repairPrice = (CustomerRepairPrice) 
							pdPrices.findCustomerRepairPrice(repairType,
									customer, this.undoPriceUpdateDateMinusOne, true);
						if (repairPrice == null) {
							this.showRepairType(proxyPL, logProcessing,
									repairType.getID(), repairType.getCode(),
									oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
									this.currencyDecimals, 1);
							return 1;	// error but continue with next product
						}
						getCurrencyForNewPrice(logProcessing, 
								customer.getCurrency().getID());

						newPricePerMinute = repairPrice.getPricePerMinute();
					}
				}	// end update per minute repair price			
					// Only the selected parts are written into the row before the insert.
					repairPrice.setStartDate(this.startDate);
					if( this.updateFixedRepairPrice == true )
						repairPrice.setPrice(newPrice);
					if( this.updatePerMinutePrice == true)
						repairPrice.setPricePerMinute(newPricePerMinute);
					// Stored through pdCustomerRepairPrice.
					pdCustomerRepairPrice.createInfo(repairPrice);
					
					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					// History records only the fixed price pair, keyed by repair type and customer
					// chain.
					createPriceUpdateHistory(logProcessing,	
							gpl,
							customer,	null, null,	null, null, null,
							repairType,
							oldPrice, newPrice);

			} catch (Exception ex2) {
				this.msg = this.res.getString("Error_updating_price4") + " ";
				msg += repairType.getCode() + " .";
				String msgAdd = this.res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
				msgAdd = this.res.getString("See_log_file") + " ";
				msgAdd += this.logFileName + ".";
				
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), 
						msg + msgAdd, false, true);
				return 1;	// error but continue with next product
			}
			// The success line shows both price pairs with the customer's currency decimals.
			this.showRepairType(proxyPL, logProcessing,
				repairType.getID(), repairType.getCode(),
				oldPrice, newPrice, oldPricePerMinute, newPricePerMinute,
				this.currencyDecimals, 0);
		}	// end has customer repair price
		else { // could not find a price at all
			this.showRepairType(proxyPL, logProcessing,
					repairType.getID(), repairType.getCode(),
					0d, 0d, 0d, 0d,
					this.currencyDecimals, 3);
			return 1;
		}
		// Reached only after a successful insert.
		return 2;
	}
	
	/**
	 * Customer emblem update, keyed by emblem template line. The log shows the line's product and
	 * size.
	 */
	private int updatePricesCustomerEmblem(
			ScheduledProcessLogFile logProcessing, 
			EmblemTemplateLine emblem, Customer customer) throws Exception {
		
		// computing variables
		EmblemTemplateLinePrice emblemPrice = null;
		
		// retrieve customer emblem price
		emblemPrice  = (EmblemTemplateLinePrice)
		pdPrices.findCustomerEmblemPrice(emblem, this.startDate, false);
		
		// check for existing price
		if (emblemPrice != null && emblemPrice.getPrice() != 0) {
			
			// prices and dates
			emblemPrice.setEmblemTemplateLine(emblem);
			// The found price is linked to its template line before use. It is linked again before
			// the insert because the lookups replace the object.
			double newPrice = 0;
			double oldPrice = emblemPrice.getPrice();
			Date dbStartDate = emblemPrice.getStartDate();
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showProduct(proxyPL, logProcessing,
						emblem.getProduct(),
						emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
						oldPrice, newPrice, 
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			// The last flag turns true for the price before startDate.
			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				emblemPrice = (EmblemTemplateLinePrice)
				pdPrices.findCustomerEmblemPrice(emblem, this.startDate, true);
				if (emblemPrice == null) {
					// no price found with earlier date exists
					this.showProduct(proxyPL, logProcessing,
							emblem.getProduct(),
							emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 1);
					return 1;	
				}	
				
				// compare the matching price's date
				dbStartDate = emblemPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
							this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					this.showProduct(proxyPL, logProcessing,
							emblem.getProduct(),
							emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
							oldPrice, newPrice, 
							this.currencyDecimals, 2);
					return 1;		// not an error	
			}
			// new price date must have been later than the previous price
			try {
				// compute price
				oldPrice = emblemPrice.getPrice();

				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing,
							customer.getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					emblemPrice = 
					(EmblemTemplateLinePrice)
					pdPrices.findCustomerEmblemPrice(emblem,
							this.undoPriceUpdateDateMinusOne, true);
					
					if (emblemPrice == null) {
						this.showProduct(proxyPL, logProcessing,
								emblem.getProduct(),
								emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
								oldPrice, newPrice, 
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					getCurrencyForNewPrice(logProcessing, 
							customer.getCurrency().getID());

					newPrice = emblemPrice.getPrice();
				}
					// Re-links the line because the undo or prior lookup may have produced a new
					// price object.
					emblemPrice.setEmblemTemplateLine(emblem);
					emblemPrice.setStartDate(this.startDate);
					emblemPrice.setPrice(newPrice);
					// Stored through pdEmblemTemplateLinePrice. History carries the line's product
					// and size.
					pdEmblemTemplateLinePrice.createInfo(emblemPrice);

					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					createPriceUpdateHistory(logProcessing,	
							gpl,
							customer,	emblem.getProduct(), 
							emblem.getSizeDefinition(),
							null, null, null, null, oldPrice, newPrice);

			} catch (Exception ex2) {
				this.msg = this.res.getString("Error_updating_price1") + " ";
				msg += emblem.getProduct().getCode() + " .";
				String msgAdd = this.res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
				msgAdd = this.res.getString("See_log_file") + " ";
				msgAdd += this.logFileName + ".";
				
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;	// error but continue with next product
			}
			this.showProduct(proxyPL, logProcessing,
				emblem.getProduct(),
				emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
				oldPrice, newPrice, this.currencyDecimals, 0);
		}	// end new price
		else { // could not find a price at all
			this.showProduct(proxyPL, logProcessing,
				emblem.getProduct(),
				emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 
				0d, 0d, this.currencyDecimals, 3);
		return 1;
	}
	// Reached only after the insert and history row.
	return 2;
	}

	/**
	 * Customer weight update for types 5 and 6, keyed by weighing category per customer.
	 */
	private int updatePricesCustomerWeight(
		ScheduledProcessLogFile logProcessing, 
		WeighingCategoryPerCustomer weighingCategoryPerCustomer, Customer customer) throws Exception {
				
		// computing variables
		CustomerWeightPrice weightPrice = null;
		
		// retrieve customer weight price
		weightPrice = (CustomerWeightPrice) 
			pdPrices.findCustomerWeightPriceDiscount(
					weighingCategoryPerCustomer, this.startDate, true, false);
		
		// check for weight price
		if (weightPrice != null && weightPrice.getPrice() != 0) {
			
			// prices and dates
			double newPrice = 0;
			// The first found price is shown for reasons 1, 2 and 4.
			double oldPrice = weightPrice.getPrice();
			Date dbStartDate = weightPrice.getStartDate();
			int compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						((this.undoPriceUpdateDate != null)? this.undoPriceUpdateDate: this.startDate));
			
			if (skipProduct &&
				((compareResultDates >= 0 && undoPriceUpdateDate == null) || 
						compareResultDates > 0)) {
				// found a price >= the current date?  - skip this product

				this.showWeighingCategory(proxyPL, logProcessing,
						weighingCategoryPerCustomer.getWeighingCategory().getID(),
						weighingCategoryPerCustomer.getWeighingCategory().getCode(),
						oldPrice, newPrice,
						this.currencyDecimals, 4);
				return 1;	
			}

				// dates
			    compareResultDates =
				ABSDateUtils.compareSQLDates(dbStartDate, 
						this.startDate);

			if (compareResultDates > 0) {
				// look for a price that is not later than the new price date
				weightPrice = (CustomerWeightPrice) 
					pdPrices.findCustomerWeightPriceDiscount(
								weighingCategoryPerCustomer,
						this.startDate, true, true);
				if (weightPrice == null) {
					// no price found with earlier date exists
					this.showWeighingCategory(proxyPL, logProcessing,
							weighingCategoryPerCustomer.getWeighingCategory().getID(),
							weighingCategoryPerCustomer.getWeighingCategory().getCode(),
							oldPrice, newPrice,
							this.currencyDecimals, 1);

					return 1;	
				}	
				// compare the matching price's date
				dbStartDate = weightPrice.getStartDate();
				compareResultDates = 
					ABSDateUtils.compareSQLDates(dbStartDate, 
								this.startDate);
			}
			// check for existing (equal) price 
			if (compareResultDates == 0 /* already has a price for the current date */) {
					this.showWeighingCategory(proxyPL, logProcessing,
							weighingCategoryPerCustomer.getWeighingCategory().getID(),
							weighingCategoryPerCustomer.getWeighingCategory().getCode(),
							oldPrice, newPrice,
							this.currencyDecimals, 2);
					return 1;				// not an error
			}
			try {
				// compute new price
				oldPrice = weightPrice.getPrice();

				if (undoPriceUpdateDate == null) {
					// new price
					newPrice = this.computeNewPrice(logProcessing, 
							customer.getCurrency().getID(), oldPrice);
				}
				else {
					
					// undo previous price import

					weightPrice = 
					(CustomerWeightPrice) 
					pdPrices.findCustomerWeightPriceDiscount(
							weighingCategoryPerCustomer,
									this.undoPriceUpdateDateMinusOne, true, true);					
					if (weightPrice == null) {
						this.showWeighingCategory(proxyPL, logProcessing,
								weighingCategoryPerCustomer.getWeighingCategory().getID(),
								weighingCategoryPerCustomer.getWeighingCategory().getCode(),
								oldPrice, newPrice,
								this.currencyDecimals, 1);
						return 1;	// error but continue with next product
					}
					getCurrencyForNewPrice(logProcessing, 
							customer.getCurrency().getID());

					newPrice = weightPrice.getPrice();
				}
					weightPrice.setStartDate(this.startDate);
					weightPrice.setPrice(newPrice);
					// Stored through pdCustomerWeightPrice. History is keyed by weighing category
					// and chain.
					pdCustomerWeightPrice.createInfo(weightPrice);
					
					// create price update history
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					createPriceUpdateHistory(logProcessing,	
							gpl,
							customer,	null, null,	null, null, 
							weighingCategoryPerCustomer.getWeighingCategory(),
							null, 
							oldPrice, newPrice);

			} catch (Exception ex2) {
				this.msg = this.res.getString("Error_updating_price3") + " ";
				msg += weighingCategoryPerCustomer.getWeighingCategory().getCode() + " .";
				String msgAdd = this.res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing,	msg + msgAdd, true);
				msgAdd = this.res.getString("See_log_file") + " ";
				msgAdd += this.logFileName + ".";
				
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;	// error but continue with next product
			}
			this.showWeighingCategory(proxyPL, logProcessing,
					weighingCategoryPerCustomer.getWeighingCategory().getID(),
					weighingCategoryPerCustomer.getWeighingCategory().getCode(),
					oldPrice, newPrice, this.currencyDecimals, 0);
		}	// end has customer weight price
		else { // could not find a price at all
			this.showWeighingCategory(proxyPL, logProcessing,
				weighingCategoryPerCustomer.getWeighingCategory().getID(),
				weighingCategoryPerCustomer.getWeighingCategory().getCode(),
				0d, 0d, this.currencyDecimals, 3);
			return 1;
		}
		// Reached only after a successful insert.
		return 2;
	}

	/**
	 * Wearer employment update for type 11. The same date steps as the customer kinds apply, but
	 * no history row is written and the log line is shown in every mode.
	 */
	private int updatePricesWearerEmployment(
			ScheduledProcessLogFile logProcessing, WearerEmployment we) throws Exception {
		WearerEmpPrice wep = null;
		// The null second argument selects the employment side of findWearerPrice. The last flag
		// is false for the price at startDate.
		wep = (WearerEmpPrice) pdPrices.findWearerPrice(we, null, startDate,
				false);
		// A missing or zero employment price ends with reason 3.
		if (wep == null || wep.getPrice() == 0.0)
			// A most-be scenario - if wearer employment price does not exist -
			// skip it!!!
			// price is NOT found for current wearer employment
			// price is NULL or EMPTY
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
					.getWearer().getWearerNumber()), we.getWearer()
					.getFullName(), String.valueOf(we.getSequenceNumber()),
					0, 0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = wep.getPrice();
		Date dbStartDate = wep.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
		// if already exists price for the same date OR
		// if already exists price for the New date
		{
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
					.getWearer().getWearerNumber()), we.getWearer()
					.getFullName(), String.valueOf(we.getSequenceNumber()),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		} else {
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			// A later price is replaced by the one before startDate.
			if (compareResultDates > 0) {// if already exists price for the New
											// date
				wep = (WearerEmpPrice) pdPrices.findWearerPrice(we, null,
						startDate, true); // get price for the New date
				if (wep == null) // price is NOT found for current wearer
									// employment
				{
					showWearerEmployment(proxyPL, logProcessing, String
							.valueOf(we.getWearer().getWearerNumber()), we
							.getWearer().getFullName(), String.valueOf(we
							.getSequenceNumber()), oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = wep.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
						.getWearer().getWearerNumber()), we.getWearer()
						.getFullName(), String.valueOf(we.getSequenceNumber()),
						oldPrice, newPrice, currencyDecimals, 2);
				return 1;
			} else {
				try {
					oldPrice = wep.getPrice();

					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, we
								.getWearer().getCustomer().getCurrency().getID(),
								oldPrice);
					else { // undoPriceUpdateDate != null
						// Undo copies the employment price of the day before the undo date.
						wep = (WearerEmpPrice) pdPrices.findWearerPrice(we,
								null, undoPriceUpdateDateMinusOne, true);
						if (wep == null) {
							showWearerEmployment(proxyPL, logProcessing,
									String.valueOf(we.getWearer()
											.getWearerNumber()), we.getWearer()
											.getFullName(), String.valueOf(we
											.getSequenceNumber()), oldPrice,
									newPrice, currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, we.getWearer()
											.getCustomer().getCurrency().getID());
							newPrice = wep.getPrice();
						}
					}

					wep.setStartDate(startDate);
					wep.setPrice(newPrice);
					wep.setWearerEmployment(we);
					// Inserted with create rather than createInfo, after linking it to the
					// employment.
					pdWearerEmpPrice.create(wep);
				} catch (Exception ex2) {
					msg = res.getString("Error_updating") + " "
							+ we.getWearer().getWearerNumber() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);

					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we
						.getWearer().getWearerNumber()), we.getWearer()
						.getFullName(), String.valueOf(we.getSequenceNumber()),
						oldPrice, newPrice, currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * Wearer inventory update for type 12. It mirrors the employment update on the inventory side
	 * of findWearerPrice, without history.
	 */
	private int updatePricesWearerInventory(
			ScheduledProcessLogFile logProcessing, WearerInventory wi) throws Exception {
		WearerInvPrice wip = null;
		// The null first argument selects the inventory side of the lookup.
		wip = (WearerInvPrice) pdPrices.findWearerPrice(null, wi, startDate,
				false);
		if (wip == null || wip.getPrice() == 0.0)
			// A most-be scenario - if wearer inventory price does not exist -
			// skip it!!!
			// price is NOT found for current wearer inventory
			// price is NULL or EMPTY
		{
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
					.getWearerEmployment().getWearer().getWearerNumber()), wi
					.getWearerEmployment().getWearer().getFullName(), wi
					.getProduct(), wi.getSizeDefinition().getCode(), wi
					.getFinishingMethod().getCode(), 0, 0, currencyDecimals,
					3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = wip.getPrice();
		Date dbStartDate = wip.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				(undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0)))
		// if already exists price for the same date OR
		// if already exists price for the New date
		{
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
					.getWearerEmployment().getWearer().getWearerNumber()), wi
					.getWearerEmployment().getWearer().getFullName(), wi
					.getProduct(), wi.getSizeDefinition().getCode(), wi
					.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 4);
			return 1;
		} else {
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			if (compareResultDates > 0) {// if already exists price for the New
											// date
				wip = (WearerInvPrice) pdPrices.findWearerPrice(null, wi,
						startDate, true); // get price for the New date
				if (wip == null) // price is NOT found for current wearer
									// inventory
				{
					showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
							.getWearerEmployment().getWearer()
							.getWearerNumber()), wi.getWearerEmployment()
							.getWearer().getFullName(), wi.getProduct(), wi
							.getSizeDefinition().getCode(), wi
							.getFinishingMethod().getCode(), oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = wip.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
						.getWearerEmployment().getWearer().getWearerNumber()), wi
						.getWearerEmployment().getWearer().getFullName(), wi
						.getProduct(), wi.getSizeDefinition().getCode(), wi
						.getFinishingMethod().getCode(), oldPrice, newPrice,
						currencyDecimals, 2);
				return 1;
			} else {
				try {
					oldPrice = wip.getPrice();

					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, wi
								.getWearerEmployment().getWearer().getCustomer()
								.getCurrency().getID(), oldPrice);
					else { // undoPriceUpdateDate != null
						wip = (WearerInvPrice) pdPrices.findWearerPrice(null,
								wi, undoPriceUpdateDateMinusOne, true);
						if (wip == null) {
							showWearerInventory(proxyPL, logProcessing, String
									.valueOf(wi.getWearerEmployment().getWearer()
											.getWearerNumber()), wi
									.getWearerEmployment().getWearer()
									.getFullName(), wi.getProduct(), wi
									.getSizeDefinition().getCode(), wi
									.getFinishingMethod().getCode(), oldPrice,
									newPrice, currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, wi
									.getWearerEmployment().getWearer()
									.getCustomer().getCurrency().getID());
							newPrice = wip.getPrice();
						}
					}

					wip.setStartDate(startDate);
					wip.setPrice(newPrice);
					wip.setWearerInventory(wi);
					// Inserted with create after linking to the inventory item. The error message
					// lists wearer, product, size and finishing method.
					pdWearerInvPrice.create(wip);
				} catch (Exception ex2) {
					msg = res.getString("Error_updating1") + " "
							+ wi.getWearerEmployment().getWearer().getWearerNumber()
							+ " " + wi.getProduct().getCode() + " "
							+ wi.getSizeDefinition().getCode() + " "
							+ wi.getFinishingMethod().getCode() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);
					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showWearerInventory(proxyPL, logProcessing, String.valueOf(wi
						.getWearerEmployment().getWearer().getWearerNumber()), wi
						.getWearerEmployment().getWearer().getFullName(), wi
						.getProduct(), wi.getSizeDefinition().getCode(), wi
						.getFinishingMethod().getCode(), oldPrice, newPrice,
						currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * Customer special charge update for type 20, keyed by charge and customer. Unlike the wearer
	 * kinds, it writes history.
	 */
	private int updatePricesCustomerSpecialCharge(
			ScheduledProcessLogFile logProcessing, SpecialCharge specialCharge,
			Customer customer) throws Exception {
		CustomerSpecialChargePrice specialChargePrice = null;
		// The last flag is false for the price at startDate and true for the price before it.
		specialChargePrice = (CustomerSpecialChargePrice) pdPrices
				.findCustomerSpecialChargePrice(specialCharge, customer,
						startDate, false);
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0.0)
			// A most-be scenario - if customer Special Charge price does not
			// exist - skip it!!!
			// price is NOT found for current customer Special Charge
			// price is NULL or EMPTY
		{
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
					specialCharge.getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = specialChargePrice.getPrice();
		Date dbStartDate = specialChargePrice.getStartDate();
		int compareResultDates = ABSDateUtils
				.compareSQLDates(dbStartDate,
						(undoPriceUpdateDate != null ? undoPriceUpdateDate
								: startDate));
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0))) {
			// if already exists price for the same date OR
			// if already exists price for the New date
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
					specialCharge.getCode(), oldPrice, newPrice,
					currencyDecimals, 4);
			return 1;
		} else {
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			if (compareResultDates > 0) {// if already exists price for the New
											// date
				specialChargePrice = (CustomerSpecialChargePrice) pdPrices
						.findCustomerSpecialChargePrice(specialCharge,
								customer, startDate, true);
				if (specialChargePrice == null) // price is NOT found for
												// current customer Special Charge
				{
					showSpecialCharge(proxyPL, logProcessing,
							specialCharge.getID(), specialCharge.getCode(),
							oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = specialChargePrice.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
						specialCharge.getCode(), oldPrice, newPrice,
						currencyDecimals, 2);
				return 1;
			} else {
				try {
					oldPrice = specialChargePrice.getPrice();

					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, customer
								.getCurrency().getID(), oldPrice);
					else { // undoPriceUpdateDate != null
						specialChargePrice = (CustomerSpecialChargePrice) pdPrices
								.findCustomerSpecialChargePrice(specialCharge,
										customer, undoPriceUpdateDateMinusOne,
										true);
						if (specialChargePrice == null) {
							showSpecialCharge(proxyPL, logProcessing,
									specialCharge.getID(),
									specialCharge.getCode(), oldPrice,
									newPrice, currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, customer
									.getCurrency().getID());
							newPrice = specialChargePrice.getPrice();
						}
					}

					specialChargePrice.setStartDate(startDate);
					specialChargePrice.setPrice(newPrice);
					pdCustomerSpecialChargePrice
							.createInfo(specialChargePrice);

					// HISTORY
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					// History is keyed by special charge with the customer's chain.
					createPriceUpdateHistory(logProcessing, gpl, customer, null, null,
							null, specialCharge, null, null, oldPrice,
							newPrice);
				} catch (Exception ex2) {
					msg = res.getString("Error_updating_price3") + " "
							+ specialCharge.getCode() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);
					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(),
						specialCharge.getCode(), oldPrice, newPrice,
						currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * Wearer function special update for type 25. It reads and writes default wearer prices by
	 * function and rounds in the customer's currency, and writes no history.
	 */
	private int updateWearerFunctionSpecialPrice(
			ScheduledProcessLogFile logProcessing, WearerFunction wearerFunction,
			Customer customer) throws Exception {
		DefaultWearerPrice defaultWearerPrice = null;
		// Looks up the price of the function valid at startDate.
		defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice
				.getActualPrice(wearerFunction.getID(), startDate);
		if (defaultWearerPrice == null || defaultWearerPrice.getPrice() == 0.0)
		// A most-be scenario - if wearer function price does not exist - skip
		// it!!!
		// price is NOT found for current wearer function
		// price is NULL or EMPTY
		{
			showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(),
					wearerFunction.getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0;
		double oldPrice = defaultWearerPrice.getPrice();
		Date dbStartDate = defaultWearerPrice.getStartDate();
		int compareResultDates = ABSDateUtils
				.compareSQLDates(dbStartDate,
						(undoPriceUpdateDate != null ? undoPriceUpdateDate
								: startDate));
		if (skipProduct
				&& (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || (compareResultDates > 0))) {
			// if already exists price for the same date OR
			// if already exists price for the New date
			showWearerFunction(proxyPL, logProcessing,
					wearerFunction.getID(), wearerFunction.getCode(),
					oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		} else {
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);

			// The previous-price search calls getActualPrice without a date. Its start date is
			// then compared with startDate again.
			if (compareResultDates > 0) {// if already exists price for the New
											// date
				defaultWearerPrice = pdDefaultWearerPrice
						.getActualPrice(wearerFunction.getID());
				if (defaultWearerPrice == null) // price is NOT found for
												// current wearer function
				{
					showWearerFunction(proxyPL, logProcessing, wearerFunction
							.getID(), wearerFunction.getCode(), oldPrice,
							newPrice, currencyDecimals, 1);
					return 1;
				} else {
					dbStartDate = defaultWearerPrice.getStartDate();
					compareResultDates = ABSDateUtils.compareSQLDates(
							dbStartDate, startDate);
				}
			}

			if (compareResultDates == 0) // if already exists price for the same
											// date for update
			{
				showWearerFunction(proxyPL, logProcessing,
						wearerFunction.getID(), wearerFunction.getCode(),
						oldPrice, newPrice, currencyDecimals, 2);
				return 1;
			} else {
				try {
					oldPrice = defaultWearerPrice.getPrice();

					// The customer's currency decides the rounding.
					if (undoPriceUpdateDate == null)
						newPrice = computeNewPrice(logProcessing, customer
								.getCurrency().getID(), oldPrice);
					else { // undoPriceUpdateDate != null
						defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice
								.getActualPrice(wearerFunction.getID(),
										undoPriceUpdateDateMinusOne);
						if (defaultWearerPrice == null) {
							showWearerFunction(proxyPL, logProcessing,
									wearerFunction.getID(), wearerFunction
											.getCode(), oldPrice, newPrice,
									currencyDecimals, 1);
							return 1;
						} else {
							// check for currency should be used if it is
							// configured
							getCurrencyForNewPrice(logProcessing, customer
									.getCurrency().getID());
							newPrice = defaultWearerPrice.getPrice();
						}
					}

					defaultWearerPrice.setStartDate(startDate);
					defaultWearerPrice.setPrice(newPrice);
					// Stored through pdDefaultWearerPrice itself.
					pdDefaultWearerPrice.createInfo(defaultWearerPrice);
				} catch (Exception ex2) {
					msg = res.getString("Error_updating_price5") + " "
							+ wearerFunction.getCode() + " .";
					String msgAdd = res.getString("See_server_error_log_");
					showMessage(proxyPL, logProcessing, msg + msgAdd, true);
					msgAdd = res.getString("See_log_file") + " "
							+ logFileName + ".";
					ExceptionHandlerServer.handle(ex2, session
							.getSysUserProfile().getName(), msg + msgAdd, false,
							true);
					return 1;
				}

				showWearerFunction(proxyPL, logProcessing,
						wearerFunction.getID(), wearerFunction.getCode(),
						oldPrice, newPrice, currencyDecimals, 0);
				return 2;
			}
		}
	}

	/**
	 * Formats with the pattern #####0. followed by noDecimals zeros. It then right-pads with 0 to
	 * the integer digit count plus 1 plus noDecimals. For example, 12.5 with 2 decimals formats as
	 * 12.50, already 5 characters long, in a locale that uses a point.
	 */
	private String formatPrice(double price, int noDecimals) {
		Object[] arg1 = { Double.valueOf(price) };
		String s = ABSStringUtils.rightPad(MessageFormat.format(
				"{0,number,#####0." + decimals(noDecimals) + "}", arg1),
				(Long.valueOf("" + (long) price)).toString().length()
						+ 1
						+ noDecimals, '0');
		arg1 = null;
		return s;
	}

	/**
	 * Per-minute prices use the same two-column layout as fixed prices.
	 */
	private String getFormattedPricesPerMinutes(double oldPrice, double newPrice,
			int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

	/**
	 * Puts the old price after one blank, then pads so that the new price starts at column 11. For
	 * example, " 12.50" is 6 characters, so 5 blanks follow. An old price 11 characters or longer
	 * gets no padding.
	 */
	private String getFormattedPricesResult(double oldPrice, double newPrice,
			int noDecimals) {
		String s = "";
		int len = 0;

		s += " " + formatPrice(oldPrice, noDecimals);
		len = s.length();
		s += dupSP(11 - len) + formatPrice(newPrice, noDecimals);
		return s;
	}

	private String getFormattedPrices(double oldPrice, double newPrice,
			int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

	/**
	 * Entry point for chain runs over several price list types. It fixes the shared fields, forces
	 * every product filter to all, then runs the general and customer updates per type.
	 * Afterwards, in definitive runs, it writes the new index code and lock date to the lists
	 * touched. Exceptions after the log is opened are handled here.
	 */
	public void updatePricePerChain(ProxyCallbackProgressListener proxyPL, int settingLogDestination, long absLogProcessJobID, long businessUnitID, boolean updateChainPriceList,
			boolean allChains, String fromChainCode, String toChainCode, long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			ArrayList<GeneralPriceList> priceUpdateListTypes, ArrayList<GeneralPriceList> availablePriceTypes, boolean allPriceIndexCodes, String priceIndexCode, boolean applyPercentage,
			double percentage, Date startDate, String newPriceIndexCode, Date newLockDate, Date undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit)
			throws Exception {

		this.proxyPL = proxyPL;
		this.businessUnitID = businessUnitID;
		this.updateChainPriceList = updateChainPriceList;
		this.allChains = allChains;
		this.fromChainCode = fromChainCode;
		this.toChainCode = toChainCode;
		// A positive currencyID both forces and filters the currency. 0 or less means each list
		// keeps its own.
		this.applyCurrency = currencyID > 0;
		this.currencyID = currencyID;
		this.allPriceIndexCodes = allPriceIndexCodes;
		this.priceIndexCode = priceIndexCode;
		this.allCustomers = allCustomers;
		this.minCustomerNumber = minCustomerNumber;
		this.maxCustomerNumber = maxCustomerNumber;
		this.applyPercentage = applyPercentage;
		this.percentage = percentage;
		this.startDate = startDate;
		this.undoPriceUpdateDate = undoPriceUpdateDate;
		// The day before the undo date, used by every undo lookup.
		this.undoPriceUpdateDateMinusOne = ABSDateUtils.getDatePlusDays(undoPriceUpdateDate, -1);
		this.skipProduct = skipProduct;
		this.includeInactive = includeInactive;
		this.canCommit = canCommit;
		// Always true here. It switches the show methods, currency headers and history writing
		// into chain mode.
		this.updateMoreCustomerPriceListType = true;
		this.newPriceIndexCode = newPriceIndexCode;
		this.newLockDate = newLockDate;

		String name = "", logname = "";
		// The run is named after the list codes joined by commas, for example W1, R2, or All when
		// none are given.
		if (priceUpdateListTypes != null && !priceUpdateListTypes.isEmpty()) {
			StringBuilder nameBuilder = new StringBuilder();
			for (GeneralPriceList gpl : priceUpdateListTypes) {
				if (nameBuilder.length() == 0)
					nameBuilder.append(gpl.getCode());
				else
					nameBuilder.append(", ").append(gpl.getCode());
			}
			name = nameBuilder.toString();
		} else
			name = "All";
		
		String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
		String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";
		// logname stays empty, so the process name reads Priceupdate__Definitive or
		// Priceupdate__TestRun.
		logProcessing = this.createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);
		currency = null;
		currencyDecimals = 0;

		try {

			msg = res.getString("Price_update_done_at") + "    : " + sdf2.get().format(ABSCalendar.getInstance().getTime());
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_mode") + "    : " + priceUpdateMode;
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Price_update_for") + "    : " + name;
			showMessage(proxyPL, this.logProcessing, msg, false);

			// The header shows either the chain range or the customer-related text.
			msg = res.getString("Price_update") + "    : " + (updateChainPriceList ? res.getString("Chain_Code") + " " + (allChains ? res.getString("All")
					: fromChainCode + " " + res.getString("to") + " " + toChainCode) : res.getString("Customer_Related"));
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("Only_for_priceindexcode") + "    : " + (allPriceIndexCodes ? res.getString("All") : priceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			// Currency line: the forced currency's code, or All.
			msg = res.getString("Price_update_currency") + "    : " + (applyCurrency ? pdCurrency.getCurrencyCode(currencyID) : res.getString("All"));
			showMessage(proxyPL, this.logProcessing, msg, false);

			addNewLineToLog(this.logProcessing);

			if (applyPercentage) {
				msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			// Unlike updatePrices, a null startDate is tolerated in the header.
			if (startDate != null) {
				java.util.Date sd = new java.util.Date(startDate.getTime());
				msg = res.getString("Price_update_start") + "    : " + sdf3.get().format(sd);
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			msg = res.getString("New_Priceindexcode") + "    : " + (newPriceIndexCode == null ? "" : newPriceIndexCode);
			showMessage(proxyPL, this.logProcessing, msg, false);

			msg = res.getString("New_prices_Lockdate") + "    : " + (newLockDate == null ? "" : sdf3.get().format(new java.util.Date(newLockDate.getTime())));
			showMessage(proxyPL, this.logProcessing, msg, false);

			if (undoPriceUpdateDate != null) {
				msg = res.getString("Undo_price_update") + "    : " + sdf3.get().format(new java.util.Date(undoPriceUpdateDate.getTime()));
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			if (includeInactive) {
				msg = res.getString("Include_Inactive");
				showMessage(proxyPL, this.logProcessing, msg, false);
			}

			addNewLineToLog(this.logProcessing);

			// Counters are reset before the type loop. All types of the run add to the same
			// totals.
			totalRecords = 0;
			totalRecordsUpdated = 0;
			totalGPLUpdated = 0;

			addNewLineToLog(this.logProcessing);
			// Chain runs update every product, size and finishing method, every changes count from
			// -1 to 999 and every frequency from 1 to 53. The fields stay set for the whole run.
			this.allProductGroups = true;
			this.allProducts = true;
			this.allSizes = true;
			this.allFinishingMethods = true;
			this.allWeighingCategories = true;
			this.allRepairTypes = true;
			this.allChanges = true;
			this.fromChanges = -1;
			this.toChanges = 999;
			this.allSpecialCharges = true;
			this.allPriceList = true;
			this.allMarketSegments = true;
			this.allWearerFunction = true;
			this.fromFrequency = 1;
			this.toFrequency = 53;

			int totalCSPLUpdated = 0;
			
			// A single index code becomes the from and to range of the general list query.
			if (!allPriceIndexCodes && !"".equals(priceIndexCode)) {
				fromPriceIndexCode = priceIndexCode;
				toPriceIndexCode = priceIndexCode;
			}

			// Only a null type list is replaced by the available types; an empty list stays empty.
			if (priceUpdateListTypes == null && availablePriceTypes != null)
				priceUpdateListTypes = availablePriceTypes;
			
			ArrayList priceTypes = new ArrayList();
			if (priceUpdateListTypes != null) {
				proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());
				for (GeneralPriceList gpl : priceUpdateListTypes) {

					proxyPL.incrementBar();

					// Each entry carries its list type in getPriceType.
					priceUpdateListType = gpl.getPriceType();

					// The repair variants set the fixed or per-minute flag and run as type 9. The
					// flags are never reset, so they stay on for later repair entries in the same
					// run.
					if (priceUpdateListType == 91) {
						updateFixedRepairPrice = true;
						priceUpdateListType = 9;
					}
					if (priceUpdateListType == 92) {
						updatePerMinutePrice = true;
						priceUpdateListType = 9;
					}

					// Map the price list type onto its price type group
					switch (priceUpdateListType) {
					case 1:
					case 13:
					case 15:
					case 24:
						priceType = 1;
						break;
					case 2:
					case 3:
					case 4:
					case 11:
					case 12:
					case 14:
					case 16:
					case 17:
					case 21:
					case 22:
					case 23:
						priceType = 2;
						break;
					case 5:
					case 6:
						priceType = 5;
						break;
					case 7:
						priceType = 4;
						break;
					case 8:
						priceType = 3;
						break;
					case 9:
					case 91:
					case 92:
						priceType = 6;
						break;
					case 10:
						priceType = 7;
						break;
					case 18:
					case 19:
					case 26:
					case 27:
						priceType = 9;
						break;
					case 20:
						priceType = 10;
						break;
					case 25:
						priceType = 11;
						break;
					}
					// Collects the distinct price type groups of the run as boxed integers.
					if (updateMoreCustomerPriceListType && !priceTypes.contains(priceType))
						priceTypes.add(priceType);

					addNewLineToLog(this.logProcessing);

					// The type code is printed by the update loops before their first list or
					// customer.
					msgPriceTypeCode = gpl.getCode();

					// The product-based types share one header. Every other type gets a layout
					// matching its show method. The result becomes msgProductTitle, which the
					// update loops print.
					if (priceUpdateListType != 1 && priceUpdateListType != 2 && priceUpdateListType != 7
							&& priceUpdateListType != 8 && priceUpdateListType != 13 && priceUpdateListType != 14
							&& priceUpdateListType != 17 && priceUpdateListType != 15 && priceUpdateListType != 16
							&& priceUpdateListType != 18 && priceUpdateListType != 26 && priceUpdateListType != 27
							&& priceUpdateListType != 19 && priceUpdateListType != 22 && priceUpdateListType != 23
							&& priceUpdateListType != 24) {
						if (priceUpdateListType == 3) {
							msg = res.getString("Product_Code") + "    ";
							msg = msg + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    "
									+ res.getString("Changes_Per_Week") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 4) {
							msg = res.getString("Product_Code") + "    ";
							msg = msg + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    "
									+ res.getString("Frequency") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 10) {
							msg = res.getString("Emblem_Code") + "                    ";
							msg = msg + res.getString("Size_Code") + "                " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 5 || priceUpdateListType == 6) {
							msg = res.getString("Weighing_Category") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceType == 9) {
							msg = res.getString("Repair_Type_Code") + "        " + res.getString("Old_Price") + "    " + res.getString("New_Price") + "        "
									+ res.getString("Old_Price_Per_Minute") + " " + res.getString("New_Price_Per_Minute");
						} else if (priceUpdateListType == 11) {
							msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') + ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ')
									+ ABSStringUtils.rightPad(res.getString("Employment"), 11, ' ') + res.getString("Old_Price") + "        " + res.getString("New_Price");
						} else if (priceUpdateListType == 12) {
							msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') + ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ')
									+ ABSStringUtils.rightPad(res.getString("Product"), 13, ' ') + ABSStringUtils.rightPad("", 31, ' ') + ABSStringUtils.rightPad(res.getString("Size1"), 13, ' ')
									+ ABSStringUtils.rightPad(res.getString("Finishing_Method"), 17, ' ') + res.getString("Old_Price") + "        " + res.getString("New_Price");
						} else if (priceUpdateListType == 20) {
							msg = res.getString("SpecialCharges") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						} else if (priceUpdateListType == 25) {
							msg = res.getString("WearerFunctionSpecial") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");
						}
					} else {
						msg = res.getString("Product_Code") + "    ";
						msg = msg + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    ";
						if (priceUpdateListType == 7 || priceUpdateListType == 8)
							msg = msg + "            ";
						else
							msg = msg + res.getString("Finishing_Method_Code") + "        ";
						msg = msg + res.getString("Old_Price") + "    " + res.getString("New_Price");
					}
					msgProductTitle = msg;

					// General lists are updated first, then customer lists with the index code
					// filter, both for the same type.
					if (updateChainPriceList)
						updatePricesGPL();
					// Type 15 has no customer update. Type 19 updates customers only with the
					// insurance product module.
					if (priceUpdateListType == 19 && !hasCustomerInsurancePriceProduct || priceUpdateListType == 15)
						; // no customer price list update for these types
					else
						updatePricesPLPC(true);
				}
			}
			
			// gplList and customerList are filled only when canCommit, so this closing step and
			// its commit run only in definitive runs that requested a new index code or lock date.
			if ((!gplList.isEmpty() || !customerList.isEmpty()) && (newPriceIndexCode != null || newLockDate != null)) {
				int noOfPriceLists = gplList.size();
				for (int i = 0; i < noOfPriceLists; i++) {
					GeneralPriceList gpl = (GeneralPriceList) gplList.get(i);
					// Each collected list gets the new code and lock date. The message shows its
					// old values next to the new ones.
					pdGeneralPriceList.updatePerChain(gpl.getID(), newPriceIndexCode, newLockDate);
					msg = res.getString("General_Price_List") + "    : " + gpl.getCode() + " " + gpl.getDescription() + " " + res.getString("oldPriceIndexCode") + "="
							+ (gpl.getPriceIndexCode() == null ? "" : gpl.getPriceIndexCode()) + ", " + res.getString("oldPriceLockedDate") + "="
							+ (gpl.getPriceUpdateLockDate() == null ? "" : "" + gpl.getPriceUpdateLockDate()) + ", " + res.getString("New_Priceindexcode") + "="
							+ (newPriceIndexCode == null ? "" : newPriceIndexCode) + ", " + res.getString("New_prices_Lockdate") + "="
							+ (newLockDate == null ? "" : sdf3.get().format(new java.util.Date(newLockDate.getTime())));
					// The relabelling history rows carry -999 as both prices instead of a price
					// pair.
					this.createPriceUpdateHistory(this.logProcessing, gpl, null, null, null, null, null, null, null, -999.00d, -999.00d);
					this.totalGPLUpdated++;
					showMessage(proxyPL, this.logProcessing, msg, false);
				}
				
				HashSet priceListPerCustomerToUpdate_HS = new HashSet();
				int noOfCustomerLists = customerList.size();
				for (int i = 0; i < noOfCustomerLists; i++) {
					Customer customer = (Customer)customerList.get(i);
					// In percentage runs, customers whose lost date is on or after startDate are
					// left out of the relabelling.
					if (applyPercentage && (customer.getLostDate() != null && ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) <= 0))
						continue;
					// Builds a six-part key joined by *; the HashSet removes customers fetched for
					// several types. A null loading program or lost date is written as one blank
					// so the parser below can recognise it. A value containing * or an empty value
					// would shift the positions, because StringTokenizer splits at every * and
					// skips empty tokens.
					priceListPerCustomerToUpdate_HS.add(customer.getNumber() + "*" + customer.getTransferId() + "*" + customer.getAssociationType() + "*" + (customer.getLoadingProgram() == null ? " " : customer.getLoadingProgram()) + "*" + (customer.getLostDate() == null ? " " : ABSDateUtils.fromDateToLong(customer.getLostDate())) + "*" + customer.getSicCodeId() + "*");
					GeneralPriceList gpl = new GeneralPriceList();
					gpl.setChain(customer.getChain());
					gpl.setPriceIndexCode(customer.getLoadingProgram());	// the loading program serves as the price index code
					// One history row is written per collected entry, before deduplication, so a
					// customer fetched for several types gets several rows.
					this.createPriceUpdateHistory(this.logProcessing, gpl, customer, null, null, null, null, null, null, -999.00d, -999.00d);
				}
				customerList.clear();
				// customerList now holds the key strings rather than Customer objects.
				customerList.addAll(priceListPerCustomerToUpdate_HS);
				int noOfPriceListPerCustomerToUpdate = customerList.size();
				long priceListPerCutomer_id = -1;
				for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
					String oldPriceIndexCode= null;
					Date oldPriceLockedDate = null;
					// Parses the key back by position. j counts tokens, and positions beyond 5 are
					// ignored.
					java.util.StringTokenizer st = new java.util.StringTokenizer((String)customerList.get(i), "*");
					byte j = 0;
					msg = res.getString("PriceListPerCustomer") + "    : ";
					while (st.hasMoreTokens()) {
						switch (j++) {
							case 0:
								String sCustNumber = st.nextToken();
								msg += sCustNumber + " ";
								break;
							case 1:
								// The value read from getTransferId is the ID passed to
								// updatePriceListPerCustomer.
								priceListPerCutomer_id = Long.parseLong(st.nextToken());
								break;
							case 2:
								// The association type is shown as a price type label through
								// getPriceListTypeCode. A non-numeric value would throw
								// NumberFormatException.
								msg += res.getString("PriceType") + " " + getPriceListTypeCode(Integer.parseInt(st.nextToken()), hasEasyCare, session.getLocale()) + " " + res.getString("oldPriceIndexCode") + "=";
								break;
							case 3:
								oldPriceIndexCode = st.nextToken();
								msg += oldPriceIndexCode + ", ";
								break;
							case 4:
								String sOldPriceLockedDate = st.nextToken();
								// The blank placeholder maps back to no date. An unparsable number
								// falls back to the current time through toLong's default.
								oldPriceLockedDate = !" ".equals(sOldPriceLockedDate) ? ABSDateUtils.fromLongToDate(ABSNumberUtils.toLong(sOldPriceLockedDate, System.currentTimeMillis())) : null;
								sOldPriceLockedDate = oldPriceLockedDate != null ? sdf3.get().format(new java.util.Date(oldPriceLockedDate.getTime())) : "";
								msg += res.getString("oldPriceLockedDate") + "=" + sOldPriceLockedDate;
								break;
							case 5:
								// A value of 0 or less in the sixth position counts the key as a
								// customer-specific list in totalCSPLUpdated.
								if (Long.parseLong(st.nextToken()) <= 0)
									totalCSPLUpdated++;
								break;
						}
					}
					msg += ", " + res.getString("New_Priceindexcode") + "=" + (newPriceIndexCode == null ? "" : newPriceIndexCode);
					msg += ", " + res.getString("New_prices_Lockdate") + "=" + (newLockDate == null ? "" : sdf3.get().format(new java.util.Date(newLockDate.getTime())));
					showMessage(proxyPL, this.logProcessing, msg, false);	
					// Each distinct key updates one price list per customer.
					pdPriceListPerCustomer.updatePriceListPerCustomer(priceListPerCutomer_id, newPriceIndexCode, newLockDate);
					this.totalPLCUpdated++;
				}
				
				// Commits the closing updates explicitly, after all list and customer relabelling.
				Transaction.commit();
			}
			addNewLineToLog(this.logProcessing);
			// Summary split into general and customer-specific prices. A test run shows 0 stored
			// out of the would-be count for each total.
			totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;
			
			String msg2 = canCommit ? "" : res.getString("_Test_Run_");
	
			msg = res.getString("Total_products1") + " " + (canCommit ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " " +
					totalRecordsUpdated + " " + msg2 + " : " + totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") +
					" + " + totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");
			showMessage(proxyPL, logProcessing, msg, false);
	
			msg = res.getString("TotalGPLUpdated") + " " + (canCommit ? totalGPLUpdated : 0) + " " + res.getString("from2") + " " +
					totalGPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
	
			msg = res.getString("TotalCSPLUpdated") + " " + (canCommit ? totalCSPLUpdated : 0) + " " + res.getString("from2") + " " +
					totalCSPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
	
			msg = res.getString("TotalPLCUpdated") + " " + (canCommit ? totalPLCUpdated : 0) + " " + res.getString("from2") + " " +
					totalPLCUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);

			proxyPL = null;
			this.currency = null;
			this.pdPrices = null;
		} catch (ProcessCancelledException pce) {
			if (proxyPL != null)
				proxyPL.setCancelledMessage(pce.getMessage());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			closeLog(this.logProcessing);
			logProcessing=null;
		}
	}

	/**
	 * Label for a price type group. Group 9 depends on the EasyCare module, and any other unlisted
	 * number is returned as its digits, for example 11 as "11".
	 */
	public static String getPriceListTypeCode(int priceType, boolean hasEasyCare, Locale locale) {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
		switch (priceType) {
		case 1:
			return res.getString("Wash");
		case 2:
			return res.getString("Rent");
		case 3:
			return res.getString("Replacement");
		case 4:
			return res.getString("Sales");
		case 5:
			return res.getString("Weight");
		case 6:
			return res.getString("Repair");
		case 7:
			return res.getString("Emblem");
		case 9:
			return hasEasyCare ? res.getString("EasyCare") : res.getString("Insurance");
		case 10:
			return res.getString("SpecialCharge");
		default:
			return priceType + "";
		}

	}

	/**
	 * Customer EasyCare update for type 26. It follows the customer steps with
	 * findCustomerEasyCarePrice and inserts with create.
	 */
	private int updatePricesCustomerEasyCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc)
			throws Exception {
		CustomerEasyCarePrice easyCarePrice = null;
		// The third argument is false for the price at startDate and true for the search before
		// it.
		easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(plpc, startDate,
				false, false);
		if (easyCarePrice != null && easyCarePrice.getPrice() != 0) {
			double newPrice = 0;
			double oldPrice = easyCarePrice.getPrice();
			Date dbStartDate = easyCarePrice.getStartDate();
			int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), easyCarePrice.getPrice(), newPrice, currencyDecimals,
						4);
				return 1;// Skiped
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0) {
				easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(plpc,
						startDate, true, false);
				if (easyCarePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				}
				dbStartDate = easyCarePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// startDate has already been set up and must be skiped !!!
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						2);
				return 1;// Skiped
			}
			// else (compareResultDates <0) then startdate must be set beforern
			oldPrice = easyCarePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(plpc,
						undoPriceUpdateDateMinusOne, true, false);
				if (easyCarePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				} else
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = easyCarePrice.getPrice();
			}
			try {
				easyCarePrice.setStartDate(startDate);
				easyCarePrice.setPrice(newPrice);
				// Inserted with create. History keeps the line's finishing method and chain.
				pdCustomerEasyCarePrice.create(easyCarePrice);
				GeneralPriceList gpl = new GeneralPriceList();
				gpl.setChain(plpc.getCustomer().getChain());
				createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);
			} catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
					0);
			return 2;// updated!!!
		} else {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // no error but product is excluded!!!
		}
	}

	/**
	 * Customer insurance update for types 19 and 27. It looks up by customer, product and size
	 * through pdPLPCInsurancePrice and writes no history row.
	 */
	private int updatePricesPLPCInsurance(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc)
			throws Exception {
		// The fifth argument is false for the price at startDate and true for the search before
		// it.
		PLPCInsurancePrice plpcInsurancePrice = pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc
				.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate, false,
				false);
		if (plpcInsurancePrice != null && plpcInsurancePrice.getPrice() != 0) {
			double newPrice = 0;
			double oldPrice = plpcInsurancePrice.getPrice();
			Date dbStartDate = plpcInsurancePrice.getStartDate();
			int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), plpcInsurancePrice.getPrice(), newPrice, currencyDecimals,
						4);
				return 1;// Skiped
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			if (compareResultDates > 0) {
				plpcInsurancePrice = pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc
						.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate,
						true, false);
				if (plpcInsurancePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				}
				dbStartDate = plpcInsurancePrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// startDate has already been set up and must be skiped !!!
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						2);
				return 1;// Skiped
			}
			// else (compareResultDates <0) then startdate must be set beforern
			oldPrice = plpcInsurancePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				plpcInsurancePrice = pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc
						.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
						undoPriceUpdateDateMinusOne, true, false);
				if (plpcInsurancePrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				} else
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = plpcInsurancePrice.getPrice();
			}
			try {
				plpcInsurancePrice.setStartDate(startDate);
				plpcInsurancePrice.setPrice(newPrice);
				// The inserted row gets the current time as its creation timestamp.
				plpcInsurancePrice.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
				pdPLPCInsurancePrice.create(plpcInsurancePrice);
			} catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
					0);
			return 2;// updated!!!
		} else {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // no error but product is excluded!!!
		}
	}

	/**
	 * Customer budget protection update for one price component. It is called once per component
	 * by the type 28 dispatch.
	 */
	private int updatePricesPLPCBudgetProtection(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc,
			int priceComponent) throws Exception {
		CustomerBgProtectionPrice customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
				.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc
						.getSizeDefinition().getID(), startDate, false, false, priceComponent);
		// A found price without a product returns 1 without a log line.
		if (customerBgProtectionPrice != null
				&& (customerBgProtectionPrice.getProduct() == null || (customerBgProtectionPrice.getProduct().getID() == 0))) {
			return 1;
		}
		if (customerBgProtectionPrice != null && customerBgProtectionPrice.getPrice() != 0) {
			double newPrice = 0;
			double oldPrice = customerBgProtectionPrice.getPrice();
			Date dbStartDate = customerBgProtectionPrice.getStartDate();
			int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
			if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), customerBgProtectionPrice.getPrice(), newPrice,
						currencyDecimals, 4);
				return 1;// Skiped
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			// The search before startDate keeps the same component.
			if (compareResultDates > 0) {
				customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
						.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc
								.getSizeDefinition().getID(), startDate, true, false, priceComponent);
				if (customerBgProtectionPrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				}
				dbStartDate = customerBgProtectionPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
			}
			if (compareResultDates == 0) {
				// startDate has already been set up and must be skiped !!!
				showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
						plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
						2);
				return 1;// Skiped
			}
			// else (compareResultDates <0) then startdate must be set beforern
			oldPrice = customerBgProtectionPrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			} else {
				customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
						.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc
								.getSizeDefinition().getID(), undoPriceUpdateDateMinusOne, true, false, priceComponent);
				if (customerBgProtectionPrice == null) {
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
							plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
							1);
					return 1; // no error but product is excluded!!!
				} else
					getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
				newPrice = customerBgProtectionPrice.getPrice();
			}
			try {
				// Customer, product, size and component are set explicitly on the found object
				// before it is inserted as the new row, together with a creation timestamp. No
				// history row is written.
				customerBgProtectionPrice.setCustomer(plpc.getCustomer());
				customerBgProtectionPrice.setProduct(plpc.getProduct());
				customerBgProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
				customerBgProtectionPrice.setPriceComponent(priceComponent);
				customerBgProtectionPrice.setStartDate(startDate);
				customerBgProtectionPrice.setPrice(newPrice);
				customerBgProtectionPrice.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
				pdCustomerBgProtectionPrice.create(customerBgProtectionPrice);
			} catch (Exception ex2) {
				msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
				ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
				return 1;
			}
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals,
					0);
			return 2;// updated!!!
		} else {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // no error but product is excluded!!!
		}
	}

	/**
	 * Labels for component numbers 0 to 4; any other number gives an empty text.
	 */
	private String getBudgetProtectionComponentDescription(int budgetComponent) {
		switch (budgetComponent) {
		case 0:
			return res.getString("MMP");
		case 1:
			return res.getString("GMP");
		case 2:
			return res.getString("GSP");
		case 3:
			return res.getString("GLP");
		case 4:
			return res.getString("GRP");
		default:
			return "";
		}
	}

	/**
	 * Writes one history row for a price change or a relabelled list. A single-type test run
	 * writes nothing, while chain runs write even when not committing. Failures are reported and
	 * swallowed, so the price insert that came before stands.
	 */
	private void createPriceUpdateHistory(ScheduledProcessLogFile logProcessing, GeneralPriceList gpl,
			Customer customer, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod,
			SpecialCharge specialCharge, WeighingCategory weighingCategory, RepairType repairType, double oldPrice,
			double newPrice) throws Exception {
		if (!canCommit && !updateMoreCustomerPriceListType)
			return;
		try {
			PriceUpdateHistory puh = new PriceUpdateHistory();
			// The row is tied to the log's job part, so the log file must still be open.
			puh.setAbsLogProcessJobPart(new AbsLogProcessJobPart(logProcessing.getAbsLogProcessJobPartID()));
			// Customer rows pass a list object holding only the chain, plus the loading program as
			// index code in the relabelling step. Their old lock date is therefore null.
			puh.setChain(gpl == null ? null : gpl.getChain());
			puh.setCustomer(customer);
			puh.setProduct(product);
			puh.setSizeDefinition(sizeDefinition);
			puh.setFinishingMethod(finishingMethod);
			puh.setSpecialCharge(specialCharge);
			puh.setWeighingCategory(weighingCategory);
			puh.setRepairType(repairType);
			puh.setOldPrice(oldPrice);
			puh.setNewPrice(newPrice);
			puh.setPercentage(percentage);
			// adjustment type follows the percentage, the undo date and a new index code with lock date
			int adjustmentType = 3;
			// Examples: percentage 5 with no undo gives 1, or 4 when both a new index code and a
			// lock date are given. Any undo gives 2, or 4 with both. Percentage 0 or negative
			// without undo stays 3 even with a new code and date.
			if (percentage > 0)
				adjustmentType = 1;
			if (undoPriceUpdateDate != null)
				adjustmentType = 2;
			if (newPriceIndexCode != null && newLockDate != null && adjustmentType != 3)
				adjustmentType = 4;
			puh.setAdjustmentType(adjustmentType);
			puh.setRunType(1);
			puh.setStartDatePriceUpdate(startDate);
			puh.setOldPriceIndexCode(gpl==null?null:gpl.getPriceIndexCode());
			puh.setNewPriceIndexCode(newPriceIndexCode);
			puh.setOldLockDate(gpl==null?null:gpl.getPriceUpdateLockDate());
			puh.setNewLockDate(newLockDate);
			puh.setUndoPriceUpdateForDate(undoPriceUpdateDate);
			// Stored through pdPriceUpdateHistory with run type 1 and the run's start, undo and
			// lock values.
			pdPriceUpdateHistory.create(puh);
		} catch (Exception ex2) {
			// The failure is shown as an error line and logged with the log file name. The caller
			// continues.
			msg = res.getString("Error_creating_priceUpdateHistory");
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
		}
	}

}
