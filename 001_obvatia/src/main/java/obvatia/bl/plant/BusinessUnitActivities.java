package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * BusinessUnitActivities business object.
 */
public class BusinessUnitActivities extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public BusinessUnitActivities()
	{
		super();
	}

	public BusinessUnitActivities(long id)
	{
		super(id);
	}

}
