/*
 * Persists WORKORDERLINEEMBLEMNAME rows, the emblem names belonging to one WORKORDERLINEEMBLEM, as
 * children through the PDPOChild base. The constructor passes insert, update and delete SQL to the
 * base and sets LOAD. loadAll and load read by parent ID or by own ID on the Transaction
 * connection. create and store bind into statements supplied by the caller, and new IDs come from
 * getTableNextID via getNextWorkOrderLineEmblemNameID. createAllWorkOrderLineEmblemNames inserts
 * the names of many emblems in one JDBC batch.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineEmblemName;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLineEmblemName extends PDPOChild<WorkOrderLineEmblemName> implements IPDWorkOrderLineEmblemName
{
	public PDWorkOrderLineEmblemName()
	{
		// Insert, update and delete text is given to the base constructor; LOAD is set separately
		// afterwards.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public ArrayList<WorkOrderLineEmblemName> loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<WorkOrderLineEmblemName> al = null;

		try
		{
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);
			// The single placeholder is the parent WORKORDERLINEEMBLEM_ID, so this returns every
			// name of one emblem, possibly none.
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<>();
			while (rs.next())
			{
				// Columns are read in select order: own ID into the constructor, then parent ID,
				// name, user, timestamp.
				int index = 1;
				WorkOrderLineEmblemName workorderlineemblemname = new WorkOrderLineEmblemName(rs.getLong(index++));
				workorderlineemblemname.setWorkOrderLineEmblemId(rs.getLong(index++));
				workorderlineemblemname.setEmblemName(rs.getString(index++));
				workorderlineemblemname.setSystemUserID(rs.getLong(index++));
				workorderlineemblemname.setTimestamp(rs.getTimestamp(index++));

				al.add(workorderlineemblemname);
			}
		}
		catch (Exception e)
		{
			// After a handled failure al is returned as is, null if the query never ran.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;
	}

	@Override
	public void load(WorkOrderLineEmblemName workorderlineemblemname) throws ServerArchipelException
	{
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workorderlineemblemname.getID());
			rs = stmt.executeQuery();
			// Unlike loadAll, a missing row is an error here: it raises NO_DATA_FOUND, which the
			// catch below routes to ExceptionHandlerServer.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Column 1 is the key already on the object, so reading starts at column 2.
			index = 2;
			workorderlineemblemname.setWorkOrderLineEmblemId(rs.getLong(index++));
			workorderlineemblemname.setEmblemName(rs.getString(index++));
			workorderlineemblemname.setSystemUserID(rs.getLong(index++));
			workorderlineemblemname.setTimestamp(rs.getTimestamp(index++));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	public long createOrStore(PreparedStatement stmt, long parentID, WorkOrderLineEmblemName workorderlineemblemname, long sysUserID,
			boolean createOperation) throws SQLException
	{
		long id = 0;
		int index = 1;

		// On create a new ID is drawn and written onto the object before binding, so the caller
		// sees it even if the insert then fails.
		if (createOperation)
		{
			id = getNextWorkOrderLineEmblemNameID();
			workorderlineemblemname.setID(id);
			stmt.setLong(index++, workorderlineemblemname.getID());
		}

		// The parent comes from the argument, not from the object, so store also rewrites
		// WORKORDERLINEEMBLEM_ID and can move a name to another emblem.
		stmt.setLong(index++, parentID);

		stmt.setString(index++, workorderlineemblemname.getEmblemName());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		// On store the key sits after the four SET values: parent 1, name 2, user 3, time 4, key
		// 5; index is already 5 here, so no increment is needed.
		if (!createOperation)
			stmt.setLong(index, workorderlineemblemname.getID());
		int rows = stmt.executeUpdate();
		// Zero rows on update means the record is gone, reported as NO_DATA_FOUND.
		if (createOperation == false && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// create returns the new ID; store returns 0, which the store wrapper discards.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, WorkOrderLineEmblemName workorderlineemblemname, long sysUserID)
			throws SQLException
	{
		return createOrStore(stmt, parentID, workorderlineemblemname, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, WorkOrderLineEmblemName workorderlineemblemname, long sysUserID) throws SQLException
	{
		createOrStore(stmt, parentID, workorderlineemblemname, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po)
	{
		WorkOrderLineEmblemName workorderlineemblemname = (WorkOrderLineEmblemName) po;
		// The parent is the emblem ID held on the object.
		return workorderlineemblemname.getWorkOrderLineEmblemId();
	}

	@Override
	public String getErrorMessage(PersistentObject po)
	{
		WorkOrderLineEmblemName workorderlineemblemname = (WorkOrderLineEmblemName) po;
		return workorderlineemblemname.toString();
	}

	private static String getSQLSelectAll()
	{
		String stmt = " select WORKORDERLINEEMBLEMNAME_ID, WORKORDERLINEEMBLEM_ID, EMBLEMNAME, SYSTEMUSER_ID, TIMESTAMP "
				+ " from WORKORDERLINEEMBLEMNAME " + " where WORKORDERLINEEMBLEM_ID = ?  ";
		return stmt;
	}

	private static String getSQLSelectOneRecord()
	{
		String stmt = " select WORKORDERLINEEMBLEMNAME_ID, WORKORDERLINEEMBLEM_ID, EMBLEMNAME, SYSTEMUSER_ID, TIMESTAMP "
				+ " from WORKORDERLINEEMBLEMNAME " + " where WORKORDERLINEEMBLEMNAME_ID = ? ";
		return stmt;
	}

	private static String getSQLInsert()
	{
		String stmt = " insert into WORKORDERLINEEMBLEMNAME "
				+ " (WORKORDERLINEEMBLEMNAME_ID, WORKORDERLINEEMBLEM_ID, EMBLEMNAME, SYSTEMUSER_ID, TIMESTAMP) " + " values ( "
				+ getParams(5) + " )";
		return stmt;
	}

	private static String getSQLUpdate()
	{
		String stmt = " update WORKORDERLINEEMBLEMNAME " + " set "
				+ " WORKORDERLINEEMBLEM_ID = ?, EMBLEMNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where WORKORDERLINEEMBLEMNAME_ID = ? ";
		return stmt;
	}

	private static String getSQLDelete()
	{
		String stmt = " delete from WORKORDERLINEEMBLEMNAME where WORKORDERLINEEMBLEMNAME_ID = ? ";
		return stmt;
	}

	@Override
	public void createAllWorkOrderLineEmblemNames(List<WorkOrderLineEmblem> workOrderLineEmblemList) throws SQLException, ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			// Emblems whose name list is null are skipped; if none remain the method returns
			// before preparing any statement.
			List<WorkOrderLineEmblem> workOrderLineEmblemWithName = workOrderLineEmblemList.stream()
					.filter(wole -> wole.getEmblemNames() != null).collect(Collectors.toList());
			if (workOrderLineEmblemWithName.isEmpty())
				return;

			// One prepared insert is reused for every name; each name's parameters are bound and
			// added to the batch, and the batch runs once at the end.
			stmt = con.prepareStatement(CREATE);

			for (WorkOrderLineEmblem workOrderLineEmblem : workOrderLineEmblemWithName)
			{
				for (WorkOrderLineEmblemName workOrderLineEmblemName : workOrderLineEmblem.getEmblemNames())
				{
					int index = 1;
					// Each name is given a fresh ID before being batched, so IDs are already set
					// on the objects if executeBatch later fails.
					workOrderLineEmblemName.setID(getNextWorkOrderLineEmblemNameID());
					stmt.setLong(index++, workOrderLineEmblemName.getID());
					// The parent key comes from the enclosing emblem rather than from the name
					// object.
					stmt.setLong(index++, workOrderLineEmblem.getID());
					stmt.setString(index++, workOrderLineEmblemName.getEmblemName());
					// The user here comes from getSysUserID(), and the time from
					// LocalDateTime.now(), one value per name.
					stmt.setLong(index++, getSysUserID());
					stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
					stmt.addBatch();
				}
			}
			stmt.executeBatch();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	private long getNextWorkOrderLineEmblemNameID() throws SQLException
	{
		try
		{
			// The next ID is looked up by the table name WORKORDERLINEEMBLEMNAME.
			return getTableNextID("WORKORDERLINEEMBLEMNAME");
		}
		catch (Exception ex)
		{
			// Any failure becomes a SQLException with only the localized bundle message, which
			// suits callers that declare SQLException.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));// NOI18N
		}
	}
}
