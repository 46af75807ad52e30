/*
 * Adds one query to the generic InvoiceFrequency delegate: an int for a customer and product pair,
 * qualified by an isPLPC flag.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the InvoiceFrequency records.
 */
public interface IPDInvoiceFrequency extends IPersistenceDelegate<InvoiceFrequency> {

	public int getInvoiceFrequencyForProduct(long customerID, long productID, boolean isPLPC) throws ServerArchipelException;

}
