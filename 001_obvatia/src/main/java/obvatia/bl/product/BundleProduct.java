package obvatia.bl.product;

import java.util.ArrayList;
import java.util.List;

/**
 * A product sold as a bundle: the product with the one size and finishing method it is bundled in.
 */
public class BundleProduct extends Product
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, unlike the sizes, so adding a finishing method needs no null check.
	 */
	private List<ProductFinishingMethod> productFinishingMethods = new ArrayList<ProductFinishingMethod>();

	public BundleProduct()
	{
		super();
	}

	public BundleProduct(long id)
	{
		super(id);
	}

	public void addProductSize(ProductSize productSize)
	{
		// Product leaves the size list null until set, so it is created on the first add.
		if (getAllProductSizes() == null)
			setAllProductSizes(new ArrayList());
		getAllProductSizes().add(productSize);
	}

	public List<ProductFinishingMethod> getProductFinishingMethods()
	{
		return productFinishingMethods;
	}

	public void addProductFinishingMethod(ProductFinishingMethod productFinishingMethod)
	{
		productFinishingMethods.add(productFinishingMethod);
	}
}
