/*
 * Links a business unit to a service charge event by their numeric ids, not by object references.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * BUServiceChargeEvent business object.
 */
public class BUServiceChargeEvent extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both ids default to 0 until set.
	 */
	private long businessUnitID;
	private long serviceChargeEventID;

	public BUServiceChargeEvent()
	{
		super();
	}

	public BUServiceChargeEvent(long id)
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

	public long getServiceChargeEventID()
	{
		return serviceChargeEventID;
	}

	public void setServiceChargeEventID(long serviceChargeEventID)
	{
		this.serviceChargeEventID = serviceChargeEventID;
	}
}
