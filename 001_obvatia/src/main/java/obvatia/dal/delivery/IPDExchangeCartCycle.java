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

	public void updateExchangeCartCycleForCancelledPackingNote(long value) throws ServerArchipelException;

	public ArrayList<ExchangeCartCycle> getCyclesForExchangeCart(long value, Date date) throws ServerArchipelException;

	public void updateExchangeCartCycleForPNL(long value, long value2, Date date) throws ServerArchipelException;

	public void updateExchangeCartCycleForScannedProducts(long value, long value2, long value3, long value4, Object value5) throws ServerArchipelException;

}
