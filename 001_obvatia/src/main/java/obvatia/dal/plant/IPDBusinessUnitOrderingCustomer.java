/*
 * Persists the ordering customers of business units and builds the rows of their table from
 * selection criteria.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnitOrderingCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence contract for BusinessUnitOrderingCustomer.
 */
public interface IPDBusinessUnitOrderingCustomer extends IPersistenceDelegate<BusinessUnitOrderingCustomer>
{
	/**
	 * Returns a raw ArrayList, so the element type is not fixed by the signature.
	 */
	ArrayList getCollectionForBUOrderingCustomersTable(SelectionCriteria sc) throws ServerArchipelException;
}
