package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the persistence delegate interface for the weighing category copy process from one customer to another.
 * It provides the methods for handling child CustomerSpecificPrices and CustomerSpecificDiscounts defined for weighing categories
 * of the source customer and creates the same entry for the destination customer
 * 
 * 
 */
public interface IPDProductListPerCustomerAdditional {
    
    /**
     * requiredActivities is a raw ArrayList; fromItem and toItem are Strings bounding the
     * selection.
     */
    public ArrayList getAllActivePLPCforCopy(long customerId, long buId, boolean excludeAllActiveErrand, boolean plpcItemSelected, String fromItem, String toItem, ArrayList requiredActivities) throws ServerArchipelException;

    public ArrayList getAllCustomersForCopyPLPC(long source, long productId, long plcId, boolean activity, long activityId, boolean excludeAllActiveErrand, long businessUnitId, boolean excludeCutOfDate, long salesAgentId) throws ServerArchipelException;

    public boolean existsCustomerDeliveryScheme(long customerId, long plcId) throws ServerArchipelException;

    public void createProductDeliveryDay(long weighingCategoryId, long bugfId, long plcId, int scheme) throws ServerArchipelException;

    /**
     * Declared as a separate step from createCustomerSpecificPriceAndDiscount, with
     * closeStatementCustomerSpecificPriceAndDiscount as its counterpart, so callers must pair the
     * two around the create calls.
     */
    public void prepareStatementCustomerSpecificPriceAndDiscount() throws ServerArchipelException;
    
    public void closeStatementCustomerSpecificPriceAndDiscount() throws ServerArchipelException;

    /**
     * Copies price and discount entries from the source plc to destinationPlcId for the given
     * date.
     */
    public void createCustomerSpecificPriceAndDiscount(long customerId, long activityId, long plcId, long customerIndex, long businessUnitId, long destinationPlcId, java.sql.Date currentDate) throws ServerArchipelException;

    public long getDEEDeliverySchemeID(long customerId, int day) throws ServerArchipelException;

    public List<Integer> getPLPCBillingDaysExceptDay(long customerId, int day)throws ServerArchipelException;
    
}
