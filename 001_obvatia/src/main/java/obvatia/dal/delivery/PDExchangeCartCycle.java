package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Exchange cart cycles (EXCHANGECARTCYCLE): per product, size and finishing method, one round of a cart from its
 * clean return to its delivery (DELIVERYDATE, null while open), with its par, counts and chipping rate.
 */
@Repository
public class PDExchangeCartCycle extends MappedPD<ExchangeCartCycle> implements IPDExchangeCartCycle {

	public PDExchangeCartCycle() {
		super(ExchangeCartCycle.class);
	}

	/** The cycles delivered with the cancelled note's carts on its date are open again. */
	@Override
	public void updateExchangeCartCycleForCancelledPackingNote(long packingNoteID) throws ServerArchipelException {
		// A cycle reopens only when its delivery date equals the note's date, so cycles delivered
		// on other dates stay delivered. The same id is bound to all three placeholders.
		execute("update EXCHANGECARTCYCLE set DELIVERYDATE = null, CALCULATEDSCANNEDOUT = 0, TIMESTAMP = CURRENT_TIMESTAMP where EXCHANGECART_ID in"
				+ " (select EXCHANGECART_ID from PACKINGNOTEEXCHANGECART where PACKINGNOTEEXCHANGECART_ID = ? union select EXCHANGECART_ID from PACKINGNOTE"
				+ " where PACKINGNOTE_ID = ?) and DELIVERYDATE = (select DELIVERYDATE from PACKINGNOTE where PACKINGNOTE_ID = ?)",
				packingNoteID, packingNoteID, packingNoteID);
	}

	/** The cart's cycles still open or delivered on the date. */
	@Override
	public ArrayList<ExchangeCartCycle> getCyclesForExchangeCart(long exchangeCartID, Date deliveryDate) throws ServerArchipelException {
		// Returned in id order. An open cycle has a null DELIVERYDATE, so it matches whatever date
		// is passed.
		return query(getSelect() + " where EXCHANGECART_ID = ? and (DELIVERYDATE is null or DELIVERYDATE = ?) order by EXCHANGECARTCYCLE_ID",
				exchangeCartID, deliveryDate);
	}

	/** The cycle is delivered on the date with the amount its packing note line delivers. */
	@Override
	public void updateExchangeCartCycleForPNL(long exchangeCartCycleID, long toBeDeliveredAmount, Date deliveryDate) throws ServerArchipelException {
		// Overwrites any earlier CALCULATEDSCANNEDOUT, so calling it again for the same line does
		// not add up.
		execute("update EXCHANGECARTCYCLE set CALCULATEDSCANNEDOUT = ?, DELIVERYDATE = ?, TIMESTAMP = CURRENT_TIMESTAMP where EXCHANGECARTCYCLE_ID = ?",
				toBeDeliveredAmount, deliveryDate, exchangeCartCycleID);
	}

	/** The cart's open cycles of a uniquely coded product scanned at clean return take its par and the return date. */
	@Override
	public void updateExchangeCartCycleForScannedProducts(long productID, long sizeID, long finishingMethodID, long exchangeCartID, Object par)
			throws ServerArchipelException {
		// NVL makes a missing size or finishing method match -1, so callers pass -1 for "none".
		// Only open cycles change. The return date is today, taken from the JVM clock.
		execute("update EXCHANGECARTCYCLE set PAR = ?, CLEANRETURNDATE = ?, TIMESTAMP = CURRENT_TIMESTAMP where EXCHANGECART_ID = ? and PRODUCT_ID = ?"
				+ " and NVL(SIZEDEFINITION_ID, -1) = ? and NVL(FINISHINGMETHOD_ID, -1) = ? and DELIVERYDATE is null",
				par, new Date(System.currentTimeMillis()), exchangeCartID, productID, sizeID, finishingMethodID);
	}
}
