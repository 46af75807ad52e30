package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A label printer (table LABELPRINTER). Labels go to the printer's folder as print files, which
 * the printer's spooler picks up; generatePrintFile 1 (or 2) makes the client print the line
 * itself instead.
 */
public class LabelPrinter extends PersistentObject {

	/**
	 * Also names the print file: LabelPrintersManager writes to <code>.prn, or to printer<ID>.prn
	 * when the code is null.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Not read by LabelPrintersManager; it writes the print file whatever this value is.
	 */
	private int generatePrintFile;
	/**
	 * Must be set for printing on the server; a null folder makes the write throw.
	 */
	private String printFolder;

	public LabelPrinter() {
	}

	public LabelPrinter(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGeneratePrintFile() {
		return generatePrintFile;
	}

	public void setGeneratePrintFile(int generatePrintFile) {
		this.generatePrintFile = generatePrintFile;
	}

	public String getPrintFolder() {
		return printFolder;
	}

	public void setPrintFolder(String printFolder) {
		this.printFolder = printFolder;
	}
}
