/*
 * Serves the Linen Assistant app for customer web users. Login checks the credentials through
 * WebUserMobileWS, then loads the user's customers with shortPhase set. Refresh and the UI
 * download load customers with shortPhase clear. Download calls turn departments, or rows from
 * PDMobileApps read by column position, into DTOs. Each upload call runs under a committing
 * transaction, writes its counts, scans, occupancy levels or count sequences one by one, and
 * answers with how many it handled.
 */
package obvatia.bl.webservices.la;

import obvatia.bl.customer.Department;
import obvatia.bl.webservices.WebUserMobileWS;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.webservices.PDMobileApps;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.la.LADeliveryDTO;
import obvatia.dto.la.LADepartmentDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAPLPDDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Linen Assistant: customer web users log in, fetch their customers, products and departments,
 * and send the departments' occupancy levels.
 */
@Service
public class LinenAssistantMobileWS extends WebUserMobileWS {

	/**
	 * Loads each customer DTO, in the short or full phase.
	 */
	private IPDCustomer pdCustomer;
	private IPDProduct pdProduct;
	/**
	 * Reads departments by selection criteria and writes their occupancy column.
	 */
	private IPDDepartment pdDepartment;

	public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId)
			throws ServerArchipelException, WebServicesException {
		// Wrong credentials throw ERR_INVALID_WEBUSER before any customer data is read.
		long webUserID = loginWebUser(webUserUsername, password);
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUserID);
		response.setWebUserName(getWebUserName(webUserID));
		// shortPhase is true here, unlike refresh and the UI download.
		response.setCustomers(loadCustomers(webUserID, true));
		return response;
	}

	public LAResponseDTO refreshCustomerDataLA(long webUserID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUserID);
		// The same customers as login, loaded with shortPhase false, without the web user's name.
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
		// Only this customer is loaded, with shortPhase false as in refresh, alongside its
		// products.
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
		// Selects the departments whose customer_id equals the customer, with the ID boxed as a
		// Long.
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

	/**
	 * The count lists of the customer's distribution points.
	 */
	public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) throws ServerArchipelException {
		List<LAPLPDDTO> plpds = new ArrayList<>();
		// PLPD rows hold the distribution point at [0], the product at [1], the count sequence at
		// [2] (cast to int) and the on-site quantity at [3].
		for (Object[] row : pdMobileApps().getPLPDOfCustomer(customerID)) {
			LAPLPDDTO plpd = new LAPLPDDTO();
			plpd.setDistributionPointID(PDMobileApps.toLong(row[0]));
			plpd.setProductID(PDMobileApps.toLong(row[1]));
			plpd.setCountSequence((int) PDMobileApps.toLong(row[2]));
			plpd.setOnSiteQuantity(PDMobileApps.toLong(row[3]));
			plpds.add(plpd);
		}
		LAResponseDTO response = new LAResponseDTO();
		response.setPlpds(plpds);
		return response;
	}

	/**
	 * The replenishment schedule: the coming dates a route delivers to the customer.
	 */
	public LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) throws ServerArchipelException {
		List<Long> dates = new ArrayList<>();
		for (Object[] row : pdMobileApps().getDeliveryDatesOfCustomer(customerID)) {
			// Each row's first column is converted to milliseconds. The query's row order is kept.
			dates.add(PDMobileApps.toMillis(row[0]));
		}
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUserID);
		response.setDeliveryDates(dates);
		return response;
	}

	/**
	 * What the customer's last delivery brought to each distribution point.
	 */
	public LAResponseDTO downloadDeliveryDataLA(long customerID) throws ServerArchipelException {
		List<LADeliveryDTO> deliveries = new ArrayList<>();
		// Delivery rows hold the note number at [0] (null stays null), the delivery date at [1]
		// (converted to milliseconds), and the distribution point, product and delivered quantity
		// at [2] to [4].
		for (Object[] row : pdMobileApps().getLastDeliveryOfCustomer(customerID)) {
			LADeliveryDTO delivery = new LADeliveryDTO();
			delivery.setNoteNumber(row[0] == null ? null : row[0].toString());
			delivery.setDeliveryDate(PDMobileApps.toMillis(row[1]));
			delivery.setDistributionPointID(PDMobileApps.toLong(row[2]));
			delivery.setProductID(PDMobileApps.toLong(row[3]));
			delivery.setDeliveredQty(PDMobileApps.toLong(row[4]));
			deliveries.add(delivery);
		}
		LAResponseDTO response = new LAResponseDTO();
		response.setDeliveries(deliveries);
		return response;
	}

	/**
	 * Stores the quantities counted on site; with confirmOrder each count also orders the product
	 * up to its standard quantity on the distribution point's next packing note.
	 */
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser,
			boolean confirmOrder) throws ServerArchipelException {
		// Counts only the counts storeCount reports as stored, so the total can be below the list
		// size. For example, three counts where one store returns 0 give 2.
		int processed = 0;
		for (LACountTransactionDTO count : countTransactions) {
			// confirmOrder is passed on with every count, so it holds for the whole upload.
			if (pdMobileApps().storeCount(count.getDistributionPointID(), count.getProductID(), count.getQuantity(), confirmOrder) > 0) {
				processed++;
			}
		}
		LAResponseDTO response = new LAResponseDTO();
		response.setWebUserID(webUser);
		response.setProcessedTransactions(processed);
		return response;
	}

	/**
	 * Records the ID codes scanned at the customer's site under the default LA workstation.
	 */
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions, String defaultWorkstationLA)
			throws ServerArchipelException {
		for (LAScanTransactionDTO scan : scanTransactions) {
			// Same as the GA scan upload, but under the LA type and the LA workstation.
			pdMobileApps().createScan("LA", scan.getCustomerID(), scan.getIdCode(), new Timestamp(scan.getScanTimestamp()), defaultWorkstationLA, -1);
		}
		LAResponseDTO response = new LAResponseDTO();
		// The number of scans passed in, since createScan's result is not checked.
		response.setProcessedTransactions(scanTransactions.size());
		return response;
	}

	/**
	 * Stores the occupancy levels counted on the device on the departments.
	 */
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions)
			throws ServerArchipelException {
		for (LAOccupancyLevelsTransactionDTO transaction : olTransactions) {
			// Writes the occupancy, boxed as a Short, to the OCCUPANCY column of the DEPARTMENT
			// row with the transaction's department ID.
			pdDepartment.updateColumn("DEPARTMENT", "OCCUPANCY", transaction.getDepartmentID(), Short.valueOf(transaction.getOccupancy()));
		}
		LAResponseDTO response = new LAResponseDTO();
		// The number of transactions passed in; updateColumn's result is not checked.
		response.setProcessedTransactions(olTransactions.size());
		return response;
	}

	/**
	 * Stores the order in which the customer counts its products.
	 */
	@AbsTransactional(doCommit = true)
	public LAResponseDTO processProductSeqChangeTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions)
			throws ServerArchipelException {
		for (LAProductSeqChangesTransactionDTO change : pscTransactions) {
			// Stores the count sequence per customer and product, so one customer's order does not
			// touch another's.
			pdMobileApps().storeCountSequence(change.getCustomerID(), change.getProductID(), change.getSequence());
		}
		LAResponseDTO response = new LAResponseDTO();
		response.setProcessedTransactions(pscTransactions.size());
		return response;
	}

	/**
	 * shortPhase is passed to loadLACustomer for every customer ID, in the order getCustomerIDs
	 * returns them.
	 */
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
			// Each product ID may add several DTOs, since getProductDataForLA returns a list. All
			// are appended in product ID order.
			products.addAll(pdProduct.getProductDataForLA(productID, customerID));
		}
		return products;
	}
}
