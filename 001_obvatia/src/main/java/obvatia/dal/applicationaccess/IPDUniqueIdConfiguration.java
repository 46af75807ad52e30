package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of UniqueIdConfiguration.
 */
public interface IPDUniqueIdConfiguration {


}
