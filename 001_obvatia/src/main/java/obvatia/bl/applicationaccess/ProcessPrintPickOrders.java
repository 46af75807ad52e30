package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Queues the pick orders of the plant's released work orders for printing (process 103).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessPrintPickOrders extends DatabasePlantProcess {

	@Override
	protected String getProcedureName() {
		return "PROCESS_PRINTPICKORDERS";
	}
}
