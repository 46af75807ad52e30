/*
 * Pairs a cost center with an amount, a delivered count and a quantity for one invoice line.
 * makeCopy gives a separate object of the same type.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;

/**
 * Business object CostCenterInvoiceLine.
 */
public class CostCenterInvoiceLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public CostCenterInvoiceLine() {
	}

	/** The row of the id (as the invoice line delegate loads it). */
	public CostCenterInvoiceLine(long id) {
		// Only the ID is set; amount, quantities and the cost center keep their defaults.
		setID(id);
	}

	private double amount;
	private CostCenter costCenter;
	/**
	 * Delivered quantity is an int while quantity is a double, so quantity can hold fractions such
	 * as 2.5.
	 */
	private int deliveredQuantity;
	private double quantity;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public int getDeliveredQuantity() {
		return deliveredQuantity;
	}

	public void setDeliveredQuantity(int deliveredQuantity) {
		this.deliveredQuantity = deliveredQuantity;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	/** A field-by-field copy of this object. */
	public CostCenterInvoiceLine makeCopy() {
		// Casts the result of the clone() inherited from PersistentObject back to this type.
		return (CostCenterInvoiceLine) clone();
	}
}
