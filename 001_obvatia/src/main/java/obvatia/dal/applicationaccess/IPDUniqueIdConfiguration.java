package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the ID code configurations (table UNIQUEIDCONFIGURATION).
 */
public interface IPDUniqueIdConfiguration extends IPersistenceDelegate<UniqueIdConfiguration> {

	/** The business unit's configuration of the package type whose pattern the code matches, or null. */
	UniqueIdConfiguration getMatchedConfigurationForIDCode(long businessUnitID, int packageType, String idCode) throws ServerArchipelException;
}
