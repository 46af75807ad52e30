package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of LicenseInfo.
 */
public interface IPDLicenseInfo extends IPersistenceDelegate<LicenseInfo> {

	Object getLatestLicense() throws ServerArchipelException;
}
