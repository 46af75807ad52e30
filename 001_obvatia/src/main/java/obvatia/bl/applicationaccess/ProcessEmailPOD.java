package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Queues the proofs of delivery of the plant's settled stops as e-mails to the customers (process 115); SendDocumentsByEmail sends them.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessEmailPOD extends DatabasePlantProcess {

	@Override
	protected String getProcedureName() {
		return "PROCESS_EMAILPOD";
	}

	public void runScheduledProcess() throws obvatia.exceptions.ServerArchipelException {
		run();
	}
}
