package obvatia.dal.customer;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d transport article.
 */
public interface IPDTransportArticle extends IPersistenceDelegate<TransportArticle> {

	TransportArticle getDefaultTransportArticle() throws ServerArchipelException;
}
