package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmailSetting.
 */
public interface IPDEmailSetting extends obvatia.dal.IPersistenceDelegate<obvatia.bl.applicationaccess.EmailSetting> {

	/** Whether the plant has an e-mail setting (EMAILSETTING row) for the document type (1 invoices, 2 statements...). */
	boolean existEmailSettingForDocType(long plantID, int documentType) throws ServerArchipelException;


}
