/*
 * Maps EMPLOYEE rows to Employee objects and back. The constructor fills the inherited SQL. bind
 * writes fields in the order shared by CREATE and STORE and returns the index left for the id;
 * read fills an Employee from COLUMNS positions 2 to 13, position 1 being the id its caller uses.
 * Every finder builds SQL that selects COLUMNS first and runs it through query, which binds
 * positional values before any selection-criteria values, and first keeps the first row. Being
 * active at a date is tested in SQL through ACTIVE_AT and, in checkEmployeeDialog, in Java with
 * the same rule.
 */
package obvatia.dal.plant;

import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.plant.DTOEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the employees of a plant (EMPLOYEE): drivers, route managers,
 * collection responsibles, and the system user an employee logs in with (SYSTEMUSERLINK_ID).
 * An employee is active from DATEACTIVE until DATEINACTIVE.
 */
@Repository
public class PDEmployee extends PersistenceDelegate<Employee> implements IPDEmployee
{
	/**
	 * read depends on this order: 1 id, 2 number, 3 name, 4 email, 5 plant, 6 to 8 role flags, 9
	 * and 10 dates, 11 user, 12 timestamp, 13 mobile device.
	 */
	private static final String COLUMNS = "EMPLOYEE.EMPLOYEE_ID, EMPLOYEE.EMPLOYEENUMBER, EMPLOYEE.NAME, EMPLOYEE.EMAIL,"
			+ " EMPLOYEE.PLANT_ID, EMPLOYEE.DRIVER, EMPLOYEE.ROUTEMANAGER, EMPLOYEE.COLLECTIONRESPONSIBLE, EMPLOYEE.DATEACTIVE,"
			+ " EMPLOYEE.DATEINACTIVE, EMPLOYEE.SYSTEMUSER_ID, EMPLOYEE.TIMESTAMP, EMPLOYEE.MOBILEDEVICE_ID";
	/**
	 * Takes the same date twice. Example: DATEACTIVE day 1 and DATEINACTIVE day 10 make the
	 * employee active on days 1 to 9 but not on day 10. A null DATEINACTIVE means active from
	 * DATEACTIVE onward.
	 */
	private static final String ACTIVE_AT = " EMPLOYEE.DATEACTIVE <= ? and (EMPLOYEE.DATEINACTIVE is null or EMPLOYEE.DATEINACTIVE > ?)";

	public PDEmployee()
	{
		// Both statements have thirteen placeholders with the id last, so bind fills positions 1
		// to 12 for either one and the id goes to 13.
		CREATE = "insert into EMPLOYEE (employeenumber, name, email, plant_id, driver, routemanager, collectionresponsible,"
				+ " dateactive, dateinactive, systemuser_id, timestamp, mobiledevice_id, employee_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update EMPLOYEE set employeenumber = ?, name = ?, email = ?, plant_id = ?, driver = ?, routemanager = ?,"
				+ " collectionresponsible = ?, dateactive = ?, dateinactive = ?, systemuser_id = ?, timestamp = ?, mobiledevice_id = ? where employee_id = ?";
		LOAD = "select " + COLUMNS + " from EMPLOYEE where EMPLOYEE_ID = ?";
		REMOVE = "delete from EMPLOYEE where employee_id = ?";
		// Locks the row with for update while reading who last changed it and when.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from EMPLOYEE where employee_id = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Employee employee) throws Exception
	{
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, employee.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("Employee " + employee.getID() + " not found", "02000", 100);
			read(rs, employee);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	private static Employee read(ResultSet rs, Employee e) throws SQLException
	{
		e.setEmployeeNumber(rs.getLong(2));
		e.setName(rs.getString(3));
		e.setEmail(rs.getString(4));
		long plantID = rs.getLong(5);
		// getLong gives 0 for SQL NULL, so wasNull must be read right after it to tell a missing
		// plant from id 0.
		e.setPlant(rs.wasNull() ? null : new Plant(plantID));
		// Only "Y" counts as true; "N", any other value or null give false.
		e.setDriver("Y".equals(rs.getString(6)));
		e.setRouteManager("Y".equals(rs.getString(7)));
		e.setCollectionResponsible("Y".equals(rs.getString(8)));
		e.setDateActive(rs.getDate(9));
		e.setDateInactive(rs.getDate(10));
		e.setSystemUserID(rs.getLong(11));
		e.setTimestamp(rs.getTimestamp(12));
		long mobileDeviceID = rs.getLong(13);
		// The same wasNull check as for the plant.
		e.setMobileDevice(rs.wasNull() ? null : new MobileDevice(mobileDeviceID));
		return e;
	}

	private static int bind(PreparedStatement stmt, Employee e, long sysUserID) throws SQLException
	{
		// Positions 1 to 12 are filled; the returned 13 is where the caller puts the id.
		int i = 1;
		stmt.setLong(i++, e.getEmployeeNumber());
		stmt.setString(i++, e.getName());
		stmt.setString(i++, e.getEmail());
		if (e.getPlant() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, e.getPlant().getID());
		stmt.setString(i++, e.isDriver() ? "Y" : "N");
		stmt.setString(i++, e.isRouteManager() ? "Y" : "N");
		stmt.setString(i++, e.isCollectionResponsible() ? "Y" : "N");
		// A missing active date is stored as the saving day, so the employee counts as active from
		// then.
		stmt.setDate(i++, e.getDateActive() != null ? e.getDateActive() : new Date(System.currentTimeMillis()));
		stmt.setDate(i++, e.getDateInactive());
		stmt.setLong(i++, sysUserID);
		// Always the current time; the object's own timestamp is not written.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (e.getMobileDevice() == null)
			stmt.setNull(i++, Types.NUMERIC);
		else
			stmt.setLong(i++, e.getMobileDevice().getID());
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, Employee e, long sysUserID) throws Exception
	{
		long id = getTableNextID(Transaction.getConnection(), "EMPLOYEE");
		// The id goes to the position bind returns, which is the last placeholder.
		stmt.setLong(bind(stmt, e, sysUserID), id);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Employee e, long sysUserID) throws Exception
	{
		stmt.setLong(bind(stmt, e, sysUserID), e.getID());
		stmt.executeUpdate();
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		// Maps criteria property names to qualified columns. checkEmployeeDialog relies on plantID
		// and employeeNumber; other names fall back to the base class.
		switch (property)
		{
			case "employeeNumber": return "EMPLOYEE.EMPLOYEENUMBER";
			case "name": return "EMPLOYEE.NAME";
			case "plantID": return "EMPLOYEE.PLANT_ID";
			default: return super.getDBColumnByProperty(property);
		}
	}

	/** Runs a query whose columns start with COLUMNS: first the values given, then the criteria. */
	private ArrayList<Employee> query(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException
	{
		ArrayList<Employee> al = new ArrayList<Employee>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = Transaction.getConnection().prepareStatement(sql);
			int i = 1;
			for (Object p : params)
				bindValue(stmt, i++, p);
			// Criteria values start at the index after the positional ones. Each SQL must
			// therefore put the criteria clause after all its own placeholders, as where() does at
			// the end.
			if (sc != null && getSQLWhere(sc) != null)
				doBindVariables(i, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
				al.add(read(rs, new Employee(rs.getLong(1))));
		}
		catch (Exception e)
		{
			// Failures go to ExceptionHandlerServer.handle; the statement and result set are still
			// closed below.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static Employee first(List<Employee> l)
	{
		// Any further rows are ignored.
		return l.isEmpty() ? null : l.get(0);
	}

	private String where(SelectionCriteria sc)
	{
		String w = sc == null ? null : getSQLWhere(sc);
		// Gives either an empty string or " and " plus the clause, so it can follow any fixed
		// condition such as "where 1 = 1".
		return w == null ? "" : " and " + w;
	}

	@Override
	public ArrayList<Employee> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		return query("select " + COLUMNS + " from EMPLOYEE where 1 = 1" + where(sc) + " order by EMPLOYEE.EMPLOYEENUMBER", sc);
	}

	/** The employees matching the criteria that have any of the roles asked for (all when none is asked). */
	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean collectionResponsibles, boolean drivers, boolean routeManagers)
			throws ServerArchipelException
	{
		StringBuilder roles = new StringBuilder();
		if (collectionResponsibles)
			roles.append(" or EMPLOYEE.COLLECTIONRESPONSIBLE = 'Y'");
		if (drivers)
			roles.append(" or EMPLOYEE.DRIVER = 'Y'");
		if (routeManagers)
			roles.append(" or EMPLOYEE.ROUTEMANAGER = 'Y'");
		// substring(4) drops the leading " or ". Example: drivers and routeManagers give " or
		// EMPLOYEE.DRIVER = 'Y' or EMPLOYEE.ROUTEMANAGER = 'Y'", which becomes " and
		// (EMPLOYEE.DRIVER = 'Y' or EMPLOYEE.ROUTEMANAGER = 'Y')". Asking for no role adds no
		// condition.
		String roleCondition = roles.length() == 0 ? "" : " and (" + roles.substring(4) + ")";
		return query("select " + COLUMNS + " from EMPLOYEE where 1 = 1" + roleCondition + where(sc)
				+ " order by EMPLOYEE.EMPLOYEENUMBER", sc);
	}

	@Override
	public Employee getEmployeeForSystemUser(long systemUserID) throws ServerArchipelException
	{
		// Matches SYSTEMUSERLINK_ID, not SYSTEMUSER_ID, which bind sets to the user saving the
		// row.
		return first(query("select " + COLUMNS + " from EMPLOYEE where EMPLOYEE.SYSTEMUSERLINK_ID = ?", null, systemUserID));
	}

	@Override
	public Employee getEmployeeForNumberAndPlantOfBU(long employeeNumber, long businessUnitID, boolean checkActive)
			throws ServerArchipelException
	{
		Date today = new Date(System.currentTimeMillis());
		String sql = "select " + COLUMNS + " from EMPLOYEE, BUSINESSUNIT BU where EMPLOYEE.EMPLOYEENUMBER = ?"
				+ " and BU.BUSINESSUNIT_ID = ? and EMPLOYEE.PLANT_ID = BU.PLANT_ID";
		// Parameters follow the placeholder order: number, unit, then today twice for ACTIVE_AT.
		return checkActive ? first(query(sql + " and" + ACTIVE_AT, null, employeeNumber, businessUnitID, today, today))
				: first(query(sql, null, employeeNumber, businessUnitID));
	}

	/** The employee who services the customer, or null. */
	@Override
	public Employee getServiceEmployeeForCustomer(long customerID) throws ServerArchipelException
	{
		// Joins through the customer's SERVICEEMPLOYEE_ID; a customer without one yields null.
		return first(query("select " + COLUMNS + " from EMPLOYEE, CUSTOMER C where C.CUSTOMER_ID = ?"
				+ " and EMPLOYEE.EMPLOYEE_ID = C.SERVICEEMPLOYEE_ID", null, customerID));
	}

	@Override
	public ArrayList getAllEmployeesForPlant(long plantID) throws ServerArchipelException
	{
		return query("select " + COLUMNS + " from EMPLOYEE where EMPLOYEE.PLANT_ID = ? order by EMPLOYEE.EMPLOYEENUMBER", null,
				plantID);
	}

	@Override
	public ArrayList getAllEmployeesForPlant(SelectionCriteria sc) throws ServerArchipelException
	{
		// Same as getCollection, so any plant restriction must come from the criteria.
		return getCollection(sc);
	}

	/**
	 * The active drivers of the plant; drivers whose routes are transferred by web service only
	 * when includeWebServiceTransfer.
	 */
	@Override
	public ArrayList getRCDrivers(long plantID, boolean includeWebServiceTransfer) throws ServerArchipelException
	{
		Date today = new Date(System.currentTimeMillis());
		// NVL counts a null transfer flag as 'N', so those drivers are kept when web-service
		// drivers are excluded.
		return query("select " + COLUMNS + " from EMPLOYEE where EMPLOYEE.PLANT_ID = ? and EMPLOYEE.DRIVER = 'Y' and" + ACTIVE_AT
				+ (includeWebServiceTransfer ? "" : " and NVL(EMPLOYEE.WEBSERVICETRANSFER, 'N') = 'N'")
				+ " order by EMPLOYEE.EMPLOYEENUMBER", null, plantID, today, today);
	}

	@Override
	public Employee getEmployeeNameNumberDate(long employeeID) throws ServerArchipelException
	{
		// Loads the full row, with the same fields as loadInfo.
		return first(query("select " + COLUMNS + " from EMPLOYEE where EMPLOYEE.EMPLOYEE_ID = ?", null, employeeID));
	}

	/** The employees matching the criteria whose function gives access to the dialog. */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc, String dialogCode) throws ServerArchipelException
	{
		// dialogCode binds the subquery's placeholder first, and criteria values follow it in
		// query.
		return query("select " + COLUMNS + " from EMPLOYEE where exists (select 1 from EMPLOYEEFUNCTIONDIALOGS EFD, DIALOGS D"
				+ " where EFD.EMPLOYEEFUNCTION_ID = EMPLOYEE.EMPLOYEEFUNCTION_ID and D.DIALOG_ID = EFD.DIALOG_ID and D.CODE = ?)"
				+ where(sc) + " order by EMPLOYEE.EMPLOYEENUMBER", sc, dialogCode);
	}

	@Override
	public ArrayList getCollectionForSearchField(SelectionCriteria sc, String dialogCode) throws ServerArchipelException
	{
		// A null dialogCode applies no dialog restriction.
		return dialogCode == null ? getCollection(sc) : dynamicGetCollection(sc, dialogCode);
	}

	/** The plant where the employee (by id, else by number in the plant) works, or null. */
	@Override
	public Plant getPlantForEmployeeAndWorkspot(long plantID, long employeeNumber, int workspotType, long employeeID)
			throws ServerArchipelException
	{
		// A positive employeeID takes precedence; otherwise the employee is looked up by number
		// within plantID.
		Employee e = employeeID > 0 ? getEmployeeNameNumberDate(employeeID)
				: first(query("select " + COLUMNS + " from EMPLOYEE where EMPLOYEE.EMPLOYEENUMBER = ? and EMPLOYEE.PLANT_ID = ?", null,
						employeeNumber, plantID));
		return e == null ? null : e.getPlant();
	}

	/**
	 * The id of the employee of the plant with the number who is active at the date and whose
	 * function gives access to the dialog; -1 when there is none.
	 */
	@Override
	public long checkEmployeeDialog(String employeeNumber, long plantId, Date theDate, String dialogCode)
			throws ServerArchipelException
	{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("plantID", Long.valueOf(plantId));
		// The number is trimmed and parsed, so a non-numeric value throws NumberFormatException
		// and null throws NullPointerException.
		sc.addEqualCondition("employeeNumber", Long.valueOf(employeeNumber.trim()));
		for (Object o : dynamicGetCollection(sc, dialogCode))
		{
			Employee e = (Employee) o;
			// The same rule as ACTIVE_AT, applied in Java to theDate; the first match in employee
			// number order wins.
			if (!e.getDateActive().after(theDate) && (e.getDateInactive() == null || e.getDateInactive().after(theDate)))
				return e.getID();
		}
		return -1;
	}

	@Override
	public ArrayList<DTOEmployee> getEmployeesByName(String partialName) throws ServerArchipelException
	{
		ArrayList<DTOEmployee> al = new ArrayList<DTOEmployee>();
		// The name is wrapped in % for a case-insensitive contains match. Any % or _ the user
		// types acts as a wildcard, and a null partialName searches for the text "null".
		for (Employee e : query("select " + COLUMNS + " from EMPLOYEE where upper(EMPLOYEE.NAME) like upper(?)"
				+ " order by EMPLOYEE.NAME", null, "%" + partialName + "%"))
		{
			// The DTO carries only id, number and name.
			DTOEmployee dto = new DTOEmployee();
			dto.setEmployeeID(e.getID());
			dto.setEmployeeNumber(e.getEmployeeNumber());
			dto.setName(e.getName());
			al.add(dto);
		}
		return al;
	}
}
