package obvatia.dal.ors;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.dal.garment.MappedPD;

/**
 * CleanroomBatchCustomer rows (table CLEANROOMBATCHCUSTOMER).
 */
@Repository
public class PDCleanroomBatchCustomer extends MappedPD<CleanroomBatchCustomer> implements IPDCleanroomBatchCustomer {

	public PDCleanroomBatchCustomer() {
		super(CleanroomBatchCustomer.class);
	}
}
