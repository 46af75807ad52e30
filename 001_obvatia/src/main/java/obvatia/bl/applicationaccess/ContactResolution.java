/*
 * A record with a code and an optional list of further descriptions; the list stays null until the
 * first addDescription call or a setter supplies one.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;

/**
 * ContactResolution.
 */
public class ContactResolution extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	private String code;



	public ContactResolution() {
	}

	public ContactResolution(long id) {
		setID(id);
	}

	private java.util.List<DescriptionObject> allDescriptions;

	public java.util.List<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(java.util.List<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	/**
	 * Creates the list on first use, so callers that only add never meet null; duplicates and null
	 * entries are kept as given.
	 */
	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null) {
			allDescriptions = new java.util.ArrayList<>();
		}
		allDescriptions.add(description);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
