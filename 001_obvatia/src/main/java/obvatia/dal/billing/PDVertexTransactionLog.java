/*
 * Maps VERTEXTRANSACTIONLOG rows to VertexTransactionLog objects: batch, invoice, credited
 * invoice, route and update info. create and store share bind, so both statements keep one column
 * order. Only the credited invoice is written and read as a real NULL; every other value is bound
 * as a number.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.VertexTransactionLog;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;

/**
 * The Vertex transaction log rows (table VERTEXTRANSACTIONLOG): batch, invoice, credited invoice and route.
 */
@Repository
public class PDVertexTransactionLog extends PersistenceDelegate<VertexTransactionLog> implements IPDVertexTransactionLog {

	public PDVertexTransactionLog() {
		// Seven placeholders: the id, the five data columns from bind's first five values, then
		// the user and timestamp.
		CREATE = "insert into VERTEXTRANSACTIONLOG (VERTEXTRANSACTIONLOG_ID, BATCHID, INVOICEHEADER_ID, ORIGINALINVOICEHEADER_ID, ROUTE_ID,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update VERTEXTRANSACTIONLOG set BATCHID = ?, INVOICEHEADER_ID = ?, ORIGINALINVOICEHEADER_ID = ?, ROUTE_ID = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where VERTEXTRANSACTIONLOG_ID = ?";
		LOAD = "select BATCHID, INVOICEHEADER_ID, ORIGINALINVOICEHEADER_ID, ROUTE_ID, SYSTEMUSER_ID, TIMESTAMP"
				+ " from VERTEXTRANSACTIONLOG where VERTEXTRANSACTIONLOG_ID = ?";
		REMOVE = "delete from VERTEXTRANSACTIONLOG where VERTEXTRANSACTIONLOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from VERTEXTRANSACTIONLOG where VERTEXTRANSACTIONLOG_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, VertexTransactionLog po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setBatchID(rs.getLong(1));
			// The invoice header is always set. A NULL column would give an InvoiceHeader with id
			// 0, because getLong returns 0 for NULL.
			po.setInvoiceHeader(new InvoiceHeader(rs.getLong(2)));
			long original = rs.getLong(3);
			// The credited invoice becomes null only when the column is NULL; that is how a
			// non-credit row is told apart.
			po.setOriginalInvoiceHeader(rs.wasNull() ? null : new InvoiceHeader(original));
			// A NULL route is read as 0.
			po.setRouteID(rs.getLong(4));
			po.setSystemUserID(rs.getLong(5));
			po.setTimestamp(rs.getTimestamp(6));
		}
	}

	@Override
	public long create(PreparedStatement stmt, VertexTransactionLog po, long sysUserID) throws Exception {
		long id = getSequenceNextVal("SEQ_VERTEXTRANSACTIONLOG");
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, VertexTransactionLog po, long sysUserID) throws Exception {
		// bind starts at 1 and fills six values, so it returns 7, the index of the id in STORE.
		int i = bind(stmt, 1, po, sysUserID);
		stmt.setLong(i, po.getID());
		stmt.executeUpdate();
	}

	private static int bind(PreparedStatement stmt, int i, VertexTransactionLog po, long sysUserID) throws SQLException {
		stmt.setLong(i++, po.getBatchID());
		// The invoice header must be set before create or store, or this throws a
		// NullPointerException.
		stmt.setLong(i++, po.getInvoiceHeader().getID());
		if (po.getOriginalInvoiceHeader() == null) {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getOriginalInvoiceHeader().getID());
		}
		stmt.setLong(i++, po.getRouteID());
		stmt.setLong(i++, sysUserID);
		// The stored timestamp is always the current time, not the object's value.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}
}
