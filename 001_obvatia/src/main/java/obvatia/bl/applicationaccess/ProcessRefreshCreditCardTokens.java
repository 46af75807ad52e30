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
	public void run() throws obvatia.exceptions.ServerArchipelException {
		// the gateway profiles (stored card tokens) of the plant's customers that are older than the token life, for
		// the gateway's renewal run (folder of the setting CREDITCARDTOKENFOLDER)
		Object months = obvatia.bl.session.AppServer.getInstance().getSettingValue(getPlant(), "CREDITCARDTOKENLIFEMONTHS");
		// The token life defaults to 12 months. The expression -(months) + 1 gives -11 for 12, so
		// profiles first used more than 11 months ago are exported, which is one month before the
		// full life ends.
		InterfaceFiles.export(getPlant(), "CREDITCARDTOKENFOLDER", "TOKENRENEWAL", "select CCT.CUSTOMER_ID, CCT.PROFILENUMBER, max(CCT.CREATIONDATE) as LASTUSE"
				+ " from CREDITCARDTRANSACTION CCT join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = CCT.BUSINESSUNIT_ID where BU.PLANT_ID = ?"
				+ " and CCT.PROFILENUMBER is not null group by CCT.CUSTOMER_ID, CCT.PROFILENUMBER having min(CCT.CREATIONDATE) < add_months(sysdate, ?)",
				getPlant().getID(), -(months == null ? 12 : Integer.parseInt(months.toString().trim())) + 1);
	}

	/**
	 * initialize must come before run, because run reads getPlant() and getPlantProcess().
	 */
	public void execute(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}
