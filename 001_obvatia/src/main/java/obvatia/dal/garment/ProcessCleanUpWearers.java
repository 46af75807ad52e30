/*
 * Deletes wearers that became inactive before a cut-off taken from the plant setting, together
 * with their employments and inventory lines. A wearer is kept while any of its inventory lines
 * has a circulation count above zero.
 */
package obvatia.dal.garment;

import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;

/**
 * Process 86: removes wearers inactive for longer than the plant setting CLEANUPWEARERSMONTHS
 * (default 24) that have nothing left in circulation, with their employments and inventory lines.
 */
@Service
@Scope("prototype")
@AbsTransactional(doCommit = true)
public class ProcessCleanUpWearers {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void run() throws ServerArchipelException {
		int months = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "CLEANUPWEARERSMONTHS");
		// A month is counted as 30 days, and a setting of zero or below falls back to 24, e.g. 24
		// × 30 = 720 days before now. The 30L keeps the product in long so it cannot overflow int.
		Timestamp limit = new Timestamp(System.currentTimeMillis() - (months > 0 ? months : 24) * 30L * 24 * 3600 * 1000);
		String old = "select W.WEARER_ID from WEARER W where W.DATEINACTIVE < ? and not exists (select 1 from WEAREREMPLOYMENT B"
				+ " join WEARERINVENTORY A on A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID where B.WEARER_ID = W.WEARER_ID and A.CIRCINVENTORY > 0)";
		// Children are deleted first: inventory lines, then employments, and finally the wearers
		// left without any employment. Each statement binds the same limit.
		MappedPD.execute("delete from WEARERINVENTORY where WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT"
				+ " where WEARER_ID in (" + old + "))", limit);
		MappedPD.execute("delete from WEAREREMPLOYMENT where WEARER_ID in (" + old + ")", limit);
		MappedPD.execute("delete from WEARER W where W.DATEINACTIVE < ? and not exists (select 1 from WEAREREMPLOYMENT B where B.WEARER_ID = W.WEARER_ID)",
				limit);
	}
}
