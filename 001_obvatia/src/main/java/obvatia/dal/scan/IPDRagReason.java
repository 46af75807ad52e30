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

	/**
	 * Returns all rag reasons matching the criteria, as a typed list.
	 */
	public ArrayList<RagReason> getCollection(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public RagReason getRagReasonForImportShuttleProcess() throws ServerArchipelException;

	/**
	 * Looks up a single rag reason by its String code.
	 */
	public RagReason getRagReasonForCode(String code) throws ServerArchipelException;

	public void loadInfo(RagReason ragReason) throws ServerArchipelException;

	/** The invoice line subtype set for each of the rag reasons (of the out of circulation records), per rag reason ID. */
	public java.util.HashMap<Long, Long> getRagReasonIlSubtype(java.util.List<Long> ochIDs, java.util.List<Long> ragReasonIDs) throws ServerArchipelException;

}
