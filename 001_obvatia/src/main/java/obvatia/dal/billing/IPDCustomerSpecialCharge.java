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
     * Removal takes two ids, indexValue and obIdValue. As the name states, connected charges go
     * with the records.
     */
    public void removeRecordsAndConnectedCharges(long indexValue, long obIdValue)
            throws ServerArchipelException;
    public CustomerSpecialCharge getCustomerSpecialCharge(long shipToCustomerIdValue, String specialCharge) throws ServerArchipelException;
    public boolean isCustomerSpecialCharge(long shipToCustomerIdValue, String specialCharge) throws ServerArchipelException;
    public void loadCustomerSpecialCharge(CustomerSpecialCharge customerSpecialCharge, boolean isOnline) throws ServerArchipelException;
    /**
     * loadAll overloads add boolean flags at the end one at a time. The widest form adds two
     * filters not available in the shorter ones.
     */
    public ArrayList loadAll(long indexColumnValue, boolean resultPerService)
            throws ServerArchipelException;
    public ArrayList loadAll(long indexColumnValue, boolean resultPerService, boolean isOnline)
            throws ServerArchipelException;
    public ArrayList loadAll(long indexColumnValue, boolean resultPerService, boolean isOnline, boolean isBulkImport)
            throws ServerArchipelException;
    public ArrayList loadAll(long indexColumnValue, boolean resultPerService, boolean isOnline, boolean isBulkImport, boolean excludeNotApplyForUnappliedFcAmount, boolean includePendingAndCancelled)
            throws ServerArchipelException;
    /**
     * Both the argument and the result are raw Lists, so element types are not checked.
     */
    public List storeCustomerSpecialCharge(long soldToId, List currentItems) throws ServerArchipelException;

    public CustomerSpecialCharge getCustomerSpecialChargeMinMaxSpecificOrDefault(long customerId, String chargeID) throws ServerArchipelException;

    public boolean hasSpecialInvoiceLineType(long customerId, long invoiceLineTypeId) throws ServerArchipelException;
    
    public void removeCustomerSpecialChargeForProcessing(long customerId, long specialProcessId) throws ServerArchipelException;

    public ArrayList getCustomerSpecialCharges(long customerId) throws ServerArchipelException;
    /**
     * Adds the lateOrNSF string filter to the one-argument lookup.
     */
    public ArrayList getCustomerSpecialCharges(long customerId, String lateOrNSF) throws ServerArchipelException;
    
    /**
     * Overloads the child remove by customer and statementTypeId.
     */
    public void remove(long customerId, long statementTypeId) throws ServerArchipelException;
    
    /**
     * Returns a DTOActiveDesc rather than a boolean, even though the name reads like a yes/no
     * check.
     */
    public DTOActiveDesc hasCustomerSpecialChargePrice(long customerId, long specialChargeId) throws ServerArchipelException;

    public List<SpecialCharge> refreshAllSpecialCharges(long customerId) throws ServerArchipelException;
    
    public boolean existsCustomerUsingSpecialCharge(long specialChargeId) throws ServerArchipelException;

    public boolean existsCustomerSpecialChargeForBM6(long customerId) throws ServerArchipelException;
}
