/*
 * Extends the generic StockDefinitionPerItem delegate with single-row lookups and methods that
 * fill a passed definition, plus reads of its unique items, work-order reservations and suppliers.
 */
package obvatia.dal.garment;

import obvatia.bl.product.Supplier;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockDefinitionPerItem rows.
 */
public interface IPDStockDefinitionPerItem extends IPersistenceDelegate<StockDefinitionPerItem> {

	/**
	 * Returns void, so the extra information is written into the passed definition.
	 */
	void getAdditionalInformation(StockDefinitionPerItem sdpi) throws ServerArchipelException;
	/**
	 * Keyed with customerOwned before customerID, the reverse of IPDStockData's order.
	 */
	StockDefinitionPerItem getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID) throws ServerArchipelException;
	/**
	 * This overload adds loadDetails and returns a PersistentObject, so callers cast the result to
	 * the type they need.
	 */
	PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, boolean loadDetails) throws ServerArchipelException;
	ArrayList getUniqueItemsPerStock(long stockDefinitionPerItemID) throws ServerArchipelException;
	/**
	 * transitIN chooses the transit direction, and the definition is passed as an object rather
	 * than an ID.
	 */
	ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem stockDefinitionPerItem, boolean transitIN) throws ServerArchipelException;
	/**
	 * Writes the default supplier into the passed definition and returns nothing.
	 */
	void putDefaultSupplier(StockDefinitionPerItem sdi) throws ServerArchipelException;

	/**
	 * The SelectionCriteria narrows the reservations of the definition given by its ID.
	 */
	ArrayList getWorkOrderReservationsPerStock(long stockDefinitionPerItemID, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The supplier given by excludedSupplierID is left out of the search, and supplierType is an
	 * int filter.
	 */
	Supplier getAlternativeSupplier(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, int supplierType, long excludedSupplierID) throws ServerArchipelException;
	/**
	 * requestedStock is passed as a long beside the sdiID and the stock room.
	 */
	ArrayList getSuppliersQtyPerSDI(long sdiID, long stockRoomID, long requestedStock) throws ServerArchipelException;

	void loadInfo(StockDefinitionPerItem sdpi) throws ServerArchipelException;

}
