package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Recalculates the automatic soil quantities of the plant's customers (process 164).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessAutoSoilRecalculation extends DatabasePlantProcess {

	@Override
	protected String getProcedureName() {
		return "PROCESS_AUTOSOILRECALCULATION";
	}

	public void doProcess(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}
