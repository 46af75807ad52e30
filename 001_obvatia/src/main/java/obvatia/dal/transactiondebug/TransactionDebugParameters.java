package obvatia.dal.transactiondebug;

import java.io.Serializable;

/**
 * Which transactions the transaction debug log records.
 */
public class TransactionDebugParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The defaults, 0 and false, log everything.
	 */
	private long minimumDurationMs;
	private boolean onlyRolledBack;

	/** Transactions shorter than this are not logged. */
	public long getMinimumDurationMs() {
		return minimumDurationMs;
	}

	public void setMinimumDurationMs(long minimumDurationMs) {
		this.minimumDurationMs = minimumDurationMs;
	}

	/** Only transactions that were rolled back are logged. */
	public boolean isOnlyRolledBack() {
		return onlyRolledBack;
	}

	public void setOnlyRolledBack(boolean onlyRolledBack) {
		this.onlyRolledBack = onlyRolledBack;
	}
}
