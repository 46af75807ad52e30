/*
 * Persists the budget protection component's row, which holds only the last system user and a
 * timestamp under the component's id. The constructor fills the inherited SQL strings. loadInfo,
 * create and store each receive a statement and bind its parameters. create and store share bind,
 * because CREATE and STORE both take the user, the timestamp and then the id in that order.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;

/**
 * The budget protection component of a contract (table CONTRACTCOMPONENTBGPROTECTION). Like the
 * garment charges component it belongs to, it has the id of its contract.
 */
@Repository
public class PDContractComponentBgProtection extends PersistenceDelegate<ContractComponentBgProtection> {

	public PDContractComponentBgProtection() {
		// The same parameter order as STORE, so one bind method serves both statements.
		CREATE = "insert into CONTRACTCOMPONENTBGPROTECTION (SYSTEMUSER_ID, TIMESTAMP, CONTRACTCOMPONENTBGPROTECTION_ID) values (?, ?, ?)";
		STORE = "update CONTRACTCOMPONENTBGPROTECTION set SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTCOMPONENTBGPROTECTION_ID = ?";
		LOAD = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCOMPONENTBGPROTECTION where CONTRACTCOMPONENTBGPROTECTION_ID = ?";
		REMOVE = "delete from CONTRACTCOMPONENTBGPROTECTION where CONTRACTCOMPONENTBGPROTECTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTCOMPONENTBGPROTECTION where CONTRACTCOMPONENTBGPROTECTION_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractComponentBgProtection po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				// A missing row is reported with NO_DATA_FOUND as the SQLException's vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setSystemUserID(rs.getLong(1));
			po.setTimestamp(rs.getTimestamp(2));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Inserts the component under the id it was given (its contract's). */
	@Override
	public long create(PreparedStatement stmt, ContractComponentBgProtection po, long sysUserID) throws Exception {
		bind(stmt, po, sysUserID);
		stmt.executeUpdate();
		// No key is generated: the row takes the id the object already has, and that id is
		// returned.
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractComponentBgProtection po, long sysUserID) throws Exception {
		bind(stmt, po, sysUserID);
		// Zero updated rows means the row is gone, which is reported like a failed load.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static void bind(PreparedStatement stmt, ContractComponentBgProtection po, long sysUserID) throws SQLException {
		// One instant is written to the row and set on the object, so both hold the same value.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, now);
		stmt.setLong(3, po.getID());
		po.setTimestamp(now);
	}
}
