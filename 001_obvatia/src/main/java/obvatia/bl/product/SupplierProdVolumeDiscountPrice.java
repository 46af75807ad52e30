/*
 * Each object is one tier that SupplierProduct.getVolumeDiscountPriceForQuantity compares by
 * fromQuantity. The owning supplier product is kept as a plain id rather than an object reference.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.IPOPrice;

import java.sql.Date;

/**
 * The purchase price of a supplier product that applies from a minimum ordered quantity on,
 * valid from a start date.
 */
public class SupplierProdVolumeDiscountPrice extends PersistentObject implements IPOPrice
{
	private static final long serialVersionUID = 1L;

	/**
	 * A double, so fractional quantities are allowed, and an exact-match lookup compares it with
	 * ==.
	 */
	private double fromQuantity;
	/**
	 * A Double so the price can be absent; getPrice, required by IPOPrice, then returns null
	 * rather than zero.
	 */
	private Double price;
	private Date startDate;
	private long supplierProductID;

	public SupplierProdVolumeDiscountPrice()
	{
		super();
	}

	public SupplierProdVolumeDiscountPrice(long id)
	{
		super(id);
	}

	public double getFromQuantity()
	{
		return fromQuantity;
	}

	public void setFromQuantity(double fromQuantity)
	{
		this.fromQuantity = fromQuantity;
	}

	@Override
	public Double getPrice()
	{
		return price;
	}

	public void setPrice(Double price)
	{
		this.price = price;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public long getSupplierProductID()
	{
		return supplierProductID;
	}

	public void setSupplierProductID(long supplierProductID)
	{
		this.supplierProductID = supplierProductID;
	}
}
