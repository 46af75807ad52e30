/*
 * One product line of a contract, sent inside RSContractsDTO.products. It holds a contract product
 * id and a product id. The billing method, price usage, merchandise type, unique item service type
 * and delayed even exchange settings are int codes, and it also keeps three optional prices, four
 * flags and the ids of a billing screen and a delivery screen. It has no logic, so the meaning of
 * each code lies with the code that reads it.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A contract product of a route stop as sent to the Route Assistant.
 */
public class RSContractProdDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are primitive longs, so an unset id reads as 0.
	 */
	private long contractProduct_id;
	private long product_id;
	/**
	 * These int codes default to 0 when unset, so a receiver cannot tell an unset code from a code
	 * of 0.
	 */
	private int billingMethod;
	private int priceUsage;
	private int typeOfMerchandise;
	private int uniqueItemServiceType;
	private int delayedEvenExchange;
	/**
	 * The prices use Double, so a missing price can be null, unlike the int codes. Unboxing a null
	 * into a double throws NullPointerException, so check each price before doing arithmetic with
	 * it.
	 */
	private Double rentPrice;
	private Double washPrice;
	private Double salesPrice;
	private boolean changesPerWeek;
	private boolean mountedProduct;
	private boolean rentPriceFrequency;
	private boolean straightEvenReturnYN;
	/**
	 * The screen ids are int while the other ids are long, so they are limited to the int range
	 * and read as 0 when unset.
	 */
	private int billingScreen_id;
	private int deliveryScreen_id;

	public long getContractProduct_id() {
		return contractProduct_id;
	}

	public void setContractProduct_id(long contractProduct_id) {
		this.contractProduct_id = contractProduct_id;
	}

	public long getProduct_id() {
		return product_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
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

	public int getBillingScreen_id() {
		return billingScreen_id;
	}

	public void setBillingScreen_id(int billingScreen_id) {
		this.billingScreen_id = billingScreen_id;
	}

	public int getDeliveryScreen_id() {
		return deliveryScreen_id;
	}

	public void setDeliveryScreen_id(int deliveryScreen_id) {
		this.deliveryScreen_id = deliveryScreen_id;
	}
}
