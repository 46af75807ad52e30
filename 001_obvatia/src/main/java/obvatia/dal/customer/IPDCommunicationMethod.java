package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d communication method.
 */
public interface IPDCommunicationMethod {

	Object getCollection(SelectionCriteria p0) throws ServerArchipelException;

	String getCommunicationMethodCodeForPrintingOrderForms(long p0) throws ServerArchipelException;
}
