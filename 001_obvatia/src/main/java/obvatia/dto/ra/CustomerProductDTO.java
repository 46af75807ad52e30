/*
 * Represents one product line of a customer's product list: which product and size it covers, how
 * it is billed, priced and finished, and a set of insurance and screen settings. Fields split into
 * ids (longs), coded choices (ints), prices and usage (Double), switches (boolean) and a
 * PLPCBudgetProtection object. The class only stores them, so any rule between fields, such as
 * which price applies for a billing method, lies with its users.
 */
package obvatia.dto.ra;

import obvatia.bl.customer.PLPCBudgetProtection;

import java.io.Serializable;

/**
 * A product of a customer's product list as sent to and changed on the Route Assistant.
 */
public class CustomerProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The five ids tie this line to its record, customer, product, size and finishing method. Each
	 * reads 0 until set, and nothing here checks them.
	 */
	private long plpc_id;
	private long customer_id;
	private long product_id;
	private long size_id;
	private long finMethod_id;
	/**
	 * These int fields are codes whose values are not defined in this class. Any int is stored and
	 * returned unchanged, and an unset one reads 0.
	 */
	private int billingMethod;
	private int priceUsage;
	private int typeOfMerchandise;
	private int uniqueItemServiceType;
	private int delayedEvenExchange;
	/**
	 * Prices and usage are boxed Doubles, so null means no value and is distinct from 0.0.
	 * Unboxing a null one into a double throws NullPointerException.
	 */
	private Double rentPrice;
	private Double washPrice;
	private Double salesPrice;
	private Double weeklyUsage;
	/**
	 * The four switches start false. The YN suffix on straightEvenReturnYN does not change its
	 * type; it is still a Java boolean.
	 */
	private boolean changesPerWeek;
	private boolean mountedProduct;
	private boolean rentPriceFrequency;
	private boolean straightEvenReturnYN;
	/**
	 * Held as a business object, so serializing this DTO also serializes it; its class must be
	 * Serializable whenever the field is non-null.
	 */
	private PLPCBudgetProtection budgetProtection;
	/**
	 * Insurance, price type and image care are int codes like the ones above, stored without any
	 * check.
	 */
	private int garmentInsurance;
	private int insurancePriceType;
	private int imageCare;
	/**
	 * Free text, null until set, unlike the int codes around it.
	 */
	private String materialMaintenanceProtection;
	/**
	 * Screen ids are ints, not longs like the record ids above, and read 0 until set.
	 */
	private int billingScreenID;
	private int deliveryScreenID;

	public long getPlpc_id() {
		return plpc_id;
	}

	public void setPlpc_id(long plpc_id) {
		this.plpc_id = plpc_id;
	}

	public long getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(long customer_id) {
		this.customer_id = customer_id;
	}

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public long getSize_id() {
		return size_id;
	}

	public void setSize_id(long size_id) {
		this.size_id = size_id;
	}

	public long getFinMethod_id() {
		return finMethod_id;
	}

	public void setFinMethod_id(long finMethod_id) {
		this.finMethod_id = finMethod_id;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public int getUniqueItemServiceType() {
		return uniqueItemServiceType;
	}

	public void setUniqueItemServiceType(int uniqueItemServiceType) {
		this.uniqueItemServiceType = uniqueItemServiceType;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	/**
	 * Returns the stored Double reference, which may be null; callers needing a number must check
	 * for null before unboxing.
	 */
	public Double getRentPrice() {
		return rentPrice;
	}

	public void setRentPrice(Double rentPrice) {
		this.rentPrice = rentPrice;
	}

	public Double getWashPrice() {
		return washPrice;
	}

	public void setWashPrice(Double washPrice) {
		this.washPrice = washPrice;
	}

	public Double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(Double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public Double getWeeklyUsage() {
		return weeklyUsage;
	}

	public void setWeeklyUsage(Double weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public boolean isMountedProduct() {
		return mountedProduct;
	}

	public void setMountedProduct(boolean mountedProduct) {
		this.mountedProduct = mountedProduct;
	}

	public boolean isRentPriceFrequency() {
		return rentPriceFrequency;
	}

	public void setRentPriceFrequency(boolean rentPriceFrequency) {
		this.rentPriceFrequency = rentPriceFrequency;
	}

	public boolean isStraightEvenReturnYN() {
		return straightEvenReturnYN;
	}

	public void setStraightEvenReturnYN(boolean straightEvenReturnYN) {
		this.straightEvenReturnYN = straightEvenReturnYN;
	}

	public PLPCBudgetProtection getBudgetProtection() {
		return budgetProtection;
	}

	public void setBudgetProtection(PLPCBudgetProtection budgetProtection) {
		this.budgetProtection = budgetProtection;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public void setGarmentInsurance(int garmentInsurance) {
		this.garmentInsurance = garmentInsurance;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public void setInsurancePriceType(int insurancePriceType) {
		this.insurancePriceType = insurancePriceType;
	}

	public int getImageCare() {
		return imageCare;
	}

	public void setImageCare(int imageCare) {
		this.imageCare = imageCare;
	}

	public String getMaterialMaintenanceProtection() {
		return materialMaintenanceProtection;
	}

	public void setMaterialMaintenanceProtection(String materialMaintenanceProtection) {
		this.materialMaintenanceProtection = materialMaintenanceProtection;
	}

	public int getBillingScreenID() {
		return billingScreenID;
	}

	public void setBillingScreenID(int billingScreenID) {
		this.billingScreenID = billingScreenID;
	}

	public int getDeliveryScreenID() {
		return deliveryScreenID;
	}

	public void setDeliveryScreenID(int deliveryScreenID) {
		this.deliveryScreenID = deliveryScreenID;
	}
}
