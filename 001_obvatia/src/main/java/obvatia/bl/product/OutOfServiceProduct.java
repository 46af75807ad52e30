package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * A product taken out of service for a business unit over a period.
 */
public class OutOfServiceProduct extends PersistentObject
{
	private static final long serialVersionUID = 1L;
	private Product product;
	/**
	 * Fully qualified because BusinessUnit lives in the plant package and is not imported.
	 */
	private obvatia.bl.plant.BusinessUnit businessUnit;
	/**
	 * Start and end bound the out-of-service period; either stays null until set.
	 */
	private java.sql.Date startDate;
	private java.sql.Date endDate;

	public OutOfServiceProduct()
	{
		super();
	}

	public OutOfServiceProduct(long id)
	{
		super(id);
	}

	public Product getProduct()
	{
		return product;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}

	public obvatia.bl.plant.BusinessUnit getBusinessUnit()
	{
		return businessUnit;
	}

	public void setBusinessUnit(obvatia.bl.plant.BusinessUnit businessUnit)
	{
		this.businessUnit = businessUnit;
	}

	public java.sql.Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate)
	{
		this.startDate = startDate;
	}

	public java.sql.Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(java.sql.Date endDate)
	{
		this.endDate = endDate;
	}
	/** A copy of this object, returned to the client after a create or store. */
	public OutOfServiceProduct makeCopy()
	{
		// The cast narrows the inherited clone() result to this type.
		return (OutOfServiceProduct) clone();
	}
}
