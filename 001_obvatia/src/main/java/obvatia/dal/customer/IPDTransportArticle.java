/*
 * Adds to the generic IPersistenceDelegate operations for TransportArticle a lookup of the default
 * transport article, which takes no parameters.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the transport article objects.
 */
public interface IPDTransportArticle extends IPersistenceDelegate<TransportArticle> {

	TransportArticle getDefaultTransportArticle() throws ServerArchipelException;
}
