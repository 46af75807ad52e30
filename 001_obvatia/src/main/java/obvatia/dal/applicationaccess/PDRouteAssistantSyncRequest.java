/*
 * Maps rows of the ROUTEASSISTANTSYNCREQUEST table to RouteAssistantSyncRequest objects over JDBC,
 * with SQL strings set in the constructor for the inherited create, store, load and remove paths,
 * and bind methods that fill those statements in the same column order. Each request carries three
 * time marks: creation, sent and sync. A request with sent and sync both null counts as pending.
 * createSyncRequestsForContactUpdate uses getRouteControlsThatWereNotSync to pick route controls
 * for a contact and opens one request for each. getTokensFromRouteControls lists pending requests
 * with their tokens, and the update methods stamp sent or sync times with the session user.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.RouteAssistantSyncRequest;
import obvatia.bl.billing.RouteControl;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOFirebaseToken;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate for RouteAssistantSyncRequest
 */
@Repository
public final class PDRouteAssistantSyncRequest extends PersistenceDelegate<RouteAssistantSyncRequest> implements IPDRouteAssistantSyncRequest
{

	/**
	 * Constructor of this class that sets all the SQL statements needed for DML operations
	 */
	public PDRouteAssistantSyncRequest()
	{
		// These fields are inherited, so the base class runs them. The binds in createOrStore and
		// the reads in loadInfo follow the column order of these statements, so a column change
		// must be made in both places.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		LOAD = getSQLSelectOneRecord();
		REMOVE = " delete from ROUTEASSISTANTSYNCREQUEST where ROUTEASSISTANTSYNCREQUEST_ID = ? ";
	}
	/**
	 * Return the information of the RouteAssistantSyncRequest that matches the given selection criteria
	 * @param sc - selection criteria associated to the RouteAssistantSyncRequest that is required
	 */
	@Override
	public ArrayList<RouteAssistantSyncRequest> getCollection( SelectionCriteria sc) throws ServerArchipelException
	{
		// The connection comes from Transaction and is not closed here; the finally block closes
		// only the result set and the statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteAssistantSyncRequest> al = null;
		try
		{
			String sqlStatement = getSQLSelectAll();
			// A null fragment means no filter. The select-all text ends in "where 0 = 0", so any
			// fragment can be joined with a plain AND.
			String sqlWhere = getSQLWhere( sc );
			if(sqlWhere != null)
				sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a fragment was added, since the bare select has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt,sc);
			rs = stmt.executeQuery();
			al = new ArrayList<RouteAssistantSyncRequest>( rs.getFetchSize() );
			while(rs.next())
			{
				// Columns are read in select order: ID, route control ID, creation, sent and sync
				// times, user ID, row timestamp. The RouteControl is built from its ID alone.
				int index = 1;
				RouteAssistantSyncRequest routeassistantsyncrequest = new RouteAssistantSyncRequest( rs.getLong(index++));
				routeassistantsyncrequest.setRouteControl( new RouteControl( rs.getLong(index++)));
				routeassistantsyncrequest.setCreationTimestamp( rs.getTimestamp(index++));
				routeassistantsyncrequest.setSentTimestamp( rs.getTimestamp(index++));
				routeassistantsyncrequest.setSyncTimestamp( rs.getTimestamp(index++));
				routeassistantsyncrequest.setSystemUserID( rs.getLong(index++));
				routeassistantsyncrequest.setTimestamp( rs.getTimestamp(index));
				al.add(routeassistantsyncrequest);
			}
		}
		catch (Exception e)
		{
			// Every exception, checked or not, goes to the shared handler instead of being thrown
			// here.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
		return al;
	}
	/**
	 * Return the RouteAssistantSyncRequest information of the given RouteAssistantSyncRequest
	 *@param stmt -
	 * PreparedStatement used for load RouteAssistantSyncRequest info.
	 *@param routeassistantsyncrequest -
	 * RouteAssistantSyncRequest that is required.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, RouteAssistantSyncRequest routeassistantsyncrequest) throws SQLException
	{
		int index = 1;
		ResultSet rs = null;
		try
		{
			// Binds the single placeholder of the LOAD statement. The object passed in is filled
			// in place rather than a new one being returned.
			stmt.setLong(1,routeassistantsyncrequest.getID());
			rs = stmt.executeQuery();
			// If no row matches, a SQLException carrying NO_DATA_FOUND as its vendor code is
			// thrown. A store that updates no row raises the same code.
			if( rs.next() )
			{
				// Column 1 is the ID the caller already knows, so reading starts at column 2.
				index = 2;
				routeassistantsyncrequest.setRouteControl( new RouteControl( rs.getLong(index++)));
				routeassistantsyncrequest.setCreationTimestamp( rs.getTimestamp(index++));
				routeassistantsyncrequest.setSentTimestamp( rs.getTimestamp(index++));
				routeassistantsyncrequest.setSyncTimestamp( rs.getTimestamp(index++));
				routeassistantsyncrequest.setSystemUserID( rs.getLong(index++));
				routeassistantsyncrequest.setTimestamp( rs.getTimestamp(index));
			}
			else
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally
		{
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}
	/**
	 * RouteAssistantSyncRequest has no details to load.
	 * @param routeassistantsyncrequest - RouteAssistantSyncRequest whose details are requested.
	 */
	@Override
	public void loadDetails( RouteAssistantSyncRequest routeassistantsyncrequest ) throws ServerArchipelException
	{
	}
	/**
	 * Create or change the given descendant of RouteAssistantSyncRequest
	 * @param stmt - PreparedStatement used for create or store RouteAssistantSyncRequest
	 * @param routeassistantsyncrequest - RouteAssistantSyncRequest to persist
	 * @param sysUserID - system user responsible for the operation
	 * @param createOperation - boolean which indicates if the operation is create (when true); or update (when false)
	 */
	public long createOrStore( PreparedStatement stmt, RouteAssistantSyncRequest routeassistantsyncrequest, long sysUserID, boolean createOperation ) throws SQLException 
	{
		// For an update, id stays 0 and is returned as 0.
		long id = 0;
		int index = 1;
		int rows;
		// On create, a new ID is drawn from the table sequence and set on the object before
		// binding, so the caller's object carries its new key afterwards. A failure to get the ID
		// is turned into a SQLException with the msgFail_to_get_nextID text.
		if (createOperation)
		{
			try
			{
				id = getTableNextID( "ROUTEASSISTANTSYNCREQUEST" );
			}
			catch ( Exception ex )
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			routeassistantsyncrequest.setID(id);
			stmt.setLong(index++,routeassistantsyncrequest.getID());
		}
		// Insert and update share six middle columns in the same order. On insert they are
		// parameters 2 to 7, after the ID at 1; on update they are 1 to 6, and the ID goes to 7
		// for the WHERE. getRouteControl() must not be null here.
		stmt.setLong(index++,routeassistantsyncrequest.getRouteControl().getID());
		stmt.setTimestamp(index++,routeassistantsyncrequest.getCreationTimestamp());
		stmt.setTimestamp(index++,routeassistantsyncrequest.getSentTimestamp());
		stmt.setTimestamp(index++,routeassistantsyncrequest.getSyncTimestamp());
		// SYSTEMUSER_ID takes the sysUserID argument, not the value held on the object. TIMESTAMP
		// is always the current time, whatever the object holds.
		stmt.setLong(index++,sysUserID);
		stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
		// If updating then the where clause is bounded
			stmt.setLong(index,routeassistantsyncrequest.getID());
		rows = stmt.executeUpdate();
		// Only an update that matches no row is an error; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	/**
	 * Creates the given descendant of RouteAssistantSyncRequest
	 * @param stmt - PreparedStatement used for create RouteAssistantSyncRequest
	 * @param routeassistantsyncrequest - RouteAssistantSyncRequest to persist
	 * @param sysUserID - system user responsible for the operation
	 */
	@Override
	public long create( PreparedStatement stmt, RouteAssistantSyncRequest routeassistantsyncrequest, long sysUserID ) throws SQLException 
	{
		// Returns the new ID, which createOrStore has also set on the object.
		return createOrStore(stmt, routeassistantsyncrequest, sysUserID, true);
	}
	/**
	 * Changes the given descendant of RouteAssistantSyncRequest
	 * @param stmtUpd - PreparedStatement used for store RouteAssistantSyncRequest
	 * @param routeassistantsyncrequest - RouteAssistantSyncRequest to persist
	 * @param sysUserID - system user responsible for the operation
	 */
	@Override
	public void store( PreparedStatement stmtUpd, RouteAssistantSyncRequest routeassistantsyncrequest, long sysUserID ) throws SQLException 
	{
		// The returned ID, always 0 for an update, is dropped.
		createOrStore(stmtUpd, routeassistantsyncrequest, sysUserID, false);
	}
	/**
	 * Returns the sql statement no where block to retrive RouteAssistantSyncRequests
	 */
	private static String getSQLSelectAll()
	{
		return	" select ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID, CREATIONTIMESTAMP, SENTTIMESTAMP, SYNCTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP "+
				" from ROUTEASSISTANTSYNCREQUEST "+
				" where 0 = 0 ";
	}
	/**
	 * Returns the sql statement for retrive one record
	 */
	private static String getSQLSelectOneRecord()
	{
		return	" select ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID, CREATIONTIMESTAMP, SENTTIMESTAMP, SYNCTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP "+
				" from ROUTEASSISTANTSYNCREQUEST "+
				" where ROUTEASSISTANTSYNCREQUEST_ID = ? ";
	}
	/**
	 * Returns the sql statement that insert the RouteAssistantSyncRequest
	 */
	private static String getSQLInsert()
	{
		// Seven columns, matched by the seven binds of createOrStore on create.
		return	" insert into ROUTEASSISTANTSYNCREQUEST "+
				" (ROUTEASSISTANTSYNCREQUEST_ID, ROUTECONTROL_ID, CREATIONTIMESTAMP, SENTTIMESTAMP, SYNCTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP ) "+
				" values ( "+getParams(7)+" )";
	}
	/**
	 * Returns the sql statement that updates the RouteAssistantSyncRequest
	 */
	private static String getSQLUpdate()
	{
		// The ID is moved to the end as the WHERE parameter, so update binds run one position
		// lower than insert binds.
		return	" update ROUTEASSISTANTSYNCREQUEST "+
				" set "+
				" ROUTECONTROL_ID = ?, CREATIONTIMESTAMP = ?, SENTTIMESTAMP = ?, SYNCTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
				" where ROUTEASSISTANTSYNCREQUEST_ID = ? ";
	}
	/*
	 * Get a list of created sync requests after the update
	 */
	@Override
	public List<RouteAssistantSyncRequest> createSyncRequestsForContactUpdate(Contact contact) throws ServerArchipelException{
		List<RouteAssistantSyncRequest> raSyncRequestsList = new ArrayList<>();
		try {
			// The single contact ID is wrapped in a list so the multi-contact query can be reused.
			List<Long> routeControlSyncRequestIDs = getRouteControlsThatWereNotSync(Arrays.asList(contact.getID()));
			for (Long routeControlID : routeControlSyncRequestIDs) {
				RouteAssistantSyncRequest raSyncRequest = new RouteAssistantSyncRequest();
				raSyncRequest.setRouteControl(new RouteControl(routeControlID));
				// The inherited one-argument create persists each new request. Only the route
				// control is set on it before the call.
				create(raSyncRequest);
				raSyncRequestsList.add(raSyncRequest);
			}
		} catch (Exception e) {
			// After a failure, the list holds the requests created before it, unless the handler
			// throws.
			ExceptionHandlerServer.handle(e);			
		}
		return  raSyncRequestsList;
	}
	@Override
	public List<Long> getRouteControlsThatWereNotSync(List<Long> contactIds)throws ServerArchipelException {
		// A null or empty input returns an empty list without touching the database.
		if (contactIds ==null || contactIds.isEmpty()){
			return new ArrayList<>();
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> contactRouteControlIDs = new ArrayList<>();
		try
		{					
			// The WITH block collects the route numbers of the route stops whose customer is
			// linked to one of the contacts and that are active today (DATEACTIVE <= today <
			// DATEINACTIVE). The main query returns distinct route controls on routes with those
			// numbers that have status 1 and a token. nvl maps a null token to '-1', so both null
			// and '-1' are excluded. Route controls that already have a pending request are
			// skipped.
			String sqlStatement ="with ROUTECONTACTNUMBER as\r\n" + 
					" (select R.ROUTENUMBER\r\n" + 
					"    from ROUTESTOP RS\r\n" + 
					"    join CONTACT C\r\n" + 
					"      on RS.CUSTOMER_ID = C.CUSTOMER_LINK_ID\r\n" + 
					"    join ROUTE R\r\n" + 
					"      on RS.ROUTE_ID = R.ROUTE_ID\r\n" + 
					"   where "+prepareConditionsForSqlInSplitted("C.CONTACT_ID",contactIds.size())+"\r\n" + 
					"     and RS.DATEACTIVE <= ?\r\n" + 
					"     and RS.DATEINACTIVE > ?)\r\n" + 
					"select distinct RC.ROUTECONTROL_ID\r\n" + 
					"  from ROUTECONTROL RC\r\n" + 
					"  join ROUTECONTROLEXTRAINFO RCEI\r\n" + 
					"    on RC.ROUTECONTROL_ID = RCEI.ROUTECONTROL_ID\r\n" + 
					"  join ROUTE R\r\n" + 
					"    on RC.ROUTE_ID = R.ROUTE_ID\r\n" + 
					"  join ROUTECONTACTNUMBER RCN\r\n" + 
					"    on R.ROUTENUMBER = RCN.ROUTENUMBER\r\n" + 
					" where nvl(RCEI.TOKEN, '-1') != '-1'\r\n" + 
					"   and RC.POCKETPCSTATUS = 1\r\n" + 
					"   and not exists (select RASC.ROUTECONTROL_ID\r\n" + 
					"          from ROUTEASSISTANTSYNCREQUEST RASC\r\n" + 
					"         where RC.ROUTECONTROL_ID = RASC.ROUTECONTROL_ID\r\n" + 
					"           and RASC.SYNCTIMESTAMP is null\r\n" + 
					"           and RASC.SENTTIMESTAMP is null)\r\n" + 
					"";
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			// The server's local date is bound to both date placeholders.
			Date currentDate = Date.valueOf(LocalDate.now());			
			// Binding order follows the SQL text: first one placeholder per contact, then the two
			// dates. With three contacts, parameters 1 to 3 are contact IDs and 4 and 5 are
			// today's date.
			for(long contactID: contactIds) {
				stmt.setLong(index++, contactID);
			}
			stmt.setDate(index++,currentDate);
			stmt.setDate(index,currentDate);
			rs = stmt.executeQuery();
			while(rs.next())
			{
				contactRouteControlIDs.add(rs.getLong(1));
			}		
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
	
		return contactRouteControlIDs;
	}
	@Override
	public List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOFirebaseToken> tokens = new ArrayList<>();
		try
		{					
			// Selects pending requests that have a creation time and a token other than null or
			// '-1', oldest ID first, so they are handled in creation order.
			String sqlStatement ="select RAREQ.ROUTEASSISTANTSYNCREQUEST_ID, RC.TOKEN\r\n" + 
					"  from ROUTEASSISTANTSYNCREQUEST RAREQ\r\n" + 
					"  join ROUTECONTROLEXTRAINFO RC\r\n" + 
					"    on RAREQ.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" + 
					" where RAREQ.CREATIONTIMESTAMP is not null\r\n" + 
					"   and RAREQ.SENTTIMESTAMP is null\r\n" + 
					"   and RAREQ.SYNCTIMESTAMP is null\r\n" + 
					"   and nvl(RC.TOKEN, '-1') != '-1'\r\n" + 
					" order by RAREQ.ROUTEASSISTANTSYNCREQUEST_ID asc";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while(rs.next())
			{
				long id = rs.getLong(1);
				String token = rs.getString(2);
				// wasNull refers to the last column read, the token; the WHERE clause already
				// filters out null tokens.
				if(!rs.wasNull()) {
					tokens.add(new DTOFirebaseToken(id, token));
				}
			}		
		} catch (SQLException e)
		{
			// Only SQLException is caught here, so unchecked exceptions reach the caller.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
	
		return tokens;
	}
	@Override
	public void updateSentTimeStamp(long routeAssistantSyncID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// One instant is used for both SENTTIMESTAMP and TIMESTAMP so the two values match. The
		// user ID comes from the current session's profile.
		Timestamp tsNow = new Timestamp(System.currentTimeMillis());
		try
		{					
			// The update is keyed by request ID with no null check on SENTTIMESTAMP, so calling it
			// again overwrites an earlier sent time.
			String sqlStatement = "update ROUTEASSISTANTSYNCREQUEST RAREQ\r\n" + 
					"   set RAREQ.SENTTIMESTAMP = ?,\r\n" + 
					"       RAREQ.SYSTEMUSER_ID = ?,\r\n" + 
					"       RAREQ.TIMESTAMP     = ?\r\n" + 
					" where RAREQ.ROUTEASSISTANTSYNCREQUEST_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setTimestamp(index++, tsNow);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, tsNow);
			stmt.setLong(index++, routeAssistantSyncID);
			stmt.executeUpdate();	
		} catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs,stmt);
		}
		
	}
	
	@Override
	public void updateSyncTimestamp(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// One instant is used for both SYNCTIMESTAMP and TIMESTAMP.
		Timestamp tsNow = new Timestamp(System.currentTimeMillis());
		try
		{
			// Marks every not-yet-synced request of the route control, whether or not it was sent;
			// requests already synced keep their original time.
			String sqlStatement = "update ROUTEASSISTANTSYNCREQUEST RAREQ\r\n" + 
					"   set RAREQ.SYNCTIMESTAMP = ?,\r\n" + 
					"       RAREQ.SYSTEMUSER_ID = ?,\r\n" + 
					"       RAREQ.TIMESTAMP     = ?\r\n" + 
					" where RAREQ.ROUTECONTROL_ID = ?\r\n" + 
					"   and RAREQ.SYNCTIMESTAMP is null";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setTimestamp(index++, tsNow);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, tsNow);
			stmt.setLong(index, routeControlID);
			stmt.executeUpdate();

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

	}
	
	@Override
	public void updateSentTimeStampForRouteControl(long routeControlID)
			throws ServerArchipelException {
		// Works like updateSentTimeStamp but is keyed by route control. It stamps only requests
		// not yet sent, so earlier sent times are preserved.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Timestamp tsNow = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = "update ROUTEASSISTANTSYNCREQUEST RAREQ\r\n"
					+ "   set RAREQ.SENTTIMESTAMP = ?,\r\n"
					+ "       RAREQ.SYSTEMUSER_ID = ?,\r\n"
					+ "       RAREQ.TIMESTAMP     = ?\r\n"
					+ " where RAREQ.ROUTECONTROL_ID = ?\r\n"
					+ "\t\t\t\tand RAREQ.SENTTIMESTAMP is null";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setTimestamp(index++, tsNow);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, tsNow);
			stmt.setLong(index++, routeControlID);
			// The number of rows changed is not checked; zero matches is not an error.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
