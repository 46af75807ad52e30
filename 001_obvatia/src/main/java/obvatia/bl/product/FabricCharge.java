/*
 * Persistent record holding a single consumed count.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * FabricCharge business object.
 */
public class FabricCharge extends PersistentObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * An int with no range check, so any value, including a negative one, can be set.
	 */
	private int consumed;

	public FabricCharge()
	{
		super();
	}

	public FabricCharge(long id)
	{
		super(id);
	}

	public int getConsumed()
	{
		return consumed;
	}

	public void setConsumed(int consumed)
	{
		this.consumed = consumed;
	}
}
