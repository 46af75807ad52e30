/*
 * Checks that the lost-status setting is present, then sets all matching items to that status in
 * one SQL update and logs the count. execute reads the settings again and needs them present. A
 * missing status gives a NullPointerException and non-numeric days a NumberFormatException, and
 * neither is caught here.
 */
package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.session.AppServer;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.Main;
import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Mark items lost per bu.
 */
@Service
public class MarkItemsLostPerBU extends GenericService implements IScheduledProcessProcessor {

	/** The status a lost item gets (system setting). */
	private static final String SETTING_STATUS = "LOSTITEMSTATUS";

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		Object status = AppServer.getInstance().getSettingValue(plantProcess.getPlant(), SETTING_STATUS);
		// A blank value counts as unset. Level 3 is passed to the log with the message, and
		// returning false skips the FindItemsLostPerBU check.
		if (status == null || status.toString().trim().isEmpty()) {
			processingLog.addMessageLinePlusNewLine("System setting " + SETTING_STATUS + " is not set", 3);
			return false;
		}
		return Main.getBean(FindItemsLostPerBU.class).validateSettings(plantProcess, processingLog);
	}

	/** Gives the items of the plant's business units at their customers not scanned for the setting's days the lost status. */
	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		Object status = AppServer.getInstance().getSettingValue(plantProcess.getPlant(), SETTING_STATUS);
		int days = Integer.parseInt(AppServer.getInstance().getSettingValue(plantProcess.getPlant(), FindItemsLostPerBU.SETTING_DAYS).toString().trim());
		// Example: with days 14, a run at any time on the 20th gives trunc(sysdate) - 14, which is
		// midnight of the 6th. An item last stamped late on the 5th is marked; one stamped on the
		// 6th is not. NVL makes a null status count as different, so items without a status are
		// included, while items already in the lost status are skipped.
		int rows = InterfaceFiles.update("update UNIQUEITEM UI set STATUS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = systimestamp where UI.CUSTOMER_ID is not null"
				+ " and UI.TIMESTAMP < trunc(sysdate) - cast(? as number) and NVL(UI.STATUS_ID, -1) <> ? and exists (select 1 from BUSINESSUNIT BU"
				+ " where BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID and BU.PLANT_ID = ?)", status.toString().trim(), plantProcess.getSystemUserID(), days,
				status.toString().trim(), plantProcess.getPlant().getID());
		processingLog.addMessageLinePlusNewLine(rows + " items marked lost");
	}
}
