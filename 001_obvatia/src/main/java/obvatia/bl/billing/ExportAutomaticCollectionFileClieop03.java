package obvatia.bl.billing;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Writes the automatic-collection (direct debit) file of the invoices in the Dutch CLIEOP03
 * layout: fixed records of 50 characters (file header, batch header, one transaction with payer
 * name and invoice reference per invoice, batch and file closing). The file goes to the folder of
 * the system setting CLIEOP03EXPORTPATH.
 */
@Service
@Scope("prototype")
public class ExportAutomaticCollectionFileClieop03 {

	private ProxyCallbackProgressListener proxyPL;
	private PrintWriter out;
	private File file;
	private long totalCents;
	private long totalAccounts;
	private int count;

	public void setProxyPL(ProxyCallbackProgressListener proxyPL) {
		this.proxyPL = proxyPL;
	}

	public ProxyCallbackProgressListener getProxyPL() {
		return proxyPL;
	}

	public File getFile() {
		return file;
	}

	/** Opens the file and writes the file header, the batch header and the originator record; false when the file cannot be written. */
	public boolean createAndWriteHeaderFile(DTOExportClieop03 dto) throws ServerArchipelException {
		// Without the setting, the file goes to the JVM's temporary folder.
		String folder = AppServer.getStringSettingValue("CLIEOP03EXPORTPATH");
		java.util.Date now = new java.util.Date();
		file = new File(folder == null || folder.isEmpty() ? System.getProperty("java.io.tmpdir") : folder,
				"CLIEOP03_" + dto.getInvoiceBUCode() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".txt");
		try {
			out = new PrintWriter(new FileWriter(file));
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "CLIEOP03 file " + file);
			return false;
		}
		String ddmmyy = new SimpleDateFormat("ddMMyy").format(now);
		// Only the last two digits of the day sequence number fit, so 107 is written as 07.
		String dayNo = String.format("%02d", dto.getDaySequenceNo() % 100);
		record("0001A" + ddmmyy + "CLIEOP03" + pad(dto.getInvoiceBUCode(), 5) + new SimpleDateFormat("dd").format(now) + dayNo + "1");
		record("0010B10" + num(digits(dto.getLaundryBankAccount()), 10) + "0001" + pad(dto.getCurrencyCode(), 3));
		record("0030B1000000" + pad(dto.getOriginator(), 35) + "P");
		// The totals are reset per file after the headers, and exportInvoice adds to them.
		totalCents = 0;
		totalAccounts = 0;
		count = 0;
		return true;
	}

	/** Writes the collection of one invoice; false when the payer's account is missing. */
	public boolean exportInvoice(DTOExportClieop03 dto) {
		// The billing-info account takes precedence over the customer's account, and separators
		// are stripped down to digits.
		String account = digits(dto.getCustomerBillingInfoBankAccount() != null ? dto.getCustomerBillingInfoBankAccount() : dto.getBankAccount());
		if (account.isEmpty()) {
			ExceptionHandlerServer.addToLog("CLIEOP03: no bank account for customer " + dto.getBillToCustomerNumber() + ", invoice " + dto.getInvoiceNumber());
			return false;
		}
		// The amount is converted to cents: 19.99 gives 1999, and Math.round absorbs the binary
		// error of the product.
		long cents = Math.round(dto.getPayThisAmount() * 100);
		String laundry = digits(dto.getLaundryBankAccount());
		record("0100A1002" + num(String.valueOf(cents), 12) + num(account, 10) + num(laundry, 10));
		record("0110B" + pad(dto.getBillToCustomerName(), 35));
		record("0150A" + pad(String.valueOf(dto.getInvoiceNumber()), 16));
		totalCents += cents;
		// The account total adds the payer's and the own account for each record, each read from
		// at most its last 15 digits.
		totalAccounts += parse(account) + parse(laundry);
		count++;
		if (proxyPL != null) {
			proxyPL.incrementBar();
		}
		return true;
	}

	/** Writes the batch and file closing records (totals) and closes the file. */
	public void writeClosingLines(int invoiceAmountDecimals) {
		// Does nothing when the file was never opened or is already closed.
		if (out == null) {
			return;
		}
		// Only the last 10 digits of the account total are kept: 12345678901 is written as
		// 2345678901.
		record("9990A" + num(String.valueOf(totalCents), 18) + num(String.valueOf(totalAccounts % 10000000000L), 10) + num(String.valueOf(count), 7));
		record("9999A");
		out.close();
		out = null;
	}

	/**
	 * Every record is padded or cut to 50 characters and ends in CR LF.
	 */
	private void record(String text) {
		out.print(pad(text, 50));
		out.print("\r\n");
	}

	private static String pad(String s, int length) {
		String v = s == null ? "" : s;
		// Pads with spaces on the right or cuts at the length; null gives all blanks.
		return v.length() >= length ? v.substring(0, length) : String.format("%-" + length + "s", v);
	}

	/**
	 * Keeps the rightmost digits and zero-fills on the left: ("12345", 3) gives "345" and ("7", 3)
	 * gives "007".
	 */
	private static String num(String digits, int length) {
		String v = digits.length() > length ? digits.substring(digits.length() - length) : digits;
		return "0".repeat(length - v.length()) + v;
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	private static long parse(String digits) {
		return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 15 ? digits.substring(digits.length() - 15) : digits);
	}
}
