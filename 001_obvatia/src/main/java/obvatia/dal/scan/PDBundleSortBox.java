package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Bundle sort boxes (BUNDLESORTBOX): one row per pool item scanned into a box, the box's id in
 * BUNDLESORTBOX_ID; a box is emptied when its bundle is made.
 */
@Repository
public class PDBundleSortBox implements IPDBundleSortBox {

	/** A ragged item leaves its box. */
	@Override
	public void deleteBundleSortBoxContentForRag(long uniqueItemID) throws ServerArchipelException {
		// The item leaves whatever box it is in, whichever box that is.
		MappedPD.execute("delete from BUNDLESORTBOX where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** The scanned item goes into the box (once). */
	@Override
	public void getBundleSortBoxForScan(UniqueItemPool uniqueItem, long bundleSortBoxID) throws ServerArchipelException {
		// Deleting before inserting keeps one row per item. An item scanned again moves to the new
		// box instead of being in two.
		MappedPD.execute("delete from BUNDLESORTBOX where UNIQUEITEM_ID = ?", uniqueItem.getID());
		MappedPD.execute("insert into BUNDLESORTBOX (BUNDLESORTBOX_ID, UNIQUEITEM_ID, TIMESTAMP) values (?, ?, CURRENT_TIMESTAMP)", bundleSortBoxID, uniqueItem.getID());
	}

	/** Empties the box. */
	@Override
	public void remove(long bundleSortBoxID) throws ServerArchipelException {
		MappedPD.execute("delete from BUNDLESORTBOX where BUNDLESORTBOX_ID = ?", bundleSortBoxID);
	}
}
