/*
 * Serializable carrier of the inputs for a customer rent amount calculation: customer, product,
 * size definition, finishing method, distribution point and date, plus the flags and origin that
 * steer it. Callers fill it through setters and read it back through getters.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.Date;

/**
 * Data transfer object: rent amount p l p c customer input.
 */
public class DTORentAmountPLPCCustomerInput implements Serializable {

	/**
	 * Fixed so serialized instances stay readable across compatible class changes; changing it
	 * makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private boolean calculateMaterialMaintenance;
	private boolean checkSampleItem;
	/**
	 * Primitive IDs default to 0 when never set, so an unset ID looks the same as an explicit 0.
	 */
	private long customerID;
	private Date date;
	private long distributionPointID;
	private long finishingMethodID;
	private boolean noLoan;
	private int origin;
	private long productID;
	private long sizeDefinitionID;

	public boolean isCheckSampleItem() {
		return checkSampleItem;
	}

	public long getCustomerID() {
		return customerID;
	}

	public Date getDate() {
		return date;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setCalculateMaterialMaintenance(boolean calculateMaterialMaintenance) {
		this.calculateMaterialMaintenance = calculateMaterialMaintenance;
	}

	public void setCheckSampleItem(boolean checkSampleItem) {
		this.checkSampleItem = checkSampleItem;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	/**
	 * Stores the caller's mutable Date by reference, so changing that Date later changes this
	 * object's date.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setNoLoan(boolean noLoan) {
		this.noLoan = noLoan;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
}
