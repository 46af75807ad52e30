/*
 * Finds the special charges tied to one customer's weighing category by joining WCPCSPECIALCHARGE
 * to WEIGHINGCATEGPERCUSTOMER, then has the special-charge delegate fill in each charge's details.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Special charges per customer and weighing category (WCPCSPECIALCHARGE).
 */
@Repository
public class PDWCPCSpecialCharge implements IPDWCPCSpecialCharge {

	/**
	 * Parameter 1 is the weighing category and parameter 2 the customer; the method binds them in
	 * that order.
	 */
	private static final String FOR_CUSTOMER_AND_CATEGORY = "select W.SPECIALCHARGE_ID from WCPCSPECIALCHARGE W, WEIGHINGCATEGPERCUSTOMER C"
			+ " where W.WEIGHINGCATEGPERCUSTOMER_ID = C.WEIGHINGCATEGPERCUSTOMER_ID and C.WEIGHINGCATEGORY_ID = ? and C.CUSTOMER_ID = ?";

	private IPDSpecialCharge pdSpecialCharge;

	@Override
	public ArrayList<SpecialCharge> loadSpecialChargesPerCsutomerWeghingCategory(long weighingCategoryID, long customerID)
			throws ServerArchipelException {
		ArrayList<SpecialCharge> charges = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(FOR_CUSTOMER_AND_CATEGORY);
			stmt.setLong(1, weighingCategoryID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The query gives only the charge ID; loadInfo on the special-charge delegate
				// fills the rest, so each row costs one more lookup.
				SpecialCharge charge = new SpecialCharge(rs.getLong(1));
				pdSpecialCharge.loadInfo(charge);
				charges.add(charge);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the method still returns the charges
			// collected before the error, possibly none.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return charges;
	}
}
