package obvatia.bl.session;

import java.io.Serializable;

/**
 * The database logging settings kept in DATABASESETTINGS: whether server actions are logged
 * into the database, at which level, and for how many days the rows are kept.
 */
public class DatabaseSettingsLoggingInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean loggingEnabled;
	/**
	 * The level and the keep days are 0 until set. Logging stays off until loggingEnabled is set.
	 */
	private int loggingLevel;
	/**
	 * A count of days, kept as a plain int; no range is checked here.
	 */
	private int keepDays;

	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}

	public void setLoggingEnabled(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
	}

	public int getLoggingLevel() {
		return loggingLevel;
	}

	public void setLoggingLevel(int loggingLevel) {
		this.loggingLevel = loggingLevel;
	}

	public int getKeepDays() {
		return keepDays;
	}

	public void setKeepDays(int keepDays) {
		this.keepDays = keepDays;
	}
}
