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

	public ArrayList getCollectionForLossCharges(long value, Date date) throws ServerArchipelException;

	public List<UnrelatedLoan> getCollectionForSoilTicket(long value, Date date, boolean value2) throws ServerArchipelException;

	public void deleteUnrelatedLoans(Date date, String text, long value) throws ServerArchipelException;

	public double processUnrelatedLoan(long value, long value2, long value3, double value4, String text, String text2, boolean value5, Date date) throws ServerArchipelException;

	public void loadInfo(UnrelatedLoan unrelatedLoan) throws ServerArchipelException;

	public void storeInfo(UnrelatedLoan unrelatedLoan) throws ServerArchipelException;

}
