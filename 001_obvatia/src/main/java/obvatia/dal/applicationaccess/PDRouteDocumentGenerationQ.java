/*
 * Stores and queries queue entries in the ROUTEDOCUMENTGENERATIONQ table, each tying a plant,
 * route, optional route control and document type to a route date, a planned generation date and
 * an optional generated timestamp. The constructor fills the inherited SQL templates, and create,
 * loadInfo and store bind or read parameters in exactly the column order those templates use, so a
 * column list and its index sequence must change together. The list queries get their connection
 * from Transaction and pass any exception to ExceptionHandlerServer.handle. Rows whose
 * GENERATEDTIMESTAMP is null count as pending in the batch check, delete and planned-generation
 * lookups.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.RouteDocumentGenerationQ;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean that adds queue-specific lookups and deletes to the generic
 * PersistenceDelegate persistence.
 */
@Repository
public final class PDRouteDocumentGenerationQ extends PersistenceDelegate<RouteDocumentGenerationQ> implements IPDRouteDocumentGenerationQ  {

	/**
	 * Every template lists its columns in one fixed order; the setters in create and store and the
	 * readers in loadInfo depend on that order, with STORE putting the key last for its where
	 * clause.
	 */
	public PDRouteDocumentGenerationQ() {
		// Create
		CREATE = 	    "insert into ROUTEDOCUMENTGENERATIONQ (routedocumentgenerationq_id, plant_id, route_id, routedate , plannedgenerationdate, routecontrol_id, documenttype, generatedtimestamp, timestamp, systemuser_id) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// Load
		LOAD = 	"select routedocumentgenerationq_id, plant_id, route_id, routedate, plannedgenerationdate, routecontrol_id , documenttype, generatedtimestamp, timestamp, systemuser_id " +
				"from ROUTEDOCUMENTGENERATIONQ " +
				"where routedocumentgenerationq_id = ?";
		// Store
		STORE =  "update ROUTEDOCUMENTGENERATIONQ set plant_id = ?, route_id = ?, routedate = ?, plannedgenerationdate = ?, routecontrol_id = ?, documenttype = ?,  generatedtimestamp = ?, timestamp = ?, systemuser_id = ?   " +
				"where routedocumentgenerationq_id = ?";


		// The "for update" clause locks the selected row until the current transaction ends, so
		// the returned user and timestamp cannot change underneath the caller.
		REMOVE =  "delete from ROUTEDOCUMENTGENERATIONQ where ROUTEDOCUMENTGENERATIONQ_ID = ?";
		// lock -> GetUpdInfo
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP " +
				"from ROUTEDOCUMENTGENERATIONQ " +
				" where ROUTEDOCUMENTGENERATIONQ_ID = ? for update";

	}


	@Override
	public ArrayList<RouteDocumentGenerationQ> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteDocumentGenerationQ> al = null;
		try {
			// The embedded tabs are only whitespace; "where 0 = 0" is always true, so optional
			// criteria can always be appended with a leading "and".
			String sqlStatement = "select ROUTEDOCUMENTGENERATIONQ_ID, " +
										"\t\t\t\t\t\t\t\t\tPLANT_ID, " +
										"\t\t\t\t\t\t\t\t\tROUTE_ID, " +
										"\t\t\t\t\t\t\t\t\tROUTEDATE, " +
										"\t\t\t\t\t\t\t\t\tPLANNEDGENERATIONDATE, " +
										"\t\t\t\t\t\t\t\t\tROUTECONTROL_ID, " +
										"\t\t\t\t\t\t\t\t\tDOCUMENTTYPE, " +
										"\t\t\t\t\t\t\t\t\tGENERATEDTIMESTAMP, " +
										"\t\t\t\t\t\t\t\t\tTIMESTAMP, " +
										"\t\t\t\t\t\t\t\t\tSYSTEMUSER_ID  " +
									" from ROUTEDOCUMENTGENERATIONQ where 0 = 0 ";


			// A null result means the criteria add no filter, so bind variables are set only when
			// a where part was appended.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) 
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			
			rs = stmt.executeQuery();
			al = new ArrayList<RouteDocumentGenerationQ>();
			
			while (rs.next()){
				// idx walks the ten selected columns in order, starting with the entry's own ID.
				int idx = 1;
				RouteDocumentGenerationQ routeDocGenQ = new RouteDocumentGenerationQ(rs.getLong(idx++));
				routeDocGenQ.setPlant(new Plant(rs.getLong(idx++)));
				routeDocGenQ.setRoute(new Route(rs.getLong(idx++)));
				routeDocGenQ.setRouteDate(rs.getDate(idx++));
				routeDocGenQ.setPlannedGenerationDate(rs.getDate(idx++));
				
				// getLong returns 0 for SQL NULL, so both NULL and 0 leave the route control null;
				// idx is advanced in both branches to stay on the next column.
				if (rs.getLong(idx) == 0) {
					routeDocGenQ.setRouteControl(null);
					idx++;
				} else
					routeDocGenQ.setRouteControl(new RouteControl(rs.getLong(idx++)));
				
				routeDocGenQ.setDocumentType(rs.getInt(idx++));
				
				// A NULL generated timestamp is kept as null; the explicit idx++ keeps later
				// columns aligned.
				if (rs.getTimestamp(idx) == null) {
					routeDocGenQ.setGeneratedTimestamp(null);
					idx++;
				} else
					routeDocGenQ.setGeneratedTimestamp(rs.getTimestamp(idx++));
				
				routeDocGenQ.setTimestamp(rs.getTimestamp(idx++));
				// Last column, so the index is not advanced.
				routeDocGenQ.setSystemUserID(rs.getLong(idx));
				
				
				al.add(routeDocGenQ);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Inserts a new row and returns its ID; the entry's own timestamp is ignored and replaced by
	 * the current time.
	 */
	@Override
	public long create(PreparedStatement stmt, RouteDocumentGenerationQ obj, long sysUserID) throws Exception {

		RouteDocumentGenerationQ routeDocGenQ = obj;
		long id = 0;
		int idx = 1;

		// The ID comes from getTableNextID on the transaction's connection and is set on obj
		// before the insert runs.
		id = getTableNextID(Transaction.getConnection(), "ROUTEDOCUMENTGENERATIONQ");
		stmt.setLong(idx++, id);
		obj.setID(id);
		stmt.setLong(idx++, routeDocGenQ.getPlant().getID());
		stmt.setLong(idx++, routeDocGenQ.getRoute().getID());
		stmt.setDate(idx++, routeDocGenQ.getRouteDate());
		stmt.setDate(idx++, routeDocGenQ.getPlannedGenerationDate());
		// A missing route control is written as SQL NULL (NUMERIC), which the readers turn back
		// into null.
		if (routeDocGenQ.getRouteControl() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, routeDocGenQ.getRouteControl().getID());

		stmt.setInt(idx++, routeDocGenQ.getDocumentType());

		if (routeDocGenQ.getGeneratedTimestamp() == null)
			stmt.setNull(idx++, Types.TIMESTAMP);
		else
			stmt.setTimestamp(idx++, routeDocGenQ.getGeneratedTimestamp());

		// Position 9 is the row timestamp and position 10 the acting user, passed in as sysUserID
		// rather than read from the entry.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(idx, sysUserID);

		stmt.execute();

		return id;
	}

	/**
	 * Fills obj from the row matching its ID; with no row it throws an SQLException carrying
	 * NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, RouteDocumentGenerationQ obj) throws Exception {

		ResultSet rs = null;
		try {
			RouteDocumentGenerationQ routeDocGenQ = obj;
			stmt.setLong(1, routeDocGenQ.getID());
			rs = stmt.executeQuery();

			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			// Reading starts at column 2 because column 1 is the ID already held by obj.
			int idx = 2;
			routeDocGenQ.setPlant(new Plant(rs.getLong(idx++)));
			routeDocGenQ.setRoute(new Route(rs.getLong(idx++)));
			routeDocGenQ.setRouteDate(rs.getDate(idx++));
			routeDocGenQ.setPlannedGenerationDate(rs.getDate(idx++));

			if (rs.getLong(idx) == 0) {
				routeDocGenQ.setRouteControl(null);
				idx++;
			} else
				routeDocGenQ.setRouteControl(new RouteControl(rs.getLong(idx++)));

			routeDocGenQ.setDocumentType(rs.getInt(idx++));

			if (rs.getTimestamp(idx) == null) {
				routeDocGenQ.setGeneratedTimestamp(null);
				idx++;
			} else
				routeDocGenQ.setGeneratedTimestamp(rs.getTimestamp(idx++));

			routeDocGenQ.setTimestamp(rs.getTimestamp(idx++));
			routeDocGenQ.setSystemUserID(rs.getLong(idx));
		} finally {
			DbUtils.close(rs);
		}

	}

	/**
	 * Updates all non-key columns and refreshes the timestamp and user; if no row has the entry's
	 * ID, zero rows are updated and NO_DATA_FOUND is thrown.
	 */
	@Override
	public void store(PreparedStatement stmt, RouteDocumentGenerationQ routeDocGenQ, long sysUserID) throws Exception {
		int idx = 1;
        stmt.setLong(idx++, routeDocGenQ.getPlant().getID());
		stmt.setLong(idx++, routeDocGenQ.getRoute().getID());
		stmt.setDate(idx++, routeDocGenQ.getRouteDate());
		stmt.setDate(idx++, routeDocGenQ.getPlannedGenerationDate());
		if (routeDocGenQ.getRouteControl() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, routeDocGenQ.getRouteControl().getID());
		stmt.setInt(idx++, routeDocGenQ.getDocumentType());

		if (routeDocGenQ.getGeneratedTimestamp() == null)
			stmt.setNull(idx++, Types.TIMESTAMP);
		else
			stmt.setTimestamp(idx++, routeDocGenQ.getGeneratedTimestamp());

		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

		stmt.setLong(idx++, sysUserID);
        
        // The ID fills the tenth placeholder, the where clause of STORE.
        stmt.setLong(idx, routeDocGenQ.getID());
        
		int rows = stmt.executeUpdate();
		if (rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

	}

	/**
	 * Returns the route control IDs of the given routes that have a queue row for docType, one
	 * entry per matching row, so an ID queued twice appears twice; null or empty input returns an
	 * empty list without a query.
	 */
	@Override
	public List<Long> getRoutesIfInRouteDocumentGeneration(List<RouteControl> selectedRoutes, int docType) throws ServerArchipelException {
		if (selectedRoutes == null || selectedRoutes.isEmpty())
			return new ArrayList<Long>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> routeControlIdsFound = new ArrayList<Long>();
		int index = 1; // prepared statement index

		try {
			List<Long> routeControlIds = selectedRoutes.stream().map(PersistentObject::getID).collect(Collectors.toList());

			// The generated condition has to hold one placeholder per ID, since the loop below
			// binds exactly that many after docType; with 3 routes, docType is position 1 and the
			// IDs positions 2 to 4.
			String sqlStatement = "select R.ROUTECONTROL_ID\n" +
					" from ROUTEDOCUMENTGENERATIONQ R \n" +
					"where R.DOCUMENTTYPE = ? \n" +
					"  and " + prepareConditionsForSqlInSplitted("R.ROUTECONTROL_ID", routeControlIds.size());

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, docType);

			for (long routeControlID : routeControlIds)
				stmt.setLong(index++, routeControlID);

			rs = stmt.executeQuery();

			while (rs.next()) {
				routeControlIdsFound.add(rs.getLong(1));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return routeControlIdsFound;
	}


	/**
	 * True only when the number of pending rows for the plant and docType matching the IDs equals
	 * the list size; with 3 IDs and 2 pending rows the count is 2 and the result is false. Null or
	 * empty input gives false.
	 */
	@Override
	public boolean areAllRoutesInRouteDocumentGenerationNotStarted(List<Long> selectedRouteIDs, long plantID, int docType) throws ServerArchipelException {
		if (selectedRouteIDs == null || selectedRouteIDs.isEmpty())
			return false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1; // prepared statement index

		try {

			String sqlStatement = "select count(*)" +
					"\r\n  from ROUTEDOCUMENTGENERATIONQ RDGQ" +
					"\r\n where RDGQ.DOCUMENTTYPE = ?" +
					"\r\n   and RDGQ.PLANT_ID = ?" +
					"\r\n   and RDGQ.GENERATEDTIMESTAMP is null" +
					"\r\n   and " + prepareConditionsForSqlInSplitted("RDGQ.ROUTECONTROL_ID", selectedRouteIDs.size());

			stmt = con.prepareStatement(sqlStatement);

			// docType and plantID take positions 1 and 2, so the route control IDs start at
			// position 3.
			stmt.setInt(index++, docType);
			stmt.setLong(index++, plantID);

			for (long routeControlID : selectedRouteIDs)
				stmt.setLong(index++, routeControlID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				// Any count other than the list size falls through to false.
				return rs.getInt(1) == selectedRouteIDs.size();
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	/**
	 * Deletes the pending rows for the plant, docType and given route control IDs; rows that
	 * already have a generated timestamp stay. Null or empty input does nothing.
	 */
	@Override
	public void deleteRoutesInRouteDocumentGenerationNotStarted(List<Long> selectedRouteIDs, long plantID, int docType) throws ServerArchipelException {
		if (selectedRouteIDs == null || selectedRouteIDs.isEmpty())
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1; // prepared statement index

		try {

			String sqlStatement = "delete" +
					"\r\n  from ROUTEDOCUMENTGENERATIONQ RDGQ" +
					"\r\n where RDGQ.DOCUMENTTYPE = ?" +
					"\r\n   and RDGQ.PLANT_ID = ?" +
					"\r\n   and RDGQ.GENERATEDTIMESTAMP is null" +
					"\r\n   and " + prepareConditionsForSqlInSplitted("RDGQ.ROUTECONTROL_ID", selectedRouteIDs.size());

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, docType);
			stmt.setLong(index++, plantID);

			for (long routeControlID : selectedRouteIDs)
				stmt.setLong(index++, routeControlID);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Returns the IDs among the given routes that have a pending row for the plant and docType;
	 * null or empty input returns an empty list.
	 */
	@Override
	public List<Long> getRoutesPlannedForAutomaticGeneration(List<RouteControl> selectedRoutes, long plantID, int docType) throws ServerArchipelException {
		if (selectedRoutes == null || selectedRoutes.isEmpty())
			return new ArrayList<Long>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> routeControlIdsFound = new ArrayList<Long>();
		int idx = 1;
		try {
			List<Long> routeControlIds = selectedRoutes.stream().map(PersistentObject::getID).collect(Collectors.toList());

			String sqlStatement = "select RDGQ.ROUTECONTROL_ID " +
					"\tfrom ROUTEDOCUMENTGENERATIONQ RDGQ " +
					" where RDGQ.PLANT_ID = ? " +
					"\r\n   and RDGQ.DOCUMENTTYPE = ? " +
					"\r\n   and RDGQ.GENERATEDTIMESTAMP is null" +
					"\r\n   and " + prepareConditionsForSqlInSplitted("RDGQ.ROUTECONTROL_ID", routeControlIds.size());


			stmt = con.prepareStatement(sqlStatement);
			// Unlike the other lookups, this query binds plantID first and docType second,
			// matching its own where clause order.
			stmt.setLong(idx++, plantID);
			stmt.setInt(idx++, docType);

			for (long routeControlID : routeControlIds)
				stmt.setLong(idx++, routeControlID);

			rs = stmt.executeQuery();


			while (rs.next()) {
				routeControlIdsFound.add(rs.getLong(1));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return routeControlIdsFound;
	}

	/**
	 * Accepts only the four listed property names and returns each as the identical column name;
	 * any other value, including a differently cased one, throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		
		if (property.equals("PLANT_ID"))
			return "PLANT_ID";
		if (property.equals("PLANNEDGENERATIONDATE"))
			return "PLANNEDGENERATIONDATE";
		if (property.equals("GENERATEDTIMESTAMP"))
			return "GENERATEDTIMESTAMP";
		if (property.equals("DOCUMENTTYPE"))
			return "DOCUMENTTYPE";
		
		throw new IllegalArgumentException("Wrong property : " + property);
	}  

	/**
	 * Deletes the rows of this route control with document type 2 whose documents are already
	 * generated; pending rows are kept.
	 */
	@Override
	public void deleteRouteAfterCancelInvoice(RouteControl routeControl) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			String sqlStatement = "delete from ROUTEDOCUMENTGENERATIONQ RDGQ\r\n" +
					" where RDGQ.ROUTECONTROL_ID = ?\r\n" +
					"   and RDGQ.DOCUMENTTYPE = ?\r\n" +
					"   and RDGQ.GENERATEDTIMESTAMP is not null\r\n";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, routeControl.getID());
			stmt.setInt(2, 2); // document type 2


			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}

	/**
	 * Refuses (RecordChangedException) when the queued route was changed since it was read;
	 * true when it was not.
	 */
	@Override
	public boolean checkTimestamp(RouteDocumentGenerationQ routeDocGenQ) throws ServerArchipelException {
		// When getPOUpdateInfo yields null the check passes and true is returned; otherwise a
		// mismatch of user ID or timestamp throws RecordChangedException.
		obvatia.bl.POUpdateInfo info = getPOUpdateInfo(routeDocGenQ.getID());
		if (info != null && !info.sameAs(routeDocGenQ.getSystemUserID(), routeDocGenQ.getTimestamp())) {
			throw new obvatia.exceptions.RecordChangedException(info);
		}
		return true;
	}
}
