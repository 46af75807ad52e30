package obvatia.bl.applicationaccess;

/**
 * ContactTeleservices.
 */
public class ContactTeleservices {

	private String subjectEmail;

	public String getSubjectEmail() {
		return subjectEmail;
	}

	public void setSubjectEmail(String subjectEmail) {
		this.subjectEmail = subjectEmail;
	}
}
