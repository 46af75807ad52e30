/*
 * Declares weighing-category-per-customer lookups beyond the generic IPersistenceDelegate ones;
 * the delivery date parameter is java.sql.Date, not java.util.Date, as the import shows.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.List;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the weighing category per customer objects.
 */
public interface IPDWeighingCategoryPerCustomer extends IPersistenceDelegate<WeighingCategoryPerCustomer> {

	boolean isAnyWeighingCategoryDefinedForCustomer(long customerId, long processingBuID, long internalBuID) throws ServerArchipelException;

	/**
	 * Returns a primitive long, so the absence of a category cannot be signalled by null.
	 */
	long getFirstWeighingCategoryForWeighingCategoryPerCustomer(long customerID) throws ServerArchipelException;

	/**
	 * A caller holding a java.util.Date must convert it to java.sql.Date first.
	 */
	WeighingCategoryPerCustomer getWeighingCategoryPerCustomer(long customerID, long weighingCategoryID, Date deliveryDate) throws ServerArchipelException;

	List<WeighingCategoryPerCustomer> getWeighingCategoryPerCustomerForWeightClean(long customerID) throws ServerArchipelException;

	boolean existsUniqueCurtainsForCustomer(long weighingCategoryID, long customerID) throws ServerArchipelException;

	void loadDetails(WeighingCategoryPerCustomer wcpc) throws ServerArchipelException;
}
