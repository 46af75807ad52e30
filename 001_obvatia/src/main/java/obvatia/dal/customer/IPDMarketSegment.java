package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.MarketSegment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * I p d market segment.
 */
public interface IPDMarketSegment extends IPersistenceDelegate<MarketSegment> {

	ArrayList getCollectionForCombo(SelectionCriteria p0) throws ServerArchipelException;
}
