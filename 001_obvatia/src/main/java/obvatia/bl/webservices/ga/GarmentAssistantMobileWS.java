package obvatia.bl.webservices.ga;

import obvatia.bl.webservices.WebUserMobileWS;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.ga.GAResponseDTO;
import obvatia.dto.ga.GAScanTransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Garment Assistant: customer web users log in and fetch their customers and garment products.
 */
@Service
public class GarmentAssistantMobileWS extends WebUserMobileWS {

	private IPDCustomer pdCustomer;
	private IPDProduct pdProduct;

	public GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserUsername, String password, String deviceId)
			throws ServerArchipelException, WebServicesException {
		long webUserID = loginWebUser(webUserUsername, password);
		GAResponseDTO response = refreshCustomerDataGA(webUserID);
		response.setWebUserName(getWebUserName(webUserID));
		return response;
	}

	public GAResponseDTO refreshCustomerDataGA(long webUserID) throws ServerArchipelException {
		GAResponseDTO response = new GAResponseDTO();
		response.setWebUserID(webUserID);
		List<GACustomerDTO> customers = new ArrayList<>();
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
		GAResponseDTO response = downloadCustomerProductDataGA(webUserID, customerID);
		List<GACustomerDTO> customers = new ArrayList<>();
		customers.add(loadCustomer(customerID));
		response.setCustomers(customers);
		return response;
	}

	public GAResponseDTO processScanTransactions(List<GAScanTransactionDTO> scanTransactions, String defaultWorkstationGA) throws WebServicesException {
		throw notAvailable();
	}

	public GAResponseDTO downloadLockerDataGA(long customerID) throws WebServicesException {
		throw notAvailable();
	}

	private GACustomerDTO loadCustomer(long customerID) throws ServerArchipelException {
		GACustomerDTO customer = new GACustomerDTO();
		customer.setCustomerID(customerID);
		return pdCustomer.loadGACustomer(customer);
	}

	private List<GAProductDTO> loadProducts(long customerID) throws ServerArchipelException {
		List<GAProductDTO> products = new ArrayList<>();
		for (Long productID : getProductIDs(customerID)) {
			products.addAll(pdProduct.getProductDataForGA(productID, customerID));
		}
		return products;
	}
}
