package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLine;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Lines of statements (STATEMENTLINE): the open AR transactions a statement lists.
 */
@Repository
public class PDStatementLine implements IPDStatementLine {

	/**
	 * The statement is found by its number; a null cut-off lifts the date bound, which is why the
	 * date is bound twice.
	 */
	private static final String SELECT_INVOICE_NUMBERS = "select distinct AR.INVOICENUMBER from STATEMENTLINE SL, ARTRANSACTION AR"
			+ " where AR.ARTRANSACTION_ID = SL.ARTRANSACTION_ID and AR.INVOICENUMBER is not null and SL.STATEMENTHEADER_ID in"
			+ " (select INVOICEHEADER_ID from INVOICEHEADER where DOCUMENTTYPE = 2 and INVOICENUMBER = ?)"
			+ " and (? is null or AR.ARTRANSACTIONDATE <= ?) order by AR.INVOICENUMBER";

	private static final String SELECT_LINES = "select SL.STATEMENTLINE_ID, AR.INVOICENUMBER, SL.AMOUNT from STATEMENTLINE SL, ARTRANSACTION AR"
			+ " where AR.ARTRANSACTION_ID = SL.ARTRANSACTION_ID and SL.STATEMENTHEADER_ID = ? order by SL.STATEMENTLINE_ID";

	/**
	 * The numbers of the invoices on the statements (their callers pass the statements' numbers), each up to the
	 * cut-off date at the same place of the second list (when there is one).
	 */
	@Override
	public ArrayList<Long> getInvoicesToPrintForStatement(ArrayList statementNumbers, ArrayList<Date> cutOffDates) throws ServerArchipelException {
		ArrayList<Long> al = new ArrayList<>();
		for (int i = 0; i < statementNumbers.size(); i++) {
			// When the date list is missing or shorter, that statement's invoices are not bounded
			// by date.
			Date cutOff = cutOffDates != null && i < cutOffDates.size() ? cutOffDates.get(i) : null;
			// Duplicates are removed only within one statement; an invoice on two statements
			// appears twice.
			al.addAll(SqlRows.ids(SELECT_INVOICE_NUMBERS, ((Number) statementNumbers.get(i)).longValue(), cutOff, cutOff));
		}
		return al;
	}

	/** The lines of the statement of the criteria ("statementHeader"), as lines with the invoice number and amount. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceLine> al = new ArrayList<>();
		int lineNumber = 1;
		// The first condition's value is the statement header's ID. Line numbers run from 1 in
		// STATEMENTLINE_ID order.
		for (Object[] r : SqlRows.rows(SELECT_LINES, sc.getCondition(0).value)) {
			InvoiceLine line = new InvoiceLine();
			line.setID(((Number) r[0]).longValue());
			line.setLineNumber(lineNumber++);
			line.setCode(String.valueOf(r[1]));
			line.setDescription("Invoice " + r[1]);
			// With a quantity of 1, price and amount both equal the open amount, which is negative
			// for credits.
			line.setBilledQty(1);
			line.setPrice(((Number) r[2]).doubleValue());
			line.setAmount(((Number) r[2]).doubleValue());
			al.add(line);
		}
		return al;
	}
}
