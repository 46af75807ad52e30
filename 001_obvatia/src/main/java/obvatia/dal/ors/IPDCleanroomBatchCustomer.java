/*
 * Persists the customers of clean room batches and finds the stored row that matches a given one,
 * implemented by PDCleanroomBatchCustomer.
 */
package obvatia.dal.ors;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for CleanroomBatchCustomer rows.
 */
public interface IPDCleanroomBatchCustomer extends IPersistenceDelegate<CleanroomBatchCustomer> {

	/**
	 * Matches on batch, distribution point, delivery date and delivery route.
	 */
	long getUnique(CleanroomBatchCustomer cleanroomBatchCustomer) throws ServerArchipelException;

}
