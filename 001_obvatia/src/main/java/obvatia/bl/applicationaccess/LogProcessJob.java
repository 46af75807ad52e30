package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

import org.springframework.stereotype.Service;

/**
 * Writes the logs of process jobs into the database (tables ABSLOGPROCESSJOB, -PART and -LINE)
 * and the server's general log (ABSLOG). Each write is committed on its own, so the log stays
 * when the process itself fails.
 */
@Service
public class LogProcessJob extends GenericService {

	private IPDAbsLogProcessJob pdAbsLogProcessJob;
	private IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;
	private IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;
	private IPDDialogs pdDialogs;

	/**
	 * Starts the log of a job run now, for the dialog, plant process, plant and workstation of
	 * the context.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public AbsLogProcessJob createAbsLogProcessJobObject(ContextAbsLogProcessJobCreation context) {
		// A failure is logged and gives null instead of an exception, so the caller's process goes
		// on without a job log. Callers must allow for null.
		try {
			return createJob(context);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			return null;
		}
	}

	/** The job of createAbsLogProcessJobObject, written to the database. */
	private AbsLogProcessJob createJob(ContextAbsLogProcessJobCreation context) throws ServerArchipelException {
		Session session = getSession();
		AbsLogProcessJob job = new AbsLogProcessJob();
		job.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
		job.setSystemUserID(session.getSysUserProfile().getID());
		// A positive plant id wins; otherwise the plant of the session's current business unit is
		// used, else none.
		if (context.getPlantID() > 0) {
			job.setPlant(new Plant(context.getPlantID()));
		} else if (session.getCurrentBusinessUnit() != null) {
			job.setPlant(session.getCurrentBusinessUnit().getPlant());
		}
		if (context.getPlantProcessID() > 0) {
			job.setPlantProcess(new PlantProcess(context.getPlantProcessID()));
		}
		// A positive workstation id is used as given. Id 0 takes the session's workstation when
		// that has a positive id; a negative id leaves none.
		if (context.getWorkstationID() > 0) {
			job.setWorkstation(new Workstation(context.getWorkstationID()));
		} else if (context.getWorkstationID() == 0 && session.getWorkstation() != null && session.getWorkstation().getID() > 0) {
			job.setWorkstation(session.getWorkstation());
		}
		// The dialog is looked up by its code; a null code leaves the job without a dialog.
		if (context.getDialogCode() != null) {
			job.setDialog(pdDialogs.getDialogForCode(context.getDialogCode()));
		}
		pdAbsLogProcessJob.create(job);
		return job;
	}

	/**
	 * Committed in its own transaction, but unlike the job start a failure here reaches the
	 * caller.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart part) throws ServerArchipelException {
		part.setSystemUserID(getSession().getSysUserProfile().getID());
		pdAbsLogProcessJobPart.create(part);
		return part;
	}

	/** One message of a job part; priority 1 information, 2 warning, 3 error. */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String message, int priority) throws ServerArchipelException {
		AbsLogProcessJobLine line = new AbsLogProcessJobLine();
		// Only a reference holding the id is set; the part itself is not loaded.
		line.setAbsLogProcessJobPart(new AbsLogProcessJobPart(absLogProcessJobPartID));
		line.setMessage(message);
		line.setPriority(priority);
		line.setSystemUserID(getSession().getSysUserProfile().getID());
		pdAbsLogProcessJobLine.create(line);
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) {
		try {
			pdAbsLogProcessJob.updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
		} catch (ServerArchipelException e) {
			// the run itself is over: a job log without its end time is logged, not raised
			ExceptionHandlerServer.handleWithLogOnly(e, "End time of process job log " + absLogProcessJobID);
		}
	}

	/** A message of the general log, from a server component rather than a job. */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void writeGeneralLogMessage(int priority, String message, Plant plant) throws ServerArchipelException {
		AbsLog log = new AbsLog();
		log.setPriority(priority);
		log.setMessage(message);
		log.setPlant(plant);
		// The source is always LogProcessJob, whichever component sends the message.
		log.setLogSource(LogProcessJob.class.getSimpleName());
		genericCreate(log);
	}
}
