/*
 * Extends the generic Supplier operations with supplier lookups for stock rooms and purchasing.
 * These cover the apparel center supplier, combo lists, a supplier-and-customer list per stock
 * room and internal suppliers by stock room code. They also cover external suppliers with linked
 * supplier products, existence checks and the supplier of a purchase order line.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for Supplier.
 */
public interface IPDSupplier extends IPersistenceDelegate<Supplier>
{
	/**
	 * Returns a StockRoomSupplier rather than a Supplier.
	 */
	StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException;

	ArrayList<Supplier> getSupplierForCombo(long stockRoomID, boolean onlyActive) throws ServerArchipelException;

	/**
	 * type is a plain int, and the result is a raw list that callers must cast.
	 */
	ArrayList getSupplierAndCustomerForStockRoom(long stockroomID, int type) throws ServerArchipelException;

	Supplier getInternalSupplierForStockroomCode(String stockroomCode) throws ServerArchipelException;

	List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long stockroomID, long laundryProductID, long laundrySizeID) throws ServerArchipelException;

	boolean existsStockRoomSupplier(long stockRoomID, long supplierID) throws ServerArchipelException;

	Supplier getSupplierForPurchaseOrderLine(long purchaseOrderLineID) throws ServerArchipelException;

	ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a whole SupplierDelDays object rather than IDs.
	 */
	boolean existsSupplierForDelDay(SupplierDelDays sdd) throws ServerArchipelException;
}
