package obvatia.dal.garment;

import java.sql.Date;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' references of work orders (WORKORDERREFERENCECUSTOMER).
 */
@Repository
public class PDWorkOrderReferenceCustomer implements IPDWorkOrderReferenceCustomer {

	/** The reference's expected completion follows the latest of its work orders. */
	@Override
	public void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long referenceID, long customerID) throws ServerArchipelException {
		// With no date yet, greatest(new, new) sets the new date; otherwise the date only moves
		// later. Stored 10 May with 3 May given stays 10 May.
		MappedPD.execute("update WORKORDERREFERENCECUSTOMER set EXPECTEDCOMPLETEDATE = greatest(NVL(EXPECTEDCOMPLETEDATE, ?), ?)"
				+ " where WORKORDERREFERENCENUMBER_ID = ? and CUSTOMER_ID = ?", expectedCompleteDate, expectedCompleteDate, referenceID, customerID);
	}
}
