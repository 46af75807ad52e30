/*
 * Reads the code of every invoice correction type, keyed by its ID, in one query on the current
 * transaction's connection.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Invoice correction types (INVOICECORRECTIONTYPE).
 */
@Repository
public class PDInvoiceCorrectionType implements IPDInvoiceCorrectionType {

	private static final String ALL_CODES = "select INVOICECORRECTIONTYPE_ID, CODE from INVOICECORRECTIONTYPE";

	@Override
	public HashMap<Long, String> allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException {
		HashMap<Long, String> codes = new HashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(ALL_CODES);
			rs = stmt.executeQuery();
			while (rs.next()) {
				codes.put(rs.getLong(1), rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closing in finally releases the result set and statement whether the loop finished
			// or failed.
			DbUtils.close(rs, stmt);
		}
		return codes;
	}
}
