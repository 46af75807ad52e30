/*
 * Persists the weekly usage of each customer product in PLPCBM6 and lists every such row for a
 * customer. The key is the PRODUCTLISTPERCUSTOMER_ID that the object supplies, not a sequence
 * value, so create inserts the object's own ID and returns it. read maps the four columns that
 * LOAD and FOR_CUSTOMER share. The nullable weekly usage goes through getDouble and setDouble from
 * PDBM6Level, so SQL NULL stays null.
 */
package obvatia.dal.billing.bm6;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.PLPCBM6;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The BM6 values of a customer's product (table PLPCBM6, keyed by the product-list-per-customer ID).
 */
@Repository
public class PDPLPCBM6 extends PersistenceDelegate<PLPCBM6> implements IPDPLPCBM6 {

	/**
	 * The join to PRODUCTLISTPERCUSTOMER only filters by customer. The columns and their order
	 * match LOAD, so read serves both queries.
	 */
	private static final String FOR_CUSTOMER = "select PB.PRODUCTLISTPERCUSTOMER_ID, PB.WEEKLYUSAGE, PB.SYSTEMUSER_ID, PB.TIMESTAMP"
			+ "  from PLPCBM6 PB, PRODUCTLISTPERCUSTOMER PLPC"
			+ " where PB.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ?";

	public PDPLPCBM6() {
		CREATE = "insert into PLPCBM6 (PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		// Unlike CREATE, the ID comes last here, so store binds it at position 4.
		STORE = "update PLPCBM6 set WEEKLYUSAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?";
		LOAD = "select PRODUCTLISTPERCUSTOMER_ID, WEEKLYUSAGE, SYSTEMUSER_ID, TIMESTAMP from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLPCBM6 where PRODUCTLISTPERCUSTOMER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PLPCBM6 po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row raises an SQLException carrying the NO_DATA_FOUND code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	private static void read(ResultSet rs, PLPCBM6 po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setWeeklyUsage(PDBM6Level.getDouble(rs, 2));
		// A NULL SYSTEMUSER_ID reads as 0.
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	public long create(PreparedStatement stmt, PLPCBM6 po, long sysUserID) throws Exception {
		// The ID must already be set on the object: it is inserted as given and returned
		// unchanged.
		stmt.setLong(1, po.getID());
		PDBM6Level.setDouble(stmt, 2, po.getWeeklyUsage());
		stmt.setLong(3, sysUserID);
		// The stored timestamp is always the current time.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PLPCBM6 po, long sysUserID) throws Exception {
		PDBM6Level.setDouble(stmt, 1, po.getWeeklyUsage());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, po.getID());
		// The update count is not checked, so storing an ID that has no row changes nothing and
		// raises no error.
		stmt.executeUpdate();
	}

	@Override
	public List<PLPCBM6> getAllPLPCBM6ForCustomer(long customerID) throws ServerArchipelException {
		List<PLPCBM6> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(FOR_CUSTOMER);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PLPCBM6 po = new PLPCBM6();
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
