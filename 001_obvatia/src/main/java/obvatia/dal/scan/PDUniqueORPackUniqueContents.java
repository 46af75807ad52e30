package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.ors.UniqueORPackUniqueContents;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * The unique items packed in OR packs (UNIQUEORPACKUNIQUECONTENTS: an item's place in a pack).
 */
@Repository
public class PDUniqueORPackUniqueContents implements IPDUniqueORPackUniqueContents {

	/** Takes the item out of the OR packs it is in. */
	@Override
	public void deleteUniqueORPackUniqueContents(long uniqueItemID) throws ServerArchipelException {
		// Removes every place of the item, in all packs; none is no error.
		MappedPD.execute("delete from UNIQUEORPACKUNIQUECONTENTS where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** The item's places in OR packs (their ids). */
	@Override
	public ArrayList<UniqueORPackUniqueContents> getUniqueORPackUniqueContentsForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		ArrayList<UniqueORPackUniqueContents> al = new ArrayList<>();
		// Ordered by id; only the ids are set, the objects are not loaded. An empty list when the
		// item is in no pack.
		for (Long id : MappedPD.queryIDs("select UNIQUEORPACKUNIQUECONTENTS_ID from UNIQUEORPACKUNIQUECONTENTS where UNIQUEITEM_ID = ?"
				+ " order by UNIQUEORPACKUNIQUECONTENTS_ID", uniqueItemID)) {
			al.add(new UniqueORPackUniqueContents(id));
		}
		return al;
	}
}
