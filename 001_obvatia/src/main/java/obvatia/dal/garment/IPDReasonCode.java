/*
 * Extends the generic ReasonCode delegate with fixed-purpose lookups, returned as IDs or
 * ReasonCode objects, plus lookups by code and by inventory trigger.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for ReasonCode rows.
 */
public interface IPDReasonCode extends IPersistenceDelegate<ReasonCode> {

	/**
	 * The two default-reason getters return only an ID, while the other getters return whole
	 * ReasonCode objects.
	 */
	long getDefaultReasonForLabeling() throws ServerArchipelException;
	long getDefaultReasonForSDOPush() throws ServerArchipelException;
	ReasonCode getReasonCodeForCode(String code) throws ServerArchipelException;
	ReasonCode getReasonCodeForDeliveryNote() throws ServerArchipelException;
	ReasonCode getReasonCodeForImportShuttleProcess() throws ServerArchipelException;
	/**
	 * Takes a language ID, and the result is a typed list of reason codes.
	 */
	ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException;

	/**
	 * Gives back the int trigger value that getReasonCodeForWebService takes as its second
	 * argument.
	 */
	int getInventoryTrigger(long reasonCodeID) throws ServerArchipelException;
	ReasonCode getReasonCodeForIssueFromDeliveryNote(long id) throws ServerArchipelException;

	/**
	 * The lookup needs both the String code and the int inventory trigger.
	 */
	ReasonCode getReasonCodeForWebService(String code, int inventoryTrigger) throws ServerArchipelException;

}
