/*
 * Persistent object linking a modification group with an active flag and a sequence number, all
 * set and read through plain accessors with no validation or ordering logic.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProductModificationGroup business object.
 */
public class ProductModificationGroup extends PersistentObject
{
	private static final long serialVersionUID = 1L;
	private ModificationGroup modificationGroup;
	private boolean active;
	/**
	 * An int that defaults to 0; nothing here keeps sequence numbers unique or in order.
	 */
	private int sequenceNumber;

	public ProductModificationGroup()
	{
		super();
	}

	public ProductModificationGroup(long id)
	{
		super(id);
	}

	public ModificationGroup getModificationGroup()
	{
		return modificationGroup;
	}

	public void setModificationGroup(ModificationGroup modificationGroup)
	{
		this.modificationGroup = modificationGroup;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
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
