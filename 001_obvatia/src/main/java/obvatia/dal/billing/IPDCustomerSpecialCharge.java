package obvatia.dal.billing;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.SpecialCharge;
import obvatia.dal.IPDPOChild;
import obvatia.dto.DTOActiveDesc;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistence contract for CustomerSpecialCharge as a child record through IPDPOChild. All methods
 * declare ServerArchipelException.
 */
public interface IPDCustomerSpecialCharge extends IPDPOChild<CustomerSpecialCharge>
{
    /**
     * Removal takes the customer id and the special charge id. As the name states, connected
     * charges go with the records.
     */
    public void removeRecordsAndConnectedCharges(long customerID, long specialChargeID)
            throws ServerArchipelException;
    public CustomerSpecialCharge getCustomerSpecialCharge(long customerID, String code) throws ServerArchipelException;
    public boolean isCustomerSpecialCharge(long customerID, String code) throws ServerArchipelException;
    public void loadCustomerSpecialCharge(CustomerSpecialCharge customerSpecialCharge, boolean loadTaxes) throws ServerArchipelException;
    /**
     * loadAll overloads add boolean flags at the end one at a time. The widest form adds two
     * more, loading the prices and the contract, not available in the shorter ones.
     */
    public ArrayList loadAll(long parentID, boolean loadTaxes)
            throws ServerArchipelException;
    public ArrayList loadAll(long parentID, boolean loadTaxes, boolean onlyPerWeight)
            throws ServerArchipelException;
    public ArrayList loadAll(long parentID, boolean loadTaxes, boolean onlyPerWeight, boolean loadDescriptionForInvoice)
            throws ServerArchipelException;
    public ArrayList loadAll(long parentID, boolean loadTaxes, boolean onlyPerWeight, boolean loadDescriptionForInvoice, boolean loadPrices, boolean loadContract)
            throws ServerArchipelException;
    /**
     * Both the argument and the result are raw Lists, so element types are not checked.
     */
    public List storeCustomerSpecialCharge(long customerID, List specialCharges) throws ServerArchipelException;

    public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerId, String code) throws ServerArchipelException;

    public boolean hasSpecialInvoiceLineType(long customerId, long specialChargeID) throws ServerArchipelException;
    
    public void removeCustomerSpecialChargeForProcessing(long customerId, long generalPriceListID) throws ServerArchipelException;

    public ArrayList getCustomerSpecialCharges(long customerId) throws ServerArchipelException;
    /**
     * Adds a special charge code filter to the one-argument lookup.
     */
    public ArrayList getCustomerSpecialCharges(long customerId, String specialChargeCode) throws ServerArchipelException;
    
    /**
     * Overloads the child remove by customer and special charge id.
     */
    public void remove(long customerID, long specialChargeID) throws ServerArchipelException;
    
    /**
     * Returns a DTOActiveDesc rather than a boolean, even though the name reads like a yes/no
     * check.
     */
    public DTOActiveDesc hasCustomerSpecialChargePrice(long customerId, long contractID) throws ServerArchipelException;

    public List<SpecialCharge> refreshAllSpecialCharges(long customerId) throws ServerArchipelException;
    
    public boolean existsCustomerUsingSpecialCharge(long specialChargeId) throws ServerArchipelException;

    public boolean existsCustomerSpecialChargeForBM6(long customerId) throws ServerArchipelException;
}
