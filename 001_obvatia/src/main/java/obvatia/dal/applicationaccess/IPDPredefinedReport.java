/*
 * Adds to the PredefinedReport delegate a createInfo that returns a long and a matching void
 * storeInfo.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of PredefinedReport.
 */
public interface IPDPredefinedReport extends IPersistenceDelegate<PredefinedReport> {

	long createInfo(PredefinedReport report) throws ServerArchipelException;

	void storeInfo(PredefinedReport report) throws ServerArchipelException;
}
