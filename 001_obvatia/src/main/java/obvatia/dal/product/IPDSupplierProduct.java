/*
 * Extends the generic SupplierProduct operations with the queries purchasing needs. These include
 * SelectionCriteria lists split by supplier type, and lookups of one supplier product by supplier,
 * product and size or by ID. They also include price and term comparisons, transport cost, a web
 * lookup and a priority-based pick. The two overloads of getSupplierProductForPurchasing take
 * either a supplier product ID or the supplier, product and size IDs.
 */
package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence contract for SupplierProduct.
 */
public interface IPDSupplierProduct extends IPersistenceDelegate<SupplierProduct>
{
	List dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a plain PersistentObject, so callers must cast it to the concrete type they expect.
	 */
	PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, Date date) throws ServerArchipelException;

	ArrayList<SupplierProduct> getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<SupplierProduct> getCollectionForInternalSupplierType(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<SupplierProduct> getCollectionForExternalSupplierType(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCollectionInternal(SelectionCriteria sc) throws ServerArchipelException;

	SupplierProduct getSupplierProductForSuppProdSize(long supplierID, long productID, long sizeID) throws ServerArchipelException;

	SupplierProduct getSupplierProductForPurchasing(long supplierProductID) throws ServerArchipelException;

	SupplierProduct getSupplierProductForPurchasing(long supplierID, long productID, long sizeDefID) throws ServerArchipelException;

	/**
	 * Returns a boolean array, not a single flag. The signature fixes neither its length nor the
	 * meaning of each slot, and crtPrice is a double.
	 */
	boolean[] isBestPriceAndTerm(long supplierID, long productID, long sizeDefID, long stockRoomID, double crtPrice, long crtDeliveryDays) throws ServerArchipelException;

	int getTransportCostPercentage(long supplierID, long productID, long sizeID) throws ServerArchipelException;

	SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException;

	ArrayList<SupplierProduct> getCollectionForALTIntSupplier(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The only method here without a throws clause, so implementations cannot throw the checked
	 * ServerArchipelException from it.
	 */
	boolean hasAUSCUSTOM();

	SupplierProduct getSuppProdForPurchasingByPrio(long sdiID, int prio) throws ServerArchipelException;

	/**
	 * Takes supplierNumber as an int and whole Product and SizeDefinition objects, unlike the
	 * ID-based lookups above.
	 */
	boolean isProductDefinedForSize(int supplierNumber, Product product, SizeDefinition size) throws ServerArchipelException;
}
