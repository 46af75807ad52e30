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
	public void run() throws obvatia.exceptions.ServerArchipelException {
		// the plant's run of the electronic payment gateway
		obvatia.bl.billing.ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().processCreditCardTransactions(getPlantProcess());
	}

	/**
	 * initialize must come before run, because run hands getPlantProcess() to the gateway
	 * processor.
	 */
	public void doProcess(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}
