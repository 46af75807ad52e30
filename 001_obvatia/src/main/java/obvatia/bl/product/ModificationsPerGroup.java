/*
 * Persistent record with no fields beyond its PersistentObject base.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ModificationsPerGroup business object.
 */
public class ModificationsPerGroup extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public ModificationsPerGroup()
	{
		super();
	}

	public ModificationsPerGroup(long id)
	{
		super(id);
	}

}
