/*
 * Exports a batch of invoice headers to PDF files and then emails them, writing progress and
 * errors to an RA log file. initialize must run first: it stores the batch, plant and log, and
 * reads three plant settings. Each setting falls back to a default and logs an error when it
 * cannot be read. exportAndEmailInvoices runs the PDF export and then the emailing inside one
 * annotated transaction. The export sorts headers by document type into a statement list and an
 * invoice list, and emailPdfFiles sends these as two separate batches.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SendReportsFromServer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ExportAndSendInvoicesForRA implements MethodObject {
    private ABSResourceBundle res;
    /**
     * Captured when the bean is created; with prototype scope each getBean call yields a new
     * instance and so reads the current session at that moment.
     */
    private Session session = AppServer.getCurrentSession();
    private IPDLanguage pdLanguage;
    private IPDEmailSetting pdEmailSetting;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDReportParam pdReportParam;
    private IPDRouteTransaction pdRouteTransaction;
    private IPDStatementLine pdStatementLine;
    private IPDCustomer pdCustomer;
    private Plant plant;
    private RALogFile raLog;
    /**
     * Filled by exportFilesToPDF and read by emailPdfFiles; both stay null if the export returned
     * early on an empty batch, which is why emailPdfFiles checks for null.
     */
    private ArrayList<InvoiceHeader> statementsToBeEmailed;
    private ArrayList<InvoiceHeader> invoicesToBeEmailed;
    private List<InvoiceHeader> invoices;
    private static final String SPACE = " ";
    private String msg;
    private String pdfExportPath;
    /**
     * Passed unchanged to the statement generator; 0 when the plant setting cannot be read.
     */
    private int arAggingMethod;
    private boolean settlementActive;


    /**
     * Each setting is read in its own try block so a missing one does not stop the others; every
     * catch sets msg before calling writeError, which logs whatever msg currently holds.
     */
    public void initialize(List<InvoiceHeader> invoices, Plant plant, RALogFile raLog){
        this.invoices = invoices;
        this.plant = plant;
        this.raLog = raLog;

        // Loaded before the setting reads because the catch blocks build their messages from it.
        res = ABSResourceBundle.getBundle("SendInvoice_Res", session.getLocale());
        try {
            arAggingMethod = AppServer.getInstance().getIntSettingValue(plant, "ARAGINGMETHOD");
        } catch (Exception e) {
            // The message joins the localized prefix, the setting key, the localized "for plant"
            // text, the plant code and the localized suffix, all separated by single spaces.
            msg = res.getString("System_Setting") + SPACE + "ARAGINGMETHOD" + SPACE +
                    res.getString("for_plant") + SPACE +
                    plant.getCode() + SPACE +
                    res.getString("not_defined_process");
            arAggingMethod = 0;
            writeError();
        }

        try {
            pdfExportPath = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
        } catch (Exception e) {
            msg = res.getString("System_Setting") + SPACE + "PDFEXPORTPATH" + SPACE +
                    res.getString("for_plant") + SPACE + plant.getCode() + SPACE + res.getString("not_defined_process");
            pdfExportPath = null;
            writeError();
        }

        try {
            settlementActive = AppServer.getInstance().getBooleanSettingValue(plant, "SETTLEMENTACTIVE");
        } catch (Exception e) {
            msg = res.getString("System_Setting") + SPACE + "SETTLEMENTACTIVE" + SPACE +
                    res.getString("for_plant") + SPACE +
                    plant.getCode() + SPACE +
                    res.getString("not_defined_process");
            settlementActive = false;
            writeError();
        }
    }

    /**
     * The annotation requests REQUIRES_NEW propagation with a commit, so export and email run in
     * their own transaction rather than the caller's.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void exportAndEmailInvoices() throws Exception {
        // Export must come first because it fills the two lists that emailing reads; if an export
        // throws, emailing is skipped and the catch only logs the exception instead of rethrowing
        // it.
        try {
            raLog.write("Export Invoices and Statements To PDF", 1);
            exportFilesToPDF();
            raLog.write("Email Invoices and Statements to Customers", 1);
            emailPdfFiles();
        } catch(Exception e){
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        } finally{
            // Runs in finally so the log is closed even after a failed export.
            if(raLog != null){
                raLog.close();
            }
        }
    }

    public void exportFilesToPDF() throws Exception{
        // A null or empty batch leaves both email lists null.
        if(invoices == null || invoices.isEmpty()){
            return;
        }

        statementsToBeEmailed = new ArrayList<>();
        invoicesToBeEmailed = new ArrayList<>();

        for (InvoiceHeader invoiceHeader : this.invoices) {
            pdInvoiceHeader.loadInfo(invoiceHeader);
            try {
                // document type 2 is a statement
                if(invoiceHeader.getDocumentType() == 2){
                    // A header is queued for email only after its export call returns without
                    // throwing.
                    exportStatementsToPDF(invoiceHeader);
                    statementsToBeEmailed.add(invoiceHeader);
                } else {
                    exportInvoicesToPDF(invoiceHeader);
                    invoicesToBeEmailed.add(invoiceHeader);
                }
            } catch (Exception e){
                // On failure the error is logged at level 3, the header's route transactions are
                // updated with status 3 and the message, and the exception is rethrown so the
                // remaining headers in the loop are not processed.
                raLog.write(e.getMessage(), 3);
                pdRouteTransaction.updateTransWithIHToProcessed
                                    (invoiceHeader.getID(),
                                    3,
                                    e.getMessage());
                throw e;
            }
        }
    }

    /**
     * The type code from getInvoiceType chooses the exporter: 1 consolidated, 3 direct US, 4
     * periodical, and any other value direct EU.
     */
    private void exportInvoicesToPDF(InvoiceHeader invoiceHeader) throws Exception {
        int type = SendReportsFromServer.getInvoiceType(invoiceHeader.getID(),
                invoiceHeader.getParentInvoiceHeaderID(),
                invoiceHeader.getInvoiceFrequency().getInvoiceFrequencyNumber(), settlementActive);

        Language language = getLanguageFromCustomer(invoiceHeader);

        SendReportsFromServer sendReportsFromServer = Main.getBean(SendReportsFromServer.class);
        // A fresh exporter bean is obtained and initialized with the export path for every header.
        sendReportsFromServer.initialize(pdfExportPath, 0);

        // Receives -1 when the report parameters could not be created, and that value is still
        // handed to the exporter.
        long reportRunID = createReportParamForInvoice(invoiceHeader, type);

        String fileName;
        switch (type) {
            case 1:
                fileName = sendReportsFromServer.exportConsolidatedInvoice(invoiceHeader, reportRunID, language.getCode());
                break;
            case 3:
                fileName = sendReportsFromServer.exportDirectInvoiceUS (invoiceHeader, reportRunID, language.getCode(), true);
                break;
            case 4:
                fileName = sendReportsFromServer.exportPeriodicalInvoice(invoiceHeader, reportRunID, language.getCode(), false);
                break;
            default:
                fileName = sendReportsFromServer.exportDirectInvoiceEU (invoiceHeader, reportRunID, language.getCode(), true);
        }

        // A null file name means nothing was written; EMAILSTATUS is updated only on success, but
        // the caller queues the header for email in both cases.
        if(fileName != null) {
            pdReportParam.
                    updateColumn("INVOICEHEADER", "EMAILSTATUS", invoiceHeader.getID(),
                                 1, 4);
            raLog.write("Export invoice " + invoiceHeader.getInvoiceNumber() +
                        " to " + pdfExportPath);
        } else {
            raLog.write("Invoice " + invoiceHeader.getInvoiceNumber() +
                        " has not been exported...");
        }
    }

    /**
     * Uses the customer, or the debtor when the customer is null; an empty language code is
     * replaced by the plant's language, unless the plant is null, in which case the empty-coded
     * language is returned.
     */
    private Language getLanguageFromCustomer(InvoiceHeader invoiceHeader) throws Exception{
        Customer cust = (invoiceHeader.getCustomer() != null) ? invoiceHeader.getCustomer() : invoiceHeader.getDebtor();
        Language language = pdLanguage.getLanguageForCustomer(cust.getID());
        if(language.getCode().isEmpty()){
            if(plant != null) {
                language = plant.getLanguage();  // use the plant language when the customer has none
            }
        }

        return language;
    }

    /**
     * Type 3 invoices key the report parameter by invoice number, all others by header ID; any
     * failure is logged and -1 returned instead of throwing.
     */
    private long createReportParamForInvoice(InvoiceHeader invoiceHeader, int type) {
        try {
            ArrayList<ReportParam> params = new ArrayList<>();
            ReportParam rp;
            if(type == 3){
                rp = new ReportParam(invoiceHeader.getInvoiceNumber(), 0);
            }else {
                rp = new ReportParam(invoiceHeader.getID(), 0);
            }

            params.add(rp);

            return this.pdReportParam.createReportParams(params);
        }catch(Exception e){
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return -1;
        }
    }

    private void exportStatementsToPDF(InvoiceHeader invoiceHeader) throws Exception{
        StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);

        // Overwrites the language on the session business unit's plant with this customer's
        // language before generating, and that change remains on the session object after the
        // call.
        session.getCurrentBusinessUnit().getPlant().setLanguage(getLanguageFromCustomer(invoiceHeader));

        statementGeneratorProcess.exportStatementsToPDFForRA
                (raLog, 3,
                 pdfExportPath, arAggingMethod, invoiceHeader, 1);
    }

    /**
     * Statements are sent first with code 2 and the statement-line data access; invoices follow
     * with code 1 and null in that position. An empty or null list is not sent.
     */
    public void emailPdfFiles() throws Exception{
        EmailInvoicesProcess emailInvoicesProcess = Main.getBean(EmailInvoicesProcess.class);

        if(statementsToBeEmailed != null && !statementsToBeEmailed.isEmpty()) {
            emailInvoicesProcess.sendAllInvoices(raLog, statementsToBeEmailed, 2,
                                                 true, session, pdInvoiceHeader,pdEmailSetting,
                                                 pdBusinessUnit,pdRouteTransaction, pdStatementLine, pdCustomer);
        }

        if(invoicesToBeEmailed != null && !invoicesToBeEmailed.isEmpty()) {
            emailInvoicesProcess.sendAllInvoices(raLog, invoicesToBeEmailed, 1,
                                                 true, session, pdInvoiceHeader, pdEmailSetting,
                                                 pdBusinessUnit, pdRouteTransaction, null, pdCustomer);
        }
    }

    private void writeError(){
        raLog.write(msg, 3);
    }
}
