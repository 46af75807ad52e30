package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Queues the proofs of delivery of the plant's settled stops as e-mails to the customers (process 115); SendDocumentsByEmail sends them.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessEmailPOD extends DatabasePlantProcess {

	/**
	 * Only stops of settled route controls whose customer has an e-mail are queued. The sender is
	 * the MAILUSERNAME setting. The parameters bind in order: sender, system user, plant.
	 */
	@Override
	public void run() throws obvatia.exceptions.ServerArchipelException {
		// status 1: queued for SendDocumentsByEmail; SOURCE names the stop, so each stop is queued once
		InterfaceFiles.update("insert into EMAILDOCUMENT (EMAILDOCUMENT_ID, PLANT_ID, CUSTOMER_LINK_ID, TOADDRESS, FROMADDRESS, SUBJECT, BODY, SOURCE, STATUS,"
				+ " SYSTEMUSER_ID, TIMESTAMP) select EMAILDOCUMENT_SEQ.nextval, RC.PLANT_ID, S.CUSTOMER_LINK_ID, C.EMAIL, ?, 'Proof of delivery ' || S.STOPNUMBER,"
				+ " 'Your delivery of ' || to_char(RC.DRIVINGDATE, 'YYYY-MM-DD') || ' (stop ' || S.STOPNUMBER || ') has been made.', 'POD' || S.STOP_ID, 1, ?, systimestamp"
				+ " from STOP S join ROUTECONTROL RC on RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_ID"
				+ " where RC.PLANT_ID = ? and NVL(RC.SETTLEMENTSTATUS, 0) > 0 and C.EMAIL is not null"
				+ " and not exists (select 1 from EMAILDOCUMENT E where E.SOURCE = 'POD' || S.STOP_ID)",
				obvatia.bl.session.AppServer.getInstance().getStringSettingValue(getPlant(), "MAILUSERNAME"), getPlantProcess().getSystemUserID(), getPlant().getID());
	}

	/**
	 * Unlike doProcess in the sibling processes, this does not call initialize. run reads
	 * getPlant() and getPlantProcess(), so both must already be set.
	 */
	public void runScheduledProcess() throws obvatia.exceptions.ServerArchipelException {
		run();
	}
}
