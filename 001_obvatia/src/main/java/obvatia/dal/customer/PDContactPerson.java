/*
 * Queries CONTACTPERSON rows through the MappedPD helpers query, queryOne, queryLong and
 * storeAllBy, with getSelect supplying the mapped column list; the overview methods match
 * customers by CUSTOMERNUMBER and the other lookups by CUSTOMER_ID.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The contact persons of the customers (table CONTACTPERSON); one of them may receive the invoices
 * (INVOICECONTACTPERSON), one the statements (STATEMENTCONTACTPERSON).
 */
@Repository
public class PDContactPerson extends MappedPD<ContactPerson> implements IPDContactPerson {

	public PDContactPerson() {
		super(ContactPerson.class, "CONTACTPERSON");
	}

	@Override
	public ArrayList getContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException {
		// Every customer row with the number contributes its contact persons, ordered by contact
		// person number.
		return query(getSelect() + " where CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?) order by CONTACTPERSONNUMBER", customerNumber);
	}

	/** The customer's contact persons, or only the one with contactPersonID when it is positive. */
	@Override
	public ArrayList getInfoCollection(long customerID, int contactPersonID) throws ServerArchipelException {
		// The int id widens to long, and the active filter is off.
		return getInfoCollection(customerID, contactPersonID, false);
	}

	@Override
	public ArrayList getInfoCollection(long customerID, long contactPersonID, boolean showActiveOnly) throws ServerArchipelException {
		// contactPersonID is bound twice, and a value of 0 or less lists every contact person of
		// the customer; the flag is bound as 1 or 0, and 0 turns the ACTIVE filter off. Example:
		// id -1 with showActiveOnly true gives all active ones.
		return query(getSelect() + " where CUSTOMER_ID = ? and (CONTACTPERSON_ID = ? or ? <= 0) and (ACTIVE = 'Y' or 0 = ?) order by CONTACTPERSONNUMBER",
				customerID, contactPersonID, contactPersonID, showActiveOnly ? 1 : 0);
	}

	@Override
	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException {
		// Ordered by id, so when several rows are flagged the lowest id comes first.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and INVOICECONTACTPERSON = 'Y' order by CONTACTPERSON_ID", customerID);
	}

	@Override
	public ContactPerson getStatementContactPerson(long customerID) throws ServerArchipelException {
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and STATEMENTCONTACTPERSON = 'Y' order by CONTACTPERSON_ID", customerID);
	}

	/** The invoice and the statement contact person stay active. */
	@Override
	public boolean canInactivateContactPerson(long contactPersonID) throws ServerArchipelException {
		// Zero matching rows means allowed, which also holds for an id that does not exist.
		return queryLong("select count(*) from CONTACTPERSON where CONTACTPERSON_ID = ? and (INVOICECONTACTPERSON = 'Y' or STATEMENTCONTACTPERSON = 'Y')",
				contactPersonID) == 0;
	}

	@Override
	public boolean existsContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException {
		// Runs the full overview query just to test for any row.
		return !getContactPersonOverview(customerNumber, custType).isEmpty();
	}

	/** The customer's contact persons become the list (each linked to the customer). */
	@Override
	public void storeAll(long id, List contactPersons) throws ServerArchipelException {
		List<ContactPerson> al = new ArrayList<>();
		if (contactPersons != null) {
			for (Object o : contactPersons) {
				ContactPerson cp = (ContactPerson) o;
				// Each contact person is tied to the customer through a Customer holding only the
				// id; a null list is passed on as an empty one.
				cp.setCustomer(new Customer(id));
				al.add(cp);
			}
		}
		storeAllBy("CUSTOMER_ID", id, al);
	}
}
