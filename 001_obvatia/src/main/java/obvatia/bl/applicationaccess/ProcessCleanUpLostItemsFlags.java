package obvatia.bl.applicationaccess;

import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Removes the lost flags of items that were scanned again since they were flagged.
 */
@Service
public class ProcessCleanUpLostItemsFlags extends obvatia.bl.GenericService implements IScheduledProcessProcessor {

	/** The flag that marks items lost (system setting). */
	private static final String SETTING_LOST_FLAG = "LOSTITEMFLAG";

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		if (plantProcess.getPlant() == null) {
			log.addMessageLinePlusNewLine("The process has no plant", 3);
			return false;
		}
		// Refuses when LOSTITEMFLAG is unset, so execute can call toString on the flag without a
		// null check.
		if (obvatia.bl.session.AppServer.getInstance().getSettingValue(plantProcess.getPlant(), SETTING_LOST_FLAG) == null) {
			log.addMessageLinePlusNewLine("System setting " + SETTING_LOST_FLAG + " (the flag of lost items) is not set", 3);
			return false;
		}
		return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// an item of the plant scanned (changed) after it was flagged lost is found again
		Object flagID = obvatia.bl.session.AppServer.getInstance().getSettingValue(plantProcess.getPlant(), SETTING_LOST_FLAG);
		// Only flags of items in this plant's business units are removed. An item whose TIMESTAMP
		// is later than the flag's STARTDATE counts as found. The flag id is bound as a trimmed
		// string, and the count of deleted rows goes to the log.
		int removed = InterfaceFiles.update("delete from UNIQUEITEMFLAG F where F.FLAG_ID = ? and exists (select 1 from UNIQUEITEM UI"
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID where UI.UNIQUEITEM_ID = F.UNIQUEITEM_ID and BU.PLANT_ID = ?"
				+ " and UI.TIMESTAMP > F.STARTDATE)", flagID.toString().trim(), plantProcess.getPlant().getID());
		log.addMessageLinePlusNewLine(removed + " lost flags removed for plant " + plantProcess.getPlant().getID());
	}
}
