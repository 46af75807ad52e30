package obvatia.dal.product;

import java.util.List;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for the links of supplier products to the product sizes they supply.
 */
public interface IPDProductSizePerSupProduct extends IPDPOChild<ProductSizePerSupProduct>
{
	/**
	 * Product, size and supplier product IDs are all long, so a wrong order compiles.
	 */
	void removeProductSizePerSupProduct(long productID, long sizeID, long supplierProductID) throws ServerArchipelException;

	/** Removes all links of the supplier product; with onlyInactiveSizes only those to inactive product sizes. */
	void removeAll(long supplierProductID, boolean onlyInactiveSizes) throws ServerArchipelException;

	/** Makes the given supplier products the suppliers of the product size. */
	void linkSuppliersToProductSize(long productID, long sizeID, List<SupplierProduct> allSuppliers) throws ServerArchipelException;
}
