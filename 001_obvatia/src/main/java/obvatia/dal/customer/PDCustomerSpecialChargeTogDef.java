package obvatia.dal.customer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The turnover groups a customer's special charge is booked on (table CUSTOMERSPECIALCHARGETOGDEF).
 */
@Repository
public class PDCustomerSpecialChargeTogDef implements IPDCustomerSpecialChargeTogDef {

	/** The turnover groups (id and code) of the customer's special charge. */
	@Override
	public ArrayList loadAll(long customerID, long specialChargeID) throws ServerArchipelException {
		ArrayList<TurnoverGroup> al = new ArrayList<>();
		// The left join keeps a group id that has no TURNOVERGROUP row; its code is then null.
		for (Object[] row : SqlRows.rows("select D.TURNOVERGROUP_ID, T.CODE from CUSTOMERSPECIALCHARGETOGDEF D left join TURNOVERGROUP T "
				+ "on T.TURNOVERGROUP_ID = D.TURNOVERGROUP_ID where D.CUSTOMER_ID = ? and D.SPECIALCHARGE_ID = ? order by T.CODE", customerID, specialChargeID)) {
			TurnoverGroup group = new TurnoverGroup(SqlRows.toLong(row[0]));
			group.setCode(SqlRows.str(row[1]));
			al.add(group);
		}
		return al;
	}

	/** Makes the turnover groups of the customer's special charge those of the list (null: left as they are). */
	@Override
	public void storeAll(long customerID, long specialChargeID, List turnoverGroups) throws ServerArchipelException {
		if (turnoverGroups == null) {
			return;
		}
		// Everything is deleted first, so an empty list leaves the special charge without groups.
		SqlRows.update("delete from CUSTOMERSPECIALCHARGETOGDEF where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?", customerID, specialChargeID);
		for (Object group : turnoverGroups) {
			// Each entry is bound as TURNOVERGROUP_ID exactly as it is given.
			SqlRows.update("insert into CUSTOMERSPECIALCHARGETOGDEF (CUSTOMER_ID, SPECIALCHARGE_ID, TURNOVERGROUP_ID, TIMESTAMP) values (?, ?, ?, ?)", customerID,
					specialChargeID, group, new Timestamp(System.currentTimeMillis()));
		}
	}
}
