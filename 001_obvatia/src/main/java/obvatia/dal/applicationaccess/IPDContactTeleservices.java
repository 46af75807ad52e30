package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactTeleservices;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of ContactTeleservices.
 */
public interface IPDContactTeleservices extends IPersistenceDelegate<ContactTeleservices> {


}
