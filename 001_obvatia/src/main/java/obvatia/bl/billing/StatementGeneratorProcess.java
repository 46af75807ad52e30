/*
 * Runs the month-end billing jobs for one plant: finance-charge generation, statement generation,
 * and statement printing and PDF export, including copies of the invoices behind a statement. Each
 * public job opens a callback thread and a logging progress proxy, walks the plant's business
 * units, and sets each unit on the shared session before a freshly fetched StatementGenerator bean
 * does the work. Statement numbers collected by the callback object are then printed or exported
 * one by one. Per-statement report parameters are stored through pdReportParam, and the
 * Crystal-style report receives only the resulting run ID. Company short-name checks switch on
 * last-payment data, aging amounts and print suppression.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring's prototype scope gives every bean lookup a new instance, so each run keeps its own
 * session, company name and plant process. initialize must be called before the generate methods,
 * because they dereference plantProcess without a null check.
 */
@Service
@Scope("prototype")
public class StatementGeneratorProcess implements MethodObject {
   /**
    * Template used for the main statement output and again for the extra copies of a statement.
    */
   public static final String STATEMENT_RPT = "Statement.rpt";
   /**
    * Template used for each invoice attached to a statement.
    */
   public static final String DIRECT_INVOICE_RPT = "DirectInvoice.rpt";
   private static final String SPACE = " ";
   /**
    * Localized texts for the progress and error messages written through the progress proxy.
    */
   private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
   private IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;
   private IPDBusinessUnit pdBusinessUnit;

   private IPDFinanceCharge pdFinanceCharge;
   private IPDReportParam pdReportParam;
   private IPDCustomerBillingInfo pdCustomerBillingInfo;
   private IPDPlant pdPlant;
   private IPDInvoiceHeader pdInvoiceHeader;

   /**
    * Captured once in the constructor. The loops replace its business unit before each generator
    * call, and it is handed to endProcess when a job finishes.
    */
   private Session session;
   private BillingService billingService;

   private PlantProcess plantProcess;

   private String companyName;
   /**
    * True when the company short name equals the AMM code, ignoring case. For such a company,
    * statements, extra copies and attached invoices are never sent to a printer. They are only
    * exported.
    */
   private boolean isAMM;

   public StatementGeneratorProcess() {
      session = AppServer.getCurrentSession();
      companyName = AppServer.getInstance().getCompanyShortName();

      isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(companyName);

   }

   @Override
   public void initialize(PlantProcess plantProcess) {
      // The plant and the process-log job used by every generate method come from this object.
      this.plantProcess = plantProcess;
   }

   /**
    * Takes the first business unit of the plant into the session and computes the cut-off date. It
    * then deletes outstanding finance charges in their own transaction and asks a new
    * StatementGenerator to create charges across all business units of the plant.
    */
   public void generateFinanceCharges() throws ServerArchipelException {
      StatementGenerator sg = null;
      CallbackObject callbackObj = new CallbackObject("FinanceChargesGenerator" + hashCode());
      // The callback thread is started before the try block. The proxy created inside the block
      // reports through callbackObj and the plant's log job. If the proxy was created, the finally
      // block always ends the process, whether the job fails or not.
      CallbackThreadServer callbackThreadserver = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());
      callbackThreadserver.start();
      ProxyCallbackProgressListenerWithLogger proxyPL = null;
      try {
         proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), "GenerateFinanceCharges", true);
         proxyPL.startProcess();

         // Only this first unit stays on the session for the whole run, while the generator
         // receives the full list at the call below.
         BusinessUnit currentBu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
         pdBusinessUnit.loadInfo(currentBu);
         session.setBusinessUnit(currentBu);

         Date cutOffDateFinance = computeCutOffDate();

         // The call goes through self(this) rather than directly, which lets the transactional
         // annotation on removeExistingFinanceCharges apply. Old charges are therefore committed
         // away before new ones are generated.
         self(this).removeExistingFinanceCharges(proxyPL);

         sg = Main.getBean(StatementGenerator.class);

         List<BusinessUnit> bus = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID());
         sg.generateFinanceChargesOnTrans(proxyPL, cutOffDateFinance, bus);


      } catch (ServerArchipelException e) {
         // The proxy can still be null if its own construction threw, so the error text is written
         // only when it exists. The exception is rethrown after that.
         if (proxyPL != null) {
            proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + SPACE + e.getMessage());
         }

         throw e;
      } finally {
         if (proxyPL != null) {
            proxyPL.endProcess(session);
         }
      }
   }

   /**
    * Requests a new transaction that commits on return, independent of any caller transaction.
    */
   @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
   public void removeExistingFinanceCharges(ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
      // A null result means there are no outstanding charges, and nothing is deleted. Otherwise
      // the earliest cut-off date is shown in a warning, followed by a blank warning line as a
      // separator, before all such charges are removed.
      Date minCutOffDate = pdFinanceCharge.existOutstandingFinanceChargesForCustomer();
      if (minCutOffDate != null) {
         String msg = res.getString("msgDeleteFinanceCharge1") + SPACE + minCutOffDate + ". " + res.getString("msgDeleteFinanceCharge2");
         proxyPL.setWarningMessage(msg);
         proxyPL.setWarningMessage(SPACE);
         pdFinanceCharge.removeFinanceChargesForCustomer();
      }
   }

   // Last day of the previous month, unless today is already the last day of the month
   public Date computeCutOffDate() {
      // When the result from getLastMonthDate differs from today, the date falls back to the first
      // day of the current month minus one day. A run in the middle of March therefore gets the
      // last day of February.
      Date sysDate = new Date(System.currentTimeMillis());
      Date cutOffDate = ABSDateUtils.getLastMonthDate(sysDate);
      if (0 != ABSDateUtils.compareSQLDates(sysDate, cutOffDate)) {
         cutOffDate = ABSDateUtils.getDateFirstDayOfMonth(sysDate);
         cutOffDate = ABSDateUtils.getDatePlusDays(cutOffDate, -1);
      }

      return cutOffDate;
   }

   /**
    * Generates statements for each business unit of the plant, then prints and exports the numbers
    * that the generator reported back through the callback object. calledFromProcess is only
    * passed on to the generator.
    */
   public void generatePrintAndExportStatements(int calledFromProcess) throws ServerArchipelException {
      StatementGenerator sg = null;
      CallbackObject callbackObj = new CallbackObject("StatementGenerator" + hashCode());
      CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());
      callbackThreadServer.start();
      ProxyCallbackProgressListenerWithLogger proxyPL = null;
      try {
         proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), "GenerateStatement", true);
         proxyPL.startProcess();

         proxyPL.setMessage(res.getString("msgGenStatementsPlant") + SPACE + plantProcess.getPlant().getCode());

         // The per-plant sort setting is passed both to the generator and, as PARAM_SORT_ON, to
         // every statement report.
         int sortOn = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "STATEMENTSORTING");
         AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "REPORT_PATH");

         InvoiceFrequency monthlyFrequency = null;
         // Without a monthly frequency, no statements can be selected. The exception thrown below
         // is caught by this method's own handler, logged as an error on the proxy and rethrown.
         monthlyFrequency = pdPlantInvoiceFrequency.getMonthlyInvoiceFrequencyForStatementGenerationProcess(plantProcess.getPlant().getID(), 2);

         if (monthlyFrequency == null) {
            String msg = res.getString("msgGenStatementsNoMonthlyInvoice1") + " 110 " + res.getString("msgGenStatementsNoMonthlyInvoice2") + SPACE + plantProcess.getPlant().getCode() + "!";
            throw new ServerArchipelException(msg);
         }

         // Loads the plant's details into the plant object before any unit is processed.
         pdPlant.load(plantProcess.getPlant());

         Date cutOffDate = computeCutOffDate();
         // Statements are dated on the cut-off date itself.
         Date statementDate = cutOffDate;

         // These bounds select every customer number from 0 to 9999999999999 with no chain-code
         // limits, and they leave out zero-amount statements. defaultBUId is overwritten for each
         // unit.
         long minCustNo = 0;
         long maxCustNo = 9999999999999L;
         long frequencyID = monthlyFrequency.getID();
         boolean includeZeroAmount = false;
         String minChainCode = null;
         String maxChainCode = null;
         long layoutID = -1;
         long defaultBUId = -1;

         List<BusinessUnit> allBus = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID());
         // When the plant has no business units, a message is written and the method returns. The
         // finally block still ends the process.
         if (allBus == null || allBus.isEmpty()) {
            proxyPL.setMessage(res.getString("msgGenStatementsNoBU") + SPACE + plantProcess.getPlant().getCode());
            return;
         }

         BusinessUnit currentBu = null;

         for (Iterator it = allBus.iterator(); it.hasNext(); ) {
            currentBu = (BusinessUnit) it.next();

            proxyPL.setMessage(SPACE);
            proxyPL.setMessage(res.getString("msgGenStatementsProcBu") + ": " + currentBu.getCode() + SPACE + currentBu.getDescription());
            pdBusinessUnit.loadInfo(currentBu);
            // The plant is set back onto the unit after loadInfo, so that the unit on the session
            // refers to the plant being processed.
            currentBu.setPlant(plantProcess.getPlant());
            session.setBusinessUnit(currentBu);

            // A new generator bean is fetched for each unit, and its statements are generated on a
            // separate transaction.
            sg = Main.getBean(StatementGenerator.class);
            defaultBUId = currentBu.getID();
            sg.generateStatementsOnDifferentTransaction(proxyPL, sortOn, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId, calledFromProcess);
            // The numbers collected for this unit are printed and exported right away, with no
            // printer name. The list is then reset, so the next unit starts with no numbers from
            // this one.
            printAndExportStatements(proxyPL, callbackObj.getProcessedObjects(), sortOn, null);
            callbackObj.resetProcessedObjects();

            // Removes the finished unit from the list that getAllBusinessUnitsOfPlant returned.
            it.remove();
         }

      } catch (ServerArchipelException e) {
         if (proxyPL != null) {
            proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + SPACE + e.getMessage());
         }

         throw e;
      } finally {
         if (proxyPL != null) {
            proxyPL.endProcess(session);
         }
      }

   }

   /**
    * Exports a single statement to a PDF file for the RA process and logs the outcome to raLog.
    * Every exception is passed to ExceptionHandlerServer.handle instead of reaching the caller.
    */
   public void exportStatementsToPDFForRA(RALogFile raLog, int statementEmailAndPrint, String pdfExportPath, int arAggingMethod, InvoiceHeader statement, int sortingType) throws ServerArchipelException {

      int sortOn = sortingType;
      ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();
      String remitt = "";
      double lastAmt = 0.0;
      Date lastARDate = null;

      try {
         // Identifies this server as host:port to the printing engine. The finally block clears
         // the workstation code again.
         PrintingEngineManager.getInstance().setWorkstationServerDescription(AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber());

         ReportEngineNew ren = new ReportEngineNew(STATEMENT_RPT);

         // The parameter is replaced with the header loaded for export. The debtor and billing
         // info read below come from that loaded object.
         statement = (InvoiceHeader) pdInvoiceHeader.getInvoiceInfoForExport(statement);

         boolean attachInvoices = statement.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies();

         // Only HUE and WMU companies put last-payment data on the statement. When no payment is
         // found, the values stay as an empty remittance, an amount of 0.0 and a null date.
         if (CustomerCode.HUE.getCode().equalsIgnoreCase(companyName) || CustomerCode.WMU.getCode().equalsIgnoreCase(companyName)) {
            ArrayList finData = getLastPaymentInfo(statement.getDebtor().getID());
            if (finData != null && finData.size() == 3) {
               lastAmt = (Double) finData.get(0);
               remitt = (String) finData.get(1);
               lastARDate = (Date) finData.get(2);
            }
         }

         parameters.clear();
         // A single parameter row with copy number 0, keyed by the statement's invoice number.
         prepareStatementReportParameters(arAggingMethod, parameters, statement.getInvoiceNumber(), statement, remitt, lastAmt, lastARDate, 0);

         // The parameter rows are stored and identified by a run ID. The report reads its input
         // through that ID instead of taking the values directly.
         long reportRunID = pdReportParam.createReportParams(parameters);

         ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
         ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));

         ren.setPdfExportPath(pdfExportPath);
         ren.setInvoiceInfo(new ReportInvoiceInfo(statement.getInvoiceNumber(), 2, statement.getDebtor().getNumber(), AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0L));

         PrintingEngineManager.getInstance().connectReportServer();
         String exportedFileName = PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);

         // The email status column is updated only when the server returned a file name.
         if (exportedFileName != null) {
            pdReportParam.updateColumn("INVOICEHEADER", "EMAILSTATUS", statement.getID(), Integer.valueOf(1), 4);
            raLog.write("Export statement " + statement.getInvoiceNumber() + " to " + pdfExportPath);
         } else {
            raLog.write("Statement " + statement.getInvoiceNumber() + " has not been exported...");
         }

         if (attachInvoices) {
            // Attached-invoice failures are caught inside the wrapper and written to raLog at
            // level 3, so the statement export still counts as done.
            attachAndPrintInvoices(raLog, statementEmailAndPrint, pdfExportPath, statement);
         }

      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         PrintingEngineManager.getInstance().setWorkstationCode(null);
      }
   }

   /**
    * Always passes sendPDFByEmail as true and isMergePDF as false to the public overload.
    */
   private void attachAndPrintInvoices(RALogFile raLog, int statementEmailAndPrint, String pdfExportPath, InvoiceHeader statement) {
      try {
         attachAndPrintInvoices(statement.getInvoiceNumber(), pdfExportPath, true, statementEmailAndPrint, false);
      } catch (Exception e) {
         String msg = "Error attaching invoices for statement " + statement.getInvoiceNumber() + ": " + e.getMessage();
         ExceptionHandlerServer.handleWithLogOnly(e, msg);
         raLog.write(msg, 3);
      }
   }

   /**
    * Prints and/or exports each statement number in the list, removing entries from the list as
    * they are handled, whether they succeed or fail. Most per-statement failures are logged and
    * skipped, so later statements still run.
    */
   public void printAndExportStatements(ProxyCallbackProgressListenerWithLogger proxyPL, ArrayList<Long> statementNumberList, int sortingType, String printerName) throws ServerArchipelException {

      // A null or empty list does nothing, not even the ASCII branch.
      if (statementNumberList == null || statementNumberList.isEmpty()) {
         return;
      }

      int statementEmailAndPrint = AppServer.getIntSettingValue("STATEMENTEMAILANDPRINT");
      String pdfExportPath = AppServer.getStringSettingValue("PDFEXPORTPATH");
      int arAggingMethod = AppServer.getIntSettingValue("ARAGINGMETHOD");
      boolean exportToASCII = AppServer.getBooleanSettingValue("ASCIIPRINTSTATEMENT");

      // When the ASCII setting is on, every statement goes to the text-file printer instead, and
      // the method returns before any report engine is used. Errors there go to
      // ExceptionHandlerServer.
      if (exportToASCII) {
         try {
            PrintStatementToTextFile printStatementToTextFile = Main.getBean(PrintStatementToTextFile.class);
            printStatementToTextFile.printStatementsOnTrans(proxyPL, statementNumberList, sortingType);

         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }

         return;
      }

      try {

         PrintingEngineManager.getInstance().setWorkstationServerDescription(AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber());

         ArrayList statements = statementNumberList;
         int sortOn = sortingType;
         ArrayList parameters = new ArrayList();
         Iterator it = statements.iterator();
         ReportEngineNew ren = null;

         while (it.hasNext()) {
            Long statementNo = (Long) it.next();
            // A new engine is created per statement, so PDF settings from one debtor do not carry
            // over to the next.
            ren = new ReportEngineNew(STATEMENT_RPT);

            InvoiceHeader ih = (InvoiceHeader) pdInvoiceHeader.getStatementInfoForExport(statementNo);

            boolean sendPDFByEmail = ih.getDebtor().getCustomerBillingInfo().isSendStatementByEMail();
            boolean sendPDFByFax = ih.getDebtor().getCustomerBillingInfo().isSendStatementByFax();
            // A PDF is set up when the debtor receives statements by email or by fax.
            boolean exportToPDF = sendPDFByEmail || sendPDFByFax;
            boolean attachInvoices = ih.getDebtor().getCustomerBillingInfo().isAttachInvoiceCopies();
            boolean isMergePDF = ih.getDebtor().getCustomerBillingInfo().isMergePDF();

            int copies = ih.getDebtor().getCustomerBillingInfo().getStatementCopies();
            // A stored copy count of zero or less is treated as one copy.
            if (copies < 1) {
               copies = 1;
            }

            String remitt = "";
            double lastAmt = 0.0;
            Date lastARDate = null;

            if ("HUE".equalsIgnoreCase(companyName) || "WMU".equalsIgnoreCase(companyName)) {
               ArrayList finData = getLastPaymentInfo(ih.getDebtor().getID());
               if (finData != null && finData.size() == 3) {
                  lastAmt = (Double) finData.get(0);
                  remitt = (String) finData.get(1);
                  lastARDate = (Date) finData.get(2);
               }
            }

            parameters.clear();
            prepareStatementReportParameters(arAggingMethod, parameters, statementNo, ih, remitt, lastAmt, lastARDate, 0);

            long reportRunID = pdReportParam.createReportParams(parameters);

            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));
            // The printer name may be null. generatePrintAndExportStatements always passes null.
            ren.setPrinterName(printerName);

            if (exportToPDF) {
               ren.setPdfExportPath(pdfExportPath);
               ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(), 2, ih.getDebtor().getNumber(), AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0L));
            }

            if (!isAMM) {
               // Printing happens when STATEMENTEMAILANDPRINT is 0 or 1, or when it is 2 and the
               // debtor does not get the statement by email. For example, with the setting at 2
               // and email on, only the export below runs.
               if (statementEmailAndPrint == 0 || statementEmailAndPrint == 1 || (statementEmailAndPrint == 2 && !sendPDFByEmail)) {
                  try {
                     PrintingEngineManager.getInstance().print(ren);
                  } catch (Exception e) {
                     String msg = "Error printing statement " + statementNo + ": " + e.getMessage();
                     // On a print failure, the status is marked, the failure is logged, the bar
                     // advances, and the statement is dropped. Export, copies and invoice
                     // attachments are then skipped.
                     handleException(proxyPL, it, ih, e, msg);
                     it.remove();
                     continue;
                  }
               }
            }

            String exportedFileName = null;
            // The export runs whenever a PDF path is configured, even when neither email nor fax
            // is set. In that case no PDF path or invoice info was given to the engine.
            if (pdfExportPath != null) {
               try {
                  PrintingEngineManager.getInstance().connectReportServer();
                  exportedFileName = PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);
               } catch (Exception e) {
                  String msg = "Error exporting statement " + statementNo + ": " + e.getMessage();
                  handleException(proxyPL, it, ih, e, msg);
                  it.remove();
                  continue;
               }
            }

            if (copies > 1) {
               // Extra copies go into one report run. With copies = 3, the loop adds two rows with
               // copy numbers 0 and 1, and a single print call outputs both.
               ren = new ReportEngineNew(STATEMENT_RPT);

               parameters.clear();

               for (int i = 0; i < copies - 1; i++) {
                  prepareStatementReportParameters(arAggingMethod, parameters, statementNo, ih, remitt, lastAmt, lastARDate, i);
               }

               reportRunID = pdReportParam.createReportParams(parameters);

               ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
               ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOn));

               if (!isAMM && (statementEmailAndPrint == 0 || statementEmailAndPrint == 1 || (statementEmailAndPrint == 2 && !sendPDFByEmail))) {
                  try {
                     PrintingEngineManager.getInstance().print(ren);
                  } catch (Exception e) {
                     String msg = "Error printing " + (copies - 1) + " copies for statement " + statementNo + ": " + e.getMessage();
                     handleException(proxyPL, it, ih, e, msg);
                     it.remove();
                     continue;
                  }
               }
            }

            if (attachInvoices) {
               try {
                  // Attachment failures are handled like print failures: the status is marked, the
                  // failure is logged, and the statement is removed.
                  attachAndPrintInvoices(statementNo, pdfExportPath, sendPDFByEmail, statementEmailAndPrint, isMergePDF);
               } catch (Exception e) {
                  String msg = "Error attaching invoices for statement " + statementNo + ": " + e.getMessage();
                  handleException(proxyPL, it, ih, e, msg);
                  it.remove();
                  continue;
               }
            }


            // Email and fax status columns are updated separately, and only for channels the
            // debtor has switched on, once a file was exported.
            if (exportToPDF && exportedFileName != null) {
               if (sendPDFByEmail)
                  pdReportParam.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(1), 4);
               if (sendPDFByFax)
                  pdReportParam.updateColumn("INVOICEHEADER", "FAXSTATUS", ih.getID(), Integer.valueOf(1), 4);

               if (proxyPL != null)
                  proxyPL.setMessage("Export statement " + statementNo + " to " + pdfExportPath);
            } else if (proxyPL != null) {
               proxyPL.setMessage("Statement " + statementNo + " has not been exported...");
            }

            // The bar advances once per successful statement. handleException advances it once per
            // failed one.
            if (proxyPL != null) {
               proxyPL.incrementBar();
            }

            it.remove();
         }
      } finally {
         PrintingEngineManager.getInstance().setWorkstationCode(null);
      }

   }

   /**
    * Marks the statement's email status with a failure value, whichever step failed, and logs the
    * exception without rethrowing. It also writes the message and advances the bar when a proxy
    * exists.
    */
   private void handleException(ProxyCallbackProgressListenerWithLogger proxyPL, Iterator it, InvoiceHeader ih, Exception e, String msg) throws ServerArchipelException {
      pdReportParam.updateColumn("INVOICEHEADER", "EMAILSTATUS", ih.getID(), Integer.valueOf(3), 4);

      ExceptionHandlerServer.handleWithLogOnly(e, msg);

      if (proxyPL != null) {
         proxyPL.setErrorMessage(msg);
         proxyPL.incrementBar();
      }
   }

   /**
    * Builds one parameter row and appends it to parameters. Aging method 1 uses an empty row.
    * Method 2 fills aging dates from the invoice date. Any other value fills them from the AR
    * aging due date that billingService gives for the header.
    */
   private void prepareStatementReportParameters(int arAggingMethod, ArrayList parameters, Long statementNo, InvoiceHeader ih, String remitt, double lastAmt, Date lastARDate, int copyNumber) throws ServerArchipelException {
      ReportParam rp;
      if (arAggingMethod == 1) {
         rp = new ReportParam();
      } else if (arAggingMethod == 2) {
         rp = ABSDateUtils.fillDateValuesForAggingMethodPerMonth(ih.getInvoiceDate(), arAggingMethod, true);
      } else {
         Date dueDate = billingService.getARAgingDueDate(ih.getID());
         rp = ABSDateUtils.fillDateValuesForAggingMethodPerMonth(dueDate, arAggingMethod, true);
      }
      // The statement number, copy number and last-payment fields are set the same way for every
      // aging method.
      rp.setNumberValue(statementNo);
      rp.setCopyNumber(copyNumber);
      rp.setNumber3Value(lastAmt);
      rp.setStringValue(remitt);
      rp.setDateValue5(lastARDate);
      parameters.add(rp);
   }

   /**
    * Loads the invoices belonging to one statement and prints or exports each of them. An
    * exception from any invoice propagates and skips the rest.
    */
   public void attachAndPrintInvoices(long statementNr, String pdfExportPath, boolean sendPDFByEmail, int statementEmailAndPrint, boolean isMergePDF) throws Exception {
      ArrayList<InvoiceHeader> invoices = null;
      ArrayList<Long> nr = new ArrayList<Long>();
      nr.add(statementNr);

      invoices = billingService.getInvoicesToPrintForStatement(nr, null);

      if (invoices != null && !invoices.isEmpty()) {

         for (Iterator<InvoiceHeader> it = invoices.iterator(); it.hasNext(); ) {
            InvoiceHeader h = it.next();
            printDirectInvoiceRptForStatement(h, pdfExportPath, sendPDFByEmail, statementEmailAndPrint, isMergePDF);
         }
      }
   }

   private void printDirectInvoiceRptForStatement(InvoiceHeader ih, String pdfExportPath, boolean sendPDFByEmail, int statementEmailAndPrint, boolean isMergePDF) throws Exception {
      ReportEngineNew ren = new ReportEngineNew(DIRECT_INVOICE_RPT);
      ArrayList<ReportParam> parameters = new ArrayList<ReportParam>();

      ReportParam rp = null;
      // The language comes from the plant of plantProcess, or from the session's business unit
      // when no plant process was set. A customer found for the invoice overrides it.
      String languageCode = (plantProcess != null) ? plantProcess.getPlant().getLanguage().getCode() : session.getCurrentBusinessUnit().getPlant().getLanguage().getCode();

      if (ih != null) {
         rp = new ReportParam(ih.getInvoiceNumber());
         Customer cust = (Customer) pdInvoiceHeader.getCustomerInfoForPrint(ih);
         if (cust != null) {
            languageCode = cust.getLanguage().getCode();
         }
         // Aging amounts are added for HUE, SWL, WMU and AMM companies. The current amount goes to
         // number7, 30 days to number3, 60 days to number5, and 90 plus 120 days to number6.
         if ((CustomerCode.HUE.getCode().equalsIgnoreCase(companyName) || CustomerCode.SWL.getCode().equalsIgnoreCase(companyName) || CustomerCode.WMU.getCode().equalsIgnoreCase(companyName) || CustomerCode.AMM.getCode().equalsIgnoreCase(companyName)) && cust != null) {
            ArrayList<Double> amnts = getFinancialAmounts(cust.getID());
            double amt00 = amnts.get(0);
            double amt30 = amnts.get(1);
            double amt60 = amnts.get(2);
            double amt90 = amnts.get(3);
            rp.setNumber3Value(amt30);
            rp.setNumber5Value(amt60);
            rp.setNumber6Value(amt90);
            rp.setNumber7Value(amt00);
         }
         parameters.add(rp);
      }

      // With a null header, the parameter list stays empty, but a run ID is still created and the
      // report still prints.
      long reportRunID = pdReportParam.createReportParams(parameters);
      ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
      ren.setParameter("{?PARAM_ASCENDING}", String.valueOf(true));

      ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

      if (!isAMM) {
         // Uses the same print rule as statements, so an AMM company never prints the invoice
         // here.
         if (statementEmailAndPrint == 0 || statementEmailAndPrint == 1 || (statementEmailAndPrint == 2 && !sendPDFByEmail)) {
            PrintingEngineManager.getInstance().print(ren);
         }
      }

      // Export needs both a path and a header, because the PDF info uses the invoice number and
      // the debtor number.
      if (pdfExportPath != null && ih != null) {
         ren.setPdfExportPath(pdfExportPath);
         ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(),
                                                  1, ih.getDebtor().getNumber(),
                                                  AppServer.getIntSettingValue("EMAILPDFPREFIX"),
                                                  0L));

         PrintingEngineManager.getInstance().connectReportServer();
         String exportedFileName = PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);
         if (exportedFileName != null && isMergePDF) {

            Path source = Paths.get(exportedFileName);
            // For merged PDFs, the first ".pdf" in the exported name is replaced by an underscore
            // and the invoice date, and ".pdf" is appended. So X.pdf is moved to X_<invoice
            // date>.pdf, overwriting any existing file.
            Path target = Paths.get(exportedFileName.replaceFirst("\\.pdf", "_" + ih.getInvoiceDate()) + ".pdf");
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
         }
      }

   }

   /**
    * Returns four amounts in the order current, 30, 60, and 90 plus 120. If the lookup fails, the
    * error is only logged and the values come from a freshly constructed ARAgingControlDTO.
    */
   private ArrayList<Double> getFinancialAmounts(long debtorID) {
      ArrayList<Double> arr = new ArrayList<Double>(4);
      ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();

      try {
         SelectionCriteria sc1 = new SelectionCriteria();
         // Both conditions compare with the string "null" and use the same type code 9 as the
         // customer filter below.
         sc1.addCondition("open", SelectionCriteria.EQUAL, "null", 9);
         sc1.addCondition("not_child_consolid", SelectionCriteria.EQUAL, "null", 9);

         int payByCustomerType = pdCustomerBillingInfo.retrievePayByCustomerType(debtorID);
         // A pay-by type of 0 filters on the customer itself. Any other type filters on rows where
         // the ID is either the debtor or the pay-by customer.
         if (payByCustomerType == 0) {
            sc1.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(debtorID), 9);
         } else {
            sc1.addCondition("debtorOrPayByCust", SelectionCriteria.EQUAL, Long.valueOf(debtorID), 9);
         }
         arAgingControlDTO = billingService.getFinancialAggingInformation(sc1);
      } catch (Exception ex) {
         ExceptionHandlerServer.handleWithLogOnly(ex, "Error retrieveing Financial Amounts when Printing Direct Invoice");
      }

      arr.add(0, arAgingControlDTO.getAmountCurrent());
      arr.add(1, arAgingControlDTO.getAmount30());
      arr.add(2, arAgingControlDTO.getAmount60());
      arr.add(3, arAgingControlDTO.getAmount90() + arAgingControlDTO.getAmount120());
      return arr;
   }

   /**
    * Returns null when there is no collected payment or the lookup throws. Otherwise it returns
    * the amount, the remittance identification and the transaction date, in the order callers read
    * them after checking for size 3.
    */
   private ArrayList getLastPaymentInfo(long custID) {
      ArrayList result = null;
      try {
         // The boolean tells billingService whether the company is WMU.
         ARTransaction lastPayment = billingService.getLastCollectedARTransaction(custID, "WMU".equalsIgnoreCase(companyName));

         if (lastPayment != null) {
            result = new ArrayList();
            result.add(Double.valueOf(lastPayment.getAmount()));
            result.add(lastPayment.getRemitIdentification());
            result.add(lastPayment.getArtransactionDate());
         }

      } catch (Exception ex) {
         ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
      return result;
   }

   /**
    * Follows the same steps as generatePrintAndExportStatements but calls
    * generateStatementsOnTrans and does no printing or export. The processed numbers are still
    * cleared after each unit.
    */
   public void generateStatements(int calledFromProcess) throws ServerArchipelException {
      StatementGenerator sg = null;
      CallbackObject callbackObj = new CallbackObject("StatementGenerator" + hashCode());
      CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());
      callbackThreadServer.start();
      ProxyCallbackProgressListenerWithLogger proxyPL = null;
      try {
         proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), "GenerateStatement", true);
         proxyPL.startProcess();

         proxyPL.setMessage(res.getString("msgGenStatementsPlant") + SPACE + plantProcess.getPlant().getCode());

         int sortOn = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "STATEMENTSORTING");

         InvoiceFrequency monthlyFrequency = pdPlantInvoiceFrequency.getMonthlyInvoiceFrequencyForStatementGenerationProcess(plantProcess.getPlant().getID(), 2);

         if (monthlyFrequency == null) {
            String msg = res.getString("msgGenStatementsNoMonthlyInvoice1") + " 110 " + res.getString("msgGenStatementsNoMonthlyInvoice2") + SPACE + plantProcess.getPlant().getCode() + "!";
            throw new ServerArchipelException(msg);
         }

         pdPlant.load(plantProcess.getPlant());

         Date cutOffDate = computeCutOffDate();
         Date statementDate = cutOffDate;

         long minCustNo = 0;
         long maxCustNo = 9999999999999L;
         long frequencyID = monthlyFrequency.getID();
         boolean includeZeroAmount = false;
         String minChainCode = null;
         String maxChainCode = null;
         long layoutID = -1;
         long defaultBUId = -1;

         List<BusinessUnit> allBus = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID());
         if (allBus == null || allBus.isEmpty()) {
            proxyPL.setMessage(res.getString("msgGenStatementsNoBU") + SPACE + plantProcess.getPlant().getCode());
            return;
         }

         BusinessUnit currentBu = null;

         for (Iterator it = allBus.iterator(); it.hasNext(); ) {
            currentBu = (BusinessUnit) it.next();

            proxyPL.setMessage(SPACE);
            proxyPL.setMessage(res.getString("msgGenStatementsProcBu") + ": " + currentBu.getCode() + SPACE + currentBu.getDescription());
            pdBusinessUnit.loadInfo(currentBu);
            currentBu.setPlant(plantProcess.getPlant());
            session.setBusinessUnit(currentBu);

            sg = Main.getBean(StatementGenerator.class);
            defaultBUId = currentBu.getID();
            sg.generateStatementsOnTrans(proxyPL, sortOn, cutOffDate, statementDate, minCustNo, maxCustNo, frequencyID, includeZeroAmount, minChainCode, maxChainCode, layoutID, defaultBUId, calledFromProcess);

            callbackObj.resetProcessedObjects();

            it.remove();
         }

      } catch (ServerArchipelException e) {
         if (proxyPL != null) {
            proxyPL.setErrorMessage(res.getString("msgGenStatementsError") + SPACE + e.getMessage());
         }

         throw e;
      } finally {
         if (proxyPL != null) {
            proxyPL.endProcess(session);
         }
      }
   }
}
