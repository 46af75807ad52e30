package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.springframework.stereotype.Service;

/**
 * Builds the print line of a label and hands it to the label printer: the line is the
 * label's fields separated by ';', one line per copy; printing on the server appends it to
 * the print file in the printer's folder and marks the queue record processed.
 */
@Service
public class LabelPrintersManager {

	private static final char SEP = ';';

	/**
	 * One line per copy with nine fields: id;type;layout;product;size;unique
	 * item;customer;customer-owned 1/0;station. A missing reference leaves its field empty, so the
	 * field count stays nine.
	 */
	public StringBuilder getLineToPrintLabel(PrintQueue pq, LabelPrinter printer) {
		StringBuilder line = new StringBuilder();
		line.append(pq.getID()).append(SEP).append(pq.getLabelType()).append(SEP)
				.append(pq.getLabelLayout() == null ? "" : pq.getLabelLayout().getID()).append(SEP)
				.append(pq.getProduct() == null ? "" : pq.getProduct().getID()).append(SEP)
				.append(pq.getSizeDefinition() == null ? "" : pq.getSizeDefinition().getID()).append(SEP)
				.append(pq.getUniqueItem() == null ? "" : pq.getUniqueItem().getID()).append(SEP)
				.append(pq.getCustomer() == null ? "" : pq.getCustomer().getID()).append(SEP)
				.append(pq.isCustomerOwned() ? 1 : 0).append(SEP).append(pq.getStationNumber() == null ? "" : pq.getStationNumber());
		return copies(line, pq.getQuantity());
	}

	/** The line of a label for the operating room pack printer: product, finishing and sterilization run. */
	public StringBuilder getLineToPrintLabelORS(PrintQueue pq, LabelPrinter printer) {
		StringBuilder line = new StringBuilder();
		// Five fields: id;type;product;finishing method code;sterilization run id. Missing
		// references give empty fields.
		line.append(pq.getID()).append(SEP).append(pq.getLabelType()).append(SEP)
				.append(pq.getProduct() == null ? "" : pq.getProduct().getID()).append(SEP)
				.append(pq.getFinishingMethod() == null ? "" : pq.getFinishingMethod().getCode()).append(SEP)
				.append(pq.getSterilizationRun() == null ? "" : pq.getSterilizationRun().getID());
		return copies(line, pq.getQuantity());
	}

	/**
	 * Five fields: id;unique residential item;client;layout;preprinted 1/0. Missing references
	 * give empty fields.
	 */
	public StringBuilder getLineToPrintLabel(PrintQueueResidentialItem pq, LabelPrinter printer) {
		StringBuilder line = new StringBuilder();
		line.append(pq.getID()).append(SEP).append(pq.getUniqueResidentialItem() == null ? "" : pq.getUniqueResidentialItem().getID())
				.append(SEP).append(pq.getClient() == null ? "" : pq.getClient().getID()).append(SEP)
				.append(pq.getLabelLayout() == null ? "" : pq.getLabelLayout().getID()).append(SEP).append(pq.isPreprinted() ? 1 : 0);
		return copies(line, pq.getQuantity());
	}

	/**
	 * Repeats the line once per copy, each ended by the platform line separator. A quantity of 0
	 * or below still gives one copy; quantity 3 gives three identical lines.
	 */
	private static StringBuilder copies(StringBuilder line, int quantity) {
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < Math.max(1, quantity); i++) {
			all.append(line).append(System.lineSeparator());
		}
		return all;
	}

	/** Writes the label to the printer's folder; a failure (unchecked, as the callers declare none) reaches the caller. */
	public void printLabelOnServer(PrintQueue pq, LabelPrinter printer, boolean commit) {
		int type = pq.getLabelType();
		// A missing print folder throws before the record is marked processed, so the label stays
		// in the queue.
		try {
			// Label types 6, 7, 9 and 10 take the ORS line; every other type takes the general
			// one.
			write(printer, type == 6 || type == 7 || type == 9 || type == 10 ? getLineToPrintLabelORS(pq, printer) : getLineToPrintLabel(pq, printer));
			// the printed label leaves the queue
			pq.setProcessed(true);
			// The flag goes to the column as well as to the object. It is committed here only when
			// commit is true; otherwise the caller's transaction decides.
			Main.getBean(IPDPrintQueue.class).updateColumn("PRINTQUEUE", "PROCESSED", pq.getID(), "1");
			if (commit) {
				Transaction.commit();
			}
		} catch (ServerArchipelException e) {
			// Rethrown unchecked with message and cause; the residential-item variant declares the
			// checked exception instead.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void printLabelOnServer(PrintQueueResidentialItem pq, LabelPrinter printer, boolean commit) throws ServerArchipelException {
		write(printer, getLineToPrintLabel(pq, printer));
		// the printed label leaves the queue
		pq.setProcessed(true);
		Main.getBean(IPDPrintQueueResidentialItem.class).updateColumn("PRINTQUEUERESIDENTIALITEM", "PROCESSED", pq.getID(), "1");
		if (commit) {
			Transaction.commit();
		}
	}

	private static void write(LabelPrinter printer, StringBuilder lines) throws ServerArchipelException {
		if (printer.getPrintFolder() == null) {
			throw new ServerArchipelException("Label printer " + printer.getCode() + " has no print folder", "");
		}
		// For example, code LP1 in folder /spool gives /spool/LP1.prn. All labels of one printer
		// share this file.
		Path file = Paths.get(printer.getPrintFolder(), (printer.getCode() == null ? "printer" + printer.getID() : printer.getCode()) + ".prn");
		try {
			// APPEND with CREATE makes a missing file but not a missing folder, so the folders are
			// created first.
			Files.createDirectories(file.getParent());
			// The first label creates the file and later ones are added at its end, as UTF-8.
			Files.write(file, lines.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
