/*
 * Records the check result for one ID code of a batch: whether it passed, an error message and the
 * code itself, all set by callers.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * Business object: multi read direct issue pool batch contents.
 */
public class MultiReadDirectIssuePoolBatchContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts false, so a new entry reads as not validated until set; the message stays null unless
	 * set.
	 */
	private boolean validatedOK;
	private String errorMessage;
	private String iDCode;

	public MultiReadDirectIssuePoolBatchContents() {
	}

	public MultiReadDirectIssuePoolBatchContents(long id) {
		super(id);
	}

	public boolean isValidatedOK() {
		return validatedOK;
	}

	public void setValidatedOK(boolean validatedOK) {
		this.validatedOK = validatedOK;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getIDCode() {
		return iDCode;
	}

	public void setIDCode(String iDCode) {
		this.iDCode = iDCode;
	}

}
