/*
 * Declares persistence for OutOfStockHistory records plus one query that returns a java.sql.Date
 * for a StockReservationPerGrade.
 */
package obvatia.dal.scan;

import java.sql.Date;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.OutOfStockHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of out of stock history.
 */
public interface IPDOutOfStockHistory extends IPersistenceDelegate<OutOfStockHistory> {

	public Date getMaxOutOfStockDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

}
