/*
 * Reads the licence language table, either as a code-to-id map for every row or as the code of one
 * language found by its id. Both queries run on the current transaction's connection, pass
 * failures to ExceptionHandlerServer and close their statements in finally.
 */
package obvatia.dal.applicationaccess;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Language;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDLicenseLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The languages of the licence (table LICENSE_LANGUAGES), in which the dialogs' descriptions are
 * kept (DIALOGS_DESC.LICENSE_LANGUAGE_ID).
 */
@Repository
public class PDLicenseLanguage implements IPDLicenseLanguage {

	@Override
	public Map<String, Long> getLicenseLanguagesIDs() throws ServerArchipelException {
		Map<String, Long> ids = new HashMap<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, LICENSE_LANGUAGE_ID from LICENSE_LANGUAGES");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// If the same code appears twice, HashMap.put keeps the row read last.
				ids.put(rs.getString(1), rs.getLong(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/** Fills the code of the licence language of the object's id. */
	@Override
	public void load(Language language) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE from LICENSE_LANGUAGES where LICENSE_LANGUAGE_ID = ?");
			stmt.setLong(1, language.getID());
			rs = stmt.executeQuery();
			// When no row has the id, the language's code is left as it was.
			if (rs.next()) {
				language.setCode(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
