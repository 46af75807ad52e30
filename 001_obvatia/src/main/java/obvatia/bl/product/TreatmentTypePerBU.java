/*
 * Ties a treatment type to a business unit, with that unit's own register-by-default flag and a
 * sequence number. The flag is a separate field from TreatmentType.isRegisterByDefault, and
 * nothing here falls back from one to the other.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * TreatmentTypePerBU business object.
 */
public class TreatmentTypePerBU extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private TreatmentType treatmentType;
	private BusinessUnit businessUnit;
	private boolean registerByDefault;
	/**
	 * An int with no range check; it starts at 0 until set.
	 */
	private int sequenceNumber;

	public TreatmentTypePerBU()
	{
		super();
	}

	public TreatmentTypePerBU(long id)
	{
		super(id);
	}

	public TreatmentType getTreatmentType()
	{
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType)
	{
		this.treatmentType = treatmentType;
	}

	public void setBusinessUnit(BusinessUnit businessUnit)
	{
		this.businessUnit = businessUnit;
	}

	public void setRegisterByDefault(boolean registerByDefault)
	{
		this.registerByDefault = registerByDefault;
	}

	public void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public BusinessUnit getBusinessUnit()
	{
		return businessUnit;
	}

	public boolean isRegisterByDefault()
	{
		return registerByDefault;
	}

	public int getSequenceNumber()
	{
		return sequenceNumber;
	}
}
