/*
 * Reads garment dispensers placed at customers: the first dispenser code of a customer, optionally
 * among active ones only, the dispenser of a delivery point, and the dispensers of every customer
 * whose product list holds a product actively.
 */
package obvatia.dal.garment;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.exceptions.ServerArchipelException;

/**
 * Garment dispensers at customers (GARMENTDISPENSER).
 */
@Repository
public class PDGarmentDispenser extends MappedPD<GarmentDispenser> implements IPDGarmentDispenser {

	public PDGarmentDispenser() {
		super(GarmentDispenser.class);
	}

	@Override
	public String getFirstGarmentDispenserCode(long customerID, boolean onlyActive) throws ServerArchipelException {
		// A dispenser counts as active when DATEINACTIVE is empty or still in the future. Rows
		// come sorted by CODE, so the lowest code is taken, and null comes back when the customer
		// has no dispenser.
		GarmentDispenser gd = queryOne(getSelect() + " where CUSTOMER_ID = ?" + (onlyActive ? " and (DATEINACTIVE is null or DATEINACTIVE > CURRENT_TIMESTAMP)" : "")
				+ " order by CODE", customerID);
		return gd == null ? null : gd.getCode();
	}

	@Override
	public GarmentDispenser getGarmentDispenserForDeliveryPoint(long customerID, long deliveryPointID) throws ServerArchipelException {
		// Several dispensers may share customer and delivery point; ordering by
		// GARMENTDISPENSER_ID makes the lowest id the one returned.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? and DELIVERYPOINT_ID = ? order by GARMENTDISPENSER_ID", customerID, deliveryPointID);
	}

	/** The dispensers of the customers that have the product active on their product list. */
	@Override
	public List<GarmentDispenser> getAllRecordsLinkedWithActivePLPC(long productID) throws ServerArchipelException {
		return query(getSelect() + " G where G.CUSTOMER_ID in (select P.CUSTOMER_ID from PRODUCTLISTPERCUSTOMER P where P.PRODUCT_ID = ?"
				+ " and (P.DATEINACTIVE is null or P.DATEINACTIVE > CURRENT_TIMESTAMP))", productID);
	}
}
