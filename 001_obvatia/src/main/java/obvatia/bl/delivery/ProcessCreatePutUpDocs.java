package obvatia.bl.delivery;

import obvatia.callback.CallbackManager;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Service bean: process create put up docs.
 */
@Service
public class ProcessCreatePutUpDocs extends GenericService implements IScheduledProcessProcessor {

	private RouteDocumentGenerationProcessing routeDocumentGenerationProcessing;

	/** The folder of the setting PUTUPDOCEXPORTPATH must be set. */
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		// This mode value 1 must match the one passed in execute, so the settings checked are
		// those of the documents generated.
		return routeDocumentGenerationProcessing.validateProcessSettings(processingLog, 1);
	}

	/** Generates the put-up documents of the route controls queued for the plant. */
	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		routeDocumentGenerationProcessing.executeProcess(plantProcess, processingLog, CallbackManager.getInstance(), 1);
	}
}
