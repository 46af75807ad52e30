package obvatia.bl.delivery;

import java.util.Comparator;

import obvatia.bl.scan.DeliveryScan;

/**
 * Orders delivery scans by product, so that the scans of one article follow each other on the note.
 */
public class DeliveryScanComparator implements Comparator<DeliveryScan> {

	@Override
	public int compare(DeliveryScan ds1, DeliveryScan ds2) {
		return Long.compare(id(ds1), id(ds2));
	}

	static long id(DeliveryScan ds) {
		// A scan without product gets -1 and sorts before every scan whose product id is not
		// negative.
		return ds.getProductLink() == null ? -1L : ds.getProductLink().getID();
	}
}
