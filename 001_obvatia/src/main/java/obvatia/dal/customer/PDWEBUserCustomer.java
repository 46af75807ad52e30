package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.customer.WEBUserDepartment;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers a web user works for (table WEBUSERCUSTOMER) and the departments of them it is
 * limited to (WEBUSERDEPARTMENT, by web user and department).
 */
@Repository
public class PDWEBUserCustomer extends MappedPD<WEBUserCustomer> implements IPDWEBUserCustomer {

	/** The departments of a web user customer: those of its web user in its customer's departments. */
	private static final String DEPARTMENTS = " from WEBUSERDEPARTMENT WD where WD.WEBUSER_ID = (select WEBUSER_ID from WEBUSERCUSTOMER where WEBUSERCUSTOMER_ID = ?)"
			+ " and WD.DEPARTMENT_ID in (select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = (select CUSTOMER_ID from WEBUSERCUSTOMER where WEBUSERCUSTOMER_ID = ?))";

	private IPDCustomer pdCustomer;

	public PDWEBUserCustomer() {
		super(WEBUserCustomer.class);
	}

	@Override
	public List loadAll(long webUserID) throws ServerArchipelException {
		return query(getSelect() + " where WEBUSER_ID = ? order by WEBUSERCUSTOMER_ID", webUserID);
	}

	/** With a master account the customers of the web user, otherwise the customer alone. */
	@Override
	public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException {
		ArrayList<Customer> customers = new ArrayList<>();
		// Without a master account the customer is returned alone, even when the web user has no
		// WEBUSERCUSTOMER row for it. With one, the ordering by CUSTOMER_ID keeps the list stable
		// between calls.
		List<Long> ids = masterAccount ? queryIDs("select CUSTOMER_ID from WEBUSERCUSTOMER where WEBUSER_ID = ? order by CUSTOMER_ID", webUserID) : List.of(customerID);
		for (long id : ids) {
			Customer c = new Customer(id);
			// Each customer is loaded through its own pdCustomer call, so a master account with n
			// customers costs n loads.
			pdCustomer.loadInfo(c);
			customers.add(c);
		}
		return customers;
	}

	@Override
	public ArrayList getAllDepartments(long webUserCustomerID) throws ServerArchipelException {
		ArrayList<WEBUserDepartment> al = new ArrayList<>();
		// The web user customer id is bound twice because DEPARTMENTS refers to it in two
		// subselects. The objects returned carry only their WEBUSERDEPARTMENT_ID.
		for (long id : queryIDs("select WD.WEBUSERDEPARTMENT_ID" + DEPARTMENTS + " order by WD.WEBUSERDEPARTMENT_ID", webUserCustomerID, webUserCustomerID)) {
			WEBUserDepartment d = new WEBUserDepartment();
			d.setID(id);
			al.add(d);
		}
		return al;
	}

	@Override
	public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException {
		// Any single department of the customer assigned to the web user makes this true.
		return queryLong("select count(*) from WEBUSERDEPARTMENT WD join DEPARTMENT D on D.DEPARTMENT_ID = WD.DEPARTMENT_ID where WD.WEBUSER_ID = ? and D.CUSTOMER_ID = ?",
				webUserID, customerID) > 0;
	}

	@Override
	public void removeAllDepartments(long webUserCustomerID) throws ServerArchipelException {
		// Only the web user's departments of this customer are deleted; its departments of other
		// customers stay.
		execute("delete" + DEPARTMENTS, webUserCustomerID, webUserCustomerID);
	}

	@Override
	public void removeDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException {
		// The department id is the third parameter, after the two of DEPARTMENTS. A department of
		// another customer matches nothing and is not deleted.
		execute("delete" + DEPARTMENTS + " and WD.DEPARTMENT_ID = ?", webUserCustomerID, webUserCustomerID, departmentID);
	}

	/** Whether the customer is processed by a business unit of the plant (customer activities). */
	@Override
	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException {
		return queryLong("select count(*) from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and PROCESSBUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)",
				customerID, plantID) > 0;
	}

	/** Whether the web user's work orders for the customer wait for approval (WORKORDERAPPROVAL 'Y'). */
	@Override
	public boolean isWorkorderApprovalRequired(long customerID, long webUserID) throws ServerArchipelException {
		// Only the exact value 'Y' counts; null or any other value means no approval is required.
		return queryLong("select count(*) from WEBUSERCUSTOMER where CUSTOMER_ID = ? and WEBUSER_ID = ? and WORKORDERAPPROVAL = 'Y'", customerID, webUserID) > 0;
	}
}
