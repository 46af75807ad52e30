/*
 * Persistent record for a modification group, holding the list of its Modification objects.
 */
package obvatia.bl.product;

import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * ModificationGroup business object.
 */
public class ModificationGroup extends PersistentObject
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stored and returned as the same list reference, with no copy, and null until it is set.
	 */
	private List<Modification> modifications;

	public ModificationGroup()
	{
		super();
	}

	public ModificationGroup(long id)
	{
		super(id);
	}

	public List<Modification> getModifications()
	{
		return modifications;
	}

	public void setModifications(List<Modification> modifications)
	{
		this.modifications = modifications;
	}
}
