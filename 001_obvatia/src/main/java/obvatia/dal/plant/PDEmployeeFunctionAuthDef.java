package obvatia.dal.plant;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the authorisation definitions of employee functions
 * (EMPLOYEEFUNCTIONAUTHDEF), each valid from its start date.
 */
@Repository
public class PDEmployeeFunctionAuthDef implements IPDEmployeeFunctionAuthDef
{
	/** Whether another definition (than efaID) starts on the date. */
	@Override
	public boolean existsEFADWithSameStartDate(Object startDate, long efaID) throws ServerArchipelException
	{
		// The row with efaID is excluded, so an edited definition does not clash with itself. An
		// id that is not stored excludes nothing and checks all definitions.
		return SqlRows.exists("select 1 from EMPLOYEEFUNCTIONAUTHDEF where STARTDATE = ? and EMPLOYEEFUNCTIONAUTHDEF_ID <> ?", startDate, efaID);
	}
}
