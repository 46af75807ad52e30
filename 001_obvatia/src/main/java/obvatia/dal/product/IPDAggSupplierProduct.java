/*
 * Adds queries to the generic persistence contract for aggregated supplier products. They cover
 * existence checks by supplier model, supplier and linked terms, plus lists by product and size
 * definition and by purchase order line criteria.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for AggSupplierProduct.
 */
public interface IPDAggSupplierProduct extends IPersistenceDelegate<AggSupplierProduct>
{
	boolean existSupplierProductsForSupplierModel(long supplierModel_id) throws ServerArchipelException;

	/**
	 * Both overloads share their first four parameters and differ only in the last. A long
	 * supplierID picks this one and a boolean forExternalSuppliers picks the other.
	 */
	ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, java.sql.Date referenceDate, boolean checkDate, long supplierID) throws ServerArchipelException;

	ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, java.sql.Date referenceDate, boolean checkDate, boolean forExternalSuppliers) throws ServerArchipelException;

	ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException;

	boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException;

	boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException;

	boolean existsActiveSuppProdWithModificationsForSupplier(long supplierID) throws ServerArchipelException;
}
