package obvatia.bl.webservices.la;

import obvatia.bl.customer.Department;
import obvatia.bl.webservices.WebUserMobileWS;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.la.LADepartmentDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Linen Assistant: customer web users log in, fetch their customers, products and departments,
 * and send the departments' occupancy levels.
 */
@Service
public class LinenAssistantMobileWS extends WebUserMobileWS {

	private IPDCustomer pdCustomer;
	private IPDProduct pdProduct;
	private IPDDepartment pdDepartment;

	public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId)
			throws ServerArchipelException, WebServicesException {
		long webUserID = loginWebUser(webUserUsername, password);
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUserID);
		response.setWebUserName(getWebUserName(webUserID));
		response.setCustomers(loadCustomers(webUserID, true));
		return response;
	}

	public LAResponseDTO refreshCustomerDataLA(long webUserID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUserID);
		response.setCustomers(loadCustomers(webUserID, false));
		return response;
	}

	public LAResponseDTO downloadCustomerProductDataLA(long webUserID, long customerID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUserID);
		response.setProducts(loadProducts(customerID));
		return response;
	}

	/**
	 * The customer in full with its products.
	 */
	public LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUserID);
		LACustomerDTO customer = new LACustomerDTO();
		customer.setCustomerID(customerID);
		List<LACustomerDTO> customers = new ArrayList<>();
		customers.add(pdCustomer.loadLACustomer(customer, false));
		response.setCustomers(customers);
		response.setProducts(loadProducts(customerID));
		return response;
	}

	/**
	 * The customer's departments with their occupancy.
	 */
	public LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("customer_id", Long.valueOf(customerID));
		List<LADepartmentDTO> departments = new ArrayList<>();
		for (Department department : pdDepartment.getCollection(sc)) {
			LADepartmentDTO dto = new LADepartmentDTO();
			dto.setDepartmentID(department.getID());
			dto.setNumber(department.getNumber());
			dto.setDescription(department.getDescription());
			dto.setOccupancy(department.getOccupancy());
			departments.add(dto);
		}
		LAResponseDTO response = new LAResponseDTO();
		response.setDepartments(departments);
		return response;
	}

	public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) throws WebServicesException {
		throw notAvailable();
	}

	public LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) throws WebServicesException {
		throw notAvailable();
	}

	public LAResponseDTO downloadDeliveryDataLA(long customerID) throws WebServicesException {
		throw notAvailable();
	}

	public LAResponseDTO processCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser,
			boolean confirmOrder) throws WebServicesException {
		throw notAvailable();
	}

	public LAResponseDTO processScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions, String defaultWorkstationLA)
			throws WebServicesException {
		throw notAvailable();
	}

	/**
	 * Stores the occupancy levels counted on the device on the departments.
	 */
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions)
			throws ServerArchipelException {
		for (LAOccupancyLevelsTransactionDTO transaction : olTransactions) {
			pdDepartment.updateColumn("DEPARTMENT", "OCCUPANCY", transaction.getDepartmentID(), Short.valueOf(transaction.getOccupancy()));
		}
		LAResponseDTO response = new LAResponseDTO();
		response.setProcessedTransactions(olTransactions.size());
		return response;
	}

	public LAResponseDTO processProductSeqChangeTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions)
			throws WebServicesException {
		throw notAvailable();
	}

	private List<LACustomerDTO> loadCustomers(long webUserID, boolean shortPhase) throws ServerArchipelException {
		List<LACustomerDTO> customers = new ArrayList<>();
		for (Long customerID : getCustomerIDs(webUserID)) {
			LACustomerDTO customer = new LACustomerDTO();
			customer.setCustomerID(customerID);
			customers.add(pdCustomer.loadLACustomer(customer, shortPhase));
		}
		return customers;
	}

	private List<LAProductDTO> loadProducts(long customerID) throws ServerArchipelException {
		List<LAProductDTO> products = new ArrayList<>();
		for (Long productID : getProductIDs(customerID)) {
			products.addAll(pdProduct.getProductDataForLA(productID, customerID));
		}
		return products;
	}
}
