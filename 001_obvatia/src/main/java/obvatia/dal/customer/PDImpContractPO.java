package obvatia.dal.customer;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Import of contract purchase orders (table IMP_CONTRACTPO, PROCESSED 'N' until taken over): a row
 * updates the purchase order of its contract with the same number or creates it.
 */
@Repository
public class PDImpContractPO implements IPDImpContractPO {

	/**
	 * Rows marked 'Y' are not selected, so taking a row over a second time writes nothing. A null
	 * PROCESSED counts as not processed.
	 */
	private static final String ROW = "select CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, MAXPERCENTAGE, SYSTEMUSER_ID from IMP_CONTRACTPO"
			+ " where IMP_CONTRACTPO_ID = ? and nvl(PROCESSED, 'N') <> 'Y'";

	/** Takes the unprocessed import row over; the number of purchase orders written (0 or 1). */
	@Override
	public int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException {
		List<Object[]> rows = SqlRows.rows(ROW, id);
		if (rows.isEmpty()) {
			return 0;
		}
		Object[] r = rows.get(0);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The purchase order is matched by contract and number. 0 means there is none, and a new
		// one is created.
		long poID = SqlRows.longValue("select CONTRACTPURCHASEORDER_ID from CONTRACTPURCHASEORDER where CONTRACT_ID = ? and PURCHASEORDERNUMBER = ?", r[0], r[1]);
		if (poID > 0) {
			SqlRows.update("update CONTRACTPURCHASEORDER set STARTDATE = ?, EXPIRATIONDATE = ?, MAXPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACTPURCHASEORDER_ID = ?",
					r[2], r[3], r[4], systemUserID, now, poID);
		} else {
			poID = SqlRows.longValue("select CONTRACTPURCHASEORDER_SEQ.nextval from dual");
			SqlRows.update("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, MAXPERCENTAGE,"
					+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)", poID, r[0], r[1], r[2], r[3], r[4], systemUserID, now);
		}
		// This marks the row as taken over and links it to the purchase order written. Its update
		// count is the result.
		return SqlRows.update("update IMP_CONTRACTPO set PROCESSED = 'Y', CONTRACTPURCHASEORDER_ID = ? where IMP_CONTRACTPO_ID = ?", poID, id);
	}

	/** Processes again the import rows of the comma separated ids, as the user who imported them. */
	@Override
	public void reprocessImp_ContractPO(String ids) throws ServerArchipelException {
		// Blank entries, e.g. from "1,,2" or a trailing comma, are skipped. A non-numeric id
		// throws NumberFormatException and stops the remaining ids.
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				long rowID = Long.parseLong(id.trim());
				processDirectImp_ContractPO(rowID, SqlRows.longValue("select SYSTEMUSER_ID from IMP_CONTRACTPO where IMP_CONTRACTPO_ID = ?", rowID));
			}
		}
	}
}
