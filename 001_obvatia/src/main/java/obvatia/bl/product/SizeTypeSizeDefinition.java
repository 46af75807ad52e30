/*
 * Holds one entry of a size type's list of sizes: a size code, a one-character flag and a sequence
 * number.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SizeTypeSizeDefinition business object.
 */
public class SizeTypeSizeDefinition extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Starts as the zero character, since no constructor sets it.
	 */
	private char dbFlag;
	/**
	 * An int here, whereas SizeDefinition keeps its sequence number as a short.
	 */
	private int sequenceNumber;

	public SizeTypeSizeDefinition()
	{
		super();
	}

	public SizeTypeSizeDefinition(long id)
	{
		super(id);
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public char getDbFlag()
	{
		return dbFlag;
	}

	public void setDbFlag(char dbFlag)
	{
		this.dbFlag = dbFlag;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}
}
