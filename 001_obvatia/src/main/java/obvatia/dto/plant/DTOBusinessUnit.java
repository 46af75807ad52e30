/*
 * Describes a business unit by id, code and description, and links it to two other business units
 * by their ids, one internal and one processing. Fields and accessors are interleaved, but each
 * getter simply returns what its setter stored.
 */
package obvatia.dto.plant;

import java.io.Serializable;

/**
 * DTOBusinessUnit data transfer object.
 */
public class DTOBusinessUnit implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long iD;

	public long getID()
	{
		return iD;
	}

	/**
	 * Code and description are null until set; the two linked unit ids are 0 until set.
	 */
	private String code;

	private String description;
	private long internalBusinessUnitId;
	private long processingBusinessUnitID;

	public void setID(long iD)
	{
		this.iD = iD;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public long getInternalBusinessUnitId()
	{
		return internalBusinessUnitId;
	}

	public void setInternalBusinessUnitId(long internalBusinessUnitId)
	{
		this.internalBusinessUnitId = internalBusinessUnitId;
	}

	public long getProcessingBusinessUnitID()
	{
		return processingBusinessUnitID;
	}

	public void setProcessingBusinessUnitID(long processingBusinessUnitID)
	{
		this.processingBusinessUnitID = processingBusinessUnitID;
	}
}
