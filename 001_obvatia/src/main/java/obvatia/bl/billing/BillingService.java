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

@Service
public class BillingService extends GenericService {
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
    private static final String DATE_TIME_FORMATTER_PATTERN = "yyyyMMdd'_'HH'h'mm";

    public PersistentObject getInvoiceHeader(long id) throws ServerArchipelException {
        try {
            InvoiceHeader invoiceHeader = new InvoiceHeader(id);
            // refresh the customer and client billing info from the database
            // before loading the invoice header
            InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
            invoiceManualMaintenance.refreshDBInfoForManualIH();
            pdInvoiceHeader.load(invoiceHeader);

            pdCustomer.loadCustomerInfoForInvoice(invoiceHeader.getCustomer());
            // Payment terms are only loaded when the debtor and its billing info both exist.
            // Otherwise they stay unloaded.
            if (invoiceHeader.getCustomer().getDebtor() != null
                    && invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
                pdPaymentTerms.loadInfo(invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo()
                        .getPaymentTerms());
            }
            pdCustomer.loadDebtorInfoForInvoice(invoiceHeader.getDebtor());
            invoiceHeader.getCustomer().setAllSpecialCharges(
                    pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), false, false, false, true,
                            false));
            invoiceHeader.getCustomer().setInvoiceComment(
                    pdCustomerBillingComment.loadInvoiceComment(invoiceHeader.getCustomer().getID()));
            if (invoiceHeader.getCustomer().getStates() != null) {
                pdStates.load(invoiceHeader.getCustomer().getStates());
            }
            if (invoiceHeader.getCustomer().getCityTaxAuthority() != null) {
                pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
            }
            if (invoiceHeader.getCustomer().getCountyTaxAuthority() != null) {
                pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
            }

            if (invoiceHeader.getInvoiceHeaderClient() != null) {
                pdCustomer.loadCustomerResidentialSettings(invoiceHeader.getCustomer());

                Client clientFromIH = invoiceHeader.getInvoiceHeaderClient().getClient();
                Client client;
                // The client stored on the invoice may no longer exist. In that case an empty
                // client with default billing info is used, and a "clientDeleted" exception is
                // attached to the header instead of failing the load.
                try {
                    client = pdClient.getClientByID(clientFromIH.getID());
                    client.setBillingInfo(new ClientBillingInfo(client.getID()));
                    pdClientBillingInfo.loadInfo(client.getBillingInfo());
                } catch (NoDataFoundException e) {
                    client = new Client(clientFromIH.getID());
                    client.setBillingInfo(new ClientBillingInfo(client.getID()));
                    invoiceHeader.setException(new ClientNotFoundException(MessageFormat.format(getResourceBundle()
                            .getString("clientDeleted"), clientFromIH.getName())));
                }

                // The name and number shown always come from the client recorded on the invoice,
                // even when a fresh client was loaded from the database.
                client.setName(clientFromIH.getName());
                client.setClientNumber(clientFromIH.getClientNumber());
                if (client.getBillingInfo().getInvoiceCategory() != null) {
                    pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());
                }

                // keep the invoice date on the loaded client
                client.setInvDate(invoiceHeader.getInvoiceDate());

                invoiceHeader.getInvoiceHeaderClient().setClient(client);
            }

            if (AppServer.getInstance().hasModule(ABSModules.CONTRACTPO)) {
                // Set the dummy PO and the contract PO list
                setDummyPOAndContractPOList(invoiceHeader);
            }

            invoiceManualMaintenance.refreshTaxableCountry(invoiceHeader.getCustomer().getID());
            return invoiceHeader;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }
    
    public void setDummyPOAndContractPOList(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        int contractPOType = pdContract.getPurchaseOrderTypeForCustomer(invoiceHeader.getCustomer().getID());
        invoiceHeader.getCustomer().setContractPurchaseOrderType(contractPOType);
        // Only PO types 0 and 3 get a dummy PO and a list of contract POs with remaining values.
        // Other types only have the type recorded on the customer.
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
        ArrayList data = null;
        Date refferenceDate = null;
        boolean lowerDateOnly = false;
        try {

            // These conditions are not database filters, so each one is taken out of the criteria
            // before the AR transactions are queried. If both dates are given, "from_date" is read
            // second and wins.
            SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
            if (co != null) {
                // use refferenceDate in order to store report from date
                // if not set, current date is used
                refferenceDate = ABSDateUtils.fromLongToDate((Long) co.value);
                sc.removeCondition(co);
            }

            co = sc.getConditionForField("from_date");
            if (co != null) {
                refferenceDate = Date.valueOf((LocalDate) co.value);
                sc.removeCondition(co);
            }

            co = sc.getConditionForField("lowerDateOnly");
            if (co != null) {
                lowerDateOnly = (Boolean) co.value;
                sc.removeCondition(co);
            }

            data = getARTransForAragingControl(sc);

            // With no transactions found, an empty DTO is returned rather than null. Null is only
            // returned after a handled exception.
            if (data == null || data.isEmpty()) {
                return new ARAgingControlDTO();
            }

            return populateAgeAmounts(data, refferenceDate, lowerDateOnly);

        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }

    }

    /**
     * Returns null when the external balance lookup fails. The error is only logged, not rethrown.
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
     * Totals the open amounts of the AR transactions into aging buckets. Method 1 ages by
     * transaction date, method 2 by month start dates, and any other setting by due date. Null or
     * empty data gives an empty DTO.
     */
    public ARAgingControlDTO populateAgeAmounts(ArrayList data, Date refferenceDate, boolean lowerDateOnly)
            throws ServerArchipelException {
        if (data != null && !data.isEmpty()) {
            // With no reference date given, aging is measured from the current system time.
            Date currentDate = refferenceDate == null ? new Date(System.currentTimeMillis()) : refferenceDate;
            Date dueDateMin = null;
            boolean isAMM = isAMM();
            ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();
            Date startDate = null;
            Date startDate30 = null;
            Date startDate60 = null;
            Date startDate90 = null;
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
                // The open part of the transaction: its full amount less whatever has already been
                // applied to it. For example, 500.00 with 200.00 applied ages as 300.00.
                double amount = at.getAmount() - at.getTotalAppliedAmount();
                boolean continueLoop = true;
                if (settingAragingMethod == 1) {
                    long age;
                    if (currentDate == null || at.getArtransactionDate() == null) {
                        age = 0;
                    } else {
                        // Whole days between the reference date and the transaction date, using
                        // 86,400,000 ms per day; integer division truncates toward zero, so 36
                        // hours gives 1 and minus 36 hours gives -1. A transaction dated after the
                        // reference date gets a negative age.
                        age = (currentDate.getTime() - at.getArtransactionDate().getTime()) / 86400000;//1000*60*60*24 number of millis in a day
                    }
                    // With lowerDateOnly set, a future-dated transaction is left out of every
                    // bucket, and continueLoop is cleared so a credit is not added to the
                    // unapplied amount either.
                    if (lowerDateOnly && age < 0) {//only amounts with date lower then current date
                        continueLoop = false;
                    } else {
                        setArAgingControlAmountsMethodLinear(age, amount, arAgingControlDTO, at);
                    }
                } else if (settingAragingMethod == 2) {
                    if ("D".equals(at.getDebitCredit())) {
                        setArAgingControlAmountsMethodMonthBased(amount, arAgingControlDTO, startDate, startDate30,
                                startDate60, startDate90, at);
                    }
                } else {

                    Date dueDate = null;
                    // A transaction without an invoice header is aged from its own transaction
                    // date. One with an invoice ages from the invoice's payment-terms due date,
                    // which can still be null.
                    if (at.getInvoiceHeader() == null) {
                        dueDate = at.getArtransactionDate();
                    } else {
                        dueDate = at.getInvoiceHeader() != null ? ((InvoiceHeader) at.getInvoiceHeader())
                                .getPaymentTermsDueDate() : null;
                    }

                    // A transaction with no due date is skipped entirely. Clearing continueLoop
                    // also keeps a credit like this out of the unapplied total.
                    if (dueDate == null) {
                        continueLoop = false;
                    } else {
                        // The earliest due date is only tracked when isAMM is true, and it is only
                        // copied to the DTO after the loop. Any exception while comparing dates is
                        // swallowed, so dueDateMin keeps its previous value.
                        if (isAMM) {
                            try {
                                Date dueDateSql = new Date(dueDate.getTime());
                                dueDateMin = dueDateMin == null ? dueDateSql : ABSServerUtils.getMinDate(dueDateMin,
                                        dueDateSql);
                            } catch (Exception e) {
                            }
                        }
                        long days = ABSDateUtils.getNoDaysInBetween(currentDate, dueDate);
                        // The amount is current when the reference date is on or before the due
                        // date; only then does the days-in-between count decide the overdue
                        // bucket.
                        boolean currentDayMinor = ABSDateUtils.compareSQLDates(currentDate, dueDate) <= 0;

                        if ("D".equals(at.getDebitCredit())) {
                            setArAgingControlAmountsBasedOnCurrentDayMinor(amount, arAgingControlDTO, days,
                                    currentDayMinor);
                        }
                    }
                }

                // Credits are never put in an aging bucket; each method only buckets debits ("D").
                // A credit's open amount goes into the unapplied total unless its branch cleared
                // continueLoop (a future date under lowerDateOnly, or no due date).
                if (continueLoop && "C".equals(at.getDebitCredit())) {
                    arAgingControlDTO.setAmountUnapplied(arAgingControlDTO.getAmountUnapplied() + amount);
                }
            }
            if (isAMM) {
                arAgingControlDTO.setDueDateMin(dueDateMin);
            }
            return arAgingControlDTO;

        } else {
            return new ARAgingControlDTO();
        }
    }

    /**
     * Puts the amount into exactly one bucket. It goes to current when not yet due; otherwise by
     * days past due: up to 30, 31-60, 61-90, and over 90 into the 120 bucket. For example, 45 days
     * overdue goes to amount60.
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
        // Buckets are checked from newest to oldest. A date equal to a start date falls into the
        // older bucket, because each test is strictly after its own start date and on or before
        // the next newer one.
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

}
