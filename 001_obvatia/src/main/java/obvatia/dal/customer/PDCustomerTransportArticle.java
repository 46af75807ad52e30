package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The transport articles (carts, containers) a customer uses (table CUSTOMERTRANSPORTARTICLE: CUSTOMER_ID,
 * TRANSPORTARTICLE_ID, DEFAULTVALUE Y for the customer's own default).
 */
@Repository
public class PDCustomerTransportArticle implements IPDCustomerTransportArticle {

	/**
	 * The customer's default transport article; the general default (defaultTransportArticleID) when the customer has none of
	 * its own.
	 */
	@Override
	public TransportArticle getDefaultCustomerTransportArticle(long customerID, long defaultTransportArticleID) throws ServerArchipelException {
		// The order by makes the choice repeatable when several rows are flagged Y.
		long id = MappedPD.queryLong("select TRANSPORTARTICLE_ID from CUSTOMERTRANSPORTARTICLE where CUSTOMER_ID = ? and DEFAULTVALUE = 'Y'"
				+ " order by CUSTOMERTRANSPORTARTICLE_ID", customerID);
		// An id of 0 or less means the customer has no default of its own. The fallback id is
		// wrapped as given, unchecked.
		return new TransportArticle(id > 0 ? id : defaultTransportArticleID);
	}

	/** Whether a distribution point of the customer uses one of the transport articles. */
	@Override
	public boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException {
		// A null list gives false. Each entry must be a PersistentObject. One count query runs per
		// article, stopping at the first one in use.
		if (articles != null) {
			for (Object o : articles) {
				if (MappedPD.queryLong("select count(*) from DISTRIBUTIONPOINT where TRANSPORTARTICLE_ID = ? and DEPARTMENT_ID in"
						+ " (select DEPARTMENT_ID from DEPARTMENT where CUSTOMER_ID = ?)", ((PersistentObject) o).getID(), customerID) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** The customer's transport articles. */
	@Override
	public List loadAll(long custID) throws ServerArchipelException {
		List<TransportArticle> al = new ArrayList<>();
		// Only ids are read, so the articles are not loaded. They come in insertion order of the
		// link rows.
		for (long id : MappedPD.queryIDs("select TRANSPORTARTICLE_ID from CUSTOMERTRANSPORTARTICLE where CUSTOMER_ID = ? order by CUSTOMERTRANSPORTARTICLE_ID",
				custID)) {
			al.add(new TransportArticle(id));
		}
		return al;
	}
}
