/*
 * A persistent cost center of a customer with a code, a description, its own invoice address, a
 * flag for specific special charges and a transfer id.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Cost center.
 */
public class CostCenter extends PersistentObject {

	private String code;
	private Customer customer;
	private String description;
	/**
	 * A separate Address object, null until set; the customer's own address is not used in its
	 * place here.
	 */
	private Address invoiceAddress;
	/**
	 * Starts false until set.
	 */
	private boolean specificSpecialCharge;
	/**
	 * Starts at 0 and changes only through setTransferId; nothing in this class derives it.
	 */
	private long transferId;

	public CostCenter(long id) {
		super(id);
	}

	public CostCenter() {
	}

	public String getCode() {
		return code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	public void setSpecificSpecialCharge(boolean specificSpecialCharge) {
		this.specificSpecialCharge = specificSpecialCharge;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public boolean isSpecificSpecialCharge() {
		return specificSpecialCharge;
	}

	public long getTransferId() {
		return transferId;
	}
}
