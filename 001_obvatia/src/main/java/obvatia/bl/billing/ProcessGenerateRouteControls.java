/*
 * Scheduled process that generates route controls for a plant. validateSettings reads the plant's
 * AUTOGENERATEROUTECONTROL integer setting and lets the run go ahead only when it is positive.
 * execute logs a start line, calls BillingService to generate the route controls and logs the
 * number processed. Both methods write to the ScheduledProcessLogFile passed in, and localize
 * messages with the current session's language.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.text.MessageFormat;

import org.springframework.stereotype.Service;

@Service
public class ProcessGenerateRouteControls implements MethodObject, IScheduledProcessProcessor {
    
    private static final String SPACE = " ";
    
    private BillingService billingService;

    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {                    
        
        ABSResourceBundle resSM = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));

        // ensure there is a plant process 
        if (plantProcess == null) {return false;}
        
        // Stays 0 when the setting cannot be read; the error is only logged, and the run is then
        // reported as not started.
        int noOfWorkingDaysInThePast = 0;
        try {
            //get system setting: AUTOGENERATEROUTECONTROL
            noOfWorkingDaysInThePast = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "AUTOGENERATEROUTECONTROL");
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(resSM.getString("msgGenerateRCSystemSettingValue"), "AUTOGENERATEROUTECONTROL", noOfWorkingDaysInThePast));
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, resSM.getString("msgErrSystemSetting") + SPACE + "AUTOGENERATEROUTECONTROL");            
        }

        // For example, a value of 0 or -1 logs "not started" and returns false, while 3 returns
        // true. The value itself is not passed on to execute.
        if (noOfWorkingDaysInThePast <= 0){
            processingLog.addMessageLinePlusNewLine(resSM.getString("msgGenerateRCNotStarted"));
            return false;            
        }else{
            return true;
        }
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException { 
        
        ABSResourceBundle resSM = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
        // Used only in the start line of the log.
        Date today = new Date(System.currentTimeMillis());

        //logging for start
        logMessages(plantProcess, processingLog, today, resSM);
        //proceed with generation of route control         
        try {
            int noRecsProcessed = 0;
            // The count returned by the billing service goes straight into the log.
            noRecsProcessed = billingService.generateRouteControlsSchedulledProcess(processingLog);
            processingLog.addMessageLinePlusNewLine(resSM.getString("msgGenerateRCNo") + SPACE + noRecsProcessed);
            processingLog.addMessageLinePlusNewLine(resSM.getString("msgGenerateRCEnd"));              
        }
        catch (Exception ex) {
            // Any failure, including a ServerArchipelException, sets the plant process status to 3
            // and rethrows with the localized failure text and the original message. The end line
            // is then never logged.
            plantProcess.setStatus(3);
            throw new ServerArchipelException(resSM.getString("msgGenerateRCFailed"), ex.getMessage());
        }
    }

    private void logMessages(PlantProcess plantProcess, ScheduledProcessLogFile processingLog, Date today, ABSResourceBundle resSM) throws ServerArchipelException {
        // Writes the date, the system user ID and the start message, followed by a blank line.
        processingLog.addMessageLinePlusNewLine(today.toString() + SPACE + resSM.getString(" proxyPL_Message1") + SPACE + plantProcess.getSystemUserID() + SPACE + resSM.getString("msgGenerateRCStarted"));        
        processingLog.addMessageLinePlusNewLine(SPACE);        
    }

}
