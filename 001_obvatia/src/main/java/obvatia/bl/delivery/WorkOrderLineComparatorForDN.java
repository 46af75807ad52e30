package obvatia.bl.delivery;

import java.util.Comparator;

import obvatia.bl.garment.WorkOrderLine;

/**
 * Orders the lines of a work order for its delivery note: by product, then size.
 */
public class WorkOrderLineComparatorForDN implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		// Any argument that is not a WorkOrderLine throws ClassCastException, despite the
		// Comparator<Object> type.
		WorkOrderLine l1 = (WorkOrderLine) o1;
		WorkOrderLine l2 = (WorkOrderLine) o2;
		// A null product or size counts as -1, so it sorts before every non-negative id. Equal
		// product and size give 0.
		int c = Long.compare(l1.getProduct() == null ? -1L : l1.getProduct().getID(),
				l2.getProduct() == null ? -1L : l2.getProduct().getID());
		if (c == 0) {
			c = Long.compare(l1.getSizeDefinition() == null ? -1L : l1.getSizeDefinition().getID(),
					l2.getSizeDefinition() == null ? -1L : l2.getSizeDefinition().getID());
		}
		return c;
	}
}
