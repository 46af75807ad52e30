package obvatia.bl.customer;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Wearer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Activity;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDBudget;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerCoverPageInfo;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerInvoiceBudget;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.customer.IPDCustomerMonth;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDPatientDay;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This service is providing the manipulation of various aspects of customers
 * WEB customers, customer departments, cost centres, budgets etc. Especially
 * the budgets.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
  /**
   * The pd* fields are the data-access objects each method delegates to. Apart from the
   * budget-control flag, this service adds only the checks and ordering commented at each method.
   */
  private IPDAddress pdAddress;

  private IPDBudget pdBudget;

  private IPDCustomer pdCustomer;

  private IPDCostCenter pdCostCenter;

  private IPDDepartment pdDepartment;

  private IPDCustomerActivities pdCustomerActivities;

  private IPDPatientDay pdPatientDay;

  private IPDWEBUser pdWEBUser;

  private IPDWEBUserCustomer pdWEBUserCustomer;

  private IPDCustomerCoverPageInfo pdCustomerCoverPageInfo;

  private IPDCustomerEDIInfo pdCustomerEDIInfo;

  private IPDCustomerLockerManagement pdCustomerLockerManagement;

  private IPDCustomerMonth pdCustomerMonth;

  private IPDWearer pdWearer;

  private IPDCustomerInvoiceBudget pdCustomerInvoiceBudget;


  @AbsTransactional(doCommit = true)
  public void updateCustomerRelated(long customerID, int value) throws ServerArchipelException {
    pdCustomer.updateCustomerRelated(customerID, value);
  }


  public int getCustomerRelatedValue(long id) throws ServerArchipelException {
    return pdCustomer.getCustomerRelatedValue(id);
  }


  @AbsTransactional(doCommit = true)
  @Override
  public void updateDepartments(ArrayList<Department> departments) throws ServerArchipelException {
    // For each department the occupancy is stored first. Its delivery-day list is then rebuilt
    // from the customer's delivery days of kinds 1 and 2, combined into one list.
    for (Department dep : departments) {
      pdDepartment.updateOccupancy(dep.getID(), dep.getOccupancy());
      ArrayList resultDeliveryDays = pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 1);
      resultDeliveryDays.addAll(pdCustomer.getAllDeliveryDays(dep.getCustomer().getID(), 2));
      // keep only the customer delivery days the department does not already have
      if (dep.getAllDeliveryDays() != null) {
        // Removal goes through the iterator so the list can shrink while it is walked. Matching
        // relies on Day.equals. A department whose getAllDeliveryDays() is null keeps every
        // customer delivery day.
        for (Iterator it = resultDeliveryDays.iterator(); it.hasNext();) {
          Day day = (Day) it.next();
          if (dep.getAllDeliveryDays().contains(day)) {
            it.remove();
          }
        }
      }

      // remove duplicates
      ArrayList depDD = new ArrayList();
      // Both kinds can hold the same day, so equal days are collapsed here. The first occurrence
      // and its order are kept. Example: customer days [Mon, Tue] and [Tue, Wed], department
      // already holding Mon, stores [Tue, Wed].
      for (Iterator it = resultDeliveryDays.iterator(); it.hasNext();) {
        Day day = (Day) it.next();
        if (!depDD.contains(day))
          depDD.add(day);
      }
      resultDeliveryDays = depDD;
      pdDepartment.storeDeliveryDays(dep.getID(), resultDeliveryDays);
    }
  }


  public ArrayList getCustomersToPrintOrderForm(RouteControl rc) throws ServerArchipelException {
    return pdCustomer.getCustomersToPrintOrderForm(rc);
  }


  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public boolean isCustomerCommMethodOrder(ArrayList customerIDs) throws ServerArchipelException {
    return pdCustomer.isCustomerCommMethodOrder(customerIDs);
  }
  
  public ArrayList getCustomersToPrintOrderForm(
          long ldeliveryDate, int selectionType,
          String minDepotCode, String maxDepotCode,
          long minRouteNr, long maxRouteNr,
          long minCustomerNr, long maxCustomerNr,
          String minCommMeth, String maxCommMeth,
          long languageID, long plantID
      ) throws ServerArchipelException {

    // The delivery date arrives as a long and is converted to a SQL date. The rest of the range
    // criteria are passed through unchanged.
    Date deliveryDate = ABSDateUtils.fromLongToDate(ldeliveryDate);
    return pdCustomer.getCustomersToPrintOrderForm(
            deliveryDate, selectionType,
            minDepotCode, maxDepotCode,
            minRouteNr, maxRouteNr,
            minCustomerNr, maxCustomerNr,
            minCommMeth, maxCommMeth,
            languageID, plantID);
    
  }
  
  
  @Override
  public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
    return pdCustomer.getCollectionForCombo(sc);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void updateCostCenterDeleteOldAddress(CostCenter obj, long prevAddressID) throws ServerArchipelException {
    // The cost centre is stored before the existence checks, so they see its new address. The
    // previous address is removed only when no cost centre and no customer still refers to it.
    pdCostCenter.store(obj);
    if (!pdCostCenter.existsCostCenterWithAddress(prevAddressID)
        && !pdCustomer.existsCustomerWithAddress(prevAddressID)) {
      pdAddress.remove(prevAddressID);
    }
  }


  public PersistentObject getCustomerMinimalInfo(long id) throws ServerArchipelException {
    return pdCustomer.getCustomerMinimalInfo(id);
  }


  public ArrayList getAllMonthlyPatientDaysPerYearCustomer(int year, long customerID, long webUserID,
                                                           boolean adjust) throws ServerArchipelException {
    // The budget-control flag is read on every call and passed through, so a change to the module
    // takes effect on the next request.
    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();

    return pdPatientDay.getAllMonthlyPatientDaysPerYearCustomer(year, customerID, webUserID,
        hasBudgetControlNoReallocate, adjust);
  }


  public ArrayList getAllWeeklyPatientDaysPerYearCustomer(int year, long customerID, int fromWeek, int toWeek,
                                                          long webUserID, boolean adjust) throws ServerArchipelException {

    // Same flag handling as the monthly variant. fromWeek and toWeek limit the weeks returned.
    boolean hasBudgetControlNoReallocate = customerService.hasBudgetControlModuleNoReallocate();

    return pdPatientDay.getAllWeeklyPatientDaysPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID,
        hasBudgetControlNoReallocate, adjust);
  }


  @AbsTransactional(doCommit = true)
  public void updatePatientDays(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    // A conflicting concurrent change is rethrown as a new RecordChangedException that carries
    // only the update info of the original.
    try {
      pdPatientDay.updatePatientDays(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }

    // A customerID of -1 skips the budget-not-relevant update, and year is then not used.
    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }

  }


  @AbsTransactional(doCommit = true)

  public void updatePatientDaysWeb(ArrayList lines) throws ServerArchipelException {
    // Passes -1 as customerID, so only the lines are stored and the year argument 0 is never read.
    updatePatientDaysWeb(lines, -1, 0);
  }


  @AbsTransactional(doCommit = true)
  public void updatePatientDaysWeb(ArrayList lines, long customerID, int year) throws ServerArchipelException {
    try {

      // Same conflict handling and -1 rule as updatePatientDays, but stored through the web
      // variant.
      pdPatientDay.updatePatientDaysWeb(lines);
    } catch (RecordChangedException ex) {
      throw new RecordChangedException(ex.getPOUpdateInfo());
    }

    if (customerID != -1) {
      pdPatientDay.updateBudgetNotRelevantPatientInfoForCustomer(customerID, year);
    }
  }


  public int getNoOfPatientDays(long webUserID, long customerID, int minYear, int maxYear,
                                int fromMonth, int toMonth, long fromDepNo, long toDepNo,
                                boolean adjusted, long[] departmentsList) throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDays(webUserID, customerID, minYear, maxYear,
                                           fromMonth, toMonth, fromDepNo, toDepNo, adjusted, departmentsList);
  }


  public ArrayList getNoOfPatientDaysPerCostCentre(long webUserID, long customerID, int year,
                                                   int fromMonth, int toMonth, long fromDepNo, long toDepNo,
                                                   boolean adjusted, boolean allProducts, String minPrCode,
                                                   String maxPrCode, boolean allSizes, String minSzCode,
                                                   String maxSzCode, boolean allFinMeths, String minFmCode,
                                                   String maxFmCode, boolean allProductGroupss,
                                                   String minPrGrCode, String maxPrGrCode,
                                                   boolean allActivities, String minAcCode,
                                                   String maxAcCode, long startDate, long endDate)
                                          throws ServerArchipelException {
    return pdPatientDay.getNoOfPatientDaysPerCostCentre(webUserID, customerID, year, fromMonth,
                                                        toMonth, fromDepNo, toDepNo, adjusted, allProducts, minPrCode,
                                                        maxPrCode, allSizes, minSzCode, maxSzCode, allFinMeths,
                                                        minFmCode, maxFmCode, allProductGroupss, minPrGrCode,
                                                        maxPrGrCode, allActivities, minAcCode, maxAcCode,
                                                        ABSDateUtils.fromLongToDate(startDate), 
                                                        ABSDateUtils.fromLongToDate(endDate));
  }
  
  public ArrayList getNoOfPatientDaysPerCostCentreNewWeb(long webUserID, long customerID, int minYear, int maxYear,
            int fromMonth, int toMonth, long[] departmentsList) throws ServerArchipelException {
    
    return pdPatientDay.getNoOfPatientDaysPerCostCentreNewWeb(webUserID, customerID, minYear, maxYear,
        fromMonth, toMonth, departmentsList);
  }

  /**
   * Never returns null. When no cover page info exists, a new object holding only the customer ID
   * is returned with DB flag 'I' instead of a loaded one.
   */
  public PersistentObject getCustomerCoverPageInfo(long id) throws ServerArchipelException {
    CustomerCoverPageInfo obj = new CustomerCoverPageInfo();
    obj.setCustomerID(id);
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }


  @AbsTransactional(doCommit = true)
  public void deleteCustomerCoverPageInfo(long id) throws ServerArchipelException {
    // Deleting a customer without cover page info is a no-op.
    if (pdCustomerCoverPageInfo.existsCustomerCoverPageInfo(id)) {
      pdCustomerCoverPageInfo.remove(id);
    }
  }


  /**
   * Same as getCustomerCoverPageInfo: a missing record yields a new object flagged 'I', never
   * null.
   */
  public PersistentObject getCustomerEDIInfo(long id) throws ServerArchipelException {
    CustomerEDIInfo obj = new CustomerEDIInfo();
    obj.setCustomerID(id);
    if (pdCustomerEDIInfo.existsCustomerEDIInfo(id)) {
      pdCustomerEDIInfo.load(obj);
    } else {
      obj.setDBFlag('I');
    }
    return obj;
  }


  /**
   * Provides all the customers a WEB user is assigned to
   * 
   * @param webUserID
   * @return List
   * @throws ServerArchipelException
   */
  public List getAllWEBUserCustomers(long webUserID) throws ServerArchipelException {
    return pdWEBUserCustomer.loadAll(webUserID);
  }


  /**
   * Deletes a WEB user department from a WEB user customer
   * 
   * @param webUserCustomerID
   * @param departmentID
   * @throws ServerArchipelException
   */
  @AbsTransactional(doCommit = true)
  public void deleteWEBUserDepartment(long webUserCustomerID, long departmentID) throws ServerArchipelException {
    pdWEBUserCustomer.removeDepartment(webUserCustomerID, departmentID);
  }


  /**
   * Deletes all WEB user departments from a WEB user customer
   * 
   * @param webUserCustomerID
   * @throws ServerArchipelException
   */
  @AbsTransactional(doCommit = true)
  public void deleteAllWEBUserDepartments(long webUserCustomerID) throws ServerArchipelException {
    pdWEBUserCustomer.removeAllDepartments(webUserCustomerID);
  }


  /**
   * Checks if a WEB user has departments under a customer
   * 
   * @param webUserID
   * @param customerID
   * @return true if a webUser is assigned to a customer department
   * @throws ServerArchipelException
   */
  public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException {
    return pdWEBUserCustomer.hasWEBUserDepartments(webUserID, customerID);
  }


  public List<WEBUserDepartment> getAllWebUserCustomerDepartments(long webUserCustomerID) throws ServerArchipelException {
    return pdWEBUserCustomer.getAllDepartments(webUserCustomerID);
  }


  public Wearer getWearerByEmail(String email, long wearerID) throws ServerArchipelException {
    return CustomerService.getWearerByEmail(email, wearerID);
  }


  @AbsTransactional(doCommit = true)
  public int changeEmailAddress(long webUserID, String oldEmail, String newEmail, long wearerID)
                                                                                                throws ServerArchipelException {
    // The WEB user is loaded in every case, even when a wearer's address is changed.
    WEBUser wu = new WEBUser(webUserID);
    pdWEBUser.loadInfo(wu);
    int ret = 0;
    // a wearerID > 0 means the email address of a wearer is changed, -1 that of the WEB user
    Wearer wearer = new Wearer(wearerID);
    // A wearer is loaded only for IDs above 0. A missing wearer goes to
    // ExceptionHandlerServer.handle rather than being caught silently.
    if (wearerID > 0) {
      try {
        pdWearer.loadInfo(wearer);
      } catch (NoDataFoundException ndfe) {
        ExceptionHandlerServer.handle(ndfe);
      }
    }

    if (wearerID == -1) {
      ret = wu.validateEmail(oldEmail, newEmail);
    } else {
      ret = wearer.validateEmail(oldEmail, newEmail);
    }
    // 0 from validateEmail means the new address is accepted and stored. Any other code is
    // returned unchanged and nothing is stored.
    if (ret == 0) {
      if (wearerID == -1) {
        pdWEBUser.changeEmailAddress(webUserID, newEmail);
      } else {
        pdWearer.changeWearerEmail(wearerID, newEmail);
      }
      ret = 0;
    }
    return ret;
  }

  
  @AbsTransactional(doCommit = true)
  public void changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException {
    pdWearer.changeWearerPassword(wearerId, newPassword);
  }


  public boolean existsInvoiceCoverPageInfo(long invoiceID) throws ServerArchipelException {
    return pdCustomerCoverPageInfo.existsInvoiceCoverPageInfo(invoiceID);
  }


  /**
   * Unlike the cover page and EDI getters, a missing record yields null here.
   */
  public PersistentObject getCustomerLockerManagement(long id) throws ServerArchipelException {
    CustomerLockerManagement obj;
    try {
      obj = new CustomerLockerManagement();
      obj.setID(id);
      pdCustomerLockerManagement.loadInfo(obj, false);
    } catch (NoDataFoundException e) {
      obj = null;
    }
    return obj;
  }


  public long getBulkDeliveryDepartment(long customerID) throws ServerArchipelException {
    return pdCustomer.getBulkDeliveryDepartment(customerID);
  }


  public ArrayList<Activity> getAllActiveActivitiesPerCustomer(long customerID, long languageID)
      throws ServerArchipelException {
    return pdCustomerActivities.getAllActiveActivitiesPerCustomer(customerID, languageID);
  }
  
  
  public ArrayList<CustomerActivities> getAllCustomerActivitiesExtraInfo(long customerID)
      throws ServerArchipelException {
    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID);
  }
  

  public ArrayList getAllCustomerActivitiesExtraInfo(long customerID, long activityID, boolean checkDefaultBU)
      throws ServerArchipelException {

    return pdCustomerActivities.getAllCustomerActivitiesExtraInfo(customerID, activityID, checkDefaultBU);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void updateMonthsPerYear(long customerID, ArrayList months) throws ServerArchipelException {
    pdCustomerMonth.updateMonthsPerYear(customerID, months);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public ArrayList getMonthsPerYear(long customerID, int year) throws ServerArchipelException {

    // A year counts as defined only with at least 12 month rows. With fewer rows, or none, the
    // months are created and then read again. This is why a getter is declared with doCommit =
    // true.
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    if (result == null || result.size() < 12) {
      pdCustomerMonth.createMonthsPerYear(customerID, year);
    }
    return pdCustomerMonth.getMonthsPerYear(customerID, year);
  }


  @Override
  public boolean areCustomerMonthsDefined(long customerID, int year) throws ServerArchipelException {
    // Same 12-row test as getMonthsPerYear, but it only checks and never creates months.
    ArrayList result = pdCustomerMonth.getMonthsPerYear(customerID, year);
    return !(result == null || result.size() < 12);
  }
  
  public boolean areMonthsDefinedforCustomer(long customerID) throws ServerArchipelException {
    return pdCustomerMonth.areMonthsDefinedforCustomer(customerID);
    
  }


  public ArrayList<BudgetPerYearCustomer> getAllWeeklyBudgetsPerYearCustomer(int year, long customerID, int fromWeek,
                                                                             int toWeek, long webUserID)
                                                                                                        throws ServerArchipelException {
    return pdBudget.getAllWeeklyBudgetsPerYearCustomer(year, customerID, fromWeek, toWeek, webUserID);
  }


  public ArrayList<BudgetPerYearCustomer> getAllMonthlyBudgetsPerYearCustomer(int year, long customerID,
                                                                              long webUserID, boolean isPeriod)
                                                                                                              throws ServerArchipelException {
    // isPeriod switches from monthly budgets to per-period budgets for the same year, customer and
    // WEB user.
    if (isPeriod) {
      return pdBudget.getAllBudgetsPerPeriodCustomer(year, customerID, webUserID);
    }
    return pdBudget.getAllMonthlyBudgetsPerYearCustomer(year, customerID, webUserID);
  }
  
  
  @Override
  public ArrayList<CustomerBudgetDefinition> getAllCustomerInvoiceBudgetsPerYear(SelectionCriteria sc)
                                                                          throws ServerArchipelException {
    return pdCustomerInvoiceBudget.loadAllCustomerInvoiceBudgets(sc);
  }

  
  @Override
  @AbsTransactional(doCommit = true)
  public void saveCustomerInvoiceBudgets(List<CustomerBudgetDefinition> definitions) throws ServerArchipelException {
    // A null or empty list stores nothing. A definition without invoice budgets is skipped as
    // well, so storeAll is never called for it.
    if (definitions == null || definitions.isEmpty()){
      return;
    }
    
    for (CustomerBudgetDefinition definition : definitions) {
      if (definition.getAllCustomerInvoiceBudgets() != null && !definition.getAllCustomerInvoiceBudgets().isEmpty()) {
        pdCustomerInvoiceBudget.storeAll(definition.getID(), definition.getAllCustomerInvoiceBudgets());
      }
    }
  }

  
  @AbsTransactional(doCommit = true)
  public void updateBudgets(ArrayList lines, long webUserId) throws ServerArchipelException {
    pdBudget.updateBudgets(lines, webUserId);
  }


  /**
   * Cleans up the WEB sessions.
   * 
   * @param newWebApp
   * @throws ServerArchipelException
   */
  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSessions(boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSessions(newWebApp);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void cleanUpWEBSession(String sessionID, boolean newWebApp) throws ServerArchipelException {
    pdWEBUser.cleanUpWEBSession(sessionID, newWebApp);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void webUserLoggedOff(long webUserId) throws ServerArchipelException {
    pdWEBUser.updateWebUserForLogInLogOff(webUserId, false);
  }


  @Override
  @AbsTransactional(doCommit = true)
  public void webUserCustomerSelected(long webUserSessionId, long customerId) throws ServerArchipelException {
    pdWEBUser.webUserCustomerSelected(webUserSessionId, customerId);
  }


  @Override
  public long getFirstFreeCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber();
  }


  @Override
  public long getFirstFreeCustomerNumber(long custMin, long custMax) throws ServerArchipelException {
    return pdCustomer.getFirstFreeCustomerNumber(custMin, custMax);
  }

  public long getMaxCustomerNumber() throws ServerArchipelException {
    return pdCustomer.getMaxCustomerNumber();
  }


  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public ArrayList existsCustomersForMasterAccount(long masterAccountID) throws ServerArchipelException {
    return pdCustomer.existsCustomersForMasterAccount(masterAccountID);
  }
  
  @Override
  public boolean transferCustomer(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
                                  PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException {
    try {
      // transferCustomerTransactional signals failure by throwing
      // TransactionShouldNotBeCommittedException. The exception is turned into false here, so
      // callers get a plain result and this method does not propagate the rollback exception.
      return self(this).transferCustomerTransactional(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
    } catch (TransactionShouldNotBeCommittedException e) {
      return false;
    }
  }
  
  @Override
  @AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
  public boolean transferCustomerTransactional(CallbackObject pl, Customer customer, BusinessUnit fromBU, BusinessUnit toBU,
                                  PlantDepartment plantDep, boolean isProcessBU, boolean testRun) throws ServerArchipelException {

    // Each transfer fetches its own TransferCustomerProcedures bean and calls initialize(false)
    // before use. This transfer is declared REQUIRES_NEW, so it runs in a transaction of its own.
    // A failed transfer throws TransactionShouldNotBeCommittedException, which keeps that
    // transaction from committing. When the method does return, the value is therefore always
    // true.
    TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);

    transferCustomerProcedures.initialize(false);   
    boolean transferSuccesfull = transferCustomerProcedures.transferCustomer(pl, customer, fromBU, toBU, plantDep, isProcessBU, testRun);
    
    // Only a failed transfer throws here. A successful test run returns normally, unlike
    // transferRouteTransactional.
    if (!transferSuccesfull) {
      throw new TransactionShouldNotBeCommittedException("Transaction should not be committed! [transferSuccesfull = " + transferSuccesfull + "]");
    }
    
    return transferSuccesfull;
  }
  
  @Override
  public boolean transferRoute(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU,
                                  boolean testRun, boolean isProcessBU) throws ServerArchipelException {
    try {
      // transferRouteTransactional throws TransactionShouldNotBeCommittedException for a failed
      // transfer and for every test run. Both cases reach the caller as false, so a successful
      // test run also returns false.
      return self(this).transferRouteTransactional(pl, route, fromBU, toBU, testRun, isProcessBU);
    } catch (TransactionShouldNotBeCommittedException e) {
      return false;
    }
  }
  
  @Override
  @AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
  public boolean transferRouteTransactional(CallbackObject pl, Route route, BusinessUnit fromBU, BusinessUnit toBU,
                                  boolean testRun, boolean isProcessBU) throws ServerArchipelException {
    
    // Same pattern as transferCustomerTransactional, but a test run also throws. The route
    // transaction is then never committed, even when the transfer itself succeeded.
    TransferCustomerProcedures transferCustomerProcedures = Main.getBean(TransferCustomerProcedures.class);

    transferCustomerProcedures.initialize(false);
    boolean transferSuccesfull = transferCustomerProcedures.transferRoute(pl, route, fromBU, toBU, testRun, isProcessBU);
    
    // a test run is always rolled back
    if (!transferSuccesfull || testRun) {
      throw new TransactionShouldNotBeCommittedException("Transaction should not be committed! [transferSuccesfull = " + transferSuccesfull + ", testRun = " + testRun + "]");
    }

    return transferSuccesfull;
  }
}
