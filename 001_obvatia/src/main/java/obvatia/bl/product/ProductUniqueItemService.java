/*
 * Holds a primary barcode, a secondary barcode and an integer type, all set and read through plain
 * accessors with no checks. Either barcode may be null, and type is 0 until set. This class
 * defines no meaning for any type value.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProductUniqueItemService business object.
 */
public class ProductUniqueItemService extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String productBarcode;
	private String secondaryProductBarcode;
	private int type;

	public ProductUniqueItemService()
	{
		super();
	}

	public ProductUniqueItemService(long id)
	{
		super(id);
	}

	public String getProductBarcode()
	{
		return productBarcode;
	}

	public void setProductBarcode(String productBarcode)
	{
		this.productBarcode = productBarcode;
	}

	public String getSecondaryProductBarcode()
	{
		return secondaryProductBarcode;
	}

	public void setSecondaryProductBarcode(String secondaryProductBarcode)
	{
		this.secondaryProductBarcode = secondaryProductBarcode;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

}
