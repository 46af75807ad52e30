package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTOCashInSummary;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reads the money a driver brought back for a route control: what the COD invoices asked,
 * what was collected on charge accounts and what was settled (the payments booked).
 */
@Repository
public class PDCashInSummary {

	/** Cash-on-delivery invoices (payment method 1) of the route control: asked and collected. */
	private static final String COD =
			"select nvl(sum(IH.PAYTHISAMOUNT), 0), nvl(sum(IH.CASHCOLLECTED), 0)"
			+ "  from INVOICEHEADER IH"
			+ " where IH.ROUTECONTROL_ID = ?"
			+ "   and IH.PAYMENTMETHOD = 1";

	/** Charge-account invoices (any other payment method): asked and collected. */
	private static final String CHARGE =
			"select nvl(sum(IH.PAYTHISAMOUNT), 0), nvl(sum(IH.CASHCOLLECTED), 0)"
			+ "  from INVOICEHEADER IH"
			+ " where IH.ROUTECONTROL_ID = ?"
			+ "   and nvl(IH.PAYMENTMETHOD, 0) <> 1";

	/** Payments (credits) booked for the route control, split in cash, check and other. */
	private static final String SETTLED =
			"select nvl(sum(case when AR.PAYMENTTYPE = 1 then AR.AMOUNT else 0 end), 0),"
			+ "       nvl(sum(case when AR.PAYMENTTYPE = 2 then AR.AMOUNT else 0 end), 0),"
			+ "       nvl(sum(case when AR.PAYMENTTYPE not in (1, 2) then AR.AMOUNT else 0 end), 0)"
			+ "  from ARTRANSACTION AR"
			+ " where AR.ROUTECONTROL_ID = ?"
			+ "   and AR.DEBITCREDIT = 'C'";

	public void loadDTOCashInSummaryForCOD(DTOCashInSummary dto) throws ServerArchipelException {
		// sum over no invoices gives null, and nvl makes it 0. The aggregate always returns one
		// row.
		double[] v = select(COD, dto.getRouteControlID(), 2);
		dto.setCodAmount(v[0]);
		dto.setCodCollected(v[1]);
	}

	public void loadDTOCashInSummaryForCharge(DTOCashInSummary dto) throws ServerArchipelException {
		// nvl(PAYMENTMETHOD, 0) puts invoices without a payment method in the charge sums. Without
		// it, null <> 1 would drop them from both the COD and the charge sums.
		double[] v = select(CHARGE, dto.getRouteControlID(), 2);
		dto.setChargeAmount(v[0]);
		dto.setChargeCollected(v[1]);
	}

	public void loadDTOCashInSummaryForTotalSettled(DTOCashInSummary dto) throws ServerArchipelException {
		// Payment type 1 is cash and 2 is check. Every other type is summed as other.
		double[] v = select(SETTLED, dto.getRouteControlID(), 3);
		dto.setSettledCash(v[0]);
		dto.setSettledCheck(v[1]);
		dto.setSettledOther(v[2]);
	}

	private double[] select(String sql, long routeControlID, int columns) throws ServerArchipelException {
		// The values stay 0 if the query returns no row or fails without throwing.
		double[] result = new double[columns];
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				for (int i = 0; i < columns; i++) {
					// JDBC columns start at 1.
					result[i] = rs.getDouble(i + 1);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
