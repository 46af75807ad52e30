/*
 * A persisted inventory adjustment for one product list entry of a distribution point. It records
 * a date and a quantity, with plain getters and setters.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;

/**
 * Business object: on site inventory adjustment.
 */
public class OnSiteInventoryAdjustment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * java.sql.Date is used, so the value is handed to and read from the database as a date
	 * without time.
	 */
	private Date inventoryDate;
	private ProductListPerDistributionPoint productListPerDistribPoint;
	/**
	 * The quantity is zero until set, and no sign or range is checked here.
	 */
	private int quantity;

	public OnSiteInventoryAdjustment() {
	}

	public OnSiteInventoryAdjustment(long id) {
		super(id);
	}

	public Date getInventoryDate() {
		return inventoryDate;
	}

	public void setInventoryDate(Date inventoryDate) {
		this.inventoryDate = inventoryDate;
	}

	public ProductListPerDistributionPoint getProductListPerDistribPoint() {
		return productListPerDistribPoint;
	}

	public void setProductListPerDistribPoint(ProductListPerDistributionPoint productListPerDistribPoint) {
		this.productListPerDistribPoint = productListPerDistribPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
