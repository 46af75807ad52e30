/*
 * Extends the generic UnrelatedLoan delegate with collections for loss charges and soil tickets, a
 * delete, a quantity processor, and info load and store.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unrelated loan.
 */
public interface IPDUnrelatedLoan extends IPersistenceDelegate<UnrelatedLoan> {

	/**
	 * Returns a raw ArrayList, unlike the typed List that getCollectionForSoilTicket returns.
	 */
	public ArrayList getCollectionForLossCharges(long customerID, Date invoiceDate) throws ServerArchipelException;

	public List<UnrelatedLoan> getCollectionForSoilTicket(long customerID, Date countDate, boolean fromCleanroomBatch) throws ServerArchipelException;

	public void deleteUnrelatedLoans(Date startDate, String referenceNumber, long customerID) throws ServerArchipelException;

	/**
	 * Takes the quantity as a double and returns a double; column is a String and add a boolean
	 * switch.
	 */
	public double processUnrelatedLoan(long customerID, long productID, long sizeID, double quantity, String referenceNumber, String column, boolean add, Date date) throws ServerArchipelException;

	public void loadInfo(UnrelatedLoan unrelatedLoan) throws ServerArchipelException;

	public void storeInfo(UnrelatedLoan unrelatedLoan) throws ServerArchipelException;

}
