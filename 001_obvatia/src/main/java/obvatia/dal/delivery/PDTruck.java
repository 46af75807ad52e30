/*
 * Maps Truck objects to rows of the TRUCK table over JDBC and adds truck lookups for route
 * controls, stock rooms and barcodes. The constructor sets the CREATE, LOAD, STORE and REMOVE
 * statements, and create, loadInfo and store bind or read their placeholders and columns strictly
 * by position, so each SQL string and its matching method must change together. After a create or
 * a store, the truck's safety checks are written row by row through pdSafetyCheckPerTruck
 * according to each check's db flag. Query methods take the connection from
 * Transaction.getConnection(), pass any exception to ExceptionHandlerServer.handle and close their
 * result set and statement through DbUtils in finally blocks.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.bl.delivery.Truck;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dto.ra.TruckDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository 
public class PDTruck extends PersistenceDelegate<Truck> implements IPDTruck {

	/**
	 * Delegate that storeAllSafetyChecks uses to insert, update or delete each truck's
	 * safety-check rows.
	 */
	private IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;

	public PDTruck() {
		// Twenty placeholders, in the order create binds them: the new truck_id first and the
		// active flag last, at position 20.
		CREATE = "insert into TRUCK (truck_id, plant_id, code, description, defaultdriver_id, maxcontainers " +
				"\t, maxweight, systemuser_id, timestamp, mileage,stockroom_id,stockroomlocation_id," +
				" " +
				" lastcheckdate, nextserviceduedate, nextserviceduemilage, serviceremark, lastserviceuser_id," +
				" lastservicetimestamp, truckbarcode, active) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?" +
				"," +
				" ?, ?, ?, ?, ?, ?, ?, ?)";
		// Returns 21 columns; the username subquery sits at position 18, between
		// lastserviceuser_id (17) and lastservicetimestamp (19), which is why loadInfo must skip
		// position 18 when there is no service user.
		LOAD = "select truck_id, plant_id, code, description, defaultdriver_id, maxcontainers " +
				"\t, maxweight, systemuser_id, timestamp, mileage,stockroom_id,stockroomlocation_id," +
				" " +
				" lastcheckdate, nextserviceduedate, nextserviceduemilage, serviceremark, lastserviceuser_id," +
				"  (select username from systemuser where systemuser.systemuser_id = TRUCK.LASTSERVICEUSER_ID) lastServiceUser," +
				"  lastservicetimestamp, truckbarcode, ACTIVE " +
				"from TRUCK where truck_id = ? ";
				
		// Nineteen SET placeholders followed by truck_id as the 20th, which is why store binds
		// obj.getID() last.
		STORE = "update TRUCK "
				+ "set plant_id = ?, code = ?, description = ?, defaultdriver_id = ?, " +
				" \tmaxcontainers = ?, maxweight = ?, systemuser_id = ?, timestamp = ? , mileage = ?, " +
				" stockroom_id = ?, stockroomlocation_id = ?," +
				" lastcheckdate = ?, " +
				" nextserviceduedate = ?, nextserviceduemilage = ?, serviceremark = ?," +
				" lastserviceuser_id = ?, lastservicetimestamp = ?, truckbarcode = ?, ACTIVE = ?   " +
				"where truck_id = ?";
		REMOVE = "delete from TRUCK where truck_id = ?";
	} //constructor ends

	/**
	 * 
	 * @param stmt PreparedStatement
	 * @param obj Truck
	 * @param sysUserID long
	 */
	@Override
	public void store(PreparedStatement stmt, Truck obj, long sysUserID)
			throws Exception {
		Truck t = obj;
		int index = 1;
		// The plant is required, because getPlant() is dereferenced without a null check.
		stmt.setLong(index++, t.getPlant().getID());
		stmt.setString(index++, t.getCode());
		stmt.setString(index++, t.getDescription());
		//defaultdriver
		if (t.getDefaultDriver() != null){
			stmt.setLong(index++, t.getDefaultDriver().getID());
		} else {
			// A missing default driver is written as SQL NULL rather than 0, so getCollection and
			// loadInfo later read it back as 0 and leave the driver null.
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		stmt.setInt(index++, t.getMaxContainers());
		// The weight is cast to int, so any fraction is dropped; for example, 1250.7 is stored as
		// 1250.
		stmt.setInt(index++, (int)t.getMaxWeight());
	 	// The audit user and time always come from the sysUserID argument and the current clock,
	 	// never from the Truck object.
	 	stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index ++, t.getMileage());
		if (t.getStockRoom() != null){
			stmt.setLong (index++, t.getStockRoom().getID());
		}else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		if (t.getStockRoomLocation() != null){
			stmt.setLong (index++, t.getStockRoomLocation().getID());
		}else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		stmt.setDate(index++,  t.getLastCheckDate());

		stmt.setDate(index++, t.getNextServiceDueDate());	
		stmt.setDouble(index++, t.getNextServiceDueMilage());
		stmt.setString(index++, t.getServiceRemark());
		if (t.getLastServiceUser() != null) {
			stmt.setLong(index++, t.getLastServiceUser().getID());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}		
		stmt.setTimestamp(index++, t.getLastServiceTimestamp());
		stmt.setString(index++, t.getTruckBarCode());
		// The boolean is stored as the single character Y or N, which the loaders turn back into a
		// boolean with equalsIgnoreCase.
		stmt.setString(index++,	t.isActive() ? "Y" : "N");
		// Position 20 is the WHERE truck_id placeholder.
		stmt.setLong(index++, obj.getID());
		int rows = stmt.executeUpdate();
		// A zero update count means no row has this id, so the failure is reported as an
		// SQLException carrying NO_DATA_FOUND as its vendor code.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * 
	 * @param sc Selection Criteria
	 * @return ArrayList (of Trucks)
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = "SELECT T.TRUCK_ID, T.PLANT_ID, T.CODE, T.DESCRIPTION, T.DEFAULTDRIVER_ID, T.MAXCONTAINERS, T.MAXWEIGHT," +
					" T.SYSTEMUSER_ID, T.TIMESTAMP,  T.MILEAGE, T.STOCKROOM_ID, T.STOCKROOMLOCATION_ID, S.CODE, S.NAME," +
					" L.ROWCODE, L.LOCATIONCODE, L.UNIQUEID, T.LASTCHECKDATE,  " +
					" T.nextserviceduedate, T.nextserviceduemilage, T.serviceremark, T.lastserviceuser_id, " +
					" (select username from systemuser where systemuser.systemuser_id = t.LASTSERVICEUSER_ID) lastServiceUser, " +
					" T.lastservicetimestamp, T.TRUCKBARCODE, T.ACTIVE " +
					" FROM TRUCK T LEFT OUTER JOIN STOCKROOM S ON T.STOCKROOM_ID = S.STOCKROOM_ID " +
					"  LEFT OUTER JOIN STOCKROOMLOCATION L ON T.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID ";
			// A null WHERE clause means the criteria hold no conditions, and every truck is
			// returned.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Bind variables exist only when a WHERE clause was appended, so binding is skipped
			// otherwise.
			if (sqlWhere != null){
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the initial capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				Truck t = new Truck(id);
				t.setPlant(new Plant(rs.getLong(2)));
				t.setCode(rs.getString(3));
				t.setDescription(rs.getString(4));
				// getLong returns 0 for SQL NULL, so a driver id of 0 means no driver. Each truck
				// that has a driver costs one more genericLoadInfo round trip.
				if (rs.getLong(5) != 0){
					Employee empl = new Employee(rs.getLong(5));
					genericLoadInfo(empl);
					t.setDefaultDriver(empl);
				}else{
					t.setDefaultDriver(null);
				}
				t.setMaxContainers(rs.getInt(6));
				
				t.setMaxWeight(rs.getInt(7));
				t.setSystemUserID(rs.getLong(8));
				t.setTimestamp(rs.getTimestamp(9));
				t.setMileage(rs.getDouble(10));
				// The stock room code and name come from the left-joined columns 13 and 14, so no
				// further query is needed. A NULL stockroom_id reads as 0 and leaves the stock
				// room null.
				if (rs.getLong(11) > 0){
					t.setStockRoom(new StockRoom(rs.getLong(11)));
					t.getStockRoom().setCode(rs.getString(13));
					t.getStockRoom().setName(rs.getString(14));
				}else{
					t.setStockRoom(null);
				}
				// The location's row code, location code and unique id are read from joined
				// columns 15 to 17.
				if (rs.getLong(12) > 0){
					t.setStockRoomLocation(new StockRoomLocation(rs.getLong(12)));
					t.getStockRoomLocation().setRowCode(rs.getString(15));
					t.getStockRoomLocation().setLocationCode(rs.getString(16));
					t.getStockRoomLocation().setUniqueID(rs.getString(17));
				}else{
					t.setStockRoomLocation(null);
				}
				t.setLastCheckDate(rs.getDate(18));
				
				t.setNextServiceDueDate(rs.getDate(19));
				t.setNextServiceDueMilage(rs.getDouble(20));
				t.setServiceRemark(rs.getString(21));
				// wasNull is checked after getLong because getLong returns 0 for NULL. The user
				// name is taken from the subquery column 23.
				id = rs.getLong(22);//in order to check wasNull
				if (!rs.wasNull()){
					t.setLastServiceUser(new SysUserProfile(id));
					t.getLastServiceUser().setName(rs.getString(23));
				}
				t.setLastServiceTimestamp(rs.getTimestamp(24));
				t.setTruckBarCode(rs.getString(25));
				// Only Y or y becomes active; N or NULL becomes inactive.
				t.setActive("Y".equalsIgnoreCase(rs.getString(26)));
				al.add(t);
			} 
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * 
	 * @param stmt PreparedStatement
	 * @param obj Truck
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Truck obj) throws Exception {
		ResultSet rs = null;
		try {
			Truck t = obj;
			// LOAD has one placeholder, the truck id. Column 1 is never read back because the
			// object already carries that id.
			stmt.setLong(1, t.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				t.setPlant(new Plant(rs.getLong(2)));
				t.setCode(rs.getString(3));
				t.setDescription(rs.getString(4));
				if (rs.getLong(5) == 0){
					t.setDefaultDriver(null);
				}else{
					// Only the id is set here; loadDetails fills in the rest of the employee,
					// stock room and location.
					t.setDefaultDriver(new Employee(rs.getLong(5)));
				}
				t.setMaxContainers(rs.getInt(6));
				t.setMaxWeight(rs.getInt(7));
				t.setSystemUserID(rs.getLong(8));
				t.setTimestamp(rs.getTimestamp(9));
				t.setMileage(rs.getDouble(10));
				if (rs.getLong(11) > 0){
					t.setStockRoom(new StockRoom(rs.getLong(11)));
				}else{
					t.setStockRoom(null);
				}
				if (rs.getLong(12) > 0){
					t.setStockRoomLocation(new StockRoomLocation(rs.getLong(12)));
				}else{
					t.setStockRoomLocation(null);
				}
				t.setLastCheckDate(rs.getDate(13));
				
				// The remaining columns are read with a running index starting at 14,
				// nextserviceduedate, so their positions follow LOAD.
				int indx = 14;
				t.setNextServiceDueDate(rs.getDate(indx++));
				t.setNextServiceDueMilage(rs.getDouble(indx++));
				t.setServiceRemark(rs.getString(indx++));
				// Reads lastserviceuser_id (17); wasNull tells a real NULL apart from the 0 that
				// getLong returns for it.
				long id = rs.getLong(indx++);//in order to check wasNull
				if (!rs.wasNull()){
					t.setLastServiceUser(new SysUserProfile(id));
					// Reads the username from column 18; in both branches indx ends at 19 before
					// the timestamp is read.
					t.getLastServiceUser().setName(rs.getString(indx++));
				} else {
					// Skips the username column when there is no service user. Without this, the
					// timestamp would be read from column 18 instead of 19.
					indx++;
				}
				t.setLastServiceTimestamp(rs.getTimestamp(indx++));
				
				t.setTruckBarCode(rs.getString(indx++));
				// Reads ACTIVE from column 21, the last column.
				t.setActive("Y".equalsIgnoreCase(rs.getString(indx)));
			} else {
				// A missing row is reported the same way as in store, with NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * 
	 * @param obj Truck
	 */
	@Override
	public void loadDetails(Truck obj) throws ServerArchipelException {
		Truck t = obj;
		// Safety checks are reloaded only when the list already exists; a null list stays null.
		if (t.getAllSafetyChecks() != null) {
			t.setAllSafetyChecks(genericLoadAll(t.getID(), SafetyCheckPerTruck.class));
		}
		// Each reference that loadInfo created with only its id is filled in here; null references
		// are skipped.
		if (t.getDefaultDriver() != null) {
			genericLoadInfo(t.getDefaultDriver());
		}
		if (t.getStockRoom() != null) {
			genericLoadInfo(t.getStockRoom());
		}
		if (t.getStockRoomLocation() != null) {
			genericLoadInfo(t.getStockRoomLocation());
		}

	}

	/**
	 * 
	 * @param stmt PreparedStatement
	 * @param obj Truck
	 * @param sysUserID long
	 * @return long
	 */
	@Override
	public long create(PreparedStatement stmt, Truck obj, long sysUserID)
			throws Exception {
		Truck t = obj;
		// create and assign database id
		long id = 0;//default value
		// The new id is drawn for TRUCK before the insert and set on obj before execute runs, so
		// obj carries the id even if the insert then fails.
		id = getTableNextID(Transaction.getConnection(), "TRUCK");
		stmt.setLong(1, id);
		obj.setID(id);
		//plant
		stmt.setLong(2, t.getPlant().getID());
  	//code
		stmt.setString(3, t.getCode());

 	  //description
		stmt.setString(4, t.getDescription());
				
		//DEFAULTDRIVER
		if (t.getDefaultDriver() != null){
			stmt.setLong(5, t.getDefaultDriver().getID());
		}else{
			stmt.setNull(5, java.sql.Types.NUMERIC);
		}
		stmt.setInt(6, t.getMaxContainers());
		stmt.setInt(7, (int)t.getMaxWeight());
  	stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(10, t.getMileage());
		if (t.getStockRoom() != null){
			stmt.setLong(11, t.getStockRoom().getID());
		}else{
			stmt.setNull(11, java.sql.Types.NUMERIC);
		}
		if (t.getStockRoomLocation() != null){
			stmt.setLong(12, t.getStockRoomLocation().getID());
		}else{
			stmt.setNull(12, java.sql.Types.NUMERIC);
		}
		
		// Positions 1 to 13 are bound with fixed numbers; from position 14 on, a running index is
		// used, the same as in loadInfo.
		stmt.setDate(13, t.getLastCheckDate());
		
		int index = 14;
		stmt.setDate(index++, t.getNextServiceDueDate());	
		stmt.setDouble(index++, t.getNextServiceDueMilage());
		stmt.setString(index++, t.getServiceRemark());
		if (t.getLastServiceUser() != null) {
			stmt.setLong(index++, t.getLastServiceUser().getID());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}		
		stmt.setTimestamp(index++, t.getLastServiceTimestamp());
		stmt.setString(index++, t.getTruckBarCode());
		// The active flag is position 20, the last one. There is no trailing id here, unlike in
		// store.
		stmt.setString(index,	t.isActive() ? "Y" : "N");
		// Unlike store, the number of affected rows is not checked.
		stmt.execute();

		return id;
	}

	/** 
	 * @param obj - as PO
	 */
	@Override
	protected void actionsAfterStorePO(Truck obj) throws ServerArchipelException {

		// Store reuses the create hook, so both paths write the safety checks in the same way.
		actionsAfterCreatePO(obj);
	}

	/** 
	 * @param obj - as PO
	 */
	@Override
	protected void actionsAfterCreatePO(Truck obj) throws ServerArchipelException {

		Truck t = obj;
		storeAllSafetyChecks(t);
	}

	/**
	 * Store all Safety Checks
	 * @param po PersistentObject
	 */
	protected void storeAllSafetyChecks(PersistentObject po) throws ServerArchipelException {

		// The cast throws ClassCastException if any object other than a Truck is passed.
		Truck truck = (Truck) po;

		if (truck.getAllSafetyChecks() != null) {
			for (Iterator it = truck.getAllSafetyChecks().iterator(); it.hasNext();) {
				SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it.next();
				if (sct.getDbFlag() == 'D') {
					pdSafetyCheckPerTruck.removeSafetyCheckPerTruck(truck.getID(), 
							sct.getSafetyCheck().getID());
				}
				if (sct.getDbFlag() == 'I') {
					pdSafetyCheckPerTruck.createSafetyCheckPerTruck(truck.getID(), sct);
				}
				if (sct.getDbFlag() == 'U') {
					pdSafetyCheckPerTruck.storeSafetyCheckPerTruck(truck.getID(), sct);
				}
			}
		}
	}

	/**
	 * Get StockRoomLocation From Truck
	 * @param routeControlID long
	 * @return long
	 */
	@Override
	public long getStockRoomLocationFromTruck(long routeControlID) throws ServerArchipelException {

		long srlID = -1;
		// The route control is tied to its truck by truck code and plant, not by truck id. The
		// ROUTE join adds no columns, but it limits the match to route controls whose route row
		// exists.
		String sqlString = " SELECT TR.STOCKROOMLOCATION_ID " +
											 " FROM ROUTECONTROL RC, ROUTE RT, TRUCK TR " +
                       " WHERE RT.ROUTE_ID = RC.ROUTE_ID " +
                       " AND TR.CODE = RC.TRUCKCODE " + 
                       "  AND TR.PLANT_ID = RC.PLANT_ID ";


		// The route control id is not bound here; it is added as an equality condition through
		// SelectionCriteria.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("RC.ROUTECONTROL_ID", SelectionCriteria.EQUAL, 
				Long.valueOf(routeControlID), 9);
		// -1 is the fallback passed to toInt, and the int result is widened to the long return
		// value.
		srlID = ABSNumberUtils.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), -1);
		return srlID;
	}

	/**
	 * Get <co>Column Name</co> by <co>property</co>
	 * @param property String
	 * @return String
	 */
	@Override
	public String getDBColumnByProperty(String property) {

		// The T. prefix matches the TRUCK alias in getCollection. Only these five properties are
		// accepted; any other name throws IllegalArgumentException, and a null property throws
		// NullPointerException.
		if (property.equals("plant")) return "T.PLANT_ID";
		if (property.equals("mileage")) return "T.MILEAGE";
		if (property.equals("stockRoomLocation")) return "T.STOCKROOMLOCATION_ID";
		if (property.equals("code")) return "T.CODE";
		if (property.equals("lastCheckDate")) return "T.LASTCHECKDATE";

		throw new IllegalArgumentException("Wrong property : " + property);
		
	}
	
	/**
	 * Update Truck Mileage
	 * @param truckCode String
	 * @param plantID long
	 * @param mileage double
	 */
	@Override
	public void updateTruckMileage(String truckCode, long plantID, double mileage)
																		throws ServerArchipelException{
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// The truck is found by code and plant rather than by id. Every matching row is
			// updated, and a missing truck silently updates nothing.
			sqlStatement = 
				" update truck tr set tr.mileage = ?, tr.systemuser_id = ?, tr.timestamp = ?  \n" +
				"  where tr.code = ? and tr.plant_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDouble(1, mileage);
			// The audit user comes from the delegate's own getSysUserID rather than from a
			// parameter.
			stmt.setLong(2, this.getSysUserID());
		  stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setString(4, truckCode);
			stmt.setLong(5, plantID);
			stmt.execute();
		
			
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 *  Select all Stock Room Locations found from their Trucks for stockId
	 * @param stockId long
	 * @return ArrayList
	 */
	@Override
	public ArrayList<Truck> getTruckStockLocations(long stockId) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Truck> al = null;
		try {
			// The inner join leaves out trucks that have no stock room location. Each Truck
			// returned is only partly filled: it has no plant, driver or service data.
			String sqlStatement = 
				
    	"select t.truck_id, " +
       "       t.code, " +
       "       t.description, " +
     	"\t\tt.stockroomlocation_id, " +
     	"       stl.areacode, " +
     	"       stl.rowcode, " +
     	"       stl.locationcode, " +
     	"       t.lastcheckdate, " +
     	"       t.systemuser_id, " +
     	"       t.timestamp   " +
		"\t\tfrom truck t, stockroomlocation stl  " +
		"\t\twhere t.stockroom_id = ?     " +
		"\t\tand t.stockroomlocation_id = stl.stockroomlocation_id ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockId);
			rs = stmt.executeQuery();
			al = new ArrayList<Truck>(rs.getFetchSize());
			while (rs.next()) {
				Truck t = new Truck(rs.getLong(1));
				t.setCode(rs.getString(2));
				t.setDescription(rs.getString(3));
				// Because of the inner join, the null branch is reached only when the location id
				// is 0.
				if(rs.getLong(4) > 0) {
					t.setStockRoomLocation(new StockRoomLocation(rs.getLong(4)));
					t.getStockRoomLocation().setAreaCode(rs.getString(5));
					t.getStockRoomLocation().setRowCode(rs.getString(6));
					t.getStockRoomLocation().setLocationCode(rs.getString(7));
				} else {
					t.setStockRoomLocation(null);
				}
				
				t.setLastCheckDate(rs.getDate(8));
				t.setSystemUserID(rs.getLong(9));
				t.setTimestamp(rs.getTimestamp(10));
				
				al.add(t);
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Get the Container Capacity of Truck assigned to RouteControl
	 * @param routeControlID long
	 * @return long
	 */
	@Override
	public long getTruckCapacityForRouteControl(long routeControlID) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			String sqlStatement = 
				"select T.MAXCONTAINERS\r\n" +
				"  from TRUCK T\r\n" + 
				"  join ROUTECONTROL RC\r\n" + 
				"    on RC.TRUCKCODE = T.CODE\r\n" + 
				"   and RC.PLANT_ID = T.PLANT_ID\r\n" + 
				" where RC.ROUTECONTROL_ID = ?";
      
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);
      rs = stmt.executeQuery();
      // Returns 0 when no truck matches the route control. If several rows match, only the first
      // is used, and a NULL MAXCONTAINERS also reads as 0.
      if (!rs.next()){
      	return 0;
      }
      return rs.getLong(1);
			
			
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		// Reached only when the handler returns after an exception, so the capacity then also
		// reads as 0.
		return 0;
	}
	
	/**
	 * Get Mobile Identification Barcode for Truck assigned to RouteControl
	 * @param routeControlID long
	 * @return barcode String
	 */
	@Override
	public String getTruckIdentificationBarcode(long routeControlID) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try{
			String sqlStatement = "select T.TRUCKBARCODE\r\n" + 
					"  from TRUCK T\r\n" + 
					"  join ROUTECONTROL RC\r\n" + 
					"    on RC.TRUCKCODE = T.CODE\r\n" + 
					"   and RC.PLANT_ID = T.PLANT_ID\r\n" + 
					" where RC.ROUTECONTROL_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, routeControlID);
      rs = stmt.executeQuery();
      // Returns null when no truck matches. A match whose TRUCKBARCODE is NULL also gives null, so
      // the two cases look the same to the caller.
      if (!rs.next()){
      	return null; 
      }
      return rs.getString(1);
			
			
		} catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return null;
	}	
	   

	/**
	 * Check if barcode is for a Truck which is assigned to RouteControl
	 * @param routeControlID long
	 * @param idCode String
	 */
	@Override
	public boolean checkBarcodeForTruckOnRouteControl(long routeControlID, String idCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		int index = 1;
		try{
			// Selects a constant because only the existence of a row matters.
			String sqlStatement = "select 1\r\n" + 
					"  from ROUTECONTROL RC\r\n" + 
					"  join TRUCK T\r\n" + 
					"    on RC.TRUCKCODE = T.CODE\r\n" + 
					"   and RC.PLANT_ID = T.PLANT_ID\r\n" + 
					" where RC.ROUTECONTROL_ID = ?\r\n" + 
					"   and T.TRUCKBARCODE = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, routeControlID);
			// A null idCode becomes = NULL in SQL, which matches no row, so the result is false.
			stmt.setString(index++, idCode);
			rs = stmt.executeQuery();
			if (!rs.next()){
				return false;
			} else {
				return true;
			}
		
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return false;
	}
	
	/**
	 * Get the Truck specified by its id code or barcode
	 * @param idCode String
	 * @param fromBarcode boolean - false: code; true: barcode
	 * @return Truck
	 */
	@Override
	public Truck getTruckByIdCode(String idCode, boolean fromBarcode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		int index = 1;
		Truck truck = null;
		try{
			String sqlStatement = "select T.TRUCK_ID,\r\n" + 
					"\t\t\t\tT.CODE,\r\n" + 
					"\t\t\t\tT.DESCRIPTION,\r\n" + 
					"\t\t\t\tT.PLANT_ID\r\n" + 
					"  from TRUCK T\r\n" + 
					" where T.PLANT_ID = ?" + 
					(fromBarcode ? " and T.TRUCKBARCODE = ?\r\n" : " and T.CODE = ?\r\n");
			stmt = con.prepareStatement(sqlStatement);
			// The plant comes from the session's current business unit, so trucks of other plants
			// are never found.
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
			stmt.setString(index, idCode);
			rs = stmt.executeQuery();
			// Only the first row is used; null is returned when nothing matches.
			if (rs.next()){
				index = 1;
				truck = new Truck(rs.getLong(index++));
				truck.setCode(rs.getString(index++));
				truck.setDescription(rs.getString(index++));
				truck.setPlant(new Plant(rs.getLong(index)));
			}
		
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return truck;		
	}
	
	/**
	 * Set for the Truck assigned to Route Control the scanned barcode
	 * @param routeControlID long
	 * @param idCode String
	 */
	@Override
	public void setBarcodeForTruckOnRouteControl(long routeControlID, String idCode) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		int index = 1;
		try{
			// The EXISTS subquery ties the truck to the route control by code and plant, so every
			// truck row matching that pair gets the barcode. The update count is not checked.
			String sqlStatement = "update TRUCK T\r\n" + 
					"   set T.TRUCKBARCODE = ?, T.TIMESTAMP = ?, T.SYSTEMUSER_ID = ?\r\n" + 
					" where exists (select 1\r\n" + 
					"          from ROUTECONTROL RC\r\n" + 
					"         where RC.TRUCKCODE = T.CODE\r\n" + 
					"           and RC.PLANT_ID = T.PLANT_ID\r\n" + 
					"           and RC.ROUTECONTROL_ID = ?)";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(index++, idCode);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			// The audit user is taken from the session's profile, not from getSysUserID as in
			// updateTruckMileage.
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setLong(index, routeControlID);
			stmt.executeUpdate();
		
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Get the Active Trucks for a Plant
	 * @param plantID long
	 * @return List
	 */
	@Override
	public List<TruckDTO> getActiveTrucksforRA(long plantID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<TruckDTO> al = new ArrayList<TruckDTO>();
		try {
			String sqlStatement = "select T.TRUCK_ID,\r\n" + 
					"       T.CODE,\r\n" + 
					"       T.DESCRIPTION\r\n" + 
					"  from TRUCK T\r\n" + 
					" where T.PLANT_ID = ?\r\n" + 
					"   and T.ACTIVE = 'Y'";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1; 
			stmt.setLong(idx, plantID);
			rs = stmt.executeQuery();
			// The fetch size is again only the initial capacity of the list.
			al = new ArrayList<TruckDTO>(rs.getFetchSize());
			while (rs.next()) {
				idx = 1;
				TruckDTO t = new TruckDTO();
				t.setId(rs.getLong(idx++));
				t.setCode(rs.getString(idx++));
				t.setDescription(rs.getString(idx));
				al.add(t);
			} 
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
