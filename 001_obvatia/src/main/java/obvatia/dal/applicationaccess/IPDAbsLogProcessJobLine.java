/*
 * Extends the child delegate IPDPOChild for AbsLogProcessJobLine with list loads by parent id, a
 * filtered read of lines and a read of the database's current timestamp.
 */
package obvatia.dal.applicationaccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of AbsLogProcessJobLine.
 */
public interface IPDAbsLogProcessJobLine extends IPDPOChild<AbsLogProcessJobLine> {

	ArrayList<AbsLogProcessJobLine> loadAll(long parentID) throws ServerArchipelException;

	ArrayList<AbsLogProcessJobLine> getInfoCollection(long parentID) throws ServerArchipelException;

	/**
	 * Unlike the two loads above it returns the List interface type, and it filters on four values
	 * at once.
	 */
	List<AbsLogProcessJobLine> getLatestProcessJobMessagesForSystemUser(long systemUserID, long latestAbsLogProcessJobLineID, Timestamp latestJobRunStartTimestamp, String processIdentifier) throws ServerArchipelException;

	Timestamp getCurrentDBTimestamp() throws ServerArchipelException;
}
