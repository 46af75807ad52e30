package obvatia.bl.delivery;

import java.util.Comparator;

import obvatia.bl.customer.DistributionPoint;

/**
 * Orders distribution points by their number, the order in which delivery notes are made for them.
 */
public class MyDistributionPointComparator implements Comparator<DistributionPoint> {

	@Override
	public int compare(DistributionPoint dp1, DistributionPoint dp2) {
		// Long.compare avoids the overflow a subtraction could give; equal numbers compare as 0.
		return Long.compare(dp1.getDistributionPointNumber(), dp2.getDistributionPointNumber());
	}
}
