/*
 * Loads the licensed modules and plant system settings that the invoice generator consults, and
 * returns them through getters. Spring creates a new instance for each request of this
 * prototype-scoped service. The session and resource bundle are captured when the instance is
 * constructed, and initialize then runs as the post-construct hook, reading the flags for the
 * plant of the session's current business unit. Most setting reads go through the three
 * getXxxSystemSetting helpers, which report failures and fall back to 0, null or false. A few
 * answers are computed lazily and cached in the instance: hasModule keeps a map of module lookups,
 * hasUnderUseModule keeps one flag, and isRentInAdvanceSubscriptions keeps its first result.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * InvoiceSettingAndModulesReader reads all the settings and module information related to invoice generator
 */
@Service
@Scope("prototype")
public class InvoiceSettingAndModulesReader implements MethodObject {

	/**
	 * Starts at 0 and is replaced in initialize by the DEBUG_LEVEL setting. A failed read also
	 * leaves it at 0, because getIntSystemSetting returns 0 on error.
	 */
	private int DEBUG_LEVEL = 0;
	private String taxDefinition;
	/**
	 * Derived from ZEROAMOUNTINVOICELINES in initialize, and true for every value except 3. For
	 * example, 1 gives true, 2 gives true and 3 gives false.
	 */
	private boolean zeroLines;
	protected boolean deliveryDaysUS;
	/**
	 * The true default here does not survive initialize, which overwrites it with the
	 * USELEGALNAMEBILLTO setting; a failed read makes it false. The same holds for
	 * useLegalNameDelTo below.
	 */
	private boolean useLegalNameBillTo = true;
	private boolean useLegalNameDelTo = true;
	private boolean onlyMinAmountInvoice = false;
	/**
	 * True only when ZEROAMOUNTINVOICELINES is 2. Together with zeroLines this gives three states:
	 * 1 keeps zero lines, 2 keeps zero lines and sets this flag, and 3 clears both flags.
	 */
	private boolean deleteZeroLines;
	private boolean useTurnoverGroup;
	private boolean creditSqueezeToAR = false;
	private boolean recOnSiteInventory;
	private boolean sqOnWearerLevel = false;
	/**
	 * Copied from the ROUNDTOTALINVOICEAMNT integer setting. It is protected, so subclasses can
	 * read the value without calling the getter.
	 */
	protected int roundTotalAmntInvoice = 0;
	private boolean setPricePerChange = false;
	/**
	 * Initialised to 1, but initialize replaces it with WEIGHTDECIMALSMANUALINPUT. A setting that
	 * cannot be read therefore yields 0 decimals, not 1.
	 */
	private int weightDecimals = 1;
	private String weightUnit;
	private int weeksWarnLossCharge = 0;
	private int warnLossPeriod = 0;
	private boolean bFinalizeZeroAmount = false;
	protected boolean moduleCUSTOMERAUDITREPORTS;
	/**
	 * Filled from the setting named USBILLTOADDRESS and returned by getUSBillToAddress.
	 */
	private int useBillToAddress;
	private int useLossWarnPeriodEndCust;
	private int clientInvoicedBasedOn;
	private boolean moduleUnderUse;
	private boolean moduleWashChangesPerWeek;
	boolean moduleCorrectionsInvoicesInAdvance;
	private boolean moduleVariableServices;
	private boolean freeOfChargeInCplPerDate;
	private boolean delNoteAllowNegative;

	private int acceptGiroFormat;
	private boolean invoiceCollapseModels;
	private int invoiceInsuranceMethod;
	/**
	 * This flag and the forCompany flags below are set in initialize by comparing the database
	 * code with fixed codes. All of them stay false when the database code is null.
	 */
	private boolean isCustomerBNL;
	private boolean forCompanyWMU;
	private boolean forCompanyARW;
	private boolean forCompanyLLG;
	private boolean forCompanySGS;
	private boolean forCompanySMG;
	private boolean forCompanyEUT;
	private int inAdvancePriceDate;
	private int invoicePriceDeterminationMethod;
	/**
	 * True only when the CHARGEWASHCOGCHG/WEEK boolean setting is on and CHANGESWEEKRELATEDTOMAX
	 * equals 2. The separate field ssChargeWashCOGChangesWeek holds the first part on its own.
	 */
	private boolean ssCogEnabled = false;
	private boolean ssChargeWashChangesWeek = false;
	private boolean ssChargeWashCOGChangesWeek = false;
	/**
	 * Three flags declared together. checkInvoicedBU and isNETPRICEONINVOICE come from settings,
	 * while moduleBDE comes from a module check.
	 */
	private boolean checkInvoicedBU, isNETPRICEONINVOICE, moduleBDE;
	private int changesWeekRelatedToMax;
	private int coefficientCalculationSS = 0; 
	private boolean moduleMasterAccountManagement;
	private boolean specialChargeDelPerPieceRent;
	private int underUseMethod;
	private boolean isInvoiceFuturePrice;
	private Logger logger = Logger.getLogger(getClass());
	private boolean fillCluster = false;
	private int clusterSelection;
	/**
	 * hasModuleDirectInvoiceAllServices and moduleFAKT are filled from module checks in
	 * initialize.
	 */
	private boolean hasModuleDirectInvoiceAllServices, modulePWBBASIS, moduleFAKT;
	private boolean moduleExportInvoicesSMG;
	private int settingEmblemsOnSalesNote;
	private int settingInternalBusinessUnit;
	protected int creditSqueezeType;
	private String noRentOnDeliveryStop;

	/**
	 * Mixed group of module flags, settings and the databasecodeURM marker.
	 * moduleTextileControlling is also set when the budget-management-invoicing module is present.
	 */
	private boolean moduleTrade, settlementActive, modulePWBBasis, modulePWBRent, moduleBM2Excess,
			moduleRELATEDLOANBILLING, moduleHeavySoil, moduleImageCare, moduleTextileControlling,
			moduleBUDGETMGMTINVOICING, databasecodeURM;
	/**
	 * Integer read directly from AppServer under the name SPECCHARGEPRINTEDNOTE, without the error
	 * fallback of the helper methods.
	 */
	private int ssSpcChargePerDelNot;
	private boolean moduleRouteAssistant, moduleContractPO;
	private boolean minimumInvoiceAmtPDA;
	private int bm2TemporaryStopRentSetting;
	private boolean isRouteObligated;
	private int invoiceInactiveCPLProducts;
	private int lossForPoolMethod;
	private int bm3RentBasedOnRQA;
	private boolean moduleEasyCare = false;
	private boolean moduleCustomerInsurancePriceProduct;
	private boolean moduleFreeCleanChange;
	private boolean moduleResidualValueHistory;
	private boolean moduleMinResidualValueAmount;
	private boolean settingStoreTestInvoiceJob;
	private boolean moduleCustomGarmentCharge;
	private boolean moduleInvoiceCurrency;
	private boolean moduleChargeSpecialSize;
	private boolean moduleAMMCustom, moduleAUJCustom, moduleUNFCUSTOM, moduleAUSCUSTOM;
	private boolean moduleBudgetProtection;
	private boolean moduleBudgetProtectionMLP;
	protected boolean forCompanyHUE;
	private boolean forCompanyPCO;
	private boolean fullUseDeliveryNote;
	private boolean splitSoilTickets;
	private boolean washOnWearerLevel;
	private boolean packingNoteObligated;
	/**
	 * Set by comparing the company short name, not the database code, with the code of
	 * CustomerCode.AUS, ignoring case.
	 */
	private boolean AUS;
	private boolean moduleDeliveredQtyPerInventory;
	private boolean moduleSRCRENT;
	private boolean chargeReplacedProduct;
	private int chargeReplacement;
	private int directInvoiceHandlingCharges;
	private int garmentInsuranceBillDay;
	private int soilTicketCopySystemSetting;
	private int bm4BillOnBDayOnly;
	private int changesPerWeekPricing;
	private int sizeSpecialChargeOptions;
	private boolean invoicePerActivity;
	private boolean rentBasedOnMax;

	private boolean recordPassiveTruckStock;
	/**
	 * Fixed identifiers assigned in initialize rather than read from settings. They can be
	 * replaced afterwards through their setters.
	 */
	private long soldFromTruckStockID;
	private long soldFromStockID;
	private boolean chargeSoilOnDelDate;
	private boolean hasInvoiceSubscriptions;
	private int insuranceLossWarningSS, lossChargeInventoryType;
	private boolean bpGarmentEmblemProtection;
	private int labelLayoutPrice;
	/**
	 * Both arrays have six slots, and initialize fills only indexes 1 to 5. Callers must therefore
	 * index them by column number, not from zero.
	 */
	private int[] lineNoForColumn;
	private String[] descColumn;

	/**
	 * Constant exposed only through the static getMonthlyStart, so it can be read without an
	 * instance.
	 */
	private final static int MONTHLY_START = 100;

	/**
	 * Per-instance cache of module answers, filled by hasModule. A key that is absent means
	 * AppServer has not yet been asked about that module.
	 */
	private Map<ABSModules, Boolean> modulesRead = new HashMap<ABSModules, Boolean>();

	/**
	 * Captured when the instance is created, not when a method is called. The instance therefore
	 * keeps using the session, and the plant, that was current at construction. It must be
	 * non-null here, because the res initializer below dereferences it.
	 */
	protected Session session = AppServer.getCurrentSession();
	/**
	 * Uses the current session's language code to choose the locale for the InvoiceGenerator_Res
	 * messages, which the setting helpers use in their error reports.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
			ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));

	/**
	 * Text separators shared with subclasses and other code in the package. NEWLINE is a carriage
	 * return followed by a line feed.
	 */
	protected static final String SPACE = " ";
	protected static final String TAB = "\t";
	protected static final String COMMA = ",";
	protected static final String NEWLINE = "\r\n";
	protected static final String SLASH = "/";
	protected static final String POINTS = ":";

	/**
	 * Spring calls this after construction and after the field initializers have set session and
	 * res, which the setting helpers depend on. An exception from the direct AppServer reads below
	 * is not caught, so it leaves this method.
	 */
	@PostConstruct
	private void initialize() throws ServerArchipelException {

		// Module flags are asked of AppServer once here and then frozen in fields. These reads do
		// not go through the modulesRead cache used by hasModule.
		moduleDeliveredQtyPerInventory = AppServer.getInstance()
				.hasModule(ABSModules.DELIVEREDQTYPERINVENTORY);
		moduleCUSTOMERAUDITREPORTS = AppServer.getInstance().hasModule(
				ABSModules.CUSTOMERAUDITREPORTS);
		moduleMasterAccountManagement = AppServer.getInstance().hasModule(
				ABSModules.MASTERACCOUNTMANAGEMENT);
		moduleExportInvoicesSMG = AppServer.getInstance().hasModule(
				ABSModules.EXPORTINVOICESSMG);
		moduleBudgetProtection = AppServer.getInstance().hasModule(
				ABSModules.BUDGETPROTECTION);
		moduleBudgetProtectionMLP = AppServer.getInstance().hasModule(
				ABSModules.BUDGETPROTECTIONMLP);
		moduleBDE = AppServer.getInstance().hasModule(ABSModules.BDE);
		moduleFAKT = AppServer.getInstance().hasModule(ABSModules.FAKT);
		moduleSRCRENT = AppServer.getInstance().hasModule(ABSModules.SRCRENT);
		modulePWBBasis = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
		modulePWBRent = AppServer.getInstance().hasModule(ABSModules.PWBRENT);
		moduleBM2Excess = AppServer.getInstance().hasModule(ABSModules.BM2EXCESS);
		moduleRELATEDLOANBILLING = AppServer.getInstance().hasModule(
				ABSModules.RELATEDLOANBILLING);
		moduleHeavySoil = AppServer.getInstance().hasModule(ABSModules.HEAVYSOIL);
		moduleEasyCare = AppServer.getInstance().hasModule(ABSModules.EASYCARE);
		moduleUnderUse = AppServer.getInstance().hasModule(ABSModules.UNDERUSE);
		moduleCustomGarmentCharge = AppServer.getInstance().hasModule(
				ABSModules.CUSTOMGARMENTCHARGE);
		moduleWashChangesPerWeek = AppServer.getInstance().hasModule(
				ABSModules.WASHCHANGESPERWEEK);
		moduleCorrectionsInvoicesInAdvance = AppServer.getInstance().hasModule(
				ABSModules.CORRECTIONSINVOICESINADVANCE);
		moduleTrade = AppServer.getInstance().hasModule(ABSModules.TRADE);
		moduleVariableServices = AppServer.getInstance().hasModule(
				ABSModules.VARIABLESERVICES);
		moduleImageCare = AppServer.getInstance().hasModule(ABSModules.IMAGECARE);
		moduleCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(
				ABSModules.CUSTOMERINSURANCEPRICEPRODUCT);
		moduleTextileControlling = AppServer.getInstance().hasModule(
				ABSModules.TEXTILECONTROLLING);
		moduleBUDGETMGMTINVOICING = AppServer.getInstance().hasModule(
				ABSModules.BUDGETMGMTINVOICING);
		// Makes the textile-controlling flag true when either TEXTILECONTROLLING or
		// BUDGETMGMTINVOICING is licensed. Both module reads must come before this line.
		moduleTextileControlling = moduleTextileControlling
				|| moduleBUDGETMGMTINVOICING;

		hasModuleDirectInvoiceAllServices = AppServer.getInstance().hasModule(
				ABSModules.DIRECTINVOICEALLSERVICES);

		// True if at least one of the two route-assistant module variants is licensed.
		moduleRouteAssistant = AppServer.getInstance().hasOneOfModules(
				ABSModules.ROUTEASSISTANT, ABSModules.ROUTEASSISTANTANDROID);

		moduleContractPO = AppServer.getInstance().hasModule(ABSModules.CONTRACTPO);
		moduleFreeCleanChange = AppServer.getInstance().hasModule(
				ABSModules.FREECLEANCHANGE);
		moduleResidualValueHistory = AppServer.getInstance().hasModule(
				ABSModules.RESIDUALVALUEHISTORY);
		moduleMinResidualValueAmount = AppServer.getInstance().hasModule(
				ABSModules.MINRESIDUALVALUEAMOUNT);
		moduleInvoiceCurrency = AppServer.getInstance().hasModule(
				ABSModules.INVOICECURRENCY);
		moduleBudgetProtection = AppServer.getInstance().hasModule(
				ABSModules.BUDGETPROTECTION);
		moduleCustomGarmentCharge = AppServer.getInstance().hasModule(
				ABSModules.CUSTOMGARMENTCHARGE);
		moduleChargeSpecialSize = AppServer.getInstance().hasModule(
				ABSModules.CHARGESPECIALSIZE);
		rentBasedOnMax = AppServer.getInstance().hasModule(ABSModules.RENTBASEDONMAX);
		invoicePerActivity = AppServer.getInstance().hasModule(ABSModules.INVOICEPERACTIVITY);

		moduleAMMCustom = AppServer.getInstance().hasModule(ABSModules.AMMCUSTOM);
		moduleAUJCustom = AppServer.getInstance().hasModule(ABSModules.AUJCUSTOM);
		moduleUNFCUSTOM = AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM);
		moduleAUSCUSTOM = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);

		// Skipping the comparisons when the code is null leaves every customer flag at its default
		// of false.
		String customerCode = getDatabaseCode();
		if (customerCode != null) {
			isCustomerBNL = "BNL".equals(customerCode);
			forCompanyHUE = "HUE".equals(customerCode);
			forCompanyPCO = "PCO".equals(customerCode);
			forCompanyWMU = "WMU".equals(customerCode);
			forCompanyARW = "ARW".equals(customerCode);
			forCompanyLLG = "LLG".equals(customerCode);
			forCompanySGS = "SGS".equals(customerCode);
			forCompanySMG = "SMG".equals(customerCode);
			// One flag covers three database codes. For example, a database code of URM sets both
			// this flag and databasecodeURM.
			forCompanyEUT = "EUT".equals(customerCode) || "EUP".equals(customerCode) || "URM".equals(customerCode);
		}

		// Calling equalsIgnoreCase on the constant's code means a null short name yields false
		// rather than an exception.
		AUS = CustomerCode.AUS.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		databasecodeURM = "URM".equals(getDatabaseCode());

		// From here on, most values are read through the helpers, so a failing setting leaves 0,
		// false or null and lets the remaining reads continue.
		this.acceptGiroFormat = getIntSystemSetting("ACCEPTGIROFORMAT");
		this.bm3RentBasedOnRQA = getIntSystemSetting("BM3RENTBASEDONRQA");
		this.bFinalizeZeroAmount = getBooleanSystemSetting("FINALIZEZEROAMTINVOICES");
		this.chargeReplacement = getIntSystemSetting("CHARGEREPLACEMENT");
		this.chargeReplacedProduct = getBooleanSystemSetting("CHARGEREPLACEDPRODUCT");
		this.changesPerWeekPricing = getIntSystemSetting("CHANGESPERWEEKPRICING");
		// Read straight from AppServer for the plant, so a failure here is not handled by the
		// helpers' fallback.
		this.checkInvoicedBU = AppServer.getInstance().getBooleanSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"CHECKINVOICEBUSINESSUNIT");
		// Stored through the public setter, which writes the same field that callers can later
		// change.
		this.setClientInvoicedBasedOn(getIntSystemSetting("CLIENTINVOICEDBASEDON"));
		this.noRentOnDeliveryStop = getStringSystemSetting("NORENTONDELIEVERYSTOP");
		// Snapshot taken at initialization. isRentInAdvanceSubscriptions uses this field, whereas
		// isHasInvoiceSubscriptions asks AppServer again on every call.
		this.hasInvoiceSubscriptions = AppServer.getInstance()
				.hasInvoiceSubscriptions(
						session.getCurrentBusinessUnit().getPlant().getCode());
		this.clusterSelection = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"CLUSTERSELECTION");
		this.creditSqueezeToAR = getBooleanSystemSetting("CREDITSQUEEZETOAR");
		this.DEBUG_LEVEL = getIntSystemSetting("DEBUG_LEVEL");
		this.deliveryDaysUS = getBooleanSystemSetting("DELIVERYDAYS_US");
		// Worked case: a setting of 2 makes this true, and zeroLines, set further down from the
		// same setting, is true as well.
		this.deleteZeroLines = getIntSystemSetting("ZEROAMOUNTINVOICELINES") == 2;
		this.directInvoiceHandlingCharges = getIntSystemSetting("DIRECTINVHANDLINGCHARGES");
		this.fullUseDeliveryNote = getBooleanSystemSetting("FULLUSEDELIVERYNOTE");
		this.garmentInsuranceBillDay = getIntSystemSetting("GARMENTINSURANCEBILLDAY");

		this.creditSqueezeType = getIntSystemSetting("CREDITSQUEEZETYPE");
		this.underUseMethod = getIntSystemSetting("UNDERUSEMETHOD");
		this.specialChargeDelPerPieceRent = AppServer.getInstance().getBooleanSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"SPECIALCHARGEDELPIECERENT");

		this.invoiceInactiveCPLProducts = getIntSystemSetting("INVOICEINACTIVECPLPRODUCT");
		this.lossForPoolMethod = getIntSystemSetting("LOSSFORPOOLMETHOD");
		this.invoiceCollapseModels = getBooleanSystemSetting("INVCOLLAPSEMODELS");
		this.invoiceInsuranceMethod = getIntSystemSetting("INVOICEINSURANCEMETHOD");
		this.isInvoiceFuturePrice = getBooleanSystemSetting("INVOICEFUTUREPRICE");
		this.invoicePriceDeterminationMethod = getIntSystemSetting("INVPRICEDETERMMETHOD");
		this.inAdvancePriceDate = getIntSystemSetting("INADVANCEPRICEDATE");
		this.isNETPRICEONINVOICE = getBooleanSystemSetting("NETPRICEONINVOICE");
		this.recordPassiveTruckStock = getBooleanSystemSetting("RECORDPASSIVETRUCKSTOCK");
		this.chargeSoilOnDelDate = getBooleanSystemSetting("CHARGESOILWGHTONDELDATE");

		this.fillCluster = AppServer.getInstance().getBooleanSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"FILLCLUSTER");
		this.onlyMinAmountInvoice = getBooleanSystemSetting("ONLYMINAMOUNTINVOICE");
		this.recOnSiteInventory = getBooleanSystemSetting("RECORDONSITEINVENTORY");
		this.roundTotalAmntInvoice = getIntSystemSetting("ROUNDTOTALINVOICEAMNT");
		this.packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
		this.setPricePerChange = getBooleanSystemSetting("SETPRICEPERCHANGE");
		this.settlementActive = getBooleanSystemSetting("SETTLEMENTACTIVE");
		this.sqOnWearerLevel = getBooleanSystemSetting("SQONWEARERLEVEL");
		this.soilTicketCopySystemSetting = getIntSystemSetting("SOILTICKETCOPY");
		this.bm4BillOnBDayOnly = getIntSystemSetting("BM4BILLONBDAYONLY");
		this.splitSoilTickets = getBooleanSystemSetting("SPLITSOILTICKETS");
		// Both halves must hold. For example, CHARGEWASHCOGCHG/WEEK on with
		// CHANGESWEEKRELATEDTOMAX equal to 1 gives false.
		this.ssCogEnabled = getBooleanSystemSetting("CHARGEWASHCOGCHG/WEEK")
				&& (getIntSystemSetting("CHANGESWEEKRELATEDTOMAX") == 2);
		this.ssChargeWashChangesWeek = getBooleanSystemSetting("CHARGEWASHCHG/WEEK");
		// The same setting used in the ssCogEnabled condition above, stored here unchanged for
		// getChangesWeekRelatedToMax.
		this.changesWeekRelatedToMax = getIntSystemSetting("CHANGESWEEKRELATEDTOMAX");
		this.ssChargeWashCOGChangesWeek = getBooleanSystemSetting("CHARGEWASHCOGCHG/WEEK");
		this.settingEmblemsOnSalesNote = getIntSystemSetting("EMBLEMSONSALESNOTE");
		this.settingInternalBusinessUnit = getIntSystemSetting("INTERNALBUSINESSUNIT");
		this.washOnWearerLevel = getBooleanSystemSetting("WASHONWEARERLEVEL");
		this.weightDecimals = getIntSystemSetting("WEIGHTDECIMALSMANUALINPUT");
		this.weightUnit = AppServer.getInstance().getStringSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"WEIGHTUNIT");
		this.weeksWarnLossCharge = getIntSystemSetting("WEEKSWARNLOSSCHARGE");
		this.warnLossPeriod = getIntSystemSetting("WARNLOSSPERIOD");
		this.taxDefinition = getStringSystemSetting("TAXDEFINITION");
		this.useLegalNameBillTo = getBooleanSystemSetting("USELEGALNAMEBILLTO");
		this.useLegalNameDelTo = getBooleanSystemSetting("USELEGALNAMEDELTO");
		this.useBillToAddress = getIntSystemSetting("USBILLTOADDRESS");
		this.useLossWarnPeriodEndCust = getIntSystemSetting("USELOSSWARNPERIODENDCUST");
		this.useTurnoverGroup = getBooleanSystemSetting("USETURNOVERGROUP");
		this.freeOfChargeInCplPerDate = getBooleanSystemSetting("FREEOFCHARGEINCPLPERDATE");

		this.delNoteAllowNegative = getBooleanSystemSetting("DELNOTEALLOWNEGATIVE");
		this.ssSpcChargePerDelNot = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"SPECCHARGEPRINTEDNOTE");

		// An integer setting turned into a flag that is true only for the value 2. Other values,
		// including 0, give false.
		this.minimumInvoiceAmtPDA = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"MINIMUMINVOICEAMTPDA") == 2;
		this.bm2TemporaryStopRentSetting = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"BM2TEMPORARYSTOPRENT");
		this.isRouteObligated = AppServer.getInstance().getBooleanSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"ROUTEOBLIGATED");

		this.settingStoreTestInvoiceJob = AppServer.getInstance()
				.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
						"STORETESTINVINVOICEJOB");
		this.settingStoreTestInvoiceJob = false;
		this.sizeSpecialChargeOptions = AppServer.getInstance().getIntSettingValue(
				session.getCurrentBusinessUnit().getPlant(),
				"SIZESPECIALCHARGEOPTIONS");

		this.soldFromTruckStockID = 450;
		this.soldFromStockID = 50;

		// garment rent columns 1 to 5; index 0 is left unused
		lineNoForColumn = new int[6];
		descColumn = new String[6];
		// Builds the setting names by appending the column number. For example, i = 3 reads
		// GARMENTRENTCOLUMNLINE3 into lineNoForColumn[3] and GARMENTRENTCOLUMN3 into
		// descColumn[3].
		for (int i = 1; i <= 5; i++) {
			this.lineNoForColumn[i] = getIntSystemSetting("GARMENTRENTCOLUMNLINE" + i);
			this.descColumn[i] = getStringSystemSetting("GARMENTRENTCOLUMN" + i);
		}

		// Reads ZEROAMOUNTINVOICELINES a second time, so the setting is queried twice during
		// initialize.
		this.zeroLines = getIntSystemSetting("ZEROAMOUNTINVOICELINES") != 3;
		this.coefficientCalculationSS = getIntSystemSetting("COEFFICIENTCALCULATION");
		this.insuranceLossWarningSS = getIntSystemSetting("INSURANCELOSSWARNING");
		this.lossChargeInventoryType = getIntSystemSetting("LOSSCHARGEINVENTORYTYPE");
		this.bpGarmentEmblemProtection = getBooleanSystemSetting("BPGARMENTEMBLEMPROTECTION");
		this.labelLayoutPrice = getIntSystemSetting("LABELLAYOUTPRICE");

	}

	public boolean isSsChargeWashCOGChangesWeek() {
		return ssChargeWashCOGChangesWeek;
	}

	/**
	 * Asks AppServer on every call, for the plant of the session current at call time. It does not
	 * use the stored session or the hasInvoiceSubscriptions field.
	 */
	public boolean isHasInvoiceSubscriptions() throws ServerArchipelException {
		return AppServer.getInstance().hasInvoiceSubscriptions(
				AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getCode());
	}

	/**
	 * Queries AppServer on each call and does not cache; initialize calls it twice.
	 */
	public String getDatabaseCode() {
		return AppServer.getInstance().getDatabaseCode();
	}

	public boolean isInvoicePerActivity() {
		return invoicePerActivity;
	}

	public boolean isRentBasedOnMax() {
		return rentBasedOnMax;
	}

	public boolean isAUS() {
		return AUS;
	}

	/**
	 * Get an integer value of a system setting
	 *
	 * @param settingName
	 * @return int
	 */

	public int getIntSystemSetting(String settingName) throws ServerArchipelException {
		// Any Exception from the lookup is passed to ExceptionHandlerServer with a localized
		// message built from the setting name, and then 0 is returned. A caller cannot tell a
		// missing or broken setting from a genuine 0.
		try {
			return AppServer.getInstance().getIntSettingValue(
					session.getCurrentBusinessUnit().getPlant(), settingName);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"),
					res.getString("Error_getting") + " " + settingName + " "
							+ res.getString("systemsetting_"), false, true);
			return 0;
		}
	}

	/**
	 * Get a String value of a system setting
	 *
	 * @param settingName
	 * @return String
	 */

	public String getStringSystemSetting(String settingName)
			throws ServerArchipelException {
		// Same reporting path as getIntSystemSetting, but the fallback is null. Callers of String
		// settings, such as taxDefinition, must allow for null.
		try {
			return AppServer.getInstance().getStringSettingValue(
					session.getCurrentBusinessUnit().getPlant(), settingName);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"),
					res.getString("Error_getting") + " " + settingName + " "
							+ res.getString("systemsetting_"), false, true);
			return null;
		}
	}

	/**
	 * Get a boolean value of a system setting
	 *
	 * @param settingName
	 * @return boolean
	 */

	public boolean getBooleanSystemSetting(String settingName)
			throws ServerArchipelException {
		// Same reporting path as the other helpers, with false as the fallback. A setting that
		// cannot be read therefore behaves like one that is switched off.
		try {
			return AppServer.getInstance().getBooleanSettingValue(
					session.getCurrentBusinessUnit().getPlant(), settingName);
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"),
					res.getString("Error_getting") + " " + settingName + " "
							+ res.getString("systemsetting_"), false, true);
			return false;
		}
	}

	/**
	 * Lazy pair used by hasUnderUseModule: hasUnderuse is meaningful only once underUseModuleRead
	 * is true.
	 */
	private boolean hasUnderuse = false;
	private boolean underUseModuleRead = false;
	/**
	 * Null means not yet computed. After the first call to isRentInAdvanceSubscriptions it holds
	 * that call's answer for the rest of the instance's life.
	 */
	private Boolean rentInAdvanceSubscriptions;

	/**
	 * Looks up the module on first use through hasModule, which also records it in modulesRead.
	 * Later calls return the stored flag. This is separate from moduleUnderUse, which initialize
	 * reads eagerly.
	 */
	public boolean hasUnderUseModule() {
		if (!underUseModuleRead) {
			hasUnderuse = hasModule(ABSModules.UNDERUSE);
			underUseModuleRead = true;
		}
		return hasUnderuse;
	}

	/**
	 * Memoises AppServer.hasModule per module in modulesRead. The first call for a module asks
	 * AppServer, and later calls return the stored Boolean, unboxed, without asking again.
	 */
	public boolean hasModule(ABSModules module) {
		Boolean b = modulesRead.get(module);
		if (b == null) {
			b = AppServer.getInstance().hasModule(module);
			modulesRead.put(module, b);
		}
		return b;
	}

	public boolean isSettlementActive() {
		return settlementActive;
	}

	public boolean isFullUseDeliveryNote() {
		return fullUseDeliveryNote;
	}

	public int getInvoiceInactiveCPLProducts() {
		return invoiceInactiveCPLProducts;
	}

	public int getDEBUG_LEVEL() {
		return DEBUG_LEVEL;
	}

	public String getTaxDefinition() {
		return taxDefinition;
	}

	public boolean isZeroLines() {
		return zeroLines;
	}

	public boolean isDeliveryDaysUS() {
		return deliveryDaysUS;
	}

	public boolean isUseLegalNameBillTo() {
		return useLegalNameBillTo;
	}

	public boolean isUseLegalNameDelTo() {
		return useLegalNameDelTo;
	}

	public boolean isOnlyMinAmountInvoice() {
		return onlyMinAmountInvoice;
	}

	public boolean isDeleteZeroLines() {
		return deleteZeroLines;
	}

	public boolean isUseTurnoverGroup() {
		return useTurnoverGroup;
	}

	public boolean isCreditSqueezeToAR() {
		return creditSqueezeToAR;
	}

	public boolean isRecOnSiteInventory() {
		return recOnSiteInventory;
	}

	public boolean isSqOnWearerLevel() {
		return sqOnWearerLevel;
	}

	public int getRoundTotalAmntInvoice() {
		return roundTotalAmntInvoice;
	}

	public boolean isSetPricePerChange() {
		return setPricePerChange;
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}

	public int getWeeksWarnLossCharge() {
		return weeksWarnLossCharge;
	}

	public int getWarnLossPeriod() {
		return warnLossPeriod;
	}

	public boolean isbFinalizeZeroAmount() {
		return bFinalizeZeroAmount;
	}

	public boolean isModuleCUSTOMERAUDITREPORTS() {
		return moduleCUSTOMERAUDITREPORTS;
	}

	public int getUSBillToAddress() {
		return useBillToAddress;
	}

	public int getUseLossWarnPeriodEndCust() {
		return useLossWarnPeriodEndCust;
	}

	public boolean isModuleUnderUse() {
		return moduleUnderUse;
	}

	public boolean isModuleWashChangesPerWeek() {
		return moduleWashChangesPerWeek;
	}

	public boolean isModuleCorrectionsInvoicesInAdvance() {
		return moduleCorrectionsInvoicesInAdvance;
	}

	public boolean isModuleVariableServices() {
		return moduleVariableServices;
	}

	public int getAcceptGiroFormat() {
		return acceptGiroFormat;
	}

	public boolean isInvoiceCollapseModels() {
		return invoiceCollapseModels;
	}

	public int getInvoiceInsuranceMethod() {
		return invoiceInsuranceMethod;
	}

	public boolean isCustomerBNL() {
		return isCustomerBNL;
	}

	public boolean isForCompanyWMU() {
		return forCompanyWMU;
	}

	public boolean isForCompanyARW() {
		return forCompanyARW;
	}

	public boolean isForCompanyLLG() {
		return forCompanyLLG;
	}

	public boolean isForCompanySGS() {
		return forCompanySGS;
	}

	public boolean isForCompanySMG() {
		return forCompanySMG;
	}

	public boolean isForCompanyEUT() {
		return forCompanyEUT;
	}

	public int getInvoicePriceDeterminationMethod() {
		return invoicePriceDeterminationMethod;
	}

	public boolean isSsCogEnabled() {
		return ssCogEnabled;
	}

	public boolean isSsChargeWashChangesWeek() {
		return ssChargeWashChangesWeek;
	}

	public boolean isCheckInvoicedBU() {
		return checkInvoicedBU;
	}

	public boolean isNETPRICEONINVOICE() {
		return isNETPRICEONINVOICE;
	}

	public boolean isModuleBDE() {
		return moduleBDE;
	}

	public boolean isModuleModuleMasterAccountManagement() {
		return moduleMasterAccountManagement;
	}

	public int getUnderUseMethod() {
		return underUseMethod;
	}

	public boolean isInvoiceFuturePrice() {
		return isInvoiceFuturePrice;
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isFillCluster() {
		return fillCluster;
	}

	public int getClusterSelection() {
		return clusterSelection;
	}

	public boolean hasModuleDirectInvoiceAllServices() {
		return hasModuleDirectInvoiceAllServices;
	}

	public boolean isModulePWBBASIS() {
		return modulePWBBASIS;
	}

	public boolean isModuleFAKT() {
		return moduleFAKT;
	}

	public boolean isModuleExportInvoicesSMG() {
		return moduleExportInvoicesSMG;
	}

	public int getSettingEmblemsOnSalesNote() {
		return settingEmblemsOnSalesNote;
	}

	public boolean isModuleTrade() {
		return moduleTrade;
	}

	public boolean isModulePWBBasis() {
		return modulePWBBasis;
	}

	public boolean isModulePWBRent() {
		return modulePWBRent;
	}

	public boolean isModuleBM2Excess() {
		return moduleBM2Excess;
	}

	public boolean isModuleRELATEDLOANBILLING() {
		return moduleRELATEDLOANBILLING;
	}

	public boolean isModuleHeavySoil() {
		return moduleHeavySoil;
	}

	public boolean isModuleTextileControlling() {
		return moduleTextileControlling;
	}

	public boolean isModuleBUDGETMGMTINVOICING() {
		return moduleBUDGETMGMTINVOICING;
	}

	public boolean isDatabasecodeURM() {
		return databasecodeURM;
	}

	public int getSsSpcChargePerDelNot() {
		return ssSpcChargePerDelNot;
	}

	public boolean isModuleRouteAssistant() {
		return moduleRouteAssistant;
	}

	public boolean isModuleContractPO() {
		return moduleContractPO;
	}

	public boolean isMinimumInvoiceAmtPDA() {
		return minimumInvoiceAmtPDA;
	}

	public int getBm2TemporaryStopRentSetting() {
		return bm2TemporaryStopRentSetting;
	}

	public boolean isRouteObligated() {
		return isRouteObligated;
	}

	public int getLossForPoolMethod() {
		return lossForPoolMethod;
	}

	public int getBm3RentBasedOnRQA() {
		return bm3RentBasedOnRQA;
	}

	public boolean isModuleEasyCare() {
		return moduleEasyCare;
	}

	public boolean isModuleCustomerInsurancePriceProduct() {
		return moduleCustomerInsurancePriceProduct;
	}

	public boolean isModuleFreeCleanChange() {
		return moduleFreeCleanChange;
	}

	public boolean isModuleResidualValueHistory() {
		return moduleResidualValueHistory;
	}

	public boolean isModuleMinResidualValueAmount() {
		return moduleMinResidualValueAmount;
	}

	public boolean isSettingStoreTestInvoiceJob() {
		return settingStoreTestInvoiceJob;
	}

	public boolean isModuleInvoiceCurrency() {
		return moduleInvoiceCurrency;
	}

	public boolean isModuleBudgetProtection() {
		return moduleBudgetProtection;
	}

	public boolean isForCompanyHUE() {
		return forCompanyHUE;
	}

	public boolean isForCompanyPCO() {
		return forCompanyPCO;
	}

	public boolean isSplitSoilTickets() {
		return splitSoilTickets;
	}

	public boolean isWashOnWearerLevel() {
		return washOnWearerLevel;
	}

	public boolean isPackingNoteObligated() {
		return packingNoteObligated;
	}

	public boolean isModuleDeliveredQtyPerInventory() {
		return moduleDeliveredQtyPerInventory;
	}

	public boolean isModuleSRCRENT() {
		return moduleSRCRENT;
	}

	public boolean isChargeReplacedProduct() {
		return chargeReplacedProduct;
	}

	public int getChargeReplacement() {
		return chargeReplacement;
	}

	public int getDirectInvoiceHandlingCharges() {
		return directInvoiceHandlingCharges;
	}

	public int getGarmentInsuranceBillDay() {
		return garmentInsuranceBillDay;
	}

	public int getSoilTicketCopySystemSetting() {
		return soilTicketCopySystemSetting;
	}

	public int getBm4BillOnBDayOnly() {
		return bm4BillOnBDayOnly;
	}

	/**
	 * Combines the BM4BILLONBDAYONLY setting with the billing method passed in. For example, a
	 * setting of 1 with bm 4 gives true, a setting of 1 with bm 3 gives false, and a setting of 2
	 * with bm 4 gives false.
	 */
	public boolean isBM4AndSSBm4BillOnBDayOnly(int bm) {
		return getBm4BillOnBDayOnly() == 1 && bm == 4;

	}

	public int getChangesPerWeekPricing() {
		return changesPerWeekPricing;
	}

	/**
	 * Returns the array held by this instance, not a copy. Changes made by a caller are seen by
	 * every later caller, and index 0 is empty.
	 */
	public int[] getLineNoForColumn() {
		return lineNoForColumn;
	}

	/**
	 * Also returns the internal array itself. Slots 1 to 5 hold the column descriptions, and any
	 * of them may be null if its setting could not be read.
	 */
	public String[] getDescColumn() {
		return descColumn;
	}

	/**
	 * Static, so it can be used without an instance of this service.
	 */
	public static int getMonthlyStart() {
		return MONTHLY_START;
	}

	public Session getSession() {
		return session;
	}

	public ABSResourceBundle getRes() {
		return res;
	}

	public boolean isUnderUseModuleRead() {
		return underUseModuleRead;
	}

	/**
	 * Exposes the live cache map, so entries added or removed by callers change later answers from
	 * hasModule.
	 */
	public Map<ABSModules, Boolean> getModulesRead() {
		return modulesRead;
	}

	public boolean isModuleCustomGarmentCharge() {
		return moduleCustomGarmentCharge;
	}

	public boolean isModuleImageCare() {
		return moduleImageCare;
	}

	public boolean isSpecialChargeDelPerPieceRent() {
		return specialChargeDelPerPieceRent;
	}

	public boolean isModuleChargeSpecialSize() {
		return moduleChargeSpecialSize;
	}

	/**
	 * Overrides the CHARGESPECIALSIZE module flag read in initialize, for this instance only.
	 */
	public void setHasChargeSpecialSize(boolean hasChargeSpecialSize) {
		this.moduleChargeSpecialSize = hasChargeSpecialSize;
	}

	public int getSizeSpecialChargeOptions() {
		return sizeSpecialChargeOptions;
	}

	public void setSizeSpecialChargeOptions(int sizeSpecialChargeOptions) {
		this.sizeSpecialChargeOptions = sizeSpecialChargeOptions;
	}

	public int getClientInvoicedBasedOn() {
		return clientInvoicedBasedOn;
	}

	public void setClientInvoicedBasedOn(int clientInvoicedBasedOn) {
		this.clientInvoicedBasedOn = clientInvoicedBasedOn;
	}

	public int getSettingInternalBusinessUnit() {
		return settingInternalBusinessUnit;
	}

	public boolean isRecordPassiveTruckStock() {
		return recordPassiveTruckStock;
	}

	/**
	 * Replaces the value read from RECORDPASSIVETRUCKSTOCK, for this instance only.
	 */
	public void setRecordPassiveTruckStock(boolean recordPassiveTruckStock) {
		this.recordPassiveTruckStock = recordPassiveTruckStock;
	}

	public boolean isChargeSoilOnDelDate() {
		return chargeSoilOnDelDate;
	}

	public void setChargeSoilOnDelDate(boolean isChargeSoilOnDelDate) {
		this.chargeSoilOnDelDate = isChargeSoilOnDelDate;
	}

	public int getInAdvancePriceDate() {
		return inAdvancePriceDate;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public int getCreditSqueezeType() {
		return creditSqueezeType;
	}

	public String getNoRentOnDeliveryStop() {
		return noRentOnDeliveryStop;
	}

	public int getChangesWeekRelatedToMax() {
		return changesWeekRelatedToMax;
	}

	public boolean isRentInAdvanceSubscriptions(ArrayList helperDates,
			InvoiceHeader previousIH, ArrayList plpcLines,
			InvoiceHeader invoiceHeader) {

		// After the first call the cached answer is returned whatever the arguments are. A second
		// call with different headers or lines on the same instance gets the first call's result.
		if (rentInAdvanceSubscriptions != null) {
			// Property is already initialized. Just return it.
			return rentInAdvanceSubscriptions;
		}

		// Initializing the property
		rentInAdvanceSubscriptions = false;

		// Entered only when no helper dates were supplied and the plant had invoice subscriptions
		// at initialization. Otherwise control falls through to the final return of false, with
		// the cache already set to false.
		if ((helperDates == null || helperDates.isEmpty()) && hasInvoiceSubscriptions) {

			// check if there are BDE lines to subscribe
			if (isHasBDE() && previousIH != null && previousIH.getNextPeriodStartDate() != null
					&& invoiceHeader.getNextPeriodStartDate() == null
					&& ABSDateUtils.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSDateUtils
							.fromJavaToABSDayOfWeek(Calendar.THURSDAY)
					&& ABSDateUtils.compareSQLDates(invoiceHeader.getStartDate(),
						invoiceHeader.getEndDate()) == 0) {
				// Reached when the BDE module is licensed, the previous header has a next-period
				// start, the current header has none, the end date falls on Thursday or later in
				// ABS day numbering, and start equals end. In that case the last day of that week
				// is appended to helperDates, so the caller's list is modified.
				helperDates.add(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate()));
			}
			else {
				// Without the BDE case above, a header that has no next-period start date means no
				// rent in advance, and that false is cached.
				if (invoiceHeader.getNextPeriodStartDate() == null) {
					rentInAdvanceSubscriptions = false;
					return rentInAdvanceSubscriptions;
				}
			}

			// With no product lines there is nothing to bill in advance, so false is cached and
			// returned.
			if (plpcLines == null || plpcLines.isEmpty()) {
				rentInAdvanceSubscriptions = false;
				return rentInAdvanceSubscriptions;
			}

			Iterator itBDE = plpcLines.iterator();
			ProductListPerCustomer plpcBDE = null;
			// Stops at the first product line whose merchandise type is 1, whose billing method is
			// 1 and which is not priced on changes per week. That line makes the cached answer
			// true.
			while (itBDE.hasNext() && !rentInAdvanceSubscriptions) {
				plpcBDE = (ProductListPerCustomer) itBDE.next();
				if (plpcBDE.getProduct().getTypeOfMerchandise() == 1
						&& plpcBDE.getBillingMethod() == 1 && !plpcBDE.isChangesPerWeek()) {
					rentInAdvanceSubscriptions = true;
					return rentInAdvanceSubscriptions;
				}
			}

		}

		// Reached when the outer condition fails or no product line matches. In both cases the
		// cached field is already false.
		return false;
	}

	/**
	 * Asks AppServer on every call instead of reading the moduleBDE field or the modulesRead
	 * cache.
	 */
	private boolean isHasBDE() {
		return AppServer.getInstance().hasModule(ABSModules.BDE) ? true : false;
	}

	public boolean isDelNoteAllowNegative() {
		return delNoteAllowNegative;
	}

	public boolean isFreeOfChargeInCplPerDate() {
		return freeOfChargeInCplPerDate;
	}

	public long getSoldFromStockID() {
		return soldFromStockID;
	}

	/**
	 * Replaces the fixed identifier assigned in initialize, for this instance only.
	 */
	public void setSoldFromStockID(long soldFromStockID) {
		this.soldFromStockID = soldFromStockID;
	}

	public long getSoldFromTruckStockID() {
		return soldFromTruckStockID;
	}

	public void setSoldFromTruckStockID(long soldFromTruckStockID) {
		this.soldFromTruckStockID = soldFromTruckStockID;
	}

	public int getCoefficientCalculationSS() {
		return coefficientCalculationSS;
	}

	public int getInsuranceLossWarningSS() {
		return insuranceLossWarningSS;
	}

	/**
	 * Overrides the INSURANCELOSSWARNING value read during initialize.
	 */
	public void setInsuranceLossWarningSS(int insuranceLossWarningSS) {
		this.insuranceLossWarningSS = insuranceLossWarningSS;
	}

	public boolean isModuleAMMCustom() {
		return moduleAMMCustom;
	}

	public boolean isModuleAUJCustom() {
		return moduleAUJCustom;
	}

	public int getlossChargeInventoryType() {
		return lossChargeInventoryType;
	}

	public boolean isBpGarmentEmblemProtection() {
		return bpGarmentEmblemProtection;
	}

	/**
	 * Overrides the BPGARMENTEMBLEMPROTECTION value read during initialize, for this instance
	 * only.
	 */
	public void setBpGarmentEmblemProtection(boolean bpGarmentEmblemProtection) {
		this.bpGarmentEmblemProtection = bpGarmentEmblemProtection;
	}

	public int getLabelLayoutPrice() {
		return labelLayoutPrice;
	}

	public boolean isModuleBudgetProtectionMLP() {
		return moduleBudgetProtectionMLP;
	}

	public boolean isModuleUNFCustom() {
		return moduleUNFCUSTOM;
	}

	public boolean isModuleAUSCUSTOM() {
		return moduleAUSCUSTOM;
	}

}
