/*
 * Builds the text file in two passes over prepared statements on the current transaction's
 * connection. The first pass loads each requested statement's header into an array. The second
 * pass sorts the headers if asked, then prints each header with its lines queried and printed
 * beneath it. Every exception goes to the server exception handler, and the file reference is
 * returned afterwards.
 */
package obvatia.bl.billing;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

/**
 * Prints statements as plain text (the setting ASCIIPRINTSTATEMENT): one file per run in the
 * folder of the setting PDFEXPORTPATH, each statement as a header line followed by its lines.
 */
@Service
public class PrintStatementToTextFile extends GenericService {

	private static final String HEADER =
			"select IH.INVOICENUMBER, IH.INVOICEDATE, IH.PAYTHISAMOUNT, C.CUSTOMERNUMBER, C.NAME"
			+ "  from INVOICEHEADER IH, CUSTOMER C"
			+ " where IH.BILLTOCUSTOMER_LINK_ID = C.CUSTOMER_ID and IH.INVOICEHEADER_ID = ?";

	private static final String LINES =
			"select AR.INVOICENUMBER, AR.ARTRANSACTIONDATE, AR.DEBITCREDIT, SL.AMOUNT"
			+ "  from STATEMENTLINE SL, ARTRANSACTION AR"
			+ " where SL.ARTRANSACTION_ID = AR.ARTRANSACTION_ID and SL.STATEMENTHEADER_ID = ?"
			+ " order by AR.ARTRANSACTIONDATE, AR.INVOICENUMBER";

	/** Sorting 1 prints the statements in the order of their customers' numbers; any other keeps the given order. */
	@AbsTransactional(propagation = AbsPropagation.REQUIRED, doCommit = true)
	public File printStatementsOnTrans(ProxyCallbackProgressListenerWithLogger proxyPL, ArrayList<Long> statementIDs, int sortingType)
			throws ServerArchipelException {
		String folder = AppServer.getStringSettingValue("PDFEXPORTPATH");
		// A null or empty PDFEXPORTPATH sends the file to the JVM temp folder; the name is stamped
		// to the second, so two runs in the same second share a name and FileWriter overwrites the
		// first.
		File file = new File(folder == null || folder.isEmpty() ? System.getProperty("java.io.tmpdir") : folder,
				"Statements_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt");
		SimpleDateFormat date = new SimpleDateFormat("dd-MM-yyyy");
		PreparedStatement header = null;
		PreparedStatement lines = null;
		ResultSet rs = null;
		try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
			header = Transaction.getConnection().prepareStatement(HEADER);
			lines = Transaction.getConnection().prepareStatement(LINES);
			ArrayList<Object[]> statements = new ArrayList<>();
			// Ids with no header row are skipped, so the file may hold fewer statements than were
			// requested.
			for (Long id : statementIDs) {
				header.setLong(1, id);
				rs = header.executeQuery();
				if (rs.next()) {
					// Array layout: 0 statement id, 1 invoice number, 2 date, 3 pay-this amount, 4
					// customer number, 5 name; the sort and the header printf rely on these
					// indexes.
					statements.add(new Object[] { id, rs.getLong(1), rs.getDate(2), rs.getDouble(3), rs.getLong(4), rs.getString(5) });
				}
				DbUtils.close(rs);
			}
			if (sortingType == 1) {
				// Compares customer numbers, so customers 120, 45, 300 print as 45, 120, 300; the
				// sort is stable, so one customer's statements keep their given order.
				statements.sort((a, b) -> Long.compare((Long) a[4], (Long) b[4]));
			}
			for (Object[] s : statements) {
				out.printf("STATEMENT %d  %s  CUSTOMER %d %s  TOTAL %.2f%n", s[1], date.format((java.util.Date) s[2]), s[4], s[5], s[3]);
				lines.setLong(1, (Long) s[0]);
				rs = lines.executeQuery();
				while (rs.next()) {
					out.printf("  %-12s %s %s %12.2f%n", rs.getString(1), rs.getDate(2) == null ? "" : date.format(rs.getDate(2)), rs.getString(3),
							rs.getDouble(4));
				}
				DbUtils.close(rs);
				out.println();
				if (proxyPL != null) {
					// Progress advances once per printed statement, not per requested id.
					proxyPL.incrementSubUnitsBar();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, header, lines);
		}
		return file;
	}
}
