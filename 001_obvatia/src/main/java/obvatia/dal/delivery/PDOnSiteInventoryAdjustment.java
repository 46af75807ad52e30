package obvatia.dal.delivery;

import java.sql.Date;

import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * On-site inventory adjustments (ONSITEINVENTORYADJUSTMENT): the changes of the quantity a distribution point holds
 * of a product (its product list line's ONSITEQUANTITY), one row per date, adjustment type (2 delivery, 3 correction,
 * 4 soil count...) and reference.
 */
@Repository
public class PDOnSiteInventoryAdjustment extends MappedPD<OnSiteInventoryAdjustment> implements IPDOnSiteInventoryAdjustment {

	/**
	 * A line matches when its size and finishing method equal the given ones or are empty (NVL
	 * -1). Ascending order puts Oracle's nulls last, so an exact line wins over a generic one. A
	 * line only counts if it is still active after the date.
	 */
	private static final String PLPDP = "select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ?"
			+ " and NVL(SIZEDEFINITION_ID, -1) in (-1, ?) and NVL(FINISHINGMETHOD_ID, -1) in (-1, ?) and (DATEINACTIVE is null or DATEINACTIVE > ?)"
			+ " order by SIZEDEFINITION_ID, FINISHINGMETHOD_ID";
	private static final String ADD = "update ONSITEINVENTORYADJUSTMENT set QUANTITY = QUANTITY + ?, SYSTEMUSER_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP"
			+ " where PRODUCTLISTPERDISTRIBPOINT_ID = ? and INVENTORYDATE = ? and ADJUSTMENTTYPE = ? and REFERENCE = ?";
	private static final String INSERT = "insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE,"
			+ " ADJUSTMENTTYPE, REFERENCE, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (ONSITEINVENTORYADJUSTMENT_SEQ.nextval, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";

	public PDOnSiteInventoryAdjustment() {
		super(OnSiteInventoryAdjustment.class);
	}

	/**
	 * Adds the quantity (negative to take off) to the on-site inventory of the distribution point's product list line
	 * and to the adjustment of the date, type and reference (created when there is none). Nothing is booked when the
	 * distribution point has no product list line for the product.
	 */
	@Override
	public void updateOnSiteInventoryAdjustment(Date date, long customerID, long distributionPointID, long productID, long sizeID, long finishingMethodID,
			int adjustmentType, String reference, double quantity) throws ServerArchipelException {
		long plpdpID = queryLong(PLPDP, distributionPointID, productID, sizeID, finishingMethodID, date);
		// Without a line, or with a zero quantity, nothing is booked and no empty adjustment row
		// is created.
		if (plpdpID == 0 || quantity == 0) {
			return;
		}
		// The cast drops the fraction toward zero: 2.7 books 2 and -2.7 books -2. An amount like
		// 0.4 passes the zero test but books 0.
		int qty = (int) quantity;
		// A null on-site quantity counts as 0.
		execute("update PRODUCTLISTPERDISTRIBPOINT set ONSITEQUANTITY = NVL(ONSITEQUANTITY, 0) + ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?", qty, plpdpID);
		// The update runs first and the insert only when no row has this date, type and reference.
		// So each key keeps one row that accumulates: +5 then -2 leaves 3.
		if (execute(ADD, qty, getSysUserID(), plpdpID, date, adjustmentType, reference) == 0) {
			execute(INSERT, plpdpID, date, adjustmentType, reference, qty, getSysUserID());
		}
	}

	/** As above, the quantity added or (add false) taken off. */
	@Override
	public void updateOnSiteInventoryAdjustment(Date date, long customerID, long distributionPointID, long productID, long sizeID,
			long finishingMethodID, int adjustmentType, String reference, int quantity, boolean add, Object source, boolean fromDeliveryNote)
			throws ServerArchipelException {
		// With add false the quantity is negated, so 4 becomes -4.
		updateOnSiteInventoryAdjustment(date, customerID, distributionPointID, productID, sizeID, finishingMethodID, adjustmentType, reference,
				add ? quantity : -quantity);
	}
}
