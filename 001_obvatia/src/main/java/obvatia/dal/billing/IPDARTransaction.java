/*
 * Declares the persistence contract for ARTransaction records. Implementations must provide these
 * specialised lookups and updates on top of the inherited delegate methods. The lookups mostly
 * take a customer id or an invoice header id plus boolean flags, and return raw ArrayList or typed
 * List results. Updates return void. Every method declares the checked ServerArchipelException, so
 * callers must catch or rethrow it. Many operations come as overload families that append
 * parameters one at a time, and the narrower forms leave the missing arguments to the
 * implementation.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.bl.billing.ARTransLedgerAccounts;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.ProcessCreditCardTransactionElectronicPayment;
import obvatia.bl.customer.Customer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.OpenInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends IPersistenceDelegate parameterised with ARTransaction, so the inherited delegate methods
 * work on that type and the methods below only add to them.
 */
public interface IPDARTransaction extends IPersistenceDelegate<ARTransaction>
{
    /**
     * Three overloads widen one signature step by step. The base form takes a customer, a start
     * date and two flags that choose whether processed and exported transactions are included. The
     * second inserts an order schedule id and the third appends forRemittance. Results are a raw
     * ArrayList, so the element type is not fixed by the signature and callers cast each element.
     */
    public ArrayList getFromDateDebitARTransactions(long customerId, java.sql.Date fromDate,
                                                    boolean includeProcessed, boolean includeExported)
            throws ServerArchipelException;
    public ArrayList getFromDateDebitARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId,
                                                    boolean includeProcessed, boolean includeExported)
            throws ServerArchipelException;
    public ArrayList getFromDateDebitARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId,
                                                    boolean includeProcessed, boolean includeExported, boolean forRemittance)
            throws ServerArchipelException;

    /**
     * Unlike the debit family, these credit overloads do not nest. The middle form drops the
     * includeProcessed and includeExported flags in favour of an order schedule id, and the widest
     * takes a single includeAll flag in their place.
     */
    public ArrayList getFromDateCreditARTransactions(long customerId, java.sql.Date fromDate,
                                                     boolean includeProcessed, boolean includeExported)
            throws ServerArchipelException;
    public ArrayList getFromDateCreditARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId)
            throws ServerArchipelException;
    public ArrayList getFromDateCreditARTransactions(long customerId, java.sql.Date fromDate, long orderScheduleId,
                                                     boolean includeAll) throws ServerArchipelException;

    /**
     * Five overloads in all. This one is keyed by customer with includeAll and validate. The other
     * four are keyed by customer and a long amount and append validate, includeAll and
     * forRemittance in that order. The amount here is a long, while the tax and sum methods below
     * work in double.
     */
    public ArrayList getOpenDebitARTransactions(long customerId, boolean includeAll, boolean validate)
            throws ServerArchipelException;
    public ArrayList getOpenDebitARTransactions(long customerId, long amount)
            throws ServerArchipelException;
    public ArrayList getOpenDebitARTransactions(long customerId, long amount, boolean validate)
            throws ServerArchipelException;
    public ArrayList getOpenDebitARTransactions(long customerId, long amount, boolean validate, boolean includeAll)
            throws ServerArchipelException;
    public ArrayList getOpenDebitARTransactions(long customerId, long amount, boolean validate, boolean includeAll,
                                                boolean forRemittance)
            throws ServerArchipelException;

    /**
     * Has the same customer, includeAll and validate shape as the first open-debit overload, with
     * no amount-based variant.
     */
    public ArrayList getOpenCreditARTransactions(long customerId, boolean includeAll, boolean validate)
            throws ServerArchipelException;

    /**
     * The credit is identified by header id, number and date together. The second overload appends
     * a route id to the same four inputs.
     */
    public ArrayList getDebitsForCredit(long customerId, long creditInvoiceHeaderId, String creditInvoiceNumber,
                                        java.sql.Date creditInvoiceDate)
            throws ServerArchipelException;
    public ArrayList getDebitsForCredit(long customerId, long creditInvoiceHeaderId, String creditInvoiceNumber,
                                        java.sql.Date creditInvoiceDate, long routeId)
            throws ServerArchipelException;

    /**
     * Works in the opposite direction to getDebitsForCredit and is keyed only by the debit invoice
     * header id. The two-argument form adds a cash application id.
     */
    public ArrayList getCreditsForDebit(long debitInvoiceHeaderId) throws ServerArchipelException;
    public ArrayList getCreditsForDebit(long debitInvoiceHeaderId, long cashApplicationID)
            throws ServerArchipelException;
    /**
     * Takes the same id pair shape as the two-argument getCreditsForDebit, but starts from the
     * credit invoice header.
     */
    public ArrayList getAppliedDebits(long creditInvoiceHeaderId, long cashApplicationID)
            throws ServerArchipelException;
    /**
     * Four overloads around a customer and a date. The shortest (customer, date) omits both
     * includeCash and the delivery-to customer. The next adds includeCash. This one puts
     * deliveryToCustomer before the date, and the widest appends forDistplay.
     */
    public ArrayList getAllOpenTransactions(long customerId, long deliveryToCustomer, java.sql.Date date,
                                            boolean includeCash)
            throws ServerArchipelException;
    public ArrayList getAllOpenTransactions(long customerId, java.sql.Date date, boolean includeCash)
            throws ServerArchipelException;
    public ArrayList getAllOpenTransactions(long customerId, java.sql.Date date)
            throws ServerArchipelException;
    public ArrayList getAllOpenTransactions(long customerId, long deliveryToCustomer, java.sql.Date date,
                                            boolean includeCash, boolean forDistplay)
            throws ServerArchipelException;
    public ArrayList getOutstandCashDelayTransactions(long customerId, long invHeaderId)
            throws ServerArchipelException;

    /**
     * Takes a raw list of transaction ids together with the InvoiceHeader. The element type of the
     * list is not checked by the compiler, so callers and the implementation must agree on how ids
     * are boxed.
     */
    public void closeTransactions(ArrayList transactionIds, InvoiceHeader invoiceHeader)
            throws ServerArchipelException;

    /**
     * Extra parameters arrive in a raw HashMap. Its keys and value types are a convention between
     * caller and implementation rather than something the compiler enforces.
     */
    public void unapplyPayment(long cashAppId, HashMap parameterMap)
            throws ServerArchipelException;

    /**
     * Three overloads identify the payment differently. This one uses a cash application id and a
     * debit transaction id. The next uses a cash application id, a loaded debit ARTransaction and
     * a date. The widest uses a credit and debit ARTransaction pair with a date, a tax flag, a
     * payment type and an unapplication flag.
     */
    public void reversePayment(long cashAppId, long debitARTransactionId,
                               boolean forStatementUnapplication, String paymentType)
            throws ServerArchipelException;
    public void reversePayment(long cashAppId, ARTransaction debitARTrans, java.sql.Date date)
            throws ServerArchipelException;
    public void reversePayment(ARTransaction creditARTrans, ARTransaction debitARTrans, java.sql.Date date,
                               boolean includeTax, String paymentType, boolean forUnapplication)
            throws ServerArchipelException;

    public boolean isPaymentReversed(long arTransactionId) throws ServerArchipelException;
    public ArrayList getSimpleCollection(SelectionCriteria sc, long customerId) throws ServerArchipelException;

    /**
     * Both this method and processTransaction take a loaded ARTransaction and return a double
     * amount rather than a status.
     */
    public double getTaxAmount(ARTransaction arTrans) throws ServerArchipelException;
    public double processTransaction(ARTransaction arTrans) throws ServerArchipelException;
    public void resetProcessedFlag(ArrayList arTransactionCollection) throws ServerArchipelException;
    /**
     * The shorter overload omits customerExport. resetExportedFlag below takes customerExport but
     * no export type.
     */
    public void resetExportedFlagOther(ArrayList arTransactionCollection, int exportType)
            throws ServerArchipelException;
    public void resetExportedFlagOther(ArrayList arTransactionCollection, int exportType, boolean customerExport)
            throws ServerArchipelException;
    public void resetExportedFlag(ArrayList arTransactionCollection, boolean customerExport)
            throws ServerArchipelException;
    /**
     * Returns a double summed over cash delays keyed by three ids: customer, driver and invoice
     * header.
     */
    public double getSumOfCashDelays(long customerId, long driverId, long invoiceHeaderId)
            throws ServerArchipelException;
    /**
     * Takes the amount to pay as a double, together with the invoice transaction id and a raw list
     * of selected cash delays. It answers only yes or no, with no amount back.
     */
    public boolean canCloseCashDelaysTransactions(long customerId, long cashDelayTypeId, double amountToPay,
                                                  long invoiceArTransactionId, ArrayList selectedCashDelays)
            throws ServerArchipelException;
    public boolean isVATLineFIBU(long acaTrxId) throws ServerArchipelException;
    /**
     * This method and getTaxInfoLedgerAccount take the same ARTransLedgerAccounts input and both
     * return a raw list. They differ only in the lookup route their names give, via turnover group
     * or via ledger account.
     */
    public ArrayList getTaxInfoViaTurnoverGroup(ARTransLedgerAccounts arTransLedgerAccounts)
            throws ServerArchipelException;
    public ArrayList getTaxInfoLedgerAccount(ARTransLedgerAccounts arTransLedgerAccounts)
            throws ServerArchipelException;
    public double getNotInBalanceAmount(long arTransactionId) throws ServerArchipelException;
    /**
     * Starts from the parent invoice header id of a consolidated invoice, not from the child ids.
     */
    public ArrayList getARTransactionsforChildInvoiceOfConsolidatedInvoice(long parentInvHeaderID)
            throws ServerArchipelException;
    public ArrayList getAllForCreditCardTransaction(long customerID, String reference) throws ServerArchipelException;
    public ArrayList getAllOpenForInvoiceHeader(long invoiceHeaderID, String reference) throws ServerArchipelException;
    public boolean existsOpenCreditsDebits(long custID, long routeId) throws ServerArchipelException;
    public ArrayList getOpenDebitARTransactionsForASCIIReport(long customerId) throws ServerArchipelException;
    /**
     * The one-argument form gives the caller no processCashDebits choice. The two-argument form
     * exposes that flag.
     */
    public ARTransaction getLastCollectedARTransaction(long customerId) throws ServerArchipelException;
    public ARTransaction getLastCollectedARTransaction(long customerId, boolean processCashDebits)
            throws ServerArchipelException;
    /**
     * Driven by a PlantProcess rather than by ids or criteria.
     */
    public void exportInvoicesToAxapta(PlantProcess plantProcess) throws ServerArchipelException;
    public ArrayList getAllChildTransactions(long parentId, int transactionType) throws ServerArchipelException;
    /**
     * Date here resolves to the imported java.sql.Date, the same type the other methods spell out
     * in full. The credit lookup takes a received date and a serial number. Its debit counterpart
     * below drops both and takes an invoice header id instead.
     */
    public ArrayList getCreditTransactionsForPosImport(Date dateReceived, long customerId, String serialNumber,
                                                       long adminOrg, long storNumber)
            throws ServerArchipelException;
    public ArrayList getDebitTransactionsForPosImport(long customerId, long adminOrg, long storNumber,
                                                      long invoiceHeaderId)
            throws ServerArchipelException;
    /**
     * Returns a Customer rather than void. It takes the transactions to move, the new bill-to id,
     * and a second raw list named zeroCustomers.
     */
    public Customer updateForTransferBillTo(ArrayList arTransactionsToModify, long newBillTo, ArrayList zeroCustomers)
            throws ServerArchipelException;
    public ArrayList getARTransactionViaReferenceNumber(long referenceNumber) throws ServerArchipelException;
    public boolean existsARTransactionsForCustomer(long customerId) throws ServerArchipelException;
    public ArrayList getArTransCollection(SelectionCriteria sc, boolean validate) throws ServerArchipelException;
    public ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long customerId, int transctionType,
                                                                        long orderScheduleId, boolean processed,
                                                                        int remittancePaymentType)
            throws ServerArchipelException;
    public ArrayList getPaymentForUnapply(long cashApplicationId) throws ServerArchipelException;
    public void unapplySelectedPayment(long paymentId, long openDebitId, HashMap amounts, long customerId)
            throws ServerArchipelException;
    /**
     * Extends the criteria-and-validate shape of getArTransCollection with an ITableRowHelper and
     * a forExport flag.
     */
    public ArrayList getArTransBuCollection(SelectionCriteria sc, boolean validate, ITableRowHelper rowHelper,
                                            boolean forExport)
            throws ServerArchipelException;
    /**
     * Two overloads share this name with unrelated inputs. This one matches on business unit,
     * type, a String debit/credit marker and the original transaction id. The one further down
     * uses a customer, a billing date, a target customer, transaction and header ids, and two
     * reference strings. Both return a long rather than a boolean.
     */
    public long verifyIfAnyOtherTransactionExist(long businessUnitId, long typeId, String debitCredit,
                                                 long originalArTransactionId) throws ServerArchipelException;
    /**
     * Takes one double amount and a raw list of transactions. The amount is not split per
     * transaction in the signature.
     */
    public void updateAmountForOpenDiference(double amount, ArrayList arTransactions) throws ServerArchipelException;
    public ArrayList getARTransSimpleCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;
    public ArrayList getARTransForAragingControl(SelectionCriteria selectionCriteria) throws ServerArchipelException;
    public boolean existsARTransactions(SelectionCriteria selectionCriteria) throws ServerArchipelException;
    /**
     * Takes criteria plus an ITableRowHelper, like getArTransBuCollection, with
     * selectAllFieldsMode in place of the validate and forExport flags.
     */
    public ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria selectionCriteria,
                                                                  ITableRowHelper tableRowHelper,
                                                                  boolean selectAllFieldsMode)
            throws ServerArchipelException;
    public ArrayList findPaymentsForStatement(long arTransactionId) throws ServerArchipelException;
    /**
     * Same criteria as the one-argument existsARTransactions, plus an ARTransaction passed
     * alongside.
     */
    public boolean existsARTransactions(SelectionCriteria selectionCriteria, ARTransaction arTransaction)
            throws ServerArchipelException;
    public ArrayList getWriteOffTransaction(long invoiceHeaderId, boolean forCashRemittance)
            throws ServerArchipelException;
    public ARTransaction getMinInfo(long arTransactionId) throws ServerArchipelException;
    public void checkStatementForApply(InvoiceHeader invoiceHeader)
            throws ServerArchipelException;
    public ArrayList getARTransactionsForOpenChargesInApplyCash(SelectionCriteria selectionCriteria)
            throws ServerArchipelException;
    public long verifyIfAnyOtherTransactionExist(long customerId, java.sql.Date billingDate, long toCustomerId,
                                                 long arTransactionId, long invoiceHeaderId,
                                                 String reference1, String reference2)
            throws ServerArchipelException;
    /**
     * Takes only a lock flag and returns nothing. Any state it sets lives in the implementation
     * and cannot be seen from this signature.
     */
    public void setLockAndGetUpdateInfo(boolean lock) throws ServerArchipelException;
    public ArrayList getRevenueInvoices(long customerId) throws ServerArchipelException;
    public void updateARTransWithClosingInfo(long arTransactionId, String reference) throws ServerArchipelException;
    public void updateRemitBatchForARTrans(long arTransactionId, long remitBatchId) throws ServerArchipelException;

    /**
     * Returns a typed List of ARTransaction, unlike the raw ArrayList results above. The second
     * overload adds a process flag.
     */
    public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderId) throws ServerArchipelException;
    public List<ARTransaction> getOpenDebitArtransForCCTAcceptPayment(long invoiceHeaderId, boolean process)
            throws ServerArchipelException;

    public ArrayList getTaxInfo(long invoiceHeaderId, long deliveryToCustomerId, boolean processCash)
            throws ServerArchipelException;

    public ArrayList getARTransactionForComboBox(long invoiceHeaderId) throws ServerArchipelException;

    /**
     * Returns a single long derived from the raw list of transactions passed in.
     */
    public long getMaxInvNumberForDebitsInApplyCash(ArrayList arTransCollection)
            throws ServerArchipelException;

    /**
     * Resolves a driver id from an invoice header. getDriverForRoute below does the same from a
     * customer and a billing date. Both return the driver as a long.
     */
    public long getDriverForInvoiceHeaderRoute(long invoiceHeaderId)
            throws ServerArchipelException;

    public long getDriverForRoute(long customerId, java.sql.Date billingDate)
            throws ServerArchipelException;
    public ARAgingControlDTO getAgingAmountsForAUS(long customerId)
            throws ServerArchipelException;

    /**
     * The three cash-application hooks differ in what they receive. Create and delete get the
     * original transaction and the processed CashApplication. Store also gets the original
     * CashApplication, so both the earlier and the later application are available.
     */
    public void updateAfterCreateCashApplication(ARTransaction originalTransactionForProcess, CashApplication processedCashApp)
            throws ServerArchipelException;
    public void updateAfterDeleteCashApplication(ARTransaction originalTransactionForProcess, CashApplication processedCashApp)
            throws ServerArchipelException;
    public void updateAfterStoreCashApplication(ARTransaction originalTransactionForProcess,
                                                CashApplication originalCashApp, CashApplication processedCashApp)
            throws ServerArchipelException;
    public ARTransaction getArTransactionForCreditCardPortal(long customerId, long invoiceHeaderId, java.sql.Date date,
                                                             String reference1, long billToCustomerId, String reference2,
                                                             boolean forDistplay)
            throws ServerArchipelException;

    public long getARTransBillToCustID(long arTransactionId) throws ServerArchipelException;

    public List<ARTransaction> getAllArTransactionForCustomerForRa(long customerId)
            throws ServerArchipelException;

    /**
     * Accepts several customers at once plus a double total, and returns OpenInvoiceDTO objects
     * rather than ARTransaction.
     */
    public List<OpenInvoiceDTO> getOpenedInvoices(List<Long> customerIds, double totalSumForInvoice)
            throws ServerArchipelException;

    public ARTransaction getARTransactionByID(long arTransID) throws ServerArchipelException;

    public void updateARTransactionTotalAmount(long arTransID, double amount) throws ServerArchipelException;
    public long getARTransactionIDByInvoiceHeaderId(long ihID) throws ServerArchipelException;

    /**
     * The parameter named customer is a long customer id, not a Customer object.
     */
    public double getOpenCreditAmount(long customer)
            throws ServerArchipelException;

    /**
     * The list form here and the single-id getDiscountAmountART both return one double.
     */
    public double getDiscountAmount(List<Long> arTransId) throws ServerArchipelException;

    public List<ARTransaction> getOpenCreditARTransactionList(long customerId)
            throws ServerArchipelException;

    public double getDiscountAmountART(long arTransId) throws ServerArchipelException;

    /**
     * Returns amounts keyed by the nested Amount type of
     * ProcessCreditCardTransactionElectronicPayment, scoped to one invoice header.
     * getFinanceChargeOpenDebitAmountPerStatement returns the same map shape for a statement
     * header.
     */
    public Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> getOpenDebitAmountPerInvoice(long invoiceHeaderId)
            throws ServerArchipelException;

    public double getRemainingBalance(long customerId) throws ServerArchipelException;

    /**
     * Takes a customer id and an amount. No invoice header id appears in the signature.
     */
    public void updateARTransactionTotalAmountForInvoiceHeader(long customerId, double amount)
            throws ServerArchipelException;

    /**
     * The transaction type is an int, not an enum, so callers must pass the right code along with
     * the route control and customer ids.
     */
    public ARTransaction getPaymentARTransactionfromRouteTransaction(int type, long routeControlId, long cusId)
            throws ServerArchipelException;

    /**
     * Takes the card number as a String together with the customer id and returns only a boolean.
     */
    public boolean hasIssuedTransactions(long customerId, String creditCardNumber)
            throws ServerArchipelException;

    public void storeDetailsInProcessBCI(ARTransaction artransaction)
            throws ServerArchipelException;

    public Map<ProcessCreditCardTransactionElectronicPayment.Amount, Double> getFinanceChargeOpenDebitAmountPerStatement(long statementHeaderId)
            throws ServerArchipelException;

    public boolean hasCustomerOpenPayments(long customerId) throws ServerArchipelException;

    public List<ARTransaction> getOpenPaymentsARTransactionListForCustomerID(long customerId)
            throws ServerArchipelException;

}
