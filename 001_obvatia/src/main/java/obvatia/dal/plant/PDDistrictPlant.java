/*
 * Maps DISTRICTPLANT rows through SimpleTablePD. The constructor names the table and its columns,
 * values supplies field values in that order, and fill reads them back. The other methods run
 * their own deletes, route checks and a unit-based listing.
 */
package obvatia.dal.plant;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Plant;
import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the districts of a plant (DISTRICTPLANT), which routes refer to.
 */
@Repository
public class PDDistrictPlant extends SimpleTablePD<DistrictPlant> implements IPDDistrictPlant
{
	public PDDistrictPlant()
	{
		// The column order here is the one values and fill must follow.
		super("DISTRICTPLANT", "CODE", "DESCRIPTION", "PLANT_ID");
	}

	@Override
	protected Object[] values(DistrictPlant dp)
	{
		return new Object[] {dp.getCode(), dp.getDescription(), dp.getPlant()};
	}

	@Override
	protected void fill(DistrictPlant dp, Object[] row)
	{
		// fill starts at row[1], in that column order; row[0] is not read here.
		dp.setCode(SqlRows.str(row[1]));
		dp.setDescription(SqlRows.str(row[2]));
		// A null PLANT_ID gives a null plant; otherwise the Plant holds only the id.
		dp.setPlant(row[3] == null ? null : new Plant(SqlRows.toLong(row[3])));
	}

	@Override
	protected DistrictPlant newPO(long id)
	{
		return new DistrictPlant(id);
	}

	@Override
	public void removeDistrictPlant(long id, long plantID) throws ServerArchipelException
	{
		// Deletes only when the district belongs to the given plant.
		SqlRows.update("delete from DISTRICTPLANT where DISTRICTPLANT_ID = ? and PLANT_ID = ?", id, plantID);
	}

	/** Whether a route of the plant lies in the district. */
	@Override
	public boolean checkExistRoute(long id, long plantID) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from ROUTE where DISTRICTPLANT_ID = ? and PLANT_ID = ?", id, plantID);
	}

	@Override
	public ArrayList getDistrictPlantsForBU(long buID) throws ServerArchipelException
	{
		// The subquery takes the plant of the unit. For an unknown unit it yields null, the
		// comparison never holds, and the list is empty.
		return list("where T.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?) order by T.CODE", buID);
	}
}
