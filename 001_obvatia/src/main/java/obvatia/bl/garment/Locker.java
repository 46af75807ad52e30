/*
 * Holds a locker of a customer's delivery point: its code, locker text, status and the wearer
 * employment connected to it, with plain getters and setters.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.PersistentObject;

/**
 * Locker business object.
 */
public class Locker extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public Locker() {
	}

	public Locker(long id) {
		super(id);
	}

	/**
	 * Typed as Object, so any value is accepted and readers must cast it.
	 */
	private Object bank;
	private DeliveryPoint deliveryPoint;
	private String locker;
	/**
	 * GarmentService.updateWearerAndLockerOnTrans does not clear this field. It clears only the
	 * employment's own locker reference.
	 */
	private WearerEmployment connectedWearerEmp;
	/**
	 * A short with no constants here; a new locker starts at 0.
	 */
	private short lockerStatus;

	public Object getBank() {
		return bank;
	}

	public void setBank(Object bank) {
		this.bank = bank;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public WearerEmployment getConnectedWearerEmp() {
		return connectedWearerEmp;
	}

	public void setConnectedWearerEmp(WearerEmployment connectedWearerEmp) {
		this.connectedWearerEmp = connectedWearerEmp;
	}

	public short getLockerStatus() {
		return lockerStatus;
	}

	public void setLockerStatus(short lockerStatus) {
		this.lockerStatus = lockerStatus;
	}

	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
