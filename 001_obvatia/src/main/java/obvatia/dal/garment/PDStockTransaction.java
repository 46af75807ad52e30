/*
 * Reads stock transactions and rewrites their type and grade reservation in STOCKTRANSACTION.
 * Lookups use the base class's mapped select. getReceptionHistory copies the selected transactions
 * into DTOs, and both updateStockTransaction overloads are plain SQL updates keyed by transaction
 * id.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockTransaction;
import obvatia.dto.garment.DTOStockTransaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Stock transactions (STOCKTRANSACTION).
 */
@Repository
public class PDStockTransaction extends MappedPD<StockTransaction> implements IPDStockTransaction {

	public PDStockTransaction() {
		super(StockTransaction.class);
	}

	@Override
	public StockTransaction getStockTransactionForInquiryStock(long stockTransactionID) throws ServerArchipelException {
		return queryOne(getSelect() + " where STOCKTRANSACTION_ID = ?", stockTransactionID);
	}

	@Override
	public ArrayList getCollectionForInquiryStock(SelectionCriteria sc) throws ServerArchipelException {
		// The criteria are passed to the base collection as they are, with no filtering added
		// here.
		return getCollection(sc);
	}

	/** The receipts (positive quantities) among the transactions the criteria select. */
	@Override
	public ArrayList<DTOStockTransaction> getReceptionHistory(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DTOStockTransaction> al = new ArrayList<>();
		for (StockTransaction st : getCollection(sc)) {
			// Zero and negative quantities are left out, so a transaction of 0 items never shows
			// up in the history.
			if (st.getQuantity() > 0) {
				DTOStockTransaction dto = new DTOStockTransaction();
				dto.setStockTransactionID(st.getID());
				dto.setTransactionDate(st.getTransactionDate());
				dto.setQuantity(st.getQuantity());
				dto.setPurchaseOrderNumber(st.getPurchaseOrderNumber());
				al.add(dto);
			}
		}
		return al;
	}

	/** Books the transaction on another type (-999: unchanged) and grade, with the note number and origin it came from. */
	@Override
	public void updateStockTransaction(long stockTransactionID, long transactionTypeID, long srgID, long noteNumber, int origin) throws ServerArchipelException {
		// The type id is bound twice: once for the -999 test and once as the new value. Grade,
		// note number and origin are always overwritten.
		execute("update STOCKTRANSACTION set TRANSACTIONTYPE_ID = case when ? = -999 then TRANSACTIONTYPE_ID else ? end,"
				+ " STOCKRESERVATIONPERGRADE_ID = ?, NOTENUMBER = ?, ORIGIN = ? where STOCKTRANSACTION_ID = ?", transactionTypeID, transactionTypeID,
				srgID, noteNumber, origin, stockTransactionID);
	}

	@Override
	public void updateStockTransaction(long stockTransactionID, long transactionTypeID, long srgID) throws ServerArchipelException {
		// This overload sets the type without the -999 check, so -999 would be stored as given.
		// NOTENUMBER and ORIGIN are left untouched.
		execute("update STOCKTRANSACTION set TRANSACTIONTYPE_ID = ?, STOCKRESERVATIONPERGRADE_ID = ? where STOCKTRANSACTION_ID = ?",
				transactionTypeID, srgID, stockTransactionID);
	}
}
