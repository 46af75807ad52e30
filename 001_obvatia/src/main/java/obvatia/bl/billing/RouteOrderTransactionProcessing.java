/*
 * Applies the approved route transactions of one route control to wearers, wearer employments,
 * wearer inventories, lockers, delivery variations and replacement work orders, and records a
 * processing status on each transaction. initialize must run first: it reads plant settings into
 * fields and fixes currentDate and dateForUpdate. processRouteOrderTransactions then loads the
 * approved transactions into approvedRouteTransactions and dispatches each one by its transaction
 * type ID to a process method, which returns the empty success marker or an error text that is
 * stored with status 2 or 3. Each transaction is removed from approvedRouteTransactions as it is
 * taken, so the checks that decide whether to create a work order now, or leave it to a later
 * transaction of the same wearer, only see transactions still waiting. Inventory lines created or
 * changed are gathered in wearerInventoriesForWorkOrders and, when WEARERINVENTORYSELECTION is 1,
 * handed to the work order generator wearer by wearer.
 */
package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderGenerationResult;
import obvatia.bl.garment.WorkOrderGenerator;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.RouteControlProcessor;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.PDCustomerExtraInfo;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ReplacementRenewalProcedure;
import obvatia.dal.scan.FlagsProcessor;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.PDRaggedItem;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a fresh instance, so the settings, dates, progress
 * listener and transaction list held in fields belong to a single processing run and are not
 * shared with other callers.
 */
@Service
@Scope("prototype")
public class RouteOrderTransactionProcessing implements MethodObject {

  private static final String WEARER_TABLE = "WEARER";
  private static final String WEARER_DOES_NOT_EXIST = "Wearer does not exists anymore.";
  private static final String TAB = "\t";
  private static final String SPACE = " ";
  public static final String CRLF = "\r" + "\n";
  /**
   * Success marker returned by every process method; updateProcessingStatusOnRouteTrans maps it to
   * status 2 and any other text to status 3. Several checks compare results with a literal of the
   * same value instead of this constant, so the two must stay equal or successes would be read as
   * failures.
   */
  public static final String PROCESS_OK = "";
  public static final String GENERIC_ERROR = "Error";
  /**
   * isSmartBarcode accepts an ID code only when it consists of exactly this many digits: ten
   * digits match, while nine digits or any letter do not.
   */
  private static final int SMART_BARCODES_LENGTH = 10;

  /**
   * Captured when the instance is created; plant settings, the business unit used in garment
   * lookups and the user ID written on processed transactions all come from this session.
   */
  private Session session = AppServer.getCurrentSession();

  private ContractService contractService;

  private GarmentService garmentService;

  private IPDUniqueItem pdUniqueItem;

  private IPDWearer pdWearer;

  private IPDProductListPerCustomer pdProductListPerCustomer;

  private IPDWearerInventory pdWearerInventory;

  private IPDWearerEmployment pdWearerEmployment;

  private IPDWorkOrder pdWorkOrder;

  private IPDWearerInvPrice pdWearerInvPrice;

  private IPDStop pdStop;

  private IPDRouteTransaction pdRouteTransaction;
  private IPDRouteTransactionType pdRouteTransactionType;
  private IPDReasonCode pdReasonCode;
  private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
  private IPDCustomer pdCustomer;
  private IPDInvoiceLine pdInvoiceLine;

  private IPDPackingNote pdPackingNote;
  private IPDOrderPriority pdOrderPriority;
  private IPDDistributionPoint pdDistributionPoint;
  private IPDInvoiceHeader pdInvoiceHeader;
  private IPDLocker pdLocker;
  private IPDDefaultWearerPrice pdDefaultWearerPrice;
  private IPDUniqueItemNonPool pdUniqueItemNonPool;
  private IPDDepartment pdDepartment;
  private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
  private PDCustomerExtraInfo pdCustomerExtraInfo;
  /**
   * Read from SWINGSUITDELIVERY in initialize and passed unchanged to the work order generator;
   * stays false when the setting cannot be read.
   */
  private boolean settingSwingSuitDelivery;
  /**
   * Today's date at the time initialize ran; used as the cut-off for deleting inactive inventory
   * lines, for the active check in quantity decreases and as the fallback driving date.
   */
  Date currentDate;
  /**
   * Route date capped at currentDate, or null when initialize got no route date; used as the
   * inventory start date only when a transaction carries no start date of its own.
   */
  Date dateForUpdate;
  /**
   * Progress and message sink assigned at the start of processRouteOrderTransactions; the public
   * process methods write to it, so it must be set before any of them is called directly.
   */
  ProxyCallbackProgressListenerWithLogger proxyPL;
  /**
   * DEFAULTWEARERNR setting; a value of 0, which is also what a fresh instance keeps when the
   * setting cannot be read, is replaced by 1 before a free wearer number is requested.
   */
  private int defaultWearerNr;
  /**
   * Defaults to 1 when ACTIVATEREPLACEMENTFLAG cannot be read; passed as the activate flag on the
   * replacement requests built for scan, exchange and ragged-item replacements.
   */
  private int settingActivateReplacementFlag;
  /**
   * Only the value 1 makes extractWearerInventoriesForOneWorkOrder pass the collected inventory
   * lines to the work order generator; any other value passes null.
   */
  private int wearerInventorySelection;
  /**
   * Written as the select-flag-return value of every inventory line handled by a quantity decrease
   * before the difference cases may reset it to 0.
   */
  private int settingFlagReturnItems;
  /**
   * Chooses the base of the decrease difference: 0 subtracts the new maximum from the circulating
   * inventory, any other value subtracts it from the previous maximum.
   */
  private int makeCircEqualToMaxOnChangeMax;

  /**
   * Filled per run with the approved transactions and emptied one by one as they are processed;
   * the lookahead checks and the sharing of a newly created wearer iterate over what is left.
   */
  ArrayList<RouteTransaction> approvedRouteTransactions;
  /**
   * Inventory lines created or updated during this run that still wait for a work order; entries
   * are removed per wearer when a work order takes them.
   */
  private List<WearerInventory> wearerInventoriesForWorkOrders;

  /**
   * Must be called before processRouteOrderTransactions. Each setting is read in its own try block
   * so a missing setting is only logged and leaves its default: false for SWINGSUITDELIVERY, 1 for
   * ACTIVATEREPLACEMENTFLAG, 0 for WEARERINVENTORYSELECTION, and the field's current value, 0 on a
   * fresh instance, for the other three.
   */
  public void initialize(Date dateRoute) throws ServerArchipelException {
    // Reset here so a re-initialised instance does not carry inventory lines collected during an
    // earlier run into new work orders.
    wearerInventoriesForWorkOrders = new ArrayList<>();

    settingSwingSuitDelivery = false;
    try {
      settingSwingSuitDelivery = AppServer
          .getInstance()
          .getBooleanSettingValue(
              session.getCurrentBusinessUnit().getPlant(),
              "SWINGSUITDELIVERY");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex,
          "Error getting SWINGSUITDELIVERY System setting");
    }

    settingActivateReplacementFlag = 1;
    try {
      settingActivateReplacementFlag = AppServer
          .getInstance()
          .getIntSettingValue(
              session.getCurrentBusinessUnit().getPlant(),
              "ACTIVATEREPLACEMENTFLAG");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex,
          "Error getting ACTIVATEREPLACEMENTFLAG System setting");
    }
    // Capping keeps updates from being dated in the future: a route dated after today yields
    // today, a route dated before today keeps its own date, and a missing route date gives null.
    currentDate = new Date(System.currentTimeMillis());
    if (dateRoute != null)
      dateForUpdate = dateRoute.after(currentDate) ? currentDate : dateRoute;
    else dateForUpdate = null;
    try {
      defaultWearerNr = AppServer
          .getInstance()
          .getIntSettingValue(
              session.getCurrentBusinessUnit().getPlant(),
              "DEFAULTWEARERNR");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex,
          "Error getting DEFAULTWEARERNR System setting");
    }
    wearerInventorySelection = 0;
    try {
      wearerInventorySelection = AppServer
          .getInstance()
          .getIntSettingValue(
              session.getCurrentBusinessUnit().getPlant(),
              "WEARERINVENTORYSELECTION");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex,
          "Error getting WEARERINVENTORYSELECTION System setting");
    }
    try {
      settingFlagReturnItems = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTFLAGRETURNITEMS");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "Error loading system setting DEFAULTFLAGRETURNITEMS");
    }
    try {
      makeCircEqualToMaxOnChangeMax = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "MAKECIRC=MAXONCHANGEMAX");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "Error loading system setting MAKECIRCEQUALTOMAXONCHANGEMAX");
    }
  }

  /**
   * Processes only transactions of the given route control whose approval status is 1. A failing
   * transaction gets its error text stored with status 3 and the loop continues; a failure to
   * resolve its customer or stop returns at once, skipping the remaining transactions and the
   * rejected ones, and any other exception escaping the loop is reported and logged.
   */
  public void processRouteOrderTransactions(
          ProxyCallbackProgressListenerWithLogger proxyPL, RouteControl rc,
          SettlementAndSoilCountProcessing settlementAndSoilCountProcessing) {
    // Fetched once per run and used only for type 752, whose payment handling lives in that bean.
    ProcessPaymentTransForArTransShadow processPaymentTransForArTransShadow = Main
            .getBean(ProcessPaymentTransForArTransShadow.class);
    approvedRouteTransactions = null;
    this.proxyPL = proxyPL;
    try {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("ROUTECONTROL_ID", SelectionCriteria.EQUAL,
              Long.valueOf(rc.getID()), 9);
      sc.addCondition("approvalStatus", SelectionCriteria.EQUAL,
              Long.valueOf(1L), 9);
      // The returned list becomes the shared approvedRouteTransactions that the process methods
      // scan for sibling and pending transactions of the same wearer.
      approvedRouteTransactions = pdRouteTransaction
              .getRouteOrderTransactionsForProcessing(sc);

      if (proxyPL != null)
        proxyPL.setNoOfSubunitsBar(approvedRouteTransactions.size() + 1); 
      if (approvedRouteTransactions != null && !approvedRouteTransactions.isEmpty()) { 
        Iterator<RouteTransaction> itr = approvedRouteTransactions.iterator();
        String errorMessage = PROCESS_OK;
        RouteTransaction routeTrans = null;
        Stop stop = null;
        long routeControlID = rc.getID();
        // Read once per run from the route control; getDrivingDate falls back to currentDate when
        // it cannot be found, so the quit, decrease, increase and exchange methods always get a
        // date.
        Date drivingDate = getDrivingDate(routeControlID);
        Language plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
        Customer customer = null;
        while (itr.hasNext()) {
          if (proxyPL != null)
            proxyPL.incrementSubUnitsBar();
          routeTrans = itr.next();
          // Removing each transaction as it is taken means the list only holds transactions still
          // to come; existsOtherTransAddWearerForThisWearer and
          // existsTransOfAddProductOrIncreaseInventoryForThisWearer rely on this to let the last
          // pending transaction of a wearer create the work order. Removal through the iterator
          // avoids a ConcurrentModificationException.
          itr.remove();
          stop = null;
          customer = null;
          try {
            // A customer link on the transaction wins over its stop; with neither set, customer
            // stays null and the progress text built for the transaction needs a customer.
            if (routeTrans.getCustomerLink() != null && routeTrans.getCustomerLink().getID() > 0) {
              customer = new Customer(routeTrans.getCustomerLink().getID());
              pdCustomer.load(customer);
            } else if (routeTrans.getStop() != null && routeTrans.getStop().getID() > 0) {
              stop = pdStop.getCustomerForStop(routeTrans.getStop().getID());
              customer = stop.getCustomer();
              pdCustomer.load(customer);
            }

          } catch (ServerArchipelException e) {
            String msgError = "Error while searching stop for"
                + (routeTrans.getStop() != null ? " stopID "
                + routeTrans.getStop().getID() : " customerID "
                + routeTrans.getCustomerLink().getID());
            proxyPL.setErrorMessage(TAB + TAB + msgError);
            ExceptionHandlerServer.handleWithLogOnly(e, PROCESS_OK);
            return;
          }
          long transTypeID = routeTrans.getRouteTransactionType()
                  .getID();
          RouteTransactionType rtt = new RouteTransactionType(transTypeID);
          // A failed load is reported but not fatal; the transaction is still dispatched with the
          // type object built from its ID.
          try {
            pdRouteTransactionType.load(rtt);
          } catch (ServerArchipelException e) {
            proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : " + e.getMessage());
            ExceptionHandlerServer.addToLogOnly("Error loading info for  with id" + transTypeID);
          }
          routeTrans.setRouteTransactionType(rtt);

          if (routeTrans.getApprovalStatus() == 1) {
            // Uses the description in the plant language when one exists and the factory
            // description otherwise.
            String rttDesc = rtt.getDescription(plantLanguage) != null ?
                            rtt.getDescription(plantLanguage).getDescription() :
                            rtt.getFactoryDescription();
            // Dispatch is by type ID: 304 and 305 both go to the exchange handler, 308 and 309 to
            // the inventory increase or decrease handler, and 805 and 807 to the scanned garment
            // replacement; a type ID that matches no branch runs no handler before the status
            // update.
            if (transTypeID == 300L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processAddWearerTrans(routeTrans, customer);
            } else if (transTypeID == 301L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processQuitWearerTrans(routeTrans,
                      drivingDate);
            } else if (transTypeID == 302L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processAddProduct(routeTrans, customer);
            } else if (transTypeID == 303L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processQuitProduct(routeTrans, customer);
            } else if (transTypeID == 307L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processIncreaseQtyProductTrans(routeTrans,
                      drivingDate, customer);
            } else if (transTypeID == 306L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processDecreaseQtyProductTrans(routeTrans,
                      drivingDate);
            } else if (transTypeID == 305L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processExchangeProductTrans(routeTrans,
                      customer, drivingDate);
            } else if (transTypeID == 304L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processExchangeProductTrans(routeTrans,
                      customer, drivingDate);
            } else if (transTypeID == 309L
                    || transTypeID == 308L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processIncreaseOrDecreaseInventory(routeTrans,
                      customer, settlementAndSoilCountProcessing);
            } else if (transTypeID == 310L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processOneTimeOrder(routeTrans, customer,
                      settlementAndSoilCountProcessing);
            } else if (transTypeID == 805L
                    || transTypeID == 807L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              // No unique item is passed, so the handler finds the garment itself from the scanned
              // ID code.
              errorMessage = processScanGarmentReplaceTrans(routeTrans, settingActivateReplacementFlag, null);
              if (!errorMessage.equals(PROCESS_OK))
                proxyPL.setErrorMessage(TAB + TAB + errorMessage);
            } else if (transTypeID == 752L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processPaymentTransForArTransShadow.processApplyPaymentTrans(routeTrans);
              if (!errorMessage.equals(PROCESS_OK))
                proxyPL.setErrorMessage(errorMessage);
            } else if (transTypeID == 314L) {
              proxyPL.setMessage(processingRouteTransactionDesc(stop, customer, rttDesc));
              errorMessage = processWearerInventoryModification(routeTrans);
              if (!errorMessage.equals(PROCESS_OK))
                proxyPL.setErrorMessage(errorMessage);
            }
            // The transaction is reloaded before its status is set, so the stored copy, which
            // handlers such as work order generation may already have updated with a work order
            // number, is the one that receives status, user, timestamp and message.
            pdRouteTransaction.load(routeTrans);
            updateProcessingStatusOnRouteTrans(routeTrans, errorMessage);
            pdRouteTransaction.store(routeTrans);
          }
        }
      }
      // Runs after the loop even when no approved transaction was found, so rejected transactions
      // of the route control are handled in every run that gets this far.
      pdRouteTransaction.processRejectedTransForRouteControl(rc.getID());
      if (proxyPL != null)
          proxyPL.incrementSubUnitsBar();
    } catch (Exception e) {
      proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
      ExceptionHandlerServer.handleWithLogOnly(e, PROCESS_OK);
    }
  }

  /**
   * Sets a new emblem template on one inventory line. The wearer must still exist and both the
   * inventory line and the new template must be present; a template ID above -1 is written as is,
   * while -1 or lower is passed as -999.
   */
  private String processWearerInventoryModification(RouteTransaction routeTrans) throws ServerArchipelException {
    Wearer w = checkIfExistsWearer(routeTrans.getWearer().getID());
    if (w == null) return "Wearer does not exist anymore";
    WearerInventory wi = routeTrans.getWearerInventory();
    if (wi == null) return "WearerInventory does not exist anymore";
    if (routeTrans.getNewEmblemTemplate() == null) return "New Emblem is not set";
    long newEmblemTemplateID = routeTrans.getNewEmblemTemplate().getID();
    pdWearerInventory.updateEmblem(wi.getID(), newEmblemTemplateID > -1 ? newEmblemTemplateID : -999);
    return PROCESS_OK;
  }

  /**
   * Example output: two tabs, "Process transaction ", the type description, " for stop 12," when a
   * stop was resolved, then " customer ", its number and name. The customer must not be null.
   */
  private String processingRouteTransactionDesc(Stop stop, Customer customer, String rttDesc) {
    return TAB + TAB + "Process transaction " + rttDesc +
            (stop != null ? " for stop " + stop.getStopNumber() + "," : "") +
            " customer " + customer.getNumber() + SPACE + customer.getName();
  }

  /**
   * When the transaction has no wearer yet, creates the wearer, its employment with sequence 1,
   * optional default prices and a locker, and shares the new wearer with later add-wearer
   * transactions of the same master; in all cases it finishes by creating the inventory line
   * through processCreateWearerInvTrans. msgError is set before each risky call so the catch can
   * say which step failed.
   */
  public String processAddWearerTrans(RouteTransaction invTrans,
      Customer cust) {
    String msgError = "Error on creating wearer method";
    msgError = checkValidAddWearerInvTrans(invTrans, cust);
    if (!msgError.equals("")) 
          return msgError;
    if (invTrans.getWearer() == null) { 
      int wearerNameDefinition;
      try {
        // A stored 0 is turned into 1 before it is used as the default wearer number for the free
        // number lookup.
        if (defaultWearerNr == 0)
          defaultWearerNr = 1;
        long wearerNr = -1;
        msgError = "Get a new wearer number when necessary for "
            + invTrans.getNumberValue7()
            + " check for errors in server log !!";
        // When the number requested from the device is already taken the lookup yields another
        // one, for example 16 instead of 15; the transaction's number is then replaced so the
        // wearer, messages and later steps use the number actually created. A failure reading
        // WEARERNAMEDEFINITION also lands in the catch and aborts with the free-number message.
        wearerNr = pdWearer.getFirstFreeWearerPerCustomerNumber(
            cust.getID(), invTrans.getNumberValue7(), defaultWearerNr, null);
        wearerNameDefinition = AppServer
            .getInstance()
            .getIntSettingValue(
                session.getCurrentBusinessUnit().getPlant(),
                "WEARERNAMEDEFINITION");
        if (wearerNr != invTrans.getNumberValue7()) {
          msgError = "A new wearer number "
              + wearerNr
              + " was generated because the wearer from PDA with number "
              + invTrans.getNumberValue7() + " already exists!";
          proxyPL.setMessage(TAB + TAB + msgError);
          invTrans.setNumberValue7(wearerNr);
        }
      } catch (Exception ex) {
        proxyPL.setErrorMessage(TAB + TAB + msgError);
        return msgError;
      }
      Wearer wearer = new Wearer();
      wearer.setWearerNumber(invTrans.getNumberValue7());
      wearer.setCustomer(cust);
      // WEARERNAMEDEFINITION 1 takes the full name from string value 3, any other value from
      // string value 1.
      wearer.setFullName(wearerNameDefinition == 1 ? invTrans
          .getStringValue3() : invTrans.getStringValue1());
      wearer.setFirstName(invTrans.getStringValue4());
      wearer.setEmblemName(invTrans.getStringValue2());
      // Search name is cut to 20 characters: a 25-character value keeps its first 20, a shorter
      // one is used whole.
      wearer.setSearchName(invTrans.getStringValue3().length() > 20 ? invTrans
          .getStringValue3().substring(0, 20) : invTrans.getStringValue3());
      wearer.setRemark(invTrans.getStringValue5());
      // Both the start and end dates of the transaction must be set; converting through LocalDate
      // drops their time part.
      wearer.setDateActive(Date.valueOf(invTrans.getDateValue1().toLocalDate()));
      wearer.setDateInactive(Date.valueOf(invTrans.getDateValue2().toLocalDate()));
      wearer.setDummyForPool(false);
      wearer.setSex('M');
      wearer.setCustomerEmployeeNumber(invTrans.getStringValue8());
      wearer.setFlag(null);
      wearer.setFlagStartDate(null);
      try {
        proxyPL.setMessage(TAB
            + TAB
            + "Creating wearer  "
            + wearer.getWearerNumber()
            +
            ", "
            + wearer.getFullName());
        pdWearer.create(wearer);
      } catch (Exception e) {
        msgError = "Error when create wearer record "
            + invTrans.getNumberValue7();
        proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
        return msgError;
      }
      WearerEmployment we = new WearerEmployment();
      we.fillDefaultValues();
      we.setWearer(wearer);
      // Sequence 1 matters because getWearerEmpl prefers the employment with this sequence number
      // when later transactions of the wearer are processed.
      we.setSequenceNumber((short) 1);
      long dpID = -1;
      DistributionPoint dp = null;
      String bankStr = invTrans.getStringValue9();
      String lockerStr = invTrans.getStringValue10();
      try {
        msgError = "Department ID " + invTrans.getNumberValue8()
            + "does not exists";
        long deptNr = HelperService.getIDByCode(
            "DEPARTMENT", "DEPARTMENT_ID",
            "DEPARTMENTNUMBER", Long.valueOf(invTrans.getNumberValue8()));
        msgError = "First Distribution point record for wearer "
            + invTrans.getNumberValue7() + " on department "
            + deptNr + " can not be found.";
        // An explicit distribution point in number value 11 wins; otherwise the first distribution
        // point of the department given in number value 8 is used.
        dpID = invTrans.getNumberValue11() > 0 ? invTrans.getNumberValue11() 
                      : pdDistributionPoint.getFirstDistributionPointOfDepartment(invTrans.getNumberValue8(), false);
        dp = new DistributionPoint(dpID);
        pdDistributionPoint.load(dp);
        we.setDistributionPoint(dp);
        // The three tests are joined by OR: a non-empty bank, a non-empty locker text or a locker
        // ID above 0 each leave the employment without a delivery point, so it comes from the
        // locker; otherwise the distribution point's delivery point is used.
        if (bankStr!=null && !"".equals(bankStr) || lockerStr!=null && !"".equals(lockerStr) || invTrans.getDoubleValue2()>0)
            we.setDeliveryPoint(null);
        else we.setDeliveryPoint(dp.getDeliveryPoint()); 
      } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
        return msgError;
      }
      we.setWearerFunction(invTrans.getNumberValue10() <= 0 ? null
          : new WearerFunction(invTrans.getNumberValue10()));
      // Default prices are copied only for garment rent specification 3 or 5 and only when a
      // wearer function is set; a failed price load is reported and the employment is still
      // created without prices.
      if ((cust.getGarmentRentSpecification() == 3 
          || cust.getGarmentRentSpecification() == 5)
              && we.getWearerFunction() != null) { 
        List<DefaultWearerPrice> prices = null;
        List<WearerEmpPrice> wearerEmpPrices = null;
        try {
          prices = pdDefaultWearerPrice.loadAll(we.getWearerFunction().getID()); 
        } catch (Exception e) {
          msgError = "No fixed wearer price found for this wearer function";
          proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
        }
        if (prices != null && !prices.isEmpty()) {
          wearerEmpPrices = new ArrayList<>();
          for(DefaultWearerPrice defaultWearerPrice : prices) {
            WearerEmpPrice wearerEmpPrice = new WearerEmpPrice(-1);
            wearerEmpPrice.setDbFlag('I');
            wearerEmpPrice.setPrice(defaultWearerPrice.getPrice());
            wearerEmpPrice.setStartDate(defaultWearerPrice.getStartDate());
            wearerEmpPrice.setSystemUserID(defaultWearerPrice.getSystemUserID());
            wearerEmpPrice.setTimestamp(defaultWearerPrice.getTimestamp());
            wearerEmpPrice.setWearerEmployment(we);
            wearerEmpPrices.add(wearerEmpPrice);
            // The first copied price becomes the actual price, so the order of the loaded default
            // prices decides which one applies.
            if (we.getActualPrice() == null)
              we.setActualPrice(wearerEmpPrice);
          }
          we.setDefaultPrices(wearerEmpPrices);
        }
      } 
      we.setFlagStartDate(null);
      // Called before the wearer is put on the transaction, so inside createOrUpdateLocker the
      // transaction has no wearer and the locker is stored without a connected employment; a null
      // return leaves the employment without a locker.
      we.setLocker(createOrUpdateLocker(invTrans, cust, we.getDistributionPoint())); 
      try {
        msgError = "Error when create wearer employment record for wearer "
            + invTrans.getNumberValue7()
            + " :please check if wearer employment already exists.";
        pdWearerEmployment.create(we);
      } catch (Exception e) {
        return msgError;
      }
      List<WearerEmployment> wearerEmployments = new ArrayList<>();
      wearerEmployments.add(we); 
      wearer.setWearerEmployments(wearerEmployments);
      invTrans.setWearer(wearer);
      // Scans only transactions not yet processed; each one of type 300 with the same master
      // transaction ID gets this wearer, so it adds its inventory to the same wearer instead of
      // creating another one. Both master links must be set for a match.
      Iterator<RouteTransaction> itTrans = approvedRouteTransactions.listIterator();
      while (itTrans.hasNext()) {
        RouteTransaction currentTrans = itTrans.next();
        if (currentTrans.getRouteTransactionType().getID() == 300L
            && invTrans.getMasterRouteTransaction() != null
            && currentTrans.getMasterRouteTransaction() != null
            && currentTrans.getMasterRouteTransaction().getID() == invTrans
                .getMasterRouteTransaction().getID()) {
          currentTrans.setWearer(wearer);
        }
      }
    }
    // For a newly created wearer this is the employment built above; for an existing wearer it is
    // whichever employment its loaded list holds first.
    WearerEmployment wemp = invTrans.getWearer()
        .getWearerEmployments().get(0);
    return processCreateWearerInvTrans(invTrans, cust, wemp, Date.valueOf(invTrans.getDateValue1().toLocalDate()));
  }

  /**
   * Returns the success marker or the first failed check: the transaction was already processed as
   * type 300, or the department, function or locker given by ID belongs to another customer. An ID
   * of 0 or below skips its check; runtime exceptions propagate while checked ones become the
   * error text.
   */
  public String checkValidAddWearerInvTrans(RouteTransaction invTrans,
      Customer cust) {
    String msgError = "Error on checking if valid Add Wrarer Transaction";
    
    try {
      if (pdRouteTransaction.isRouteTransactionAlreadyProcessed(invTrans,
          300)) {
        msgError = "Transaction was already processed! ";
        return msgError;
      }
    } catch (RuntimeException re) {
        throw re;
    } catch (Exception ex) {
      proxyPL.setErrorMessage(TAB + TAB + msgError);
      return msgError;
    }
    
    
    if (invTrans.getNumberValue8() > 0) {
      try {
        // The lookup yields the customer ID stored on the department row, which must equal the
        // transaction's customer.
        long custID = HelperService.getIDByCode(
            "DEPARTMENT", "DEPARTMENT_ID",
            "CUSTOMER_ID", Long.valueOf(invTrans.getNumberValue8()));
        msgError = "Department ID " + invTrans.getNumberValue8()
            + " does not exist any longer for customer "
            + cust.getNumber();
        if (custID != cust.getID()) {
          proxyPL.setErrorMessage(TAB + TAB + msgError);
          return msgError;
        }
      } catch (RuntimeException re) {
        throw re;
      } catch (Exception ex) {
        proxyPL.setErrorMessage(TAB + TAB + msgError);
        return msgError;
      }
    }
    if (invTrans.getNumberValue10() > 0) {
      try {
        msgError = "Function ID " + invTrans.getNumberValue10()
            + " does not exist any longer for customer "
            + cust.getNumber();
        long custID = HelperService.getIDByCode(
            "WEARERFUNCTION", "WEARERFUNCTION_ID",
            "CUSTOMER_ID", Long.valueOf(invTrans.getNumberValue10()));
        if (custID != cust.getID()) {
          proxyPL.setErrorMessage(TAB + TAB + msgError);
          return msgError;
        }
      } catch (RuntimeException re) {
        throw re;
      } catch (Exception ex) {
        proxyPL.setErrorMessage(TAB + TAB + msgError);
        return msgError;
      }
    }
    if (invTrans.getDoubleValue2() > 0) {
      try {
        msgError = "Locker ID " + (long) invTrans.getDoubleValue2()
            + " does not exist any longer for customer "
            + cust.getNumber();
        // The locker ID travels as a double and is truncated to a long, so 42.0 becomes 42.
        long custID = HelperService.getIDByCode(
            "LOCKER", "LOCKER_ID", "CUSTOMER_ID",
            Long.valueOf((Double.valueOf(invTrans.getDoubleValue2())).longValue()));
        if (custID != cust.getID()) {
          proxyPL.setErrorMessage(TAB + TAB + msgError);
          return msgError;
        }
      } catch (RuntimeException re) {
        throw re;
      } catch (Exception ex) {
        proxyPL.setErrorMessage(TAB + TAB + msgError);
        return msgError;
      }
    }
    return PROCESS_OK;
  }

  /**
   * Creates a new locker when locker text is given and no locker ID, or loads and updates the
   * locker whose ID is given; either way it is stored with status 2 and the wearer's employment
   * when one is found. Returns null when neither is given or when storing fails, after reporting
   * the failure.
   */
  public Locker createOrUpdateLocker(RouteTransaction invTrans,
          Customer cust, DistributionPoint distributionPoint) {
    String msgError = "Error on create locker method";
    Locker locker = null;
    WearerEmployment we = null;
    Wearer w = null;
    // A wearer that cannot be loaded is treated like no wearer, so the locker is saved without a
    // connected employment.
    if (invTrans.getWearer() != null) {
        w = new Wearer(invTrans.getWearer().getID());
        try {
            pdWearer.load(w);
        } catch (ServerArchipelException e) {
            w = null; 
        }
        if (w != null)
          we = getWearerEmpl(w);
    }

    if (invTrans.getStringValue10() != null
        && !"".equals(invTrans.getStringValue10())
        && invTrans.getDoubleValue2() <= 0) { 
      try {
        locker = new Locker();
        locker.setLocker(invTrans.getStringValue10());
        locker.setLockerStatus((short) 2);
        locker.setConnectedWearerEmp(we);
        locker.setCustomer(cust);
        locker.setBank(invTrans.getStringValue9());
        // The distribution point must not be null here; its delivery point becomes the locker's
        // delivery point.
        locker.setDeliveryPoint(distributionPoint.getDeliveryPoint());
        pdLocker.create(locker);
      } catch (Exception ex) {
        proxyPL.setErrorMessage(TAB + TAB + msgError + ex.getMessage());
        return null;
      }
    } else if (invTrans.getDoubleValue2() > 0) {    
      try {
        msgError = "Error when load locker ID record "
            + invTrans.getDoubleValue2() + " for wearer "
            + invTrans.getNumberValue7()
            + " : Please check, locker does not exits ";
        locker = new Locker();
        locker.setID((long) invTrans.getDoubleValue2());
        pdLocker.load(locker);
        locker.setLockerStatus((short) 2);
        locker.setConnectedWearerEmp(we);
        msgError = "Error when update locker record with status occupied "
            + " : locker/ bank " + " " + locker.getLocker() + "/ "
            + locker.getBank() + " for wearer "
            + invTrans.getNumberValue7();
        pdLocker.store(locker);
      } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + msgError + e.getMessage());
        return null;
      }
    }
    return locker;
  }

  /**
   * Quits a wearer as of string date value 2 once the driving date is not before the wearer's
   * start date: a wearer active from day 10 cannot be quit on route day 9, while day 10 compares
   * as 0 and proceeds. Any checked failure is reported as the wearer no longer existing.
   */
  public String processQuitWearerTrans(RouteTransaction routeTrans,
      Date routeDate) {
    try {
      Wearer w = new Wearer(routeTrans.getWearer().getID());
      pdWearer.load(w);
      if (routeDate.compareTo(w.getDateActive()) < 0) 
        return "Route date is smaller than start date of wearer  "
            + w.getWearerNumber() + ", wearer can not be quit ";
      w.setChangeDateInactive(true);
      w.setDateInactive(Date.valueOf(routeTrans.getDateValue2().toLocalDate()));
      List<WearerEmployment> wearerEmplList = w.getWearerEmployments();
      for(WearerEmployment we : wearerEmplList) {
        // Without the smart barcode module, each employment's locker is released and its delivery
        // point kept, taken from the locker or else the distribution point; with the module the
        // lockers stay attached here, matching the release flag passed to updateWearerAndLocker.
        if (!hasSmartBarcodes()) {
          if (we.getLocker() != null) {
            DeliveryPoint deliveryPoint = we.getLocker().getDeliveryPoint() != null ?
                we.getLocker().getDeliveryPoint() : we.getDistributionPoint().getDeliveryPoint();
            we.setDeliveryPoint(deliveryPoint);
            we.setLocker(null);
          }   
          we.setDbFlag('U');
          we.setWearer(w);
      }
      // Merchandise buyout records are created per employment whenever the module is present,
      // independent of the smart barcode branch.
      if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE))
        createMBYORecords(we);
    }
      return updateWearerAndLocker(w);
    } catch (RuntimeException re) {
        throw re;
    } catch (Exception e) { 
      return WEARER_DOES_NOT_EXIST;
    }
  }

  private boolean hasSmartBarcodes() {
    return AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES);
  }

  /**
   * Persists the quit wearer; releasing lockers is requested only without the smart barcode
   * module. Runtime exceptions propagate, checked ones become an error text naming the wearer
   * number.
   */
  private String updateWearerAndLocker(Wearer w) {
    try {
      garmentService.updateWearerAndLockerOnTrans(w, true, true, !hasSmartBarcodes(), true);
      return PROCESS_OK;
    } catch (RuntimeException re) {
        throw re;
    } catch (Exception e) {
      return "Error on procedure for quit wearer: "
          + "update wearer/ release lockers "+ w.getWearerNumber()+", wearer can not be quit";
    }
  }

  /**
   * Ends one inventory line as of date value 2: the line must start on or before that date, its
   * whole circulating inventory is marked to be returned, replacement work orders for it are
   * cancelled and its garments get the quit flag. Returns the last msgError set when a lookup or
   * store fails.
   */
  public String processQuitProduct(RouteTransaction routeTrans,
          Customer cust) {
    String msgError = "Error on quit product method";
    try {
      Wearer w = null;
      msgError = "Wearer does not exist anymore";
      w = checkIfExistsWearer(routeTrans.getWearer().getID());
      if (w == null) return msgError;
      msgError = getTransInvDetail(routeTrans);
      if (routeTrans == null) return PROCESS_OK;
      WearerEmployment we = null;
      // Product, size, finishing method and emblem template come from number values 3 to 6; each
      // is checked only when above 0.
      msgError = existsProdSize(routeTrans.getNumberValue3(),
              routeTrans.getNumberValue4(),
              routeTrans.getNumberValue5(),
              routeTrans.getNumberValue6(), cust);
      if (!msgError.equals(PROCESS_OK)) return msgError;
      msgError = "Error when determining wearer employment!";
      we = getWearerEmpl(w);
      if (we == null) return msgError;
      msgError = "Product does not exists when try to quit a wearer inventory record";
      String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
      msgError = "Size definition does not exists when try to quit a wearer inventory record";
      String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());     
      WearerInventory wInv = routeTrans.getWearerInventory();
      Date routeDate = Date.valueOf(routeTrans.getDateValue2().toLocalDate());
      if (wInv != null) {
          pdWearerInventory.load(wInv);
          if (routeDate.compareTo(wInv.getDateActive()) < 0) {
              msgError = "Route date is smaller than start date of wearer inventory of wearer "
                  + w.getWearerNumber()
                  + " this product " + prodCode + " size " + sizeCode
                  + "  can not be quit on this date";
              proxyPL.setErrorMessage(TAB + TAB + msgError);
              return msgError;
          }
          wInv.setDateInActive(Date.valueOf(routeTrans.getDateValue2().toLocalDate()));
          // Setting the quantity to be returned to the circulating inventory means every garment
          // in circulation is expected back; for example 6 in circulation gives 6 to return.
          wInv.setQtyToBeReturnedDecreaseMax(wInv.getCircInventory());
          try {
              msgError = "Error when update wearer inventory for quit. ";
              pdWearerInventory.store(wInv);
              msgError = "Error when update with flag for quit wearer all garments in circulation.";
              Date date = new Date(System.currentTimeMillis());
              garmentService.cancelReplacementWOForWearerInventory(wInv);
              // The flag date is the earlier of today and the route date: with today on day 5, a
              // route on day 8 gives day 5 and a route on day 3 gives day 3.
              pdWearerInventory.putAutomaticFlagQuitWearerInventory(date
                      .compareTo(new Date(routeDate.getTime())) <= 0 ? date
                      : new Date(routeDate.getTime()), wInv.getID(), false);
              if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)) {
                MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
                CustomerExtraInfo cei = new CustomerExtraInfo(cust.getID());
                try {
                  pdCustomerExtraInfo.loadInfo(cei);
                } catch (NoDataFoundException  sqle) {
                  cei = null;
                } 
                // Buyout records are written only when the wearer's customer has extra info and
                // the freshly loaded extra info has the buyout charge switched on; missing extra
                // info simply skips this step.
                if (w.getCustomer().getCustomerExtraInfo() != null 
                    && cei != null && cei.isMerchandiseBuyoutCharge()) {
                  mbyoProcessing.createMBYOPerWinv(cust.getID(),
                      wInv.getID(), routeDate, null, false);
                }
              }
              return PROCESS_OK;
          } catch (ServerArchipelException ex) {
              proxyPL.setErrorMessage(TAB + TAB + msgError);
              return msgError;
          }
      } else {
          msgError = "Wearer inventory cannot be found";
      }

    } catch (ServerArchipelException | ProcessCancelledException ex) {
      proxyPL.setErrorMessage(TAB + TAB + msgError + SPACE + ex.getMessage());
    }
    return msgError;
  }

  /**
   * Adds an inventory line for an existing wearer: resolves the wearer and its preferred
   * employment, reloads the employment and passes it to processCreateWearerInvTrans with date
   * value 1 as the work order date. Any exception returns the last msgError set.
   */
  public String processAddProduct(RouteTransaction routeTrans,
      Customer cust) {
    String msgError = "Error on add product method";
    try {
      Wearer w = null;
      msgError = "Wearer does not exist anymore";
      w = checkIfExistsWearer(routeTrans.getWearer().getID());
      if (w == null) return msgError;
      msgError = "Error when determining wearer employment!";
      WearerEmployment we = getWearerEmpl(w);
      if (we == null) return msgError;
      msgError = "Error importing wearer inventory!";
      pdWearerEmployment.load(we);
      we.setWearer(w);
      getTransInvDetail(routeTrans);
      return processCreateWearerInvTrans(routeTrans, cust, we, Date.valueOf(routeTrans.getDateValue1().toLocalDate()));
    } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : " + e.getMessage());
        return msgError;
    }
  }

  /**
   * Builds the inventory line from number values 1 to 6 and date value 1, saves it as a new line
   * or over a reusable existing one, and may generate the wearer's work order. The line is saved
   * only when a finishing method can be determined; otherwise the result names the missing
   * finishing method.
   */
  public String processCreateWearerInvTrans(RouteTransaction routeTrans,
      Customer cust, WearerEmployment we, Date routeDate) {
    String msgError = "Error on creating wearer inventory method";
    WearerInventory updateWearerInventory = null;
    boolean wiFound = false;
    long wearerInventoryGradeID = -1;
    if (routeTrans.getRouteTransactionType().getID() == 300L) {
      msgError = existsProdSize(routeTrans.getNumberValue3(),
          routeTrans.getNumberValue4(),
          routeTrans.getNumberValue5(),
          routeTrans.getNumberValue6(), cust);
      if (!msgError.equals("")) return msgError;
    }
    // Types other than 300 and 302 must not already hold this product and size; a duplicate stops
    // processing only for type IDs of 302 or higher. Type 302 skips this check.
    if (routeTrans.getRouteTransactionType().getID() != 300L) {
      if (routeTrans.getRouteTransactionType().getID() != 302L) {
        msgError = checkIfProdSizeExistsPerWearer(routeTrans
                .getNumberValue3(), routeTrans.getNumberValue4(),
            routeTrans.getNumberValue5(), routeTrans
                .getNumberValue6(), we, cust, false);
        if (!msgError.equals("") && routeTrans.getRouteTransactionType().getID() >= 302L) {
          return msgError;
        }
      }
    } else {
      // For type 300, existing lines of the same product, size and finishing method are inspected
      // so a line can be deleted, reused or copied for its grade.
      ArrayList listWI = getProductSizePerWearer(routeTrans
              .getNumberValue3(), routeTrans.getNumberValue4(),
          routeTrans.getNumberValue5(), routeTrans
              .getNumberValue6(), we, cust);
      try {        
        if (listWI!=null && !listWI.isEmpty()) {
          wiFound = true;
          Iterator it = listWI.iterator();
          while (it.hasNext()) {
            WearerInventory wi = (WearerInventory) it.next();
            // A line inactive by today with nothing in circulation is deleted, for example
            // inactive since yesterday with 0 circulating; wiFound then reflects only the last
            // line inspected.
            if (wi.getDateInActive().compareTo(currentDate) <= 0 && wi.getCircInventory() == 0) {
              pdWearerInventory.deleteWearerInventory(wi.getID());
              wiFound = false;
            } else {
              // A line ending no later than the system maximum date and with no work order line
              // yet is chosen for reuse; when several qualify the last one wins.
              if ((wi.getDateInActive().compareTo(ABSDateUtils.getABSMaxDate()) <= 0) && !pdWorkOrder.existsWorkOrderLine(wi))
                updateWearerInventory = wi;
            }
            // The grade of each inspected line is kept, so the last inspected line decides the
            // grade of the saved line; every inspected line needs a special grade.
            wearerInventoryGradeID = wi.getSpecialGrade().getID();
          }
        }
      } catch (Exception ex) {
        proxyPL.setErrorMessage(TAB + TAB + ex.getMessage());
      }
    }
    WearerInventory wi = new WearerInventory();
    wi.fillDefaultValues();
    wi.setWearerEmployment(we);
    wi.setProduct(new Product(routeTrans.getNumberValue3()));
    wi.setSizeDefinition(new SizeDefinition(routeTrans
            .getNumberValue4()));
    String prodCode = "";
    String sizeCode = "";
    String finMethodCode = "";
    msgError = "";
    try {
      msgError = "Product does not exists";
      prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
      msgError = "Size definition does not exists";
      sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());
    } catch (RuntimeException re) {
        throw re;
    } catch (Exception e) {
      return msgError;
    }
    long idFM = routeTrans.getNumberValue5();  
    // A finishing method ID of 0 means the first finishing method in the customer's product list
    // for this product and size is taken; a list entry without one leaves the ID at 0.
    if (idFM == 0)
      try {
        ProductListPerCustomer plpc = pdProductListPerCustomer
            .getPLPCWithFirstFinishingMethod(cust.getID(),
                routeTrans.getNumberValue3(),
                routeTrans.getNumberValue4());
        if (plpc.getFinishingMethod() != null)
          idFM = plpc.getFinishingMethod().getID();
      } catch (RuntimeException re) {
          throw re;
      } catch (Exception e) {
        msgError = "Error when determine first finishing method for customer "
            + cust.getNumber()
            + " product "
            + prodCode
            + " size "
            + sizeCode;
        return msgError;
      }
    if (idFM > 0) { 
      wi.setFinishingMethod(new FinishingMethod(idFM));
      try {
        msgError = "Finishing method ID " + idFM + "does not exists";
        finMethodCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", idFM);
      } catch (RuntimeException re) {
          throw re;
      } catch (Exception e) {
        return msgError;
      }
      if (routeTrans.getNumberValue6() > 0)
        wi.setEmblemTemplate(new EmblemTemplate(routeTrans
            .getNumberValue6()));
      wi.setMaxInventory((int) routeTrans.getNumberValue1());
      wi.setChangesPerWeek((int) routeTrans.getNumberValue2());
      // The start date comes from the transaction and falls back to dateForUpdate only when date
      // value 1 is missing.
      wi.setDateActive(routeTrans.getDateValue1() != null ? Date.valueOf(routeTrans.getDateValue1().toLocalDate()) : dateForUpdate);
      wi.setDateInActive(Date.valueOf(routeTrans.getDateValue2().toLocalDate()));
      wi.setDateInActive(ABSDateUtils.getABSMaxDate());
      wi.setPersonalizedGarment(true);
      // A requested grade is only checked for existence and a failure only produces a message; the
      // grade applied to the line comes from the existing lines inspected above.
      long gradeID = (long) routeTrans.getDoubleValue3();
      if (gradeID > 0)
        try {
          getCodeValue("QUALITYGRADE", "QUALITYGRADE_ID", gradeID);
        } catch (Exception e) {
          proxyPL.setMessage(TAB + TAB + "Requested grade does not exists with ID: "
              + gradeID + " " + e.getMessage()); 
        }
        if (wearerInventoryGradeID > 0) {
          wi.setSpecialGrade(new QualityGrade(wearerInventoryGradeID));
        }
        try {
          // When matching lines exist but none qualifies for reuse, no row is written, yet the
          // line still joins the work order pool below.
          if (wiFound) {
              if (updateWearerInventory != null) {
                wi.setID(updateWearerInventory.getID());
                wi.setTimestamp(updateWearerInventory.getTimestamp());
                pdWearerInventory.store(wi);
              }
          } else
            pdWearerInventory.create(wi);
        } catch (Exception e) {
          msgError = "Error importing wearer inventory for wearer "
              + we.getWearer().getWearerNumber() + " product "
              + prodCode + " size "
              + sizeCode + " finishing method "
              + finMethodCode + ". Inventory line already exists!";
          proxyPL.setMessage(TAB + TAB + msgError + SPACE + e.getMessage());
          return msgError;
        }
        // Pooled so the work order generator can include this line when WEARERINVENTORYSELECTION
        // is 1.
        wearerInventoriesForWorkOrders.add(wi);
        boolean existAnyOtherTransOfTheseTypes;
        // A work order is generated only by the last pending transaction of the wearer: for type
        // 300 when no other type 300 remains for the wearer, otherwise when no type 302 or 307
        // remains. With three type 302 lines for one wearer, the first two return success and the
        // third creates the work order.
        long transTypeID = routeTrans.getRouteTransactionType().getID(); 
        if (transTypeID == 300L) {
          existAnyOtherTransOfTheseTypes = existsOtherTransAddWearerForThisWearer(routeTrans);
        } else
          existAnyOtherTransOfTheseTypes = existsTransOfAddProductOrIncreaseInventoryForThisWearer(routeTrans);
        if (!existAnyOtherTransOfTheseTypes) { 
          try {
            msgError = "Error when create work order for wearer "
                + we.getWearer().getWearerNumber() + ".";
            // A result of -1 means no work order was created, and the message saying so is
            // returned as the transaction's error.
            long woNumber = generateWorkOrderImportPDA(routeDate, routeTrans, cust, we);
            if (woNumber > -1) {
              msgError = "Work order " + woNumber + " is created for wearer "
                  + we.getWearer().getWearerNumber() + ".";
              proxyPL.setMessage(TAB + TAB + msgError);
              return PROCESS_OK;
            }
            msgError = "No Work Order it is created for wearer " + we.getWearer().getWearerNumber() + ".";
            proxyPL.setMessage(TAB + TAB + msgError);
            return msgError;
          } catch (Exception e) {
            proxyPL.setErrorMessage(TAB + TAB + msgError + SPACE + e.getMessage());
            return msgError;
          }
       }
       return PROCESS_OK; 
    }
    msgError = "No finishing method for customer " + cust.getNumber()
      + " product " + prodCode + " size "
      + sizeCode + ".";
    return msgError;
  }
  
  /**
   * Returns the loaded wearer, or null when the ID lookup yields a different ID, loading fails or
   * a checked exception occurs; only the first two cases are reported to the progress listener.
   * Runtime exceptions propagate.
   */
  public Wearer checkIfExistsWearer(long wID) {
    String msgError = "Error on checking if exists wearer method";
    Wearer w = null;
    try {
      long idW = HelperService.getIDByCode(WEARER_TABLE, "wearer_ID",
              "wearer_ID", Long.valueOf(wID));
      if (idW != wID) {
        msgError = WEARER_DOES_NOT_EXIST;
        proxyPL.setErrorMessage(TAB + TAB + msgError);
        return null;
      }
      w = new Wearer(idW);
      try {
        pdWearer.load(w);
        return w;
      } catch (Exception ex) {
        msgError = "Error when load wearer ";
        proxyPL.setErrorMessage(TAB + TAB + msgError + ex.getMessage());
        return null;
      }
    } catch (RuntimeException re) {
        throw re;
    } catch (Exception ex) {
      msgError = WEARER_DOES_NOT_EXIST;
    }
    return null;
  }

  /**
   * Lowers the maximum and changes per week of every inventory line of the product and size on the
   * wearer's preferred employment, and for active lines whose product list entry has
   * isCodeUniquely set it flags garments to be returned. Afterwards each line is stored, a price
   * from double value 1 may be added and buyout records may be written. Returns the last msgError
   * set when anything fails.
   */
  public String processDecreaseQtyProductTrans(RouteTransaction routeTrans,
      Date routeDate) {
    Wearer w;
    String msgError = "Error on decreasing quantity product method";
    try {
      try {
        msgError = "Wearer does not exist anymore";
        w = checkIfExistsWearer(routeTrans.getWearer().getID());
        if (w == null) return msgError;
      } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
            + e.getMessage());
        ExceptionHandlerServer.handleWithLogOnly(e, GENERIC_ERROR);
        return msgError;
      }
    WearerEmployment we = getWearerEmpl(w);
    msgError = getTransInvDetail(routeTrans);
    if (!msgError.equals(""))
      return msgError;
    msgError = "Product does not exist for this wearer";
    ArrayList listWI = getWearerInvForProdSizePerWearer(routeTrans
        .getNumberValue3(), routeTrans.getNumberValue4(), w, we);
    if (listWI == null)
      return msgError;
    // The wearer's customer is filled from the wearer table when missing, because the product list
    // lookup and buyout records need the customer ID.
    if (routeTrans.getWearer().getCustomer() == null) {
      long customerID = HelperService.getObjectByCode(WEARER_TABLE,
              "CUSTOMER_ID", 1, new String[] {"WEARER_ID"},
              new Object[] {Long.valueOf(routeTrans.getWearer().getID())},
              Long.class).longValue();
      routeTrans.getWearer().setCustomer(new Customer(customerID));
    }
    CustomerExtraInfo cei = null;
    boolean hasMBYO = AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE);
    if (hasMBYO) {
      cei = new CustomerExtraInfo(routeTrans.getWearer().getCustomer().getID());
      try {
        pdCustomerExtraInfo.loadInfo(cei);
      } catch (NoDataFoundException  sqle){
        cei = null;
      }
    }
    Iterator itWearerInv = listWI.iterator();
    while (itWearerInv.hasNext()) {
        WearerInventory wInv = (WearerInventory) itWearerInv.next();
        ProductListPerCustomer plpc = pdProductListPerCustomer
                .getProductListPerCustomerBasicInfo(routeDate,
                        routeTrans.getWearer().getCustomer().getID(),
                        wInv.getProduct().getID(),
                        wInv.getSizeDefinition().getID(),
                        wInv.getFinishingMethod().getID(), true);
        wInv.setSelectFlagReturn(settingFlagReturnItems);
        // The previous maximum is kept as the temporary maximum before the new one is set, since
        // the difference below may be based on it.
        wInv.setTemporaryMaxInventory(wInv.getMaxInventory());
        wInv.setMaxInventory((int) routeTrans.getNumberValue1());
        wInv.setChangesPerWeek((int) routeTrans.getNumberValue2());
        // Flagging applies only to lines with a product list entry for the route date that has
        // isCodeUniquely set and whose inactive date is missing or after today.
        if (plpc != null && plpc.isCodeUniquely() &&( wInv.getDateInActive() == null ||
                ABSDateUtils.compareSQLDates(wInv.getDateInActive(), currentDate) > 0)) {
          FlagsProcessor flagsProcessor = Main.getBean(FlagsProcessor.class);
          // difference is the count above the new maximum, for example 5 circulating with a new
          // maximum of 2 gives 3; differenceFree is the free-of-charge quantity above its maximum.
          // Values of 0 or below mean nothing is in excess.
          int difference = (makeCircEqualToMaxOnChangeMax == 0 ? wInv.getCircInventory() : wInv.getTemporaryMaxInventory()) - wInv
              .getMaxInventory(); 
          int differenceFree = wInv.getFreeOfChargerQty()
                - wInv.getMaxFreeOfCharge();
            // With neither count in excess the select flag is cleared and
            // attachOrRemoveFlagUniqueItem is called with true for the paid and for the free
            // items; any quantity it returns above 0 is passed on as flags on items without unique
            // codes.
            if (difference <= 0 && differenceFree <= 0) {
                wInv.setSelectFlagReturn(0);
                if (difference <= 0) {
                    int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, true, false, null, plpc);
                    wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                    if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                        flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                        wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                    }
                    wInv.setQtyToBeReturnedDecreaseMax(0);
                }
                if (differenceFree <= 0) {
                    int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, true, true, null, plpc);
                    wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                    if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                        flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                        wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                    }
                    wInv.setQtyToBeReturnedDecreaseFree(0);
                }
            } else {
                // Counts already flagged items, items carrying a replacement flag and
                // customer-owned items, separately for paid and free items; a failed count is
                // logged and taken as 0.
                int items = getNoOfUniqueItemNonPoolForFlag(flagsProcessor, wInv.getID(), false);
                long itemsWithFlagReplacement = getNoOfItemsForBothReplacementFlag(flagsProcessor, wInv.getID(), false, false);
                int itemsCustomerOwned = getNoOfItemsCustomerOwned(flagsProcessor, wInv.getID(), false);
                int itemsFree = getNoOfUniqueItemNonPoolForFlag(flagsProcessor, wInv.getID(), true);
                long itemsWithFlagReplacementFree = getNoOfItemsForBothReplacementFlag(flagsProcessor, wInv.getID(), false, true);
                int itemsCustomerOwnedFree = getNoOfItemsCustomerOwned(flagsProcessor, wInv.getID(), true);
                // When the excess is larger than all counted items together, the quantity to
                // return becomes the excess minus flagged items: difference 3 with 1 flagged item
                // and no others gives 2. Flags are then attached unless the select flag is 1, by
                // age when UNFCUSTOM is present and the line asks for it.
                if ((difference > 0 && difference > (items + itemsWithFlagReplacement + itemsCustomerOwned))
                      || (differenceFree > 0 && differenceFree > (itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree))) {
                    if (difference > 0 && difference > (items + itemsWithFlagReplacement + itemsCustomerOwned))
                      wInv.setQtyToBeReturnedDecreaseMax(difference - items);
                    if (differenceFree > 0 && differenceFree > (itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree))
                      wInv.setQtyToBeReturnedDecreaseFree(differenceFree - itemsFree);
                    if (wInv.getSelectFlagReturn() != 1) {
                        if (difference > 0 && difference > (items + itemsWithFlagReplacement + itemsCustomerOwned)) {
                            if (AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM) && wInv.hasFlagReturnOldestOrNewestItems())
                                flagsProcessor.attachOrRemoveOldestNewestItemsReturnFlag(wInv, false, plpc);
                            else {
                                int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, false, false, null, plpc);
                                wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                                if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                                    flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                                    wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                                }
                            }
                            wInv.setQtyToBeReturnedDecreaseMax(0);
                        }
                        if (differenceFree > 0 && differenceFree > (itemsFree + itemsWithFlagReplacementFree + itemsCustomerOwnedFree)) {
                            if (AppServer.getInstance().hasModule(ABSModules.UNFCUSTOM) && wInv.hasFlagReturnOldestOrNewestItems())
                                flagsProcessor.attachOrRemoveOldestNewestItemsReturnFlag(wInv, true, plpc);
                            else {
                                int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, false, true, null, plpc);
                                wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                                if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                                    flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                                    wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                                }
                            }
                            wInv.setQtyToBeReturnedDecreaseFree(0);
                        }
                    }
                }
                // An excess equal to the flagged items needs no further returns, so the quantity
                // is reset to 0.
                if (difference == items)
                    wInv.setQtyToBeReturnedDecreaseMax(0);
                if (differenceFree == itemsFree)
                    wInv.setQtyToBeReturnedDecreaseFree(0);
                // When fewer are in excess than are already flagged, the surplus is items minus
                // excess, for example 3 flagged with an excess of 1 gives 2, and
                // attachOrRemoveFlagUniqueItem is called with true for it.
                if ((difference > 0 && difference < items)
                        || (differenceFree > 0 && differenceFree < itemsFree)) {
                    if (difference > 0 && difference < items)
                      wInv.setQtyToBeReturnedDecreaseMax(items - difference);
                    if (differenceFree > 0 && differenceFree < itemsFree)
                      wInv.setQtyToBeReturnedDecreaseFree(itemsFree
                              - differenceFree);
                    if (wInv.getSelectFlagReturn() != 1) {
                        if (difference > 0 && difference < items) {
                            int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, true, false, null, plpc);
                            wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                            if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                                flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                                wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                            }
                            wInv.setQtyToBeReturnedDecreaseMax(0);
                        }
                        if (differenceFree > 0 && differenceFree < itemsFree) {
                            int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, true, true, null, plpc);
                            wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                            if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                                flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                                wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                            }
                            wInv.setQtyToBeReturnedDecreaseFree(0);
                        }
                    }
                }
                // With no excess left but flagged items present, attachOrRemoveFlagUniqueItem is
                // called with true for the paid items.
                if (difference <= 0 && items > 0) {
                    int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, true, false, null, plpc);
                    wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                    if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                        flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                        wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                    }
                    wInv.setQtyToBeReturnedDecreaseMax(0);
                }
                if (differenceFree <= 0 && itemsFree > 0) {
                    int toBeDecreasedQty = flagsProcessor.attachOrRemoveFlagUniqueItem(wInv, true, true, null, plpc);
                    wInv.setQtyToBeReturnedDecreaseMax(toBeDecreasedQty);
                    if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
                        flagsProcessor.attachDecreaseFlagNonUniqueItem(wInv.getID(),
                                        wInv.getQtyToBeReturnedDecreaseMax(), plpc);
                    }
                    wInv.setQtyToBeReturnedDecreaseFree(0);
                }
            }
        }
        msgError = "Product does not exists when try to decrease qty on a wearer inventory record";
        String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
        msgError = "Size definition does not exists when try to decrease qty on a wearer inventory record";
        String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());
        msgError = "Error when update wearer inventory record for wearer : "
            + w.getWearerNumber()
            + " product "
            + prodCode
            + " size "
            + sizeCode;
        pdWearerInventory.store(wInv);
        // The price is cast to int, so 12.75 becomes 12; a price of 0 adds no price record.
        int priceTrans = (int) routeTrans.getDoubleValue1();
        if (priceTrans != 0) {
          WearerInvPrice wiPrice = new WearerInvPrice();
          wiPrice.setWearerInventory(wInv);
          wiPrice.setPrice(priceTrans);
          wiPrice.setStartDate(new Date(
              routeDate.getTime()));
          msgError = "Error importing wearer inventory price record for wearer : "
              + w.getWearerNumber()
              + ". Please check if already exist a price for the same product "
              + prodCode
              + " size "
              + sizeCode
              + " start date "
              + wiPrice.getStartDate();
          pdWearerInvPrice.create(wiPrice);
        }
        // The decrease buyout records receive the line's quantity to be returned as it stands
        // after the flagging steps above.
        if (hasMBYO) {
          MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
          if (cei != null && cei.isMerchandiseBuyoutCharge()) {
            mbyoProcessing.createMBYOForWearerInventoryDecrease(
                    routeTrans.getWearer().getCustomer().getID(),
                    wInv.getID(), routeDate, wInv.getQtyToBeReturnedDecreaseMax());
          }
        }
      }
      return PROCESS_OK;
    } catch (ProcessCancelledException ex) {
      proxyPL.setErrorMessage(TAB + TAB + msgError);
      ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
      return msgError;
    } catch (Exception ex) {
      proxyPL.setErrorMessage(TAB + TAB + msgError);
      ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
      return msgError;
    }
  }
  
  /**
   * Failures are logged and counted as 0, which lets the decrease treat more of the excess as
   * still to be returned.
   */
  public int getNoOfUniqueItemNonPoolForFlag(FlagsProcessor flagsProcessor, long wiID, boolean free) {
    try {
      return flagsProcessor.getNoOfUniqueItemNonPoolForFlag(wiID, free);
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }
    return 0;
  }
  
  public long getNoOfItemsForBothReplacementFlag(FlagsProcessor flagsProcessor, long wiID, boolean selectionOnDate, Boolean free) {
    try {
      return flagsProcessor.getNoOfItemsForBothReplacementFlag(wiID, selectionOnDate, free);
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }
    return 0;
  }
  
  public int getNoOfItemsCustomerOwned(FlagsProcessor flagsProcessor, long wiID, boolean free) {
    try {
      return flagsProcessor.getNoOfItemsCustomerOwned(wiID, free);
    } catch (Exception ex) {
      ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
    }
    return 0;
  }

  /**
   * Type 300 skips the check; for other types product and size IDs from number values 3 and 4 must
   * both resolve, and the text says which one did not.
   */
  public String getTransInvDetail(RouteTransaction routeTrans) {
    String msg = "Error getting inventory transaction details method";
    if (routeTrans.getRouteTransactionType().getID() != 300L) {
      msg = "Product does not exists";
      try {
        getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
        msg = "Size definition  does not exists";
        getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());
      } catch (RuntimeException re) {
          throw re;
      } catch (Exception e) {
        return msg;
      }
    }
    return PROCESS_OK;
  }

  /**
   * Raises the maximum of the first matching inventory line of the wearer, stores it, adds a price
   * when double value 1 is not 0 and generates a work order unless another type 302 or 307
   * transaction of the same wearer is still pending. A missing work order still counts as success.
   */
  public String processIncreaseQtyProductTrans(RouteTransaction routeTrans,
          Date routeDate, Customer customer) {
    Wearer w;
    WearerInventory wInv;
    String msgError = "Error on increasing quantity product method";
    try {
      try {
        msgError = "Wearer does not exist anymore";
        w = checkIfExistsWearer(routeTrans.getWearer().getID());
        if (w == null) return msgError;
      } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
            + e.getMessage());
        ExceptionHandlerServer.handleWithLogOnly(e, GENERIC_ERROR);
        return msgError;
      }
      msgError = "Error while determining wearer employment";
      WearerEmployment we = getWearerEmpl(w);
      if (we == null) return msgError;
      getTransInvDetail(routeTrans);
      msgError = "Product does not exist for this wearer";
      ArrayList listWI = getWearerInvForProdSizePerWearer(routeTrans
          .getNumberValue3(), routeTrans.getNumberValue4(), w, we);
      if (listWI == null) return msgError;
      Iterator itWearerInv = listWI.iterator();
      if (itWearerInv.hasNext()) {
        wInv = (WearerInventory) itWearerInv.next();
        int maxInventoryTrans = (int) routeTrans.getNumberValue1();
        int chgTrans = (int) routeTrans.getNumberValue2();
        int priceTrans = (int) routeTrans.getDoubleValue1();
        // An outstanding return quantity shrinks by the increase and stops at 0: 3 to return with
        // a maximum raised from 4 to 6 leaves 1, while raising it from 4 to 10 gives -3 and is
        // stored as 0.
        if (wInv.getQtyToBeReturnedDecreaseMax() > 0) {
            int diffNewOldMaxInv = maxInventoryTrans - wInv.getMaxInventory();
            int newQtyToBeReturnedDecreaseMax = wInv.getQtyToBeReturnedDecreaseMax() - diffNewOldMaxInv;
            wInv.setQtyToBeReturnedDecreaseMax((newQtyToBeReturnedDecreaseMax >= 0) ? newQtyToBeReturnedDecreaseMax : 0); 
        }
        wInv.setTemporaryMaxInventory(wInv.getMaxInventory());
        wInv.setMaxInventory(maxInventoryTrans);
        wInv.setChangesPerWeek(chgTrans);
        long gradeID = (long) routeTrans.getDoubleValue3();
        if (gradeID > 0) {
          msgError = "Requested grade does not exists when try to increase qty on a wearer inventory record";
          getCodeValue("QUALITYGRADE", "QUALITYGRADE_ID", gradeID);
        }
        msgError = "Product does not exists when try to increase qty on a wearer inventory record";
        String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", routeTrans.getNumberValue3());
        msgError = "Size definition does not exists when try to increase qty on a wearer inventory record";
        String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", routeTrans.getNumberValue4());
        try {
          msgError = "Error when update wearer inventory record for wearer : "
              + w.getWearerNumber()
              + " Product "
              + prodCode
              + " Size " + sizeCode;
          pdWearerInventory.store(wInv);
          wearerInventoriesForWorkOrders.add(wInv);
          if (priceTrans != 0) {
            WearerInvPrice wiPrice = new WearerInvPrice();
            wiPrice.setWearerInventory(wInv);
            wiPrice.setPrice(priceTrans);
            wiPrice.setStartDate(new Date(
                routeDate.getTime()));
        
            try {
              msgError = "Error importing wearer inventory price record for wearer : "
                  + w.getWearerNumber()
                  + ". Please check if already exists a price for the same product "
                  + prodCode + " size "
                  + sizeCode
                  + " and start date "
                  + wiPrice.getStartDate();
              pdWearerInvPrice.create(wiPrice);
            } catch (Exception e) {
              proxyPL.setErrorMessage(TAB + TAB + msgError);
              ExceptionHandlerServer.handleWithLogOnly(e, GENERIC_ERROR);
              return msgError;
            }
          }
          // Leaves work order generation to the last pending add or increase transaction of the
          // wearer so one work order covers them all.
          if (existsTransOfAddProductOrIncreaseInventoryForThisWearer(routeTrans)) return PROCESS_OK;
          try {
              msgError = "Error when create work order for this transaction for wearer "
                  + w.getWearerNumber()
                  + ".";
              long woNumber = generateWorkOrderImportPDA(routeDate,
                  routeTrans, customer, we);
              if (woNumber > -1) {
                msgError = TAB + TAB + "Work order " + woNumber
                    + " is created for wearer "
                    + we.getWearer().getWearerNumber()
                    + ".";
                proxyPL.setMessage(msgError);
              }
              return PROCESS_OK;
              } catch (Exception e) {
                proxyPL.setErrorMessage(TAB + TAB + e.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(e, GENERIC_ERROR);
                return msgError;
              }
            } catch (Exception ex) {
              proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
                      + ex.getMessage());
              ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
              return msgError;
            }
      }
    } catch (ServerArchipelException | ProcessCancelledException ex) {
       proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
            + ex.getMessage());
       ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
        return msgError;
    }
    return PROCESS_OK;
  }

  /**
   * Handles exchange types 304 and 305: the new product and size must not already circulate for
   * the wearer, empty lines of the new product and size are deleted, and a replacement from the
   * old product and size to the new one is requested. Each created work order number is written on
   * the transaction, so the last one stays stored.
   */
  public String processExchangeProductTrans(RouteTransaction invTrans,
      Customer cust, Date routeDate) {
    Wearer w;
    String msgError = "Error on exchangeProduct method";
    int transID = invTrans.getRouteTransactionType().getID() == 304L ? 
            304 : 305;
    try {
      try {
          msgError = "Wearer does not exist anymore";
          w = checkIfExistsWearer(invTrans.getWearer().getID());
          if (w == null) return msgError;
      } catch (Exception e) {
          proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
              + e.getMessage());
          ExceptionHandlerServer.handleWithLogOnly(e, GENERIC_ERROR + e.getMessage());
          return msgError;
      }
    WearerEmployment we = getWearerEmpl(w);
    msgError = getTransInvDetail(invTrans);
    if (!msgError.equals("")) return msgError;
    try {
      pdWearerEmployment.loadRelatedInfo(we);
      ReasonCode reasonCode = null;
      long reasonCodeID = -1;
      try {
        // A failed reason code load is reported and processing goes on with whatever reasonCode
        // holds at that point.
        reasonCode = new ReasonCode(invTrans.getReasonCode().getID()); 
        pdReasonCode.load(reasonCode);
      } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
            + e.getMessage());
        ExceptionHandlerServer
                .addToLogOnly("Error loading info for reasonCode ID " + reasonCodeID);
      }
      long newProdID = 0;
      long newSizeID = 0;
      long fmID = 0;
      long embTmpID = 0;
      newProdID = invTrans.getNumberValue3();
      newSizeID = invTrans.getNumberValue4();
      fmID = invTrans.getNumberValue5();
      embTmpID = invTrans.getNumberValue6();
      // The last argument true limits the duplicate check to lines with circulating and maximum
      // inventory above 0, so an empty line of the new product does not block the exchange.
      msgError = checkIfProdSizeExistsPerWearer(newProdID, newSizeID, fmID, embTmpID, we, cust, true);
      if (!msgError.equals("")) return msgError;
      pdWearerInventory.deleteWearerInventoryWithoutMaxInvAndCircInv(newProdID, newSizeID, we.getID());
      msgError = "Error on Product size change function!";
      List<ReplacementRenewal> selections = null;
      selections = productSizeChange(we, invTrans, routeDate);
      if (selections == null || selections.isEmpty()) return msgError;
      msgError = "Replacement : Error, please see log file of this process: ";
      ReplacementRenewalProcedure replren = Main
              .getBean(ReplacementRenewalProcedure.class);
      long dpID = pdWearer.getDeliveryPointOfEmployment(w.getID(), we.getSequenceNumber());
      // The requested delivery is the next delivery date found from the day after the route date,
      // using the wearer's delivery point.
      Date requestedDate = contractService.getNextDeliveryDateWithRouteStop(
          ABSDateUtils.getDatePlusDays(routeDate, 1),
          we.getWearer().getCustomer().getID(), -1L, 
          2, true, dpID);
      OrderPriority orderPriority = null; 
      orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, true);
      if (orderPriority == null)
          orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
      replren.setDiffCircMethod(1);
      String workOrderRef = invTrans.getStringValue6();
      String workOrderRemark = invTrans.getStringValue7();
      DTOWoReplacement dto = new DTOWoReplacement(workOrderRef, Date.valueOf(invTrans.getDateValue1().toLocalDate()), requestedDate, reasonCode);
      dto.setCustomerID(we.getWearer().getCustomer().getID());
      dto.setSelections(selections);
      dto.setDeliverFrom(2);
      dto.setActivateFlag(settingActivateReplacementFlag);
      dto.setExpectedDate(Date.valueOf(invTrans.getDateValue2().toLocalDate()));
      dto.setRemark(workOrderRemark);
      dto.setPriorityID(orderPriority.getID());
      dto.setSpecialGradeID((long) invTrans.getDoubleValue3()); 
      List<WorkOrder> woList = replren.replaceSelectionsOnTrans(null, true, we.getWearer().getID(), null,
              4, null, -1L, false, dto, null);
      if (woList != null && !woList.isEmpty()) {
        Iterator itWO = woList.iterator();
        StringBuilder buff = new StringBuilder(TAB);
        buff.append("Replacement: Work order(s) created:");
        while (itWO.hasNext()) {
          WorkOrder woGen = (WorkOrder) itWO.next();
          invTrans.setWorkOrderNumber(woGen.getWorkOrderNumber());
          pdRouteTransaction.store(invTrans);
          buff.append(woGen.getWorkOrderNumber());
          buff.append("; ");
        }
        proxyPL.setMessage(TAB + TAB + buff.toString());
      } else {
        msgError = "Replacement: no work orders created, please check log file for existing work orders ";
        proxyPL.setErrorMessage(TAB + TAB + msgError);
      }
      // Buyout records apply to the old inventory line only when the module is present, the
      // transaction names that line and the customer's extra info has the buyout charge switched
      // on.
      if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) &&
          invTrans.getWearerInventory() != null) { 
        CustomerExtraInfo cei = new CustomerExtraInfo(cust.getID());
        try {
          pdCustomerExtraInfo.loadInfo(cei);
        } catch (NoDataFoundException  sqle) {
          cei = null;
        }
        if (cei != null && cei.isMerchandiseBuyoutCharge()) {
          MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
          mbyoProcessing.createMBYOPerWinv(cust.getID(),
              invTrans.getWearerInventory().getID(), routeDate, null, false);
        }
        }
      } catch (ServerArchipelException|ProcessCancelledException e) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
           + e.getMessage());
        ExceptionHandlerServer.handleWithLogOnly(e, GENERIC_ERROR);
        return msgError;
       }
    } catch (ProcessCancelledException ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
             + ex.getMessage());
        return msgError;
    }
    return PROCESS_OK;
  }

  /**
   * Returns the employment with sequence number 1, or the last one in the list when none has it:
   * sequences 2, 1, 3 give 1, sequences 2, 3 give 3. Every employment inspected gets the wearer
   * set back on it, and an empty or missing list gives null.
   */
  public WearerEmployment getWearerEmpl(Wearer w) {
    WearerEmployment we = null;
    try {
      List weList = w.getWearerEmployments();
      if (weList!=null && !weList.isEmpty()) {
        Iterator itWE = weList.iterator();
        while (itWE.hasNext()) {
          we = (WearerEmployment) itWE.next();
          we.setWearer(w);
          if (we.getSequenceNumber() == 1) 
            break;
        }
      }
      if (we != null)
          return we;
      return null;
    } catch (Exception ex) {
      if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + ex.getMessage());
      return null;
    }
  }

  /**
   * Checks that product, size and finishing method IDs still exist by looking each one up on its
   * own ID column and requiring the same ID back; IDs of 0 or below are skipped. The emblem
   * template passes as long as its lookup does not throw. Returns the first failure text or the
   * success marker.
   */
  public String existsProdSize(long pID, long sID, long fID, long tID,
      Customer cust) {
    String msgError = "Error when checking if product, size, fm exists method";
    if (pID > 0) {
      try {
        msgError = "Product " + pID + " does not exist any longer!";
        long prodID = HelperService.getIDByCode(
                "PRODUCT", "PRODUCT_ID",
                "PRODUCT_ID", Long.valueOf(pID));
        if (prodID != pID) { 
          if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + msgError);
          return msgError;
        }
      } catch (Exception ex) {
        if (proxyPL != null)proxyPL.setErrorMessage(TAB + TAB + msgError + SPACE +ex.getMessage());
        return msgError;
      }
    }
    if (sID > 0) {
      try {
        msgError = "Size " + sID + " does not exist any longer!";
        long sizeID = HelperService.getIDByCode("SIZEDEFINITION",
            "SIZEDEFINITION_ID", "SIZEDEFINITION_ID", Long.valueOf(sID));
        if (sizeID != sID) { 
          if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + msgError);
          return msgError;
        }
      } catch (Exception ex) {
        if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + msgError +SPACE +  ex.getMessage());
        return msgError;
      }
    }
    if (fID > 0) {
      try {
        msgError = "Fin method " + fID
            + " does not exist any longer!";
        long finID = HelperService.getIDByCode(
            "FINISHINGMETHOD", "FINISHINGMETHOD_ID", "FINISHINGMETHOD_ID",
            Long.valueOf(fID));
        if (finID != fID) { 
          if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + msgError);
          return msgError;
        }
      } catch (Exception ex) {
        if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + msgError +SPACE+ ex.getMessage());
        return msgError;
      }
    }
    if (tID > 0) {
      try {
        msgError = "Emblem template " + tID
            + " does not exist any longer for customer "
            + cust.getNumber();
        HelperService.getIDByCode(
            "EMBLEMTEMPLATE", "EMBLEMTEMPLATE_ID",
            "CUSTOMER_ID", Long.valueOf(tID));
      } catch (Exception ex) {
        if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB + msgError + SPACE +ex.getMessage());
        return msgError;
      }
    }
    return PROCESS_OK;
  }

  /**
   * Returns the CODE column of the row with the given ID; a blank or null code returns the ID
   * column name, and a failed lookup throws ExhaustedResultSetException. An empty or null column
   * name is returned as is without a lookup.
   */
  private String getCodeValue(String tableName, String idStr, long idValue)
          throws ServerArchipelException {
    if (idStr != null && !"".equals(idStr)) {
      String rtn = "";
      String[] codeFld = new String[1];
      codeFld[0] = idStr;
      Long[] codeVal = new Long[1];
      codeVal[0] = Long.valueOf(idValue);
      String fldName = "CODE";
      try {
        rtn = (String) HelperService.getObjectByCode(tableName, fldName, 1, codeFld, codeVal);
      } catch (Exception ex) {
        rtn = "";
        throw new ExhaustedResultSetException("No data found !");
      }
      if (rtn == null || "".equals(rtn)) {
        rtn = idStr;
      }
      return rtn;
    }
    return idStr;
  }

  /**
   * Returns the success marker when the employment has no inventory line with this product, size
   * and, when given, finishing method and emblem template; an existing line yields a message with
   * its codes. With circInventoryCondition only lines with circulating and maximum inventory above
   * 0 count; any exception gives GENERIC_ERROR.
   */
  public String checkIfProdSizeExistsPerWearer(long pID, long sID,
          long fID, long tID, WearerEmployment we, Customer cust, boolean circInventoryCondition) {
    String msgError = "Error when checking if product,size,fm exists per wearer method";
    try {
      msgError = existsProdSize(pID, sID, fID, tID, cust);
      if (!msgError.equals("")) return msgError;
      msgError = "Product does not exists";
      String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
      msgError = "Size definition does not exists";
      String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);
      msgError = "Fin method does not exists";
      String finCode = "";
      if (fID > 0)
        finCode = getCodeValue("FINISHINGMETHOD", "FINISHINGMETHOD_ID", fID);
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(pID),
              9);
      sc.addCondition("sizeDefinition", SelectionCriteria.EQUAL, Long.valueOf(sID),
              9);
      if (fID > 0)
        sc.addCondition("finishingMethod", SelectionCriteria.EQUAL,
                Long.valueOf(fID), 9);
      if (tID > 0)
        sc.addCondition("emblemTemplate", SelectionCriteria.EQUAL,
                Long.valueOf(tID), 9);
      sc.addCondition("weareremployment_id", SelectionCriteria.EQUAL,
              Long.valueOf(we.getID()), 9);
      if (circInventoryCondition) {
        sc.addCondition("circInventory", SelectionCriteria.GREATER, Integer.valueOf(0), 9);
        sc.addCondition("maxInventory", SelectionCriteria.GREATER, Integer.valueOf(0), 9);
      }
      ArrayList<WearerInventory> listWI = pdWearerInventory.getCollection(sc);
      if (listWI == null || listWI.isEmpty()) {
        return "";
      } else {
        msgError = "Product " + prodCode + " size " + sizeCode
            + " fin method " + finCode
            + " already exist for this wearer "
            + we.getWearer().getWearerNumber();
        proxyPL.setErrorMessage(TAB + TAB + msgError);
        return msgError;
      }
    } catch (Exception ex) {
      if (proxyPL != null)  proxyPL.setErrorMessage(TAB + TAB + ex.getMessage());
      return GENERIC_ERROR;
    }
  }

  /**
   * Lists the employment's inventory lines for a product, size and optional finishing method,
   * without an emblem filter; returns null when the IDs fail existsProdSize or the query fails.
   */
  public ArrayList<WearerInventory> getProductSizePerWearer(long pID, long sID,
          long fID, long tID, WearerEmployment we, Customer cust) {
    String msgError = "Error getting product,size, fm per wearer method";
    try {
      boolean bOkProdSize = existsProdSize(pID, sID, fID, tID, cust).equals("");
      if (!bOkProdSize) return null;
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(pID),
              9);
      sc.addCondition("sizeDefinition", SelectionCriteria.EQUAL, Long.valueOf(sID),
              9);
      if (fID > 0)
        sc.addCondition("finishingMethod", SelectionCriteria.EQUAL,
                Long.valueOf(fID), 9);
      sc.addCondition("weareremployment_id", SelectionCriteria.EQUAL,
              Long.valueOf(we.getID()), 9);
      return pdWearerInventory.getCollection(sc);
    } catch (Exception ex) {
      proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + ": "
              + ex.getMessage());
      return null;

    }
  }

  /**
   * Generates one work order for the employment and returns its number, or -1 when none was
   * produced or a checked error occurred. The number is stored on the transaction and, for type
   * 300 with a master, 302 and 307, on the transactions sharing its master.
   */
  public long generateWorkOrderImportPDA(Date dateRoute,
          RouteTransaction routeTrans, Customer cust, WearerEmployment we) {
    OrderPriority orderPriority = null;
    try {
      long idReason = routeTrans.getReasonCode().getID();
      CustomerInternetOptions cio = new CustomerInternetOptions();
      cio.setID(cust.getID());
      cio.setGarmentsUseFunctions(false);
      // Internet options with garment functions switched off are put on the customer object passed
      // in, and the generator later reads that flag back, so the caller's customer keeps this
      // change.
      cust.setCustomerInternetOptions(cio); 
      orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);
      if (orderPriority == null)
        orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
      WorkOrderGenerator workOrderGenerator = Main
              .getBean(WorkOrderGenerator.class);
      // The route date is the fallback; normally the next delivery date after the day following
      // the route is looked up for the employment's delivery point.
      Date requestedDate = new Date(dateRoute.getTime());
      try {
        long dpID = pdWearer.getDeliveryPointOfEmployment(we.getWearer().getID(), we.getSequenceNumber());
        requestedDate = contractService.getNextDeliveryDateWithRouteStop(ABSDateUtils.getDatePlusDays(dateRoute, 1),
            we.getWearer().getCustomer().getID(), -1L, 2, true, dpID);
      } catch (Exception ex) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + ": "
            + ex.getMessage());
        ExceptionHandlerServer.handleWithLogOnly(ex, PROCESS_OK);
      }
      WorkOrderGenerationResult workOrderGenerationResult = workOrderGenerator
          .generateWorkOrderFromWEBOnTransProcess(
              false,
              we.getID(),
              idReason,
              requestedDate,
              routeTrans.getStringValue6(),
              routeTrans.getStringValue6(),
              settingSwingSuitDelivery,
              cust.getCustomerInternetOptions().isGarmentsUseFunctions(),
              null,
              false,
              false,
              4,
              false,
              -1, 
              -1L,
              orderPriority.getID(),
              false, false,
              extractWearerInventoriesForOneWorkOrder(we), -1L, null, (long) routeTrans.getDoubleValue3());
      List<WorkOrder> workOrderList = workOrderGenerationResult.getWorkOrderList();
      if (workOrderList != null && !workOrderList.isEmpty()) {
        WorkOrder work = workOrderList.get(0);
        routeTrans.setWorkOrderNumber(work.getWorkOrderNumber());
        pdRouteTransaction.store(routeTrans);
        if ((routeTrans.getRouteTransactionType().getID() == 300L &&
                  routeTrans.getMasterRouteTransaction() != null) ||
                (routeTrans.getRouteTransactionType().getID() == 302L) || (routeTrans.getRouteTransactionType().getID() == 307L)) {
          List<RouteTransaction> transactionList = pdRouteTransaction
                  .getRouteTransactionsWithSameMaster(
                          routeTrans,
                          routeTrans.getRouteTransactionType().getID() == 300L);
          if (transactionList != null && !transactionList.isEmpty()) {
            Iterator<RouteTransaction> it = transactionList.iterator();
            while (it.hasNext()) {
              RouteTransaction rt = it.next();
              pdRouteTransaction.load(rt);
              rt.setWorkOrderNumber(work.getWorkOrderNumber());
              pdRouteTransaction.store(rt);
            }
          }
        }
      } else {
        return -1;
      }
      return routeTrans.getWorkOrderNumber();
    } catch (ServerArchipelException | ProcessCancelledException e) {
      // Drops every collected inventory line, not only this wearer's, so later work orders of the
      // run no longer receive them.
      wearerInventoriesForWorkOrders = new ArrayList<>();
      proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + ": "
          + e.getMessage());
      ExceptionHandlerServer.handleWithLogOnly(e, PROCESS_OK);
    }
    return -1;
  }

  /**
   * With WEARERINVENTORYSELECTION 1 and a non-empty pool, takes this wearer's lines out of the
   * pool and returns them; otherwise returns null and the pool is left as it is.
   */
  private List<WearerInventory> extractWearerInventoriesForOneWorkOrder(WearerEmployment we) {
    List<WearerInventory> wearerInventoriesForOneWorkOrder = null;
    if (wearerInventorySelection == 1 && !ABSSystemUtils.isEmpty(wearerInventoriesForWorkOrders)) {
      wearerInventoriesForOneWorkOrder = wearerInventoriesForWorkOrders.stream()
          .filter(wi -> isForSameWearer(we, wi)).collect(Collectors.toList());
      wearerInventoriesForWorkOrders.removeAll(wearerInventoriesForOneWorkOrder);
    }
    return wearerInventoriesForOneWorkOrder;
  }

  /**
   * Compares wearer IDs instead of employment objects, so lines of any employment of the wearer
   * are matched; lines without an employment or wearer never match.
   */
  private boolean isForSameWearer(WearerEmployment we, WearerInventory wi) {
    return wi.getWearerEmployment() != null && wi.getWearerEmployment().getWearer() != null 
        && wi.getWearerEmployment().getWearer().getID() == we.getWearer().getID();
  }

  /**
   * Status 2 for the success marker and 3 for any other text; the current user, the current time
   * and the text itself are recorded with it.
   */
  private void updateProcessingStatusOnRouteTrans(RouteTransaction rt, String errorMessage) {
    rt.setProcessStatus(errorMessage.equals(PROCESS_OK)
        ? 2 : 3);
    rt.setProcessedBySystemUserID(session.getSysUserProfile().getID());
    rt.setProcessedTimestamp(LocalDateTime.now());
    rt.setProcessErrorMessage(errorMessage);
  }

  /**
   * Reads the driving date of the route control; an ID of 0 or a checked lookup failure is
   * reported and currentDate is returned instead, while runtime exceptions propagate.
   */
  private Date getDrivingDate(long routeControlID) throws Exception {
    if (routeControlID != 0) {
      try {
        String[] colNames = {"ROUTECONTROL_ID"};
        Object[] colValues = {routeControlID};
        return HelperService.getObjectByCode("ROUTECONTROL", "DRIVINGDATE",
                1, colNames, colValues, Date.class);
      } catch (RuntimeException re) {
          throw re;
      } catch (Exception ex) {
        if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB
                + "Error when determine driving date route    " + routeControlID);
      }
    } else {
        if (proxyPL != null) proxyPL.setErrorMessage(TAB + TAB
                + "Error routeControlID not set, please check!" + routeControlID);
    }
    return currentDate;    
  }

  /**
   * Returns every inventory line of the product and size on the employment, whatever its finishing
   * method, or null after a message when there is none or the lookup fails.
   */
  public ArrayList getWearerInvForProdSizePerWearer(long pID, long sID,
      Wearer w, WearerEmployment we) {
    String msgError = "";
    try {
      msgError = "Product does not exists";
      String prodCode = getCodeValue("PRODUCT", "PRODUCT_ID", pID);
      ArrayList<WearerInventory> listWI;
      msgError = "Size definition does not exists";
      String sizeCode = getCodeValue("SIZEDEFINITION", "SIZEDEFINITION_ID", sID);
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("product", SelectionCriteria.EQUAL, Long.valueOf(pID),
              9);
      sc.addCondition("sizeDefinition", SelectionCriteria.EQUAL, Long.valueOf(sID),
              9);
      sc.addCondition("weareremployment_id", SelectionCriteria.EQUAL,
              Long.valueOf(we.getID()), 9);
      msgError = "Error when get the product "
              + prodCode
              + " size "
          + sizeCode + " for this wearer " + w.getWearerNumber();
      listWI = pdWearerInventory.getCollection(sc);
      if (listWI != null && !listWI.isEmpty()) {
        return listWI;
      } else {
        if (proxyPL!= null) proxyPL.setErrorMessage(TAB + TAB + "Product "
                + prodCode + " size  " + sizeCode
                + " does not exist for this wearer "
                + w.getWearerNumber());
        return null;
      }
    } catch (Exception ex) {
      proxyPL.setErrorMessage(TAB + TAB + msgError);
      ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
      return null;
    }
  }

  /**
   * Builds the single replacement selection for an exchange: source product and size come from the
   * transaction's old inventory line, else from its old product list entry, else stay 0;
   * destination values come from number values 1 to 6, starting on the route date and ending on
   * the system maximum date. Returns null after logging on failure.
   */
  private List<ReplacementRenewal> productSizeChange(WearerEmployment wearerEmployment,
          RouteTransaction invTrans, Date routeDate) throws ServerArchipelException {
    ReplacementRenewal replace = null;
    List<ReplacementRenewal> selections = null;
    ProductListPerCustomer oldPLPC = null;
    try {
      long prodID = 0;
      long sizeID = 0;
      long newProdID = 0;
      long newSizeID = 0;
      long fmID = 0;
      long embTmpID = 0;
      newProdID = invTrans.getNumberValue3();
      newSizeID = invTrans.getNumberValue4();
      fmID = invTrans.getNumberValue5();
      embTmpID = invTrans.getNumberValue6();
      if (invTrans.getWearerInventory() != null) {
          WearerInventory wiOld = invTrans.getWearerInventory();
        pdWearerInventory.load(wiOld);
        prodID = wiOld.getProduct().getID();
        sizeID = wiOld.getSizeDefinition().getID();
      } else if (invTrans.getOldPlpc() != null) {
          oldPLPC = pdProductListPerCustomer.loadPLPCminInfo(invTrans.getOldPlpc().getID());
        prodID = oldPLPC.getProduct().getID();
        sizeID = oldPLPC.getSizeDefinition().getID();
      }
      replace = new ReplacementRenewal();
      replace.setWearerEmployment(wearerEmployment);
      replace.setProduct(new Product(prodID));
      replace.setSize(new SizeDefinition(sizeID));
      replace.setDestProduct(new Product(newProdID));
      replace.setDestSize(new SizeDefinition(newSizeID));
      if (fmID != 0)
        replace.setDestFinishingMethod(new FinishingMethod(fmID));
      if (embTmpID > 0)
        replace.setDestEmblemTemplate(new EmblemTemplate(embTmpID));
      replace.setDestMaxInventory((int) invTrans.getNumberValue1());
      replace.setDestChangesPerWeek((int) invTrans.getNumberValue2());
      replace.setDestStartDate(new Date(routeDate.getTime()));
      replace.setDestEndDate(ABSDateUtils.getABSMaxDate());      
      selections = new ArrayList<>();
      selections.add(replace);
      return selections;
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error on Product size change function!" + ex.getMessage());
    }
    return null;
  }

  /**
   * Turns a type 308 or 309 transaction into an adjustment on the product list of the customer's
   * first distribution point; which adjustment is made depends on the reason code's inventory
   * trigger. Returns the plain success marker also when the trigger matches none of the handled
   * values.
   */
  public String processIncreaseOrDecreaseInventory(
          RouteTransaction invTrans, Customer customer,
          SettlementAndSoilCountProcessing settlementAndSoilCountProcessing) {
    String msgError = "Error on processIncreaseOrDecreaseInventory method";
    // Type 308 forces a negative quantity and 309 keeps the transmitted one: 5 becomes -5 for 308,
    // -5 stays -5, and 5 stays 5 for 309.
    int transTypeID = invTrans.getRouteTransactionType().getID() == 308L ?
                          308 :
                          309;
    try {
      ReasonCode reasonCode = null;
      long reasonCodeID = -1;
      try {
        reasonCode = new ReasonCode(invTrans.getReasonCode().getID());
        pdReasonCode.load(reasonCode);
      } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
            + e.getMessage());
        ExceptionHandlerServer
                .addToLogOnly("Error loading info for reasonCode ID " + reasonCodeID);
      }
      Product product = new Product(invTrans.getNumberValue3());
      SizeDefinition size = new SizeDefinition(invTrans.getNumberValue4());
      FinishingMethod finMethod = new FinishingMethod(invTrans.getNumberValue5());
      // Always uses the first distribution point of the customer's first department, and without a
      // product list entry there no adjustment is made.
      long dipID = pdDistributionPoint.getFirstDistributionPointOfDepartment(
          pdDepartment.getFirstDepartmentOfCustomer(customer.getID()), false);
      DistributionPoint dip = new DistributionPoint(dipID);      
      ProductListPerDistributionPoint plpdp = pdProductListPerDistributionPoint
              .getPLPD(dipID, product.getID(), size.getID(), finMethod
                      .getID());
      msgError = "No actions based on adjustment reasons will be done for this routetransaction because product list per distribution point was not found (dip/ product/ size/ finMeth) : "
              + dipID + "/ " + product.getID() + "/ " + size.getID() + "/ "
              + finMethod.getID();
      if (plpdp == null) return msgError;      
      int qtyFromTrans = (int) invTrans.getNumberValue1();
      int qty = transTypeID == 309 ?
                    qtyFromTrans :
                    (qtyFromTrans < 0 ? qtyFromTrans : qtyFromTrans * -1);
      Date deliveryDate = invTrans.getDateValue1() != null
              ? Date.valueOf(invTrans.getDateValue1().toLocalDate()) : null;
      // Without a transaction date the delivery date is the next delivery after the day following
      // the invoice date; trigger 3 also ends the adjustment seven days after that delivery date.
      if (deliveryDate == null && invTrans.getInvoiceLine() != null) {
        try {
            DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            Date invoiceDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(invTrans.getInvoiceLine().getID());
            deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(
                    ABSDateUtils.getDatePlusDays(invoiceDate, 1),
                    customer.getID(), -1, 0, false, false);
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
        invTrans.setDateValue1(deliveryDate.toLocalDate().atStartOfDay());
        if (reasonCode.getInventoryTrigger() == 3)
          invTrans.setDateValue2(
                  ABSDateUtils.getDatePlusDays(deliveryDate, 7).toLocalDate().atStartOfDay());
      }
      DeliveryVariations delVar = null;
      delVar = new DeliveryVariations();
      delVar.setDistributionPoint(dip);
      delVar.setProduct(product);
      delVar.setSizeDefinition(size);
      delVar.setFinishingMethod(finMethod);
      delVar.setFixedAmount(false);
      delVar.setReference(null);
      delVar.setProcessed(false);
      delVar.setPackingNote(null);
      delVar.setCauseNote(null);
      delVar.setOrigin(8);
      delVar.setUpdateRentQty(true);
      delVar.setAdjustmentReason(reasonCode);
      delVar.setAmount(qty);
      delVar.setDeliveryDate(deliveryDate);
      // Trigger 1 records a rental quantity adjustment, trigger 2 a delivery variation, trigger 4
      // a minimum quantity change and trigger 6 a variation without adjustment reason and rent
      // update.
      if (reasonCode.getInventoryTrigger() == 1) {
        RentalQuantityAdjustment rentQty = null;
        rentQty = new RentalQuantityAdjustment();
        rentQty.setProductListPerDistributionPoint(plpdp);
        rentQty.setRemark(null);
        rentQty.setReasonCode(reasonCode);
        rentQty.setAdjustmentDate(deliveryDate);
        rentQty.setQuantity(qty);
        settlementAndSoilCountProcessing.updateRentalQtyAdjustment(rentQty);
      }
      if (reasonCode.getInventoryTrigger() == 2)
        settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
      // Trigger 3 writes a variation at the delivery date and a reversing one with negated amount
      // at date value 2; the same object is changed between both calls, so their order matters.
      // Invoice line type 1 with related product 2 gets neither, and type 1 lines with a special
      // order packing note get only the reversing one.
      if (reasonCode.getInventoryTrigger() == 3)
      {
          InvoiceLineProduct il = new InvoiceLineProduct(invTrans.getInvoiceLine().getID());
          pdInvoiceLine.loadInfo(il);
          long packingNoteIDForSpecialOrder = -1;

          try {
            packingNoteIDForSpecialOrder = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(
                invTrans.getInvoiceHeader().getID(), 5);
          } catch (Exception erse) {
              ExceptionHandlerServer.handleWithLogOnly(erse, GENERIC_ERROR);
          }

          if (!(il.getInvoiceLineType().getID() == 1L
                              && il.getRelatedProduct() == 2)) {
                    if (packingNoteIDForSpecialOrder <= 0 || il.getInvoiceLineType().getID() != 1L)
                          settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
                    delVar.setDeliveryDate(Date.valueOf(invTrans.getDateValue2().toLocalDate()));
                    delVar.setAmount(-qty);
                    settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
                }
            }
            if (reasonCode.getInventoryTrigger() == 4) {
                pdProductListPerCustomer.updateMinQtyInProductListPerCustomer(customer
                                .getID(), product.getID(), size.getID(), finMethod.getID(), qty, deliveryDate);
            }
            if (reasonCode.getInventoryTrigger() == 6) {
                delVar.setUpdateRentQty(false);
                delVar.setAdjustmentReason(null);
                delVar.setOrigin(7);
                delVar.setDeliveryDate(deliveryDate);
                settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
            proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : " + ex.getMessage());
            return msgError;
        }
      return PROCESS_OK;
  }

  /**
   * Records one delivery variation for a one-time order without touching the rental quantity.
   * Trigger 10 takes the distribution point from an existing product list entry of the customer;
   * other triggers use the first distribution point of the first department, and without an entry
   * nothing is recorded.
   */
  public String processOneTimeOrder(RouteTransaction invTrans, Customer customer,
      SettlementAndSoilCountProcessing settlementAndSoilCountProcessing) {
    String msgError = "Error on processIncreaseOrDecreaseInventory method";
    try {
      ReasonCode reasonCode = null;
      long reasonCodeID = -1;
      try {
        reasonCode = new ReasonCode(invTrans.getReasonCode().getID());
        pdReasonCode.load(reasonCode);
      } catch (Exception e) {
        proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
            + e.getMessage());
        ExceptionHandlerServer.addToLogOnly("Error loading info for reasonCode ID " + reasonCodeID);
      }
      Product product = new Product(invTrans.getNumberValue3());
      SizeDefinition size = new SizeDefinition(invTrans.getNumberValue4());
      FinishingMethod finMethod = new FinishingMethod(invTrans.getNumberValue5());
      ProductListPerDistributionPoint plpdp = null;
      DistributionPoint dip = null;
      if (reasonCode != null && reasonCode.getInventoryTrigger() == 10) {
        plpdp = pdProductListPerDistributionPoint.getExistingPLPDForInventoryTriggerWithoutAdjustment(
                product.getID(), size.getID(), finMethod.getID(), customer.getID());
        if (plpdp != null)
          dip = plpdp.getDistributionPoint();
      } else {
        long dipID = pdDistributionPoint.getFirstDistributionPointOfDepartment(
            pdDepartment.getFirstDepartmentOfCustomer(customer.getID()), false);
        dip = new DistributionPoint(dipID);
        plpdp = pdProductListPerDistributionPoint.getPLPD(dipID, product.getID(), size.getID(), finMethod.getID());
      }
      msgError = "No actions based on adjustment reasons will be done for this routetransaction because product list per distribution point was not found (dip/ product/ size/ finMeth) : "
          + (dip != null ? dip.getID() : -1) + "/ " + product.getID() + "/ " + size.getID() + "/ "
          + finMethod.getID();
      if (plpdp == null) return msgError;
      int qty = (int) invTrans.getNumberValue1();
      Date deliveryDate = null;
      if (invTrans.getDateValue1() != null)
          deliveryDate = Date.valueOf(invTrans.getDateValue1().toLocalDate());
      // Without a transaction date the start date comes from RouteControlProcessor for the invoice
      // line; trigger 3 adds an end seven days later and only trigger 10 uses the new date as
      // delivery date, so other triggers keep a null delivery date.
      if (deliveryDate == null && invTrans.getInvoiceLine() != null) {
          Date startDateValue1 = getDefaultStartDateForInvoiceLineAdjust(invTrans);
          if (startDateValue1 != null)
            invTrans.setDateValue1(startDateValue1.toLocalDate().atStartOfDay());
        if (reasonCode != null && reasonCode.getInventoryTrigger() == 3 && startDateValue1 != null)
          invTrans.setDateValue2(ABSDateUtils.getDatePlusDays(startDateValue1, 7).toLocalDate().atStartOfDay());
        if (reasonCode != null && reasonCode.getInventoryTrigger() == 10)
            deliveryDate = Date.valueOf(invTrans.getDateValue1().toLocalDate());
      }
      DeliveryVariations delVar = null;
      delVar = new DeliveryVariations();
      delVar.setDistributionPoint(dip);
      delVar.setProduct(product);
      delVar.setSizeDefinition(size);
      delVar.setFinishingMethod(finMethod);
      delVar.setFixedAmount(false);
      delVar.setReference(null);
      delVar.setProcessed(false);
      delVar.setPackingNote(null);
      delVar.setCauseNote(null);
      delVar.setOrigin(8);
      delVar.setUpdateRentQty(false);
      delVar.setAmount(qty);
      delVar.setDeliveryDate(deliveryDate);
      settlementAndSoilCountProcessing.updateDeliveryVariations(delVar);
      return PROCESS_OK;
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
      proxyPL.setErrorMessage(TAB + TAB + GENERIC_ERROR + " : "
          + ex.getMessage());
      return msgError;
    }
  }

  /**
   * Returns null after logging when the default start date cannot be determined.
   */
  private Date getDefaultStartDateForInvoiceLineAdjust(RouteTransaction invTrans) {
    try {
      return Main.getBean(RouteControlProcessor.class).getDefaultStartDateForInvoiceLineAdjust(invTrans.getInvoiceLine().getID());
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    }
    return null;
  }
  
  /**
   * True when another still pending type 300 transaction belongs to the same wearer and comes from
   * a different device transaction; processed transactions are no longer in the list.
   */
  private boolean existsOtherTransAddWearerForThisWearer(RouteTransaction routeTrans) {
    boolean exists = false;
    Iterator<RouteTransaction> it = approvedRouteTransactions.iterator();
    while (it.hasNext()) {
       RouteTransaction rtIt = it.next();
       if (rtIt.getRouteTransactionType().getID() == 
               300L
       && (routeTrans.getWearer() != null && rtIt.getWearer() != null && routeTrans.getWearer().getID() == rtIt.getWearer().getID())
       && (rtIt.getDeviceTransaction_ID() != routeTrans.getDeviceTransaction_ID())) {
          exists = true;
          break;
       }
    }
    return exists;
  }
  
  /**
   * Same lookahead for pending type 302 or 307 transactions of the wearer; a match means a later
   * transaction will create the work order.
   */
  private boolean existsTransOfAddProductOrIncreaseInventoryForThisWearer(RouteTransaction routeTrans) {
      boolean exists = false;
      Iterator<RouteTransaction> it = approvedRouteTransactions.iterator();
      while (it.hasNext()) {
        RouteTransaction rtIt = it.next();
        if ((rtIt.getRouteTransactionType().getID() == 302L || rtIt.getRouteTransactionType().getID() == 307L)
                && (routeTrans.getWearer() != null && rtIt.getWearer() != null && routeTrans.getWearer().getID() == rtIt.getWearer().getID())
                && (rtIt.getDeviceTransaction_ID() != routeTrans.getDeviceTransaction_ID())) {
          exists = true;
          break;
        }
      }
      return exists;
    }

  /**
   * Requests a replacement for a scanned garment, using the given unique item, a smart barcode
   * lookup when the module is present and the code has ten digits, or an ID code lookup. When no
   * item is found or any exception occurs it falls back to the ragged item path. A non-empty
   * result is prefixed with "Error replacing ".
   */
  public String processScanGarmentReplaceTrans(RouteTransaction routeTransaction,
      int settingActivateReplacementFlag, UniqueItem uiCreatedBasedOnSmartBarcode) throws ServerArchipelException {
    String errorReplacingStr = "Error replacing ";
    String msgError = "";
    String rtCodeID = routeTransaction.getStringValue1();
    // Status 3 is set first, so the transaction stays failed unless a replacement path sets status
    // 2.
    routeTransaction.setProcessStatus(3);
    Date drivingDate;
    try {
        drivingDate = getDrivingDate(routeTransaction.getRouteControl().getID());
    } catch (Exception e) {
        return errorReplacingStr + rtCodeID + " driving date cannot be found.";
    }
    try {
        if (uiCreatedBasedOnSmartBarcode != null) {
            msgError = processScannedGarment(routeTransaction, uiCreatedBasedOnSmartBarcode);
        } else if (AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES) && isSmartBarcode(rtCodeID)) {
            long uiID = pdUniqueItem.getUniqueItemWithoutReplacementWol(session.getCurrentBusinessUnit().getID(),
                                                            rtCodeID, routeTransaction.getWearerInventory().getID());
            if (uiID > 0) {
                msgError = processScannedGarmentReplaceRouteTrans(routeTransaction, new UniqueItemNonPool(uiID));
            } else {
                msgError = replacementWhenUiWasRagged(routeTransaction, settingActivateReplacementFlag, drivingDate);
            }
        } else {
            UniqueItem ui = getOverruledUniqueItemByIDCode(routeTransaction, rtCodeID);
            if (ui != null) {
                msgError = processScannedGarmentReplaceRouteTrans(routeTransaction, ui);
            } else {
                msgError = replacementWhenUiWasRagged(routeTransaction, settingActivateReplacementFlag, drivingDate);
            }
        }
    } catch (Exception ex) {
        msgError = replacementWhenUiWasRagged(routeTransaction, settingActivateReplacementFlag, drivingDate);
    }
    return "".equals(msgError) ? "" : errorReplacingStr + msgError;
  }

    /**
     * Types 805 and 807 look the item up by ID code alone; other types add a false flag and the
     * overall unique garment ID setting.
     */
    protected UniqueItem getOverruledUniqueItemByIDCode(RouteTransaction routeTransaction, String rtCodeID)
            throws ServerArchipelException {
        boolean isOverruledGradeRouteTransaction = routeTransaction.getRouteTransactionType().getID() ==
                805L ||
                routeTransaction.getRouteTransactionType().getID() == 807L;

        UniqueItem ui;
        if (isOverruledGradeRouteTransaction) {
            ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), rtCodeID);
        } else {
            ui = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), rtCodeID, false,
                    AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID());
        }
        return ui;
    }

    /**
     * Requires the smart barcode module and a code of exactly SMART_BARCODES_LENGTH digits;
     * matches tests the whole string, so 12345678901 fails.
     */
    private boolean isSmartBarcode(String idCode) {
        return AppServer.getInstance().hasModule(ABSModules.SMARTBARCODES) &&
                                                idCode.matches("\\d{" + SMART_BARCODES_LENGTH + "}");
    }

    /**
     * Stores the transaction's reason code on the item's fixed info before requesting the
     * replacement.
     */
    private String processScannedGarmentReplaceRouteTrans(RouteTransaction routeTransaction, UniqueItem ui)
                                                        throws ServerArchipelException, Exception {
        pdUniqueItem.load(ui);
        ui.getUniqueItemFixedInfo().setReasonCode(routeTransaction.getReasonCode());
        pdUniqueItemFixedInfo.store(ui.getUniqueItemFixedInfo());
        return processScannedGarment(routeTransaction, ui);
    }

    /**
     * Only non-pool items are replaced. Without a replacement work order line a replacement is
     * requested and status 2 set; an item charged for loss with a replacement yields no error;
     * otherwise the transaction is reloaded and reports a replacement in progress unless it
     * already has status 2. Pool items give an error text.
     */
    private String processScannedGarment(RouteTransaction routeTransaction, UniqueItem ui) throws Exception {
        String msgError = "";
        if (ui instanceof UniqueItemNonPool) {
            UniqueItemNonPool uip = new UniqueItemNonPool(ui.getID());
            pdUniqueItemNonPool.load(uip);
            if (uip.getReplacementWorkOrderLine() == null) {
                pdWearerEmployment.loadRelatedInfo(uip.getWearerEmployment());
                ArrayList<ReplacementRenewal> selections = new ArrayList<>();
                selections.add(createReplacementRenewal(ui, uip));
                ReplacementRenewalProcedure replren = Main.getBean(ReplacementRenewalProcedure.class);
                // Damage scan search is requested for types 806 and 807.
                boolean searchForDamageScanFlag =
                        routeTransaction.getRouteTransactionType()
                                        .getID() == 806L ||
                        routeTransaction.getRouteTransactionType()
                                .getID() == 807L;
                DTOWoReplacement dto = createDTOWoReplacement(routeTransaction, uip.getWearerEmployment(), selections);
                dto.setSpecialGradeID((long) routeTransaction.getDoubleValue3());
                replren.replaceSelectionsOnTrans(null, false, uip.getWearerEmployment().getWearer().getID(),
                        null, 4, null, -1L,
                        searchForDamageScanFlag, dto, null);
                routeTransaction.setProcessStatus(2);
            } else if (!pdUniqueItemNonPool.isChargedForLossAndHasReplacement(ui.getID())) {
                pdRouteTransaction.load(routeTransaction);
                msgError = routeTransaction.getProcessStatus() == 2 ? ""
                        : routeTransaction.getStringValue1() + ". Replacement already in progress.";
            }
        } else {
            msgError = routeTransaction.getStringValue1() + ". Replace not allowed for pool items.";
        }
        return msgError;
     }

    /**
     * Finds the ragged item by ID code, over the business unit when the overall unique garment ID
     * setting is on, BATCHJOB is absent and INTERNALCALC present, otherwise within the wearer's
     * customer. A differing rag wearer produces an error text, but the replacement is still
     * requested for the transaction's wearer.
     */
    private String replacementWhenUiWasRagged(RouteTransaction routeTransaction, int settingActivateReplacementFlag,
                                                        Date drivingDate) throws ServerArchipelException {
      String msgError = "";
      Wearer wearer = routeTransaction.getWearer();
      pdWearer.loadInfo(wearer);
      boolean checkForInternalProcessingBU = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() &&
            !AppServer.getInstance().hasModule(ABSModules.BATCHJOB) && AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
      RaggedItem raggedItem = null;
      if (checkForInternalProcessingBU) {
          raggedItem = Main.getBean(PDRaggedItem.class).getRaggedItem(routeTransaction.getStringValue1(),
                  session.getCurrentBusinessUnit().getID());
      } else {
          raggedItem = Main.getBean(PDRaggedItem.class).getRaggedItemForCustomer(routeTransaction.getStringValue1(), wearer.getCustomer().getID());
      }
      if (raggedItem != null) {
        ReplacementRenewalProcedure replren = 
            Main.getBean(ReplacementRenewalProcedure.class);
        if (wearer.getID() != raggedItem.getWearerEmployment().getWearer().getID()) {
          msgError = "\t\tError replacing " + routeTransaction.getStringValue1()
                          + " transaction wearer is not the same as rag wearer\n";
        }
        raggedItem.getWearerEmployment().setWearer(wearer);
        long dpID = pdWearer.getDeliveryPointOfEmployment(wearer.getID(), raggedItem.getWearerEmployment().getSequenceNumber());
        // Unlike the other paths, the search for the next delivery date starts on the driving date
        // itself rather than the day after.
        Date requestedDate = contractService.getNextDeliveryDateWithRouteStop(
              drivingDate, wearer.getCustomer().getID(), -1L,
              2, true, dpID);
        ArrayList<ReplacementRenewal> selections = new ArrayList<>();
        selections.add(createReplacementRenewal(raggedItem));
        createDTOandReplacement(routeTransaction, settingActivateReplacementFlag, drivingDate, raggedItem, selections,
                replren, requestedDate);
        } else {
            msgError = "No ragged items found for unique item id : " + (routeTransaction.getStringValue1());
        }
        return msgError;
    }

  /**
   * Requests the replacement of the ragged item with the transaction's reason code, string value 2
   * as reference, string value 4 as remark and the driving date as order date, then sets status 2;
   * the grade from double value 3 is passed as an argument of the replacement call.
   */
  private void createDTOandReplacement(RouteTransaction routeTransaction, int settingActivateReplacementFlag,
          Date drivingDate, RaggedItem raggedItem, ArrayList<ReplacementRenewal> selections,
          ReplacementRenewalProcedure replren, Date requestedDate) throws ServerArchipelException {
      OrderPriority orderPriority = getOrderPriority();
      ReasonCode reasonCode = new ReasonCode(routeTransaction.getReasonCode().getID());
      pdReasonCode.load(reasonCode);
      boolean searchForDamageScanFlag = routeTransaction.getRouteTransactionType().getID() == 806L ||
                      routeTransaction.getRouteTransactionType().getID() == 807L;
      DTOWoReplacement dto = new DTOWoReplacement(routeTransaction.getStringValue2(), new Date(drivingDate.getTime()), requestedDate, reasonCode);
      WearerEmployment wearerEmployment = raggedItem.getWearerEmployment();
      dto.setCustomerID(wearerEmployment.getWearer().getCustomer().getID());
      dto.setSelections(selections);
      dto.setDeliverFrom(2);
      dto.setActivateFlag(settingActivateReplacementFlag);
      dto.setExpectedDate(ABSDateUtils.getABSMaxDate());
      dto.setRemark(routeTransaction.getStringValue4());
      dto.setPriorityID(orderPriority.getID());
      replren.replaceSelectionsOnTrans(null, false, wearerEmployment.getWearer().getID(), null,
              4, null,
              (long) routeTransaction.getDoubleValue3(), searchForDamageScanFlag, dto, raggedItem);
      routeTransaction.setProcessStatus(2);
  }

    /**
     * Default work order priority, or a new priority built from the work order type value when no
     * default exists.
     */
    private OrderPriority getOrderPriority() throws ServerArchipelException {
        OrderPriority orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, true);
        if (orderPriority == null) {
            orderPriority = new OrderPriority(OrderPriority.OrderType.WORKORDER.getValue());
        }
        return orderPriority;
    }

    /**
     * Starts from the day after the driving date and moves to the next delivery date of the
     * employment's delivery point; on failure the day after the driving date is kept.
     */
    private Date calculateRequestedDate(Date drivingDate, WearerEmployment wearerEmployment) {
        Date requestedDate = ABSDateUtils.getDatePlusDays(drivingDate, 1);
        try {
            long dpID = pdWearer.getDeliveryPointOfEmployment(wearerEmployment.getWearer().getID(),
                    wearerEmployment.getSequenceNumber());
            requestedDate = contractService.getNextDeliveryDateWithRouteStop(
                    requestedDate, wearerEmployment.getWearer().getCustomer().getID(), -1L,
                    2, true, dpID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            if (proxyPL != null) {
                proxyPL.setDebugMessage(TAB + TAB + "Error getting requestedDate " + ex.getMessage());
            }
        }
        return requestedDate;
    }

    private ReplacementRenewal createReplacementRenewal(UniqueItem ui, UniqueItemNonPool uip) {
        ReplacementRenewal rr = new ReplacementRenewal();
        rr.setWearerEmployment(uip.getWearerEmployment());
        rr.setEmploymentNr(uip.getWearerEmployment().getSequenceNumber());
        rr.setProduct(ui.getProduct());
        rr.setSize(ui.getSizeDefinition());
        rr.setFinishingMethod(ui.getFinishingMethod());
        rr.addUniqueID(uip.getID());
        return rr;
    }

    /**
     * A ragged item is replaced by quantity only, with a destination maximum of 1.
     */
    private ReplacementRenewal createReplacementRenewal(RaggedItem rag) {
        ReplacementRenewal rr = new ReplacementRenewal();
        rr.setWearerEmployment(rag.getWearerEmployment());
        rr.setEmploymentNr(rag.getWearerEmployment().getSequenceNumber());
        rr.setProduct(new Product(rag.getProductLink().getID()));
        rr.setSize(new SizeDefinition(rag.getSizeDefinitionLink().getID()));
        rr.setReplaceOnlyQty(true);
        rr.setDestMaxInventory(1);
        return rr;
    }
    
    /**
     * Loads the wearer's info when its customer is missing, then writes buyout records for the
     * employment only when the customer's extra info has the buyout charge switched on; missing
     * extra info skips them.
     */
    private void createMBYORecords(WearerEmployment we) throws ServerArchipelException {
      MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
      Wearer w = we.getWearer();
      if (w.getCustomer() == null)
        pdWearer.loadInfo(w);
      CustomerExtraInfo cei = new CustomerExtraInfo(w.getCustomer().getID());
      try {
          pdCustomerExtraInfo.loadInfo(cei);
      } catch (NoDataFoundException  sqle) {
          cei = null;
      }
      if (cei != null && cei.isMerchandiseBuyoutCharge()) {
        mbyoProcessing.createMBYORecordsPerWempl(we, w.getCustomer().getID());
      }
    }

    /**
     * Orders number value 1 garments for the transaction's inventory line without replacing
     * existing ones; status 3 is set first and turns to 2 only when the request succeeds,
     * otherwise an error text names the item code and reason code ID.
     */
    public String processLossReplacementTrans(RouteTransaction routeTransaction) throws ServerArchipelException {
        routeTransaction.setProcessStatus(3);
        String msgError = "";
        try {
        WearerInventory wi = routeTransaction.getWearerInventory();
        pdWearerInventory.load(wi);
        pdWearerEmployment.load(wi.getWearerEmployment());
        pdWearer.loadInfo(wi.getWearerEmployment().getWearer());
        ArrayList<ReplacementRenewal> selections = new ArrayList<>();
        selections.add(createReplacementRenewalFromWearerInventory(wi, routeTransaction.getNumberValue1()));
        DTOWoReplacement dto = createDTOWoReplacement(routeTransaction, wi.getWearerEmployment(), selections);
        ReplacementRenewalProcedure replren = Main.getBean(ReplacementRenewalProcedure.class);
        replren.replaceSelectionsOnTrans(null, false, wi.getWearerEmployment().getWearer().getID(), null,
                                        4, null,
                                        (long) routeTransaction.getDoubleValue3(), false, dto, null);
        routeTransaction.setProcessStatus(2);
      } catch (Exception  ex) {
          ExceptionHandlerServer.handleWithLogOnly(ex, GENERIC_ERROR);
          msgError = "Error processing Loss Replace " + routeTransaction.getStringValue1()
                        + ".  reasoncode with ID " + routeTransaction.getReasonCode().getID();
      }
      return msgError;
    }

    /**
     * Builds the replacement request from the driving date, the next delivery date, the default
     * priority, the reason code and double value 3 as grade; with AUSCUSTOM the activate flag is
     * forced to 1 instead of the setting.
     */
    private DTOWoReplacement createDTOWoReplacement(RouteTransaction routeTransaction,
            WearerEmployment we, ArrayList<ReplacementRenewal> selections) throws Exception {
        boolean hasAUSCustom = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
        Date drivingDate = getDrivingDate(routeTransaction.getRouteControl().getID());
        Date requestedDate = calculateRequestedDate(drivingDate, we);
        OrderPriority orderPriority = getOrderPriority();
        ReasonCode reasonCode = new ReasonCode(routeTransaction.getReasonCode().getID());
        pdReasonCode.load(reasonCode);
        DTOWoReplacement dto = new DTOWoReplacement(routeTransaction.getStringValue2(), new Date(drivingDate.getTime()), requestedDate, reasonCode);
        dto.setCustomerID(we.getWearer().getCustomer().getID());
        dto.setSelections(selections);
        dto.setDeliverFrom(2);
        dto.setActivateFlag(hasAUSCustom ? 1 : settingActivateReplacementFlag);
        dto.setExpectedDate(ABSDateUtils.getABSMaxDate());
        dto.setRemark(routeTransaction.getStringValue4());
        dto.setPriorityID(orderPriority.getID());
        dto.setSpecialGradeID((long) routeTransaction.getDoubleValue3());
        return dto;
  }

    /**
     * Copies the inventory line and its employment into an order-only selection with replace
     * option 0; the ordered quantity is cast to int.
     */
    private ReplacementRenewal createReplacementRenewalFromWearerInventory(WearerInventory wi, long orderedQTY) {
        ReplacementRenewal rr = new ReplacementRenewal();
        rr.setProduct(wi.getProduct());
        rr.setWearerEmployment(wi.getWearerEmployment());
        rr.setEmploymentNr(wi.getWearerEmployment().getSequenceNumber());
        rr.setDepartment(wi.getWearerEmployment().getDistributionPoint().getDepartment());
        rr.setFunction(wi.getWearerEmployment().getWearerFunction());
        rr.setStartDate(wi.getWearerEmployment().getWearer().getDateActive());
        rr.setSize(wi.getSizeDefinition());
        rr.setFinishingMethod(wi.getFinishingMethod());
        rr.setNrChanges(wi.getChangesPerWeek());
        rr.setMaxInventory(wi.getMaxInventory());
        rr.setReplaceOption(0);
        rr.setOrderOnlyNoReplace(true);
        rr.setOrderedQty((int) orderedQTY);
        return rr;
  }

}
