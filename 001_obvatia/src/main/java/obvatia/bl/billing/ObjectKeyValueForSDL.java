/*
 * Hash key pairing a size definition with a distribution point. The two are compared by ID rather
 * than by object identity, and a null member counts as ID -1.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.SizeDefinition;

/**
 * The key of standard delivery lines: size definition and distribution point.
 */
public class ObjectKeyValueForSDL {
	private DistributionPoint distributionPoint;
	private SizeDefinition sizeDefinition;

	public ObjectKeyValueForSDL(SizeDefinition sizeDefinition, DistributionPoint distributionPoint) {
		this.sizeDefinition = sizeDefinition;
		this.distributionPoint = distributionPoint;
	}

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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ObjectKeyValueForSDL)) {
			return false;
		}
		ObjectKeyValueForSDL k = (ObjectKeyValueForSDL) o;
		// As a result, a null member equals a member whose ID is -1, and two different objects
		// with the same ID are equal.
		return id(sizeDefinition) == id(k.sizeDefinition) && id(distributionPoint) == id(k.distributionPoint);
	}

	@Override
	public int hashCode() {
		// E.g. size definition 5 and point 7 give Long.hashCode(5 × 31 + 7) = 162; the setters
		// change this value, so a key changed while in a map is lost there.
		return Long.hashCode(id(sizeDefinition) * 31 + id(distributionPoint));
	}

	private static long id(obvatia.bl.PersistentObject po) {
		return po == null ? -1 : po.getID();
	}
}
