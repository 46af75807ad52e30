/*
 * Reads and writes STATUS rows. The constructor sets the CREATE, LOAD, STORE and REMOVE strings
 * inherited from PersistenceDelegate, and loadInfo, create and store bind their parameters in
 * exactly the order those strings list them. loadByUniqueIndex instead runs its own query on the
 * transaction's connection. Every read path goes through read, which takes columns by position, so
 * SELECT and read must stay in step.
 */
package obvatia.dal.delivery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.Status;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of statuses: a code within a status type ("PN" packing notes, "UI" unique
 * items, "WO" work orders...), unique per type.
 */
@Repository
public class PDStatus extends PersistenceDelegate<Status> implements IPDStatus {

	/**
	 * The column order here (id, type, code, description) is the positional order that read relies
	 * on.
	 */
	private static final String SELECT = "select STATUS_ID, STATUSTYPE, CODE, DESCRIPTION from STATUS";

	private static final String SELECT_BY_TYPE_AND_CODE = SELECT + " where STATUSTYPE = ? and CODE = ?";

	public PDStatus() {
		CREATE = "insert into STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)";
		LOAD = SELECT + " where STATUS_ID = ?";
		STORE = "update STATUS set STATUSTYPE = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATUS_ID = ?";
		REMOVE = "delete from STATUS where STATUS_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Status po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				// A missing row raises an SQLException with NO_DATA_FOUND as its vendor code,
				// rather than leaving the status half filled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		}
	}

	@Override
	public long create(PreparedStatement stmt, Status po, long sysUserID) throws Exception {
		// The new id comes from getTableNextID and is set on the object before binding, so it is
		// already set even if the insert then fails.
		po.setID(getTableNextID(Transaction.getConnection(), "STATUS"));
		stmt.setLong(1, po.getID());
		stmt.setString(2, po.getStatusType());
		stmt.setString(3, po.getCode());
		stmt.setString(4, po.getDescription());
		stmt.setLong(5, sysUserID);
		// The timestamp is taken from the application server's clock, not the database's.
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, Status po, long sysUserID) throws Exception {
		stmt.setString(1, po.getStatusType());
		stmt.setString(2, po.getCode());
		stmt.setString(3, po.getDescription());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, po.getID());
		// An update that touches no rows means there is no row with that id; it is reported as
		// NO_DATA_FOUND rather than ignored.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** Fills the status from its type and code (its unique index), setting its id. */
	@Override
	public void loadByUniqueIndex(Status status) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement stmt = con.prepareStatement(SELECT_BY_TYPE_AND_CODE)) {
			stmt.setString(1, status.getStatusType());
			stmt.setString(2, status.getCode());
			try (ResultSet rs = stmt.executeQuery()) {
				if (!rs.next()) {
					throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				}
				read(rs, status);
			}
		} catch (Exception e) {
			// Every failure, including the NO_DATA_FOUND raised above, is handed to
			// ExceptionHandlerServer.handle rather than thrown directly.
			ExceptionHandlerServer.handle(e);
		}
	}

	private static void read(ResultSet rs, Status status) throws SQLException {
		// The id is overwritten as well, which is how loadByUniqueIndex gives an id to a status
		// known only by its type and code.
		status.setID(rs.getLong(1));
		status.setStatusType(rs.getString(2));
		status.setCode(rs.getString(3));
		String description = rs.getString(4);
		// A null description leaves the status's descriptions as they were instead of clearing
		// them.
		if (description != null) {
			status.setAllDescriptions(null, description);
		}
	}
}
