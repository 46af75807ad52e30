/*
 * Deletes the link row that ties one business unit to one workflow in BUSINESSUNITPERWORKFLOW. It
 * binds both IDs as parameters on the transaction's current connection and closes the statement
 * afterwards.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the business units that take part in a workflow (table BUSINESSUNITPERWORKFLOW).
 */
@Repository
public class PDBusinessUnitPerWorkflow implements IPDBusinessUnitPerWorkflow {

	@Override
	public void removeBusinessUnitPerWorkflow(long workflowID, long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from BUSINESSUNITPERWORKFLOW where WORKFLOW_ID = ? and BUSINESSUNIT_ID = ?");
			stmt.setLong(1, workflowID);
			stmt.setLong(2, businessUnitID);
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any failure, including one from getting the connection, goes to the shared handler;
			// if that returns, the method returns normally.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
