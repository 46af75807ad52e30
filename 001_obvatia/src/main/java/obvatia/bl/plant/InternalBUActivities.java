package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * InternalBUActivities business object.
 */
public class InternalBUActivities extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public InternalBUActivities()
	{
		super();
	}

	public InternalBUActivities(long id)
	{
		super(id);
	}

}
