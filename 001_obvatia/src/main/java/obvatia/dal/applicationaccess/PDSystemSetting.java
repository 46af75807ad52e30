/*
 * Reads and writes SYSTEMSETTING rows. A row with a plant holds that plant's value of a named
 * setting, and a row with a NULL PLANT_ID is the shared default. The inherited CRUD flow runs the
 * SQL strings set in the constructor through loadInfo, create and store. read is the one place
 * that turns a row into a SystemSetting. The lookups by name and by plant prepare their own
 * statements on the connection of the current Transaction and close them in finally.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>SystemSetting</code> (table SYSTEMSETTING). A row without
 * plant is the default for the plants that have no row of their own.
 */
@Repository
public class PDSystemSetting extends PersistenceDelegate<SystemSetting> implements IPDSystemSetting {

	/**
	 * The column order here fixes indexes 1 to 7 in read, so a change to one must be made in the
	 * other.
	 */
	private static final String COLUMNS = "select SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, MAXVALUE, SYSTEMUSER_ID, TIMESTAMP from SYSTEMSETTING";

	/** The plant's own row first, then the default row. */
	private static final String LOAD_BY_NAME = COLUMNS + " where NAME = ? and (PLANT_ID = ? or PLANT_ID is null) order by PLANT_ID nulls last";

	public PDSystemSetting() {
		// PLANT_ID may be bound as NULL to create a default row, and TIMESTAMP always comes from
		// the database clock, not from the object.
		CREATE = "insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE, MAXVALUE, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?, ?, systimestamp)";
		// Only VALUE and MAXVALUE change on update; the plant and NAME of a row stay as they were
		// created.
		STORE = "update SYSTEMSETTING set VALUE = ?, MAXVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where SYSTEMSETTING_ID = ?";
		REMOVE = "delete from SYSTEMSETTING where SYSTEMSETTING_ID = ?";
		LOAD = COLUMNS + " where SYSTEMSETTING_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SYSTEMSETTING where SYSTEMSETTING_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemSetting po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			// A missing id is reported as an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND, before any field of the object is touched.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, SystemSetting ss) throws SQLException {
		ss.setID(rs.getLong(1));
		// getLong gives 0 for a NULL column, so wasNull right after it is what tells a default row
		// from a plant row. For a default row the plant already on the object is left as it is.
		long plantId = rs.getLong(2);
		ss.setUsedAsDefault(rs.wasNull());
		if (!ss.isUsedAsDefault()) {
			ss.setPlant(new Plant(plantId));
		}
		ss.setName(rs.getString(3));
		ss.setValue(rs.getString(4));
		// A NULL MAXVALUE is read as Long.MAX_VALUE, and create and store write that value as a
		// plain number.
		long max = rs.getLong(5);
		ss.setMaxValue(rs.wasNull() ? Long.MAX_VALUE : max);
		ss.setSystemUserID(rs.getLong(6));
		ss.setTimestamp(rs.getTimestamp(7));
	}

	@Override
	public long create(PreparedStatement stmt, SystemSetting po, long sysUserID) throws Exception {
		long id = getTableNextID("SYSTEMSETTING");
		stmt.setLong(1, id);
		// No plant means a default row, which is stored with PLANT_ID NULL.
		if (po.getPlant() == null) {
			stmt.setNull(2, Types.NUMERIC);
		} else {
			stmt.setLong(2, po.getPlant().getID());
		}
		stmt.setString(3, po.getName());
		stmt.setString(4, po.getValue());
		stmt.setLong(5, po.getMaxValue());
		stmt.setLong(6, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SystemSetting po, long sysUserID) throws Exception {
		stmt.setString(1, po.getValue());
		stmt.setLong(2, po.getMaxValue());
		stmt.setLong(3, sysUserID);
		stmt.setLong(4, po.getID());
		stmt.executeUpdate();
	}

	/**
	 * Loads the setting of the plant by its name; the default row when the plant has none.
	 */
	@Override
	public void loadInfo(SystemSetting ss) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD_BY_NAME);
			stmt.setString(1, ss.getName());
			// With no plant, -1 is bound, so unless a row carries PLANT_ID -1 only the default row
			// matches. With plant 5, both plant 5's row and the default row match, and nulls last
			// puts plant 5's row first, which is the one read.
			stmt.setLong(2, ss.getPlant() == null ? -1 : ss.getPlant().getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// The plant that was asked for is kept and put back when the default row was read, so
			// the result still names that plant while isUsedAsDefault shows where its value came
			// from.
			Plant plant = ss.getPlant();
			read(rs, ss);
			if (ss.isUsedAsDefault()) {
				ss.setPlant(plant);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<SystemSetting> getSystemSettings(long plantId) throws ServerArchipelException {
		List<SystemSetting> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A negative plantId drops the where clause and lists the rows of every plant.
			// Otherwise the plant's rows and the defaults come back. Ordering by NAME, then
			// PLANT_ID nulls first, puts each name's default just before the plant's own row; for
			// plant 7 this gives (A, null), (A, 7), (B, null).
			stmt = Transaction.getConnection().prepareStatement(COLUMNS + (plantId < 0 ? "" : " where PLANT_ID = ? or PLANT_ID is null")
					+ " order by NAME, PLANT_ID nulls first");
			if (plantId >= 0) {
				stmt.setLong(1, plantId);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SystemSetting ss = new SystemSetting();
				read(rs, ss);
				result.add(ss);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** Every plant, with or without settings of its own: they all read the default rows. */
	@Override
	public List<Plant> getDistinctPlantList() throws ServerArchipelException {
		List<Plant> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// This reads PLANT rather than SYSTEMSETTING, so plants without a setting row of their
			// own are listed too, in ascending id order.
			stmt = Transaction.getConnection().prepareStatement("select PLANT_ID from PLANT order by PLANT_ID");
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new Plant(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
