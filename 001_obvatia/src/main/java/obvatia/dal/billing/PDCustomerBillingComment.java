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

	/** The customer's latest billing comment (with its period, checked by the caller against the invoice date); null when none. */
	@Override
	public CustomerBillingComment loadInvoiceComment(long customerID) throws ServerArchipelException {
		// Comments without a start date sort after dated ones, so they are taken only when the
		// customer has no dated comment.
		return queryOne(getSelect() + " where CUSTOMER_ID = ? order by STARTDATE desc nulls last", customerID);
	}

}
