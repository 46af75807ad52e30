package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

/**
 * A scheduled process run through {@link IScheduledProcessRunner}: first its settings are
 * validated, then it is executed, writing to the processing log of the run.
 */
public interface IScheduledProcessProcessor {

	/**
	 * Problems are written to processingLog. FindItemsLostPerBU returns false when its setting is
	 * blank.
	 */
	boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException;

	/**
	 * FindItemsLostPerBU reads its setting here without checking it again, so it expects
	 * validateSettings to have returned true.
	 */
	void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException;
}
