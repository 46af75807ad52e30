package obvatia.dal.scan;

import obvatia.bl.ors.UniqueORPackRagContents;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * The ragged items of OR packs (UNIQUEORPACKRAGCONTENTS): a packed item that was ragged keeps its
 * place (the id of its unique contents row) and pack, now with the ragged item.
 */
@Repository
public class PDUniqueORPackRagContents implements IPDUniqueORPackRagContents {

	/** Inserts the rag contents in place of the unique contents row with the same id. */
	@Override
	public void create(UniqueORPackRagContents contents) throws ServerArchipelException {
		// The pack is copied from the unique contents row of the same id; if there is none nothing
		// is inserted. A null ragged item is stored as null.
		MappedPD.execute("insert into UNIQUEORPACKRAGCONTENTS (UNIQUEORPACKRAGCONTENTS_ID, RAGGEDITEM_ID, UNIQUEORPACK_ID, TIMESTAMP)"
				+ " select ?, ?, UNIQUEORPACK_ID, CURRENT_TIMESTAMP from UNIQUEORPACKUNIQUECONTENTS where UNIQUEORPACKUNIQUECONTENTS_ID = ?", contents.getID(),
				contents.getRaggedItem() == null ? null : contents.getRaggedItem().getID(), contents.getID());
	}
}
