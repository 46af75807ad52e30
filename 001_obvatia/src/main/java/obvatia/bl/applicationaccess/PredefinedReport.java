/*
 * A persistent report definition: the Dialogs record it belongs to, the name of its report file
 * and three description texts.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * PredefinedReport.
 */
public class PredefinedReport extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Link to the dialog record; null until set.
	 */
	private Dialogs dialogs;
	/**
	 * Stored as given; nothing here checks that the file exists or resolves a path.
	 */
	private String rptFileName;
	/**
	 * Three independent description fields, each with its own getter and setter; nothing here
	 * chooses between them.
	 */
	private String enDescription;
	private String geDescription;
	private String nlDescription;

	public PredefinedReport() {
	}

	public PredefinedReport(long id) {
		setID(id);
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public String getRptFileName() {
		return rptFileName;
	}

	public void setRptFileName(String rptFileName) {
		this.rptFileName = rptFileName;
	}

	public String getEnDescription() {
		return enDescription;
	}

	public void setEnDescription(String enDescription) {
		this.enDescription = enDescription;
	}

	public String getGeDescription() {
		return geDescription;
	}

	public void setGeDescription(String geDescription) {
		this.geDescription = geDescription;
	}

	public String getNlDescription() {
		return nlDescription;
	}

	public void setNlDescription(String nlDescription) {
		this.nlDescription = nlDescription;
	}
}
