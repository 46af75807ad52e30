/*
 * Holds one size definition as a plain data object: its code, the billing group that prices it, a
 * sequence number for ordering and an active flag, plus a one-character flag that starts at 'X'.
 * Callers set and read the fields directly, and no method here checks or combines them.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * SizeDefinition business object.
 */
public class SizeDefinition extends PersistentObjectDesc
{
	private static final long serialVersionUID = 1L;

	private String code;
	private String number2;
	private SizeBillingGroup sizeBillingGroup;
	private String legacySizeCode;
	/**
	 * Every new instance starts with 'X' here until setDbFlag is called, unlike the char flag of
	 * SizeTypeSizeDefinition, which starts as the zero character.
	 */
	private char dbFlag = 'X';
	/**
	 * A short, so it holds only -32768 to 32767.
	 */
	private short sequenceNumber;
	private boolean active;

	public SizeDefinition()
	{
		super();
	}

	public SizeDefinition(long id)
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

	public String getNumber2()
	{
		return number2;
	}

	public SizeBillingGroup getSizeBillingGroup()
	{
		return sizeBillingGroup;
	}

	public void setLegacySizeCode(String legacySizeCode)
	{
		this.legacySizeCode = legacySizeCode;
	}

	public char getDbFlag()
	{
		return dbFlag;
	}

	public void setDbFlag(char dbFlag)
	{
		this.dbFlag = dbFlag;
	}

	public short getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup)
	{
		this.sizeBillingGroup = sizeBillingGroup;
	}
}
