package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Price list per customer.
 */
public class PriceListPerCustomer extends PersistentObject {

	private Customer customer;
	private Date dateActive;
	private Date dateInactive;
	private GeneralRentPrice generalPriceList;
	private int priceType;
	private int priority;

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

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
