package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.customer.GenericPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the delegates of the price tables the price update writes: a price read from its table
 * (the price lookups fill only id, price and start date) is created again as a copy of its row.
 */
public abstract class PDGenericPrice<T extends GenericPrice> extends MappedPD<T> {

	protected PDGenericPrice(Class<T> poClass) {
		super(poClass);
	}

	/**
	 * Inserts the price as a new row: for a price read from the table a copy of that row with a new
	 * id and the object's price and start date, otherwise the object's fields. The new id is set.
	 */
	@Override
	public long createInfo(T po) throws ServerArchipelException {
		// An id of 0 or below means the price was never read from its table. That price, and a
		// read price whose row no longer exists (copyPrice gives 0), are both inserted from the
		// object's fields.
		long id = po.getID() > 0 ? copyPrice(table, po.getID(), po.getPrice(), po.getStartDate(), getSysUserID()) : 0;
		if (id == 0) {
			return create(po);
		}
		po.setID(id);
		return id;
	}

	/**
	 * Inserts a copy of the price row of the table (id column TABLE_ID, new id from TABLE_SEQ) with
	 * the given price and start date; returns the new id, 0 when there is no such row.
	 */
	public static long copyPrice(String table, long id, double price, java.sql.Date startDate, long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select * from " + table + " where " + table + "_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return 0;
			}
			// The new id is drawn only after the source row is found, so a missing row uses no
			// sequence value.
			long newID = SqlRows.longValue("select " + table + "_SEQ.nextval from dual");
			ResultSetMetaData md = rs.getMetaData();
			List<String> cols = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// The name is upper-cased so the comparisons below match whatever case the driver
				// reports.
				String col = md.getColumnName(i).toUpperCase();
				cols.add(col);
				// The id, price, start date, user and timestamp are replaced. Every other column
				// the table has is carried over from the source row unchanged.
				values.add(col.equals(table + "_ID") ? newID : col.equals("PRICE") ? price : col.equals("STARTDATE") ? startDate
						: col.equals("SYSTEMUSER_ID") ? sysUserID : col.equals("TIMESTAMP") ? new Timestamp(System.currentTimeMillis()) : rs.getObject(i));
			}
			execute("insert into " + table + " (" + String.join(", ", cols) + ") values (" + getParams(cols.size()) + ")", values.toArray());
			return newID;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
