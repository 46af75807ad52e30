/*
 * Stores and loads BUSERVICECHARGEEVENT rows, each linking a business unit to a service charge
 * event. The constructor fills the inherited CREATE, STORE, LOAD and REMOVE statements. create and
 * store both go through bind, which also executes the statement. getBUServiceCharge finds a link
 * by its two ids, and saveOrUpdateBUServiceCharge uses it to turn would-be inserts into updates
 * when the pair already has a row.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.BUServiceChargeEvent;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the service charge events linked to a business unit (BUSERVICECHARGEEVENT).
 */
@Repository
public class PDBUServiceChargeEvent extends PersistenceDelegate<BUServiceChargeEvent> implements IPDBUServiceChargeEvent
{
	public PDBUServiceChargeEvent()
	{
		// CREATE and STORE list the columns in the same order with the id last, which is what lets
		// bind serve both statements.
		CREATE = "insert into BUSERVICECHARGEEVENT (BUSINESSUNIT_ID, SERVICECHARGEEVENT_ID, SYSTEMUSER_ID, TIMESTAMP, BUSERVICECHARGEEVENT_ID) values (?, ?, ?, ?, ?)";
		STORE = "update BUSERVICECHARGEEVENT set BUSINESSUNIT_ID = ?, SERVICECHARGEEVENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BUSERVICECHARGEEVENT_ID = ?";
		LOAD = "select BUSINESSUNIT_ID, SERVICECHARGEEVENT_ID, SYSTEMUSER_ID, TIMESTAMP from BUSERVICECHARGEEVENT where BUSERVICECHARGEEVENT_ID = ?";
		REMOVE = "delete from BUSERVICECHARGEEVENT where BUSERVICECHARGEEVENT_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BUServiceChargeEvent po) throws Exception
	{
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			// An empty result raises an SQLException whose vendor code is
			// ExceptionHandlerServer.NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			po.setBusinessUnitID(rs.getLong(1));
			po.setServiceChargeEventID(rs.getLong(2));
			po.setSystemUserID(rs.getLong(3));
			po.setTimestamp(rs.getTimestamp(4));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, BUServiceChargeEvent po, long sysUserID) throws Exception
	{
		// The id is drawn on the transaction's connection, bound as the last parameter and
		// returned to the caller.
		long id = getTableNextID(Transaction.getConnection(), "BUSERVICECHARGEEVENT");
		bind(stmt, po, sysUserID, id);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BUServiceChargeEvent po, long sysUserID) throws Exception
	{
		bind(stmt, po, sysUserID, po.getID());
	}

	private void bind(PreparedStatement stmt, BUServiceChargeEvent po, long sysUserID, long id) throws SQLException
	{
		stmt.setLong(1, po.getBusinessUnitID());
		stmt.setLong(2, po.getServiceChargeEventID());
		stmt.setLong(3, sysUserID);
		// The stored timestamp is always the current time, not the one held by the object, and the
		// object is not updated with it.
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(5, id);
		stmt.executeUpdate();
	}

	@Override
	public BUServiceChargeEvent getBUServiceCharge(long buID, long serviceChargeEventID) throws ServerArchipelException
	{
		long id = SqlRows.longValue("select BUSERVICECHARGEEVENT_ID from BUSERVICECHARGEEVENT where BUSINESSUNIT_ID = ? and SERVICECHARGEEVENT_ID = ?",
				buID, serviceChargeEventID);
		// An id of 0 is taken as no link and yields null; otherwise the row is read in full by its
		// id.
		return id == 0 ? null : genericLoadInfo(new BUServiceChargeEvent(id));
	}

	@Override
	public void deteleBUServiceChargeEvent(long buID, long serviceChargeEventID) throws ServerArchipelException
	{
		SqlRows.update("delete from BUSERVICECHARGEEVENT where BUSINESSUNIT_ID = ? and SERVICECHARGEEVENT_ID = ?", buID, serviceChargeEventID);
	}

	/** Stores the links already there and creates the new ones (at most one per unit and event). */
	@Override
	public void saveOrUpdateBUServiceCharge(Object buServiceChargeEventsList) throws ServerArchipelException
	{
		// The argument must be a List of BUServiceChargeEvent; anything else fails with
		// ClassCastException.
		for (Object o : (List<?>) buServiceChargeEventsList)
		{
			BUServiceChargeEvent e = (BUServiceChargeEvent) o;
			BUServiceChargeEvent old = getBUServiceCharge(e.getBusinessUnitID(), e.getServiceChargeEventID());
			// Example: an unsaved entry (id 0) for unit 5 and event 7, where row 12 already holds
			// that pair, takes id 12 and is stored rather than inserted a second time. An entry
			// with no existing row is created.
			if (e.getID() <= 0 && old != null)
				e.setID(old.getID());
			if (e.getID() > 0)
				store(e);
			else
				create(e);
		}
	}
}
