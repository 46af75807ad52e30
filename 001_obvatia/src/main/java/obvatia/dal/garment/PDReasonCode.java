/*
 * Looks up reason codes, mostly the one the program uses by default for a process: the row with a
 * Y in that process's flag column. These lookups share one query template and take the lowest-id
 * flagged row, and the variants that return an id turn a missing row into -1. Other lookups go by
 * code, by code and inventory trigger, or read a reason's inventory trigger.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.ReasonCode;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reason codes (REASONCODE, descriptions in REASONCODE_DESC). The reasons the program picks by
 * itself are flagged in their own columns.
 */
@Repository
public class PDReasonCode extends MappedPD<ReasonCode> implements IPDReasonCode {

	/**
	 * Each caller fills %s with a literal flag column name. Ordering by REASONCODE_ID puts the
	 * lowest id first when several rows carry the same flag.
	 */
	private static final String BY_FLAG = " where %s = 'Y' order by REASONCODE_ID";

	public PDReasonCode() {
		super(ReasonCode.class);
	}

	private ReasonCode flagged(String column) throws ServerArchipelException {
		return queryOne(getSelect() + String.format(BY_FLAG, column));
	}

	@Override
	public long getDefaultReasonForLabeling() throws ServerArchipelException {
		// -1 means that no reason has the labeling flag.
		ReasonCode rc = flagged("DEFAULTFORLABELING");
		return rc == null ? -1 : rc.getID();
	}

	@Override
	public long getDefaultReasonForSDOPush() throws ServerArchipelException {
		ReasonCode rc = flagged("DEFAULTFORSDOPUSH");
		return rc == null ? -1 : rc.getID();
	}

	@Override
	public ReasonCode getReasonCodeForCode(String code) throws ServerArchipelException {
		return queryOne(getSelect() + " where CODE = ?", code);
	}

	@Override
	public ReasonCode getReasonCodeForDeliveryNote() throws ServerArchipelException {
		return flagged("DEFAULTFORDELIVERYNOTE");
	}

	@Override
	public ReasonCode getReasonCodeForImportShuttleProcess() throws ServerArchipelException {
		return flagged("DEFAULTFORIMPORTSHUTTLE");
	}

	@Override
	public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException {
		return query(getSelect() + String.format(BY_FLAG, "WEBMOVETOEMPLOYMENT"));
	}

	@Override
	public int getInventoryTrigger(long reasonCodeID) throws ServerArchipelException {
		// The trigger is read as a number and narrowed to int.
		return (int) queryLong("select INVENTORYTRIGGER from REASONCODE where REASONCODE_ID = ?", reasonCodeID);
	}

	/** The reason code with the code that a web service request names, of the given inventory trigger. */
	@Override
	public ReasonCode getReasonCodeForWebService(String code, int inventoryTrigger) throws ServerArchipelException {
		return queryOne(getSelect() + " where CODE = ? and INVENTORYTRIGGER = ?", code, inventoryTrigger);
	}

	@Override
	public ReasonCode getReasonCodeForIssueFromDeliveryNote(long id) throws ServerArchipelException {
		return flagged("DEFAULTFORISSUEFROMDN");
	}
}
