package obvatia.bl.applicationaccess;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

/**
 * The file side of the interface processes (exports to and imports from outside systems): files of
 * ';'-separated lines, the first line naming the columns, in the folder that a system setting of
 * the plant names. Imported files move to the folder's "processed" subfolder.
 */
public final class InterfaceFiles {

	private static final Logger LOG = Logger.getLogger(InterfaceFiles.class);

	private InterfaceFiles() {
	}

	/** The folder of the plant's setting, or null (logged) when the setting is empty. */
	public static File folder(Plant plant, String folderSetting) throws ServerArchipelException {
		String folder = AppServer.getInstance().getStringSettingValue(plant, folderSetting);
		// A blank setting counts as none. The plant may be null; the message then leaves it out.
		if (folder == null || folder.trim().isEmpty()) {
			LOG.warn("System setting " + folderSetting + " names no folder" + (plant == null ? "" : " for plant " + plant.getCode()));
			return null;
		}
		File dir = new File(folder.trim());
		// Creates the folder and any missing parents when needed; the result is not checked here.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Writes the rows of the query to &lt;prefix&gt;_&lt;timestamp&gt;.csv in the folder of the setting.
	 * @return the rows written, -1 when the setting names no folder
	 */
	public static int export(Plant plant, String folderSetting, String prefix, String sql, Object... params) throws ServerArchipelException {
		File dir = folder(plant, folderSetting);
		if (dir == null) {
			return -1;
		}
		// Milliseconds in the name keep two exports made in the same second apart, e.g. prefix INV
		// gives INV_ followed by 17 digits and .csv.
		File file = new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".csv");
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int rows = 0;
		try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
			stmt = prepare(sql, params);
			rs = stmt.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			StringBuilder line = new StringBuilder();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// The column line uses column labels, so aliases in the select become the names in
				// the file.
				line.append(i > 1 ? ";" : "").append(md.getColumnLabel(i));
			}
			out.println(line);
			while (rs.next()) {
				line.setLength(0);
				for (int i = 1; i <= md.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					// A ';' inside a value becomes ',', so it cannot split the line into extra
					// columns. Null becomes an empty field.
					line.append(i > 1 ? ";" : "").append(value == null ? "" : value.toString().replace(';', ','));
				}
				out.println(line);
				rows++;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		LOG.info(rows + " rows exported to " + file);
		return rows;
	}

	/**
	 * Reads the data lines (the column line left out) of the files named &lt;prefix&gt;*.csv in the
	 * folder of the setting, oldest first, and moves each file to the "processed" subfolder.
	 */
	public static List<String[]> importLines(Plant plant, String folderSetting, String prefix) throws ServerArchipelException {
		return importLines(plant, folderSetting, prefix, null);
	}

	/** As {@link #importLines(Plant, String, String)}, of the files that came in since the time given (all when null). */
	public static List<String[]> importLines(Plant plant, String folderSetting, String prefix, Timestamp since) throws ServerArchipelException {
		List<String[]> lines = new ArrayList<>();
		File dir = folder(plant, folderSetting);
		// Takes only files with the prefix and a .csv ending in any case. With a time given, it
		// takes only those modified at or after it, compared in milliseconds.
		File[] files = dir == null ? null : dir.listFiles((d, name) -> name.startsWith(prefix) && name.toLowerCase().endsWith(".csv")
				&& (since == null || new File(d, name).lastModified() >= since.getTime()));
		// listFiles gives null when the folder is missing or cannot be listed; nothing is imported
		// then.
		if (files == null) {
			return lines;
		}
		// Sorted by path name. With the timestamped names that export writes, this is the order in
		// which the files were made.
		Arrays.sort(files);
		File done = new File(dir, "processed");
		done.mkdirs();
		for (File file : files) {
			try {
				List<String> text = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
				// Skips the column line; an empty file yields nothing.
				for (String line : text.subList(Math.min(1, text.size()), text.size())) {
					if (!line.trim().isEmpty()) {
						// The -1 keeps trailing empty fields, so "a;;" gives three fields, not
						// one.
						lines.add(line.split(";", -1));
					}
				}
				// The file is moved only after it has been read, and it replaces a file of the
				// same name in "processed". A file that cannot be read or moved stays where it is,
				// and the other files are still handled.
				Files.move(file.toPath(), new File(done, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		LOG.info(lines.size() + " lines imported from " + dir + " (" + prefix + ")");
		return lines;
	}

	/** The finished invoices of the plant's business units that no interface has exported yet. */
	private static final String NEW_INVOICES = " from INVOICEHEADER IH join CUSTOMER C on C.CUSTOMER_ID = IH.CUSTOMER_ID"
			+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID"
			+ " where BU.PLANT_ID = ? and IH.INVOICENUMBER is not null and NVL(IH.EXPORTED, 'N') = 'N'";

	/**
	 * Exports the plant's new invoices (number, dates, customer, amount) and marks them exported.
	 * @return the invoices exported, -1 when the setting names no folder
	 */
	public static int exportInvoices(Plant plant, String folderSetting, String prefix) throws ServerArchipelException {
		// The IDs are fixed first and the export is narrowed to them. So the rows marked below are
		// exactly the rows written, not invoices added in between.
		List<Long> ids = queryIDs("select IH.INVOICEHEADER_ID" + NEW_INVOICES, plant.getID());
		int rows = export(plant, folderSetting, prefix, "select IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE, IH.PAYMENTTERMSDUEDATE, C.CUSTOMERNUMBER,"
				+ " C.NAME, IH.TOTALAMOUNTEXCLVAT" + NEW_INVOICES + " and " + idIn("IH.INVOICEHEADER_ID", ids) + " order by IH.INVOICENUMBER", params(plant.getID(), ids));
		// With no folder (-1) or no invoices, nothing is marked, and those invoices are exported
		// on a later run.
		if (rows > 0) {
			update("update INVOICEHEADER set EXPORTED = 'Y' where " + idIn("INVOICEHEADER_ID", ids), ids.toArray());
		}
		return rows;
	}

	/** Exports the customers of the plant's business units (number, name, e-mail, activity dates). */
	public static int exportCustomers(Plant plant, String folderSetting, String prefix) throws ServerArchipelException {
		return export(plant, folderSetting, prefix, "select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.EMAIL, C.DATEACTIVE, C.DATEINACTIVE"
				+ " from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where BU.PLANT_ID = ? order by C.CUSTOMERNUMBER",
				plant.getID());
	}

	/** The credit card transactions of the plant's business units not yet sent to the gateway. */
	private static final String NEW_CARD_TRANSACTIONS = " from CREDITCARDTRANSACTION CCT join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = CCT.BUSINESSUNIT_ID"
			+ " where BU.PLANT_ID = ? and CCT.LASTEXPORTTIMESTAMP is null and CCT.APPROVALSTATUS is null";

	/** Exports the plant's unsent credit card transactions as a gateway batch and stamps them as sent. */
	public static int exportCreditCardTransactions(Plant plant, String folderSetting, String prefix) throws ServerArchipelException {
		// Same two steps as for invoices: fix the IDs, export them, then stamp only those.
		List<Long> ids = queryIDs("select CCT.CREDITCARDTRANSACTION_ID" + NEW_CARD_TRANSACTIONS, plant.getID());
		int rows = export(plant, folderSetting, prefix, "select CCT.CREDITCARDTRANSACTION_ID, CCT.PROFILENUMBER, CCT.AMOUNT, CCT.CREATIONDATE,"
				+ " CCT.INVOICEHEADER_ID, CCT.CUSTOMER_ID" + NEW_CARD_TRANSACTIONS + " and " + idIn("CCT.CREDITCARDTRANSACTION_ID", ids)
				+ " order by CCT.CREDITCARDTRANSACTION_ID", params(plant.getID(), ids));
		if (rows > 0) {
			update("update CREDITCARDTRANSACTION set LASTEXPORTTIMESTAMP = systimestamp where " + idIn("CREDITCARDTRANSACTION_ID", ids), ids.toArray());
		}
		return rows;
	}

	/**
	 * Reads the gateway's answer files: approval status, authorization code, response message,
	 * reference number and the transaction's ID per line.
	 */
	public static int importCreditCardResponses(Plant plant, String folderSetting, String prefix) throws ServerArchipelException {
		// Each line needs its five fields in this order, the ID last since it binds the where
		// clause. Answered rows get an approval status, so the next batch export leaves them out.
		return updateAll(importLines(plant, folderSetting, prefix), "update CREDITCARDTRANSACTION set APPROVALSTATUS = ?, AUTHORIZATIONCODE = ?,"
				+ " RESPCODEMESSAGE = ?, TXREFNUM = ?, RESPDATETIME = systimestamp where CREDITCARDTRANSACTION_ID = ?");
	}

	/** Per imported line: the update, or the insert (same parameters) when the update finds no row. */
	public static int upsertAll(List<String[]> lines, String updateSql, String insertSql) throws ServerArchipelException {
		int rows = 0;
		for (String[] fields : lines) {
			int n = update(updateSql, (Object[]) fields);
			// The insert gets the same fields in the same order, so both statements must take
			// their parameters alike. When the exception handler returns after a failed update,
			// that update counts 0 and the insert follows.
			rows += n > 0 ? n : update(insertSql, (Object[]) fields);
		}
		return rows;
	}

	/** The values of the first column of the query's rows. */
	public static List<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, params);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/** The next value of the sequence. */
	public static long nextID(String sequence) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The sequence name goes into the statement text, as a bind parameter cannot name a
			// sequence.
			stmt = prepare("select " + sequence + ".nextval from dual");
			rs = stmt.executeQuery();
			rs.next();
			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when the handler returns; 0 then stands for no ID.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The plant's invoices of the last day (since yesterday's start). */
	public static final String LAST_DAY_INVOICES = " from INVOICEHEADER IH join CUSTOMER C on C.CUSTOMER_ID = IH.CUSTOMER_ID"
			+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = IH.INVOICEBUSINESSUNIT_ID"
			+ " where BU.PLANT_ID = ? and IH.INVOICENUMBER is not null and IH.INVOICEDATE >= trunc(sysdate) - 1";

	/**
	 * Writes the PDF of each of the plant's invoices of the last day through the report server
	 * into the folder, followed by an index file (&lt;indexPrefix&gt;_*.csv: file, invoice number,
	 * date, customer, amount) of those invoices.
	 * @return the invoices written
	 */
	public static int exportInvoicePDFs(Plant plant, File folder, String indexPrefix, boolean withAppendixes) throws ServerArchipelException {
		IPDInvoiceHeader pdInvoiceHeader = Main.getBean(IPDInvoiceHeader.class);
		SendReportsFromServer sendReports = Main.getBean(SendReportsFromServer.class);
		sendReports.initialize(folder.getPath(), 0);
		// The window starts at yesterday's midnight (trunc(sysdate) - 1). A daily run thus covers
		// all of yesterday and today so far, and runs on consecutive days overlap.
		List<Long> ids = queryIDs("select IH.INVOICEHEADER_ID" + LAST_DAY_INVOICES, plant.getID());
		StringBuilder index = new StringBuilder("FILENAME;INVOICENUMBER;INVOICEDATE;CUSTOMERNUMBER;AMOUNT\n");
		for (long id : ids) {
			InvoiceHeader ih = new InvoiceHeader(id);
			pdInvoiceHeader.load(ih);
			// Loads the customer's details before the report and the index use them.
			if (ih.getCustomer() != null) {
				Main.getBean(obvatia.dal.customer.IPDCustomer.class).loadInfo(ih.getCustomer());
			}
			// The returned path gives the file name for this invoice's index line.
			String file = sendReports.exportPeriodicalInvoice(ih, 0, "", withAppendixes);
			index.append(new File(file).getName()).append(';').append(ih.getInvoiceNumber()).append(';').append(ih.getInvoiceDate()).append(';')
					.append(ih.getCustomer() == null ? "" : ih.getCustomer().getNumber()).append(';').append(ih.getTotalAmountExclVAT()).append('\n');
		}
		try {
			// The index is written after all PDFs, listing each invoice whose report call came
			// back. Its name carries the time to the second.
			Files.write(new File(folder, indexPrefix + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".csv").toPath(),
					index.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
		return ids.size();
	}

	/** Runs a statement on the connection of the current transaction; returns the rows changed. */
	public static int update(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, params);
			// Runs on the current transaction's connection; committing is left to that
			// transaction.
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only when the handler returns; the statement then counts as no rows changed.
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** Runs the statement for every imported line, the line's fields as its parameters; returns the rows changed. */
	public static int updateAll(List<String[]> lines, String sql) throws ServerArchipelException {
		int rows = 0;
		for (String[] fields : lines) {
			rows += update(sql, (Object[]) fields);
		}
		return rows;
	}

	private static String idIn(String column, List<Long> ids) {
		// An empty list gives a condition that matches no row. An export then writes only the
		// column line and returns 0.
		if (ids.isEmpty()) {
			return "1 = 0";
		}
		StringBuilder sql = new StringBuilder("(" + column + " in (");
		for (int i = 0; i < ids.size(); i++) {
			// Oracle allows at most 1000 values in one IN list, so the list is split into groups
			// joined by OR. 2500 IDs give groups of 1000, 1000 and 500 placeholders.
			sql.append(i == 0 ? "" : i % 1000 == 0 ? ") or " + column + " in (" : ",").append('?');
		}
		return sql.append("))").toString();
	}

	/** The parameters of a query on the plant (first) narrowed by {@link #idIn} to the IDs. */
	private static Object[] params(long plantID, List<Long> ids) {
		List<Object> params = new ArrayList<>(ids);
		// The plant's ID binds first, as PLANT_ID = ? comes before the IN lists in the where
		// clause. The IDs follow in idIn's order.
		params.add(0, plantID);
		return params.toArray();
	}

	private static PreparedStatement prepare(String sql, Object... params) throws Exception {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// An empty string binds as SQL NULL, so an empty field of an imported line stores
			// null.
			stmt.setObject(i + 1, params[i] instanceof String && ((String) params[i]).isEmpty() ? null : params[i]);
		}
		return stmt;
	}
}
