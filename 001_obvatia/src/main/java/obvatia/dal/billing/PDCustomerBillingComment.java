package obvatia.dal.billing;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * The comments printed on the invoices of a customer in their period (CUSTOMERBILLINGCOMMENT).
 */
@Repository
public class PDCustomerBillingComment extends BillingMappedPD<CustomerBillingComment> implements IPDCustomerBillingComment {

	public PDCustomerBillingComment() {
		super(CustomerBillingComment.class);
	}

	/** The customer's billing comment valid today; null when none. */
	@Override
	public String loadInvoiceComment(long customerID) throws ServerArchipelException {
		return queryString("select max(DESCRIPTION) from CUSTOMERBILLINGCOMMENT where CUSTOMER_ID = ? and (STARTDATE is null or STARTDATE <= current_timestamp)"
				+ " and (ENDDATE is null or ENDDATE >= current_timestamp)", customerID);
	}

}
