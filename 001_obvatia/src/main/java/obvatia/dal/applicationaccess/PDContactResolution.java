package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the resolutions a contact is closed with (table CONTACTRESOLUTION).
 */
@Repository
public class PDContactResolution implements IPDContactResolution {

	/** The resolution contacts closed automatically get: the one marked default, else the first. */
	@Override
	public ContactResolution getDefaultContactResolution() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Higher DEFAULTRESOLUTION sorts first and equal values fall back to the lowest ID, so
			// the same row is always picked; only that first row is read.
			stmt = Transaction.getConnection().prepareStatement("select CONTACTRESOLUTION_ID, CODE from CONTACTRESOLUTION "
					+ "order by DEFAULTRESOLUTION desc, CONTACTRESOLUTION_ID");
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An empty table yields null rather than an exception.
				return null;
			}
			ContactResolution cr = new ContactResolution(rs.getLong(1));
			cr.setCode(rs.getString(2));
			return cr;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
