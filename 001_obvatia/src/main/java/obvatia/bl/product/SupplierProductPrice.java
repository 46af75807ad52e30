/*
 * Holds one purchase price of a supplier product with the date it starts from, a back reference to
 * that supplier product, and an int setting named for price copying. The two-argument constructor
 * sets the id and the price together, and everything else goes through setters.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * SupplierProductPrice business object.
 */
public class SupplierProductPrice extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive double, so an unset price reads as 0.0, unlike the nullable Double of the volume
	 * discount tiers.
	 */
	private double price;
	private java.sql.Date startDate;
	private SupplierProduct supplierProduct;
	private int useForPriceCopy;

	public SupplierProductPrice()
	{
		super();
	}

	public SupplierProductPrice(long id)
	{
		super(id);
	}

	public SupplierProductPrice(long id, double price)
	{
		super(id);
		this.price = price;
	}

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public java.sql.Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate)
	{
		this.startDate = startDate;
	}

	public SupplierProduct getSupplierProduct()
	{
		return supplierProduct;
	}

	public void setSupplierProduct(SupplierProduct supplierProduct)
	{
		this.supplierProduct = supplierProduct;
	}

	public int getUseForPriceCopy()
	{
		return useForPriceCopy;
	}

	public void setUseForPriceCopy(int useForPriceCopy)
	{
		this.useForPriceCopy = useForPriceCopy;
	}
}
