/*
 * Persists WORKSTATION rows and answers many lookups about a workstation and what hangs off it:
 * printers, signal lights, box positions, operating room labels, scan graphs and printing info.
 * The inherited CRUD path uses the constructor's SQL with loadInfo, create and store. read, bind
 * and setId keep the column order in one place. The other queries go through small helpers on the
 * connection of the current Transaction: select for full Workstation objects, rows for raw Object
 * arrays, one and num for single values, and update for writes. Each helper binds its varargs in
 * order, passes any exception to ExceptionHandlerServer and closes its statement in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.WorkstationDTO;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>Workstation</code> (table WORKSTATION) and what is set up
 * per workstation: label printers, signal lights, box positions, operating room labels.
 */
@Repository
public class PDWorkstation extends PersistenceDelegate<Workstation> implements IPDWorkstation {

	/**
	 * Fourteen columns in the order read consumes them. Because of the W alias,
	 * getDBColumnByProperty prefixes column names and where texts given to select refer to W.
	 */
	private static final String SELECT = "select W.WORKSTATION_ID, W.CODE, W.DESCRIPTION, W.BUSINESSUNIT_ID, W.PLANT_ID, W.PLANTDEPARTMENT_ID, "
			+ "W.TIMEZONE, W.ACTIVE, W.DELNOTEPRINTANDPROCESSING, W.DELNOTEALLOWADDPRODUCTS, W.DELNOTEALLOWALLPRODUCTS, W.CONTAINERTRACKING, "
			+ "W.SYSTEMUSER_ID, W.TIMESTAMP from WORKSTATION W";

	public PDWorkstation() {
		// Thirteen placeholders: the new id, the eleven columns bind writes and the user.
		// TIMESTAMP is set by the database.
		CREATE = "insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, BUSINESSUNIT_ID, PLANT_ID, PLANTDEPARTMENT_ID, TIMEZONE, ACTIVE, "
				+ "DELNOTEPRINTANDPROCESSING, DELNOTEALLOWADDPRODUCTS, DELNOTEALLOWALLPRODUCTS, CONTAINERTRACKING, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, systimestamp)";
		STORE = "update WORKSTATION set CODE = ?, DESCRIPTION = ?, BUSINESSUNIT_ID = ?, PLANT_ID = ?, PLANTDEPARTMENT_ID = ?, TIMEZONE = ?, "
				+ "ACTIVE = ?, DELNOTEPRINTANDPROCESSING = ?, DELNOTEALLOWADDPRODUCTS = ?, DELNOTEALLOWALLPRODUCTS = ?, CONTAINERTRACKING = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where WORKSTATION_ID = ?";
		REMOVE = "delete from WORKSTATION where WORKSTATION_ID = ?";
		LOAD = SELECT + " where W.WORKSTATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATION where WORKSTATION_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Workstation po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	/**
	 * The running index i must follow SELECT's column order. Each nullable id is tested with
	 * wasNull right after its getLong, so a NULL gives null rather than an object with id 0.
	 */
	private static Workstation read(ResultSet rs, Workstation ws) throws SQLException {
		int i = 1;
		ws.setID(rs.getLong(i++));
		ws.setCode(rs.getString(i++));
		ws.setDescription(rs.getString(i++));
		long buId = rs.getLong(i++);
		ws.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(buId));
		long plantId = rs.getLong(i++);
		ws.setPlant(rs.wasNull() ? null : new Plant(plantId));
		long pdId = rs.getLong(i++);
		ws.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(pdId));
		ws.setTimezone(rs.getString(i++));
		ws.setActive(rs.getInt(i++) == 1);
		// These two columns are kept as ints, unlike the 1/0 flags around them.
		ws.setDelNotePrintAndProcessing(rs.getInt(i++));
		ws.setDelNoteAllowAddProducts(rs.getInt(i++));
		ws.setDelNoteAllowAllProducts(rs.getInt(i++) == 1);
		ws.setContainerTracking(rs.getInt(i++) == 1);
		ws.setSystemUserID(rs.getLong(i++));
		ws.setTimestamp(rs.getTimestamp(i));
		return ws;
	}

	/**
	 * A null reference is written as SQL NULL, anything else as its id.
	 */
	private static void setId(PreparedStatement stmt, int i, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, po.getID());
		}
	}

	/**
	 * Starting at 1 this fills 1 to 12 and returns 13, the WORKSTATION_ID placeholder of STORE.
	 * create starts at 2, after the new id, and so ends at 13.
	 */
	private static int bind(PreparedStatement stmt, int i, Workstation ws, long sysUserID) throws SQLException {
		stmt.setString(i++, ws.getCode());
		stmt.setString(i++, ws.getDescription());
		setId(stmt, i++, ws.getBusinessUnit());
		setId(stmt, i++, ws.getPlant());
		setId(stmt, i++, ws.getPlantDepartment());
		stmt.setString(i++, ws.getTimezone());
		stmt.setInt(i++, ws.isActive() ? 1 : 0);
		stmt.setInt(i++, ws.getDelNotePrintAndProcessing());
		stmt.setInt(i++, ws.getDelNoteAllowAddProducts());
		stmt.setInt(i++, ws.isDelNoteAllowAllProducts() ? 1 : 0);
		stmt.setInt(i++, ws.isContainerTracking() ? 1 : 0);
		stmt.setLong(i++, sysUserID);
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Workstation po, long sysUserID) throws Exception {
		long id = getTableNextID("WORKSTATION");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Workstation po, long sysUserID) throws Exception {
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case using Locale.ROOT, so plant_id gives W.PLANT_ID. The alias keeps
		// the names tied to the WORKSTATION table in SELECT, and other properties go to the base
		// class.
		switch (property.toUpperCase(Locale.ROOT)) {
		case "CODE":
			return "W.CODE";
		case "DESCRIPTION":
			return "W.DESCRIPTION";
		case "ACTIVE":
			return "W.ACTIVE";
		case "BUSINESSUNIT_ID":
			return "W.BUSINESSUNIT_ID";
		case "PLANT_ID":
			return "W.PLANT_ID";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	// ---- statement helpers ----------------------------------------------------------------

	private List<Workstation> select(String where, Object... params) throws ServerArchipelException {
		// The where text is appended straight after SELECT, so it must begin with a space and
		// where (or order by). params fill placeholders 1, 2 and so on in order.
		List<Workstation> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + where);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new Workstation()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Each row becomes an array of getObject values sized by the result's column count, so callers
	 * cast by position, and numeric columns through Number.
	 */
	private static List<Object[]> rows(String sql, Object... params) throws ServerArchipelException {
		List<Object[]> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int c = 0; c < n; c++) {
					row[c] = rs.getObject(c + 1);
				}
				result.add(row);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns the first column of the first row, or null when there is no row or that value is
	 * NULL.
	 */
	private static Object one(String sql, Object... params) throws ServerArchipelException {
		List<Object[]> r = rows(sql, params);
		return r.isEmpty() ? null : r.get(0)[0];
	}

	/**
	 * Returns 0 when one gives null. count(*) and other aggregates always return one row.
	 */
	private static long num(String sql, Object... params) throws ServerArchipelException {
		Object o = one(sql, params);
		return o == null ? 0 : ((Number) o).longValue();
	}

	private static void update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	// ---- workstations -------------------------------------------------------------------

	@Override
	public PersistentObject getWorkstation(String workstationCode, boolean includeOffLine) throws ServerArchipelException {
		// Active workstations only; off-line ones are included when asked.
		return getWorkstation(workstationCode, includeOffLine, false);
	}

	/** The workstation with the code; off-line ones only when asked, inactive ones only when asked. Null when none. */
	@Override
	public PersistentObject getWorkstation(String workstationCode, boolean includeOffLine, boolean includeInactive) throws ServerArchipelException {
		// The code is compared upper-cased on both sides, so ws01 finds WS01, and an OFFLINE value
		// of NULL counts as on-line. A null code binds NULL, which equals nothing in SQL, so the
		// result is null.
		List<Workstation> l = select(" where upper(W.CODE) = ?" + (includeOffLine ? "" : " and nvl(W.OFFLINE, 0) = 0")
				+ (includeInactive ? "" : " and W.ACTIVE = 1"), workstationCode == null ? null : workstationCode.toUpperCase(Locale.ROOT));
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public PersistentObject getWorkstation(String workstationCode) throws ServerArchipelException {
		// Includes off-line workstations and excludes inactive ones.
		return getWorkstation(workstationCode, true);
	}

	@Override
	public boolean isWorkstationCodeValid(String workstationCode) throws ServerArchipelException {
		// True for an active workstation with the code, whether on-line or off-line.
		return getWorkstation(workstationCode, true) != null;
	}

	@Override
	public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		String where = getSQLWhere(selectionCriteria);
		ArrayList<Workstation> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Unlike the private select, this builds its where clause from selection criteria and
			// sorts by code.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by W.CODE");
			doBindVariables(stmt, selectionCriteria);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new Workstation()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public List<WorkstationDTO> getAllWorkstationsForLogin() throws ServerArchipelException {
		List<WorkstationDTO> result = new ArrayList<>();
		// Only active workstations, sorted by code, each reduced to id, code and description.
		for (Object[] r : rows("select WORKSTATION_ID, CODE, DESCRIPTION from WORKSTATION where ACTIVE = 1 order by CODE")) {
			WorkstationDTO dto = new WorkstationDTO();
			dto.setID(((Number) r[0]).longValue());
			dto.setCode((String) r[1]);
			dto.setDescription((String) r[2]);
			result.add(dto);
		}
		return result;
	}

	@Override
	public CountInfo getCountInfo(long workstationID) throws ServerArchipelException {
		List<Object[]> r = rows("select LASTCOUNTNUMBER, LASTCOUNTTIMESTAMP from WORKSTATION where WORKSTATION_ID = ?", workstationID);
		CountInfo info = new CountInfo();
		info.setWorkstationID(workstationID);
		// With no row, only the workstation id is set; a NULL LASTCOUNTNUMBER reads as 0.
		if (!r.isEmpty()) {
			info.setLastCountNumber(r.get(0)[0] == null ? 0 : ((Number) r.get(0)[0]).longValue());
			info.setLastCountTimestamp((java.sql.Timestamp) r.get(0)[1]);
		}
		return info;
	}

	@Override
	public void updateCountInfo(CountInfo countInfo) throws ServerArchipelException {
		update("update WORKSTATION set LASTCOUNTNUMBER = ?, LASTCOUNTTIMESTAMP = ? where WORKSTATION_ID = ?", countInfo.getLastCountNumber(),
				countInfo.getLastCountTimestamp(), countInfo.getWorkstationID());
	}

	@Override
	public long getPlantDepartmentIdForWorkstation(long workstationID) throws ServerArchipelException {
		Object id = one("select PLANTDEPARTMENT_ID from WORKSTATION where WORKSTATION_ID = ?", workstationID);
		// Returns -1 when the workstation does not exist or has no department.
		return id == null ? -1 : ((Number) id).longValue();
	}

	@Override
	public void updateDateLastUsed(long workstationID) throws ServerArchipelException {
		update("update WORKSTATION set DATELASTUSED = systimestamp where WORKSTATION_ID = ?", workstationID);
	}

	@Override
	public boolean isSortingSystemAtached(long workstationId) throws ServerArchipelException {
		// NULL counts as 0, so only the value 1 means true.
		return num("select nvl(SORTINGSYSTEM, 0) from WORKSTATION where WORKSTATION_ID = ?", workstationId) == 1;
	}

	/** The code of the plant's first workstation (all callers pass a plant id). */
	@Override
	public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
		// min(CODE) is the lowest code in string order. The aggregate returns one row even when
		// the plant has no workstation, and its NULL makes the result null.
		return (String) one("select min(CODE) from WORKSTATION where PLANT_ID = ?", plantID);
	}

	@Override
	public int getNoOfPrintingLabelsPerWorkstation(long printerId) throws ServerArchipelException {
		// Counts how many workstation links the label printer has.
		return (int) num("select count(*) from WORKSTATIONLABELPRINTER where LABELPRINTER_ID = ?", printerId);
	}

	@Override
	public void deleteOrLabelsPerWorkstation(long workstationId) throws ServerArchipelException {
		update("delete from WORKSTATIONORLABELS where WORKSTATION_ID = ?", workstationId);
	}

	@Override
	public void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> labels, long workstationId) throws ServerArchipelException {
		// Deleting first and then inserting replaces the whole set, so an empty list leaves the
		// workstation with no labels. New ids come from WORKSTATIONORLABELS_SEQ.
		deleteOrLabelsPerWorkstation(workstationId);
		for (DTOOrLabelsPerWorkstation l : labels) {
			update("insert into WORKSTATIONORLABELS (WORKSTATIONORLABELS_ID, WORKSTATION_ID, LABELLAYOUT_ID, FINISHINGMETHOD_ID, QUANTITY) "
					+ "values (WORKSTATIONORLABELS_SEQ.nextval, ?, ?, ?, ?)", workstationId, l.getLabelLayoutID(), l.getFinishingMethodID(),
					l.getQuantity());
		}
	}

	@Override
	public ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationID) throws ServerArchipelException {
		ArrayList<SignalLightsPosition> result = new ArrayList<>();
		for (Object[] r : rows("select SIGNALLIGHTSPOSITION_ID from SIGNALLIGHTSPOSITION where WORKSTATION_ID = ? order by SIGNALLIGHTSPOSITION_ID",
				workstationID)) {
			// Only the ids are read, in id order; each position object carries just its id.
			result.add(new SignalLightsPosition(((Number) r[0]).longValue()));
		}
		return result;
	}

	/** The workstation of the special scans of the customer, the one set for its personal customer. */
	@Override
	public Workstation getWorkstationForSpecialScan(long personalCustomerID) throws ServerArchipelException {
		// The first row of an unordered query is returned, or null when no workstation is set for
		// the personal customer.
		List<Workstation> l = select(" where W.PERSONALCUSTOMER_ID = ?", personalCustomerID);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public void updateLastSpecialScan(long systemUserId, long scanID) throws ServerArchipelException {
		update("update SYSTEMUSER set LASTSPECIALSCAN_ID = ? where SYSTEMUSER_ID = ?", scanID, systemUserId);
	}

	/** Work orders being processed at the workstation are released for the others. */
	@Override
	public void unblockAllWOinProcessAtWorkstation(long workstationID) throws ServerArchipelException {
		// Every work order held by this workstation has its INPROCESSATWORKSTATION_ID set to NULL.
		update("update WORKORDER set INPROCESSATWORKSTATION_ID = null where INPROCESSATWORKSTATION_ID = ?", workstationID);
	}

	@Override
	public boolean isWorkstationAssignedToPDA(long workstationId) throws ServerArchipelException {
		// True when at least one mobile device points at the workstation.
		return num("select count(*) from MOBILEDEVICE where WORKSTATION_ID = ?", workstationId) > 0;
	}

	/** Code and description of the workstation the user worked at last. */
	@Override
	public ArrayList<String> getWorkstationCodeAndDescription(long systemUserID) throws ServerArchipelException {
		ArrayList<String> result = new ArrayList<>();
		for (Object[] r : rows("select W.CODE, W.DESCRIPTION from WORKSTATION W join SYSTEMUSER SU on SU.LASTWORKSTATION_ID = W.WORKSTATION_ID "
				+ "where SU.SYSTEMUSER_ID = ?", systemUserID)) {
			// Code, then description, so the list holds two entries, or none when the user has no
			// last workstation.
			result.add((String) r[0]);
			result.add((String) r[1]);
		}
		return result;
	}

	@Override
	public int getNoOfWorkstationsWithPaterNoster(long businessUnitID) throws ServerArchipelException {
		// A NULL PATERNOSTER counts as 0, so only the value 1 is counted.
		return (int) num("select count(*) from WORKSTATION where BUSINESSUNIT_ID = ? and nvl(PATERNOSTER, 0) = 1", businessUnitID);
	}

	@Override
	public int getNoOfWorkstationsWithPaterNoster(long businessUnitID, long budgetControlEntityID) throws ServerArchipelException {
		return (int) num("select count(*) from WORKSTATION where BUSINESSUNIT_ID = ? and BUDGETCONTROLENTITY_ID = ? and nvl(PATERNOSTER, 0) = 1",
				businessUnitID, budgetControlEntityID);
	}

	@Override
	public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException {
		// Active workstations that have a TCP port and are not sterilizers (NULL counts as not),
		// sorted by code. The next method takes the sterilizers among the same set.
		return new ArrayList<>(select(" where W.ACTIVE = 1 and W.TCPPORT is not null and nvl(W.STERILIZER, 0) = 0 order by W.CODE"));
	}

	@Override
	public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException {
		return new ArrayList<>(select(" where W.ACTIVE = 1 and W.TCPPORT is not null and nvl(W.STERILIZER, 0) = 1 order by W.CODE"));
	}

	@Override
	public HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int workstationUseType)
			throws ServerArchipelException {
		HashMap<Integer, WorkstationBoxPosition> result = new HashMap<>();
		// Keyed by POSITIONNUMBER for the given use type; if two rows share a number, put keeps
		// the one read last.
		for (Object[] r : rows("select POSITIONNUMBER, WORKSTATIONBOXPOSITION_ID from WORKSTATIONBOXPOSITION where WORKSTATION_ID = ? and USETYPE = ?",
				workstationID, workstationUseType)) {
			result.put(((Number) r[0]).intValue(), new WorkstationBoxPosition(((Number) r[1]).longValue()));
		}
		return result;
	}

	@Override
	public void updateWorkstationMenuSettings(long workstationID, boolean showInventoryMenuItem, int loadOrder,
			boolean isRegionalCartImportDifference, boolean customerDevMode) throws ServerArchipelException {
		// The flags are written as 1 or 0.
		update("update WORKSTATION set SHOWINVENTORYMENUITEM = ?, LOADORDER = ?, REGIONALCARTIMPORTDIFF = ?, CUSTOMERDEVMODE = ? "
				+ "where WORKSTATION_ID = ?", showInventoryMenuItem ? 1 : 0, loadOrder, isRegionalCartImportDifference ? 1 : 0, customerDevMode ? 1 : 0,
				workstationID);
	}

	/** The workstations of the same plant that take part in the multi-read transaction type. */
	@Override
	public List<Workstation> getWorkstationsByMultiReadTransactionType(long workstationId, long typeId) throws ServerArchipelException {
		// The subquery takes the plant of the given workstation, so the result includes that
		// workstation itself when it has the same type.
		return select(" where W.MULTIREADTRANSACTIONTYPE_ID = ? and W.PLANT_ID = (select PLANT_ID from WORKSTATION where WORKSTATION_ID = ?)", typeId,
				workstationId);
	}

	/**
	 * Per unattended workstation, the number of items it scanned in each of the periods from
	 * periodFirst to periodSecond (scan period ids).
	 */
	@Override
	public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(List<Workstation> workstations,
			long periodFirst, long periodSecond) throws ServerArchipelException {
		// The two period ids are bound after the workstation id as the bounds of between, both
		// included.
		return graph(workstations, "select SCANPERIOD_ID, count(*) from SCAN where WORKSTATION_ID = ? and SCANPERIOD_ID between ? and ? "
				+ "group by SCANPERIOD_ID order by SCANPERIOD_ID", periodFirst, periodSecond);
	}

	@Override
	public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(
			List<Workstation> workstations, long period) throws ServerArchipelException {
		// Counts every period from the given one onward.
		return graph(workstations, "select SCANPERIOD_ID, count(*) from PRODUCTIONPROCESSSCAN where WORKSTATION_ID = ? and SCANPERIOD_ID >= ? "
				+ "group by SCANPERIOD_ID order by SCANPERIOD_ID", period);
	}

	private static Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graph(List<Workstation> workstations, String sql, Object... periods)
			throws ServerArchipelException {
		Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> result = new LinkedHashMap<>();
		for (Workstation ws : workstations) {
			// The parameters are the workstation id followed by the period values; for id 42 and
			// periods 10 and 12 this gives 42, 10, 12. Periods without scans get no entry, and the
			// LinkedHashMap keeps the order of the given workstations.
			Object[] params = new Object[periods.length + 1];
			params[0] = ws.getID();
			System.arraycopy(periods, 0, params, 1, periods.length);
			List<ReaderViewWorkstationGraphValueDTO> values = new ArrayList<>();
			for (Object[] r : rows(sql, params)) {
				ReaderViewWorkstationGraphValueDTO v = new ReaderViewWorkstationGraphValueDTO();
				v.setPeriod(((Number) r[0]).longValue());
				v.setCount(((Number) r[1]).intValue());
				values.add(v);
			}
			result.put(ws, values);
		}
		return result;
	}

	/** Per workstation, the minutes since its last scan of the production process; -1 when it never scanned. */
	@Override
	public Map<Workstation, Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> workstations, long productionProcessId)
			throws ServerArchipelException {
		Map<Workstation, Integer> result = new LinkedHashMap<>();
		for (Workstation ws : workstations) {
			// max() always yields a row, which is NULL when the workstation never scanned for the
			// process and becomes -1.
			result.put(ws, minutesSince(one("select max(SCANTIMESTAMP) from PRODUCTIONPROCESSSCAN where WORKSTATION_ID = ? and PRODUCTIONPROCESS_ID = ?",
					ws.getID(), productionProcessId)));
		}
		return result;
	}

	@Override
	public Map<Workstation, Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> workstations, long periodStartId, long periodEndId)
			throws ServerArchipelException {
		Map<Workstation, Integer> result = new LinkedHashMap<>();
		for (Workstation ws : workstations) {
			result.put(ws, minutesSince(one("select max(SCANTIMESTAMP) from SCAN where WORKSTATION_ID = ? and SCANPERIOD_ID between ? and ?",
					ws.getID(), periodStartId, periodEndId)));
		}
		return result;
	}

	private static int minutesSince(Object timestamp) {
		// Whole minutes rounded down, so a scan 150000 ms ago gives 2. A Timestamp is a
		// java.util.Date, so the cast holds for timestamp columns.
		return timestamp == null ? -1 : (int) ((System.currentTimeMillis() - ((java.util.Date) timestamp).getTime()) / 60000L);
	}

	/** The highest number given to a new workstation so far (identifiers of candidate workstations are numbers). */
	@Override
	public long getLastCandidateWorkstationIdentifier(Locale locale) throws Exception {
		// Returns 0 when no workstation has a CANDIDATEIDENTIFIER.
		return num("select nvl(max(CANDIDATEIDENTIFIER), 0) from WORKSTATION");
	}

	@Override
	public void storeClientInfoWorkstation(long workstationID, String macAddress, long appVersion, int isAutoLabelPrinter)
			throws ServerArchipelException {
		update("update WORKSTATION set MACADDRESS = ?, APPVERSION = ?, AUTOLABELPRINTER = ? where WORKSTATION_ID = ?", macAddress, appVersion,
				isAutoLabelPrinter, workstationID);
	}

	@Override
	public boolean isContainerTracking(String workStationCode) throws ServerArchipelException {
		// Takes max over the workstations with the code, with nvl to 0, so an unknown code gives
		// false. A null code fails at toUpperCase before any query runs.
		return num("select nvl(max(CONTAINERTRACKING), 0) from WORKSTATION where upper(CODE) = ?", workStationCode.toUpperCase(Locale.ROOT)) == 1;
	}

	/** The workstations this one serves (for example the scanners a packing station prints for). */
	@Override
	public List<Workstation> getServicedWorkstations(long workstationID) throws ServerArchipelException {
		return select(" where W.SERVICEDBYWORKSTATION_ID = ? order by W.CODE", workstationID);
	}

	@Override
	public ReportServerCluster getSpecificReportServerCluster(String key) throws ServerArchipelException {
		// Only the id comes from the code lookup, and the ReportServerCluster delegate then loads
		// the rest. Null when no cluster has the code.
		Object id = one("select REPORTSERVERCLUSTER_ID from REPORTSERVERCLUSTER where CODE = ?", key);
		if (id == null) {
			return null;
		}
		ReportServerCluster rsc = new ReportServerCluster(((Number) id).longValue());
		getPersistenceDelegateByPO(ReportServerCluster.class).load(rsc);
		return rsc;
	}

	/** The printer and report server a packing assistant prints on, by the workstation of its device. */
	@Override
	public PAPrinterDTO getPrintingAndProcessingInfo(String wsCode, String ip, String webDb) throws ServerArchipelException {
		// The left outer join keeps a workstation that has no report server cluster; its report
		// server is then null.
		List<Object[]> r = rows("select W.CODE, W.PRINTERNAME, RSC.SERVERURL, W.CONTAINERTRACKING from WORKSTATION W "
				+ "left outer join REPORTSERVERCLUSTER RSC on RSC.REPORTSERVERCLUSTER_ID = W.REPORTSERVERCLUSTER_ID where upper(W.CODE) = ?",
				wsCode.toUpperCase(Locale.ROOT));
		PAPrinterDTO dto = new PAPrinterDTO();
		// The code is echoed back as given; printer, server and container tracking stay unset when
		// no workstation matches.
		dto.setWorkstationCode(wsCode);
		if (!r.isEmpty()) {
			dto.setPrinterName((String) r.get(0)[1]);
			dto.setReportServer((String) r.get(0)[2]);
			// A NULL CONTAINERTRACKING counts as false.
			dto.setContainerTracking(r.get(0)[3] != null && ((Number) r.get(0)[3]).intValue() == 1);
		}
		return dto;
	}

	@Override
	public boolean existsLabelPrinterForCurtains(long workstationId) throws ServerArchipelException {
		// Counts only printers linked to this workstation whose FORCURTAINS is 1, with NULL
		// counting as 0.
		return num("select count(*) from WORKSTATIONLABELPRINTER WLP join LABELPRINTER LP on LP.LABELPRINTER_ID = WLP.LABELPRINTER_ID "
				+ "where WLP.WORKSTATION_ID = ? and nvl(LP.FORCURTAINS, 0) = 1", workstationId) > 0;
	}

	/** Whether the sorting system's workstation exists and is active. */
	@Override
	public DTOInwatecValidationInfo getWorkstationInfoForInwatec(String workstationCode, DTOInwatecValidationInfo info) throws ServerArchipelException {
		// The lookup includes off-line and inactive workstations, so the message can tell an
		// inactive workstation from an unknown one; the message is null when valid.
		Workstation ws = (Workstation) getWorkstation(workstationCode, true, true);
		info.setWorkstationCode(workstationCode);
		info.setValid(ws != null && ws.isActive());
		info.setMessage(ws == null ? "Unknown workstation " + workstationCode : ws.isActive() ? null : "Inactive workstation " + workstationCode);
		return info;
	}

	@Override
	public boolean hasLabelPrinterInWorkstation(long workstationId) throws ServerArchipelException {
		return num("select count(*) from WORKSTATIONLABELPRINTER where WORKSTATION_ID = ?", workstationId) > 0;
	}

	@Override
	public String getLocalPrintServerDetailsForWS(long workstationId) throws ServerArchipelException {
		return (String) one("select LOCALPRINTSERVER from WORKSTATION where WORKSTATION_ID = ?", workstationId);
	}

	/** The printer and report server of the department's workstation for the task of the app. */
	@Override
	public MSLPrintingInfoResponseDTO getPrintingInfoForMSL(long departmentID, String task, String appName) throws ServerArchipelException {
		// The first active workstation of the department, by code, supplies the printer and report
		// server. The response stays empty when the department has none.
		List<Object[]> r = rows("select W.PRINTERNAME, RSC.SERVERURL from WORKSTATION W left outer join REPORTSERVERCLUSTER RSC "
				+ "on RSC.REPORTSERVERCLUSTER_ID = W.REPORTSERVERCLUSTER_ID where W.PLANTDEPARTMENT_ID = ? and W.ACTIVE = 1 order by W.CODE", departmentID);
		MSLPrintingInfoResponseDTO dto = new MSLPrintingInfoResponseDTO();
		if (!r.isEmpty()) {
			dto.setPrinterName((String) r.get(0)[0]);
			dto.setReportServer((String) r.get(0)[1]);
		}
		return dto;
	}
}
