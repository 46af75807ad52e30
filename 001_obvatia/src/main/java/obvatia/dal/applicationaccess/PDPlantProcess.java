/*
 * Persists the scheduled plant processes (PLANTPROCESS joined to PROCESS for the description) and
 * runs the database work behind many of them. The constructor sets the statement texts the
 * PersistenceDelegate base uses with loadInfo, create and store, and read builds each object,
 * loading its plant through pdPlant. Run state (status, last run, next time, server) is written
 * separately by storePlantProcessInfo and the status-1 helpers. The process* methods each run one
 * statement, package procedure or interface file exchange for a plant process. The count, update
 * and call helpers hand failures to ExceptionHandlerServer, while execute and callProcedure let
 * the SQLException reach the caller.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.Process;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>PlantProcess</code> (table PLANTPROCESS, with the
 * description of its PROCESS).
 */
@Repository
public class PDPlantProcess extends PersistenceDelegate<PlantProcess> implements IPDPlantProcess {

	/**
	 * read uses this delegate to load the plant of each row that has one.
	 */
	private IPDPlant pdPlant;

	/**
	 * The positions 1 to 17 are the ones read takes, so the column order and read must change
	 * together.
	 */
	private static final String SELECT = "select PP.PLANTPROCESS_ID, PP.PLANT_ID, PP.PROCESS_ID, P.DESCRIPTION, PP.APPSERVERCLUSTER_ID, "
			+ "PP.SCHEDULEDDATETIME, PP.FREQUENCY, PP.STARTTIME, PP.LASTRUN, PP.STATUS, PP.ACTIVE, PP.PROCESSEDBYAPPSRV_ID, "
			+ "PP.PRESCRIPT_ID, PP.SCHEDULEDSCRIPT_ID, PP.POSTSCRIPT_ID, PP.SYSTEMUSER_ID, PP.TIMESTAMP "
			+ "from PLANTPROCESS PP join PROCESS P on P.PROCESS_ID = PP.PROCESS_ID";

	/**
	 * Writes only the run state, leaving the definition columns as they are. store writes the
	 * opposite set and never touches STATUS or LASTRUN.
	 */
	private static final String STORE_INFO = "update PLANTPROCESS set STATUS = ?, LASTRUN = ?, SCHEDULEDDATETIME = ?, PROCESSEDBYAPPSRV_ID = ?, "
			+ "SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where PLANTPROCESS_ID = ?";

	/** The status-quo processes an invoice job of the plant has to wait for. */
	private static final String EXIST_SQ_PROCESS = "select count(*) from PLANTPROCESS where PLANT_ID = ? and ACTIVE = 'Y' "
			+ "and PROCESS_ID in (1, 2, 3, 4, 5, 6, 7, 23, 24, 30, 36, 38, 39, 51, 71, 72, 88, 124) and (STATUS = 1 or SCHEDULEDDATETIME <= ?)";

	public PDPlantProcess() {
		// STATUS is set to the literal 0, so every new row starts at status 0 with no last run or
		// server. The twelve placeholders match the twelve values create binds.
		CREATE = "insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, SCHEDULEDDATETIME, FREQUENCY, "
				+ "STARTTIME, STATUS, ACTIVE, PRESCRIPT_ID, SCHEDULEDSCRIPT_ID, POSTSCRIPT_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?, ?, ?, systimestamp)";
		// Eleven assigned values and then the id, in the order store binds them.
		STORE = "update PLANTPROCESS set PLANT_ID = ?, PROCESS_ID = ?, APPSERVERCLUSTER_ID = ?, SCHEDULEDDATETIME = ?, FREQUENCY = ?, "
				+ "STARTTIME = ?, ACTIVE = ?, PRESCRIPT_ID = ?, SCHEDULEDSCRIPT_ID = ?, POSTSCRIPT_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = systimestamp where PLANTPROCESS_ID = ?";
		REMOVE = "delete from PLANTPROCESS where PLANTPROCESS_ID = ?";
		// The PP alias is needed because the SELECT joins PROCESS.
		LOAD = SELECT + " where PP.PLANTPROCESS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTPROCESS where PLANTPROCESS_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProcess po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing id becomes an SQLException with the NO_DATA_FOUND vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	/** Reads the row; the process's plant is loaded with it (code, name, language). */
	private void read(ResultSet rs, PlantProcess pp) throws SQLException, ServerArchipelException {
		pp.setID(rs.getLong(1));
		// getLong returns 0 for SQL NULL, so wasNull decides whether a reference is absent. The
		// same test is used for the cluster, the server and the scripts.
		long plantId = rs.getLong(2);
		pp.setPlant(rs.wasNull() ? null : new Plant(plantId));
		if (pp.getPlant() != null) {
			// This runs once for each row that has a plant, so getCollection makes this call for
			// every such row it reads.
			pdPlant.load(pp.getPlant());
		}
		Process process = new Process(rs.getLong(3));
		process.setDescription(rs.getString(4));
		pp.setProcess(process);
		long clusterId = rs.getLong(5);
		pp.setAppServerCluster(rs.wasNull() ? null : new AppServerCluster(clusterId));
		pp.setScheduledDateTime(rs.getTimestamp(6));
		pp.setFrequency(rs.getInt(7));
		pp.setStartTime(rs.getTime(8));
		pp.setLastRun(rs.getTimestamp(9));
		pp.setStatus(rs.getInt(10));
		// Any value other than "Y", including NULL, reads as inactive.
		pp.setActive("Y".equals(rs.getString(11)));
		long serverId = rs.getLong(12);
		pp.setProcessedByAppSrv(rs.wasNull() ? null : new ApplicationServer(serverId));
		pp.setPreScript(script(rs, 13));
		pp.setScheduledScript(script(rs, 14));
		pp.setPostScript(script(rs, 15));
		pp.setSystemUserID(rs.getLong(16));
		pp.setTimestamp(rs.getTimestamp(17));
	}

	private static DatabaseScript script(ResultSet rs, int column) throws SQLException {
		long id = rs.getLong(column);
		return rs.wasNull() ? null : new DatabaseScript(id);
	}

	/**
	 * A null reference is written as NUMERIC NULL. Any other value must be a PersistentObject,
	 * because the cast fails otherwise.
	 */
	private static void setId(PreparedStatement stmt, int index, Object po) throws SQLException {
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, ((obvatia.bl.PersistentObject) po).getID());
		}
	}

	@Override
	public long create(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
		// The id is taken before the insert and returned, so the caller learns the new row's id.
		long id = getTableNextID("PLANTPROCESS");
		int i = 1;
		stmt.setLong(i++, id);
		setId(stmt, i++, po.getPlant());
		// A process is required, since its id is read without a null check.
		stmt.setLong(i++, po.getProcess().getID());
		setId(stmt, i++, po.getAppServerCluster());
		stmt.setTimestamp(i++, po.getScheduledDateTime());
		stmt.setInt(i++, po.getFrequency());
		stmt.setTime(i++, po.getStartTime());
		stmt.setString(i++, po.isActive() ? "Y" : "N");
		setId(stmt, i++, po.getPreScript());
		setId(stmt, i++, po.getScheduledScript());
		setId(stmt, i++, po.getPostScript());
		stmt.setLong(i, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantProcess po, long sysUserID) throws Exception {
		int i = 1;
		setId(stmt, i++, po.getPlant());
		stmt.setLong(i++, po.getProcess().getID());
		setId(stmt, i++, po.getAppServerCluster());
		stmt.setTimestamp(i++, po.getScheduledDateTime());
		stmt.setInt(i++, po.getFrequency());
		stmt.setTime(i++, po.getStartTime());
		stmt.setString(i++, po.isActive() ? "Y" : "N");
		setId(stmt, i++, po.getPreScript());
		setId(stmt, i++, po.getScheduledScript());
		setId(stmt, i++, po.getPostScript());
		stmt.setLong(i++, sysUserID);
		// The id goes into the twelfth placeholder, the where clause, after the eleven values.
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	/**
	 * The names are qualified because SELECT joins PROCESS, which also has PROCESS_ID. For
	 * example, "plant_id" becomes "PP.PLANT_ID", and other names go to the base mapping.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property.toUpperCase()) {
		case "APPSERVERCLUSTER_ID":
			return "PP.APPSERVERCLUSTER_ID";
		case "ACTIVE":
			return "PP.ACTIVE";
		case "PLANT_ID":
			return "PP.PLANT_ID";
		case "PROCESS_ID":
			return "PP.PROCESS_ID";
		case "STATUS":
			return "PP.STATUS";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	@Override
	public ArrayList<PlantProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PlantProcess> result = new ArrayList<>();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null where returns every plant process, ordered by id.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by PP.PLANTPROCESS_ID");
			doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantProcess pp = new PlantProcess();
				read(rs, pp);
				result.add(pp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void storePlantProcessInfo(PlantProcess pp, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE_INFO);
			stmt.setInt(1, pp.getStatus());
			stmt.setTimestamp(2, pp.getLastRun());
			stmt.setTimestamp(3, pp.getScheduledDateTime());
			setId(stmt, 4, pp.getProcessedByAppSrv());
			stmt.setLong(5, sysUserID);
			stmt.setLong(6, pp.getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<PlantProcess> getPlantProcessesForCluster(long appServerClusterId) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The condition's property name is mapped by getDBColumnByProperty to
		// PP.APPSERVERCLUSTER_ID.
		sc.addCondition("APPSERVERCLUSTER_ID", SelectionCriteria.EQUAL, appServerClusterId, 9);
		return getCollection(sc);
	}

	@Override
	public int countProcessesInProgress(long applicationServerId) throws ServerArchipelException {
		// Counts the server's rows at status 1. The count is narrowed to int.
		return (int) count("select count(*) from PLANTPROCESS where STATUS = 1 and PROCESSEDBYAPPSRV_ID = ?", applicationServerId);
	}

	@Override
	public void setToFailedProcessesInProgress(long applicationServerId) throws ServerArchipelException {
		// Moves only this server's status-1 rows to status 3 and clears their server, so another
		// server's rows stay as they are.
		update("update PLANTPROCESS set STATUS = 3, PROCESSEDBYAPPSRV_ID = null where STATUS = 1 and PROCESSEDBYAPPSRV_ID = ?", applicationServerId);
	}

	@Override
	public void updateHeartBeat(List<Long> plantProcessIds, long applicationServerId) throws ServerArchipelException {
		// Runs one update for each id, so an empty list changes nothing. Each row is also marked
		// as processed by the given server.
		for (Long id : plantProcessIds) {
			update("update PLANTPROCESS set HEARTBEAT = systimestamp, PROCESSEDBYAPPSRV_ID = ? where PLANTPROCESS_ID = ?", applicationServerId, id);
		}
	}

	/**
	 * Whether process 12, which puts the items assigned to delivery notes into circulation later
	 * (the only caller, the delivery note generator, delays that on it), is active for the plant of
	 * the session.
	 */
	@Override
	public boolean isProcessActivatedForCurrPlant() throws ServerArchipelException {
		// The plant comes from the current session, and any matching active row makes the result
		// true.
		return count("select count(*) from PLANTPROCESS where PROCESS_ID = 12 and PLANT_ID = ? and ACTIVE = 'Y'",
				AppServer.getCurrentSession().getCurrentPlantID()) > 0;
	}

	/** Whether another active row of the process is running (in progress) for the plant, besides the one that asks. */
	@Override
	public boolean isProcessActiveAndStartedForCurrentPlant(int processId) throws ServerArchipelException {
		// A count of 1 is the asking row alone and gives false. A count of 2 or more gives true.
		return count("select count(*) from PLANTPROCESS where PROCESS_ID = ? and PLANT_ID = ? and ACTIVE = 'Y' and STATUS = 1", processId,
				AppServer.getCurrentSession().getCurrentPlantID()) > 1;
	}

	@Override
	public boolean isProcessDefinedPerPlant(long processId, long plantId) throws ServerArchipelException {
		// Counts rows whatever their ACTIVE flag or status.
		return count("select count(*) from PLANTPROCESS where PROCESS_ID = ? and PLANT_ID = ?", processId, plantId) > 0;
	}

	@Override
	public boolean checkExistSQProcessForInvoiceJob(InvoiceJob invoiceJob, boolean useOldSQ) throws ServerArchipelException {
		long plantId = invoiceJob.getBusinessUnit().getPlant().getID();
		// Binding the current time means any row whose scheduled time has passed counts, along
		// with the rows at status 1.
		return count(EXIST_SQ_PROCESS, plantId, new Timestamp(System.currentTimeMillis())) > 0;
	}

	@Override
	public void processExportInvoicesToGP(PlantProcess pp) throws ServerArchipelException {
		InterfaceFiles.exportInvoices(pp.getPlant(), "GPEXPORTFOLDER", "GPINVOICES");
	}

	@Override
	public void processImportCustomersOnHoldFromGP(PlantProcess pp) throws ServerArchipelException {
		// Only the plant process id is passed to the procedure.
		call("PROCESS_IMPORTCUSTOMERSONHOLDFROMGP", pp.getID());
	}

	@Override
	public void processImportSalesItemCostFromGP(PlantProcess pp) throws ServerArchipelException {
		call("PROCESS_IMPORTSALESITEMCOSTFROMGP", pp.getID());
	}

	/**
	 * Both statements take the legacy code first and the product code second, so one line's values
	 * fit either statement.
	 */
	@Override
	public void processImportDirectSalesItemFromGP(PlantProcess pp) throws ServerArchipelException {
		// direct sales items of GP (GP item number, product code per line), updated or added by code
		InterfaceFiles.upsertAll(InterfaceFiles.importLines(pp.getPlant(), "GPIMPORTFOLDER", "GPSALESITEMS"),
				"update PRODUCT set LEGACYPRODUCTCODE = ?, TIMESTAMP = systimestamp where CODE = ?",
				"insert into PRODUCT (PRODUCT_ID, LEGACYPRODUCTCODE, CODE, TIMESTAMP) values (PRODUCT_SEQ.nextval, ?, ?, systimestamp)");
	}

	@Override
	public void processExportDispatchedSalesItemToGP(PlantProcess pp) throws ServerArchipelException {
		// the garments sold (dispatched) by the plant's business units since yesterday
		InterfaceFiles.export(pp.getPlant(), "GPEXPORTFOLDER", "GPDISPATCHED", "select GSH.GARMENTSALESHISTORY_ID, GSH.SALESDATE, C.CUSTOMERNUMBER, P.CODE,"
				+ " GSH.QUANTITY, GSH.SALESPRICE, GSH.AMOUNT from GARMENTSALESHISTORY GSH join PRODUCT P on P.PRODUCT_ID = GSH.PRODUCT_ID"
				+ " left join CUSTOMER C on C.CUSTOMER_ID = GSH.CUSTOMER_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = GSH.PROCESSBUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ? and GSH.SALESDATE >= trunc(sysdate) - 1 order by GSH.GARMENTSALESHISTORY_ID", pp.getPlant().getID());
	}

	/**
	 * The plant process id binds first and the plant id second, matching the placeholders. Each
	 * run adds a new snapshot and keeps the earlier ones.
	 */
	@Override
	public void processFillProdProcBufferSnapshot(PlantProcess pp) throws ServerArchipelException {
		// the items waiting in the plant (not at a customer) per status and product, at this moment
		update("insert into PRODPROCBUFFERSNAPSHOT (PLANT_ID, PLANTPROCESS_ID, SNAPSHOTTIME, STATUS_ID, PRODUCT_ID, QUANTITY) select BU.PLANT_ID, ?,"
				+ " systimestamp, UI.STATUS_ID, UI.PRODUCT_ID, count(*) from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ? and UI.CUSTOMER_ID is null group by BU.PLANT_ID, UI.STATUS_ID, UI.PRODUCT_ID", pp.getID(), pp.getPlant().getID());
	}

	@Override
	public void processGenerateDeliveryLot(PlantProcess pp) throws ServerArchipelException {
		// The procedure takes the plant id first and the plant process id second.
		call("PROCESS_GENERATEDELIVERYLOT", pp.getPlant().getID(), pp.getID());
	}

	@Override
	public void processAutoCompleteCleanroomCharges(PlantProcess pp) throws ServerArchipelException {
		call("PROCESS_AUTOCOMPLETECLEANROOMCHARGES", pp.getPlant().getID(), pp.getID());
	}

	@Override
	public void processChargeToProductWeekly(PlantProcess pp) throws ServerArchipelException {
		call("PROCESS_CHARGETOPRODUCTWEEKLY", pp.getPlant().getID(), pp.getID());
	}

	@Override
	public void processChargeToProductDaily(PlantProcess pp) throws ServerArchipelException {
		call("PROCESS_CHARGETOPRODUCTDAILY", pp.getPlant().getID(), pp.getID());
	}

	@Override
	public void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException {
		// the share of each size in the items of each product of the plant's business units
		execute("delete from SIZERATIO where PLANT_ID = ?", plantId);
		// RATIO is the size's count divided by the product's total count. For example, 30 items of
		// one size out of 100 items of the product give 0.3.
		execute("insert into SIZERATIO (PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITY, RATIO, PLANTPROCESS_ID, TIMESTAMP)"
				+ " select BU.PLANT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, count(*), count(*) / sum(count(*)) over (partition by UI.PRODUCT_ID), ?, systimestamp"
				+ " from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID where BU.PLANT_ID = ?"
				+ " group by BU.PLANT_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID", plantProcessId, plantId);
	}

	@Override
	public void processUpdateDeliveryDate(long plantProcessId) throws SQLException {
		// packing notes of a route control are delivered on its driving date
		execute("update PACKINGNOTE PN set DELIVERYDATE = (select RC.DRIVINGDATE from ROUTECONTROL RC where RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID),"
				+ " TIMESTAMP = systimestamp where PN.ROUTECONTROL_ID is not null and exists (select 1 from ROUTECONTROL RC where RC.ROUTECONTROL_ID"
				+ " = PN.ROUTECONTROL_ID and RC.DRIVINGDATE is not null and (PN.DELIVERYDATE is null or PN.DELIVERYDATE <> RC.DRIVINGDATE))");
	}

	@Override
	public void processScrutiny(long plantId, long plantProcessId) throws SQLException {
		// a route control of the plant driven before today is scrutinized once all its stops are
		execute("update ROUTECONTROL RC set SCRUTINYSTATUS = 1, TIMESTAMP = systimestamp where RC.PLANT_ID = ? and RC.DRIVINGDATE < trunc(sysdate)"
				+ " and NVL(RC.SCRUTINYSTATUS, 0) = 0 and not exists (select 1 from STOP S where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID"
				+ " and NVL(S.SCRUTINYSTATUS, 0) = 0)", plantId);
	}

	@Override
	public void processAddORDVToExistingPN(long plantId) throws SQLException {
		// Unlike call, a failure here reaches the caller as an SQLException.
		callProcedure("PROCESS_ADDORDVTOEXISTINGPN", plantId);
	}

	@Override
	public void processDetermineSlowFastMovers(long plantProcessId) throws SQLException {
		// a product is a fast mover when the garments sold of it in the last 90 days reach the average of the products sold
		execute("delete from PRODUCTMOVER");
		// The average covers all products sold in the window. For example, totals of 10, 20 and 60
		// average 30, so only the product with 60 gets 'F'.
		execute("insert into PRODUCTMOVER (PRODUCT_ID, QUANTITY, MOVERTYPE, PLANTPROCESS_ID, TIMESTAMP) select PRODUCT_ID, Q,"
				+ " case when Q >= avg(Q) over () then 'F' else 'S' end, ?, systimestamp from (select PRODUCT_ID, sum(QUANTITY) as Q"
				+ " from GARMENTSALESHISTORY where SALESDATE >= trunc(sysdate) - 90 group by PRODUCT_ID)", plantProcessId);
	}

	@Override
	public void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID, long plantProcessId) throws SQLException {
		callProcedure("PROCESS_FILLWEIGHTBASEDDELIVERYHIST", plantId, systemUserID, plantProcessId);
	}

	@Override
	public void processImportPERLStockCounts(long plantId) throws ServerArchipelException {
		// the counts of the PERL terminals: stock room location ID, reservation ID and quantity counted per line
		for (String[] f : InterfaceFiles.importLines(new Plant(plantId), "PERLSTOCKCOUNTFOLDER", "PERL")) {
			// The third field is bound twice, once as the count and once cast to an integer for
			// the difference. For example, a count of 12 with 5 non-unique gives 7, and with NULL
			// gives 12. Each line needs at least three fields.
			InterfaceFiles.update("update STOCKQUANTITY set QTYCOUNTED = ?, STOCKDIFFERENCE = cast(? as integer) - NVL(QTYNONUNIQUE, 0), DATECOUNTED = systimestamp,"
					+ " TIMESTAMP = systimestamp where STOCKROOMLOCATION_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?", f[2], f[2], f[0], f[1]);
		}
	}

	@Override
	public void processDeliveryEfficiencyCheck(long plantId) throws ServerArchipelException {
		// The procedure takes only the plant id.
		call("PROCESS_DELIVERYEFFICIENCYCHECK", plantId);
	}

	/** Runs a procedure of the database's plant process package. */
	private static void call(String procedure, Object... params) throws ServerArchipelException {
		CallableStatement stmt = null;
		try {
			// Builds "{call PACK_PLANTPROCESS.<procedure>(...)}" with placeholders for the
			// parameters. A failure goes to ExceptionHandlerServer instead of being thrown as an
			// SQLException.
			stmt = Transaction.getConnection().prepareCall("{call PACK_PLANTPROCESS." + procedure + "(" + getParams(params.length) + ")}");
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Runs a statement on the connection of the current transaction; a failure reaches the caller. */
	private static void execute(String sql, Object... params) throws SQLException {
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// setObject leaves the SQL type to the driver, unlike bindValue, which call and
				// update use.
				stmt.setObject(i + 1, params[i]);
			}
			stmt.executeUpdate();
		}
	}

	/** Runs a procedure of the database's plant process package; a failure reaches the caller. */
	private static void callProcedure(String procedure, Object... params) throws SQLException {
		// try-with-resources closes the statement whether or not the call succeeds.
		try (CallableStatement stmt = Transaction.getConnection().prepareCall("{call PACK_PLANTPROCESS." + procedure + "(" + getParams(params.length) + ")}")) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			stmt.execute();
		}
	}

	/**
	 * Binds like call and count, and passes a failure to ExceptionHandlerServer.
	 */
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

	private static long count(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				bindValue(stmt, i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			// A query with no row gives 0.
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If handle returns instead of throwing, the count is 0, so the is and check methods
			// then report false.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
