package obvatia.bl.billing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Prepares the CSV appendixes of an invoice: the rows of one export session are written to
 * CSVEXPORTLINE (session number, line number, text), from which the export writes the file.
 * Amounts are rounded to the given number of decimals; fields are separated by ';'.
 */
@Service
public class ExportInvoiceAppendixToCSV extends GenericService {

	private static final String SEP = ";";

	/** Per invoice line: number, code, description, quantity, price, amount. */
	private static final String INVOICE_LINES =
			"select IL.LINENUMBER, IL.CODE, IL.DESCRIPTION, IL.BILLEDQTY, IL.PRICE, IL.AMOUNT"
			+ "  from INVOICELINE IL where IL.INVOICEHEADER_ID = ? order by IL.LINENUMBER";

	/** Per client (cost center) of the invoice: quantity and amount. */
	private static final String PER_CLIENT =
			"select IL.COSTCENTER_ID, sum(IL.BILLEDQTY), sum(IL.AMOUNT)"
			+ "  from INVOICELINE IL where IL.INVOICEHEADER_ID = ? group by IL.COSTCENTER_ID order by 1";

	/** Per wearer of the product lines: quantity and amount. */
	private static final String PER_WEARER =
			"select ILP.WEARER_ID, sum(IL.BILLEDQTY), sum(IL.AMOUNT)"
			+ "  from INVOICELINE IL, INVOICELINEPRODUCT ILP"
			+ " where IL.INVOICELINE_ID = ILP.INVOICELINE_ID and IL.INVOICEHEADER_ID = ?"
			+ " group by ILP.WEARER_ID order by 1";

	/** Per client (cost center) of the wash lines (line type 2): quantity and amount. */
	private static final String WASH_PER_CLIENT =
			"select IL.COSTCENTER_ID, sum(IL.BILLEDQTY), sum(IL.AMOUNT)"
			+ "  from INVOICELINE IL, INVOICELINETYPE ILT"
			+ " where IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID and ILT.TYPE = 2 and IL.INVOICEHEADER_ID = ?"
			+ " group by IL.COSTCENTER_ID order by 1";

	/**
	 * The line number is max + 1 within the session, read inside the insert itself, so an empty
	 * session starts at 1.
	 */
	private static final String INSERT_LINE =
			"insert into CSVEXPORTLINE (CSVEXPORTSESSIONNO, LINENO, LINETEXT) values (?, (select nvl(max(LINENO), 0) + 1 from CSVEXPORTLINE where CSVEXPORTSESSIONNO = ?), ?)";

	public void prepareInvoiceExportWithinTrans(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals) throws ServerArchipelException {
		// Six columns: price (5) and amount (6) are formatted as amounts.
		export(INVOICE_LINES, "InvoiceNumber;LineNumber;Code;Description;Quantity;Price;Amount", 6, invoiceHeader, csvExportSessionNo, decimals);
	}

	public void prepareClientCSVExportWithinTrans(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals) throws ServerArchipelException {
		export(PER_CLIENT, "InvoiceNumber;Client;Quantity;Amount", 3, invoiceHeader, csvExportSessionNo, decimals);
	}

	public void prepareCostsPerWearerCSVExportWithinTrans(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals)
			throws ServerArchipelException {
		export(PER_WEARER, "InvoiceNumber;Wearer;Quantity;Amount", 3, invoiceHeader, csvExportSessionNo, decimals);
	}

	public void prepareWashCostsPerClientCSVExportWithinTrans(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals)
			throws ServerArchipelException {
		export(WASH_PER_CLIENT, "InvoiceNumber;Client;Quantity;Amount", 3, invoiceHeader, csvExportSessionNo, decimals);
	}

	/** Writes the title row, then one row per result row; the last column is an amount. */
	private void export(String sql, String title, int columns, InvoiceHeader invoiceHeader, long sessionNo, int decimals)
			throws ServerArchipelException {
		PreparedStatement query = null;
		PreparedStatement insert = null;
		ResultSet rs = null;
		try {
			// Uses the transaction's connection and commits nothing here, so the rows are part of
			// the caller's transaction.
			insert = Transaction.getConnection().prepareStatement(INSERT_LINE);
			// The title row is written even when the query returns no rows.
			write(insert, sessionNo, title);
			query = Transaction.getConnection().prepareStatement(sql);
			query.setLong(1, invoiceHeader.getID());
			rs = query.executeQuery();
			while (rs.next()) {
				// Every row starts with the invoice number, so a row holds columns + 1 fields.
				StringBuilder line = new StringBuilder().append(invoiceHeader.getInvoiceNumber());
				for (int i = 1; i <= columns; i++) {
					line.append(SEP);
					// The last column is an amount, and with 6 columns so is column 5, the price;
					// all other columns are text.
					if (i == columns || (columns == 6 && i == 5)) {
						BigDecimal value = rs.getBigDecimal(i);
						// Rounded HALF_UP to the given decimals: 2.345 with 2 decimals gives 2.35.
						// Null gives an empty field.
						line.append(value == null ? "" : value.setScale(decimals, RoundingMode.HALF_UP).toPlainString());
					} else {
						String value = rs.getString(i);
						// A ';' inside text becomes ',' so that it cannot split the field.
						line.append(value == null ? "" : value.replace(SEP, ","));
					}
				}
				write(insert, sessionNo, line.toString());
			}
		} catch (Exception e) {
			// Any failure, from the query or from an insert, goes to the exception handler; the
			// statements are closed either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, query, insert);
		}
	}

	private static void write(PreparedStatement insert, long sessionNo, String text) throws java.sql.SQLException {
		// Parameter 2 is the session number for the max(LINENO) subquery.
		insert.setLong(1, sessionNo);
		insert.setLong(2, sessionNo);
		insert.setString(3, text);
		insert.executeUpdate();
	}
}
