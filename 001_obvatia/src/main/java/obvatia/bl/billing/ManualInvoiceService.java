/*
 * Creates a manual invoice header and its lines in one pass. addManualInvoiceHeader defaults the
 * header through an InvoiceManualMaintenance bean, optionally resolves a route-control stop and
 * checks exchange rates, then saves the header to get its ID. It then adds product and various
 * lines with special charge and minimum-amount lines and recomputes totals once. The fields
 * isPWBClientInvoice, hasVertexTax, throwWarningException and errorMsg are set during that call
 * and read by the private helpers, so those helpers rely on addManualInvoiceHeader having set them
 * first. The getStopForRouteControlAndCustomer overloads find or create the Stop for a customer on
 * a route control; the fullest overload runs in its own committed transaction.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dto.contract.DTOContractPONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Service that takes care of manual invoices
 */
@Service
@Scope("prototype")
public class ManualInvoiceService implements MethodObject {

    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    private IPDCurrency pdCurrency;
    /**
     * True when the header carries an invoice header client. Such invoices skip per-line and
     * header-level special charge updates and are marked as containing residential service.
     */
    boolean isPWBClientInvoice;
    /**
     * Refreshed from the VERTEXTAX module at the start of each addManualInvoiceHeader call. When
     * true, tax lines are not built while lines are added; taxes are attached per line after the
     * totals are stored.
     */
    boolean hasVertexTax;

    //warning exception occured, this does not prevent the invoice generation
    boolean throwWarningException;

    /**
     * Overwritten by the currency and route-control checks. addManualInvoiceHeader returns it only
     * when throwWarningException is set; otherwise it returns null in its place.
     */
    String errorMsg = ""; // messages to the application user after invoice generation process

    // PD/DAL
    private IPDRouteControl pdRouteControl;
    private IPDRouteStop pdRouteStop;
    private IPDStop pdStop;
    private IPDRoute pdRoute;
    private static final String SPACE = " ";

    private BillingService billingService;

    /**
     * Returns a list of three elements in fixed order: the new header ID as a Long, the warning
     * message or null, and the invoice business unit. The header needs a customer, and a debtor
     * with billing info. The two flags decide whether minimum invoice amount lines and special
     * charge lines are generated. Any ServerArchipelException from the helpers ends the call
     * before the list is built.
     */
    public List addManualInvoiceHeader(InvoiceHeader obj, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges, BusinessUnit invoiceBU) throws ServerArchipelException {
        hasVertexTax = AppServer.getInstance().hasModule(ABSModules.VERTEXTAX);
        // Work variables
        boolean updateTaxLines;
        List idAndMsg;

        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        //////////////////////////////////////////////////////////
        // Determines Preconditions
        //////////////////////////////////////////////////////////
        InvoiceHeader invoiceHeader = obj;
        // check if Invoice header is a PWB Client invoice
        isPWBClientInvoice = invoiceHeader.getInvoiceHeaderClient() != null;
        // Must run after isPWBClientInvoice is set, because initializeInvoiceHeader writes the
        // residential service flag from it.
        initializeInvoiceHeader(invoiceBU, invoiceHeader, invoiceManualMaintenance);


        //credit squeeze is not updated when the invoice is added to a consolidated invoice
        boolean updateCreditSqueeze = (isPWBClientInvoice ||
                                       !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() ||
                                       !invoiceHeader.isAddtoConsolidatedInv());
        //no tax lines at consolidated level
        updateTaxLines = (updateCreditSqueeze && invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant() && !hasVertexTax);


        // Runs before the header is saved, so the header is stored with the resolved stop. Stop
        // status 1 detaches it from the route with a warning, and status 2 throws.
        if (invoiceHeader.getRouteControl() != null) {
            //populate routes control info
            setUpInvoiceHeaderBasedOnRouteControl(invoiceHeader);
        }

        // Checked before create, so a missing exchange rate aborts before the header row is
        // written.
        if (AppServer.getInstance().hasModule(ABSModules.INVOICECURRENCY)) {
            setInvoiceHeaderCurrency(invoiceHeader, invoiceManualMaintenance);
        }
        long id = pdInvoiceHeader.create(true, invoiceHeader);

        // The generated ID goes onto the header before any line is added for it.
        invoiceHeader.setID(id);

        // The active price lists are fetched once, at the header end date, and the same list is
        // passed to every special charge update below.
        ArrayList specialChargePriceLists = Main.getBean(PricesPDHelper.class).
                                getAllActivePriceLists(invoiceHeader.getCustomer(), 10, invoiceHeader.getEndDate(), true);

        // Every line here is added with updateTotals false, so header amounts are computed once on
        // the next step rather than after each line.
        setUpSpecialChargesAndTaxes(obj, updateForMinimumInvoiceAmount, updateSpecialCharges, invoiceHeader, invoiceManualMaintenance, updateTaxLines, specialChargePriceLists);

        // Recomputes the header amounts after all lines exist. The last argument carries
        // updateCreditSqueeze, so invoices added to a consolidated invoice leave credit squeeze
        // alone.
        pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, true, /* existingInvoice*/ true, updateCreditSqueeze);

        if (AppServer.getInstance().hasModule(ABSModules.INVOICECURRENCY)) {
            //update the invoice totals after the lines have been added
            pdInvoiceHeader.load(invoiceHeader);
            invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, true);
        }
        if (hasVertexTax) {
            // Vertex taxes are attached only after the lines and totals have been saved.
            setUpVertexTaxes(invoiceHeader, invoiceManualMaintenance);
        }
		
        if(AppServer.getInstance().hasModule(ABSModules.CONTRACTPO)) {
            billingService.setDummyPOAndContractPOList(invoiceHeader);
            // Any contract PO left with a negative remaining value aborts the call with a
            // localized message, after the header and its lines were created in this call.
            boolean msgPopUpFlag = checkRemainingValueOfContractPO(invoiceHeader);
            if(msgPopUpFlag){
                throw new ServerArchipelException(getResourceBundle().getString("msgValueAssignedToPOGreaterRemainingValueContractPO"));                   
            }
        }
        ///////////////////////////////////
        // Process Post-Conditions
        ///////////////////////////////////
        idAndMsg = new ArrayList();
        // Only a flagged warning reaches the caller. For example, a customer with no active stop
        // sets a message without the flag, so null is returned for it.
        if (!throwWarningException) {
            errorMsg = null;
        }

        idAndMsg.add(Long.valueOf(id));
        idAndMsg.add(errorMsg);
        
        idAndMsg.add(invoiceHeader.getInvoiceBusinessUnit());
        return idAndMsg;
    }

    /**
     * Stops at the first PO whose remaining value is below zero. For example, remaining values 50
     * and -0.01 give true. A null list, or values that are all zero or above, give false.
     */
    private boolean checkRemainingValueOfContractPO(InvoiceHeader invoiceHeader) {
        if(invoiceHeader.getContractPOList() != null){
            for (DTOContractPONumber dtoContractPONumber : invoiceHeader.getContractPOList()) {
                if(dtoContractPONumber.getRemainedValue() < 0){
                    return true;
                }                
            }
        }
        return false;
    }

	
    private void setUpVertexTaxes(InvoiceHeader invoiceHeader, InvoiceManualMaintenance invoiceManualMaintenance) throws ServerArchipelException {
        // Reloads the header to get its stored lines. Only lines still without a tax group get
        // taxes, and each one has its tax group and type written back at once.
        pdInvoiceHeader.load(invoiceHeader);
        InvoiceLineTaxes ilt = Main.getBean(InvoiceLineTaxes.class);
        for (InvoiceLine il : (ArrayList<InvoiceLine>) invoiceHeader.getInvoiceLines()) {
            if (il.getTaxGroup() == null) {
                Country taxableCountry = invoiceManualMaintenance.getTaxableCountry();
                ilt.attachTaxesToASingleInvoiceLineUS(il, hasVertexTax, taxableCountry, invoiceHeader.getCustomer().getCountry().getID());
                pdInvoiceLine.storeTaxGroupAndType(il);
            }
        }
    }

    /**
     * Called with the same object as both obj and invoiceHeader. The order is fixed-amount
     * charges, then each line with its own charges, then charges on special charge lines and
     * amount-dependent charges, and last the minimum invoice amount lines, after every other line
     * exists.
     */
    private void setUpSpecialChargesAndTaxes(InvoiceHeader obj, boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges, InvoiceHeader invoiceHeader, InvoiceManualMaintenance invoiceManualMaintenance, boolean updateTaxLines, ArrayList specialChargePriceLists) throws ServerArchipelException {
        if (updateSpecialCharges) {
            invoiceManualMaintenance.updateFixedAmountSpecialChargeLines(invoiceHeader, true, updateTaxLines, specialChargePriceLists, true);
        }
        //Load all invoice lines
        if (obj.getInvoiceLines() != null) {
            //add all product lines
            Iterator itInvLines = obj.getInvoiceLines().iterator();
            while (itInvLines.hasNext()) {
                InvoiceLine invLine = (InvoiceLine) itInvLines.next();
                // Lines that are neither product nor various lines are skipped without error.
                if (invLine instanceof InvoiceLineProduct) {
                    invoiceManualMaintenance.addManualInvoiceLineProduct((InvoiceLineProduct) invLine, updateTaxLines, false /* updateTotals*/);

                    // Per-line special charges are applied only for non-PWB-client invoices and
                    // only when special charges are requested.
                    if (updateSpecialCharges && !isPWBClientInvoice) {
                        invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invLine, true, updateTaxLines, specialChargePriceLists, false /* updateTotals*/);
                    }
                }
                // add all 'Various' lines (Product Related, Delivery)
                if (invLine instanceof InvoiceLineVarious) {

                    invoiceManualMaintenance.addManualInvoiceLineVarious((InvoiceLineVarious) invLine, updateTaxLines, false /* updateTotals*/);

                    if (updateSpecialCharges && !isPWBClientInvoice) {
                        invoiceManualMaintenance.updateSpecialChargesForInvoiceLine(invLine, true, updateTaxLines, specialChargePriceLists, false /* updateTotals*/);
                    }
                }
            }
        }
        if (updateSpecialCharges && !isPWBClientInvoice) {
            // Header-level charges run after every line is in: first those applied to special
            // charge lines, then those that depend on the invoice amount.
            invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(invoiceHeader, true, updateTaxLines, specialChargePriceLists, false /* updateTotals*/);
            invoiceManualMaintenance.updateSpecialChargeInvoiceLineInvAmtDependent(invoiceHeader, true, updateTaxLines, specialChargePriceLists);
        }
        if (updateForMinimumInvoiceAmount) {
            // Passes deleteInsertedIL as false and no service level.
            invoiceManualMaintenance.updateMinimumInvoiceAmountLines(obj, true, updateTaxLines, false /* deleteInsertedIL */, true, null /* serviceLevel */);
        }
    }

    /*
     * Method - setInvoiceHeaderCurrency
     * Checks that exchange rates exist from the invoice currency to the plant and customer invoice currencies
     */
    private void setInvoiceHeaderCurrency(InvoiceHeader invoiceHeader, InvoiceManualMaintenance invoiceManualMaintenance) throws ServerArchipelException {
        Currency currency = null;
        Currency plantCountryCurrency = null;
        Currency customerInvoiceCurrency = null;

        // The plant currency is found through the invoice business unit. Both it and the
        // customer's invoice currency are stored on the maintenance bean before any check can
        // throw.
        plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(invoiceHeader.getInvoiceBusinessUnit().getID());
        customerInvoiceCurrency = invoiceHeader.getCustomer().getInvoiceCurrency();
        currency = invoiceHeader.getCurrency();

        invoiceManualMaintenance.setCustomerInvoiceCurrency(customerInvoiceCurrency);
        invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
        // A rate is needed only when the currencies differ. For example, an invoice in EUR for a
        // plant in USD needs a EUR-to-USD rate valid on the invoice date, or the call stops with
        // errorMsg set.
        if (!plantCountryCurrency.equals(currency)) {
            ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currency.getID(), plantCountryCurrency.getID(), invoiceHeader.getInvoiceDate());
            if (exchangeRateValues.isEmpty()) {
                errorMsg = "No exchangeRate for plantCountryCurrency";
                throw new ServerArchipelException(errorMsg);
            }
        }
        // A customer with no invoice currency skips this second check.
        if (customerInvoiceCurrency != null) {
            if (!customerInvoiceCurrency.equals(currency)) {
                ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(currency.getID(), customerInvoiceCurrency.getID(), invoiceHeader.getInvoiceDate());
                if (exchangeRateValues.isEmpty()) {
                    errorMsg = "No exchangeRate for currency : " + customerInvoiceCurrency.getCode();
                    throw new ServerArchipelException(errorMsg);
                }
            }
        }


        // Writes back the same currency that was read from the header.
        invoiceHeader.setCurrency(currency);

    }

    /**
     * An absent stop leaves only a message, and the header keeps its route control. Status 1 sets
     * a warning and clears route control, stop and route stop. Status 2 throws, naming the route
     * and driving date of the stop it moved to. Any other status attaches the stop to the header.
     */
    private void setUpInvoiceHeaderBasedOnRouteControl(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // load route control, default the stop number from information stored for the customer - for the current route control
        Stop stop = getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), invoiceHeader.getRouteControl());
        if (stop == null) {
            errorMsg = getResourceBundle().getString("msgCustomer") + " " + invoiceHeader.getCustomer().getNumber() + " " + getResourceBundle().getString("msgDoesNotHaveActiveStop");
        } else if (stop.getStatus() == 1) {
            errorMsg = getResourceBundle().getString("msgBilling4") + " " + stop.getStopNumber() + " " + getResourceBundle().getString("msgBilling5") + " " + invoiceHeader.getRouteControl().getRoute().getRouteNumber() + "/" + invoiceHeader.getRouteControl().getDrivingDate() + " " + getResourceBundle().getString("msgBilling6") + " " + invoiceHeader.getCustomer().getNumber() + " " + getResourceBundle().getString("msgBilling12");
            throwWarningException = true;
            invoiceHeader.setRouteControl(null);
            invoiceHeader.setStop(null);
            invoiceHeader.setRouteStop(null);
        } else if (stop.getStatus() == 2) {
            errorMsg = getResourceBundle().getString("msgBilling2") + " " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " " + stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " " + getResourceBundle().getString("msgBilling3") + " " + stop.getMoveToStop().getRouteControl().getDrivingDate() + " . " + getResourceBundle().getString("msgBilling9");
            throw new ServerArchipelException(errorMsg);
        } else {
            invoiceHeader.setStop(stop);
        }
    }

    private void initializeInvoiceHeader(BusinessUnit invoiceBU, InvoiceHeader invoiceHeader, InvoiceManualMaintenance invoiceManualMaintenance) throws ServerArchipelException {


        // get DB info
        invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceHeader.getCustomer().getID());

        // default field values -- from Customer, BU, Plant, etc.
        invoiceManualMaintenance.fillManualInvoiceHeaderInfo(invoiceHeader, invoiceBU);
        if (invoiceHeader.getCustomer().getStates() != null) {
            invoiceManualMaintenance.loadStatesTaxGroup(invoiceHeader.getCustomer().getStates());
        }

        // Stored as 1 for a PWB client invoice and 0 otherwise.
        invoiceHeader.setContainResidentialService(isPWBClientInvoice ? 1 : 0);


    }

    public ABSResourceBundle getResourceBundle() {
        // Falls back to the JVM default locale when no session is current.
        return ABSResourceBundle.getBundle("ServerMessages_Res", getSession() == null ? Locale.getDefault() : getSession().getLocale());
    }

    public Session getSession() {
        return AppServer.getCurrentSession();
    }

    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc) throws ServerArchipelException {
        // Passes a null route stop and, through the next overload, a null invoice date, so no
        // active/inactive date check applies.
        return getStopForRouteControlAndCustomer(customer, rc, null);
    }

    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, boolean isSpecialOrder) throws ServerArchipelException {
        // Passes false for delivery point matching and services exclusion, with no route stop or
        // invoice date.
        return self(this).getStopForRouteControlAndCustomer(customer, rc, null, null, isSpecialOrder, false, false);
    }

    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs) throws ServerArchipelException {
        return getStopForRouteControlAndCustomer(customer, rc, rs, null);
    }

    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs, Date invoiceDate) throws ServerArchipelException {
        // Passes false for all three boolean options.
        return self(this).getStopForRouteControlAndCustomer(customer, rc, rs, invoiceDate, false, false, false);
    }


    /**
     * Get a stop for a given route control and customer; a new stop is created when none exists
     * @param invoiceDate when is not null and there is a RouteStop associated to the existing stop then we check the Active/Inactive date
     * @param isSpecialOrder if the order is a special order
     * @param matchDeliveryPointForRouteStop check if the customer also has same delivery point as the route stop
     * @throws ServerArchipelException
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs, Date invoiceDate, boolean isSpecialOrder, boolean matchDeliveryPointForRouteStop, boolean isServicesExcludeRegular) throws ServerArchipelException {
        // A null route control or customer returns null without querying.
        if (rc == null || customer == null) {
            return null;
        } else {
            Stop stop = null;
            SelectionCriteria sc;
            ArrayList allStops;

            //first try to find a stop equal with rs
            sc = new SelectionCriteria();
            // The first query matches route control and customer, and is narrowed to the given
            // route stop when one is passed.
            sc.addCondition("routeControl", SelectionCriteria.EQUAL, rc.getID(), 9);
            sc.addCondition("customer", SelectionCriteria.EQUAL, customer.getID(), 9);
            if (rs != null) {
                sc.addCondition("routeStop", SelectionCriteria.EQUAL, rs.getID(), 9);
            }
            allStops = pdStop.getCollection(sc);
            if (allStops == null || allStops.isEmpty()) {
                // The fallback query drops the route stop condition. It adds a delivery point
                // condition only when matching is requested and the route stop has a delivery
                // point.
                sc = new SelectionCriteria();
                sc.addCondition("routeControl", SelectionCriteria.EQUAL, rc.getID(), 9);
                sc.addCondition("customer", SelectionCriteria.EQUAL, customer.getID(), 9);
                if (matchDeliveryPointForRouteStop && rs != null && rs.getDeliveryPoint() != null) {
                    sc.addCondition("deliverypointid", SelectionCriteria.EQUAL, rs.getDeliveryPoint().getID(), 9);
                }
                allStops = pdStop.getCollection(sc);
            }

            //if still not found create a new stop
            if (allStops == null || allStops.isEmpty()) {
                // When no stop exists, a new one is created. A missing route stop is looked up for
                // the customer on the route, using the invoice date.
                if (rs == null) {
                    rs = pdRouteStop.getRouteStopForCustomerForRoute(customer.getID(), rc.getRoute().getID(), /*plantID*/
                                                                      null, invoiceDate);
                }

                stop = new Stop();
                stop.setRouteControl(rc);
                stop.setRouteStop(rs);
                stop.setCustomer(customer);
                // Stop number, delivery point, contact, type and delivery fee are copied from the
                // route stop when one is found; otherwise only the stop type is set.
                if (rs != null) {
                    stop.setStopNumber(rs.getStopNumber());
                    stop.setDeliveryPoint(rs.getDeliveryPoint());
                    stop.setContactPerson(rs.getContactPerson());
                    stop.setStopType(rs.getStopType());
                    stop.setDeliveryFee(rs.getDeliveryFee());
                } else {
                    stop.setStopType(4);
                }
                // The services flag is set only for special orders or services-exclude-regular,
                // and only while settlement is active for the session.
                if ((isSpecialOrder || isServicesExcludeRegular) && AppServer.getInstance().isSettlementActive(getSession())) {
                    stop.setServices(1);
                }
                // The generated ID is stored on the stop, and hasContact is set after the insert.
                stop.setID(pdStop.create(stop, false));
                stop.setHasContact(true);
            } else {
                //sort allStops in order to receive an existing stop if any
                Collections.sort(allStops, new Stop.MyStopComparator());
                // After sorting with MyStopComparator, only the first stop is used.
                stop = (Stop) allStops.get(0);
                // The stop is discarded when its route stop is not active on the invoice date. For
                // example, with the route stop active from day 1 and inactive from day 10, an
                // invoice on day 10 gives null.
                if (stop != null && stop.getRouteStop() != null && invoiceDate != null
                    && (ABSDateUtils.compareSQLDates(stop.getRouteStop().getActiveDate(), invoiceDate) > 0 || ABSDateUtils.compareSQLDates(stop.getRouteStop().getInactiveDate(), invoiceDate) <= 0)) {
                    stop = null;
                } else if (stop != null && stop.getStatus() == 2) {
                    // A status 2 stop with no move-to stop throws after loading its route data for
                    // the message.
                    if (stop.getMoveToStop() == null) {
                        pdRouteControl.loadInfo(stop.getRouteControl());
                        pdRoute.loadInfo(stop.getRouteControl().getRoute());
                        throw new ServerArchipelException(getResourceBundle().getString("msgBilling4") + " " + stop.getStopNumber() + " " + getResourceBundle().getString("msgBilling5") + " " + stop.getRouteControl().getRoute().getRouteNumber() + "/" + stop.getRouteControl().getDrivingDate() + " " + getResourceBundle().getString("msgBilling6") + " " + stop.getCustomer().getNumber() + " " + getResourceBundle().getString("msgBilling7"));
                    }
                    // Loads the move-to stop with its route control and route, so callers can read
                    // the route number and driving date from it.
                    pdStop.loadInfo(stop.getMoveToStop());
                    pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
                    pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
                }
            }
            return stop;
        }
    }
}
