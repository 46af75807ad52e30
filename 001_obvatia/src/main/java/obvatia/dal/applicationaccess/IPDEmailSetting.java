package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of EmailSetting.
 */
public interface IPDEmailSetting {

	/** Whether the plant has an e-mail setting (EMAILSETTING row) for the document type (1 invoices, 2 statements...). */
	boolean existEmailSettingForDocType(long plantID, int documentType) throws ServerArchipelException;


}
