package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the persistence delegate interface for the CustomerDeliveryScheme persistence object
 * and a descendant of the IPDPOChild interface.
 * It outlines the specific CustomerDeliveryScheme methods for some business cases.
 * 
 */

public interface IPDCustomerDeliveryScheme extends IPDPOChild<CustomerDeliveryScheme> {
  /**
   * Removal is keyed by customer, scheme and day id together.
   */
  public void removeCustomerDeliveryScheme(long customerId, long deliverySchemeId, long dayId) throws ServerArchipelException;
  /**
   * Takes a raw ArrayList of schemes; the end date and default flag apply to all of them, and the
   * boolean reports the outcome.
   */
  public boolean storeCustomerDeliverySchemes(long customerId, long routeId, java.util.ArrayList deliverySchemes, boolean isDefault, java.sql.Date endDate) throws ServerArchipelException;
  public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerDeliverySchemePerWeekId, long customerId)throws ServerArchipelException;
  public void deleteCustomerDeliverySchemes(long customerId, long routeId)throws ServerArchipelException;
  public void deleteCustomerDeliverySchemesForOneCustomer(long customerId)throws ServerArchipelException;
  public void deleteCustomerDeliveryDays(long customerDeliverySchemePerWeekId, long customerId)throws ServerArchipelException;
  public void deleteRouteStops(long customerDeliverySchemePerWeekId, long customerId)throws ServerArchipelException;
  public void deleteRouteStops(long customerDeliverySchemePerWeekId, long customerId,long plcId)throws ServerArchipelException;
  public void cleanCustomerAndDepartmentDeliveryDays(long customerId)throws ServerArchipelException;
  /**
   * Here day is an int, while other methods take a long dayId; the two are not interchangeable.
   */
  public java.util.ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int day, boolean singleDay) throws ServerArchipelException;
  /**
   * Same lookup as the overload above, restricted to one plc.
   */
  public java.util.ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int day, boolean singleDay, long plcID) throws ServerArchipelException;
  public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerId, int day) throws ServerArchipelException;
  /**
   * daysVector is a raw ArrayList, so its element type is unchecked.
   */
  public void storeDeliveryDays(long customerId, long deliverySchemeId, int deliveryDay, java.util.ArrayList daysVector) throws ServerArchipelException;
  public ArrayList loadAllInfo(long customerId) throws ServerArchipelException;
  /**
   * The historic date lets the load read a state other than the current one.
   */
  public ArrayList loadAllInfo(long customerId, boolean isInternal, java.sql.Date historicDate) throws ServerArchipelException;
  public ArrayList<Day> loadAllDeliveryDays(long customerId, long dsId) throws ServerArchipelException;
  public boolean existsOtherSchemeWithDelivery(long customerId, long deliverySchemeId, int deliveryDay) throws ServerArchipelException;
  
  public List<Long> getDeliverySchemes(long customerId, long plcId, int day)throws ServerArchipelException;
  
  public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerId, long plcId, String customerDS) throws ServerArchipelException;
  
  public ArrayList loadAll(long customerId, boolean isInternal)throws ServerArchipelException;
  public ArrayList loadAll(long customerId, boolean isInternal,int day)throws ServerArchipelException;

    
  /**
   * Overloaded below with a plc id; both return the day as an int.
   */
  public int getNextDeliveryDay(long customerId, long deliverySchemeId, int dayOfWeek, int currentDay) throws ServerArchipelException;
  
  public boolean isCustomerDeliveredOnDay(long customerId, long deliverySchemeId, int dayOfWeek, int day) throws ServerArchipelException;
    
  public boolean isCustomerDeliverySchemeDefined(long customerId, long deliverySchemeId) throws ServerArchipelException;

  public ArrayList getAllDistinctCustomerDeliverySchemes(long customerId) throws ServerArchipelException;

  public String getDeliverySchemeCodeWithHighFreq(long customerId) throws ServerArchipelException;

  /**
   * Argument order differs from the two-argument overload above, where the scheme-per-week id
   * comes first.
   */
  public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerId, long customerDeliverySchemePerWeekId, boolean internal) throws ServerArchipelException;


  public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(long customerDeliverySchemeId, boolean isInternal) throws ServerArchipelException;

  public void deleteCustomerDeliveryDay(long customerId, long dayId) throws ServerArchipelException;

  public void deleteDeliveryDayAndProductDeliveryDay(long customerDeliverySchemePerWeekId, long customerId) throws ServerArchipelException;

  public boolean existsDeliveryDay(long customerId, long deliveryDayId) throws ServerArchipelException;

  /**
   * Overload that adds the internal flag to the check above.
   */
  public boolean existsDeliveryDay(long customerId, long deliveryDayId, boolean isInternal) throws ServerArchipelException;

  /**
   * Parameter order is deliveryDayId then customerId, the reverse of existsDeliveryDay.
   */
  public boolean existsOtherBillingDay(long deliveryDayId, long customerId) throws ServerArchipelException;

  public void updateCustomerDeliverySchemsForProcessInactivateCustDS(long customerId, long customerDeliverySchemePerWeekId, long deliverySchemeId) throws ServerArchipelException;

  public int getNextDeliveryDay(long customerId, long deliverySchemeId, int dayOfWeek, int currentDay, long plcId) throws ServerArchipelException;

  public ArrayList loadAllInfo(long customerId, boolean isInternal) throws ServerArchipelException;

  public ArrayList loadRoutes(long customerId, long dayId, long deliverySchemeId, int frequency, boolean isInternal) throws ServerArchipelException;

  public ArrayList getRouteStopsForDeliverySchemeAndDay(long customerId, long dayid, long rsdid) throws ServerArchipelException;

  public boolean existsDeliveryDayForMovedInRoute(long customerId, Date date, boolean isInternal) throws ServerArchipelException;

  public ArrayList getDeliverySchemeForCustomerAndRoute(long customerId, long routeId) throws ServerArchipelException;

  public boolean existsDeliveryDayOfTypeOfMerchandise(long customerId, int merchandiseType) throws ServerArchipelException;

  public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerId, long dayId, long dsId) throws ServerArchipelException;

  /**
   * Overload without customerId; it loads days for the scheme alone.
   */
  public ArrayList<Day> loadAllDeliveryDays(long dsId) throws ServerArchipelException;
  
  public boolean isBillingDayForCustomer(long customerId, int day) throws ServerArchipelException;

  public List<Integer> getAllBillingDaysForCustomer(long customerId)throws ServerArchipelException;
  
  public long getCustomerDeliverySchemeIDForFrequency(long customerId, long frecuencyId) throws ServerArchipelException;

  public ArrayList<DeliveryScheme> getAllowedCustomerDeliverySchemes(long customerId, boolean isInternal, Date currentDate, long customerActivityId, boolean activityIsInbound) throws ServerArchipelException;

  public List<Day> getCustomerGarmentDeliveryDaysForSimulateInscan(long customerId)throws ServerArchipelException;

  /**
   * Returns at most the two scheme ids the name describes, as a List of Long.
   */
  public List<Long> findFirstTwoMostFrequentCustomerDeliverySchemesIDs(long customerId)throws ServerArchipelException;

  /**
   * Overloaded below without dayType.
   */
  public int getNumberOfDeliveryDaysOfType(long customerId, int dayOfWeek, String dayType)throws ServerArchipelException;

  public int getNumberOfDeliveryDaysOfType(long customerId, int dayOfWeek)throws ServerArchipelException;

	public List<Integer> getCustomerBillingDaysExceptDay(long customerId, int day)throws ServerArchipelException;

}
