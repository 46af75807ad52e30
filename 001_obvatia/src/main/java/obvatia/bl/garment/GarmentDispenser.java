/*
 * Persistent object whose constructors defer to the parent, optionally with an id; every field is
 * a plain value or reference set and read through accessors, with no validation.
 */
package obvatia.bl.garment;

import java.util.Date;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObjectDesc;

/**
 * GarmentDispenser business object.
 */
public class GarmentDispenser extends PersistentObjectDesc {

	/**
	 * Fixed serial version; changing it stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	public GarmentDispenser() {
	}

	/**
	 * Hands the id of an existing row to the parent; the no-argument constructor leaves the id to
	 * the parent's default.
	 */
	public GarmentDispenser(long id) {
		super(id);
	}

	private Customer customer;
	/**
	 * Both interface fields are ints, so unset values read as 0.
	 */
	private int interfaceI;
	private int interfaceType;

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getInterfaceI() {
		return interfaceI;
	}

	public void setInterfaceI(int interfaceI) {
		this.interfaceI = interfaceI;
	}

	public int getInterfaceType() {
		return interfaceType;
	}

	public void setInterfaceType(int interfaceType) {
		this.interfaceType = interfaceType;
	}

	private DeliveryPoint deliveryPoint;

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** The date the dispenser is out of use from; null while it is in use. */
	private Date dateInactive;

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

}
