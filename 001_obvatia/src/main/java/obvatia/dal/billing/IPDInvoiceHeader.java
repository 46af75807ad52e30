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
 * Invoice header persistence contract built on IPDGenericInvoiceHeader. Most methods declare
 * ServerArchipelException, but a few declare SQLException instead.
 */
public interface IPDInvoiceHeader extends IPDGenericInvoiceHeader
{
    public void loadInfoForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public void loadInvoiceDateForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException;
    public void updateExportClieop03(long invHeaderId) throws ServerArchipelException;
    /**
     * Takes the export object, the route list, a date range and an agency range. The dates are
     * java.util.Date here, unlike the java.sql.Date used elsewhere in this interface.
     */
    public void collectDataAndCallExportClieop03(ExportAutomaticCollectionFileClieop03 exportClieop03,
                                                 ArrayList allAgencyRoutes,
                                                 java.util.Date dateTo, java.util.Date dateFrom,
                                                 long agencyToId, long agencyFromId, boolean exportAll)
            throws ServerArchipelException;
    /**
     * Returns an int rather than a boolean, so callers compare the value instead of testing truth.
     */
    public int checkInvoiceNumber(long plantId, long invoiceNumber) throws ServerArchipelException;
    public String loadInvoiceInfoForExportAspect4(long invoiceHeaderId)
            throws ServerArchipelException;
    public java.sql.Date getInvoiceDateForRouteControlAndCustomer(long routeControlId, long customerId)
            throws ServerArchipelException;
    public void updateInvHeaderPaymentTermsDescWithInvoiceNo(long invoiceHeaderId, long invoiceNumber)
            throws ServerArchipelException;
    public java.sql.Date getLastCustomerInvoicedBillingDateforReplacement(long customerId)
            throws ServerArchipelException;
    /**
     * Overloaded for a typed list or a single header.
     */
    public void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> invoices)
            throws ServerArchipelException;
    public void updateInvoiceHeadersForShowOnWeb(InvoiceHeader invoiceHeader)
            throws ServerArchipelException;
    public int getNumberOfInvoicesForRoutes(ArrayList routeIds) throws ServerArchipelException;

    public boolean hasDirectInvoicesForNonBusinessDay(long routeId, java.sql.Date invoiceDate)
            throws ServerArchipelException;

    /**
     * Declares SQLException, not ServerArchipelException, so callers must catch the JDBC exception
     * directly.
     */
    public int processLossForPoolItems(long plantId)
            throws SQLException;
    
    /**
     * Also declares SQLException. The int result is returned to the caller.
     */
    public int processWmuWebSales(boolean process, long customerId)
            throws SQLException;
    
    /**
     * Both arguments are longs, including purgeType.
     */
    public int genericPurge(long genericPurgeId, long purgeType)
        throws ServerArchipelException;
    
    public int getNextInvoiceLineNumber(long invoiceHeaderId)
        throws ServerArchipelException;
    
    public java.sql.Date getLastCustomerStatementDate(long customerId) throws ServerArchipelException;
    public boolean existsGeneratedInvoiceInPeriod(long customerId, java.sql.Date dateFrom, java.sql.Date dateTo, long transportAssignmentId)
            throws ServerArchipelException;
     /**
      * Indented one extra space. Declares ServerArchipelException like most methods.
      */
     public int generateDpCostSpecification(long invoiceHeaderId, long customerId)
        throws ServerArchipelException;
     
    /**
     * batchExportCount is passed by the caller, which controls how many requests each call
     * returns.
     */
    public List<DTOManageInvoiceRequest> getInvoicesForSchedulerHUTaxExport(PlantProcess plantProcess, int batchExportCount)
        throws ServerArchipelException;
    
    /**
     * errorNotificationDTOs is typed List<Long>, so it carries ids, not DTO objects, despite its
     * name.
     */
    public List<DTOManageInvoiceRequest> getInvoicesForResendHUTaxExport(int batchExportCount, List<Long> errorNotificationDTOs)
        throws ServerArchipelException;
    
    public Map<Long, Long> getContractCustomersForCustomerID(long customerId)
        throws ServerArchipelException;

    public Map<Long, InvoiceHeader> loadInvoicesForEBiz(List<Long> invoiceHeaderIds) throws ServerArchipelException;

    /**
     * Four ids select the date. The return is java.sql.Date.
     */
    public java.sql.Date getLastCustomerInvoicedBillingDateForPLPC(long customerId, long poNumberId,
                                                                            long productId, long resCodeId) throws ServerArchipelException;

    public List<InvoiceHeader> getInvoicesForCustomer(long customerId) throws ServerArchipelException;

    public List<InvoiceHeader> loadInvoiceInfoForTeapps(List<Long> ihIds) throws ServerArchipelException;

    public long getDelToCustomerID(long invoiceHeaderId) throws ServerArchipelException;

    public void updateTaxStatusAndError(long invoiceHeaderId, int status, String readableMessage) throws ServerArchipelException;

    public void updateVertexBatchStatus(long seqBatchId) throws ServerArchipelException;
    
    public boolean existsVertexTransactionLogForInvoice(long invoiceId) throws ServerArchipelException;
    
    /**
     * englishInvoice changes the check. The same header can give different answers for each value
     * of the flag.
     */
    public boolean isThisFirstDirectInvoice(InvoiceHeader invoiceHeader, boolean englishInvoice) throws ServerArchipelException;
    public boolean isCurrentInvoiceTaxedOrNot(long customerId, boolean directOrNot) throws ServerArchipelException;
    
    
    public boolean isCurrentInvoiceSettledOrSupposeToBeSettled(long routeControlId) throws ServerArchipelException;
    public void updateTaxStatusForRouteControlID(long routeControlId, int status) throws ServerArchipelException;
    public void updateTaxStatusForRouteControlIDBasedOnInvoiceLineExtend(long routeControlId) throws ServerArchipelException;

    /**
     * invoiceNumbers is a single String, not a list.
     */
    public void updateInvoiceCommentsForCredit(String creditInvoiceNumber, String invoiceNumbers,
                                               long creditInvoiceHeaderId) throws ServerArchipelException;
    public java.sql.Date getCreditInvoiceDate(long creditInvoiceHeaderId) throws ServerArchipelException;
    public void updateOpenPaymentValueUsed(long arTransactionId, double amountForFinanceCharge) throws ServerArchipelException;
    public List<InvoiceHeader> getStatementListWithFinanceChargesForCustomer(long customerId) throws ServerArchipelException;

    public boolean existsInvoiceNotSuccessfullyTaxed(List<RouteControl> routeControls) throws ServerArchipelException;

    public boolean doesInvoiceHeaderHaveNullTaxAreaLines(long ihID) throws ServerArchipelException;

    public void updateIHExtraInfoForInvoicesWithNoExtendedLines(List<Long> ihIDs) throws ServerArchipelException;

    public java.sql.Date getOldestSettledInvoiceForCustomerByInvoiceID(long invoiceHeaderId)
        throws ServerArchipelException;

    public java.sql.Date getOldestInvoiceDateForAllContractCustomers(long parentCustomerId, java.sql.Date date)
            throws ServerArchipelException;

    public List<DTONumber> getCustomerAndInvoiceNumberForMissingPO(List<InvoiceHeader> invoiceHeaders) throws ServerArchipelException;

    /**
     * Three parallel string lists. Matching across them is the implementation's concern.
     */
    public List<InvoiceForRouteStopDTO> getInvoicesForRouteStop(List<String> routeControlNumbers, List<String> shipToCustomerNumbers, 
            List<String> routeStopTypes) throws ServerArchipelException;

    /**
     * Same return type as getInvoicesForRouteStop but without the ship-to list.
     */
    public List<InvoiceForRouteStopDTO> getInvoicesWhenRouteStopHasNoInvoice(
            List<String> routeControlNumbers, List<String> routeStopTypes)
            throws ServerArchipelException;
}
