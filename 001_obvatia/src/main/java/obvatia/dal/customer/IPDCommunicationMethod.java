/*
 * Declares a criteria-driven collection read, returned as Object so callers must cast it, and a
 * per-customer lookup that returns a code as a String.
 */
package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the communication method objects.
 */
public interface IPDCommunicationMethod {

	Object getCollection(SelectionCriteria sc) throws ServerArchipelException;

	String getCommunicationMethodCodeForPrintingOrderForms(long customerID) throws ServerArchipelException;
}
