/*
 * Extends the generic RemitBatch delegate with batch lookups by customer, number, business unit
 * and date, with total amount maintenance, with closing, and with a user-group check.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RemitBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for the RemitBatch records.
 */
public interface IPDRemitBatch extends IPersistenceDelegate<RemitBatch> {

	/**
	 * Takes a BusinessUnit object, while the other lookups take business unit IDs.
	 */
	RemitBatch findRemitBatchOrCreateNewOne(long customerID, BusinessUnit bu) throws ServerArchipelException;

	/**
	 * Returns void, so the batch object is its only argument and any change reaches the caller
	 * through it.
	 */
	void getMinRouteForRemitBatch(RemitBatch rb) throws ServerArchipelException;

	RemitBatch findRemitBatch(long batchNo, long bu_ID) throws ServerArchipelException;

	DTODouble getRemitBatchForWebPayment(long buId) throws ServerArchipelException;

	double getTotalAmountOfRemitBatch(long remitbatch_id) throws ServerArchipelException;

	/**
	 * The increase and update calls both take a batch ID and a double amount.
	 */
	void increaseRBTotalAmount(long remitBatchID, double totalAmount) throws ServerArchipelException;

	void updateRBTotalAmount(long remitbatch_ID, double totalAmount) throws ServerArchipelException;

	void closeRemitBatch(long remitbatch_ID) throws ServerArchipelException;

	boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(long businessUnitID, long customerID) throws ServerArchipelException;

	RemitBatch getClosedRemitBatchForBUAndDate(long businessUnitID, Date batchDate) throws ServerArchipelException;

	/**
	 * Takes no arguments, unlike closeRemitBatch, which takes one batch ID.
	 */
	void closeAllRemitBatchPortal() throws ServerArchipelException;

	/**
	 * Takes a RemitBatch and also returns one, keyed by business unit, date and payment type.
	 */
	RemitBatch loadOpenRemitBatchForBUDateAndPaymentType(RemitBatch remitBatch, long businessUnitID, Date batchDate, int paymentType) throws ServerArchipelException;
}
