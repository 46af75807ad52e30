package obvatia.bl.webservices;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.webservices.PDMobileApps;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.List;

/**
 * Base of the mobile web services used by customer web users (Linen and Garment Assistant, tag
 * app, Item Dispense): web-user login and the lookups they share.
 */
public abstract class WebUserMobileWS extends GenericService {

	/** Error code of a web user whose login name or password is wrong. */
	public static final String ERR_INVALID_WEBUSER = "1002";

	/**
	 * Checks the web user's credentials and returns the web user's ID.
	 */
	protected long loginWebUser(String loginName, String password) throws ServerArchipelException, WebServicesException {
		// Any ID of zero or below counts as a failed login. The caller gets only
		// ERR_INVALID_WEBUSER, never which of name or password was wrong.
		long webUserID = Main.getBean(PDWEBUser.class).getWebUserIDForCredentials(loginName, password);
		if (webUserID <= 0) {
			throw new WebServicesException(ERR_INVALID_WEBUSER);
		}
		return webUserID;
	}

	protected String getWebUserName(long webUserID) throws ServerArchipelException {
		// Reads NAME of the WEBUSER row with this WEBUSER_ID.
		Object name = HelperService.getObjectByCode("WEBUSER", "NAME", 1, new String[] { "WEBUSER_ID" }, new Object[] { webUserID });
		// A null result stays null rather than becoming the text "null".
		return name == null ? null : name.toString();
	}

	protected static PDMobileApps pdMobileApps() {
		return Main.getBean(PDMobileApps.class);
	}

	protected List<Long> getCustomerIDs(long webUserID) throws ServerArchipelException {
		return pdMobileApps().getCustomerIDsOfWebUser(webUserID);
	}

	protected List<Long> getProductIDs(long customerID) throws ServerArchipelException {
		return pdMobileApps().getProductIDsOfCustomer(customerID);
	}
}
