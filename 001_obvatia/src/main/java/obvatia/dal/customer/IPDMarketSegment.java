/*
 * Adds one combo-list query to the persistence delegate for MarketSegment.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.MarketSegment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the market segment objects.
 */
public interface IPDMarketSegment extends IPersistenceDelegate<MarketSegment> {

	/**
	 * Filtering comes from a SelectionCriteria, and the result is an untyped ArrayList.
	 */
	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;
}
