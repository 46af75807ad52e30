/*
 * Reads and updates credit card transactions of table CREDITCARDTRANSACTION, and loadInfo also
 * fills each transaction's invoice header through pdInvoiceHeader. The status updates write
 * approval results back, either per transaction or per group. The FreedomPay queries list the open
 * transactions (status 1) of a plant's business units, one by one or per customer with their
 * summed amount. OPEN_OF_PLANT is the shared from and where part these queries build on.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CreditCardTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.freedompay.dto.FreedomPayCCTransactionsInfo;

/**
 * Credit card transactions (CREDITCARDTRANSACTION): payments to take from a customer's card.
 * Status 1 open, 2 approved, 3 rejected, 4 cancelled.
 */
@Repository
public class PDCreditCardTransaction extends BillingMappedPD<CreditCardTransaction> implements IPDCreditCardTransaction {

	/** The open transactions of the plant's business units. */
	private static final String OPEN_OF_PLANT = " from CREDITCARDTRANSACTION CCT where CCT.STATUS = 1 and CCT.BUSINESSUNIT_ID in"
			+ " (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)";

	/**
	 * Loads, in loadInfo, the invoice header a transaction points to.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;

	public PDCreditCardTransaction() {
		super(CreditCardTransaction.class, "billToCustomerLink=CUSTOMER_ID");
	}

	/** The transaction with its invoice header (number, customer, document type). */
	@Override
	public void loadInfo(PreparedStatement stmt, CreditCardTransaction cct) throws Exception {
		super.loadInfo(stmt, cct);
		// A transaction without an invoice header keeps it null and skips the extra load.
		if (cct.getInvoiceHeader() != null) {
			pdInvoiceHeader.loadInfo(cct.getInvoiceHeader());
		}
	}

	@Override
	public void updateCreditCardTransactionWhenSuccess(CreditCardTransaction cct) throws ServerArchipelException {
		// Writes the approval response fields; the transaction id is bound last, for the where
		// clause.
		execute("update CREDITCARDTRANSACTION set APPROVALSTATUS = ?, STATUS = ?, TXREFNUM = ?, AUTHORIZATIONCODE = ?, RESPDATETIME = ?, CARDBRAND = ?,"
				+ " PROFILEPROCSTATUS = ?, PROCSTATUSMESSAGE = ? where CREDITCARDTRANSACTION_ID = ?", cct.getApprovalStatus(), cct.getStatus(), cct.getTxRefNum(),
				cct.getAuthorizationCode(), cct.getRespDateTime(), cct.getCardBrand(), cct.getProfileProcStatus(), cct.getProcStatusMessage(), cct.getID());
	}

	/** Whether the remit batch holds payments taken by credit card. */
	@Override
	public boolean existsCollectionForRemitBatch(long remitBatchID) throws ServerArchipelException {
		// Links a card transaction to a remit batch through its AR transaction; one such payment
		// is enough.
		return queryLong("select count(*) from CREDITCARDTRANSACTION CCT, ARTRANSACTION AR where AR.ARTRANSACTION_ID = CCT.ARTRANSACTION_ID"
				+ " and AR.REMITBATCH_ID = ?", remitBatchID) > 0;
	}

	@Override
	public void updateColumn(String table, String column, long id, long value) throws ServerArchipelException {
		// Boxing to Long sends the call to another updateColumn overload; passing the long itself
		// would select this method again without end.
		updateColumn(table, column, id, Long.valueOf(value));
	}

	@Override
	public void updateCreditCardTransactionStatus(long id, int status) throws ServerArchipelException {
		execute("update CREDITCARDTRANSACTION set STATUS = ? where CREDITCARDTRANSACTION_ID = ?", status, id);
	}

	/** The statuses and messages of the transaction and of those grouped with it. */
	@Override
	public void updateCreditCardTransactionStatuses(long id, int status, int approvalStatus, String procStatusMessage, String respCodeMessage,
			List<CreditCardTransaction> grouped) throws ServerArchipelException {
		// The given id comes first, then each grouped transaction's id. A null list updates only
		// the given one, and every id gets the same status values in its own statement.
		List<Long> ids = new ArrayList<>();
		ids.add(id);
		if (grouped != null) {
			grouped.forEach(cct -> ids.add(cct.getID()));
		}
		for (long cctID : ids) {
			execute("update CREDITCARDTRANSACTION set STATUS = ?, APPROVALSTATUS = ?, PROCSTATUSMESSAGE = ?, RESPCODEMESSAGE = ? where CREDITCARDTRANSACTION_ID = ?",
					status, approvalStatus, procStatusMessage, respCodeMessage, cctID);
		}
	}

	@Override
	public List<Long> getCollectionForTakeElectronicPaymentFreedomPay(long plantID) throws ServerArchipelException {
		// Ids come in ascending order; plantID fills the placeholder inside OPEN_OF_PLANT.
		return queryIDs("select CCT.CREDITCARDTRANSACTION_ID" + OPEN_OF_PLANT + " order by CCT.CREDITCARDTRANSACTION_ID", plantID);
	}

	/** The open transactions of the plant grouped per customer: their IDs and total amount. */
	@Override
	public List<FreedomPayCCTransactionsInfo> getGroupedCollectionForTakeElectronicPaymentFreedomPay(long plantID) throws ServerArchipelException {
		List<FreedomPayCCTransactionsInfo> al = new ArrayList<>();
		// Each customer with an open transaction costs two more queries; plantID is bound before
		// customerID because the plant placeholder comes first in the text.
		for (long customerID : queryIDs("select distinct CCT.CUSTOMER_ID" + OPEN_OF_PLANT + " order by 1", plantID)) {
			FreedomPayCCTransactionsInfo info = new FreedomPayCCTransactionsInfo();
			info.setCreditCardTransactionIds(queryIDs("select CCT.CREDITCARDTRANSACTION_ID" + OPEN_OF_PLANT + " and CCT.CUSTOMER_ID = ?", plantID, customerID));
			// The sum of the customer's open amounts, for example 20.00 and 30.50 giving 50.50.
			info.setAmount(queryDouble("select nvl(sum(CCT.AMOUNT), 0)" + OPEN_OF_PLANT + " and CCT.CUSTOMER_ID = ?", plantID, customerID));
			al.add(info);
		}
		return al;
	}
}
