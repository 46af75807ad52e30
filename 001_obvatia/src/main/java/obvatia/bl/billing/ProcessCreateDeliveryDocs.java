package obvatia.bl.billing;

import obvatia.bl.delivery.RouteDocumentGenerationProcessing;
import obvatia.callback.CallbackManager;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import org.springframework.stereotype.Service;

/**
 * The scheduled creation of the delivery documents of route controls.
 */
@Service
public class ProcessCreateDeliveryDocs implements IScheduledProcessProcessor {

	private RouteDocumentGenerationProcessing routeDocumentGenerationProcessing;

	/** The folder of the setting DELIVERYDOCEXPORTPATH must be set. */
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		// The same 2 is passed here and to executeProcess; keep the two calls in step.
		return routeDocumentGenerationProcessing.validateProcessSettings(processingLog, 2);
	}

	/** Generates the delivery documents of the route controls queued for the plant. */
	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		routeDocumentGenerationProcessing.executeProcess(plantProcess, processingLog, CallbackManager.getInstance(), 2);
	}
}
