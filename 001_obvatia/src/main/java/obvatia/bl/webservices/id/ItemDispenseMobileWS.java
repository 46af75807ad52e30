package obvatia.bl.webservices.id;

import obvatia.bl.webservices.WebUserMobileWS;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Item Dispense app: logs the web user in and sends the products it may dispense for the customer
 * (those asked for, or all of the customer's products).
 */
@Service
public class ItemDispenseMobileWS extends WebUserMobileWS {

	/** Error code of a customer the web user may not dispense for. */
	public static final String ERR_CUSTOMER_NOT_ALLOWED = "ERR_ID_001";

	private IPDProduct pdProduct;

	public ItemDispenseWebUserDTO synchronizeData(ItemDispenseSyncronizeRequestDTO request) throws ServerArchipelException, WebServicesException {
		long webUserID = loginWebUser(request.getWebUserLoginName(), request.getWebUserPassword());
		// The customer must be one of the web user's customers; this is checked after login and
		// before any product data is read.
		if (!getCustomerIDs(webUserID).contains(request.getCustomerID())) {
			throw new WebServicesException(ERR_CUSTOMER_NOT_ALLOWED);
		}
		// A null or empty list means all of the customer's products; otherwise the IDs sent are
		// used as given.
		List<Long> productIDs = request.getProductIDs() == null || request.getProductIDs().isEmpty()
				? getProductIDs(request.getCustomerID()) : request.getProductIDs();
		ItemDispenseWebUserDTO response = new ItemDispenseWebUserDTO();
		response.setWebUserID(webUserID);
		response.setProducts(pdProduct.getAllProducts(productIDs, request.getCustomerID()));
		return response;
	}
}
