package obvatia.dal.billing;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The aged accounts receivable balances of the customers kept by an outside accounting system
 * (table ARBALANCE, filled by its interface).
 */
@Repository
public class PDARBalance implements IPDARBalance {

	/** The customer's open amounts per age; null when the outside system has no balance for the customer. */
	@Override
	public ARAgingControlDTO getARAgingBalanceFromExternalSource(long customerID) throws ServerArchipelException {
		// An aggregate without group by always yields exactly one row, so the first row can be
		// read. The sums are null when nothing matches.
		List<Object[]> rows = SqlRows.rows("select sum(AMOUNTCURRENT), sum(AMOUNT30), sum(AMOUNT60), sum(AMOUNT90), sum(AMOUNT120), sum(AMOUNTUNAPPLIED),"
				+ " min(DUEDATEMIN), count(*) from ARBALANCE where CUSTOMER_ID = ?", customerID);
		Object[] row = rows.get(0);
		// Only the count tells "no rows" apart from rows whose amounts are all zero.
		if (SqlRows.toLong(row[7]) == 0) {
			return null;
		}
		ARAgingControlDTO dto = new ARAgingControlDTO();
		dto.setAmountCurrent(amount(row[0]));
		dto.setAmount30(amount(row[1]));
		dto.setAmount60(amount(row[2]));
		dto.setAmount90(amount(row[3]));
		dto.setAmount120(amount(row[4]));
		dto.setAmountUnapplied(amount(row[5]));
		// Only the first ten characters, yyyy-mm-dd, of the value's text are kept. Any time part
		// is dropped.
		dto.setDueDateMin(row[6] == null ? null : java.sql.Date.valueOf(row[6].toString().substring(0, 10)));
		return dto;
	}

	/**
	 * A null sum counts as 0.
	 */
	private static double amount(Object o) {
		return o == null ? 0 : ((Number) o).doubleValue();
	}
}
