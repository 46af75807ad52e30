/*
 * Maps a cluster row to and from an AppServerCluster object through the SQL strings set in the
 * constructor; the row holds a code, a description, an optional master server, the last editor and
 * the change time. The inherited persistence machinery prepares these strings and hands the
 * statements to loadInfo, create and store. Create draws a fresh key from getTableNextID, while
 * store rebinds the same fields with the key last.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>AppServerCluster</code> (table APPSERVERCLUSTER).
 */
@Repository
public class PDAppServerCluster extends PersistenceDelegate<AppServerCluster> implements IPDAppServerCluster {

	public PDAppServerCluster() {
		// TIMESTAMP is filled with systimestamp by the database in both insert and update, so no
		// timestamp is bound and create and store bind five parameters each.
		CREATE = "insert into APPSERVERCLUSTER (APPSERVERCLUSTER_ID, CODE, DESCRIPTION, MASTERAPPLICATIONSERVER_ID, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?, systimestamp)";
		STORE = "update APPSERVERCLUSTER set CODE = ?, DESCRIPTION = ?, MASTERAPPLICATIONSERVER_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = systimestamp where APPSERVERCLUSTER_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ?";
		LOAD = "select CODE, DESCRIPTION, MASTERAPPLICATIONSERVER_ID, SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AppServerCluster po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setCode(rs.getString(1));
			po.setDescription(rs.getString(2));
			long master = rs.getLong(3);
			// wasNull must be checked straight after getLong, because getLong returns 0 for SQL
			// NULL; a NULL master becomes null rather than a server with id 0.
			po.setMasterApplicationServer(rs.wasNull() ? null : new ApplicationServer(master));
			po.setSystemUserID(rs.getLong(4));
			po.setTimestamp(rs.getTimestamp(5));
		}
	}

	@Override
	public void loadInfo(AppServerCluster cluster) throws ServerArchipelException {
		load(cluster);
	}

	/**
	 * Binds in the STORE order, with the cluster id as the fifth parameter for the where clause;
	 * create cannot reuse it because CREATE puts the id first.
	 */
	private static void bind(PreparedStatement stmt, AppServerCluster po, long sysUserID) throws SQLException {
		stmt.setString(1, po.getCode());
		stmt.setString(2, po.getDescription());
		if (po.getMasterApplicationServer() == null) {
			stmt.setNull(3, Types.NUMERIC);
		} else {
			stmt.setLong(3, po.getMasterApplicationServer().getID());
		}
		stmt.setLong(4, sysUserID);
		stmt.setLong(5, po.getID());
	}

	@Override
	public long create(PreparedStatement stmt, AppServerCluster po, long sysUserID) throws Exception {
		// The new key comes from getTableNextID before the insert, is bound as the first parameter
		// and is returned so the caller learns the id; po itself is not given the id here.
		long id = getTableNextID("APPSERVERCLUSTER");
		stmt.setLong(1, id);
		stmt.setString(2, po.getCode());
		stmt.setString(3, po.getDescription());
		if (po.getMasterApplicationServer() == null) {
			stmt.setNull(4, Types.NUMERIC);
		} else {
			stmt.setLong(4, po.getMasterApplicationServer().getID());
		}
		stmt.setLong(5, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, AppServerCluster po, long sysUserID) throws Exception {
		bind(stmt, po, sysUserID);
		stmt.executeUpdate();
	}
}
