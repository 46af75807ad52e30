package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Budget protection of a customer product line (table PLPCBUDGETPROTECTION, by
 * PRODUCTLISTPERCUSTOMER_ID): which garment costs it covers and its MBYO percentage.
 */
@Repository
public class PDPLPCBudgetProtection extends MappedPD<PLPCBudgetProtection> implements IPDPLPCBudgetProtection {

	public PDPLPCBudgetProtection() {
		// The column is spelled MBYOPPERCENTAGE, so the field is mapped to it explicitly.
		super(PLPCBudgetProtection.class, "PLPCBUDGETPROTECTION", "mBYOPercentage=MBYOPPERCENTAGE");
	}

	/** The MBYO percentage of the customer product line's budget protection; 0 when it has none. */
	@Override
	public double getMBYOPercentage(long plpcID) throws ServerArchipelException {
		// A protection matches either by its own product line or as the one the product line
		// points to. The order by id keeps the result independent of row order when both match.
		return queryDouble("select MBYOPPERCENTAGE from PLPCBUDGETPROTECTION where PRODUCTLISTPERCUSTOMER_ID = ? or PLPCBUDGETPROTECTION_ID ="
				+ " (select PLPCBUDGETPROTECTION_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?) order by PLPCBUDGETPROTECTION_ID", plpcID, plpcID);
	}
}
