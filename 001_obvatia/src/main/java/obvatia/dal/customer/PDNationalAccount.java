/*
 * Maps NATIONALACCOUNT rows through the mapped base class and adds one query that finds the
 * customers belonging to a list of national accounts.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.NationalAccount;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The national accounts customers belong to (table NATIONALACCOUNT).
 */
@Repository
public class PDNationalAccount extends MappedPD<NationalAccount> implements IPDNationalAccount {

	public PDNationalAccount() {
		super(NationalAccount.class);
	}

	/** The customers of the national accounts. */
	@Override
	public List<Long> getCustomerIDsFromNationalAccountsList(List<Long> nationalAccountIDs) throws ServerArchipelException {
		// Null or empty input gives an empty list without a query, since an empty in list is not
		// valid SQL.
		if (nationalAccountIDs == null || nationalAccountIDs.isEmpty()) {
			return new ArrayList<>();
		}
		// One bind parameter per account id.
		return queryIDs("select CUSTOMER_ID from CUSTOMER where NATIONALACCOUNT_ID in (" + getParams(nationalAccountIDs.size())
				+ ") order by CUSTOMER_ID", nationalAccountIDs.toArray());
	}
}
