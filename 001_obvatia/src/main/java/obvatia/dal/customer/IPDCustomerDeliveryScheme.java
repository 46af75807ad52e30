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
   * Removal is keyed by customer, day and scheme id together.
   */
  public void removeCustomerDeliveryScheme(long customerId, long dayId, long deliverySchemeId) throws ServerArchipelException;
  /**
   * Takes a raw ArrayList of schemes; the customer's active date applies to the route stops of all
   * of them, create tells a new customer's schemes from edited ones, and the boolean reports the
   * outcome.
   */
  public boolean storeCustomerDeliverySchemes(long customerId, long deliverySchemeId, java.util.ArrayList deliverySchemes, boolean create, java.sql.Date customerDateActive) throws ServerArchipelException;
  public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerId, long deliverySchemeId)throws ServerArchipelException;
  public void deleteCustomerDeliverySchemes(long customerId, long deliverySchemeId)throws ServerArchipelException;
  public void deleteCustomerDeliverySchemesForOneCustomer(long customerId)throws ServerArchipelException;
  public void deleteCustomerDeliveryDays(long customerId, long deliverySchemeId)throws ServerArchipelException;
  public void deleteRouteStops(long customerId, long deliverySchemeId)throws ServerArchipelException;
  public void deleteRouteStops(long customerId, long dayId,long deliverySchemeId)throws ServerArchipelException;
  public void cleanCustomerAndDepartmentDeliveryDays(long customerId)throws ServerArchipelException;
  /**
   * Here day is an int, while other methods take a long dayId; the two are not interchangeable.
   */
  public java.util.ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int day, boolean activeOnly) throws ServerArchipelException;
  /**
   * Same lookup as the overload above, restricted to one delivery scheme when its id is positive.
   */
  public java.util.ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerId, int day, boolean activeOnly, long onlyDeliverySchemeId) throws ServerArchipelException;
  public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerId, int day) throws ServerArchipelException;
  /**
   * daysVector is a raw ArrayList, so its element type is unchecked.
   */
  public void storeDeliveryDays(long customerId, long deliverySchemeId, int typeOfMerchandise, java.util.ArrayList daysVector) throws ServerArchipelException;
  public ArrayList loadAllInfo(long customerId) throws ServerArchipelException;
  /**
   * The delivery date picks the route stops loaded for each day; with a date, inactive schemes are
   * read as well.
   */
  public ArrayList loadAllInfo(long customerId, boolean loadRouteStops, java.sql.Date deliveryDate) throws ServerArchipelException;
  public ArrayList<Day> loadAllDeliveryDays(long customerId, long dsId) throws ServerArchipelException;
  public boolean existsOtherSchemeWithDelivery(long customerId, long deliverySchemeId, int deliveryType) throws ServerArchipelException;
  
  public List<Long> getDeliverySchemes(long customerId, long dayId, int deliveryType)throws ServerArchipelException;
  
  public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerId, long dayId, String customerDS) throws ServerArchipelException;
  
  public ArrayList loadAll(long customerId, boolean loadRoutes)throws ServerArchipelException;
  public ArrayList loadAll(long customerId, boolean loadRoutes,int stopType)throws ServerArchipelException;

    
  /**
   * Overloaded below with a department id; both return the day as an int.
   */
  public int getNextDeliveryDay(long customerId, long deliverySchemeId, int typeOfMerchandise, int currentDay) throws ServerArchipelException;
  
  public boolean isCustomerDeliveredOnDay(long customerId, long deliverySchemeId, int typeOfMerchandise, int day) throws ServerArchipelException;
    
  public boolean isCustomerDeliverySchemeDefined(long customerId, long deliverySchemeId) throws ServerArchipelException;

  public ArrayList getAllDistinctCustomerDeliverySchemes(long customerId) throws ServerArchipelException;

  public String getDeliverySchemeCodeWithHighFreq(long customerId) throws ServerArchipelException;

  public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerId, long deliverySchemeId, boolean minimalInfo) throws ServerArchipelException;


  public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(long plantId, boolean deliveryDayUS) throws ServerArchipelException;

  public void deleteCustomerDeliveryDay(long customerId, long dayId) throws ServerArchipelException;

  public void deleteDeliveryDayAndProductDeliveryDay(long customerId, long dayId) throws ServerArchipelException;

  public boolean existsDeliveryDay(long customerId, long deliveryDayId) throws ServerArchipelException;

  /**
   * Overload of the check above that says whether to look on another day than deliveryDayId (true,
   * as the check above does) or on that day itself (false).
   */
  public boolean existsDeliveryDay(long customerId, long deliveryDayId, boolean other) throws ServerArchipelException;

  public boolean existsOtherBillingDay(long customerId, long deliveryDayId) throws ServerArchipelException;

  public void updateCustomerDeliverySchemsForProcessInactivateCustDS(long customerId, long deliverySchemeId, long dayId) throws ServerArchipelException;

  public int getNextDeliveryDay(long customerId, long deliverySchemeId, int typeOfMerchandise, int currentDay, long departmentId) throws ServerArchipelException;

  public ArrayList loadAllInfo(long customerId, boolean loadRouteStops) throws ServerArchipelException;

  public ArrayList loadRoutes(long customerId, long deliverySchemeId, long dayId, int stopType, boolean loadAllDetails) throws ServerArchipelException;

  public ArrayList getRouteStopsForDeliverySchemeAndDay(long customerId, long deliverySchemeId, long dayId) throws ServerArchipelException;

  public boolean existsDeliveryDayForMovedInRoute(long customerId, Date date, boolean otherDeliveryDays) throws ServerArchipelException;

  public ArrayList getDeliverySchemeForCustomerAndRoute(long customerId, long routeStopId) throws ServerArchipelException;

  public boolean existsDeliveryDayOfTypeOfMerchandise(long customerId, int merchandiseType) throws ServerArchipelException;

  public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerId, long deliverySchemeId, long dayId) throws ServerArchipelException;

  /**
   * Overload without the scheme; it loads the customer's active delivery days of all schemes.
   */
  public ArrayList<Day> loadAllDeliveryDays(long customerId) throws ServerArchipelException;
  
  public boolean isBillingDayForCustomer(long customerId, int day) throws ServerArchipelException;

  public List<Integer> getAllBillingDaysForCustomer(long customerId)throws ServerArchipelException;
  
  public long getCustomerDeliverySchemeIDForFrequency(long frequency, long customerId) throws ServerArchipelException;

  public ArrayList<DeliveryScheme> getAllowedCustomerDeliverySchemes(long customerId, boolean loadRouteStops, Date deliveryDate, long plpcId, boolean onlyActiveCustomerDeliverySchemes) throws ServerArchipelException;

  public List<Day> getCustomerGarmentDeliveryDaysForSimulateInscan(long customerId)throws ServerArchipelException;

  /**
   * Returns at most the two scheme ids the name describes, as a List of Long.
   */
  public List<Long> findFirstTwoMostFrequentCustomerDeliverySchemesIDs(long customerId)throws ServerArchipelException;

  /**
   * Overloaded below without dayType.
   */
  public int getNumberOfDeliveryDaysOfType(long customerId, int typeOfMerchandise, String dayType)throws ServerArchipelException;

  public int getNumberOfDeliveryDaysOfType(long customerId, int typeOfMerchandise)throws
 ServerArchipelException;

	public List<Integer> getCustomerBillingDaysExceptDay(long customerId, int day)throws ServerArchipelException;

}
