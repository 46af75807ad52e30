package obvatia.dal.scan;

import java.util.List;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Fabric charges used on unique items (UNIQUEITEMFABRICCHARGE); a ragged item keeps them under
 * its rag row (RAGGEDITEM_ID).
 */
@Repository
public class PDUniqueItemFabricCharge extends MappedPD<UniqueItemFabricCharge> implements IPDUniqueItemFabricCharge {

	public PDUniqueItemFabricCharge() {
		super(UniqueItemFabricCharge.class);
	}

	/** The fabric charges of the item (of the ragged item when rag). */
	@Override
	public List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long itemID, boolean rag) throws ServerArchipelException {
		// The column comes from the flag, never from input, so only the id is bound. Rows come
		// back in order of their own ids.
		return query(getSelect() + " where " + (rag ? "RAGGEDITEM_ID" : "UNIQUEITEM_ID") + " = ? order by UNIQUEITEMFABRICCHARGE_ID", itemID);
	}

	@Override
	public boolean isFabricChargeUsedOnUniqueItem(long fabricChargeID) throws ServerArchipelException {
		// Any one charge row with the fabric charge counts as use, whether it sits on an item or
		// on a rag row.
		return queryLong("select count(*) from UNIQUEITEMFABRICCHARGE where FABRICCHARGE_ID = ?", fabricChargeID) > 0;
	}
}
