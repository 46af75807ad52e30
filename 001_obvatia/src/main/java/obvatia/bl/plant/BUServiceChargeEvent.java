package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * BUServiceChargeEvent business object.
 */
public class BUServiceChargeEvent extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public BUServiceChargeEvent()
	{
		super();
	}

	public BUServiceChargeEvent(long id)
	{
		super(id);
	}

}
