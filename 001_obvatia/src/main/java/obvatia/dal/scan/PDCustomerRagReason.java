package obvatia.dal.scan;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Rag reasons a customer allows (CUSTOMERRAGREASON); a customer without any allows all.
 */
@Repository
public class PDCustomerRagReason implements IPDCustomerRagReason {

	/** Whether the customer has the rag reason (any rag reason for -1). */
	@Override
	public boolean isCustomerRagReasonForCustomer(long customerID, long ragReasonID) throws ServerArchipelException {
		// ragReasonID is bound twice, for the -1 test and for the match. With -1 the answer is
		// whether the customer has any rag reason at all.
		return MappedPD.queryLong("select count(*) from CUSTOMERRAGREASON where CUSTOMER_ID = ? and (? = -1 or RAGREASON_ID = ?)", customerID, ragReasonID,
				ragReasonID) > 0;
	}
}
