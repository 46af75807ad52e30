package obvatia.diagnostics;

import java.io.Serializable;

import obvatia.dal.transactiondebug.TransactionDebugParameters;

/**
 * What a diagnostics run of the application server collects.
 */
public class ApplicationServerDiagnosticsConfiguration implements Serializable {

	/**
	 * Instances are serialized, so a field change that must stay readable from older forms keeps
	 * this at 1.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All flags start false, so a new configuration collects nothing until flags are set.
	 */
	private boolean serverHeapStart;
	private boolean serverThreadStart;
	private boolean transactionLogStart;
	private boolean scansLogStart;
	private boolean exportSystemSettings;
	/**
	 * Starts as a default instance, so the getter returns non-null unless the setter was given
	 * null.
	 */
	private TransactionDebugParameters transactionDebugParameters = new TransactionDebugParameters();

	/** Heap dumps at start and end. */
	public boolean isServerHeapStart() {
		return serverHeapStart;
	}

	public void setServerHeapStart(boolean serverHeapStart) {
		this.serverHeapStart = serverHeapStart;
	}

	/** Thread dumps at start and end. */
	public boolean isServerThreadStart() {
		return serverThreadStart;
	}

	public void setServerThreadStart(boolean serverThreadStart) {
		this.serverThreadStart = serverThreadStart;
	}

	/** Log of the transactions run meanwhile. */
	public boolean isTransactionLogStart() {
		return transactionLogStart;
	}

	public void setTransactionLogStart(boolean transactionLogStart) {
		this.transactionLogStart = transactionLogStart;
	}

	/** Extra logging of scans. */
	public boolean isScansLogStart() {
		return scansLogStart;
	}

	public void setScansLogStart(boolean scansLogStart) {
		this.scansLogStart = scansLogStart;
	}

	/** Export of the plants' system settings. */
	public boolean isExportSystemSettings() {
		return exportSystemSettings;
	}

	public void setExportSystemSettings(boolean exportSystemSettings) {
		this.exportSystemSettings = exportSystemSettings;
	}

	public TransactionDebugParameters getTransactionDebugParameters() {
		return transactionDebugParameters;
	}

	public void setTransactionDebugParameters(TransactionDebugParameters transactionDebugParameters) {
		this.transactionDebugParameters = transactionDebugParameters;
	}
}
