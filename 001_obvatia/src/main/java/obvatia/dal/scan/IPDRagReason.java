package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.scan.RagReason;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of rag reason.
 */
public interface IPDRagReason extends IPersistenceDelegate<RagReason> {

	public ArrayList<RagReason> getCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public RagReason getRagReasonForImportShuttleProcess() throws ServerArchipelException;

	public RagReason getRagReasonForCode(String text) throws ServerArchipelException;

	public void loadInfo(RagReason ragReason) throws ServerArchipelException;

}
