package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDClientInvoiceHeader;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService
{
  private IPDRouteControl pdRouteControl;
  private IPDInvoiceHeader pdInvoiceHeader;
  private IPDARTransaction pdARTransaction;
  private IPDSoilTicket pdSoilTicket;
  private IPDPlant pdPlant;
  private IPDPackingNote pdPackingNote;
  private IPDCreditCardTransaction pdCreditCardTransaction;
  private IPDCurrency pdCurrency;
  private IPDClientInvoiceHeader pdClientInvoiceHeader;

  public CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException
  {
    long id = HelperService.getIDByCode("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", "CREDITCARDTRANSACTION_ID", arTransactionID);
    CreditCardTransaction obj = new CreditCardTransaction(id);
    pdCreditCardTransaction.loadInfo(obj);

    return obj;
  }

  public void logCustomerActivitiesNotInvoced(ArrayList<CustomerActivities> custActiv)
  {
    long absLogProcessJobID = -1;
    ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();

    // Destination is fixed at 1, so the process-job branch below never runs and absLogProcessJobID
    // stays -1.
    int settingLogDestination = 1;
    String folder = null;
    if (ABSFolders.getInstance().getLogFolder().length() > 0)
    {
      folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
    } else
    {
      folder = "INVOICE";
    }

    if (settingLogDestination > -1 && settingLogDestination != 1)
    {
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("MaintainInvoices");
      AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
      if (absLogProcessJob != null)
      {
        absLogProcessJobID = absLogProcessJob.getID();
      }
    }

    try
    {
      // The file name suffix uses the same timestamp pattern as createLogFile, for example
      // 20240303_14h05.
      ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile("NotInvoicedCustomerActivities", DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now()),
              absLogProcessJobID, settingLogDestination, folder);

      if (!custActiv.isEmpty())
      {
        custActiv.forEach(x ->
        {
          String msg = "Customer: " + x.getCustomer().getNumber() + " | " + x.getCustomer().getName() + "; Activity code: " + x.getActivity().getCode()
                  + "; CutOffDate: " + x.getCutOffDate().toString();
          addToLog(proxyPL, logProcessing, msg, 1);
        });
      }
    } catch (ServerArchipelException e)
    {
      ExceptionHandlerServer.addToLog(e.getMessage());
    }
  }

  private void addToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, int priority)
  {
    try
    {
      if (proxyPL != null)
      {
        proxyPL.setMessage(message);
      }
      fw.addMessageLine(message, priority, true);
    } catch (ServerArchipelException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }
  }

  /**
   * Returns a two-element list: the combined error/info text (null when nothing went wrong and no
   * soil ticket was completed, empty string when the input is null) followed by the END_PROCESS
   * flag, which is always false.
   */
  protected ArrayList updateInvoiceHeaderRouteControl(ArrayList invoiceHeaders, RouteControl rc, boolean checkInvoiceDate, boolean assignRoute) throws ServerArchipelException
  {
    ArrayList returnInfo = new ArrayList<>();
    boolean END_PROCESS = false;
    String EMPTY = "";

    if (invoiceHeaders == null)
    {
      returnInfo.add(EMPTY);
      returnInfo.add(END_PROCESS);
      return returnInfo;
    }

    long statusIdSettled = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());

    Iterator it = invoiceHeaders.iterator();

    String errorMsgToShow = null;
    boolean isFirstIH = true;
    while (it.hasNext())
    {
      // for every invoiceheader
      InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
      pdInvoiceHeader.load(invoiceHeader);

      if (isFirstIH)
      {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("drivingDate", 1, rc.getDrivingDate(), 9);

        // The lookup runs only for the first invoice header, using its customer; an empty result
        // aborts the whole batch before any invoice is updated.
        ArrayList ar = pdRouteControl.getAllRouteControlsForSpecialOrders(sc, invoiceHeader.getCustomer().getID(), rc.getRoute().getID(), assignRoute, (assignRoute && invoiceHeader.getInvoiceType() == 2));
        if (ar == null || ar.isEmpty())
        {
          String errorMsg = null;
          errorMsg = getResourceBundle().getString("msgErrorRoute2");

          returnInfo.add(errorMsg);
          returnInfo.add(END_PROCESS);
          return returnInfo;
        }
        isFirstIH = false;
      }

      // get the stop for a route and a customer

      Stop stop = null;
      long packingNoteID = 0;
      boolean isSpecialOrder = false;

      try
      {
        // A nonzero packing note ID for origin 5 marks the invoice as a special order; any
        // exception from this lookup is swallowed and leaves the invoice treated as a regular one
        // with packing note ID 0.
        packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
        if (packingNoteID != 0)
        {
          isSpecialOrder = true;
        }
      } catch (Exception e)
      {
      }
      if (checkInvoiceDate)
      {
        stop = Main.getBean(ManualInvoiceService.class).getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), rc, null, invoiceHeader.getInvoiceDate(), isSpecialOrder, false, true);
      } else
      {
        stop = Main.getBean(ManualInvoiceService.class).getStopForRouteControlAndCustomer(invoiceHeader.getCustomer(), rc, isSpecialOrder);
      }

      // A settled-status message is overwritten by a stop-status message when both apply, so only
      // one message per invoice is collected.
      String errorMsg = null;
      // Check if invoice is not already settled
      if (invoiceHeader.getStatus().getID() == statusIdSettled)
      {
        errorMsg = getResourceBundle().getString("msgInvoice") + " " + invoiceHeader.getInvoiceNumber() + " is already settled. " + getResourceBundle().getString("msgBilling10") + ". ";
      }

      if (stop != null)
      {
        // Stop status 1 means not assigned; status 2 means moved, and the message reads the target
        // route and driving date through getMoveToStop(), which must then be non-null.
        if (stop.getStatus() == 1)
        {
          errorMsg = getResourceBundle().getString("msgInvoice") + " " + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgNotAssigned") + " " + getResourceBundle().getString("msgBilling10") + ". " + getResourceBundle().getString("msgBilling1");
        } else if (stop.getStatus() == 2)
        {
          errorMsg = getResourceBundle().getString("msgInvoice") + " " + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgNotAssigned") + " " + getResourceBundle().getString("msgBilling2") + " " + stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " " + stop.getMoveToStop().getRouteControl().getRoute().getDescription() + " " + getResourceBundle().getString("msgBilling3") + " " + stop.getMoveToStop().getRouteControl().getDrivingDate() + " . " + getResourceBundle().getString("msgBilling8");
        }
      }
      // Invoices with an error are skipped without any update; the others are still processed, so
      // the batch can end partly applied.
      if (errorMsg != null)
      {
        // something went wrong with this invoice
        if (errorMsgToShow == null)
        {
          errorMsgToShow = "";
        } else
        {
          errorMsgToShow = errorMsgToShow + "\n";
        }
        errorMsgToShow = errorMsgToShow + errorMsg;
      } else
      {
        // everything is OK with this invoice
        pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoiceHeader, rc, stop);
        pdSoilTicket.updateRouteControl(invoiceHeader.getInvoiceNumber(), rc, stop);
        boolean soilTicketCompleted = false;

        // Soil count status 3 on the route control triggers completing this invoice's unprocessed
        // soil tickets right away; the flag is set only when at least one such ticket exists.
        if (rc != null && rc.getSoilcountstatus() == 3)
        {
          SelectionCriteria sc = new SelectionCriteria();
          sc.addCondition("invoiceNumber", 1, invoiceHeader.getInvoiceNumber(), 9);
          sc.addCondition("processed", 1, "N", 9);
          ArrayList soilTickets = pdSoilTicket.getCollection(sc);
          if (soilTickets != null && !soilTickets.isEmpty())
          {
            soilTicketCompleted = true;
          }
          SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
          // Called even when the query returned null or an empty list.
          settlementAndSoilCountProcessing.completeSoilTickets(null, soilTickets, rc, false);
        }
        if (soilTicketCompleted)
        {
          if (errorMsgToShow == null)
          {
            errorMsgToShow = "";
          } else
          {
            errorMsgToShow = errorMsgToShow + "\n";
          }
          errorMsgToShow = errorMsgToShow + getResourceBundle().getString("msgSoil") + " " + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgIsCompleted");
        }

        try
        {
          if (packingNoteID > 0)
          {
            if (stop != null)
            {
              // The stop's route control takes the route of rc before it is written to the packing
              // note; failures here are only logged so that the invoice update already done stays
              // in place.
              stop.getRouteControl().setRoute(rc.getRoute());
            }
            pdPackingNote.updatePackingNoteWithStop(packingNoteID, stop);
          }
        } catch (Exception erse)
        {
          ExceptionHandlerServer.handleWithLogOnly(erse, erse.getMessage());
        }

      }
    }
    returnInfo.add(errorMsgToShow);
    returnInfo.add(END_PROCESS);
    return returnInfo;
  }

  public ArrayList getAllClientInvoiceHeadersByRouteControlNotNull(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull) throws ServerArchipelException
  {
    return pdClientInvoiceHeader.getCollectionByRouteControlNotNull(sc, orderByColumn, filterForRouteControlNotNull);
  }

  protected boolean isSplitUpInvoice(InvoiceHeader ih, InvoiceHeader ih1)
  {
    // True only for two distinct invoices of the same customer where the first has no parent (ID
    // <= 0), both carry a non-empty split-up code, and start and end dates are equal.
    return ih.getID() != ih1.getID() && ih.getCustomer().getID() == ih1.getCustomer().getID() && ih.getParentInvoiceHeaderID() <= 0 && ih.getSplitUpCode() != null && !ih.getSplitUpCode().isEmpty() && ih1.getSplitUpCode() != null && !ih1.getSplitUpCode().isEmpty() && ABSDateUtils.compareSQLDates(ih.getStartDate(), ih1.getStartDate()) == 0 && ABSDateUtils.compareSQLDates(ih.getEndDate(), ih1.getEndDate()) == 0;
  }

  /**
   * Returns the IDs of parent transactions whose exported flag was not reset because they still
   * have children matching filter 0, plus 0L as a marker when selected children remain that do not
   * belong to any selected parent; returns null when there is nothing to report or the bookkeeping
   * system is not 1.
   */
  protected ArrayList resetExportedFlag(ArrayList transactions) throws ServerArchipelException
  {
    ArrayList result = new ArrayList();

    if (transactions == null)
    {
      return new ArrayList();
    }

    int bookKeepingSystem = AppServer.getIntSettingValue("BOOKKEEPINGSYSTEM");

    if (bookKeepingSystem == 1)
    {
      ArrayList all = new ArrayList();
      ArrayList childs = new ArrayList();
      ArrayList selectedChilds = new ArrayList();
      ArrayList allChilds = new ArrayList();

      Iterator it = transactions.iterator();
      while (it.hasNext())
      {
        ARTransaction a = (ARTransaction) it.next();
        pdARTransaction.loadInfo(a);
        if (a.getParentARTransaction() != null)
        {
          // A transaction whose parent ID equals its own ID is a parent; any other transaction
          // with a parent is a child selected on its own.
          if (a.getParentARTransaction().getID() == a.getID())
          {
            // If the parent still has children under filter 0, it is reported and left out of the
            // reset, but all its children (filter -1) are noted so that separately selected ones
            // do not trigger the 0L marker.
            childs = pdARTransaction.getAllChildTransactions(a.getID(), 0);
            if (childs != null && !childs.isEmpty())
            {
              result.add(a.getID());
              childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
              if (childs == null)
              {
                childs = new ArrayList();
              }
              Iterator itC = childs.iterator();
              while (itC.hasNext())
              {
                ARTransaction c = (ARTransaction) itC.next();
                allChilds.add(new ARTransaction(c.getID()));
              }
              continue;
            }

            // The parent is reset together with all of its children.
            all.add(a);

            childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
            if (childs == null)
            {
              childs = new ArrayList();
            }
            Iterator itC = childs.iterator();
            while (itC.hasNext())
            {
              ARTransaction c = (ARTransaction) itC.next();
              all.add(new ARTransaction(c.getID()));
              allChilds.add(new ARTransaction(c.getID()));
            }

            continue;
          }

          selectedChilds.add(a.getID());
          continue;
        }

        all.add(a);
      }
      // Removes selected children already covered by a selected parent; this relies on
      // ARTransaction equality by ID, because the list holds new instances.
      it = selectedChilds.iterator();
      while (it.hasNext())
      {
        long id = (Long) it.next();
        ARTransaction a = new ARTransaction(id);
        if (allChilds.contains(a))
        {
          it.remove();
        }
      }

      if (selectedChilds != null && !selectedChilds.isEmpty())
      {
        result.add(0L);
      }

      pdARTransaction.resetExportedFlag(all, false);
    } else
    {
      // For other bookkeeping systems the whole input list is reset with the second flag true and
      // nothing is reported.
      pdARTransaction.resetExportedFlag(transactions, true);
      result = null;
    }

    if (result != null && result.isEmpty())
    {
      result = null;
    }

    return result;
  }

  public static void addToLog(FileWriter fw, String message) throws IOException
  {
    fw.write(message + "\r\n");
  }

  public static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean error)
  {
    try
    {
      // With no listener the message is not written to the file either.
      if (proxyPL == null)
      {
        return;
      }
      if (error)
      {
        proxyPL.setErrorMessage(message);
      } else
      {
        proxyPL.setMessage(message);
      }
      // Each line is terminated with CRLF.
      addToLog(fw, message);
    } catch (IOException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot write to invoice log");
    }
  }

  public static void closeLog(FileWriter logProcessing)
  {
    try
    {
      if (logProcessing != null)
      {
        logProcessing.close();
      }
    } catch (Exception ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "Error closing log files");
    }
  }

  public static File createLogFile(String fileName)
  {
    // Appends a minute-resolution timestamp, for example "Invoice" at 14:05 on 3 March 2024
    // becomes "Invoice_20240303_14h05.log"; two calls within the same minute produce the same
    // name.
    fileName += "_" + DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now()) + ".log";
    String folder = null;
    // The folder is INVOICE under the configured log folder, or a relative INVOICE folder when
    // none is configured.
    if (ABSFolders.getInstance().getLogFolder().length() > 0)
    {
      folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
    } else
    {
      folder = "INVOICE";
    }

    HelperTools.makeFolder(folder);
    return new File(folder, fileName);
  }

  /**
   * Check if all PackingNoteLine have the same invoiceheader id assigned.
   */
  public boolean checkInvoiceHeader(List pnlLines)
  {
    if (pnlLines != null && !pnlLines.isEmpty())
    {
      Iterator it = pnlLines.iterator();
      InvoiceHeader ih = ((PackingNoteLine) it.next()).getInvoiceHeader();
      if (ih == null)
      {
        return false;
      }
      long prevLineInvoiceID = ih.getID();
      while (it.hasNext())
      {
        InvoiceHeader lineInvoiceHeader = ((PackingNoteLine) it.next()).getInvoiceHeader();
        if (lineInvoiceHeader == null || prevLineInvoiceID != lineInvoiceHeader.getID())
        {
          return false;
        }
      }
      return true;
    } else
    {
      return false;
    }
  }

  public String formatStringWithNewLine(String s)
  {
    String tokens[];
    StringBuilder result = new StringBuilder("");
    // Splits on the literal two-character sequence backslash-n, not on a real newline; every
    // piece, including the last, is followed by CRLF, for example "a\nb" becomes "a\r\nb\r\n".
    tokens = s.split("\\\\n");
    for (String key : tokens)
    {
      ABSStringUtils.concatenateStringsToStringBuilder(result, new String[]
      {
        key, "\r\n"
      });
    }

    return result.toString();
  }

  public boolean isUNDERUSEPerWeek() throws ServerArchipelException
  {
    // Per-week underuse applies only when the UNDERUSE module is licensed and UNDERUSEMETHOD is 2.
    int underuseMethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
    boolean hasUnderUseModule = AppServer.getInstance().hasModule(ABSModules.UNDERUSE);
    return hasUnderUseModule && underuseMethod == 2;
  }

  public Session makeDummySession(BusinessUnit businessUnit) throws ServerArchipelException
  {
    // The session is built for the unit's plant, and the business unit is then set on it
    // explicitly.
    Session ds = AppServer.getInstance().createDummySession(businessUnit.getPlant());
    ds.setBusinessUnit(businessUnit);
    return ds;
  }

  public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)
  {
    if (proxyPL != null)
    {
      proxyPL.setErrorMessage(message);
    }
    if (fw != null)
    {
      addToLog(fw, message, 3);
    }
  }

  public void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)
  {
    if (proxyPL != null)
    {
      proxyPL.setWarningMessage(message);
    }
    if (fw != null)
    {
      addToLog(fw, message, 2);
    }
  }

  public void addToLog(ScheduledProcessLogFile fw, String message)
  {
    // Priority -1 is used for plain log lines; showMessage, showWarningMessage and
    // showErrorMessage use 1, 2 and 3.
    addToLog(fw, message, -1);
  }

  public void addToLog(ScheduledProcessLogFile fw, String message, int priority)
  {
    if (logger.isInfoEnabled())
    {
      logger.info(message);
    }
    try
    {
      // Write failures are logged and not rethrown, so the calling process keeps running.
      fw.addMessageLinePlusNewLine(message, priority);
    } catch (ServerArchipelException ex)
    {
      ExceptionHandlerServer.handleWithLogOnly(ex, "");
    }
  }

  public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message)
  {
    if (proxyPL != null)
    {
      proxyPL.setMessage(message);
    }
    if (fw != null)
    {
      addToLog(fw, message, 1);
    }
  }

  public RouteControl getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException
  {
    Date deliveryDate = ABSDateUtils.fromLongToDate(ldeliveryDate);
    // The route control is looked up by route and driving date; the date is converted from a long
    // value first.
    long rcID = HelperService.getIDByCode("ROUTECONTROL", "ROUTECONTROL_ID", "ROUTE_ID", routeID, "DRIVINGDATE", deliveryDate);
    RouteControl routecontrol = new RouteControl(rcID);
    pdRouteControl.load(routecontrol);
    // Plant and default currency are loaded before the totals, so the returned object carries its
    // currency along with the amounts.
    pdPlant.load(routecontrol.getPlant());
    pdCurrency.load(routecontrol.getPlant().getCountry().getDefaultCurrency());
    // Totals are summed from the route's invoice headers, and the lines below copy each sum into
    // the matching route control total, replacing any stored value.
    routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol);
    routecontrol.setTotalCodPlusAdj(routecontrol.getSumInvoicesTotalCODPlusAdj());
    routecontrol.setTotalCodMinusAdj(routecontrol.getSumInvoicesTotalCODMinusAdj());
    routecontrol.setTotalChargePlusAdj(routecontrol.getSumInvoicesTotalChargePlusAdj());
    routecontrol.setTotalChargeMinusAdj(routecontrol.getSumInvoicesTotalChargeMinusAdj());
    routecontrol.setTotalCodPayThisAmnt(routecontrol.getSumInvoicesCODPayThisAmnt());
    routecontrol.setTotalChargePayThisAmnt(routecontrol.getSumInvoicesChargePayThisAmnt());
    routecontrol.setTotalChargeCollections(routecontrol.getSumInvoicesTotalChargeCollections());
    routecontrol.setTotalCodUndelivered(routecontrol.getSumInvoicesTotalCODUndelivered());
    routecontrol.setTotalChargeUndelivered(routecontrol.getSumInvoicesTotalChargeUndelivered());
    routecontrol.setTotalCodDelayed(routecontrol.getSumInvoicesTotalCODDelayed());
    return routecontrol;
  }

}
