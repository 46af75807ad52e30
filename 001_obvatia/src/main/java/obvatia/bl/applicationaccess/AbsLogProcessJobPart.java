/*
 * One part of a process job log, named by the process that wrote it, linking its job to the lines
 * under it. ApplicationAccessMgr.writeErrorLine builds a part with only its job set, has
 * LogProcessJob create it, and uses the new part's id for the error line.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * AbsLogProcessJobPart.
 */
public class AbsLogProcessJobPart extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This is null until a list is set. The getter returns this same list object, so changes made
	 * through it change this part's lines.
	 */
	private java.util.ArrayList<AbsLogProcessJobLine> allAbsLogProcessJobLines;

	/**
	 * The job log this part belongs to, and the only link writeErrorLine sets before the part is
	 * created.
	 */
	private AbsLogProcessJob absLogProcessJob;
	private String processName;

	public AbsLogProcessJobPart() {
	}

	public AbsLogProcessJobPart(long id) {
		setID(id);
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public java.util.ArrayList<AbsLogProcessJobLine> getAllAbsLogProcessJobLines() {
		return allAbsLogProcessJobLines;
	}

	public void setAllAbsLogProcessJobLines(java.util.ArrayList<AbsLogProcessJobLine> allAbsLogProcessJobLines) {
		this.allAbsLogProcessJobLines = allAbsLogProcessJobLines;
	}
}
