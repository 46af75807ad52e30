package obvatia.dal.applicationaccess;

import obvatia.bl.customer.WEBUser;
import obvatia.exceptions.ServerArchipelException;

/**
 * The dialogs of the web portal each web user may use (table WEBUSERDIALOG).
 */
public interface IPDWebUserDialog {

	/** Takes from the web user the dialogs that are not licensed (inactive). */
	void deleteNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException;
}
