/*
 * A change to the rented quantity of one product list line at a distribution point, on a given
 * date. It records the reason code, origin, delivery variation, remark and whether the item is a
 * sample. The class is a plain holder of fields with getters and setters; its id comes from
 * PersistentObject.
 */
package obvatia.bl.customer;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;

/**
 * Rental quantity adjustment.
 */
public class RentalQuantityAdjustment extends PersistentObject {

	/**
	 * Every field keeps its Java default: null for references and the date, 0 for origin and
	 * quantity, the zero char for dbFlag, and false for sampleItem.
	 */
	public RentalQuantityAdjustment() {
	}

	public RentalQuantityAdjustment(long id) {
		super(id);
	}

	/**
	 * Written out as java.sql.Date because the short name Date already refers to the imported
	 * java.util.Date in this file.
	 */
	private java.sql.Date adjustmentDate;
	private char dbFlag;
	private DeliveryVariations deliveryVariation;
	private int origin;
	/**
	 * The product list line whose rented quantity this adjustment changes.
	 */
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private int quantity;
	private ReasonCode reasonCode;
	private String remark;
	private boolean sampleItem;

	public java.sql.Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(java.sql.Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public DeliveryVariations getDeliveryVariation() {
		return deliveryVariation;
	}

	public void setDeliveryVariation(DeliveryVariations deliveryVariation) {
		this.deliveryVariation = deliveryVariation;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isSampleItem() {
		return sampleItem;
	}

	public void setSampleItem(boolean sampleItem) {
		this.sampleItem = sampleItem;
	}
}
