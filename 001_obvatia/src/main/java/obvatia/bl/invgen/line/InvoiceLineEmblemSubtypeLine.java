/*
 * Holds one line's bill quantity, amount, price, label code and description, plus three untyped
 * lists; setters copy a given list into a new ArrayList, while getters return the held list
 * itself, so adding to a returned list changes this object.
 */
package obvatia.bl.invgen.line;

import java.util.ArrayList;

/**
 * One line of emblems (labels) to invoice, per label layout: quantity, amount and price, with its
 * cost center and activity records when split.
 */
@SuppressWarnings("rawtypes")
public class InvoiceLineEmblemSubtypeLine {

	private double billQty;
	private double amount;
	/**
	 * Price, label code and description have no setter, so they keep the constructor's values.
	 */
	private double price;
	private String labelCode;
	private String description;
	/**
	 * Starts empty, and the setter cannot store null, so its getter never returns null.
	 */
	private ArrayList costCenterReportLines = new ArrayList();
	private ArrayList costCenterInvoiceLines = new ArrayList();
	private ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();

	public InvoiceLineEmblemSubtypeLine(double billQty, double amount, double price, String labelCode, String description) {
		this.billQty = billQty;
		this.amount = amount;
		this.price = price;
		this.labelCode = labelCode;
		this.description = description;
	}

	public double getBillQty() {
		return billQty;
	}

	public void setBillQty(double billQty) {
		this.billQty = billQty;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public String getLabelCode() {
		return labelCode;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList getCostCenterReportLines() {
		return costCenterReportLines;
	}

	public void setCostCenterReportLines(java.util.List costCenterReportLines) {
		// Later changes to the caller's list are not seen here; a null argument makes the
		// ArrayList constructor throw NullPointerException.
		this.costCenterReportLines = new ArrayList(costCenterReportLines);
	}

	public ArrayList getCostCenterInvoiceLines() {
		return costCenterInvoiceLines;
	}

	public void setCostCenterInvoiceLines(java.util.List costCenterInvoiceLines) {
		this.costCenterInvoiceLines = new ArrayList(costCenterInvoiceLines);
	}

	public ArrayList getInvoiceLineActivitiesPerProcBU() {
		return invoiceLineActivitiesPerProcBU;
	}

	public void setInvoiceLineActivitiesPerProcBU(java.util.List invoiceLineActivitiesPerProcBU) {
		this.invoiceLineActivitiesPerProcBU = new ArrayList(invoiceLineActivitiesPerProcBU);
	}
}
