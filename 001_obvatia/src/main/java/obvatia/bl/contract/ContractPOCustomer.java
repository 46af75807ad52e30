/*
 * Persistent join between a ContractPurchaseOrder and a ContractCustomer, each held as an object
 * reference, with its own start and end date. The setters accept any value, including null.
 * Nothing here checks that the end date follows the start date, or that the dates fall within
 * those of the purchase order or of the customer's participation.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * The link of a contract purchase order to a contract customer, from its start until its end date.
 */
public class ContractPOCustomer extends PersistentObject {

	private ContractPurchaseOrder contractPurchaseOrder;
	private ContractCustomer contractCustomer;
	private java.sql.Date startDate;
	/**
	 * The getter hands back the stored Date object itself, and java.sql.Date is mutable, so
	 * changing the returned object changes this record.
	 */
	private java.sql.Date endDate;

	public ContractPOCustomer() {
	}

	public ContractPOCustomer(long id) {
		super(id);
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public ContractCustomer getContractCustomer() {
		return contractCustomer;
	}

	public void setContractCustomer(ContractCustomer contractCustomer) {
		this.contractCustomer = contractCustomer;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(java.sql.Date endDate) {
		this.endDate = endDate;
	}
}
