package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.bl.invgen.InvoiceGeneratorPeriodical;
import obvatia.bl.applicationaccess.ApplicationAccessServiceProcessor;
import obvatia.bl.Main;
import java.util.Map;
import java.time.LocalDate;
import org.springframework.stereotype.Service;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;

/**
 * Runs the scheduled invoice jobs of the business units and writes their summaries.
 */
@Service
public class InvoiceJobGenerator {
	/**
	 * Keyed by the unit's e-mail address and ID joined by ||; each generateInvoice call replaces
	 * the whole map.
	 */
	private Hashtable<String,ArrayList<ScheduledProcessLogFile>> filesPerBU;
	private String folder;
	private Timestamp startTimestamp;

	public Hashtable<String,ArrayList<ScheduledProcessLogFile>> getFilesPerBU() {
		return filesPerBU;
	}

	public void setFilesPerBU(Hashtable<String,ArrayList<ScheduledProcessLogFile>> filesPerBU) {
		this.filesPerBU = filesPerBU;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	/** Status of a finished invoice job schedule. */
	private static final long STATUS_DONE = 3L;

	/**
	 * Generates the periodical invoices of the invoice job's business unit for the last month (a
	 * test run, when stored as such, as a simulation), and keeps the run's log file under the
	 * unit's key (e-mail address || ID) in the files per unit.
	 * @return whether invoices were created
	 */
	public boolean generateInvoice(InvoiceJobSchedule schedule, InvoiceJobBusinessUnit ijbu, String logDir, long absLogProcessJobID, boolean storeTest)
			throws ServerArchipelException {
		// Today in the default time zone. E.g. run on 15 March: from 1 February to the last day of
		// February, invoice date 15 March.
		LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
		InvoiceParametersForPeriodicalInvoiceDTO dto = new InvoiceParametersForPeriodicalInvoiceDTO();
		dto.setFromDate(java.sql.Date.valueOf(firstOfMonth.minusMonths(1)));
		dto.setToDate(java.sql.Date.valueOf(firstOfMonth.minusDays(1)));
		dto.setInvoiceDate(java.sql.Date.valueOf(LocalDate.now()));
		dto.setInvoiceBU(ijbu.getBusinessUnit());
		dto.setCluster(schedule.getInvoiceJob().getCluster());
		dto.setAllClients(true);
		dto.setSimulationJob(storeTest);
		dto.setProcessingFileName("InvoiceJob_" + schedule.getInvoiceJob().getCode());
		// A null result counts as no invoices created.
		ArrayList<?> created = Main.getBean(InvoiceGeneratorPeriodical.class).doGenerate(null, dto);
		int count = created == null ? 0 : created.size();

		// File names carry the start timestamp when one is set, otherwise the current time.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("InvoiceJob_" + schedule.getInvoiceJob().getCode() + "_" + ijbu.getBusinessUnit().getCode(),
				String.valueOf(startTimestamp == null ? System.currentTimeMillis() : startTimestamp.getTime()), absLogProcessJobID,
				ScheduledProcessLogFile.getSettingLogDestination(ijbu.getBusinessUnit().getPlant()), logDir);
		log.addMessageLinePlusNewLine(count + " invoices created for " + ijbu.getBusinessUnit().getCode() + " from " + dto.getFromDate() + " to " + dto.getToDate());
		log.end();
		// A fresh map per call, so only the last unit's log is left for closeInvoiceJob to report.
		filesPerBU = new Hashtable<>();
		// A null address gives the key prefix "null".
		filesPerBU.put(ijbu.getEmailAddress() + "||" + ijbu.getID(), new ArrayList<>(List.of(log)));
		folder = logDir;
		return count > 0;
	}

	/** Writes the summary of the run: each invoice job with its processed schedules. */
	public void writeSummary(Timestamp start, Hashtable<InvoiceJob, List<InvoiceJobSchedule>> schedulesPerJob, String logDir, long absLogProcessJobID)
			throws ServerArchipelException {
		// A null start throws here.
		ScheduledProcessLogFile log = new ScheduledProcessLogFile("InvoiceJobSummary", String.valueOf(start.getTime()), absLogProcessJobID, 0, logDir);
		log.addMessageLinePlusNewLine("Invoice jobs started at " + start);
		for (Map.Entry<InvoiceJob, List<InvoiceJobSchedule>> e : schedulesPerJob.entrySet()) {
			log.addMessageLinePlusNewLine(e.getKey().getCode() + ": " + e.getValue().size() + " schedules processed");
		}
		log.end();
	}

	/** Marks the schedules done and writes to the job's log the files of each business unit. */
	public void closeInvoiceJob(ArrayList<InvoiceJobSchedule> schedules, ScheduledProcessLogFile log, boolean storeTest) throws ServerArchipelException {
		ApplicationAccessServiceProcessor processor = Main.getBean(ApplicationAccessServiceProcessor.class);
		for (InvoiceJobSchedule schedule : schedules) {
			// Schedules are marked done before any log line is written, so a failing log call
			// leaves them closed.
			processor.updateStatusInvoiceJobSchedule(STATUS_DONE, schedule.getID());
		}
		// Null until generateInvoice has run on this instance.
		if (filesPerBU != null) {
			for (Map.Entry<String, ArrayList<ScheduledProcessLogFile>> e : filesPerBU.entrySet()) {
				// Keeps only the text before the first ||, the unit's address.
				log.addMessageLinePlusNewLine((storeTest ? "Test run, " : "") + e.getKey().split("\\|\\|")[0] + ": " + e.getValue().size() + " files in " + folder);
			}
		}
		log.addMessageLinePlusNewLine(schedules.size() + " invoice job schedules closed");
	}
}
