package obvatia.bl.invgen.comparator;

import obvatia.bl.customer.DistributionPoint;

import java.util.Comparator;

/**
 * Orders distribution points by cost center (points without one first), then by number, so the
 * points of one cost center follow each other.
 */
public class ComparatorDistributionPoint implements Comparator<DistributionPoint>
{
	@Override
	public int compare(DistributionPoint a, DistributionPoint b)
	{
		// -1 for a missing cost center puts these points before those with a non-negative ID.
		// Long.compare avoids the overflow that subtracting IDs could cause.
		long ccA = a.getCostCenter() == null ? -1 : a.getCostCenter().getID();
		long ccB = b.getCostCenter() == null ? -1 : b.getCostCenter().getID();
		if (ccA != ccB)
			return Long.compare(ccA, ccB);
		return Long.compare(a.getDistributionPointNumber(), b.getDistributionPointNumber());
	}
}
