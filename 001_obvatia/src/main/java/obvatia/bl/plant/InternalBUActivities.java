/*
 * Persistent record linking an activity to a business unit and to an internal BusinessUnit object.
 * The activity and business unit are stored as raw ids, while the internal unit is a full object
 * reference.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * InternalBUActivities business object.
 */
public class InternalBUActivities extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * The activity is kept as a plain long id rather than as an Activity object.
	 */
	private long activityID;
	private long businessUnitID;
	/**
	 * Unlike businessUnitID, this is a full BusinessUnit object, which may differ from the unit
	 * named by the id.
	 */
	private BusinessUnit internalBusinessUnit;


	public InternalBUActivities()
	{
		super();
	}

	public InternalBUActivities(long id)
	{
		super(id);
	}

	public long getActivityID()
	{
		return activityID;
	}

	public void setActivityID(long activityID)
	{
		this.activityID = activityID;
	}

	public BusinessUnit getInternalBusinessUnit()
	{
		return internalBusinessUnit;
	}

	public void setInternalBusinessUnit(BusinessUnit internalBusinessUnit)
	{
		this.internalBusinessUnit = internalBusinessUnit;
	}

	public long getBusinessUnitID()
	{
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID)
	{
		this.businessUnitID = businessUnitID;
	}
}
