package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.plant.Plant;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The financial export of point-of-sale payments.
 */
@Service
public class PosFinancialInterface {
	/** What each export type (1 to 5) writes. */
	private static final String[] EXPORTS = {
			"select IH.INVOICENUMBER, IH.INVOICEDATE, C.CUSTOMERNUMBER, IH.TOTALAMOUNTEXCLVAT from INVOICEHEADER IH join CUSTOMER C on C.CUSTOMER_ID = IH.CUSTOMER_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID where BU.PLANT_ID = ? and IH.INVOICEDATE >= trunc(sysdate) - 1",
			"select A.ARTRANSACTION_ID, A.ARTRANSACTIONDATE, A.CUSTOMERNUMBER, A.AMOUNT, A.PAYMENTTYPE from ARTRANSACTION A join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = A.BUSINESSUNIT_ID where BU.PLANT_ID = ? and A.ARTRANSACTIONDATE >= trunc(sysdate) - 1",
			"select C.CUSTOMERNUMBER, C.NAME, C.EMAIL from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where BU.PLANT_ID = ?",
			"select CCT.CREDITCARDTRANSACTION_ID, CCT.CREATIONDATE, CCT.AMOUNT, CCT.APPROVALSTATUS from CREDITCARDTRANSACTION CCT join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = CCT.BUSINESSUNIT_ID where BU.PLANT_ID = ? and CCT.CREATIONDATE >= trunc(sysdate) - 1",
			"select F.FINANCECHARGE_ID, F.CUTOFFDATE, F.CUSTOMER_ID, F.AMOUNT, F.OVERDUEAMOUNT from FINANCECHARGE F join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = F.BUSINESSUNIT_ID where BU.PLANT_ID = ?" };

	private Plant plant;

	public void initialize(Plant plant) {
		this.plant = plant;
	}

	/**
	 * Writes one export of the financial interface to the folder POSFINANCIALEXPORTFOLDER: 1 the
	 * last day's invoices, 2 its AR transactions, 3 the customers, 4 the last day's card
	 * transactions, 5 the finance charges.
	 */
	public int export(int exportType) throws ServerArchipelException {
		// initialize must run first, or plant is null and this call throws NullPointerException.
		// exportType must be 1 to 5; any other value throws ArrayIndexOutOfBoundsException. The
		// file prefix is "POS" plus the type, e.g. POS3 for the customers.
		return InterfaceFiles.export(plant, "POSFINANCIALEXPORTFOLDER", "POS" + exportType, EXPORTS[exportType - 1], plant.getID());
	}
}
