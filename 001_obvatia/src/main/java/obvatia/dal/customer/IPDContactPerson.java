/*
 * Extends the contact person persistence delegate with per-customer overviews and info lists, the
 * invoice and statement contacts, a check before inactivating a contact, and a bulk store of a
 * customer's contacts.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the contact person objects.
 */
public interface IPDContactPerson extends IPersistenceDelegate<ContactPerson> {

	ArrayList getContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException;

	/**
	 * This overload takes the contact id as an int and has no active flag. A long id must use the
	 * three-argument form, because Java does not narrow long to int implicitly.
	 */
	ArrayList getInfoCollection(long customerID, int contactPersonID) throws ServerArchipelException;

	ArrayList getInfoCollection(long customerID, long contactPersonID, boolean showActiveOnly) throws ServerArchipelException;

	ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException;

	ContactPerson getStatementContactPerson(long customerID) throws ServerArchipelException;

	boolean canInactivateContactPerson(long contactPersonID) throws ServerArchipelException;

	boolean existsContactPersonOverview(long customerNumber, int custType) throws ServerArchipelException;

	/**
	 * The list is raw, so the type of its elements is not checked at compile time.
	 */
	void storeAll(long id, List contactPersons) throws ServerArchipelException;
}
