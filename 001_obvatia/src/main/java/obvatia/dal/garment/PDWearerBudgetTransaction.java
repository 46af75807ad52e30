package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/**
 * The wearers' budget transactions (WEARERBUDGETTRANSACTION): the garments issued to a wearer on a
 * work order line, taken from the wearer's budget.
 */
@Repository
public class PDWearerBudgetTransaction implements IPDWearerBudgetTransaction {

	/**
	 * Process 56: each work order line of a wearer of the plant's business units that has been
	 * filled and has no budget transaction yet gets one for its filled quantity, dated its completion.
	 */
	@Override
	public void processWearerBudget(PlantProcess plantProcess) throws ServerArchipelException {
		// NOT EXISTS makes a rerun add nothing for lines already booked. Only lines with a wearer
		// employment link and a filled quantity above 0 qualify. A missing completion date falls
		// back to now.
		MappedPD.execute("insert into WEARERBUDGETTRANSACTION (WEARERBUDGETTRANSACTION_ID, WEAREREMPLOYMENT_ID, CUSTOMER_ID, WORKORDERLINE_ID,"
				+ " WORKORDERNUMBER, QUANTITY, TRANSACTIONDATE, TIMESTAMP) select WEARERBUDGETTRANSACTION_SEQ.nextval, W.WEAREREMPLOYMENT_LINK_ID,"
				+ " W.CUSTOMER_ID, L.WORKORDERLINE_ID, W.WORKORDERNUMBER, L.QUANTITYFILLED, NVL(L.COMPLETIONDATE, CURRENT_TIMESTAMP), CURRENT_TIMESTAMP"
				+ " from WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID join BUSINESSUNIT B on B.BUSINESSUNIT_ID = W.BUSINESSUNIT_ID"
				+ " where B.PLANT_ID = ? and W.WEAREREMPLOYMENT_LINK_ID is not null and NVL(L.QUANTITYFILLED, 0) > 0 and not exists"
				+ " (select 1 from WEARERBUDGETTRANSACTION T where T.WORKORDERLINE_ID = L.WORKORDERLINE_ID)", plantProcess.getPlant().getID());
	}
}
