package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Merchandise buyout of non-garment merchandise (NONGARMENTMBYO): one row per product list entry
 * (PLPC_ID) charged after its inactive date; INVOICELINE_ID is set once it is invoiced.
 */
@Repository
public class PDNonGarmentMBYO extends MappedPD<NonGarmentMBYO> implements IPDNonGarmentMBYO {

	public PDNonGarmentMBYO() {
		super(NonGarmentMBYO.class);
	}

	/** Whether a buyout of the product list entry has been invoiced. */
	@Override
	public boolean existsInvoicedNonGarmentMBYO(long plpcID) throws ServerArchipelException {
		// Any invoiced row of the entry counts, whatever its charge date.
		return queryLong("select count(*) from NONGARMENTMBYO where PLPC_ID = ? and INVOICELINE_ID is not null", plpcID) > 0;
	}

	/** Removes the entry's buyout not yet invoiced that is charged after the date. */
	@Override
	public void removeForPLPC(long plpcID, Date chargeAfterDate) throws ServerArchipelException {
		// The charge date must match exactly. Invoiced rows are never deleted here.
		execute("delete from NONGARMENTMBYO where PLPC_ID = ? and CHARGEAFTERDATE = ? and INVOICELINE_ID is null", plpcID, chargeAfterDate);
	}

	/** The entry's buyout not yet invoiced moves from the old to the new charge date, with its protection. */
	@Override
	public void updateForPLPC(long plpcID, Date oldDate, Date newDate, boolean protection) throws ServerArchipelException {
		// Only a row not yet invoiced with exactly the old date moves; when there is none, nothing
		// changes. TIMESTAMP records the change.
		execute("update NONGARMENTMBYO set CHARGEAFTERDATE = ?, MBYOPROTECTION = ?, TIMESTAMP = CURRENT_TIMESTAMP where PLPC_ID = ? and CHARGEAFTERDATE = ?"
				+ " and INVOICELINE_ID is null", newDate, protection, plpcID, oldDate);
	}
}
