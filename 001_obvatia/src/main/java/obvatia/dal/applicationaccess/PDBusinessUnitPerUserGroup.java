/*
 * Answers which plants and business units a system user may work in, going from the user's group
 * in SYSTEMUSER to its business units in BUSINESSUNITSPERUSERGROUP. Each query runs on the
 * connection from Transaction and hands failures to ExceptionHandlerServer.handle.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the business units each user group may work in (table BUSINESSUNITSPERUSERGROUP).
 */
@Repository
public class PDBusinessUnitPerUserGroup implements IPDBusinessUnitPerUserGroup {

	/**
	 * Plants come from the business units of the user's group; distinct folds several units of one
	 * plant into a single entry, ordered by plant id.
	 */
	private static final String PLANTS = "select distinct BU.PLANT_ID from BUSINESSUNITSPERUSERGROUP BUG join BUSINESSUNIT BU "
			+ "on BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID join SYSTEMUSER SU on SU.USERGROUP_ID = BUG.USERGROUP_ID where SU.SYSTEMUSER_ID = ? "
			+ "order by BU.PLANT_ID";

	private static final String DEFINED = "select count(*) from BUSINESSUNITSPERUSERGROUP BUG join SYSTEMUSER SU on SU.USERGROUP_ID = BUG.USERGROUP_ID "
			+ "where SU.SYSTEMUSER_ID = ? and BUG.BUSINESSUNIT_ID = ?";

	@Override
	public List<Long> getPlantsForSystemUser(long sysUserID) throws ServerArchipelException {
		List<Long> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(PLANTS);
			stmt.setLong(1, sysUserID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Empty when the user's group has no business units or the user does not exist, and
		// partial after a handled failure.
		return result;
	}

	@Override
	public boolean isBusinessUnitDefinedForUser(long sysUserID, long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(DEFINED);
			stmt.setLong(1, sysUserID);
			stmt.setLong(2, businessUnitID);
			rs = stmt.executeQuery();
			// count(*) always yields a row, so the result is true exactly when at least one link
			// row exists; a handled failure gives false.
			return rs.next() && rs.getLong(1) > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
