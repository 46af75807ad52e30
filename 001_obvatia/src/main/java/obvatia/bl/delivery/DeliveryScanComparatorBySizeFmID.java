/*
 * A null product, size or finishing method counts as -1, ahead of any non-negative ID; the product
 * ID comes from DeliveryScanComparator.
 */
package obvatia.bl.delivery;

import java.util.Comparator;

import obvatia.bl.scan.DeliveryScan;

/**
 * Orders delivery scans by product, size and finishing method, grouping equal articles together.
 */
public class DeliveryScanComparatorBySizeFmID implements Comparator<DeliveryScan> {

	@Override
	public int compare(DeliveryScan ds1, DeliveryScan ds2) {
		int c = Long.compare(DeliveryScanComparator.id(ds1), DeliveryScanComparator.id(ds2));
		// Size decides only on a product tie: two scans of product 5 with sizes 3 and null compare
		// as 3 against -1, so the scan with the null size comes first.
		if (c == 0) {
			c = Long.compare(ds1.getSizeDefinitionLink() == null ? -1L : ds1.getSizeDefinitionLink().getID(),
					ds2.getSizeDefinitionLink() == null ? -1L : ds2.getSizeDefinitionLink().getID());
		}
		if (c == 0) {
			c = Long.compare(ds1.getFinishingMethod() == null ? -1L : ds1.getFinishingMethod().getID(),
					ds2.getFinishingMethod() == null ? -1L : ds2.getFinishingMethod().getID());
		}
		return c;
	}
}
