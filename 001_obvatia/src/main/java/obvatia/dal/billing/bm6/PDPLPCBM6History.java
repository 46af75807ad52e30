/*
 * Keeps the change history of a customer product's BM6 values in PLPCBM6HISTORY, one row per
 * change keyed by a sequence ID. It lists history rows that match selection criteria, latest
 * change first. bind writes the six data columns plus SYSTEMUSER_ID and TIMESTAMP from one shared
 * current time. create reuses bind after the sequence ID at position 1, and store reuses it before
 * the ID at the end. read maps the SELECT column order for both loadInfo and getCollection.
 */
package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.PLPCBM6History;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The history of the BM6 values of a customer's product (table PLPCBM6HISTORY): one row per change.
 */
@Repository
public class PDPLPCBM6History extends PersistenceDelegate<PLPCBM6History> implements IPDPLPCBM6History {

	/**
	 * The six data columns, in the order that bind writes them and read reads them after the ID.
	 */
	private static final String COLUMNS = "PRODUCTLISTPERCUSTOMER_ID, CHANGEDATE, WEEKLYUSAGE, CIRCINVENTORY, STANDARDDELIVERYQTY, REMARK";
	private static final String SELECT = "select PLPCBM6HISTORY_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP from PLPCBM6HISTORY";

	public PDPLPCBM6History() {
		// Nine placeholders: the ID, six data columns, SYSTEMUSER_ID and TIMESTAMP.
		CREATE = "insert into PLPCBM6HISTORY (PLPCBM6HISTORY_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update PLPCBM6HISTORY set PRODUCTLISTPERCUSTOMER_ID = ?, CHANGEDATE = ?, WEEKLYUSAGE = ?, CIRCINVENTORY = ?,"
				+ " STANDARDDELIVERYQTY = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLPCBM6HISTORY_ID = ?";
		LOAD = SELECT + " where PLPCBM6HISTORY_ID = ?";
		REMOVE = "delete from PLPCBM6HISTORY where PLPCBM6HISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLPCBM6HISTORY where PLPCBM6HISTORY_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only the customer product ID maps to a column. The column name matches without regard to
		// case and the property name must match exactly. Anything else raises
		// IllegalArgumentException.
		if ("PRODUCTLISTPERCUSTOMER_ID".equalsIgnoreCase(property) || "productListPerCustomerID".equals(property)) {
			return "PRODUCTLISTPERCUSTOMER_ID";
		}
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PLPCBM6History po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, PLPCBM6History po) throws SQLException {
		int i = 1;
		po.setID(rs.getLong(i++));
		po.setProductListPerCustomerID(rs.getLong(i++));
		// CHANGEDATE is read as a timestamp, so its time of day is kept.
		po.setChangeDate(rs.getTimestamp(i++));
		po.setWeeklyUsage(PDBM6Level.getDouble(rs, i++));
		// getInt gives 0 for a NULL CIRCINVENTORY or STANDARDDELIVERYQTY, while a NULL weekly
		// usage stays null.
		po.setCircInventory(rs.getInt(i++));
		po.setStandardDeliveryQty(rs.getInt(i++));
		po.setRemark(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i));
	}

	@Override
	public long create(PreparedStatement stmt, PLPCBM6History po, long sysUserID) throws Exception {
		// Every create takes a new ID from SEQ_PLPCBM6HISTORY, so creating the same object twice
		// adds two rows.
		long id = getSequenceNextVal("SEQ_PLPCBM6HISTORY");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PLPCBM6History po, long sysUserID) throws Exception {
		// bind starting at 1 fills positions 1 to 8 and returns 9, the ID's position in STORE.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, PLPCBM6History po, long sysUserID) throws SQLException {
		// A single now value serves both a missing change date and TIMESTAMP, so in such rows the
		// two match exactly.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(i++, po.getProductListPerCustomerID());
		// A null change date defaults to the current time.
		stmt.setTimestamp(i++, po.getChangeDate() != null ? po.getChangeDate() : now);
		PDBM6Level.setDouble(stmt, i++, po.getWeeklyUsage());
		stmt.setInt(i++, po.getCircInventory());
		stmt.setInt(i++, po.getStandardDeliveryQty());
		stmt.setString(i++, po.getRemark());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, now);
		return i;
	}

	/** The history rows matching the criteria, the latest change first. */
	@Override
	public ArrayList<PLPCBM6History> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<PLPCBM6History> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = getSQLWhere(sc);
			// Without a where clause from the criteria every row is returned. Ordering by
			// CHANGEDATE descending puts the latest change first.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CHANGEDATE desc");
			// Variables are bound only when a where clause was built, which keeps the placeholders
			// and the bound values in step.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PLPCBM6History po = new PLPCBM6History();
				read(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			// If handle returns after an error, the rows read before it are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
