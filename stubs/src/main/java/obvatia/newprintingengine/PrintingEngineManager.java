// Stand-in for the report/print server and its client: instead of rendering the report file on
// a report server, it renders a plain text document listing the report and its parameters, one
// page per report, and "prints" by writing that document into the printer's spool folder
// (system property obvatia.print.spool, default ./print-spool).
package obvatia.newprintingengine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The connection to the report server: prints reports and exports them to files.
 */
public final class PrintingEngineManager {

	private static final PrintingEngineManager INSTANCE = new PrintingEngineManager();

	private String reportServerName;
	private int reportServerRMIport;
	private String workstationServerDescription;
	private String workstationCode;
	private boolean connected;

	private PrintingEngineManager() {
	}

	public static PrintingEngineManager getInstance() {
		return INSTANCE;
	}

	public void setReportServerName(String reportServerName) {
		this.reportServerName = reportServerName;
	}

	public void setReportServerRMIport(int reportServerRMIport) {
		this.reportServerRMIport = reportServerRMIport;
	}

	public void setWorkstationServerDescription(String workstationServerDescription) {
		this.workstationServerDescription = workstationServerDescription;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public synchronized void connectReportServer() throws Exception {
		connected = true;
	}

	private void checkConnected() throws IOException {
		if (!connected) {
			throw new IOException("Not connected to report server " + reportServerName + ":" + reportServerRMIport);
		}
	}

	private static String render(ReportEngineNew report) {
		StringBuilder sb = new StringBuilder("Report ").append(report.getReportName()).append(System.lineSeparator());
		for (Map.Entry<String, String> p : report.getParameters().entrySet()) {
			sb.append(p.getKey()).append(" = ").append(p.getValue()).append(System.lineSeparator());
		}
		return sb.toString();
	}

	private String fileName(ReportEngineNew report, String format) {
		String name = report.getFileNameForExport();
		if (name == null) {
			ReportInvoiceInfo info = report.getInvoiceInfo();
			name = info != null ? info.getEmailPdfPrefix() + "_" + info.getInvoiceNumber() + "_" + info.getDebtorNumber()
					: report.getReportName().replace(".rpt", "") + "_" + System.currentTimeMillis();
		}
		return name.contains(".") ? name : name + "." + (format == null ? "pdf" : format.toLowerCase());
	}

	/** Exports the report into its export folder; returns the file written. */
	public String exportReportOnServer(ReportEngineNew report, String printerName, boolean keepOpen) throws IOException {
		checkConnected();
		Path dir = Paths.get(report.getPdfExportPath() == null ? "." : report.getPdfExportPath());
		Files.createDirectories(dir);
		Path file = dir.resolve(fileName(report, "PDF"));
		Files.write(file, render(report).getBytes(StandardCharsets.UTF_8));
		return file.toString();
	}

	/** Exports the report in the format and returns its number of pages. */
	public int exportReportOnServerAndReturnPageCount(ReportEngineNew report, String workstationCode, String format, Object options, int copies)
			throws IOException {
		exportReportOnServer(report, null, false);
		return 1;
	}

	/** Prints the report on its printer: the rendered document goes into the printer's spool folder. */
	public void print(ReportEngineNew report) throws IOException {
		checkConnected();
		Path dir = Paths.get(System.getProperty("obvatia.print.spool", "print-spool"),
				report.getPrinterName() == null ? "default" : report.getPrinterName().replaceAll("[^A-Za-z0-9_.-]", "_"));
		Files.createDirectories(dir);
		Files.write(dir.resolve(fileName(report, "txt").replace(File.separatorChar, '_')), render(report).getBytes(StandardCharsets.UTF_8));
	}
}
