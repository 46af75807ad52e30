/*
 * Extends the generic CustomerGarmentDispenser delegate with per-customer queries keyed by
 * customer ID: four boolean checks, one of which also takes an interface type, and one int read of
 * the interface type.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for CustomerGarmentDispenser rows.
 */
public interface IPDCustomerGarmentDispenser extends IPersistenceDelegate<CustomerGarmentDispenser> {

	boolean existsCGDForCustomer(long customerID, int interfaceType) throws ServerArchipelException;
	int getCGDInterfaceType(long customerID) throws ServerArchipelException;
	boolean isGeneralPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException;

	boolean existsGarmentDispenserForCustomer(long customerID) throws ServerArchipelException;
	boolean isRelatedPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException;

}
