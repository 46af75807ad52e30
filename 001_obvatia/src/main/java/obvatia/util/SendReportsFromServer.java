package obvatia.util;

import java.io.File;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;

/**
 * Exports invoices and their appendixes to PDF files on the server, through the report server
 * ({@link PrintingEngineManager}). The report reads its data by the report run id of the
 * parameters stored beforehand. Files go to the export folder given to {@link #initialize}.
 */
@Service
@Scope("prototype")
public class SendReportsFromServer {

	/** Invoice types of {@link #getInvoiceType}. */
	public static final int CONSOLIDATED_INVOICE = 1;
	public static final int DIRECT_INVOICE_EU = 2;
	public static final int DIRECT_INVOICE_US = 3;
	public static final int PERIODICAL_INVOICE = 4;

	private String exportPath;
	private int copyNumber;
	private int pageCount;

	/** @param exportPath the folder of the PDF files, @param copyNumber 0 for the original */
	public void initialize(String exportPath, int copyNumber) {
		// File names are appended directly, so the folder must end with the separator.
		this.exportPath = exportPath.endsWith(File.separator) ? exportPath : exportPath + File.separator;
		this.copyNumber = copyNumber;
		// Made up front; the result is not checked.
		HelperTools.makeFolder(this.exportPath);
	}

	/**
	 * The kind of an invoice: a consolidated invoice is its own parent; an invoice of the direct
	 * frequency (number 0) is a direct invoice, route based (US) when settlement is active; any
	 * other frequency is periodical.
	 */
	public static int getInvoiceType(long invoiceHeaderID, long parentInvoiceHeaderID, int invoiceFrequencyNumber, boolean settlementActive) {
		// Checked first, so a consolidated invoice is never typed by its frequency.
		if (parentInvoiceHeaderID == invoiceHeaderID) {
			return CONSOLIDATED_INVOICE;
		}
		if (invoiceFrequencyNumber == 0) {
			return settlementActive ? DIRECT_INVOICE_US : DIRECT_INVOICE_EU;
		}
		return PERIODICAL_INVOICE;
	}

	public String exportConsolidatedInvoice(InvoiceHeader ih, long reportRunID, String languageCode) throws ServerArchipelException {
		return exportInvoice("ConsolidatedInvoice.rpt", ih, reportRunID, languageCode, false);
	}

	public String exportDirectInvoiceUS(InvoiceHeader ih, long reportRunID, String languageCode, boolean withAppendixes) throws ServerArchipelException {
		return exportInvoice("DirectInvoice.rpt", ih, reportRunID, languageCode, withAppendixes);
	}

	public String exportDirectInvoiceEU(InvoiceHeader ih, long reportRunID, String languageCode, boolean withAppendixes) throws ServerArchipelException {
		return exportInvoice("DirectInvoiceEU.rpt", ih, reportRunID, languageCode, withAppendixes);
	}

	public String exportPeriodicalInvoice(InvoiceHeader ih, long reportRunID, String languageCode, boolean withAppendixes) throws ServerArchipelException {
		return exportInvoice("PeriodicalInvoice.rpt", ih, reportRunID, languageCode, withAppendixes);
	}

	/** Exports one appendix of the invoice in the language (of the customer, when filtered on it). */
	public String exportInvoiceAppendix(InvoiceHeader ih, InvoiceAppendix appendix, Language language, boolean filterOnCustomerLanguage,
			long debtorNumber, String weighingUnit, Long reportRunID) throws ServerArchipelException {
		// The report follows the appendix type: type 2 uses "InvoiceAppendix2.rpt".
		ReportEngineNew ren = new ReportEngineNew("InvoiceAppendix" + appendix.getInvoiceAppendixType() + ".rpt");
		ren.setParameter("{?PARAM_INVOICEHEADER_ID}", String.valueOf(ih.getID()));
		// No language gives an empty code.
		ren.setParameter("{?PARAM_LANGUAGECODE}", language == null ? "" : language.getCode());
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(filterOnCustomerLanguage));
		ren.setParameter("{?PARAM_WEIGHT_UNIT}", weighingUnit == null ? "" : weighingUnit);
		// Appendixes pass a run id only when one is given; invoices always do.
		if (reportRunID != null) {
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		}
		// E.g. debtor 100, invoice 5001, type 2: "100_5001_appendix2.pdf".
		return export(ren, debtorNumber + "_" + ih.getInvoiceNumber() + "_appendix" + appendix.getInvoiceAppendixType(), ih);
	}

	/** The number of pages of the last export. */
	public int getPageCount() {
		return pageCount;
	}

	private String exportInvoice(String report, InvoiceHeader ih, long reportRunID, String languageCode, boolean withAppendixes)
			throws ServerArchipelException {
		ReportEngineNew ren = new ReportEngineNew(report);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		// The copy number comes from initialize.
		ren.setParameter("{?PARAM_COPYNUMBER}", String.valueOf(copyNumber));
		ren.setParameter("{?PARAM_WITH_APPENDIXES}", String.valueOf(withAppendixes));
		return export(ren, "Invoice_" + ih.getInvoiceNumber(), ih);
	}

	private String export(ReportEngineNew ren, String fileName, InvoiceHeader ih) throws ServerArchipelException {
		ren.setPdfExportPath(exportPath);
		// Copy 2 gives "Invoice_5001_copy2.pdf"; the original (0) gets no suffix.
		ren.setFileNameForExport(fileName + (copyNumber > 0 ? "_copy" + copyNumber : "") + ".pdf");
		// A missing debtor or customer is passed as id 0.
		ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getID(), copyNumber, ih.getDebtor() == null ? 0L : ih.getDebtor().getID(),
				AppServer.getIntSettingValue("EMAILPDFPREFIX"), ih.getCustomer() == null ? 0L : ih.getCustomer().getID()));
		try {
			// Connects before every export.
			PrintingEngineManager.getInstance().connectReportServer();
			pageCount = PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren,
					AppServer.getCurrentSession().getWorkstationCode(), "PDF", null, 2);
		} catch (Exception e) {
			// Any exception of connecting or exporting goes to ExceptionHandlerServer.handle;
			// pageCount is set only when the export returns.
			ExceptionHandlerServer.handle(e);
		}
		// The folder plus the file name as set on the engine.
		return exportPath + ren.getFileNameForExport();
	}
}
