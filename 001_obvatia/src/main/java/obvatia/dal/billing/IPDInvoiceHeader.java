/*
 * Declares invoice-header persistence operations on top of IPDGenericInvoiceHeader. They cover
 * export preparation, invoice numbers and dates, tax status updates, route-control checks and
 * lookups that build DTOs. Most methods report failure through ServerArchipelException.
 * processLossForPoolItems and processWmuWebSales throw SQLException instead, so a caller that uses
 * both kinds must handle two exception types. Several operations come as single and list
 * overloads, or as pairs keyed by header id versus invoice number.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ExportAutomaticCollectionFileClieop03;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.dto.DTONumber;
import obvatia.dto.ra.InvoiceForRouteStopDTO;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds the methods below to the inherited generic invoice header operations. No type argument is
 * given at this level.
 */
public interface IPDInvoiceHeader extends IPDGenericInvoiceHeader
{
    /**
     * This method and loadInvoiceDateForExportFIBU both return void and take the InvoiceHeader to
     * load. The second covers only the invoice date.
     */
    public void loadInfoForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public void loadInvoiceDateForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public void updateExportClieop03(long invHeaderId) throws ServerArchipelException;
    /**
     * Takes the export object, the selected business units, an invoice date range and an invoice
     * number range; reSend takes the invoices already exported. The dates are
     * java.util.Date here, unlike the java.sql.Date used elsewhere in this interface.
     */
    public void collectDataAndCallExportClieop03(ExportAutomaticCollectionFileClieop03 exportClieop03,
                                                 ArrayList selectedBUs,
                                                 java.util.Date fromInvoiceDate, java.util.Date toInvoiceDate,
                                                 long fromInvoiceNumber, long toInvoiceNumber, boolean reSend)
            throws ServerArchipelException;
    /**
     * Checks an invoice number within one customer and returns an int result rather than a
     * boolean.
     */
    public int checkInvoiceNumber(long invoiceNumber, long customerID) throws ServerArchipelException;
    public String loadInvoiceInfoForExportAspect4(long invoiceHeaderId)
            throws ServerArchipelException;
    public java.sql.Date getInvoiceDateForRouteControlAndCustomer(long routeControlId, long customerId)
            throws ServerArchipelException;
    /**
     * The invoice number is passed separately from the header id, so the caller supplies the
     * number used in the payment terms description.
     */
    public void updateInvHeaderPaymentTermsDescWithInvoiceNo(long invoiceHeaderId, long invoiceNumber)
            throws ServerArchipelException;
    public java.sql.Date getLastCustomerInvoicedBillingDateforReplacement(long customerId)
            throws ServerArchipelException;
    /**
     * A list overload and a single-header overload for the same update.
     */
    public void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> invoices)
            throws ServerArchipelException;
    public void updateInvoiceHeadersForShowOnWeb(InvoiceHeader invoiceHeader)
            throws ServerArchipelException;
    /**
     * Counts invoices across a raw list of route controls and returns the total as an int.
     */
    public int getNumberOfInvoicesForRoutes(ArrayList routeControls) throws ServerArchipelException;

    public boolean hasDirectInvoicesForNonBusinessDay(long routeId, java.sql.Date invoiceDate)
            throws ServerArchipelException;

    /**
     * This method and processWmuWebSales throw SQLException, not ServerArchipelException, and
     * return an int keyed by the plant process id.
     */
    public int processLossForPoolItems(long plantProcessId)
            throws SQLException;
    
    public int processWmuWebSales(boolean isImportProcess, long plantProcessId)
            throws SQLException;
    
    /**
     * Takes the plant id and the plant process id, both longs.
     */
    public int genericPurge(long plantId, long plantProcessId)
        throws ServerArchipelException;
    
    /**
     * Returns the next line number as an int for one invoice header.
     */
    public int getNextInvoiceLineNumber(long invoiceHeaderId)
        throws ServerArchipelException;
    
    public java.sql.Date getLastCustomerStatementDate(long customerId) throws ServerArchipelException;
    /**
     * The period is given by dateFrom and dateTo, plus a transport assignment id.
     */
    public boolean existsGeneratedInvoiceInPeriod(long customerId, java.sql.Date dateFrom, java.sql.Date dateTo, long transportAssignmentId)
            throws ServerArchipelException;
     public int generateDpCostSpecification(long routeControlID, long processLogId)
        throws ServerArchipelException;
     
    /**
     * invoiceType picks the kind of invoices to export: regular, consolidated or credited.
     */
    public List<DTOManageInvoiceRequest> getInvoicesForSchedulerHUTaxExport(PlantProcess plantProcess, int invoiceType)
        throws ServerArchipelException;
    
    /**
     * invoiceIDsList holds invoice header ids; when given, only those invoices are taken.
     */
    public List<DTOManageInvoiceRequest> getInvoicesForResendHUTaxExport(int invoiceType, List<Long> invoiceIDsList)
        throws ServerArchipelException;
    
    /**
     * Returns a Long-to-Long map for one customer, with no other types involved.
     */
    public Map<Long, Long> getContractCustomersForCustomerID(long customerId)
        throws ServerArchipelException;

    /**
     * Takes invoice numbers rather than header ids and returns the headers in a map with Long
     * keys.
     */
    public Map<Long, InvoiceHeader> loadInvoicesForEBiz(List<Long> invoiceNumberList) throws ServerArchipelException;

    /**
     * Narrows the customer lookup by three further long ids: product, size and fmID.
     */
    public java.sql.Date getLastCustomerInvoicedBillingDateForPLPC(long customerId, long productID,
                                                                            long sizeID, long fmID) throws ServerArchipelException;

    public List<InvoiceHeader> getInvoicesForCustomer(long customerId) throws ServerArchipelException;

    public List<InvoiceHeader> loadInvoiceInfoForTeapps(List<Long> ihIds) throws ServerArchipelException;

    /**
     * Starts from an ARTransaction id, not from an invoice header id, and returns a customer id.
     */
    public long getDelToCustomerID(long arTransactionID) throws ServerArchipelException;

    /**
     * The status is a plain int and the message is free text stored with it.
     */
    public void updateTaxStatusAndError(long invoiceHeaderId, int status, String readableMessage) throws ServerArchipelException;

    /**
     * This method and existsVertexTransactionLogForInvoice are keyed by invoice number, not by
     * header id.
     */
    public void updateVertexBatchStatus(long invoiceNumber) throws ServerArchipelException;
    
    public boolean existsVertexTransactionLogForInvoice(long invoiceNumber) throws ServerArchipelException;
    
    /**
     * emblemOrGeneral picks the customer's emblem or general no-charge setting. The same header
     * can give different answers for each value of the flag.
     */
    public boolean isThisFirstDirectInvoice(InvoiceHeader invoiceHeader, boolean emblemOrGeneral) throws ServerArchipelException;
    /**
     * Works per route control rather than per invoice. usedForRouteListPrinting switches the check
     * for route list printing.
     */
    public boolean isCurrentInvoiceTaxedOrNot(long routeControlId, boolean usedForRouteListPrinting) throws ServerArchipelException;
    
    
    public boolean isCurrentInvoiceSettledOrSupposeToBeSettled(long routeControlId) throws ServerArchipelException;
    /**
     * One overload sets an explicit int status for a route control. The next derives the status
     * from extended invoice lines and takes no status argument.
     */
    public void updateTaxStatusForRouteControlID(long routeControlId, int status) throws ServerArchipelException;
    public void updateTaxStatusForRouteControlIDBasedOnInvoiceLineExtend(long routeControlId) throws ServerArchipelException;

    /**
     * Sets the invoice comments and the internal remark of the header.
     */
    public void updateInvoiceCommentsForCredit(String invoiceComment, String internalRemark,
                                               long creditInvoiceHeaderId) throws ServerArchipelException;
    public java.sql.Date getCreditInvoiceDate(long creditInvoiceHeaderId) throws ServerArchipelException;
    public void updateOpenPaymentValueUsed(long invoiceHeaderID, double openPaymentValueUsed) throws ServerArchipelException;
    public List<InvoiceHeader> getStatementListWithFinanceChargesForCustomer(long customerId) throws ServerArchipelException;

    /**
     * Takes a list of RouteControl objects and answers true or false for the whole list.
     */
    public boolean existsInvoiceNotSuccessfullyTaxed(List<RouteControl> routeControls) throws ServerArchipelException;

    public boolean doesInvoiceHeaderHaveNullTaxAreaLines(long ihID) throws ServerArchipelException;

    /**
     * Takes a batch of header ids in one call.
     */
    public void updateIHExtraInfoForInvoicesWithNoExtendedLines(List<Long> ihIDs) throws ServerArchipelException;

    public java.sql.Date getOldestSettledInvoiceForCustomerByInvoiceID(long invoiceHeaderId)
        throws ServerArchipelException;

    /**
     * Takes a parent customer and a reference date, and returns one date across all of that
     * parent's contract customers.
     */
    public java.sql.Date getOldestInvoiceDateForAllContractCustomers(long parentCustomerId, java.sql.Date date)
            throws ServerArchipelException;

    public List<DTONumber> getCustomerAndInvoiceNumberForMissingPO(List<InvoiceHeader> invoiceHeaders) throws ServerArchipelException;

    /**
     * Takes three string lists: stop ids, route control ids and wearer inventory ids.
     */
    public List<InvoiceForRouteStopDTO> getInvoicesForRouteStop(List<String> stopIds, List<String> routeControlIds, 
            List<String> wearerInvIds) throws ServerArchipelException;

    /**
     * Same return type as getInvoicesForRouteStop but without the wearer inventory list.
     */
    public List<InvoiceForRouteStopDTO> getInvoicesWhenRouteStopHasNoInvoice(
            List<String> stopIds, List<String> routeControlIds)
            throws ServerArchipelException;
}
