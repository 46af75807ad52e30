package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * The e-mails waiting to be sent (table EMAILDOCUMENT).
 */
public interface IPDEmailDocument extends IPersistenceDelegate<EmailDocument> {

	/** The queued e-mails of the plant; of one source, or all when source is null. */
	List<EmailDocument> getQueuedEmailDocuments(long plantId, String source) throws ServerArchipelException;

	/**
	 * The status is a plain int code.
	 */
	void updateStatus(long emailDocumentId, int status) throws ServerArchipelException;
}
