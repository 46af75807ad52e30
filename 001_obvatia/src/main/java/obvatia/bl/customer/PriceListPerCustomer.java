/*
 * Assigns a general rent price list to a customer for the span from dateActive to dateInactive. It
 * adds a price type, a priority, an optional contract, a price index code and a price update lock
 * date. Every field has a plain getter and setter, and the class applies no rules of its own.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Price list per customer.
 */
public class PriceListPerCustomer extends PersistentObject {

	private Customer customer;
	/**
	 * Both dates are java.util.Date, and nothing here checks that dateActive comes before
	 * dateInactive or that either is set.
	 */
	private Date dateActive;
	private Date dateInactive;
	private GeneralRentPrice generalPriceList;
	private int priceType;
	private int priority;
	private obvatia.bl.contract.Contract contract;
	private String priceIndexCode;
	private Date priceUpdateLockDate;

	public PriceListPerCustomer() {
	}

	public PriceListPerCustomer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public GeneralRentPrice getGeneralPriceList() {
		return generalPriceList;
	}

	public int getPriceType() {
		return priceType;
	}

	public int getPriority() {
		return priority;
	}

	/** The contract the price list comes from (null when it is not a contract's). */
	public obvatia.bl.contract.Contract getContract() {
		return contract;
	}

	public void setContract(obvatia.bl.contract.Contract contract) {
		this.contract = contract;
	}

	/** The price index the customer's own prices follow in price updates. */
	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String priceIndexCode) {
		this.priceIndexCode = priceIndexCode;
	}

	/** Until this date price updates leave the customer's prices alone. */
	public Date getPriceUpdateLockDate() {
		return priceUpdateLockDate;
	}

	public void setPriceUpdateLockDate(Date priceUpdateLockDate) {
		this.priceUpdateLockDate = priceUpdateLockDate;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * The setters store the Date reference itself, so later changes to the caller's Date object
	 * show through here; copy it first if that matters.
	 */
	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public void setGeneralPriceList(GeneralRentPrice generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
