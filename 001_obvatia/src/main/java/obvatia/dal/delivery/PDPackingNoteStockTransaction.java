package obvatia.dal.delivery;

import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Packing note stock transactions (PACKINGNOTESTOCKTRANSACTION): the stock issues already booked for a packing note line.
 */
@Repository
public class PDPackingNoteStockTransaction implements IPDPackingNoteStockTransaction {

	/**
	 * True once any stock issue is booked for the line; count(*) gives 0, not null, when there is
	 * none.
	 */
	@Override
	public boolean existsPackingNoteSTockTransaction(long packingNoteLineID) throws ServerArchipelException {
		return MappedPD.queryLong("select count(*) from PACKINGNOTESTOCKTRANSACTION where PACKINGNOTELINE_ID = ?", packingNoteLineID) > 0;
	}
}
