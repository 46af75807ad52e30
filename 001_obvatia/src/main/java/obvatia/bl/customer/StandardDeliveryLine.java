package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Standard delivery line.
 */
public class StandardDeliveryLine extends PersistentObject {

	private ArrayList allAmounts;
	private Object dateActive;
	private Object dateInactive;
	private CustomerDeliverySchemePerWeek deliveryScheme;
	private int fixedRentQuantity;
	private int freeQtyFrequency;
	private ProductListPerCustomer productListPerCustomer;
	private ProductListPerDistributionPoint productListPerDistrPoint;
	private double qtyFreeOfCharge;
	private Season season;

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:97 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:250 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:281
	public boolean isActive(Date p0) {
		return false;
	}

	public ArrayList getAllAmounts() {
		return allAmounts;
	}

	public Object getDateActive() {
		return dateActive;
	}

	public Object getDateInactive() {
		return dateInactive;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:121
	public TemporaryDeliveryStop getDateStop(Date p0) {
		return null;
	}

	public CustomerDeliverySchemePerWeek getDeliveryScheme() {
		return deliveryScheme;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public ProductListPerDistributionPoint getProductListPerDistrPoint() {
		return productListPerDistrPoint;
	}

	public double getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public Season getSeason() {
		return season;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:105
	public TemporaryDeliveryStop getWeekStop(Date p0) {
		return null;
	}

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/invgen/line/rent/InvoiceLineRentUtilityBean.java:113
	public TemporaryDeliveryStop getYearWeekStop(Date p0) {
		return null;
	}
}
