package obvatia.dal.scan;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Scheduled unique item runs of a plant: delayed items put in circulation, replacement flags on
 * items that reached their maximum washes, return flags on items of ended seasonal lines.
 */
@Service
public class UniqueItemProcessor extends GenericService {

	private IPDUniqueItem pdUniqueItem;

	/** Transaction type of the status change of an assigned item put in circulation. */
	private static final long TRANSACTION_TYPE_IN_CIRCULATION = 24L;
	/**
	 * Automatic flag types, looked up per plant by flagID; type 7 is the flag the seasonal run
	 * sets.
	 */
	private static final int AUTO_FLAG_MAX_WASHES = 1;
	private static final int AUTO_FLAG_REPLACEMENT = 4;
	private static final int AUTO_FLAG_DECREASE = 7;

	/**
	 * Every query ends with this, so the plant id is always its last parameter.
	 */
	private static final String PLANT_ITEMS = " and UI.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)";
	/** Assigned items (status 30) held for later circulation (start rent from 4) whose planned delivery has come. */
	private static final String DELAYED_ITEMS = "select UI.UNIQUEITEM_ID, UI.PLANNEDDELIVERYDATE from UNIQUEITEM UI, STATUS S "
			+ "where S.STATUS_ID = UI.STATUS_ID and S.CODE = '30' and UI.STARTRENTFROM = 4 and UI.PLANNEDDELIVERYDATE <= ?" + PLANT_ITEMS;
	/** Items of the plant with flag ? and without flag ?. */
	private static final String ITEMS_WITH_FLAG_NOT_OTHER = "select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMFLAG F1 "
			+ "where F1.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F1.FLAG_ID = ? and not exists (select 1 from UNIQUEITEMFLAG F2 "
			+ "where F2.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F2.FLAG_ID = ?)" + PLANT_ITEMS;
	/** Items on seasonal wearer inventory lines that went inactive, without the return flag. */
	private static final String ENDED_SEASON_ITEMS = "select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEARERINVENTORY WI "
			+ "where UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and WI.WEARERINVENTORY_ID = UINP.WEARERINVENTORY_ID and WI.SEASON_ID is not null "
			+ "and WI.DATEINACTIVE <= ? and not exists (select 1 from UNIQUEITEMFLAG F2 where F2.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F2.FLAG_ID = ?)"
			+ PLANT_ITEMS;
	/**
	 * Flags made here start today with FLAGTYPE 1 and the session's user.
	 */
	private static final String INSERT_FLAG = "insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, STARTDATE, FLAGTYPE, SYSTEMUSER_ID, TIMESTAMP) "
			+ "values (UNIQUEITEMFLAG_SEQ.nextval, ?, ?, ?, 1, ?, CURRENT_TIMESTAMP)";

	public void putAutoReplacementFlag(PlantProcess plantProcess) throws ServerArchipelException {
		// Items that reached their maximum washes (they carry that flag) get the replacement flag.
		long plantID = plantProcess.getPlant().getID();
		// Either flag missing for the plant stops the run before any item is flagged.
		long maxWashesFlag = flagID(AUTO_FLAG_MAX_WASHES, plantID);
		long replacementFlag = flagID(AUTO_FLAG_REPLACEMENT, plantID);
		// Items that already carry the replacement flag are skipped, so a rerun adds no
		// duplicates.
		for (Object[] row : query(ITEMS_WITH_FLAG_NOT_OTHER, maxWashesFlag, replacementFlag, plantID)) {
			insertFlag((Long) row[0], replacementFlag);
		}
	}

	public void putItemsInCirculation(PlantProcess plantProcess) throws ServerArchipelException {
		// Assigned items held back until delivery go in circulation once their planned delivery
		// date has come, dated at that delivery.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(plantProcess);
		// Status code 20 of UI is the in-circulation status.
		Status inCirculation = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
		// Today's date: items whose planned delivery is today or earlier.
		for (Object[] row : query(DELAYED_ITEMS, new Date(System.currentTimeMillis()), plantProcess.getPlant().getID())) {
			UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(-1L, pdUniqueItem.getPrimaryOrSecondaryID((Long) row[0], true), true, true);
			Date deliveryDate = (Date) row[1];
			// The status change is dated at the planned delivery, not at this run.
			ui.setPrevStatus(ui.getStatus());
			ui.setStatus(inCirculation);
			ui.setStatusChangeDate(new Timestamp(deliveryDate.getTime()));
			// Start rent from 0 takes the item out of DELAYED_ITEMS, so it is put in circulation
			// once.
			ui.setStartRentFrom(0);
			// The item is stored before its circulation transaction is made.
			pdUniqueItem.storeInfo(ui);
			scanProcedures.putAssignedInCirculation(ui, deliveryDate, new Timestamp(System.currentTimeMillis()), TRANSACTION_TYPE_IN_CIRCULATION, deliveryDate, false);
		}
	}

	public void putSeasonalFlag(PlantProcess plantProcess) throws ServerArchipelException {
		// Items of seasonal lines whose season ended (the line is inactive) are flagged for return.
		long plantID = plantProcess.getPlant().getID();
		long decreaseFlag = flagID(AUTO_FLAG_DECREASE, plantID);
		// A line counts as ended from its inactive date on, today included; items already flagged
		// are skipped.
		for (Object[] row : query(ENDED_SEASON_ITEMS, new Date(System.currentTimeMillis()), decreaseFlag, plantID)) {
			insertFlag((Long) row[0], decreaseFlag);
		}
	}

	private long flagID(int automaticFlagType, long plantID) throws ServerArchipelException {
		Flag flag = AppServer.getInstance().getAutoFlag(automaticFlagType, plantID);
		if (flag == null) {
			throw new ServerArchipelException("Automatic flag " + automaticFlagType + " is not defined");
		}
		return flag.getID();
	}

	private void insertFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(INSERT_FLAG);
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, flagID);
			stmt.setDate(3, new Date(System.currentTimeMillis()));
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Rows of the query: the id (Long) and, when selected, a date. */
	private List<Object[]> query(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Object[]> rows = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				// Only the first column (as long) and the second (as date) are read; more columns
				// are ignored.
				rows.add(columns > 1 ? new Object[] { rs.getLong(1), rs.getDate(2) } : new Object[] { rs.getLong(1) });
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rows;
	}
}
