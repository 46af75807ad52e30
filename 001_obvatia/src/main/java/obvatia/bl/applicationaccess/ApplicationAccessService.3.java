package obvatia.bl.applicationaccess;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.AccountReceivableOracle;
import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.EDIFaktSystem;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.ExportInvoicesToStralfors;
import obvatia.bl.billing.ExportToDocuware;
import obvatia.bl.billing.HungarianTaxExport;
import obvatia.bl.billing.HungarianTaxExportXML;
import obvatia.bl.billing.ImportSoilCount;
import obvatia.bl.billing.PosFinancialInterface;
import obvatia.bl.billing.ProcessCreateDeliveryDocs;
import obvatia.bl.billing.ProcessCreditCardTransactionOrbital;
import obvatia.bl.billing.ProcessCreditCardTransactionUSAEPay;
import obvatia.bl.billing.ProcessCreditCardTransactionsFactory;
import obvatia.bl.billing.ProcessExportInvoicesSMG;
import obvatia.bl.billing.ProcessFillRouteStatusControl;
import obvatia.bl.billing.ProcessGenerateRouteControls;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.contract.ProcessUSPSImportExport;
import obvatia.bl.customer.ExportToCobra;
import obvatia.bl.customer.HTSFinancialStockTransactionProcessing;
import obvatia.bl.customer.InterfaceAutomaticBilling;
import obvatia.bl.customer.ProcessInactivateCustomerDeliverySchemes;
import obvatia.bl.customer.SettleSubcontractorRoutesProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.delivery.ExportDeliveryNotes;
import obvatia.bl.delivery.ExportToGalaxie;
import obvatia.bl.delivery.ImportOrdersTVNO;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.delivery.PDSImportScheduledProcess;
import obvatia.bl.delivery.ProcessCleanUpNegativeDeliveryVariations;
import obvatia.bl.delivery.ProcessCreatePutUpDocs;
import obvatia.bl.delivery.ProcessGenerateGarmentDeliveryNotes;
import obvatia.bl.garment.ExportStockTransactionsInterface;
import obvatia.bl.garment.GarmentDispenserFactory;
import obvatia.bl.garment.InterfaceIndaut;
import obvatia.bl.garment.ProcessImportLctTransactions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.HL7Interface;
import obvatia.bl.scan.FindItemsLostPerBU;
import obvatia.bl.scan.InterfaceSoilScan;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.MarkItemsLostPerBU;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScansCleaning;
import obvatia.bl.scan.ScheduledProcessRunnerWithLog;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ImportDWProcess;
import obvatia.dal.garment.ProcessCleanUpWearers;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.dal.garment.WorkOrderReplenismentProcessing;
import obvatia.dal.plant.AnniversaryPriceUpdateProcess;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.UniqueItemProcessor;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring service that dispatches scheduled plant processes by process ID and wraps each run with
 * status updates, a job log and optional pre-, scheduled- and post-scripts.
 */
@Service
public class ApplicationAccessService extends GenericService {

  private IPDPlantProcess                     pdPlantProcess;
  private IPDDatabaseScriptExecution          pdDatabaseScriptExecution;


  private IPDBusinessUnit                     pdBusinessUnit;
  private IPDUniqueItem                       pdUniqueItem;
  private IPDProductListPerCustomer           pdProductListPerCustomer;
  private IPDUniqueItemNonPool                pdUniqueItemNonPool;
  private IPDWearerBudgetTransaction          pdWearerBudgetTransaction;
  private IPDContract                         pdContract;


  private IPDDeliveryScan                     pdDeliveryScan;
  private IPDPurchaseOrderHeader              pdPurchaseOrderHeader;
  private IPDDatabaseScript                   pdDatabaseScript;
  private IPDWearer                           pdWearer;


  private IPDLanguage                         pdLanguage;

  private IPDWorkOrder                        pdWorkOrder;


  private IPDSortBatch                        pdSortBatch;

  /**
   * Runs the given plant process together with its pre- and post-scripts and stores the resulting status.
   *
   * @param plantProcess
   * @param rescheduleProcess
   * @param reference to be used in the script executions
   * @param comment to be used in the script execution
   * @return the id of the process job log, or -1
   * @throws Exception
   */
  public long runProcessWithinTrans(PlantProcess plantProcess, boolean rescheduleProcess, String reference, String comment) throws Exception {

    // This stays -1 unless process 87 runs, so every other path returns -1 even when it succeeds.
    long absLogProcessJob_id = -1;

    // The process ID is cast to int and picks the switch branch below. IDs with no case fall
    // through to default, which still runs the post-script and marks the run successful.
    int col = (int) plantProcess.getProcess().getID();

    Calendar now = ABSCalendar.getInstance();
    // One timestamp marks the start of the whole run. It is used for the in-progress status and
    // for every script execution record, so pre-, scheduled- and post-script rows share the same
    // time.
    Timestamp lastRun = new Timestamp(now.getTime().getTime());

    Timestamp plantprocessLastRun = null;
    // Process 69 reads the stored last run before putStatusINPROGRESS is called. The DW import
    // then gets the value from before this run, not the new start time.
    if (col == 69) {
      pdPlantProcess.load(plantProcess);
      plantprocessLastRun = plantProcess.getLastRun();
    }
    // The value stays -1 if the plant is missing or the setting read fails. Process 74 then does
    // no cleanup and its status is never touched: not in progress, not successful.
    int cleanUpdeliveryScans = -1;
    if (col == 74) {
      try {
        if ((plantProcess != null) && (plantProcess.getPlant() != null)) {
          cleanUpdeliveryScans = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPDELIVERYSCANS");
        }
      } catch (Exception ex) {
        // A failing setting read is only logged, so process 74 still goes on to the scripts and
        // the switch.
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
      }

      // For process 74 the in-progress status is set only when there is something to clean up. The
      // same condition guards the success status at the end.
      if (cleanUpdeliveryScans > 0) {
        putStatusINPROGRESS(plantProcess, now, lastRun, rescheduleProcess);
      }
    } else {
      putStatusINPROGRESS(plantProcess, now, lastRun, rescheduleProcess);
    }

    // A negative destination means no job log is created below.
    int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant());
    AbsLogProcessJob absLogProcessJob = null;

    /**
     * Create logbean
     */
    if (settingLogDestination > -1
        && (col != 90 && col != 83 && col != 92 && col != 93 && col != 104 && col != 91
            && col != 120 && col != 126)) {

      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
      contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
      contextAbsLogprocess.setPlantProcessID(plantProcess.getID());

      absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

      // set logDestination and flag log database
      if (absLogProcessJob != null) {
        // Destination 2 also writes the log to file. Any other non-negative value writes to the
        // database only.
        absLogProcessJob.setWriteAlsoInFile(settingLogDestination == 2);
      } else {
        ExceptionHandlerServer.addToLogOnly("absLogProcessJob is null - could not be created, please check!!!"); //$NON-NLS-1$
      }
    }

    // Fallback for runs with a reference, including the excluded IDs. Unlike the block above, the
    // result is not null-checked before setWriteAlsoInFile.
    if (absLogProcessJob == null && settingLogDestination > -1 && reference != null) {
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
      contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
      contextAbsLogprocess.setPlantProcessID(plantProcess.getID());
      contextAbsLogprocess.setWorkstationID(-1);

      absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

      // set logDestination and flag log database
      absLogProcessJob.setWriteAlsoInFile(false);
    }

    // Reference and comment are written only when both a log job and a reference exist. A comment
    // without a reference is dropped.
    if (absLogProcessJob != null && reference != null) {
      writeReferenceAndCommentToDB(absLogProcessJob, reference, comment);

    }
    // Set even when null, so handlers that read getAbsLogProcessJob() must cope with a missing
    // log.
    plantProcess.setAbsLogProcessJob(absLogProcessJob);
    // Active flags are re-read from the database so the checks below see the current state, not
    // what was loaded with the process.
    if (plantProcess.getPreScript() != null) {
      plantProcess.getPreScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPreScript().getID()));
    }

    if (plantProcess.getScheduledScript() != null) {
      plantProcess.getScheduledScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getScheduledScript().getID()));
    }

    if (plantProcess.getPostScript() != null) {
      plantProcess.getPostScript().setActive(pdDatabaseScript.getActiveScript(plantProcess.getPostScript().getID()));
    }

    // check the scripts previous to the execution of the process
    if (plantProcess.getPreScript() != null && !plantProcess.getPreScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process pre-script " + plantProcess.getPreScript().getCode() + " not active!", 2); //$NON-NLS-1$ //$NON-NLS-2$
    }

    if (plantProcess.getScheduledScript() != null && !plantProcess.getScheduledScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process scheduled-script " + plantProcess.getScheduledScript().getCode() + " not active!", 2); //$NON-NLS-1$ //$NON-NLS-2$
    }

    if (plantProcess.getPostScript() != null && !plantProcess.getPostScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process post-script " + plantProcess.getPostScript().getCode() + " not active!", 2); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // The pre-script runs with mode 1; the scheduled script (process 90) uses 2 and the
    // post-script 3.
    if (plantProcess.getPreScript() != null && plantProcess.getPreScript().isActive()) {
      DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
      databaseScriptExecution.setResult(0);

      try {
        Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 1);
      } catch (Exception e) {
        // The exception is swallowed and only turned into result 1. Its message is not kept for
        // the pre-script.
        databaseScriptExecution.setResult(1);
      }

      databaseScriptExecution.setDatabaseScript(plantProcess.getPreScript());
      databaseScriptExecution.setTimestamp(lastRun);

      // The execution record is stored before the result is checked, so failed runs are recorded
      // too.
      pdDatabaseScriptExecution.create(databaseScriptExecution);
      // A failed pre-script stops the run: status 4 is stored, the app-server claim is cleared and
      // the process body and post-script never run.
      if (databaseScriptExecution.getResult() == 1) {
        plantProcess.setStatus(4);
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
    }


    // Both interfaces are initialized for every process, even ones that never use them. Their
    // initialize calls therefore run, and can fail, on every run.
    AccountReceivableOracle accountReceivableOracle = Main.getBean(AccountReceivableOracle.class);
    accountReceivableOracle.initialize(plantProcess);

    PosFinancialInterface posFinancialInterface = Main.getBean(PosFinancialInterface.class);
    posFinancialInterface.initialize(plantProcess.getPlant());

    StatusQuoScheduledProcess sqProcess = Main.getBean(StatusQuoScheduledProcess.class);
    // Early returns inside the switch skip the post-script and the final success status. They only
    // store the status the handler set and release the app-server claim.
    switch (col) {
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 23:
    case 24:
    case 36:
    case 38:
    case 39:
    case 71:
    case 72:
    case 88:
    case 124:
      sqProcess.runSQ(plantProcess);
      break;
    case 12:
      Main.getBean(UniqueItemProcessor.class).putItemsInCirculation(plantProcess);
      break;

    case 13:
      Main.getBean(UniqueItemProcessor.class).putAutoReplacementFlag(plantProcess);
      break;

    case 14:
      stockCountingService.importCountsFromHHt(plantProcess);
      break;

    case 15:
      Main.getBean(AnniversaryPriceUpdateProcess.class).run(plantProcess);
      break;

    case 16:
      stockCountingService.importStockCountsFromEasyMobiDik(plantProcess);
      break;

    case 17:
      pdWearer.exportForLineCards(plantProcess);
      break;

    case 18:
      Main.getBean(ImportSoilCount.class).importSoilCountFiles(plantProcess);
      break;

    case 19:
    case 20:
      // Cases 19 and 20 share this code. The ID is passed on so the factory returns the interface
      // variant for that process.
      BusinessUnit businessUnit = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());

      Session dummySessionImportGarmentDispenser = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      // set the first business unit in the session if none is set yet
      if (getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null) {
        getSession().setBusinessUnit(businessUnit);
      }

      // run every known garment dispenser interface
      GarmentDispenserFactory gd = GarmentDispenserFactory.getInstance();
      List<Integer> interfaces = gd.getAllInterfaces();
      ScheduledProcessRunnerWithLog sheduledProcessRunner = Main.getBean(ScheduledProcessRunnerWithLog.class);

      ScheduledProcessLogFile log = null;

      try {
        AppServer.startNestedSession(dummySessionImportGarmentDispenser);
        dummySessionImportGarmentDispenser.setBusinessUnit(businessUnit);

        // One log is shared by all dispenser interfaces and closed once in the finally block.
        log = sheduledProcessRunner.getLog(plantProcess);
        for (Integer selectedInterface : interfaces) {
          sheduledProcessRunner.runProcess(plantProcess, gd.getGDInterface(col, selectedInterface), log);
        }
        // Status 6 or 3 after all interfaces ends the run early. The finally block still closes
        // the log and the nested session.
        if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
          plantProcess.setProcessedByAppSrv(null);
          pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
          return absLogProcessJob_id;
        }
      } finally {
        sheduledProcessRunner.endLog(log);
        AppServer.endNestedSession();
      }
      break;

    case 21:
    case 22:
    case 25:
    case 138:
      // The process ID is passed on so the same handler can serve cases 21, 22, 25 and 138.
      Main.getBean(EmailInvoicesProcess.class).sendInvoicesByEmail(plantProcess, col);
      // Only status 6 ends the run early here; any other status goes on to the post-script and
      // success.
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 26:
    case 27:
    case 28:
      Main.getBean(EmailInvoicesProcess.class).sendInvoicesByFax(plantProcess, col);
      break;

    case 29:
      Main.getBean(UniqueItemProcessor.class).putSeasonalFlag(plantProcess);
      break;

    case 30:
      sqProcess.runSQ(plantProcess);
      break;

    case 31:
      pdPlantProcess.load(plantProcess);

      // The session business unit is always replaced here, unlike other cases that set it only
      // when none is set. Its plant is then replaced with a new object holding only the plant ID.
      getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));
      getSession().getCurrentBusinessUnit().setPlant(new Plant(plantProcess.getPlant().getID()));

      ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
      scanProcedures.initialize(plantProcess);

      // Noparam passed
      scanProcedures.ragAfterGracePeriod();
      break;

    case 32:
      pdPlantProcess.load(plantProcess);
      // Sort batch preparation runs only when the plant has the sorting system module with value
      // DVT. Otherwise the process does nothing and is still marked successful.
      if (AppServer.getInstance().hasModuleForPlant(plantProcess.getPlant().getCode(), ABSModules.SORTINGSYSTEM)
          && "DVT".equals(AppServer.getInstance().getModuleValueForPlant(plantProcess.getPlant().getCode(), ABSModules.SORTINGSYSTEM))) //$NON-NLS-1$
      {
        pdSortBatch.runSortBatchPreparation(plantProcess.getPlant().getID());
      }


      break;

    case 33:
      Main.getBean(ScansCleaning.class).cleanUpScans(plantProcess, true);
      break;

    case 34:
      Main.getBean(ScansCleaning.class).cleanUpScans(plantProcess, false);
      break;

    case 35:
      pdPlantProcess.load(plantProcess);

      Session ds = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(ds);

        Date forecastDate = new Date(System.currentTimeMillis());
        // Year and week come from the same date. The year uses the week-numbering helper so the
        // pair names one week. The forecast covers that single week (from and to are equal).
        int year = ABSDateUtils.getYearNumberOfWeek(forecastDate);
        int week = ABSDateUtils.getWeekNumber(forecastDate);

        generateTurnoverForecast(plantProcess.getPlant(), year, week, week, false);
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 37:
      pdPlantProcess.load(plantProcess);

      // The dummy session is created but no nested session is started, so nothing here ends it.
      AppServer.getInstance().createDummySession(plantProcess.getPlant());

      InternalValueCalculationProcess internalValueCalculationProcess = Main.getBean(InternalValueCalculationProcess.class);
      internalValueCalculationProcess.initialize(plantProcess);

      internalValueCalculationProcess.runProcess();
      break;


    case 40:
      accountReceivableOracle.importOracleAccountReceivableLateCharge();
      break;


    case 41:
      accountReceivableOracle.exportOracleAccountReceivableCustomerInfo();
      break;

    case 42:
      accountReceivableOracle.exportOracleAccountReceivableInvoiceInfo();
      break;


    case 43:
      pdUniqueItem.temporaryWearerInventoryRentStop(plantProcess);
      break;

    case 44:
      AppServer.getInstance().createDummySession(plantProcess.getPlant());

      Main.getBean(AxaptaInterface.class).importPaymentConditionsFromFromAxapta(plantProcess);
      break;

    case 45:
      AppServer.getInstance().createDummySession(plantProcess.getPlant());
      Main.getBean(AxaptaInterface.class).importWorkOrdersFromAxapta(plantProcess);
      break;

    case 46:
      AppServer.getInstance().createDummySession(plantProcess.getPlant());
      Main.getBean(AxaptaInterface.class).exportInvoicesToAxapta(plantProcess);
      break;

    case 47:
      // Both from and to dates are today, so one day of stock transactions is exported.
      Main.getBean(ExportStockTransactionsInterface.class).exportStockTransactions(plantProcess, false,
          new java.sql.Date(System.currentTimeMillis()), new java.sql.Date(System.currentTimeMillis()), null);
      break;

    case 48:
      pdPlantProcess.load(plantProcess);

      pdProductListPerCustomer.disableSoilCountPerProduct(plantProcess);
      break;

    case 49:
      Main.getBean(AxaptaInterface.class).importProductsFromAxapta(plantProcess);
      break;

    case 50:
      pdUniqueItemNonPool.moveGarmentToOriginalCustomer(plantProcess, getResourceBundle());
      break;

    case 51:
      sqProcess.runSQ(plantProcess);
      break;

    case 52:
      ExportToDocuware exportToDocuware = Main.getBean(ExportToDocuware.class);
      exportToDocuware.initialize(plantProcess.getPlant(), true);

      exportToDocuware.createIndexAndPDFFilesForProcess();
      break;

    case 53:
      contractService.averageCalculationStandardDeliveries(plantProcess);
      break;
    case 54:
      Main.getBean(ExportToCobra.class).createExportFile(plantProcess.getPlant());
      break;
    case 55:

      Session dummySession = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession);
        Main.getBean(ExportInvoicesToStralfors.class).exportInvoices(-1);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 56:
      pdWearerBudgetTransaction.processWearerBudget(plantProcess);
      break;
    case 57:
      // Most arguments are -1 or null. Only the plant process and 0 carry values for the scheduled
      // export.
      Main.getBean(EDIFaktSystem.class).exportInvoicesToEDIFaktOIO(null, plantProcess, 0, null, null, -1, -1, -1, -1, -1, -1, null, null, -1);
      break;
    case 58:
      // Cases 58 to 62 differ only in the export type passed (1 to 5).
      posFinancialInterface.export(1);
      break;
    case 59:
      posFinancialInterface.export(2);
      break;
    case 60:
      posFinancialInterface.export(3);
      break;
    case 61:
      posFinancialInterface.export(4);
      break;
    case 62:
      posFinancialInterface.export(5);
      break;
    case 64:
      pdContract.updateContractPrices(plantProcess);
      break;

    case 65:
      pdContract.automaticExtendContracts(plantProcess);
      break;
    case 66:
      Session dummySessionTvno = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySessionTvno);
        ImportOrdersTVNO importOrdersTVNO = Main.getBean(ImportOrdersTVNO.class);
        importOrdersTVNO.initialize(plantProcess.getPlant());
        importOrdersTVNO.doImport();
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 67:
      HL7Interface hL7Interface = Main.getBean(HL7Interface.class);
      hL7Interface.initialize(plantProcess.getPlant());
      hL7Interface.doImport();
      break;
    case 68:
      ExportDeliveryNotes exportDeliveryNotes = Main.getBean(ExportDeliveryNotes.class);
      exportDeliveryNotes.initialize(plantProcess.getPlant());
      exportDeliveryNotes.exportDeliveryNote();
      break;

    case 69:
      BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      // Without a current session, the import runs in a nested dummy session with a workstation
      // that allows all products. With a session, missing business unit, language and workstation
      // are filled in on the live session instead.
      if (getSession() == null) {
        Session dummySessionDW = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionDW);
          dummySessionDW.setBusinessUnit(bu);
          Workstation dummyWorkstationDW = new Workstation(-1);
          dummyWorkstationDW.setDelNoteAllowAllProducts(true);
          dummyWorkstationDW.setDelNoteAllowAddProducts(1);
          dummySessionDW.setWorkstation(dummyWorkstationDW);
          Main.getBean(ImportDWProcess.class).importDW(plantProcess, plantprocessLastRun);
        } finally {

          AppServer.endNestedSession();
        }
      } else {
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(bu);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
          if (plantProcess.getPlant().getLanguage() != null) {
            getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
          }
        }
        // A workstation with ID 0 or below is kept but gets the same delivery-note permissions as
        // the dummy one.
        if (getSession().getWorkstation() == null || getSession().getWorkstation().getID() <= 0) {
          Workstation workstationDW;
          if (getSession().getWorkstation() == null) {
            workstationDW = new Workstation(-1);
          } else {
            workstationDW = getSession().getWorkstation();
          }
          workstationDW.setDelNoteAllowAllProducts(true);
          workstationDW.setDelNoteAllowAddProducts(1);
          getSession().setWorkstation(workstationDW);
        }
        Main.getBean(ImportDWProcess.class).importDW(plantProcess, plantprocessLastRun);
      }
      break;
    case 70:
      InterfaceBOSWebSrv interfaceBOS = Main.getBean(InterfaceBOSWebSrv.class);
      interfaceBOS.removeWebSrvLog(plantProcess);
      break;
    case 73:


      pdPurchaseOrderHeader.processStockDelivery(plantProcess);

      // Status 6 after the stock delivery ends the run early without the post-script.
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;
    case 74:
      // The setting value read at the start is passed as the cleanup parameter, so it must be
      // positive to do any work.
      if (cleanUpdeliveryScans > 0) {
        pdDeliveryScan.cleanUpDeliveryScans(plantProcess, cleanUpdeliveryScans);
      }

      break;
    case 75:
      // Caching is started for the invoice job and not stopped in this method.
      Transaction.startCaching(CacheManager.PROC_INVOICE_JOB);
      pdPlantProcess.load(plantProcess);
      BusinessUnit firstBU = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      pdBusinessUnit.loadInfo(firstBU);

      // Session state is filled only when no business unit is set, so a caller's existing business
      // unit and language win.
      if (getSession().getCurrentBusinessUnit() == null) {
        getSession().setBusinessUnit(firstBU);
        getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
        if (plantProcess.getPlant().getLanguage() != null) {
          pdLanguage.loadInfo(plantProcess.getPlant().getLanguage());
          getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
        }
      }

      invoiceJob(plantProcess, firstBU);
      break;
    case 76:
      pdPlantProcess.load(plantProcess);

      if (getSession().getCurrentBusinessUnit() == null) {
        getSession().setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID()));

        getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
      }
      pdWorkOrder.checkMountOrderAvailability(plantProcess);
      break;
    case 77:
      BusinessUnit firstBUForExport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      if (getSession() == null) {
        Session dummySessionExport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionExport);

          dummySessionExport.setBusinessUnit(firstBUForExport);
          InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
          interfaceIndaut.initialize(plantProcess);
          interfaceIndaut.exportIndaut(plantProcess.getPlant().getLanguage());
        } finally {

          AppServer.endNestedSession();
        }

      } else {
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(firstBUForExport);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
          if (plantProcess.getPlant().getLanguage() != null) {
            getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
          }
        }
        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
        interfaceIndaut.initialize(plantProcess);
        interfaceIndaut.exportIndaut(plantProcess.getPlant().getLanguage());
      }
      break;
    case 78:
      BusinessUnit firstBUForImport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      if (getSession() == null) {
        Session dummySessionImport = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionImport);

          dummySessionImport.setBusinessUnit(firstBUForImport);
          InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
          interfaceIndaut.initialize(plantProcess);
          interfaceIndaut.importIndaut();
        } finally {

          AppServer.endNestedSession();
        }
      } else {
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(firstBUForImport);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
          if (plantProcess.getPlant().getLanguage() != null) {
            getSession().setCurrentLanguage(plantProcess.getPlant().getLanguage());
          }
        }
        InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
        interfaceIndaut.initialize(plantProcess);
        interfaceIndaut.importIndaut();
      }
      // This check runs after both the nested-session and the live-session path.
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 79:
      Main.getBean(InterfaceSoilScan.class).importSoilScan(plantProcess);
      break;

    case 80:
      Main.getBean(InterfaceAutomaticBilling.class).runProcess(plantProcess.getPlant());
      break;
    case 81:
      pdPlantProcess.load(plantProcess);

      BusinessUnit firstBusinessUnitOfPlant = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      pdBusinessUnit.loadInfo(firstBusinessUnitOfPlant);

      if (getSession() == null) {
        Session dummySessionImportPDS = AppServer.getInstance().createDummySession(plantProcess.getPlant());
        try {
          AppServer.startNestedSession(dummySessionImportPDS);
          dummySessionImportPDS.setBusinessUnit(firstBusinessUnitOfPlant);
          PDSImportScheduledProcess PDSImportScheduledProcess = Main.getBean(PDSImportScheduledProcess.class);
          PDSImportScheduledProcess.initialize(plantProcess, ServerMgr.isHowLogging());
          PDSImportScheduledProcess.importPDS();
        } finally {

          AppServer.endNestedSession();
        }
      } else {

        // Unlike 69, 77 and 78, the PDS path does not set the session language.
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(firstBusinessUnitOfPlant);
          getSession().getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
        }

        PDSImportScheduledProcess PDSImportScheduledProcess = Main.getBean(PDSImportScheduledProcess.class);
        PDSImportScheduledProcess.initialize(plantProcess, ServerMgr.isHowLogging());
        PDSImportScheduledProcess.importPDS();
      }

      break;

    case 82:
      ProcessCleanUpLogs processCleanUpLogs = Main.getBean(ProcessCleanUpLogs.class);
      processCleanUpLogs.initialize(plantProcess);
      processCleanUpLogs.run();
      break;

    case 83:
      Main.getBean(HTSFinancialStockTransactionProcessing.class).runCollectProcess(plantProcess);
      break;

    case 84:
      Main.getBean(HTSFinancialStockTransactionProcessing.class).runExportProcess(plantProcess);
      break;

    case 85:
      BusinessUnit firstBUSettle = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      pdBusinessUnit.loadInfo(firstBUSettle);

      Session dummySessionSettle = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySessionSettle);
        dummySessionSettle.setBusinessUnit(firstBUSettle);
        dummySessionSettle.getCurrentBusinessUnit().setPlant(plantProcess.getPlant());
        SettleWebCatalogRoutesProcessing settleWebCatalogRoutesProcessing = Main.getBean(SettleWebCatalogRoutesProcessing.class);
        settleWebCatalogRoutesProcessing.runProcess(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }

      break;

    case 86:
      ProcessCleanUpWearers processCleanUpWearers = Main.getBean(ProcessCleanUpWearers.class);
      processCleanUpWearers.initialize(plantProcess);
      processCleanUpWearers.run();
      break;
    case 87:
      // A log job is created here if none exists, so the job ID read below never comes from a null
      // log.
      if (plantProcess.getAbsLogProcessJob() == null) {
        LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
        ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
        contextAbsLogprocess.setPlantID(plantProcess.getPlant().getID());
        contextAbsLogprocess.setPlantProcessID(plantProcess.getID());
        contextAbsLogprocess.setWorkstationID(-1);
        absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
        plantProcess.setAbsLogProcessJob(absLogProcessJob);
      }
      BusinessIntelligenceProcessing businessIntelligenceProcessing = Main.getBean(BusinessIntelligenceProcessing.class);
      businessIntelligenceProcessing.runRevenueGrowthProcess(plantProcess);
      // plantProcess was already dereferenced many times, so this check is always true here.
      if (plantProcess != null) {
        absLogProcessJob_id = plantProcess.getAbsLogProcessJob().getID();
      }

      break;

    case 90:
      // The scheduled script runs only if it exists and is active. Otherwise process 90 does
      // nothing and is marked successful.
      if (plantProcess.getScheduledScript() != null && plantProcess.getScheduledScript().isActive()) {
        DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
        databaseScriptExecution.setResult(0);
        String errMsg = ""; //$NON-NLS-1$

        try {
          Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 2);
        } catch (Exception e) {
          databaseScriptExecution.setResult(1);
          errMsg = e.getMessage();
        }

        databaseScriptExecution.setDatabaseScript(plantProcess.getScheduledScript());
        databaseScriptExecution.setTimestamp(lastRun);
        databaseScriptExecution.setScript(plantProcess.getScheduledScript().getScript());
        databaseScriptExecution.setReference(reference);
        databaseScriptExecution.setComment(comment);
        pdDatabaseScriptExecution.create(databaseScriptExecution);

        // A failed scheduled script sets status 5 and throws. The status is not stored here and
        // the post-script does not run; handling is left to the caller.
        if (databaseScriptExecution.getResult() == 1) {
          plantProcess.setStatus(5);
          throw new ServerArchipelException(errMsg);
        }
      }
      break;
    case 91:
      sqProcess.runExportInvoicesToEtra(plantProcess);

      break;
    case 92:
      int imResult = processWmuWebSales(true, plantProcess.getID());

      // Any nonzero return from the web sales procedure is an error. It aborts the run through an
      // exception, not through a status.
      if (imResult != 0) {
        throw new ServerArchipelException("Returned value " + imResult);
      }
      break;

    case 93:
      int exResult = processWmuWebSales(false, plantProcess.getID());

      if (exResult != 0) {
        throw new ServerArchipelException("Returned value " + exResult);
      }
      break;

    case 94:
      ProcessExportToItella processExportToItella = Main.getBean(ProcessExportToItella.class);
      processExportToItella.initialize(plantProcess);
      processExportToItella.run();
      break;

    case 95:

      ProcessCleanUpHistInvData processCleanUpHistInvData = Main.getBean(ProcessCleanUpHistInvData.class);
      processCleanUpHistInvData.initialize(plantProcess);
      processCleanUpHistInvData.run();


      break;

    case 96:
      Main.getBean(ProcessImportLctTransactions.class).run(plantProcess);
      break;

    case 97:

      // A nonzero purge result throws. The detail is only in the procedure's log.
      int purgeResult = genericPurge(plantProcess.getPlant().getID(), plantProcess.getID());
      if (purgeResult != 0) {
        throw new ServerArchipelException("Error running generic purge! Check logfile...");
      }
      break;

    case 98:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      // If the credit card settings are missing, the method returns without storing any status or
      // clearing the app-server claim. The process stays in progress.
      if (!checkCreditCardSettings(plantProcess)) {
        return absLogProcessJob_id;
      }

      ProcessCreditCardTransactionOrbital processCreditCardTransactionOrbital = Main
          .getBean(ProcessCreditCardTransactionOrbital.class);
      processCreditCardTransactionOrbital.exportTransactions(plantProcess);
      break;

    case 99:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      if (!checkCreditCardSettings(plantProcess)) {
        return absLogProcessJob_id;
      }

      ProcessCreditCardTransactionOrbital importCreditCardTransactionOrbital = Main
          .getBean(ProcessCreditCardTransactionOrbital.class);
      importCreditCardTransactionOrbital.importTransactions(plantProcess);
      break;

    case 100:
    case 101:
      SendReportsByEmail sendReportsByEmail = null;

      // The inner switch picks the sender. Its default branch cannot run, because only 100 and 101
      // reach it.
      switch (col) {
      case 100:
        sendReportsByEmail = Main.getBean(SendDeliveryNotesByEmail.class);

        // Grouping is enabled for delivery notes only.
        sendReportsByEmail.setGrouppingUsed(true);
        break;

      case 101:
        // Consignment notes load the plant and business unit into the session only when none is
        // set.
        if (getSession().getCurrentBusinessUnit() == null) {
          loadPlantAndBuInfoIntoCurrentSession(plantProcess);
        }

        sendReportsByEmail = Main.getBean(SendConsignmentNotesByEmail.class);

        break;

      default:
        sendReportsByEmail = null;
        break;
      }

      if (sendReportsByEmail != null) {

        sendReportsByEmail.sendReportsByEmail(plantProcess, plantProcess.getAbsLogProcessJob());
        if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
          plantProcess.setProcessedByAppSrv(null);
          pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
          return absLogProcessJob_id;
        }
      }
      break;
    case 102:
      ProcessInactivateCustomerDeliverySchemes processInactive = Main.getBean(ProcessInactivateCustomerDeliverySchemes.class);
      processInactive.run(plantProcess);
      break;

    case 103:
      Session dummySession103 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession103);

        ProcessPrintPickOrders processPrintPickOrders = Main.getBean(ProcessPrintPickOrders.class);
        processPrintPickOrders.initialize(plantProcess);
        processPrintPickOrders.run();
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 104:

      // Nonzero results throw, as with the other stored-procedure wrappers.
      int lossResult = processLossForPoolItems(plantProcess.getID());
      if (lossResult != 0) {
        throw new ServerArchipelException("Returned value " + lossResult);
      }
      break;

    case 105:
      Session dummySession105 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession105);

        StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
        statementGeneratorProcess.initialize(plantProcess);
        statementGeneratorProcess.generateFinanceCharges();
      } finally {

        AppServer.endNestedSession();
      }

      break;
    case 106:
      Session dummySession106 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession106);

        StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
        statementGeneratorProcess.initialize(plantProcess);
        // The process ID is passed so the generator knows which variant runs. 114 and 147 pass
        // their own IDs after also generating finance charges.
        statementGeneratorProcess.generatePrintAndExportStatements(106);
      } finally {
        AppServer.endNestedSession();
      }

      break;
    case 107:
      Session dummySession107 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession107);
        pdPlantProcess.processExportInvoicesToGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 108:
      Session dummySession114 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession114);
        ProcessExportInvoicesToPDF processExportInvoicesToPDF = Main.getBean(ProcessExportInvoicesToPDF.class);
        processExportInvoicesToPDF.initialize(plantProcess);
        processExportInvoicesToPDF.run();
      } finally {
        AppServer.endNestedSession();
      }

      break;
    case 109:
      Session dummySession109 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession109);
        pdPlantProcess.processImportCustomersOnHoldFromGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }

      break;
    case 110:
      Session dummySession110 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession110);

        pdPlantProcess.processImportSalesItemCostFromGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 111:
      Session dummySession111 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession111);

        pdPlantProcess.processImportDirectSalesItemFromGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 112:
      Session dummySession112 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession112);
        pdPlantProcess.processExportDispatchedSalesItemToGP(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 113:
      Session dummySession113 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      try {
        AppServer.startNestedSession(dummySession113);
        ProcessExportInvoicesSMG processExportInvoicesSMG = Main.getBean(ProcessExportInvoicesSMG.class);
        processExportInvoicesSMG.initialize(plantProcess);
        processExportInvoicesSMG.exportInvoices();
      } finally {
        AppServer.endNestedSession();
      }
      // Status 6 or 3 after the SMG export ends the run early. The nested session is already
      // closed by then.
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 114:
      Session dummySession114b = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession114b);
        StatementGeneratorProcess proc = Main.getBean(StatementGeneratorProcess.class);
        proc.initialize(plantProcess);
        proc.generateFinanceCharges();
        proc.generatePrintAndExportStatements(114);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 115:
      Session dummySession115 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession115);
        ProcessEmailPOD processEmailPOD = Main.getBean(ProcessEmailPOD.class);
        processEmailPOD.setPlantProcess(plantProcess);
        processEmailPOD.runScheduledProcess();
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 116:
      processFillSizeRatio(plantProcess.getPlant().getID(), plantProcess.getID());
      break;

    case 117:
      Session dummySession116 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession116);

        Main.getBean(ProcessSaperionPDFArchiving.class).doExport(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 118:
      processUpdateDeliveryVariationsLLG(plantProcess.getID());
      break;

    case 119:
      processScrutiny(plantProcess.getPlant().getID(), plantProcess.getID());
      break;

    case 120:
      processDetermineSlowFastMovers(plantProcess.getID());
      break;

    case 121:
      Session dummySession119 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession119);
        processCompleteWeighingTickets(plantProcess.getPlant());
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 122:
      processAddORDVToExistingPN(plantProcess.getPlant().getID());
      break;

    case 123:
      processAutoCompleteCleanroomCharges(plantProcess);
      break;

    case 125:
      processImportContractPurchaseOrder();
      break;

    case 126:
      processDeliveredQuantitiesPlannedData(plantProcess.getPlant().getID(), plantProcess.getID(), plantProcess.getSystemUserID());
      break;

    case 127:
      processRecalculateNormStockLevels(plantProcess);
      break;

    case 128:
      processRecalculateStandardDeliveries(plantProcess);
      break;

    case 129:
      processFillWeightBasedDeliveryHistory(plantProcess.getPlant().getID(), plantProcess.getSystemUserID(),
          plantProcess.getID());
      break;

    case 130:
      processSendContainerUsageReportByEmail(plantProcess);
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 131:
      processImportPERLStockCounts(plantProcess.getPlant().getID());
      break;

    case 132:
      processDeliveryEfficiencyCheck(plantProcess.getPlant().getID());
      break;

    case 133:
      processChargeToProductWeekly(plantProcess);
      break;

    case 134:
      processChargeToProductDaily(plantProcess);
      break;

    case 135:
      processCloseRemitBatchPortal();
      break;

    case 136:
      pdPlantProcess.processFillProdProcBufferSnapshot(plantProcess);
      break;

    case 137:
      Session dummySessionSettleSubcontractorRoutes = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      BusinessUnit firstBUSettleSubcontractorRoutes = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess
          .getPlant().getID());
      // The business unit is set on the dummy session before it becomes the nested session.
      dummySessionSettleSubcontractorRoutes.setBusinessUnit(firstBUSettleSubcontractorRoutes);
      try {
        AppServer.startNestedSession(dummySessionSettleSubcontractorRoutes);
        SettleSubcontractorRoutesProcessing settleSubcontractorRoutesProcessing = Main
            .getBean(SettleSubcontractorRoutesProcessing.class);
        settleSubcontractorRoutesProcessing.runProcess(plantProcess);
      } finally {
        AppServer.endNestedSession();
      }
      break;

    case 139:
      processFillDeliveryAverage(plantProcess);
      break;

    case 140:
      processCreateResidentialInscan(plantProcess);
      break;
    case 141:
      procesCalculateChippingRateStandardFormula(plantProcess);
      break;
    case 142:
      procesCalculateChippingRateDeviatingFormula(plantProcess);
      break;
    case 143:
      processAutomaticRenewalFOCA(plantProcess);
      break;
    case 144:
      Main.getBean(SendDocumentsByEmail.class).sendEmail(plantProcess);
      break;

    case 145:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      if (!checkCreditCardSettings(plantProcess)) {
        return absLogProcessJob_id;
      }

      ProcessCreditCardTransactionUSAEPay processCreditCardTransactionUSAEPay = Main
          .getBean(ProcessCreditCardTransactionUSAEPay.class);

      processCreditCardTransactionUSAEPay.processCreditCardTransactions(plantProcess);

      break;

    case 146:
      pdPlantProcess.load(plantProcess);
      Main.getBean(HungarianTaxExport.class).doProcessForScheduler(plantProcess);
      break;

    case 147:
      Session dummySession138 = AppServer.getInstance().createDummySession(plantProcess.getPlant());
      try {
        AppServer.startNestedSession(dummySession138);
        StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
        statementGeneratorProcess.initialize(plantProcess);
        statementGeneratorProcess.generateFinanceCharges();
        statementGeneratorProcess.generateStatements(147);
      } finally {
        AppServer.endNestedSession();
      }
      break;
    case 148:
      pdPlantProcess.processGenerateDeliveryLot(plantProcess);
      break;

    case 149:
      Main.getBean(ProcessFillRouteStatusControl.class).callFillRouteStatusConctrol(plantProcess);
      break;
    case 150:
      pdPlantProcess.load(plantProcess);
      Main.getBean(HungarianTaxExportXML.class).exportInvoicesByScheduler(plantProcess);

      break;

    case 151:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(MarkItemsLostPerBU.class));

      break;
    case 152:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(FindItemsLostPerBU.class));
      break;

    case 153:

      markContactsAsClosed(plantProcess);

      break;

    case 154:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(ExportToGalaxie.class));
      break;

    case 155:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);

      // Processes 155, 157 and 160 skip their work if an instance is already active and started
      // for the current plant. They still check status 3 afterwards.
      if (!pdPlantProcess.isProcessActiveAndStartedForCurrentPlant(155)) {
        ProcessCreateCreditCardTransactions processCreditCardTransaction = Main.getBean(ProcessCreateCreditCardTransactions.class);
        processCreditCardTransaction.doProcess(plantProcess);
      }

      // Status 3 stops the run before the post-script, with the status stored as set by the
      // handler.
      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 156:

      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess, Main.getBean(ProcessCleanUpLostItemsFlags.class));
      break;

    case 157:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      if (!pdPlantProcess.isProcessActiveAndStartedForCurrentPlant(157)) {
        ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().processCreditCardTransactions(
            plantProcess);
      }

      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }

      break;

    case 158:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      Main.getBean(ProcessRefreshCreditCardTokens.class).execute(plantProcess);
      break;

    case 159:
      Main.getBean(WorkOrderReplenismentProcessing.class).generateWorkOrderReplenishment(plantProcess);
      break;

    case 160:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      if (!pdPlantProcess.isProcessActiveAndStartedForCurrentPlant(160)) {
        Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
            Main.getBean(ProcessImportVertexBCITaxResponse.class));
      }

      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }

      break;

    case 161:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      // The first workstation code is loaded into the session before the runner starts, for
      // processes that need a workstation.
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessAutomaticSettlement.class)
          );
      // For 161, 172 and 173 only status 6 ends the run early; status 3 still goes on to the
      // post-script and success.
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 163:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessBillingMethod6Recalculation.class)
          );
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;
    case 164:
      Main.getBean(ProcessAutoSoilRecalculation.class).doProcess(plantProcess);
      break;

    case 168:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessGenerateGarmentDeliveryNotes.class)
          );
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 170:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessCleanUpNegativeDeliveryVariations.class)
          );
      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 171:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessGenerateRouteControls.class));

      if (plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 172:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessTeleserviceImportContact.class));
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 173:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessTeleserviceExport.class));
      if (plantProcess.getStatus() == 6) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 175:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessCreatePutUpDocs.class));
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 176:
      loadPlantAndBuInfoIntoCurrentSession(plantProcess);
      loadFirstWorkstationCode(plantProcess.getPlant().getID());
      Main.getBean(ScheduledProcessRunnerWithLog.class).runProcess(plantProcess,
          Main.getBean(ProcessCreateDeliveryDocs.class));
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
      break;

    case 998:
      // The dummy session is created but never started as a nested session. The user ID is read
      // from the current session, which must exist.
      Session dummySession148 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      BusinessUnit firstBU148 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      dummySession148.setBusinessUnit(firstBU148);
      ProcessUSPSImportExport processUSPSImportExport = Main.getBean(ProcessUSPSImportExport.class);
      processUSPSImportExport
          .callImportContractPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
      break;

    case 999:
      Session dummySession149 = AppServer.getInstance().createDummySession(plantProcess.getPlant());

      BusinessUnit firstBU149 = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantProcess.getPlant().getID());
      dummySession149.setBusinessUnit(firstBU149);
      ProcessUSPSImportExport processUSPSImportExport1 = Main.getBean(ProcessUSPSImportExport.class);
      processUSPSImportExport1.callImportFedStripPOProcedure(plantProcess, getSession().getSysUserProfile().getID());
      break;

    default:
      break;
    }

    // These processes return early on status 6 or 3 only after leaving the switch, so the check
    // cannot sit inside their cases.
    if (col == 127 || col == 128 || col == 86) {
      if (plantProcess.getStatus() == 6 || plantProcess.getStatus() == 3) {
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
    }

    // The post-script runs only after the process body finished without an early return or
    // exception.
    if (plantProcess.getPostScript() != null && plantProcess.getPostScript().isActive()) {
      DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
      databaseScriptExecution.setResult(0);

      try {
        Main.getBean(ProcessDatabaseScript.class).run(null, plantProcess, 3);
      } catch (Exception e) {
        databaseScriptExecution.setResult(1);
      }

      databaseScriptExecution.setDatabaseScript(plantProcess.getPostScript());
      databaseScriptExecution.setTimestamp(lastRun);

      pdDatabaseScriptExecution.create(databaseScriptExecution);

      // set status of plant process
      if (databaseScriptExecution.getResult() == 1) {
        plantProcess.setStatus(5);
        plantProcess.setProcessedByAppSrv(null);
        pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());
        return absLogProcessJob_id;
      }
    }

    // Process 74 is marked successful only if it was marked in progress, which keeps the two
    // status writes paired.
    if (col == 74) {
      if (cleanUpdeliveryScans > 0) {
        putStatusRUN_SUCCESSFULLY(plantProcess);
      }

    } else {
      // For 98, 99 and 137, status 3 rolls back the transaction instead of marking success. The
      // status is still stored below after the rollback.
      if (col == 98
          || col == 99 || col == 137) {
        if (plantProcess.getStatus() == 3) {
          Transaction.rollback();
        } else {
          putStatusRUN_SUCCESSFULLY(plantProcess);
        }
      } else {
        putStatusRUN_SUCCESSFULLY(plantProcess);
      }
    }

    // Stores whatever status the steps above left, including status 3 after a rollback. Unlike the
    // early returns, the app-server claim is not cleared here.
    pdPlantProcess.storePlantProcessInfo(plantProcess, plantProcess.getSystemUserID());


    return absLogProcessJob_id;
  }

}
