package obvatia.dal.billing;

import java.util.HashMap;

import obvatia.exceptions.ServerArchipelException;

/**
 * Invoice correction types (INVOICECORRECTIONTYPE): the kinds of correction lines on invoices.
 */
public interface IPDInvoiceCorrectionType {

	/** The code of every correction type, by its id. */
	HashMap<Long, String> allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException;
}
