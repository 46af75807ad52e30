package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the RouteTransactionType records.
 */
public interface IPDRouteTransactionType extends IPersistenceDelegate<RouteTransactionType> {

}
