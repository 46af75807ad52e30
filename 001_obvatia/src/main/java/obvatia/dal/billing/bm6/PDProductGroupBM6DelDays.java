/*
 * Reads and writes the delivery-day factors of product groups in PRODUCTGROUPBM6DELDAYS, keyed by
 * a sequence-generated id but found by product group and deliveries per week. The constructor
 * fills the inherited CREATE, STORE, LOAD, REMOVE and LOCK_AND_GET_UPD_INFO statements, and
 * create, store and loadInfo fill parameters in the layout of CREATE, STORE and LOAD through the
 * shared bind and read helpers. createOrStorePGBM6DelDays looks up the existing row first and then
 * updates it or inserts a new one, and loadAll returns a group's rows.
 */
package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.bm6.ProductGroupBM6DelDays;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * BM6 delivery-day factors of a product group (table PRODUCTGROUPBM6DELDAYS): one row per number
 * of deliveries per week.
 */
@Repository
public class PDProductGroupBM6DelDays extends PersistenceDelegate<ProductGroupBM6DelDays> implements IPDProductGroupBM6DelDays {

	/**
	 * bind and read walk these columns in exactly this order, so a column added here must be added
	 * to both helpers and to STORE.
	 */
	private static final String COLUMNS = "PRODUCTGROUP_ID, DELIVERIESPERWEEK, CIRCINVENTORYMULTIPLIER, CHANGEDCIRCINVMULTIPLIER,"
			+ " LOADPERCENTPERDAY, CHANGEDLOADPERCPERDAY";
	/**
	 * Ordering by DELIVERIESPERWEEK makes loadAll return a group's rows in ascending count.
	 */
	private static final String LOAD_ALL = "select PRODUCTGROUPBM6DELDAYS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP"
			+ " from PRODUCTGROUPBM6DELDAYS where PRODUCTGROUP_ID = ? order by DELIVERIESPERWEEK";
	/**
	 * Only the id is selected, because createOrStorePGBM6DelDays just needs to know which row to
	 * update.
	 */
	private static final String FIND = "select PRODUCTGROUPBM6DELDAYS_ID from PRODUCTGROUPBM6DELDAYS"
			+ " where PRODUCTGROUP_ID = ? and DELIVERIESPERWEEK = ?";

	public PDProductGroupBM6DelDays() {
		// Nine placeholders: the id, the six COLUMNS, the user id and the timestamp.
		CREATE = "insert into PRODUCTGROUPBM6DELDAYS (PRODUCTGROUPBM6DELDAYS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values ("
				+ getParams(9) + ")";
		// Parameters 1 to 8 follow bind's order, and the key at 9 is set by store from bind's
		// returned index.
		STORE = "update PRODUCTGROUPBM6DELDAYS set PRODUCTGROUP_ID = ?, DELIVERIESPERWEEK = ?, CIRCINVENTORYMULTIPLIER = ?,"
				+ " CHANGEDCIRCINVMULTIPLIER = ?, LOADPERCENTPERDAY = ?, CHANGEDLOADPERCPERDAY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PRODUCTGROUPBM6DELDAYS_ID = ?";
		LOAD = "select PRODUCTGROUPBM6DELDAYS_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUPBM6DELDAYS"
				+ " where PRODUCTGROUPBM6DELDAYS_ID = ?";
		REMOVE = "delete from PRODUCTGROUPBM6DELDAYS where PRODUCTGROUPBM6DELDAYS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTGROUPBM6DELDAYS where PRODUCTGROUPBM6DELDAYS_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductGroupBM6DelDays po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// When no row has the id, an SQLException carrying NO_DATA_FOUND as its vendor
				// code is raised instead of leaving the object unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, ProductGroupBM6DelDays po) throws SQLException {
		// Expects the column layout of LOAD and LOAD_ALL: id, the COLUMNS, user id, timestamp.
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setProductGroup(new ProductGroup(rs.getLong(i++)));
		po.setDeliveriesPerWeek(rs.getInt(i++));
		po.setCircInventoryMultiplier(PDBM6Level.getDouble(rs, i++));
		// Any value other than "Y", null included, reads as false.
		po.setChangedCircInvMultiplier("Y".equals(rs.getString(i++)));
		po.setLoadPercentPerDay(PDBM6Level.getDouble(rs, i++));
		po.setChangedLoadPercPerDay("Y".equals(rs.getString(i++)));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i));
	}

	@Override
	public long create(PreparedStatement stmt, ProductGroupBM6DelDays po, long sysUserID) throws Exception {
		// The id is taken from the sequence before the insert and returned, not set on the object.
		long id = getSequenceNextVal("SEQ_PRODUCTGROUPBM6DELDAYS");
		stmt.setLong(1, id);
		// Binding starts at 2 because parameter 1 holds the id.
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ProductGroupBM6DelDays po, long sysUserID) throws Exception {
		// bind starts at 1 and returns 9, the position of the where-clause id.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, ProductGroupBM6DelDays po, long sysUserID) throws SQLException {
		stmt.setLong(i++, po.getProductGroup().getID());
		stmt.setInt(i++, po.getDeliveriesPerWeek());
		PDBM6Level.setDouble(stmt, i++, po.getCircInventoryMultiplier());
		stmt.setString(i++, po.isChangedCircInvMultiplier() ? "Y" : "N");
		PDBM6Level.setDouble(stmt, i++, po.getLoadPercentPerDay());
		stmt.setString(i++, po.isChangedLoadPercPerDay() ? "Y" : "N");
		stmt.setLong(i++, sysUserID);
		// User id and timestamp come from the caller and the clock, not from the object.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		// Returns the next free index, for example 1 + 8 = 9 for store.
		return i;
	}

	/** Stores the entry of the product group and number of deliveries, creating it when there is none yet. */
	@Override
	public void createOrStorePGBM6DelDays(ProductGroupBM6DelDays po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(FIND);
			stmt.setLong(1, po.getProductGroup().getID());
			stmt.setInt(2, po.getDeliveriesPerWeek());
			rs = stmt.executeQuery();
			// A match copies the row's id onto the object so STORE updates that row.
			if (rs.next()) {
				po.setID(rs.getLong(1));
				// rs and stmt are nulled so the finally block closes only what is still open.
				DbUtils.close(rs, stmt);
				rs = null;
				stmt = null;
				stmt = Transaction.getConnection().prepareStatement(STORE);
				store(stmt, po, getSysUserID());
			} else {
				DbUtils.close(rs, stmt);
				rs = null;
				stmt = null;
				// The inherited one-argument create supplies the new id, which is set on the
				// object.
				po.setID(create(po));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<ProductGroupBM6DelDays> loadAll(long productGroupID) throws ServerArchipelException {
		List<ProductGroupBM6DelDays> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD_ALL);
			stmt.setLong(1, productGroupID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductGroupBM6DelDays po = new ProductGroupBM6DelDays();
				read(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// A group without rows gives an empty list.
		return result;
	}
}
