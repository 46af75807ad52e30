/*
 * Declares operations on the links between web users and customers beyond the generic
 * IPersistenceDelegate ones for WEBUserCustomer: related customers, linked departments, two
 * approval and invoicing checks, and department removal.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the w e b user customer objects.
 */
public interface IPDWEBUserCustomer extends IPersistenceDelegate<WEBUserCustomer> {

	ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException;

	/**
	 * Takes the link id and returns a raw ArrayList, unlike hasWEBUserDepartments, which takes the
	 * web user and customer ids.
	 */
	ArrayList getAllDepartments(long webUserCustomerID) throws ServerArchipelException;

	boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException;

	boolean isWorkorderApprovalRequired(long customerID, long webUserID) throws ServerArchipelException;

	boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException;

	/**
	 * Returns a raw List, so the elements must be cast.
	 */
	List loadAll(long webUserID) throws ServerArchipelException;

	void removeAllDepartments(long webUserCustomerID) throws ServerArchipelException;

	void removeDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException;
}
