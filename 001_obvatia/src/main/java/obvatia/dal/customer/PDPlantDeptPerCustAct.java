package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Which plant department processes which activity of a customer (table PLANTDEPTPERCUSTACT; per
 * department of the customer in PLANTDEPTPERCUSTACTDEPT).
 */
@Repository
public class PDPlantDeptPerCustAct implements IPDPlantDeptPerCustAct {

	/** Whether the customer has the plant department set for the activity (any activity when 0), for itself or a department. */
	@Override
	public boolean existsPlantDeptPerCustAct(CollectionForPlantDeptValidation v) throws ServerArchipelException {
		// The activity is bound twice: once for the 0-or-less test that drops the activity filter,
		// once for the match.
		String where = " where CUSTOMER_ID = ? and PLANTDEPARTMENT_ID = ? and (? <= 0 or ACTIVITY_ID = ?)";
		// With union all, a row in either table makes it true. The parameters repeat for each
		// half.
		return SqlRows.exists("select 1 from PLANTDEPTPERCUSTACT" + where + " union all select 1 from PLANTDEPTPERCUSTACTDEPT" + where, v.getCustomerID(),
				v.getPlantDepartmentID(), v.getActivityID(), v.getActivityID(), v.getCustomerID(), v.getPlantDepartmentID(), v.getActivityID(), v.getActivityID());
	}
}
