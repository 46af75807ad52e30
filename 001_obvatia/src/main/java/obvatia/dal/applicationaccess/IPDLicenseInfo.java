package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of LicenseInfo.
 */
public interface IPDLicenseInfo extends IPersistenceDelegate<LicenseInfo> {

	/** The licence activated last on any server. */
	LicenseInfo getLatestLicense() throws ServerArchipelException;

	/**
	 * The licence activated on another server after the given activation of this server, or null.
	 */
	LicenseInfo getLatestLicenseOnOtherApplicationServers(long licenseInfoID, long sequenceNumber, long applicationServerID)
			throws ServerArchipelException;
}
