/*
 * Bundles a customer, product, size definition, finishing method, date, rent type, change count
 * and several boolean switches into one serializable bean. A caller fills it through the setters
 * and passes the single object instead of a long argument list. Every field keeps its Java default
 * (0, false, or null for the date) until it is set, and nothing here checks or combines the
 * values.
 */
package obvatia.dal.customer;

import java.io.Serializable;
import java.util.Date;

/**
 * Data transfer object: customer changes per week price by size billing group parameter.
 */
public class DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter implements Serializable {

	/**
	 * Fixed at 1. Java serialization uses it to accept stored or sent instances, so it must change
	 * whenever the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private long customerID;
	/**
	 * Null until setDate is called. The setter keeps the caller's Date instance itself, so
	 * changing that Date afterwards also changes the value held here.
	 */
	private Date date;
	private boolean exactMatchStartDate;
	private boolean findBestFitPriceForGivenNoOfChanges;
	private long finishingMethodID;
	/**
	 * Stays 0 until set. No range is enforced, so a negative count is kept exactly as given.
	 */
	private int noOfChanges;
	private boolean orderStartDateDesc;
	private long productID;
	private boolean searchAny;
	private boolean searchPriorTo;
	private long sizeDefinitionID;
	/**
	 * Being a byte, the stored value can only range from -128 to 127. It is 0 until set.
	 */
	private byte typeOfRent;
	private boolean useSysSettingSetPricePerChange;

	public long getCustomerID() {
		return customerID;
	}

	public Date getDate() {
		return date;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setExactMatchStartDate(boolean exactMatchStartDate) {
		this.exactMatchStartDate = exactMatchStartDate;
	}

	public void setFindBestFitPriceForGivenNoOfChanges(boolean findBestFitPriceForGivenNoOfChanges) {
		this.findBestFitPriceForGivenNoOfChanges = findBestFitPriceForGivenNoOfChanges;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public int getNoOfChanges() {
		return noOfChanges;
	}

	public void setNoOfChanges(int noOfChanges) {
		this.noOfChanges = noOfChanges;
	}

	public void setOrderStartDateDesc(boolean orderStartDateDesc) {
		this.orderStartDateDesc = orderStartDateDesc;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSearchAny(boolean searchAny) {
		this.searchAny = searchAny;
	}

	public boolean isSearchPriorTo() {
		return searchPriorTo;
	}

	public void setSearchPriorTo(boolean searchPriorTo) {
		this.searchPriorTo = searchPriorTo;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public byte getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(byte typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public void setUseSysSettingSetPricePerChange(boolean useSysSettingSetPricePerChange) {
		this.useSysSettingSetPricePerChange = useSysSettingSetPricePerChange;
	}
}
