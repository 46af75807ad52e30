package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Queues the plant's documents for the PDF archive (process 117).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessSaperionPDFArchiving extends DatabasePlantProcess {

	@Override
	protected String getProcedureName() {
		return "PROCESS_SAPERIONPDFARCHIVING";
	}

	public void doExport(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}
