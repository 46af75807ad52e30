/*
 * Declares the stock-transaction lookups and updates offered beyond the generic
 * IPersistenceDelegate operations; every method reports failure as ServerArchipelException.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockTransaction;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockTransaction rows.
 */
public interface IPDStockTransaction extends IPersistenceDelegate<StockTransaction> {

	StockTransaction getStockTransactionForInquiryStock(long stocktransactionID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so the signature fixes no element type and callers cast each
	 * element; getReceptionHistory below is typed to DTOStockTransaction instead.
	 */
	ArrayList getCollectionForInquiryStock(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList<DTOStockTransaction> getReceptionHistory(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * The five-argument overload also takes noteNumber and origin; the three-argument form below
	 * takes only the id, transaction type and srgID.
	 */
	void updateStockTransaction(long stockTransactionID, long transactionTypeID, long srgID, long noteNumber, int origin) throws ServerArchipelException;

	void updateStockTransaction(long stockTransactionID, long transactionTypeID, long srgID) throws ServerArchipelException;

}
