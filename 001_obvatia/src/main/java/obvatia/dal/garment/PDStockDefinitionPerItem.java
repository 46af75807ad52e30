package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.bl.product.Supplier;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Stock definitions (STOCKDEFINITIONPERITEM): what a stock room keeps of a product size for an
 * owner, with its minimum and maximum stock and default supplier.
 */
@Repository
public class PDStockDefinitionPerItem extends MappedPD<StockDefinitionPerItem> implements IPDStockDefinitionPerItem {

	/**
	 * Same key as the stock definitions in the stock data queries. A missing owner flag reads as
	 * 'N' and a missing customer as -1. Note that the owner flag is bound before the customer
	 * here.
	 */
	private static final String KEY = " where STOCKROOM_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and NVL(CUSTOMEROWNED, 'N') = ?"
			+ " and NVL(CUSTOMER_ID, -1) = ?";

	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;

	public PDStockDefinitionPerItem() {
		super(StockDefinitionPerItem.class);
	}

	@Override
	public StockDefinitionPerItem getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID)
			throws ServerArchipelException {
		// Arguments follow KEY's order: stock room, product, size, owner flag, customer.
		return queryOne(getSelect() + KEY, stockRoomID, productID, sizeID, customerOwned, customerID);
	}

	@Override
	public PersistentObject getStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID,
			boolean loadDetails) throws ServerArchipelException {
		StockDefinitionPerItem sdi = getStockDefinitionPerItem(stockRoomID, productID, sizeID, customerOwned, customerID);
		// Details are loaded only when asked for and when a definition was found. A null result is
		// passed through.
		if (sdi != null && loadDetails) {
			getAdditionalInformation(sdi);
		}
		return sdi;
	}

	/**
	 * The product, size, stock room and default supplier of the definition are read (their codes,
	 * names, the supplier's number and type); without a default supplier, the stock room's default
	 * supplier is taken.
	 */
	@Override
	public void getAdditionalInformation(StockDefinitionPerItem sdi) throws ServerArchipelException {
		// Falls back to the stock room's default supplier, only on the returned object. A stock
		// room without one leaves the supplier empty.
		if (sdi.getDefaultSupplier() == null && sdi.getStockRoom() != null) {
			long supplierID = queryLong("select NVL(DEFAULTSUPPLIER_ID, 0) from STOCKROOM where STOCKROOM_ID = ?", sdi.getStockRoom().getID());
			sdi.setDefaultSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
		}
		// Runs after the fallback, so a supplier taken from the stock room is loaded as well.
		// Links that are not set are skipped.
		for (PersistentObject po : new PersistentObject[] { sdi.getProduct(), sdi.getSizeDefinition(), sdi.getStockRoom(), sdi.getDefaultSupplier() }) {
			if (po != null) {
				genericLoadInfo(po);
			}
		}
	}

	/** The unique items received into the stock definition's grade stocks. */
	@Override
	public ArrayList getUniqueItemsPerStock(long sdiID) throws ServerArchipelException {
		// Each unique item appears once. Transactions without a unique item (ID 0 or below) are
		// left out.
		return queryIDs("select distinct T.UNIQUEITEM_ID from STOCKTRANSACTION T join STOCKRESERVATIONPERGRADE B"
				+ " on B.STOCKRESERVATIONPERGRADE_ID = T.STOCKRESERVATIONPERGRADE_ID where B.STOCKDEFINITIONPERITEM_ID = ? and T.UNIQUEITEM_ID > 0", sdiID);
	}

	@Override
	public ArrayList getWorkOrderReservationsPerStockTransitItems(StockDefinitionPerItem sdi, boolean transitIn) throws ServerArchipelException {
		return getWorkOrderReservationsPerStock(sdi.getID(), null);
	}

	@Override
	public void putDefaultSupplier(StockDefinitionPerItem sdi) throws ServerArchipelException {
		// A definition without a default supplier stores NULL.
		execute("update STOCKDEFINITIONPERITEM set DEFAULTSUPPLIER_ID = ? where STOCKDEFINITIONPERITEM_ID = ?",
				sdi.getDefaultSupplier() == null ? null : sdi.getDefaultSupplier().getID(), sdi.getID());
	}

	/** The work order line reservations on the stock definition's grade stocks. */
	@Override
	public ArrayList getWorkOrderReservationsPerStock(long sdiID, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<WorkOrderLineReservation> al = new ArrayList<>();
		// Reservations come in work order line order. Each one is loaded separately by its ID.
		for (long id : queryIDs("select R.WORKORDERLINERESERVATION_ID from WORKORDERLINERESERVATION R join STOCKRESERVATIONPERGRADE B"
				+ " on B.STOCKRESERVATIONPERGRADE_ID = R.STOCKRESERVATIONPERGRADE_ID where B.STOCKDEFINITIONPERITEM_ID = ? order by R.WORKORDERLINE_ID", sdiID)) {
			WorkOrderLineReservation r = new WorkOrderLineReservation(id);
			pdWorkOrderLineReservation.load(r);
			al.add(r);
		}
		return al;
	}

	/** Another supplier of the product size: the default supplier of another definition of it, else none. */
	@Override
	public Supplier getAlternativeSupplier(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, int supplierType,
			long excludedSupplierID) throws ServerArchipelException {
		// Prefers a definition in the same stock room, then any other of the product size. The
		// excluded supplier is never returned, and no result gives null.
		long id = queryLong("select DEFAULTSUPPLIER_ID from STOCKDEFINITIONPERITEM where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and DEFAULTSUPPLIER_ID is not null and DEFAULTSUPPLIER_ID <> ? order by case when STOCKROOM_ID = ? then 0 else 1 end",
				productID, sizeID, excludedSupplierID, stockRoomID);
		return id > 0 ? new Supplier(id) : null;
	}

	/** The suppliers of the definition's product size with what they delivered of it (purchase order lines). */
	@Override
	public ArrayList getSuppliersQtyPerSDI(long sdiID, long stockRoomID, long requestedStock) throws ServerArchipelException {
		// Each supplier appears once, taken from purchase orders of the same product size in any
		// stock room.
		return queryIDs("select distinct H.SUPPLIER_ID from PURCHASEORDERLINE L join PURCHASEORDERHEADER H on H.PURCHASEORDERHEADER_ID = L.PURCHASEORDERHEADER_ID"
				+ " join STOCKDEFINITIONPERITEM C on C.PRODUCT_ID = L.PRODUCT_ID and C.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID"
				+ " where C.STOCKDEFINITIONPERITEM_ID = ? and H.SUPPLIER_ID is not null", sdiID);
	}
}
