package obvatia.dto.pa;

import obvatia.dto.DTOMobileResponse;

/**
 * Answer to a Packing Assistant login: the user and the workstation's printing settings.
 */
public class PALoginResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are null until set; the getters return the held objects, not copies.
	 */
	private PASystemUserDTO systemUser;
	private PAPrinterDTO printer;

	public PASystemUserDTO getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(PASystemUserDTO systemUser) {
		this.systemUser = systemUser;
	}

	public PAPrinterDTO getPrinter() {
		return printer;
	}

	public void setPrinter(PAPrinterDTO printer) {
		this.printer = printer;
	}
}
