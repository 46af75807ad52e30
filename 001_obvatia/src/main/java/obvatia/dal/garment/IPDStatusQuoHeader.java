/*
 * Adds one latest-status-quo lookup to the generic StatusQuoHeader delegate.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StatusQuoHeader rows.
 */
public interface IPDStatusQuoHeader extends IPersistenceDelegate<StatusQuoHeader> {

	/**
	 * Filters by an int type, an invoice business unit, a date range and a raw ArrayList of sub
	 * types.
	 */
	StatusQuoHeader getLastSQForSQType(int sqType, long invoiceBusinessUnitID, Date startDate, Date endDate, ArrayList subTypes) throws ServerArchipelException;

}
