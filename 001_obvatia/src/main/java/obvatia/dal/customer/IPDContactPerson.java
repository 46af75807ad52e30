package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.ContactPerson;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d contact person.
 */
public interface IPDContactPerson extends IPersistenceDelegate<ContactPerson> {

	ArrayList getContactPersonOverview(long p0, int p1) throws ServerArchipelException;

	ArrayList getInfoCollection(long p0, int p1) throws ServerArchipelException;

	ArrayList getInfoCollection(long p0, long p1, boolean p2) throws ServerArchipelException;

	ContactPerson getInvoiceContactPerson(long p0) throws ServerArchipelException;

	ContactPerson getStatementContactPerson(long p0) throws ServerArchipelException;

	boolean canInactivateContactPerson(long p0) throws ServerArchipelException;

	boolean existsContactPersonOverview(long p0, int p1) throws ServerArchipelException;

	void storeAll(long p0, List p1) throws ServerArchipelException;
}
