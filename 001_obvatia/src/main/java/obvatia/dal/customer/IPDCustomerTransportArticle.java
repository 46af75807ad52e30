/*
 * Reads customer transport articles: a single default article, an existence check against a given
 * article list, and all of a customer's articles as an untyped list.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.TransportArticle;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer transport article objects.
 */
public interface IPDCustomerTransportArticle {

	TransportArticle getDefaultCustomerTransportArticle(long customerID, long defaultTransportArticleID) throws ServerArchipelException;

	boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException;

	List loadAll(long custID) throws ServerArchipelException;
}
