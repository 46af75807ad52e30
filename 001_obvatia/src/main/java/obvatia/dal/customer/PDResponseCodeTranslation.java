package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The texts of the response codes of the payment gateway (table RESPONSECODETRANSLATION: per code
 * a short text and a remark).
 */
@Repository
public class PDResponseCodeTranslation implements IPDResponseCodeTranslation {

	/** The columns that may be asked for. */
	private static final String[] FIELDS = { "REMARK", "DESCRIPTION" };

	/**
	 * The text in the named column (REMARK or DESCRIPTION) of the response code, or null when the
	 * code is unknown.
	 */
	@Override
	public String getFieldByCode(String field, int code) throws ServerArchipelException {
		// The column name is concatenated into the SQL, so it is taken from FIELDS, never from the
		// argument. Case is ignored, so "remark" selects REMARK.
		String column = null;
		for (String f : FIELDS) {
			if (f.equalsIgnoreCase(field)) {
				column = f;
			}
		}
		// A null or unlisted field name ends here, before any query.
		if (column == null) {
			throw new ServerArchipelException("Unknown response code field " + field);
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + column + " from RESPONSECODETRANSLATION where RESPONSECODE = ?");
			stmt.setInt(1, code);
			rs = stmt.executeQuery();
			// Only the first row is read; an unknown code gives null.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns after an error.
		return null;
	}
}
