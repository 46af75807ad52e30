/*
 * Collects what is returned to the app in one response: the web user, lists of customers,
 * products, departments, PLPD rows and deliveries, the delivery dates and a count of processed
 * transactions. It extends DTOMobileResponse, so these fields travel together with whatever that
 * base class carries. Each list is the reference passed to its setter and stays null until it is
 * set, so a reader must handle null as well as an empty list.
 */
package obvatia.dto.la;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Answer to the Linen Assistant: the web user and the data asked for.
 */
public class LAResponseDTO extends DTOMobileResponse {

	/**
	 * Covers only this class's own fields; the serialized form of DTOMobileResponse is checked
	 * against that class's value.
	 */
	private static final long serialVersionUID = 1L;

	private long webUserID;
	private String webUserName;
	private List<LACustomerDTO> customers;
	private List<LAProductDTO> products;
	private List<LADepartmentDTO> departments;
	/**
	 * An int counter that defaults to 0, so a response that never sets it reports no processed
	 * transactions.
	 */
	private int processedTransactions;
	private List<LAPLPDDTO> plpds;
	/**
	 * Dates as boxed Long objects in a List, so an entry can be null, unlike the primitive long
	 * dates in LADeliveryDTO.
	 */
	private List<Long> deliveryDates;
	private List<LADeliveryDTO> deliveries;

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public String getWebUserName() {
		return webUserName;
	}

	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}

	public List<LACustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(List<LACustomerDTO> customers) {
		this.customers = customers;
	}

	public List<LAProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<LAProductDTO> products) {
		this.products = products;
	}

	public List<LADepartmentDTO> getDepartments() {
		return departments;
	}

	public void setDepartments(List<LADepartmentDTO> departments) {
		this.departments = departments;
	}

	public int getProcessedTransactions() {
		return processedTransactions;
	}

	public void setProcessedTransactions(int processedTransactions) {
		this.processedTransactions = processedTransactions;
	}

	public List<LAPLPDDTO> getPlpds() {
		return plpds;
	}

	public void setPlpds(List<LAPLPDDTO> plpds) {
		this.plpds = plpds;
	}

	public List<Long> getDeliveryDates() {
		return deliveryDates;
	}

	public void setDeliveryDates(List<Long> deliveryDates) {
		this.deliveryDates = deliveryDates;
	}

	public List<LADeliveryDTO> getDeliveries() {
		return deliveries;
	}

	public void setDeliveries(List<LADeliveryDTO> deliveries) {
		this.deliveries = deliveries;
	}
}
