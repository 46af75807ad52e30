package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d w e b user customer.
 */
public interface IPDWEBUserCustomer extends IPersistenceDelegate<WEBUserCustomer> {

	ArrayList<Customer> getAllCustomersRelated(long p0, long p1, boolean p2) throws ServerArchipelException;

	ArrayList getAllDepartments(long p0) throws ServerArchipelException;

	boolean isWebUserCustDefaultInvoicedProcessedbyBU(long p0, long p1) throws ServerArchipelException;

	boolean isWorkorderApprovalRequired(long p0, long p1) throws ServerArchipelException;

	boolean hasWEBUserDepartments(long p0, long p1) throws ServerArchipelException;

	List loadAll(long p0) throws ServerArchipelException;

	void removeAllDepartments(long p0) throws ServerArchipelException;

	void removeDepartment(long p0, long p1) throws ServerArchipelException;
}
