package obvatia.dal.garment;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StatusQuoHeader;
import obvatia.exceptions.ServerArchipelException;

/**
 * Status quo headers (STATUSQUOHEADER): a status quo per week, type and business unit.
 */
@Repository
public class PDStatusQuoHeader extends MappedPD<StatusQuoHeader> implements IPDStatusQuoHeader {

	public PDStatusQuoHeader() {
		super(StatusQuoHeader.class);
	}

	/** The last status quo of the type (and invoice business unit) in the period, of the sub types given; null when none. */
	@Override
	public StatusQuoHeader getLastSQForSQType(int sqType, long invoiceBusinessUnitID, Date startDate, Date endDate, ArrayList subTypes)
			throws ServerArchipelException {
		// A business unit ID of zero or below drops the unit filter. Newest date comes first, so
		// the first accepted header is the last in the period.
		ArrayList<StatusQuoHeader> list = query(getSelect() + " where SQTYPE = ? and (? <= 0 or INVOICEBUSINESSUNIT_ID = ?)"
				+ " and STATUSQUODATE between ? and ? order by STATUSQUODATE desc", sqType, invoiceBusinessUnitID, invoiceBusinessUnitID, startDate, endDate);
		for (StatusQuoHeader sq : list) {
			// A null or empty sub type list accepts every header.
			if (subTypes == null || subTypes.isEmpty() || subTypes.contains(sq.getSqSubType())) {
				return sq;
			}
		}
		return null;
	}
}
