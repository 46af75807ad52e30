package obvatia.dal.garment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

/**
 * The status quo processes: per business unit of the plant a status quo of the week
 * (STATUSQUOHEADER) with its items in circulation and its wearers per function (which the
 * periodical invoices rent), whose garments get their residual value (ProcessSQResidualValue).
 */
@Service
@Scope("prototype")
public class StatusQuoScheduledProcess implements MethodObject {

	private IPDBusinessUnit pdBusinessUnit;
	private IPDStatusQuoHeader pdStatusQuoHeader;
	private IPDSQItemInCirculation pdSQItemInCirculation;

	/** Makes the status quo of this week for every business unit of the plant and values its garments. */
	public void runSQ(PlantProcess plantProcess) throws ServerArchipelException {
		ScheduledProcessRunnerWithLog runner = Main.getBean(ScheduledProcessRunnerWithLog.class);
		ScheduledProcessLogFile log = runner.getLog(plantProcess);
		try {
			// Read once per run, so every business unit of the plant is valued with the same
			// freeze setting.
			boolean freeze = AppServer.getInstance().getBooleanSettingValue(plantProcess.getPlant(), "SQFREEZERESIDUALVALUE");
			for (BusinessUnit bu : pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID())) {
				// Each header is committed in its own transaction (REQUIRES_NEW) before its
				// residual value run, so a failure in a later business unit leaves the earlier
				// headers stored.
				StatusQuoHeader sq = self(this).createStatusQuoHeader(bu);
				int[] result = Main.getBean(ProcessSQResidualValue.class).runSQResidualValue(sq, log, freeze, plantProcess);
				// One log line per business unit with its code and the two counts returned, e.g.
				// "BU1: 120 / 3".
				log.addMessageLinePlusNewLine(bu.getCode() + ": " + result[0] + " / " + result[1]);
			}
		} finally {
			// The log is ended even when a business unit fails; the exception still goes on to the
			// caller.
			runner.endLog(log);
		}
	}

	/**
	 * Stores the status quo header of the current week for the business unit (a rerun in the week
	 * updates the week's header) with its items in circulation and its counts of active wearers per function.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public StatusQuoHeader createStatusQuoHeader(BusinessUnit bu) throws ServerArchipelException {
		Calendar now = Calendar.getInstance();
		StatusQuoHeader sq = new StatusQuoHeader();
		sq.setProcessBusinessUnit(bu);
		sq.setInvoiceBusinessUnit(bu);
		sq.setStatusQuoDate(new java.sql.Date(now.getTimeInMillis()));
		sq.setSqType(1);
		// Year and week both come from the status quo date through the week helpers, so they form
		// the pair that the rerun look-up below keys on.
		sq.setYear(ABSDateUtils.getYearNumberOfWeek(sq.getStatusQuoDate()));
		sq.setWeek(ABSDateUtils.getWeekNumber(sq.getStatusQuoDate()));
		// The lowest id of a header already made for this business unit, year and week; an id
		// above 0 makes a rerun store over it instead of adding a second header for the week.
		sq.setID(MappedPD.queryLong("select min(STATUSQUOHEADER_ID) from STATUSQUOHEADER where PROCESSBUSINESSUNIT_ID = ? and YEAR_ = ? and WEEK = ?",
				bu.getID(), sq.getYear(), sq.getWeek()));
		if (sq.getID() > 0) {
			pdStatusQuoHeader.store(sq);
		} else {
			pdStatusQuoHeader.create(sq);
		}
		// The items and wearers are made after the header is stored, since they belong to its id.
		pdSQItemInCirculation.createSQItemsInCirculation(sq);
		pdSQItemInCirculation.createSQWearers(sq);
		return sq;
	}

	/**
	 * Writes the status quo headers of the plant's business units to SQ_&lt;plant&gt;.csv in the
	 * ETRAEXPORTFOLDER setting's folder for the partner's invoicing; returns the lines written.
	 */
	public int runExportInvoicesToEtra(PlantProcess plantProcess) throws ServerArchipelException {
		String folder = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "ETRAEXPORTFOLDER");
		// Without a folder setting nothing is written and 0 is returned.
		if (folder == null || folder.isEmpty()) {
			return 0;
		}
		int n = 0;
		// E.g. plant 7 gives SQ_7.csv; the file is rewritten from the start on every run.
		File file = new File(folder, "SQ_" + plantProcess.getPlant().getID() + ".csv");
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			for (BusinessUnit bu : pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID())) {
				// All headers of the business unit, of every week, oldest id first.
				for (long id : MappedPD.queryIDs("select STATUSQUOHEADER_ID from STATUSQUOHEADER where PROCESSBUSINESSUNIT_ID = ? order by STATUSQUOHEADER_ID",
						bu.getID())) {
					StatusQuoHeader sq = new StatusQuoHeader(id);
					pdStatusQuoHeader.load(sq);
					// One line per header: code;year;week;yyyy-mm-dd.
					out.println(bu.getCode() + ";" + sq.getYear() + ";" + sq.getWeek() + ";" + sq.getStatusQuoDate());
					n++;
				}
			}
		} catch (IOException e) {
			// On a write failure the count of lines so far is returned, and the file may hold only
			// part of them.
			ExceptionHandlerServer.handle(e);
		}
		return n;
	}
}
