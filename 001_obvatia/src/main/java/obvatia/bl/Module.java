package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import obvatia.bl.applicationaccess.Dialogs;

/**
 * A module as a licence grants it to a plant: its code (an {@link ABSModules} name), an optional
 * value (e.g. the kind of sorting system), its expiry date, and the dialogs that belong to it.
 */
public class Module implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String value;
	private java.util.Date expireDate;
	/**
	 * Starts empty, not null, but setDialogList may still set null.
	 */
	private List<Dialogs> dialogList = new ArrayList<>();

	public Module() {
	}

	public Module(String code, String value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/** The last day the module may be used; null when it does not expire. */
	public java.util.Date getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(java.util.Date expireDate) {
		this.expireDate = expireDate;
	}

	public List<Dialogs> getDialogList() {
		return dialogList;
	}

	public void setDialogList(List<Dialogs> dialogList) {
		this.dialogList = dialogList;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Module)) {
			return false;
		}
		Module m = (Module) o;
		// Code, value and expiry date decide equality, and the dialogs are left out. The same
		// grant with other dialog lists counts as equal, and hashCode uses the same three fields.
		return Objects.equals(code, m.code) && Objects.equals(value, m.value) && Objects.equals(expireDate, m.expireDate);
	}

	@Override
	public int hashCode() {
		return Objects.hash(code, value, expireDate);
	}
}
