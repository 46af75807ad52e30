package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.IPersistenceDelegate;
import obvatia.util.SelectionCriteria;

/**
 * I p d payment terms.
 */
public interface IPDPaymentTerms extends IPersistenceDelegate<PaymentTerms> {

	int getPaymentTermsTypeFromCustomerBillinInfo(long customerID);
}
