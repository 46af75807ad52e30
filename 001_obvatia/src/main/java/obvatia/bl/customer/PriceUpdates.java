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

/**
 * Prototype scope gives each bean lookup its own instance. The fields below hold per-run
 * parameters, counters and lists, so a shared singleton would mix state between runs.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	ABSResourceBundle res;
	// Constants
	public static final String LOG_DIRECTORY = "PRICEUPDATE";
	private static final String PROCESSING_FILE_NAME = "Priceupdate";
	private static final String SP = " ";
	private static final String TAB_1_AS_SPACES = "    ";
	private static final String TAB = "    ";
	private static final String TAB_2_AS_SPACES = "        ";
	private static final String TAB_3_AS_SPACES = "            ";
	private static final String TAB_4_AS_SPACES = "                ";
	private static final String COLUMN = ":";
	private static final String COMMA = ", ";
	/**
	 * Codes within this group must stay distinct from each other, since only the value tells them
	 * apart.
	 */
	private static final int REASON_OK = 0;
	private static final int REASON_NOPRICE_PRIOR = 1;
	private static final int REASON_HASPRICEUPDATED_SAMEDAY = 2;
	private static final int REASON_NOPRICE = 3;
	private static final int REASON_HASPRICEUPDATED_AFTER = 4;
	/**
	 * Separate group from the REASON_ codes; NO_PRICE_TOINSERT equals REASON_NOPRICE_PRIOR
	 * numerically, so values from the two groups must not be compared with each other.
	 */
	private static final int NO_PRICE_TOINSERT = 1;
	private static final int HAS_NEWPRICE = 2;
	final static int minChangesNumber = -1;
	final static int maxChangesNumber = 999;

	// Initialization Parameters
	private ScheduledProcessLogFile logProcessing = null;
	ProxyCallbackProgressListener proxyPL;
	long businessUnitID;
	boolean updateGeneralPriceList;
	boolean updateChainPriceList;
	boolean updateMoreCustomerPriceListType;
	int priceUpdateListType;
	boolean allPriceIndexCodes;
	String fromPriceIndexCode;
	String toPriceIndexCode;
	String priceIndexCode;
	boolean allPriceList;
	String fromPriceCode;
	String toPriceCode;
	boolean allMarketSegments;
	String fromMarketSegmentCode;
	String toMarketSegmentCode;
	boolean allCustomers;
	long minCustomerNumber;
	long maxCustomerNumber;
	boolean allChains;
	String fromChainCode;
	String toChainCode;

	boolean allProductGroups;
	boolean allProducts;
	boolean allSizes;

	boolean allFinishingMethods;
	boolean allBudgetProtectionComponents;
	boolean allWeighingCategories;
	boolean allRepairTypes;
	boolean allChanges;
	boolean allSpecialCharges;
	boolean allWearerFunction;

	boolean setPricePerChange=false;

	String fromProductGroupCode;
	String toProductGroupCode;

	String fromProductCode;
	String toProductCode;

	String fromSizeCode;
	String toSizeCode;

	String fromFinishingMethodCode;
	String toFinishingMethodCode;

	int fromBudgetProtectionComponent;
	int toBudgetProtectionComponent;

	String fromWeighingCategoryCode;
	String toWeighingCategoryCode;

	long fromChanges;
	long toChanges;

	long fromFrequency;
	long toFrequency;

	String fromRepairTypeCode;
	String toRepairTypeCode;

	String fromSpecialChargeCode;
	String toSpecialChargeCode;

	String fromWearerFunctionCode;
	String toWearerFunctionCode;

	int priceType = 0;

	// Process Parameters
	boolean updateFixedRepairPrice;
	boolean updatePerMinutePrice;

	boolean applyPercentage;
	double percentage;
	boolean applyFixedAmount;
	double fixedAmount;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	boolean excludeAniversary;
	boolean includeInactive;
	boolean canCommit;

	// Statistics
	int totalRecords = 0;
	int totalRecordsUpdated = 0;
	int totalRecordsGPLUpdated = 0;
	int totalRecordsCSPLUpdated = 0;
	int totalGPLUpdated = 0;
	int totalPLCUpdated = 0;
	String logFileName = "";
	String msg = null;
	String msgProductTitle = null;
	String msgPriceTypeCode = null;

	// Entities
	Session session = AppServer.getCurrentSession();

	/* General prices entities */
	IPDCurrency pdCurrency;
	IPricesPDHelper pdPrices;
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

	IPDCustomer pdCustomer;

	/* Customer prices entities */
	IPDCustomerWashPrice pdCustomerWashPrice;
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

	IPDGeneralPriceList pdGeneralPriceList;
	IPDPriceListPerCustomer pdPriceListPerCustomer;

	IPDPLPCInsurancePrice pdPLPCInsurancePrice;
	IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;

	IPDPriceUpdateHistory pdPriceUpdateHistory;

	Currency currency = null;
	int currencyDecimals = 0;

	Language language;

	ArrayList gplList = new ArrayList();
	ArrayList customerList = new ArrayList();

	private boolean hasEasyCare;
	private boolean hasCustomerInsurancePriceProduct;

	private boolean hasBudgetProtection;
	String newPriceIndexCode;
	Date newLockDate;

	/**
	 * Reads settings, language and module flags once; later changes to them do not reach an
	 * instance that already exists.
	 */
	public PriceUpdates() {
		// Only the helper is fetched here; the other entity fields are still null when the
		// constructor returns.
		pdPrices = Main.getBean(PricesPDHelper.class);
		try {
			// Any failure while reading the setting, including a missing business unit or plant,
			// leaves the per-change pricing off instead of failing construction.
			setPricePerChange=AppServer.getInstance().getBooleanSettingValue(
				session.getCurrentBusinessUnit().getPlant(), "SETPRICEPERCHANGE");
		}
		catch (Exception e) {
			setPricePerChange=false;
		}
		// The current language is looked up twice, once kept as the entity and once for its code.
		language = session.getCurrentLanguage();
		String languageCode = session.getCurrentLanguage().getCode();
		Locale defaultLocale = Locale.getDefault();
		String country = defaultLocale.getCountry();
		// Lowercased to match the usual Locale language form, so a code such as "EN" becomes "en".
		languageCode = languageCode.toLowerCase();
		// The locale pairs the session language with the server JVM's default country, not a
		// country from the session. With "en" and a default country of "NL", messages resolve for
		// en_NL.
		res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
		// Module flags are cached per instance; code in this class reads these fields rather than
		// asking the server again.
		hasEasyCare = AppServer.getInstance().hasModule(ABSModules.EASYCARE);
		hasCustomerInsurancePriceProduct = AppServer.getInstance().hasModule(ABSModules.CUSTOMERINSURANCEPRICEPRODUCT);
		hasBudgetProtection = AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
	}

}
