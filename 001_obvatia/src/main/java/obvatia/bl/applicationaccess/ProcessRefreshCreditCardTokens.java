package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Marks the stored credit card tokens that expire this month for renewal with the payment gateway (process 158).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessRefreshCreditCardTokens extends DatabasePlantProcess {

	@Override
	protected String getProcedureName() {
		return "PROCESS_REFRESHCREDITCARDTOKENS";
	}

	public void execute(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}
