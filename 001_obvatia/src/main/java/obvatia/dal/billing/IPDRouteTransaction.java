package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTORouteCheckInCounts;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Interface for persistence delegate for the RouteTransaction object. 
 *
 */
public interface IPDRouteTransaction extends IPersistenceDelegate<RouteTransaction> {
	/**
	 * Retrieve collection of RouteTransactions which are not order with their details.
	 * @param criteria with fields:
	 * 					RouteControl object ID
	 * 					Customer master for order 
	 * 					TransactionStatus
	 * @return collection of RouteTransactions 
	 * @throws ServerArchipelException
	 */
	public ArrayList<RouteTransaction> getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria criteria)
			throws ServerArchipelException;
	
	/**
	 * Retrieve collection of RouteTransactions which are order with their details. 
	 * @param criteria with fields:
	 * 					RouteControl object ID
	 * @return collection of RouteTransactions 
	 * @throws ServerArchipelException
	 */
	public ArrayList<RouteTransaction> getOrderTransactionsForCheckInScreen(SelectionCriteria criteria)
			throws ServerArchipelException;
	
	/**
	 * Counts the number of RouteTransaction records that satisfy
	 * the given search criteria.
	 * 
	 * @param RID the ID of the associated route
	 * @param CATID the ID of the given category
	 * @param includeCancelled true if cancelled should be included
	 * @return  the total number of RouteTransaction records that satisfy
	 * the given search criteria
	 * @throws ServerArchipelException
	 */
	public int countRouteTransPerCategory(long RID, long CATID, boolean includeCancelled) throws ServerArchipelException;

	/**
	 * Takes the whole RouteTransaction object, so the fields that get written are decided by the
	 * implementation.
	 */
	public void updateRouteTransaction(RouteTransaction routeTransaction) throws ServerArchipelException;
	
	/**
	 * 
	 * @param routeControlID
	 * @throws ServerArchipelException
	 */
	public void processRejectedTransForRouteControl(long routeControlID) throws ServerArchipelException;

	/**
	 * after you created new person using the pocket PC application in the database exist routeTransactions and these trans not contains person and
	 * the method update these route transactions
	 * @param personOID
	 * @throws ServerArchipelException
	 */
	public void UpdateTransactionsForNewlyAddedPerson(long personOID) throws ServerArchipelException;
	
	/**
	 * 
	 * @param OID
	 * @param CID
	 * @throws ServerArchipelException
	 */
	public int hasRouteTransactionInPending(long OID, long CID) throws ServerArchipelException;
	
	/**
	 * Get collection of RouteTransaction objects with the same master as the given RouteTransaction. 
	 * 
	 * @param routeTransaction - given RouteTransaction object
	 * @param includeMaster - true if the master RouteTransaction itself should be loaded too
	 * @return ArrayList - collection of RouteTransaction objects
	 * @throws ServerArchipelException
	 */
	public ArrayList getRouteTransactionsWithSameMaster(RouteTransaction routeTransaction, boolean includeMaster) throws ServerArchipelException;
	
	/**
	 * Matching uses the invoice header, the invoice line and an int transaction type together. A
	 * header and line from different invoices give an undefined match.
	 */
	public RouteTransaction getRouteTransactionForInvoiceLineAndTransType(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, int transactionType) throws ServerArchipelException;
	
	/**
	 * 
	 * @param TT
	 * @param RC
	 * @throws ServerArchipelException
	 */
	public RouteTransaction getRouteTansactionForRouteControl(int TT, long RC) throws ServerArchipelException;
	
	/**
	 * 
	 * @param routeControlID
	 * @throws ServerArchipelException
	 */
	public void approveAllTransForRouteControl(long routeControlID) throws ServerArchipelException;
	
	/**
	 * 
	 * @param invoiceHeader
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<RouteTransaction> getApplyPaymentTransactionsForRoute(InvoiceHeader invoiceHeader) throws ServerArchipelException;
	
	/**
	 * This method is used when the invoice header is posted, the status of the corrsponded transactions are changing in processed.
	 * @param IHID
	 * @param transactionType
	 * @param invoiceNumber
	 * @throws ServerArchipelException
	 */
	public void updateTransWithIHToProcessed(long IHID, int transactionType, String invoiceNumber) throws ServerArchipelException;
	
	/**
	 * 
	 * @param transDTO
	 * @param RC
	 * @return
	 * @throws ServerArchipelException
	 */
	public long getOldMasterRouteTransactionID(TransactionDTO transDTO, long RC) throws ServerArchipelException;

	/**
	 * @param CID
	 * @param TT
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long CID, int TT) throws ServerArchipelException;

	/**
	 * The result is an int count of approved contract transactions for one customer, not a list.
	 */
	public int getAllApprovedContractTrans(long CID) throws ServerArchipelException;

	/**
	 * Needs both the transaction id and the customer id, so a mismatched pair may update nothing.
	 */
	public void updateRouteContractTransactionStatusAsProcessed(long RCTID, long CID) throws ServerArchipelException;

	/**
	 * Marks one transaction as error and stores the given remarks text with it.
	 */
	public void updateRouteTransactionStatusAsError(long transID, String remarks) throws ServerArchipelException;
	
	/**
	 * Retrieve collection of RouteTransactions which are not order with their details.
	 * @param criteria with fields:
	 * 					RouteControl object ID
	 * 					Customer master for order 
	 * 					TransactionStatus
	 * @return collection of RouteTransactions 
	 * @throws ServerArchipelException
	 */
	public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria criteria)
			throws ServerArchipelException;

	/**
	 * Delivery-billing counterpart of getContractApprovedTransForAddOrModifyProductBilling. It
	 * takes the same customer id and transaction type arguments.
	 */
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long CID, int TT) throws ServerArchipelException;
	
	/**
	 * Covers the quit case for both product and delivery billing, using the same customer and type
	 * arguments.
	 */
	public List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long CID, int TT) throws ServerArchipelException;

	/**
	 * @param routeTransaction
	 * @throws ServerArchipelException
	 */
	public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routeTransaction) throws ServerArchipelException;

	/**
	 * @param routeTransaction
	 * @throws ServerArchipelException
	 */
	public void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction routeTransaction)
			throws ServerArchipelException;

	/**
	 * @param contractIDs
	 * @throws ServerArchipelException
	 */
	public boolean existOpenTransactionsForContract(List<Long> contractIDs) throws ServerArchipelException;

	/**
	 * Approves or rejects the given contract adjustment RouteTransactions by setting the given transactionStatus
	 * 
	 * @param routeTransactionList
	 * @param transactionStatus
	 * @throws ServerArchipelException
	 */
	public void approveRejectContractAdjustments(List<RouteTransaction> routeTransactionList, int transactionStatus) 
			throws ServerArchipelException;
	
	/**
	 * Used to check if the current RouteTransaction has already generated a RouteControl
	 * 
	 * @param routeTransaction the RouteTransaction to be checked
	 * @param transactionType
	 * @return <code>true</code> if the RouteTransaction has already generated a RouteControl else <code>false</code>
	 * @throws ServerArchipelException
	 */
	public boolean isRouteTransactionAlreadyProcessed(RouteTransaction routeTransaction, int transactionType) 
			throws ServerArchipelException;

	/**
	 * Returns only order transactions. The selection criteria narrow which ones.
	 */
	public ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * The result is an int count of items for one route transaction id.
	 */
	public int getNumberOfItemsScannedForReturn(long routeTransactionId) throws ServerArchipelException;

	/**
	 * @param stopId
	 * @param transactionType
	 * @return the id of the newly created routecontrol for this undeliverable stop
	 * @throws ServerArchipelException
	 */
	public long getRouteControlFromRouteTransaction(long stopId, long transactionType) throws ServerArchipelException;

	/**
	 * Takes the stop id only. It returns a long id rather than an object.
	 */
	public long getRouteTransactionWithNewRouteControlForUndeliverableStop(long stopId)
			throws ServerArchipelException;

	/**
	 * Gets all counts for all route check in screens
	 * @param RCID
	 * @param REM
	 * @return
	 * @throws ServerArchipelException
	 */
	public DTORouteCheckInCounts getTabsCountsForRouteCheckInScreen(long RCID, String REM)
			throws ServerArchipelException;

	/**
	 * Keyed by a route control id. Only approved UI service transactions are returned.
	 */
	public List<RouteTransaction> getApprovedUIServiceTransactions(long routeControlID) throws ServerArchipelException;

	/**
	 * Takes the transaction id only, unlike the contract variant above, which also needs a
	 * customer id.
	 */
	public void updateRouteTransactionStatusAsProcessed(long routeTransactionId) throws ServerArchipelException;

	/**
	 * @param OID
	 * @param CID
	 * @param contractID
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean existsApplyPaymentTransaction(long OID, long CID, long contractID) throws ServerArchipelException;

	/**
	 * Get all approved one offs for this route control
	 * @param routeControlID
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<RouteTransaction> getApprovedOneOffTransactions(long routeControlID) throws ServerArchipelException;

	/**
	 * @param customerIds
	 * @param routeControlIds
	 * @param documentIds
	 * @param instanceDateKey
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<TransactionDTO> getTransactionsAlreadyUploaded(Set<Long> customerIds, Set<Long> routeControlIds, Set<Long> documentIds,
			double instanceDateKey) throws ServerArchipelException;
}
