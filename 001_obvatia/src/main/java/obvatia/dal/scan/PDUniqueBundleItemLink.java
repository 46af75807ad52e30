package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Items in a unique bundle (UNIQUEBUNDLEITEMLINK); the item also keeps its bundle (UNIQUEITEM.UNIQUEBUNDLE_ID).
 */
@Repository
public class PDUniqueBundleItemLink extends MappedPD<UniqueBundleItemLink> implements IPDUniqueBundleItemLink {

	public PDUniqueBundleItemLink() {
		super(UniqueBundleItemLink.class);
	}

	/** The item is in the bundle. */
	@Override
	public void updateUniqueItem(long uniqueItemID, long uniqueBundleID) throws ServerArchipelException {
		// The link row alone does not put the item in the bundle, because the item keeps its
		// bundle too. Both must be written, and this overwrites any earlier bundle.
		execute("update UNIQUEITEM set UNIQUEBUNDLE_ID = ?, TIMESTAMP = CURRENT_TIMESTAMP where UNIQUEITEM_ID = ?", uniqueBundleID, uniqueItemID);
	}
}
