package obvatia.bl.applicationaccess;

/**
 * SendReportsByEmail.
 */
public class SendReportsByEmail implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private boolean grouppingUsed;

	public SendReportsByEmail() {
	}

	public boolean isGrouppingUsed() {
		return grouppingUsed;
	}

	public void setGrouppingUsed(boolean grouppingUsed) {
		this.grouppingUsed = grouppingUsed;
	}
}
