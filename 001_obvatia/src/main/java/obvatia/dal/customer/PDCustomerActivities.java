package obvatia.dal.customer;

import obvatia.bl.customer.CustomerActivities;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence of the activities of a customer (table CUSTOMERACTIVITIES, alias CA in the shared
 * filters).
 * <p>
 * Not complete yet: the queries of {@link IPDCustomerActivities} still have to be written, so the
 * class stays abstract and is not a bean.
 */
public abstract class PDCustomerActivities extends PersistenceDelegate<CustomerActivities> implements IPDCustomerActivities {

	/**
	 * The condition on a customer activity (alias CA) that lets it be calculated internally for a
	 * business unit: the activity is processed internally by that unit for another processing unit.
	 * Both parameters are the id of the business unit.
	 */
	public static String getInternalCalcFilterForAllowedSql() {
		return "CA.INTERNALPROCESSINGBU_ID = ? AND CA.PROCESSBUSINESSUNIT_ID <> ?";
	}
}
