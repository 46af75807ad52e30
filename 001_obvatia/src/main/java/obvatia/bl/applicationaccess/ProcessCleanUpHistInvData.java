package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Removes the historical invoice data of the plant that is older than its retention period (process 95).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessCleanUpHistInvData extends DatabasePlantProcess {

	@Override
	protected String getProcedureName() {
		return "PROCESS_CLEANUPHISTINVDATA";
	}
}
