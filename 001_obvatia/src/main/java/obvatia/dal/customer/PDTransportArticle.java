package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Transport articles (carts, containers; table TRANSPORTARTICLE), one of them marked DEFAULTVALUE 'Y'
 * as the general default.
 */
@Repository
public class PDTransportArticle extends MappedPD<TransportArticle> implements IPDTransportArticle {

	public PDTransportArticle() {
		super(TransportArticle.class);
	}

	/** The general default transport article; null when none is marked. */
	@Override
	public TransportArticle getDefaultTransportArticle() throws ServerArchipelException {
		// When several articles are marked, ordering by ID puts the lowest first.
		return queryOne(getSelect() + " where DEFAULTVALUE = 'Y' order by TRANSPORTARTICLE_ID");
	}
}
