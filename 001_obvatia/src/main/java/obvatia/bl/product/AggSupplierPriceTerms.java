/*
 * Persistent record holding one purchase price on top of its PersistentObject base.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * AggSupplierPriceTerms business object.
 */
public class AggSupplierPriceTerms extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a double, so the price is subject to binary floating point rounding.
	 */
	private double purchasePrice;

	public AggSupplierPriceTerms()
	{
		super();
	}

	public AggSupplierPriceTerms(long id)
	{
		super(id);
	}

	public double getPurchasePrice()
	{
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice)
	{
		this.purchasePrice = purchasePrice;
	}
}
