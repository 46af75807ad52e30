package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactFollowUpTeleservice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of ContactFollowUpTeleservice.
 */
public interface IPDContactFollowUpTeleservice extends IPersistenceDelegate<ContactFollowUpTeleservice> {


}
