/*
 * A persistent object that carries only its identity; it is built empty or from an id passed on to
 * PersistentObject.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * TreatmentsPerSubcontractor business object.
 */
public class TreatmentsPerSubcontractor extends PersistentObject
{
	private static final long serialVersionUID = 1L;


	public TreatmentsPerSubcontractor()
	{
		super();
	}

	public TreatmentsPerSubcontractor(long id)
	{
		super(id);
	}

}
