/*
 * Extends the customer billing info persistence delegate with several operations. Pay-by customer
 * lookups and types, existence checks by customer and by statement layout, a minimal load into a
 * given object, and a payment terms update for customers paid by one customer.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer billing info objects.
 */
public interface IPDCustomerBillingInfo extends IPersistenceDelegate<CustomerBillingInfo> {

	/**
	 * The business unit range is passed as two code Strings, a minimum and a maximum, rather than
	 * as ids.
	 */
	ArrayList getAllPayByCustomersForComboPerBU(long customerID, boolean sendPayByList, String minBUCode, String maxBUCode) throws ServerArchipelException;

	int getSendInvoiceByFromCustomerID(long custID) throws ServerArchipelException;

	boolean existsCBIForCustomer(long customerID) throws ServerArchipelException;

	boolean existsCustomerWithStatementLayout(long fromLayoutID) throws ServerArchipelException;

	/**
	 * Fills the object that is passed in instead of returning a new one, so the caller must supply
	 * an instance.
	 */
	void loadMinimalInfo(CustomerBillingInfo cbi) throws ServerArchipelException;

	int retrievePayByCustomerType(long debtorID) throws ServerArchipelException;

	Object updatePaymentTermForTheCustomerPaidBy(long payByCustomerID, long paymentTermsID) throws ServerArchipelException;
}
