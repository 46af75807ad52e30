package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

/**
 * IScheduledProcessProcessor.
 */
public interface IScheduledProcessProcessor {

	// generated-members
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile scheduledProcessLogFile) throws ServerArchipelException;

	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile scheduledProcessLogFile) throws ServerArchipelException;

}
