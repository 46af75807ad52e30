package obvatia.dal.applicationaccess;

import obvatia.bl.session.DatabaseSettingsLoggingInfo;

import org.springframework.stereotype.Component;

/**
 * Holds the database logging settings the server currently works with.
 */
@Component
public class DatabaseLogging {

	/**
	 * volatile, so settings stored by one thread are seen by the threads that read them.
	 */
	private volatile DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo;

	public DatabaseSettingsLoggingInfo getDatabaseSettingsLoggingInfo() {
		return databaseSettingsLoggingInfo;
	}

	public void setDatabaseSettingsLoggingInfo(DatabaseSettingsLoggingInfo databaseSettingsLoggingInfo) {
		this.databaseSettingsLoggingInfo = databaseSettingsLoggingInfo;
	}

	/**
	 * True when logging is on and the given level is within the configured one.
	 */
	public boolean isLogged(int level) {
		// The field is read once, so the null check and both getters use the same settings object
		// even if it is replaced meanwhile.
		DatabaseSettingsLoggingInfo info = databaseSettingsLoggingInfo;
		// Without settings nothing is logged. A level equal to the configured one is logged, and a
		// higher one is not.
		return info != null && info.isLoggingEnabled() && level <= info.getLoggingLevel();
	}
}
