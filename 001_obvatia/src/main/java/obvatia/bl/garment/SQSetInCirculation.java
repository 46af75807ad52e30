/*
 * Holds one status-quo row for sets in circulation. It links a distribution point and a wearer
 * employment to product and size text, plus a weekly change count. All members are unchecked
 * getter and setter pairs.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.PersistentObject;

/**
 * SQSetInCirculation business object.
 */
public class SQSetInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public SQSetInCirculation() {
	}

	public SQSetInCirculation(long id) {
		super(id);
	}

	/**
	 * This is a boxed Integer, so it can be null. Null keeps an unset count apart from an explicit
	 * 0, and unboxing it into an int would throw.
	 */
	private Integer changesPerWeek;
	private DistributionPoint distributionPoint;
	private String product;
	private String sizeDefinition;
	private WearerEmployment wearerEmployment;

	public Integer getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(Integer changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

}
