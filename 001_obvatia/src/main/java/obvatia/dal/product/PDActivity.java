/*
 * Maps Activity objects to rows through the SimpleTablePD base. values returns the code as the
 * only column value, fill copies the code back from a row, and newPO creates an Activity for an
 * ID. One custom query lists activities by business unit and customer number range.
 */
package obvatia.dal.product;

import java.util.List;

import obvatia.bl.product.Activity;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for activities (ACTIVITY).
 */
@Repository
public class PDActivity extends SimpleTablePD<Activity> implements IPDActivity
{
	public PDActivity()
	{
		super("ACTIVITY", "CODE");
	}

	@Override
	protected Object[] values(Activity o)
	{
		return new Object[] {o.getCode()};
	}

	@Override
	protected void fill(Activity o, Object[] row)
	{
		// Reads the code from index 1 of the row, while values places it at index 0, so the two
		// arrays are laid out differently.
		o.setCode(SqlRows.str(row[1]));
	}

	@Override
	protected Activity newPO(long id)
	{
		return new Activity(id);
	}

	/** The activities the customers in the number range have with the business unit as internal processing unit. */
	@Override
	public List<Activity> getAllActivitiesForInternalProcessingBU(long businessUnitID, long minCustomerNumber, long maxCustomerNumber) throws ServerArchipelException
	{
		// The three arguments bind to the placeholders in order. BETWEEN includes both ends, so a
		// minimum of 100 and a maximum of 200 match customer numbers 100 through 200, and a
		// minimum above the maximum matches nothing. The IN subquery keeps each activity row once
		// even when several customers share it, and results are sorted by code.
		return list("where T.ACTIVITY_ID in (select CA.ACTIVITY_ID from CUSTOMERACTIVITIES CA, CUSTOMER C where CA.CUSTOMER_ID = C.CUSTOMER_ID"
				+ " and CA.INTERNALPROCESSINGBU_ID = ? and C.CUSTOMERNUMBER between ? and ?) order by T.CODE", businessUnitID, minCustomerNumber, maxCustomerNumber);
	}
}
