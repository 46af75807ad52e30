/*
 * Extends the mobile response type with the web user's id and name, the customers, products and
 * lockers to show, and a count of processed transactions. The lists start null, not empty. A reply
 * that sets only some of them leaves the rest null, so readers must check before iterating.
 */
package obvatia.dto.ga;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Answer to the Garment Assistant: the web user and the data asked for.
 */
public class GAResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private long webUserID;
	private String webUserName;
	private List<GACustomerDTO> customers;
	private List<GAProductDTO> products;
	/**
	 * A count, not a list: it says how many transactions were processed, with no detail of which
	 * ones.
	 */
	private int processedTransactions;
	private List<GALockerDTO> lockers;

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

	public List<GACustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(List<GACustomerDTO> customers) {
		this.customers = customers;
	}

	public List<GAProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<GAProductDTO> products) {
		this.products = products;
	}

	public int getProcessedTransactions() {
		return processedTransactions;
	}

	public void setProcessedTransactions(int processedTransactions) {
		this.processedTransactions = processedTransactions;
	}

	public List<GALockerDTO> getLockers() {
		return lockers;
	}

	public void setLockers(List<GALockerDTO> lockers) {
		this.lockers = lockers;
	}
}
