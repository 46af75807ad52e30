package obvatia.dal.delivery;

import obvatia.bl.delivery.ExchangeCartReplacement;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Exchange cart replacements (EXCHANGECARTREPLACEMENT): a container standing in for an exchange cart, by replacement type.
 */
@Repository
public class PDExchangeCartReplacement extends MappedPD<ExchangeCartReplacement> implements IPDExchangeCartReplacement {

	public PDExchangeCartReplacement() {
		super(ExchangeCartReplacement.class);
	}

	@Override
	public void removeExchangeCartReplacement(long containerID, int replacementType) throws ServerArchipelException {
		// Removes every replacement of that type for the container, whichever cart it stands in
		// for.
		execute("delete from EXCHANGECARTREPLACEMENT where CONTAINER_ID = ? and REPLACEMENTTYPE = ?", containerID, replacementType);
	}

	/** The replacement of the cart by the container, -1 when none. */
	@Override
	public long getContainerReplacementForExchangeCart(long exchangeCartID, long containerID, int replacementType) throws ServerArchipelException {
		long id = queryLong("select EXCHANGECARTREPLACEMENT_ID from EXCHANGECARTREPLACEMENT where EXCHANGECART_ID = ? and CONTAINER_ID = ?"
				+ " and REPLACEMENTTYPE = ?", exchangeCartID, containerID, replacementType);
		// A 0 from the query means no row; it is turned into the -1 callers test for.
		return id == 0 ? -1 : id;
	}
}
