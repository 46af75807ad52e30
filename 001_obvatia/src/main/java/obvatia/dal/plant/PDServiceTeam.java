package obvatia.dal.plant;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for service teams (SERVICETEAM) of a business unit; a team is {id, code}.
 */
@Repository
public class PDServiceTeam implements IPDServiceTeam
{
	/** The teams of the customer's business unit (the default one given when the customer has none). */
	@Override
	public ArrayList getAllServiceTeamsForCustomersBU(long customerID, long defaultBusinessUnitID) throws ServerArchipelException
	{
		// NVL falls back to defaultBusinessUnitID when the customer's BUSINESSUNIT_ID is null or
		// no customer row exists. Example: customer in unit 7 gives unit 7's teams; customer with
		// no unit and default 3 gives unit 3's teams.
		return new ArrayList<Object[]>(SqlRows.rows("select SERVICETEAM_ID, CODE from SERVICETEAM where BUSINESSUNIT_ID = NVL((select BUSINESSUNIT_ID"
				+ " from CUSTOMER where CUSTOMER_ID = ?), ?) order by CODE", customerID, defaultBusinessUnitID));
	}
}
