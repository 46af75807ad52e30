package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactTeleservices;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the service desk data of contacts (table CONTACTTELESERVICES).
 */
public interface IPDContactTeleservices extends IPersistenceDelegate<ContactTeleservices> {

	/**
	 * Tells only whether service desk data exist for the contact; nothing is loaded.
	 */
	boolean existsContactTeleservices(long contactId) throws ServerArchipelException;
}
