/*
 * Reads the standard stock room locations of products. It can list them for a set of products in
 * one plant, or test whether a stock quantity lies on one of its product's standard locations. The
 * plant is reached through the stock rooms of the locations, and the product through the stock
 * definition of the quantity's grade stock.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockQuantity;
import obvatia.exceptions.ServerArchipelException;

/**
 * Standard stock room locations of products (STANDARDLOCATIONPERPRODUCT).
 */
@Repository
public class PDStandardLocationPerProduct extends MappedPD<StandardLocationPerProduct> implements IPDStandardLocationPerProduct {

	public PDStandardLocationPerProduct() {
		super(StandardLocationPerProduct.class);
	}

	/** The standard locations of the products in the plant's stock rooms. */
	@Override
	public ArrayList getAllForPlantAndProduct(long plantID, long[] productIDs) throws ServerArchipelException {
		// One query runs per product id, and the results are appended in the array's order, so an
		// empty array gives an empty list.
		ArrayList<StandardLocationPerProduct> al = new ArrayList<>();
		for (long productID : productIDs) {
			// The subquery keeps only locations whose stock room has the given PLANT_ID.
			al.addAll(query(getSelect() + " S where S.PRODUCT_ID = ? and S.STOCKROOMLOCATION_ID in (select L.STOCKROOMLOCATION_ID from STOCKROOMLOCATION L"
					+ " join STOCKROOM R on R.STOCKROOM_ID = L.STOCKROOM_ID where R.PLANT_ID = ?)", productID, plantID));
		}
		return al;
	}

	/** Whether the stock quantity's location is a standard location of its product. */
	@Override
	public boolean isLocationDefinedAsStandard(StockQuantity sq) throws ServerArchipelException {
		// Goes from the quantity's grade stock to its definition's product, then counts that
		// product's standard locations equal to the quantity's location; any count above 0 gives
		// true. The quantity must carry both its grade stock and its location.
		return queryLong("select count(*) from STANDARDLOCATIONPERPRODUCT S join STOCKDEFINITIONPERITEM C on C.PRODUCT_ID = S.PRODUCT_ID"
				+ " join STOCKRESERVATIONPERGRADE B on B.STOCKDEFINITIONPERITEM_ID = C.STOCKDEFINITIONPERITEM_ID"
				+ " where B.STOCKRESERVATIONPERGRADE_ID = ? and S.STOCKROOMLOCATION_ID = ?", sq.getStockReservationPerGrade().getID(),
				sq.getStockRoomLocation().getID()) > 0;
	}
}
