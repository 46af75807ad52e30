/*
 * Declares exchange-cart-cycle persistence on top of IPersistenceDelegate typed to
 * ExchangeCartCycle. It reads cycles by cart and date and updates them for a packing note line,
 * for scanned products and for a cancelled packing note.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of exchange cart cycle.
 */
public interface IPDExchangeCartCycle extends IPersistenceDelegate<ExchangeCartCycle> {

	public void updateExchangeCartCycleForCancelledPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList of cycles for one cart and delivery date.
	 */
	public ArrayList<ExchangeCartCycle> getCyclesForExchangeCart(long exchangeCartID, Date deliveryDate) throws ServerArchipelException;

	/**
	 * The amount to deliver is a long, not an int.
	 */
	public void updateExchangeCartCycleForPNL(long exchangeCartCycleID, long toBeDeliveredAmount, Date deliveryDate) throws ServerArchipelException;

	/**
	 * The last argument is an untyped Object, so any value compiles there.
	 */
	public void updateExchangeCartCycleForScannedProducts(long productID, long sizeID, long finishingMethodID, long exchangeCartID, Object par) throws ServerArchipelException;

}
