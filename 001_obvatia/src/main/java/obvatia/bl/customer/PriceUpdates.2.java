package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup. Each run keeps its selection
 * and counters in fields, so one instance must not serve two runs at once.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

    /**
     * This must be set before updatePrices is called. Every label and message is read from it,
     * starting in the switch outside the try.
     */
    ABSResourceBundle res;                       // resource bundle

    private ScheduledProcessLogFile logProcessing = null;
    ProxyCallbackProgressListener proxyPL;
    long businessUnitID;
    boolean updateGeneralPriceList;
    int priceUpdateListType;
    boolean allPriceIndexCodes;
    String fromPriceIndexCode;
    String toPriceIndexCode;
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
    /**
     * This only affects the changes-per-week summary. While false, allChanges alone never selects
     * the "all including" text.
     */
    boolean setPricePerChange = false;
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
    /*Special charges*/
    String fromSpecialChargeCode;
    String toSpecialChargeCode;
	/*WearerFunctionSpecial*/
    String fromWearerFunctionCode;
    String toWearerFunctionCode;
    boolean updateFixedRepairPrice;
    boolean updatePerMinutePrice;
    boolean applyPercentage;
    double percentage;
    boolean applyFixedAmount;
    double fixedAmount;
    boolean applyCurrency;
    long currencyID;
    Date startDate;
    boolean skipProduct;
    boolean excludeAniversary;
    boolean includeInactive;
    boolean canCommit;
    /**
     * This is derived from priceUpdateListType in updatePrices and groups list types that share a
     * price kind.
     */
    int priceType = 0;
    int totalRecords = 0;
    int totalRecordsUpdated = 0;
    /**
     * These two counters are filled by the update methods and summed into totalRecordsUpdated
     * after the update.
     */
    int totalRecordsGPLUpdated = 0;
    int totalRecordsCSPLUpdated = 0;
    String msg = null;

    /**
     * Reference for persistence driver.
     */
    IPricesPDHelper pdPrices;

    Currency currency = null;
    /**
     * This stays 0 unless applyCurrency loads a currency, and it sets the decimals used for the
     * fixed amount.
     */
    int currencyDecimals = 0;

    private boolean hasEasyCare;
    private boolean hasBudgetProtection;


    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe. A static per-thread copy lets
     * every instance share the formatters without locking.
     */
    private static final ThreadLocal<SimpleDateFormat> sdf2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm");
        }
    };
    private static final ThreadLocal<SimpleDateFormat> sdf3 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd/yyyy");
        }
    };

    /**
     * Logs the user's selection, then updates the general or customer related price list.
     */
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
        // These stay empty for a list type the switch does not know. The empty log name is then
        // passed to createLogFile.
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


        // Maps the list type to the label shown to the user, the log file name and the priceType
        // group. Several list types share one group, for example 2, 3, 4, 11, 12, 14, 16, 17, 21,
        // 22 and 23 all give priceType 2. A value with no case leaves name and logname empty and
        // priceType unchanged.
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
                // The label depends on hasEasyCare, but the log name is GarmentInsurancePrice
                // either way.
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
            // This type uses the garment insurance label but writes its own log name.
            case 28:
                name = res.getString("msgGarmentInsurancePrice");
                logname = "BudgetProtectionType";
                this.priceType = 9;
                break;
        }

        // canCommit decides whether prices are committed. Its mode name also goes into the log
        // file name, so test and definitive runs produce different logs.
        priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
        priceUpdateModeName = canCommit ? "Definitive" : "TestRun";

        // This runs before the try block, as does the switch above, so an exception from either
        // leaves updatePrices directly. Neither ExceptionHandlerServer nor closeLog sees it.
        this.logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);

        // Resets the currency state for each call, so a fixed amount is never formatted with a
        // currency from an earlier call.
        this.currency = null;
        this.currencyDecimals = 0;
        try {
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
                // String concatenation turns the customer numbers into text. A null chain code on
                // the next line appears as the text "null".
                showUserSelection(res.getString("Customers_t"), allCustomers, "" + minCustomerNumber, "" + maxCustomerNumber);
                showUserSelection(res.getString("Chain_t"), allChains, "" + fromChainCode, "" + toChainCode);
            }
            // Product groups are listed for these types only. Emblem prices (10) get products and
            // sizes below but no product groups.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
                    priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 12 || priceUpdateListType == 13 || priceUpdateListType == 14 ||
                    priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28 ||
                    priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                showUserSelection(res.getString("Product_Groups_t"), allProductGroups, fromProductGroupCode, toProductGroupCode);
            }
            // Products and sizes are listed for this set. The budget protection range is added
            // only when hasBudgetProtection is set.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
                    priceUpdateListType == 7 || priceUpdateListType == 8 || priceUpdateListType == 10 || priceUpdateListType == 12 ||
                    priceUpdateListType == 13 || priceUpdateListType == 14 || priceUpdateListType == 17 || priceUpdateListType == 15 ||
                    priceUpdateListType == 16 || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28 ||
                    priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                showUserSelection(res.getString("Products_t"), allProducts, fromProductCode, toProductCode);
                showUserSelection(res.getString("Size_Definitions"), allSizes, fromSizeCode, toSizeCode);

                if (hasBudgetProtection) {
                    showUserSelection(res.getString("Budget_Protections"), allBudgetProtectionComponents, getBudgetProtectionComponentDescription(fromBudgetProtectionComponent), getBudgetProtectionComponentDescription(toBudgetProtectionComponent));
                }
            }
            // Finishing methods are listed only for types whose prices carry a finishing method.
            // Sales (7) and replacement (8) are not among them.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 3 || priceUpdateListType == 4 ||
                    priceUpdateListType == 12 || priceUpdateListType == 13 || priceUpdateListType == 14 ||
                    priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16 || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                showUserSelection(res.getString("Finishing_Methods"), allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
            }
            if (priceUpdateListType == 3) {
                msg = res.getString("Changes_Per_Week") + "    : ";
                // The "all including" text needs both allChanges and setPricePerChange. Otherwise
                // only the bounds are checked: fromChanges must be at least 1 and toChanges at
                // most 9999. For example, 0 to 10 prints "All", while 5 to 3 prints as a range.
                if (allChanges && setPricePerChange == true) {
                    msg += res.getString("All_including_star");
                } else if (fromChanges >= 1 && toChanges <= 9999) {
                    msg += res.getString("From") + " " + fromChanges + " " + res.getString("To") + " " + toChanges;
                } else {
                    msg += res.getString("All");
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (priceUpdateListType == 4) {
                msg = res.getString("Frequencies") + "    : ";
                // Only fromFrequency of at least 1 and toFrequency of at most 53 print as a range.
                // Anything else, such as 0 to 53, prints "All".
                if (fromFrequency >= 1 && toFrequency <= 53) {
                    msg += res.getString("From") + " " + fromFrequency + " " + res.getString("To") + " " + toFrequency;
                } else {
                    msg += res.getString("All");
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (priceUpdateListType == 6 || priceUpdateListType == 5) {
                msg = res.getString("Weighing_Categories") + "    : ";
                // Type 6 is labelled clean and type 5 soil. Both share priceType 5.
                String msg3 = res.getString("Type_") + " " + ((priceUpdateListType == 6) ? res.getString("CLEAN") : res.getString("SOIL"));
                if (allWeighingCategories) {
                    msg += res.getString("All_") + msg3;
                } else {
                    msg += res.getString("From") + " " + fromWeighingCategoryCode + " " + res.getString("To") + " " + toWeighingCategoryCode + "." + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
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

            // The percentage is printed as passed, followed by the KEY2 text.
            if (applyPercentage) {
                msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
                showMessage(proxyPL, logProcessing, msg, false);
            }

            // The currency must be loaded before the fixed amount is formatted, because
            // formatPrice takes currencyDecimals. Without applyCurrency the amount is formatted
            // with 0 decimals, for example 12.5 with 0 decimals. The result of getCurrency is
            // dereferenced at once.
            if (applyCurrency) {
                this.currency = getCurrency(currencyID);
                this.currencyDecimals = currency.getDecimals();
            }
            if (applyFixedAmount) {
                msg = res.getString("Price_update_fixed") + "    : " + formatPrice(fixedAmount, currencyDecimals);

                showMessage(proxyPL, logProcessing, msg, false);
            }

            if (applyCurrency) {
                addNewLineToLog(logProcessing);
                msg = res.getString("Price_update_currency") + "    : " + currency.getCode();
                showMessage(proxyPL, logProcessing, msg, false);
                addNewLineToLog(logProcessing);
            }

            // startDate must not be null. A null value throws here and goes to the catch for
            // Exception.
            java.util.Date sd = new java.util.Date(startDate.getTime());
            msg = res.getString("Price_update_start") + "    : " + sdf3.get().format(sd);
            showMessage(proxyPL, logProcessing, msg, false);

            msg = res.getString("Miscelaneous_") + " ";
            // excludeAniversary and includeInactive still trigger the header for a general price
            // list run, although their own lines are printed only for customer runs.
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


            // Column header for product-based lists. Types 7 and 8 get blank padding where the
            // finishing method column would be.
            if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 7 ||
                    priceUpdateListType == 8 || priceUpdateListType == 13 || priceUpdateListType == 14 ||
                    priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16
                    || priceUpdateListType == 26 || priceUpdateListType == 18 || priceUpdateListType == 19 || priceUpdateListType == 28
                    || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {
                msg = res.getString("Product_Code") + "    ";
                msg += res.getString("Product_Description") +
                        "        " + res.getString("Size_Code") + "    ";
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
                // Emblem prices have no product or finishing method columns, only the emblem and
                // size codes.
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
                // The fixed widths 9, 35 and 11 set the wearer header columns. Changing them
                // shifts the header against the lines written under it.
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

            showMessage(proxyPL, logProcessing, msg, false);

            // Only these two counters are reset here. totalRecordsGPLUpdated and
            // totalRecordsCSPLUpdated keep whatever an earlier call on the same instance left in
            // them.
            this.totalRecords = 0;
            this.totalRecordsUpdated = 0;
            addNewLineToLog(logProcessing);

            // A run updates either the general price list or the customer-related lists, never
            // both.
            if (updateGeneralPriceList) {
                updatePricesGPL(); //update General Price List
            } else {
                updatePricesPLPC(false); //update Common and PLPC
            }

            // The reported total is rebuilt from the two per-list counters. Any value the update
            // methods put into totalRecordsUpdated is overwritten.
            totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;
            addNewLineToLog(logProcessing);
            msg = res.getString("Total_products") + " " + totalRecords + " .";
            showMessage(proxyPL, logProcessing, msg, false);
            String msg2 = (canCommit == true) ? "" : res.getString("_Test_Run_");
            // In a test run the first figure is always 0, and the second still shows how many
            // records would have been updated.
            msg = res.getString("Total_products1") + " " + ((canCommit) ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " " + totalRecordsUpdated + " " + msg2 + " .";
            showMessage(proxyPL, logProcessing, msg, false);

            // The unqualified proxyPL here is the method parameter, which shadows the field, so
            // this.proxyPL keeps its reference. currency and pdPrices are the fields. None of
            // these lines run when the try block ends in an exception.
            proxyPL = null;
            currency = null;
            pdPrices = null;
        } catch (ProcessCancelledException pce) {
            if (proxyPL != null) {
                proxyPL.setCancelledMessage(pce.getMessage());
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // The log is closed on success, on cancellation and on a handled exception. It is not
            // closed on an exception raised before the try.
            closeLog(logProcessing);
            logProcessing = null;
        }
    }

}
