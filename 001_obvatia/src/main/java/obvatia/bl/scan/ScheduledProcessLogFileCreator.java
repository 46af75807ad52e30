package obvatia.bl.scan;

import java.text.SimpleDateFormat;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Opens the processing log of one run of a scheduled process: a file named after the process and
 * the start time, in the log folder, linked to the job log of the run when there is one.
 */
@Service
@Scope("prototype")
public class ScheduledProcessLogFileCreator extends GenericService {

	/**
	 * Prototype scope gives each lookup its own instance, so concurrent runs never share this log.
	 * It stays null until init runs.
	 */
	private ScheduledProcessLogFile processingLog;

	public ScheduledProcessLogFile getProcessingLog() {
		return processingLog;
	}

	public void init(PlantProcess plantProcess) throws ServerArchipelException {
		// A process log file name wins. Otherwise the name is "Process" plus the process id, or
		// the plant process id when there is no process.
		String name = plantProcess.getProcess() != null && plantProcess.getProcess().getLogFileName() != null
				? plantProcess.getProcess().getLogFileName()
				: "Process" + (plantProcess.getProcess() == null ? plantProcess.getID() : plantProcess.getProcess().getID());
		// -1 stands for a run without a job log.
		long jobID = plantProcess.getAbsLogProcessJob() == null ? -1L : plantProcess.getAbsLogProcessJob().getID();
		int destination = ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant());
		// The stamp is to the minute, so two runs of one process started in the same minute get
		// the same name.
		processingLog = new ScheduledProcessLogFile(name,
				new SimpleDateFormat("yyyyMMdd'_'HH'h'mm").format(ABSCalendar.getInstance().getTime()), jobID, destination);
	}
}
