/*
 * Persists the customers of clean room batches through MappedPD and finds the stored row equal to
 * a given one on its key columns.
 */
package obvatia.dal.ors;

import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dal.garment.MappedPD;

/**
 * CleanroomBatchCustomer rows (table CLEANROOMBATCHCUSTOMER).
 */
@Repository
public class PDCleanroomBatchCustomer extends MappedPD<CleanroomBatchCustomer> implements IPDCleanroomBatchCustomer {

	public PDCleanroomBatchCustomer() {
		// The customer class tells MappedPD which objects to build from rows.
		super(CleanroomBatchCustomer.class);
	}

	@Override
	public long getUnique(CleanroomBatchCustomer customer) throws ServerArchipelException {
		// Batch, distribution point, delivery date and delivery route identify a row together, so
		// one batch can hold several rows for one point, on different dates or routes.
		return findUnique(customer, "CLEANROOMBATCH_ID", "DISTRIBUTIONPOINT_ID", "DELIVERYDATE", "DELIVERYROUTE_ID");
	}
}
