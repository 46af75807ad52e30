/*
 * One line of a contract purchase order: a price, a quantity, a string line number and a back link
 * to its order. The id constructor uses setID rather than super(id). The order link can be set but
 * not read here, and the line number can be read but nothing here assigns it.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Contract purchase order line.
 */
public class ContractPurchaseOrderLine extends PersistentObject {

	private ContractPurchaseOrder contractPurchaseOrder;
	/**
	 * Price and quantity are kept apart and no line total is computed here.
	 */
	private double price;
	private int quantity;
	private String lineNumber;

	public ContractPurchaseOrderLine() {
	}

	public ContractPurchaseOrderLine(long id) {
		setID(id);
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
