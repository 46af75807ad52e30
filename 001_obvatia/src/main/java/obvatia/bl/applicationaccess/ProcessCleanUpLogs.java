/*
 * Clears out old process logs in two steps that share one cutoff date. First, initialize must
 * store the plant process. Then run reads the plant's setting, deletes the database job logs
 * before the cutoff, deletes the .log files last modified before it, and reports the combined
 * count.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;

import java.io.File;
import java.sql.Date;
import java.time.LocalDate;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Removes the process logs older than the plant's CLEANUPLOGSDAYS days (90 by default): the
 * job logs in the database and the log files in the log folder.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessCleanUpLogs extends GenericService {

	private IPDAbsLogProcessJob pdAbsLogProcessJob;
	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		int days = 90;
		try {
			// a missing setting (-1) keeps the default
			int setting = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPLOGSDAYS");
			// Zero or negative values also keep the default of 90.
			days = setting > 0 ? setting : days;
		} catch (Exception e) {
			// A failure while reading the setting is only logged, so the run continues with the
			// default.
			ExceptionHandlerServer.handleWithLogOnly(e, "CLEANUPLOGSDAYS");
		}
		LocalDate limit = LocalDate.now().minusDays(days);
		int removed = pdAbsLogProcessJob.deleteAbsProcessLog(Date.valueOf(limit), plantProcess);
		File[] files = new File(ABSFolders.getInstance().getLogFolder()).listFiles((dir, name) -> name.endsWith(".log"));
		// Date.valueOf gives midnight of the cutoff day in the default time zone; with 30 days,
		// files changed at or after that midnight are kept.
		long limitMillis = Date.valueOf(limit).getTime();
		// listFiles returns null when the folder is missing or unreadable, and in that case no
		// file is touched.
		for (File f : files == null ? new File[0] : files) {
			// Only files that are actually deleted are counted.
			if (f.lastModified() < limitMillis && f.delete()) {
				removed++;
			}
		}
		ExceptionHandlerServer.addToLogOnly("Clean up logs: " + removed + " logs older than " + limit + " removed");
	}
}
