/*
 * Persisted place where a customer is delivered. It holds a code, description, address, owning
 * customer, a break window, opening hours and a transfer id. It also carries active and
 * locker-feed-scanning flags that callers read and toggle.
 */
package obvatia.bl.customer;

import java.sql.Time;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;

/**
 * Delivery point.
 */
public class DeliveryPoint extends PersistentObject {

	private String code;
	private Customer customer;
	private Address deliveryAddress;
	private String description;
	/**
	 * The break window uses java.sql.Time, so it carries a time of day only.
	 */
	private Time breakEndTime;
	private Time breakStartTime;
	/**
	 * Raw list with unchecked element types; getOpeningHours returns this list itself, so callers
	 * changing it change this point.
	 */
	private ArrayList openingHours;
	private long transferId;
	/**
	 * Starts true, so a newly built point counts as active until setActive(false) is called.
	 */
	private boolean active = true;
	private boolean lockerFeedScanning;

	/** Whether the delivery point is in use (inactive ones are kept for history). */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Whether lockers at this point are fed by scanning. */
	public boolean isLockerFeedScanning() {
		return lockerFeedScanning;
	}

	public void setLockerFeedScanning(boolean lockerFeedScanning) {
		this.lockerFeedScanning = lockerFeedScanning;
	}

	public DeliveryPoint(long id) {
		super(id);
	}

	public DeliveryPoint() {
	}

	public Time getBreakEndTime() {
		return breakEndTime;
	}

	public Time getBreakStartTime() {
		return breakStartTime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList getOpeningHours() {
		return openingHours;
	}

	public long getTransferId() {
		return transferId;
	}
}
