package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Business object: the invoice category of a resident client (what is charged and how).
 */
public class ClientInvoiceCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;

	public ClientInvoiceCategory() {
	}

	public ClientInvoiceCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
