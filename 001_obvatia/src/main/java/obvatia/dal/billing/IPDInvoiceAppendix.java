/*
 * Adds appendix checks keyed by invoice header ID to the generic InvoiceAppendix delegate, most of
 * them returning booleans, some taking a language code.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the InvoiceAppendix records.
 */
public interface IPDInvoiceAppendix extends IPersistenceDelegate<InvoiceAppendix> {

	public boolean checkAppendixGarmentCharges(long invoiceHeaderID) throws ServerArchipelException;

	public boolean checkAppendixInvoiceAdditions(long invoiceHeaderID) throws ServerArchipelException;

	public boolean checkAppendixInvoiceAdditionsBNL(long invoiceHeaderID, String languageCode) throws ServerArchipelException;

	/**
	 * Keyed by a long customerNumber, not a customer ID, plus a language code and the header ID.
	 */
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * Overloads the one-argument check: this form adds a language code and returns a raw ArrayList
	 * instead of a boolean.
	 */
	public ArrayList checkAppendixGarmentCharges(long invoiceHeaderID, String languageCode) throws ServerArchipelException;
}
