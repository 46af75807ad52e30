package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.RouteDocumentGenerationQ;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.BillingMgr;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantMgr;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.applicationaccess.IPDRouteDocumentGenerationQ;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RouteDocumentGenerationProcessing implements MethodObject {

    private static final String SPACE = " ";

    private static final int RECORD_PROCESSED_SUCCESSFULLY = 0;
    private static final int RECORD_SKIPPED = 1;
    private static final int RECORD_PROCESSED_WITH_ERRORS = 2;
    private static final int RECORD_REMOVED = 3;

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    private ApplicationAccessMgr applicationAccessMgr;
    private DeliveryMgr deliveryMgr;
    private BillingMgr billingMgr;
    private PlantMgr plantMgr;

    private PrintingEngineManager printingEngineMgr;

    private IPDRouteDocumentGenerationQ pdRouteDocumentGenerationQ;
    private IPDRouteControl pdRouteControl;

    private String minDepartmentCode;
    private String maxDepartmentCode;
    private Workstation workstationSettings;
    private String languageCode;
    private String documentExportPath;

    // System settings used by many methods
    private int ssRestrictGeneratePN;
    private int ssSplitByReference;
    private int ssSetDFWSPlant;
    private String ssWeightUnit;
    private String ssCompanyCode;
    private boolean settlementActive;
    private boolean ssPackingNoteObligated;
    private boolean ssFullUseDeliveryNote;

    // Modules used in the process
    private boolean hasPackingNoteByReference;
    private boolean hasLinenSmoothener;
    private boolean hasLoadOptimizer;
    private boolean hasInwatecCleanPacking;
    private boolean hasRelatedLoanBilling;
    private boolean hasSoilCountInterface;
    private boolean hasAUSCustom;

    /**
     * Reads specific system settings required by the routines in the process
     */
    private void readSystemSettingsModules() {
        try {
            // System settings used in this process
            ssRestrictGeneratePN = AppServer.getIntSettingValue("RESTRICTGENERATEPN");
            ssSplitByReference = AppServer.getIntSettingValue("PNSPLITBYDVREFERENCE");
            ssSetDFWSPlant = AppServer.getIntSettingValue("SETDFWSPLANTDEPALLDIALOGS");
            ssWeightUnit = AppServer.getStringSettingValue("WEIGHTUNIT");
            ssCompanyCode = AppServer.getStringSettingValue("COMPANYCODE");
            settlementActive = AppServer.getBooleanSettingValue("SETTLEMENTACTIVE");
            ssPackingNoteObligated = AppServer.getBooleanSettingValue("PACKINGNOTEOBLIGATED");
            ssFullUseDeliveryNote = AppServer.getBooleanSettingValue("FULLUSEDELIVERYNOTE");
            // Modules used in this process
            hasPackingNoteByReference = AppServer.getInstance().hasModule(ABSModules.PACKINGNOTEBYREFERENCE);
            hasLinenSmoothener = AppServer.getInstance().hasModule(ABSModules.LINENSMOOTHENER);
            hasLoadOptimizer = AppServer.getInstance().hasModule(ABSModules.LOADOPTIMIZER);
            hasInwatecCleanPacking = AppServer.getInstance().hasModule(ABSModules.INWATECCLEANPACKING);
            hasRelatedLoanBilling = AppServer.getInstance().hasModule(ABSModules.RELATEDLOANBILLING);
            hasSoilCountInterface = AppServer.getInstance().hasModule(ABSModules.SOILCOUNTINTERFACE);
            hasAUSCustom = AppServer.getInstance().hasModule(ABSModules.AUSCUSTOM);
        } catch (Exception ex) {
            // Log it from here since we don't throw the exception.
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }
    }

    public String getDocumentExportPath() {
        return documentExportPath;
    }

    public void setDocumentExportPath(String documentExportPath) {
        this.documentExportPath = documentExportPath;
    }

    /**
     * Validates the settings: <br/>
     * 1. DELIVERYDOCEXPORTPATH for Delivery docs or <br/>
     * 2. PUTUPDOCEXPORTPATH for PutUp docs. <br/>
     * In case any of the paths doesn't exist or if the path isn't writable,
     * then the automatic generation for the missing path shouldn't be started.
     *
     * @param processingLog the processing log file to collect errors
     * @param documentType 1 - PutUp Docs or 2 - Delivery Docs
     * @return true if settings are OK or false otherwise
     * @throws ServerArchipelException in case of an internal exception
     */
    public boolean validateProcessSettings(ScheduledProcessLogFile processingLog, int documentType)
            throws ServerArchipelException {
        // The path stays empty when reading the setting fails, and then the empty check below
        // makes the method return false.
        String exportPath = "";
        String exportPathName = documentType == 1 ? "PUTUPDOCEXPORTPATH" : "DELIVERYDOCEXPORTPATH";
        String processName = documentType == 1 ? "PutUp" : "Delivery";

        try {
            AppServer.getInstance();
            exportPath = AppServer.getStringSettingValue(exportPathName);
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgAutomatedDocsGenerationExportPath"),
                            exportPathName, exportPath));
            documentExportPath = exportPath;

        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + SPACE + exportPathName);
        }

        // Check the available access to the export path specified in the settings.
        File file = new File(exportPath);
        // The export folder must already exist and be writable; it is never created here, so
        // generation for that document type does not start without it.
        boolean isExportPathValid = file.isDirectory() && file.canWrite();

        if (exportPath.isEmpty() || !isExportPathValid) {
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgAutomatedDocsGenerationNotStarted"),
                            processName));
            return false;
        }
        return true;
    }

    /**
     * Initializes the process of generating automated docs by reading the module configurations,
     * determining the package of values using the system settings and current session and by connecting
     * to the report server.
     *
     * @param plant the current plant of the workstation currently being used
     * @throws obvatia.exceptions.ServerArchipelException in case of internal server exception
     */
    public void initAutomaticDocsGenerationProcess(Plant plant) throws ServerArchipelException {
        readSystemSettingsModules();

        workstationSettings = AppServer.getCurrentSession().getWorkstation();

        // The department range spans from the first to the last department in the returned list,
        // so the list order sets the minimum and maximum codes. With no departments both codes
        // keep their earlier values, which are null on a first run.
        List<PlantDepartment> plantDepartments = plantMgr.getAllPlantDepartments(plant.getID());
        if (plantDepartments != null && !plantDepartments.isEmpty()) {
            minDepartmentCode = plantDepartments.get(0).getCode();
            maxDepartmentCode = plantDepartments.get(plantDepartments.size() - 1).getCode();
        }

        // When the workstation has a plant department and the setting equals 1, the range narrows
        // to that single department, overriding the plant-wide range.
        if (ssSetDFWSPlant == 1 && workstationSettings != null
                && workstationSettings.getPlantDepartment() != null) {
            minDepartmentCode = maxDepartmentCode = workstationSettings.getPlantDepartment().getCode();
        }
        languageCode = plant.getLanguage().getCode();
        // The plant language wins; the session language is used only when the plant has an empty
        // language code.
        if (languageCode.isEmpty()) {
            languageCode = AppServer.getCurrentSession().getCurrentLanguage().getCode();
        }

        // Any failure to reach the report server stops initialization, because every export below
        // goes through this manager.
        try {
            printingEngineMgr = PrintingEngineManager.getInstance();
            printingEngineMgr.setReportServerName(ServerMgr.getInstance().getReportServerHost());
            printingEngineMgr.setReportServerRMIport(ServerMgr.getInstance().getReportServerRMIPort());
            printingEngineMgr.connectReportServer();
        } catch (Exception e) {
            throw new ServerArchipelException("Failed to connect to report server: " + e.getMessage());
        }
    }

    /**
     * Queries the base table RouteDocumentGenerationQ based on the selection criteria received as params
     * in order to get the necessary row-set for processing.
     *
     * @param plant the plant for which the records to generate documents should be displayed
     * @param documentType 1 - PutUp Docs or 2 - Delivery Docs
     * @return the not yet generated records of the plant and document type planned for processing
     */
    public ArrayList<RouteDocumentGenerationQ> getRouteControlsForAutomaticDocsGeneration(
            Plant plant, int documentType) throws ServerArchipelException {
        LocalDateTime zonedDateTime = LocalDateTime.now(ZoneId.systemDefault());
        LocalDate currentDate;
        LocalTime currentTime = zonedDateTime.toLocalTime();
        currentDate = zonedDateTime.toLocalDate();

        // In case the process was running previously but stopped for an unknown reason,
        // or in case the process was first defined and started later in the day after 6 am,
        // then the documents for any record unprocessed until today,
        // should be processed whatever their "plannedGenerationDate".
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL,
                plant.getID(), 9);
        sc.addCondition("DOCUMENTTYPE", SelectionCriteria.EQUAL,
                documentType, 9);
        // Only records not generated yet are selected: a null generated timestamp means the record
        // still waits for processing.
        sc.addCondition("GENERATEDTIMESTAMP", SelectionCriteria.IS_NULL, null,
                9);
        // Before 06:00 the date condition uses the operator picked by the first branch, from 06:00
        // on the second, so a run started early in the day and one started later select different
        // ranges of planned generation dates relative to today. Records whose planned date is
        // earlier than today are picked up either way, which covers runs that stopped before
        // finishing.
        int relOperator = ABSDateUtils.compareTimes(Time.valueOf(currentTime),
                Time.valueOf(LocalTime.of(6, 00))) < 0
                ? SelectionCriteria.LESS
                : SelectionCriteria.LESS_OR_EQUAL;
        sc.addCondition("PLANNEDGENERATIONDATE", relOperator, currentDate,
                9);
        return pdRouteDocumentGenerationQ.getCollection(sc);
    }

    /**
     * Prints documents in PDF format for the specified plant using the routine defined in method
     * DeliveryMgr.generatePackingNotes for PutUp docs or method BillingMgr.generateRCInvoices for DeliveryDocs
     *
     * @param plantProcess the plantPRocess currently being executed
     * @param processingLog log file for reporting
     * @param callBackManager the instance of the callback manager for the current execution
     * @param documentType 1 - PutUp Docs or 2 - Delivery Docs
     * @throws ServerArchipelException in case of internal server errors
     */
    public void executeProcess(PlantProcess plantProcess, ScheduledProcessLogFile processingLog,
            CallbackManager callBackManager, int documentType) throws ServerArchipelException {
        Plant plant = plantProcess.getPlant();
        // The callback name joins the log file name with this object's hash code, which keeps the
        // name of this run apart from other runs that write to the same log file.
        CallbackObject callbackObj = new CallbackObject(plantProcess.getProcess()
                .getLogFileName() + hashCode());
        final CallbackThreadServer callbackThreadServer = new CallbackThreadServer(
                new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj,
                false, callBackManager);
        callbackThreadServer.start();
        // Settings, department range, language and report server connection must be set up before
        // the records are read and processed, since the processing and export steps use these
        // fields.
        initAutomaticDocsGenerationProcess(plant);
        ArrayList<RouteDocumentGenerationQ> routeDocGenerationRecords =
                getRouteControlsForAutomaticDocsGeneration(plant, documentType);
        if (routeDocGenerationRecords == null || routeDocGenerationRecords.isEmpty()) {
            processingLog.addMessageLinePlusNewLine(
                    res.getString("msgAutomatedDocsGenerationNoRecordsForCriteria"));
        } else {
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgAutomatedDocsGenerationRecordSetSize"),
                            routeDocGenerationRecords.size()));

            for (RouteDocumentGenerationQ routeDocGenQ : routeDocGenerationRecords) {
                // the RouteDocumentGenerationQ record has a key as timestamp - read the timestamp each record
                // before processing and check if timestamp did not change in the meanwhile.
                // If the timestamp is changed, the record is skipped from processing.
                processingLog.addMessageLinePlusNewLine(
                        MessageFormat.format(res.getString("msgAutomatedDocsGenerationStartProcessingItem"),
                                String.valueOf(routeDocGenQ.getID())));
                // Check for locks on the records due to concurrent processes.
                if (!hasLockOnCurrentRow(routeDocGenQ)) {
                    processingLog.addMessageLinePlusNewLine(
                            MessageFormat.format(res.getString("msgAutomatedDocsGenerationLockFail"),
                                    String.valueOf(routeDocGenQ.getID())));
                    continue;
                }

                /* 1. Process documents using the routines in:
                        method DeliveryMgr.generatePackingNotes for PutUp docs
                        or
                         method BillingMgr.generateRCInvoices for Delivery docs.*/
                int processingStatus = processRouteControlForAutomatedDocGeneration(callbackObj,
                        processingLog, routeDocGenQ, documentType);

                // Route control as reloaded during processing
                RouteControl routeControl = routeDocGenQ.getRouteControl();
                int crtRouteNumber = routeControl.getRoute().getRouteNumber();

                // 2. Unless the record was removed or failed, mark it as generated now.
                try {
                    // Skipped records are still stamped as generated, so a record whose timestamp
                    // changed under another process is not selected again by this process. Removed
                    // records no longer exist and failed records stay unstamped so the next run
                    // retries them.
                    if (processingStatus != RECORD_REMOVED
                            && processingStatus != RECORD_PROCESSED_WITH_ERRORS) {
                        routeDocGenQ.setGeneratedTimestamp(new Timestamp(System.currentTimeMillis()));
                        pdRouteDocumentGenerationQ.store(routeDocGenQ);
                    }
                } catch (Exception e) {
                    processingLog.addMessageLinePlusNewLine(
                            MessageFormat.format(res.getString("msgAutomatedDocsGenerationErrorRDQUpdate"),
                                    routeDocGenQ.getID(), e.getMessage()));
                }
                processingLog.addMessageLinePlusNewLine(
                        MessageFormat.format(res.getString("msgAutomatedDocsGenerationFinishProcessingItem"),
                                String.valueOf(routeDocGenQ.getID()), String.valueOf(crtRouteNumber)));

                // 3. If the record has been successfully processed, then try to export
                // the documents accordingly.
                boolean docsExported = false;
                // Documents are exported only after a fully successful generation; skipped,
                // removed and failed records produce no files.
                if (processingStatus == RECORD_PROCESSED_SUCCESSFULLY) {
                    docsExported = exportDocuments(processingLog, routeControl, plant, documentType);

                    if (docsExported) {
                        processingLog.addMessageLinePlusNewLine(
                                MessageFormat.format(res.getString("msgAutomatedDocsGenerationAllProcessed"),
                                        crtRouteNumber, ABSDateUtils.formatSimpleDate(routeControl
                                                .getOriginalDrivingDate()),
                                        documentType == 1 ? "Put Up Docs" : "Delivery Docs"));
                    }
                }
            }
        }
    }

    /**
     * Processes the route control for automatic docs generation
     * corresponding to the record in RouteDocumentGenerationQ; based on the "docType" it is processed using:
     * the routines in method DeliveryMgr.generatePackingNotes for PutUp docs or
     * the routines in method BillingMgr.generateRCInvoices for Delivery docs.
     *
     * @param callbackObj the callback object of the current execution
     * @param processingLog the processing log file to collect errors
     * @param routeDocGenQ the RouteDocumentGenerationQ record to process
     * @param documentType 1 - PutUp Docs or 2 - Delivery Docs
     * @return the status code towards a certain record, as constants defined above:
     * <p>
     * <ul>
     *      <li><b>RECORD_PROCESSED_SUCCESSFULLY</b> = the current record in RouteDocumentGenerationQ was processed
     * successfully. </li>
     * <li><b>RECORD_SKIPPED</b> = the current record in RouteDocumentGenerationQ was skipped from processing because
     * its timestamp was updated between reading the records and the processing. </li>
     * <li><b>RECORD_PROCESSED_WITH_ERRORS</b> = the current record in RouteDocumentGenerationQ was processed but
     * errors occurred. </li>
     * <li><b>RECORD_REMOVED</b> = the current row in the table RouteDocumentGenerationQ has been removed
     * without processing because the invoices for the route control were already generated
     * or reached a higher level than what is allowed by the document type,
     * or, with settlement active, packing note obligated and full use of the delivery note,
     * the packing status is not 4,
     * or, with the AUS custom module, the bulk put up of the previous week exists but not the current one.</li>
     * </ul>
     * @throws ServerArchipelException in case of internal server errors
     */
    public int processRouteControlForAutomatedDocGeneration(CallbackObject callbackObj,
            ScheduledProcessLogFile processingLog,
            RouteDocumentGenerationQ routeDocGenQ, int documentType)
            throws ServerArchipelException {
        // The route control is reloaded before the timestamp check so the discard rules below work
        // on current data instead of the state read with the record list.
        RouteControl routeControl =
                pdRouteControl.loadRouteControlMinInfo(routeDocGenQ.getRouteControl().getID());
        String recordId = String.valueOf(routeDocGenQ.getID());
        String crtRouteNumber = String.valueOf(routeControl.getRoute().getRouteNumber());
        routeDocGenQ.setRouteControl(routeControl);

        try {
            // The timestamp check must come before any removal or generation; a record changed by
            // someone else since it was read is left untouched and reported as skipped.
            pdRouteDocumentGenerationQ.checkTimestamp(routeDocGenQ);

        } catch (RecordChangedException ex) {
            // The record is not the same anymore
            // => it shouldn't be processed here.
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgAutomatedDocsGenerationsAlreadyProcessed"),
                            recordId, crtRouteNumber));
            return RECORD_SKIPPED;
        }

        // Check if the item should be kept for processing:
        long rcInvoicesGenStatus = HelperService.getIDByCode("ROUTECONTROL", "ROUTECONTROL_ID",
                "INVOICESGENERATED", routeControl.getID());
        boolean discardCurrentRow = false;
        if (documentType == 1) {
            // PACKING NOTE GENERATION CASE
            discardCurrentRow = rcInvoicesGenStatus != 1;

        } else if (documentType == 2) {
            // INVOICE GENERATION CASE

            // Remove if the invoices for the given route are already generated
            // or reached a higher level than what is allowed by the document type.
            discardCurrentRow = (rcInvoicesGenStatus > 1) // invoice was already generated
                    || (settlementActive && ssPackingNoteObligated
                    && ssFullUseDeliveryNote
                    && routeControl.getPackingstatus() != 4)
                    || (hasAUSCustom
                    && pdRouteControl.getBulkPutUpTimestampOneWeekEarlier(routeControl) != null
                    && routeControl.getBulkPutUpFirstTimestamp() == null);
        }

        // A discarded record is deleted from the queue, so it will not come back in a later run.
        if (discardCurrentRow) {
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgAutomatedDocsGenerationItemDiscarded"),
                            recordId));
            pdRouteDocumentGenerationQ.remove(routeDocGenQ.getID());
            return RECORD_REMOVED;
        }

        // Proceed with processing the document types separately:
        try {
            if (documentType == 1) {
                // PACKING NOTE
                deliveryMgr.generatePackingNotes(callbackObj, fillGeneratePackingNoteDTO(routeDocGenQ));

            } else if (documentType == 2) {
                // INVOICE GENERATION
                billingMgr.generateRCInvoices(callbackObj, 1, Arrays.asList(routeControl),
                        true, true, true, hasSoilCountInterface, null);
                // The route control is set on the record again after invoice generation so the
                // caller reads the same object that was passed to invoice generation.
                routeDocGenQ.setRouteControl(routeControl);
            }
        } catch (ServerArchipelException ex) {
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgAutomatedDocsGenerationErrorProcessingItem"),
                            recordId, ex.getMessage()));
            return RECORD_PROCESSED_WITH_ERRORS;
        }

        // Everything was fine if the process reached this line of code,
        // => returns the finish code for an item processed successfully:
        return RECORD_PROCESSED_SUCCESSFULLY;
    }

    /**
     * Exports the automatically generated documents,
     * i.e. through exportPutUpDocsReports for PutUp docs
     * or exportDeliveryDocsReports for Delivery docs.
     *
     * @param processingLog the processing log file to collect errors
     * @param routeControl the current route control to process
     * @param plant the current plant for which the documents are exported
     * @param documentType 1 - PutUp Docs or 2 - Delivery Docs
     * @throws ServerArchipelException in case of internal server errors
     */
    private boolean exportDocuments(ScheduledProcessLogFile processingLog, RouteControl routeControl,
            Plant plant, int documentType)
            throws ServerArchipelException {
        // The result is true unless an export throws ServerArchipelException, so a document type
        // other than 1 or 2 also counts as exported.
        boolean areDocsExported = true;
        try {
            if (documentType == 1) {
                // PACKING NOTE
                exportPutUpDocsReports(routeControl, plant);

            } else if (documentType == 2) {
                // INVOICE GENERATION
                exportDeliveryDocsReports(routeControl, processingLog);
            }
        } catch (ServerArchipelException ex) {
            int crtRouteNumber = routeControl.getRoute().getRouteNumber();
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgAutomatedDocsGenerationErrorOnExport"),
                            crtRouteNumber, ex.getMessage()));
            areDocsExported = false;
        }
        return areDocsExported;
    }

    private DTOGeneratePackingNote fillGeneratePackingNoteDTO(RouteDocumentGenerationQ routeDocGenQ) {
        DTOGeneratePackingNote generatePackingNoteDTO = new DTOGeneratePackingNote();

        ArrayList<RouteControl> routeControls = new ArrayList<>(1);
        routeControls.add(routeDocGenQ.getRouteControl());

        // Delivery date, production date and pack deadline are all taken from the moment of
        // generation, not from the route control's driving date.
        Date currentDate = new Date(System.currentTimeMillis());

        generatePackingNoteDTO.setLdeliveryDate(ABSDateUtils.fromDateToLong(currentDate));
        generatePackingNoteDTO.setRouteControls(routeControls);
        generatePackingNoteDTO.setMinPackingDepartmentCode(minDepartmentCode);
        generatePackingNoteDTO.setMaxPackingDepartmentCode(maxDepartmentCode);
        generatePackingNoteDTO.setLproductionDate(ABSDateUtils.fromDateToLong(currentDate));
        generatePackingNoteDTO.setLpackDeadlineDate(ABSDateUtils.fromTimeToLong(new Time(currentDate.getTime())));
        generatePackingNoteDTO.setSkipDepartments(true);
        generatePackingNoteDTO.setSsRestrictGeneratePN(ssRestrictGeneratePN);
        generatePackingNoteDTO.setFromExchangeCart(false);
        // Splitting by reference needs both the module and the setting equal to 1.
        generatePackingNoteDTO.setSplitByReference(hasPackingNoteByReference && ssSplitByReference == 1);
        // Pre-packing notes are generated only when the linen smoothener, load optimizer and clean
        // packing modules are present and related loan billing is absent.
        generatePackingNoteDTO.setGeneratePrePackingNotes(hasLinenSmoothener && !hasRelatedLoanBilling
                && hasLoadOptimizer && hasInwatecCleanPacking);
        generatePackingNoteDTO.setServicedPlantID(-1L);

        return generatePackingNoteDTO;
    }

    /**
     * Tries to lock the record without waiting, to detect whether another process is using it
     *
     * @param routeDocGenQ the RouteDocumentGenerationQ record
     * @return true if the lock was obtained or false if the record is used by another process
     */
    private boolean hasLockOnCurrentRow(RouteDocumentGenerationQ routeDocGenQ) {
        try {
            pdRouteDocumentGenerationQ.lockAndGetUpdateInfo(routeDocGenQ, "NOWAIT");
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Automatically exports all types of reports for PutUp docs.
     *
     * @param routeControl the current route control to process
     * @param plant the current plant for which the documents are exported
     * @throws ServerArchipelException in case of internal exception
     */
    public void exportPutUpDocsReports(RouteControl routeControl, Plant plant)
            throws ServerArchipelException {
        // File names follow the pattern "<report> <route number> <driving date>", for example
        // route 12 gives "Bulkputup 12 " plus the formatted date, so a later export for the same
        // route and date uses the same name.
        String exportFileNameSuffix = SPACE
                + routeControl.getRoute().getRouteNumber()
                + SPACE
                + ABSDateUtils.formatSimpleDate(
                        routeControl.getOriginalDrivingDate());
        ArrayList<PackingNote> pnToExport = deliveryMgr.getPackingNotesForRouteControl(
                routeControl, minDepartmentCode, maxDepartmentCode, false);

        // "Bulkputup" report
        exportBulkPutUpReport(pnToExport, plant.getName(), "Bulkputup" + exportFileNameSuffix);
        // "PackingNote" report
        if (routeControl.getRoute().getPutUpReportPerCustomer() != 0) {
            exportPackingNotesReport(pnToExport, routeControl, "PackingNote" + exportFileNameSuffix);
        }
        // "PackerLooseLinen" report
        exportLooseLinenPackerReport(pnToExport, "PackerLooseLinen" + exportFileNameSuffix);
        // "RouteStopPutUpList" report
        exportRouteStopPutUpListReport(routeControl, "RouteStopPutUpList" + exportFileNameSuffix);
    }

    /**
     * Automatically exports all types of reports for Delivery docs.
     *
     * @param routeControl the current route control to process
     * @param processingLog the processing log file to collect errors
     * @throws ServerArchipelException in case of internal exception
     */
    public void exportDeliveryDocsReports(RouteControl routeControl,
            ScheduledProcessLogFile processingLog) throws ServerArchipelException {
        String exportFileNameSuffix = SPACE
                + routeControl.getRoute().getRouteNumber()
                + SPACE
                + ABSDateUtils.formatSimpleDate(
                        routeControl.getOriginalDrivingDate());
        // DirectInvoice report
        exportDirectInvoices(routeControl, processingLog, "DirectInvoices" + exportFileNameSuffix);
        // "Bagtags" report
        exportBagTagsReport(routeControl, processingLog, "BagTags" + exportFileNameSuffix);
        // RouteSheet report
        exportRouteSheetReport(routeControl, "RouteSettlement" + exportFileNameSuffix);
    }

    private void exportDirectInvoices(RouteControl routeControl,
            ScheduledProcessLogFile processingLog,
            String fileNameForExport) throws ServerArchipelException {
        ArrayList invoices = billingMgr.getInvoiceNumbersForRouteControls(
                Collections.singletonList(routeControl));
        if (invoices == null || invoices.isEmpty()) {
            processingLog.addMessageLinePlusNewLine(res.getString("msgAutomatedDocsGenerationNoInvoices"));
        } else {
            ReportEngineNew ren = new ReportEngineNew("DirectInvoice.rpt");
            ArrayList<ReportParam> parameters = billingMgr.paramReportsPrintDirectInvoice(invoices,
                    true, true, false);
            ren.setParameter("{?PARAM_ASCENDING}", "true");
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

            InvoiceHeader invoiceHeader = new InvoiceHeader();
            // get the last invoice number
            Long invNr = (Long) invoices.get(invoices.size() - 1);
            invoiceHeader.setInvoiceNumber(invNr);
            invoiceHeader = billingMgr.getInvoiceHeaderByNumber(invoiceHeader.getInvoiceNumber());
            // => EMAILPDFPREFIX
            AppServer.getInstance();
            int emailPdfPrefix = AppServer.getIntSettingValue("EMAILPDFPREFIX");

            exportToPDFDocPath(parameters, fileNameForExport, ren, new ReportInvoiceInfo(
                    invoiceHeader.getInvoiceNumber(), 1, invoiceHeader.getDebtor().getNumber(),
                    emailPdfPrefix, invoiceHeader.getCustomer().getNumber()));
        }
    }

    private void exportBagTagsReport(RouteControl routeControl, ScheduledProcessLogFile processingLog,
            String fileNameForExport) throws ServerArchipelException {
        ArrayList<ReportParam> parameters = new ArrayList<>();
        parameters.add(new ReportParam(routeControl.getID()));

        ArrayList soilTickets = billingMgr.getSoilTicketIDsForRouteControls(
                Collections.singletonList(routeControl));
        // Bag tags are exported only when soil tickets exist, but the report parameter is the
        // route control id, not the ticket ids.
        if (soilTickets == null || soilTickets.isEmpty()) {
            processingLog.addMessageLinePlusNewLine(res.getString("msgAutomatedDocsGenerationNoSoilTickets"));
        } else {
            ReportEngineNew ren = new ReportEngineNew("Bagtags.rpt");
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

            exportToPDFDocPath(parameters, fileNameForExport, ren, null);
        }
    }

    private void exportRouteSheetReport(RouteControl routeControl, String fileNameForExport)
            throws ServerArchipelException {
        // RouteSheet report
        ReportEngineNew ren = new ReportEngineNew("RouteSettlement.rpt");
        ArrayList<ReportParam> parameters = new ArrayList<>();

        ReportParam rp = new ReportParam(routeControl.getID());
        parameters.add(rp);

        ren.setParameter("{?PARAM_SORT_ON_ROUTE_STOP}", "true");
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);

        exportToPDFDocPath(parameters, fileNameForExport, ren, null);
    }

    private void exportBulkPutUpReport(ArrayList<PackingNote> packingNotes, String plantName,
            String fileNameForExport) throws ServerArchipelException {
        ReportEngineNew ren = new ReportEngineNew("Bulkputup.rpt");
        ArrayList<ReportParam> parameters = new ArrayList<>();
        ReportParam rp = null;
        boolean atLeastOne = false;
        for (PackingNote pn : packingNotes) {
            // Only notes whose route enables the per-route put up report are included; with none,
            // no file is written.
            if (pn.getRoute().isPutUpReportPerRoute()) {
                rp = new ReportParam(pn.getNoteNumber());
                parameters.add(rp);
                atLeastOne = true;
            }
        }

        if (atLeastOne) {
            ren.setParameter("{?PARAM_PERDEPOT}", "false");
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            ren.setParameter("{?PARAM_PLANT}", plantName);
            // An empty weight unit setting falls back to "Kg".
            ren.setParameter("{?PARAM_WEIGHT_UNIT}", String.valueOf(ssWeightUnit.isEmpty() ? "Kg" : ssWeightUnit));
            ren.setParameter("{?PARAM_FOR_INTERNALBU_ONLY}", "false");
            ren.setParameter("{?PARAM_PROCESSINGPLANT_ID}", String.valueOf(-1));

            exportToPDFDocPath(parameters, fileNameForExport, ren, null);
        }
    }

    private void exportLooseLinenPackerReport(ArrayList<PackingNote> packingNotesToExport,
            String fileNameForExport) throws ServerArchipelException {
        ReportEngineNew ren = new ReportEngineNew("PackerLooseLinen.rpt");
        ArrayList<PackingNote> packingNotes;
        ArrayList<ReportParam> parameters = new ArrayList<>();
        ReportParam rp = null;
        packingNotes = deliveryMgr.getPackingNotesForPrintingPackers(packingNotesToExport);

        if (packingNotes != null && !packingNotes.isEmpty()) {
            //reading Packingnote IDs from objects in the arraylist minus the notes where BundleTagsFlatw = 0
            List<PackingNote> bundleTagsFlatwNotes = packingNotes.stream()
                    .filter(pn -> pn.getRoute().getBundleTagsFlatw() != 0).collect(Collectors.toList());
            List<Long> packingNoteIds = bundleTagsFlatwNotes.stream().map(PersistentObject::getID)
                    .collect(Collectors.toList());

            if (!packingNoteIds.isEmpty()) {
                ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
                ren.setParameter("{?PARAM_COMPANYCODE}", ssCompanyCode);
                ren.setParameter("{?PARAM_LINENPACKER}", "false");
                ren.setParameter("{?PARAM_GARMENTPACKER}", "false");
                ren.setParameter("{?PARAM_LOOSELINENPACKER}", "true");

                for (int i = 0; i < packingNoteIds.size(); i++) {
                    rp = new ReportParam(packingNoteIds.get(i));
                    parameters.add(rp);
                }

                exportToPDFDocPath(parameters, fileNameForExport, ren, null);
            }
        }
    }

    private void exportRouteStopPutUpListReport(RouteControl routeControl,
            String fileNameForExport) throws ServerArchipelException {
        ReportEngineNew ren = new ReportEngineNew("RouteStopPutUpList.rpt");
        ArrayList<ReportParam> parameters = new ArrayList<>();
        ReportParam rp = null;
        if (routeControl.getRoute().getPutUpReportPerRouteStop() != 0) {
            rp = new ReportParam(routeControl.getID());
            parameters.add(rp);
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            ren.setParameter("{?PARAM_SPLIT_PACK_DEPT}",
                    String.valueOf(routeControl.getRoute().isSplitPerPackingDept()));
            ren.setParameter("{?PARAM_MIN_PACK_DEPT}", minDepartmentCode);
            ren.setParameter("{?PARAM_MAX_PACK_DEPT}", maxDepartmentCode);
            ren.setParameter("{?PARAM_INTERNALBU_ID}", "-1");
            ren.setParameter("{?PARAM_PROCESSINGPLANT_ID}", "-1");

            exportToPDFDocPath(parameters, fileNameForExport, ren, null);
        }
    }

    private void exportPackingNotesReport(ArrayList<PackingNote> notes, RouteControl routeControl,
            String fileNameForExport) throws ServerArchipelException {
        ArrayList<ReportParam> parameters = new ArrayList<>();
        ReportParam rp = null;

        String reportName;
        // A route control with packing status 4 prints delivery notes; any other status prints
        // packing notes, which also carry the per-department sequence.
        reportName = routeControl.getPackingstatus() == 4
                ? "DeliveryNote.rpt"
                : "Packingnote.rpt";
        ReportEngineNew ren = new ReportEngineNew(reportName);
        boolean atLeastOne = false;
        // Del note to be printed only if they are allowed
        int crtWorkstationDelNotePrintProcessing = workstationSettings.getDelNotePrintAndProcessing();
        // The sequence numbers are calculated over all notes, before the per-customer filter, so
        // the numbering and totals include notes that are not printed.
        HashMap<Long, Integer> noteTotalPerDepartment = calculateSequencePerDepartment(notes);

        List<PackingNote> putUpReportPerCustomerNotes = notes.stream()
                .filter(pn -> pn.getRoute().getPutUpReportPerCustomer() > 0).collect(Collectors.toList());

        for (PackingNote pn : putUpReportPerCustomerNotes) {
            Customer pnCustomer = pn.getCustomer();
            //qualifies for printing if there's at lease one item that is not set to be put up as bulk
            boolean notOnlyBulkLines = deliveryMgr.hasAnyLinesNotBulk(pn.getID());
            int delNoteForBulkputupItems = pnCustomer.getDelnoteForBulkputupItems();
            // A customer that asks for delivery notes on bulk put up items qualifies only if the
            // note has at least one line that is not bulk; a customer with value 0 always
            // qualifies.
            boolean delNoteForBulkputupItemsOK = (delNoteForBulkputupItems > 0 && notOnlyBulkLines)
                    || delNoteForBulkputupItems == 0;

            // The note is printed only when the customer does not suppress delivery notes and the
            // workstation setting equals 1.
            boolean delNotePrintAndProcessOK = !pnCustomer.isSuppressPrintDelNote()
                    && (crtWorkstationDelNotePrintProcessing == 1);

            if (delNoteForBulkputupItemsOK && delNotePrintAndProcessOK) {
                rp = new ReportParam(pn.getNoteNumber());
                rp.setStringValue(languageCode);
                if ("Packingnote.rpt".equals(reportName)) {
                    rp.setNumber1Value(pn.getNoOfInvoiceHeaderIds());
                    // The second number is the highest sequence for the note's department, so a
                    // note can show "2 of 3": its own number is set on the note and read back in
                    // the line above.
                    rp.setNumber2Value(noteTotalPerDepartment.get(pn.getDepartment().getID()));
                }
                parameters.add(rp);
                atLeastOne = true;
            }

            ren.setParameter("{?REPRINT}", "false");
            ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "true");
            ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", "false");
        }
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        if (atLeastOne) {
            exportToPDFDocPath(parameters, fileNameForExport, ren, null);
        }
    }

    /**
     * Numbers the packing notes per department starting from 1 and stores the sequence on each note.
     *
     * @param notes the list of packing notes
     * @return a map of key as Department and value the current max value for sequence number
     */
    private HashMap<Long, Integer> calculateSequencePerDepartment(ArrayList<PackingNote> notes) {
        HashMap<Long, Integer> map = new HashMap<>();
        int prio = 0;
        long departmentID = 0;

        // Numbers run in list order per department. For example, departments A, B, A give
        // sequences 1, 1, 2 and a map of A=2, B=1.
        for (PackingNote pn : notes) {
            departmentID = pn.getDepartment().getID();

            if (map.get(departmentID) != null) {
                prio = map.get(departmentID);
                prio++;
                pn.setNoOfInvoiceHeaderIds(prio);
                map.put(departmentID, prio);
            } else {
                map.put(departmentID, 1);
                pn.setNoOfInvoiceHeaderIds(1);
            }
        }
        return map;
    }

    private void exportToPDFDocPath(ArrayList<ReportParam> parameters, String fileNameForExport,
            ReportEngineNew ren, ReportInvoiceInfo reportInvoiceInfo) throws ServerArchipelException {
        // The parameters are stored first and the report reads them by the returned run id, so
        // parameters and report must use the same id.
        long reportRunID = applicationAccessMgr.createReportParams(parameters);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setPdfExportPath(documentExportPath);
        ren.setFileNameForExport(fileNameForExport);
        // Reports without invoice data get fixed default invoice info; only direct invoices pass
        // real invoice, debtor and customer numbers.
        if (reportInvoiceInfo == null) {
            AppServer.getInstance();
            ren.setInvoiceInfo(new ReportInvoiceInfo(1L, 4, 1L,
                    AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0L));
        } else {
            ren.setInvoiceInfo(reportInvoiceInfo);
        }
        try {
        printingEngineMgr.exportReportOnServerAndReturnPageCount(ren, AppServer.getCurrentSession()
                .getWorkstationCode(), "PDF", null, 2);
        } catch (java.io.IOException e) { ExceptionHandlerServer.handle(e); }
    }
}
