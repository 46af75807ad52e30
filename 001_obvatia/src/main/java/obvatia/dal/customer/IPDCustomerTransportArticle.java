package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.TransportArticle;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customer transport article.
 */
public interface IPDCustomerTransportArticle {

	TransportArticle getDefaultCustomerTransportArticle(long p0, long p1) throws ServerArchipelException;

	boolean existsTransportArticleForConsumptionPoint(long p0, ArrayList p1) throws ServerArchipelException;

	List loadAll(long p0) throws ServerArchipelException;
}
