/*
 * Maps rows of RAGREASONILSUBTYPE, keyed by RAGREASON_ID, to RagReasonIlSubType objects and back.
 * The constructor fills the inherited SQL slots from the static builders at the bottom of the
 * class. create, store and loadInfo receive a statement already prepared from that SQL and only
 * bind and run it. getCollection and createUpdateDelete take the connection from Transaction and
 * prepare their own statements. Every write stamps SYSTEMUSER_ID with a user ID and TIMESTAMP with
 * the server clock.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.RagReasonIlSubType;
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
public final class PDRagReasonIlSubType extends PersistenceDelegate<RagReasonIlSubType> implements IPDRagReasonIlSubType
{

	public PDRagReasonIlSubType()
	{
		// The column and placeholder order in these strings is what createOrStore, loadInfo and
		// getCollection bind and read by position, so reordering a column here means changing
		// those indexes too.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<RagReasonIlSubType> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlWhere;
		ArrayList<RagReasonIlSubType> al = null;

		try
		{
			// The base query ends in "where 0 = 0" so criteria can always be appended after " AND
			// " without checking whether a WHERE clause already exists.
			String sqlStatement = getSQLSelectAll();
			sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a clause; with no criteria the
			// statement has no placeholders and every row of the table is returned.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next())
			{
				// Columns are read by position in select order: key (passed to the constructor),
				// subtype ID, user, timestamp.
				int index = 1;
				RagReasonIlSubType ragreasonIlSubType = new RagReasonIlSubType(rs.getLong(index++));
				ragreasonIlSubType.setInvoiceLineSubtypeID(rs.getLong(index++));
				ragreasonIlSubType.setSystemUserID(rs.getLong(index++));
				ragreasonIlSubType.setTimestamp(rs.getTimestamp(index++));

				al.add(ragreasonIlSubType);
			}
		}
		catch (Exception e)
		{
			// Any exception goes to ExceptionHandlerServer; al is returned as it stands
			// afterwards, so a failure before the query runs leaves it null.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RagReasonIlSubType ragreasonIlSubType) throws SQLException
	{
		int index = 1;
		ResultSet rs = null;
		try
		{
			// LOAD has one placeholder, the RAGREASON_ID; when no row matches, the method returns
			// and the object keeps its prior field values.
			stmt.setLong(1, ragreasonIlSubType.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				ragreasonIlSubType = null;
				return;
			}
			// Column 1 is the key the object already holds, so reading starts at column 2.
			index = 2;
			ragreasonIlSubType.setInvoiceLineSubtypeID(rs.getLong(index++));
			ragreasonIlSubType.setSystemUserID(rs.getLong(index++));
			ragreasonIlSubType.setTimestamp(rs.getTimestamp(index++));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * The ID is not generated here; the caller must set it before create. On store the bind order
	 * is subtype ID 1, user 2, time 3, key 4, matching the update's SET list and then its WHERE.
	 */
	public long createOrStore(PreparedStatement stmt, RagReasonIlSubType ragreasonIlSubType, long sysUserID, boolean createOperation) throws SQLException
	{
		int index = 1;

		// the insert takes the key first, the update takes it last
		if (createOperation)
			stmt.setLong(index++, ragreasonIlSubType.getID());
		stmt.setLong(index++, ragreasonIlSubType.getInvoiceLineSubtypeID());

		stmt.setLong(index++, sysUserID);
		// The timestamp comes from the application server clock at bind time, not from the
		// database.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, ragreasonIlSubType.getID());

		int rows = stmt.executeUpdate();
		// An update that touched no row means the record no longer exists and is reported with the
		// NO_DATA_FOUND code; the row count of an insert is not checked.
		if (createOperation == false && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return ragreasonIlSubType.getID();
	}

	@Override
	public long create(PreparedStatement stmt, RagReasonIlSubType ragreasonIlSubType, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, ragreasonIlSubType, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, RagReasonIlSubType ragreasonIlSubType, long sysUserID) throws SQLException
	{
		createOrStore(stmt, ragreasonIlSubType, sysUserID, false);
	}

	@Override
	public void createUpdateDelete(long ragReasonId, RagReasonIlSubType ragreasonIlSubType) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try
		{

			// A null object means the row for ragReasonId is deleted; otherwise one MERGE inserts
			// or updates it, so the caller need not know whether the row exists.
			if (ragreasonIlSubType == null)
			{
				sqlStatement = getSQLDelete();
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, ragReasonId);
			}
			else
			{

				sqlStatement = " merge into RAGREASONILSUBTYPE RIST \n"
						+ " using (select ? as RAGREASONID, ? as ILSUBTYPEID from DUAL) INNQUERY \n"
						+ " on (RIST.RAGREASON_ID = INNQUERY.RAGREASONID) \n" + " when matched then\n"
						+ "  update set RIST.INVOICELINESUBTYPE_ID = INNQUERY.ILSUBTYPEID, \n" + " RIST.SYSTEMUSER_ID = ?, \n"
						+ " RIST.timestamp = ? \n" + " when not matched then \n"
						+ "  insert(RAGREASON_ID, INVOICELINESUBTYPE_ID, SYSTEMUSER_ID, timestamp) \n"
						+ "  values(INNQUERY.RAGREASONID, INNQUERY.ILSUBTYPEID, ?, ?) ";

				// Placeholders 3 and 4 feed the update branch and 5 and 6 the insert branch; both
				// get the session user, and the two timestamps are built separately, so they can
				// differ slightly.
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, ragReasonId);
				stmt.setLong(2, ragreasonIlSubType.getInvoiceLineSubtypeID());
				stmt.setLong(3, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(5, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			}
			stmt.executeUpdate();
		}
		catch (SQLException sqle)
		{
			// Only SQLException is caught here; any other exception propagates to the caller.
			ExceptionHandlerServer.handle(sqle);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	private static String getSQLSelectAll()
	{
		String stmt = " select RAGREASON_ID, INVOICELINESUBTYPE_ID, SYSTEMUSER_ID, TIMESTAMP  from RAGREASONILSUBTYPE "
				+ " where 0 = 0 ";
		return stmt;
	}

	private static String getSQLSelectOneRecord()
	{
		String stmt = " select RAGREASON_ID, INVOICELINESUBTYPE_ID, SYSTEMUSER_ID, TIMESTAMP "
				+ " from RAGREASONILSUBTYPE " + " where RAGREASON_ID = ? ";
		return stmt;
	}

	private static String getSQLInsert()
	{
		String stmt = " insert into RAGREASONILSUBTYPE "
				+ " (RAGREASON_ID, INVOICELINESUBTYPE_ID, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(4) + " )";
		return stmt;
	}

	private static String getSQLUpdate()
	{
		String stmt = " update RAGREASONILSUBTYPE " + " set "
				+ " INVOICELINESUBTYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where RAGREASON_ID = ? ";
		return stmt;
	}

	private static String getSQLDelete()
	{
		String stmt = " delete from RAGREASONILSUBTYPE where RAGREASON_ID = ? ";
		return stmt;
	}

	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE locks the matched row until the transaction ends, so the user and timestamp
		// read cannot change under the caller.
		String stmt = " select SYSTEMUSER_ID, TIMESTAMP from RAGREASONILSUBTYPE where RAGREASON_ID = ? for update ";
		return stmt;
	}

}
