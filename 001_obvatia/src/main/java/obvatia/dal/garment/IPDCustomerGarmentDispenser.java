package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for CustomerGarmentDispenser rows.
 */
public interface IPDCustomerGarmentDispenser extends IPersistenceDelegate<CustomerGarmentDispenser> {

	boolean existsCGDForCustomer(long iD, int value) throws ServerArchipelException;
	int getCGDInterfaceType(long iD) throws ServerArchipelException;
	boolean isGeneralPoolCustomerGarmentDispenser(long iD) throws ServerArchipelException;

	boolean existsGarmentDispenserForCustomer(long id) throws ServerArchipelException;
	boolean isRelatedPoolCustomerGarmentDispenser(long id) throws ServerArchipelException;

}
