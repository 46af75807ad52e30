/*
 * Declares reads on purchase order line confirmations as a standalone contract. These are first
 * and last confirmation dates and system users per purchase order, and a filtered list of
 * confirmation DTOs.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.DTOPOLineConfimation;
import obvatia.util.SelectionCriteria;
import java.sql.Timestamp;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for POLineConfirmation data.
 */
public interface IPDPOLineConfirmation {

	/**
	 * The date reads return a Timestamp; the matching system-user reads take a purchase order ID
	 * together with a Timestamp and return a long.
	 */
	Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException;
	long getFirstConfirmationSystemUser(long purchaseOrderID, Timestamp transactionTimestamp) throws ServerArchipelException;
	Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException;
	long getLastConfirmationSystemUser(long purchaseOrderID, Timestamp transactionTimestamp) throws ServerArchipelException;

	/**
	 * Filtered by a SelectionCriteria and returns a typed List of DTOPOLineConfimation.
	 */
	List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria conditions) throws ServerArchipelException;

}
