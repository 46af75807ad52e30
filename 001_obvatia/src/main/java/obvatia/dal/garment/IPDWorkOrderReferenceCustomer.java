/*
 * Declares one update taking an expected complete date, a reference id and a customer id; no
 * persistent type is bound.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for WorkOrderReferenceCustomer data.
 */
public interface IPDWorkOrderReferenceCustomer {

	void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long referenceID, long customerID) throws ServerArchipelException;

}
