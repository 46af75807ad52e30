package obvatia.dal.scan;

import java.sql.Date;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.OutOfStockHistory;

/**
 * IPDOutOfStockHistory.
 */
public interface IPDOutOfStockHistory extends IPersistenceDelegate<OutOfStockHistory> {

	// generated-members
	public Date getMaxOutOfStockDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

}
