/*
 * Extends the generic SupplierModel operations with a SelectionCriteria query for purchase order
 * lines, and with two checks on whether ordering or price terms are linked to a model's supplier
 * products.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SupplierModel;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for SupplierModel.
 */
public interface IPDSupplierModel extends IPersistenceDelegate<SupplierModel>
{
	ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException;

	boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException;

	boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException;
}
