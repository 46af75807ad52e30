package obvatia.bl.billing;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.SizeDefinition;

/**
 * ObjectKeyValueForSDL
 */
public class ObjectKeyValueForSDL {
	private DistributionPoint distributionPoint;
	private SizeDefinition sizeDefinition;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
