/*
 * Persistence contract for ContactCause records that adds one lookup by description to the generic
 * delegate; failures surface as ServerArchipelException.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactCause;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Interface used to retrieve the ContactCause objects
 */
public interface IPDContactCause extends IPersistenceDelegate<ContactCause>  {

    public ContactCause getContactCauseByDescriptionOrMinCause(String description)throws ServerArchipelException;

}
