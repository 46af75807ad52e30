package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LicenseInfoEvent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of LicenseInfoEvent.
 */
public interface IPDLicenseInfoEvent extends IPersistenceDelegate<LicenseInfoEvent> {

	/** The licence activated last on the server; -1 for none. */
	long getLatestLicenseInfoID(long applicationServerID) throws ServerArchipelException;

	/** The highest sequence number of the licence's activations on the server; 0 for none. */
	long getSequenceNumberForLicenseInfoAndApplicationServer(long licenseInfoID, long applicationServerID) throws ServerArchipelException;
}
