/*
 * Holds one status-quo row for mats in circulation at a distribution point. Product, size and
 * finishing method are plain strings rather than references, and every member is an unchecked
 * getter or setter.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.PersistentObject;

/**
 * SQMatInCirculation business object.
 */
public class SQMatInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SQMatInCirculation() {
	}

	public SQMatInCirculation(long id) {
		super(id);
	}

	private DistributionPoint distributionPoint;
	private String finishingMethod;
	/**
	 * The product is a String here, not a Product reference, so no product key is available from
	 * this object.
	 */
	private String product;
	private String sizeDefinition;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public String getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(String finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(String sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
