/*
 * Maps depot rows to Depot objects on top of SimpleTablePD, which reads the table and hands each
 * row to fill, and answers depot lookups by plant, session user, business unit and delivery day,
 * each sorted by code.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for depots (DEPOT), each of a plant and served on delivery days
 * (DEPOTDAY: its day, or its packing day).
 */
@Repository
public class PDDepot extends SimpleTablePD<Depot> implements IPDDepot
{
	public PDDepot()
	{
		// The columns after the table name are given in the order values returns them and fill
		// reads them at positions 1 and 2.
		super("DEPOT", "CODE", "PLANT_ID");
	}

	@Override
	protected Object[] values(Depot depot)
	{
		return new Object[] {depot.getCode(), depot.getPlant()};
	}

	@Override
	protected void fill(Depot depot, Object[] row)
	{
		depot.setCode(SqlRows.str(row[1]));
		// A null plant column leaves the depot without a plant; otherwise the plant carries only
		// its id.
		depot.setPlant(row[2] == null ? null : new Plant(SqlRows.toLong(row[2])));
	}

	@Override
	protected Depot newPO(long id)
	{
		return new Depot(id);
	}

	@Override
	public ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException
	{
		// The plants are reached from the session user's group through its business units;
		// getSysUserID is the only parameter.
		return list("where T.PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, BUSINESSUNITSPERUSERGROUP BUG, SYSTEMUSER SU"
				+ " where BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID and BUG.USERGROUP_ID = SU.USERGROUP_ID and SU.SYSTEMUSER_ID = ?) order by T.CODE", getSysUserID());
	}

	@Override
	public ArrayList getAllDepotsForDay(long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException
	{
		// isPackingDay picks which DEPOTDAY column is compared with dayID; that column name is
		// spliced into the text, while the plant and day ids are bound.
		return list("where T.PLANT_ID = ? and T.DEPOT_ID in (select DEPOT_ID from DEPOTDAY where " + (isPackingDay ? "PACKINGDAY_ID" : "DAY_ID")
				+ " = ?) order by T.CODE", plantID, dayID);
	}

	@Override
	public ArrayList getAllDepotsPerBU(long businessUnitID) throws ServerArchipelException
	{
		return list("where T.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?) order by T.CODE", businessUnitID);
	}

	@Override
	public ArrayList<Depot> getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException
	{
		// Returns nothing unless some business unit of the plant manages stock.
		return list("where T.PLANT_ID = ? and exists (select 1 from BUSINESSUNIT where PLANT_ID = T.PLANT_ID and MANAGESTOCK = 'Y') order by T.CODE", plantID);
	}

	@Override
	public boolean existDepotsForPlant(long plantID) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from DEPOT where PLANT_ID = ?", plantID);
	}

	@Override
	public List<Depot> getAllDepotsMinimumInfoForSelectedPlant(long plantID) throws ServerArchipelException
	{
		return list("where T.PLANT_ID = ? order by T.CODE", plantID);
	}
}
