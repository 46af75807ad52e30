/*
 * Extends the persistence delegate of AbsLogProcessJobPart with two list reads: one filtered by
 * dialog, process and mobile device ids plus a java.sql.Timestamp, one by an AbsLogProcessJob id.
 */
package obvatia.dal.applicationaccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of AbsLogProcessJobPart.
 */
public interface IPDAbsLogProcessJobPart extends IPersistenceDelegate<AbsLogProcessJobPart> {

	ArrayList<AbsLogProcessJobPart> getSubProcessNameForLog(long dialogID, long processID, long mobileDeviceID, java.sql.Timestamp fromDate) throws ServerArchipelException;

	ArrayList<AbsLogProcessJobPart> loadAbsLogProcessJobParts(long absLogProcessJobID) throws ServerArchipelException;
}
