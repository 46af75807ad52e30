package obvatia.dal.billing;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Route-control lookups used while the route transactions of a driver are processed.
 */
@Repository
public class RouteControlProcessor {

	/**
	 * An adjustment of an invoice line starts, by default, on the day after the line's last
	 * adjustment, or on the start date of the line's invoice when it has none.
	 */
	private static final String DEFAULT_START_DATE_FOR_ADJUST =
			"select nvl((select max(ILA.ENDDATE) + 1 from INVOICELINEADJUST ILA where ILA.INVOICELINE_ID = IL.INVOICELINE_ID), IH.STARTDATE)"
			+ "  from INVOICELINE IL, INVOICEHEADER IH"
			+ " where IL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID"
			+ "   and IL.INVOICELINE_ID = ?";

	/**
	 * A last adjustment ending 31 March gives 1 April. Null when the invoice line does not exist,
	 * when the invoice has no start date and the line no adjustment, or when the handler does not
	 * throw.
	 */
	public Date getDefaultStartDateForInvoiceLineAdjust(long invoiceLineID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(DEFAULT_START_DATE_FOR_ADJUST);
			stmt.setLong(1, invoiceLineID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
