package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * WashingProcess business object.
 */
public class WashingProcess extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public WashingProcess()
	{
		super();
	}

	public WashingProcess(long id)
	{
		super(id);
	}

}
