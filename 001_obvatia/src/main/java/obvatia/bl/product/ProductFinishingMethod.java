package obvatia.bl.product;

/**
 * A finishing method as defined for a product.
 */
public class ProductFinishingMethod extends FinishingMethod
{
	private static final long serialVersionUID = 1L;

	public ProductFinishingMethod()
	{
		super();
	}

	public ProductFinishingMethod(long id)
	{
		// The type alone sets it apart from a plain FinishingMethod; it adds no fields.
		super(id);
	}

}
