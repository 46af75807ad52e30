package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfoEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of LicenseInfoEvent.
 */
public interface IPDLicenseInfoEvent extends IPersistenceDelegate<LicenseInfoEvent> {

	long getLatestLicenseInfoID(long p0) throws ServerArchipelException;
}
