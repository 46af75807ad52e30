/*
 * Groups billing operations in one Spring service. It loads invoice headers and lines with their
 * customer, client, tax and purchase order data, and ages open AR amounts into buckets. It applies
 * cash with write-offs, discounts and overpayments, cancels and credits invoices, merges soil
 * counts, and cancels or undoes moved stops. It also builds loss charge monitor rows, computes
 * credit card charge dates and generates weekly route controls. Persistence goes through the pd
 * data access fields, and other services are fetched per call through Main.getBean. Many methods
 * hand failures to ExceptionHandlerServer and then return null, false or an empty result.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.billing.IPDARBalance;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDClientInvoiceHeader;
import obvatia.dal.billing.IPDCreditCardChargeSchedule;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineExtraInfo;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.PDCashInSummary;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDCreditCardFixedPayDates;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSServerUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.ABSNumberUtils;
import java.sql.Timestamp;
import java.util.List;
import obvatia.bl.HelperService;
import obvatia.bl.garment.ReasonCode;
import java.sql.SQLException;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.mail.MailSender;
import obvatia.util.ABSResourceBundle;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.Session;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.dto.billing.DTOLossChargesMonitor;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.customer.PDResponseCodeTranslation;
import obvatia.dto.billing.DTOCashInSummary;
import obvatia.dto.webx.WorkOrderLineRouteCheckInDTO;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSMobileUtils;
import java.time.DayOfWeek;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjuster;
import java.time.temporal.TemporalAdjusters;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spring bean built on GenericService. getSession, getResourceBundle, logger, contractService,
 * garmentService, customerService and genericLoadInfo are not declared in this class, so they come
 * from the superclass side. The fields hold only data access objects and a constant, so every
 * method works from its arguments, the session and the database.
 */
@Service
public class BillingService extends GenericService {
    /**
     * Data access objects for each table the methods touch. The methods call them without null
     * checks, so each must be set before any method runs. Most methods only load, store or query
     * through them and add ordering, defaulting or grouping rules around those calls.
     */
    private IPDStates pdStates;
    private IPDCityCounty pdCityCounty;
    private IPDTaxGroup pdTaxGroup;
    private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    private IPDCustomerBillingComment pdCustomerBillingComment;
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDRouteControl pdRouteControl;
    private IPDRouteStop pdRouteStop;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDARTransaction pdARTransaction;
    private IPDCustomer pdCustomer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDStatementLine pdStatementLine;
    private IPDSoilTicket pdSoilTicket;
    private IPDSoilTicketLine pdSoilTicketLine;
    private IPDSoilCount pdSoilCount;
    private IPDSoilCountLine pdSoilCountLine;
    private IPDLanguage pdLanguage;
    private IPDCountry pdCountry;
    private IPDClient pdClient;
    private IPDClientBillingInfo pdClientBillingInfo;
    private IPDClientInvoiceCategory pdClientInvoiceCategory;
    private IPDInvoiceAppendix pdInvoiceAppendix;
    private IPDBankInstitution pdBankInstitution;
    private IPDStop pdStop;
    private IPDUnrelatedLoan pdUnrelatedLoan;
    private IPDPaymentTerms pdPaymentTerms;
    private IPDPlant pdPlant;
    private IPDStraightEvenReturn pdStraightEvenReturn;
    private IPDPackingNote pdPackingNote;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDUniqueItemRoute pdUniqueItemRoute;
    private IPDProduct pdProduct;
    private IPDContact pdContact;
    private IPDCustomerBillingInfo pdCustomerBillingInfo;
    private IPDBatchJobContent pdBatchJobContent;
    private IPDBatchJob pdBatchJob;
    private IPDWorkOrder pdWorkOrder;
    private IPDTruck pdTruck;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDCashApplication pdCashApplication;
    private IPDBagTag pdBagTag;
    private IPDWearerInventory pdWearerInventory;
    private IPDDeliveryVariations pdDeliveryVariations;
    private IPDClientDeliveryNote pdClientDeliveryNote;
    private IPDCreditCardTransaction pdCreditCardTransaction;
    private IPDCurrency pdCurrency;
    private IPDClientInvoiceHeader pdClientInvoiceHeader;
    private IPDContractPurchaseOrder pdContractPurchaseOrder;
    private IPDContract pdContract;
    private IPDCreditCardChargeSchedule pdCreditCardChargeSchedule;
    private IPDCreditCardFixedPayDates pdCreditCardFixedPayDates;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDDeliveryHistory pdDeliveryHistory;
    private PDCashInSummary pdCashInSummary;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
    private IPDARBalance pdArBalance;
    /**
     * Timestamp layout used for log names: four-digit year, month and day, an underscore, the
     * hour, a literal h and the minutes.
     */
    private static final String DATE_TIME_FORMATTER_PATTERN = "yyyyMMdd'_'HH'h'mm";

    /**
     * Builds a fully loaded invoice header for display or editing. It loads the header, then its
     * customer, debtor, payment terms, special charges, invoice comment and tax authorities, then
     * the client block and the purchase order data. Any exception goes to
     * ExceptionHandlerServer.handle, and if that returns, the caller gets null instead of a
     * partial header.
     */
    public PersistentObject getInvoiceHeader(long id) throws ServerArchipelException {
        try {
            InvoiceHeader invoiceHeader = new InvoiceHeader(id);
            // refresh the customer and client billing info from the database
            // before loading the invoice header
            InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
            // The same helper instance is used again for refreshTaxableCountry at the end of this
            // method, after the header is loaded.
            invoiceManualMaintenance.refreshDBInfoForManualIH();
            // Loads the header row into the object created with the ID. Everything below reads the
            // customer, debtor and client references that this load fills in.
            pdInvoiceHeader.load(invoiceHeader);

            // Customer details are loaded before any of the checks below, because the debtor,
            // state and tax authority references tested next are read from the customer object.
            pdCustomer.loadCustomerInfoForInvoice(invoiceHeader.getCustomer());
            // Payment terms are loaded only when the debtor and its billing info both exist.
            // Otherwise the terms stay as the header load left them.
            if (invoiceHeader.getCustomer().getDebtor() != null
                    && invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
                pdPaymentTerms.loadInfo(invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo()
                        .getPaymentTerms());
            }
            // The debtor is loaded through the header's own debtor field, separately from the
            // customer's debtor reference used just above.
            pdCustomer.loadDebtorInfoForInvoice(invoiceHeader.getDebtor());
            // Replaces the customer's special charges with a fresh list for this customer. The
            // five boolean flags are passed through to the data access call as they are.
            invoiceHeader.getCustomer().setAllSpecialCharges(
                    pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), false, false, false, true,
                            false));
            invoiceHeader.getCustomer().setInvoiceComment(
                    pdCustomerBillingComment.loadInvoiceComment(invoiceHeader.getCustomer().getID()));
            // Each tax place is loaded only when the customer references one, so a customer
            // without a state, city or county authority keeps null there.
            if (invoiceHeader.getCustomer().getStates() != null) {
                pdStates.load(invoiceHeader.getCustomer().getStates());
            }
            if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
                pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
            }
            if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
                pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
            }

            // Client data is resolved only for headers that carry a client block. For other
            // headers the residential settings are not loaded either.
            if (invoiceHeader.getInvoiceHeaderClient() != null) {
                pdCustomer.loadCustomerResidentialSettings(invoiceHeader.getCustomer());

                Client clientFromIH = invoiceHeader.getInvoiceHeaderClient().getClient();
                Client client;
                try {
                    // Reloads the client by ID, so its billing info and invoice category reflect
                    // the current database rather than what was stored with the header.
                    client = pdClient.getClientByID(clientFromIH.getID());
                    client.setBillingInfo(new ClientBillingInfo(client.getID()));
                    pdClientBillingInfo.loadInfo(client.getBillingInfo());
                } catch (NoDataFoundException e) {
                    // A deleted client does not fail the load. A placeholder with the same ID and
                    // empty billing info is used instead. The localized clientDeleted message,
                    // filled with the client name from the header, is attached to the header as
                    // its exception, not thrown.
                    client = new Client(clientFromIH.getID());
                    client.setBillingInfo(new ClientBillingInfo(client.getID()));
                    invoiceHeader.setException(new ClientNotFoundException(MessageFormat.format(getResourceBundle()
                            .getString("clientDeleted"), clientFromIH.getName())));
                }

                // Name and client number are taken from the header's client in both branches,
                // overwriting what the reload returned.
                client.setName(clientFromIH.getName());
                client.setClientNumber(clientFromIH.getClientNumber());
                // The invoice category is loaded only when the client's billing info points to
                // one.
                if (client.getBillingInfo().getInvoiceCategory() != null) {
                    pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());
                }

                // keep the invoice date on the loaded client
                client.setInvDate(invoiceHeader.getInvoiceDate());

                // The rebuilt client replaces the one on the header's client block, so callers see
                // the reloaded or placeholder object.
                invoiceHeader.getInvoiceHeaderClient().setClient(client);
            }

            // Purchase order data is attached only when the contract purchase order module is
            // licensed.
            if (AppServer.getInstance().hasModule(ABSModules.CONTRACTPO)) {
                // Set the dummy PO and the contract PO list
                setDummyPOAndContractPOList(invoiceHeader);
            }

            // Refreshes the taxable country for this customer on the helper instance that was
            // refreshed at the start.
            invoiceManualMaintenance.refreshTaxableCountry(invoiceHeader.getCustomer().getID());
            return invoiceHeader;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }
    
    /**
     * Stores the customer's contract purchase order type on the header's customer. Only for types
     * 0 and 3 does it attach the header's dummy purchase order and the customer's contract
     * purchase orders with their remaining values as of the invoice date. For any other type both
     * stay as they were.
     */
    public void setDummyPOAndContractPOList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        int contractPOType = pdContract.getPurchaseOrderTypeForCustomer(invoiceHeader.getCustomer().getID());
        invoiceHeader.getCustomer().setContractPurchaseOrderType(contractPOType);
        if (contractPOType == 0
                || contractPOType == 3) {
            invoiceHeader.setDummyPurchaseOrder(pdContractPurchaseOrder
                    .getPurchaseOrderForInvoice(invoiceHeader.getID()));
            invoiceHeader.setContractPOList(pdContractPurchaseOrder.getListDtoContractPOWithRemainedValues(
                    invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate()));
        }
    }

    /**
     * Loads the export information for the given InvoiceHeader object
     * 
     * @param obj
     *            The InvoiceHeader object
     * @return The InvoiceHeader object with the export data
     * @throws ServerArchipelException
     */
    public PersistentObject getInvoiceInfoForExport(PersistentObject obj) throws ServerArchipelException {
        // Plain delegation. The data access object fills the export fields on the given object.
        return pdInvoiceHeader.getInvoiceInfoForExport(obj);
    }

    /**
     * Check to see if there are garments that are not charged in the appendix
     * for the invoice
     */
    public boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException {
        return pdInvoiceAppendix.checkAppendixGarmentCharges(invHeaderID);
    }

    /**
     * Check to see if there are garments that are not charged in the appendix
     * (with language set) for the invoice
     */
    public ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException {
        // Plain delegation for the language-aware check. The list comes back from the data access
        // call as it is.
        return pdInvoiceAppendix.checkAppendixGarmentCharges(invHeaderID, languageCode);
    }

    /**
     * Method used by the Financial Aging Report.
     * 
     * @param sc
     * @return ARAgingControlDTO object that contains the financial aging info
     * @throws ServerArchipelException
     */
    public ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException {
        // Local for the query result. The three report conditions handled below are removed from
        // the criteria before the query runs, so the AR query only receives real filters.
        ArrayList data = null;
        Date refferenceDate = null;
        boolean lowerDateOnly = false;
        try {

            // The delinquency letter date must be a Long in milliseconds. A value of any other
            // type raises ClassCastException, which is not caught here because only
            // ServerArchipelException is.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
            if (co != null) {
                // use refferenceDate in order to store report from date
                // if not set, current date is used
                refferenceDate = ABSDateUtils.fromLongToDate((Long) co.value);
                sc.removeCondition(co);
            }

            // from_date is read after the letter date, so when both are present from_date wins.
            // Its value must be a LocalDate.
            co = sc.getConditionForField("from_date");
            if (co != null) {
                refferenceDate = Date.valueOf((LocalDate) co.value);
                sc.removeCondition(co);
            }

            // lowerDateOnly must be a Boolean. It only affects the linear aging method, where it
            // drops future-dated transactions.
            co = sc.getConditionForField("lowerDateOnly");
            if (co != null) {
                lowerDateOnly = (Boolean) co.value;
                sc.removeCondition(co);
            }

            // A null result (an error handled inside getARTransForAragingControl) and an empty
            // result both lead to a newly constructed DTO below.
            data = getARTransForAragingControl(sc);

            if (data == null || data.isEmpty()) {
                return new ARAgingControlDTO();
            }

            // A null reference date makes populateAgeAmounts measure age from the current time.
            return populateAgeAmounts(data, refferenceDate, lowerDateOnly);

        } catch (ServerArchipelException e) {
            // If the handler returns, the caller gets null here, unlike the fresh DTO returned
            // when no transactions match.
            ExceptionHandlerServer.handle(e);
            return null;
        }

    }

    /**
     * Reads precomputed aging buckets for one customer from an external AR balance source instead
     * of aging transactions here. Failures are only logged, and null is returned in that case.
     */
    public ARAgingControlDTO getFinancialAggingInformationForExternalARTable(long customerId) {
        ARAgingControlDTO arbalance = null;
        try {
            arbalance = pdArBalance.getARAgingBalanceFromExternalSource(customerId);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting ARAging Data for customerID " + customerId);
        }
        return arbalance;

    }

    /**
     * Sorts open AR amounts into current, 30, 60, 90 and 120 buckets according to system setting
     * ARAGINGMETHOD. Method 1 ages by days since the transaction date, method 2 by calendar month
     * boundaries, and any other value by days past the due date. Debits fill the buckets, while
     * credits add their open amount to the unapplied total. For the AMM company the earliest due
     * date is also returned. A null or empty list yields a newly constructed DTO.
     */
    public ARAgingControlDTO populateAgeAmounts(ArrayList data, Date refferenceDate, boolean lowerDateOnly)
            throws ServerArchipelException {
        if (data != null && !data.isEmpty()) {
            // The reference date is the day aging is measured from. With none, the current moment
            // is used, which carries the time of day into the linear day count.
            Date currentDate = refferenceDate == null ? new Date(System.currentTimeMillis()) : refferenceDate;
            // Tracks the earliest due date seen. It is filled only for the AMM company and only
            // under the due date method.
            Date dueDateMin = null;
            boolean isAMM = isAMM();
            ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();
            Date startDate = null;
            Date startDate30 = null;
            Date startDate60 = null;
            Date startDate90 = null;
            // Month and year feed only the month-based boundaries computed below.
            int currentMonth = ABSDateUtils.getMonthNumber(currentDate);
            int currentYear = ABSDateUtils.getYearNumber(currentDate);
            int settingAragingMethod = getARAggingMethod();
            // 1 = linear, 2 = month based, otherwise based on the due date
            if (settingAragingMethod == 2) {
                startDate = getStartDate(1, currentMonth, currentYear);
                startDate30 = getStartDate(2, currentMonth, currentYear);
                startDate60 = getStartDate(3, currentMonth, currentYear);
                startDate90 = getStartDate(4, currentMonth, currentYear);
            }
            Iterator it = data.iterator();
            while (it.hasNext()) {
                ARTransaction at = (ARTransaction) it.next();
                // The open amount is the booked amount minus everything already applied. For
                // example, an amount of 100 with 40 applied contributes 60.
                double amount = at.getAmount() - at.getTotalAppliedAmount();
                // A false continueLoop keeps a transaction out of the unapplied total below. It is
                // set for future dates under lowerDateOnly and for rows without a due date.
                boolean continueLoop = true;
                if (settingAragingMethod == 1) {
                    long age;
                    if (currentDate == null || at.getArtransactionDate() == null) {
                        age = 0;
                    } else {
                        // Whole days come from integer division of the millisecond difference,
                        // which truncates toward zero. A difference of 36 hours gives 1, and a
                        // date 12 hours in the future gives 0, so only dates at least a full day
                        // ahead get a negative age.
                        age = (currentDate.getTime() - at.getArtransactionDate().getTime()) / 86400000;//1000*60*60*24 number of millis in a day
                    }
                    // A negative age means the transaction date lies after the reference date.
                    // With lowerDateOnly such rows are ignored entirely, debit or credit.
                    if (lowerDateOnly && age < 0) {//only amounts with date lower then current date
                        continueLoop = false;
                    } else {
                        setArAgingControlAmountsMethodLinear(age, amount, arAgingControlDTO, at);
                    }
                } else if (settingAragingMethod == 2) {
                    // Under the month method only debits are bucketed. Credits still reach the
                    // unapplied total below.
                    if ("D".equals(at.getDebitCredit())) {
                        setArAgingControlAmountsMethodMonthBased(amount, arAgingControlDTO, startDate, startDate30,
                                startDate60, startDate90, at);
                    }
                } else {

                    // Transactions without an invoice header are aged from their own date. Invoice
                    // transactions use the header's payment terms due date.
                    Date dueDate = null;
                    if (at.getInvoiceHeader() == null) {
                        dueDate = at.getArtransactionDate();
                    } else {
                        dueDate = at.getInvoiceHeader() != null ? at.getInvoiceHeader()
                                .getPaymentTermsDueDate() : null;
                    }

                    // Without a due date the row is skipped completely, including from the
                    // unapplied total when it is a credit.
                    if (dueDate == null) {
                        continueLoop = false;
                    } else {
                        // Any failure while tracking the earliest due date is swallowed, so it
                        // cannot stop the aging loop.
                        if (isAMM) {
                            try {
                                Date dueDateSql = new Date(dueDate.getTime());
                                dueDateMin = dueDateMin == null ? dueDateSql : ABSServerUtils.getMinDate(dueDateMin,
                                        dueDateSql);
                            } catch (Exception e) {
                            }
                        }
                        // days is whatever getNoDaysInBetween returns for the two dates.
                        // currentDayMinor is true when the reference date is on or before the due
                        // date, which sends the amount to the current bucket.
                        long days = ABSDateUtils.getNoDaysInBetween(currentDate, dueDate);
                        boolean currentDayMinor = ABSDateUtils.compareSQLDates(currentDate, dueDate) <= 0;

                        if ("D".equals(at.getDebitCredit())) {
                            setArAgingControlAmountsBasedOnCurrentDayMinor(amount, arAgingControlDTO, days,
                                    currentDayMinor);
                        }
                    }
                }

                // Credits never enter the buckets. Their open amount is summed separately as
                // unapplied, once the checks above let the row through.
                if (continueLoop && "C".equals(at.getDebitCredit())) {
                    arAgingControlDTO.setAmountUnapplied(arAgingControlDTO.getAmountUnapplied() + amount);
                }
            }
            // The earliest due date is published only for AMM. Other companies keep the DTO's
            // default.
            if (isAMM) {
                arAgingControlDTO.setDueDateMin(dueDateMin);
            }
            return arAgingControlDTO;

        } else {
            return new ARAgingControlDTO();
        }
    }

    /**
     * Due date method buckets. An amount not yet due goes to current. Otherwise, days up to 30 go
     * to the 30 bucket, 31 to 60 to the 60 bucket, 61 to 90 to the 90 bucket and anything beyond
     * to the 120 bucket. The conditions do not overlap, so each call adds the amount to exactly
     * one bucket; for example, 45 days past due lands in the 60 bucket.
     */
    private void setArAgingControlAmountsBasedOnCurrentDayMinor(double amount, ARAgingControlDTO arAgingControlDTO,
            long days, boolean currentDayMinor) {
        arAgingControlDTO.setAmountCurrent(arAgingControlDTO.getAmountCurrent() + (currentDayMinor ? amount : 0));
        arAgingControlDTO
                .setAmount30(arAgingControlDTO.getAmount30() + ((!currentDayMinor && days <= 30) ? amount : 0));
        arAgingControlDTO.setAmount60(arAgingControlDTO.getAmount60()
                + ((!currentDayMinor && days > 30 && days <= 60) ? amount : 0));
        arAgingControlDTO.setAmount90(arAgingControlDTO.getAmount90()
                + ((!currentDayMinor && days > 60 && days <= 90) ? amount : 0));
        arAgingControlDTO.setAmount120(arAgingControlDTO.getAmount120() + ((!currentDayMinor && days > 90) ? amount : 0));
    }

    /**
     * Adds the amount to the aging bucket that the transaction date falls in,
     * using the month based start dates
     */
    private void setArAgingControlAmountsMethodMonthBased(double amount, ARAgingControlDTO arAgingControlDTO,
            Date startDate, Date startDate30, Date startDate60, Date startDate90, ARTransaction at) {
        // Boundaries are tested from newest to oldest, and a transaction dated after startDate is
        // current. A date exactly on a boundary falls into the older bucket, because each test
        // uses a strict greater-than. Anything on or before startDate90 goes to the 120 bucket.
        if (ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate) > 0) {
            arAgingControlDTO.setAmountCurrent(arAgingControlDTO.getAmountCurrent() + amount);
        } else if (ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate30) > 0
                && ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate) <= 0) {
            arAgingControlDTO.setAmount30(arAgingControlDTO.getAmount30() + amount);
        } else if (ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate60) > 0
                && ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate30) <= 0) {
            arAgingControlDTO.setAmount60(arAgingControlDTO.getAmount60() + amount);
        } else if (ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate90) > 0
                && ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate60) <= 0) {
            arAgingControlDTO.setAmount90(arAgingControlDTO.getAmount90() + amount);
        } else if (ABSDateUtils.compareSQLDates(at.getArtransactionDate(), startDate90) <= 0) {
            arAgingControlDTO.setAmount120(arAgingControlDTO.getAmount120() + amount);
        }
    }
	/**
	 * Linear buckets by age in days: below 30 is current, 30 to 59 the 30 bucket, 60 to 89 the 60
	 * bucket, 90 to 119 the 90 bucket, and 120 or more the 120 bucket. Only debits are added. An
	 * age of exactly 30 goes to the 30 bucket, and a negative age without lowerDateOnly counts as
	 * current.
	 */
	private void setArAgingControlAmountsMethodLinear(long age, double amount, ARAgingControlDTO arAgingControlDTO, ARTransaction at){
		if("D".equals(at.getDebitCredit())){
			arAgingControlDTO.setAmountCurrent(arAgingControlDTO.getAmountCurrent() + ((age < 30)?amount:0));
			arAgingControlDTO.setAmount30(arAgingControlDTO.getAmount30() + ((age>= 30 && age < 60)?amount:0));
			arAgingControlDTO.setAmount60(arAgingControlDTO.getAmount60() + ((age>= 60 && age < 90)?amount:0));
			arAgingControlDTO.setAmount90(arAgingControlDTO.getAmount90() + ((age>= 90 && age < 120)?amount:0));
			arAgingControlDTO.setAmount120(arAgingControlDTO.getAmount120() + ((age>= 120)?amount:0));
		}
	}
	
	/**
	 * Runs the AR aging query. On ServerArchipelException the handler is called and, if it
	 * returns, null is passed back, which the callers treat like an empty result.
	 */
	public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList data = null;
		try {
			data = pdARTransaction.getARTransForAragingControl(sc);
		} catch (ServerArchipelException e) {
			data = null;
			ExceptionHandlerServer.handle(e);
		}
		return data;
	}

	
	
	/**
	 * True only when the configured company short name equals the AMM customer code, ignoring
	 * case. Any failure reads as false after being passed to the handler.
	 */
	public boolean isAMM() throws ServerArchipelException
    {
        boolean isAMM = false;
        try
        {
            isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        }
        catch (Exception ex)
        {
            isAMM = false;
            ExceptionHandlerServer.handle(ex);
        }
        return isAMM;
    }
	
	/**
	 * Reads ARAGINGMETHOD. When the setting cannot be read, the linear method 1 is used.
	 */
	public int getARAggingMethod() throws ServerArchipelException{
		try{
			return AppServer.getIntSettingValue("ARAGINGMETHOD");	
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex,"Error getting ARAGINGMETHOD System setting");
			return 1;
		}
	}
	
	/**
	 * Steps back minus months from the given month and wraps into the previous year when the month
	 * drops to zero or below. For example, month 3 with minus 4 gives -1, which becomes month 11
	 * of the previous year. The date is then built from that year, the month minus one (10 in that
	 * example) and day 1 through ABSDateUtils.
	 */
	public Date getStartDate(int minus, int currentMonth, int currentYear){
		int month = currentMonth - minus;
		int year = currentYear;
		if(month<=0){
			month = 12 + month;
			year = currentYear-1;
		}
		return ABSDateUtils.getDateFromYearMonthDay(year, month-1, 1);
	}
	
	 /**
	  * Null-tolerant wrapper, so callers may pass no log.
	  */
	 public void writeInLog(RALogFile log, String msg, int priority){
		 if(log != null){
			 log.write(msg, priority);
		 }
	 }
	 
	/**
	 * Returns null when the route has no route control on that date. Otherwise the totals are
	 * filled from its invoice headers on the current transaction's connection, and the object the
	 * fill call returns is passed back.
	 */
	public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate) throws ServerArchipelException{
			RouteControl routecontrol = pdRouteControl.getRouteControlForRouteAndDate(routeID,deliveryDate);
			if (routecontrol != null) {		
				routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol); 
			}
			return routecontrol;
		}

    /**
     * Loads one invoice line for maintenance; a missing line raises NoDataFoundException. The
     * subtype description is fetched only when the line came without one.
     */
    public PersistentObject getInvoiceLine(long id) throws ServerArchipelException {
        InvoiceLine obj = pdInvoiceLine.getInvoiceLine(id);
        if(obj == null) throw new NoDataFoundException("Invoice line does not exist!", "Invoice line does not exist!");
        if(obj.getInvoicelineSubTypeDescription() == null){
            obj.setInvoicelineSubTypeDescription(pdInvoiceLine.getInvoiceLineSubTypeDescription(obj.getID()));
        }
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        // Refreshes the manual maintenance settings, so isSettlementActive reflects the database.
        // The cost center is loaded only while settlement is not active.
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        if(!invoiceManualMaintenance.isSettlementActive())
            obj.setCostCenter(pdInvoiceLine.getCostCenter(obj.getID()));
        // Outside the US tax definition, the line's tax group is swapped for the group with the
        // same code in the taxable country. If there is no taxable country or no matching group,
        // the loaded group stays.
        boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
        if(obj.getTaxGroup()!=null && !isTaxDefinitionUS){
            Country country = pdCountry.getTaxableCountry();
            if(country != null){
                TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(obj.getTaxGroup().getCode(),country.getID());
                if(taxGroup != null)
                    obj.setTaxGroup(taxGroup);
            }
        }
        // With the Vertex tax module the line also carries the total tax from its extra info rows.
        if(AppServer.getInstance().hasModule(ABSModules.VERTEXTAX)){
            obj.setTotalTaxInvoiceLineExtraInfo(pdInvoiceLineExtraInfo.getTotalTax(id));
        }
        return obj;        
    }
    
    /**
     * Convenience form that refreshes the manual maintenance settings first.
     */
    public boolean isInvoiceLineTypeDefinedForPlant(int type) throws ServerArchipelException{
        return isInvoiceLineTypeDefinedForPlant(type, true);
    }
    
    /**
     * Answers for three invoice line types only: 17 asks about the minimum invoice amount line, 16
     * about the special charge line and 18 about the tax line. Any other type throws
     * ServerArchipelException. Pass false for refresh only when the settings were just refreshed.
     */
    public boolean isInvoiceLineTypeDefinedForPlant(int type, boolean refresh) throws ServerArchipelException{
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        if(refresh) invoiceManualMaintenance.refreshDBInfoForManualIH();
        if(type == 17) return invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant();
        if(type == 16) return invoiceManualMaintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant();
        if(type == 18) return invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
        throw new ServerArchipelException("Wrong parameter: invoice line type " + type + "!", "Wrong parameter: invoice line type " + type + "!");                
    }
    
    /**
     * Fills newInvoiceLine as an invoice line of type 8 derived from invLine's product list entry.
     * Code, description, price, quantities, amounts, tax settings and product references are
     * copied or computed, and many counters are zeroed. The customer is reloaded, and so are its
     * state and tax authorities while their codes are still empty. Nothing is stored here.
     */
    public void fillInfoForInvoiceLineProduct(InvoiceLineProduct invLine, InvoiceLineProduct newInvoiceLine) throws ServerArchipelException {
        newInvoiceLine.setInvoiceHeader(invLine.getInvoiceHeader());
        newInvoiceLine.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(8));
        newInvoiceLine.setInvoiceLineSubType(0);
        // The customer-specific code and description win over the product's own. A product without
        // a description in the session language is loaded before its description is read.
        newInvoiceLine.setCode(invLine.getPLPC().getCustomCode()!=null?invLine.getPLPC().getCustomCode():invLine.getPLPC().getProduct().getCode());
        if (invLine.getPLPC().getCustomDescription()!=null) 
            newInvoiceLine.setDescription(invLine.getPLPC().getCustomDescription());
        else {
            if (invLine.getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()) == null)
                pdProduct.load(invLine.getPLPC().getProduct());
            newInvoiceLine.setDescription(invLine.getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()).getDescription());
        }
        newInvoiceLine.setExtend(true);
        newInvoiceLine.setDiscountPercentage(0);
        PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
        // findPrice is called with 3 and today's date for the entry. When no price is found, the
        // line keeps the price it already had.
        GenericPrice genericPrice = pdPrices.findPrice(3, invLine.getPLPC(), new Date(System.currentTimeMillis()),false);
        if(genericPrice != null)
            newInvoiceLine.setPrice(genericPrice.getPrice());
        // After the customer reload, a state or tax authority whose code is still empty is treated
        // as an unloaded reference and loaded as well.
        pdCustomer.load(newInvoiceLine.getInvoiceHeader().getCustomer());
        if(newInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null && "".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getStates().getCode())){
            pdStates.load(newInvoiceLine.getInvoiceHeader().getCustomer().getStates());
        }
        if(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority() != null && "".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority().getTaxAuthorityCode())){
            pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority());
        }
        if(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority() != null && "".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority().getTaxAuthorityCode())){
            pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority());
        }
        // The product list entry is linked to the freshly loaded customer before quantities and
        // the tax group are derived from it.
        invLine.getPLPC().setCustomer(newInvoiceLine.getInvoiceHeader().getCustomer());
        double billedQty;
        // The billed quantity is a percentage of the source line's billed quantity. For billing
        // method 6 with that module, it is the inventory maintenance percentage of the current
        // factors, or 0 when any part is missing; otherwise it is the entry's own percentage. For
        // example, 40 billed at 25 percent gives 10 before rounding.
        if(AppServer.getInstance().hasModule(ABSModules.BILLINGMETHOD6) && invLine.getBillingMethod() == 6){
        	FactorsBM6 factorsBM6PLPCLevel = pdProductListPerCustomer.getBM6CurrentFactors(invLine.getPLPC().getID());
        	double srcPercentageInventory =((factorsBM6PLPCLevel!=null && factorsBM6PLPCLevel.getLevelBM6()!=null && factorsBM6PLPCLevel.getLevelBM6().getInventoryMaintPerc()!=null)?factorsBM6PLPCLevel.getLevelBM6().getInventoryMaintPerc().doubleValue():0);
            billedQty =invLine.getBilledQty()* srcPercentageInventory/100;
        }else{
        billedQty =invLine.getBilledQty()* invLine.getPLPC().getSrcPercentageBilledQty()/100;
        }
        // roundUpAutoReplQty turns the fractional quantity into the billed quantity. The amount is
        // that quantity times the price, rounded to the currency's invoice amount decimals.
        newInvoiceLine.setBilledQty(ABSNumberUtils.roundUpAutoReplQty(billedQty));
        newInvoiceLine.setAmount(ABSNumberUtils.round(newInvoiceLine.getBilledQty()*newInvoiceLine.getPrice(), newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals() ));
        newInvoiceLine.setAdjustmentReason(invLine.getAdjustmentReason());
        // With an adjustment reason, the adjusted target is recomputed from the remaining source
        // quantity. Example: billed 40 and adjustment -8 at 25 percent leave 32, which gives 8.
        // With 10 billed, the adjustment quantity becomes -2 and the adjustment amount covers 8
        // times the price. Without a reason both adjustment values are 0.
        if( invLine.getAdjustmentReason() != null){
            double noRemainingItems = invLine.getBilledQty() + invLine.getAdjustmentBilledQty();
            long noSrcItems = ABSNumberUtils.roundUpAutoReplQty(noRemainingItems*invLine.getPLPC().getSrcPercentageBilledQty()/100);
            newInvoiceLine.setAdjustmentBilledQty(noSrcItems - newInvoiceLine.getBilledQty());
            newInvoiceLine.setAdjustmentAmount(ABSNumberUtils.round((newInvoiceLine.getBilledQty() + newInvoiceLine.getAdjustmentBilledQty())*newInvoiceLine.getPrice(), newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals()));
        }else {
            newInvoiceLine.setAdjustmentBilledQty(0);
            newInvoiceLine.setAdjustmentAmount(0);
        }
        // The tax group is looked up from the customer, the product, the customer's country and
        // the new line's type.
        newInvoiceLine.setTaxGroup(pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(newInvoiceLine.getInvoiceHeader().getCustomer().getID(),invLine.getPLPC().getProduct().getID(),newInvoiceLine.getInvoiceHeader().getCustomer().getCountry().getID(),newInvoiceLine.getInvoiceLineType().getID()));
        // The tax type is 0 under the EU definition and for non-taxable US customers. Otherwise
        // the invoice line type's own tax type applies.
        String taxDefinition = "";
        taxDefinition = AppServer.getStringSettingValue("TAXDEFINITION");
        if("EU".equals(taxDefinition) || ("US".equals(taxDefinition) && !newInvoiceLine.getInvoiceHeader().getCustomer().isTaxable()))
            newInvoiceLine.setTaxType(0);
        else 
            newInvoiceLine.setTaxType(newInvoiceLine.getInvoiceLineType().getTaxType());

        // The minimum-calculation flag follows the source line's type, not the new line's type.
        newInvoiceLine.setSubjectToMinimum(invLine.getInvoiceLineType().isIncludeInMinimumCalc());
        newInvoiceLine.setRemark(null);
        newInvoiceLine.setProcessingBusinessUnit(invLine.getProcessingBusinessUnit());
        newInvoiceLine.setTurnoverGroup(invLine.getProduct().getReplacementTurnoverGroup());
        newInvoiceLine.setAllSpecialCharges(getSpecialChargeCollection(newInvoiceLine));
        newInvoiceLine.setPLPC(invLine.getPLPC());
        newInvoiceLine.setProduct(invLine.getPLPC().getProduct());
        newInvoiceLine.setFinishingMethod(invLine.getPLPC().getFinishingMethod());
        newInvoiceLine.setSizeDefinition(invLine.getPLPC().getSizeDefinition());
        newInvoiceLine.setProductListPerCustomer(new ProductListPerCustomer(invLine.getPLPC().getID()));
        newInvoiceLine.setWeighingCategory(null);
        newInvoiceLine.setWearerEmployment(null);
        newInvoiceLine.setInventoryQty(0);
        newInvoiceLine.setInvoiceQtyColumn(0);
        newInvoiceLine.setDeliveredQty(0);
        newInvoiceLine.setProductGroup(invLine.getProductGroup());
        newInvoiceLine.setAbusedQuantity(0);
        newInvoiceLine.setSoilQuantity(0);
        newInvoiceLine.setSoilCountMethod(0);
        newInvoiceLine.setDelayedEvenExchange(0);
        newInvoiceLine.setReplacementPrice(0);
        newInvoiceLine.setQtyOverUnderUse(0);
        newInvoiceLine.setPriceFactor(invLine.getPriceFactor());
        newInvoiceLine.setBillingMethod(invLine.getBillingMethod());
        newInvoiceLine.setTimestamp(new Timestamp(System.currentTimeMillis()));
        newInvoiceLine.setSystemUserID(getSession().getSysUserProfile().getID());
    }
    
    /**
     * Always refreshes the manual maintenance settings before collecting the charges.
     */
    public List<SpecialCharge> getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException{
        return getSpecialChargeCollection(invoiceLine, true);
    }
    
    /**
     * The special charges come from the manual maintenance helper. Passing false for refresh skips
     * reloading its database settings.
     */
    public List<SpecialCharge> getSpecialChargeCollection(InvoiceLine invoiceLine, boolean refresh) throws ServerArchipelException{
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        if(refresh) invoiceManualMaintenance.refreshDBInfoForManualIH();
        return invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine);
    }

    

    /**
     * Cancels an invoice together with its split-up siblings in a fixed order. Packing notes,
     * unrelated loans, additional info, the cancel itself, and route control amounts and statuses
     * are handled for the whole list. Credit references, soil tickets, the finance charge and
     * wearer inventory are handled for the original invoice only.
     */
    public void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException {
        ArrayList routeControls = new ArrayList();
        // Get additional (Split Up) invoices
        ArrayList addInvoices = null;
        // Siblings are looked up only when the invoice has a split-up code and a customer. The
        // original is appended in every case, so each later step sees at least one invoice.
        if(invoiceHeaderToCancel.getSplitUpCode() != null && invoiceHeaderToCancel.getCustomer() != null){
            addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(invoiceHeaderToCancel.getID(), invoiceHeaderToCancel.getCustomer().getID(), invoiceHeaderToCancel.getInvoiceDate(), invoiceHeaderToCancel.getInvoiceFrequency().getID(), invoiceHeaderToCancel.getInvoiceBusinessUnit().getID());
        }
        if(addInvoices == null) addInvoices = new ArrayList();
        addInvoices.add(invoiceHeaderToCancel);
        //                Set back the invoice status for packing notes related to deleted orders          
        ArrayList packingNotesIDs = pdPackingNote.getPackingNotesForDeletedTestInvoices(addInvoices);
        pdPackingNote.updateInvoiceStatus(packingNotesIDs, true);
        //                Delete unrelated loans
        String referenceNumber;
        for(Iterator it = addInvoices.iterator(); it.hasNext();){
            InvoiceHeader invoiceHeader = (InvoiceHeader)it.next();
            if(invoiceHeader.getRouteControl() != null && !routeControls.contains(invoiceHeader.getRouteControl()))
                routeControls.add(invoiceHeader.getRouteControl());
            long packingNoteID = -1;
            try {
                // Looks up the invoice's packing note of origin 5. An ExhaustedResultSetException
                // leaves the ID at -1, so no loans are deleted for that invoice.
                packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
            } catch (ExhaustedResultSetException ex) {
                // no packing note for this invoice
            }
            if(packingNoteID > 0){
                PackingNote packingNote = new PackingNote(packingNoteID);
                pdPackingNote.loadInfo(packingNote);
                // The packing note's reference number identifies the loans to delete. When it is
                // blank, the invoice number is used instead.
                referenceNumber = packingNote.getReferenceNumber();
                if(referenceNumber == null || "".equals(referenceNumber.trim())) 
                    referenceNumber = Long.toString(invoiceHeader.getInvoiceNumber());                        
                if(invoiceHeader.getCustomer() != null) pdUnrelatedLoan.deleteUnrelatedLoans(packingNote.getDeliveryDate(), referenceNumber, invoiceHeader.getCustomer().getID());
            }
        }
        pdInvoiceHeader.cleanAdditionalInfo(addInvoices, false);
        //                Cancel the invoices
        pdInvoiceHeader.cancelInvoiceHeader(addInvoices);
        //                Remove the credit invoice line reference from the original lines
        pdInvoiceLine.removeCreditInvoiceLineIDFromOriginalLines(invoiceHeaderToCancel.getID());
        //                Update routecontrol fields prebill and pay this amount
        pdInvoiceHeader.updateRCPrebillAndPayThisAmount(addInvoices);
        //                Delete SoilTickets from this invoice
        pdSoilTicket.deleteSoilTickets(invoiceHeaderToCancel.getInvoiceNumber());
        //                Update FinanceCharge for the customer
        if(pdInvoiceHeader.existsInvoiceLinesFinanceCharge(invoiceHeaderToCancel.getID()))
            pdInvoiceHeader.updateFinanceChargeForCancel(invoiceHeaderToCancel);
        //                Update Invoice Status of Route Controls
        pdInvoiceHeader.resetRCInvoiceStatus(addInvoices);
        // Wearer inventory is updated for the original invoice ID only.
        pdWearerInventory.updateWearerInventoryForSwingSuitInvoicing(invoiceHeaderToCancel.getID());
    }
	
	/**
	 * Calls the create credit invoice method of all invoices that need a credit (the original
	 * invoice and, when it has a split up, the split up invoices that belong to it).
	 * Before this can be done first all invoices that need to be added must be collected.
	 * Afterwards a call to a create credit invoice method will be made for every single invoice 
	 * @param originalInvoiceHeader the invoice to credit
	 * @return the result of the last created credit invoice header
	 * @throws ServerArchipelException
	 */	
	protected long addManualCreditInvoiceHeaderAndAddInvoices(
			InvoiceHeader originalInvoiceHeader,
			boolean restoreCutOff, 
			boolean createCreditInvoice,
			List<String> childComments, 
			ReasonCode creditReasonCode) throws ServerArchipelException {
		
		// create all new credit invoices here, if needed   
		ArrayList addInvoices = new ArrayList();				
		// When the credit is for an invoice that is itself an add-on (parent ID 0 or more) or was
		// already credited, no split-up siblings are added.
		boolean addSplitUp = true;		
		// only when we create a credit invoice (so not when we modify the bill of lading),
		// check if we must add away or not.
		if(createCreditInvoice && 					
				((originalInvoiceHeader.getParentInvoiceHeaderID() >= 0)
						|| originalInvoiceHeader.getCreditedInvoiceHeader() != null)){
			// when we credit an invoice that already had an add on or a credit, we do not need to do anything here 
			addSplitUp = false;
		}
		
		// add all not-accumulated invoices for the same customer on the invoice date
		// only when the original invoice has a split up!					
		if (originalInvoiceHeader.getSplitUpCode() != null &&
				originalInvoiceHeader.getCustomer() != null && addSplitUp) {				
			// Only for a split-up original: the siblings on the same date for the customer,
			// frequency and business unit are fetched, with 0 and "2" passed as extra filters.
			addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(),
					originalInvoiceHeader.getCustomer().getID(),										
					originalInvoiceHeader.getInvoiceDate() ,
					originalInvoiceHeader.getInvoiceFrequency().getID(),
					originalInvoiceHeader.getInvoiceBusinessUnit().getID(),
					0, "2");
		}
		
		if(addInvoices == null){
			addInvoices = new ArrayList();
		}
		// The original goes to index 0, so it is processed first. Its pass builds the comment
		// pattern the siblings need.
		addInvoices.add(0,originalInvoiceHeader);
		
		long idIH = -1;
		//now create the credit invoices for all invoices that can get a credit also
		Iterator it  = addInvoices.iterator();
		String commentPattern=null;
		String comment=null;
		while (it.hasNext()) {		
			InvoiceHeader ih=(InvoiceHeader)it.next();	
			//load the invoice data into ih
			pdInvoiceHeader.load(ih);
			// in case we have a split up code the comment must be changed for every invoice we credit
			if(originalInvoiceHeader.getSplitUpCode() != null && addSplitUp 
					&& childComments != null && childComments.get(0) != null){
				// the parent invoice's number is replaced by XXX
				if(originalInvoiceHeader.getInvoiceNumber() == ih.getInvoiceNumber()){
					// Example: with parent 1234 and comment "Credit 1234", the pattern becomes
					// "Credit XXX" and the parent keeps "Credit 1234". If the number does not
					// occur in the comment, every credit gets the same text.
					commentPattern = childComments.get(0).replace(
							String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
							"XXX");
					// now the parent invoice's number is replaced by the invoice number of the current invoice
					comment = childComments.get(0).replace(
								String.valueOf(originalInvoiceHeader.getInvoiceNumber()),
								String.valueOf(ih.getInvoiceNumber()));					
				} else {
					// Each sibling fills the pattern with its own number, so sibling 1240 gets
					// "Credit 1240".
					if(commentPattern != null){
						comment = commentPattern.replace("XXX", String.valueOf(ih.getInvoiceNumber()));
					}
				}
				//after we formatted everything we replace the original comment with the new one
				childComments.set(0,comment);
			}
			// childComments is the same list on every call and is modified in place, so each
			// credit invoice is created with the comment prepared for it. The ID from the last
			// call is returned, which is the original's credit when there are no siblings.
			idIH = Main.getBean(CreditInvoiceService.class).addManualCreditInvoiceHeader(ih, restoreCutOff,
					createCreditInvoice, childComments, creditReasonCode);
		}	
		
		return idIH;
	}
	

	
	/**
	 * Apply the cash on the ARTransactions transactions
	 * The applyCash method will do following :
	 * 		First it will reload the transactions
	 * 		Update the Payment received ARtransaction
	 * 			setRemitBatch = Payment Received Batch
	 * 		Search in CashApplications the existing cash application
	 *      If not found create new cash application
	 * 			Copy data in object
	 * 			Insert in database
	 * 		If found update the cash application
	 * 			Update dataobject
	 * 			Store in database
	 * @param debits the debit ARTransactions
	 * @param parentTransactionID the id of the credit ARTransaction
	 * @throws ServerArchipelException
	 */
	public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount, Date applyDate, byte cashApplicationOrigin)
		throws ServerArchipelException {
		// The IDs of debit types 2 and 4 and credit type 4 are looked up once. Debit type 2 rows
		// are tied to their original transaction, debit type 4 marks the overpayment and credit
		// type 4 the discount.
		Iterator<ARTransaction> it = debits.iterator();
		//first get some constants
		long typeDebit2ID =  HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID",
				"DEBITCREDIT", "D",
				"TYPENUMBER", 2);
		long typeDebit4ID =  HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID",
				"DEBITCREDIT", "D",
				"TYPENUMBER", 4);
		long typeCredit4ID =  HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID",
				"DEBITCREDIT", "C",
				"TYPENUMBER", 4);
		// Without an applyDate, the current time is used. The same date and timestamp go on every
		// cash application this call creates. A session without a user profile records user -1.
		Timestamp applyTimestampToday = applyDate != null ? new Timestamp(applyDate.getTime()) : new Timestamp(System.currentTimeMillis());
		long currentSystemUserID = this.getSession().getSysUserProfile() != null ? this.getSession().getSysUserProfile().getID() : -1;
		Date applyDateToday = applyDate != null ? applyDate : new Date(System.currentTimeMillis());

		ArrayList<Long> debitIDs = new ArrayList<Long>();
		//reload the creditARTransaction
		ARTransaction at = new ARTransaction(parentTransactionID);
		// The credit transaction is reloaded, so its currency, amount, remit batch and remit
		// identification are current.
		pdARTransaction.load(at);
		
		//calculate limit to determine if the debit is fully applied
		int decimals = at.getCurrency().getInvoiceAmountDecimals();
		// The tolerance is a tenth of the smallest currency unit: 2 invoice decimals give 0.001.
		// Its sign follows the credit's amount.
		double limit = Math.pow(10, -(decimals + 1));
		if (at.getAmount() <0){
			limit = -limit;
		}
		// loop over all the debits
		while (it.hasNext()) { //for each debit
			// Each debit is reloaded, so its applied amount, discount and write-off type come from
			// the database.
			ARTransaction at1 = it.next();
			pdARTransaction.load(at1);
			//add the id to the list, to check the highest invoice number later
			debitIDs.add(at1.getID());
			
			//first find the existing cash Application
			CashApplication ca = null;
			
			// An existing application is searched by the debit (or, for debit type 2, its original
			// transaction) together with this credit. Repeated partial payments therefore add up
			// on one row.
			ca = pdCashApplication.getExistingCashApplication(
					(at1.getARTransactionType().getID() == typeDebit2ID) ? 
							at1.getOriginalArtransaction() : at1.getID(), 
					at.getID());
			if (ca == null) {
				// if not found just create a new cashApplication
				// and fill all fields
				ca = new CashApplication();
				ca.setCreditARTransaction(at);
				// the debit must be the original credit memo! (if it is one)
				if (at1.getARTransactionType().getID() == typeDebit2ID) { // debit type 2
					ca.setDebitARTransaction(new ARTransaction(at1.getOriginalArtransaction()));
				} else {
					ca.setDebitARTransaction(at1);
				}
				ca.setApplyDate(applyDateToday);
				ca.setApplyTimestamp(applyTimestampToday);
				ca.setApplySystemUserID(currentSystemUserID);
				// A new application starts with the debit's applied amount, while an existing one
				// gets that amount added. For example, 30 already applied plus 20 now gives 50.
				ca.setAmount(at1.getAppliedAmount());
	
				ca.setUnapplyDate(null);
				ca.setUnapplyTimestamp(null);
				ca.setUnapplySystemUserID(-1);
				ca.setUnapplied_YN(false);
				ca.setOrigin(cashApplicationOrigin);
				pdCashApplication.create(ca);
			} else {
				// else found so we only need to update the amount in the object
				ca.setAmount(ca.getAmount() + at1.getAppliedAmount());
				// and store it 
				pdCashApplication.store(ca);
			}
			//also update Remit Batch field in debit ARTransaction
			pdARTransaction.load(at1);
			// The debit is reloaded before the credit's remit batch is copied onto it, so the
			// store works on its latest version after the cash application change.
			at1.setRemitBatch(at.getRemitBatch());
			pdARTransaction.store(at1);
			//now check if the applied amount and discount of at1 equal its amount
			//if this is not the case a writeOff must be made of the diff,
			//provided at1 has a write off transaction type.
			pdARTransaction.loadInfo(at);		
			// The debit's open part is its amount minus the total applied and the discount. Only a
			// gap beyond the tolerance can lead to a write-off.
			double appliedAmount = at1.getTotalAppliedAmount();
			if (at1.getAmount() - 
					(appliedAmount + at1.getDiscount()) > limit || 
					at1.getAmount() - 
					(appliedAmount + at1.getDiscount()) < -limit) {
				
				// Example: amount 100.00, applied 95.00 and discount 3.00 leave an open difference
				// of 2.00. That amount is written off as a credit of the debit's write-off type
				// with origin 6 and its own cash application. A negative gap is written off only
				// for negative debits, and nothing happens without a write-off type.
				double openDiff = ABSNumberUtils.round(at1.getAmount(), decimals) - 
				(appliedAmount + at1.getDiscount());
				
				if ((openDiff > 0 || openDiff < 0 && at1.getAmount() < 0) && at1.getWriteOff() != null) {
					//we do have a writeOff
					//1 create write off
					ARTransaction arWriteOff = at1.makeCopy();
					// The write-off is a copy of the debit turned into a credit. Its balance,
					// parent and applied total are cleared, and it takes the payment's remit data
					// and transaction date.
					arWriteOff.setDebitCredit("C");
					arWriteOff.setRemitIdentification(at.getRemitIdentification());
	
					arWriteOff.setARTransactionType(at1.getWriteOff());
					arWriteOff.setAmount(openDiff);
					arWriteOff.setOrigin(6);
					arWriteOff.setOriginalArtransaction(at1.getOriginalArtransaction());
					arWriteOff.setARBalance(null);
					arWriteOff.setParentARTransaction(null);
					arWriteOff.setTotalAppliedAmount(0.0);
					arWriteOff.setRemitBatch(at.getRemitBatch());
					arWriteOff.setArtransactionDate(at.getArtransactionDate());
					
					pdARTransaction.create(arWriteOff);
					//create cash application for write off
					CashApplication caWriteOff = new CashApplication();
					caWriteOff.setCreditARTransaction(arWriteOff);
					// the debit origin must be the original credit memo! (if it is one)
					if (at1.getARTransactionType().getID() == typeDebit2ID) { // debit type 2
						caWriteOff.setDebitARTransaction(new ARTransaction(at1.getOriginalArtransaction()));
					} else {
						caWriteOff.setDebitARTransaction(at1);
					}
					caWriteOff.setApplyDate(applyDateToday);
					caWriteOff.setApplyTimestamp(applyTimestampToday);
					caWriteOff.setApplySystemUserID(currentSystemUserID);
					caWriteOff.setAmount(openDiff);
		
					caWriteOff.setUnapplyDate(null);						
					caWriteOff.setUnapplyTimestamp(null);
					caWriteOff.setUnapplySystemUserID(-1);
					caWriteOff.setUnapplied_YN(false);
					caWriteOff.setOrigin(cashApplicationOrigin);
					
					pdCashApplication.create(caWriteOff);
	
					// Both transactions are reloaded after the inserts, so the in-memory values
					// match the database when the next debit is handled.
					pdARTransaction.loadInfo(at1);
					pdARTransaction.loadInfo(arWriteOff);

				}	
			}
			/* when the discount has the same sign as the credit amount,
			 * one extra arTransaction must be made for the discount
			 * and one extra cashApplication must be made for the discount */
			if ((at.getAmount() >= 0 && 
					at1.getDiscount() > 0) ||
					(at.getAmount() < 0 && at1.getDiscount() < 0)) {
				// The discount credit copies the debit, uses credit type 4 and carries the
				// discount rounded to the currency decimals; for example, 3.004 becomes 3.00 with
				// 2 decimals.
				ARTransaction arDiscount = at1.makeCopy();
				arDiscount.setDebitCredit("C");
				//now we must set the arTransactionType of type credit 4	
				arDiscount.setARTransactionType(new ARTransactionType(typeCredit4ID));
				arDiscount.setAmount(ABSNumberUtils.round(at1.getDiscount(), decimals));
				arDiscount.setRemitBatch(at.getRemitBatch());
				arDiscount.setARBalance(null);
				arDiscount.setParentARTransaction(null);
				arDiscount.setTotalAppliedAmount(0.0);
				arDiscount.setRemitIdentification(at.getRemitIdentification());
				pdARTransaction.create(arDiscount);
				
				//now we must make an extra cashApplication for this discount
				CashApplication caDiscount = new CashApplication();
				caDiscount.setCreditARTransaction(arDiscount);
				// the debit origin must be the original credit memo! (if it is one)
				if (at1.getARTransactionType().getID() == typeDebit2ID) { // debit type 2
					caDiscount.setDebitARTransaction(new ARTransaction(at1.getOriginalArtransaction()));
				} else {
					caDiscount.setDebitARTransaction(at1);
				}
				caDiscount.setApplyDate(applyDateToday);
				caDiscount.setApplyTimestamp(applyTimestampToday);
				caDiscount.setApplySystemUserID(currentSystemUserID);
				caDiscount.setAmount(ABSNumberUtils.round(at1.getDiscount(), decimals));
	
				caDiscount.setUnapplyDate(null);						
				caDiscount.setUnapplyTimestamp(null);
				caDiscount.setUnapplySystemUserID(-1);
				caDiscount.setUnapplied_YN(false);
				caDiscount.setOrigin(cashApplicationOrigin);
				
				pdCashApplication.create(caDiscount);
	
				pdARTransaction.loadInfo(at1);
				pdARTransaction.loadInfo(arDiscount);
			}
		}
		//now if there must be created an overpayment
		if (discount) { 
			//create a copy of the credit arTransaction but type overpayment, amount debit, 
			ARTransaction arOverpayment = at.makeCopy();
			//now we must change some attributes
			arOverpayment.setDebitCredit("D");
			// When discount is true, the difference becomes a type 4 debit copied from the payment
			// and rounded to the currency decimals. It carries the highest invoice number among
			// the applied debits.
			arOverpayment.setAmount(ABSNumberUtils.round(difference, decimals));
			//now we must set the arTransactionType of type debit 4	
			arOverpayment.setARTransactionType(new ARTransactionType(typeDebit4ID));
			arOverpayment.setARBalance(null);
			arOverpayment.setTotalAppliedAmount(0.0);
			arOverpayment.setParentARTransaction(null);
			if (debitIDs != null && !debitIDs.isEmpty()) {
				long maxInvoiceNumber = this.pdARTransaction.
					getMaxInvNumberForDebitsInApplyCash(debitIDs );
				arOverpayment.setInvoiceNumber(maxInvoiceNumber);	
			}
			// check for dup val on index
			try {
				// A duplicate key on insert is retried once with a numbered suffix on the remit
				// identification. Any other failure rolls back the transaction and is passed to
				// the handler.
				pdARTransaction.create(arOverpayment);
			} catch (Exception ex) {
				// is SQLException with dup val on index as error code
				if (ex instanceof SQLException
						&& ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
					int itemNo = 1;
					String remitIdentif = null;
					if (arOverpayment.getRemitIdentification() != null) {
						// it's not null 
						String ri = arOverpayment.getRemitIdentification();
						// check to see if we have the remitIdentification for more than one over payment
						if (ri.lastIndexOf("__") != -1) {
							// we have already such a remit identification so we must only increase the no of items
							int itemStart = ri.lastIndexOf("__") + "__".length();
							String i = ri.substring(itemStart, ri.length());
							itemNo = Integer.parseInt(i);
							itemNo ++;
							remitIdentif = ri.substring(0, itemStart) + String.valueOf(itemNo);
							arOverpayment.setRemitIdentification(remitIdentif);
						} else{
							// this is the first remitIdentification for another overPayment
							// so we must add another '__1'
							ri += "__" + itemNo;
							remitIdentif = "" + ri;
							arOverpayment.setRemitIdentification(remitIdentif);
						}
					// create with the new values for items
					} else {
						// a missing remit identification gets only the item suffix
						remitIdentif = "__" + itemNo;
						arOverpayment.setRemitIdentification(remitIdentif);
					}
					// try create once more
					pdARTransaction.create(arOverpayment);
				}	else {
					// is not dup val on insert so we must just rollback and fire the exception again
					Transaction.rollback();
					ExceptionHandlerServer.handle(ex);
				}
			}
			//now we must make a cashApplication for this overpayment
			CashApplication caOverpayment = new CashApplication();
			caOverpayment.setCreditARTransaction(at);
			caOverpayment.setDebitARTransaction(arOverpayment);
			caOverpayment.setApplyDate(applyDateToday);
			caOverpayment.setApplyTimestamp(applyTimestampToday);
			caOverpayment.setApplySystemUserID(currentSystemUserID);
			caOverpayment.setAmount(ABSNumberUtils.round(difference, decimals));

			caOverpayment.setUnapplyDate(null);						
			caOverpayment.setUnapplyTimestamp(null);
			caOverpayment.setUnapplySystemUserID(-1);
			caOverpayment.setUnapplied_YN(false);
			caOverpayment.setOrigin(cashApplicationOrigin);
			
			pdCashApplication.create(caOverpayment);

			pdARTransaction.loadInfo(at);
			pdARTransaction.loadInfo(arOverpayment);
		}		
	}
	/**
	 * Get all the invoices for the statements with the given ids
	 * @param statements the statements ids
	 * @param printStatementCutOffDateList
	 * @return the found invoices, or null when nothing was found
	 * @throws ServerArchipelException
	 */
	public ArrayList<InvoiceHeader> getInvoicesToPrintForStatement(
			ArrayList statements, ArrayList<Date> printStatementCutOffDateList) throws ServerArchipelException  { 
		
		// Invoice numbers come from the statement lines, limited by the cut-off dates. The result
		// is null when the query finds nothing; otherwise it is a list of resolved headers,
		// possibly empty because numbers whose lookup fails are skipped.
		ArrayList<Long> result = pdStatementLine.getInvoicesToPrintForStatement(statements, printStatementCutOffDateList);
		ArrayList<InvoiceHeader> invoices = null;
		if (result != null && ! result.isEmpty()){ //found something
			invoices = new ArrayList<InvoiceHeader>();
			Iterator<Long> it = result.iterator();
			while (it.hasNext()){
				Long l = it.next();
				// Null invoice numbers in the result are skipped.
				if (l != null) {
					long invNr = l.longValue();
					//now get the first invoice header object for this invoice number
					InvoiceHeader h = null;
					try {
						// getDocumentHeaderByNumber is called with 1 as its second argument, and
						// any exception counts as not found.
						h = pdInvoiceHeader.getDocumentHeaderByNumber(invNr, 1);
					} catch (Exception ex) {
						// exception when searching by number, so treat it as not found
						h = null;
					}
					if (h != null) {
						invoices.add(h);
					}
				}
			}
		}
		return invoices;
	}	

	/**
	 * Same as the three-argument form with forBagTags false.
	 */
	public void reloadSoilQuantities(SoilHeader soilHeader, int countMode) throws ServerArchipelException {
		reloadSoilQuantities(soilHeader, countMode, false);
	}
	
	/**
	 * Re-reads a soil count or soil ticket by ID into a fresh header of the same kind and merges
	 * the database counts into the caller's lines, which must still hold the entered quantities.
	 */
	public void reloadSoilQuantities(SoilHeader soilHeader, int countMode, boolean forBagTags) throws ServerArchipelException {
		SoilHeader newSoilHeader = null;
		if (soilHeader instanceof SoilCount) {
			newSoilHeader = new SoilCount(soilHeader.getID());
			pdSoilCount.loadInfo((SoilCount)newSoilHeader);
		} else {
			newSoilHeader = new SoilTicket(soilHeader.getID());
			pdSoilTicket.loadInfo((SoilTicket)newSoilHeader);
		}
		
		// Lines are reloaded and merged only when the caller's header has lines. The header
		// timestamp and user are copied over in every case.
		if (soilHeader.getAllSoilLines() != null && ! soilHeader.getAllSoilLines().isEmpty()) {
			// now load the lines
			if (newSoilHeader instanceof SoilCount) {
				newSoilHeader.setAllSoilLines(pdSoilCountLine.loadAll(newSoilHeader.getID()));
			} else {
				newSoilHeader.setAllSoilLines(pdSoilTicketLine.loadAll(newSoilHeader.getID()));
			}

			// now reload all the lines
			reloadSoilLines(newSoilHeader.getAllSoilLines(), soilHeader.getAllSoilLines(), newSoilHeader, countMode, forBagTags);
				
		}
		// The caller's header takes the database timestamp and user. The store that follows in
		// storeOrReloadSoilCountQty and processCompleteSoilCountBagTag then runs with these
		// values.
		soilHeader.setTimestamp(newSoilHeader.getTimestamp());
		soilHeader.setSystemUserID(newSoilHeader.getSystemUserID());		
	}


	/**
	 * Merge oldSoilLines with newSoilLines: 
	 * Search for each updated element in oldSoilLines its corresponding element in newSoilLines and update 
	 * the attributes countAbused and countKeyPad with the sum of the new and the current counts.  
	 * But if the current count is not set the countAbused or countKeyPad can be set to the new count.
	 * And set countLightFrame and countConverted if different
	 * @param newSoilLines soil lines with the new counts
	 * @param oldSoilLines soil lines with the current counts 
	 */
	public static void reloadSoilLines(List newSoilLines, List oldSoilLines, SoilHeader newSoilHeader, int countMode, boolean forBagTags) {
		// only when there are lines and only when we have an updated line
		if (newSoilLines != null && ! newSoilLines.isEmpty()) {
			// Only lines flagged 'U' are merged, each matched to the database line with the same
			// ID. A matched line is removed from newSoilLines, so the caller's list shrinks and
			// later searches are shorter.
			SoilLine scl = null;
			SoilLine newScl = null;
			Iterator<SoilLine> it = oldSoilLines.iterator();
			while (it.hasNext()) {
				scl = it.next();
				// we only update it when it is an update
				if (scl.getDbFlag() == 'U') {
					boolean found = false;
					Iterator<SoilLine> it2 = newSoilLines.iterator();
					while(it2.hasNext() && ! found){
						newScl = it2.next();
						found = newScl.getID() == scl.getID();
						if (found) {
							// now remove the line so we have the rest in the list later
							it2.remove();
						}
					}
					// Lines without a database counterpart keep their values unchanged.
					if (found) {
						// we now retrieve the line in the list
						// now set the new quantities
						scl.setSystemUserID(newScl.getSystemUserID());
						scl.setTimestamp(newScl.getTimestamp());
						// now only if they are different
						if (newSoilHeader instanceof SoilCount) {
							// For a soil count in count mode 1, the database counts replace the
							// entered ones outright.
							if (countMode == 1) {
								scl.setCountAbused(newScl.getCountAbused());
								scl.setCountKeyPad(newScl.getCountKeyPad());								
							} else {
								// -999 marks an unset quantity. An entered abused quantity that is
								// set and not zero is added to the database count, with an unset
								// count treated as 0: database 3 plus entered 2 gives 5, and
								// database -999 plus entered 2 gives 2. Otherwise a soil count
								// keeps its in-memory countAbused.
								if (scl.getAbused() != -999
										&& scl.getAbused() != 0) {
									scl.setCountAbused((newScl.getCountAbused() 
										!= -999
										? newScl.getCountAbused() : 0 ) 
										+ (scl.getAbused() != -999 ?
												scl.getAbused() : 0));
								}
								if (scl.getCounted() != -999
										&& scl.getCounted() != 0) {
									scl.setCountKeyPad((newScl.getCountKeyPad() 
										!= -999 ? 
												newScl.getCountKeyPad() : 0) 
										+ (scl.getCounted() 
												!= -999 ? 
														scl.getCounted() : 0));
								} else {
									// On a soil count with no entered keypad quantity, the keypad
									// count is taken from the database only for bag tags.
									if (forBagTags) {
										// now set the keyboard count
										scl.setCountKeyPad(newScl.getCountKeyPad());
									} 
								}
								// Outside count mode 1, the light frame and converted counts end
								// up with the database values.
								if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
									scl.setCountLightFrame(newScl.getCountLightFrame());
								}
								if (scl.getCountConverted() != newScl.getCountConverted()) {
									scl.setCountConverted(newScl.getCountConverted());
								}
								// Heavy soil and clean return counts are summed with the entered
								// quantity whenever that quantity is non-zero, with no -999 check.
								if (scl.getHeavySoil() != 0) {
									scl.setCountHeavySoil(newScl.getCountHeavySoil() + scl.getHeavySoil());
								}
								if (scl.getCleanReturn() != 0) {
									scl.setCountCleanReturn(newScl.getCountCleanReturn() + scl.getCleanReturn());
								}							
							}
						} else {
							// Soil ticket lines follow the same summing rule, but when nothing was
							// entered the database count is taken instead of the in-memory one.
							if (scl.getAbused() != -999
									&& scl.getAbused() != 0) {
								scl.setCountAbused((newScl.getCountAbused() 
									!= -999
									? newScl.getCountAbused() : 0 ) 
									+ (scl.getAbused() != -999 ?
											scl.getAbused() : 0));
							} else {
								scl.setCountAbused(newScl.getCountAbused());
							}
							if (scl.getCounted() != -999
									&& scl.getCounted() != 0) {
								scl.setCountKeyPad((newScl.getCountKeyPad() 
									!= -999 ? 
											newScl.getCountKeyPad() : 0) 
									+ (scl.getCounted() 
											!= -999 ? 
													scl.getCounted() : 0));
							} else { 
								scl.setCountKeyPad(newScl.getCountKeyPad());
							}
							if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
								scl.setCountLightFrame(newScl.getCountLightFrame());
							}
							if (scl.getCountConverted() != newScl.getCountConverted()) {
								scl.setCountConverted(newScl.getCountConverted());
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Stores a completed soil count, runs settlement processing on it and, when batch jobs are
	 * used, attaches the department to the current batch job. countMode comes from setting
	 * COUNTMODE only for client calls and is 0 otherwise. Every ServerArchipelException, including
	 * the missing batch job case, is passed to the handler rather than thrown from here.
	 */
	public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID, String customerContainer, long sterilizationDate) throws ServerArchipelException{
		
		Date today = new Date(System.currentTimeMillis());
		try{
			int countMode = 0;
			if(fromClient){
				countMode = AppServer.getIntSettingValue("COUNTMODE");
			}
			if(!hasInternalCalcModule()){
				// Without the internal calculation module the whole count is stored at once, with
				// one reload-and-retry on a concurrent change.
				storeOrReloadSoilCountQty(countMode,soilCount);
			}else {
				// store the soil lines grouped by their soil count
				List allLines = soilCount.getAllSoilLines();
				// Lines are grouped by runs of the same soil count ID, so they must arrive ordered
				// by soil count. The same ID split across two runs gives two separate loads and
				// stores. A group is flushed when the next ID starts.
				if (allLines != null && !allLines.isEmpty()) {
					long soilCountID = -1;
					ArrayList soilLinesTemp = new ArrayList();
					SoilCount soilCountTemp = null;
					for (int j = 0; j < allLines.size(); j++) {
						SoilCountLine sclTemp = (SoilCountLine) allLines.get(j);
						if (sclTemp.getSoilCount().getID() != soilCountID) {
							soilCountID = sclTemp.getSoilCount().getID();
							if (soilCountTemp != null) {
								// The previous group is stored or reloaded before a new SoilCount
								// object is loaded for the next ID.
								storeOrReloadSoilCountQty(countMode,soilCountTemp);
							}
							soilCountTemp = new SoilCount(sclTemp.getSoilCount().getID());
							pdSoilCount.loadInfo(soilCountTemp);
							soilLinesTemp = new ArrayList();
							soilCountTemp.setAllSoilLines(soilLinesTemp);
							soilLinesTemp.add(sclTemp);
						}
						else {
							soilLinesTemp.add(sclTemp);
						}
					}
					// The last group has no following ID change to flush it, so it is stored here,
					// without the RecordChangedException retry that storeOrReloadSoilCountQty
					// adds.
					if (countMode != 1){
						pdSoilCount.store(soilCountTemp);
					}
					else {
						reloadSoilQuantities(soilCountTemp, countMode);
					}
				}
			}
			// now process the soil count
			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
			// Settlement processing uses batch jobs only when both flags are set. The returned
			// date becomes the planned delivery date of new batch job content below when it is
			// still usable.
			Date date = settlementAndSoilCountProcessing.processCompleteSoilCount(soilCount, useBatchJob && fromClient, cleanroomBatchID,customerContainer, false, ABSDateUtils.fromLongToDate(sterilizationDate));
			boolean useWsp = AppServer.getInstance().hasModule(ABSModules.WSP);
			// if useBatchJobs and the WSP module: the current batch will not be set to null
			if (useBatchJob && useWsp) {
				// A free batch job without a workstation replaces the session's. Only when none is
				// found and the session has none is one searched for this workstation.
				BatchJob bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), -1L);
				if (bj != null){
					getSession().setCurrentBatchJob(bj);
				}
				if (bj == null && getSession().getCurrentBatchJob() == null) {
					//free batch job without workstation could not be found, or all batch jobs are
					// full: get a new one
					bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), getSession().getWorkstation().getID());
					getSession().setCurrentBatchJob(bj);
				}
				if(getSession().getCurrentBatchJob() != null) {
					// A batch job without a workstation is bound to the session's workstation and
					// stored.
					if (getSession().getCurrentBatchJob().getWorkstation() == null) {
						getSession().getCurrentBatchJob().setWorkstation(getSession().getWorkstation());
			            pdBatchJob.store(getSession().getCurrentBatchJob());
					}
				} else {
					throw new ServerArchipelException(getResourceBundle().getString("msgNoBatchFound"));
				}
			}
			if (useBatchJob && getSession().getCurrentBatchJob() != null) {
				pdBatchJob.loadInfo(getSession().getCurrentBatchJob());
				// A batch job with status ID 3 is only logged as closed and gets no content.
				// Otherwise the content row for the batch job and department is looked up, and a
				// failed lookup leaves the ID at 0.
				if (getSession().getCurrentBatchJob().getStatus().getID() != 3) {
					long id = 0;
					try{
						id = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID", getSession().getCurrentBatchJob().getID(), "DEPARTMENT_LINK_ID", soilCount.getDistributionPoint().getDepartment().getID());
					}catch(Exception e){
						ExceptionHandlerServer.handleWithLogOnly(e, "Error");
					}
					BatchJobContent bjc = new BatchJobContent(id);
					// An existing row is only flagged as bulk. A new row also gets the department,
					// status 1 and a planned delivery date.
					if(id>0){
						pdBatchJobContent.load(bjc);
					    bjc.setBulk(true);
					    pdBatchJobContent.store(bjc);
					}else{
					    bjc.setBatchJob(getSession().getCurrentBatchJob());
					    bjc.setDepartment(soilCount.getDistributionPoint().getDepartment());
					    bjc.setBulk(true);

					    if (date != null && fromClient && ABSDateUtils.compareSQLDates(date,today) <= 0){//not valid delivery date anymore...
					        date = null;
					    }

					    // Without a usable date, the next delivery date with a route stop is
					    // searched from tomorrow for the customer, department and delivery point.
					    bjc.setPlannedDeliveryDate(date != null ? date : contractService.getNextDeliveryDateWithRouteStop(ABSDateUtils.getDatePlusDays(today, 1),
					            soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(),
					            0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID()));
					    bjc.setStatus(1);
					    pdBatchJobContent.create(bjc);
					}
				}else{
					ExceptionHandlerServer.addToLog("current batch job " + getSession().getCurrentBatchJob().getBatchNumber() + " has status closed, please check it ! ");
				}
			}
		}catch(ServerArchipelException ex){
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	/**
	 * Stores the soil count, or reloads its quantities when the count mode is 1
	 * or the record was changed in the meantime.
	 *
	 * @param countMode
	 * @param soilCountTemp
	 * @throws ServerArchipelException
	 */
	private void storeOrReloadSoilCountQty(int countMode,SoilCount soilCountTemp) throws ServerArchipelException{
		// In count mode 1 nothing is stored; the entered counts are replaced from the database
		// instead.
		if (countMode != 1){
			try{
				pdSoilCount.store(soilCountTemp);
			} catch (RecordChangedException rce) {
				// On a concurrent change, the counts are merged with the database once and the
				// store is retried. A second change propagates.
				reloadSoilQuantities(soilCountTemp, countMode);
				pdSoilCount.store(soilCountTemp);
			}
		}
		else {
			reloadSoilQuantities(soilCountTemp, countMode);
		}
	}
	
	
	/**
	 * Stores a bag tag soil count, retrying once after a merge with forBagTags true. It then marks
	 * the bag tag sorted, processes its scan on the stop, sets the route control's SOILCOUNTSTATUS
	 * to 2 and runs settlement processing. RECORDONSITEINVENTORY falls back to false when it
	 * cannot be read. All exceptions go to the handler.
	 */
	public void processCompleteSoilCountBagTag(SoilCount soilCount,long customerID) throws ServerArchipelException{
		try{
			try{
				pdSoilCount.store(soilCount);
			} catch (RecordChangedException rce) {
				reloadSoilQuantities(soilCount, 0, true);
				pdSoilCount.store(soilCount);
			}
			pdBagTag.updateSortedBagTag(soilCount.getBagTag().getID());
	        pdStop.processScanBagTag(soilCount.getBagTag().getID());
	        RouteControl rc = pdBagTag.getBagTagRouteControl(soilCount.getBagTag().getID());
	        if (rc != null){
	            pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", rc.getID(),2);
	        }
	        boolean recordOnSiteInventory = false;
	        try{
	            recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
	        }catch (Exception ex) {
	            ExceptionHandlerServer.handle(ex);
	        }
	        // now process the soil count
	        SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
	        settlementAndSoilCountProcessing.processCompleteSoilHeaderBagTag(soilCount, recordOnSiteInventory,customerID);
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
		}
	}
	
	/**
	 * Checks the internal calculation module for the session's plant. A plant object without a
	 * code gets its code looked up through the business unit. Errors read as false.
	 */
	public boolean hasInternalCalcModule() throws ServerArchipelException {
		boolean hasInternalCalcModule = false;
		try {
			String plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
			if (plantCode == null) {
				plantCode = pdPlant.getPlantCodeForBusinessUnit(getSession().getCurrentBusinessUnit().getID());
			}
			hasInternalCalcModule = AppServer.getInstance().hasModuleForPlant(plantCode, ABSModules.INTERNALCALC);
		}
		catch (Exception e) {
			hasInternalCalcModule = false;
			ExceptionHandlerServer.handle(e);
		}
		return hasInternalCalcModule;
	}

	/**
	 * actionType 1, 2 or 3 chooses which additional-info cleanup runs before removal, and restore
	 * is used only by type 2. Any other value skips the cleanup but still removes the header.
	 */
	public void deleteOneInvoice(int actionType, long invoiceID, boolean restore) throws ServerArchipelException {
		switch (actionType) {
			case 1:
				pdInvoiceHeader.cleanAdditionalInfo(invoiceID);
				break;
			case 2:
				pdInvoiceHeader.cleanAdditionalInfoFinal(invoiceID, restore);
				break;
			case 3:
				pdInvoiceHeader.cleanAdditionalInfoOldFinal(invoiceID);
				break;
		}
		pdInvoiceHeader.remove(invoiceID);
	}
	
	/**
	 * Cancels a stop and updates the data connected to it. For a moved stop, the original stop is
	 * canceled as well or, if reactivateStop = true, reactivated and the data moved back to it;
	 * the moved stop is removed.
	 * @param stopID
	 * @param reactivateStop
	 * @throws ServerArchipelException
	 */
	public void cancelStop(long stopID,boolean reactivateStop) throws ServerArchipelException{
	    // Settings are read once. DELIVERYDETERMINATION 1 enables the unique item updates, and
	    // client delivery notes are touched only with the PWB basis module and PWBSCANBYROUTE.
	    Stop stop = new Stop(stopID);
	    pdStop.loadInfo(stop);
	    int sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
	    boolean hasPWBBasis = AppServer.getInstance().hasModule(ABSModules.PWBBASIS);
	    boolean ssPWBScanByRoute=AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
		// Status 0 or 4: the stop itself is cancelled with status 1. Its straight even returns,
		// packing notes, delivery scans, client notes, unique items and work orders are updated
		// for the cancel, and its route control's packing status goes back to 0.
		if(stop.getStatus() == 0 || stop.getStatus() ==4){
	        stop.setStatus(1);
	        pdStop.store(stop);
	        pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
	        pdPackingNote.updatePackingNotesForCancelStop(stopID);
	        pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
	        if (hasPWBBasis && ssPWBScanByRoute) {
	            pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
	        }
	        if(sysSettingDeliveryDateDetermination == 1){
	            pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
	        }
            pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
	        stop.getRouteControl().setPackingstatus(0);
	        pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(),false);
		}else{
//			when moving stop, a new stop is generated and the old stop's status is set to 'canceled'. Its moveToStop is the new stop;
//			the new stop's moveOutStop is the old stop; the new stop gets all the data (workorders, variatios, ...) of the old stop
		    stop.setMoveOutStop(pdStop.getMoveOutStop(stopID));
		    // Any other status is handled as a moved-in stop. Without an original stop nothing
		    // changes here, and only the bag tag handling below runs.
		    Stop originalStop = stop.getMoveOutStop();
		    if(originalStop != null){
		        // Without reactivation, the original is also marked cancelled and loses its move
		        // target, this stop's records are updated as for a cancel, and this stop is
		        // removed.
		        if(!reactivateStop){
		            originalStop.setMoveToStop(null);
		            originalStop.setStatus(1);
		            pdStop.store(originalStop);
		            pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
		            pdPackingNote.updatePackingNotesForCancelStop(stopID);
		            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
		            if (hasPWBBasis && ssPWBScanByRoute) {
		                pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
		            }
		            if(sysSettingDeliveryDateDetermination == 1){
		                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
		            }
                    pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
                    pdStop.remove(stopID);
		        }else{
		            // When reactivating, an original that was itself moved in from another stop
		            // becomes status 3 and keeps that link. Otherwise it returns to status 0.
		            Stop movedOutOriginal = pdStop.getMoveOutStop(originalStop.getID());
		            if(movedOutOriginal != null){
		                originalStop.setStatus(3);
		                originalStop.setMoveOutStop(movedOutOriginal);
		            }else{
		                originalStop.setStatus(0);//reactivates the old stop
		            }
		            originalStop.setMoveToStop(null);
		            pdStop.store(originalStop);
		            // The original route control is loaded because its driving date and ID feed
		            // every move-back call below.
		            pdRouteControl.loadInfo(originalStop.getRouteControl());
		            pdStraightEvenReturn.updateRecordsForMoveStop(stopID,originalStop.getID());
		            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, originalStop.getRouteControl().getID());
		            // get date of move in stop, and update delivery history, packing notes
                    // check whether further packing notes may be moved
		            Date destDate = originalStop.getRouteControl().getDrivingDate();// this is the original stop date, which is used to move back the packing notes
		            // This stop's delivery history moves to the original driving date. The packing
		            // note IDs returned here also get their unique items moved.
		            ArrayList<Long> packingNotesUpdated = pdDeliveryHistory.updateDeliveryHistoryForRouteStop(stop.getID(), destDate);
		            if(sysSettingDeliveryDateDetermination == 1){
		                long originalStopRouteId = originalStop.getRouteControl().getRoute().getID();//originalStop route id is needed
		                long originalStopId = originalStop.getID();//originalstop id is needed
		                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, true, originalStopRouteId,originalStopId, destDate, true);
		                pdUniqueItemRoute.updateUniqueItemsForMoveStop(stopID, -1, originalStopRouteId,originalStopId, destDate);
		                // unique items associated with packing notes
		                if (packingNotesUpdated != null) {
		                    for (Long pnId : packingNotesUpdated) {
		                        pdUniqueItemRoute.updateUniqueItemsForMoveStop(stopID, pnId, originalStopRouteId,originalStopId, destDate);
		                    }
		                }
		            }
		            pdDeliveryVariations.updateProcessedDeliveryVariationsForMoveStop(stopID, originalStop.getRouteControl().getDrivingDate());
		            // update packing notes
		            pdPackingNote.updatePackingNotesForMoveStop(stopID,originalStop.getID(),originalStop.getRouteControl(),originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
		            if (hasPWBBasis && ssPWBScanByRoute) {
		                pdClientDeliveryNote.updateClientDeliveryNotesForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
		            }
		            // update workorders, sales orders, giftwrapcontrols
		            boolean hasWashRoom = AppServer.getInstance().hasModule(ABSModules.WASHROOM);
		            // With the wash room module, work orders and packing notes to move are
		            // processed as back orders between the two trucks' stock room locations, with
		            // packing notes passed as origin 90. Without it, work orders are moved
		            // directly, with -1 when the original has no route stop.
		            if(hasWashRoom){
		                pdRouteControl.loadDetails(originalStop.getRouteControl());
		                pdRouteControl.load(stop.getRouteControl());
                        ArrayList<?> pnIDs = pdPackingNote.getPackingNotesToMove(originalStop.getID());
                        ArrayList<?> woIDs = pdWorkOrder.updateMountingAndSalesOrdersToMove(stop.getRouteControl().getID(), stop.getID(), originalStop.getRouteControl(), originalStop.getID());
		                pdTruck.loadInfo(stop.getRouteControl().getTruck());
		                pdTruck.loadInfo(originalStop.getRouteControl().getTruck());
		                if (woIDs.isEmpty() == false || pnIDs.isEmpty() == false) {
                            Iterator itWo = woIDs.iterator();
                            while (itWo.hasNext()) {
                                ArrayList woData = (ArrayList)itWo.next();
                                long woID = (Long) woData.get(0);
                                int origin = (Integer) woData.get(1);
                                Main.getBean(BackOrderProcessing.class).processWorkOrderToMove(woID, origin, stop.getRouteControl().getTruck().getStockRoomLocation().getID(),
                                        originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(),false,originalStop.getRouteControl().getDrivingDate());
                            }
                            Iterator itPn = pnIDs.iterator();
                            while (itPn.hasNext()) {
                                long woID = (Long) itPn.next();
                                Main.getBean(BackOrderProcessing.class).processWorkOrderToMove(woID, 90, stop.getRouteControl().getTruck().getStockRoomLocation().getID(),
                                        originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(),true,originalStop.getRouteControl().getDrivingDate());
                            }
                        }
		            }else{
//		                moving drops not yet delivered to the original stop
//                      in washroom moving stop to second route means process backorders which is already done above
		                pdWorkOrder.updateWorkOrdersForMoveStop(stopID,originalStop.getID(),originalStop.getRouteControl(),originalStop.getStopNumber(), originalStop.getRouteStop() == null ? -1 : originalStop.getRouteStop().getID());
		            }
                    // This stop's driving date is re-read straight from the table. A Timestamp
                    // result is converted to a Date.
                    Object drivingDateObject = pdRouteControl.selectOneColumnGeneric("select drivingDate from routeControl where routeControl_id = "
                            + stop.getRouteControl().getID());
                    stop.getRouteControl().setDrivingDate((drivingDateObject instanceof Timestamp) ? ABSDateUtils.fromTimestampToDate((Timestamp) drivingDateObject)
                            : (Date) drivingDateObject);
		            // update delivery variations not yet processed
		            if(ABSDateUtils.compareSQLDates(originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate()) != 0 ){
		                // Not-yet-processed delivery variations are moved only when the two
		                // driving dates differ.
		                pdDeliveryVariations.updateNotProcessedDeliveryVariationsForMoveStop(stop.getID(), originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate());
		            }
		            // The original route control's packing status is recomputed with true, and
		            // this stop's route control is reset to 0 and recomputed with false.
		            pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(originalStop.getRouteControl(), true);
		            pdStop.remove(stopID);
		        }
		        stop.getRouteControl().setPackingstatus(0);
		        pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(), false);
		    }
		}
		// check if BagTags module activated
		if(AppServer.getInstance().hasModule(ABSModules.BAGTAGS)){

			// With the bag tags module, each bag tag of this stop is assigned to the customer's
			// next available stop on the driving date for its delivery point. When the returned
			// stop has ID 0, the route, stop and date are cleared. This also runs after the stop
			// was removed, using the ID held in memory.
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("STOP", SelectionCriteria.EQUAL,stop.getID(),9);
			ArrayList bagTags =(ArrayList)pdBagTag.getCollection(sc);
			Iterator it = bagTags.iterator();
			while(it.hasNext()){
				BagTag bt = (BagTag)it.next();
				pdDistributionPoint.loadRelatedInfo(bt.getDistributionPoint());
				pdRouteControl.loadInfo(stop.getRouteControl());
				Stop nextStop;
				nextStop = pdStop.getNextAvailableStopForCustomerForDate(stop.getCustomer().getID(), stop.getRouteControl().getDrivingDate(), bt.getDistributionPoint().getDeliveryPoint().getID());
				if(nextStop.getID() == 0){
					bt.setRoute(null);
					bt.setStop(null);
					bt.setPlannedDeliveryDate(null);
					pdBagTag.store(bt);
				}else{
					bt.setRoute(nextStop.getRouteControl().getRoute());
					bt.setStop(nextStop);
					bt.setPlannedDeliveryDate(nextStop.getRouteControl().getDrivingDate());
					pdBagTag.store(bt);
				}
			}
		}
	    
	}
    
    public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId) throws ServerArchipelException {
        return pdInvoiceAppendix.checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
    }
    
    /**
     * The BNL company uses its own check with the language code. Every other company uses a check
     * that does not take the language.
     */
    public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException {
        String companyShortName = AppServer.getInstance().getCompanyShortName();

        if (CustomerCode.BNL.getCode().equalsIgnoreCase(companyShortName)) {
            return pdInvoiceAppendix.checkAppendixInvoiceAdditionsBNL(invHeaderID, languageCode);
        }

        return pdInvoiceAppendix.checkAppendixInvoiceAdditions(invHeaderID);
    }
    
    /**
     * Delegation; isWMU is passed to the query as it is.
     */
    public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
        return pdARTransaction.getLastCollectedARTransaction(customerID, isWMU);
    }
    
    public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException {
        return pdInvoiceHeader.getAdditionalPwbDataForInvoiceAppendix(invoiceID);
    }

    /**
     * Creates and stores a contact-management call about a soil count or inscan problem.
     * usedInDifferentForms 0 expects a DistributionPoint and 1 a Customer. Any other value leaves
     * the customer links unset and adds no form-specific notes. An object of the wrong type raises
     * ClassCastException.
     */
    public Contact createContactForSoilCount(PersistentObject obj, Date date, String productCode, String sizeCode, String finishingMethodCode, int quantity, int usedInDifferentForms) throws ServerArchipelException {
        BusinessUnit bu = getSession().getCurrentBusinessUnit();
        Contact call = new Contact();
        // Call numbers come from a sequence named after the business unit code.
        long callNumber = pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" + bu.getCode());
        call.setCallNumber(callNumber);
        if (usedInDifferentForms == 0) {
            DistributionPoint dip = (DistributionPoint) obj;
            call.setCustomerLink(new CustomerLink(dip.getDepartment().getCustomer().getID()));
            call.setDepartmentLink(new DepartmentLink(dip.getDepartment().getID()));
        } else if (usedInDifferentForms == 1) {
            Customer customer = (Customer) obj;
            call.setCustomerLink(new CustomerLink(customer.getID()));
            call.setDepartmentLink(null);
        }
        call.setBusinessUnit(bu);
        call.setContactCategory(bu.getContactCategory());
        call.setCreatedByUser(getSession().getSysUserProfile());
        call.setFollowUpByUser(bu.getFollowUpUser());
        call.setNewDate(new Timestamp(System.currentTimeMillis()));
        // The follow-up, in-progress and close dates get ABSDateUtils' maximum timestamp instead
        // of real dates.
        call.setFollowUpDate(ABSDateUtils.getABSMaxTimestamp());
        call.setInProgressDate(ABSDateUtils.getABSMaxTimestamp());
        call.setCloseDate(ABSDateUtils.getABSMaxTimestamp());
        call.setStatus(2);
        call.setContactPersonName(null);
        call.setContactPerson(null);
        call.setFollowUpByUserName(null);
        call.setCreatedByUserName(getSession().getSysUserProfile().getName());
        call.setFollowUpNotes(null);
        call.setAttachment(null);
        call.setShowOnRouteAssistant(false);
        call.setInProgressByUser(null);
        call.setClosedByUser(null);
        call.setPriority(2);

        pdPlant.loadInfo(bu.getPlant());
        pdLanguage.loadInfo(bu.getPlant().getLanguage());
        // The notes language follows the plant's language code. Its first two characters become
        // the language and its fourth and fifth the country, so a code such as "en_US" gives
        // English for the US. A code shorter than five characters throws
        // StringIndexOutOfBoundsException.
        String langCode = bu.getPlant().getLanguage().getCode().substring(0, 2).toLowerCase();
        String country = bu.getPlant().getLanguage().getCode().substring(3, 5).toUpperCase();
        ABSResourceBundle myResources = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(langCode, country));

        // The date in the notes is written as day-month-year with dashes.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String notes = myResources.getString("contactNotesDate") + " " + df.format(date) + "\n";
        if (usedInDifferentForms == 0) {
            DistributionPoint dip = (DistributionPoint) obj;
            notes += myResources.getString("contactNotesCustomer") + " " + dip.getDepartment().getCustomer().getNumber() + "\n"
                    + myResources.getString("contactNotesDepartment") + " " + dip.getDepartment().getNumber() + "\n"
                    + myResources.getString("contactNotesConsumptionPoint") + " " + dip.getDistributionPointNumber() + "\n";
        } else if (usedInDifferentForms == 1) {
            Customer customer = (Customer) obj;
            notes += myResources.getString("contactNotesCustomer") + " " + customer.getNumber() + "\n";
        }
        notes += myResources.getString("contactNotesProduct") + " " + productCode + "\n"
                + myResources.getString("contactNotesSize") + " " + sizeCode + "\n"
                + myResources.getString("contactNotesFinishingMethod") + " " + finishingMethodCode + "\n";
        if (usedInDifferentForms == 0) {
            // -999 marks an undefined quantity
            notes += (quantity == -999 ? "" : myResources.getString("contactNotesQuantity") + " " + quantity + "\n")
                    + myResources.getString("contactNotesMessageForSoilCount");
        } else if (usedInDifferentForms == 1) {
            notes += myResources.getString("contactNotesMessageForInscan");
        }
        call.setContactNotes(notes);
        // The ID returned by the insert is set on the returned call.
        call.setID(pdContact.create(call));
        return call;
    }
    
    public ArrayList getAllBankInstitutionsForCombo(SelectionCriteria sc) throws ServerArchipelException {
        return pdBankInstitution.getCollectionForCombo(sc);
    }
    
    /**
     * Returns null when the due date cannot be read, after passing the error to the handler.
     */
    public Date getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
        Date dueDate = null;
        try {
            dueDate = pdInvoiceHeader.getPaymentTermsDueDate(invoiceHeaderID);
        } catch (ServerArchipelException e) {
            dueDate = null;
            ExceptionHandlerServer.handle(e);
        }
        return dueDate;
    }
    
    /**
     * Returns the aged open amounts of a debtor, loading its billing info freshly.
     * 
     * @param debtorID
     * @return
     * @throws ServerArchipelException
     */
    public ArrayList getFinancialAmounts(long debtorID) throws ServerArchipelException {
        // Aging for one debtor. Billing info is loaded under the debtor ID, and when none exists
        // the customer is aged with a plain customer filter.
        Customer cust = new Customer(debtorID);

        CustomerBillingInfo cbi = null;
        try {
            cbi = new CustomerBillingInfo();
            cbi.setID(debtorID);
            pdCustomerBillingInfo.loadInfo(cbi, false);
        } catch (NoDataFoundException e) {
            cbi = null;
        }
        cust.setCustomerBillingInfo(cbi);

        return getFinancialAmounts(cust);
    }
    
    /**
     * Returns four open amounts: current, 30, 60, and the 90 and 120 buckets added together. Aging
     * is measured from the current date, with future dates included. Failures are only logged, and
     * the list then holds whatever was added before the error.
     */
    public ArrayList getFinancialAmounts(Customer cust) {
        ArrayList arr = new ArrayList<>(4);

        ArrayList data = null;
        ARAgingControlDTO arAgingControlDTO = null;
        try {
            SelectionCriteria sc = new SelectionCriteria();

            sc.addCondition("open", SelectionCriteria.EQUAL, "null", 9);
            sc.addCondition("not_child_consolid", SelectionCriteria.EQUAL, "null", 9);

            long customerId = cust == null ? -1 : cust.getID();
            CustomerBillingInfo cbi = cust == null ? null : cust.getCustomerBillingInfo();

            // A customer without billing info, or whose pay-by type is 0, is filtered on customer.
            // Otherwise the filter is on debtor or pay-by customer.
            if (cbi == null || cbi.getPayByCustomerType() == 0) {
                sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerId), 9);
            } else {
                sc.addCondition("debtorOrPayByCust", SelectionCriteria.EQUAL, Long.valueOf(customerId), 9);
            }

            Date refferenceDate = null;
            SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
            if (co != null) {
                refferenceDate = ABSDateUtils.fromLongToDate((Long) co.value);
                sc.removeCondition(co);
            }
            data = getARTransForAragingControl(sc);

            if (data == null || data.isEmpty()) {
                arAgingControlDTO = new ARAgingControlDTO();
            } else {
                arAgingControlDTO = populateAgeAmounts(data, refferenceDate, false);
            }
            arr.add(0, Double.valueOf(arAgingControlDTO.getAmountCurrent()));
            arr.add(1, Double.valueOf(arAgingControlDTO.getAmount30()));
            arr.add(2, Double.valueOf(arAgingControlDTO.getAmount60()));
            // Example: a 90 bucket of 50 and a 120 bucket of 20 give 70 in the last slot.
            arr.add(3, Double.valueOf(arAgingControlDTO.getAmount90() + arAgingControlDTO.getAmount120()));

        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error Printing Direct Invoice");
            data = null;
        } finally {
            data = null;
        }
        return arr;
    }
    
    /**
     * Completes the size breakdown of a soil count. For products with size breakdown, each size
     * returned for the product but missing among the lines is added as a new line, and sizeless
     * source lines are dropped. Size ratios are then applied, the other lines are appended back
     * and all new lines are inserted. Errors go to the handler.
     */
    public void calculateSoilCountLines(SoilCount soilCount, long customerID) throws ServerArchipelException {
        try {
            // Sorting first puts lines of the same product and finishing method next to each
            // other, which the group skipping below depends on.
            Collections.sort(soilCount.getAllSoilLines(), new MySoilCountLinesComparator());
            List allSoilCountLines = soilCount.getAllSoilLines();
            ArrayList allLinesSizeBreakDown = new ArrayList();
            Iterator itLines = allSoilCountLines.iterator();
            while (itLines.hasNext()) {
                SoilCountLine scl = (SoilCountLine) itLines.next();
                //check if size break down
                if (scl.getProduct().isSizeBreakDown()) {
                    // Size breakdown lines are moved out of the soil count's own list, which
                    // allSoilCountLines refers to, so that list keeps only the other lines.
                    allLinesSizeBreakDown.add(scl);
                    //remove it from population
                    itLines.remove();
                }
            }
            if (!allLinesSizeBreakDown.isEmpty()) {
                //for these lines check in database if contains all sizes
                //if not add it here
                //and use it for size ratio
                ArrayList newLines = new ArrayList();
                Iterator itLinesSZ = allLinesSizeBreakDown.iterator();
                long productID = -1;
                long fmID = -1;
                while (itLinesSZ.hasNext()) {
                    SoilCountLine scl = (SoilCountLine) itLinesSZ.next();
                    //check in allLinesSizeBreakDown if already checked
                    if (productID == scl.getProduct().getID() && fmID == scl.getFinishingMethod().getID()) {
                        continue;
                    }
                    productID = scl.getProduct().getID();
                    fmID = scl.getFinishingMethod().getID();
                    //get all sizes
                    ArrayList allSizes = pdSoilCount.getSizeRatioLines(soilCount, scl.getProduct().getID());
                    Iterator itSize = allSizes.iterator();
                    while (itSize.hasNext()) {
                        ProductSize ps = (ProductSize) itSize.next();
                        Iterator itLinesSZ1 = allLinesSizeBreakDown.iterator();
                        boolean sizeFound = false;
                        while (itLinesSZ1.hasNext() && !sizeFound) {
                            SoilCountLine lineSize = (SoilCountLine) itLinesSZ1.next();
                            if (lineSize.getProduct().getID() == scl.getProduct().getID()
                                    && lineSize.getFinishingMethod().getID() == scl.getFinishingMethod().getID()
                                    && lineSize.getSizeDefinition() != null && ps.getID() == lineSize.getSizeDefinition().getID()
                                    ) {
                                sizeFound = true;
                                break;
                            }
                        }
                        // For a missing size, the source line is copied before its counts are
                        // zeroed, so the first copy keeps the source counts and any further copies
                        // carry zeros. The copy gets the size and its code, ID -1, flag 'I', and
                        // delayed even exchange -1, which is resolved on insert.
                        if (!sizeFound) {
                            SoilCountLine newLine = scl.makeCopy();
                            //set counted values of the source line on zero
                            scl.setCountKeyPad(0);
                            scl.setProcessedSoilCount(0);
                            scl.setCountCleanReturn(0);
                            scl.setCleanReturn(0);
                            scl.setProcessedCleanReturn(0);
                            scl.setCountHeavySoil(0);
                            scl.setCountHeavySoil(0);
                            scl.setProcessedHeavySoil(0);

                            newLine.setSizeDefinition(new SizeDefinition(ps.getID()));
                            //set code too
                            newLine.getSizeDefinition().setCode(ps.getCode());
                            newLine.setDelayedEvenExchange(-1);
                            newLine.setDbFlag('I');
                            newLine.setID(-1L);
                            newLines.add(newLine);
                        }
                    }
                    //remove the product line without size
                    if (scl.getSizeDefinition() == null) {
                        itLinesSZ.remove();
                    }
                }
                // The new lines join the breakdown lines and are sorted again before the size
                // ratio runs. The lines of products without size breakdown are appended after that
                // step.
                allLinesSizeBreakDown.addAll(newLines);
                Collections.sort(allLinesSizeBreakDown, new MySoilCountLinesComparator());
                soilCount.setAllSoilLines(allLinesSizeBreakDown);
                //size ratio lines
                if (!allLinesSizeBreakDown.isEmpty()) {
                    // getSoilLinesSizeRatio may return another SoilCount object. The appended
                    // lines and the insert loop use the returned one.
                    soilCount = pdSoilCount.getSoilLinesSizeRatio(soilCount, customerID);
                }
                //attach back the products without size
                soilCount.getAllSoilLines().addAll(allSoilCountLines);
            }
            //save new (partial) SoilCountLines
            Iterator it = soilCount.getAllSoilLines().iterator();
            while (it.hasNext()) {
                SoilCountLine scl = (SoilCountLine) it.next();
                if (scl.getDbFlag() == 'I') {
                    // A delayed even exchange of -1 is replaced by the customer's product list
                    // value, or by 0 when that lookup also returns -1.
                    if (scl.getDelayedEvenExchange() == -1) {
                        int delayedEvenExchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLPC(customerID, scl.getProduct().getID(),
                                scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID(), false);
                        scl.setDelayedEvenExchange(delayedEvenExchange == -1 ? 0 : delayedEvenExchange);
                    }
                    // If the insert fails, the existing row for the same line is looked up and
                    // updated instead. Either way the line ends up with its ID and flag 'X'.
                    try {
                        scl.setID(pdSoilCountLine.create(scl));
                    } catch (Exception e) {
                        long id = pdSoilCountLine.getUnique(scl);
                        scl.setID(id);
                        pdSoilCountLine.store(scl);
                    }
                    scl.setDbFlag('X');
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }
    
    /**
     * Sort order for soil count lines used by calculateSoilCountLines.
     */
    private static class MySoilCountLinesComparator implements Comparator<SoilCountLine> {

        /**
         * Compare two SoilCountLines.
         * <br>
         * The lines are sorted by the product, the finishing method,
         * the quantities and the size
         */
        @Override
        public int compare(SoilCountLine o1, SoilCountLine o2) {
            // Lines are ordered by product code, then finishing method code. Next, lines with a
            // set counted quantity (neither 0 nor -999) come first, then the same test runs for
            // the keypad, heavy soil and clean return quantities in turn. Size code decides last,
            // so both sizes must then be non-null.
            Product prod1 = o1.getProduct();
            Product prod2 = o2.getProduct();

            // Compare the products
            int val = prod1.getCode().compareTo(prod2.getCode());
            if (val != 0) {
                return val;
            }

            FinishingMethod fm1 = o1.getFinishingMethod();
            FinishingMethod fm2 = o2.getFinishingMethod();

            // Compare the finishingMethod
            val = fm1.getCode().compareTo(fm2.getCode());
            if (val != 0) {
                return val;
            }

            int qty1 = o1.getCounted();
            int qty2 = o2.getCounted();

            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }

            qty1 = o1.getCountKeyPad();
            qty2 = o2.getCountKeyPad();

            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }

            qty1 = o1.getCountHeavySoil();
            qty2 = o2.getCountHeavySoil();

            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }

            qty1 = o1.getCountCleanReturn();
            qty2 = o2.getCountCleanReturn();

            if (qty1 != 0 && qty1 != -999) {
                return -1;
            }
            if (qty2 != 0 && qty2 != -999) {
                return 1;
            }
            
            SizeDefinition sz1 = o1.getSizeDefinition();
            SizeDefinition sz2 = o2.getSizeDefinition();
            return sz1.getCode().compareTo(sz2.getCode());
        }
    }
    
    /**
     * Builds a mail sender from the plant's settings. SMTPSERVERNAME, MAILUSERNAME and
     * MAILUSERPASSWORD must be set and MAILPORT must be non-zero; otherwise a plain Exception is
     * thrown with a localized message naming the setting and the plant code. EMAILVIASECURESMTPS
     * switches STARTTLS on.
     */
    public MailSender getMailSender(long plantID) throws Exception {
        Plant plant = new Plant(plantID);
        pdPlant.load(plant);

        MailSender mailSender = new MailSender();
        String smtpServerName = null;
        int mailPort = 0;
        String mailUserName = null;
        String mailUserPass = null;
        boolean emailViaSecureSMTPs = false;

        ABSResourceBundle bundle = getResourceBundle("SendInvoice_Res");
        // Each message is built before its setting is read, so the throw right after can use it.
        String msg = bundle.getString("System_Setting") + " SMTPSERVERNAME "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
        if (smtpServerName == null) {
            throw new Exception(msg);
        }

        msg = bundle.getString("System_Setting") + " MAILUSERNAME "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
        if (mailUserName == null) {
            throw new Exception(msg);
        }

        msg = bundle.getString("System_Setting") + " MAILUSERPASSWORD "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
        if (mailUserPass == null) {
            throw new Exception(msg);
        }

        msg = bundle.getString("System_Setting") + " MAILPORT "
                + bundle.getString("for_plant") + " " + plant.getCode() + " "
                + bundle.getString("not_defined_process");
        mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
        if (mailPort == 0) {
            throw new Exception(msg);
        }

        emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

        mailSender.setSmtpServer(smtpServerName);
        mailSender.setMailPort(mailPort);
        mailSender.setUserName(mailUserName);
        mailSender.setPassword(mailUserPass);
        mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

        return mailSender;
    }  
    
    /**
     * Chooses the CSV appendix export by type. Types 30 and 36 always run, type 37 needs the
     * wearer invoice category module, and type 48 needs the PWB basis module. Any other type does
     * nothing.
     */
    public void prepareCSVExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, int appendixCsvType) throws ServerArchipelException {
        ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);
        if (appendixCsvType == 30) {
            exportInvoiceAppendixToCSV.prepareInvoiceExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (appendixCsvType == 36) {
            exportInvoiceAppendixToCSV.prepareClientCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (AppServer.getInstance().hasModule(ABSModules.WEARERINVOICECATEGORY) && appendixCsvType == 37) {
            exportInvoiceAppendixToCSV.prepareCostsPerWearerCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (AppServer.getInstance().hasModule(ABSModules.PWBBASIS) && appendixCsvType == 48) {
            exportInvoiceAppendixToCSV.prepareWashCostsPerClientCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        }
    }

  /**
   * Finds the credit card transaction ID of an AR transaction through HelperService and loads it
   * into a new object with that ID.
   */
  public CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException
  {
    long id = HelperService.getIDByCode("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", "CREDITCARDTRANSACTION_ID", arTransactionID);
    CreditCardTransaction obj = new CreditCardTransaction(id);
    pdCreditCardTransaction.loadInfo(obj);

    return obj;
  }

  /**
   * Writes one line per customer activity that was not invoiced to a log named
   * NotInvoicedCustomerActivities plus a timestamp. The log sits in the INVOICE subfolder of the
   * log folder, or in a relative INVOICE folder when no log folder is set. An empty list writes no
   * lines, and a failure is only added to the server log.
   */
  public void logCustomerActivitiesNotInvoced(ArrayList<CustomerActivities> custActiv)
  {
    long absLogProcessJobID = -1;
    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();

    int settingLogDestination = 1;
    String folder = null;
    if (ABSFolders.getInstance().getLogFolder().length() > 0)
    {
      folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
    } else
    {
      folder = "INVOICE";
    }

    if (settingLogDestination > -1 && settingLogDestination != 1)
    {
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("MaintainInvoices");
      AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
      if (absLogProcessJob != null)
      {
        absLogProcessJobID = absLogProcessJob.getID();
      }
    }

    try
    {
      ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile("NotInvoicedCustomerActivities", DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now()),
              absLogProcessJobID, settingLogDestination, folder);

      if (!custActiv.isEmpty())
      {
        custActiv.forEach(x ->
        {
          // Each line gives the customer number and name, the activity code and the cut-off date,
          // at priority 1.
          String msg = "Customer: " + x.getCustomer().getNumber() + " | " + x.getCustomer().getName() + "; Activity code: " + x.getActivity().getCode()
                  + "; CutOffDate: " + x.getCutOffDate().toString();
          addToLog(proxyPL, logProcessing, msg, 1);
        });
      }
    } catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.addToLog(e.getMessage());
    }
  }

  /**
   * Sends the message to the progress listener when one is given, then writes it to the log with
   * the priority and the true flag. Write failures are only logged.
   */
  private void addToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, int priority)
  {
    try
    {
      if (proxyPL != null)
      {
        proxyPL.setMessage(message);
      }
      fw.addMessageLine(message, priority, true);
    } catch (ServerArchipelException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }
  }

  /**
   * Assigns invoices to a route control and its stop. Returns a two-element list: the collected
   * messages (an empty string, or null when none) and END_PROCESS, which this method always sets
   * to false. Invoices that fail a check are reported and left untouched; the others are updated.
   */
  protected ArrayList updateInvoiceHeaderRouteControl(ArrayList invoiceHeaders, RouteControl rc, boolean checkInvoiceDate, boolean assignRoute) throws ServerArchipelException
  {
    ArrayList returnInfo = new ArrayList<>();
    boolean END_PROCESS = false;
    String EMPTY = "";

    if (invoiceHeaders == null)
    {
      returnInfo.add(EMPTY);
      returnInfo.add(END_PROCESS);
      return returnInfo;
    }

    // Status ID of a settled invoice, resolved once for the session locale.
    long statusIdSettled = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());

    Iterator it = invoiceHeaders.iterator();

    String errorMsgToShow = null;
    boolean isFirstIH = true;
    while (it.hasNext())
    {
      // for every invoiceheader
      InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
      pdInvoiceHeader.load(invoiceHeader);

      // Only the first invoice's customer is used to check that the route has route controls on
      // the driving date for special orders. When there are none, the whole call stops with
      // msgErrorRoute2 and no invoice is changed.
      if (isFirstIH)
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("drivingDate", SelectionCriteria.EQUAL, rc.getDrivingDate(), 9);

        ArrayList ar = pdRouteControl.getAllRouteControlsForSpecialOrders(sc, invoiceHeader.getCustomer().getID(), rc.getRoute().getID(), assignRoute, (assignRoute && invoiceHeader.getInvoiceType() == 2));
        if (ar == null || ar.isEmpty())
        {
          String errorMsg = null;
          errorMsg = getResourceBundle().getString("msgErrorRoute2");

          returnInfo.add(errorMsg);
          returnInfo.add(END_PROCESS);
          return returnInfo;
        }
        isFirstIH = false;
      }

      // get the stop for a route and a customer

      Stop stop = null;
      long packingNoteID = 0;
      boolean isSpecialOrder = false;

      // A packing note of origin 5 makes the invoice a special order. Lookup failures leave it a
      // normal one.
      try
      {
        packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
        if (packingNoteID != 0)
        {
          isSpecialOrder = true;
        }
      } catch (Exception e)
      {
      }
      // With checkInvoiceDate the stop is searched using the invoice date; otherwise only the
      // route control and customer are used.
      if (checkInvoiceDate)
      {
        stop = Main.getBean(ManualInvoiceService.class).getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), rc, null, invoiceHeader.getInvoiceDate(), isSpecialOrder, false, true);
      } else
      {
        stop = Main.getBean(ManualInvoiceService.class).getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), rc, isSpecialOrder);
      }

      String errorMsg = null;
      // Check if invoice is not already settled
      if (invoiceHeader.getStatus().getID() == statusIdSettled)
      {
        errorMsg = getResourceBundle().getString("msgInvoice") + " " + invoiceHeader.getInvoiceNumber() + " is already settled. " + getResourceBundle().getString("msgBilling10") + ". ";
      }

      // A stop status message replaces the settled message for the same invoice, so each invoice
      // adds at most one message. Status 2 names the route, description and driving date of the
      // stop it moved to.
      if (stop != null)
      {
        if (stop.getStatus() == 1)
        {
          errorMsg = getResourceBundle().getString("msgInvoice") + " " + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgNotAssigned") + " " + getResourceBundle().getString("msgBilling10") + ". " + getResourceBundle().getString("msgBilling1");
        } else if (stop.getStatus() == 2)
        {
          errorMsg = getResourceBundle().getString("msgInvoice") + " " + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgNotAssigned") + " " + getResourceBundle().getString("msgBilling2") + " " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " " + stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " " + getResourceBundle().getString("msgBilling3") + " " + stop.getMoveToStop().getRouteControl().getDrivingDate() + " . " + getResourceBundle().getString("msgBilling8");
        }
      }
      // Messages are joined with newlines, and the first one starts the text.
      if (errorMsg != null)
      {
        // something went wrong with this invoice
        if (errorMsgToShow == null)
        {
          errorMsgToShow = "";
        } else
        {
          errorMsgToShow = errorMsgToShow + "\n";
        }
        errorMsgToShow = errorMsgToShow + errorMsg;
      } else
      {
        // everything is OK with this invoice
        pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoiceHeader, rc, stop);
        // The soil tickets of the invoice number follow the header to the new route control and
        // stop.
        pdSoilTicket.updateRouteControl(invoiceHeader.getInvoiceNumber(), rc, stop);
        boolean soilTicketCompleted = false;

        // When the route control's soil count status is 3, the invoice's unprocessed soil tickets
        // are completed and a completion note is added to the messages. completeSoilTickets is
        // called even when that list is empty.
        if (rc != null && rc.getSoilcountstatus() == 3)
        {
          SelectionCriteria sc = new SelectionCriteria();
          sc.addCondition("invoiceNumber", SelectionCriteria.EQUAL, invoiceHeader.getInvoiceNumber(), 9);
          sc.addCondition("processed", SelectionCriteria.EQUAL, "N", 9);
          ArrayList soilTickets = pdSoilTicket.getCollection(sc);
          if (soilTickets != null && !soilTickets.isEmpty())
          {
            soilTicketCompleted = true;
          }
          SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
          settlementAndSoilCountProcessing.completeSoilTickets(null, soilTickets, rc, false);
        }
        if (soilTicketCompleted)
        {
          if (errorMsgToShow == null)
          {
            errorMsgToShow = "";
          } else
          {
            errorMsgToShow = errorMsgToShow + "\n";
          }
          errorMsgToShow = errorMsgToShow + getResourceBundle().getString("msgSoil") + " " + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgIsCompleted");
        }

        try
        {
          // A special order's packing note gets the stop, whose route control first takes the
          // target route. Failures here are only logged.
          if (packingNoteID > 0)
          {
            if (stop != null)
            {
              stop.getRouteControl().setRoute(rc.getRoute());
            }
            pdPackingNote.updatePackingNoteWithStop(packingNoteID, stop);
          }
        } catch (Exception erse)
        {
          ExceptionHandlerServer.handleWithLogOnly(erse, erse.getMessage());
        }

      }
    }
    returnInfo.add(errorMsgToShow);
    returnInfo.add(END_PROCESS);
    return returnInfo;
  }

  public ArrayList getAllClientInvoiceHeadersByRouteControlNotNull(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull) throws ServerArchipelException
  {
    return pdClientInvoiceHeader.getCollectionByRouteControlNotNull(sc, orderByColumn, filterForRouteControlNotNull);
  }

  /**
   * True when the two headers are different invoices of the same customer, both have non-empty
   * split-up codes, ih has no parent (ID 0 or less), and both cover the same start and end dates.
   */
  protected boolean isSplitUpInvoice(InvoiceHeader ih, InvoiceHeader ih1)
  {
    return ih.getID() != ih1.getID() && ih.getCustomer().getID() == ih1.getCustomer().getID() && ih.getParentInvoiceHeaderID() <= 0 && ih.getSplitUpCode() != null && !ih.getSplitUpCode().isEmpty() && ih1.getSplitUpCode() != null && !ih1.getSplitUpCode().isEmpty() && ABSDateUtils.compareSQLDates(ih.getStartDate(), ih1.getStartDate()) == 0 && ABSDateUtils.compareSQLDates(ih.getEndDate(), ih1.getEndDate()) == 0;
  }

  /**
   * Resets the exported flag of AR transactions and reports what was held back. Under
   * BOOKKEEPINGSYSTEM 1, parents whose child query with 0 returns rows are not reset and their IDs
   * are reported; other parents are reset with all their children. A child passed without its
   * parent adds 0 to the report. Other systems reset the whole given list. A null list gives an
   * empty list, and an empty report is returned as null.
   */
  protected ArrayList resetExportedFlag(ArrayList transactions) throws ServerArchipelException
  {
    ArrayList result = new ArrayList();

    if (transactions == null)
    {
      return new ArrayList();
    }

    int bookKeepingSystem = AppServer.getIntSettingValue("BOOKKEEPINGSYSTEM");

    if (bookKeepingSystem == 1)
    {
      ArrayList all = new ArrayList();
      ArrayList childs = new ArrayList();
      ArrayList selectedChilds = new ArrayList();
      ArrayList allChilds = new ArrayList();

      Iterator it = transactions.iterator();
      while (it.hasNext())
      {
        ARTransaction a = (ARTransaction) it.next();
        pdARTransaction.loadInfo(a);
        if (a.getParentARTransaction() != null)
        {
          // A transaction whose parent is itself heads a group.
          if (a.getParentARTransaction().getID() == a.getID())
          {
            childs = pdARTransaction.getAllChildTransactions(a.getID(), 0);
            if (childs != null && !childs.isEmpty())
            {
              result.add(a.getID());
              childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
              if (childs == null)
              {
                childs = new ArrayList();
              }
              Iterator itC = childs.iterator();
              while (itC.hasNext())
              {
                ARTransaction c = (ARTransaction) itC.next();
                allChilds.add(new ARTransaction(c.getID()));
              }
              continue;
            }

            all.add(a);

            childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
            if (childs == null)
            {
              childs = new ArrayList();
            }
            Iterator itC = childs.iterator();
            while (itC.hasNext())
            {
              ARTransaction c = (ARTransaction) itC.next();
              all.add(new ARTransaction(c.getID()));
              allChilds.add(new ARTransaction(c.getID()));
            }

            continue;
          }

          // A child passed on its own is only remembered here; it is neither reset nor reported by
          // itself.
          selectedChilds.add(a.getID());
          continue;
        }

        all.add(a);
      }
      it = selectedChilds.iterator();
      while (it.hasNext())
      {
        long id = (Long) it.next();
        ARTransaction a = new ARTransaction(id);
        // Children whose parent was also passed are dropped, using ARTransaction equality between
        // objects built from IDs.
        if (allChilds.contains(a))
        {
          it.remove();
        }
      }

      if (selectedChilds != null && !selectedChilds.isEmpty())
      {
        // A 0 in the result signals that some passed children were left without their parent.
        result.add(0L);
      }

      pdARTransaction.resetExportedFlag(all, false);
    } else
    {
      pdARTransaction.resetExportedFlag(transactions, true);
      result = null;
    }

    if (result != null && result.isEmpty())
    {
      result = null;
    }

    return result;
  }

  /**
   * Appends CRLF after the message.
   */
  public static void addToLog(FileWriter fw, String message) throws IOException
  {
    fw.write(message + "\r\n");
  }

  /**
   * Does nothing, not even the file write, when no listener is given. Otherwise it sends the
   * message as error or normal text and appends it to the file. Write errors are only logged.
   */
  public static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean error)
  {
    try
    {
      if (proxyPL == null)
      {
        return;
      }
      if (error)
      {
        proxyPL.setErrorMessage(message);
      } else
      {
        proxyPL.setMessage(message);
      }
      addToLog(fw, message);
    } catch (IOException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot write to invoice log");
    }
  }

  /**
   * Null-tolerant close; failures are only logged.
   */
  public static void closeLog(FileWriter logProcessing)
  {
    try
    {
      if (logProcessing != null)
      {
        logProcessing.close();
      }
    } catch (Exception ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error closing log files");
    }
  }

  /**
   * Returns a file named after the given name plus an underscore, a timestamp and .log, in the
   * INVOICE folder, which is created first. The file itself is not opened here.
   */
  public static File createLogFile(String fileName)
  {
    fileName += "_" + DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now()) + ".log";
    String folder = null;
    if (ABSFolders.getInstance().getLogFolder().length() > 0)
    {
      folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
    } else
    {
      folder = "INVOICE";
    }

    HelperTools.makeFolder(folder);
    return new File(folder, fileName);
  }

  /**
   * Check if all PackingNoteLine have the same invoiceheader id assigned.
   */
  public boolean checkInvoiceHeader(List pnlLines)
  {
    // A null or empty list, and any line without an invoice header, give false. Otherwise the
    // result is true only when every line has the first line's header ID.
    if (pnlLines != null && !pnlLines.isEmpty())
    {
      Iterator it = pnlLines.iterator();
      InvoiceHeader ih = ((PackingNoteLine) it.next()).getInvoiceHeader();
      if (ih == null)
      {
        return false;
      }
      long prevLineInvoiceID = ih.getID();
      while (it.hasNext())
      {
        InvoiceHeader lineInvoiceHeader = ((PackingNoteLine) it.next()).getInvoiceHeader();
        if (lineInvoiceHeader == null || prevLineInvoiceID != lineInvoiceHeader.getID())
        {
          return false;
        }
      }
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Splits on the two-character sequence backslash-n, not on a real newline, and ends every piece
   * with CRLF. For example, "a\nb" written with a literal backslash becomes "a", CRLF, "b", CRLF.
   * Trailing empty pieces are dropped by split, and a null string throws NullPointerException.
   */
  public String formatStringWithNewLine(String s)
  {
    String tokens[];
    StringBuilder result = new StringBuilder("");
    tokens = s.split("\\\\n");
    for (String key : tokens)
    {
      ABSStringUtils.concatenateStringsToStringBuilder(result, new String[]
      {
        key, "\r\n"
      });
    }

    return result.toString();
  }

  /**
   * True only with the underuse module and UNDERUSEMETHOD 2.
   */
  public boolean isUNDERUSEPerWeek() throws ServerArchipelException
  {
    int underuseMethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
    boolean hasUnderUseModule = AppServer.getInstance().hasModule(ABSModules.UNDERUSE);
    return hasUnderUseModule && underuseMethod == 2;
  }

  /**
   * A dummy session for the business unit's plant, with the business unit set on it.
   */
  public Session makeDummySession(BusinessUnit businessUnit) throws ServerArchipelException
  {
    Session ds = AppServer.getInstance().createDummySession(businessUnit.getPlant());
    ds.setBusinessUnit(businessUnit);
    return ds;
  }

  /**
   * Error messages go to the listener as errors and to the log with priority 3. Either target may
   * be null.
   */
  public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)
  {
    if (proxyPL != null)
    {
      proxyPL.setErrorMessage(message);
    }
    if (fw != null)
    {
      addToLog(fw, message, 3);
    }
  }

  /**
   * Warnings are logged with priority 2.
   */
  public void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)
  {
    if (proxyPL != null)
    {
      proxyPL.setWarningMessage(message);
    }
    if (fw != null)
    {
      addToLog(fw, message, 2);
    }
  }

  /**
   * Logs with priority -1.
   */
  public void addToLog(ScheduledProcessLogFile fw, String message)
  {
    addToLog(fw, message, -1);
  }

  /**
   * Mirrors the message to the info log when enabled, then appends it with a new line. Write
   * failures are only logged.
   */
  public void addToLog(ScheduledProcessLogFile fw, String message, int priority)
  {
    if (logger.isInfoEnabled())
    {
      logger.info(message);
    }
    try
    {
      fw.addMessageLinePlusNewLine(message, priority);
    } catch (ServerArchipelException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }
  }

  /**
   * Normal messages are logged with priority 1.
   */
  public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)
  {
    if (proxyPL != null)
    {
      proxyPL.setMessage(message);
    }
    if (fw != null)
    {
      addToLog(fw, message, 1);
    }
  }

  /**
   * Variant that takes the date in milliseconds. The route control is found by route and driving
   * date and loaded with its plant and default currency. It is then filled with totals from its
   * invoice headers, and its own total fields are overwritten with those invoice sums.
   */
  public RouteControl getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException
  {
    Date deliveryDate = ABSDateUtils.fromLongToDate(ldeliveryDate);
    long rcID = HelperService.getIDByCode("ROUTECONTROL", "ROUTECONTROL_ID", "ROUTE_ID", routeID, "DRIVINGDATE", deliveryDate);
    RouteControl routecontrol = new RouteControl(rcID);
    pdRouteControl.load(routecontrol);
    pdPlant.load(routecontrol.getPlant());
    pdCurrency.load(routecontrol.getPlant().getCountry().getDefaultCurrency());
    routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol);
    routecontrol.setTotalCodPlusAdj(routecontrol.getSumInvoicesTotalCODPlusAdj());
    routecontrol.setTotalCodMinusAdj(routecontrol.getSumInvoicesTotalCODMinusAdj());
    routecontrol.setTotalChargePlusAdj(routecontrol.getSumInvoicesTotalChargePlusAdj());
    routecontrol.setTotalChargeMinusAdj(routecontrol.getSumInvoicesTotalChargeMinusAdj());
    routecontrol.setTotalCodPayThisAmnt(routecontrol.getSumInvoicesCODPayThisAmnt());
    routecontrol.setTotalChargePayThisAmnt(routecontrol.getSumInvoicesChargePayThisAmnt());
    routecontrol.setTotalChargeCollections(routecontrol.getSumInvoicesTotalChargeCollections());
    routecontrol.setTotalCodUndelivered(routecontrol.getSumInvoicesTotalCODUndelivered());
    routecontrol.setTotalChargeUndelivered(routecontrol.getSumInvoicesTotalChargeUndelivered());
    routecontrol.setTotalCodDelayed(routecontrol.getSumInvoicesTotalCODDelayed());
    return routecontrol;
  }

	/**
	 * WMU counterpart of isAMM: compares the company short name with the WMU code, and errors read
	 * as false.
	 */
	public boolean isWMU() throws ServerArchipelException {
		boolean isWMU = false;
		try {
			isWMU=CustomerCode.WMU.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
		} catch (Exception ex) {
			isWMU = false;
			ExceptionHandlerServer.handle(ex);
		}
		return isWMU;
	}
	
	/**
	 * Builds the loss charge monitor rows. Filtered invoice lines are paired with the wearer
	 * inventories they charge, and each pair fills the line's DTO with the wearer inventory ID,
	 * loss type, loss date, wearer, quantity, price and total. Setting CHARGELOSSUSINGSTAY is
	 * passed to the wearer inventory queries as a flag when it equals 1.
	 */
	public List <DTOLossChargesMonitor> getCollectionForLossChargesMonitor(SelectionCriteria sc) throws ServerArchipelException{
		int chargeLossUsingStay = AppServer.getIntSettingValue("CHARGELOSSUSINGSTAY");
		Map <InvoiceLineProduct,DTOLossChargesMonitor> invoiceLinesWithDTO = this.filteredInvoiceLinesForLossChargesMonitor(sc);
		Map <WearerInventory,InvoiceLineProduct> allWearerInventories = getAllWearerInventories(chargeLossUsingStay,invoiceLinesWithDTO.keySet(),new ArrayList <>(invoiceLinesWithDTO.values()));
		List <DTOLossChargesMonitor> dtoList = new ArrayList<> ();
		for (Map.Entry <WearerInventory, InvoiceLineProduct> entry : allWearerInventories.entrySet()) {
			WearerInventory wearerInv = entry.getKey();
			InvoiceLineProduct invLine = entry.getValue();
			DTOLossChargesMonitor dtoWI = invoiceLinesWithDTO.get(invLine);
			dtoWI.setID(wearerInv.getID());
			dtoWI.setTypeOfLoss((int) invLine.getInvoiceLineSubType());
			// sub type 33 gets no loss date
			if (dtoWI.getTypeOfLoss() != 33) {
				dtoWI.setLossDate(getLossDate(wearerInv, invLine));
			} 
			dtoWI.setWearerNumber(wearerInv.getWearerEmployment().getWearer().getWearerNumber());
			dtoWI.setWearerName(wearerInv.getWearerEmployment().getWearer().getFullName());
			dtoWI.setQuantity(calculateLossQuantity(wearerInv, invLine));
			dtoWI.setLossPrice(invLine.getPrice());
			// The total is quantity times loss price; for example, 3 items at 12.50 give 37.50.
			dtoWI.setTotalValue(dtoWI.getQuantity()*dtoWI.getLossPrice());
			dtoWI.setInvoiceLineID(invLine.getID());
			dtoList.add(dtoWI);
		}
	return dtoList;
}

	/**
	 * Takes the flagged items when the inventory became inactive after the invoice end date, the
	 * circulating inventory when before, and 0 on the same day. A positive found quantity is
	 * capped by the charged quantity: with adjustment -5, 3 found gives 3 and 7 found gives 5. A
	 * full credit keeps the found count. Otherwise credits use the billed quantity, and charges
	 * use the negated adjustment.
	 */
	private int calculateLossQuantity(WearerInventory wearerInv, InvoiceLineProduct invLine) throws ServerArchipelException {
		int foundQty=0;
		if (ABSDateUtils.compareSQLDates(wearerInv.getDateInActive(), invLine.getInvoiceHeader().getEndDate()) == 1) {
			foundQty = Main.getBean(LossChargesService.class).getQtyOfFlaggedItems(wearerInv.getID());
		} else if (ABSDateUtils.compareSQLDates(wearerInv.getDateInActive(), invLine.getInvoiceHeader().getEndDate()) == -1) {
			foundQty = wearerInv.getCircInventory();
		}
		if (foundQty > 0) { 
			if (invLine.isFullCreditAmount() || !invLine.isCredit() && foundQty < -invLine.getAdjustmentBilledQty()) {
			   return foundQty;
			} else if (!invLine.isCredit() && (foundQty >= -invLine.getAdjustmentBilledQty())) {
				return (int)-invLine.getAdjustmentBilledQty();
			}
		}
		return invLine.isCredit() ? (int)invLine.getBilledQty() : (int)-invLine.getAdjustmentBilledQty();
	}

	/**
	 * Returns the key at the last position of the map's iteration order as a double. An empty map
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private double getDepreciationPercentageForLossPrice(Map<Double, Integer> hashMap) {
		return (double) hashMap.keySet().toArray()[hashMap.size() -1];
	}

	/**
	 * Sub types 34, 35, 36 and 39 take, in that order, the inventory inactive date, the wearer's
	 * inactive date, the dummy flag start date and the dummy flag decrease start date. Any other
	 * sub type uses the invoice date.
	 */
	private Date getLossDate(WearerInventory wearerInv, InvoiceLineProduct invLine) {
		switch ((int) invLine.getInvoiceLineSubType()) { 
		case 34: 
		    return wearerInv.getDateInActive();
	    case 35:
	    	return wearerInv.getWearerEmployment().getWearer().getDateInactive();
	    case 36:
	    	return wearerInv.getDummyFlagStartDate();
	    case 39:
	    	return wearerInv.getDummyFlagDecreaseStartDate();
	    default:
	    	return invLine.getInvoiceHeader().getInvoiceDate();
		}
	}

	/**
	 * Reads the optional customer, business unit, depot, route and plant filters; an absent filter
	 * stays -1. Values are parsed from their text, so a non-numeric value throws
	 * NumberFormatException. The route is parsed as an int.
	 */
	private Map<InvoiceLineProduct, DTOLossChargesMonitor> filteredInvoiceLinesForLossChargesMonitor(SelectionCriteria sc) throws ServerArchipelException {
		long customerIdFromFilter = -1;
		long buIDFromFilter = -1;
		long depotIdFromFilter = -1;
		long routeNumberFromFilter = -1;
		long plantNumberFromFilter = -1;
		SelectionCriteria.ConditionObject coCustomer = sc.getConditionForField("FILTER_ON_CUSTOMER");
		SelectionCriteria.ConditionObject coBusinessUnit = sc.getConditionForField("FILTER_ON_BUSINESS_UNIT");
		SelectionCriteria.ConditionObject coDepot = sc.getConditionForField("FILTER_ON_DEPOT");
		SelectionCriteria.ConditionObject coRoute = sc.getConditionForField("FILTER_ON_ROUTE");
		SelectionCriteria.ConditionObject coPlant = sc.getConditionForField("FILTER_ON_PLANT");

		if (coCustomer != null) {
			customerIdFromFilter = Long.parseLong(String.valueOf(coCustomer.value));
		}
		if (coBusinessUnit != null) {
			buIDFromFilter = Long.parseLong(String.valueOf(coBusinessUnit.value));
		}
		if (coDepot != null) {
			depotIdFromFilter = Long.parseLong(String.valueOf(coDepot.value));
		}
		if (coRoute != null) {
			routeNumberFromFilter = Integer.parseInt(String.valueOf(coRoute.value));
		}
		if (coPlant != null) {
			plantNumberFromFilter = Long.parseLong(String.valueOf(coPlant.value));
		}
		return getInvoiceLinesForLossChargesMonitor(customerIdFromFilter, buIDFromFilter, depotIdFromFilter, routeNumberFromFilter, plantNumberFromFilter);
	}
	
	/**
	 * Fetches unsettled and last settled lines (final argument false and true), keeps one line per
	 * loss and joins each with its DTO.
	 */
	private Map<InvoiceLineProduct, DTOLossChargesMonitor> getInvoiceLinesForLossChargesMonitor(long customerIdFromFilter, long buIdFromFilter, long depotIdFromFilter, long routeNumberFromFilter, long plantNumberFromFilter) throws ServerArchipelException {
		Map<InvoiceLineProduct, DTOLossChargesMonitor> unsettledInvLines = pdInvoiceLine.getInvLinesForLossChargesMonitor(customerIdFromFilter, buIdFromFilter, depotIdFromFilter, routeNumberFromFilter, plantNumberFromFilter, false);
		Map<InvoiceLineProduct, DTOLossChargesMonitor> lastSettledInvLines = pdInvoiceLine.getInvLinesForLossChargesMonitor(customerIdFromFilter, buIdFromFilter, depotIdFromFilter, routeNumberFromFilter, plantNumberFromFilter,true);
		Set<InvoiceLineProduct> allUniqueInvLines = getAllUniqueInvLinesCreditOrRecharged(unsettledInvLines.keySet(),lastSettledInvLines.keySet());
		return allUniqueLossInvLinesLinkedToDTO(unsettledInvLines, lastSettledInvLines, allUniqueInvLines);
	}

	/**
	 * Settled lines are streamed first, so after grouping by customer they come before unsettled
	 * ones and win the duplicate removal. A TreeSet on ID then collapses lines with the same ID.
	 * Only lines passing checkQtyAndAmountForLossChargesMonitor remain.
	 */
	private Set<InvoiceLineProduct> getAllUniqueInvLinesCreditOrRecharged(Set<InvoiceLineProduct> unsettledInvLinesPerCustomer,Set<InvoiceLineProduct> lastSettledInvLinesPerCustomer) {
		Function<InvoiceLineProduct, Long> customerKey = ilp -> ilp.getInvoiceHeader().getCustomer().getID();
		Map<Long, List<InvoiceLineProduct>> allInvLinesPerCustomer = Stream.concat(lastSettledInvLinesPerCustomer.stream(), unsettledInvLinesPerCustomer.stream())
				.collect(Collectors.groupingBy(customerKey));
		removeDuplicateLossInvLinesForPerformance(allInvLinesPerCustomer);
		Set<InvoiceLineProduct> allUniqueInvLinesCreditOrRecharged = allInvLinesPerCustomer.values().stream()
				.flatMap(Collection::stream).collect(Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(PersistentObject::getID))));
		return allUniqueInvLinesCreditOrRecharged.stream().filter(BillingService::checkQtyAndAmountForLossChargesMonitor).collect(Collectors.toSet());
	}

	/**
	 * Keeps lines with a non-zero amount that are credits, have a negative adjustment quantity or
	 * are full credits.
	 */
	private static boolean checkQtyAndAmountForLossChargesMonitor(InvoiceLineProduct ilp) {
		return ilp.getAmount() != 0 && (ilp.isCredit() || ilp.getAdjustmentBilledQty() < 0 || ilp.isFullCreditAmount());
	}

	// keeps only the first line per customer, product, size, finishing method, sub type and wearer
	private void removeDuplicateLossInvLinesForPerformance(Map<Long, List<InvoiceLineProduct>> allUniqueInvLines) {
		// One seen set is shared across all customers, and the lists in the map are shortened in
		// place. Every line needs a size, a finishing method and a wearer employment for the key.
		HashSet<Object> seen=new HashSet<>();
		allUniqueInvLines.entrySet().forEach(invLine -> invLine.getValue().removeIf(il -> !seen.add(
				Arrays.asList(
						il.getInvoiceHeader().getCustomer().getID(),
						il.getProduct().getID(),
						il.getSizeDefinition().getID(),
						il.getFinishingMethod().getID(),
						il.getInvoiceLineSubType(),
						il.getWearerEmployment().getWearer().getWearerNumber()))));		
	}

	/**
	 * The unsettled DTO is preferred and the last settled one is the fallback. Both lookups depend
	 * on InvoiceLineProduct equality.
	 */
	private Map<InvoiceLineProduct, DTOLossChargesMonitor> allUniqueLossInvLinesLinkedToDTO(Map<InvoiceLineProduct, DTOLossChargesMonitor> unsettledInvLines,Map<InvoiceLineProduct, DTOLossChargesMonitor> lastSettledInvLines,Set<InvoiceLineProduct> allUniqueInvLines) {
		Map<InvoiceLineProduct,DTOLossChargesMonitor> allUniqueWithDTO = new HashMap<> ();
		allUniqueInvLines.stream().forEach(invLine -> {
			DTOLossChargesMonitor dto= unsettledInvLines.get(invLine)!=null?unsettledInvLines.get(invLine):lastSettledInvLines.get(invLine);
			allUniqueWithDTO.put(invLine, dto);
		});
		return allUniqueWithDTO;
	}
	
	/**
	 * Pairs each loss line of sub type 36, 35, 34, 39, 1 or 33 with the wearer inventories it
	 * charges. Inventories are fetched once per customer using WEEKSWARNLOSSCHARGE and the next
	 * billing date of the first DTO for that customer. A customer without a DTO gets no
	 * inventories.
	 */
	private Map <WearerInventory,InvoiceLineProduct> getAllWearerInventories(int chargeLossUsingStay,Set <InvoiceLineProduct> invoiceLineSet,ArrayList<DTOLossChargesMonitor> dtoList) throws ServerArchipelException{
		int weeksWarnLossCharge = AppServer.getIntSettingValue("WEEKSWARNLOSSCHARGE");
		Map <WearerInventory,InvoiceLineProduct> allWearerInventories = new HashMap <> ();
		invoiceLineSet=invoiceLineSet.parallelStream().filter(il ->  il.getInvoiceLineSubType() == 36L
				|| il.getInvoiceLineSubType() == 35L || il.getInvoiceLineSubType() == 34L
				|| il.getInvoiceLineSubType() == 39L || il.getInvoiceLineSubType() == 1L
				|| il.getInvoiceLineSubType() == 33L).collect(Collectors.toSet());
		Map<Long, List<InvoiceLineProduct>> invLinesPerCustomer = invoiceLineSet.stream()
				.collect(Collectors.groupingBy(ilp -> ilp.getInvoiceHeader().getCustomer().getID()));
		for (Map.Entry<Long, List<InvoiceLineProduct>> entry : invLinesPerCustomer.entrySet()) {
			long customerID = entry.getKey();
			DTOLossChargesMonitor invLineDTO = getLossInvLineDTO(dtoList, customerID);
			List<WearerInventory> wiList = new ArrayList<>();
			if (invLineDTO != null) {
				wiList =pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customerID,invLineDTO.getNextBillingDate(), weeksWarnLossCharge,false,null,chargeLossUsingStay==1);
			}
			for (InvoiceLineProduct ilp : entry.getValue()) {
				List<WearerInventory> filteredWIList = wiList;
				// For sub type 33, the wearer inventories still to invoice are appended to wiList
				// itself, because filteredWIList refers to the same list. Later lines of the same
				// customer therefore see them too.
				if (ilp.getInvoiceLineSubType() == 33L && invLineDTO != null) {
					boolean allGarmentRentSecification = CustomerInvoiceGeneratorRouteControlUS.isAllGarmentRentSpecification(ilp.getInvoiceHeader().getCustomer());					
					filteredWIList.addAll(pdWearerInventory.getWearerInvToInvoice(customerID, invLineDTO.getNextBillingDate(), false, invLineDTO.getNextBillingDate(), isWMU() && allGarmentRentSecification, null, false, chargeLossUsingStay == 1, ilp, false));
				} 
				// Only inventories with the line's product, size, finishing method, wearer
				// employment and wearer number are kept. An inventory already claimed by an
				// earlier line stays with that line.
				filteredWIList =filteredWearerInvListMatchingInvoiceLine(ilp,wiList);
				addPairOfWearerInventoryAndInvoiceLineProductToMap(allWearerInventories,ilp,filteredWIList);
			}
		}
		return allWearerInventories;
	}
	
	/**
	 * First DTO for the customer, or null when there is none.
	 */
	private DTOLossChargesMonitor getLossInvLineDTO(ArrayList<DTOLossChargesMonitor> dtoList, long customerID2) {
		return dtoList.stream().filter(dto -> (dto.getCustomerID() == customerID2)).findFirst().orElse(null);
	}

	private List <WearerInventory> filteredWearerInvListMatchingInvoiceLine(InvoiceLineProduct ilp,List <WearerInventory> wiList) {
		return wiList.stream().filter(wInv -> (wInv.getProduct().getID() == ilp.getProduct().getID())
						&& (wInv.getSizeDefinition().getID() == ilp.getSizeDefinition().getID())
						&& (wInv.getFinishingMethod().getID() == ilp.getFinishingMethod().getID())
						&& (wInv.getWearerEmployment().getID() == ilp.getWearerEmployment().getID())
						&& (wInv.getWearerEmployment().getWearer().getWearerNumber() == ilp.getWearerEmployment().getWearer().getWearerNumber()))
				.collect(Collectors.toList());
	}

	/**
	 * CHARGELOSSFORDECREASEMAX defaults to 0 when it cannot be read. Each unclaimed inventory gets
	 * its loss-charged quantity set to 0. It is added when circulating inventory minus COG
	 * inventory is positive (for example, 5 minus 2 gives 3), or when the setting is 1 and its
	 * decrease inventory is positive.
	 */
	private void addPairOfWearerInventoryAndInvoiceLineProductToMap(Map<WearerInventory, InvoiceLineProduct> map,InvoiceLineProduct ilp, List<WearerInventory> wiList) throws ServerArchipelException {
		int chargeLossForDecreaseMax = 0;
		try {
			chargeLossForDecreaseMax = AppServer.getIntSettingValue("CHARGELOSSFORDECREASEMAX");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting system setting CHARGELOSSFORDECREASEMAX");
		}
		for (WearerInventory wInv : wiList) {
			if (map.get(wInv) == null) {
				wInv.setLossChargedQty(0);
				if (((wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()) > 0) 
					|| (chargeLossForDecreaseMax == 1 && wInv.getDecreaseInventory() > 0)) {
					map.put(wInv, ilp);
				}
			}
		}
	}
		
	/**
	 * Logs the cancellation of a loss charge: a blank line without timestamp, one line per item
	 * ID, and a closing line with product and size. The log is ended in every case, and write
	 * errors are only logged.
	 */
	public void writeLogForCancelingLossCharges(DTOLossChargesMonitor dtoLossCharges, List <Long> uiPrimaryIdList) throws ServerArchipelException {
		ScheduledProcessLogFile logProcessing = null;
		try {
			logProcessing = createAbsLogProcessJob("LossChargeMonitor", null);
			logProcessing.addMessageLineWithNoTimestamp("", -1, true);
			for (long uiPrimaryID: uiPrimaryIdList) {
				String message = "Loss charge for item " + uiPrimaryID + " for customer " + dtoLossCharges.getCustomerNumber() + ", wearer " + dtoLossCharges.getWearerNumber() + " has been canceled!";
				logProcessing.addMessageLinePlusNewLine(message);
		}
			String message = "Loss charge for item with product " + dtoLossCharges.getProductCode() + " and size definition " + dtoLossCharges.getSizeCode() + " for customer " + dtoLossCharges.getCustomerNumber() + ", wearer " + dtoLossCharges.getWearerNumber() + " has been canceled!";
			logProcessing.addMessageLinePlusNewLine(message);
		}catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,"");
		}
		finally {
			if (logProcessing != null) {
				logProcessing.end();
			}
		}
	}

	/**
	 * Creates the log process job when none is given; if creation returns null, the ID is -1. The
	 * log destination follows the session's plant.
	 */
	private ScheduledProcessLogFile createAbsLogProcessJob(String name, AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		if (absLogProcessJob == null) {
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(name);
			absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
		}
		long absLogProcessJobID = -1;
		if (absLogProcessJob != null) {
			absLogProcessJobID = absLogProcessJob.getID();
		}
		int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(
				getSession().getCurrentBusinessUnit().getPlant());
		return new ScheduledProcessLogFile(name,
				DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now()),
				absLogProcessJobID, settingLogDestination);
	}
	
	/**
	 * A schedule with a negative ID is matched to an existing one with the same content, or
	 * created; otherwise its own ID is used. A positive customer ID gets linked, updating an
	 * existing link or creating one. The schedule ID is returned either way.
	 */
	public long createCustomerCreditCardChargeSchedule(long customerID,CreditCardChargeSchedule cccSch) throws ServerArchipelException {
		long creditCardChargeScheduleID;
		if (cccSch.getID() < 0) {
			creditCardChargeScheduleID=getCreditCardScheduleID(cccSch);
		} else {
			creditCardChargeScheduleID=cccSch.getID();
		}
		if (customerID > 0) {
			boolean customerLinkToCreditCardChargeSchedule =pdCreditCardChargeSchedule.existsCustomerCCChargeSchedule(customerID);
			if (customerLinkToCreditCardChargeSchedule) {
				pdCreditCardChargeSchedule.storeCustomerCCChargeScheduleLink(customerID,creditCardChargeScheduleID);
			} else {
				pdCreditCardChargeSchedule.createCustomerCCChargeScheduleLink(customerID,creditCardChargeScheduleID);	
			}
		}
		return creditCardChargeScheduleID;
	}

	/**
	 * A negative lookup result means no matching schedule exists, so the ID comes from the insert.
	 */
	private long getCreditCardScheduleID(CreditCardChargeSchedule cccSch) throws ServerArchipelException {
		long creditCardChargeScheduleID=pdCreditCardChargeSchedule.getCreditCardChargeScheduleID(cccSch);
		if (creditCardChargeScheduleID < 0) {
			creditCardChargeScheduleID=pdCreditCardChargeSchedule.create(cccSch);
		} 
		return creditCardChargeScheduleID;
	}

	/**
	 * Contracts always go through the content lookup, whatever the schedule's own ID, and then
	 * update or create the contract link.
	 */
	public long createContractCreditCardChargeSchedule(long contractID, CreditCardChargeSchedule cccSch)
			throws ServerArchipelException {
		long creditCardChargeScheduleID = getCreditCardScheduleID(cccSch);
		boolean contractLinkToCreditCardChargeSchedule = pdCreditCardChargeSchedule
				.existsContractCCCChargeSchedule(contractID);
		if (contractLinkToCreditCardChargeSchedule) {
			pdCreditCardChargeSchedule.storeContractComponentCCChargeSchLink(contractID, creditCardChargeScheduleID);
		} else {
			pdCreditCardChargeSchedule.createContractComponentCCChargeSchLink(contractID, creditCardChargeScheduleID);
		}
		return creditCardChargeScheduleID;
	}



	/**
	 * Computes the next credit card payment date after a route's driving date from the customer's
	 * charge schedule. Type 1 uses a day of the month, 2 the month end, 3 the nth weekday of the
	 * month, 4 the next given weekday, 5 the day after a billing day and 6 a fixed date list. No
	 * schedule, or any other type, gives -1. Version -1 converts through ABSDateUtils; other
	 * versions use the mobile conversion for that route assistant version.
	 */
	public long getNextCreditCardPaymentDateForStopDTO(Date drivingDate, long customerID, double routeAssistantVersion)
			throws ServerArchipelException {
		CreditCardChargeSchedule creditCardChargeSchedule = pdCreditCardChargeSchedule
				.getCustomerCCChargeSchedule(customerID);
		LocalDate nextDate = null;
		if (creditCardChargeSchedule != null) {
			LocalDate estimatedNextDate = null;
			LocalDate routeDate = drivingDate.toLocalDate();
			switch (creditCardChargeSchedule.getType()) {
			case 1:
				// The day must exist in the month used, or YearMonth.atDay throws. With day 15, a
				// route on the 10th gives the 15th of the same month, and a route on the 15th or
				// later gives the 15th of the next month.
				estimatedNextDate = YearMonth.from(routeDate).atDay(creditCardChargeSchedule.getDayOfMonth());
				nextDate = estimatedNextDate.isAfter(routeDate) ? estimatedNextDate
						: YearMonth.from(routeDate.plusMonths(1)).atDay(creditCardChargeSchedule.getDayOfMonth());
				break;
			case 2:
				// A route on the last day of a month moves to the last day of the next month.
				estimatedNextDate = routeDate.with(TemporalAdjusters.lastDayOfMonth());
				nextDate = estimatedNextDate.isAfter(routeDate) ? estimatedNextDate
						: routeDate.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
				break;
			case 3:
				// Weekday numbers run from 1 for Monday to 7 for Sunday. For example, weekday 2
				// with position 2 is the second Tuesday, taken from the next month when it is not
				// after the route date.
				TemporalAdjuster temporalAdjuster = TemporalAdjusters.dayOfWeekInMonth(
						creditCardChargeSchedule.getDayOfWeekInMonth(),
						DayOfWeek.of(creditCardChargeSchedule.getDayOfWeek()));
				estimatedNextDate = routeDate.with(temporalAdjuster);
				nextDate = estimatedNextDate.isAfter(routeDate) ? estimatedNextDate
						: routeDate.plusMonths(1).with(temporalAdjuster);
				break;
			case 4:
				// The result is always strictly after the route date: a route on a Tuesday with
				// weekday 2 gives the Tuesday a week later.
				nextDate = routeDate
						.with(TemporalAdjusters.next(DayOfWeek.of(creditCardChargeSchedule.getDayOfWeek())));
				break;
			case 5:
				nextDate = getDateOfDayAfterBillingDay(customerID, nextDate, routeDate);
				break;
			case 6:
				nextDate = pdCreditCardFixedPayDates.getNextCreditCardPaymentDate(drivingDate);
				break;
			default:
				break;
			}
		}
		if (routeAssistantVersion == -1) {
			return nextDate == null ? -1 : ABSDateUtils.fromDateToLong(Date.valueOf(nextDate));
		}
		else {
			return nextDate == null ? -1
					: ABSMobileUtils.fromDateToLongForMobile(Date.valueOf(nextDate), MobileAppCode.RA,
							routeAssistantVersion);
		}
	}

	/**
	 * Billing days use the same 1 to 7 numbering as DayOfWeek. A route on a billing day gives the
	 * next day. Otherwise the next billing weekday later in the week is used, or failing that the
	 * earliest in the week, plus one day. With billing days 2 and 5, a Wednesday route gives
	 * Saturday and a Saturday route gives Wednesday. With no billing days, nextDate is returned
	 * unchanged.
	 */
	private LocalDate getDateOfDayAfterBillingDay(long customerID, LocalDate nextDate, LocalDate routeDate)
			throws ServerArchipelException {
		List<Integer> billingDayList = pdCustomerDeliveryScheme.getAllBillingDaysForCustomer(customerID);
		int drivingDayID = routeDate.getDayOfWeek().getValue(); // DayOfWeek enum class
		if (billingDayList != null && !billingDayList.isEmpty()) {
			// check current day
			if (billingDayList.contains(drivingDayID)) {
				// current route day is a billing day , return day after
				nextDate = routeDate.plusDays(1);
			} else {
				// get next billing day id
				int nextBillingDayID = billingDayList.stream().filter(d -> d > drivingDayID).min(Integer::compare)
						.orElse(billingDayList.stream().filter(d -> d < drivingDayID).min(Integer::compare).orElse(-1));
				// get date of next billing day id
				nextDate = nextBillingDayID == -1 ? null
						: routeDate.with(TemporalAdjusters.next(DayOfWeek.of(nextBillingDayID))).plusDays(1);
			}
		}
		return nextDate;
	}

	/**
	 * Loads a credit card transaction and completes it for display. Gateway setting 2 translates
	 * the profile status code through the REMARK column, so that code must parse as an integer.
	 */
	public CreditCardTransaction loadCreditCardTransaction(long creditCardTransactionID)
			throws ServerArchipelException {
		CreditCardTransaction creditCardTransaction = new CreditCardTransaction(creditCardTransactionID);
		pdCreditCardTransaction.load(creditCardTransaction);
		int ssCreditCardGateway = AppServer.getIntSettingValue("CREDITCARDGATEWAY");
		if (ssCreditCardGateway == 2) {
			String newProfileProcStatusMsg = null;
			if (!ABSStringUtils.isEmpty(creditCardTransaction.getProfileProcStatus())) {
				newProfileProcStatusMsg = Main.getBean(PDResponseCodeTranslation.class).getFieldByCode("REMARK",
						Integer.parseInt(creditCardTransaction.getProfileProcStatus()));
			}
			creditCardTransaction.setProfileProcStatusMsg(newProfileProcStatusMsg);
		}

		// without an amount or AR transaction, take the open debit amount of the linked invoice or statement
		if (ssCreditCardGateway >= 2 && creditCardTransaction.getInvoiceHeader() != null && creditCardTransaction.getAmount() == 0.0 && creditCardTransaction.getArtransaction() == null) {
			// Document type 1 takes the invoice's open charge amount, and type 2 the statement's
			// open finance charge amount. Other types keep an amount of 0.
			if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 1) {
				creditCardTransaction.setAmount(
						pdARTransaction.getOpenDebitAmountPerInvoice(creditCardTransaction.getInvoiceHeader().getID())
								.get(ProcessCreditCardTransactionElectronicPayment.Amount.CHARGE)
				);
			} else if (creditCardTransaction.getInvoiceHeader().getDocumentType() == 2) {
				creditCardTransaction.setAmount(pdARTransaction.getFinanceChargeOpenDebitAmountPerStatement(creditCardTransaction.getInvoiceHeader().getID())
						.get(ProcessCreditCardTransactionElectronicPayment.Amount.CHARGE));
			}
		}
		

		// A bill-to customer link becomes a customer object that carries only its ID and payment
		// type.
		if (creditCardTransaction.getBillToCustomerLink() != null) {
			creditCardTransaction.setCustomer(new Customer(creditCardTransaction.getBillToCustomerLink().getID()));
			creditCardTransaction.getCustomer().setPaymentType(
					pdCustomer.getCustomerPaymentType(creditCardTransaction.getBillToCustomerLink().getID())
					);
		}

		return creditCardTransaction;
	}

	/**
	 * The COD, charge and total settled parts are loaded first, because computeTotals works from
	 * them.
	 */
	public DTOCashInSummary getDTOCashInSummary(long routeControlID) throws ServerArchipelException {
		DTOCashInSummary dto = new DTOCashInSummary(routeControlID);
		pdCashInSummary.loadDTOCashInSummaryForCOD(dto);
		pdCashInSummary.loadDTOCashInSummaryForCharge(dto);
		pdCashInSummary.loadDTOCashInSummaryForTotalSettled(dto);
		dto.computeTotals();
		return dto;
	}

	public List<Contact> getContactsForRouteCheckIn(long routeControlID, String routeCode,
			SelectionCriteria conditions) throws ServerArchipelException {
		return pdContact.getContactsForRouteCheckIn(routeControlID, routeCode, conditions);
	}

	/**
	 * A fromRS flag in the criteria selects route stops instead of stops. It is removed from the
	 * criteria before either query runs.
	 */
	public ArrayList<Stop> getAllStopsForMaps(SelectionCriteria sc, long deliveredForRcID, boolean isSettlementActive)
			throws ServerArchipelException {
		if (!isFilterForRS(sc)) {
			ArrayList<StopVO> stopsList = (ArrayList<StopVO>) pdStop.getCollection(sc, true, deliveredForRcID,
					isSettlementActive);
			return pdStop.getStopsForMaps(stopsList);
		} else {
			return pdRouteStop.getCollectionForMaps(sc);
		}
	}

	/**
	 * Missing criteria or a missing flag mean false. The flag's value must be a Boolean.
	 */
	private boolean isFilterForRS(SelectionCriteria sc) {
		if (sc == null) {
			return false;
		}
		SelectionCriteria.ConditionObject co = sc.getConditionForField("fromRS");
		if (co != null) {
			sc.removeCondition(co);
			return (boolean) co.value;
		} else {
			return false;
		}
	}

	/**
	 * Applies approve or reject decisions from the route check-in to work orders. Lines are
	 * grouped by the work order found from their number and the session's business unit, and each
	 * order is updated from its first line. Every line's reason code is then stored. The two
	 * settings are read once for all orders.
	 */
	public void updateWorkOrdersFromWebX(List<WorkOrderLineRouteCheckInDTO> linesChanged)
			throws ServerArchipelException {
		Map<WorkOrder, ArrayList<WorkOrderLineRouteCheckInDTO>> workOrdersAndLines = new HashMap<>();
		for (WorkOrderLineRouteCheckInDTO wol : linesChanged) {
			fillWorkOrderMap(workOrdersAndLines, wol);
		}
		int ssDefaultWorkOrderDelFrom = AppServer
				.getIntSettingValue("DEFAULTWORKORDERDELFROM");
		int ssWorkOrderReservation = AppServer.getIntSettingValue("WORKORDERRESERVATION");
		for (Map.Entry<WorkOrder, ArrayList<WorkOrderLineRouteCheckInDTO>> entry : workOrdersAndLines.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				updateWorkOrderBasedOnSS(entry.getKey(), entry.getValue(), ssDefaultWorkOrderDelFrom,
						ssWorkOrderReservation);
				for (WorkOrderLineRouteCheckInDTO wol : entry.getValue()) {
					updateReasonCodes(wol);
				}
			}
		}
	}

	private void fillWorkOrderMap(Map<WorkOrder, ArrayList<WorkOrderLineRouteCheckInDTO>> workOrdersAndLines,
			WorkOrderLineRouteCheckInDTO wol) throws ServerArchipelException {
		try {
			// The map key is a new WorkOrder per line, so grouping relies on WorkOrder equality. A
			// failed lookup goes to the handler, and that line is not grouped.
			workOrdersAndLines.computeIfAbsent(
					new WorkOrder(pdWorkOrder.findWOByNumberAndBusinessUnit(wol.getWorkOrderNumber(),
							getSession().getCurrentBusinessUnit().getID())),
					v -> new ArrayList<>()).add(wol);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Reservations are made only when DEFAULTWORKORDERDELFROM is 1 or 2.
	 */
	private void makeReservations(WorkOrderLineRouteCheckInDTO wol, int ssDefaultWorkOrderDelFrom)
			throws ServerArchipelException {
		try {
			if (ssDefaultWorkOrderDelFrom == 2
					|| ssDefaultWorkOrderDelFrom == 1) {
				garmentService.makeReservations(wol.getID(), ssDefaultWorkOrderDelFrom);
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * Errors for a line go to the handler instead of propagating from here.
	 */
	private void updateReasonCodes(WorkOrderLineRouteCheckInDTO wol) throws ServerArchipelException {
		try {
			pdWorkOrderLine.updateReasonCodeForWebX(wol);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	/**
	 * The first line's state decides for the whole order. When approved, WORKORDERRESERVATION 1
	 * gives status "10"; 2 gives "10" for a replacement first line and "05" otherwise; 3 and 4
	 * give "05"; other values leave the status; each line then gets reservations. A rejection
	 * gives "40" with the rejected remark flag. Any other state changes nothing.
	 */
	private void updateWorkOrderBasedOnSS(WorkOrder wol, ArrayList<WorkOrderLineRouteCheckInDTO> wols,
			int ssDefaultWorkOrderDelFrom, int ssWorkOrderReservation) throws ServerArchipelException {
		// 1 = approved, 2 = rejected
		if (wols.get(0).getStateApproveReject() == 1) {
			switch (ssWorkOrderReservation) {
			case 1:
				updateWorkOrderStatus(wol, "10", false);
				break;
			case 2:
				if (wols.get(0).isReplacement()) {
					updateWorkOrderStatus(wol, "10", false);
				} else {
					updateWorkOrderStatus(wol, "05", false);
				}
				break;
			case 3:
			case 4:
				updateWorkOrderStatus(wol, "05", false);
				break;
			default:
				break;
			}
			for (WorkOrderLineRouteCheckInDTO line : wols) {
				makeReservations(line, ssDefaultWorkOrderDelFrom);
			}
		} else if (wols.get(0).getStateApproveReject() == 2) {
			updateWorkOrderStatus(wol, "40", true);
		}
	}

	/**
	 * Errors go to the handler.
	 */
	private void updateWorkOrderStatus(WorkOrder wol, String status, boolean rejectedRemark)
			throws ServerArchipelException {
		try {
			pdWorkOrder.updateWorkOrderFromWebClientX(wol.getID(), status, rejectedRemark);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl routeControl, RouteStop routeStop)
			throws ServerArchipelException {
		return Main.getBean(ManualInvoiceService.class).getStopForRouteControlAndCustomer(customer, routeControl,
				routeStop);
	}
	
	/**
	 * The customer's special charge and its connected charges are removed first. With the bill
	 * assure module, the special charge is then loaded by ID, and when it has bill assure enabled
	 * the customer's loss charge and residual value are recalculated with false.
	 */
	public void deleteCustomerSpecialCharge(long customerID, long specialchargeID) throws ServerArchipelException {
		pdCustomerSpecialCharge.removeRecordsAndConnectedCharges(customerID, specialchargeID);
		if(AppServer.getInstance().hasModule(ABSModules.BILLASSURE)) {
			SpecialCharge deletedCustomerSpecialCharge = genericLoadInfo(specialchargeID, SpecialCharge.class);
			if(deletedCustomerSpecialCharge.isEnableBillAssure()) {
				customerService.updateChargeLossChargeAndResidualValueForBillAssure(false, customerID);
			}
		}
	}
	
	/**
	 * Turns the passed route control into next week's and inserts it. Both the driving date and
	 * the original driving date become 7 days after the old original driving date, and the route's
	 * driver is set. The statuses start at the values listed and every total is zeroed. The passed
	 * object is changed in place.
	 */
	public void createRouteControl(RouteControl routeControl, boolean logUniqueConstrainedException) throws ServerArchipelException{
		routeControl.setDrivingDate(ABSDateUtils.getDatePlusDays(routeControl.getOriginalDrivingDate(), 7));
		routeControl.setOriginalDrivingDate(ABSDateUtils.getDatePlusDays(routeControl.getOriginalDrivingDate(), 7));
		routeControl.setDriver(routeControl.getRoute().getDriver());
		routeControl.setPackingstatus(1);
		routeControl.setSettlementstatus(1);
		routeControl.setSoilcountstatus(1);
		routeControl.setInvoicesGenStatus(1);
		routeControl.setSoilTicketPrinted(false);
		routeControl.setRouteListPrinted(false);
		routeControl.setStartTime(null);
		routeControl.setReturnDate(null);
		routeControl.setReturnTime(null);
		routeControl.setTotalChargePreBilled(0.0);
		routeControl.setTotalChargeMinusAdj(0.0);
		routeControl.setTotalChargePlusAdj(0.0);
		routeControl.setTotalChargeUndelivered(0.0);
		routeControl.setTotalChargePayThisAmnt(0.0);
		routeControl.setTotalCodPreBilled(0.0);	
		routeControl.setTotalCodMinusAdj(0.0);	
		routeControl.setTotalCodPlusAdj(0.0);	
		routeControl.setTotalCodUndelivered(0.0);	
		routeControl.setTotalCodPayThisAmnt(0.0);	
		routeControl.setTotalCodDelayed(0.0);
		routeControl.setTotalCashCollected(0.0);
		routeControl.setVoucherAmount(0.0);
		routeControl.setOverageAmount(0.0);
		routeControl.setTotalChargeCollections(0.0);
		routeControl.setPocketPCStatus(0);
		routeControl.setStraightEvenReturnStatus(0);
		routeControl.setReturnStatus(1);
		pdRouteControl.create(routeControl, logUniqueConstrainedException);
	}
	
	/**
	 * Creates the route control of the following week for each settled route control
	 * eligible for auto generation and logs the outcome.
	 * 
	 * @return number of route controls created
	 * @throws ServerArchipelException
	 */
	public int generateRouteControlsSchedulledProcess(ScheduledProcessLogFile processingLog)
			throws ServerArchipelException {

		// Creates next week's route control for each settled route control returned for auto
		// generation. Each success is counted and logged. A UniqueConstrainedException, caught
		// before the broader ServerArchipelException, is logged as already present and not
		// counted. Other failures are only logged, and a null list gives 0.
		List<RouteControl> routeControls = pdRouteControl.getSettledRouteControlsForAutoGeneration();

		// counted inside the lambda below, hence an AtomicInteger
		AtomicInteger counter = new AtomicInteger();
		if (routeControls == null) {
			return counter.intValue();
		}

		routeControls.forEach(routeControl -> {
			try {
				createRouteControl(routeControl, false);
				counter.addAndGet(1);
				processingLog.addMessageLinePlusNewLine(" ");
				processingLog.addMessageLinePlusNewLine(MessageFormat.format(
						getResourceBundle().getString("msgGenerateRCCreated"), routeControl.getDrivingDate(),
						routeControl.getRoute().getRouteNumber(), routeControl.getRoute().getDescription()));
			} catch (UniqueConstrainedException e) {
				try {
					processingLog.addMessageLinePlusNewLine(MessageFormat.format(
							getResourceBundle().getString("msgGenerateRCAlreadyExists"), routeControl.getDrivingDate(),
							routeControl.getRoute().getRouteNumber(), routeControl.getRoute().getDescription()));
				} catch (ServerArchipelException e1) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		});
		return counter.intValue();
	}

}
