package obvatia.dal.customer;

import java.sql.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The quantities a product of a distribution point may be delivered free of charge from a date until
 * they expire (table FREEOFCHARGEADJUSTMENT).
 */
@Repository
public class PDFreeOfChargeAdjustment extends MappedPD<FreeOfChargeAdjustment> implements IPDFreeOfChargeAdjustment {

	/**
	 * Both ends are inclusive: an adjustment starting on the date or expiring on it counts. Binds
	 * the id, then the date twice.
	 */
	private static final String IN_EFFECT = " where PRODUCTLISTPERDISTRIBUTIONPOINT_ID = ? and ADJUSTMENTDATE <= ? and (EXPIRATIONDATE is null or EXPIRATIONDATE >= ?)";

	public PDFreeOfChargeAdjustment() {
		super(FreeOfChargeAdjustment.class);
	}

	/** The latest adjustment of the product of the distribution point in effect on the date; null when there is none. */
	@Override
	public FreeOfChargeAdjustment getMostRecentFOCA(Date date, long productListPerDistributionPointID) throws ServerArchipelException {
		return queryOne(getSelect() + IN_EFFECT + " order by ADJUSTMENTDATE desc", productListPerDistributionPointID, date, date);
	}

	/** The total quantity free of charge of the adjustments of the product of the distribution point in effect on the date. */
	@Override
	public int getSumQuantityPerDip(long productListPerDistributionPointID, Date date) throws ServerArchipelException {
		// nvl gives 0 when no adjustment is in effect; the sum is narrowed to int.
		return (int) queryLong("select nvl(sum(QUANTITY), 0) from FREEOFCHARGEADJUSTMENT" + IN_EFFECT, productListPerDistributionPointID, date, date);
	}
}
