/*
 * Persistent container rent price on a general price list for a container type, with a price, a
 * priority, start and end dates and a last-active-defined-price flag.
 */
package obvatia.bl.customer.containerbilling;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.delivery.ContainerType;

/**
 * General container rent price.
 */
public class GeneralContainerRentPrice extends PersistentObject {

	private ContainerType containerType;
	/**
	 * endDate is a java.util.Date but startDate a java.sql.Date, so callers pass different date
	 * types to the two setters.
	 */
	private Date endDate;
	private GeneralPriceList generalPriceList;
	/**
	 * lastActiveDefinedPrice, priority and endDate can be set but not read through this class; a
	 * new object starts with false, 0 and null.
	 */
	private boolean lastActiveDefinedPrice;
	private double price;
	private int priority;
	private java.sql.Date startDate;

	public GeneralContainerRentPrice() {
	}

	public GeneralContainerRentPrice(long id) {
		super(id);
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}
}
