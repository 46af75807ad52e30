/*
 * Declares the CustomerActivities persistence contract. It adds to the generic operations
 * inherited from IPersistenceDelegate<CustomerActivities> lookups keyed mainly by customer,
 * product or plcId and activity. They return which business unit processes, invoices or internally
 * handles a combination, cut-off dates, and lists of activities, and further methods update those
 * assignments. The interface holds no state and declares no call order. Every method reports
 * failure through ServerArchipelException except createCustomerActivitiesForDestinationPLPC, which
 * throws SQLException. Many results are raw ArrayList or List, so callers cast the elements
 * themselves.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This is the persistence delegate interface for the CustomerActivities persistence object
 * and a descendant of the IPersistenceDelegate interface.
 * It outlines the specific CustomerActivities methods for some business cases.
 * 
 */

public interface IPDCustomerActivities extends IPersistenceDelegate<CustomerActivities> {

  /**
   * Removes by customer, activity and processing business unit together, so one call only affects
   * that single combination.
   */
  public void removeCustomerActivities(long customerId, long activityId, long processBuId) throws ServerArchipelException;

  /**
   * Returns a raw ArrayList, so the element type is fixed only by the implementation and callers
   * cast each element; the overload below adds a plcId argument.
   */
  public ArrayList getAllCustomerActivities(long customerId) throws ServerArchipelException;

  public ArrayList getAllCustomerActivities(long customerId, long plcId) throws ServerArchipelException;

  /**
   * Takes a list of plcIds instead of a customer id, together with one weighing category id, and
   * returns a typed ArrayList<Activity>.
   */
  public java.util.ArrayList<Activity> getAllCustomerActivitiesForWeb(ArrayList<Long> plcIds, long weighingCategoryId) throws ServerArchipelException;

  public long getProcessBUForProduct(long customerId, long productId) throws ServerArchipelException;

  /**
   * Like getProcessBUForPLPC further down, this takes only a plcId and returns a long business
   * unit id; the two have identical signatures apart from the name, so only the name chosen
   * decides which lookup runs.
   */
  public long getProcessBUForPWBProduct(long plcId) throws ServerArchipelException;

  /**
   * First of five overloads; each following one appends one parameter in turn (includeInternalBU,
   * plcId, bunitId, includeInactivateActivities), and all five return a raw ArrayList.
   */
  public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId) throws ServerArchipelException;

  /**
   * includeInternalBU is the boxed Boolean, so a null argument compiles and is handed to the
   * implementation as is, unlike the primitive boolean added by the last overload.
   */
  public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU) throws ServerArchipelException;

  public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU, long plcId) throws ServerArchipelException;

  /**
   * buId and bunitId are separate long parameters, so a call with the two swapped still compiles.
   */
  public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU, long plcId, long bunitId) throws ServerArchipelException;

  public ArrayList getAllActivitiesInvoicedByBU(long customerId, long buId, Boolean includeInternalBU, long plcId, long bunitId, boolean includeInactivateActivities) throws ServerArchipelException;

  public CustomerActivities getFirstCustomerActivities(long customerId) throws ServerArchipelException;

  /**
   * Differs from getAllActiveActivitiesPerCustomers further down only by the final s; this one
   * takes a customer and a language id.
   */
  public ArrayList<Activity> getAllActiveActivitiesPerCustomer(long customerId, long languageId) throws ServerArchipelException;

  public ArrayList getActivitiesNotProcessedByNewBU(long customerId, long productId, long buId) throws ServerArchipelException;

  public ArrayList getActivitiesNotInvoicedYet(long customerId, long productId) throws ServerArchipelException;

  public void updateInvoiceBU(long customerId, long productId, long buId) throws ServerArchipelException;

  /**
   * Unlike updateInvoiceBU above, which returns nothing, this update returns a raw ArrayList, and
   * updateInternalProcessBU below returns a boolean; callers that need the outcome must read these
   * results.
   */
  public ArrayList updateProcessBU(long customerId, long productId, long buId) throws ServerArchipelException;

  public boolean updateInternalProcessBU(long customerId, long productId, boolean internalProcessBU) throws ServerArchipelException;

  public long getInvoiceBUForProduct(long customerId, long productId) throws ServerArchipelException;

  public ArrayList getAllInvoiceBUForCustomer(long customerId) throws ServerArchipelException;

  public long getInvoiceBUForWeighingCategory(long customerId, long weighingCategoryId) throws ServerArchipelException;

  /**
   * Parameter order is processBuId, customerId, weighingCategoryId, unlike the neighbouring
   * getters that start with customerId; all three are long, so a swapped call still compiles.
   */
  public long getInternalBUForWeighingCategory(long processBuId, long customerId, long weighingCategoryId) throws ServerArchipelException;

  public long getInvoiceBUForActivity(long customerId, long activityId) throws ServerArchipelException;

  public long getInvoiceBUForCustomer(long customerId) throws ServerArchipelException;

  public long getProcessBUForPLPC(long plcId) throws ServerArchipelException;

  /**
   * The isInternal flag is the only argument that getMaxCutOffDate below lacks; both return
   * java.sql.Date.
   */
  public java.sql.Date getLastCutOffDate(long customerId, boolean isInternal) throws ServerArchipelException;

  public java.sql.Date getMaxCutOffDate(long customerId) throws ServerArchipelException;

  public long getInvoiceBUForCustProduct(long customerId, long productId, long activityId) throws ServerArchipelException;

  public void updateInvoiceFrequencyForCustomer(long customerId, long invoiceFrequencyId) throws ServerArchipelException;

  /**
   * Date here is java.sql.Date from the imports, as in getMinCutOffDateForPackingNote and the
   * cut-off date methods further down.
   */
  public boolean isActivitiyPerCustomerCombinable(long customerId, long activityId, long serviceId, long plantId, long plantDepartmentId, Date cutOffDate) throws ServerArchipelException;

  /**
   * The only method in this interface that takes a java.sql.Connection; the caller supplies it, so
   * the read runs on the caller's connection.
   */
  public InvoiceFrequency getDefaultInvoiceFrequency(java.sql.Connection conn, long customerId) throws ServerArchipelException;

  public boolean addNotDefinedCustActiv(long customerId, long plcId, long defaultActivityId) throws ServerArchipelException;

  /**
   * This overload and the next both take five arguments starting with customerId and productId.
   * They differ in the third (activityId here, buId there) and in the type of the fifth, so a
   * boolean last argument selects this one and a long selects the next.
   */
  public boolean isDefinedCustomerActivity(long customerId, long productId, long activityId, long internalBuId, boolean globalDefaultInternalBU) throws ServerArchipelException;

  public boolean isDefinedCustomerActivity(long customerId, long productId, long buId, long plantId, long plantDepartmentId) throws ServerArchipelException;

  public boolean isDefinedCustomerActivityPerPlant(long customerId, long productId, long buId, long plantId) throws ServerArchipelException;

  public boolean isInvoicedIntoOneInvBU(long customerId, long productId, long activityId, long invoiceBu) throws ServerArchipelException;

  /**
   * customerActivities is a raw ArrayList, so the element type is not checked at compile time.
   */
  public void updateCustomerActivities(java.util.ArrayList customerActivities, java.sql.Date changeDate, long customerId) throws ServerArchipelException;

  public long getInvoicedBUForPrintQueueResidentialLabels(long customerId, long plcId) throws ServerArchipelException;

  public ArrayList getProcessBUCodeForProduct(long customerId, long plcId) throws ServerArchipelException;

  public long getProcessBUForWeighingCategory(long customerId, long weighingCategoryId) throws ServerArchipelException;

  public boolean isInvoicedByDifferentBU(long customerId, long invoiceBuId) throws ServerArchipelException;

  public CustomerActivities getCustomerActivityIncludeNotRelated(long customerId) throws ServerArchipelException;

  public java.util.ArrayList getAllCustomerActivitiesExtraInfo(long customerId) throws ServerArchipelException;

  /**
   * Adds plcId and a sortByProduct flag to the single-argument overload above.
   */
  public java.util.ArrayList getAllCustomerActivitiesExtraInfo(long customerId, long plcId, boolean sortByProduct) throws ServerArchipelException;

  public boolean sameCutOffDate(long customerId) throws ServerArchipelException;

  public BusinessUnit getInternalBUForProduct(long customerId, long plcId, long activityId) throws ServerArchipelException;

  public ArrayList<BusinessUnit> getInternalAndInvBUForProduct(long customerId, long productId, long processBuId) throws ServerArchipelException;

  public ArrayList getCutOffDateAndInvoicingBU(long customerId) throws ServerArchipelException;

  public List<BusinessUnit> getAllBUForGeneralPoolItem(long customerId, long plantId, long generalpoolitemId) throws ServerArchipelException;

  /**
   * poList is a raw List, so any element type compiles.
   */
  public Date getMinCutOffDateForPackingNote(List poList, long customerId) throws ServerArchipelException;

  public ArrayList getAllInternalRelatedBU(long customerId, long plcId) throws ServerArchipelException;
  
  /**
   * Overload of getInternalBUForProduct without activityId; both return a single BusinessUnit.
   */
  public BusinessUnit getInternalBUForProduct(long customerId,long plcId)throws ServerArchipelException;

  public ArrayList getAllProcessingBUForCustomerSoiledPLPC(java.sql.Date beginCutoffDate, long customerId) throws ServerArchipelException;
  
  public BusinessUnit getProcessingBUFOrWebLabelPrinter (long customerID,long plcId) throws ServerArchipelException;
  
  /**
   * productId comes before customerId here, the reverse of most methods in this interface; both
   * are long, so swapped arguments compile.
   */
  public PlantDepartment getCustProductPlantDepartForInternal (long productId,long customerId)throws ServerArchipelException;

  public boolean hasCustomerActivitiesProcessedAndInternal(long customerId, long processBuId, long internalBuId) throws ServerArchipelException;

  public long getPlantIDForProcessingBUForPLPC(long plcId) throws ServerArchipelException;                    


  public long getPlantIDForProcessingBUForCustomer(long customerId) throws ServerArchipelException;
  
  /**
   * customerID comes last here, after plcId and newPLCID; all three are long.
   */
  public boolean doesAllBUinUsedHaveNewActivity(long plcId, long newPLCID, long customerID) throws ServerArchipelException;
  
  /**
   * newProcessBu comes first and oldProcessBu last, with customerId and activityId in between; all
   * four are long, so the compiler cannot catch old and new being mixed up.
   */
  public void updateRentBusinessUnit(long newProcessBu, long customerId, long activityId, long oldProcessBu) throws ServerArchipelException;
  
  public long getCustActivityBURentForCustomerAndProduct(long customerId, long productId) throws ServerArchipelException;

  public BusinessUnit getInternalProcessBUForPWBProduct(long productId) throws ServerArchipelException;
  
  public java.sql.Date getCutOffDateForProduct(long customerId, long productId) throws ServerArchipelException;

  /**
   * Takes weighing category ids, a plant and a business unit instead of a customer and a language,
   * although its name differs from getAllActiveActivitiesPerCustomer only by the final s.
   */
  public java.util.ArrayList<Activity> getAllActiveActivitiesPerCustomers(java.util.ArrayList<Long> weighingCategoryIdsAL, long plantId, long buId) throws ServerArchipelException;

  public java.util.ArrayList<BusinessUnit> getCustomerActivitiesBUsForResidential(long customerId) throws ServerArchipelException;

  /**
   * The only method here declared to throw SQLException rather than ServerArchipelException, so
   * callers must handle that checked exception; destPLC is the destination and plcId the other
   * product list id.
   */
  public void createCustomerActivitiesForDestinationPLPC(ProductListPerCustomer destPLC, long plcId) throws SQLException;
  
  public boolean areThereCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException;

  /**
   * Takes the same customerId and cutOffDate as the boolean check above and returns the matching
   * CustomerActivities as a typed list.
   */
  public ArrayList<CustomerActivities> getCustomerActivitiesNotInvoced(long customerId, Date cutOffDate) throws ServerArchipelException;

  public void updateCutOffDateForCustomerActivities(Date endCutOffDate, long customerId) throws ServerArchipelException;

  /**
   * Takes no arguments and returns a long, whereas the other cut-off date getters return
   * java.sql.Date; the caller does not pass in the business unit it reads.
   */
  public long getMinimumCutOffDateForCurrentBusinessUnit() throws ServerArchipelException;

  public CustomerActivities getCustomerActivityForWeighingCategory(long customerId, long weighingCategoryId) throws ServerArchipelException;

  /**
   * The check takes only customerId, while the setter below also needs an activityId.
   */
  public boolean existsCAIncludeNotActivityRelCharges(long customerId)throws ServerArchipelException;
  public void setIncludeNotActivityRelCharges(long customerId, long activityId)throws ServerArchipelException;


  public boolean existsInvalidActivityForTransfer(long customerId, long productId) throws ServerArchipelException;
  
  public List<BusinessUnit> getAllProcessingBUForCustomer(long customerId) throws ServerArchipelException;;

  public List<CustomerActivities> getCustomerActivitiesForUniqueCurtain(String weighingCategoryCode) throws ServerArchipelException;

	public List<BusinessUnit> getProcessingBUForInternalCalcAndPlant(long internalBuId, long plantId)throws
 ServerArchipelException;

	/**
	 * Six long parameters in a row, so argument order is checked only by position.
	 */
	public boolean isCombinationAllowedForSameActivity(long customerId, long buId, long activityId, long plcId,
			long plantId, long activityRecyclingId) throws ServerArchipelException;
	public boolean isMultipleInternalBUAllowed(long customerId, long plcId, long plantId) throws ServerArchipelException;

	public List<CustomerActivities> getAllCustomerActivitiesProcessedByPlantId(long customerId, long plcId) throws ServerArchipelException;

  /**
   * Takes the same customer-and-isInternal pair as getLastCutOffDate and returns a single
   * BusinessUnit.
   */
  public BusinessUnit getProcessingBUForCustomer(long customerId, boolean isInternal) throws ServerArchipelException;

	/**
	 * Returns the processing business unit ids as a List<Long>, whereas getProcessBUForProduct
	 * returns a single long.
	 */
	public List<Long> getProcessBUForCustomerAndProduct(long customerId, long plcId) throws ServerArchipelException;

}
