package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ResidualValueLostCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d residual value lost customer.
 */
public interface IPDResidualValueLostCustomer extends IPersistenceDelegate<ResidualValueLostCustomer> {

	double getCustomerResidualValue(long p0, int p1) throws ServerArchipelException;

	void deleteRecordsForCustomer(long p0) throws ServerArchipelException;
}
