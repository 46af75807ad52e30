package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.product.FabricCharge;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Charges of a fabric in a stock room (FABRICCHARGE); CONSUMED 1 is a charge used up.
 */
@Repository
public class PDFabricCharge extends MappedPD<FabricCharge> implements IPDFabricCharge {

	public PDFabricCharge() {
		super(FabricCharge.class);
	}

	/** The fabric's charges in the stock room, those not consumed first, oldest first. */
	@Override
	public ArrayList<FabricCharge> getFabricCharges(Object fabricID, long stockroomID) throws ServerArchipelException {
		// A null CONSUMED sorts with 0, so unconsumed charges come first. Ascending
		// FABRICCHARGE_ID orders the charges within each group.
		return query(getSelect() + " where FABRIC_ID = ? and STOCKROOM_ID = ? order by NVL(CONSUMED, 0), FABRICCHARGE_ID", fabricID, stockroomID);
	}
}
