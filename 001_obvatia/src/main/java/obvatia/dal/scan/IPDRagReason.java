package obvatia.dal.scan;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.RagReason;

/**
 * IPDRagReason.
 */
public interface IPDRagReason extends IPersistenceDelegate<RagReason> {

	// generated-members
	public ArrayList<RagReason> getCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public RagReason getRagReasonForImportShuttleProcess() throws ServerArchipelException;

	public RagReason getRagReasonForCode(String text) throws ServerArchipelException;

	public void loadInfo(RagReason ragReason) throws ServerArchipelException;

}
