package obvatia.bl.billing;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The import of garment orders entered on the handheld devices; the replacement procedures it runs
 * report into its process log.
 */
@Service
@Scope("prototype")
public class ImportPDAGarmentOrdering {

	private ScheduledProcessLogFile processLog;
	/**
	 * With the default 5, messages of level 5 or lower are written until the level is changed.
	 */
	private int debugLevel = 5;

	public void setProcessLog(ScheduledProcessLogFile processLog) {
		this.processLog = processLog;
	}

	/** Only messages up to this level are written. */
	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

	/** Writes the message to the process log when its level is within the debug level. */
	public void writeInLog(String message, int level) {
		// Without a process log nothing is written.
		if (processLog == null || level > debugLevel) {
			return;
		}
		try {
			processLog.addMessageLinePlusNewLine(message, level);
		} catch (ServerArchipelException e) {
			// A failed log write is only logged to the server, so logging never stops the import.
			ExceptionHandlerServer.handleWithLogOnly(e, message);
		}
	}
}
