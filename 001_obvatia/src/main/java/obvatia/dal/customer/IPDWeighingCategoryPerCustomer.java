package obvatia.dal.customer;

import java.sql.Date;
import java.util.List;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d weighing category per customer.
 */
public interface IPDWeighingCategoryPerCustomer extends IPersistenceDelegate<WeighingCategoryPerCustomer> {

	boolean isAnyWeighingCategoryDefinedForCustomer(long p0, long p1, long p2) throws ServerArchipelException;

	long getFirstWeighingCategoryForWeighingCategoryPerCustomer(long p0) throws ServerArchipelException;

	WeighingCategoryPerCustomer getWeighingCategoryPerCustomer(long p0, long p1, Date p2) throws ServerArchipelException;

	List<WeighingCategoryPerCustomer> getWeighingCategoryPerCustomerForWeightClean(long p0) throws ServerArchipelException;

	boolean existsUniqueCurtainsForCustomer(long p0, long p1) throws ServerArchipelException;

	void loadDetails(WeighingCategoryPerCustomer p0) throws ServerArchipelException;
}
