package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.loadbalancer.IPlantProcess;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A process scheduled for a plant (table PLANTPROCESS): which process, when it runs next and
 * how often, the database scripts run before, instead of and after it, and its last status
 * (0 new, 1 in progress, 2 run successfully, 3 failed).
 */
public class PlantProcess extends PersistentObject implements IPlantProcess {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Process process;
	private AppServerCluster appServerCluster;
	private Timestamp scheduledDateTime;
	/** Minutes between two runs. */
	private int frequency;
	/** Time of day of a process run at fixed times; null when it runs by frequency only. */
	private Time startTime;
	private Timestamp lastRun;
	private int status;
	private boolean active;
	private ApplicationServer processedByAppSrv;
	private DatabaseScript preScript;
	private DatabaseScript scheduledScript;
	private DatabaseScript postScript;
	/**
	 * Transient, so Java serialization leaves out the job log and a deserialized copy holds null.
	 */
	private transient AbsLogProcessJob absLogProcessJob;

	public PlantProcess() {
	}

	public PlantProcess(long id) {
		super(id);
	}

	/**
	 * A frequency of 0 or below counts as once a day. For example, 15 gives 900000 ms and 0 gives
	 * 86400000 ms.
	 */
	public long getMillisecondsScheduledProcessFrequency() {
		return (frequency > 0 ? frequency : 24 * 60) * 60000L;
	}

	/**
	 * The first run after now: the scheduled time advanced by whole frequencies; a process
	 * with a start time runs at that time of day.
	 */
	public Timestamp computeScheduledDateTime(Calendar now) {
		Calendar next = Calendar.getInstance();
		// With no scheduled time, the search starts from now.
		next.setTimeInMillis(scheduledDateTime != null ? scheduledDateTime.getTime() : now.getTimeInMillis());
		// A start time keeps the date of the scheduled time but replaces its hour and minute, with
		// seconds and milliseconds cleared.
		if (startTime != null) {
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(startTime.getTime());
			next.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
			next.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
			next.set(Calendar.SECOND, 0);
			next.set(Calendar.MILLISECOND, 0);
		}
		long step = getMillisecondsScheduledProcessFrequency();
		// A time equal to now counts as past. A time already after now is returned unchanged, even
		// when it lies several steps ahead.
		if (!next.after(now)) {
			long behind = now.getTimeInMillis() - next.getTimeInMillis();
			// The gap is rounded down to whole steps, plus one, so the result is always after now.
			// For example, scheduled 10:00, frequency 60 and now 12:30 give a gap of 150 min,
			// 150/60 = 2, 2 + 1 = 3 steps, so the result is 13:00.
			next.setTimeInMillis(next.getTimeInMillis() + (behind / step + 1) * step);
		}
		return new Timestamp(next.getTimeInMillis());
	}

	/**
	 * Short description for the log: id, plant, process, next run and status.
	 */
	public String smallInfo() {
		// A missing plant or process prints as "null".
		return "id=" + getID() + " plant=" + (plant == null ? null : plant.getID()) + " process=" + (process == null ? null : process.getID())
				+ " scheduled=" + scheduledDateTime + " frequency=" + frequency + " status=" + status;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public Timestamp getScheduledDateTime() {
		return scheduledDateTime;
	}

	public void setScheduledDateTime(Timestamp scheduledDateTime) {
		this.scheduledDateTime = scheduledDateTime;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Timestamp getLastRun() {
		return lastRun;
	}

	public void setLastRun(Timestamp lastRun) {
		this.lastRun = lastRun;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public ApplicationServer getProcessedByAppSrv() {
		return processedByAppSrv;
	}

	public void setProcessedByAppSrv(ApplicationServer processedByAppSrv) {
		this.processedByAppSrv = processedByAppSrv;
	}

	public DatabaseScript getPreScript() {
		return preScript;
	}

	public void setPreScript(DatabaseScript preScript) {
		this.preScript = preScript;
	}

	public DatabaseScript getScheduledScript() {
		return scheduledScript;
	}

	public void setScheduledScript(DatabaseScript scheduledScript) {
		this.scheduledScript = scheduledScript;
	}

	public DatabaseScript getPostScript() {
		return postScript;
	}

	public void setPostScript(DatabaseScript postScript) {
		this.postScript = postScript;
	}

	public AbsLogProcessJob getAbsLogProcessJob() {
		return absLogProcessJob;
	}

	public void setAbsLogProcessJob(AbsLogProcessJob absLogProcessJob) {
		this.absLogProcessJob = absLogProcessJob;
	}
}
