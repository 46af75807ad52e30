/*
 * Emails each pending teleservices export record of the scheduled process's plant and marks every
 * record that was sent. execute loads the message bundle for the session language and logs the
 * start. It then has the application access service check the email settings and loads the plant's
 * records by ID. processTeleservicesExport builds one mail sender, sends a mail per record to the
 * configured addresses, sets record status 1 and counts successes. A failing record is logged and
 * skipped. If fewer records succeed than were loaded, the plant process gets status 6, and a final
 * line reports the success count.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDTeleservicesExport;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Service;

@Service
public class ProcessTeleserviceExport implements MethodObject, IScheduledProcessProcessor {
    private static final String SP = " ";

    private IPDTeleservicesExport pdTeleservicesExport;
    /**
     * Checks email settings, builds the mail sender, sends each mail and updates each record.
     */
    protected ApplicationAccessService applicationAccessService;

    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        // A null process is the only rejected case.
        if(plantProcess == null) {
            return false;
        }
        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        ABSResourceBundle resP = ABSResourceBundle.getBundle("ProcessTeleservicesExport_Res", ABSStringUtils.getLocale(
                AppServer.getCurrentSession().getCurrentLanguage().getCode()));
        log.addMessageLinePlusNewLine(resP.getString("msgTeleservicesExportStart") + SP +
                plantProcess.getPlant().getCode());
        // Email settings are checked before any record is read.
        applicationAccessService.validateEmailsForTelesevicesExport();

        ArrayList<TeleservicesExport> teleservicesExportRows =  pdTeleservicesExport.getRecordsForProcessing(
                plantProcess.getPlant().getID());

        processTeleservicesExport(teleservicesExportRows, log, plantProcess);
    }


    private void processTeleservicesExport(ArrayList<TeleservicesExport> rows, final ScheduledProcessLogFile log,
                                           final PlantProcess plantProcess) throws ServerArchipelException {
        ABSResourceBundle resP = ABSResourceBundle.getBundle("ProcessTeleservicesExport_Res", ABSStringUtils.getLocale(
                AppServer.getCurrentSession().getCurrentLanguage().getCode()));
        try {
            // AtomicInteger lets the lambda below update the count; it counts only records whose
            // send and status update both succeeded.
            AtomicInteger counter = new AtomicInteger();
            // A null list returns without a count line or status change; an empty list gives 0 of
            // 0, so the status is kept and 0 is reported.
            if(rows == null) {
                return;
            }
            int totalRows = rows.size();
            // Both addresses are read once and used for every record.
            String toEmailAddress = AppServer.getStringSettingValue("ORACLETSEMAILADDRESS");
            String fromEmailAddress = AppServer.getStringSettingValue("CUSTOMERSERVICEEMAIL");
            MailSender mailSender = applicationAccessService.buildMailSender();
            // This exception goes to the outer catch, which logs the stopped message without
            // setting the process status.
            if(mailSender == null) {
                throw new ServerArchipelException(resP.getString("msgNullEmailSender"));
            }
            // Any nonzero DEBUG_LEVEL turns mail debugging on.
            mailSender.setDebug(AppServer.getIntSettingValue("DEBUG_LEVEL") != 0);
            rows.forEach(tsExport -> {
                try {
                    applicationAccessService.sendEmailForTelesevicesExport(mailSender, tsExport, toEmailAddress,
                            fromEmailAddress);
                    log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgEmailSend"),
                                    String.valueOf(tsExport.getID()), String.valueOf(tsExport.getContact().getID())));
                    // record status 1: mail sent
                    applicationAccessService.updateTeleservicesRecord(tsExport, 1);
                    // Incremented only after the record update, so a mail that was sent but whose
                    // record update failed is not counted.
                    counter.addAndGet(1);
                } catch(SendEmailException ex1) {
                    try {
                        log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgEmailNotSend"),
                                            tsExport.getID(), tsExport.getContact().getID()) + ex1.getMessage(),
                                    3);
                    } catch (ServerArchipelException e) {
                        // If writing the log line fails, the send exception is the one passed to
                        // the handler.
                        ExceptionHandlerServer.handleWithLogOnly(ex1, "");
                    }
                }
                catch (Exception ex1) {
                    ExceptionHandlerServer.handleWithLogOnly(ex1, "");
                    try {
                        log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgTSExportRowNotUpdated"),
                                            tsExport.getID(), tsExport.getContact().getID()) + ex1.getMessage(),
                                    3);
                    } catch (ServerArchipelException e) {
                        ExceptionHandlerServer.handleWithLogOnly(ex1, "");
                    }
                }

            });
            // For example, with 5 rows of which 4 succeed, 5 != 4 sets status 6 on the plant
            // process.
            if(totalRows != counter.get() && plantProcess != null) {
                plantProcess.setStatus(6);
            }
            log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgNumberEmailSend"),
                    counter.get()));
            }
        catch (Exception ex) {
            // Any exception here, such as the missing mail sender, stops processing of the
            // remaining rows.
            log.addMessageLinePlusNewLine(resP.getString("msgStopped") + SP + ex.getMessage(),
                    3);
        }
    }

}
