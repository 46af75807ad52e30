/*
 * Abstract serializable base holding the fields shared by the packing requests that extend it:
 * route control, customer, product and size ids, a scanned barcode, a location code and a
 * quantity. Because it is abstract, an instance is only ever created as one of those subclasses.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Bulk Packing Assistant request about a product (or mat barcode, location) packed for a customer on a route control.
 */
public abstract class BPAPackingRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long routeControlID;
	private long customerID;
	private long productID;
	private long sizeID;
	/**
	 * The two String fields stay null when unset, while the id and quantity fields default to 0,
	 * so a receiver must handle both kinds of missing value.
	 */
	private String barcode;
	private String locationCode;
	private int quantity;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeID() {
		return sizeID;
	}

	public void setSizeID(long sizeID) {
		this.sizeID = sizeID;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getLocationCode() {
		return locationCode;
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
