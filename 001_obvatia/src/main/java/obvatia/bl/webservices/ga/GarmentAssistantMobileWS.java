/*
 * Serves the Garment Assistant app for customer web users. Login checks the credentials through
 * WebUserMobileWS, then returns the same customer list as refreshCustomerDataGA plus the user's
 * name. Customer and product downloads build DTOs from the web user's customer IDs and each
 * customer's product IDs. Scan uploads are written as GA scans inside a committing transaction.
 */
package obvatia.bl.webservices.ga;

import obvatia.bl.webservices.WebUserMobileWS;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.webservices.PDMobileApps;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.ga.GALockerDTO;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.ga.GAResponseDTO;
import obvatia.dto.ga.GAScanTransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Garment Assistant: customer web users log in and fetch their customers and garment products.
 */
@Service
public class GarmentAssistantMobileWS extends WebUserMobileWS {

	/**
	 * Fills each customer DTO from its ID.
	 */
	private IPDCustomer pdCustomer;
	/**
	 * Supplies the garment product DTOs of each product and customer.
	 */
	private IPDProduct pdProduct;

	public GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserUsername, String password, String deviceId)
			throws ServerArchipelException, WebServicesException {
		// Wrong credentials throw ERR_INVALID_WEBUSER here, before any customer data is read.
		long webUserID = loginWebUser(webUserUsername, password);
		GAResponseDTO response = refreshCustomerDataGA(webUserID);
		response.setWebUserName(getWebUserName(webUserID));
		return response;
	}

	public GAResponseDTO refreshCustomerDataGA(long webUserID) throws ServerArchipelException {
		GAResponseDTO response = new GAResponseDTO();
		response.setWebUserID(webUserID);
		List<GACustomerDTO> customers = new ArrayList<>();
		// One customer DTO per ID, in the order getCustomerIDs returns them. A web user with no
		// customers gets an empty list.
		for (Long customerID : getCustomerIDs(webUserID)) {
			customers.add(loadCustomer(customerID));
		}
		response.setCustomers(customers);
		return response;
	}

	public GAResponseDTO downloadCustomerProductDataGA(long webUserID, long customerID) throws ServerArchipelException {
		GAResponseDTO response = new GAResponseDTO();
		response.setWebUserID(webUserID);
		response.setProducts(loadProducts(customerID));
		return response;
	}

	/**
	 * The customer with its products.
	 */
	public GAResponseDTO downloadUIDataGA(long webUserID, long customerID) throws ServerArchipelException {
		// Reuses the product download, then adds this single customer rather than all of the web
		// user's customers.
		GAResponseDTO response = downloadCustomerProductDataGA(webUserID, customerID);
		List<GACustomerDTO> customers = new ArrayList<>();
		customers.add(loadCustomer(customerID));
		response.setCustomers(customers);
		return response;
	}

	/**
	 * Records the garments scanned at the customer's site under the default GA workstation.
	 */
	@AbsTransactional(doCommit = true)
	public GAResponseDTO processScanTransactions(List<GAScanTransactionDTO> scanTransactions, String defaultWorkstationGA) throws ServerArchipelException {
		for (GAScanTransactionDTO scan : scanTransactions) {
			// Each scan keeps its own customer and ID code. Its millisecond timestamp becomes a
			// Timestamp, and the workstation passed in is used for every scan.
			pdMobileApps().createScan("GA", scan.getCustomerID(), scan.getIdCode(), new Timestamp(scan.getScanTimestamp()), defaultWorkstationGA, -1);
		}
		GAResponseDTO response = new GAResponseDTO();
		// The count is the number of scans passed in, since createScan's result is not checked.
		response.setProcessedTransactions(scanTransactions.size());
		return response;
	}

	/**
	 * The lockers of the customer's wearers.
	 */
	public GAResponseDTO downloadLockerDataGA(long customerID) throws ServerArchipelException {
		List<GALockerDTO> lockers = new ArrayList<>();
		for (Object[] row : pdMobileApps().getLockersOfCustomer(customerID)) {
			GALockerDTO locker = new GALockerDTO();
			// Locker rows hold the ID at [0], the code at [1] (a null code stays null) and the
			// status at [2], cast to int.
			locker.setLockerID(PDMobileApps.toLong(row[0]));
			locker.setCode(row[1] == null ? null : row[1].toString());
			locker.setStatus((int) PDMobileApps.toLong(row[2]));
			lockers.add(locker);
		}
		GAResponseDTO response = new GAResponseDTO();
		response.setLockers(lockers);
		return response;
	}

	private GACustomerDTO loadCustomer(long customerID) throws ServerArchipelException {
		GACustomerDTO customer = new GACustomerDTO();
		customer.setCustomerID(customerID);
		// Only the ID is set before loadGACustomer fills the DTO, and the object it returns is the
		// one used.
		return pdCustomer.loadGACustomer(customer);
	}

	private List<GAProductDTO> loadProducts(long customerID) throws ServerArchipelException {
		List<GAProductDTO> products = new ArrayList<>();
		for (Long productID : getProductIDs(customerID)) {
			// One product ID may add several DTOs, since getProductDataForGA returns a list. All
			// are appended in product ID order.
			products.addAll(pdProduct.getProductDataForGA(productID, customerID));
		}
		return products;
	}
}
