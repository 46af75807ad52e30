package obvatia.dal.x;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of SystemUserWebGridSettings.
 */
public interface IPDSystemUserWebGridSettings extends IPersistenceDelegate<SystemUserWebGridSettings> {


}
