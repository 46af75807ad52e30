/*
 * Declares the client invoice category persistence delegate, which adds a load of one category's
 * info to the inherited operations.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of client invoice categories.
 */
public interface IPDClientInvoiceCategory extends IPersistenceDelegate<ClientInvoiceCategory> {

	void loadInfo(ClientInvoiceCategory clientInvoiceCategory) throws ServerArchipelException;

}
