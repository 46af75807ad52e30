/*
 * Mutable, serializable record of one loss charge row: customer, wearer, product and size, the
 * quantity and price of the loss, its type and date, the next billing date, and invoice line and
 * row ids. Every field has a plain getter and setter pair with no checks and no derived values, so
 * the object holds exactly what the caller last set.
 */
package obvatia.dto.billing;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Data transfer object: DTOLossChargesMonitor.
 */
public class DTOLossChargesMonitor implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances be read back after a recompile; it must
	 * change when a field change should make older serialized forms incompatible.
	 */
	private static final long serialVersionUID = 1L;

	private long customerID;
	private int customerNumber;
	/**
	 * Stored as a double, so sums of prices carry binary rounding; for example, 0.1 plus 0.2 reads
	 * back as 0.30000000000000004.
	 */
	private double lossPrice;
	private Timestamp nextBillingDate;
	private String productCode;
	private int quantity;
	private String sizeCode;
	private int typeOfLoss;
	private long wearerNumber;
	/**
	 * This is a java.sql.Date, while nextBillingDate is a Timestamp; both setters keep the
	 * caller's reference, so later changes to that object show here.
	 */
	private Date lossDate;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public double getLossPrice() {
		return lossPrice;
	}

	public void setLossPrice(double lossPrice) {
		this.lossPrice = lossPrice;
	}

	public Timestamp getNextBillingDate() {
		return nextBillingDate;
	}

	public void setNextBillingDate(Timestamp nextBillingDate) {
		this.nextBillingDate = nextBillingDate;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public int getTypeOfLoss() {
		return typeOfLoss;
	}

	public void setTypeOfLoss(int typeOfLoss) {
		this.typeOfLoss = typeOfLoss;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public Date getLossDate() {
		return lossDate;
	}

	public void setLossDate(Date lossDate) {
		this.lossDate = lossDate;
	}

	private double totalValue;
	private String wearerName;

	public double getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(double totalValue) {
		this.totalValue = totalValue;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	private long invoiceLineID;
	private long iD;

	public long getInvoiceLineID() {
		return invoiceLineID;
	}

	public void setInvoiceLineID(long invoiceLineID) {
		this.invoiceLineID = invoiceLineID;
	}

	public long getID() {
		return iD;
	}

	public void setID(long iD) {
		this.iD = iD;
	}
}
