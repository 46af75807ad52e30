/*
 * Records which internal business unit handles an activity for a business unit, one row per
 * combination in INTERNALBUACTIVITIES. Activity and business unit are kept as plain ids, while the
 * internal unit is a BusinessUnit object. Callers can list the rows for an activity and unit. They
 * can also go the other way: from an internal unit to the plants of the units it works for.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.InternalBUActivities;
import obvatia.bl.plant.Plant;
import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the internal business units an activity of a business unit is
 * processed by (INTERNALBUACTIVITIES).
 */
@Repository
public class PDInternalBUActivities extends SimpleTablePD<InternalBUActivities> implements IPDInternalBUActivities
{
	public PDInternalBUActivities()
	{
		// The column order here fixes the order of values and of the row indexes 1 to 3 in fill.
		super("INTERNALBUACTIVITIES", "ACTIVITY_ID", "BUSINESSUNIT_ID", "INTERNALBUSINESSUNIT_ID");
	}

	@Override
	protected Object[] values(InternalBUActivities iba)
	{
		// The internal unit is passed as an object, unlike the two ids before it.
		return new Object[] {iba.getActivityID(), iba.getBusinessUnitID(), iba.getInternalBusinessUnit()};
	}

	@Override
	protected void fill(InternalBUActivities iba, Object[] row)
	{
		iba.setActivityID(SqlRows.toLong(row[1]));
		iba.setBusinessUnitID(SqlRows.toLong(row[2]));
		// A null INTERNALBUSINESSUNIT_ID leaves the reference null instead of a BusinessUnit with
		// id 0.
		iba.setInternalBusinessUnit(row[3] == null ? null : new BusinessUnit(SqlRows.toLong(row[3])));
	}

	@Override
	protected InternalBUActivities newPO(long id)
	{
		return new InternalBUActivities(id);
	}

	@Override
	public ArrayList<InternalBUActivities> getAllInternalBUActivitiesForActivityAndBU(long activityID, long buID) throws ServerArchipelException
	{
		// The rows come ordered by the first selected column.
		return list("where T.ACTIVITY_ID = ? and T.BUSINESSUNIT_ID = ? order by 1", activityID, buID);
	}

	/** The plants of the business units the internal processing unit works for. */
	@Override
	public List<Plant> getPlantListForInternalProcessingBusinessUnitID(long internalProcessingBUId) throws ServerArchipelException
	{
		List<Plant> plants = new ArrayList<Plant>();
		// distinct gives each plant once, even when several of its business units send work to the
		// same internal unit. The Plant objects carry only their id.
		for (Long id : SqlRows.ids("select distinct BU.PLANT_ID from BUSINESSUNIT BU, INTERNALBUACTIVITIES T where BU.BUSINESSUNIT_ID = T.BUSINESSUNIT_ID"
				+ " and T.INTERNALBUSINESSUNIT_ID = ? order by 1", internalProcessingBUId))
			plants.add(new Plant(id));
		return plants;
	}
}
