package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Parameters handed to the report server for one report run (table REPORTPARAM).
 */
public interface IPDReportParam extends IPersistenceDelegate<ReportParam> {

	/**
	 * Stores the parameters under a new report run id and returns that id.
	 */
	long createReportParams(ArrayList<ReportParam> parameters) throws ServerArchipelException;


}
