/*
 * Records a transport article and a quantity for one product size at one plant, plus a max cart
 * flag. All four links are bare IDs rather than object references, so they are 0 until set, and
 * nothing here checks that they name existing rows.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProductTransportArticle business object.
 */
public class ProductTransportArticle extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private long productID;
	private long sizeDefinitionID;
	private long plantID;
	private long transportArticleID;
	private int quantity;
	/**
	 * Stored apart from quantity; setting one leaves the other unchanged.
	 */
	private boolean maxCart;


	public ProductTransportArticle()
	{
		super();
	}

	public ProductTransportArticle(long id)
	{
		super(id);
	}

	public long getProductID()
	{
		return productID;
	}

	public void setProductID(long productID)
	{
		this.productID = productID;
	}

	public long getSizeDefinitionID()
	{
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID)
	{
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getPlantID()
	{
		return plantID;
	}

	public void setPlantID(long plantID)
	{
		this.plantID = plantID;
	}

	public long getTransportArticleID()
	{
		return transportArticleID;
	}

	public void setTransportArticleID(long transportArticleID)
	{
		this.transportArticleID = transportArticleID;
	}

	public int getQuantity()
	{
		return quantity;
	}

	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	public boolean isMaxCart()
	{
		return maxCart;
	}

	public void setMaxCart(boolean maxCart)
	{
		this.maxCart = maxCart;
	}
}
