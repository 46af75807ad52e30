/*
 * One product line of a distribution point: the product with its size definition and finishing
 * method, plus the ordering, count, holiday and free-quantity settings kept for that line. It
 * holds plain fields reached through getters and setters, and its identity comes from
 * PersistentObject. RentalQuantityAdjustment and StandardDeliveryLine both point to an object of
 * this class.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Product list per distribution point.
 */
public class ProductListPerDistributionPoint extends PersistentObject {

	private short countSequence;
	/**
	 * The distribution point this line belongs to. Together with product, size definition and
	 * finishing method, it says which article the line is for.
	 */
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private int freeQtyFrequencyFromCustomerActivities;
	private int holydayUsageFactor;
	private byte orderingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;
	private int adjustCircInventory;
	private int freeQtyFrequency;
	/**
	 * A raw list with no element type. The getter hands out this very list, so a caller that
	 * changes it changes this line as well.
	 */
	private ArrayList freeQtyFrequencyDescriptionFromCustomerActivities;
	private int freeQtyPeriod;
	private int onSiteQuantity;

	/**
	 * Builds the line for an existing id, which is handed to the PersistentObject constructor.
	 */
	public ProductListPerDistributionPoint(long id) {
		super(id);
	}

	/**
	 * Leaves the id to PersistentObject's no-argument constructor. Every field keeps its Java
	 * default, null or 0, until a setter runs.
	 */
	public ProductListPerDistributionPoint() {
	}

	public int getAdjustCircInventory() {
		return adjustCircInventory;
	}

	public void setCountSequence(short countSequence) {
		this.countSequence = countSequence;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public ArrayList getFreeQtyFrequencyDescriptionFromCustomerActivities() {
		return freeQtyFrequencyDescriptionFromCustomerActivities;
	}

	public int getFreeQtyFrequencyFromCustomerActivities() {
		return freeQtyFrequencyFromCustomerActivities;
	}

	public void setFreeQtyFrequencyFromCustomerActivities(int freeQtyFrequencyFromCustomerActivities) {
		this.freeQtyFrequencyFromCustomerActivities = freeQtyFrequencyFromCustomerActivities;
	}

	public int getFreeQtyPeriod() {
		return freeQtyPeriod;
	}

	public void setHolydayUsageFactor(int holydayUsageFactor) {
		this.holydayUsageFactor = holydayUsageFactor;
	}

	public int getOnSiteQuantity() {
		return onSiteQuantity;
	}

	public void setOrderingMethod(byte orderingMethod) {
		this.orderingMethod = orderingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
