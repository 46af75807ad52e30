package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

/**
 * Runs a scheduled process: checks its settings and executes it, with or without a given log.
 */
public interface IScheduledProcessRunner {

	void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor) throws ServerArchipelException;

	/**
	 * The variant that takes the log the processor writes to, where the other form is given none.
	 */
	void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor, ScheduledProcessLogFile log)
			throws ServerArchipelException;
}
