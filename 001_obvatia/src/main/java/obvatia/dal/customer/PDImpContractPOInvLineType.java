package obvatia.dal.customer;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Import of the invoice line types a contract purchase order pays for (table
 * IMP_CONTRACTPOINVLINETYPE: purchase order by contract and number, invoice line type; PROCESSED
 * 'N' until taken over into CONTRACTPOINVOICELINETYPE).
 */
@Repository
public class PDImpContractPOInvLineType implements IPDImpContractPOInvLineType {

	/** Takes the unprocessed import row over; the number of rows written (0 when done before or its purchase order is unknown). */
	@Override
	public int processDirectImp_ContractPOInvLnType(long id, long systemUserID) throws ServerArchipelException {
		// The inner join drops an import row whose purchase order does not exist yet. Such a row
		// stays unprocessed and can be reprocessed once its purchase order is imported.
		List<Object[]> rows = SqlRows.rows("select P.CONTRACTPURCHASEORDER_ID, I.INVOICELINETYPE_ID from IMP_CONTRACTPOINVLINETYPE I join CONTRACTPURCHASEORDER P"
				+ " on P.CONTRACT_ID = I.CONTRACT_ID and P.PURCHASEORDERNUMBER = I.PURCHASEORDERNUMBER where I.IMP_CONTRACTPOINVLINETYPE_ID = ? and nvl(I.PROCESSED, 'N') <> 'Y'", id);
		if (rows.isEmpty()) {
			return 0;
		}
		Object[] r = rows.get(0);
		// An existing pair is not inserted a second time, but the import row is still marked
		// processed.
		if (!SqlRows.exists("select 1 from CONTRACTPOINVOICELINETYPE where CONTRACTPURCHASEORDER_ID = ? and INVOICELINETYPE_ID = ?", r[0], r[1])) {
			SqlRows.update("insert into CONTRACTPOINVOICELINETYPE (CONTRACTPOINVOICELINETYPE_ID, CONTRACTPURCHASEORDER_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP)"
					+ " values (CONTRACTPOINVOICELINETYPE_SEQ.nextval, ?, ?, ?, ?)", r[0], r[1], systemUserID, new Timestamp(System.currentTimeMillis()));
		}
		// The count returned is that of marking the row, so it is also given when the pair already
		// existed.
		return SqlRows.update("update IMP_CONTRACTPOINVLINETYPE set PROCESSED = 'Y' where IMP_CONTRACTPOINVLINETYPE_ID = ?", id);
	}

	/** Processes again the import rows of the comma separated ids, as the user who imported them. */
	@Override
	public void reprocessImp_ContractPOInvLineType(String ids) throws ServerArchipelException {
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				long rowID = Long.parseLong(id.trim());
				processDirectImp_ContractPOInvLnType(rowID,
						SqlRows.longValue("select SYSTEMUSER_ID from IMP_CONTRACTPOINVLINETYPE where IMP_CONTRACTPOINVLINETYPE_ID = ?", rowID));
			}
		}
	}
}
