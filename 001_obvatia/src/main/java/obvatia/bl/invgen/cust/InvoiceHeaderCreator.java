/*
 * Builds invoice headers for customers and for clients, and stores them with their invoice lines,
 * per-line detail records and optional currency copies. createInvoiceHeaderObject and
 * createClientInvoiceHeader fill a new header from customer, debtor, contract and parameter data
 * plus inherited settings, without storing it; fillClientInvoiceHeaderInfo then settles client
 * addresses. The US path (createInvoiceUS, createCreditInvoiceRouteControlUS) sorts and renumbers
 * lines, stores them and adds the totals to the route control. The EU path
 * (createInvoiceHeaderAndLinesEU) numbers lines, computes totals and the credit limit, stores
 * everything, then writes currency records through createOrUpdateInvoiceHeaderCurrencyWithLines.
 * The invoiceDate field and the inherited roundTotalAmntInvoice are instance state shared by these
 * calls, so setInvoiceDate must come before createInvoiceHeaderObject.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.bl.billing.InvoiceHeaderUS;
import obvatia.bl.billing.InvoiceHeaderUtil;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.InvoiceLineVariousCurrency;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerGeneral;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorInvoiceLine;
import obvatia.bl.invgen.comparator.ComparatorInvoiceLineHUE;
import obvatia.bl.invgen.comparator.ComparatorInvoiceLineSpecialCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineCurrency;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerGeneral;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDOveruseHistory;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDSQLease;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.dal.garment.IPDTemporaryGarmentRentStop;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance for each injection or lookup, so
 * invoiceDate and the rounding method kept in roundTotalAmntInvoice belong to one generator's use
 * of this object and are not seen by other instances. The data access fields below are read by the
 * methods of this class; none of them is assigned in this class.
 */
@Service
@Scope("prototype")
public class InvoiceHeaderCreator extends InvoiceSettingAndModulesReader{
    IPDContactPerson pdContactPerson;
    IPDContractsPerCustomer pdContractsPerCustomer;
    IPDCustomerBillingComment pdCustomerBillingComment;
    IPDContractCustomer pdContractCustomer;
    IPDTemporaryGarmentRentStop pdTemporaryGarmentRentStop;
    IPDInvoiceHeader pdInvoiceHeader;
    IPDInvoiceLine pdInvoiceLine;
    IPDWearerInventory pdWearerInventory;
    IPDRouteControl pdRouteControl;
    IPDPackingNote pdPackingNote;
    IPDWeighingTicket pdWeighingTicket;
    IPDGarmentSalesHistory pdGarmentSalesHistory;
    IPDMiscellaneousCharge pdMiscellaneousCharge;
    IPDIssueHistory pdIssueHistory;
    IPDEmblemHistory pdEmblemHistory;
    IPDOutOfCirculationHistory pdOutOfCirculationHistory;
    IPDSQLease pdSQLease;
    IPDSQStockCharge pdSQStockCharge;
    IPDRepairHistory pdRepairHistory;
    IPDCustomer pdCustomer;
    IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    IPDDeliveryPoint pdDeliveryPoint;
    IPDClientDeliveryNote pdClientDeliveryNote;
    IPDCostCenterHistInvData pdCostCenterHistInvData;
    /**
     * Invoice date for customer headers built by createInvoiceHeaderObject; there it also drives
     * the billing-comment window, the contract lookup and the payment due date. It is null until
     * setInvoiceDate is called, and client headers take their date from the parameters instead.
     */
    Date invoiceDate;
    IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
    IPDCurrencyExchangeRate pdCurrencyExchangeRate;
    IPDInvoiceLineVariousCurrency pdInvoiceLineVariousCurrency;
    IPDInvoiceLineCurrency pdInvoiceLineCurrency;
    IPDOveruseHistory pdOveruseHistory;
    IPDCustomerGeneral pdCustomerGeneral;

    /**
     * Create the invoice header object for the customer and set the settings from 'Invoice settings'.
     *
     * @param custInvGen       (instance of AbstractCustomerInvoiceGenerator)
     * @param customer
     * @param invoiceParameters
     * @param invoiceFrequency
     * @return invoiceHeader - the filled object, not yet stored
     * @throws ServerArchipelException
     */
    protected InvoiceHeader createInvoiceHeaderObject(AbstractCustomerInvoiceGenerator<?> custInvGen,
                                                      Customer customer, InvoiceParametersForCustomerDTO invoiceParameters,
                                                      InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
        InvoiceHeader invoiceHeader = new InvoiceHeader();
        // The parameters' business unit wins; only when it is null does the session's current
        // business unit become the invoicing unit.
        BusinessUnit invoiceBU = invoiceParameters.getInvoiceBU() != null ? invoiceParameters.getInvoiceBU() : session.getCurrentBusinessUnit();
        // setAddress runs first, so a customer without any usable invoice address fails with an
        // exception before the contact, comment and contract lookups below are made.
        setAddress(invoiceHeader, customer);
        // The document type must be on the header before setPaymentTerms, which checks for
        // document type 2 when choosing the due date, and before setSempleAttributes, which may
        // overwrite it.
        setDocumentType(invoiceParameters, invoiceHeader);
        if (invoiceParameters.getStartDate() == invoiceParameters.getEndDate() && invoiceParameters.getInvoiceType() != 8) {
            // Single-date branch: the start date may be moved back to the previous billing
            // delivery day by the audit-report rule, while the end date stays on the requested
            // date.
            Date startDate = invoiceParameters.getStartDate();
            startDate = setStartDateForAuditReport(customer, startDate);
            invoiceHeader.setStartDate(startDate);
            invoiceHeader.setEndDate(invoiceParameters.getStartDate());
            invoiceHeader.setInvoiceDate(invoiceParameters.getStartDate());

        } else {
            // Period branch: setStartEndDate derives the start and end dates and the week, month
            // and year fields from the invoice frequency and the customer's own frequency.
            setStartEndDate(custInvGen, customer, invoiceParameters.getStartDate(), invoiceParameters.getEndDate(), invoiceHeader, invoiceFrequency);
        }
        // A header starts with invoice number -999; since that is not above 0, payment-term
        // descriptions built before numbering render the invoice number token as [INV-NO].
        invoiceHeader.setInvoiceNumber(-999);
        // The invoice date always comes from the invoiceDate field, replacing a date set in the
        // single-date branch; the billing comment, contract and payment-term steps further down
        // all read this value.
        invoiceHeader.setInvoiceDate(invoiceDate);
        invoiceHeader.setInvoiceBusinessUnit(invoiceBU);
        invoiceHeader.setDebtor(customer.getDebtor());
        invoiceHeader.setCustomer(customer);
        invoiceHeader.setInvoiceFrequency(invoiceFrequency);
        invoiceHeader.setRouteControl(invoiceParameters.getRouteControl());
        invoiceHeader.setRouteStop(invoiceParameters.getRouteStop());
        if (invoiceParameters.getRoute() != null)
            invoiceHeader.setRouteNumber(invoiceParameters.getRoute().getRouteNumber());
        invoiceHeader.setStop(invoiceParameters.getStop());
        // The invoice contact is looked up for the debtor when the customer's send-invoice-to code
        // is 1, otherwise for the customer itself.
        invoiceHeader.setContactPerson(pdContactPerson.getInvoiceContactPerson(customer.getSendInvoiceTo() == 1 ? customer.getDebtor().getID() : customer.getID()));
        invoiceHeader.setEmailStatus(0);
        int invoiceType = invoiceParameters.getInvoiceType();
        invoiceHeader.setInvoiceType(invoiceType);
        // Both the original and the real collection type start as the customer's payment method.
        invoiceHeader.setOriginalCollectionType(customer.getPaymentMethod());
        invoiceHeader.setRealCollectionType(customer.getPaymentMethod());
        invoiceHeader.setAdjustmentReason(null);
        invoiceHeader.setTotalMinusAdjustment(.0);
        invoiceHeader.setTotalPlusAdjustment(.0);
        invoiceHeader.setExported(false);
        invoiceHeader.setCurrency(customer.getCurrency());
        invoiceHeader.setDeliveryAddress(customer.getVisitAddress());
        invoiceHeader.setConvertedFromLegacy(false);
        invoiceHeader.setExtraName1(invoiceParameters.getExtraName1());
        invoiceHeader.setExtraName2(invoiceParameters.getExtraName2());
        invoiceHeader.setParentInvoiceHeaderID(-999);
        // setCustomerBillingComment reads the header's invoice date, so it must stay after that
        // date is assigned; the contract step gets the same date passed in directly.
        setCustomerBillingComment(invoiceHeader, customer);
        setExternalPrintDate(invoiceHeader, invoiceFrequency);
        setContrctMasterAccManagement(customer, invoiceHeader, invoiceDate);

        // Load the customer object from DB
        if (invoiceFrequency.getID() == 0L) {
            // For frequency 0 the customer object is refreshed from the database with its invoice
            // data before the remaining settings below read it.
            pdCustomer.loadCustomerInfoForInvoice(customer);
        }
        // Load the general customer info if not yet present
        if (customer.getCustomerGeneral() == null) {
            // General customer info is loaded only when absent; a customer that already carries it
            // is left as it is.
            CustomerGeneral customerGeneral = new CustomerGeneral(customer.getID());
            pdCustomerGeneral.loadInfo(customerGeneral);
            customer.setCustomerGeneral(customerGeneral);
        }

        // When the legal-name settings are off, the legal names are overwritten with the plain
        // names on the debtor and customer objects themselves, so any later use of these objects
        // also sees the plain name.
        if (!isUseLegalNameBillTo()) {
            invoiceHeader.getDebtor().setLegalName(invoiceHeader.getDebtor().getName());
        }
        if (!isUseLegalNameDelTo()) {
            customer.setLegalName(customer.getName());
        }

        // Credit limit percentage is set here; the credit limit amount derived from it is computed
        // only when the lines are totalled.
        setCreditLimit(customer, invoiceHeader);
        setCluster(customer, invoiceParameters.getCluster(), invoiceHeader);
        // setPaymentDiscount must run before setPaymentTerms, because the due date is computed
        // from the net payment days it copies onto the header.
        setPaymentDiscount(customer, invoiceHeader);
        setPaymentTermDescription(customer, invoiceHeader);
        setTaxDeff_US(customer, invoiceHeader);
        // The due date is reckoned from the header's invoice date, which is the invoiceDate field.
        Date referenceDate = invoiceHeader.getInvoiceDate();
        setPaymentTerms(customer, invoiceHeader, referenceDate);
        invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());

        // Sample runs change document and invoice type last, after the due date was computed with
        // the original document type.
        boolean sampleInvoice = invoiceParameters.isSampleInvoice();
        if (sampleInvoice) {
            setSempleAttributes(invoiceHeader);
        }
        return invoiceHeader;
    }


    public Date getInvoiceDate() {
        return this.invoiceDate;
    }

    /**
     * Must be called before createInvoiceHeaderObject; the value stays on this instance for every
     * later customer header it builds.
     */
    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    /**
     * Only when the tax definition setting is the text "US" does the header get a US part carrying
     * the customer's states and city and county tax authorities; with any other setting the
     * header's US part is not touched.
     */
    private void setTaxDeff_US(Customer customer, InvoiceHeader invoiceHeader) {
        if ("US".equals(getTaxDefinition())) {
            InvoiceHeaderUS invoiceHeaderUS = new InvoiceHeaderUS();
            invoiceHeaderUS.setTaxStates(customer.getStates());
            invoiceHeaderUS.setTaxCity(customer.getCityTaxAuthority());
            invoiceHeaderUS.setTaxCounty(customer.getCountyTaxAuthority());
            invoiceHeader.setInvoiceHeaderUS(invoiceHeaderUS);
        }
    }

    /**
     * Credit limit percentage: the debtor's credit squeeze percentage when it is above 0, else the
     * payment discount of the debtor's payment terms. Example: squeeze 0 and discount 2 give 2;
     * squeeze 5 gives 5 whatever the discount is.
     */
    private void setCreditLimit(Customer customer, InvoiceHeader invoiceHeader) {
        if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc() > 0) {
            invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
        } else {
            invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
        }
    }

    /**
     * The cluster passed in is used unless the fill-cluster setting is on and none was passed;
     * then cluster selection 1 picks the customer's invoice cluster and any other value the
     * debtor's. With the setting off a null cluster is stored as null.
     */
    private void setCluster(Customer customer, Cluster cluster, InvoiceHeader invoiceHeader) {
        if(!(isFillCluster() && cluster == null)) {
            invoiceHeader.setCluster(cluster);
        } else {
            invoiceHeader.setCluster(getClusterSelection() == 1 ? customer.getInvoiceCluster() : customer.getDebtor().getInvoiceCluster());
        }
    }

    /**
     * Revenue-invoice runs get document type 4 and all other customer runs type 1; client headers
     * use 5 and 3 instead.
     */
    private void setDocumentType(InvoiceParametersForCustomerDTO invoiceParameters, InvoiceHeader invoiceHeader) {
        boolean generateRevenueInvoices  = invoiceParameters.isGenerateRevenueInvoices();
        invoiceHeader.setDocumentType(generateRevenueInvoices ? 4 : 1);
    }

    /**
     * Address choice: the visit address when settlement is active and the US bill-to setting is 1,
     * else the customer's invoice address, else the debtor's. A null result raises
     * ServerArchipelException with a localized message naming the debtor number. House number and
     * extension are copied from the chosen address onto the header.
     */
    private void setAddress(InvoiceHeader invoiceHeader, Customer customer) throws ServerArchipelException {
        Address address = isSettlementActive() && getUSBillToAddress()==1 ? customer.getVisitAddress() : customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress();
        if (address == null) {
            throw new ServerArchipelException(getRes().getString("Customer1") + " " + customer.getDebtor().getNumber() + " " + getRes().getString("has_no_invoice_address"));
        }
        invoiceHeader.setHouseNumber(address.getHouseNr());
        invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
        invoiceHeader.setAddress(address);
    }

    /**
     * The start is moved back only with the customer audit reports module and only when it falls
     * on one of the customer's billing delivery days; a null or empty delivery-day list, or a
     * start on another day, returns the date unchanged.
     */
    private Date setStartDateForAuditReport(Customer customer, Date startDate) {
        if (isModuleCUSTOMERAUDITREPORTS()) {
            // Moves the start date back to the previous billing delivery day of the customer
            ArrayList<DeliveryDay> deliveryDaysG = customer.getGarmentDeliveryDays();
            // The delivery days' day numbers are compared with this ABS day-of-week value, and
            // their difference is used as a count of days.
            int day = ABSDateUtils.getABSDayOfWeek(startDate);
            if (deliveryDaysG != null && !deliveryDaysG.isEmpty()) {
                Iterator<DeliveryDay> it = deliveryDaysG.iterator();
                byte previousday = -1;
                boolean startdateShouldBeChanged = false;
                while (it.hasNext()) {
                    DeliveryDay dd = it.next();

                    // Only delivery days of type 'B' take part; other delivery types neither match
                    // nor become previousday.
                    if (dd.getDeliveryType() == 'B') {
                        //Looking only for the one with the type billingdelivery
                        if (dd.getDayNumber() == day) {
                            startdateShouldBeChanged = true;
                            // previousday is the last other billing day met earlier in the list,
                            // so the result depends on list order; with days listed in ascending
                            // order it is the nearest earlier billing day of the same week.
                            // Example: billing days [2, 5] and a start on day 5 move the start
                            // back 5 - 2 = 3 days, and the flag is cleared.
                            if (previousday != -1) {
                                startDate = ABSDateUtils.getDatePlusDays(startDate, -(day - previousday));
                                startdateShouldBeChanged = false;
                            }
                        } else { //remember the last other billing delivery day
                            // Each non-matching billing day overwrites previousday, so after the
                            // loop it holds the last such day in list order, possibly one later in
                            // the week than the start.
                            previousday = dd.getDayNumber();
                        }
                    }
                }

                // The flag is still set when no earlier billing day preceded the match. With no
                // other billing day at all the start moves back a full week; otherwise it goes to
                // the last remembered day of the previous week. Example: days [2, 5] and a start
                // on day 2 leave previousday at 5, so the start moves back 7 - 5 + 2 = 4 days.
                if (startdateShouldBeChanged) {
                    Date startDateForSetting = null;
                    if (previousday == -1) {
                        startDateForSetting = ABSDateUtils.getDatePlusDays(startDate, -7);
                    } else {
                        startDateForSetting = ABSDateUtils.getDatePlusDays(startDate, -(7 - previousday + day));
                    }
                    // This wrap-around shift is kept only when compareSQLDates of the customer's
                    // inactive date against the new start is 0 or more; the shift made inside the
                    // loop is applied without this check.
                    if (ABSDateUtils.compareSQLDates(customer.getDateInactive(), startDateForSetting) >= 0) {
                        startDate = startDateForSetting;
                    }
                }
            }
        }
        return startDate;
    }

    /**
     * Frequency 200 returns at once and leaves every date, week, month and year field on the
     * header untouched.
     */
    private void setStartEndDate(AbstractCustomerInvoiceGenerator<?> custInvGen, Customer customer, Date startDate, Date endDate, InvoiceHeader invoiceHeader, InvoiceFrequency invoiceFrequency) {

        //For invoice frequency 200 no dates or weeks are set.
        if (invoiceFrequency.getID() == 200L) {
            return;
        }
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
        // Frequency 0 without direct invoicing of all services zeroes weeks, months and years and
        // sets no start or end date on the header.
        if (invoiceFrequency.getID() == 0L && !directInvoiceAllServices) {
            // for invoice frequency 0 all years, months and weeks are set to zero
            invoiceHeader.setStartYear(0);
            invoiceHeader.setEndYear(0);
            invoiceHeader.setStartMonth(0);
            invoiceHeader.setEndMonth(0);
            invoiceHeader.setStartWeek(0);
            invoiceHeader.setEndWeek(0);
        } else {
            // Every other frequency gets the requested end date and a start that may be moved back
            // by the audit-report rule; the week and month fields below are computed from these
            // adjusted dates.
            startDate = setStartDateForAuditReport(customer, startDate);
            invoiceHeader.setStartDate(startDate);
            invoiceHeader.setEndDate(endDate);
            // The decision uses the customer's own frequency, not the invoiceFrequency argument:
            // IDs below the monthly-start setting are treated as weekly, filling weeks and
            // week-based years and setting months to 0.
            if (customer.getInvoiceFrequency().getID() < getMonthlyStart()) {
                invoiceHeader.setStartMonth(0);
                invoiceHeader.setEndMonth(0);
                invoiceHeader.setStartWeek(ABSDateUtils.getWeekNumber(startDate));
                invoiceHeader.setEndWeek(ABSDateUtils.getWeekNumber(endDate));
                invoiceHeader.setStartYear(ABSDateUtils.getYearNumberOfWeek(startDate));
                invoiceHeader.setEndYear(ABSDateUtils.getYearNumberOfWeek(endDate));

            } else {
                // For BNL customers with a frequency from 110 to 170 except 115, rent period 1 or
                // 2, and a header frequency not accepted by isMonthlyPrice1, both weeks and months
                // are filled and the years are taken by month.
                if (this.isCustomerBNL() && customer.getInvoiceFrequency().getID() >= 110L && customer.getInvoiceFrequency().getID() <= 170L
                        && (customer.getInvoiceFrequency().getID() != 115L) && !isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()) && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) {
                    invoiceHeader.setStartWeek(ABSDateUtils.getWeekNumber(startDate));
                    invoiceHeader.setEndWeek(ABSDateUtils.getWeekNumber(endDate));
                    invoiceHeader.setStartMonth(ABSDateUtils.getMonthNumber(startDate));
                    invoiceHeader.setEndMonth(ABSDateUtils.getMonthNumber(endDate));
                    invoiceHeader.setStartYear(ABSDateUtils.getYearNumberOfMonth(startDate));
                    invoiceHeader.setEndYear(ABSDateUtils.getYearNumberOfMonth(endDate));
                } else {
                    // Every other monthly frequency fills only months and month-based years, with
                    // both weeks set to 0.
                    invoiceHeader.setStartWeek(0);
                    invoiceHeader.setEndWeek(0);
                    invoiceHeader.setStartMonth(ABSDateUtils.getMonthNumber(startDate));
                    invoiceHeader.setEndMonth(ABSDateUtils.getMonthNumber(endDate));
                    invoiceHeader.setStartYear(ABSDateUtils.getYearNumberOfMonth(startDate));
                    invoiceHeader.setEndYear(ABSDateUtils.getYearNumberOfMonth(endDate));
                }
            }
        }
    }

    /**
     * Only with the SMG export module and frequency 0 or 5 is the external print date set to today
     * from the system clock; in every other case, including a null frequency, it is cleared.
     */
    private void setExternalPrintDate(InvoiceHeader invoiceHeader, InvoiceFrequency invoiceFrequency) {
        if (isModuleExportInvoicesSMG() && invoiceFrequency != null && (invoiceFrequency.getID() == 0L || invoiceFrequency.getID() == 5L)) {
            invoiceHeader.setExternalPrintDate(new Date(System.currentTimeMillis()));
        } else {
            invoiceHeader.setExternalPrintDate(null);
        }
    }

    /**
     * The customer's billing comment is copied only when the invoice date lies inside its start
     * and end dates, both ends inclusive; a missing comment or a date outside that window leaves
     * the comments null.
     */
    private void setCustomerBillingComment(InvoiceHeader invoiceHeader, Customer customer) throws ServerArchipelException {
        CustomerBillingComment custBillingComment = pdCustomerBillingComment.loadInvoiceComment(customer.getID());
        if (custBillingComment!=null && ABSDateUtils.compareSQLDates(custBillingComment.getStartDate(), invoiceHeader.getInvoiceDate()) <= 0 && ABSDateUtils.compareSQLDates(custBillingComment.getEndDate(), invoiceHeader.getInvoiceDate()) >= 0) {
            invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
        } else {
            invoiceHeader.setInvoiceComments(null);
        }
    }

    /**
     * The four contract fields are cleared first, so they end up null whenever neither branch
     * below sets them.
     */
    private void setContrctMasterAccManagement(Customer customer, InvoiceHeader invoiceHeader, Date invoiceDate) throws ServerArchipelException {
        invoiceHeader.setPurchaseOrder(null);
        invoiceHeader.setContractCode(null);
        invoiceHeader.setContractStartDate(null);
        invoiceHeader.setContractEndDate(null);
        // The customer's active contract is looked up before the branch because both branches can
        // use it.
        ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceDate);
        // With master account management and contract usage 1, data come from the active contract
        // customer, but only when the master-account record exists, its use-master-account flag is
        // not 1 and it has a master account; otherwise the fields stay null even if the customer
        // has an active contract.
        if (isModuleModuleMasterAccountManagement() && customer.getContractUsage()==1) {
            ContractCustomer activeContractCustomer = pdContractCustomer.getActiveContractCustomer(customer.getID(), invoiceDate);
            if (activeContractCustomer != null) {
                Customer custContractMasterAcc = pdCustomer.getCustomerInfoMasterAcc(customer.getID());
                if (custContractMasterAcc != null && custContractMasterAcc.getUseMasterAccount() != 1 && custContractMasterAcc.getMasterAccount() != null) {
                    invoiceHeader.setPurchaseOrder(activeContractCustomer.getPurchaseOrder());
                    invoiceHeader.setContractCode(activeContractCustomer.getCode());
                    invoiceHeader.setContractStartDate(activeContractCustomer.getStartDate());
                    if (custContract != null) {
                        // The contract end date is the earlier of the contract customer's end date
                        // and the customer contract's inactive date, as ordered by
                        // compareSQLDates.
                        invoiceHeader.setContractEndDate(ABSDateUtils.compareSQLDates(activeContractCustomer.getEndDate(), custContract.getDateInactive()) <= 0 ? activeContractCustomer.getEndDate() : custContract.getDateInactive());
                    } else {
                        invoiceHeader.setContractEndDate(activeContractCustomer.getEndDate());
                    }
                }
            }
        } else {
            // Without that module or contract usage, purchase order, code and dates are taken
            // directly from the customer's active contract, if there is one.
            if (custContract != null) {
                invoiceHeader.setPurchaseOrder(custContract.getPurchaseOrder());
                invoiceHeader.setContractCode(custContract.getCode());
                invoiceHeader.setContractStartDate(custContract.getDateActive());
                invoiceHeader.setContractEndDate(custContract.getDateInactive());
            }
        }
    }

    /**
     * All five payment-discount values come from the debtor's payment terms, not from the
     * customer; setPaymentTerms later reads the net payment days copied here.
     */
    private void setPaymentDiscount(Customer customer, InvoiceHeader invoiceHeader) {
        invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
        invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
        invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
        invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
        invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
    }

    /**
     * The payment-terms text in the session language has its tokens filled by
     * changePaymentTermsDescValues from the header's current state; a missing text becomes an
     * empty string.
     */
    private void setPaymentTermDescription(Customer customer, InvoiceHeader invoiceHeader) {
        if (customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()) != null) {
            invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(), invoiceHeader));
        } else {
            invoiceHeader.setPaymentTermsDescription("");
        }
    }

    /**
     * Because && binds tighter than ||, the due date equals the reference date when the document
     * type is 2 with a negative pre-billed amount, or whenever the pay-this amount is negative.
     * Otherwise InvoiceHeaderUtil computes it from the debtor's payment term type and net payment
     * months and the header's net payment days.
     */
    private void setPaymentTerms(Customer customer, InvoiceHeader invoiceHeader, Date referenceDate) {
        Date paymentTermsDueDate;
        if (invoiceHeader.getDocumentType() == 2 && invoiceHeader.getPreBilledAmount() < 0 || invoiceHeader.getPayThisAmount() < 0) {
            paymentTermsDueDate = referenceDate;
        } else {
            int netPaymentMonths = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentMonths();
            int paymentTermsType = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentTermType();
            int netPaymentDays = invoiceHeader.getNetPaymentDays();
            paymentTermsDueDate = InvoiceHeaderUtil.getPaymentTermsDueDate(paymentTermsType, netPaymentDays, netPaymentMonths, referenceDate);
        }
        invoiceHeader.setPaymentTermsDueDate(paymentTermsDueDate);
    }

    /**
     * Marks a header as a sample with document type 8 and invoice type 9, overwriting whatever was
     * set before.
     */
    public void setSempleAttributes(InvoiceHeader invoiceHeader) {
        invoiceHeader.setDocumentType(8);
        invoiceHeader.setInvoiceType(9);
    }

    /**
     * True only for frequency IDs 111, 121, 131, 141, 161 and 171; every other ID, 151 included,
     * gives false.
     */
    public boolean isMonthlyPrice1(long invoiceFrequencyNumber) {
        return (invoiceFrequencyNumber == 111L ||
                invoiceFrequencyNumber == 121L ||
                invoiceFrequencyNumber == 131L ||
                invoiceFrequencyNumber == 141L ||
                invoiceFrequencyNumber == 161L ||
                invoiceFrequencyNumber == 171L);
    }

    /**
     * Tokens are replaced in a fixed order that matters. The fixed date and number tokens go
     * first, then the first [INVOICEDATE+n] form, then [DUEDATE]; after that every closing bracket
     * is stripped, so the invoice number token is matched by its bare opening part and written
     * back with brackets. Finally each occurrence of the text "null", as String.valueOf writes for
     * null values, becomes "-", wherever it appears.
     */
    public String changePaymentTermsDescValues(String paymentTermsDescription, InvoiceHeader ih) {
        // placeholder [CUSTOMERNR] replaced by the customer number
        paymentTermsDescription = paymentTermsDescription.replace("[CUSTOMERNR]", String.valueOf(ih.getCustomer().getNumber()));
        // placeholder [DEBTORNR] replaced by the debtor number
        paymentTermsDescription = paymentTermsDescription.replace("[DEBTORNR]", String.valueOf(ih.getDebtor().getNumber()));
        // placeholder [INVOICEDATE] replaced by the invoice date
        paymentTermsDescription = paymentTermsDescription.replace("[INVOICEDATE]", String.valueOf(ih.getInvoiceDate()));
        // placeholder [INVOICEDATE+number_of_days] replaced by the invoice date plus the number of days,
        // followed by "(invoice date + number_of_days)"
        String noOfDays = "";
        int differenceOfDays = 0;
        // Only the first "INVOICEDATE+" occurrence is parsed, its count running up to the next
        // "]", though every identical token is then replaced. Example: "[INVOICEDATE+30]" on
        // invoice date D becomes the date 30 days after D followed by " (D + 30)". A non-numeric
        // count throws NumberFormatException, and a missing "]" throws
        // StringIndexOutOfBoundsException.
        if (paymentTermsDescription.contains("INVOICEDATE+")) {
            noOfDays = paymentTermsDescription.substring(paymentTermsDescription.indexOf("INVOICEDATE+") + "INVOICEDATE+".length());
            noOfDays = noOfDays.substring(0, noOfDays.indexOf("]"));
            differenceOfDays = Integer.parseInt(noOfDays);
            paymentTermsDescription = paymentTermsDescription.replace("[INVOICEDATE+" + noOfDays + "]", String.valueOf(ABSDateUtils.getDatePlusDays(ih.getInvoiceDate(), differenceOfDays) + " (" + ih.getInvoiceDate() + " + " + noOfDays + ")"));
        }
        // placeholder [DUEDATE] replaced by the payment terms due date
        paymentTermsDescription = paymentTermsDescription.replace("[DUEDATE]", String.valueOf(ih.getPaymentTermsDueDate()));
        // Stripping every "]" also removes closing brackets of unknown tokens and plain text.
        // Afterwards an invoice number above 0 is written as "[number]", while -999 or any other
        // number up to 0 becomes "[INV-NO]".
        paymentTermsDescription = paymentTermsDescription.replace("]", "");
        // placeholder [INVOICENR] replaced by the invoice number, or [INV-NO] if there is none yet
        if (ih.getInvoiceNumber() > 0)
            paymentTermsDescription = paymentTermsDescription.replace("[INVOICENR", String.valueOf("[" + ih.getInvoiceNumber() + "]"));
        else
            paymentTermsDescription = paymentTermsDescription.replace("[INVOICENR", String.valueOf("[INV-NO]"));

        paymentTermsDescription = paymentTermsDescription.replace("null", "-");
        return paymentTermsDescription;
    }

    /**
     * Creates the credit invoice for losses with its lines. If there are no lines no credit invoice header will be created.
     * @param invoiceEntities
     * @param creditLossInvoiceHeader
     * @param param
     * @param processedInvoiceEntities
     * @return the stored credit invoice header or null
     * @throws ServerArchipelException
     */
    InvoiceHeader createCreditInvoiceRouteControlUS(InvoiceEntities invoiceEntities, InvoiceHeader creditLossInvoiceHeader,
                                                    InvoiceParametersForCustomerDTO param, ProcessedCustomerCollections processedInvoiceEntities) throws ServerArchipelException {
        // A credit-loss invoice is made only when the DIRECTINVHANDLINGCHARGES skip flag is off
        // and the header exists with at least one line; otherwise null is returned and nothing is
        // stored.
        if (!invoiceEntities.isSkipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES() && creditLossInvoiceHeader!=null &&!creditLossInvoiceHeader.getInvoiceLines().isEmpty()) {
            // Header and lines are stored first; the number is then set as a sample number in
            // sample runs or, with a route control, from the consignment sequence. Outside sample
            // runs and without a route control this method assigns no number and does not update
            // wearer credits.
            createCreditLossInvoiceHeaderAndLines(invoiceEntities, creditLossInvoiceHeader);
            if (param.isSampleInvoice()) {
                pdInvoiceHeader.updateSampleInvoiceNumber(creditLossInvoiceHeader);
            } else {
                ArrayList<WearerInventoryCredit> processedWICredits = processedInvoiceEntities.getProcessedWICredits();
                if (param.getRouteControl() != null)
                    updateCreditLossInvoiceSourceDocumentsRouteControlUS(param.getRouteControl(), creditLossInvoiceHeader.getCustomer(),
                            creditLossInvoiceHeader, processedWICredits);
            }
            return creditLossInvoiceHeader;
        }
        return null;
    }


    /**
     * Open wearer-inventory credits processed in this run are linked to the ID the credit header
     * received when it was stored.
     */
    private void updateCreditLossInvoiceSourceDocumentsRouteControlUS(RouteControl routeControl, Customer customer,
                                                                      InvoiceHeader creditLossInvoiceHeader, ArrayList<WearerInventoryCredit> processedWICredits)
            throws ServerArchipelException {
        pdWearerInventory.updateOpenCredits(processedWICredits, creditLossInvoiceHeader.getID());
        // Payment method 1 adds the credit's pre-billed amount to the route control's COD
        // pre-billed, pay-this and delayed totals; method 2 adds it to the charge pre-billed and
        // pay-this totals; other methods change no totals. Pre-billed and pay-this were set to the
        // same amount when the credit header was stored.
        if (customer.getPaymentMethod() == 1) {
            routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() + creditLossInvoiceHeader.getPreBilledAmount());
            routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() + creditLossInvoiceHeader.getPreBilledAmount());
            routeControl.setTotalCodDelayed(routeControl.getTotalCodDelayed() + creditLossInvoiceHeader.getPreBilledAmount());
        }
        if (customer.getPaymentMethod() == 2) {
            routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled() + creditLossInvoiceHeader.getPreBilledAmount());
            routeControl.setTotalChargePayThisAmnt(routeControl.getTotalChargePayThisAmnt() + creditLossInvoiceHeader.getPreBilledAmount());
        }
        // The invoice number is requested last, from the sequence named with prefix
        // "SEQ_CONSIGNMENT_".
        pdInvoiceHeader.updateInvoiceNumber(creditLossInvoiceHeader, "SEQ_CONSIGNMENT_");
    }


    /**
     * A header without lines yields null and is neither stored nor added to the route control;
     * otherwise it is stored with its lines and its totals are added to its route control.
     */
    InvoiceHeader createInvoiceUS(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities)
            throws ServerArchipelException {
        if (!invoiceHeader.getInvoiceLines().isEmpty()) {
            createInvoiceHeaderAndLinesUS(invoiceHeader, invoiceEntities);
            updateRouteControl(invoiceHeader);
            return invoiceHeader;
        }
        return null;
    }

    /**
     * Headers without a route control are skipped. Payment method 1 adds the pre-billed amount to
     * both pre-billed and pay-this COD totals and the plus and minus adjustments to their COD
     * totals; method 2 does the same on the charge totals; other methods change nothing.
     */
    private void updateRouteControl(InvoiceHeader invoiceHeader) {
        if(invoiceHeader.getRouteControl() == null)
            return;
        RouteControl routeControl = invoiceHeader.getRouteControl();
        if (invoiceHeader.getCustomer().getPaymentMethod() == 1) {
            routeControl.setTotalCodPreBilled(routeControl.getTotalCodPreBilled() + invoiceHeader.getPreBilledAmount());
            routeControl.setTotalCodPayThisAmnt(routeControl.getTotalCodPayThisAmnt() + invoiceHeader.getPreBilledAmount());
            routeControl.setTotalCodPlusAdj(routeControl.getTotalCodPlusAdj() + invoiceHeader.getTotalPlusAdjustment());
            routeControl.setTotalCodMinusAdj(routeControl.getTotalCodMinusAdj() + invoiceHeader.getTotalMinusAdjustment());

        }
        if (invoiceHeader.getCustomer().getPaymentMethod() == 2) {
            routeControl.setTotalChargePreBilled(routeControl.getTotalChargePreBilled() + invoiceHeader.getPreBilledAmount());
            routeControl.setTotalChargePayThisAmnt(routeControl.getTotalChargePayThisAmnt() + invoiceHeader.getPreBilledAmount());
            routeControl.setTotalChargePlusAdj(routeControl.getTotalChargePlusAdj() + invoiceHeader.getTotalPlusAdjustment());
            routeControl.setTotalChargeMinusAdj(routeControl.getTotalChargeMinusAdj() + invoiceHeader.getTotalMinusAdjustment());
        }
    }

    /**
     * retrieveAmountFromInvoice sorts and renumbers the lines and returns their rounded gross
     * total; the net amount is summed afterwards over extended lines other than types 14 and 18.
     * Pre-billed and pay-this both get the gross total, and the header is created before its lines
     * are created one by one.
     */
    private void createCreditLossInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceHeader creditLossInvoiceHeader) throws ServerArchipelException {

        Double amount = retrieveAmountFromInvoice(creditLossInvoiceHeader, invoiceEntities);
        double amountNoVat = 0.0;
        Iterator it = creditLossInvoiceHeader.getInvoiceLines().iterator();

        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine) it.next();
            if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getID() != 14L && invoiceLine.getInvoiceLineType().getID() != 18L) {
                amountNoVat += invoiceLine.getAmount();
            }
        }
        amountNoVat = ABSNumberUtils.round(amountNoVat, creditLossInvoiceHeader.getCurrency().getInvoiceAmountDecimals());
        creditLossInvoiceHeader.setTotalAmountExclVAT(amountNoVat);
        creditLossInvoiceHeader.setInvoiceNumber(-999);
        creditLossInvoiceHeader.setPreBilledAmount(amount);
        creditLossInvoiceHeader.setPayThisAmount(amount);

        pdInvoiceHeader.create(creditLossInvoiceHeader);
        Iterator itInvLines = creditLossInvoiceHeader.getInvoiceLines().iterator();
        while (itInvLines.hasNext()) {
            InvoiceLine invLine = (InvoiceLine) itInvLines.next();
            pdInvoiceLine.create(invLine);
        }

    }

    /**
     * Renumbers lines already in sorted order and returns the sum of their rounded amounts over
     * extended lines other than type 14. A line continuing the previous one, with the same
     * original number and type code, gets the next normal number, except subtype 2 and type 18
     * lines, which share the previous line's new number. Types 16, 17 and 18 count up from the
     * last assigned number instead of the normal sequence.
     */
    private double updateLineNumbers(InvoiceEntities invoiceEntities, List invoiceLines, int decimals) {
        int newLineNumber = 0;
        int lastLineNumber = 0;
        int lastType = 0;
        int normal_sequence = 0;
        double amount = 0;
        Iterator it = invoiceLines.iterator();
        // lastLineNumber and lastType start at 0, so a first line with original number 0 and type
        // code 0 is handled as a continuation. Example: three normal lines numbered 1, 1, 2 become
        // 1, 2, 3; a subtype 2 line right after the first would share number 1.
        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine) it.next();
            //same line number and type as the previous line
            if (lastLineNumber == invoiceLine.getLineNumber() && lastType == invoiceLine.getInvoiceLineType().getType()) {
                if (invoiceLine.getInvoiceLineSubType() != 2L) {
                    if (invoiceLine.getInvoiceLineType().getID() != 18L) {
                        if (invoiceLine.getInvoiceLineType().getID() != 18L && invoiceLine.getInvoiceLineType().getID() != 16L && invoiceLine.getInvoiceLineType().getID() != 17L) {
                            normal_sequence++;
                            newLineNumber = normal_sequence;
                        } else {
                            newLineNumber++;
                        }
                    }
                }
            } else {
                // A new original number or type code starts here: types 16, 17 and 18 increment
                // from the last assigned number, while other types advance normal_sequence, so
                // normal numbering is not pushed up by the raised numbers of special lines.
                if (invoiceLine.getInvoiceLineType().getID() == 18L || invoiceLine.getInvoiceLineType().getID() == 16L || invoiceLine.getInvoiceLineType().getID() == 17L) {
                    newLineNumber++;
                } else {
                    normal_sequence++;
                    newLineNumber = normal_sequence;
                }
                if (invoiceLine.getInvoiceLineType().getID() == 18L && newLineNumber < 9500) {
                    newLineNumber = 9500;
                }
                int startMin = 0, startSpecial = 0;
                if (invoiceEntities.getInvoiceLineSequence(17) < invoiceEntities.getInvoiceLineSequence(16)) {
                    startMin = 8000;
                    startSpecial = 9000;
                } else {
                    startMin = 9000;
                    startSpecial = 8000;
                }
                if (invoiceLine.getInvoiceLineType().getID() == 17L && newLineNumber < startMin) {
                    newLineNumber = startMin;
                }
                if (invoiceLine.getInvoiceLineType().getID() == 16L && newLineNumber < startSpecial) {
                    newLineNumber = startSpecial;
                }
                // Only a new group updates lastLineNumber, and it stores the original number, read
                // before setLineNumber overwrites it below.
                lastLineNumber = invoiceLine.getLineNumber();
            }
            lastType = invoiceLine.getInvoiceLineType().getType();
            invoiceLine.setLineNumber(newLineNumber);
            // Each amount is rounded to the invoice decimals before it is added, so the returned
            // total is a sum of rounded amounts.
            invoiceLine.setAmount(ABSNumberUtils.round(invoiceLine.getAmount(), decimals));
            if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getID() != 14L) {
                amount += invoiceLine.getAmount();
            }
        }
        return amount;
    }

    /**
     * US variant of storing an invoice: the same gross and net totals as the credit-loss path,
     * cash collected equal to the gross total for payment method 1, and the inherited rounding
     * applied when roundTotalAmntInvoice is above 0. The header is created before its lines.
     */
    public void createInvoiceHeaderAndLinesUS(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {

        double amount = retrieveAmountFromInvoice(invoiceHeader, invoiceEntities);
        double amountNoVat = 0;
        Iterator it = invoiceHeader.getInvoiceLines().iterator();

        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine) it.next();
            if (invoiceLine.isExtend() && invoiceLine.getInvoiceLineType().getID() != 14L && invoiceLine.getInvoiceLineType().getID() != 18L) {
                amountNoVat += invoiceLine.getAmount();
            }
        }
        amountNoVat = ABSNumberUtils.round(amountNoVat, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        invoiceHeader.setTotalAmountExclVAT(amountNoVat);
        invoiceHeader.setPreBilledAmount(amount);
        invoiceHeader.setPayThisAmount(amount);
        if (invoiceHeader.getCustomer().getPaymentMethod() == 1) {
            invoiceHeader.setCashCollected(amount);
        }
        if (roundTotalAmntInvoice > 0) {
            invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
        }
        pdInvoiceHeader.create(invoiceHeader);
        Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();

        String message = null;
        while (itInvLines.hasNext()) {
            InvoiceLine invLine = (InvoiceLine) itInvLines.next();
            // The purchase order check runs only with the contract PO module, for line types that
            // ask for it, and when the header has no purchase order. Result codes 2 to 5 clear the
            // line's contract PO and PO line; codes 0 and 1 keep them unless the PO line price
            // differs from the invoice line price by exact comparison. Every line is created
            // either way.
            if (isModuleContractPO() && invLine.getInvoiceLineType().isIncludePOCheck() && invoiceHeader.getPurchaseOrder() == null) {
                int ret = getPurchaseOrder(invLine);
                switch (ret) {
                    case 1:
                        message = "Warning: Used up but continuing";
                        break;
                    case 2:
                        message = "Error: no PO found";
                        break;
                    case 3:
                        message = "Error: PO is expired";
                        break;
                    case 4:
                        message = "Error: PO is used up";
                        break;
                    case 5:
                        message = "Error: Others see log";
                        break;
                }
                if (ret > 1) {
                    invLine.setContractPO(null);
                    invLine.setContractPOLine(null);
                } else if (invLine.getContractPOLine() != null && Double.valueOf(invLine.getContractPOLine().getPrice()) != null) {
                    //the price of the contract PO line must match the line price
                    if (invLine.getContractPOLine().getPrice() != invLine.getPrice()) {
                        invLine.setContractPO(null);
                        invLine.setContractPOLine(null);
                    }
                }
            }
            pdInvoiceLine.create(invLine);
        }
    }

    /**
     * Sorting must come before updateLineNumbers because numbering follows list order; the
     * header's own list is sorted in place. HUE companies use the HUE comparator, all others
     * ComparatorInvoiceLine, and the total is rounded to the currency's invoice decimals.
     */
    private double retrieveAmountFromInvoice(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
        if (isForCompanyHUE()) {
            Collections.sort(invoiceHeader.getInvoiceLines(), new ComparatorInvoiceLineHUE(invoiceEntities));
        } else {
            String spChargeAppliedToSpecialCharge = invoiceEntities.getSpChargeAppliedToSpecialCharge(invoiceHeader.getCustomer()) != null ?
                    invoiceEntities.getSpChargeAppliedToSpecialCharge(invoiceHeader.getCustomer()).getCode() : "";
            Collections.sort(invoiceHeader.getInvoiceLines(), new ComparatorInvoiceLine(invoiceEntities));
        }
        double amount = updateLineNumbers(invoiceEntities, invoiceHeader.getInvoiceLines(), invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        amount = ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        return amount;
    }

    /**
     * Delegates to the purchase-order data access; the int returned is the status code that
     * createInvoiceHeaderAndLinesUS maps to a warning (1) or to errors (2 to 5).
     */
    public int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException {

        return pdPurchaseOrderHeader.getPurchaseOrder(il);
    }

    /**
     * Builds, without storing, a header for a client. Unlike customer headers it takes its invoice
     * date and business unit from the parameters, uses document type 5 for revenue runs and 3
     * otherwise, and carries no route control, route stop or stop.
     */
    protected InvoiceHeader createClientInvoiceHeader(AbstractCustomerInvoiceGenerator<?> custInvGen,
                                                      Customer customer, InvoiceParametersForClientDTO invoiceParameters, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
        if (!isUseLegalNameBillTo()) {
            customer.getDebtor().setLegalName(customer.getDebtor().getName());
        }
        if (!isUseLegalNameDelTo()) {
            customer.setLegalName(customer.getName());
        }
        CustomerBillingComment custBillingComment = pdCustomerBillingComment.loadInvoiceComment(customer.getID());
        ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceParameters.getInvoiceDate());

        InvoiceHeader invoiceHeader = new InvoiceHeader();
        invoiceHeader.setDocumentType(invoiceParameters.isGenerateRevenueInvoices() ? 5 : 3);
        invoiceHeader.setInvoiceNumber(-999);
        invoiceHeader.setInvoiceDate(invoiceParameters.getInvoiceDate());
        invoiceHeader.setInvoiceBusinessUnit(invoiceParameters.getInvoiceBU());
        invoiceHeader.setDebtor(customer.getDebtor());
        invoiceHeader.setCustomer(customer);
        invoiceHeader.setHouseNumber(0L);
        // The customer's invoice address is used, else the debtor's, with house number 0 on the
        // header; fillClientInvoiceHeaderInfo may replace this address later.
        Address address = customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() :
                customer.getDebtor().getInvoiceAddress();
        invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
        invoiceHeader.setAddress(address);
        invoiceHeader.setInvoiceFrequency(invoiceFrequency);
        setStartEndDate(custInvGen, customer, invoiceParameters.getStartDate(), invoiceParameters.getEndDate(),
                invoiceHeader, invoiceFrequency);
        invoiceHeader.setRouteControl(null);
        invoiceHeader.setRouteStop(null);
        invoiceHeader.setStop(null);
        // in case of Client invoicing  we do not have ContactPerson record for Client, we just have dummy name, e-mail and phone
        ContactPerson dummyContactPerson = null;
        if (invoiceParameters.getClientContactPerson() != null) {
            dummyContactPerson = new ContactPerson();
            dummyContactPerson.setName(invoiceParameters.getClientContactPerson().getName());
            dummyContactPerson.setEMail(invoiceParameters.getClientContactPerson().getEmail());
            dummyContactPerson.setPhone(invoiceParameters.getClientContactPerson().getPhone());
        }
        // Without a client contact person in the parameters the header's contact person is null.
        invoiceHeader.setContactPerson(dummyContactPerson);
        invoiceHeader.setEmailStatus(0);
        invoiceHeader.setInvoiceType(invoiceParameters.getInvoiceType());
        // Both collection types come from the client's billing payment type, not from the
        // customer's payment method.
        invoiceHeader.setOriginalCollectionType(invoiceParameters.getClient().getBillingInfo().getPaymentType());
        invoiceHeader.setRealCollectionType(invoiceParameters.getClient().getBillingInfo().getPaymentType());
        invoiceHeader.setAdjustmentReason(null);
        invoiceHeader.setTotalMinusAdjustment(.0);
        invoiceHeader.setTotalPlusAdjustment(.0);
        invoiceHeader.setExported(false);
        invoiceHeader.setCurrency(customer.getCurrency());
        // Same inclusive date-window test as setCustomerBillingComment, applied to the parameters'
        // invoice date.
        if (custBillingComment != null && ABSDateUtils.compareSQLDates(custBillingComment.getStartDate(), invoiceHeader.getInvoiceDate()) <= 0 && ABSDateUtils.compareSQLDates(custBillingComment.getEndDate(), invoiceHeader.getInvoiceDate()) >= 0) {
            invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
        } else {
            invoiceHeader.setInvoiceComments(null);
        }
        // Contract data are copied only when the active contract is still active today by the
        // system clock; an inactive one clears only the code. The purchase order is null on client
        // headers in both branches.
        if (custContract != null) {
            if (custContract.isActive(new Date(System.currentTimeMillis()))) {
                invoiceHeader.setContractCode(custContract.getCode());
                invoiceHeader.setContractStartDate(custContract.getDateActive());
                invoiceHeader.setContractEndDate(custContract.getDateInactive());
            } else {
                invoiceHeader.setContractCode(null);
            }
            invoiceHeader.setPurchaseOrder(null);
        } else {
            invoiceHeader.setPurchaseOrder(null);
            invoiceHeader.setContractCode(null);
        }
        // Credit limit percentage by priority: the client category's squeeze percentage, then the
        // debtor's squeeze percentage, then the client category's payment discount, and finally
        // the debtor's payment discount. Example: category squeeze 0 and debtor squeeze 3 give 3.
        if (invoiceParameters.getClient().getBillingInfo().getInvoiceCategory().getCreditSqueezePerc() > 0) {
            invoiceHeader.setCreditLimitPerc(invoiceParameters.getClient().getBillingInfo().getInvoiceCategory().getCreditSqueezePerc());
        } else if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc() > 0) {
            invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
        } else if (invoiceParameters.getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms() != null) {
            invoiceHeader.setCreditLimitPerc(invoiceParameters.getClient().getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount());
        } else {
            invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
        }

        invoiceHeader.setConvertedFromLegacy(false);
        setCluster(customer, invoiceParameters.getCluster(), invoiceHeader);
        // Start and end dates are set again from the parameters, so the header keeps the requested
        // period even where setStartEndDate moved the start back; the week, month and year fields
        // stay as setStartEndDate computed them.
        invoiceHeader.setStartDate(invoiceParameters.getStartDate());
        invoiceHeader.setEndDate(invoiceParameters.getEndDate());
        invoiceHeader.setExtraName1(invoiceParameters.getExtraName1());
        invoiceHeader.setExtraName2(invoiceParameters.getExtraName2());
        invoiceHeader.setParentInvoiceHeaderID(-999);
        invoiceHeader.setDeliveryAddress(customer.getVisitAddress());
        // Client headers are flagged as containing residential service in every case.
        invoiceHeader.setContainResidentialService(1);
        // setClientPaymentTerms runs after customer, debtor and invoice date are on the header
        // because it fills the terms text from the header.
        setClientPaymentTerms(customer, invoiceHeader, invoiceParameters.getClient());
        invoiceHeader.setPaymentType(invoiceParameters.getClient().getBillingInfo().getPaymentType());
        invoiceHeader.setInvoiceHeaderClient(getInvoiceHeaderClient(invoiceParameters.getClient(), invoiceParameters.getClientInvoiceType()));
        invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
        return invoiceHeader;
    }

    /**
     * Client type 0 is a resident, 1 a private person with a delivery point and 2 one without; any
     * other client class leaves the type unset. The client invoice type is copied only when it is
     * 1.
     */
    private InvoiceHeaderClient getInvoiceHeaderClient(Client client, int clientInvoiceType) {
        //Creates the InvoiceHeaderClient with the information about the client
        InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
        invoiceHeaderClient.setClient(client);
        invoiceHeaderClient.setSendInvoiceTo(client.getBillingInfo().getSendInvoiceTo());
        if (clientInvoiceType == 1) {
            invoiceHeaderClient.setClientInvoiceType(clientInvoiceType);
        }
        if (client instanceof ClientResident) {
            invoiceHeaderClient.setClientType(0);
        } else if (client instanceof ClientPrivatePerson) {
            if (((ClientPrivatePerson) client).getDeliveryPoint() != null) {
                invoiceHeaderClient.setClientType(1);
            } else {
                invoiceHeaderClient.setClientType(2);
            }
        }
        return invoiceHeaderClient;
    }


    /**
     * Payment terms come from the client's invoice category when it has them, else from the
     * debtor; unlike the customer path the term type is stored on the header too. Called from
     * createClientInvoiceHeader the invoice number is still -999, so the invoice number token
     * renders as [INV-NO].
     */
    private void setClientPaymentTerms(Customer customer, InvoiceHeader invoiceHeader, Client client) {
        if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms() != null) {
            invoiceHeader.setPaymentDiscountDays(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays());
            invoiceHeader.setNetPaymentDays(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getNetPaymentDays());
            invoiceHeader.setPaymentTermsType(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentTermType());
            if (client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDescription(session.getCurrentLanguage()) != null) {
                invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDescription(session.getCurrentLanguage()).toString(), invoiceHeader));
            } else {
                invoiceHeader.setPaymentTermsDescription("");
            }
            invoiceHeader.setPaymentDiscount(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount());
            invoiceHeader.setDiscountdays2(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getDiscountDays2());
            invoiceHeader.setPaymentDiscount2(client.getBillingInfo().getInvoiceCategory().getPaymentTerms().getPaymentDiscount2());
        } else {
            invoiceHeader.setPaymentDiscountDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays());
            invoiceHeader.setNetPaymentDays(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getNetPaymentDays());
            invoiceHeader.setPaymentTermsType(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentTermType());
            if (customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(session.getCurrentLanguage()) != null) {
                invoiceHeader.setPaymentTermsDescription(changePaymentTermsDescValues(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDescription(
                        session.getCurrentLanguage()).toString(), invoiceHeader));
            } else {
                invoiceHeader.setPaymentTermsDescription("");
            }
            invoiceHeader.setPaymentDiscount(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount());
            invoiceHeader.setDiscountdays2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getDiscountDays2());
            invoiceHeader.setPaymentDiscount2(customer.getDebtor().getCustomerBillingInfo().getPaymentTerms().getPaymentDiscount2());
        }
    }

    /**
     * Decides the client's invoice and delivery addresses from the client kind and its
     * send-invoice-to code, after refreshing the latest delivery note. The chosen address gets
     * house number 0 and no extension on the Address object itself, so an address shared with the
     * header, the contact person or a delivery point changes too. A send-invoice-to code outside
     * 0, 1 and 2, or a delivery-point case without a delivery point, leaves the address null, and
     * null is set on the header.
     */
    protected void fillClientInvoiceHeaderInfo(InvoiceHeader invoiceHeader, ClientDeliveryNote latestClientDeliveryNote,
                                               Client client, Customer customer, ClientContactPerson clientContactPerson) throws ServerArchipelException {
        if (latestClientDeliveryNote != null) {
            InvoiceLine invLine = latestClientDeliveryNote.getInvoiceLine(); //first save InvoiceLine object
            pdClientDeliveryNote.loadInfo(latestClientDeliveryNote);
            latestClientDeliveryNote.setInvoiceLine(invLine); //restore InvoiceLine object
        }

        Address address = null;
        Address deliveryAddress = null;
        // This case also requires the customer-clients setting to be 1 and a known delivery note;
        // otherwise the send-invoice-to code decides below.
        if ((customer.getCustomerResidentialSettings().getCustomerClients() == 1) && (client instanceof ClientPrivatePerson) && (((ClientPrivatePerson) client).getDeliveryPoint() == null) && (latestClientDeliveryNote != null)) { //private person client without delivery point: address is taken from the latest client delivery note
            address = new Address();
            address.setStreet(latestClientDeliveryNote.getStreet());
            address.setStreet2(null);
            // A null zip code is first turned into an empty string, so the blank check below maps
            // it to "-" as well.
            address.setZipCode(latestClientDeliveryNote.getZipCode() != null ? latestClientDeliveryNote.getZipCode() : "");
            if (address.getZipCode() == null || "".equals(address.getZipCode().trim())) {
                address.setZipCode("-");
            } //an empty zip code is replaced by "-"
            address.setCity(latestClientDeliveryNote.getCity());
            if (address.getCity() == null || "".equals(address.getCity().trim())) {
                address.setCity("-");
            } //an empty city is replaced by "-"
            address.setState(latestClientDeliveryNote.getState());
            address.setCounty(null);

            // In this case the delivery address is a new blank address with "-" for zip code and
            // city, not one taken from the note.
            deliveryAddress = new Address();
            deliveryAddress.setStreet(null);
            deliveryAddress.setStreet2(null);
            deliveryAddress.setZipCode("-");
            deliveryAddress.setCity("-");
            deliveryAddress.setState(null);
            deliveryAddress.setCounty(null);
            invoiceHeader.setDeliveryAddress(deliveryAddress);
        } else if (client.getBillingInfo().getSendInvoiceTo() == 0) {
            // the invoice address already set in the invoice header is used
            address = invoiceHeader.getAddress();
        } else if (client.getBillingInfo().getSendInvoiceTo() == 1 && clientContactPerson != null &&
                clientContactPerson.getAddress() != null) { //send to the address of the client contact person
            address = clientContactPerson.getAddress();
            //get delivery point address from resident clients
            DeliveryPoint deliveryPoint = null;
            // Resident clients of customers with customer-clients setting 0 also get the delivery
            // address of their room's delivery point; other clients keep the header's delivery
            // address.
            if (customer.getCustomerResidentialSettings().getCustomerClients() == 0 && (client instanceof ClientResident)) {
                deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
            }
            if (deliveryPoint != null) {
                setDeliveryAddress(invoiceHeader, deliveryPoint);
            }
        } else if (client.getBillingInfo().getSendInvoiceTo() == 2 ||
                (client.getBillingInfo().getSendInvoiceTo() == 1 && (clientContactPerson == null || clientContactPerson.getAddress() == null))) { //send to the delivery point address, also when the client contact person has no address
            DeliveryPoint deliveryPoint = null;
            if (customer.getCustomerResidentialSettings().getCustomerClients() == 0 && (client instanceof ClientResident)) {
                deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
            }
            // Private persons are looked at only under customer-clients setting 1 and residents
            // only under setting 0; any other combination finds no delivery point and leaves the
            // invoice address null.
            if (customer.getCustomerResidentialSettings().getCustomerClients() == 1 && (client instanceof ClientPrivatePerson)) {
                deliveryPoint = ((ClientPrivatePerson) client).getDeliveryPoint();
            }
            if (deliveryPoint != null) {
                address = deliveryPoint.getDeliveryAddress();
                setDeliveryAddress(invoiceHeader, deliveryPoint);
            }
        }

        if (address != null) {
            address.setHouseNr(0L);
            address.setHouseNrExt(null);
        }
        invoiceHeader.setAddress(address);

        // A non-empty name on the latest delivery note replaces the name of the header's client
        // object, which is the client passed in when the header came from
        // createClientInvoiceHeader.
        if (latestClientDeliveryNote != null && latestClientDeliveryNote.getName() != null && !latestClientDeliveryNote.getName().isEmpty()) {
            invoiceHeader.getInvoiceHeaderClient().getClient().setName(latestClientDeliveryNote.getName());
        }
        // Residents also get their room number on the header's client part.
        if (client instanceof ClientResident) {
            invoiceHeader.getInvoiceHeaderClient().setRoomNumber(((ClientResident) client).getDepartmentRoom().getRoomNumber());
        }
    }

    /**
     * The delivery point is loaded from the database before its address is read; a null address
     * leaves the header's delivery address unchanged.
     */
    private void setDeliveryAddress(InvoiceHeader invoiceHeader, DeliveryPoint deliveryPoint) throws ServerArchipelException {
        pdDeliveryPoint.load(deliveryPoint); //load deliveryaddress
        Address deliveryAddress = deliveryPoint.getDeliveryAddress();
        if (deliveryAddress != null) {
            invoiceHeader.setDeliveryAddress(deliveryAddress);
        }
    }

    /**
     * Numbers the invoice lines, calculates the totals and stores the invoice header with its lines.
     *
     * @param invoiceHeader
     * @param invoiceEntities
     * @param custInvGen
     * @param codeSP
     * @return the invoice header, or null if it has no lines
     * @throws ServerArchipelException
     */
    public InvoiceHeader createInvoiceHeaderAndLinesEU(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, AbstractCustomerInvoiceGenerator custInvGen, String codeSP) throws ServerArchipelException {
        // A header without lines returns null before any sorting or storing. Credit-invoice runs
        // keep their lines in the given order and numbering.
        if (invoiceHeader.getInvoiceLines().isEmpty())
            return null;
        if (!invoiceEntities.isUsedForCreditInv())
            Collections.sort(invoiceHeader.getInvoiceLines(), new ComparatorInvoiceLineSpecialCode
                    (invoiceEntities.getInvoiceLineSequences(), codeSP));

        // With the invoice currency module, the customer currency's rounding method replaces
        // roundTotalAmntInvoice, and it stays set for later headers handled by this object.
        if (custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICECURRENCY)) {
            roundTotalAmntInvoice = invoiceHeader.getCustomer().getCurrency().getRoundingMethod();
        }

        long newIHcreatedID = -1;
        double amount = 0.0;
        double amountWithoutTax = 0.0;
        double amountUnderuse = 0.0;
        int lineNo = 0;
        Iterator it = invoiceHeader.getInvoiceLines().iterator();
        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine) it.next();
            // Numbering happens only outside credit-invoice runs. lineNo is raised before a line
            // without line type is removed, so a removed line leaves a gap in the numbers.
            if (!invoiceEntities.isUsedForCreditInv()) {
                lineNo++;
                invoiceLine.setLineNumber(lineNo);
                if (invoiceLine.getInvoiceLineType() == null) {
                    it.remove();
                    continue;
                }
                //Adjust back linenr of line type 18
                if (invoiceLine.getInvoiceLineType().getID() == 18L && invoiceLine.getLineNumber() < 9500) {
                    invoiceLine.setLineNumber(9500);
                    lineNo = 9500;
                }
                int startMin = 0, startSpecial = 0;
                int minSeq = invoiceEntities.getInvoiceLineSequences().get(17) != null ? invoiceEntities.getInvoiceLineSequences().get(17) : 0;
                int specialSeq = invoiceEntities.getInvoiceLineSequences().get(16) != null ? invoiceEntities.getInvoiceLineSequences().get(16) : 0;
                if (minSeq < specialSeq) {
                    startMin = 8000;
                    startSpecial = 9000;
                } else {
                    startMin = 9000;
                    startSpecial = 8000;
                }
                //Adjust back linenr of line type 17
                if (invoiceLine.getInvoiceLineType().getID() == 17L && invoiceLine.getLineNumber() < startMin) {
                    invoiceLine.setLineNumber(startMin);
                    lineNo = startMin;
                }
                //Adjust back linenr of line type 16
                if (invoiceLine.getInvoiceLineType().getID() == 16L && invoiceLine.getLineNumber() < startSpecial) {
                    invoiceLine.setLineNumber(startSpecial);
                    lineNo = startSpecial;
                }

                //Missing price logging
                if (invoiceLine.getPrice() == -999.0) {
                    // A -999.0 price is logged and counted on the parent generator; when all
                    // services are invoiced directly the whole invoice fails with
                    // InvoiceGenerationException before anything is stored.
                    custInvGen.getParentInvoiceGenerator().logMissingPrices.writeLogMissingPrices(invoiceHeader, invoiceLine);
                    custInvGen.getParentInvoiceGenerator().incrementNoOfMissingPrices();
                    if (custInvGen.getInvoiceEntities().isDirectInvoiceAllServices()) {
                        throw new InvoiceGenerationException("Invoice can not be generated: Missing price");
                    }
                }

                //Removes the linecomment from the line.
                if (invoiceLine.getInvoiceLineType().getID() != 9L
                        && invoiceLine.getInvoiceLineSubType() != 41L
                        && (invoiceLine.getInvoiceLineType().getID() != 16L || invoiceLine.getInvoiceLineSubType() != 2L)
                        && invoiceLine.getInvoiceLineType().getID() != 32L
                        && invoiceLine.getInvoiceLineSubType() != 1L
                        && invoiceLine.getInvoiceLineType().getID() != 2L
                        && invoiceLine.getInvoiceLineType().getID() != 1L) {
                    // Reached for every line except types 9, 32, 2 and 1, subtypes 41 and 1, and
                    // type 16 with subtype 2; those keep their remark.
                    invoiceLine.setRemark(null);
                }
            }

            // Totals are summed in credit-invoice runs too: gross over extended lines, net over
            // extended lines other than type 18, and underuse, with underuse method 2, over type 1
            // subtype 6 lines.
            if (invoiceLine.isExtend()) {
                amount += invoiceLine.getAmount();
            }

            //calculate amount without taxlines
            if ((invoiceLine.getInvoiceLineType().getID() != 18L && (invoiceLine.getInvoiceLineType().getID() != 9 || invoiceLine.isExtend()) && invoiceLine.isExtend())) {
                amountWithoutTax += invoiceLine.getAmount();
            }
            //Calculate underuse amount
            if (hasUnderUseModule() && getUnderUseMethod() == 2) {
                if (invoiceLine.getInvoiceLineType().getID() == 1L && invoiceLine.getInvoiceLineSubType() == 6L) {
                    amountUnderuse += invoiceLine.getAmount();
                }
            }
        }
        // Each total is rounded once to the currency's invoice decimals after summing; amounts of
        // single lines are not rounded on this path.
        amount = ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        amountWithoutTax = ABSNumberUtils.round(amountWithoutTax, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        amountUnderuse = ABSNumberUtils.round(amountUnderuse, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

        invoiceHeader.setPreBilledAmount(amount);
        invoiceHeader.setPayThisAmount(amount);
        invoiceHeader.setUnderUseAmount(amountUnderuse);
        //Set credit limit amount, not for consolidated invoices or without billing info
        if (invoiceHeader.getDebtor().getCustomerBillingInfo() != null && !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()) {
            // For a debtor with country code "BE" the credit limit amount is based on the net
            // total, otherwise on the pre-billed total. Example: net 1000.00, 2 percent and 2
            // decimals give 20.00, and creditSqueezeType 2 turns it into -20.00. Consolidated
            // invoices and debtors without billing info keep the header's existing credit limit
            // amount.
            if (invoiceHeader.getDebtor().getCountry() != null && "BE".equals(invoiceHeader.getDebtor().getCountry().getCode())) {
                invoiceHeader.setCreditLimitAmount(ABSNumberUtils.round((amountWithoutTax * invoiceHeader.getCreditLimitPerc()) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            } else {
                invoiceHeader.setCreditLimitAmount(ABSNumberUtils.round((invoiceHeader.getPreBilledAmount() * invoiceHeader.getCreditLimitPerc()) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
            //credit squeeze type 2 negates the credit limit amount
            if (creditSqueezeType == 2) {
                invoiceHeader.setCreditLimitAmount(-invoiceHeader.getCreditLimitAmount());
            }
        }
        // Cash collected is 0 on this path, unlike the US path, where payment method 1 sets it to
        // the total.
        invoiceHeader.setCashCollected(0.0);
        invoiceHeader.setTotalAmountExclVAT(amountWithoutTax);
        // Rounding applies only with a positive method and billing info present; consolidated
        // invoices are rounded only with method 3.
        if (roundTotalAmntInvoice > 0 && invoiceHeader.getDebtor().getCustomerBillingInfo() != null && (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() || roundTotalAmntInvoice == 3)) {//RoundingMethod "3" is also applied to consolidated invoices
            invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
        }

        // withExtraInfoSet tells the store call whether the header has a client part; it is used
        // only in update runs.
        boolean withExtraInfoSet = false;
        if (invoiceHeader.getInvoiceHeaderClient() != null) {
            //this IH is for a client
            withExtraInfoSet = true;
        }
        // Nothing is written for a simulation job unless the STORETESTINVINVOICEJOB setting is on
        // or the run converts from in-advance to in-arrear; without global parameters the invoice
        // is written. When nothing is written, the header comes back with its totals but an
        // unchanged ID.
        if (custInvGen.getGlobalParam() == null || !custInvGen.getGlobalParam().isSimulationJob()|| (custInvGen.getSettingOrModule().getBooleanSystemSetting("STORETESTINVINVOICEJOB")) || custInvGen.getInvoiceEntities().isFromInAdvToInArrear()) {
        // Update runs store the existing header; new headers are created with a flag set for
        // invoice type 8 and receive the returned ID, which the lines and currency records below
        // refer to.
        if (invoiceEntities.isUpdate()) {
            pdInvoiceHeader.store(invoiceHeader, withExtraInfoSet);
        } else {
            newIHcreatedID = pdInvoiceHeader.create(invoiceHeader.getInvoiceType() == 8, invoiceHeader);
            invoiceHeader.setID(newIHcreatedID);
        }

            // Credit-invoice runs stop after the header, so their lines, currency records and
            // cost-center data are not written here.
            if(invoiceEntities.isUsedForCreditInv())
                return invoiceHeader;

        custInvGen.write_debugMessage(1, "createInvoice=" + invoiceHeader.getID());
        Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
        List invoiceLinesExcessAmount = null;
        while (itInvLines.hasNext()) {
            InvoiceLine invLine = (InvoiceLine) itInvLines.next();
            invLine.setInvoiceHeader(invoiceHeader);
            // For invoice type 7 the adjustments list is taken from each line in turn and written
            // against that line's new ID after it is created.
            if (invoiceHeader.getInvoiceType() == 7) {
                invoiceLinesExcessAmount = invLine.getAllAdjustments();
            }
            // During an update run only lines of type 17 and, if tax lines are created, of type 18 are created again.
            if (!invoiceEntities.isUpdate() || invoiceEntities.isUpdate()
                    && invLine.getInvoiceLineType().getID() == 17L
                    || invoiceEntities.isUpdate()
                    && invoiceEntities.isCreateTaxInvoiceLines()
                    && invLine.getInvoiceLineType().getID() == 18L
                    ) {
                // && binds before ||, so the test reads: not an update, or an update with a type
                // 17 line, or an update with tax-line creation and a type 18 line.
                pdInvoiceLine.create(invLine);
                if (invoiceHeader.getInvoiceType() == 7 && invoiceLinesExcessAmount != null) {
                    if (!invoiceLinesExcessAmount.isEmpty())
                        pdInvoiceLine.updateInvoiceLineExcessAmount(invoiceLinesExcessAmount, invLine.getID());
                }

                // Detail records need the ID the line received from create, so they are written
                // after it; null or empty lists are skipped.
                if (invLine.getAllCostCenterInvoiceLines() != null && invLine.getAllCostCenterInvoiceLines().size() >= 1) {
                    pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(), invLine.getAllCostCenterInvoiceLines());
                }
                if (invLine.getAllCostCenterReportLines() != null && invLine.getAllCostCenterReportLines().size() >= 1) {
                    pdInvoiceLine.createCostCenterReport(invLine.getID(), invLine.getAllCostCenterReportLines());
                }
                if (invLine.getAllInvoiceLineAdditions() != null && invLine.getAllInvoiceLineAdditions().size() >= 1) {
                    pdInvoiceLine.createInvoiceLineAddition(invLine.getID(), invLine.getAllInvoiceLineAdditions());
                }
                if (invLine.getAllInvoiceLineDetails() != null && invLine.getAllInvoiceLineDetails().size() >= 1) {
                    pdInvoiceLine.createInvoiceLineDetail(invLine, invLine.getAllInvoiceLineDetails());
                }
                if (invLine.getAllCostReportExtraInfoLines() != null && invLine.getAllCostReportExtraInfoLines().size() >= 1) {
                    pdInvoiceLine.createCostReportExtraInfo(invLine.getID(), invLine.getAllCostReportExtraInfoLines());
                }
                if (invLine.getAllInvoiceLineClientRents() != null && invLine.getAllInvoiceLineClientRents().size() >= 1) {
                    pdInvoiceLine.createInvoiceLineClientRents(invLine.getID(), invLine.getAllInvoiceLineClientRents());
                }
                if (invLine.getAllInvoiceLineClients() != null && invLine.getAllInvoiceLineClients().size() >= 1) {
                    pdInvoiceLine.createInvoiceLineClients(invLine.getID(), invLine.getAllInvoiceLineClients());
                }
                if (invLine.getAllInvoiceLineActivities() != null && invLine.getAllInvoiceLineActivities().size() >= 1) {
                    pdInvoiceLine.createInvoiceLineActivitiesPerProcBU(invLine.getID(), invLine.getAllInvoiceLineActivities());
                }
            }
        }

        // Currency records are created for new headers and updated in update runs; they come after
        // the lines because line currency records are built from the line IDs.
        if (custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICECURRENCY)) {
                createOrUpdateInvoiceHeaderCurrencyWithLines(custInvGen, invoiceHeader, !invoiceEntities.isUpdate());
        }

        // Cost-center history is written only for new headers, skipping origin 9 and any record
        // with a null quantity, sample quantity, price, discount, rent stop or calculated price.
        // An existing record raises UniqueConstrainedException, which is caught so the remaining
        // records are still written.
        if(!invoiceEntities.isUpdate() && invoiceHeader.getAllCostCenterHistInvData()!=null){
            Iterator itCCHID = invoiceHeader.getAllCostCenterHistInvData().iterator();
            while(itCCHID.hasNext()){
                CostCenterHistInvData costCenterHistInvData = (CostCenterHistInvData)itCCHID.next();
                if(costCenterHistInvData.getOrigin() != 9 && costCenterHistInvData.getCc_actualquantity() != null && costCenterHistInvData.getCc_actualsampleqty() != null
                        && costCenterHistInvData.getCc_actualprice() != null && costCenterHistInvData.getCc_actualdiscount() != null && costCenterHistInvData.getCc_rentstop() != null
                        && costCenterHistInvData.getCc_calcprice() != null ) {
                    costCenterHistInvData.setInvoiceHeader(invoiceHeader);
                    try {
                        pdCostCenterHistInvData.create(costCenterHistInvData);
                    } catch (UniqueConstrainedException e) {
                        // the record already exists; it is not created twice
                    }
                }
            }
        }
        }
        return invoiceHeader;
    }

    /**
     * Creates or updates the invoice header currency records and the invoice line currency records
     * for the invoice currency, the customer's invoice currency and the plant currency.
     *
     * @param custInvGen
     * @param invoiceHeader
     * @param create - if false this is an update run
     * @throws ServerArchipelException
     */
    protected void createOrUpdateInvoiceHeaderCurrencyWithLines(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader, boolean create) throws ServerArchipelException {

        // The index in this list is the invoice currency type: 0 the header currency, 1 the
        // customer's invoice currency, 2 the plant currency. A null entry is skipped, and a
        // currency equal to the header currency keeps rate 1 and copies the header totals.
        ArrayList<Currency> currencies = new ArrayList<>();
        currencies.add(invoiceHeader.getCurrency());
        currencies.add(invoiceHeader.getCustomer().getInvoiceCurrency());
        currencies.add(invoiceHeader.getCustomer().getPlantCurrency());

        //Set the exchange rate date out of the env var that stands for the exchange rate date determination
        Date exchangeRateDate = custInvGen.getSettingOrModule().getIntSystemSetting("EXCHRATEDATEDETERMINATION") == 0 ? invoiceHeader.getInvoiceDate(): ABSDateUtils.getDatePlusDays(invoiceHeader.getInvoiceDate(), -1);

        // The rate date starts as the invoice date when EXCHRATEDATEDETERMINATION is 0, else the
        // day before. It is declared outside the loop, so a date returned by a rate lookup is also
        // the lookup date for the following currencies.
        for (int i = 0; i <= 2; i++) {
            Currency currency = currencies.get(i);
            if (currency != null) {
                double exchangeRate = 1;
                double amount = 0;
                double amountWithoutTax = 0;
                double amountUnderuse = 0;
                boolean sameCurrency = currency.equals(invoiceHeader.getCurrency());
                InvoiceHeaderCurrency ihc = new InvoiceHeaderCurrency(invoiceHeader.getID());
                ihc.setCurrency(currency);
                ihc.setInvoiceCurrencyType(i);
                if (!sameCurrency) {
                    // New records take the rate stored on the currency when
                    // EXCHANGERATEDETERMINATION is 0; otherwise the rate from the header currency
                    // to this currency on the rate date is looked up, and an empty result keeps
                    // rate 1. A found rate is written onto the Currency object because the line
                    // methods read currency.getExchangeRate().
                    if (create) {
                        //Retrieve the exchange rate depending on exchangerate determination setting
                        if (custInvGen.getSettingOrModule().getIntSystemSetting("EXCHANGERATEDETERMINATION") == 0) {
                            exchangeRate = currency.getExchangeRate();

                        } else {
                            ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(invoiceHeader.getCurrency().getID(), currency.getID(), exchangeRateDate);
                            if (!exchangeRateValues.isEmpty()) {
                                exchangeRate = (Double) exchangeRateValues.get(0);
                                currency.setExchangeRate(exchangeRate);
                                exchangeRateDate = (Date) exchangeRateValues.get(1);
                            }
                        }
                    } else {
                        // Update runs reuse the rate saved on the existing header currency record
                        // and copy it onto the Currency for the line methods.
                        pdInvoiceHeaderCurrency.load(ihc);
                        exchangeRate = ihc.getExchangeRate();
                        currency.setExchangeRate(exchangeRate);

                    }

                }


                Iterator itInvLines = invoiceHeader.getInvoiceLines().iterator();
                while (itInvLines.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine) itInvLines.next();
                    // Types 16 and 18 go through InvoiceLineVariousCurrency and must be
                    // InvoiceLineVarious objects or the cast fails; only their VAT amount counts,
                    // toward the net total only for type 16. Other lines add their converted
                    // amount to the gross when extended and to the net unless they are
                    // non-extended type 9 lines.
                    if (invLine.getInvoiceLineType().getID() != 18L && invLine.getInvoiceLineType().getID() != 16L) {
                        InvoiceLineCurrency ilc = createOrUpdateInvoiceLineCurrency(invLine, create, currency, i, sameCurrency);
                        if (invLine.isExtend()) {
                            amount += ilc.getAmount();
                        }
                        if (invLine.getInvoiceLineType().getID() != 9 || invLine.isExtend()) {
                            amountWithoutTax += ilc.getAmount();
                        }
                        //Calculate underuse amount
                        if (hasUnderUseModule() && getUnderUseMethod() == 2) {
                            if (invLine.getInvoiceLineType().getID() == 1L && invLine.getInvoiceLineSubType() == 6L) {
                                amountUnderuse += ilc.getAmount();
                            }
                        }
                    } else {
                        InvoiceLineVariousCurrency ilvc = createOrUpdateInvoiceLineVariousCurrency((InvoiceLineVarious) invLine, create, currency, i, sameCurrency);
                        if (invLine.isExtend()) {
                            amount += ilvc.getVatAmount();
                            if (invLine.getInvoiceLineType().getID() == 16L) {
                                amountWithoutTax += ilvc.getVatAmount();
                            }
                        }
                    }
                }

                // Invoice header that is its own parent
                if (invoiceHeader.getParentInvoiceHeaderID() == invoiceHeader.getID()) {
                    // For a header whose parent ID equals its own ID, the net total is replaced by
                    // the header's net total times the rate and added to the gross.
                    amountWithoutTax = invoiceHeader.getTotalAmountExclVAT() * exchangeRate;
                    amount += amountWithoutTax;
                }

                amountWithoutTax = ABSNumberUtils.round(amountWithoutTax, currency.getInvoiceAmountDecimals());
                amount = ABSNumberUtils.round(amount, currency.getInvoiceAmountDecimals());
                amountUnderuse = ABSNumberUtils.round(amountUnderuse, currency.getInvoiceAmountDecimals());
                // Same-currency records copy the header's totals as they stand; other currencies
                // take the converted sums rounded to their own invoice decimals.
                ihc.setPreBillAmount(sameCurrency ? invoiceHeader.getPreBilledAmount() : amount);
                ihc.setPayThisAmount(sameCurrency ? invoiceHeader.getPayThisAmount() : amount);
                ihc.setTotalAmountExclVAT(sameCurrency ? invoiceHeader.getTotalAmountExclVAT() : amountWithoutTax);
                ihc.setUnderUseAmount(sameCurrency ? invoiceHeader.getUnderUseAmount() : amountUnderuse);


                createOrUpdateInvoiceHeaderCurrency(custInvGen, invoiceHeader, create, i, (currency.equals(invoiceHeader.getCurrency())), exchangeRateDate, exchangeRate, ihc);
            }
        }
    }


    /**
     * Creates or stores the invoice header currency record.
     *
     * @param custInvGen (instance of AbstractCustomerInvoiceGenerator)
     * @param ih
     * @param create     - if false this is an update run
     * @param exchangeRateDate
     * @param exchangeRate
     * @param sameCurrency
     * @param invoiceCurrencyType
     * @param ihc
     * @throws ServerArchipelException
     */
    protected void createOrUpdateInvoiceHeaderCurrency(AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader ih, boolean create, int invoiceCurrencyType, boolean sameCurrency, Date exchangeRateDate, double exchangeRate, InvoiceHeaderCurrency ihc) throws ServerArchipelException {

        // For the header's own currency the rate date is recomputed from the invoice date with the
        // same setting; other currencies keep the date passed in.
        boolean exchangeRateDateDetermination = custInvGen.getSettingOrModule().getIntSystemSetting("EXCHRATEDATEDETERMINATION") == 0;
        //For the same currency the exchange rate date is the invoice date or the day before, depending on the setting
        ihc.setExchangeRateDate(sameCurrency ? exchangeRateDateDetermination ? ih.getInvoiceDate() : ABSDateUtils.getDatePlusDays(ih.getInvoiceDate(), -1) : exchangeRateDate);
        // Currency type 1 is always rounded with its own rounding method and type 2 only when it
        // differs from the header currency; every other case copies the header's rounding amount.
        ihc.setExchangeRate(exchangeRate);

        // Round the amounts for currency type 1 and for a different currency of type 2, else use the rounding amount of the invoice header
        if (invoiceCurrencyType == 1 || (invoiceCurrencyType == 2 && !sameCurrency)) {
            ihc.roundEUAmounts(ihc.getCurrency().getRoundingMethod());
        } else {
            ihc.setRoundingAmount(ih.getRoundingAmount());
        }
        // create decides between inserting a new record and storing over the existing one.
        if (create) {
            pdInvoiceHeaderCurrency.create(ihc);
        } else {
            pdInvoiceHeaderCurrency.store(ihc);
        }
    }

    /**
     * Converts a line of type 16 or 18 into the target currency. Type 18 records are created even
     * in update runs, matching the re-creation of type 18 lines then; other records in an update
     * are only computed for the totals and not stored.
     */
    protected InvoiceLineVariousCurrency createOrUpdateInvoiceLineVariousCurrency(InvoiceLineVarious invLine, boolean create, Currency currency, int invoiceCurrencyType, boolean sameCurrency) throws ServerArchipelException {
        double exchangeRate = currency.getExchangeRate();
        InvoiceLineVariousCurrency ilvc = new InvoiceLineVariousCurrency(invLine.getID());
        ilvc.setCurrency(currency);
        ilvc.setInvoiceCurrencyType(invoiceCurrencyType);

        if (!create && invLine.getInvoiceLineType().getID() == 18L) {
            create = true;
        }
        // A -999.0 price is not converted, so the record's price is left unset.
        if (invLine.getInvoiceLineType().getID() == 16L && invLine.getPrice() != -999.0) {
            ilvc.setPrice(invLine.getPrice() * (sameCurrency ? 1 : exchangeRate));
        }
        ilvc.setOverAmount(invLine.getOverAmount() * (sameCurrency ? 1 : exchangeRate));
        ilvc.setVatAmount(invLine.getAmount() * (sameCurrency ? 1 : exchangeRate));
        // For another currency the over and VAT amounts are rounded to invoice decimals. For type
        // 16 with a price, the price is rounded to the currency's price decimals and, when
        // quantity and price are non-zero, the VAT amount is recomputed from it. Example: price
        // 10, rate 1.1 and quantity 3 give price 11.00 and VAT amount 33.00 with 2 decimals.
        if (!sameCurrency) {
            ilvc.setOverAmount(ABSNumberUtils.round(ilvc.getOverAmount(), currency.getInvoiceAmountDecimals()));
            ilvc.setVatAmount(ABSNumberUtils.round(ilvc.getVatAmount(), currency.getInvoiceAmountDecimals()));

            if (invLine.getInvoiceLineType().getID() == 16L && invLine.getPrice() != -999.0) {
                ilvc.setPrice(ABSNumberUtils.round(ilvc.getPrice(), currency.getDecimals()));
                if (invLine.getBilledQty() != .0 && invLine.getPrice() != .0) {
                    ilvc.setVatAmount(ABSNumberUtils.round(ilvc.getPrice() * invLine.getBilledQty(), currency.getInvoiceAmountDecimals()));
                }
            }
        }
        if (create) {
            pdInvoiceLineVariousCurrency.create(ilvc);
        }
        return ilvc;
    }

    //Creates the invoice line currency record; for another currency price and amount are converted with its exchange rate
    protected InvoiceLineCurrency createOrUpdateInvoiceLineCurrency(InvoiceLine invLine, boolean create, Currency
            currency, int invoiceCurrencyType, boolean sameCurrency) throws ServerArchipelException {
        // The rate is read from the Currency object, which
        // createOrUpdateInvoiceHeaderCurrencyWithLines prepares before calling; type 17 records
        // are created even in update runs, matching the re-creation of type 17 lines then.
        double exchangeRate = currency.getExchangeRate();
        InvoiceLineCurrency ilc = new InvoiceLineCurrency(invLine.getID());
        ilc.setCurrency(currency);
        ilc.setInvoiceCurrencyType(invoiceCurrencyType);

        if (!create && invLine.getInvoiceLineType().getID() == 17L) {
            create = true;
        }
        // The repair price per minute is converted without rounding.
        ilc.setRepairPricePerMinute(invLine.getRepairPricePerMinute() * (sameCurrency ? 1 : exchangeRate));
        if (sameCurrency) {
            if (invLine.getPrice() != -999.0)
                ilc.setPrice(invLine.getPrice());
            ilc.setAmount(invLine.getAmount());
        } else {
            if (invLine.getPrice() != -999.0) {
                ilc.setPrice(ABSNumberUtils.round((invLine.getPrice() * exchangeRate), currency.getDecimals()));
            }
            int priceFactor = 1;
            if (invLine instanceof InvoiceLineProduct) {
                priceFactor = ((InvoiceLineProduct) invLine).getPriceFactor();
            }

            // With non-zero quantity and price the amount is rebuilt from the rounded converted
            // price, divided by the price factor of product lines, times the quantity and less the
            // discount percentage; otherwise the line amount is converted and rounded. Example:
            // price 12.50, rate 0.9, factor 1, quantity 4 and discount 0 give price 11.25 and
            // amount 45.00.
            if (invLine.getBilledQty() != .0 && invLine.getPrice() != .0) {
                // the amount is calculated from the converted price, the billed quantity and the discount
                ilc.setAmount(ABSNumberUtils.round(((ilc.getPrice() / priceFactor) * invLine.getBilledQty() * ((100 - invLine.getDiscountPercentage()) / 100)), currency.getInvoiceAmountDecimals()));
            } else ilc.setAmount(ABSNumberUtils.round(invLine.getAmount() * exchangeRate, currency.getInvoiceAmountDecimals()));
        }
        if (create) {
            pdInvoiceLineCurrency.create(ilc);
        }
        return ilc;
    }

    /**
     * Stores the credit invoice header and sets the new ID on it
     * @param invoiceHeader the credit invoice header object.
     * @return invoiceHeader, or null if it has no lines
     */
    public InvoiceHeader createCreditInvoiceHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // Stores only the header of a credit invoice; its lines are neither renumbered nor created
        // here, and an empty line list returns null.
        if (invoiceHeader.getInvoiceLines().isEmpty())
            return null;
        // The customer currency's rounding method is taken when isModuleInvoiceCurrency holds, and
        // it stays set for later headers handled by this object.
        if (isModuleInvoiceCurrency()) {
            roundTotalAmntInvoice = invoiceHeader.getCustomer().getCurrency().getRoundingMethod();
        }

        long newIHcreatedID = -1;
        double amount = 0.0;
        double amountWithoutTax = 0.0;
        double amountUnderuse = 0.0;
        Iterator it = invoiceHeader.getInvoiceLines().iterator();
        // Totals, credit limit amount, cash collected and rounding follow the same rules as in
        // createInvoiceHeaderAndLinesEU.
        while (it.hasNext()) {
            InvoiceLine invoiceLine = (InvoiceLine) it.next();
            if (invoiceLine.isExtend()) {
                amount += invoiceLine.getAmount();
            }

            //calculate amount without taxlines
            if ((invoiceLine.getInvoiceLineType().getID() != 18L && (invoiceLine.getInvoiceLineType().getID() != 9 || invoiceLine.isExtend()) && invoiceLine.isExtend())) {
                amountWithoutTax += invoiceLine.getAmount();
            }
            //Calculate underuse amount
            if (hasUnderUseModule() && getUnderUseMethod() == 2) {
                if (invoiceLine.getInvoiceLineType().getID() == 1L && invoiceLine.getInvoiceLineSubType() == 6L) {
                    amountUnderuse += invoiceLine.getAmount();
                }
            }
        }
        amount = ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        amountWithoutTax = ABSNumberUtils.round(amountWithoutTax, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        amountUnderuse = ABSNumberUtils.round(amountUnderuse, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

        invoiceHeader.setPreBilledAmount(amount);
        invoiceHeader.setPayThisAmount(amount);
        invoiceHeader.setUnderUseAmount(amountUnderuse);
        //Set credit limit amount, not for consolidated invoices or without billing info
        if (invoiceHeader.getDebtor().getCustomerBillingInfo() != null && !invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()) {
            if (invoiceHeader.getDebtor().getCountry() != null && "BE".equals(invoiceHeader.getDebtor().getCountry().getCode())) {
                invoiceHeader.setCreditLimitAmount(ABSNumberUtils.round((amountWithoutTax * invoiceHeader.getCreditLimitPerc()) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            } else {
                invoiceHeader.setCreditLimitAmount(ABSNumberUtils.round((invoiceHeader.getPreBilledAmount() * invoiceHeader.getCreditLimitPerc()) / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
            //credit squeeze type 2 negates the credit limit amount
            if (creditSqueezeType == 2) {
                invoiceHeader.setCreditLimitAmount(-invoiceHeader.getCreditLimitAmount());
            }
        }
        invoiceHeader.setCashCollected(0.0);
        invoiceHeader.setTotalAmountExclVAT(amountWithoutTax);
        if (roundTotalAmntInvoice > 0 && invoiceHeader.getDebtor().getCustomerBillingInfo() != null && (!invoiceHeader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() || roundTotalAmntInvoice == 3)) {//RoundingMethod "3" is also applied to consolidated invoices
            invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
        }

        // The header is always created, never stored over an existing one, with a flag set for
        // invoice type 8, and it receives the new ID.
        newIHcreatedID = pdInvoiceHeader.create(invoiceHeader.getInvoiceType() == 8, invoiceHeader);
        invoiceHeader.setID(newIHcreatedID);

        return invoiceHeader;
    }
}
