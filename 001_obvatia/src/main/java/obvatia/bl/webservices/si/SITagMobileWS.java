/*
 * Logs a web user into the serialized-item tag app and looks up one item by its ID code for that
 * user. Login resolves the web user ID through the inherited loginWebUser, then reads the name for
 * that ID. Item lookup finds the UNIQUEITEM row by PRIMARYID and checks its related customer
 * against the web user's customers. It then fills the DTO with product data read through the
 * single-column helper value.
 */
package obvatia.bl.webservices.si;

import obvatia.bl.HelperService;
import obvatia.bl.webservices.WebUserMobileWS;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import org.springframework.stereotype.Service;

/**
 * Serialized-item tag app: web-user login and lookup of a customer's item by its ID code.
 */
@Service
public class SITagMobileWS extends WebUserMobileWS {

	/** Error code of an ID code that is no item of the web user's customers. */
	public static final String ERR_ITEM_NOT_FOUND = "ERR_SI_001";

	public SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID)
			throws ServerArchipelException, WebServicesException {
		SIWebUserDTO webUser = new SIWebUserDTO();
		// The ID is stored first because the name lookup on the next line reads it back from the
		// DTO.
		webUser.setWebUserID(loginWebUser(webUserLoginName, webUserPassword));
		webUser.setName(getWebUserName(webUser.getWebUserID()));
		return webUser;
	}

	public SIClientItemDTO retrieveClientItem(long webUserID, String idCode, String versionNumber, String deviceUID)
			throws ServerArchipelException, WebServicesException {
		long uniqueItemID = HelperService.findIDByCode("UNIQUEITEM", "PRIMARYID", "UNIQUEITEM_ID", idCode);
		// An ID of zero or below means no item has the code, so the customer lookup is skipped and
		// the null customer leads to the error below.
		Object customerID = uniqueItemID <= 0 ? null : value("UNIQUEITEM", "RELATEDCUSTOMER_ID", "UNIQUEITEM_ID", uniqueItemID);
		// An unknown code, an item with no customer and another customer's item all give the same
		// ERR_ITEM_NOT_FOUND. The Number cast accepts whatever numeric type the column comes back
		// as.
		if (customerID == null || !getCustomerIDs(webUserID).contains(((Number) customerID).longValue())) {
			throw new WebServicesException(ERR_ITEM_NOT_FOUND);
		}
		SIClientItemDTO item = new SIClientItemDTO();
		item.setIdCode(idCode);
		item.setUniqueItemID(uniqueItemID);
		item.setCustomerID(((Number) customerID).longValue());
		Object productID = value("UNIQUEITEM", "PRODUCT_ID", "UNIQUEITEM_ID", uniqueItemID);
		// Without a product, the code and description stay unset.
		if (productID != null) {
			item.setProductCode((String) value("PRODUCT", "CODE", "PRODUCT_ID", productID));
			item.setProductDescription((String) value("PRODUCT_DESC", "DESCRIPTION", "PRODUCT_ID", productID));
		}
		return item;
	}

	/**
	 * Reads one column of the row of table whose idColumn equals id.
	 */
	private static Object value(String table, String column, String idColumn, Object id) throws ServerArchipelException {
		return HelperService.getObjectByCode(table, column, 1, new String[] { idColumn }, new Object[] { id });
	}
}
