/*
 * Serializable row of data for one item line: its ID, the customer's ID, number and name, a count
 * of decimals, a finMethID value, the product, size and wearer IDs, and the wearer's number and
 * name. Built empty or from the ID; every other field starts at 0 or null and is filled by its
 * setter.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * A wearer's item line read for the status-quo residual value run.
 */
public class DTOSQResidualValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ID;
	/**
	 * The customer is held both as an ID and as a number; the two are separate fields and nothing
	 * checks that they agree.
	 */
	private long customerID;
	private long customerNo;
	private String customerName;
	/**
	 * An int count of decimals; the class does no rounding itself, so the code reading it decides
	 * how it is applied.
	 */
	private int decimals;
	private long finMethID;
	private long productID;
	private long sizeID;
	/**
	 * Like the customer, the wearer is held by ID, number and name, each set on its own.
	 */
	private long wearerID;
	private long wearerNo;
	private String wearerName;

	public DTOSQResidualValue() {
	}

	public DTOSQResidualValue(long ID) {
		this.ID = ID;
	}

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(long customerNo) {
		this.customerNo = customerNo;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public long getFinMethID() {
		return finMethID;
	}

	public void setFinMethID(long finMethID) {
		this.finMethID = finMethID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	public long getWearerNo() {
		return wearerNo;
	}

	public void setWearerNo(long wearerNo) {
		this.wearerNo = wearerNo;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}
}
