package obvatia.util;

import org.apache.log4j.Logger;

import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

/**
 * Reports the progress of a long server process to the client that started it, through the
 * client's {@link CallbackObject} (which the client polls), and to the server log. Without a
 * callback object (a scheduled process) only the log gets the messages.
 */
public class ProxyCallbackProgressListener {

	private static final Logger log = Logger.getLogger(ProxyCallbackProgressListener.class);

	protected final CallbackObject callbackObject;
	private int noOfUnits;
	private int units;
	private int noOfSubunits;
	private int subunits;

	public ProxyCallbackProgressListener(CallbackObject callbackObject) {
		this.callbackObject = callbackObject;
	}

	/** A listener that only logs: no client follows the process. */
	public ProxyCallbackProgressListener() {
		this(null);
	}

	public void startProcess() {
		// The counts restart; the totals stay as set.
		units = 0;
		subunits = 0;
		if (callbackObject != null) {
			callbackObject.resetProcessedObjects();
		}
	}

	public void endProcess(Session session) {
		// END reaches the log only: write leaves the client's last message in place.
		write("END", "");
		if (callbackObject != null) {
			// The client sees the process as done only after the END line is logged.
			callbackObject.setFinished(true);
		}
	}

	public void setMessage(String message) {
		write("INFO", message);
	}

	public void setErrorMessage(String message) {
		write("ERROR", message);
	}

	public void setWarningMessage(String message) {
		write("WARNING", message);
	}

	public void setDebugMessage(String message) {
		write("DEBUG", message);
	}

	public void setCancelledMessage(String message) {
		write("CANCELLED", message);
	}

	public void setNoOfUnitsBar(int noOfUnits) {
		this.noOfUnits = noOfUnits;
		// Setting the total restarts the count.
		this.units = 0;
	}

	public void incrementBar() {
		// Counted even without a client, so getProgress also works for scheduled processes.
		units++;
		if (callbackObject != null) {
			callbackObject.incrementBar();
		}
	}

	public void setNoOfSubunitsBar(int noOfSubunits) {
		this.noOfSubunits = noOfSubunits;
		this.subunits = 0;
	}

	public void incrementSubUnitsBar() {
		// Subunits are counted here only; the client is not told.
		subunits++;
	}

	public void addProcessedObject(Object processed) {
		if (callbackObject != null) {
			callbackObject.getProcessedObjects().add(processed);
		}
	}

	/** Whether the client asked to cancel the process. */
	public boolean isProcessCancelled() {
		// Without a callback object a process is never cancelled.
		return callbackObject != null && callbackObject.isCancelled();
	}

	/** The progress as "units/total (subunits/subtotal)". */
	public String getProgress() {
		// E.g. 3 of 10 units and no subunits gives "3/10 (0/0)".
		return units + "/" + noOfUnits + " (" + subunits + "/" + noOfSubunits + ")";
	}

	protected void write(String kind, String message) {
		// Every kind but END replaces the message the client reads.
		if (callbackObject != null && !"END".equals(kind)) {
			callbackObject.setMessage(message);
		}
		// ERROR and DEBUG are logged without the kind; other kinds get it in front, e.g. "WARNING
		// text".
		if ("ERROR".equals(kind)) {
			log.error(message);
		} else if ("DEBUG".equals(kind)) {
			log.debug(message);
		} else {
			log.info(kind + " " + message);
		}
	}
}
