/*
 * Links a supplier to an aggregated supplier product and one of its sizes, all by numeric id.
 */
package obvatia.dto.product;

import java.io.Serializable;

/**
 * DTOSupplierPerProductSizes data transfer object.
 */
public class DTOSupplierPerProductSizes implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long supplierID;
	private long aggSupplierProductID;
	/**
	 * All three ids start at 0 and are stored as given, with no check that the size belongs to the
	 * product.
	 */
	private long aggSupplierProductSizeID;

	public long getSupplierID()
	{
		return supplierID;
	}

	public void setSupplierID(long supplierID)
	{
		this.supplierID = supplierID;
	}

	public long getAggSupplierProductID()
	{
		return aggSupplierProductID;
	}

	public void setAggSupplierProductID(long aggSupplierProductID)
	{
		this.aggSupplierProductID = aggSupplierProductID;
	}

	public long getAggSupplierProductSizeID()
	{
		return aggSupplierProductSizeID;
	}

	public void setAggSupplierProductSizeID(long aggSupplierProductSizeID)
	{
		this.aggSupplierProductSizeID = aggSupplierProductSizeID;
	}
}
