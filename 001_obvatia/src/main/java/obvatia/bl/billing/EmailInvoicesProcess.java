package obvatia.bl.billing;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;

/**
 * Sends the invoices and statements exported as PDF (folder of the setting PDFEXPORTPATH, file
 * names holding the document number) to the customers: by e-mail to the invoice's e-mail address,
 * or by fax through the e-mail-to-fax gateway of the setting FAXEMAILDOMAIN.
 */
@Service
@Scope("prototype")
public class EmailInvoicesProcess extends GenericService {

	/** E-mail status of an invoice once it has been sent. */
	public static final int EMAILSTATUS_SENT = 2;

	private IPDInvoiceHeader pdInvoiceHeader;

	/** Process 138 sends statements; the other e-mail processes send invoices. */
	public void sendInvoicesByEmail(PlantProcess plantProcess, int processID) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesToExportToPDF(-1, false);
		// Statements (type 2) are sent only for process 138, invoices (1) otherwise. There is no
		// log file, so messages go to the server log.
		send(null, invoices, processID == 138 ? 2 : 1, false, plantProcess.getPlant().getID(), false);
	}

	public void sendInvoicesByFax(PlantProcess plantProcess, int processID) throws ServerArchipelException {
		ArrayList<InvoiceHeader> invoices = pdInvoiceHeader.getInvoicesToExportToPDF(-1, false);
		send(null, invoices, 1, false, plantProcess.getPlant().getID(), true);
	}

	/**
	 * Sends each document's PDF to its e-mail address; documentType 1 are invoices, 2 statements.
	 * Documents without address or PDF are reported in the log and skipped.
	 */
	public void sendAllInvoices(RALogFile raLog, ArrayList<InvoiceHeader> invoices, int documentType, boolean deleteFilesAfterSending,
			Session session, IPDInvoiceHeader pdInvoiceHeader, IPDEmailSetting pdEmailSetting, IPDBusinessUnit pdBusinessUnit,
			IPDRouteTransaction pdRouteTransaction, IPDStatementLine pdStatementLine, IPDCustomer pdCustomer) throws ServerArchipelException {
		// A null argument keeps the data object already held, which send() needs for the address
		// lookup and the status update.
		if (pdInvoiceHeader != null) {
			this.pdInvoiceHeader = pdInvoiceHeader;
		}
		send(raLog, invoices, documentType, deleteFilesAfterSending, session.getCurrentBusinessUnit().getPlant().getID(), false);
	}

	private void send(RALogFile raLog, List<InvoiceHeader> invoices, int documentType, boolean deleteFiles, long plantID, boolean fax)
			throws ServerArchipelException {
		// Returns before the mail sender is fetched, so an empty run raises no error for a plant
		// without mail settings.
		if (invoices == null || invoices.isEmpty()) {
			return;
		}
		MailSender mailSender;
		try {
			mailSender = billingService.getMailSender(plantID);
		} catch (Exception e) {
			// Without a mail sender the whole run ends: the error is logged at priority 3, then
			// thrown.
			log(raLog, e.getMessage(), 3);
			throw new ServerArchipelException(e.getMessage(), "");
		}
		// the settings of the plant given (a scheduled process has no business unit in its session)
		Plant plant = new Plant(plantID);
		String from = AppServer.getInstance().getStringSettingValue(plant, "EMAILFROMADDRESS");
		String folder = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
		String faxDomain = fax ? AppServer.getInstance().getStringSettingValue(plant, "FAXEMAILDOMAIN") : null;
		String kind = documentType == 2 ? "Statement" : "Invoice";
		for (InvoiceHeader ih : invoices) {
			// an address handed on with the document (the one the driver entered on the Route Assistant) goes first
			String to = fax ? faxAddress(ih, faxDomain)
					: ih.getEmailAddress() != null && !ih.getEmailAddress().isEmpty() ? ih.getEmailAddress() : pdInvoiceHeader.getEmailAddressForInvoiceHeader(ih.getID());
			List<File> pdfs = pdfFiles(folder, ih.getInvoiceNumber());
			// A document with no address or no PDF is logged at priority 2 and skipped, and the
			// run goes on.
			if (to == null || to.isEmpty() || pdfs.isEmpty()) {
				log(raLog, kind + " " + ih.getInvoiceNumber() + (to == null || to.isEmpty() ? ": no address" : ": no PDF in " + folder), 2);
				continue;
			}
			try {
				mailSender.sendEmail(to, from, null, null, kind + " " + ih.getInvoiceNumber(),
						"Please find attached " + kind.toLowerCase() + " " + ih.getInvoiceNumber() + ".", pdfs);
				// The status is set only after sendEmail returns, so a failed send leaves it as it
				// was.
				pdInvoiceHeader.updateEmailStatus(ih.getID(), EMAILSTATUS_SENT);
				log(raLog, kind + " " + ih.getInvoiceNumber() + " sent to " + to, 1);
				if (deleteFiles) {
					// Files are deleted only after a successful send, and the result of delete is
					// ignored.
					pdfs.forEach(File::delete);
				}
			} catch (Exception e) {
				// A failed send is logged and the loop continues with the next document.
				log(raLog, kind + " " + ih.getInvoiceNumber() + " not sent: " + e.getMessage(), 3);
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
	}

	private String faxAddress(InvoiceHeader ih, String faxDomain) throws ServerArchipelException {
		// the header holds its customer by id only: the fax number is the loaded customer's
		String number = ih.getCustomer() != null ? genericLoadInfo(ih.getCustomer().getID(), obvatia.bl.customer.Customer.class).getFaxNumber() : null;
		// No customer, no fax number or no domain gives null, which send() reports as "no
		// address".
		if (number == null || faxDomain == null || faxDomain.isEmpty()) {
			return null;
		}
		// Everything but digits and '+' is dropped: "+1 (23) 45-6" becomes "+123456@" followed by
		// the domain.
		return number.replaceAll("[^0-9+]", "") + "@" + faxDomain;
	}

	/** The PDFs of the folder whose name holds the document number. */
	private static List<File> pdfFiles(String folder, long number) {
		if (folder == null) {
			return new ArrayList<>();
		}
		// The lookarounds keep the number from being part of a longer digit run: for 123,
		// "INV_123.pdf" matches but "INV_1234.pdf" and "INV_0123.pdf" do not. The extension test
		// ignores case.
		File[] files = new File(folder).listFiles((dir, name) -> name.toLowerCase().endsWith(".pdf")
				&& name.matches("(?s).*(?<![0-9])" + number + "(?![0-9]).*"));
		// listFiles returns null when the folder is missing or unreadable, and that becomes an
		// empty list.
		return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
	}

	private static void log(RALogFile raLog, String message, int priority) {
		// Without a log file the message goes to the server log and the priority is dropped.
		if (raLog != null) {
			raLog.write(message, priority);
		} else {
			ExceptionHandlerServer.addToLog(message);
		}
	}
}
