package obvatia.bl.delivery;

import obvatia.bl.customer.ProductListPerDistributionPoint;

import java.sql.Date;

import obvatia.bl.PersistentObject;

public class OnSiteInventoryAdjustment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private Date inventoryDate;
	private ProductListPerDistributionPoint productListPerDistribPoint;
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
