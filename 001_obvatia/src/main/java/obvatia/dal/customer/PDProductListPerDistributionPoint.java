package obvatia.dal.customer;

import java.util.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The product list of a distribution point (table PRODUCTLISTPERDISTRIBPOINT): one line per product,
 * size and finishing method, with its count sequence, on-site quantity and free quantity rules.
 */
@Repository
public class PDProductListPerDistributionPoint extends MappedPD<ProductListPerDistributionPoint> implements IPDProductListPerDistributionPoint {

	/** The line of a distribution point for product, size and finishing method. */
	private static final String WHERE_LINE = " where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?";

	/** The distribution points of a customer. */
	private static final String CUSTOMER_DPS = "select D.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT D join DEPARTMENT T on T.DEPARTMENT_ID = D.DEPARTMENT_ID"
			+ " where T.CUSTOMER_ID = ?";

	/**
	 * The mapping pairs the field freeQtyFrequencyFromCustomerActivities with the column
	 * FREEQTYFREQUENCYCUSTACT, because the column name does not follow the field name.
	 */
	public PDProductListPerDistributionPoint() {
		super(ProductListPerDistributionPoint.class, "PRODUCTLISTPERDISTRIBPOINT", "freeQtyFrequencyFromCustomerActivities=FREEQTYFREQUENCYCUSTACT");
	}

	@Override
	public ProductListPerDistributionPoint getPLPD(long dipID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return queryOne(getSelect() + WHERE_LINE, dipID, productID, sizeDefinitionID, finishingMethodID);
	}

	/** The id of the distribution point's line; -1 when it has none. */
	@Override
	public long getPLPDPID(long dipID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// A line is found by all four keys together, so the same product and size with another
		// finishing method is a different line.
		long id = queryLong("select PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT" + WHERE_LINE, dipID, productID, sizeDefinitionID, finishingMethodID);
		// Any id of 0 or less comes back as -1, so callers test one value for "no line".
		return id > 0 ? id : -1;
	}

	/** The first line of the customer's distribution points for product, size and finishing method, or null. */
	@Override
	public ProductListPerDistributionPoint getExistingPLPDForInventoryTriggerWithoutAdjustment(long productID, long sizeDefinitionID, long finishingMethodID,
			long customerID) throws ServerArchipelException {
		// Ordering by id makes the pick repeatable: when several of the customer's points carry
		// the line, the lowest id wins.
		return queryOne(getSelect() + " where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DISTRIBUTIONPOINT_ID in (" + CUSTOMER_DPS
				+ ") order by PRODUCTLISTPERDISTRIBPOINT_ID", productID, sizeDefinitionID, finishingMethodID, customerID);
	}

	/** Whether the line active at the date gives free quantities per period (frequency and period set). */
	@Override
	public boolean isFreeOfChargePeriodFrequency(long dipID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
		// nvl makes a missing frequency or period 0, so both must be set above zero. A
		// DATEINACTIVE on or before the date makes the line inactive. The date must not be null.
		return queryLong("select count(*) from PRODUCTLISTPERDISTRIBPOINT" + WHERE_LINE + " and nvl(FREEQTYFREQUENCY, 0) > 0 and nvl(FREEQTYPERIOD, 0) > 0"
				+ " and (DATEINACTIVE is null or DATEINACTIVE > ?)", dipID, productID, sizeDefinitionID, finishingMethodID, new java.sql.Date(date.getTime())) > 0;
	}

	/** The customer's lines with items on site, still active at the date the customer is lost. */
	@Override
	public ArrayList getLinesToRecordLostCustomer(long customerID, Date lostDate) throws ServerArchipelException {
		// A line inactive on the lost date itself is left out. Rows come grouped by point, then in
		// count order. lostDate must not be null.
		return query(getSelect() + " where DISTRIBUTIONPOINT_ID in (" + CUSTOMER_DPS + ") and nvl(ONSITEQUANTITY, 0) > 0"
				+ " and (DATEINACTIVE is null or DATEINACTIVE > ?) order by DISTRIBUTIONPOINT_ID, COUNTSEQUENCE", customerID, new java.sql.Date(lostDate.getTime()));
	}

	@Override
	public int getMaxSequenceForDistributionPoint(long dipID) throws ServerArchipelException {
		// A point without lines gives 0 rather than null.
		return (int) queryLong("select nvl(max(COUNTSEQUENCE), 0) from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ?", dipID);
	}

	/** Marks the lines of the customer's distribution points to be recalculated from its planned data. */
	@Override
	public void updatePLPDForPlannedDataByCustomer(long customerID) throws ServerArchipelException {
		// This is one statement for every point of the customer. Lines already at 'Y' are written
		// again.
		execute("update PRODUCTLISTPERDISTRIBPOINT set PLANNEDDATA = 'Y' where DISTRIBUTIONPOINT_ID in (" + CUSTOMER_DPS + ")", customerID);
	}
}
