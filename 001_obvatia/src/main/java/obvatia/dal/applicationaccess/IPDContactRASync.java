package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ContactRASync.
 */
public interface IPDContactRASync {


}
