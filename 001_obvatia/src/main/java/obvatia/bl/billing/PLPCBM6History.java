/*
 * Persistent record of one change to the values of a product list line, referenced by its id, with
 * the change time, weekly usage, circulating inventory, standard delivery quantity and a free-text
 * remark. No constructor is declared, so objects start with every field unset and the identifier
 * must be assigned afterwards.
 */
package obvatia.bl.billing;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Business object PLPCBM6History.
 */
public class PLPCBM6History extends PersistentObject {

	private static final long serialVersionUID = 1L;
	private long productListPerCustomerID;
	private Timestamp changeDate;
	/**
	 * Boxed, so an unknown usage can stay null, while the int quantities below read 0 when never
	 * set.
	 */
	private Double weeklyUsage;
	private int circInventory;
	private int standardDeliveryQty;
	private String remark;

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public Timestamp getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(Timestamp changeDate) {
		this.changeDate = changeDate;
	}

	public Double getWeeklyUsage() {
		return weeklyUsage;
	}

	public void setWeeklyUsage(Double weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public int getStandardDeliveryQty() {
		return standardDeliveryQty;
	}

	public void setStandardDeliveryQty(int standardDeliveryQty) {
		this.standardDeliveryQty = standardDeliveryQty;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
