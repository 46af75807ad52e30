/*
 * Reads and writes plant department rows and answers department lookups by plant, session user,
 * customer and user instruction. Single rows go through the inherited LOAD, CREATE and STORE
 * statements. Lists come from list, which appends a where and order clause to SELECT and builds
 * each department through fill. fill reads positions 1 to 3 of a row array, and loadInfo builds
 * such an array by hand so that both paths share it.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the departments of a plant (PLANTDEPARTMENT); the plant's default
 * department carries DEFAULTDEPARTMENT = 'Y'.
 */
@Repository
public class PDPlantDepartment extends PersistenceDelegate<PlantDepartment> implements IPDPlantDepartment
{
	/**
	 * The column order fixes the positions fill reads: id at 0, code at 1, description at 2 and
	 * plant at 3.
	 */
	private static final String SELECT = "select PD.PLANTDEPARTMENT_ID, PD.CODE, PD.DESCRIPTION, PD.PLANT_ID from PLANTDEPARTMENT PD ";

	public PDPlantDepartment()
	{
		// CREATE lists its columns in the order of STORE's set clause with the id last, so store
		// binds both statements.
		CREATE = "insert into PLANTDEPARTMENT (CODE, DESCRIPTION, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP, PLANTDEPARTMENT_ID) values (?, ?, ?, ?, ?, ?)";
		STORE = "update PLANTDEPARTMENT set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTDEPARTMENT_ID = ?";
		LOAD = SELECT + "where PD.PLANTDEPARTMENT_ID = ?";
		REMOVE = "delete from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantDepartment pd) throws Exception
	{
		stmt.setLong(1, pd.getID());
		ResultSet rs = stmt.executeQuery();
		try
		{
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Position 0 is left null because the department already has its id.
			fill(pd, new Object[] {null, rs.getString(2), rs.getString(3), rs.getLong(4)});
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PlantDepartment pd, long sysUserID) throws Exception
	{
		// The new id is set on the department before store runs, because store binds the id as
		// parameter 6 of the insert.
		long id = getTableNextID(Transaction.getConnection(), "PLANTDEPARTMENT");
		pd.setID(id);
		store(stmt, pd, sysUserID);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PlantDepartment pd, long sysUserID) throws Exception
	{
		stmt.setString(1, pd.getCode());
		stmt.setString(2, pd.getDescription());
		stmt.setObject(3, pd.getPlant() == null ? null : pd.getPlant().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, pd.getID());
		// When no row is written, NO_DATA_FOUND is raised; on an update this means the department
		// is gone.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static PlantDepartment fill(PlantDepartment pd, Object[] r)
	{
		pd.setCode(SqlRows.str(r[1]));
		pd.setDescription(SqlRows.str(r[2]));
		pd.setPlant(r[3] == null ? null : new Plant(SqlRows.toLong(r[3])));
		return pd;
	}

	private static ArrayList<PlantDepartment> list(String whereAndOrder, Object... params) throws ServerArchipelException
	{
		ArrayList<PlantDepartment> al = new ArrayList<PlantDepartment>();
		for (Object[] r : SqlRows.rows(SELECT + whereAndOrder, params))
			al.add(fill(new PlantDepartment(SqlRows.toLong(r[0])), r));
		return al;
	}

	@Override
	public PlantDepartment getDefaultPlantDepartment(long plantID) throws ServerArchipelException
	{
		// DECODE sorts the default department first and the rest by code. The first element is
		// therefore the default when one exists and otherwise the lowest code; a plant with no
		// departments gives null.
		ArrayList<PlantDepartment> al = list("where PD.PLANT_ID = ? order by DECODE(PD.DEFAULTDEPARTMENT, 'Y', 0, 1), PD.CODE", plantID);
		return al.isEmpty() ? null : al.get(0);
	}

	@Override
	public List loadAll(long plantID) throws ServerArchipelException
	{
		return list("where PD.PLANT_ID = ? order by PD.CODE", plantID);
	}

	@Override
	public ArrayList<PlantDepartment> loadAllForCombo(long plantID) throws ServerArchipelException
	{
		return list("where PD.PLANT_ID = ? order by PD.CODE", plantID);
	}

	@Override
	public ArrayList getAllFromOtherPlants(long plantID) throws ServerArchipelException
	{
		// Departments of every other plant, ordered by plant and then by code.
		return list("where PD.PLANT_ID <> ? order by PD.PLANT_ID, PD.CODE", plantID);
	}

	/** The departments of the plants of the business units the session's user may work in. */
	@Override
	public ArrayList loadAllWithBUCheck() throws ServerArchipelException
	{
		return list("where PD.PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, BUSINESSUNITSPERUSERGROUP BUG, SYSTEMUSER SU"
				+ " where BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID and BUG.USERGROUP_ID = SU.USERGROUP_ID and SU.SYSTEMUSER_ID = ?) order by PD.CODE",
				getSysUserID());
	}

	/** The departments of the plants of the customer's business units. */
	@Override
	public List<PlantDepartment> getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException
	{
		// A plant counts when any of the customer's three business unit columns points to one of
		// its units.
		return list("where PD.PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, CUSTOMER C where C.CUSTOMER_ID = ?"
				+ " and BU.BUSINESSUNIT_ID in (C.BUSINESSUNIT_ID, C.DEFAULTBUSINESSUNIT_ID, C.DEFAULTINVOICEBUSINESSUNIT_ID)) order by PD.CODE", customerID);
	}

	@Override
	public ArrayList getAllPlantDepForCustomersDefOrProcBU(long custID) throws ServerArchipelException
	{
		// As above, but only the customer's business unit and default business unit are matched.
		return list("where PD.PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, CUSTOMER C where C.CUSTOMER_ID = ?"
				+ " and BU.BUSINESSUNIT_ID in (C.BUSINESSUNIT_ID, C.DEFAULTBUSINESSUNIT_ID)) order by PD.CODE", custID);
	}

	/**
	 * One object of the criteria's class per plant department not yet excluded from the criteria's
	 * general user instruction (GENERALUSERINSTREXCLPLANTDEP), each with that instruction and its department.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends GeneralUserInstructionExclPlantDep> ArrayList<T> getAvailablePlantDepartmentsForUserInstractionsExclude(T criteria)
			throws ServerArchipelException
	{
		ArrayList<T> al = new ArrayList<T>();
		try
		{
			for (PlantDepartment pd : list("where PD.PLANTDEPARTMENT_ID not in (select PLANTDEPARTMENT_ID from GENERALUSERINSTREXCLPLANTDEP"
					+ " where GENERALUSERINSTRUCTION_ID = ?) order by PD.PLANT_ID, PD.CODE", criteria.getGeneralUserInstructionID()))
			{
				// Each result is a new instance of the criteria's own class, built by its
				// no-argument constructor; failures of the reflection go to
				// ExceptionHandlerServer.handle.
				T available = (T) criteria.getClass().getDeclaredConstructor().newInstance();
				available.setGeneralUserInstructionID(criteria.getGeneralUserInstructionID());
				available.setPlantDepartment(pd);
				al.add(available);
			}
		}
		catch (ReflectiveOperationException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		return al;
	}

	@Override
	public PlantDepartment getPlantDepartmentCodeAndDesc(long plantDeptID) throws ServerArchipelException
	{
		ArrayList<PlantDepartment> al = list("where PD.PLANTDEPARTMENT_ID = ?", plantDeptID);
		// Null when no department has that id.
		return al.isEmpty() ? null : al.get(0);
	}
}
