/*
 * Holds one line of a pack's contents as plain state: the pack it belongs to, an amount, and the
 * product, size and finishing method of that amount. The pack is held as a bare ID, while the
 * other three links are object references. No method checks or derives any value.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * PackContents business object.
 */
public class PackContents extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private long packID;

	private int amount;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public PackContents()
	{
		super();
	}

	public PackContents(long id)
	{
		super(id);
	}

	public int getAmount()
	{
		return amount;
	}

	public FinishingMethod getFinishingMethod()
	{
		return finishingMethod;
	}

	public Product getProduct()
	{
		return product;
	}

	public SizeDefinition getSizeDefinition()
	{
		return sizeDefinition;
	}

	public long getPackID()
	{
		return packID;
	}

	public void setPackID(long packID)
	{
		this.packID = packID;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod)
	{
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition)
	{
		this.sizeDefinition = sizeDefinition;
	}
}
