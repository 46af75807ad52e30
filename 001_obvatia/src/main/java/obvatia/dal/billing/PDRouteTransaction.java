/*
 * Reads and writes route-assistant transactions in ROUTETRANSACTION and moves them through
 * approval (APPROVALSTATUS) and processing (PROCESSSTATUS) with direct SQL updates next to the
 * inherited column mapping. The mapping covers most fields. The six date and time columns travel
 * separately: read fetches them with its own select, and the after-create and after-store hooks
 * write them with their own update, so every load costs one extra query and every save one extra
 * update. The query methods pick transactions by route control, master, invoice, device
 * transaction or stop, and several share the APPROVED_OPEN filter. Processing outcomes go through
 * UPDATE_STATUS, which also stamps the current system user and time.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.RouteTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.dto.delivery.DTORouteCheckInCounts;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * Transactions recorded on a route by the route assistant (ROUTETRANSACTION): orders, payments, adjustments; approval status 1 approved, 2 rejected; process status 2 processed, 3 error.
 */
@Repository
public class PDRouteTransaction extends BillingMappedPD<RouteTransaction> implements IPDRouteTransaction {

	/**
	 * Parameters in order: process status, error message, system user, transaction id, while
	 * PROCESSEDTIMESTAMP always comes from the database clock. It is used with status 3 plus
	 * remarks and with status 2 plus a null message, so marking a row processed also clears any
	 * earlier error text.
	 */
	private static final String UPDATE_STATUS = "update ROUTETRANSACTION set PROCESSSTATUS = ?, PROCESSERRORMESSAGE = ?, PROCESSEDBYSYSTEMUSER_ID = ?,"
			+ " PROCESSEDTIMESTAMP = current_timestamp where ROUTETRANSACTION_ID = ?";
	/** Approved (approval status 1) and not yet processed (process status 2). */
	private static final String APPROVED_OPEN = " where APPROVALSTATUS = 1 and nvl(PROCESSSTATUS, 0) <> 2";


	/**
	 * The mapped columns come from RouteTransaction, and the date fields it leaves out are handled
	 * by read and actionsAfterCreatePO below.
	 */
	public PDRouteTransaction() {
		super(RouteTransaction.class);
	}

	/** The date and time columns (LocalDateTime fields, which the mapping leaves out). */
	private static final String DATES = "DATEVALUE1, DATEVALUE2, PDACREATIONTIMESTAMP, APPROVALTIMESTAMP, IMPORTEDTIMESTAMP, PROCESSEDTIMESTAMP";

	@Override
	protected void read(java.sql.ResultSet rs, RouteTransaction rt) throws Exception {
		// super.read must run first because the date select binds rt.getID(), which has to be
		// filled by then.
		super.read(rs, rt);
		// One extra round trip per loaded transaction; if the select returns no row, the six date
		// fields keep the values they already had.
		for (Object[] r : SqlRows.rows("select " + DATES + " from ROUTETRANSACTION where ROUTETRANSACTION_ID = ?", rt.getID())) {
			rt.setDateValue1(toLocal(r[0]));
			rt.setDateValue2(toLocal(r[1]));
			rt.setPdaCreationTimestamp(toLocal(r[2]));
			rt.setApprovalTimestamp(toLocal(r[3]));
			rt.setImportedTimestamp(toLocal(r[4]));
			rt.setProcessedTimestamp(toLocal(r[5]));
		}
	}

	@Override
	protected void actionsAfterCreatePO(RouteTransaction rt) throws ServerArchipelException {
		// Runs after the mapped insert, once the row and its ID exist, and writes all six date
		// columns together; a null field overwrites the stored value with null.
		execute("update ROUTETRANSACTION set DATEVALUE1 = ?, DATEVALUE2 = ?, PDACREATIONTIMESTAMP = ?, APPROVALTIMESTAMP = ?, IMPORTEDTIMESTAMP = ?,"
				+ " PROCESSEDTIMESTAMP = ? where ROUTETRANSACTION_ID = ?", toDB(rt.getDateValue1()), toDB(rt.getDateValue2()), toDB(rt.getPdaCreationTimestamp()),
				toDB(rt.getApprovalTimestamp()), toDB(rt.getImportedTimestamp()), toDB(rt.getProcessedTimestamp()), rt.getID());
	}

	@Override
	protected void actionsAfterStorePO(RouteTransaction rt) throws ServerArchipelException {
		// Saves reuse the same update, so the dates are rewritten on every store and not only on
		// create.
		actionsAfterCreatePO(rt);
	}

	/**
	 * Accepts any java.util.Date the driver returns and converts it through a millisecond
	 * Timestamp, so any precision finer than milliseconds is dropped; null stays null, and a value
	 * of any other type fails with ClassCastException.
	 */
	private static java.time.LocalDateTime toLocal(Object v) {
		return v == null ? null : new java.sql.Timestamp(((java.util.Date) v).getTime()).toLocalDateTime();
	}

	/**
	 * Null maps to SQL null, so an unset date clears its column on update.
	 */
	private static java.sql.Timestamp toDB(java.time.LocalDateTime v) {
		return v == null ? null : java.sql.Timestamp.valueOf(v);
	}

	/** The rejected transactions (approval status 2) of the route control are done with: processed. */
	@Override
	public void processRejectedTransForRouteControl(long routeControlID) throws ServerArchipelException {
		// Unlike UPDATE_STATUS, this leaves PROCESSEDBYSYSTEMUSER_ID and PROCESSERRORMESSAGE
		// untouched, and rows already processed get a fresh timestamp.
		execute("update ROUTETRANSACTION set PROCESSSTATUS = 2, PROCESSEDTIMESTAMP = current_timestamp where ROUTECONTROL_ID = ? and APPROVALSTATUS = 2",
				routeControlID);
	}

	/** The transactions under the same master (the master itself included when asked); one without a master is its own (types 302, 307). */
	@Override
	public ArrayList getRouteTransactionsWithSameMaster(RouteTransaction routeTransaction, boolean includeMaster) throws ServerArchipelException {
		// Example: transaction 10 with master 7 gives masterID 7 and returns the rows whose master
		// is 7; transaction 7 with no master uses its own ID, so its own children come back.
		long masterID = routeTransaction.getMasterRouteTransaction() != null ? routeTransaction.getMasterRouteTransaction().getID() : routeTransaction.getID();
		return query(getSelect() + " where MASTERROUTETRANSACTION_ID = ? or (? = 'Y' and ROUTETRANSACTION_ID = ?) order by ROUTETRANSACTION_ID", masterID,
				includeMaster, masterID);
	}

	@Override
	public RouteTransaction getRouteTransactionForInvoiceLineAndTransType(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, int transactionType)
			throws ServerArchipelException {
		// Header, line and type must all match for a row to be returned.
		return queryOne(getSelect() + " where INVOICEHEADER_ID = ? and INVOICELINE_ID = ? and ROUTETRANSACTIONTYPE_ID = ?", invoiceHeader.getID(),
				invoiceLine.getID(), transactionType);
	}

	/** Approves the route control's transactions still waiting for approval. */
	@Override
	public void approveAllTransForRouteControl(long routeControlID) throws ServerArchipelException {
		// nvl makes a null status count as waiting, so rows at null or 0 are approved while
		// rejected rows (2) stay rejected; the approver recorded is the current system user.
		execute("update ROUTETRANSACTION set APPROVALSTATUS = 1, APPROVEDBYSYSTEMUSER_ID = ?, APPROVALTIMESTAMP = current_timestamp"
				+ " where ROUTECONTROL_ID = ? and nvl(APPROVALSTATUS, 0) = 0", getSysUserID(), routeControlID);
	}

	/** The transactions of the type on the invoice are processed. */
	@Override
	public void updateTransWithIHToProcessed(long invoiceHeaderID, int transactionType, String invoiceNumber) throws ServerArchipelException {
		// nvl keeps an existing STRINGVALUE1 and fills in the invoice number only where the column
		// is null; approval status is not checked here.
		execute("update ROUTETRANSACTION set PROCESSSTATUS = 2, PROCESSEDTIMESTAMP = current_timestamp, STRINGVALUE1 = nvl(STRINGVALUE1, ?)"
				+ " where INVOICEHEADER_ID = ? and ROUTETRANSACTIONTYPE_ID = ?", invoiceNumber, invoiceHeaderID, transactionType);
	}

	@Override
	public void updateRouteTransactionStatusAsError(long transID, String remarks) throws ServerArchipelException {
		execute(UPDATE_STATUS, 3, remarks, getSysUserID(), transID);
	}

	@Override
	public void updateRouteTransactionStatusAsProcessed(long routeTransactionId) throws ServerArchipelException {
		execute(UPDATE_STATUS, 2, null, getSysUserID(), routeTransactionId);
	}

	/** Whether a transaction of the same device transaction was processed already. */
	@Override
	public boolean isRouteTransactionAlreadyProcessed(RouteTransaction routeTransaction, int transactionType) throws ServerArchipelException {
		// The transaction's own row is excluded so it cannot count itself. Example: two rows share
		// a device transaction and type, and one is already processed, so asking about the other
		// returns true.
		return queryLong("select count(*) from ROUTETRANSACTION where DEVICETRANSACTION_ID = ? and ROUTETRANSACTIONTYPE_ID = ? and PROCESSSTATUS = 2"
				+ " and ROUTETRANSACTION_ID <> ?", routeTransaction.getDeviceTransaction_ID(), transactionType, routeTransaction.getID()) > 0;
	}

	/** The approved, unprocessed transactions matching the criteria. */
	@Override
	public ArrayList<RouteTransaction> getRouteOrderTransactionsForProcessing(SelectionCriteria criteria) throws ServerArchipelException {
		// A null where clause adds no condition; otherwise it is appended with "and" after
		// APPROVED_OPEN.
		String where = getSQLWhere(criteria);
		// nvl turns a null process status into 0, so rows never processed and rows in error (3)
		// both pass the filter, which means error rows are offered for processing again.
		return query(getSelect() + APPROVED_OPEN + (where == null ? "" : " and " + where) + " order by ROUTETRANSACTION_ID", criteria);
	}

	/** The route control of the latest transaction of the type at the stop; 0 when none. */
	@Override
	public long getRouteControlFromRouteTransaction(long stopId, long transactionType) throws ServerArchipelException {
		// Takes the highest ROUTECONTROL_ID among the matching rows.
		return queryLong("select max(ROUTECONTROL_ID) from ROUTETRANSACTION where STOP_ID = ? and ROUTETRANSACTIONTYPE_ID = ?", stopId, transactionType);
	}

	@Override
	public List<RouteTransaction> getApprovedUIServiceTransactions(long routeControlID) throws ServerArchipelException {
		// The type range 400 to 499 includes both ends, since between is inclusive.
		return query(getSelect() + APPROVED_OPEN + " and ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID between 400 and 499 order by ROUTETRANSACTION_ID",
				routeControlID);
	}

	@Override
	public boolean existsApplyPaymentTransaction(long routeControlID, long customerLinkID, long contractID) throws ServerArchipelException {
		// Matches type 202 rows for the customer on the route control. A contractID of 0 or below
		// drops the contract condition; otherwise NUMBERVALUE1 must equal it, so contractID 15
		// matches only rows holding 15.
		return queryLong("select count(*) from ROUTETRANSACTION where ROUTECONTROL_ID = ? and CUSTOMERLINK_ID = ? and ROUTETRANSACTIONTYPE_ID = 202"
				+ " and (? <= 0 or NUMBERVALUE1 = ?)", routeControlID, customerLinkID, contractID, contractID) > 0;
	}

	@Override
	public List<RouteTransaction> getApprovedOneOffTransactions(long routeControlID) throws ServerArchipelException {
		// Same filter as the service query, but for types 500 to 599.
		return query(getSelect() + APPROVED_OPEN + " and ROUTECONTROL_ID = ? and ROUTETRANSACTIONTYPE_ID between 500 and 599 order by ROUTETRANSACTION_ID",
				routeControlID);
	}

	// Not called by this server.

	@Override
	public ArrayList<RouteTransaction> getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteTransaction> getOrderTransactionsForCheckInScreen(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int countRouteTransPerCategory(long RID, long CATID, boolean includeCancelled) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteTransaction(RouteTransaction routeTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void UpdateTransactionsForNewlyAddedPerson(long personOID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int hasRouteTransactionInPending(long OID, long CID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public RouteTransaction getRouteTansactionForRouteControl(int TT, long RC) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<RouteTransaction> getApplyPaymentTransactionsForRoute(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getOldMasterRouteTransactionID(TransactionDTO transDTO, long RC) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyProductBilling(long CID, int TT) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getAllApprovedContractTrans(long CID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateRouteContractTransactionStatusAsProcessed(long RCTID, long CID) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForAddOrModifyDeliveryBilling(long CID, int TT) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<RouteTransaction> getContractApprovedTransForQuitProductOrDeliveryBilling(long CID, int TT) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateContractAdjustmentsTransactionsForCheckInScreen(RouteTransaction routeTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateContractAdjustmentsTransactionsForCheckInScreenOnSameDepartment(RouteTransaction routeTransaction) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean existOpenTransactionsForContract(List<Long> contractIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void approveRejectContractAdjustments(List<RouteTransaction> routeTransactionList, int transactionStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getNumberOfItemsScannedForReturn(long routeTransactionId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getRouteTransactionWithNewRouteControlForUndeliverableStop(long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DTORouteCheckInCounts getTabsCountsForRouteCheckInScreen(long RCID, String REM) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<TransactionDTO> getTransactionsAlreadyUploaded(Set<Long> customerIds, Set<Long> routeControlIds, Set<Long> documentIds, double instanceDateKey) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
