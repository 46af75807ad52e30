/*
 * Maps rows of REASONLINKTORAGREASON, which links a reason code (REASONCODE_ID, the key) to a
 * RAGREASON_ID, to ReasonLinkToRagReason objects and back. The constructor hands the inherited SQL
 * fields their text; create, store and loadInfo bind into statements prepared from it, while
 * getCollection and createUpdateDelete open their own on the Transaction connection. The class has
 * the same shape as the RAGREASONILSUBTYPE delegate, with the rag reason ID as the single payload
 * column.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReasonLinkToRagReason;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDReasonLinkToRagReason extends PersistenceDelegate<ReasonLinkToRagReason> implements IPDReasonLinkToRagReason
{

	public PDReasonLinkToRagReason()
	{
		// Placeholder order in these strings fixes the bind positions used in createOrStore and
		// loadInfo, and the select order fixes the read positions in getCollection.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ReasonLinkToRagReason> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlWhere;
		ArrayList<ReasonLinkToRagReason> al = null;

		try
		{
			// "where 0 = 0" lets any criteria clause be appended with " AND " unconditionally.
			String sqlStatement = getSQLSelectAll();
			sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next())
			{
				// Reads by position: reason code into the constructor, then rag reason ID, user,
				// timestamp.
				int index = 1;
				ReasonLinkToRagReason reasonLinkToragreason = new ReasonLinkToRagReason(rs.getLong(index++));
				reasonLinkToragreason.setRagReasonID(rs.getLong(index++));
				reasonLinkToragreason.setSystemUserID(rs.getLong(index++));
				reasonLinkToragreason.setTimestamp(rs.getTimestamp(index++));

				al.add(reasonLinkToragreason);
			}
		}
		catch (Exception e)
		{
			// Failures are passed to ExceptionHandlerServer and al is returned afterwards, null if
			// the query never ran.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ReasonLinkToRagReason reasonLinkToragreason) throws SQLException
	{
		int index = 1;
		ResultSet rs = null;
		try
		{
			// LOAD binds the reason code as its only parameter; no matching row leaves the
			// object's fields unchanged.
			stmt.setLong(1, reasonLinkToragreason.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				reasonLinkToragreason = null;
				return;
			}
			// Reading skips column 1, the key, and fills only the rag reason ID; user and
			// timestamp are left as they were.
			index = 2;
			reasonLinkToragreason.setRagReasonID(rs.getLong(index++));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * On create the object's own ID (its reason code) is bound and returned; binding order
	 * follows CREATE and STORE.
	 */
	public long createOrStore(PreparedStatement stmt, ReasonLinkToRagReason reasonLinkToragreason, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = reasonLinkToragreason.getID();
		int index = 1;

		if (createOperation)
		{
			reasonLinkToragreason.setID(id);
			stmt.setLong(index++, reasonLinkToragreason.getID());
		}

		// The rag reason ID is the first value after the optional key; for store the order is rag
		// reason 1, user 2, time 3, reason code 4.
		stmt.setLong(index++, reasonLinkToragreason.getRagReasonID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, reasonLinkToragreason.getID());
		int rows = stmt.executeUpdate();
		// Zero rows on update signals a missing record via NO_DATA_FOUND; inserts are not checked.
		if (createOperation == false && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public void createUpdateDelete(long reasonCodeId, ReasonLinkToRagReason reasonLinkToRagReason) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try
		{

			// Null removes the link for reasonCodeId; a non-null object goes through MERGE, which
			// updates the row when the reason code exists and inserts it otherwise.
			if (reasonLinkToRagReason == null)
			{
				sqlStatement = getSQLDelete();
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, reasonCodeId);
			}
			else
			{

				sqlStatement = " merge into REASONLINKTORAGREASON RIST \n"
						+ " using (select ? as REASONCODEID, ? as RAGREASONID from DUAL) INNQUERY \n"
						+ " on (RIST.REASONCODE_ID = INNQUERY.REASONCODEID) \n" + " when matched then\n"
						+ "  update set RIST.RAGREASON_ID = INNQUERY.RAGREASONID, \n" + " RIST.SYSTEMUSER_ID = ?, \n"
						+ " RIST.timestamp = ? \n" + " when not matched then \n"
						+ "  insert(REASONCODE_ID, RAGREASON_ID, SYSTEMUSER_ID, timestamp) \n"
						+ "  values(INNQUERY.REASONCODEID, INNQUERY.RAGREASONID, ?, ?) ";

				// Bind positions 3 and 4 serve the matched (update) branch, 5 and 6 the insert
				// branch, each with the session user and a separately taken timestamp.
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, reasonCodeId);
				stmt.setLong(2, reasonLinkToRagReason.getRagReasonID());
				stmt.setLong(3, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(5, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			}
			stmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			// Only SQLException is routed to the handler; other exceptions leave the method.
			ExceptionHandlerServer.handle(sqle);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, ReasonLinkToRagReason reasonLinkToragreason, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, reasonLinkToragreason, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ReasonLinkToRagReason reasonLinkToragreason, long sysUserID) throws SQLException
	{
		createOrStore(stmt, reasonLinkToragreason, sysUserID, false);
	}

	private static String getSQLSelectAll()
	{
		String stmt = " select REASONCODE_ID, RAGREASON_ID, SYSTEMUSER_ID, TIMESTAMP  from REASONLINKTORAGREASON "
				+ " where 0 = 0 ";
		return stmt;
	}

	private static String getSQLSelectOneRecord()
	{
		String stmt = " select REASONCODE_ID, RAGREASON_ID, SYSTEMUSER_ID, TIMESTAMP "
				+ " from REASONLINKTORAGREASON " + " where REASONCODE_ID = ? ";
		return stmt;
	}

	private static String getSQLInsert()
	{
		String stmt = " insert into REASONLINKTORAGREASON "
				+ " (REASONCODE_ID, RAGREASON_ID, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(4) + " )";
		return stmt;
	}

	private static String getSQLUpdate()
	{
		String stmt = " update REASONLINKTORAGREASON " + " set "
				+ " RAGREASON_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where REASONCODE_ID = ? ";
		return stmt;
	}

	private static String getSQLDelete()
	{
		String stmt = " delete from REASONLINKTORAGREASON where REASONCODE_ID = ? ";
		return stmt;
	}

	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE holds a row lock on the reason code until commit or rollback.
		String stmt = " select SYSTEMUSER_ID, TIMESTAMP from REASONLINKTORAGREASON where REASONCODE_ID = ? for update ";
		return stmt;
	}

}
