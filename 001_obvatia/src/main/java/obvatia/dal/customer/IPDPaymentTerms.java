package obvatia.dal.customer;

import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.IPersistenceDelegate;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the payment terms objects.
 */
public interface IPDPaymentTerms extends IPersistenceDelegate<PaymentTerms> {

	/**
	 * Unlike the other delegates here, it declares no ServerArchipelException. Any failure can
	 * reach the caller only as an unchecked exception.
	 */
	int getPaymentTermsTypeFromCustomerBillinInfo(long customerID);
}
