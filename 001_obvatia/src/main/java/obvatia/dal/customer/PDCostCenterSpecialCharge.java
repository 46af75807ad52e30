/*
 * Reads which special charges a customer's cost center carries and which of the customer's charges
 * it could still take, and deletes a single cost center charge row. Both reads share one select
 * prefix and one row mapper, so every result is ordered by charge code.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The special charges of the customer that are charged on a cost center (table COSTCENTERSPECIALCHARGE).
 */
@Repository
public class PDCostCenterSpecialCharge implements IPDCostCenterSpecialCharge {

	/**
	 * Ends in "where " so each caller appends only its condition; charges reads the two columns by
	 * position, id first, code second.
	 */
	private static final String SELECT = "select SC.SPECIALCHARGE_ID, SC.CODE from SPECIALCHARGE SC where ";

	/** The customer's special charges not yet charged on the cost center. */
	@Override
	public ArrayList getAllAvailableCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException {
		// The first subquery finds the customer through the cost center itself, so the same id is
		// bound twice: once to find the customer's charges, once to exclude those already on the
		// cost center.
		return charges(SELECT + "SC.SPECIALCHARGE_ID in (select CSC.SPECIALCHARGE_ID from CUSTOMERSPECIALCHARGE CSC, COSTCENTER CC "
				+ "where CSC.CUSTOMER_ID = CC.CUSTOMER_ID and CC.COSTCENTER_ID = ?) and SC.SPECIALCHARGE_ID not in "
				+ "(select SPECIALCHARGE_ID from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ?) order by SC.CODE", costCenterID, costCenterID);
	}

	/** The special charges charged on the cost center. */
	@Override
	public ArrayList getCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException {
		return charges(SELECT + "SC.SPECIALCHARGE_ID in (select SPECIALCHARGE_ID from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ?) order by SC.CODE",
				costCenterID);
	}

	/** As {@link #getCostCenterSpecialCharges(long)}. */
	@Override
	public ArrayList loadAll(Object unused, long costCenterID) throws ServerArchipelException {
		return getCostCenterSpecialCharges(costCenterID);
	}

	@Override
	public void removeCostCenterSpecialCharge(long costCenterID, long customerID, long specialChargeID) throws ServerArchipelException {
		SqlRows.update("delete from COSTCENTERSPECIALCHARGE where COSTCENTER_ID = ? and CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?", costCenterID, customerID,
				specialChargeID);
	}

	/**
	 * Maps each row, in query order, to a charge with only id and code set; no rows gives an empty
	 * list.
	 */
	private static ArrayList<CustomerSpecialCharge> charges(String sql, Object... params) throws ServerArchipelException {
		ArrayList<CustomerSpecialCharge> al = new ArrayList<>();
		for (Object[] row : SqlRows.rows(sql, params)) {
			CustomerSpecialCharge charge = new CustomerSpecialCharge(SqlRows.toLong(row[0]));
			charge.setCode(SqlRows.str(row[1]));
			al.add(charge);
		}
		return al;
	}
}
