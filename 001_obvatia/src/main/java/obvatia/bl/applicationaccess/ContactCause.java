/*
 * A contact cause as a DescriptionObject, with a code, a default-cause flag and a lazily built
 * list of further descriptions, mirroring ContactCategory.
 */
package obvatia.bl.applicationaccess;

import java.util.List;
import java.sql.Timestamp;
import obvatia.bl.DescriptionObject;

/**
 * ContactCause.
 */
public class ContactCause extends DescriptionObject {

	private static final long serialVersionUID = 1L;


	/**
	 * Null until set or first added to, so getAllDescriptions may return null.
	 */
	private List<DescriptionObject> allDescriptions;
	private String code;
	private boolean defaultCause;

	public ContactCause() {
	}

	public ContactCause(long id) {
		setID(id);
	}

	public List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(List<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultCause() {
		return defaultCause;
	}

	public void setDefaultCause(boolean defaultCause) {
		this.defaultCause = defaultCause;
	}

	/**
	 * Allocates the list on the first call; a list passed to setAllDescriptions is appended to in
	 * place.
	 */
	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null) {
			allDescriptions = new java.util.ArrayList<>();
		}
		allDescriptions.add(description);
	}
}
