package obvatia.bl.invgen.line;

import java.util.ArrayList;

/**
 * One line of emblems (labels) to invoice, per label layout: quantity, amount and price, with its
 * cost center and activity records when split.
 */
@SuppressWarnings("rawtypes")
public class InvoiceLineEmblemSubtypeLine {

	private int billQty;
	private double amount;
	private double price;
	private String labelCode;
	private String description;
	private ArrayList costCenterReportLines = new ArrayList();
	private ArrayList costCenterInvoiceLines = new ArrayList();
	private ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();

	public InvoiceLineEmblemSubtypeLine(int billQty, double amount, double price, String labelCode, String description) {
		this.billQty = billQty;
		this.amount = amount;
		this.price = price;
		this.labelCode = labelCode;
		this.description = description;
	}

	public int getBillQty() {
		return billQty;
	}

	public void setBillQty(int billQty) {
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

	public void setCostCenterReportLines(ArrayList costCenterReportLines) {
		this.costCenterReportLines = costCenterReportLines;
	}

	public ArrayList getCostCenterInvoiceLines() {
		return costCenterInvoiceLines;
	}

	public void setCostCenterInvoiceLines(ArrayList costCenterInvoiceLines) {
		this.costCenterInvoiceLines = costCenterInvoiceLines;
	}

	public ArrayList getInvoiceLineActivitiesPerProcBU() {
		return invoiceLineActivitiesPerProcBU;
	}

	public void setInvoiceLineActivitiesPerProcBU(ArrayList invoiceLineActivitiesPerProcBU) {
		this.invoiceLineActivitiesPerProcBU = invoiceLineActivitiesPerProcBU;
	}
}
