/*
 * Reads the confirmation times and users recorded for the lines of one purchase order. Each
 * confirmation is joined to its purchase order line so it can be filtered by header. Confirmation
 * rows are returned as DTOs selected by criteria.
 */
package obvatia.dal.garment;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.DTOPOLineConfimation;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The suppliers' confirmations of purchase order lines (POLINECONFIRMATION).
 */
@Repository
public class PDPOLineConfirmation extends MappedPD<DTOPOLineConfimation> implements IPDPOLineConfirmation {

	/**
	 * This is the shared from/where tail. The header id is always its first placeholder, so
	 * callers append further conditions with "and".
	 */
	private static final String OF_ORDER = " from POLINECONFIRMATION C join PURCHASEORDERLINE L on L.PURCHASEORDERLINE_ID = C.PURCHASEORDERLINE_ID"
			+ " where L.PURCHASEORDERHEADER_ID = ?";

	public PDPOLineConfirmation() {
		super(DTOPOLineConfimation.class, "POLINECONFIRMATION");
	}

	@Override
	public Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		return SqlRows.timestamp(SqlRows.value("select min(C.TIMESTAMP)" + OF_ORDER, purchaseOrderID));
	}

	@Override
	public Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		return SqlRows.timestamp(SqlRows.value("select max(C.TIMESTAMP)" + OF_ORDER, purchaseOrderID));
	}

	/** The user who recorded the order's confirmation at the time. */
	@Override
	public long getFirstConfirmationSystemUser(long purchaseOrderID, Timestamp transactionTimestamp) throws ServerArchipelException {
		// Pair this with the date methods: passing the value from getFirstConfirmationDate or
		// getLastConfirmationDate selects the confirmation recorded at that exact instant.
		return queryLong("select C.SYSTEMUSER_ID" + OF_ORDER + " and C.TIMESTAMP = ?", purchaseOrderID, transactionTimestamp);
	}

	@Override
	public long getLastConfirmationSystemUser(long purchaseOrderID, Timestamp transactionTimestamp) throws ServerArchipelException {
		// This is the same lookup as the first-confirmation one, because the timestamp passed in
		// already decides which confirmation is meant.
		return getFirstConfirmationSystemUser(purchaseOrderID, transactionTimestamp);
	}

	@Override
	public List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria conditions) throws ServerArchipelException {
		return getCollection(conditions);
	}
}
