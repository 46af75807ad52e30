/*
 * Deletes the route assistant sync rows of a contact through a generic delete by table, column and
 * numeric key, run on the transaction's current connection.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the synchronisation rows of contacts with route assistant devices
 * (table CONTACTRASYNC).
 */
@Repository
public class PDContactRASync implements IPDContactRASync {

	@Override
	public void deleteContactRASync(long contactId) throws ServerArchipelException {
		removeRecords("CONTACTRASYNC", "CONTACT_ID", contactId);
	}

	@Override
	public void removeRecords(String table, String column, long id) throws ServerArchipelException {
		// Table and column names are concatenated into the SQL text rather than bound, so only
		// uppercase letters and underscores pass; "CONTACTRASYNC" does, while "contact id" throws
		// before any statement is prepared.
		if (!table.matches("[A-Z_]+") || !column.matches("[A-Z_]+")) {
			throw new ServerArchipelException("Invalid table or column " + table + "." + column, "");
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("delete from " + table + " where " + column + " = ?");
			stmt.setLong(1, id);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
