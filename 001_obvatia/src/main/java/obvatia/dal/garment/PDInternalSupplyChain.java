package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * Internal supply chains (INTERNALSUPPLYCHAIN): which stock rooms supply a stock definition of a
 * stock room, per grade category, in order.
 */
@Repository
public class PDInternalSupplyChain implements IPDInternalSupplyChain {

	@Override
	public void deleteInternalSupplyChains(long stockRoomID, long sdiID, int gradeCategory) throws ServerArchipelException {
		MappedPD.execute("delete from INTERNALSUPPLYCHAIN where STOCKROOM_ID = ? and STOCKDEFINITIONPERITEM_ID = ? and GRADECATEGORY = ?", stockRoomID,
				sdiID, gradeCategory);
	}

	/** Stores the chains given as rows of [stock room, stock definition, supplying stock room, grade category, sequence]. */
	@Override
	public void updateInternalSupplyChains(ArrayList chains) throws ServerArchipelException {
		// Each row becomes one insert, so an empty list inserts nothing. The id comes from the
		// sequence and the timestamp from the database clock.
		for (Object o : chains) {
			// A row may be an array or a list. Its five values bind in placeholder order, so they
			// must follow the column list.
			Object[] c = o instanceof Object[] ? (Object[]) o : ((java.util.List<?>) o).toArray();
			MappedPD.execute("insert into INTERNALSUPPLYCHAIN (INTERNALSUPPLYCHAIN_ID, STOCKROOM_ID, STOCKDEFINITIONPERITEM_ID, SUPPLYINGSTOCKROOM_ID,"
					+ " GRADECATEGORY, SEQUENCENUMBER, TIMESTAMP) values (INTERNALSUPPLYCHAIN_SEQ.nextval, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", c);
		}
	}
}
