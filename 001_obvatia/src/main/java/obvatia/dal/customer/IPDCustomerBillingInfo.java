package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer billing info.
 */
public interface IPDCustomerBillingInfo extends IPersistenceDelegate<CustomerBillingInfo> {

	ArrayList getAllPayByCustomersForComboPerBU(long p0, boolean p1, String p2, String p3) throws ServerArchipelException;

	int getSendInvoiceByFromCustomerID(long p0) throws ServerArchipelException;

	boolean existsCBIForCustomer(long p0) throws ServerArchipelException;

	boolean existsCustomerWithStatementLayout(long p0) throws ServerArchipelException;

	void loadMinimalInfo(CustomerBillingInfo p0) throws ServerArchipelException;

	int retrievePayByCustomerType(long p0) throws ServerArchipelException;

	Object updatePaymentTermForTheCustomerPaidBy(long p0, long p1) throws ServerArchipelException;
}
