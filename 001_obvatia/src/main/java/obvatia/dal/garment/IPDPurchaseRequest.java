/*
 * Extends the generic PurchaseRequest delegate with locking, store/load helpers that work on a
 * passed request, a delete by criteria, and a unique-ID lookup.
 */
package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for PurchaseRequest rows.
 */
public interface IPDPurchaseRequest extends IPersistenceDelegate<PurchaseRequest> {

	/**
	 * The check flag is the only input, so anything else the lock needs must come from outside the
	 * arguments.
	 */
	void setLockAndGetUpdateInfo(boolean check) throws ServerArchipelException;
	void storeInfo(PurchaseRequest purchaseRequest) throws ServerArchipelException;

	/**
	 * Deletes the rows the SelectionCriteria selects, so the criteria alone set the scope of the
	 * delete.
	 */
	void deleteRecords(SelectionCriteria sc) throws ServerArchipelException;

	long getUnique(PurchaseRequest purchaseRequest) throws ServerArchipelException;
	/**
	 * Returns void, so what it loads is written into the passed request.
	 */
	void loadInfo(PurchaseRequest purchaseRequest) throws ServerArchipelException;

}
