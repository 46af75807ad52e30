/*
 * Extends the persistence delegate of AbsLogProcessJob with an update by job id, a delete filtered
 * by a java.sql.Date and a PlantProcess that returns an int, and a lookup from a job part id to a
 * long.
 */
package obvatia.dal.applicationaccess;

import java.sql.Date;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of AbsLogProcessJob.
 */
public interface IPDAbsLogProcessJob extends IPersistenceDelegate<AbsLogProcessJob> {

	void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) throws ServerArchipelException;

	int deleteAbsProcessLog(Date cleanUpDateForAbsProcessLog, PlantProcess plantProcess) throws ServerArchipelException;

	long getPlantIdFromProcessJob(long processJobPartID) throws ServerArchipelException;
}
