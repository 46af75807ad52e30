package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.MarketSegment;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Market segments of customers (table MARKETSEGMENT); DEFAULTFORINTPO 'Y' marks the one internal
 * purchase orders get.
 */
@Repository
public class PDMarketSegment extends MappedPD<MarketSegment> implements IPDMarketSegment {

	public PDMarketSegment() {
		super(MarketSegment.class);
	}

	/** All market segments, or with the condition DEFAULTFORINTPO the default one; other (loading) options are left aside. */
	@Override
	public ArrayList<MarketSegment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Only the presence of a DEFAULTFORINTPO condition counts, not its value. Any other
		// criterion is ignored.
		boolean defaultOnly = sc != null && sc.getConditionForField("DEFAULTFORINTPO") != null;
		return query(getSelect() + (defaultOnly ? " where DEFAULTFORINTPO = 'Y'" : "") + " order by MARKETSEGMENT_ID");
	}

	@Override
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}
}
