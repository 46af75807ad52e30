/*
 * Holds a mail template for a plant, business unit and document type: sender, copy addresses,
 * subject and body. replaceParametersInEmailSubjectAndBody fills the placeholders in place. The
 * object itself changes, so a second call finds no placeholders left.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.plant.BusinessUnit;
/**
 * EmailSetting.
 */
public class EmailSetting extends obvatia.bl.PersistentObject {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private int documentType;

	private String body;
	private BusinessUnit businessUnit;
	private String fromAccount;
	private String subject;
	private String toBCC;
	private String toCC;

	public EmailSetting() {
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getToBCC() {
		return toBCC;
	}

	public void setToBCC(String toBCC) {
		this.toBCC = toBCC;
	}

	public String getToCC() {
		return toCC;
	}

	public void setToCC(String toCC) {
		this.toCC = toCC;
	}

	/**
	 * Fills the placeholders of subject and body for an overuse of a packing note:
	 * {NOTENUMBER}, {OVERUSEQTY} and {BILLEDQTY}.
	 */
	public void replaceParametersInEmailSubjectAndBody(OveruseHistory oh, PackingNote pn) {
		// The template fields themselves are overwritten, so a setting filled for one note carries
		// that note's numbers into any later use.
		subject = replace(subject, oh, pn);
		body = replace(body, oh, pn);
	}

	private static String replace(String text, OveruseHistory oh, PackingNote pn) {
		// A null subject or body stays null instead of failing.
		if (text == null) {
			return null;
		}
		// Each placeholder is replaced at every occurrence; for example, "Note {NOTENUMBER}" with
		// note number 4711 becomes "Note 4711". The note and history must not be null once the
		// text is non-null.
		return text.replace("{NOTENUMBER}", String.valueOf(pn.getNoteNumber())).replace("{OVERUSEQTY}", String.valueOf(oh.getOveruseQty()))
				.replace("{BILLEDQTY}", String.valueOf(oh.getBilledQty()));
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}
}
