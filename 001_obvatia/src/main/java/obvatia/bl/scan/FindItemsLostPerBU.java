package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.session.AppServer;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Find items lost per bu.
 */
@Service
public class FindItemsLostPerBU extends GenericService implements IScheduledProcessProcessor {

	/** Days without a scan after which an item at the customer counts as lost (system setting). */
	static final String SETTING_DAYS = "LOSTITEMDAYS";

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		// A missing or all-blank value fails validation with a level-3 log line, and execute
		// relies on that check having passed.
		Object days = AppServer.getInstance().getSettingValue(plantProcess.getPlant(), SETTING_DAYS);
		if (days == null || days.toString().trim().isEmpty()) {
			processingLog.addMessageLinePlusNewLine("System setting " + SETTING_DAYS + " is not set", 3);
			return false;
		}
		return true;
	}

	/**
	 * Writes the items of the plant's business units at their customers that were not scanned
	 * (changed) for the setting's days, per business unit, to the folder LOSTITEMSFOLDER.
	 */
	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		// Text that is set but is not an integer passes validateSettings, yet makes parseInt throw
		// NumberFormatException here.
		int days = Integer.parseInt(AppServer.getInstance().getSettingValue(plantProcess.getPlant(), SETTING_DAYS).toString().trim());
		// Only items with a customer are selected. With days = 10 and a run on 15 May at any hour,
		// items whose TIMESTAMP is before 5 May 00:00 are written. Rows are sorted by business
		// unit code and then by primary id, and the returned count is logged.
		int rows = InterfaceFiles.export(plantProcess.getPlant(), "LOSTITEMSFOLDER", "LOSTITEMS", "select BU.CODE as BUSINESSUNIT, UI.UNIQUEITEM_ID, UI.PRIMARYID,"
				+ " UI.CUSTOMER_ID, UI.PRODUCT_ID, UI.TIMESTAMP as LASTSCAN from UNIQUEITEM UI join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ? and UI.CUSTOMER_ID is not null and UI.TIMESTAMP < trunc(sysdate) - cast(? as number) order by BU.CODE, UI.PRIMARYID",
				plantProcess.getPlant().getID(), days);
		processingLog.addMessageLinePlusNewLine(rows + " items not scanned for " + days + " days");
	}
}
