/*
 * Extends the persistence delegate of ApplicationServer with the database work the server needs
 * beyond single rows: registration, server timestamps and the master role per cluster, settings,
 * versions, languages, status and stay maps, timezone and cleanup updates, and generic lookups by
 * table and column name. Every method declared here throws ServerArchipelException, so an
 * implementation keeping that clause and run under TransactionAspect has its non-error exceptions
 * passed through ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.util.InternalImage;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentMap;

/**
 * The application servers (table APPLICATIONSERVER) and the database-wide information the
 * server reads at start: settings, versions, statuses, stays and generic lookups.
 */
public interface IPDApplicationServer extends IPersistenceDelegate<ApplicationServer> {

	/**
	 * Identified by the server name and the port together.
	 */
	ApplicationServer getRegisteredServer(String serverName, int serverPort) throws ServerArchipelException;

	void updateApplicationServerHardwareKey(long applicationServerId, String hardwareKey) throws ServerArchipelException;

	List<String> getActiveApplicationServers() throws ServerArchipelException;

	void updateServerTimestamp(long applicationServerId) throws ServerArchipelException;

	Timestamp getServerShutDownTime(long applicationServerId) throws ServerArchipelException;

	/**
	 * Takes the cluster id and this server's id and reports the outcome as a boolean.
	 */
	boolean takeMasterRole(long clusterId, long applicationServerId) throws ServerArchipelException;

	/**
	 * Returns the loadbalancer's IApplicationServer type, not the persistent ApplicationServer.
	 */
	IApplicationServer getMasterApplicationServer(long clusterId) throws ServerArchipelException;

	/**
	 * Single and full user counts are passed as separate longs.
	 */
	void storeConnectedUsers(long applicationServerId, long singleUsers, long fullUsers) throws ServerArchipelException;

	DatabaseSettings loadDatabaseSettings() throws ServerArchipelException;

	/**
	 * The loaded DatabaseSettingsLoggingInfo is the type DatabaseLogging holds and checks levels
	 * against in isLogged.
	 */
	DatabaseSettingsLoggingInfo loadDatabaseLoggingSettings() throws ServerArchipelException;

	void storeDatabaseLoggingSettings(DatabaseSettingsLoggingInfo info) throws ServerArchipelException;

	void updateDatabaseEnvironment(String environment) throws ServerArchipelException;

	VersionDto getDatabaseVersion() throws ServerArchipelException;

	VersionDto getDatabaseEngineVersion() throws ServerArchipelException;

	String getMessageAtLogin() throws ServerArchipelException;

	long getLanguageIdByCode(String languageCode) throws ServerArchipelException;

	List<Language> getLicenseLanguages() throws ServerArchipelException;

	void storeLicenseLanguages(List<Language> languages) throws ServerArchipelException;

	/**
	 * Two-level ConcurrentMap with String keys at both levels and Long values.
	 */
	ConcurrentMap<String, ConcurrentMap<String, Long>> getStatuses() throws ServerArchipelException;

	/**
	 * Same shape as getStatuses, but keyed by Integer at both levels.
	 */
	ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> getStays() throws ServerArchipelException;

	/**
	 * Takes a TimeZone object, whereas fillTimezoneInPlantTable takes the timezone as a String.
	 */
	void updatePlantsTimezoneHrsDiff(TimeZone serverTimeZone) throws ServerArchipelException;

	void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException;

	void cleanUpReportParams() throws ServerArchipelException;

	List<String> getTableRowCounts(String databaseUsername) throws ServerArchipelException;

	List<String> getCustomersWithoutRentPrices() throws ServerArchipelException;

	Workstation getWorkstationByDescription(String description) throws ServerArchipelException;

	ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException;

	ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException;

	InternalImage getImage(String table, String column, long id) throws ServerArchipelException;


	/**
	 * Table and field names arrive as strings and JDBC cannot bind identifiers, so they have to
	 * end up in the statement text.
	 */
	long getNumberOfLines(String tableName, String fieldName, Object value) throws ServerArchipelException;

	long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException;

	/**
	 * pairs is passed beside the fieldNames and values arrays rather than taken from their
	 * lengths.
	 */
	long getIdByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException;

	/**
	 * Differs from getIdByCode only by the spelling of its name and an extra operators array.
	 */
	long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Object[] operators)
			throws ServerArchipelException;

	ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException;

	/**
	 * The dialog codes arrive in a StringBuilder, not a list.
	 */
	void updateWithInactiveDialogsThatDoNotHaveLicense(boolean isDeliveryNote, StringBuilder dialogCodes) throws ServerArchipelException;

	void deleteFromFlagOptions() throws ServerArchipelException;
}
