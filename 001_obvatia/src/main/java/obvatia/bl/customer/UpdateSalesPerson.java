package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Update sales person.
 */
@Service
public class UpdateSalesPerson {

	/**
	 * Gives the customers the sales person newSalesPersonID: with selectZIPCode 1 only those whose visit
	 * address has the zip code (a pattern with % allowed), with selectReplace 1 only those whose sales
	 * person is now currentSalesPersonID. Committed with canCommit, else (a test run) only counted.
	 */
	public void updateSalesPerson(ProxyCallbackProgressListener proxyPL, int selectZIPCode, String zipCode, int selectReplace, long currentSalesPersonID, String currentPerson, long newSalesPersonID, String newPerson, boolean canCommit, String calledFromDialog) throws ServerArchipelException {
		// Each filter is on only when its flag is exactly 1; with selectZIPCode 0 and
		// selectReplace 0 every customer gets the new sales person. With the zip filter on, a null
		// zipCode matches no customer, because like null is never true.
		int count = MappedPD.execute("update CUSTOMER C set SALESEMPLOYEE_ID = ? where (? <> 1 or exists (select 1 from ADDRESS A"
				+ " where A.ADDRESS_ID = C.VISITADDRESS_ID and A.ZIPCODE like ?)) and (? <> 1 or C.SALESEMPLOYEE_ID = ?)",
				newSalesPersonID, selectZIPCode, zipCode, selectReplace, currentSalesPersonID);
		if (canCommit) {
			Transaction.commit();
		} else {
			// The rollback undoes everything pending in the transaction, not only this update; the
			// count is still reported.
			Transaction.rollback();
		}
		if (proxyPL != null) {
			proxyPL.setMessage(count + " customers: " + currentPerson + " -> " + newPerson + (canCommit ? "" : " (test run)"));
		}
	}
}
