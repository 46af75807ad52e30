package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.WeighingHistory;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Weighing history (WEIGHINGHISTORY): per day, customer, department, distribution point, weighing category and
 * processing business unit, the clean and soil weight.
 */
@Repository
public class PDWeighingHistory extends MappedPD<WeighingHistory> implements IPDWeighingHistory {

	public PDWeighingHistory() {
		// Each link field is mapped to its id column.
		super(WeighingHistory.class, "WEIGHINGHISTORY", "customerLink=CUSTOMER_ID", "departmentLink=DEPARTMENT_ID",
				"distributionPointLink=DISTRIBUTIONPOINT_ID", "weighingCategoryLink=WEIGHINGCATEGORY_ID");
	}

	/** The history of the key (-1 for no department, distribution point or category), null when none. */
	@Override
	public WeighingHistory getUnique(long customerID, long departmentID, long distributionPointID, long weighingCategoryID, Date weighingDate,
			long processBusinessUnitID) throws ServerArchipelException {
		// NVL makes a null column match -1. For example, department -1 finds the row whose
		// DEPARTMENT_ID is null. The same applies to distribution point, category and processing
		// business unit.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and NVL(DEPARTMENT_ID, -1) = ? and NVL(DISTRIBUTIONPOINT_ID, -1) = ?"
				+ " and NVL(WEIGHINGCATEGORY_ID, -1) = ? and WEIGHINGDATE = ? and NVL(PROCESSBUSINESSUNIT_ID, -1) = ?",
				customerID, departmentID, distributionPointID, weighingCategoryID, weighingDate, processBusinessUnitID);
	}
}
