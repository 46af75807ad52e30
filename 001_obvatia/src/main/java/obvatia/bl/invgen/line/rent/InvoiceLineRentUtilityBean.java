/*
 * Builds the pieces that rent invoice lines are made from. It decides which standard delivery
 * lines are billable on a date and what their rent quantities are, groups delivered amounts by
 * price, cost center and delivery scheme, and loads rent and replacement price lists per week end.
 * It also computes rent-stop factors, correction periods for invoices in advance, and the last
 * status-quo weeks. Callers pass an AbstractCustomerInvoiceGenerator, the InvoiceHeader and
 * collections loaded elsewhere; most methods either return a result or fill the maps and entity
 * objects handed to them. Two delivered-amount maps and the useReferenceSQItems and
 * checkInvoicedBU flags live on the instance, so a call's results remain readable through later
 * getters. With Spring's prototype scope, each bean lookup gets its own instance.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineAddition;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SeasonWeek;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helper methods used when generating rent invoice lines.
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineRentUtilityBean {
    /**
     * getCoefficientBasedOnSS compares the coefficient-calculation setting with this value. When
     * they are equal it returns 1 instead of the coefficient it was given.
     */
    public static final int COEFFICIENT_APPLIED_ON_PRICE = 0;
    public static final int COEFFICIENT_1 = 1;

    private IPDDeliveryVariations pdDeliveryVariation;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDStatusQuoHeader pdStatusQuoHeader;
    private IPDPlantProcess pdPlantProcess;
    private IPDCostCenterHistInvData pdCostCenterHistInvData;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDNonBusinessDay pdNonBusinessDay;
    /**
     * The price-list getters and constructPricesPerPLPC fetch this from Main.getBean the first
     * time they run and reuse it afterwards. getAllActiveRentReplacementPRicesForRent and
     * getDeliveryVariationForBillingLoan call it without fetching it themselves.
     */
    private IPricesPDHelper pdPrices;

    /**
     * determineLastRunSQDates sets this and isUseReferenceSQItems returns it. It chooses which
     * subtype list is used when looking up the last status quo for items in circulation.
     */
    boolean useReferenceSQItems;
    /**
     * getPreviousIHsInAdvanceToCorrect writes this from the plant setting on each call. When it is
     * true, that lookup passes the invoice BU id; otherwise it passes -1.
     */
    private boolean checkInvoicedBU;

    /**
     * Maps a week-end rent price (a Double, -999 when no price was found) to a map from CostCenter
     * to delivered Integer amount. getDeliveredAmtIncludingNoCharge adds to it on every call and
     * never clears it, so totals build up across products until a caller replaces the map through
     * the setter. getDeliveredAmtIncludingNoChargefromHTHT sums the entry for one price.
     */
    protected HashMap deliveredAmtIncludingNoChargePerPrice;

    /**
     * Maps a week-end rent price to a map from DeliveryScheme to delivered quantity.
     * getDeliveredAmtIncludingNoCharge fills it in the same cumulative way as the cost-center map
     * above, so it also persists between calls.
     */
    protected HashMap deliveredAmtPerDelSchemePerPrice;

    /**
     * <p>
     * Checks if rent should be calculated from specific delivery line.
     */
    protected boolean shouldBillRentFromSDL(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, StandardDeliveryLine sdl, Date date, boolean checkDeliveryScheme, boolean checkSeason) {

        // An inactive line can still be billed when the invoice-inactive-products setting is
        // non-zero. Only when that setting is 0 does inactivity on the date end the check here.
        if (!sdl.isActive(date) && customerInvoiceGenerator.getSettingOrModule().getInvoiceInactiveCPLProducts() == 0) {
            return false;
        }

        // With checkDeliveryScheme set, the line needs a delivery scheme that is active on the
        // date. A missing scheme refuses the line just as an inactive one does.
        if (checkDeliveryScheme && (sdl.getDeliveryScheme() == null || !DeliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), date))) {
            return false;
        }

        // The three temporary-stop lookups run in turn: week, year-week, then the specific date. A
        // stop that exists and carries its rent-stop flag excludes the line. A stop without that
        // flag lets the checks continue.
        final TemporaryDeliveryStop tdsWeek = sdl.getWeekStop(date);

        if (tdsWeek != null) {
            if (tdsWeek.isTempRentStopWeek()) {
                return false;
            }
        }

        final TemporaryDeliveryStop tdsYearWeek = sdl.getYearWeekStop(date);

        if (tdsYearWeek != null) {
            if (tdsYearWeek.isTempRentStopYearWeek()) {
                return false;
            }
        }

        final TemporaryDeliveryStop tdsDateStop = sdl.getDateStop(date);

        if (tdsDateStop != null) {
            if (tdsDateStop.isTempStopRentForDate()) {
                return false;
            }
        }

        // With checkSeason set and a season present, the line is billed only if the date's week
        // number equals one of the season's weeks. For example, a date in week 14 against season
        // weeks 12, 13 and 14 returns true at the third week. A season with no weeks excludes
        // every date. Lines without a season skip this test.
        if (checkSeason && sdl.getSeason() != null) {
            if (sdl.getSeason().getAllWeeks() == null || sdl.getSeason().getAllWeeks().isEmpty()) {
                return false;
            }

            int week = ABSDateUtils.getWeekNumber(date);
            Iterator<?> it = sdl.getSeason().getAllWeeks().iterator();
            SeasonWeek sw = null;

            while (it.hasNext()) {
                sw = (SeasonWeek) it.next();

                if (sw.getWeekNumber() == week) {
                    return true;
                }
            }

            // the date's week is not part of the season
            return false;
        }

        // Reaching this point means none of the stop, scheme or season rules excluded the line.
        return true;
    }

    /**
     * <p>
     * Calculates delivered amount
     *
     * @param sdlLines
     *            StandardDeliveryLines to go through
     * @param delAmountsPerScheme
     *            HashMap with DeliveredAmount per DeliveryScheme
     * @param skipDate
     *            Checks if entry should be skipped
     * @return amount, number representing calculated delivered amount
     */
    protected int calculateDeliveredAmount(ArrayList<?> sdlLines, HashMap<?, ?> delAmountsPerScheme, boolean skipDate) {
        // For each line, looks up the key "schemeID*distributionPointID" built from its delivery
        // scheme and distribution point, and sums the values found. For example, scheme 5 at
        // distribution point 12 reads the entry "5*12". Lines without a scheme or without a
        // matching entry add nothing. A null or empty list or map gives 0.
        if (sdlLines == null || sdlLines.isEmpty() || delAmountsPerScheme == null || delAmountsPerScheme.isEmpty()) {
            return 0;
        }

        int amount = 0;
        Iterator<?> it = sdlLines.iterator();
        StandardDeliveryLine sdl;

        while (it.hasNext()) {
            sdl = (StandardDeliveryLine) it.next();

            if (skipDate && it.hasNext()) {
                it.next();
            }

            if (sdl.getDeliveryScheme() != null) {
                Integer val = (Integer) delAmountsPerScheme.get(
                        sdl.getDeliveryScheme().getID() + "*" + sdl.getProductListPerDistrPoint().getDistributionPoint().getID());

                if (val != null) {
                    amount += val.intValue();
                }
            }
        }

        return amount;
    }

    /**
     * <p>
     * Calculates rent quantity
     *
     *
     * @param sdlines
     *            StandardDeliveryLines to go through
     * @return amount, number representing calculated rent quantity
     */
    public int calculateRentQtyFromSDL(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, Date date, ArrayList<?> sdlines) {
        // Adds the fixed rent quantity of each line that shouldBillRentFromSDL accepts, with the
        // delivery-scheme check on and the season check off. For example, lines with fixed
        // quantities 10 and 4, where only the first has a scheme active on the date, give 10. A
        // null or empty list gives 0.
        if (sdlines == null || sdlines.isEmpty()) {
            return 0;
        }

        Iterator<?> it = sdlines.iterator();
        int qty = 0;
        StandardDeliveryLine sdl;

        while (it.hasNext()) {
            sdl = (StandardDeliveryLine) it.next();

            if (shouldBillRentFromSDL(customerInvoiceGenerator, sdl, date, true, false)) {
                // the season is not checked here.
                qty += sdl.getFixedRentQuantity();
            }
        }

        return qty;
    }

    /**
     * <p>
     * Calculates current delivery scheme
     *
     * @param date
     *            Date of which delivery scheme should be calculated
     * @param sdlines
     *            StandardDeliveryLines to go through
     * @return StandardDeliveryLines.current.getDeliveryScheme().getCode() Code
     *         of current delivery scheme
     */
    protected String calculateDelSchemeFromSDL(Date date, ArrayList<?> sdlines) {
        // Returns the scheme code of the first line, in list order, that is active on the date and
        // has a scheme, so the order of sdlines decides between several candidates. Returns null
        // for an empty list or when no line qualifies. Unlike isDelivered, this does not check
        // whether the scheme itself is active.
        if (sdlines == null || sdlines.isEmpty()) {
            return null;
        }

        Iterator<?> it = sdlines.iterator();
        StandardDeliveryLine sdl;

        while (it.hasNext()) {
            sdl = (StandardDeliveryLine) it.next();

            if (sdl.isActive(date) && sdl.getDeliveryScheme() != null) {
                return sdl.getDeliveryScheme().getCode();
            }
        }

        return null;
    }

    /**
     * <p>
     * Checks whether received date is in between deliveryScheme start and end
     * dates
     *
     * @param date
     *            Date to check for
     * @param sdlines
     *            StandardDeliveryLines to go through
     * @return true/false, boolean
     */
    protected boolean isDelivered(Date date, ArrayList<?> sdlines) {
        // A line active on the date counts as delivered when it has no delivery scheme, or has one
        // that is active on that date. An active line whose scheme is inactive is passed over and
        // the search continues. Returns false for a null or empty list, or when no line qualifies.
        if (sdlines == null || sdlines.isEmpty()) {
            return false;
        }

        Iterator<?> it = sdlines.iterator();
        StandardDeliveryLine sdl;

        while (it.hasNext()) {
            sdl = (StandardDeliveryLine) it.next();

            if (sdl.isActive(date) && sdl.getDeliveryScheme() != null && DeliverySchemeProcedures.isDeliverySchemeActive(sdl.getDeliveryScheme(), date)) {
                return true;
            } else if (sdl.isActive(date) && sdl.getDeliveryScheme() == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * <p>
     * constructPriceListsAndDiscountsAtWeekEnds.
     * </p>
     *
     * @param customerInvoiceGenerator
     *            customerInvoiceGenerator attribute
     * @param invoiceHeader
     *            invoiceHeader attribute
     * @param invoiceEntities
     *            invoiceEntities attribute
     * @param forCompanyLLG
     *            forCompanyLLG attribute
     * @param helperDates
     *            helperDates attribute
     * @param plpcLines
     *            PlpcLines attribute
     * @param toDate
     *            toDate attribute
     * @param directInvoiceAllServices
     *            directInvoiceAllServices attribute
     * @param allActiveRENTPriceListsPerDate
     *            allActiveRENTPriceListsPerDate attribute
     * @param allActiveREPLACEPriceListsPerDate
     *            allActiveREPLACEPriceListsPerDate attribute
     * @param deliveryNotes
     *            deliveryNotes attribute
     * @param rentInvoiceSubscriptions
     *            rentInvoiceSubscriptions attibute
     * @param replacementPriceLists
     *            replacementPriceLists attribute
     * @param priceLists
     *            priceLists attribute
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public void constructPriceListsAndDiscountsAtWeekEnds(
            AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
            InvoiceHeader invoiceHeader,
            InvoiceEntities invoiceEntities,
            boolean forCompanyLLG,
            ArrayList<Date> helperDates,
            ArrayList<ProductListPerCustomer> plpcLines,
            Date toDate,
            boolean directInvoiceAllServices,
            HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate,
            HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate,
            ArrayList<?> deliveryNotes,
            boolean rentInvoiceSubscriptions,
            ArrayList<?> replacementPriceLists,
            ArrayList priceLists) throws ServerArchipelException {

        // The week-end dates are computed first because the second call keys both output maps by
        // exactly these dates. The two maps passed in are filled in place; nothing is returned.
        ArrayList<Date> weekEndsForPriceDetermination = retrieveWeekEndsForPriceDetermination(rentInvoiceSubscriptions, toDate, helperDates,
                                                                                              deliveryNotes, invoiceHeader, directInvoiceAllServices,
                                                                                              forCompanyLLG, plpcLines);

        getAllActiveRentReplacementPRicesForRent(customerInvoiceGenerator, invoiceHeader, invoiceEntities,
                                                 directInvoiceAllServices, priceLists, replacementPriceLists,
                                                 weekEndsForPriceDetermination, allActiveRENTPriceListsPerDate,
                                                 allActiveREPLACEPriceListsPerDate, deliveryNotes);
    }

    /**
     * <p>
     * getDiscountLists.
     * </p>
     *
     * @param invoiceHeader
     *            invoiceHeader attribute
     * @return a {@link java.util.ArrayList} object.
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public ArrayList<?> getDiscountLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        if (pdPrices == null) {
            pdPrices = Main.getBean(IPricesPDHelper.class);
        }

        // Queries with 2, the value getAllActiveRentReplacementPRicesForRent uses when filling the
        // rent price-list map. The lookup date is always the invoice end date, and the last
        // argument is false, unlike in getPriceLists.
        return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, invoiceHeader.getEndDate(), false);

    }

    /**
     * <p>
     * getPriceLists.
     * </p>
     *
     * @param invoiceHeader
     *            invoiceHeader attribute
     * @return a {@link java.util.ArrayList} object.
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public ArrayList<?> getPriceLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        if (pdPrices == null) {
            pdPrices = Main.getBean(IPricesPDHelper.class);
        }

        // Uses the next-period end date when the header has one, which is the in-advance case by
        // the file's own comments, and the end date otherwise. The lists found are therefore those
        // valid at the end of the period being billed ahead.
        return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2,
                                               invoiceHeader.getNextPeriodEndDate() != null ? invoiceHeader.getNextPeriodEndDate() : invoiceHeader.getEndDate(),
                                               true);

    }

    /**
     * <p>
     * getReplacementPriceLists.
     * </p>
     *
     * @param invoiceHeader
     *            invoiceHeader attribute
     * @param directInvoiceAllServices
     *            directInvoiceAllServices attribute
     * @return a {@link java.util.ArrayList} object.
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public ArrayList<?> getReplacementPriceLists(InvoiceHeader invoiceHeader, boolean directInvoiceAllServices) throws ServerArchipelException {

        if (pdPrices == null) {
            pdPrices = Main.getBean(IPricesPDHelper.class);
        }

        // For frequency ID 0 without directInvoiceAllServices, no replacement lists are loaded and
        // null is returned. The same pair of conditions makes
        // getAllActiveRentReplacementPRicesForRent skip the replacement map.
        if (invoiceHeader.getInvoiceFrequency().getID() == 0 && !directInvoiceAllServices) {
            return null;

        }

        // Otherwise returns the lists for 3, the value used when filling the replacement
        // price-list map, active at the invoice end date and with the last argument true.
        return pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), true);

    }

    /**
     * <p>
     * constructCorrectionHelperDates.
     * </p>
     *
     * @param invoiceHeader
     * @param invoiceEntities
     *            InvoiceEntities attribute
     * @param currHelperDates
     *            currHelperDates attribute
     * @return a {@link java.util.ArrayList} object.
     */
    public ArrayList<Date> constructCorrectionHelperDates(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, ArrayList currHelperDates) {

        // The result stays empty, never null, unless the header has a next-period start and the
        // correction end date lies before the invoice end date.
        ArrayList<Date> corrHelperDates = new ArrayList<Date>();

        if (invoiceHeader.getNextPeriodStartDate() != null) { // invoiceInAdvance
            // calculate the dates ...
            InvoiceHeader previousIH = invoiceEntities.getPreviousIH();
            // When the previous header had no next-period start of its own, corrections run up to
            // that header's end date. When the previous header also had one, the value
            // invoiceEntities already holds is used unchanged.
            if (previousIH != null && previousIH.getNextPeriodStartDate() == null) {
                // only prev Invoice 'Invoice' where the in advance
                // period is actually calculated the next Invoice 'Invoice in
                // advance' should be correct up to it. (The correction code
                // below
                // handles only that part
                invoiceEntities.setEndDateCorrections(previousIH.getEndDate());
            }

            if (previousIH == null) { // 1st InvInAdvance
                invoiceEntities.setEndDateCorrections(invoiceHeader.getStartDate());
            }
            // With no previous header, this test holds as well, since the enclosing branch already
            // requires a next-period start. The start date set just above is therefore replaced,
            // and the correction end becomes the invoice end date.
            if (previousIH == null && invoiceHeader.getNextPeriodStartDate() != null) {
                invoiceEntities.setEndDateCorrections(invoiceHeader.getEndDate());
            }
            // Keeps only helper dates strictly after the correction end date. For example, with
            // correction end D and helper dates D-7, D and D+7, only D+7 is kept.
            if (ABSDateUtils.compareSQLDates(invoiceEntities.getEndDateCorrections(), invoiceHeader.getEndDate()) < 0) { // correction up to
                // something that was
                // invoiced in advance
                Iterator itcurrhd = currHelperDates.iterator();
                Date cDate = null;
                while (itcurrhd.hasNext()) {
                    cDate = (Date) itcurrhd.next();

                    if (ABSDateUtils.compareSQLDates(invoiceEntities.getEndDateCorrections(), cDate) < 0) {
                        corrHelperDates.add(cDate);

                    }
                }

            }
        }

        return corrHelperDates;

    }

    /**
     * <p>
     * obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate.
     * </p>
     *
     * @param invoiceHeader        invoiceHeader attribute
     * @param directInvoiceAllServices directInvoiceAllServices attribute
     * @param cutOffDate        cutOffDate attribute
     * @param helperDates        helperDates attribute
     * @return a {@link java.util.ArrayList} object.
     */
    public ArrayList<Date> obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate(InvoiceHeader invoiceHeader, boolean directInvoiceAllServices, Date cutOffDate,
            ArrayList helperDates) {
        // Returns null rather than an empty list in three cases: frequency ID 0 without direct
        // services, no helper dates, or no date strictly after the cut-off. A date equal to the
        // cut-off is dropped, so cut-off D with helper dates D and D+7 gives [D+7].
        ArrayList<Date> currHelperDates = null;

        if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && helperDates != null && !helperDates.isEmpty()) {
            Iterator itHelperDates = helperDates.iterator();

            while (itHelperDates.hasNext()) {

                Date myDate = (Date) itHelperDates.next();

                if (ABSDateUtils.compareSQLDates(cutOffDate, myDate) < 0) {
                    if (currHelperDates == null) {
                        currHelperDates = new ArrayList();
                    }
                    currHelperDates.add(myDate);

                }
            }
        }

        return currHelperDates;
    }

    public void constructPricesPerPLPC(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
            boolean directInvoiceAllServices, ArrayList discountLists, HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate,
            HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate, HashMap<Date, Double> allActiveRENTPricesPerDate,
            HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate, boolean hasBDE) throws ServerArchipelException {
        InvoiceLineUtilityBean invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
        // Per-date prices are built unless the product is a garment with billing method 1 and
        // changes per week; such lines only get the discount below. Inside the block, replacement
        // prices (3) need a non-zero frequency ID or direct services, while rent prices (2) are
        // also built when hasBDE holds. A BDE customer with frequency ID 0 thus gets rent prices
        // but no replacement prices.
        if (plpc.getProduct().getTypeOfMerchandise() != ProductListPerCustomer.MERCHANDISE_TYPE_GARMENT || plpc.getBillingMethod() != 1 || !plpc.isChangesPerWeek()) {

            if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
                invoiceLineUtilityBean.buildPricesPerDate(customerInvoiceGenerator.getSettingOrModule(), invoiceHeader.getInvoiceFrequency().getID(), plpc,
                                                          invoiceHeader, 3, allActiveREPLACEPriceListsPerDate,
                                                          allActiveREPLACEMENTPricesPerDate, customerInvoiceGenerator.getInvoiceEntities().isDirectInvoiceAllServices());

            }
            if (invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices || hasBDE) {
                invoiceLineUtilityBean.buildPricesPerDate(customerInvoiceGenerator.getSettingOrModule(), invoiceHeader.getInvoiceFrequency().getID(), plpc,
                                                          invoiceHeader, 2, allActiveRENTPriceListsPerDate,
                                                          allActiveRENTPricesPerDate, customerInvoiceGenerator.getInvoiceEntities().isDirectInvoiceAllServices());

            }

        }

        if (pdPrices == null) {
            pdPrices = Main.getBean(PricesPDHelper.class);

        }

        // The discount is set on every call, whichever branch ran above. It is read from the given
        // discount lists at the invoice end date.
        plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, discountLists, plpc, invoiceHeader.getEndDate()));

    }

    /**
     * <p>
     * getDeliveryVariationForBillingLoan.
     * </p>
     *
     * @param customerInvoiceGenerator        customerInvoiceGenerator attribute
     * @param invoiceHeader        invoiceHeader attribute
     *  @param plpcLines        plpcLines attribute
     *  @param deliveryNotes deliveryNotes attribute
     * @return a {@link java.util.HashMap} object.
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public HashMap<?, ?> getDeliveryVariationForBillingLoan(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
            ArrayList<ProductListPerCustomer> plpcLines, ArrayList deliveryNotes) throws ServerArchipelException {

        HashMap<?, ?> deliveryVariations = null;

        // Returns null when deliveryNotes is null, when the loan-billing module is missing or the
        // invoice type is not 1, and when no packing note line matched.
        if (deliveryNotes == null) {
            return null;

        }

        if ((customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.RELATEDLOANBILLING)) && invoiceHeader.getInvoiceType() == 1) {
            ArrayList packingNoteLines = new ArrayList();

            Iterator itPLPC = plpcLines.iterator();
            while (itPLPC.hasNext()) {
                ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPC.next();

                // Only merchandise type 1 with billing method 2 or 4 is considered. For each such
                // plpc, the current price for 104 at the invoice end date is set on the plpc as a
                // side effect before its packing notes are scanned.
                if (plpc.getProduct().getTypeOfMerchandise() != 1 || (plpc.getBillingMethod() != 2 && plpc.getBillingMethod() != 4)) {
                    continue;

                }
                plpc.setCurrentPrice(104,
                                     pdPrices.findPrice(104, plpc, invoiceHeader.getEndDate(), false));

                PackingNote packingNote;

                Iterator it = deliveryNotes.iterator();

                while (it.hasNext()) {
                    packingNote = (PackingNote) it.next();

                    // Skips packing notes dated on a day the plpc is not active, and notes without
                    // lines.
                    if (!plpc.isActive(packingNote.getDeliveryDate()) || packingNote.getAllPackingNoteLines() == null) {
                        continue;
                    }

                    PackingNoteLine pnLine;
                    Iterator itLines = packingNote.getAllPackingNoteLines().iterator();

                    while (itLines.hasNext()) {
                        pnLine = (PackingNoteLine) itLines.next();

                        // Matching here needs equal product, size and finishing method ids, so a
                        // plpc whose size code is "*" matches only lines that carry that exact
                        // size id.
                        if (plpc.getProduct().getID() == pnLine.getProduct().getID() && plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID()
                                && plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
                            packingNoteLines.add(Long.valueOf(pnLine.getID()));

                        }
                    }
                }

            }
            if (!packingNoteLines.isEmpty()) {
                // All collected packing note line ids go into a single lookup, whose map becomes
                // the result.
                deliveryVariations = pdDeliveryVariation.getAllForPackingNoteLine(packingNoteLines);

            }
        }
        return deliveryVariations;

    }

    /**
     * <p>
     * getDeliveredAmtIncludingNoCharge.
     * </p>
     *
     * @param plpc        PLPC Object
     * @param deliveryNotes        ArrayList of PackingNote objects
     * @param checkDeliveryDate        PLPC is check for date active
     * @param forCompanyLLG        Checks if company is LLG or not
     * @param allActiveRENTPricesPerDate        HashMap object
     * @return a HashMap filled with the deliveredAmtIncludingNoChargeCC
     */
    protected HashMap getDeliveredAmtIncludingNoCharge(ProductListPerCustomer plpc, ArrayList deliveryNotes, boolean checkDeliveryDate,
            HashMap<?, ?> allActiveRENTPricesPerDate, boolean forCompanyLLG) {

        // Returns null when there are no notes. Otherwise it returns a map from CostCenter to the
        // delivered amount of matching lines, built in this call only. The same amounts are also
        // added to the two per-price instance maps.
        if (deliveryNotes == null) {
            return null;

        }


        HashMap deliveredAmtIncludingNoChargeCC = new HashMap();

        PackingNote packingNote;

        Iterator it = deliveryNotes.iterator();

        while (it.hasNext()) {
            packingNote = (PackingNote) it.next();

            // The clearing is applied to the caller's PackingNote objects themselves, so those
            // notes have no lines for any code that reads them after this method returns.
            if (packingNote.getFreeOfChargeReason() != null) {
                // Packing notes with nochargereason are after delivery
                // filtering removed from further
                // processing. However they should also be filtered out
                // of procedures like rent-stop from contract.
                packingNote.setAllPackingNoteLines(null);
                continue;

            }

            // Because && binds before ||, a note without lines is always skipped, while plpc
            // activity on the delivery date is tested only when checkDeliveryDate is set.
            if (checkDeliveryDate && !plpc.isActive(packingNote.getDeliveryDate()) || packingNote.getAllPackingNoteLines() == null) {
                continue;

            }

            // The week-end price keys both per-price maps; notes in weeks without a price fall
            // under -999. The scheme map for this price is fetched, or started empty, and stored
            // back once the note's lines are processed.
            Double price = getPriceAtWeekend(packingNote.getDeliveryDate(), allActiveRENTPricesPerDate, forCompanyLLG);
            HashMap delivAmtPerDelScheme = deliveredAmtPerDelSchemePerPrice != null && deliveredAmtPerDelSchemePerPrice.get(price) != null
                    ? (HashMap) deliveredAmtPerDelSchemePerPrice.get(price) : new HashMap();

            PackingNoteLine pnLine;
            Iterator itLines = packingNote.getAllPackingNoteLines().iterator();

            while (itLines.hasNext()) {
                pnLine = (PackingNoteLine) itLines.next();

                // A plpc size code "*" matches lines of any size, while product and finishing
                // method must match by id. For example, a plpc for product 8 with size "*" counts
                // lines of product 8 in every size.
                if (plpc.getProduct().getID() == pnLine.getProduct().getID()
                        && (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*"))
                        && plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
                    // Each matching line's delivered amount is added to the per-call cost-center
                    // map and to the cost-center map for this price. For example, two notes for
                    // the same cost center delivering 5 and 7 at the same price give 12 in both
                    // maps.
                    Integer amount = (Integer) deliveredAmtIncludingNoChargeCC.get(packingNote.getDistributionPoint().getCostCenter());

                    int delAmt = (amount == null ? 0 : amount.intValue());

                    delAmt += pnLine.getDeliveredAmount();
                    deliveredAmtIncludingNoChargeCC.put(packingNote.getDistributionPoint().getCostCenter(), Integer.valueOf(delAmt));
                    HashMap ccAmountsForPrice = (deliveredAmtIncludingNoChargePerPrice != null && price != Double.valueOf(-999) && deliveredAmtIncludingNoChargePerPrice.get(price) != null) ?
                    		(HashMap) deliveredAmtIncludingNoChargePerPrice.get(price) :
                            new HashMap();
                    amount = (Integer) ccAmountsForPrice.get(packingNote.getDistributionPoint().getCostCenter());
                    delAmt = (amount == null ? 0 : amount.intValue());
                    delAmt += pnLine.getDeliveredAmount();
                    ccAmountsForPrice.put(packingNote.getDistributionPoint().getCostCenter(), Integer.valueOf(delAmt));

                    if (deliveredAmtIncludingNoChargePerPrice == null) {
                        deliveredAmtIncludingNoChargePerPrice = new HashMap();
                    }
                    deliveredAmtIncludingNoChargePerPrice.put(price, ccAmountsForPrice);

                    // Scheme quantities come from the line's per-scheme breakdown, not from the
                    // line total. A line without scheme entries adds nothing to the scheme map.
                    if (pnLine.getAllDeliverySchemes() != null) {
                        PackingNoteLinePerDelScheme pnlds;

                        Iterator itSchemes = pnLine.getAllDeliverySchemes().iterator();

                        while (itSchemes.hasNext()) {
                            pnlds = (PackingNoteLinePerDelScheme) itSchemes.next();

                            if (delivAmtPerDelScheme.containsKey(pnlds.getDeliveryScheme())) {
                                Integer schemeAmount = (Integer) delivAmtPerDelScheme.get(pnlds.getDeliveryScheme());

                                delivAmtPerDelScheme.put(pnlds.getDeliveryScheme(), Integer.valueOf(schemeAmount.intValue() + pnlds.getDeliveredQty()));
                            } else {
                                delivAmtPerDelScheme.put(pnlds.getDeliveryScheme(), Integer.valueOf(pnlds.getDeliveredQty()));

                            }
                        }
                    }
                }
            }
            // The scheme map is stored under the price even when no line of the note matched, so
            // every priced note with lines leaves an entry, possibly empty.
            if (deliveredAmtPerDelSchemePerPrice == null) {
                deliveredAmtPerDelSchemePerPrice = new HashMap();
            }
            deliveredAmtPerDelSchemePerPrice.put(price, delivAmtPerDelScheme);

        }
        return deliveredAmtIncludingNoChargeCC;

    }

    /**
     * <p>
     * getPriceAtWeekend.
     * </p>
     *
     * @param date        Date for which you want to get the price
     * @param allActiveRENTPricesPerDate        allActiveRENTPricesPerDate attribute
     * @param forCompanyLLG        If true, the day before the last day of the week is used
     * @return the price at the end of the week of the date, or -999 if none is found
     */
    public double getPriceAtWeekend(Date date, HashMap<?, ?> allActiveRENTPricesPerDate, boolean forCompanyLLG) {

        // Every date in a week maps to the same key: the week's last day, or the day before it for
        // LLG. This is the same shift retrieveWeekEndsForPriceDetermination applies to
        // packing-note dates. A date whose key is absent from the map gives -999.
        Date lastDayOfWeek = ABSDateUtils.getDateLastDayOfWeek(date);

        if (forCompanyLLG) {
            lastDayOfWeek = ABSDateUtils.getDatePlusDays(lastDayOfWeek, -1);
        }

        Double dPrice = (Double) allActiveRENTPricesPerDate.get(lastDayOfWeek);

        return dPrice != null ? dPrice.doubleValue() : -999;

    }

    /**
     * <p>
     * checkIfEndOfWeeksExistsInInvoicePeriod.
     * </p>
     *
     * @param customerInvoiceGenerator        customerInvoiceGenerator attribute
     * @param helperDates        helperDates attribute
     * @param hasInvoiceSubscriptions        hasInvoiceSubscriptions attribute
     * @param isInvoicePerActivity        isInvoicePerActivity attribute
     * @param forCompanyLLG        forCompanyLLG attribute
     * @param forCompanySGS        forCompanySGS attribute
     * @return true if end of weeks exist in invoice period.
     */
    public boolean checkIfEndOfWeeksExistsInInvoicePeriod(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ArrayList<Date> helperDates, boolean hasInvoiceSubscriptions,
            boolean isInvoicePerActivity, boolean forCompanyLLG, boolean forCompanySGS) {
        int bm3RentBasedOnRQA = customerInvoiceGenerator.getSettingOrModule().getBm3RentBasedOnRQA();

        // True as soon as any one of these holds: helper dates exist, subscriptions, invoice per
        // activity, the bm3 RQA setting equals 1, or either company flag. So the result can be
        // true even with no helper dates.
        return (helperDates != null && !helperDates.isEmpty()) || hasInvoiceSubscriptions || isInvoicePerActivity || bm3RentBasedOnRQA == 1 || forCompanyLLG || forCompanySGS;
    }

    /**
     * <p>
     * checkIfRentShouldBeCreated.
     * </p>
     *
     * @param plpc        PLPC Object
     * @param customerInvoiceGenerator        customerInvoiceGenerator attribute
     * @param invoiceHeader        invoiceHeader attribute
     * @param rentInAdvanceSubscriptions        rentInAdvanceSubscriptions attribute
     * @param directInvoiceAllServices        directInvoiceAllServices attribute
     */
    public void checkIfRentShouldBeCreated(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
            boolean rentInAdvanceSubscriptions, boolean directInvoiceAllServices) throws InvoiceGenerationException {
        // With rent-in-advance subscriptions, a line passes in only two cases. The first is
        // merchandise type 1 with billing method 1 and no changes per week. The second requires
        // the invoice-per-activity module and merchandise type 1 with billing method 3 and a
        // frequency-related rent price. Any other line throws.
        if (rentInAdvanceSubscriptions && (plpc.getProduct().getTypeOfMerchandise() != 1 || plpc.getBillingMethod() != 1 || plpc.isChangesPerWeek())
                && (!customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.INVOICEPERACTIVITY) || plpc.getProduct().getTypeOfMerchandise() != 1
                        || plpc.getBillingMethod() != 3 || !plpc.isInvoiceFreqRelatedRentPrice())) {

            throw new InvoiceGenerationException("Billingmethod not ok for rent");

        }

        // For frequency ID 0 without direct services, shouldInvoiceDirectEU with 1 decides.
        // Otherwise shouldInvoice decides, given the underuse, ssCog and loan-billing settings.
        // Every refusal throws the same InvoiceGenerationException message, so the message does
        // not tell which rule refused the line.
        if (invoiceHeader.getInvoiceFrequency().getID() == 0 && !directInvoiceAllServices) {
            if (!plpc.shouldInvoiceDirectEU(1)) {

                throw new InvoiceGenerationException("Billingmethod not ok for rent");

            }
        } else {
            boolean hasUnderUse = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.UNDERUSE);
            boolean ssCogEnabled = customerInvoiceGenerator.getSettingOrModule().isSsCogEnabled();
            boolean hasRELATEDLOANBILLING = customerInvoiceGenerator.getSettingOrModule().hasModule(ABSModules.RELATEDLOANBILLING);

            if (!plpc.shouldInvoice(1, -1, hasUnderUse, ssCogEnabled, hasRELATEDLOANBILLING, false, false)) {

                throw new InvoiceGenerationException("Billingmethod not ok for rent");

            }
        }

    }

    /**
     * <p>
     * retrieveCutOffDatePerPLPCActivity.
     * </p>
     *
     * @param plpc        plpc attribute
     * @param customerInvoiceGenerator        customerInvoiceGenerator attribute
     * @param invoiceHeader        invoiceHeader attribute
     * @return the cut-off date of the customer activity matching the product's activity, or null
     */
    public Date retrieveCutOffDatePerPLPCActivity(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader) {
        // Returns the cut-off date of the first customer activity whose activity id equals that of
        // the product group's activity. The loop ends only once the date is non-null, so a
        // matching activity with a null cut-off date lets the search go on. When nothing matched
        // it returns null and writes a debug message; with no activity list it returns null
        // without a message.
        ArrayList<CustomerActivities> customerActivities = invoiceHeader.getCustomer().getAllCustomerActivities();
        Date cutOffDate = null;
        if (customerActivities != null) {
            Iterator<?> itCustActivities = customerActivities.iterator();

            while (itCustActivities.hasNext() && cutOffDate == null) {
                CustomerActivities custActivity = (CustomerActivities) itCustActivities.next();

                if (custActivity.getActivity().getID() == plpc.getProduct().getProductGroup().getActivity().getID()) {
                    cutOffDate = custActivity.getCutOffDate();
                }
            }
            if (cutOffDate == null) {
                customerInvoiceGenerator.write_debugMessage(3, "Customer Activity not found !!!");
            }
        }
        return cutOffDate;
    }

    /**
     * <p>
     * setRentBU.
     * </p>
     *
     * @param plpc        plpc attribute
     * @param invoiceHeader        invoiceHeader attribute
     * @param invoiceEntities        invoiceEntities attribute
     * @param hasBDE        hasBDE attribute
     * @param defaultBUisProcessBU        use the customer's default BU when several processing BUs exist
     */
    public void setRentBU(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, boolean hasBDE, boolean defaultBUisProcessBU) {

        ArrayList allProcessingBU = null;

        // For BDE customers invoiced directly on deliveries and without customer activities, the
        // invoice BU is used, replacing any rent BU set before.
        if (hasBDE && invoiceHeader.getCustomer().isDirectInvDeliveries() && invoiceEntities.getCustomerActivities() == null) {
            plpc.setRentBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        } else {
            Hashtable allProcessingBUPerActivity = invoiceEntities.getAllProcessingBUPerActivity();

            // Without a per-activity processing-BU table, the customer's default BU is set, also
            // overwriting any earlier value.
            if (allProcessingBUPerActivity == null) {
                plpc.setRentBusinessUnit(invoiceHeader.getCustomer().getDefaultBU());
                return;

            }

            allProcessingBU = (ArrayList) allProcessingBUPerActivity.get(plpc.getProduct().getProductGroup().getActivity());

            // Otherwise a rent BU already on the plpc is kept. With several processing BUs for the
            // product's activity, the default BU or the first in the list is taken, depending on
            // defaultBUisProcessBU. With exactly one BU that one is taken; with none or no entry
            // the plpc is left unchanged.
            if (plpc.getRentBusinessUnit() == null && allProcessingBU != null) {

                if (allProcessingBU.size() > 1) {
                    plpc.setRentBusinessUnit(defaultBUisProcessBU ? invoiceHeader.getCustomer().getDefaultBU() : (BusinessUnit) allProcessingBU.get(0));
                } else if (allProcessingBU.size() == 1) {
                    plpc.setRentBusinessUnit((BusinessUnit) allProcessingBU.get(0));

                }
            }
        }

    }

    /**
     * <p>
     * retrieveWeekEndsForPriceDetermination.
     * </p>
     *
     * @param rentInAdvanceSubscriptions        rentInAdvanceSubscriptions attribute
     * @param toDate        toDate attribute
     * @param helperDates        helperDates attribute
     * @param deliveryNotes        deliveryNotes attribute
     * @param invoiceHeader        invoiceHeader attribute
     * @param directInvoiceAllServices        directInvoiceAllServices attribute
     * @param forCompanyLLG        forCompanyLLG attribute
     * @param plpcLines        plpcLines attribute
     * @return a {@link java.util.ArrayList} object.
     */
    public ArrayList<Date> retrieveWeekEndsForPriceDetermination(boolean rentInAdvanceSubscriptions, Date toDate, ArrayList<Date> helperDates, ArrayList<?> deliveryNotes,
            InvoiceHeader invoiceHeader, boolean directInvoiceAllServices, boolean forCompanyLLG, ArrayList<ProductListPerCustomer> plpcLines) {

        // Collects every week-end date for which price lists must be loaded, and returns them
        // sorted ascending. Duplicates are kept.
        ArrayList<Date> weekEndsForPriceDetermination = new ArrayList<Date>();
        Date firstWeekend = null;

        // Without in-advance subscriptions and with a to-date, the first helper date becomes the
        // boundary. Packing notes whose week end falls before it add their own week-end entries.
        if (!rentInAdvanceSubscriptions && toDate != null) {
            firstWeekend = helperDates.get(0);
        }

        if (deliveryNotes != null && !deliveryNotes.isEmpty()) {
            Iterator<PackingNote> itD = (Iterator<PackingNote>) deliveryNotes.iterator();
            PackingNote pn;
            while (itD.hasNext()) {
                pn = itD.next();
                // Each note's week end is shifted back one day for LLG, matching the key
                // getPriceAtWeekend looks up.
                Date endWeekOfPackingNoteDate = ABSDateUtils.getDateLastDayOfWeek(pn.getDeliveryDate());

                if (forCompanyLLG) {
                    endWeekOfPackingNoteDate = ABSDateUtils.getDatePlusDays(endWeekOfPackingNoteDate, -1);

                }
                if (ABSDateUtils.compareSQLDates(endWeekOfPackingNoteDate, firstWeekend) < 0) {
                    weekEndsForPriceDetermination.add(endWeekOfPackingNoteDate);

                }
            }
        }

        weekEndsForPriceDetermination.addAll(helperDates);

        if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && !rentInAdvanceSubscriptions && toDate != null) {
            // For a non-zero frequency ID or direct services without subscriptions, one further
            // date seven days after toDate is added.
            weekEndsForPriceDetermination.add(ABSDateUtils.getDatePlusDays(toDate, 7));
        }

        if ((invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) && rentInAdvanceSubscriptions && invoiceHeader.getNextPeriodStartDate() != null) {
            // For in-advance subscriptions with a next-period start, the end of the week before
            // that start is added.
            weekEndsForPriceDetermination.add(ABSDateUtils.getPrevEndOfWeekBeforeDate(invoiceHeader.getNextPeriodStartDate()));
        }

        // With subscriptions and a next-period end, each plpc that becomes active after the
        // invoice end date adds the last day of its activation week. Prices at that plpc's start
        // can then be loaded.
        if (rentInAdvanceSubscriptions && invoiceHeader.getNextPeriodEndDate() != null) {
            Iterator<ProductListPerCustomer> itplpc = plpcLines.iterator();
            Date dateActive = null;

            while (itplpc.hasNext()) {
                dateActive = itplpc.next().getDateActive();
                if (ABSDateUtils.compareSQLDates(dateActive, invoiceHeader.getEndDate()) > 0) {
                    weekEndsForPriceDetermination.add(ABSDateUtils.getDateLastDayOfWeek(dateActive));
                }
            }
        }

        // Sorting orders the dates by time, so helper dates, note week ends and the extra dates
        // end up interleaved in calendar order.
        Collections.sort(weekEndsForPriceDetermination);

        return weekEndsForPriceDetermination;
    }

    /**
     * <p>
     * getAllActiveRentReplacementPRicesForRent.
     * </p>
     *
     * @param customerInvoiceGenerator        customerInvoiceGenerator attribute
     * @param invoiceHeader        invoiceHeader attribute
     * @param invoiceEntities  invoiceEntities attribute
     * @param directInvoiceAllServices        directInvoiceAllServices attribute
     * @param priceLists        priceLists attribute
     * @param replacementPriceLists        replacementPriceLists attribute
     * @param weekEndsForPriceDetermination        weekEndsForPriceDetermination attribute
     * @param allActiveRENTPriceListsPerDate        allActiveRENTPriceListsPerDate attribute
     * @param allActiveREPLACEPriceListsPerDate        allActiveREPLACEPriceListsPerDate attribute
     * @param deliveryNotes        deliveryNotes attribute
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public void getAllActiveRentReplacementPRicesForRent(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
            boolean directInvoiceAllServices, ArrayList priceLists, ArrayList replacementPriceLists, ArrayList<Date> weekEndsForPriceDetermination,
            HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate, HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate, ArrayList deliveryNotes)
            throws ServerArchipelException {

        // These three flags decide which extra keys are added after the week-end loop, in either
        // branch.
        boolean hasBDE = customerInvoiceGenerator.hasModule(ABSModules.BDE);
        boolean useSQItemFromPreviousWeek = invoiceEntities.isUseSQItemFromPreviousWeek();
        boolean doNotProcessInArrearPeriod = invoiceEntities.isDoNotProcessInArrearPeriod();

        // Because && binds before ||, directInvoiceAllServices alone selects this branch.
        // Otherwise the branch needs a non-zero price-determination method and a frequency ID that
        // is not 115, not 0 and not one accepted by isMonthlyPrice1. This branch loads lists per
        // week end; the other branch copies the given lists to every date.
        if (customerInvoiceGenerator.getSettingOrModule().getInvoicePriceDeterminationMethod() != 0 && invoiceHeader.getInvoiceFrequency().getID() != 115
                && !(isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) && invoiceHeader.getInvoiceFrequency().getID() != 0 || directInvoiceAllServices) {
            if (weekEndsForPriceDetermination != null && !weekEndsForPriceDetermination.isEmpty()) {

                Iterator itHelperDates = weekEndsForPriceDetermination.iterator();
                Date lastDayOfWeek;

                while (itHelperDates.hasNext()) {
                    lastDayOfWeek = (Date) itHelperDates.next();
                    // Rent lists are stored only when the lookup returns non-null. Replacement
                    // lists are loaded only when delivery notes exist.
                    ArrayList activePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 2, lastDayOfWeek, true);

                    if (activePriceLists != null) {
                        allActiveRENTPriceListsPerDate.put(lastDayOfWeek, activePriceLists);
                    }

                    if (deliveryNotes != null && !deliveryNotes.isEmpty()) {

                        ArrayList activeRPriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, lastDayOfWeek, true);

                        if (activeRPriceLists != null) {
                            allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, activeRPriceLists);
                        }
                    }
                }

                // For BDE without a next-period start, the invoice end date gets the general rent
                // lists unless a week end already produced a key for it.
                if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate())) {
                    allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);
                }

                // enable useSQItemFromPreviousWeek
                if (useSQItemFromPreviousWeek && !allActiveRENTPriceListsPerDate.containsKey(ABSDateUtils.getDatePlusWeeks(invoiceHeader.getStartDate(), -1))) {
                    allActiveRENTPriceListsPerDate.put(ABSDateUtils.getDatePlusWeeks(invoiceHeader.getStartDate(), -1), priceLists);
                }
            }
            // In this branch the in-arrear key is set even when no week ends were passed, and it
            // overwrites any list loaded for that week end.
            if (doNotProcessInArrearPeriod) {
                allActiveRENTPriceListsPerDate.put(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate()), priceLists);
            }

        } else {
            if (weekEndsForPriceDetermination != null && !weekEndsForPriceDetermination.isEmpty()) {
                Iterator itHelperDates = weekEndsForPriceDetermination.iterator();
                Date lastDayOfWeek;

                while (itHelperDates.hasNext()) {
                    lastDayOfWeek = (Date) itHelperDates.next();
                    // Every week end gets the same rent lists. The replacement lists are skipped
                    // for frequency ID 0 without direct services.
                    allActiveRENTPriceListsPerDate.put(lastDayOfWeek, priceLists);

                    if (invoiceHeader.getInvoiceFrequency().getID() == 0 && !directInvoiceAllServices) {
                        continue;
                    }
                    allActiveREPLACEPriceListsPerDate.put(lastDayOfWeek, replacementPriceLists);
                }
                if (hasBDE && invoiceHeader.getNextPeriodStartDate() == null && !allActiveRENTPriceListsPerDate.containsKey(invoiceHeader.getEndDate())) {
                    allActiveRENTPriceListsPerDate.put(invoiceHeader.getEndDate(), priceLists);
                }

                // enable useSQItemFromPreviousWeek
                if (useSQItemFromPreviousWeek && !allActiveRENTPriceListsPerDate.containsKey(ABSDateUtils.getDatePlusWeeks(invoiceHeader.getStartDate(), -1))) {
                    allActiveRENTPriceListsPerDate.put(ABSDateUtils.getDatePlusWeeks(invoiceHeader.getStartDate(), -1), priceLists);
                }

                // In this branch the in-arrear key, like the other extras, is added only when week
                // ends exist.
                if (doNotProcessInArrearPeriod) {
                    allActiveRENTPriceListsPerDate.put(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate()), priceLists);
                }
            }
        }

    }

    /**
     * <p>
     * isMonthlyPrice.
     * </p>
     *
     * @param invoiceFrequencyNumber        invoiceFrequencyNumber attribute
     * @return a boolean.
     */
    public boolean isMonthlyPrice1(long invoiceFrequencyNumber) {
        // True for exactly the six frequency IDs listed. getAllActiveRentReplacementPRicesForRent
        // uses it to send these frequencies to the branch that reuses the given lists.
        return invoiceFrequencyNumber == 111L || invoiceFrequencyNumber == 121L
                || invoiceFrequencyNumber == 131L || invoiceFrequencyNumber == 141L
                || invoiceFrequencyNumber == 161L || invoiceFrequencyNumber == 171L;
    }

    /**
     * <p>
     * completeNonBusinessDays.
     * </p>
     *
     * @param customerInvoiceGenerator        customerInvoiceGenerator attribute
     * @param invoiceHeader        invoiceHeader attribute
     * @param nonBusinessDaysInArrear        nonBusinessDaysInArrear attribute
     * @return a {@link java.util.ArrayList} object.
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public ArrayList<?> completeNonBusinessDays(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, ArrayList<?> nonBusinessDaysInArrear) throws ServerArchipelException {

        // Loads closed days for the invoice period only when none were passed in, then logs the
        // first and last entries. The same list, given or loaded, is returned so it can be passed
        // on to retrieveRetFactor without a second lookup.
        if (nonBusinessDaysInArrear == null) {
            nonBusinessDaysInArrear = pdNonBusinessDay.getAllClosedDaysForCustomer(
                                              invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(),
                                              invoiceHeader.getEndDate(), 4);
        }

        if (!nonBusinessDaysInArrear.isEmpty()) {
            customerInvoiceGenerator.write_processLOG("Customer has NonBusinessDay from : " + nonBusinessDaysInArrear.get(0) + " to "
                    + nonBusinessDaysInArrear.get(nonBusinessDaysInArrear.size() - 1) + " including Rent Stop.");
        }
        return nonBusinessDaysInArrear;
	}

    public double retrieveRetFactor(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader, ArrayList<?> nonBusinessDaysInArrear)
            throws ServerArchipelException {
        ArrayList nonBusinessDaysInfo;
        // Stays 0 when the customer has no closed days in the invoice period, or when no
        // closed-day info exists for the next period.
        double rentStopFactor = 0;
        int closedDaysNumber;
        if (nonBusinessDaysInArrear == null) {
            nonBusinessDaysInArrear = pdNonBusinessDay.getAllClosedDaysForCustomer(
                                              invoiceHeader.getCustomer().getID(), invoiceHeader.getStartDate(),
                                              invoiceHeader.getEndDate(), 4);
        }

        if (!nonBusinessDaysInArrear.isEmpty()) {
            // Closed-day info is read for the next period. As used below, entry 0 is the rent-stop
            // start, entry 1 its end, and entry 2 the number of closed days.
            nonBusinessDaysInfo = pdNonBusinessDay.getClosedDayForCustomerToInvoice(invoiceHeader.getCustomer().getID(), invoiceHeader.getNextPeriodStartDate(),
                                                                                  invoiceHeader.getNextPeriodEndDate(), 4);
            if (!nonBusinessDaysInfo.isEmpty()) {
                closedDaysNumber = ((Integer) nonBusinessDaysInfo.get(2)).intValue();
                // A count of 0 is raised to 1 before the factor is computed.
                if (closedDaysNumber == 0) {
                    closedDaysNumber++;
                }
                // The factor is the share of a 30-day month that stays open. With 6 closed days in
                // a 31-day month it is (30 - 6) / 30 = 0.8. It is 0 when the count equals the
                // number of days in the month of the next-period end, or is 30 or more; for
                // example, 28 closed days in a 28-day month.
                if (ABSDateUtils.getNoOfDaysOfMonth(invoiceHeader.getNextPeriodEndDate()) != closedDaysNumber && closedDaysNumber < 30) {
                    rentStopFactor = Math.min(30 - closedDaysNumber, 30) / 30.0;
                } else {
                    rentStopFactor = 0;
                }

                customerInvoiceGenerator.write_debugMessage(3, "rentStopFactor = " + rentStopFactor);

                if (rentStopFactor < 1.0) {
                    customerInvoiceGenerator
                    .write_debugMessage(3, "rentStopStartDate = " + nonBusinessDaysInfo.get(0) + " and rentStopEndDate = " + nonBusinessDaysInfo.get(1));
                }

                // The rent-stop start and end are stored on the header whenever next-period info
                // was found, even when the factor is 0.
                invoiceHeader.setRentStopStartDate((java.sql.Date) nonBusinessDaysInfo.get(0));
                invoiceHeader.setRentStopEndDate((java.sql.Date) nonBusinessDaysInfo.get(1));
            }
        }
        return rentStopFactor;
    }

    /**
     * <p>
     * retrieveAlreadyBilledQtyPerWeek.
     * </p>
     *
     * @param invoiceHeader        invoiceHeader attribute
     * @param custInvGen        custInvGen attribute
     * @return a {@link java.util.ArrayList} object.
     * @throws ServerArchipelException
     *             ServerArchipelException attribute
     */
    public ArrayList retrieveAlreadyBilledQtyPerWeek(InvoiceHeader invoiceHeader, AbstractCustomerInvoiceGenerator<?> custInvGen) throws ServerArchipelException {
        ArrayList<?> sqMaxItemLines = custInvGen.getInitialCollection(CustomerCollection.SQMAX);

        // All six conditions must hold: the BDE max-SQ additions flag, the BDE module, direct
        // invoicing of deliveries, invoice line type 1 defined, and a SQMAX collection that is
        // both non-null and non-empty. Then cumulated invoice line info for the customer up to the
        // invoice date is returned; otherwise null.
        boolean isRentDirectBDE = custInvGen.getInvoiceEntities().isBillJustAdditionsForBDEMaxSQ()
                && custInvGen.hasModule(ABSModules.BDE)
                && invoiceHeader.getCustomer().isDirectInvDeliveries()
                && custInvGen.isInvoiceLineTypeDefined(1)
                && sqMaxItemLines != null
                && !sqMaxItemLines.isEmpty();

        if (isRentDirectBDE) {
            return pdInvoiceLine.getCummulatedInvoiceLineInfo(
                       invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
        }

        return null;
    }

    /**
     * <p>
     * retriveSizesInvoicedPerCPFM.
     * </p>
     *
     * @param plpc plpc attribute
     * @param plpcInvoicedCPFM plpcInvoicedCPFM attribute
     * @return a {@link java.util.ArrayList} object.
     */
    ArrayList<SizeDefinition> retriveSizesInvoicedPerCPFM(ProductListPerCustomer plpc, HashMap<KeyFrom3Longs, ArrayList<?>> plpcInvoicedCPFM) {

        // When no map is passed, a new one is used inside this call only, so nothing recorded here
        // is visible to the caller.
        if (plpcInvoicedCPFM == null) {
            plpcInvoicedCPFM = new HashMap();
        }

        KeyFrom3Longs key = new KeyFrom3Longs(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getFinishingMethod().getID());
        ArrayList<SizeDefinition> sizesInvoicedPerCPFM = (ArrayList<SizeDefinition>) plpcInvoicedCPFM.get(key);

        // The key is customer, product and finishing method. For a specific size, the size is
        // appended to that key's list and the list stored, so repeated calls gather every size
        // invoiced for the combination, duplicates included. A "*" size leaves the map untouched
        // and returns whatever list exists, possibly null.
        if (!"*".equals(plpc.getSizeDefinition().getCode())) {
            if (sizesInvoicedPerCPFM == null) {
                sizesInvoicedPerCPFM = new ArrayList();
            }

            sizesInvoicedPerCPFM.add(plpc.getSizeDefinition());
            plpcInvoicedCPFM.put(key, sizesInvoicedPerCPFM);
        }
        return sizesInvoicedPerCPFM;
    }

    /**
     * <p>
     * calculateCCDeliveredAmount.
     * </p>
     * @param sdlLines sdLines attribute
     * @param delAmountsPerScheme delAmountsPerScheme attribute
     * @param skipDate skipDate attribute
     * @return a {@link java.util.HashMap} object.
     */
    public HashMap<CostCenter, Integer> calculateCCDeliveredAmount(ArrayList<StandardDeliveryLine> sdlLines, HashMap<DeliveryScheme, Integer> delAmountsPerScheme, boolean skipDate) {
        // Walks the lines like calculateDeliveredAmount, including the skipDate pairing, but looks
        // amounts up by the DeliveryScheme object and sums them per cost center of each line's
        // distribution point. For example, two lines of one cost center whose schemes carry 4 and
        // 6 give 10. Null or empty lines, or a null map, give null; an empty map gives an empty
        // result.
        if (sdlLines == null || sdlLines.isEmpty() || delAmountsPerScheme == null) {
            return null;
        }

        HashMap<CostCenter, Integer> ccamount = new HashMap();
        Iterator<StandardDeliveryLine> it = sdlLines.iterator();
        StandardDeliveryLine sdl;

        while (it.hasNext()) {
            sdl = it.next();

            if (skipDate && it.hasNext()) {
                it.next();
            }

            if (sdl.getDeliveryScheme() != null) {
                Integer val = delAmountsPerScheme.get(sdl.getDeliveryScheme());

                if (val != null) {
                    Integer amount = ccamount.get(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter());
                    int amt = (amount == null ? 0 : amount.intValue());
                    amt += val.intValue();
                    ccamount.put(sdl.getProductListPerDistrPoint().getDistributionPoint().getCostCenter(), Integer.valueOf(amt));
                }
            }
        }

        return ccamount;
	}

    /**
     * <p>getDummyPLPCLinesFromSDLNeglectPrices.</p>
     *
     * @param custInvGen  custInvGen attribute
     * @param invoiceHeader  invoiceHeader attribute
     * @param plpc plpc attribute
     * @param stdDelLines stdDelLines attribute
     * @param helperDates helperDates attribute
     * @return a {@link java.util.ArrayList} object.
     * @throws obvatia.exceptions.ServerArchipelException If a server error occurred
     */
    protected ArrayList<ProductListPerCustomer> getDummyPLPCLinesFromSDLNeglectPrices(AbstractCustomerInvoiceGenerator<?> custInvGen,
                                                                                      InvoiceHeader invoiceHeader,
                                                                                      ProductListPerCustomer plpc,
                                                                                      ArrayList stdDelLines,
                                                                                      ArrayList<Date> helperDates) throws ServerArchipelException {
        // Collects, once each, the size of every line that is active on at least one helper date
        // and shares the plpc's product and finishing method.
        ArrayList<SizeDefinition> sizeDefinitions = new ArrayList();
        Iterator<?> it = stdDelLines.iterator();
        StandardDeliveryLine stdDelLine;
        while (it.hasNext()) {
            stdDelLine = (StandardDeliveryLine) it.next();
            Iterator<Date> itHelperDates = helperDates.iterator();
            while (itHelperDates.hasNext()) {
                Date date = itHelperDates.next();
                if (stdDelLine.isActive(date)
                    && plpc.getProduct().getID() == stdDelLine.getProductListPerDistrPoint().getProduct().getID()
                    && plpc.getFinishingMethod().getID() == stdDelLine.getProductListPerDistrPoint().getFinishingMethod().getID()
                    && !sizeDefinitions.contains(stdDelLine.getProductListPerDistrPoint().getSizeDefinition())) {
                    sizeDefinitions.add(stdDelLine.getProductListPerDistrPoint().getSizeDefinition());
                }
            }
        }
        // Returns null rather than an empty list when no line qualified.
        if (sizeDefinitions.isEmpty()) {
            return null;
        }

        ArrayList<ProductListPerCustomer> dummyPLPCs = new ArrayList<ProductListPerCustomer>();
        it = sizeDefinitions.iterator();
        while (it.hasNext()) {
            SizeDefinition sDef = (SizeDefinition) it.next();
            // Makes one copy of plpc per collected size. Each copy's size is resolved through the
            // invoice entities and given its description in the customer's language. No price is
            // computed for the copies.
            ProductListPerCustomer dummyPLPC = plpc.makeCopy();
            dummyPLPC.setSizeDefinition(sDef);
            custInvGen.getInvoiceEntities().getSizeDefinitionFromList(dummyPLPC.getSizeDefinition());
            custInvGen.getInvoiceEntities().updateStrDescription(dummyPLPC.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage());
            dummyPLPCs.add(dummyPLPC);
        }
        return dummyPLPCs;
    }
	/**
	 * <p>
	 * processCCDelAmounts.
	 * </p>
	 * @param ccAmounts ccAmounts attribute
	 * @param costCenterInvoiceLines costCenterInvoiceLines attribute
	 * @return a int.
	 */
	public int processCCDelAmounts(HashMap<?, ?> ccAmounts, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines) {
		// Sets each cost-center line's delivered quantity from the map, using 0 for cost centers
		// without an entry or when the map is null, and returns the sum. For example, map {A:3,
		// B:5} with lines for A and C gives quantities 3 and 0 and a total of 3.
		int amount = 0;
		Iterator<CostCenterInvoiceLine> it = costCenterInvoiceLines.iterator();
		while (it.hasNext()) {
			CostCenterInvoiceLine costReportInfo = it.next();
			costReportInfo.setDeliveredQuantity(getCCAmount(costReportInfo.getCostCenter(), ccAmounts));
			amount += costReportInfo.getDeliveredQuantity();
		}
		return amount;
	}

    /**
     * <p>
     * getCCAmount.
     * </p>
     * @param cc cost center attribute
     * @param ccAmounts ccAmounts attribute
     * @return a int.
     */
    protected int getCCAmount(CostCenter cc, HashMap<?, ?> ccAmounts) {
        if (ccAmounts == null) {
            return 0;
        }

        Integer amount = (Integer) ccAmounts.get(cc);

        return amount == null ? 0 : amount.intValue();
    }

	/**
	 * Returns the distinct distribution points of item or mat SQ records that match the plpc's
	 * product, size and finishing method, compared with equals and kept in first-seen order. A
	 * plpc size "*" matches any size. A record of any other type makes the whole call return null,
	 * as do null or empty input.
	 */
	protected ArrayList getAllDistributionPoints(ProductListPerCustomer plpc, ArrayList sqLines) {
		ArrayList allDIPs = new ArrayList();
		DistributionPoint dip = null;
		PersistentObject po = null;
		boolean recordOK = false;

		if (sqLines == null || sqLines.isEmpty()) {
			return null;
		}

		Iterator it = sqLines.iterator();

		while (it.hasNext()) {
			po = (PersistentObject) it.next();

			if (po instanceof SQItemInCirculation) {
				dip = ((SQItemInCirculation) po).getDistributionPoint();
				recordOK = ((SQItemInCirculation) po).getProduct().equals(plpc.getProduct())
						&& (((SQItemInCirculation) po).getSizeDefinition().equals(plpc.getSizeDefinition()) || "*".equals(plpc.getSizeDefinition().getCode()))
						&& ((SQItemInCirculation) po).getFinishingMethod().equals(plpc.getFinishingMethod());
			} else if (po instanceof SQMatInCirculation) {
				dip = ((SQMatInCirculation) po).getDistributionPoint();
				recordOK = ((SQMatInCirculation) po).getProduct().equals(plpc.getProduct())
						&& (((SQMatInCirculation) po).getSizeDefinition().equals(plpc.getSizeDefinition()) || "*".equals(plpc.getSizeDefinition().getCode()))
						&& ((SQMatInCirculation) po).getFinishingMethod().equals(plpc.getFinishingMethod());
			} else {
				return null;
			}

			if (recordOK && !allDIPs.contains(dip)) {
				allDIPs.add(dip);
			}
		}

		return allDIPs;
	}

	/**
	 * <p>
	 * determineLastRunSQDates.
	 * </p>
	 * @param custInvGen custInvGen attribute
	 * @param iLRInvoiceEntities iLRInvoiceEntities attribute
	 * @param invoiceBU invoiceBU attribute
	 * @param startDate startDate attribute
	 * @param endDate endDate attribute
	 * @param detMats detMats attribute
	 * @param detItems detItems attribute
	 * @param usePrevSQ usePrevSQ attribute
	 * @param invoiceFrequency a {@link obvatia.bl.billing.InvoiceFrequency} object.
	 * @throws ServerArchipelException
	 *             ServerArchipelException attribute
	 */
	protected void determineLastRunSQDates(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceLineRentInvoiceEntities iLRInvoiceEntities, BusinessUnit invoiceBU, Date startDate,
	                                       Date endDate, boolean detMats, boolean detItems, boolean usePrevSQ, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
        // Reference items are used only for monthly frequencies on plants where process 71 is
        // defined. Otherwise the field is reset to false, so a value from an earlier call does not
        // carry over.
        if (invoiceFrequency != null && invoiceFrequency.isMonthly()) {
            useReferenceSQItems = pdPlantProcess.isProcessDefinedPerPlant(71L, invoiceBU.getPlant().getID());
            if (useReferenceSQItems) {
                custInvGen.write_processLOG(
                        "Process \" Reference SQ items in circulation \" is defined per plant. \n In advance lines were be calculated for SQItemInCirculation having subtypes 1 or 2");
            }
        } else {
            useReferenceSQItems = false;
        }

        // Following the log texts, subtypes 1 and 2 serve the reference lookup and 0 and 2 the
        // regular one. Both lists are stored on the entities at the end, whatever detMats and
        // detItems say.
        ArrayList sqSubTypesReferenceOrCombined = new ArrayList();

        sqSubTypesReferenceOrCombined.add(Integer.valueOf(1));
        sqSubTypesReferenceOrCombined.add(Integer.valueOf(2));

        ArrayList sqSubTypesRegularOrCombined = new ArrayList();

        sqSubTypesRegularOrCombined.add(Integer.valueOf(0));
        sqSubTypesRegularOrCombined.add(Integer.valueOf(2));

        int lastYearSQMats = 0;
        int lastWeekSQMats = 0;
        int lastYearSQItemsInCirculation = 0;
        int lastWeekSQItemsInCirculation = 0;

        // When this setting is on, lookups are limited to the invoice BU id; otherwise -1 is
        // passed in its place.
        boolean checkInvoicedBusinessUnit = custInvGen.getSettingOrModule().isCheckInvoicedBU();

        StatusQuoHeader lastStatusQuoHeaderItemsInCirc;

        if (detMats) {
            StatusQuoHeader lastStatusQuoHeaderMats;

            // SQ type 7 is the mats lookup, per the log text. It first takes the last one inside
            // the period. If none exists and usePrevSQ is set, it takes the latest one from the
            // minimum date up to the start date.
            lastStatusQuoHeaderMats = pdStatusQuoHeader.getLastSQForSQType(7,
                    checkInvoicedBusinessUnit ? invoiceBU.getID() : -1, startDate, endDate, sqSubTypesRegularOrCombined);

            if (lastStatusQuoHeaderMats != null) {
                lastYearSQMats = lastStatusQuoHeaderMats.getYear();
                lastWeekSQMats = lastStatusQuoHeaderMats.getWeek();

                custInvGen.write_debugMessage(2, "Last Regular/Combined SQ Mats in period " + startDate + "..." + endDate + " was found on year/week " + lastYearSQMats + "/"
                        + lastWeekSQMats);
            } else {
                custInvGen.write_debugMessage(2, "No Regular/Combined SQ Mats found in period " + startDate + "..." + endDate + " !");

                if (usePrevSQ) {
                    lastStatusQuoHeaderMats = pdStatusQuoHeader.getLastSQForSQType(7,
                            checkInvoicedBusinessUnit ? invoiceBU.getID() : -1, ABSDateUtils.getABSMinDate(), startDate, sqSubTypesRegularOrCombined);

                    if (lastStatusQuoHeaderMats != null) {
                        lastYearSQMats = lastStatusQuoHeaderMats.getYear();
                        lastWeekSQMats = lastStatusQuoHeaderMats.getWeek();
                        custInvGen.write_debugMessage(2, "Use previous SQ Mats ");
                        custInvGen.write_debugMessage(2, "Last Regular/Combined SQ Mats was found on year/week " + lastYearSQMats + "/" + lastWeekSQMats);
                    }
                }
            }
            // Year and week stay 0 when nothing was found. They are written only when detMats is
            // set, so the entities otherwise keep earlier values.
            iLRInvoiceEntities.setLastWeekSQMats(lastWeekSQMats);
            iLRInvoiceEntities.setLastYearSQMats(lastYearSQMats);

		}

		if (detItems) {
		    // Items in circulation use SQ type 1, with the subtype list chosen by
		    // useReferenceSQItems, and the same in-period-then-previous search as the mats.
		    lastStatusQuoHeaderItemsInCirc = pdStatusQuoHeader.getLastSQForSQType(1, checkInvoicedBusinessUnit ? invoiceBU.getID() : -1, startDate, endDate,
                    useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);

            if (lastStatusQuoHeaderItemsInCirc != null) {
                lastYearSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getYear();
                lastWeekSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getWeek();
                custInvGen.write_debugMessage(2, "Last " + (useReferenceSQItems ? "Reference" : "Regular") + "/Combined SQ Pieces In Circulation in period " + startDate + "..." + endDate + " was found on year/week " + lastYearSQItemsInCirculation + "/" + lastWeekSQItemsInCirculation);
            } else {
                custInvGen.write_debugMessage(2, "No " + (useReferenceSQItems ? "Reference" : "Regular") + "/Combined SQ Pieces In Circulation found in period " + startDate + "..." + endDate + " !");

                if (usePrevSQ) {
                    lastStatusQuoHeaderItemsInCirc = pdStatusQuoHeader.getLastSQForSQType(1, checkInvoicedBusinessUnit ? invoiceBU.getID() : -1, ABSDateUtils.getABSMinDate(), startDate, useReferenceSQItems ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);

                    if (lastStatusQuoHeaderItemsInCirc != null) {
                        lastYearSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getYear();
                        lastWeekSQItemsInCirculation = lastStatusQuoHeaderItemsInCirc.getWeek();
                        custInvGen.write_debugMessage(2, "Use previous SQ Pieces In Circulation ");
                        custInvGen.write_debugMessage(2, "Last " + (useReferenceSQItems ? "Reference" : "Regular") + "/Combined SQ Pieces In Circulation was found on year/week " + lastYearSQItemsInCirculation + "/" + lastWeekSQItemsInCirculation);
					}
				}
			}

            // Written only when detItems is set. The reference flag is copied so later steps read
            // the same choice from the entities.
            iLRInvoiceEntities.setUseReferenceSQItems(useReferenceSQItems);
            iLRInvoiceEntities.setLastYearSQItemsInCirculation(lastYearSQItemsInCirculation);
            iLRInvoiceEntities.setLastWeekSQItemsInCirculation(lastWeekSQItemsInCirculation);
		}

        iLRInvoiceEntities.setSqSubTypesReferenceOrCombined(sqSubTypesReferenceOrCombined);
        iLRInvoiceEntities.setSqSubTypesRegularOrCombined(sqSubTypesRegularOrCombined);
    }

	/**
	 * <p>
	 * determineLastRunSQSet.
	 * </p>
	 * @param custInvGen custInvGen attribute
	 * @param iLRInvoiceEntities iLRInvoiceEntities attribute
	 * @param invoiceBUid invoiceBUid attribute
	 * @param startDate startDate attribute
	 * @param endDate endDate attribute
	 * @param usePrevSQ usePrevSQ attribute
	 * @throws ServerArchipelException
	 *             ServerArchipelException attribute
	 */
	public void determineLastRunSQSet(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceLineRentInvoiceEntities iLRInvoiceEntities, long invoiceBUid, Date startDate, Date endDate,
	                                  boolean usePrevSQ) throws ServerArchipelException {
        int lastYearSQSets = 0;
        int lastWeekSQSets = 0;

        StatusQuoHeader lastStatusQuoHeaderSets;

        // Runs the same in-period-then-previous search for SQ type 2. It always filters by the
        // given BU id and applies no subtype filter. Year and week stay 0 when nothing is found.
        lastStatusQuoHeaderSets = pdStatusQuoHeader.getLastSQForSQType(2,
                invoiceBUid, startDate, endDate, null);

        if (lastStatusQuoHeaderSets != null) {
            lastYearSQSets = lastStatusQuoHeaderSets.getYear();
            lastWeekSQSets = lastStatusQuoHeaderSets.getWeek();

            custInvGen.write_debugMessage(2, "Last SQ Sets in period " + startDate + "..." + endDate + " was found on year/week " + lastYearSQSets + "/" + lastWeekSQSets);
        } else {
            custInvGen.write_debugMessage(2, "No SQ Sets found in period " + startDate + "..." + endDate + " !");

            if (usePrevSQ) {
                lastStatusQuoHeaderSets = pdStatusQuoHeader.getLastSQForSQType(2,
                        invoiceBUid, ABSDateUtils.getABSMinDate(), startDate, null);

                if (lastStatusQuoHeaderSets != null) {
                    lastYearSQSets = lastStatusQuoHeaderSets.getYear();
                    lastWeekSQSets = lastStatusQuoHeaderSets.getWeek();
                    custInvGen.write_debugMessage(2, "Use previous SQ Sets ");
                    custInvGen.write_debugMessage(2, "Last SQ Sets was found on year/week " + lastYearSQSets + "/" + lastWeekSQSets);
                }
            }
        }

        iLRInvoiceEntities.setLastWeekSQSets(lastWeekSQSets);
        iLRInvoiceEntities.setLastYearSQSets(lastYearSQSets);
    }

    /**
     * <p>
     * isUseReferenceSQItems.
     * </p>
     *
     * @return a boolean.
     */
    public boolean isUseReferenceSQItems() {
        return useReferenceSQItems;
    }

    /**
     * Map key built from three ids. Two keys are equal when their classes are identical and all
     * three ids match.
     */
    public static class KeyFrom3Longs {
        long id1, id2, id3;

        public KeyFrom3Longs(long id1, long id2, long id3) {
            super();
            this.id1 = id1;
            this.id2 = id2;
            this.id3 = id3;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            KeyFrom3Longs key = (KeyFrom3Longs) obj;
            return ((key.id1 == id1) && (key.id2 == id2) && (key.id3 == id3));
        }

        @Override
        public int hashCode() {
            // Hashes the decimal digits of the three ids concatenated. For example, (1, 23, 4) and
            // (12, 3, 4) both hash "1234" but are not equal, so they share a bucket yet remain
            // distinct keys.
            return ("" + id1 + id2 + id3).hashCode();
        }
    }

    /**
     * <p>getPreviousIHsInAdvanceToCorrect.</p>
     *
     * @param customer a {@link obvatia.bl.customer.Customer} object.
     * @param invoiceBU a {@link obvatia.bl.plant.BusinessUnit} object.
     * @param previousIH a {@link obvatia.bl.billing.InvoiceHeader} object.
     * @return a {@link java.util.ArrayList} object.
     * @throws obvatia.exceptions.ServerArchipelException If any server error occurred.
     */
    public ArrayList<InvoiceHeader> getPreviousIHsInAdvanceToCorrect( Customer customer, BusinessUnit invoiceBU, InvoiceHeader previousIH ) throws ServerArchipelException {

        // Returns null when there is no previous header, before any setting is read.
        if ( previousIH == null )
            return null;

        checkInvoicedBU = AppServer.getInstance().getBooleanSettingValue(invoiceBU.getPlant(), "CHECKINVOICEBUSINESSUNIT");
        // Fetches the invoices generated in advance for the customer over the previous header's
        // next period, filtered by the BU id or -1 as the setting decides.
        ArrayList<InvoiceHeader> correctedInvoices = pdInvoiceHeader.getGeneratedInvoicesInAdvance( customer.getID(),
                checkInvoicedBU ? invoiceBU.getID() : -1, previousIH.getNextPeriodStartDate(),
                previousIH.getNextPeriodEndDate(), null );

        return correctedInvoices;

    }

    public void getAllCCHIDperDIPHT(SelectionCriteria sc1) throws ServerArchipelException {

        ArrayList allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);

        Iterator it = allOldCCHID.iterator();

        // The criteria start with origin 2. If that returns nothing, the condition is swapped to
        // origin 3, then to origin 1. Each retry changes sc1 in place, so the caller's criteria
        // end with the last origin tried.
        if (!it.hasNext()) {
            sc1.removeCondition("origin", 1, Integer.valueOf(2), 9);
            sc1.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(3), 9);
            allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);

            it = allOldCCHID.iterator();
        }

        if (!it.hasNext()) {
            sc1.removeCondition("origin", 1, Integer.valueOf(3), 9);
            sc1.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(1), 9);
            allOldCCHID = pdCostCenterHistInvData.getCollection(sc1);

            it = allOldCCHID.iterator();
        }

        CostCenterHistInvData oldCCHID;

        // for each DistributionPoint we save one CostCenterHistInvData
        // Entity.
        Hashtable allCCHIDperDipHT = new Hashtable();

        // Records are keyed by distribution point, so a later record for the same point replaces
        // an earlier one.
        while (it.hasNext()) {
            oldCCHID = (CostCenterHistInvData) it.next();

            allCCHIDperDipHT.put(oldCCHID.getDistributionPoint(), oldCCHID);
        }

    }

    /**
     * Variant for SQ set records. It matches product and size ("*" matches any size) plus
     * changesPerWeek instead of finishing method. It returns null on empty input or on any non-set
     * record.
     */
    protected ArrayList getAllDistributionPoints(ProductListPerCustomer plpc, ArrayList sqLines, int changesPerWeek) {
		if (sqLines == null || sqLines.isEmpty()) {
			return null;
		}

		ArrayList allDIPs = new ArrayList();
		DistributionPoint dip = null;
		PersistentObject po = null;
		boolean recordOK = false;

		Iterator it = sqLines.iterator();

		while (it.hasNext()) {
			po = (PersistentObject) it.next();

			if (po instanceof SQSetInCirculation) {
				dip = ((SQSetInCirculation) po).getDistributionPoint();
				recordOK = ((SQSetInCirculation) po).getProduct().equals(plpc.getProduct())
						&& (((SQSetInCirculation) po).getSizeDefinition().equals(plpc.getSizeDefinition()) || "*".equals(plpc.getSizeDefinition().getCode()))
						&& ((SQSetInCirculation) po).getChangesPerWeek() == changesPerWeek;
			} else {
				return null;
			}

			if (recordOK && !allDIPs.contains(dip)) {
				allDIPs.add(dip);
			}
		}

		return allDIPs;
	}

	/**
	 * Collects the distinct wearer employments of set records matching product, size and
	 * changesPerWeek. Null records and null wearer employments are skipped; any other record type
	 * returns null.
	 */
	protected ArrayList getAllWearerEmployments(ProductListPerCustomer plpc, ArrayList sqLines, int changesPerWeek) {
		ArrayList allWearerEmployments = new ArrayList();
		WearerEmployment we = null;
		PersistentObject po = null;
		boolean recordOK = false;

		if (sqLines == null || sqLines.isEmpty()) {
			return null;
		}

		Iterator it = sqLines.iterator();

		while (it.hasNext()) {
			po = (PersistentObject) it.next();

			if (po == null) {
				continue;
			}

			if (po instanceof SQSetInCirculation) {
				we = ((SQSetInCirculation) po).getWearerEmployment();
				recordOK = ((SQSetInCirculation) po).getProduct().equals(plpc.getProduct())
						&& (((SQSetInCirculation) po).getSizeDefinition().equals(plpc.getSizeDefinition()) || "*".equals(plpc.getSizeDefinition().getCode()))
						&& ((SQSetInCirculation) po).getChangesPerWeek() == changesPerWeek;
			} else {
				return null;
			}

			if (recordOK) {
				if (we != null && !allWearerEmployments.contains(we)) {
					allWearerEmployments.add(we);
				}
			}
		}

		return allWearerEmployments;
	}

	/**
	 * Lists each date from start to end inclusive that is not a closed day and whose day-of-week
	 * id appears in some delivery scheme active on it. Returns null when the customer has no
	 * delivery schemes.
	 */
	protected ArrayList calculateDeliveries(AbstractCustomerInvoiceGenerator<?> custInvGen, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
		ArrayList deliverySchemes = pdCustomerDeliveryScheme.loadAllInfo(customer.getID());

		if (deliverySchemes == null || deliverySchemes.isEmpty()) {
			return null;
		}

		ArrayList nonDeliveryDays = pdNonBusinessDay.getClosedDaysForCustomer(customer.getID(), startDate, endDate);
		// Sorting lets the loop compare each day with only the earliest remaining closed day,
		// which is removed once matched.
		Collections.sort(nonDeliveryDays);

		ArrayList deliveryDates = new ArrayList();
		Date date;

		for (date = startDate; ABSDateUtils.compareSQLDates(date, endDate) <= 0; date = ABSDateUtils.getDatePlusDays(date, 1)) {
			boolean bOk = true;

			if (nonDeliveryDays != null && !nonDeliveryDays.isEmpty()) {
				Date firstNDD = (Date) nonDeliveryDays.get(0);

				if (ABSDateUtils.compareSQLDates(date, firstNDD) == 0) {
					custInvGen.write_debugMessage(5, "Non Business Day: " + date);
					nonDeliveryDays.remove(0);
					bOk = false;
				}
			}

			if (bOk) {
				boolean found = false;
				CustomerDeliverySchemePerWeek cdsw;

				Iterator it = deliverySchemes.iterator();

				// The search stops at the first scheme day that matches, so each date is added at
				// most once. For example, a scheme whose days match two weekdays of a week, one of
				// them closed, yields one date for that week.
				while (it.hasNext() && !found) {
					cdsw = (CustomerDeliverySchemePerWeek) it.next();

					if (DeliverySchemeProcedures.isDeliverySchemeActive(cdsw, date) && cdsw.getAllDays() != null) {
						Day day;
						Iterator itDays = cdsw.getAllDays().iterator();

						while (itDays.hasNext() && !found) {
							day = (Day) itDays.next();

							if (ABSDateUtils.getABSDayOfWeek(date) == day.getID()) {
								found = true;
								deliveryDates.add(date);
							}
						}
					}
				}
			}
		}

		return deliveryDates;
	}

	/**
	 * Collects the distinct delivery dates of notes without a free-of-charge reason. Returns null,
	 * not an empty set, when there are none.
	 */
	protected HashSet getDistinctDeliveryDates(ArrayList deliveryNotes) {
		HashSet deliveryDates = null;

		if (deliveryNotes != null && !deliveryNotes.isEmpty()) {
			PackingNote pn = null;

			Iterator itDNotes = deliveryNotes.iterator();

			while (itDNotes.hasNext()) {
				pn = (PackingNote) itDNotes.next();

				if (pn.getFreeOfChargeReason() == null) {
					if (deliveryDates == null) {
						deliveryDates = new HashSet();
					}

					deliveryDates.add(pn.getDeliveryDate());
				}
			}
		}

		return deliveryDates;
	}

	/**
	 * Reads the map passed in, not the instance field of the same name, and sums all cost-center
	 * amounts stored under the price. For example, {A:5, B:7} gives 12; a missing price or map
	 * gives 0.
	 */
	protected int getDeliveredAmtIncludingNoChargefromHTHT(Double dPrice, HashMap deliveredAmtIncludingNoChargePerPrice) {
		int deliveredAmtIncludingNoCharge = 0;

		if (deliveredAmtIncludingNoChargePerPrice != null && (deliveredAmtIncludingNoChargePerPrice.get(dPrice) != null)) {
			HashMap ht = (HashMap) deliveredAmtIncludingNoChargePerPrice.get(dPrice);
			Iterator valueIterator = ht.values().iterator();
			Integer val;
			while (valueIterator.hasNext()) {
				val = (Integer) valueIterator.next();
				deliveredAmtIncludingNoCharge += val.intValue();
			}
		}
		return deliveredAmtIncludingNoCharge;
	}

    public void calculateStartEndDateCorrection(AbstractCustomerInvoiceGenerator<?> custInvGen, Date startDate,
            Date endDate, InvoiceHeader invoiceHeader, InvoiceLineRentInvoiceEntities iLRInvoiceEntities)
            throws ServerArchipelException {

        Date startDateCorrections = null;
        Date endDateCorrections = null;

        InvoiceSettingAndModulesReader settingsAndModules = custInvGen.getSettingOrModule();
        InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();

        boolean doNotProcessInArrearPeriod = invoiceEntities.isDoNotProcessInArrearPeriod();
        // When doNotProcessInArrearPeriod is set, corrections run to the end date itself;
        // otherwise they run to the last week end before it.
        Date lastDateFromWeekBeforeEndDate =
                        doNotProcessInArrearPeriod ? endDate : ABSDateUtils.getPrevEndOfWeekBeforeDate(endDate);

        int endYear = ABSDateUtils.getYearNumberOfWeek(lastDateFromWeekBeforeEndDate);
        int endWeek = ABSDateUtils.getWeekNumber(lastDateFromWeekBeforeEndDate);

        int startYear = ABSDateUtils.getYearNumberOfWeek(startDate);
        int startWeek = ABSDateUtils.getWeekNumber(startDate);

        int endYearCorrections = 0;
        int endWeekCorrections = 0;
        int startYearCorrections = 0;
        int startWeekCorrections = 0;

        // Handles a period that starts in week 1 of a new year while the previous week end fell in
        // week 51 to 53 of the old year. The end year and week are then pulled up to the start
        // week, so the correction range does not run backwards.
        if (startYear > endYear && endWeek > 50) { // 51 53 01 in dec -> 53 & 01
            // included
            endYear = startYear;
            endWeek = startWeek;

        }
        InvoiceHeader previousIH = invoiceEntities.getPreviousIH();

        // Only headers with a next-period end get corrections. All other headers have zeros and
        // null dates written below. With no previous in-advance header, the correction range
        // starts at this period's start.
        if (invoiceHeader.getNextPeriodEndDate() != null) { // invoiceInAdvance
            // calculate the dates ...

            if (previousIH == null || previousIH.getNextPeriodEndDate() == null) {
                // 1-st InvoiceInAdvance -> no previous nextPeriodEndDate
                startYearCorrections = startYear;
                startWeekCorrections = startWeek;
                endYearCorrections = endYear;
                // When the in-arrear period is not processed, the first in-advance invoice stops
                // corrections one week earlier.
                endWeekCorrections = doNotProcessInArrearPeriod ? endWeek - 1 : endWeek;
                startDateCorrections = startDate;
                endDateCorrections = lastDateFromWeekBeforeEndDate;

            } else { // 2..N InvoiceInAdvance

                // With BM2EXCESS, if the previous next period differs from this period, the method
                // throws unless closed days cover the whole span. For example, a 10-day span with
                // 10 closed days passes, while 9 closed days throws.
                if (settingsAndModules.hasModule(ABSModules.BM2EXCESS)) {
                    if (ABSDateUtils.compareSQLDates(previousIH.getNextPeriodStartDate(), startDate) != 0
                            || ABSDateUtils.compareSQLDates(previousIH.getNextPeriodEndDate(), endDate) != 0) {
                        List nonBusinessDaysInfo =
                                pdNonBusinessDay.getClosedDayForCustomerToInvoice(invoiceHeader.getCustomer().getID(),
                                        startDate, endDate, 4);

                        boolean doesGapContainBusinessDays = nonBusinessDaysInfo.isEmpty()
                                || ((Integer) nonBusinessDaysInfo.get(2)).intValue() != (ABSDateUtils.getDaysBetween(
                                        startDate, endDate) + 1);// non-business days have
                        // full contract length
                        // otherwise a gap will exist
                        if (doesGapContainBusinessDays) {
                            throw new InvoiceGenerationException(
                                    "There is a gap between the in-advance period of the previous invoice and ");
                        }
                    }
                }

                // With this module, corrections start at this period's start. They end at the last
                // week end when the header should get in-advance lines, and at the next-period end
                // otherwise.
                if (settingsAndModules.hasModule(ABSModules.CORRECTIONSINVOICESINADVANCE)) {
                    // for each invoice in advance we make corrections since
                    // startDate of the first
                    // invoice in advance
                    startYearCorrections = startYear;
                    startWeekCorrections = startWeek;
                    startDateCorrections = startDate;

                    // a. End of week dates exist in the current invoice period.
                    if (invoiceHeader.isShouldGetInAdvanceLines()) {
                        endYearCorrections = endYear;
                        endWeekCorrections = endWeek;
                        endDateCorrections = lastDateFromWeekBeforeEndDate;

                    } else { // b. No end of week dates exist in the current invoice period, e.g. a 3 months period does not contain an end of week.
                        Date toDateInAdvanceGeneral = invoiceHeader.getNextPeriodEndDate();
                        endDateCorrections = toDateInAdvanceGeneral;

                        endYearCorrections = ABSDateUtils.getYearNumberOfWeek(toDateInAdvanceGeneral);
                        endWeekCorrections = ABSDateUtils.getWeekNumber(toDateInAdvanceGeneral);

                    }
                } else if (invoiceEntities.isInvoiceCustomer()) {
                    // Otherwise, for invoice customers, corrections cover the previous header's
                    // next period, with the same year-wrap handling as above.
                    startDateCorrections = previousIH.getNextPeriodStartDate();
                    endDateCorrections = previousIH.getNextPeriodEndDate();
                    Date lastDateFromWeekBeforeNextPeriodEndDate =
                            ABSDateUtils.getPrevEndOfWeekBeforeDate(previousIH.getNextPeriodEndDate());

                    startYearCorrections = ABSDateUtils.getYearNumberOfWeek(previousIH.getNextPeriodStartDate());
                    startWeekCorrections = ABSDateUtils.getWeekNumber(previousIH.getNextPeriodStartDate());

                    endYearCorrections = ABSDateUtils.getYearNumberOfWeek(lastDateFromWeekBeforeNextPeriodEndDate);
                    endWeekCorrections = ABSDateUtils.getWeekNumber(lastDateFromWeekBeforeNextPeriodEndDate);

                    if (startYearCorrections > endYearCorrections && endWeekCorrections > 50) { // 51 53 01 in dec -> 53 & 01
                        // included
                        endYearCorrections = startYearCorrections;
                        endWeekCorrections = startWeekCorrections;

                    }
                }
            }
            // A first in-advance invoice gets the invoice end date as its correction end. Only the
            // date changes; the year and week set above keep their values.
            if (previousIH == null && invoiceHeader.getNextPeriodStartDate() != null) { // 1st InvInAdvance
                endDateCorrections = invoiceHeader.getEndDate();
            }

        }
        // The year, week and date values go to iLRInvoiceEntities; invoiceEntities receives only
        // the end date.
        iLRInvoiceEntities.setEndYearCorrections(endYearCorrections);
        iLRInvoiceEntities.setEndWeekCorrections(endWeekCorrections);
        iLRInvoiceEntities.setStartYearCorrections(startYearCorrections);
        iLRInvoiceEntities.setStartWeekCorrections(startWeekCorrections);
        iLRInvoiceEntities.setEndDateCorrections(endDateCorrections);
        iLRInvoiceEntities.setStartDateCorrections(startDateCorrections);
        invoiceEntities.setEndDateCorrections(endDateCorrections);
    }

	protected void insertOrUpdateInvoiceLineAddition(List invoiceLineAdditions, WearerEmployment wEmp, int year, int week, double quantity, int sequence) {
        // Same as the full version with removeZeroQtyLine false, so a line whose quantity sums to
        // 0 is kept.
        insertOrUpdateInvoiceLineAddition(invoiceLineAdditions, wEmp, year, week, quantity, sequence, false);
    }

    public void insertOrUpdateInvoiceLineAddition(List invoiceLineAdditions, WearerEmployment wEmp, int year,
            int week, double quantity, int sequence, boolean removeZeroQtyLine) {
        Iterator it = invoiceLineAdditions.iterator();
        InvoiceLineAddition ila;

        while (it.hasNext()) {
            ila = (InvoiceLineAddition) it.next();

            // Lines match when both have no wearer employment or both have one with the same id,
            // and year, week and sequence are equal. The quantity is added to the first match.
            if (((ila.getWearerEmployment() == null && wEmp == null) || (ila.getWearerEmployment() != null && wEmp != null && ila.getWearerEmployment().getID() == wEmp.getID()))
                    && ila.getYear() == year && ila.getWeek() == week && ila.getSequenceNumber() == sequence) {

                ila.setQuantity(ila.getQuantity() + quantity);
                // For example, an existing quantity of 3 plus -3 gives 0, and the line is removed
                // only when removeZeroQtyLine is set.
                if (removeZeroQtyLine && ila.getQuantity() == 0) {
                    it.remove();
                }
                return;
            }
        }

        // With no match, a new line is appended, even when its quantity is 0.
        ila = new InvoiceLineAddition();
        ila.setYear(year);
        ila.setWeek(week);
        ila.setWearerEmployment(wEmp);
        ila.setQuantity(quantity);
        ila.setSequenceNumber(sequence);
        invoiceLineAdditions.add(ila);
    }

    public double getCoefficientBasedOnSS(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator,
            double coef) {
        // For example, with coef 1.5 this returns 1 when the setting equals
        // COEFFICIENT_APPLIED_ON_PRICE, and 1.5 for any other setting.
        return (customerInvoiceGenerator.getSettingOrModule().getCoefficientCalculationSS() == COEFFICIENT_APPLIED_ON_PRICE) ? 1 : coef;
    }

    /**
     * <p>Setter for the field <code>deliveredAmtIncludingNoChargePerPrice</code>.</p>
     *
     * @param deliveredAmtIncludingNoChargePerPrice a {@link java.util.HashMap} object.
     */
    public void setDeliveredAmtIncludingNoChargePerPrice(HashMap deliveredAmtIncludingNoChargePerPrice) {
        // Replacing the map is how a caller starts from empty or from its own totals, because
        // getDeliveredAmtIncludingNoCharge only adds to what is stored.
        this.deliveredAmtIncludingNoChargePerPrice = deliveredAmtIncludingNoChargePerPrice;
    }

    /**
     * <p>Getter for the field <code>deliveredAmtIncludingNoChargePerPrice</code>.</p>
     *
     * @return a {@link java.util.HashMap} object.
     */
    public HashMap getDeliveredAmtIncludingNoChargePerPrice() {
        return deliveredAmtIncludingNoChargePerPrice;
    }

    /**
     * <p>Getter for the field <code>deliveredAmtPerDelSchemePerPrice</code>.</p>
     *
     * @return a {@link java.util.HashMap} object.
     */
    public HashMap getDeliveredAmtPerDelSchemePerPrice() {
        return deliveredAmtPerDelSchemePerPrice;
    }

    /**
     * <p>Setter for the field <code>deliveredAmtPerDelSchemePerPrice</code>.</p>
     *
     * @param deliveredAmtPerDelSchemePerPrice a {@link java.util.HashMap} object.
     */
    public void setDeliveredAmtPerDelSchemePerPrice(HashMap deliveredAmtPerDelSchemePerPrice) {
        // Works like the other setter, replacing the per-scheme totals that
        // getDeliveredAmtIncludingNoCharge adds to.
        this.deliveredAmtPerDelSchemePerPrice = deliveredAmtPerDelSchemePerPrice;
    }
}
