package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Creates the credit card transactions of the charge schedules that are due (process 155).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessCreateCreditCardTransactions extends DatabasePlantProcess {

	@Override
	protected String getProcedureName() {
		return "PROCESS_CREATECREDITCARDTRANS";
	}

	public void doProcess(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}
