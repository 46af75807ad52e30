package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import org.springframework.stereotype.Service;

/**
 * To do background processing by scheduler or another service with log file implemented
 */
@Service
public class ScheduledProcessRunnerWithLog implements MethodObject, IScheduledProcessRunner {

    /**
     * Executes processing with logging given by processor
     *
     * @param plantProcess process settings
     * @param processor processor
     * @throws ServerArchipelException
     */
    @Override
    public void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor) throws ServerArchipelException {
        // The log starts as null so the finally block can tell whether getLog failed before a log
        // existed; endLog skips a null log.
        ScheduledProcessLogFile log = null;
        try {
            log = getLog(plantProcess);
            // Failures inside the three-argument overload are caught there, logged and passed to
            // ExceptionHandlerServer, so the finally block still commits the log.
            runProcess(plantProcess, processor, log);
        } finally {
            // Runs on success, on early return and on exceptions, so a created log is always
            // ended.
            endLog(log);
        }
    }

    /**
     * Prepares processing log
     *
     * @param plantProcess process settings
     * @return processing log
     * @throws ServerArchipelException
     */
    public ScheduledProcessLogFile getLog(PlantProcess plantProcess) throws ServerArchipelException {
        // A fresh bean is fetched from the container on every call and initialised with this
        // process's settings.
        ScheduledProcessLogFileCreator logCreator = Main.getBean(ScheduledProcessLogFileCreator.class);
        logCreator.init(plantProcess);
        return logCreator.getProcessingLog();
    }

    /**
     * Executes processing with logging given by processor
     *
     * @param plantProcess process settings
     * @param processor processor
     * @param log logger
     * @throws ServerArchipelException
     */
    @Override
    public void runProcess(PlantProcess plantProcess, IScheduledProcessProcessor processor, ScheduledProcessLogFile log) throws ServerArchipelException {
        // Messages use the language of the current session, so a session must exist on the calling
        // thread.
        ABSResourceBundle res = ABSResourceBundle.getBundle("ScheduledProcess_Res", ABSStringUtils.getLocale(
                AppServer.getCurrentSession().getCurrentLanguage().getCode()));
        try {
            // The checks run inside the try so a missing log, process or processor is reported
            // through the same error handling as processing failures.
            if (log == null) {
                throw new ServerArchipelException(res.getString("msgNoLogFileCreated"));
            }

            if (plantProcess == null) {
                throw new ServerArchipelException(res.getString("msgNoPlantProcess"));
            }
            if (processor == null) {
                throw new ServerArchipelException(res.getString("msgDefineOperation"));
            }
            // A processor that rejects its settings ends the run quietly; any reason is expected
            // to be written to the log by validateSettings.
            if (!processor.validateSettings(plantProcess,log)) {
                return;
            }
            processor.execute(plantProcess,log);
        } catch (ServerArchipelException e) {
            // The log can be null here when the first check fails, so the error goes only to
            // ExceptionHandlerServer.
            if (log != null) {
                log.addMessageLinePlusNewLine(res.getString("msgError")+" "+e.getMessage(),3);
            }
            ExceptionHandlerServer.handle(e, res.getString("msgError"));
        }
    }

    /**
     * Commits log
     *
     * @param log log
     * @throws ServerArchipelException
     */
    public void endLog(ScheduledProcessLogFile log) throws ServerArchipelException {
        if (log != null) {
            // Passing true commits the log.
            log.end(true);
        }
    }
}
