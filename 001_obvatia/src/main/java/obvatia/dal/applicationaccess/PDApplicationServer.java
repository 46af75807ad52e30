/*
 * Reads and writes application server rows and serves the server side with database-wide reads and
 * updates: the DATABASESETTINGS row, logging settings, status and stay lookups, license languages,
 * dialog activation, plant time zones and generic id and count lookups. Server rows are loaded
 * through the inherited statements set in the constructor or through SELECT_SERVER, whose left
 * join to APPSERVERCLUSTERCONTENT lets read return a cluster-aware subtype. Servers keep a
 * heartbeat in LASTTIMESTAMP and a SHUTDOWNTIME, which takeMasterRole uses to decide whether a
 * cluster's master may be replaced. Many methods go through the private helpers execute,
 * selectOne, selectStrings and selectCodes, which work on the connection from Transaction and pass
 * failures to ExceptionHandlerServer.handle, falling back to 0, null or a partly filled list when
 * it returns.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.VersionDto;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DTODBDatabaseConsistencyCheck;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.session.DatabaseSettings;
import obvatia.bl.session.DatabaseSettingsLoggingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IApplicationServer;
import obvatia.util.InternalImage;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>ApplicationServer</code> and the database-wide information
 * the server reads: DATABASESETTINGS, STATUS, STAY and generic lookups.
 */
@Repository
public class PDApplicationServer extends PersistenceDelegate<ApplicationServer> implements IPDApplicationServer {

	/**
	 * The left outer join keeps servers that belong to no cluster; for them columns 5 and 6 come
	 * back NULL. read and fill use these column positions, so adding a column means renumbering
	 * both.
	 */
	private static final String SELECT_SERVER = "select A.APPLICATIONSERVER_ID, A.SERVERNAME, A.SERVERPORT, A.SERVERKEY, "
			+ "C.APPSERVERCLUSTER_ID, C.ACTUALSTATUS, A.SYSTEMUSER_ID, A.TIMESTAMP "
			+ "from APPLICATIONSERVER A left outer join APPSERVERCLUSTERCONTENT C on C.APPLICATIONSERVER_ID = A.APPLICATIONSERVER_ID ";

	/**
	 * The fifteen columns are read by position in loadDatabaseSettings, so their order must stay
	 * in step with the getters there.
	 */
	private static final String SELECT_DATABASESETTINGS = "select CODE, SERVERLANCODE, MENULANCODE, REFERENCEYEAR, REFERENCEWEEK, "
			+ "ABSHOMEPAGE, OVERALLUNIQUEGARMENTID, LOCALE, TIMEZONE, ENVIRONMENTNAME, TABLESPACENAME, DATATBLSPACENAME, "
			+ "ENVIRONMENTSTAGE, SCANSLOGGING, CUSTOMERLOCALE from DATABASESETTINGS";

	/** A master is replaced when its heartbeat is older than this many minutes. */
	private static final int MASTER_TIMEOUT_MINUTES = 15;

	public PDApplicationServer() {
		// LASTTIMESTAMP is set at insert, so a new server has a fresh heartbeat from the start.
		CREATE = "insert into APPLICATIONSERVER (APPLICATIONSERVER_ID, SERVERNAME, SERVERPORT, SERVERKEY, LASTTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, systimestamp, ?, systimestamp)";
		STORE = "update APPLICATIONSERVER set SERVERNAME = ?, SERVERPORT = ?, SERVERKEY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp "
				+ "where APPLICATIONSERVER_ID = ?";
		REMOVE = "delete from APPLICATIONSERVER where APPLICATIONSERVER_ID = ?";
		// LOAD reuses SELECT_SERVER so that loadInfo can fill the object with the same column
		// positions as read.
		LOAD = SELECT_SERVER + "where A.APPLICATIONSERVER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from APPLICATIONSERVER where APPLICATIONSERVER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ApplicationServer po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the base server fields are set; the cluster and status columns of the join are
			// ignored here even though LOAD returns them.
			fill(rs, po);
		}
	}

	private static ApplicationServer read(ResultSet rs) throws Exception {
		// getLong must come first and wasNull right after it, since wasNull only reports on the
		// last column read. A row with cluster 7 and status 1 yields an AppServerClusterContent
		// holding a cluster stub with id 7 and status 1; a row without a cluster yields a plain
		// ApplicationServer, and both then get the common fields from fill.
		long clusterId = rs.getLong(5);
		ApplicationServer as;
		if (rs.wasNull()) {
			as = new ApplicationServer(rs.getLong(1));
		} else {
			AppServerClusterContent content = new AppServerClusterContent(rs.getLong(1));
			content.setAppServerCluster(new AppServerCluster(clusterId));
			content.setActualStatus(rs.getInt(6));
			as = content;
		}
		fill(rs, as);
		return as;
	}

	private static void fill(ResultSet rs, ApplicationServer as) throws Exception {
		// Positions 2, 3, 4, 7 and 8 of SELECT_SERVER; a NULL port reads as 0.
		as.setServerName(rs.getString(2));
		as.setServerPort(rs.getInt(3));
		as.setServerKey(rs.getString(4));
		as.setSystemUserID(rs.getLong(7));
		as.setTimestamp(rs.getTimestamp(8));
	}

	@Override
	public long create(PreparedStatement stmt, ApplicationServer po, long sysUserID) throws Exception {
		// The key is drawn from getTableNextID and returned; five values are bound because both
		// timestamps come from systimestamp.
		long id = getTableNextID("APPLICATIONSERVER");
		stmt.setLong(1, id);
		stmt.setString(2, po.getServerName());
		stmt.setInt(3, po.getServerPort());
		stmt.setString(4, po.getServerKey());
		stmt.setLong(5, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ApplicationServer po, long sysUserID) throws Exception {
		stmt.setString(1, po.getServerName());
		stmt.setInt(2, po.getServerPort());
		stmt.setString(3, po.getServerKey());
		stmt.setLong(4, sysUserID);
		stmt.setLong(5, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public ApplicationServer getRegisteredServer(String serverName, int serverPort) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the first matching row is read, and the result is an AppServerClusterContent
			// when the server sits in a cluster. The method returns null when no server is
			// registered under this name and port, and also when a failure is handled and the
			// handler returns.
			stmt = Transaction.getConnection().prepareStatement(SELECT_SERVER + "where A.SERVERNAME = ? and A.SERVERPORT = ?");
			stmt.setString(1, serverName);
			stmt.setInt(2, serverPort);
			rs = stmt.executeQuery();
			return rs.next() ? read(rs) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateApplicationServerHardwareKey(long applicationServerId, String hardwareKey) throws ServerArchipelException {
		// Besides the key, this refreshes the heartbeat and clears SHUTDOWNTIME, so the server
		// counts again as active for getActiveApplicationServers and as a live master for
		// takeMasterRole.
		execute("update APPLICATIONSERVER set SERVERKEY = ?, LASTTIMESTAMP = systimestamp, SHUTDOWNTIME = null where APPLICATIONSERVER_ID = ?",
				hardwareKey, applicationServerId);
	}

	@Override
	public List<String> getActiveApplicationServers() throws ServerArchipelException {
		// A server is listed while it has a key and no shutdown time; its heartbeat age is not
		// checked here.
		return selectStrings("select SERVERKEY from APPLICATIONSERVER where SERVERKEY is not null and SHUTDOWNTIME is null");
	}

	@Override
	public void updateServerTimestamp(long applicationServerId) throws ServerArchipelException {
		// This heartbeat is what takeMasterRole compares against its cutoff; a master that stops
		// calling this is replaced once its value is older than MASTER_TIMEOUT_MINUTES.
		execute("update APPLICATIONSERVER set LASTTIMESTAMP = systimestamp where APPLICATIONSERVER_ID = ?", applicationServerId);
	}

	@Override
	public Timestamp getServerShutDownTime(long applicationServerId) throws ServerArchipelException {
		// null both when no row matches and when the server has no shutdown time.
		return (Timestamp) selectOne("select SHUTDOWNTIME from APPLICATIONSERVER where APPLICATIONSERVER_ID = ?", applicationServerId);
	}

	/**
	 * The server becomes master when the cluster has none, is already its own master, or its
	 * master has given no sign of life for MASTER_TIMEOUT_MINUTES.
	 */
	@Override
	public boolean takeMasterRole(long clusterId, long applicationServerId) throws ServerArchipelException {
		// The condition and the change are one update statement. The cutoff is now minus 15
		// minutes: at 12:00 it is 11:45, so a master last seen at 11:40, one with a SHUTDOWNTIME,
		// or one whose row is gone loses the role. A master seen at 11:50 keeps it, and the update
		// changes no row. A server that already is master matches its own id and keeps the role on
		// every call.
		int updated = execute("update APPSERVERCLUSTER C set MASTERAPPLICATIONSERVER_ID = ? where C.APPSERVERCLUSTER_ID = ? "
				+ "and (C.MASTERAPPLICATIONSERVER_ID is null or C.MASTERAPPLICATIONSERVER_ID = ? or not exists (select 1 from APPLICATIONSERVER A "
				+ "where A.APPLICATIONSERVER_ID = C.MASTERAPPLICATIONSERVER_ID and A.SHUTDOWNTIME is null and A.LASTTIMESTAMP > ?))",
				applicationServerId, clusterId, applicationServerId,
				new Timestamp(System.currentTimeMillis() - MASTER_TIMEOUT_MINUTES * 60000L));
		// false also when clusterId matches no cluster, and when execute returned 0 after a
		// handled failure.
		return updated > 0;
	}

	@Override
	public IApplicationServer getMasterApplicationServer(long clusterId) throws ServerArchipelException {
		// null when the cluster has no master or no such cluster exists; otherwise a server with
		// the master's id is loaded through the inherited load.
		Object id = selectOne("select MASTERAPPLICATIONSERVER_ID from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ?", clusterId);
		if (id == null) {
			return null;
		}
		ApplicationServer as = new ApplicationServer(((Number) id).longValue());
		load(as);
		return as;
	}

	@Override
	public void storeConnectedUsers(long applicationServerId, long singleUsers, long fullUsers) throws ServerArchipelException {
		execute("update APPLICATIONSERVER set SINGLEUSERS = ?, FULLUSERS = ? where APPLICATIONSERVER_ID = ?", singleUsers, fullUsers,
				applicationServerId);
	}

	@Override
	public DatabaseSettings loadDatabaseSettings() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the first DATABASESETTINGS row is read; an empty table is raised as
			// NO_DATA_FOUND through the handler.
			stmt = Transaction.getConnection().prepareStatement(SELECT_DATABASESETTINGS);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			DatabaseSettings ds = new DatabaseSettings();
			ds.setDatabaseSettingsCode(rs.getString(1));
			ds.setDatabaseSettingsServerLanCode(rs.getString(2));
			ds.setDatabaseSettingsMenuLanCode(rs.getString(3));
			ds.setDatabaseSettingsReferenceYear(rs.getInt(4));
			ds.setDatabaseSettingsReferenceWeek(rs.getInt(5));
			ds.setDatabaseSettingsABSHomePage(rs.getString(6));
			// Flag columns count as true only when they hold 1; 0, any other number or NULL (read
			// as 0) gives false.
			ds.setDatabaseSettingsOverAllUniqueGarmentID(rs.getInt(7) == 1);
			ds.setDatabaseSettingsLocale(rs.getString(8));
			ds.setDatabaseSettingsTimeZone(rs.getString(9));
			ds.setDatabaseSettingsEnvironmentName(rs.getString(10));
			ds.setDatabaseSettingsTablespaceName(rs.getString(11));
			ds.setDatabaseSettingsDataTblspaceName(rs.getString(12));
			ds.setDatabaseSettingsEnvironmentStage(rs.getString(13));
			ds.setScansLoggingEnabled(rs.getInt(14) == 1);
			String customerLocale = rs.getString(15);
			// Stored tags may use underscores: "de_CH" becomes "de-CH" for Locale.forLanguageTag,
			// and a NULL column falls back to the JVM's default locale.
			ds.setCustomerLocale(customerLocale == null ? Locale.getDefault() : Locale.forLanguageTag(customerLocale.replace('_', '-')));
			return ds;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public DatabaseSettingsLoggingInfo loadDatabaseLoggingSettings() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DBLOGGING, DBLOGGINGLEVEL, DBLOGGINGKEEPDAYS from DATABASESETTINGS");
			rs = stmt.executeQuery();
			// Unlike loadDatabaseSettings, an empty table is not an error: the info object keeps
			// whatever its constructor sets.
			DatabaseSettingsLoggingInfo info = new DatabaseSettingsLoggingInfo();
			if (rs.next()) {
				info.setLoggingEnabled(rs.getInt(1) == 1);
				info.setLoggingLevel(rs.getInt(2));
				info.setKeepDays(rs.getInt(3));
			}
			return info;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void storeDatabaseLoggingSettings(DatabaseSettingsLoggingInfo info) throws ServerArchipelException {
		// There is no where clause, so every DATABASESETTINGS row gets the values; the boolean is
		// stored as 1 or 0 to match the reading side.
		execute("update DATABASESETTINGS set DBLOGGING = ?, DBLOGGINGLEVEL = ?, DBLOGGINGKEEPDAYS = ?", info.isLoggingEnabled() ? 1 : 0,
				info.getLoggingLevel(), info.getKeepDays());
	}

	@Override
	public void updateDatabaseEnvironment(String environment) throws ServerArchipelException {
		// Likewise updates every row of the table.
		execute("update DATABASESETTINGS set ENVIRONMENTNAME = ?", environment);
	}

	@Override
	public VersionDto getDatabaseVersion() throws ServerArchipelException {
		Object version = selectOne("select DBVERSION from DATABASESETTINGS");
		// null when the table is empty or DBVERSION is NULL; otherwise the value's text is handed
		// to VersionDto.parse.
		return version == null ? null : VersionDto.parse(version.toString(), null);
	}

	@Override
	public VersionDto getDatabaseEngineVersion() throws ServerArchipelException {
		try {
			DatabaseMetaData md = Transaction.getConnection().getMetaData();
			// The driver supplies the major and minor numbers; the third part is fixed at 0 and
			// the product's full version text is passed as the last argument.
			return new VersionDto(md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion(), 0, null, md.getDatabaseProductVersion());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@Override
	public String getMessageAtLogin() throws ServerArchipelException {
		Object message = selectOne("select MESSAGEATLOGIN from DATABASESETTINGS");
		return message == null ? null : message.toString();
	}

	@Override
	public long getLanguageIdByCode(String languageCode) throws ServerArchipelException {
		Object id = selectOne("select LANGUAGE_ID from LANGUAGES where CODE = ?", languageCode);
		// -1 stands for an unknown code, since selectOne gives null both for no row and for a NULL
		// id.
		return id == null ? -1 : ((Number) id).longValue();
	}

	@Override
	public List<Language> getLicenseLanguages() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Language> result = new ArrayList<>();
		try {
			// The inner join drops licensed codes that have no LANGUAGES row; the list comes
			// sorted by code and is empty or partial after a handled failure.
			stmt = Transaction.getConnection().prepareStatement(
					"select L.LANGUAGE_ID, L.CODE from LICENSE_LANGUAGES LL join LANGUAGES L on L.CODE = LL.CODE order by L.CODE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				Language language = new Language(rs.getLong(1));
				language.setCode(rs.getString(2));
				result.add(language);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Makes LICENSE_LANGUAGES hold exactly the given languages.
	 */
	@Override
	public void storeLicenseLanguages(List<Language> languages) throws ServerArchipelException {
		// Works in two passes: each given code is inserted unless present, then each stored code
		// missing from the list is deleted. With stored {DE, FR} and given {DE, EN}, EN is added,
		// FR removed and DE untouched. An empty list clears the table, and a repeated code is
		// inserted once thanks to the not exists check.
		List<String> codes = new ArrayList<>();
		for (Language language : languages) {
			codes.add(language.getCode());
			execute("insert into LICENSE_LANGUAGES (LICENSE_LANGUAGE_ID, CODE) select LICENSE_LANGUAGES_SEQ.nextval, ? from dual "
					+ "where not exists (select 1 from LICENSE_LANGUAGES where CODE = ?)", language.getCode(), language.getCode());
		}
		// This read runs after the inserts, so newly added codes appear in it but are kept because
		// codes holds them.
		for (String code : selectStrings("select CODE from LICENSE_LANGUAGES")) {
			if (!codes.contains(code)) {
				execute("delete from LICENSE_LANGUAGES where CODE = ?", code);
			}
		}
	}

	@Override
	public ConcurrentMap<String, ConcurrentMap<String, Long>> getStatuses() throws ServerArchipelException {
		ConcurrentMap<String, ConcurrentMap<String, Long>> result = new ConcurrentHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STATUSTYPE, CODE, STATUS_ID from STATUS");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Builds status type to code to STATUS_ID; a repeated type and code pair keeps the
				// id of the row read last.
				result.computeIfAbsent(rs.getString(1), k -> new ConcurrentHashMap<>()).put(rs.getString(2), rs.getLong(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> getStays() throws ServerArchipelException {
		ConcurrentMap<Integer, ConcurrentMap<Integer, Long>> result = new ConcurrentHashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select STAYTYPE, STAYNR, STAY_ID from STAY");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Same shape keyed by stay type and stay number; NULL numbers read as 0 through
				// getInt.
				result.computeIfAbsent(rs.getInt(1), k -> new ConcurrentHashMap<>()).put(rs.getInt(2), rs.getLong(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Stores per plant the hours its time zone is ahead of the server's, now.
	 */
	@Override
	public void updatePlantsTimezoneHrsDiff(TimeZone serverTimeZone) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLANT_ID, TIMEZONE from PLANT where TIMEZONE is not null");
			rs = stmt.executeQuery();
			long now = System.currentTimeMillis();
			while (rs.next()) {
				// Both offsets are taken at the same instant, so daylight saving is applied as of
				// now. A plant on Asia/Kolkata (+5.5 h) against a UTC server gives 19,800,000 /
				// 3,600,000 = 5.5, and a plant behind the server gives a negative value.
				// TimeZone.getTimeZone maps an unknown id to GMT.
				double diff = (TimeZone.getTimeZone(rs.getString(2)).getOffset(now) - serverTimeZone.getOffset(now)) / 3600000.0;
				// Each plant is updated by its own statement on the same connection while the
				// plant result set is still open.
				execute("update PLANT set TIMEZONEHRSDIFF = ? where PLANT_ID = ?", diff, rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void fillTimezoneInPlantTable(String timezone) throws ServerArchipelException {
		// Only plants without a time zone are filled; existing values stay.
		execute("update PLANT set TIMEZONE = ? where TIMEZONE is null", timezone);
	}

	@Override
	public void cleanUpReportParams() throws ServerArchipelException {
		// Removes report parameters older than 24 hours, measured with the application server's
		// clock.
		execute("delete from REPORTPARAM where TIMESTAMP < ?", new Timestamp(System.currentTimeMillis() - 24 * 3600000L));
	}

	@Override
	public List<String> getTableRowCounts(String databaseUsername) throws ServerArchipelException {
		List<String> result = new ArrayList<>();
		try {
			Connection con = Transaction.getConnection();
			List<String> tables = new ArrayList<>();
			// The schema name is upper-cased for the metadata lookup, and a null user name leaves
			// the schema open. Table names are collected first, so the metadata result set is
			// closed before the counts run.
			try (ResultSet rs = con.getMetaData().getTables(null, databaseUsername == null ? null : databaseUsername.toUpperCase(), "%",
					new String[] { "TABLE" })) {
				while (rs.next()) {
					tables.add(rs.getString("TABLE_NAME"));
				}
			}
			for (String table : tables) {
				try (PreparedStatement stmt = con.prepareStatement("select count(*) from " + table); ResultSet rs = stmt.executeQuery()) {
					rs.next();
					// Each entry is the table name, a tab and its row count, such as "PLANT\t12";
					// a failure on one table ends the loop and keeps the lines gathered so far.
					result.add(table + "\t" + rs.getLong(1));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	@Override
	public List<String> getCustomersWithoutRentPrices() throws ServerArchipelException {
		return selectStrings("select C.CUSTOMERNUMBER from CUSTOMER C where not exists "
				+ "(select 1 from CUSTOMERRENTPRICE P where P.CUSTOMER_ID = C.CUSTOMER_ID) order by C.CUSTOMERNUMBER");
	}

	@Override
	public Workstation getWorkstationByDescription(String description) throws ServerArchipelException {
		// min() always returns one row, NULL when no workstation has this description, so id is
		// null exactly then; among duplicates the lowest id wins.
		Object id = selectOne("select min(WORKSTATION_ID) from WORKSTATION where DESCRIPTION = ?", description);
		if (id == null) {
			return null;
		}
		Workstation ws = new Workstation(((Number) id).longValue());
		// The workstation is loaded by the delegate registered for Workstation rather than by this
		// class.
		getPersistenceDelegateByPO(Workstation.class).load(ws);
		return ws;
	}

	@Override
	public ArrayList<DTOBusinessUnit> getAllBusinessUnitsForLogin() throws ServerArchipelException {
		ArrayList<DTOBusinessUnit> result = new ArrayList<>();
		for (DTOCode code : selectCodes("select BUSINESSUNIT_ID, CODE, DESCRIPTION from BUSINESSUNIT order by CODE")) {
			DTOBusinessUnit bu = new DTOBusinessUnit();
			bu.setID(code.getID());
			bu.setCode(code.getCode());
			bu.setDescription(code.getDescription());
			result.add(bu);
		}
		return result;
	}

	@Override
	public ArrayList<DTOCode> getAllWorkstationsForLogin() throws ServerArchipelException {
		// Only active workstations, ordered by code.
		return selectCodes("select WORKSTATION_ID, CODE, DESCRIPTION from WORKSTATION where ACTIVE = 1 order by CODE");
	}

	@Override
	public InternalImage getImage(String table, String column, long id) throws ServerArchipelException {
		// Table and column go into the SQL text, and the key column is the table name plus "_ID":
		// getImage("PLANT", "LOGO", 3) runs select LOGO from PLANT where PLANT_ID = ?.
		Object data = selectOne("select " + column + " from " + table + " where " + table + "_ID = ?", id);
		if (data == null) {
			return null;
		}
		try {
			// The driver may return a Blob or a byte array; Blob positions start at 1, so
			// getBytes(1, length) reads the whole value.
			byte[] bytes = data instanceof java.sql.Blob ? ((java.sql.Blob) data).getBytes(1, (int) ((java.sql.Blob) data).length()) : (byte[]) data;
			InternalImage image = new InternalImage();
			image.setInternalImageData(bytes);
			image.setInternalImageSize(bytes.length);
			return image;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}

	@Override
	public long getNumberOfLines(String tableName, String fieldName, Object value) throws ServerArchipelException {
		// Table and field go into the SQL text; only the value is bound.
		Object count = selectOne("select count(*) from " + tableName + " where " + fieldName + " = ?", value);
		return count == null ? 0 : ((Number) count).longValue();
	}

	@Override
	public long getFirstID(String tableName, String idFieldName, String fieldName, Object value) throws ServerArchipelException {
		// -1 when no row matches, since min() then yields NULL.
		Object id = selectOne("select min(" + idFieldName + ") from " + tableName + " where " + fieldName + " = ?", value);
		return id == null ? -1 : ((Number) id).longValue();
	}

	@Override
	public long getIdByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values)
			throws ServerArchipelException {
		// Every pair is compared with "=", and the general form below does the work.
		Object[] operators = new Object[pairs];
		java.util.Arrays.fill(operators, "=");
		return getIDByCode(tableName, idFieldName, pairs, fieldNames, values, operators);
	}

	/**
	 * The id of the first row whose fields compare to the values with the operators; -1 when
	 * there is none.
	 */
	@Override
	public long getIDByCode(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values, Object[] operators)
			throws ServerArchipelException {
		// Builds one where clause from the first pairs entries. With pairs 2, fields CODE and
		// ACTIVE and operators "=" and "<>", the text is select min(ID) from T where CODE = ? and
		// ACTIVE <> ?. An operator outside the list is rejected before any SQL runs; the check is
		// case-sensitive, so "LIKE" fails while "like" passes. fieldNames and operators need at
		// least pairs entries.
		StringBuilder sql = new StringBuilder("select min(").append(idFieldName).append(") from ").append(tableName);
		for (int i = 0; i < pairs; i++) {
			String op = String.valueOf(operators[i]).trim();
			if (!op.matches("=|<>|!=|<|>|<=|>=|like")) {
				throw new ServerArchipelException("Invalid operator " + op, "");
			}
			sql.append(i == 0 ? " where " : " and ").append(fieldNames[i]).append(' ').append(op).append(" ?");
		}
		// Only the first pairs values are bound, one per placeholder.
		Object id = selectOne(sql.toString(), java.util.Arrays.copyOf(values, pairs));
		return id == null ? -1 : ((Number) id).longValue();
	}

	@Override
	public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() throws ServerArchipelException {
		ArrayList<DTODBDatabaseConsistencyCheck> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CHECKNAME, CHECKRESULT from DBCONSISTENCYCHECK order by CHECKNAME");
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTODBDatabaseConsistencyCheck check = new DTODBDatabaseConsistencyCheck();
				check.setCheckName(rs.getString(1));
				check.setCheckResult(rs.getString(2));
				result.add(check);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The active dialogs that are not in the list (the quoted codes of the licensed dialogs, as
	 * built from the licence) become inactive; the delivery note dialogs are kept when the licence
	 * has delivery notes.
	 */
	@Override
	public void updateWithInactiveDialogsThatDoNotHaveLicense(boolean isDeliveryNote, StringBuilder dialogCodes) throws ServerArchipelException {
		List<String> licensed = new ArrayList<>();
		// The codes arrive as a comma-separated list of quoted codes: "'A01', 'B02'" becomes A01
		// and B02 after trimming and removing the quotes.
		for (String code : dialogCodes.toString().split(",")) {
			licensed.add(code.trim().replace("'", ""));
		}
		for (String code : selectStrings("select CODE from DIALOGS where ACTIVE = 'Y'")) {
			// && binds before ||, so a licensed code is always kept, and a code starting with DN
			// in any letter case is kept only when isDeliveryNote is true.
			if (licensed.contains(code) || isDeliveryNote && code.toUpperCase().startsWith("DN")) {
				continue;
			}
			execute("update DIALOGS set ACTIVE = 'N' where CODE = ?", code);
		}
	}

	@Override
	public void deleteFromFlagOptions() throws ServerArchipelException {
		// Clears the flag options of every inactive dialog, so dialogs deactivated by
		// updateWithInactiveDialogsThatDoNotHaveLicense are covered only when it runs before this.
		execute("delete from FLAGOPTIONS where DIALOG_ID in (select DIALOG_ID from DIALOGS where ACTIVE = 'N')");
	}

	// ---- small statement helpers --------------------------------------------------------

	private static int execute(String sql, Object... params) throws ServerArchipelException {
		// Parameters are bound in order to placeholders 1, 2 and so on. The result is the update
		// count, or 0 after a handled failure, which takeMasterRole reads as nothing changed.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Gives the first column of the first row as the driver's object type, so callers cast to
	 * Number or Timestamp; null covers no row, SQL NULL and a handled failure alike.
	 */
	private static Object selectOne(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Takes no parameters and returns the first column of every row, partly filled after a handled
	 * failure.
	 */
	private static List<String> selectStrings(String sql) throws ServerArchipelException {
		List<String> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The query must return id, code and description in that order.
	 */
	private static ArrayList<DTOCode> selectCodes(String sql) throws ServerArchipelException {
		ArrayList<DTOCode> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new DTOCode(rs.getLong(1), rs.getString(2), rs.getString(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
