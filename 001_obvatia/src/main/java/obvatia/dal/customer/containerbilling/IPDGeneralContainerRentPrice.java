/*
 * Declares the persistence operations for general container rent prices: finding the price active
 * for a customer and container type from a start date, listing a customer's prices with an
 * optional active-only filter, and loading all prices of a parent, optionally narrowed by
 * selection criteria.
 */
package obvatia.dal.customer.containerbilling;

import java.sql.Date;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.containerbilling.GeneralContainerRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the general container rent price objects.
 */
public interface IPDGeneralContainerRentPrice extends IPersistenceDelegate<GeneralContainerRentPrice> {

	GeneralContainerRentPrice getActivePriceFromGeneralPriceList(long customerID, long containerTypeID, Date startDate) throws ServerArchipelException;

	String getErrorMessage(PersistentObject po);

	List<GeneralContainerRentPrice> getGeneralContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException;

	long getParentID(PersistentObject po);

	List<GeneralContainerRentPrice> loadAll(long parentID) throws ServerArchipelException;

	List<GeneralContainerRentPrice> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException;
}
