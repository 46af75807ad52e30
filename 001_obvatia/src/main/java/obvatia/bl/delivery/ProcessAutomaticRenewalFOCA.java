package obvatia.bl.delivery;

import java.sql.Date;
import java.time.LocalDate;
import obvatia.dal.garment.MappedPD;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.Contract;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: process automatic renewal foca.
 */
@Service
public class ProcessAutomaticRenewalFOCA extends GenericService {

	/** Contract lines ended before the date, of customers whose default business unit is in the plant. */
	private static final String ENDED = "select CC.CONTRACTCUSTOMER_ID from CONTRACTCUSTOMER CC join CUSTOMER C on C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID"
			+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where CC.ENDDATE < ? and BU.PLANT_ID = ?";

	public Contract renewContract(PlantProcess plantProcess, int months) throws ServerArchipelException {
		// The contracts of the plant's customers that ended are renewed for the given months from their
		// end date; returns the last contract renewed (null when none ended).
		Contract renewed = null;
		Date today = new Date(System.currentTimeMillis());
		for (long id : MappedPD.queryIDs(ENDED, today, plantProcess.getPlant().getID())) {
			// TO_CHAR gives ISO text that LocalDate.parse reads directly, so the day is taken as
			// stored.
			LocalDate end = LocalDate.parse(MappedPD.queryString("select TO_CHAR(ENDDATE, 'YYYY-MM-DD') from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?", id));
			// The new period starts the day after the old end and ends the given number of months
			// after it: an end on 31 January with 12 months gives 1 February to 31 January.
			// plusMonths clamps month ends, so 31 January plus 1 month gives the last day of
			// February.
			MappedPD.execute("update CONTRACTCUSTOMER set STARTDATE = ?, ENDDATE = ?, TIMESTAMP = CURRENT_TIMESTAMP where CONTRACTCUSTOMER_ID = ?",
					Date.valueOf(end.plusDays(1)), Date.valueOf(end.plusMonths(months)), id);
			// Overwritten on each pass, so only the last contract renewed is returned.
			renewed = genericLoadInfo(MappedPD.queryLong("select CONTRACT_ID from CONTRACTCUSTOMER where CONTRACTCUSTOMER_ID = ?", id), Contract.class);
		}
		return renewed;
	}

}
