/*
 * Extends the generic WeighingHistory delegate with getUnique. It finds one record from six
 * values: customer, department, distribution point, weighing category, date and process business
 * unit.
 */
package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.WeighingHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of weighing history.
 */
public interface IPDWeighingHistory extends IPersistenceDelegate<WeighingHistory> {

	public WeighingHistory getUnique(long customerID, long departmentID, long distributionPointID, long weighingCategoryID, Date weighingDate, long processBusinessUnitID) throws ServerArchipelException;

}
