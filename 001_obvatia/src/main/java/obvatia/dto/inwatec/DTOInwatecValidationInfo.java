/*
 * Pairs a workstation code with a validity flag and a message, in a Serializable bean that has
 * three plain accessor pairs and no logic.
 */
package obvatia.dto.inwatec;

import java.io.Serializable;

/**
 * Data transfer bean DTOInwatecValidationInfo.
 */
public class DTOInwatecValidationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String workstationCode;

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	/**
	 * Defaults to false, so a bean that was never marked with setValid(true) reads as invalid.
	 */
	private boolean valid;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
