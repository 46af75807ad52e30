/*
 * Ties a product in one size to a supplier product, which is known only by its ID, and carries a
 * one-character database flag. Besides the empty and ID constructors, a third builds a display
 * copy from two code-and-description objects.
 */
package obvatia.bl.product;

import obvatia.dto.DTOCodeDesc;

import obvatia.bl.PersistentObject;

/**
 * ProductSizePerSupProduct business object.
 */
public class ProductSizePerSupProduct extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private Product product;
	private SizeDefinition sizeDefinition;
	private long supplierProductID;
	private char dbFlag;

	public ProductSizePerSupProduct()
	{
		super();
	}

	public ProductSizePerSupProduct(long id)
	{
		super(id);
	}

	/**
	 * A link read for display: the product and size given by code and description.
	 */
	public ProductSizePerSupProduct(long id, long supplierProductID, DTOCodeDesc product, DTOCodeDesc size, char dbFlag)
	{
		super(id);
		this.supplierProductID = supplierProductID;
		// Builds new Product and SizeDefinition objects that hold only an ID and a code, plus
		// description text for the product, so their other fields stay at defaults. The product
		// and size arguments must not be null.
		this.product = new Product(product.getID());
		this.product.setCode(product.getCode());
		// A product with no description object gets a null description rather than an exception.
		this.product.setStrDescription(product.getDescription() != null ? product.getDescription().getDescription() : null);
		this.sizeDefinition = new SizeDefinition(size.getID());
		this.sizeDefinition.setCode(size.getCode());
		this.dbFlag = dbFlag;
	}

	public Product getProduct()
	{
		return product;
	}

	public void setProduct(Product product)
	{
		this.product = product;
	}

	public SizeDefinition getSizeDefinition()
	{
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition)
	{
		this.sizeDefinition = sizeDefinition;
	}

	public long getSupplierProductID()
	{
		return supplierProductID;
	}

	public void setSupplierProductID(long supplierProductID)
	{
		this.supplierProductID = supplierProductID;
	}

	public char getDbFlag()
	{
		return dbFlag;
	}

	public void setDbFlag(char dbFlag)
	{
		this.dbFlag = dbFlag;
	}
}
