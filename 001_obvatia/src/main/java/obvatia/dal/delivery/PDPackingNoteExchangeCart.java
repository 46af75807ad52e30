package obvatia.dal.delivery;

import java.util.List;

import obvatia.bl.delivery.PackingNoteExchangeCart;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Packing note exchange carts (PACKINGNOTEEXCHANGECART): the exchange carts a packing note is delivered with; the
 * object's id (key column) is the packing note's.
 */
@Repository
public class PDPackingNoteExchangeCart extends MappedPD<PackingNoteExchangeCart> implements IPDPackingNoteExchangeCart {

	public PDPackingNoteExchangeCart() {
		super(PackingNoteExchangeCart.class);
	}

	/** Links the cart to the packing note whose id the object has. */
	@Override
	public long create(PackingNoteExchangeCart pnec) throws ServerArchipelException {
		// The key column is filled with the note's id rather than a new one, so the id returned is
		// the note's.
		execute("insert into PACKINGNOTEEXCHANGECART (PACKINGNOTEEXCHANGECART_ID, EXCHANGECART_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, CURRENT_TIMESTAMP)",
				pnec.getID(), pnec.getExchangeCart().getID(), getSysUserID());
		return pnec.getID();
	}

	/** The note's (first) exchange cart, -1 when none. */
	@Override
	public long getExchangeCartIdFromPackingNoteExchangeCart(long packingNoteID) throws ServerArchipelException {
		// Ordering by cart id makes the first cart the lowest id, so repeated calls give the same
		// cart when the note has several.
		List<Long> ids = queryIDs("select EXCHANGECART_ID from PACKINGNOTEEXCHANGECART where PACKINGNOTEEXCHANGECART_ID = ? order by EXCHANGECART_ID", packingNoteID);
		return ids.isEmpty() ? -1 : ids.get(0);
	}

	/**
	 * True when the note is linked to that cart at least once.
	 */
	@Override
	public boolean existsPackingNoteExchangeCartForPN(long packingNoteID, long exchangeCartID) throws ServerArchipelException {
		return queryLong("select count(*) from PACKINGNOTEEXCHANGECART where PACKINGNOTEEXCHANGECART_ID = ? and EXCHANGECART_ID = ?", packingNoteID, exchangeCartID) > 0;
	}

}
