/*
 * Runs a scheduled clean-up of delivery variations over a window from one year before today up to
 * today. execute first writes the run's parameters to the processing log through logMessages. It
 * then passes the dates, in long form, together with fixed numeric and boolean arguments to the
 * delivery service. On success it logs the processed-record count and an end line. Any exception
 * sets the plant process status to 3 and is rethrown as a ServerArchipelException with a localized
 * failure message.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;

import org.springframework.stereotype.Service;

@Service
public class ProcessCleanUpNegativeDeliveryVariations implements MethodObject, IScheduledProcessProcessor {
/**
 * Separator placed between each localized fragment and value in the log lines.
 */
private static final String SPACE = " ";
@Override
public boolean validateSettings(final PlantProcess oPlantProcess, final ScheduledProcessLogFile processingLog) throws ServerArchipelException {
	return true;
}

@Override
public void execute(final PlantProcess plantProcess, final ScheduledProcessLogFile processingLog) throws ServerArchipelException {
	// Messages are localized to the language code of the current server session, so a session must
	// be available when this runs.
	ABSResourceBundle resSM = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
	final Date today = new Date(System.currentTimeMillis());
	// The lower bound of the date window is today moved back one year.
	final Date lastYear = ABSDateUtils.getDatePlusYears(today, -1 );
	// The service takes dates in long form; todayLong is passed three times and lastYearLong once.
	final long todayLong = ABSDateUtils.fromDateToLong(today); 
	final long lastYearLong = ABSDateUtils.fromDateToLong(lastYear);
	// The parameters are logged before the service call, so they are in the log even when the call
	// throws.
	logMessages(plantProcess, processingLog, today, lastYear, resSM);
	try {
		// Returns how many records were processed. The meaning of each positional literal is
		// defined by the service, apart from the last three, which the trailing comments label.
		int noRecsProcessed = deliveryService.cleanUpDeliveryVariationsSchedulledProcess(
				todayLong,
				todayLong, 
				lastYearLong, 
				todayLong, 
				-1,
				-1,
				0,
				999999,
				-1,
				-1,
				1, 
				2, 
				3, 
				false,
				false,
				false,
				false,
				false,
				false,
				false,
				true,
				false,
				false,
				1,
				false, //fixMethodLocalVAR,
				true, //fixMethodForeignVAR,
				false //markOnly		
				);
		processingLog.addMessageLinePlusNewLine(resSM.getString("msgCleanDeliveryVarNoRecs") + SPACE + noRecsProcessed );
		processingLog.addMessageLinePlusNewLine(resSM.getString("msgCleanDeliveryVarEnded"));
	}
	catch (Exception ex) {
		// Status 3 is set before rethrowing, and only the caught exception's message is carried
		// into the new exception.
		plantProcess.setStatus(3);
		throw (new ServerArchipelException(resSM.getString("msgCleanDeliveryVarFailed"), ex.getMessage()));
		}
	}

/**
 * Writes the run header: a start line with today's date and the system user ID, a blank line, two
 * date ranges, three numeric ranges and four fixed message lines. The numbers are literals written
 * into the text and are not read from the service call.
 */
private void logMessages(PlantProcess plantProcess, ScheduledProcessLogFile processingLog, Date today,
		Date lastYear, ABSResourceBundle resSM) throws ServerArchipelException {
	processingLog.addMessageLinePlusNewLine(
			today.toString() + SPACE + 
			resSM.getString(" proxyPL_Message1") + 
			SPACE + 
			plantProcess.getSystemUserID() + SPACE +
			resSM.getString("started_Clean_Up1"));
	processingLog.addMessageLinePlusNewLine(" ");	
	processingLog.addMessageLinePlusNewLine(	
			 resSM.getString("proxyPL_Message118") + SPACE +
			today.toString() + SPACE + 
			resSM.getString("proxyPL_Message5") +
			SPACE + today.toString());
	processingLog.addMessageLinePlusNewLine(	
			 resSM.getString("proxyPL_Message119") + SPACE +
			lastYear.toString() + SPACE + 
			resSM.getString("proxyPL_Message5") +
			SPACE + today.toString());
	processingLog.addMessageLinePlusNewLine(	
			resSM.getString("proxyPL_Message120") + SPACE + 
			String.valueOf(0) + SPACE +
			resSM.getString("proxyPL_Message5") +
			SPACE +
			String.valueOf(999999999) +
			 SPACE + resSM.getString("proxyPL_Message155"));
	processingLog.addMessageLinePlusNewLine(	
			resSM.getString("proxyPL_Message121") + SPACE + 
			String.valueOf(0) + SPACE +
			resSM.getString("proxyPL_Message5") +
			SPACE +
			String.valueOf(999999) );
	processingLog.addMessageLinePlusNewLine(	
			resSM.getString("proxyPL_Message122") + SPACE + 
			String.valueOf(0) + SPACE +
			resSM.getString("proxyPL_Message5") +
			SPACE +
			String.valueOf(999999) );
	processingLog.addMessageLinePlusNewLine(	
			resSM.getString("proxyPL_Message123") );
	processingLog.addMessageLinePlusNewLine(	
			resSM.getString("proxyPL_Message127") );
	processingLog.addMessageLinePlusNewLine(	
			resSM.getString("proxyPL_Message131") );
	processingLog.addMessageLinePlusNewLine(	
			resSM.getString("proxyPL_Message132") + SPACE +
			resSM.getString("settlement") );
	}

private DeliveryService deliveryService;
}
