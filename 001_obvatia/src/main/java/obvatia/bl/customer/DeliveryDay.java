package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

/**
 * Delivery day.
 */
public class DeliveryDay extends PersistentObject {

	private int days;
	private Supplier supplier;
	private byte dayNumber;
	private int deliveryType;

	public byte getDayNumber() {
		return dayNumber;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public int getDeliveryType() {
		return deliveryType;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
}
