/*
 * Maps the row that ties one application server to a cluster and records its actual status. The
 * row is keyed by the application server's id, so po.getID() is that server id in every statement.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegator for <code>AppServerClusterContent</code> (table APPSERVERCLUSTERCONTENT):
 * which cluster an application server belongs to and its status there; keyed by the
 * application server.
 */
@Repository
public class PDAppServerClusterContent extends PersistenceDelegate<AppServerClusterContent> implements IPDAppServerClusterContent {

	public PDAppServerClusterContent() {
		CREATE = "insert into APPSERVERCLUSTERCONTENT (APPLICATIONSERVER_ID, APPSERVERCLUSTER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, systimestamp)";
		STORE = "update APPSERVERCLUSTERCONTENT set APPSERVERCLUSTER_ID = ?, ACTUALSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp "
				+ "where APPLICATIONSERVER_ID = ?";
		REMOVE = "delete from APPSERVERCLUSTERCONTENT where APPLICATIONSERVER_ID = ?";
		LOAD = "select APPSERVERCLUSTER_ID, ACTUALSTATUS, SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTERCONTENT where APPLICATIONSERVER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTERCONTENT where APPLICATIONSERVER_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, AppServerClusterContent po) throws Exception {
		stmt.setLong(1, po.getID());
		try (ResultSet rs = stmt.executeQuery()) {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the cluster id is set; the cluster's code and other fields stay unloaded.
			po.setAppServerCluster(new AppServerCluster(rs.getLong(1)));
			po.setActualStatus(rs.getInt(2));
			po.setSystemUserID(rs.getLong(3));
			po.setTimestamp(rs.getTimestamp(4));
		}
	}

	@Override
	public long create(PreparedStatement stmt, AppServerClusterContent po, long sysUserID) throws Exception {
		// No key is generated: the server id is inserted as is and returned unchanged.
		// po.getAppServerCluster() must not be null here or in store, since its id is read
		// directly.
		stmt.setLong(1, po.getID());
		stmt.setLong(2, po.getAppServerCluster().getID());
		stmt.setInt(3, po.getActualStatus());
		stmt.setLong(4, sysUserID);
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, AppServerClusterContent po, long sysUserID) throws Exception {
		stmt.setLong(1, po.getAppServerCluster().getID());
		stmt.setInt(2, po.getActualStatus());
		stmt.setLong(3, sysUserID);
		// The server id goes last to match the where clause, so moving a server to another cluster
		// is an update of this same row.
		stmt.setLong(4, po.getID());
		stmt.executeUpdate();
	}
}
