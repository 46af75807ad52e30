package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;

/**
 * A kind of scheduled process (table PROCESS); its id selects what the scheduled-process
 * engine runs.
 */
public class Process extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	public Process() {
	}

	public Process(long id) {
		setID(id);
	}

	/**
	 * The name of the process's log file: its description without blanks, or the process id.
	 */
	public String getLogFileName() {
		String d = getDescription();
		// The description is trimmed, and each run of characters other than letters, digits, '_'
		// and '-' becomes '_'. For example, "Clean up logs" gives Clean_up_logs.log, and a blank
		// description with id 95 gives Process95.log.
		return (d == null || d.isBlank() ? "Process" + getID() : d.trim().replaceAll("[^A-Za-z0-9_-]+", "_")) + ".log";
	}
}
