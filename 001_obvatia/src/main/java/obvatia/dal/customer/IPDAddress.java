package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.Map;

/**
 * This is the persistence delegate interface for the Address persistence object and a descendant of the IPersistenceDelegete interface.
 * It outlines the specific Address methods for some business cases and provides the methods for the persistence operations through it's superclass.
*/

public interface IPDAddress extends IPersistenceDelegate<Address>{

    /**
     * Criteria-based check, so which fields decide a match depends on what the caller puts into
     * the SelectionCriteria.
     */
    public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException;
    public String getZipCodeBasedOnBusinessUnit(long businessUnitId)throws ServerArchipelException;

    /**
     * Fills the caller's map in place and returns nothing; keys are address ids, so the caller
     * must supply the map prefilled with those ids.
     */
    public void loadDeliveryAddressesById(Map<Long, Address> addressMapById)throws ServerArchipelException;
}
