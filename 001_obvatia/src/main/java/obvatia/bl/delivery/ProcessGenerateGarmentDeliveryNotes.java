/*
 * Generates garment delivery notes from delivery scans as a scheduled process. execute builds a
 * callback channel: a CallbackObject named after LOG_NAME, a started CallbackThreadServer with a
 * dummy progress listener, and a logging proxy listener bound to the plant process's log job. It
 * starts the proxy and hands it to the delivery service. Failures are not rethrown: the status
 * becomes 6, and the error is sent to the proxy if one exists and is logged. The finally block
 * closes the proxy whenever it was created.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import org.springframework.stereotype.Service;

@Service
public class ProcessGenerateGarmentDeliveryNotes implements MethodObject, IScheduledProcessProcessor {
	
	@Override
	public boolean validateSettings(final PlantProcess oPlantProcess, final ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		// No validation needed
		return true;
	}

	@Override
	public void execute(final PlantProcess plantProcess, final ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		ABSResourceBundle resP = ABSResourceBundle.getBundle("GarmentDeliveryNote_Res");
		ProxyCallbackProgressListenerWithLogger proxyPL = null;	
		try {
			// Appending hashCode ties the callback name to this instance.
			CallbackObject callbackObj = new CallbackObject(LOG_NAME+hashCode());
			CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false, ServerMgr.getInstance().getCallbackManager());                             
			callbackThreadServer.start(); 	
			proxyPL =  new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
			proxyPL.startProcess();
			// The proxy carries progress and errors back through the callback object; the second
			// argument is passed as null.
			deliveryService.processScheduledGenerateGarmentDeliveryNotesFromDeliveryScans(proxyPL,null);
			} 
		catch (final Exception e) {
			plantProcess.setStatus(6);
			// proxyPL is still null if the failure happened before it was built; in that case the
			// error is only logged.
			if (proxyPL != null) {
				proxyPL.setErrorMessage(resP.getString("msgError") + e.getMessage());
				}
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());	
		}
		finally {
			if (proxyPL != null) {
				// Runs on both success and failure, ending the proxy's process for the current
				// session.
				proxyPL.endProcess(AppServer.getCurrentSession());
				}
		}
	}
	
	private DeliveryService deliveryService;
	/**
	 * Used both as the callback name prefix and as the logger name.
	 */
	private static final String LOG_NAME = "ProcessGenerateGarmentDeliveryNotes";
}
