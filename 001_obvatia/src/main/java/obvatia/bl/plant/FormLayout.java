package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

/**
 * FormLayout business object.
 */
public class FormLayout extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public FormLayout()
	{
		super();
	}

	public FormLayout(long id)
	{
		super(id);
	}

}
