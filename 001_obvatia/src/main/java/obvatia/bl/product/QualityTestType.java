/*
 * Declares no state of its own. Both constructors hand straight to the superclass, the second
 * passing the ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * QualityTestType business object.
 */
public class QualityTestType extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public QualityTestType()
	{
		super();
	}

	public QualityTestType(long id)
	{
		super(id);
	}

}
