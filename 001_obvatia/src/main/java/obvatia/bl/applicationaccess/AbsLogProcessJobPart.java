package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * AbsLogProcessJobPart.
 */
public class AbsLogProcessJobPart extends PersistentObject {

	private static final long serialVersionUID = 1L;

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
}
