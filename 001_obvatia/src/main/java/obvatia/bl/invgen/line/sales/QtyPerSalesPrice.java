/*
 * Pairs a sales price with a quantity as a serializable value object; both fields are freely
 * settable, unchecked, and start at zero.
 */
package obvatia.bl.invgen.line.sales;

import java.io.Serializable;

/**
 * QtyPerSalesPrice data transfer object.
 */
public class QtyPerSalesPrice implements Serializable
{
	private static final long serialVersionUID = 1L;

	private double price;
	private int qty;

	public double getPrice()
	{
		return price;
	}

	public void setPrice(double price)
	{
		this.price = price;
	}

	public int getQty()
	{
		return qty;
	}

	public void setQty(int qty)
	{
		this.qty = qty;
	}

}
