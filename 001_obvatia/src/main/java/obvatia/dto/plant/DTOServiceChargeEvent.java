/*
 * Pairs an id with a BUServiceChargeEvent business object.
 */
package obvatia.dto.plant;

import java.io.Serializable;

import obvatia.bl.plant.BUServiceChargeEvent;

/**
 * DTOServiceChargeEvent data transfer object.
 */
public class DTOServiceChargeEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long iD;
	/**
	 * Java serialization of this DTO writes this object too. A non-null value whose class is not
	 * Serializable makes writing fail with NotSerializableException.
	 */
	private BUServiceChargeEvent buServiceChargeEvent;

	public long getID()
	{
		return iD;
	}

	public void setID(long iD)
	{
		this.iD = iD;
	}

	public BUServiceChargeEvent getBuServiceChargeEvent()
	{
		return buServiceChargeEvent;
	}

	public void setBuServiceChargeEvent(BUServiceChargeEvent buServiceChargeEvent)
	{
		this.buServiceChargeEvent = buServiceChargeEvent;
	}
}
