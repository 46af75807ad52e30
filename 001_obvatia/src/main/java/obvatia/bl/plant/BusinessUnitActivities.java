/*
 * Links one business unit, by numeric id, to one Activity object.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * BusinessUnitActivities business object.
 */
public class BusinessUnitActivities extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * The unit is held only as an id, which defaults to 0, while the activity is a full object
	 * reference.
	 */
	private long businessUnitID;
	private obvatia.bl.product.Activity activity;

	public BusinessUnitActivities()
	{
		super();
	}

	public BusinessUnitActivities(long id)
	{
		super(id);
	}

	public long getBusinessUnitID()
	{
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID)
	{
		this.businessUnitID = businessUnitID;
	}

	public obvatia.bl.product.Activity getActivity()
	{
		return activity;
	}

	public void setActivity(obvatia.bl.product.Activity activity)
	{
		this.activity = activity;
	}
}
